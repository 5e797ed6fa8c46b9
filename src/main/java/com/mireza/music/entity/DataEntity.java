/*
 * Holds one response-style record: a boolean result, an integer code, two expiration strings and a
 * vehicle file name. Each is exposed through a plain getter and setter with no validation, so any
 * field never set stays false, 0 or null.
 */
package com.mireza.music.entity;

public class DataEntity {
    private boolean Result;
    private int Code;
    private String Expiration;
    private String EnExpiration;
    private String VehicleFile;

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public boolean getResult() {
        return Result;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public int getCode() {
        return Code;
    }

    public void setExpiration(String Expiration) {
        this.Expiration = Expiration;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setEnExpiration(String EnExpiration) {
        this.EnExpiration = EnExpiration;
    }

    public String getEnExpiration() {
        return EnExpiration;
    }

    public void setVehicleFile(String VehicleFile) {
        this.VehicleFile = VehicleFile;
    }

    public String getVehicleFile() {
        return VehicleFile;
    }
}
