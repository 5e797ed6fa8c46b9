/*
 * Payment screen. It shows the vehicle named in the starting intent, with price and duration read
 * from shared preferences. The pay button calls WechatPayUtils.pay for that vehicle id. A failed
 * result only updates the status text and shows a toast. A successful one stores the payment and
 * vehicle data and hands over to DownLoadApkActivity, closing this screen.
 */
package com.mireza.music.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mireza.music.R;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.mireza.music.utils.WechatPayUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 选择支付：显示车型、价格、期限，微信支付
 */
@ContentView(R.layout.activity_select_pay)
public class SelectPayActivity extends BaseActivity {
    @ViewInject(R.id.tv_vehicle)
    private TextView tv_vehicle;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_duration)
    private TextView tv_duration;
    @ViewInject(R.id.tv_paystate)
    private TextView tv_paystate;

    private int VehicleId;
    private String VehicleName;

    @Override
    protected void initViews() {
    }

    @Override
    protected void initDatas(Intent intent) {
        // A missing VehicleId extra gives 0, and a missing VehicleName appears as the text null in
        // the label. The duration falls back to a six-month label when nothing is stored.
        VehicleId = intent.getIntExtra("VehicleId", 0);
        VehicleName = intent.getStringExtra("VehicleName");
        tv_vehicle.setText("车型：" + VehicleName);
        tv_price.setText("价格：" + SharedPreferencesUtils.getParam(this, SharePerfenceBean.Price, "") + "元");
        tv_duration.setText("期限：" + SharedPreferencesUtils.getParam(this, SharePerfenceBean.Duration, "6个月"));
    }

    @Event(R.id.btn_wxpay)
    private void onPay(View view) {
        // pay returns its response directly. Any code other than ERR_OK counts as not completed,
        // and nothing is stored in that case.
        PayResp resp = WechatPayUtils.pay(VehicleId);
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            tv_paystate.setText("支付未完成");
            showToast("支付未完成");
            return;
        }
        // These writes replace earlier values. The vehicle id is saved as a string, so 12 becomes
        // "12", and IsTestUser is set to the string "false".
        SharedPreferencesUtils.setParam(this, SharePerfenceBean.out_trade_no, resp.extData);
        SharedPreferencesUtils.setParam(this, SharePerfenceBean.transaction_id, resp.transactionId);
        SharedPreferencesUtils.setParam(this, SharePerfenceBean.IsTestUser, "false");
        SharedPreferencesUtils.setParam(this, SharePerfenceBean.YXCX, VehicleName);
        SharedPreferencesUtils.setParam(this, SharePerfenceBean.YXCX_xh, VehicleId + "");
        Intent intent = new Intent(this, DownLoadApkActivity.class);
        // ISPay travels as the string "true", not as a boolean extra.
        intent.putExtra("ISPay", "true");
        startActivity(intent);
        finish();
    }
}
