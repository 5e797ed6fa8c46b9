/*
 * Shows the product manual layout; it sets up no views and reads nothing from the intent.
 */
package com.mireza.music.activity;

import android.content.Intent;

import com.mireza.music.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_product_manual)
public class ProductManualActivity extends BaseActivity {


    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas(Intent intent) {

    }
}
