/*
 * Models a vehicle list reply as Gson parses it in the model-picking screen: a code, a result flag
 * and one flat list of entries. Each entry points to its parent through ParentID, so parents and
 * their children live in the same list.
 */
package com.mireza.music.entity;

import java.util.List;

public class VehicleListRoot {

    private int Code;
    private boolean Result;
    /**
     * Gson leaves this null when the reply has no VehicleList key, and the caller treats that as a
     * failed request.
     */
    private List<VehicleListBean> VehicleList;

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public List<VehicleListBean> getVehicleList() {
        return VehicleList;
    }

    public void setVehicleList(List<VehicleListBean> VehicleList) {
        this.VehicleList = VehicleList;
    }

    public static class VehicleListBean {
        /**
         * Matched against ParentID values to build the hierarchy, after the screen turns both into
         * decimal strings to compare them with intent extras.
         */
        private int ID;
        private String VehicleName;
        private int ParentID;
        private int FactoryDate;

        private String VehicleFile;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getVehicleName() {
            return VehicleName;
        }

        public void setVehicleName(String VehicleName) {
            this.VehicleName = VehicleName;
        }

        public int getParentID() {
            return ParentID;
        }

        public void setParentID(int ParentID) {
            this.ParentID = ParentID;
        }

        public int getFactoryDate() {
            return FactoryDate;
        }

        public void setFactoryDate(int FactoryDate) {
            this.FactoryDate = FactoryDate;
        }

        public String getVehicleFile() {
            return VehicleFile;
        }

        public void setVehicleFile(String vehicleFile) {
            VehicleFile = vehicleFile;
        }
    }
}
