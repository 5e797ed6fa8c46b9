/*
 * Main screen with three tabs driven by a RadioGroup, each backed by a fragment. A fragment is
 * created on first selection and afterwards only hidden and shown, so it stays alive across tab
 * switches. Three buttons open further screens on top of this one.
 */
package com.mireza.music.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.mireza.music.R;
import com.mireza.music.fragment.Fragment_carList;
import com.mireza.music.fragment.Fragment_second;
import com.mireza.music.fragment.Fragment_third;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 主界面：车型、播放器、我的车型三个标签
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    @ViewInject(R.id.rg_tab)
    private RadioGroup rg_tab;

    /**
     * The index matches the tab: 0 car list, 1 player, 2 my car. An entry stays null until its tab
     * is first shown, and current is -1 until then.
     */
    private final Fragment[] fragments = new Fragment[3];
    private int current = -1;

    @Override
    protected void initViews() {
        rg_tab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_carlist:
                        showTab(0);
                        break;
                    case R.id.rb_player:
                        showTab(1);
                        break;
                    case R.id.rb_mycar:
                        showTab(2);
                        break;
                }
            }
        });
        // The first tab is shown directly here. Later changes arrive through the listener set
        // above.
        showTab(0);
    }

    @Override
    protected void initDatas(Intent intent) {
    }

    /**
     * 第一次显示时加入标签页，之后只切换显示
     */
    private void showTab(int index) {
        // Hiding the old fragment and adding or showing the new one happen in one transaction.
        // Example: moving from 0 to 2 for the first time hides fragment 0 and adds a new
        // Fragment_third to fl_content; returning to 0 later only shows it again. Choosing the
        // current tab hides and then shows the same fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != -1) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            // Any index other than 0 or 1 builds Fragment_third.
            fragments[index] = index == 0 ? new Fragment_carList() : index == 1 ? new Fragment_second() : new Fragment_third();
            transaction.add(R.id.fl_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        current = index;
    }

    /**
     * One xUtils click handler serves three buttons and dispatches on the view id.
     */
    @Event({R.id.btn_selcar, R.id.btn_usermsg, R.id.btn_manual})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_selcar:
                startActivity(new Intent(this, SelCarActivity.class));
                break;
            case R.id.btn_usermsg:
                startActivity(new Intent(this, UserMsgActivity.class));
                break;
            case R.id.btn_manual:
                startActivity(new Intent(this, ProductManualActivity.class));
                break;
        }
    }
}
