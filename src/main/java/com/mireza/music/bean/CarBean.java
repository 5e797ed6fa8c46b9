/*
 * Holds a name, a code and an optional year, all as strings, and builds them through one of two
 * constructors.
 */
package com.mireza.music.bean;

/**
 * 测试用  城市实体类
 */
public class CarBean {
    private String CName;
    private String Ccode;
    private String Year;

    /**
     * Leaves Year null, so getYear returns null until setYear is called or the three-argument
     * constructor is used.
     */
    public CarBean(String CName, String ccode) {

        this.CName = CName;
        Ccode = ccode;
    }

    public CarBean(String CName, String ccode, String year) {
        this.CName = CName;
        Ccode = ccode;
        Year = year;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }

    public String getCName() {
        return CName;
    }

    public void setCName(String CName) {
        this.CName = CName;
    }

    public String getCcode() {
        return Ccode;
    }

    public void setCcode(String ccode) {
        Ccode = ccode;
    }
}
