/*
 * Asks the web service for the vehicle list and finds the purchased car by id. It stores that
 * car's plugin file path in preferences and downloads the plugin through DownPluginUtils, which
 * opens PaySuccessActivity after the download.
 */
package com.mireza.music.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.mireza.music.activity.PaySuccessActivity;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.entity.VehicleListRoot;
import com.mireza.music.listener.NetworkCallBack;

import org.ksoap2.serialization.SoapObject;

/**
 * 支付后下载所购车型的插件，解压后打开支付成功界面
 */
public class FirstPayDownload {
    private static FirstPayDownload instance;

    public static FirstPayDownload getInstance() {
        if (instance == null) {
            instance = new FirstPayDownload();
        }
        return instance;
    }

    public void Downplugin(final int carId, final Context context) {
        SoapObject soap = new SoapObject(UrlBean.targetNameSpace, UrlBean.getVehicleList);
        // The request carries no parameters, and the reply comes back on the main thread through
        // onPostExecute.
        WebServiceUtil.getInstance().GetString(UrlBean.WSDL, UrlBean.targetNameSpace, UrlBean.getVehicleList, soap, new NetworkCallBack() {
            @Override
            public void onSuccess(String result) {
                // The reply must be vehicle-list JSON; a reply without a list fails in the loop
                // below.
                VehicleListRoot root = new Gson().fromJson(result, VehicleListRoot.class);
                for (VehicleListRoot.VehicleListBean car : root.getVehicleList()) {
                    // Only the first car with this id and a non-null file is used. If none
                    // matches, nothing is saved or downloaded.
                    if (car.getID() == carId && car.getVehicleFile() != null) {
                        SharedPreferencesUtils.setParam(context, SharePerfenceBean.Pluginsurl, car.getVehicleFile());
                        DownPluginUtils.getInstance().download("http://" + car.getVehicleFile(), context,
                                new Intent(context, PaySuccessActivity.class));
                        return;
                    }
                }
            }

            // A failed request is ignored: no message is shown and nothing is downloaded.
            @Override
            public void onFailure(String errMsg) {
            }
        });
    }
}
