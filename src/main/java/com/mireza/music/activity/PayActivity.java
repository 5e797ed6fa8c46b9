/*
 * Shows the trial-or-pay screen for one vehicle, whose id and name arrive as intent extras in
 * initDatas. The price and duration shown come from stored preferences. OnClick reads the stored
 * test-user flag and the stored vehicle name (YXCX) on every click. The pay button opens
 * SelectPayActivity unless a paying user already owns this vehicle. The trial button either sends
 * the user back to MainActivity or, for a test user with no recorded trial, a nonzero id and the
 * needed permissions, calls doLoadDataFile. That method sends a "Probation" SOAP request, and on
 * success it downloads the vehicle file and records YXCX and Enddata, which block later trials.
 */
package com.mireza.music.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mireza.music.R;
import com.mireza.music.application.AppManager;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.entity.DataEntity;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.DownPluginUtils;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.mireza.music.utils.WebServiceUtil;

import org.ksoap2.serialization.SoapObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay)
public class PayActivity extends BaseActivity {
    /**
     * Trial button; initDatas hides it for users whose stored test flag is "false".
     */
    @ViewInject(R.id.btn_shiyong)
    private Button shiyong;        //试用
    @ViewInject(R.id.btn_jiaofei)
    private Button jiaofei;       //交费
    @ViewInject(R.id.btn_paymoney)
    private Button mButtonpay;        //金额
    @ViewInject(R.id.btn_qixian)
    private Button btn_qixian;         //期限

    /*权限*/
    private String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Kept in a field so the settings-guide dialog built in showDialogTipUserGoToAppSettting stays
     * referenced after it is shown.
     */
    private AlertDialog dialog;//权限被拒绝时引导用户去设置开启
    /**
     * Set from the intent in initDatas and defaults to 0 when the extra is absent; OnClick treats
     * 0 as an invalid vehicle.
     */
    private int VehicleId;
    /**
     * Compared with the stored YXCX value to decide whether this vehicle was already bought or
     * tried, and written to YXCX after a successful trial.
     */
    private String VehicleName;

    @Override
    protected void initViews() {
    }

    /**
     * Must run before any click, because OnClick and doLoadDataFile rely on VehicleId and
     * VehicleName set here.
     */
    @Override
    protected void initDatas(Intent intent) {
        // An unset flag defaults to "true", so only an explicit "false" switches the screen to
        // paying-user mode.
        String istestuser = SharedPreferencesUtils.getParam(PayActivity.this, SharePerfenceBean.IsTestUser, "true").toString();
        if ("false".equals(istestuser)) {
            jiaofei.setText("我要缴费");
            shiyong.setVisibility(View.GONE);
        }
        VehicleId = intent.getIntExtra("VehicleId", 0);
        VehicleName = intent.getStringExtra("VehicleName");
        // The price label is replaced only when a price is stored, e.g. a stored "98" shows "98元";
        // with none stored the layout's own text stays.
        if (!"".equals(SharedPreferencesUtils.getParam(this, SharePerfenceBean.Price, ""))) {
            mButtonpay.setText(SharedPreferencesUtils.getParam(this, SharePerfenceBean.Price, "").toString() + "元");
        }
        // Falls back to "6个月" when no duration has been stored.
        btn_qixian.setText(SharedPreferencesUtils.getParam(this, SharePerfenceBean.Duration, "6个月").toString());
    }


    @Event({R.id.btn_shiyong, R.id.btn_jiaofei})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_jiaofei:
                // The flags are read again here rather than cached in initDatas, so changes made
                // by other screens are seen on the next click.
                String isTestUser = SharedPreferencesUtils.getParam(PayActivity.this, SharePerfenceBean.IsTestUser, "true").toString();
                String car = SharedPreferencesUtils.getParam(PayActivity.this, SharePerfenceBean.YXCX, "").toString();
                if ("false".equals(isTestUser)) {
                    //用户已经有购买车型,没有则购买
                    if (!"".equals(car) && car.equals(VehicleName)) {
                        // A paying user whose stored vehicle equals this one only gets a notice;
                        // the dialog closes without leaving the screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("提示");
                        builder.setMessage("此车型已购买!!");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        // Any other vehicle, or no stored vehicle, sends a paying user to the
                        // payment selection screen with the same two extras.
                        Intent i = new Intent(PayActivity.this, SelectPayActivity.class);
                        i.putExtra("VehicleName", VehicleName);
                        i.putExtra("VehicleId", VehicleId);
                        startActivity(i);
                    }
                } else if ("true".equals(isTestUser)) {//直接购买
                    // Test users go straight to payment. A flag that is neither "true" nor "false"
                    // (for example "" after the logout branch below clears it) matches no branch,
                    // so the click does nothing.
                    Intent i = new Intent(PayActivity.this, SelectPayActivity.class);
                    i.putExtra("VehicleName", VehicleName);
                    i.putExtra("VehicleId", VehicleId);
                    startActivity(i);
                }

