/*
 * Holder for a parsed reply listing download addresses, one bean per entry, with read-only
 * getters.
 */
package com.mireza.music.entity;

import java.util.List;

/**
 * 播放器下载地址，字段名与JSON键一致
 */
public class AppDownloadList {

    private List<VehicleListBean> VehicleList;

    public List<VehicleListBean> getVehicleList() {
        return VehicleList;
    }

    public static class VehicleListBean {
        private String DownloadUrl;

        public String getDownloadUrl() {
            return DownloadUrl;
        }
    }
}
