/*
 * Fetches the vehicle list from the SOAP service once views are set up, parses the JSON reply with
 * Gson and fills the model, factory year, expiry and status views from the second entry. That
 * entry's name and ID are kept in fields so the pay button can pass them on. The query button
 * opens ListCarActivity and the pay button opens SelectPayActivity; both are routed through one
 * xUtils click handler.
 */
package com.mireza.music.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireza.music.R;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.entity.VehicleListRoot;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.WebServiceUtil;

import org.ksoap2.serialization.SoapObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 车辆查询
 */
@ContentView(R.layout.activity_selectcar)
public class SelCarActivity extends BaseActivity {

    @ViewInject(R.id.tv_xh)
    private TextView tv_xh;//车辆型号
    @ViewInject(R.id.tv_ccnf)
    private TextView tv_ccnf;//车辆出厂年份
    @ViewInject(R.id.tv_dqsj)
    private TextView tv_dqsj;//车辆到期时间
    @ViewInject(R.id.tv_zt)
    private TextView tv_zt;//车辆状态
    @ViewInject(R.id.tv_cz)
    private TextView tv_cz;//收费余额
    private String vehicleName;//显示的车型
    /**
     * Stays 0, and vehicleName stays null, until a successful reply with at least two entries
     * arrives; the pay button sends whatever these hold at click time.
     */
    private int vehicleId;

    @Override
    protected void initViews() {

        getDatas();

    }

    private void getDatas() {

        // No properties are added, so the request carries only the namespace and method name.
        SoapObject soap = new SoapObject(UrlBean.targetNameSpace, UrlBean.getVehicleList);


        // The reply comes back through the callback, so the views are filled later, not when
        // getDatas returns.
        WebServiceUtil.getInstance().GetString(UrlBean.WSDL, UrlBean.targetNameSpace, UrlBean.getVehicleList
                , soap, new NetworkCallBack() {


            @Override
            public void onSuccess(String response) {
                // Logs the raw reply before parsing, which helps when the JSON does not match
                // VehicleListRoot.
                Log.d("打印", response);

                Gson gson = new Gson();
                // Gson returns null for an empty response; then, as for a list with fewer than two
                // entries, nothing is shown.
                VehicleListRoot vehicleListRoot = gson.fromJson(response, VehicleListRoot.class);
                if (vehicleListRoot == null || vehicleListRoot.getVehicleList() == null || vehicleListRoot.getVehicleList().size() < 2) {
                    return;
                }

                // Index 1 is the second vehicle in the list.
                tv_xh.setText(vehicleListRoot.getVehicleList().get(1).getVehicleName().toString());
                tv_ccnf.setText("" + vehicleListRoot.getVehicleList().get(1).getFactoryDate());
                tv_dqsj.setText("" + vehicleListRoot.getVehicleList().get(1).getFactoryDate());
                // Saved for the pay screen, which receives them as intent extras.
                vehicleName = vehicleListRoot.getVehicleList().get(1).getVehicleName();
                vehicleId = vehicleListRoot.getVehicleList().get(1).getID();

                // Status is chosen from the entry ID: 1 shows the trial text and 2 shows the paid
                // text. Any other ID leaves tv_zt with its layout text.
                if (1 == vehicleListRoot.getVehicleList().get(1).getID()) {
                    tv_zt.setText("试用");
                } else if (2 == vehicleListRoot.getVehicleList().get(1).getID()) {
                    tv_zt.setText("已缴费");
                }
            }

            // Failures are ignored, so every view keeps its layout text and the fields keep their
            // defaults.
            @Override
            public void onFailure(String errMsg) {

            }
        });
    }


    @Override
    protected void initDatas(Intent intent) {

    }

    /**
     * xUtils binds both button IDs to this private method, and the switch tells the two apart by
     * view ID.
     */
    @Event(value = {R.id.btn_xzcx,R.id.btn_jiaofei})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_xzcx:
                Intent intent = new Intent(SelCarActivity.this, ListCarActivity.class);
                startActivity(intent);
                break;
                case R.id.btn_jiaofei:
                Intent intent1 = new Intent(SelCarActivity.this, SelectPayActivity.class);
                // Extra keys are case-sensitive, so the receiving screen must read "VehicleName"
                // and "VehicleId" with exactly this spelling.
                intent1.putExtra("VehicleName", vehicleName);
                intent1.putExtra("VehicleId", vehicleId);
                startActivity(intent1);
                break;

        }
    }

}
