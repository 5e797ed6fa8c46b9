/*
 * Gathers key names as static strings so every caller uses the same spelling. Most keys equal
 * their field name, but PDFURL, YXCX, YXCX_test, YXCX_xh and Price map to lowercase strings, so
 * code must use the field rather than retype the name.
 */
package com.mireza.music.bean;

public class SharePerfenceBean {

    public static String WeChatToken = "WeChatToken";
    public static String imei = "imei";

    public static String IsLogin = "IsLogin";
    public static String Headurl = "Headurl";
    public static String username = "username";
    public static String Login_type = "Login_type";//登录方式

    public static String IsTestUser = "IsTestUser";
    public static String Pluginsurl = "Pluginsurl";
    public static String Enddata = "Enddata";//用户结束日期
    public static String out_trade_no = "out_trade_no";
    public static String transaction_id = "transaction_id";
    public static String PDFURL = "pdfurl";
    public static String YXCX = "yxcx";//有效车型
    public static String YXCX_test = "yxcx_test";//测试车型
    public static String Price = "price";//价格


    public static String YXCX_xh = "yxcx_xh";//车型型号

    public static String Duration = "Duration";//购买时长

    public static String adurl = "adurl";//广告跳转地址
}
