/*
 * Screen that either launches an external app or downloads and installs it, and that can also
 * fetch a plugin archive. initViews and onResume label btn_buy by checking whether the package is
 * installed. Clicking btn_down launches the app if it is present. Otherwise it asks a SOAP web
 * service for a download list, parses the reply with Gson and hands the first entry's URL to
 * download. download streams the file with xUtils, mirrors progress in notification id 0 and then
 * opens the package installer. btn_buy is disabled for the request and re-enabled by the failure
 * callback or by onFinished.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mireza.music.R;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.entity.AppDownloadList;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.DownPluginUtils;
import com.mireza.music.utils.FirstPayDownload;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.mireza.music.utils.WebServiceUtil;
import com.mireza.music.utils.ZipExtractorTask;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.File;
import java.math.BigDecimal;

import org.ksoap2.serialization.SoapObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.frag_second)
public class DownLoadApkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Main button whose text also shows state: 打开 when installed, 下载 when not, 下载中 while a request
     * runs, 下载完成 after a successful download.
     */
    @ViewInject(R.id.btn_down)
    private Button btn_buy;
    @ViewInject(R.id.prl_downplugin)
    private PercentLinearLayout prl_downplugin;
    @ViewInject(R.id.btn_downplugin)
    private Button btn_downplugin;

    /**
     * Holds a package name, not an intent action, and only openApp reads it; the install checks
     * repeat the same literal, so a change must be made in both places.
     */
    private static String MY_ACTION = "com.hiby.music";

    /**
     * Plugin archive that doZipExtractorWork unpacks; File collapses the doubled slashes, so this
     * names the same file that fileIsExists checks.
     */
    private final String path = Environment.getExternalStorageDirectory() + "/HibyMusic//Plugins//123.zip";

    /**
     * Listeners are set here, and the label is chosen from the install state at creation time.
     */
    @Override
    protected void initViews() {
        btn_buy.setOnClickListener(this);
        btn_downplugin.setOnClickListener(this);
        prl_downplugin.setVisibility(View.VISIBLE);
        //判断app是否存在
        if (checkApkExist(this, "com.hiby.music")) {
            btn_buy.setText("打开");
        } else {
            btn_buy.setText("下载");
        }
    }

    @Override
    protected void initDatas(Intent intent) {

        // A plugin download starts only when the extra ISPay is exactly the string "true"; a
        // missing extra gives null, which the equals call below treats as false.
        String ispay = intent.getStringExtra("ISPay");

        // When ISPay is true this stored value must be a decimal integer, because Integer.parseInt
        // throws NumberFormatException on anything else, including the empty default.
        String carid = SharedPreferencesUtils.getParam(DownLoadApkActivity.this, SharePerfenceBean.YXCX_xh, "").toString();

        if ("true".equals(ispay)) {

            SharedPreferencesUtils.getParam(DownLoadApkActivity.this, SharePerfenceBean.Pluginsurl, "").toString();

            // The download needs mounted external storage; otherwise the user only gets a toast.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                FirstPayDownload.getInstance().Downplugin(Integer.parseInt(carid), DownLoadApkActivity.this);
            } else {
                Toast.makeText(DownLoadApkActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
            }
        }

    }

    private void openApp() {
        PackageManager mPackageManager = getPackageManager();
        // Returns null when the package is missing or has no launcher activity, so the null check
        // below covers both cases.
        Intent mIntent = mPackageManager.getLaunchIntentForPackage(MY_ACTION);
        //若指定包名不存在，则为Null
        if (mIntent == null) {
            showToast("打开失败");
            return;
        }
        // NEW_TASK starts the app in its own task, while CLEAR_TOP with RESET_TASK_IF_NEEDED
        // brings an already running task back to its root screen.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(mIntent);
    }

    //判断app是否存在
    public boolean checkApkExist(Context context, String packageName) {
        // A null or empty name is answered false without querying PackageManager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // Success means the package is known; GET_UNINSTALLED_PACKAGES also counts packages
            // removed with their data kept, and NameNotFoundException maps to false.
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Event({R.id.btn_down, R.id.btn_downplugin})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_down:
                // The button is disabled before the asynchronous request so repeated taps cannot
                // start a second one; onFailure, the else branch below and download's onFinished
                // turn it back on.
                btn_buy.setText("下载中");
                btn_buy.setClickable(false);
                if (!checkApkExist(DownLoadApkActivity.this, "com.hiby.music")) {

                    showToast("下载开始");

                    //创建命名空间
                    SoapObject soap = new SoapObject(UrlBean.targetNameSpace
                            , UrlBean.getAppDownloadList);
                    //添加属性
                    soap.addProperty("Android", "y");

                    // Debug and log flags are switched on and setIsDotNet(true) is passed before
                    // the call; the reply comes back through the NetworkCallBack below.
                    WebServiceUtil.getInstance().setIsDebug(true).setOutLog(true)
                            .setIsDotNet(true).GetString(UrlBean.WSDL
                            , UrlBean.targetNameSpace, UrlBean.getAppDownloadList, soap, new NetworkCallBack() {
                                @Override
                                public void onSuccess(String result) {
                                    Gson gson = new Gson();
                                    AppDownloadList mAppDownloadList = gson.fromJson(result, AppDownloadList.class);
                                    // A null result, a missing list and an empty list all go
                                    // through onFailure, which restores the button and shows the
                                    // network toast.
                                    if (mAppDownloadList == null || mAppDownloadList.getVehicleList() == null || mAppDownloadList.getVehicleList().isEmpty()) {
                                        onFailure("request data err");
                                        return;
                                    }
                                    mAppDownloadList.getVehicleList().get(0).getDownloadUrl();
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        String sdPath = Environment.getExternalStorageDirectory().getPath();
                                        // Only the first list entry is used, and it is requested
                                        // to be saved as demo.apk at the root of external storage.
                                        download(mAppDownloadList.getVehicleList().get(0).getDownloadUrl(), sdPath + "/demo.apk", DownLoadApkActivity.this);
                                    } else {
                                        Toast.makeText(DownLoadApkActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
                                    }

                                }

                                @Override
                                public void onFailure(String result) {
                                    btn_buy.setClickable(true);
                                    btn_buy.setText("下载");
                                    showToast("连接失败,请检查网络!");
                                }
                            });
                } else {
                    // The app is already installed, so the button is re-enabled at once; onResume
                    // later resets the label from 下载中.
                    btn_buy.setClickable(true);
                    openApp();
                }
                break;
            case R.id.btn_downplugin:
                String url = SharedPreferencesUtils.getParam(DownLoadApkActivity.this, SharePerfenceBean.Pluginsurl, "").toString();
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdPath = Environment.getExternalStorageDirectory().getPath();

                    // An empty URL does nothing, and an existing 123.zip in the Plugins folder
                    // also skips the download.
                    if (!"".equals(url)) {
                        if (!fileIsExists(sdPath)) {

                            DownPluginUtils.getInstance().download("http://" + url, DownLoadApkActivity.this);
                        }
                    }
                } else {
                    Toast.makeText(DownLoadApkActivity.this, "没有SD卡", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    public void doZipExtractorWork(Context context) {
        // Unpacks the archive at path into the Plugins folder on external storage through an
        // asynchronous ZipExtractorTask.
        ZipExtractorTask task = new ZipExtractorTask(path, Environment.getExternalStorageDirectory() + "/HibyMusic//Plugins", context, true);
        task.execute();
    }

    /**
     * Returns true only if the file exists; any exception during the check counts as missing.
     */
    public boolean fileIsExists(String sdPath) {
        try {
            File f = new File(sdPath + "/HibyMusic/Plugins/" + "123.zip");
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // The label is recomputed on every return to the screen, so it reflects an install or
        // removal done in the meantime.
        super.onResume();

        if (checkApkExist(DownLoadApkActivity.this, "com.hiby.music")) {
            btn_buy.setText("打开");
        } else {
            btn_buy.setText("下载");
        }
    }

    // 专门的更新In-app进行 任务管理的类
    private NotificationManager mNotifiyManager;
    // 跟新通知对象
    private NotificationCompat.Builder mBuilder;

    /**
     * Values from the latest onLoading call; only onLoading reads or writes them.
     */
    private BigDecimal ratio;
    private double progress;


    private void download(String url, final String path, Context mContext) {

        //实例化该对象
        mNotifiyManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);


        RequestParams param = new RequestParams(url);
        // With auto-rename, xUtils may save under a different name than path, so onSuccess builds
        // the installer file from result.getName().
        param.setAutoRename(true);
        param.setSaveFilePath(path);

        final Context finalMContext = mContext;
        x.http().get(param, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                mBuilder.setContentText("正在下载...").setProgress(0, 0, false);
                // Removes the progress notification that onLoading posted under id 0.
                mNotifiyManager.cancel(0);//取消通知
                Toast.makeText(DownLoadApkActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                btn_buy.setText("下载完成");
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
                // Clears the notification and restores the label; the button becomes clickable
                // again in onFinished.
                mNotifiyManager.cancel(0);
                btn_buy.setText("下载");
                showToast("下载失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the button is always
                // re-enabled once the request ends.
                btn_buy.setClickable(true);
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {
                // Starts with indeterminate progress; nothing is posted until the first onLoading
                // call.
                mBuilder.setContentTitle("播放器下载")
                        .setContentText("正在下载...")
                        .setContentInfo("0%")
                        .setProgress(100, 0, true)
                        .setSmallIcon(R.mipmap.ic_launcher);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Fraction loaded, rounded to two places and turned into percent: current=1,
                // total=8 gives 0.125, HALF_UP gives 0.13, so 13%. A total of 0 makes the division
                // NaN or infinite, which the BigDecimal constructor rejects with
                // NumberFormatException.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK,同时没有重复
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back without key repeat opens MainActivity and closes this screen; returning true
            // stops the default back handling.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
