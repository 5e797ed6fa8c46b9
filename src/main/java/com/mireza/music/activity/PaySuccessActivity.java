/*
 * Shown after payment, this screen makes sure an external player app, identified by the package
 * name in MY_ACTION, is on the device. If the app is missing, initViews and the pay button both
 * ask the getAppDownloadList SOAP service for a list. The first entry's URL is downloaded to
 * external storage through xUtils, with a progress notification, and the package installer is then
 * opened. The notification builder and manager are created per download and shared with its
 * callbacks. The trial button just returns to MainActivity.
 */
package com.mireza.music.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mireza.music.R;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.entity.AppDownloadList;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.WebServiceUtil;

import java.io.File;
import java.math.BigDecimal;

import org.ksoap2.serialization.SoapObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

/**
 * 支付成功
 */
@ContentView(R.layout.activity_loginsuccess)
public class PaySuccessActivity extends BaseActivity {
    /**
     * Created in download and read by its progress callbacks; a later download replaces both.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifiyManager;
    /**
     * Holds current/total for the latest progress event before rounding.
     */
    private BigDecimal progressRatio;
    private double progressFraction;
    /**
     * Package name passed to getLaunchIntentForPackage in openApp; the install checks use the same
     * literal directly.
     */
    private static String MY_ACTION = "com.hiby.music";


    /**
     * The download starts as soon as the screen opens if the player is missing. Pressing the pay
     * button afterwards can request it again.
     */
    @Override
    protected void initViews() {
        if (!checkApkExist(this, "com.hiby.music")) {
            SoapObject soap = new SoapObject(UrlBean.targetNameSpace, UrlBean.getAppDownloadList);
            soap.addProperty("Android", "y");
            WebServiceUtil.getInstance().setIsDebug(true).setOutLog(true).setIsDotNet(true)
                    .GetString(UrlBean.WSDL, UrlBean.targetNameSpace, UrlBean.getAppDownloadList, soap, new NetworkCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("打印", result);
                            Gson gson = new Gson();
                            AppDownloadList appDownloadList = gson.fromJson(result, AppDownloadList.class);
                            // A null body, null list or empty list is routed to onFailure, so the
                            // user sees the same network-error toast as on a failed request.
                            if (appDownloadList == null || appDownloadList.getVehicleList() == null || appDownloadList.getVehicleList().isEmpty()) {
                                onFailure("request data err");
                                return;
                            }
                            Log.d("下载网址", appDownloadList.getVehicleList().get(0).getDownloadUrl());
                            // Only the first list entry is used. The requested save path is
                            // demo.apk at the external storage root.
                            download(appDownloadList.getVehicleList().get(0).getDownloadUrl(), Environment.getExternalStorageDirectory() + "/demo.apk", PaySuccessActivity.this);
                        }

                        @Override
                        public void onFailure(String ex) {
                            showToast("连接失败,请检查网络!");
                        }
                    });
        }
    }

    @Override
    protected void initDatas(Intent intent) {
    }

    /**
     * Both buttons reuse the ids from the pay screen but lead to different actions here.
     */
    @Event({R.id.btn_shiyong, R.id.btn_jiaofei})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_shiyong:
                Intent intentq = new Intent(PaySuccessActivity.this, MainActivity.class);
                startActivity(intentq);
                break;

            case R.id.btn_jiaofei:
                // An installed player is launched; otherwise the same list request and download as
                // in initViews is started.
                if (checkApkExist(PaySuccessActivity.this, "com.hiby.music")) {
                    openApp();
                } else {
                    SoapObject soap = new SoapObject(UrlBean.targetNameSpace, UrlBean.getAppDownloadList);
                    soap.addProperty("Android", "y");
                    WebServiceUtil.getInstance().setIsDebug(true).setOutLog(true).setIsDotNet(true)
                            .GetString(UrlBean.WSDL, UrlBean.targetNameSpace, UrlBean.getAppDownloadList, soap, new NetworkCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    Log.d("打印", result);
                                    Gson gson = new Gson();
                                    AppDownloadList appDownloadList = gson.fromJson(result, AppDownloadList.class);
                                    if (appDownloadList == null || appDownloadList.getVehicleList() == null || appDownloadList.getVehicleList().isEmpty()) {
                                        onFailure("request data err");
                                        return;
                                    }
                                    Log.d("下载网址", appDownloadList.getVehicleList().get(0).getDownloadUrl());
                                    download(appDownloadList.getVehicleList().get(0).getDownloadUrl(), Environment.getExternalStorageDirectory() + "/demo.apk", PaySuccessActivity.this);
                                }

                                @Override
                                public void onFailure(String ex) {
                                    showToast("连接失败,请检查网络!");
                                }
                            });
                }
                break;

        }
    }


    /**
     * Null or empty names return false without a lookup. getApplicationInfo throws
     * NameNotFoundException for unknown packages. GET_UNINSTALLED_PACKAGES also matches apps
     * removed with their data kept.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher entry or is not
     * installed, and that case shows a failure toast.
     */
    private void openApp() {
        PackageManager packageManager = getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(MY_ACTION);
        if (intent == null) {
            showToast("打开失败");
            return;
        }
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * paths is the remote URL and path the local save file. Callbacks run through xUtils and
     * update the shared notification fields.
     */
    private void download(String paths, String path, final Context context) {
        //创建状态通知栏管理器
        mNotifiyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        final RequestParams params = new RequestParams(paths);
        // With auto-rename on, the saved file name can differ from path, which is why onSuccess
        // rebuilds the file from result.getName() in the external storage root.
        params.setAutoRename(true);
        params.setSaveFilePath(path);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                Toast.makeText(PaySuccessActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                mBuilder.setContentTitle("播放器下载中")
                        .setContentText("正在下载...")
                        .setContentInfo("0%")
                        .setProgress(100, 0, true)
                        .setSmallIcon(R.mipmap.ic_launcher);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                //计算百分比
                progressRatio = new BigDecimal((double) current / total);
                //四舍五入
                progressFraction = progressRatio.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                // The ratio is rounded half-up to two places before scaling. For example, 1000 of
                // 3000 bytes gives 0.333…, which rounds to 0.33, so the bar and label show 33 and
                // 33%.
                mBuilder.setProgress(100, (int) (progressFraction * 100), false);
                mBuilder.setContentInfo((int) (progressFraction * 100) + "%");
                // Reusing id 0 makes every update replace one notification, and onSuccess and
                // onError cancel that same id.
                mNotifiyManager.notify(0, mBuilder.build());
            }

            @Override
            public void onSuccess(File result) {
                mBuilder.setContentText("正在下载...")
                        .setProgress(0, 0, false);
                mNotifiyManager.cancel(0);
                Toast.makeText(PaySuccessActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File file = new File(Environment.getExternalStorageDirectory(), result.getName());
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(FileProvider.getUriForFile(context, "com.mireza.music.fileprovider", file), "application/vnd.android.package-archive");
                } else {
                    // Older versions accept a plain file URI for the installer.
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), result.getName())), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Removes the progress notification so a failed download leaves no stale progress
                // behind.
                mNotifiyManager.cancel(0);
                showToast("下载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
