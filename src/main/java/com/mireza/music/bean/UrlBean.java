/*
 * Holds the service WSDL address, the target namespace and the method names passed to
 * WebServiceUtil and SoapObject.
 */
package com.mireza.music.bean;

public class UrlBean {

    public  static final String WSDL = "http://203.0.113.10:8733/MobileAppService/?wsdl";
    /**
     * Used both to build each SoapObject and for the call itself, so the two must agree.
     */
    public  static final String targetNameSpace = "http://tempuri.org/";

    /**
     * QQ登录
     */
    public static final String qqLogin = "QQLogin";
    /**
     * 获取有效车型
     */
    public static final String getVehicleList = "VehicleList";

    /**
     * 获取播放器下载地址
     */
    public static final String getAppDownloadList = "AppDownloadList";


}
