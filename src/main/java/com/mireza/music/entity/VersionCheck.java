/*
 * Holds an update check result: whether an upgrade is needed and whether it is forced, a price, a
 * duration string, an agreement address, a download target and a list of advertisement entries.
 * The outer class and its nested entry type both implement Serializable, so a whole instance, ad
 * list included, can go through Java serialization.
 */
package com.mireza.music.entity;

import java.io.Serializable;
import java.util.List;

public class VersionCheck implements Serializable{
    private boolean Force;
    private boolean NeedUpgrade;
    private int Price;
    private String Duration;
    private String AgreementUrl;
    /**
     * Declared as Object, so its concrete type is whatever the parser or setter supplies;
     * serializing the outer object succeeds only if that runtime value is itself serializable.
     */
    private Object Url;

    public Object getUrl() {
        return Url;
    }

    public void setUrl(Object Url) {
        this.Url = Url;
    }

    public boolean isForce() {
        return Force;
    }

    public void setForce(boolean Force) {
        this.Force = Force;
    }

    public boolean isNeedUpgrade() {
        return NeedUpgrade;
    }

    public void setNeedUpgrade(boolean NeedUpgrade) {
        this.NeedUpgrade = NeedUpgrade;
    }

    public int getPrice() {
        return Price;
    }

    public void setPrice(int Price) {
        this.Price = Price;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String Duration) {
        this.Duration = Duration;
    }

    public String getAgreementUrl() {
        return AgreementUrl;
    }

    public void setAgreementUrl(String AgreementUrl) {
        this.AgreementUrl = AgreementUrl;
    }

    public List<AdListBean> getAdList() {
        return AdList;
    }

    public void setAdList(List<AdListBean> AdList) {
        this.AdList = AdList;
    }

    /**
     * Declared after its accessors, but field order does not affect access or serialization. The
     * list elements must stay serializable for the outer object to serialize.
     */
    private List<AdListBean> AdList;

    public static class AdListBean implements Serializable {
        private int ID;
        private String AdUrl;
        private String AdDescribe;
        private String AdAction;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public String getAdUrl() {
            return AdUrl;
        }

        public void setAdUrl(String AdUrl) {
            this.AdUrl = AdUrl;
        }

        public String getAdDescribe() {
            return AdDescribe;
        }

        public void setAdDescribe(String AdDescribe) {
            this.AdDescribe = AdDescribe;
        }

        public String getAdAction() {
            return AdAction;
        }

        public void setAdAction(String AdAction) {
            this.AdAction = AdAction;
        }
    }
}
