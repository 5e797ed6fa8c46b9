/*
 * Holds a parsed login reply. It has one user block with an avatar address, nickname and app
 * token, plus a list of the user's vehicles. Every field has only a getter.
 */
package com.mireza.music.entity;

import java.util.List;

/**
 * 微信登录返回：用户信息和用户车型，字段名与JSON键一致
 */
public class WechatEntity {

    private WInfoBean WInfo;
    private List<VListBean> VList;

    public WInfoBean getWInfo() {
        return WInfo;
    }

    public List<VListBean> getVList() {
        return VList;
    }

    public static class WInfoBean {
        private String Headimgurl;
        private String Nickname;
        private String AppToken;

        public String getHeadimgurl() {
            return Headimgurl;
        }

        public String getNickname() {
            return Nickname;
        }

        public String getAppToken() {
            return AppToken;
        }
    }

    /**
     * One vehicle entry: numeric ID, name, the IsProbation flag, the expiration kept as a raw
     * string, and a vehicle file reference.
     */
    public static class VListBean {
        private int ID;
        private String VehicleName;
        private boolean IsProbation;
        private String Expiration;
        private String VehicleFile;

        public int getID() {
            return ID;
        }

        public String getVehicleName() {
            return VehicleName;
        }

        public boolean getIsProbation() {
            return IsProbation;
        }

        public String getExpiration() {
            return Expiration;
        }

        public String getVehicleFile() {
            return VehicleFile;
        }
    }
}
