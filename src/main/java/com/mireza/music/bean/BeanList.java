/*
 * Holds one vehicle record: an ID, a name, a parent ID, a factory year kept as an int and a file
 * string, each with a getter and a setter.
 */
package com.mireza.music.bean;

public class BeanList {
    private int ID;
    private String VehicleName;
    private int ParentID;
    private int FactoryDate;
    private String VehicleFile;

    /**
     * Sets only the name, year and parent, so ID stays 0 and VehicleFile stays null until their
     * setters are called.
     */
    public BeanList(String vehicleName, int factoryDate, int parentID) {
        VehicleName = vehicleName;
        FactoryDate = factoryDate;
        ParentID = parentID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getID() {
        return ID;
    }

    public void setVehicleName(String VehicleName) {
        this.VehicleName = VehicleName;
    }

    public String getVehicleName() {
        return VehicleName;
    }

    public void setParentID(int ParentID) {
        this.ParentID = ParentID;
    }

    public int getParentID() {
        return ParentID;
    }

    public void setFactoryDate(int FactoryDate) {
        this.FactoryDate = FactoryDate;
    }

    public int getFactoryDate() {
        return FactoryDate;
    }

    public void setVehicleFile(String VehicleFile) {
        this.VehicleFile = VehicleFile;
    }

    public String getVehicleFile() {
        return VehicleFile;
    }

}
