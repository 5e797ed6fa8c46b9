/*
 * Value for one car list row, pairing its display name and image address with the vehicle data it
 * came from. It has no setters, so the values are fixed by the constructor.
 */
package com.mireza.music.carfilter;

import com.mireza.music.entity.VehicleListRoot;

/**
 * 车型列表项：名称、图片地址和车型数据
 */
public class CarBean {
    private String name;
    private String image;
    private VehicleListRoot.VehicleListBean vehicleListBean;

    public CarBean(String name, String image, VehicleListRoot.VehicleListBean vehicleListBean) {
        this.name = name;
        this.image = image;
        this.vehicleListBean = vehicleListBean;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public VehicleListRoot.VehicleListBean getVehicleListBean() {
        return vehicleListBean;
    }
}