                break;
            case R.id.btn_shiyong:
                String istestuser = SharedPreferencesUtils.getParam(PayActivity.this, SharePerfenceBean.IsTestUser, "true").toString();
                String yxcx = SharedPreferencesUtils.getParam(PayActivity.this, SharePerfenceBean.YXCX, "").toString();
                // Paying users cannot start a trial; the screen closes and MainActivity starts
                // instead.
                if ("false".equals(istestuser)) {
                    showToast("你已有购买车型!");
                    finish();
                    Intent intent = new Intent(PayActivity.this, MainActivity.class);
                    startActivity(intent);
                } else if ("true".equals(istestuser)) {
                    // A test user with any recorded trial cannot start another; only the message
                    // differs between the same vehicle and a different one.
                    if (!"".equals(yxcx)) {
                        if (VehicleName.equals(yxcx)) {
                            showToast("你已试用此车型!");
                            finish();
                            Intent intent = new Intent(PayActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            showToast("你已有试用此车型,如想体验,请购买!");
                            finish();
                            Intent intent = new Intent(PayActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        // A zero id means no valid vehicle was passed in the intent, so the user
                        // is sent back to choose again.
                        if (VehicleId != 0) {
                            // From API 23 both permissions must be granted at runtime: phone state
                            // for the device id sent in doLoadDataFile, and storage for the
                            // download. If either is missing, the settings dialog is shown instead
                            // of the request.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int ii = ContextCompat.checkSelfPermission(this, permissions[0]);
                                int ij = ContextCompat.checkSelfPermission(this, permissions[1]);
                                if (ii != PackageManager.PERMISSION_GRANTED || ij != PackageManager.PERMISSION_GRANTED) {
                                    // 跳转到系统设置权限页面，或者直接关闭页面，不让他继续访问
                                    showDialogTipUserGoToAppSettting();
                                } else {
                                    doLoadDataFile();
                                }
                            } else {
                                // Below API 23 the permissions are granted at install time, so the
                                // request goes ahead directly.
                                doLoadDataFile();
                            }
                        } else {
                            showToast("所选车型无效,请返回重选!");
                            finish();
                            Intent intent = new Intent(PayActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                }


                break;
        }
    }

    /**
     * Sends the trial request and handles its reply on success. It runs only from the trial branch
     * of OnClick, after the permission check.
     */
    private void doLoadDataFile() {
        String appToken = SharedPreferencesUtils.getParam(PayActivity.this, SharePerfenceBean.WeChatToken, "").toString();
        // Without a stored WeChatToken no request is sent and the click has no visible effect.
        if (!"".equals(appToken) && !"".equals(VehicleId)) {
            SoapObject soap = new SoapObject(UrlBean.targetNameSpace, "Probation");
            soap.addProperty("Token", appToken);
            soap.addProperty("VehicleId", VehicleId);
            soap.addProperty("Android", "y");
            // The Wechat property is "n" only for a QQ login; a Wechat login or any other or empty
            // login type sends "y".
            if ("QQ".equals(SharedPreferencesUtils.getParam(PayActivity.this, SharePerfenceBean.Login_type, "").toString())) {
                soap.addProperty("Wechat", "n");
            } else if ("Wechat".equals(SharedPreferencesUtils.getParam(PayActivity.this, SharePerfenceBean.Login_type, "").toString())) {
                soap.addProperty("Wechat", "y");
            } else {
                soap.addProperty("Wechat", "y");
            }
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            // getDeviceId needs READ_PHONE_STATE, which OnClick checks on API 23 and up before
            // this method is reached.
            soap.addProperty("OS_ID", tm.getDeviceId());
            // The reply is JSON text parsed into DataEntity. Only onSuccess acts on it.
            WebServiceUtil.getInstance().setIsDebug(false)
                    .GetString(UrlBean.WSDL, UrlBean.targetNameSpace, "Probation", soap, new NetworkCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            //解析数据
                            Gson gson = new Gson();
                            DataEntity data = gson.fromJson(result, DataEntity.class);
                            // All handling of the reply, including the error dialogs, happens only
                            // when external storage is mounted; otherwise just the no-SD-card
                            // toast shows.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                // A non-null vehicle file means the trial was granted, so the
                                // other fields of the reply are not checked.
                                if (data.getVehicleFile() != null) {
                                    DownPluginUtils.getInstance().download("http://" + data.getVehicleFile(), PayActivity.this);
                                    // Recording the vehicle name here makes later trial clicks
                                    // fall into the already-tried branches of OnClick.
                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.YXCX, VehicleName);
                                    // Keeps only the first ten characters of the expiration, such
                                    // as a yyyy-MM-dd prefix of a longer timestamp. The string
                                    // must therefore be at least ten characters long.
                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.Enddata, data.getExpiration().substring(0, 10));
                                    finish();
                                    startActivity(new Intent(PayActivity.this, DownLoadSuccessActivity.class));
                                } else {
                                    // When no file is returned, codes 1 to 4 each show a dialog
                                    // and any other code shows none. In every case the screen then
                                    // finishes and MainActivity starts from this same callback.
                                    switch (data.getCode()) {
                                        // Code 1 means the login check expired. Confirming clears
                                        // the stored login, purchase and trial values and restarts
                                        // from LaunchActivity.
                                        case 1:
                                            android.support.v7.app.AlertDialog.Builder builder3 = new android.support.v7.app.AlertDialog.Builder(PayActivity.this);
                                            builder3.setTitle("提示");
                                            builder3.setMessage("验证过期,请重新登录再试!");
                                            builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder3.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.Headurl, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.username, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.Login_type, "");
                                                    // IsLogin becomes "false" while IsTestUser becomes
                                                    // "", so after this the buttons in OnClick match
                                                    // none of their flag checks until a new login stores
                                                    // the flag again.
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.IsLogin, "false");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.IsTestUser, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.Pluginsurl, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.out_trade_no, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.transaction_id, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.IsTestUser, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.YXCX, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.Price, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.PDFURL, "");
                                                    SharedPreferencesUtils.setParam(PayActivity.this, SharePerfenceBean.Enddata, "");
                                                    AppManager.getAppManager().finishActivity();
                                                    startActivity(new Intent(PayActivity.this, LaunchActivity.class));
                                                }
                                            });
                                            builder3.show();
                                            break;
                                        // Code 2: the order is invalid.
                                        case 2:
                                            android.support.v7.app.AlertDialog.Builder builder4 = new android.support.v7.app.AlertDialog.Builder(PayActivity.this);
                                            builder4.setTitle("提示");
                                            builder4.setMessage("订单无效!");
                                            builder4.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder4.show();
                                            break;
                                        // Code 3: no vehicle file is available.
                                        case 3:
                                            android.support.v7.app.AlertDialog.Builder builder5 = new android.support.v7.app.AlertDialog.Builder(PayActivity.this);
                                            builder5.setTitle("提示");
                                            builder5.setMessage("无车型文件");
                                            builder5.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder5.show();
                                            break;
                                        // Code 4: the payment is invalid.
                                        case 4:
                                            android.support.v7.app.AlertDialog.Builder builder6 = new android.support.v7.app.AlertDialog.Builder(PayActivity.this);
                                            builder6.setTitle("提示");
                                            builder6.setMessage("支付无效!");
                                            builder6.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder6.show();
                                            break;
                                    }

                                    //返回主界面
                                    finish();
                                    Intent intent = new Intent(PayActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(PayActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onFailure(String ex) {

                        }
                    });
        }
    }

    /**
     * 提示用户去应用设置界面手动开启权限
     */
    private void showDialogTipUserGoToAppSettting() {
        // setCancelable(false) keeps the user from dismissing the dialog without choosing: one
        // button opens the app settings page, the other closes this screen.
        dialog = new AlertDialog.Builder(PayActivity.this)
                .setTitle("手机标识不可用")
                .setMessage("请在-应用设置-权限-中，允许乐悦动听获取手机信息来保存用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        getAppDetailSettingIntent(PayActivity.this);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * 启动应用的设置
     */
    private void getAppDetailSettingIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from the passed Context even when
        // it is not an Activity. The package name still comes from this activity.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the public app-details settings action takes a "package:" URI. On API 8 and
        // below the older settings class is targeted by name, with the package passed as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }


    /**
     * The first back press opens MainActivity and returns true. That consumes the key, so the
     * default back handling does not finish this activity. Repeated key events and all other keys
     * fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            Intent intent = new Intent(PayActivity.this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
