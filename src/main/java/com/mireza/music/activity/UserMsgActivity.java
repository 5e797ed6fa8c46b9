/*
 * Shows the user profile layout through the ContentView annotation; both hooks are empty, so no
 * data is loaded.
 */
package com.mireza.music.activity;

import android.content.Intent;

import com.mireza.music.R;

import org.xutils.view.annotation.ContentView;

/**
 * 用户个人信息
 */
@ContentView(R.layout.activity_user_msg)
public class UserMsgActivity extends BaseActivity {

    @Override
    protected void initViews() {

    }


    @Override
    protected void initDatas(Intent intent) {

    }



}
