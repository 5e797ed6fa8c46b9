/*
 * Shows the vehicle entries under a chosen parent and lets the user narrow them by typing. The
 * intent extras pick the parent, and a SOAP request fetches the full vehicle list as JSON. The
 * callback keeps only the matching entries in NAMES and sets the header text, then addCar binds
 * NAMES to the list view and hooks the search box to the adapter's filter. Typing does nothing
 * until a reply succeeds, because the text watcher is attached only then.
 */
package com.mireza.music.filter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mireza.music.R;
import com.mireza.music.activity.BaseActivity;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.carfilter.CarAdapter;
import com.mireza.music.carfilter.ClearEditText;
import com.mireza.music.entity.VehicleListRoot;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.WebServiceUtil;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_model)
public class CarModelActivity extends BaseActivity {
    /**
     * Left empty; the annotated fields below receive their views instead.
     */
    @Override
    protected void initViews() {

    }

    String carname, carname_id,carname_pid;
    CarAdapter carAdapter;
    /**
     * Filled only by the request callback and handed as-is to the adapter, so it stays empty when
     * no carname extra is given or the request fails.
     */
    ArrayList<VehicleListRoot.VehicleListBean> NAMES = new ArrayList<>();
    ProgressDialog dialog;
    @ViewInject(R.id.rv)
    private ListView mRv;
    @ViewInject(R.id.et_search)
    ClearEditText et_search;

    @ViewInject(R.id.tv_car_pp)
    private TextView mpp;

    @Override
    protected void initDatas(Intent intent) {
        carname = intent.getStringExtra("carname");
        carname_id = intent.getStringExtra("carname_id");
        carname_pid = intent.getStringExtra("carname_p_id");
        // Without a carname extra, no request is made, no dialog is shown and the list never gets
        // an adapter.
        if (carname!=null){
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(true);//设置进度条是否可以按退回键取消
            dialog.setCanceledOnTouchOutside(false);//设置点击进度对话框外的区域对话框不消失
            dialog.show();
            SoapObject soap = new SoapObject(UrlBean.targetNameSpace, UrlBean.getVehicleList);
            WebServiceUtil.getInstance().GetString(UrlBean.WSDL, UrlBean.targetNameSpace, UrlBean.getVehicleList, soap, new NetworkCallBack() {
                @Override
                public void onSuccess(String response) {
                    Gson gson = new Gson();
                    VehicleListRoot vehicleListRoot = gson.fromJson(response, VehicleListRoot.class);
                    // A null reply or a missing VehicleList is routed to onFailure, so the dialog
                    // still closes and the user sees the network toast.
                    if (vehicleListRoot == null || vehicleListRoot.getVehicleList() == null) {
                        onFailure("request data err");
                        return;
                    }
                    // With carname_pid "0", entries whose ParentID equals carname_id are kept;
                    // otherwise, entries whose ParentID equals carname_pid are kept. For example,
                    // carname_pid "0" with carname_id "12" keeps every entry with ParentID 12, and
                    // carname_pid "12" also keeps those entries but titles the header with entry
                    // 12's name.
                    if ("0".equals(carname_pid)){
                        for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                            // The int becomes a plain decimal string, so an extra such as "012"
                            // never matches 12.
                            if (("" + vehicleListRoot.getVehicleList().get(i).getParentID()).equals(carname_id)) {
                                NAMES.add(vehicleListRoot.getVehicleList().get(i));
                            }
                        }
                    }else {
                        for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                            if (("" + vehicleListRoot.getVehicleList().get(i).getParentID()).equals(carname_pid)) {
                                NAMES.add(vehicleListRoot.getVehicleList().get(i));
                            }
                        }
                    }
                    if ("0".equals(carname_pid)){
                        mpp.setText("" + carname);
                    }else {
                        // If several entries share that ID, the last one wins; if none does, the
                        // header keeps whatever text it had.
                        for (int i = 0; i < vehicleListRoot.getVehicleList().size(); i++) {
                            if (("" + vehicleListRoot.getVehicleList().get(i).getID()).equals(carname_pid)) {
                                mpp.setText("" + vehicleListRoot.getVehicleList().get(i).getVehicleName());
                            }
                        }
                    }
                    addCar();
                    dialog.dismiss();
                }
                @Override
                public void onFailure(String e) {
                    dialog.dismiss();
                    showToast("连接失败,请检查网络!");
                }
            });


        }
    }

    private void addCar() {
        carAdapter = new CarAdapter(this, NAMES);
        mRv.setAdapter(carAdapter);
        // Each call adds another watcher, so this runs once, after the list has loaded.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入框中的值来过滤数据并更新ListView
                carAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


}
