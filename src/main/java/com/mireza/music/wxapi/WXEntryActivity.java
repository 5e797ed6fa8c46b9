/*
 * Receives the callbacks that the WeChat SDK routes to this activity and turns a successful
 * authorization into a login. handleIntent passes each incoming intent to the shared API object in
 * BaseApplication, which calls back onReq or onResp. onResp sends the authorization code to a SOAP
 * login service. The JSON reply is saved into shared preferences, and one of two broadcast actions
 * is sent. For a non-probation account, a plugin zip is downloaded with a progress notification,
 * extracted into the plugins folder, and DownLoadApkActivity is opened.
 */
package com.mireza.music.wxapi;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.mireza.music.R;
import com.mireza.music.activity.DownLoadApkActivity;
import com.mireza.music.application.BaseApplication;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.entity.WechatEntity;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.mireza.music.utils.WebServiceUtil;
import com.mireza.music.utils.ZipExtractorTask;

import java.io.File;
import java.math.BigDecimal;

import org.ksoap2.serialization.SoapObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Notification builder and manager are created in download and reused by every progress
     * callback under notification id 0.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifiyManager;
    /**
     * Scratch values written only by onLoading to turn byte counts into a whole percentage.
     */
    private BigDecimal ratio;
    private double progress;
    /**
     * Broadcast action sent when the first vehicle entry is not a probation account.
     */
    private String action1 = "com.mireza.music.activity.LoginActivity.success";
    /**
     * Broadcast action sent for a probation account or when the reply lists no vehicle entries.
     */
    private String action2 = "com.mireza.music.activity.LoginActivity";
    private Context context = this;
    /**
     * Download target for the plugin zip and the source archive that doZipExtractorWork extracts.
     */
    private final String path = Environment.getExternalStorageDirectory() + "/HibyMusic//Plugins//123.zip";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent() in step with the intent that is being
        // handled now.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The API object reads the SDK extras from the intent and calls onReq or onResp on this
        // activity.
        BaseApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are not handled; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Every branch ends in the finish() call below the switch, so the activity closes whatever
        // the result.
        switch (resp.errCode) {
            // 用户拒绝授权
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                break;
            //用户拒绝分享
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                break;
            //发送成功
            case BaseResp.ErrCode.ERR_OK:
                //分享成功（类型 2 为发送消息到微信）
                if (2 == resp.getType()) {
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    String code = ((SendAuth.Resp) resp).code;
                    doRequestToken(code);
                    break;
                }
            default:
                // Other error codes are only printed to standard output.
                System.out.println("" + resp.errCode);
                break;
        }
        finish();
    }


    /**
     * 获取token
     *
     * @param code 微信授权返回的 code
     */
    private void doRequestToken(final String code) {
        // The SOAP call sends the authorization code, and the "Android" flag set to "y", to the
        // WechatLogin operation.
        SoapObject soap = new SoapObject(UrlBean.targetNameSpace, "WechatLogin");
        soap.addProperty("Code", code);
        soap.addProperty("Android", "y");
        WebServiceUtil.getInstance().setIsDebug(true).GetString("http://203.0.113.1:8733/MobileAppService/?wsdl", UrlBean.targetNameSpace, "WechatLogin", soap, new NetworkCallBack() {

            @Override
            public void onSuccess(String s) {
                Log.e("WechatLogin", "response received");
                Gson gson = new Gson();
                // A null result from Gson skips all storage and broadcasts, so nothing changes.
                WechatEntity wechatEntity = gson.fromJson(s, WechatEntity.class);
                if (wechatEntity != null) {
                    // These profile, token and login-type values are stored before the vehicle
                    // list is checked, so all three branches below keep them.
                    SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.Headurl, wechatEntity.getWInfo().getHeadimgurl());
                    SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.username, wechatEntity.getWInfo().getNickname());
                    SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.IsLogin, "true");
                    SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.WeChatToken, wechatEntity.getWInfo().getAppToken());
                    SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.Login_type, "WeChat");
                    // Only the first vehicle entry decides the branch; any later entries are
                    // ignored.
                    if (wechatEntity.getVList().size() > 0 && !wechatEntity.getVList().get(0).getIsProbation()) {
                        SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.IsTestUser, "false");
                        // Keeps the first ten characters of the expiration string, so that string
                        // must have at least ten characters.
                        SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.Enddata, wechatEntity.getVList().get(0).getExpiration().substring(0, 10));
                        SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.Pluginsurl, wechatEntity.getVList().get(0).getVehicleFile());
                        SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.YXCX, wechatEntity.getVList().get(0).getVehicleName());
                        Intent finnishac = new Intent();
                        finnishac.setAction(action1);
                        sendBroadcast(finnishac);
                        download("http://" + wechatEntity.getVList().get(0).getVehicleFile(), path, WXEntryActivity.this);
                    } else if (wechatEntity.getVList().size() > 0 && wechatEntity.getVList().get(0).getIsProbation()) {
                        SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.Enddata, wechatEntity.getVList().get(0).getExpiration().substring(0, 10));
                        Intent finnishac = new Intent();
                        finnishac.setAction(action2);
                        SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.IsTestUser, "true");
                        SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.Pluginsurl, wechatEntity.getVList().get(0).getVehicleFile());
                        SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.YXCX, wechatEntity.getVList().get(0).getVehicleName());
                        // The probation branch sends the entry ID as the "vecid" extra, and it
                        // starts no download.
                        finnishac.putExtra("vecid", wechatEntity.getVList().get(0).getID() + "");
                        Log.e("VehicleId", wechatEntity.getVList().get(0).getID() + "");
                        sendBroadcast(finnishac);
                    } else {
                        // An empty vehicle list still marks the user as a test user and sends the
                        // same action as the probation branch.
                        Intent finnishac = new Intent();
                        finnishac.setAction(action2);
                        SharedPreferencesUtils.setParam(WXEntryActivity.this, SharePerfenceBean.IsTestUser, "true");
                        sendBroadcast(finnishac);

                    }
                }
            }

            @Override
            public void onFailure(String s) {
                // This failure only shows a toast; no preference is written and no broadcast is
                // sent.
                Toast.makeText(context, "连接失败,请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void download(String url, String path, final Context context) {
        mNotifiyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        RequestParams params = new RequestParams(url);
        // xUtils saves the response body to the path set below instead of returning it in memory.
        params.setAutoRename(true);
        //自定义保存路径，Environment.getExternalStorageDirectory()：SD卡的根目录
        params.setSaveFilePath(path);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                mBuilder.setContentText("正在下载...")
                        .setProgress(0, 0, false);
                // Removes the progress notification posted by onLoading under the same id 0.
                mNotifiyManager.cancel(0);
                Toast.makeText(WXEntryActivity.this, "数据加载成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                Log.d("path", path);
                // xUtils calls onFinished when the request ends, so extraction starts here and not
                // in onSuccess.
                doZipExtractorWork();
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // The builder is only set up here; nothing is posted until the first onLoading
                // call.
                mBuilder.setContentTitle("数据更新")
                        .setContentText("正在下载...")
                        .setContentInfo("0%")
                        .setProgress(100, 0, true)
                        .setSmallIcon(R.mipmap.ic_launcher);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The total must be positive, because a zero total gives a non-finite double that
                // BigDecimal rejects. For example, 337 of 1000 bytes gives 0.337, which rounds
                // half-up to 0.34 and shows as 34%.
                ratio = new BigDecimal((double) current / total);
                progress = ratio.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                mBuilder.setProgress(100, (int) (progress * 100), false);
                mBuilder.setContentInfo((int) (progress * 100) + "%");
                mNotifiyManager.notify(0, mBuilder.build());
            }
        });
    }

    public void doZipExtractorWork() {
        // Extracts the zip at path into the plugins folder that holds the downloaded file.
        ZipExtractorTask task = new ZipExtractorTask(path, Environment.getExternalStorageDirectory() + "/HibyMusic//Plugins", this, true);
        task.execute();
        // DownLoadApkActivity is started right after execute() returns.
        startActivity(new Intent(this, DownLoadApkActivity.class));
    }
}
