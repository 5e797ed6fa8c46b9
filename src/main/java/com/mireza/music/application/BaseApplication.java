/*
 * Sets up xUtils and the WeChat API once at process start. The static api stays null until
 * onCreate has run, and other screens send their requests through it.
 */
package com.mireza.music.application;

import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xutils.x;

public class BaseApplication extends Application {

    public static final String APP_ID = "wx_mireza_music";

    public static IWXAPI api;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }
}
