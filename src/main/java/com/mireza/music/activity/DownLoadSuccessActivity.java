/*
 * Screen offered after a download or payment flow, with two buttons. btn_shiyong returns to
 * MainActivity. btn_jiaofei launches the external app if it is installed, or else asks a SOAP web
 * service for a download list, parses it with Gson and downloads the first entry's URL. download
 * streams the file with xUtils, shows progress in notification id 0 and opens the package
 * installer when an .apk arrives. Unlike the other download screen, no button state is tracked
 * across the request.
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

@ContentView(R.layout.activity_loginsuccess)
public class DownLoadSuccessActivity extends BaseActivity {

    /**
     * Holds a package name used only by openApp; the install check repeats the same literal, so
     * both must change together.
     */
    private static String MY_ACTION = "com.hiby.music";

    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas(Intent intent) {

    }

    /**
     * xUtils routes clicks on both ids to this private method through the annotation, so no
     * listener is set in initViews.
     */
    @Event({R.id.btn_jiaofei, R.id.btn_shiyong})
    private void OnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_shiyong:
                // finish is called before starting MainActivity, so this screen is closed as the
                // main screen opens.
                finish();
                Intent mainIntent = new Intent(DownLoadSuccessActivity.this, MainActivity.class);
                startActivity(mainIntent);
                break;
            case R.id.btn_jiaofei:
                //判断app是否存在
                if (checkApkExist(DownLoadSuccessActivity.this, "com.hiby.music")) {
                    openApp();
                } else {

                    //创建命名空间
                    SoapObject soap = new SoapObject(UrlBean.targetNameSpace
                            , UrlBean.getAppDownloadList);
                    //添加属性
                    soap.addProperty("Android", "y");

                    // Debug and log flags are switched on and setIsDotNet(true) is passed; the
                    // reply arrives through the NetworkCallBack below.
                    WebServiceUtil.getInstance().setIsDebug(true).setOutLog(true)
                            .setIsDotNet(true).GetString(UrlBean.WSDL
                            , UrlBean.targetNameSpace, UrlBean.getAppDownloadList, soap, new NetworkCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    // Logs the raw service reply before parsing.
                                    Log.d("打印", result);
                                    Gson gson = new Gson();
                                    AppDownloadList mAppDownloadList = gson.fromJson(result, AppDownloadList.class);
                                    // A null result, a missing list and an empty list are all
                                    // treated as failures, so only the network toast is shown.
                                    if (mAppDownloadList == null || mAppDownloadList.getVehicleList() == null || mAppDownloadList.getVehicleList().isEmpty()) {
                                        onFailure("request data err");
                                        return;
                                    }
                                    mAppDownloadList.getVehicleList().get(0).getDownloadUrl();
                                    Log.d("下载网址", mAppDownloadList.getVehicleList().get(0).getDownloadUrl());
                                    // Only the first entry's URL is used, requested to be saved as
                                    // demo.apk at the root of external storage; unlike the other
                                    // screen, storage state is not checked here.
                                    download(mAppDownloadList.getVehicleList().get(0).getDownloadUrl(), Environment.getExternalStorageDirectory() + "/demo.apk", DownLoadSuccessActivity.this);
                                }

                                @Override
                                public void onFailure(String result) {
                                    // Only a toast, since this screen has no button state to
                                    // restore.
                                    showToast("连接失败,请检查网络!");
                                }
                            });
                }
                break;
        }
    }

    //判断app是否存在
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty name is answered false without querying PackageManager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also counts packages removed with their data kept;
            // NameNotFoundException maps to false.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    // 专门的更新In-app进行 任务管理的类
    private NotificationManager mNotifiyManager;
    // 跟新通知对象
    private NotificationCompat.Builder mBuilder;

    private BigDecimal ratio;
    private double progress;

    private void download(String url, final String path, Context mContext) {

        //实例化该对象
        mNotifiyManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);

        RequestParams param = new RequestParams(url);
        // With auto-rename, xUtils may change the saved name, so onSuccess builds the installer
        // file from result.getName().
        param.setAutoRename(true);
        param.setSaveFilePath(path);

        final Context finalMContext = mContext;
        x.http().get(param, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                mBuilder.setContentText("正在下载...")
                        // 去掉圆圈
                        .setProgress(0, 0, false);
                // 点下载成功后 cancal掉该Notification，
                mNotifiyManager.cancel(0);//取消通知
                Toast.makeText(DownLoadSuccessActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                // The installer is opened only for files whose name ends in .apk.
                if (result.getName().endsWith(".apk")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File file = new File(Environment.getExternalStorageDirectory(), result.getName());
                        Uri apkUri = FileProvider.getUriForFile(finalMContext, "com.mireza.music.fileprovider", file);//在AndroidManifest中的android:authorities值
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        finalMContext.startActivity(install);
                    } else {
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), result.getName())), "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finalMContext.startActivity(install);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Removes the progress notification; no retry is offered.
                mNotifiyManager.cancel(0);
                showToast("下载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // Shows a toast and starts with indeterminate progress; the notification is first
                // posted by onLoading.
                Toast.makeText(DownLoadSuccessActivity.this, "正在下载", Toast.LENGTH_SHORT).show();
                mBuilder.setContentTitle("播放器下载中")
                        .setContentText("正在下载...")
                        .setContentInfo("0%")
                        .setProgress(100, 0, true)
                        .setSmallIcon(R.mipmap.ic_launcher);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Fraction loaded, rounded to two places, as percent: current=1, total=8 gives
                // 0.125, HALF_UP gives 0.13, so 13%. A total of 0 yields NaN or infinity, which
                // the BigDecimal constructor rejects with NumberFormatException.
                ratio = new BigDecimal(current / (double) total);
                progress = ratio.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                mBuilder.setProgress(100, (int) (progress * 100), false);

                //刷新布局
                mBuilder.setContentInfo((int) (progress * 100) + "%");
                //重新发布通知 (ID,内容)
                mNotifiyManager.notify(0, mBuilder.build());
            }
        });
    }

    private void openApp() {
        PackageManager mPackageManager = getPackageManager();
        // Returns null when the package is missing or has no launcher activity.
        Intent mIntent = mPackageManager.getLaunchIntentForPackage(MY_ACTION);
        //若指定包名不存在，则为Null
        if (mIntent == null) {
            showToast("打开失败");
            return;
        }
        // NEW_TASK starts the app in its own task, while CLEAR_TOP with RESET_TASK_IF_NEEDED
        // returns a running task to its root screen.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(mIntent);
    }

}
