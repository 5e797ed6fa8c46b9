/*
 * Base for the app's screens. On creation it injects xUtils views, pushes the activity onto
 * AppManager's stack and then calls the two subclass hooks in a fixed order. On destruction it
 * leaves the stack.
 */
package com.mireza.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.mireza.music.application.AppManager;

import org.xutils.x;

/**
 * 所有界面的基类：注入xUtils视图，加入界面栈
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        AppManager.getAppManager().addActivity(this);
        // initViews runs before initDatas, so listeners and receivers exist before the intent's
        // data is read.
        initViews();
        initDatas(getIntent());
    }

    protected abstract void initViews();

    protected abstract void initDatas(Intent intent);

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
