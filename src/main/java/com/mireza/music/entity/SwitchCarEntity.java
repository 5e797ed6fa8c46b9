/*
 * Carries an expiration string, a result flag, a numeric code and a vehicle file name through
 * paired accessors with no checks. Unlike the similar holder that adds an EnExpiration field, the
 * flag here is read through isResult.
 */
package com.mireza.music.entity;

public class SwitchCarEntity {
    private String Expiration;
    private boolean Result;
    private int Code;

    private String VehicleFile;

    public String getVehicleFile() {
        return VehicleFile;
    }

    public void setVehicleFile(String vehicleFile) {
        VehicleFile = vehicleFile;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }
}
