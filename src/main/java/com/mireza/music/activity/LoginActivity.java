/*
 * Login screen. A button sends a WeChat authorization request through the shared api from
 * BaseApplication, and a receiver registered in initViews waits for either of two broadcast
 * actions. On any such broadcast it stores an optional vecid, opens MainActivity and closes
 * itself. The receiver is unregistered in onDestroy.
 */
package com.mireza.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mireza.music.R;
import com.mireza.music.application.BaseApplication;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 微信登录：登录结果由WXEntryActivity广播回来
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    private static final String ACTION_SUCCESS = "com.mireza.music.activity.LoginActivity.success";
    private static final String ACTION_LOGIN = "com.mireza.music.activity.LoginActivity";

    /**
     * Both actions are handled the same way. A missing vecid extra leaves the stored value as it
     * was but still moves on to MainActivity.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String vecid = intent.getStringExtra("vecid");
            if (vecid != null) {
                SharedPreferencesUtils.setParam(LoginActivity.this, SharePerfenceBean.YXCX_xh, vecid);
            }
            Intent main = new Intent(LoginActivity.this, MainActivity.class);
            // CLEAR_TOP finishes any screens stacked above an existing MainActivity in the task
            // rather than piling another copy on top of them.
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(main);
            finish();
        }
    };

    @Override
    protected void initViews() {
        IntentFilter filter = new IntentFilter(ACTION_SUCCESS);
        filter.addAction(ACTION_LOGIN);
        registerReceiver(loginReceiver, filter);
    }

    @Override
    protected void initDatas(Intent intent) {
    }

    @Event(R.id.btn_wechat)
    private void onWechatLogin(android.view.View view) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "mireza_music";
        BaseApplication.api.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
