/*
 * Serves as a launch screen that checks phone-state and storage permissions, then after a
 * one-second delay asks a SOAP web service whether the installed version needs an upgrade. The
 * reply is saved to preferences and parsed as JSON. Depending on its force and upgrade flags, the
 * screen shows a blocking or skippable update dialog, or moves on to the main screen, first
 * fetching an agreement PDF to external storage if it is not already there. The update APK is
 * downloaded with xUtils while a notification shows progress, and it goes to the system installer
 * only when its signatures match the running app.
 */
package com.mireza.music.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mireza.music.R;
import com.mireza.music.application.AppManager;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.entity.VersionCheck;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.mireza.music.utils.WebServiceUtil;
import com.mireza.music.utils.WriteToSD;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

import org.ksoap2.serialization.SoapObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_launch)
public class LaunchActivity extends BaseActivity {

    /**
     * Created on the main thread; the delayed version check is posted here so that onPause can
     * drop it before it runs.
     */
    private Handler handler = new Handler();
    /**
     * The builder and manager are created in download and reused by its progress callbacks, which
     * all post and cancel notification id 0.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifiyManager;
    /**
     * Holds the latest download fraction rounded to two decimals; for example, 3 of 8 MB gives
     * 0.375, which rounds to 0.38 and shows as 38%.
     */
    private BigDecimal ratio;
    private double progress;
    /**
     * Holds whichever permission, storage or update dialog was shown last, so that onPause can
     * dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Order matters, because onResume reads indices 0, 1 and 2 separately.
     */
    private String []permissions={ Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void initViews() {

    }

    @Override
    protected void initDatas(Intent intent) {

    }

    /**
     * Runs again each time the user returns from the settings screen, so permissions are rechecked
     * and a new version check is scheduled.
     */
    @Override
    protected void onResume(){
        super.onResume();
        //判断权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasReadContactsPermission = ContextCompat.checkSelfPermission(LaunchActivity.this, permissions[0]);
            int hasWriteContactsPermission_sd = ContextCompat.checkSelfPermission(LaunchActivity.this, permissions[1]);
            int hasWriteContactsPermission_tf = ContextCompat.checkSelfPermission(LaunchActivity.this, permissions[2]);
            // All three must be granted; if any one is missing, the settings dialog is shown and
            // no version check is scheduled.
            if (hasReadContactsPermission == PackageManager.PERMISSION_GRANTED&&hasWriteContactsPermission_sd==PackageManager.PERMISSION_GRANTED&&hasWriteContactsPermission_tf==PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(LaunchActivity.this.TELEPHONY_SERVICE);
                    String device_id = "\'" + tm.getDeviceId() + "\'";
                }
                // The check waits one second on the handler, so leaving the screen within that
                // second cancels it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLoadDataFile();
                    }
                }, 1000);
            }else {
                showDialogTipUserGoToAppSettting();
            }
        }
        else{
            // Below API 23, permissions are granted at install time, so the check is scheduled
            // without asking.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doLoadDataFile();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开时取消未执行的版本检查并关闭对话框，回来时onResume重新检查
        handler.removeCallbacksAndMessages(null);
        // The field stays null until some dialog has been shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    // 跳转到权限设置界面
    private void startRequestPermission() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                packageURI);
        startActivity(intent);
    }
    /**
     * The dialog cannot be dismissed by back or outside taps. The positive button opens this app's
     * details in settings, and the negative button closes the launch screen.
     */
    private void showDialogTipUserGoToAppSettting() {
        dialog = new AlertDialog.Builder(this)
                .setTitle("手机存储不可用")
                .setMessage("请在-应用设置-权限-中，允许乐悦动听获取手机存储来存放用户数据")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getAppDetailSettingIntent(LaunchActivity.this);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
    /**
     * 加载数据接口方法
     */
    private void doLoadDataFile() {
        // Builds a VersionCheck request carrying the current versionName, which may be empty, and
        // the Android flag "y".
        SoapObject soap = new SoapObject(UrlBean.targetNameSpace, "VersionCheck");
        soap.addProperty("Version", getAppVersionName(this));
        soap.addProperty("Android", "y");
        WebServiceUtil.getInstance().setIsDebug(true).GetString(UrlBean.WSDL, UrlBean.targetNameSpace, "VersionCheck", soap, new NetworkCallBack() {
            @Override
            public void onSuccess(String data) {
                // The raw reply is stored under the adurl key before it is parsed.
                SharedPreferencesUtils.setParam(LaunchActivity.this, SharePerfenceBean.adurl, data);

                boolean write = false;   //是否拥有写权限
                boolean read = false;    //是否拥有读权限
                PackageManager pm=getPackageManager();   //PKM
                //阅读：检查是否有在包中的权限。
                write=(PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", "com.mireza.music"));
                read=(PackageManager.PERMISSION_GRANTED == pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", "com.mireza.music"));

                //低于6.0没有动态权限，直接启动；6.0及以上需拥有内、外存储读写权限
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    launchApp(data);
                }else{
                    if (write && read) {
                        launchApp(data);
                    } else {
                        // Shown when storage access was revoked between scheduling and the reply.
                        // Cancel calls AppManager's finishActivity, and "设置" opens the app details
                        // screen.
                        AlertDialog.Builder builder3 = new AlertDialog.Builder(LaunchActivity.this);
                        builder3.setTitle("提示");
                        builder3.setMessage("请打开存储权限");
                        builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                AppManager.getAppManager().finishActivity();
                            }
                        });
                        builder3.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getAppDetailSettingIntent(LaunchActivity.this);
                            }
                        });
                        dialog = builder3.show();
                    }
                }
            }
            @Override
            public void onFailure(String msg) {
                // A failure is only logged and toasted; nothing retries until onResume schedules
                // another check.
                Log.e("返回信息失败",msg);
                LaunchActivity.this.showToast("连接失败,请检查网络!");
            }
        });
    }
    /**
     * Every API level hits one branch: GINGERBREAD and later use the app-details action with a
     * package URI, and FROYO and earlier open InstalledAppDetails with the package name as an
     * extra. NEW_TASK lets the intent start from any context.
     */
    private void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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
         * Parses the reply into VersionCheck and picks one of three paths: a forced upgrade, an
         * optional upgrade, or no upgrade.
         */
        private void launchApp(String data){

        Gson gson = new Gson();

        final VersionCheck msg = gson.fromJson(data, VersionCheck.class);
        // Both flags are compared through their string form, so each must read exactly "true" for
        // the forced branch. The dialog cannot be cancelled, so the user must either close the app
        // or update.
        if (String.valueOf(true).equals("" + msg.isForce()) && String.valueOf(true).equals("" + msg.isNeedUpgrade())) {
            AlertDialog.Builder builder3 = new AlertDialog.Builder(LaunchActivity.this);
            builder3.setCancelable(false);
            builder3.setTitle("提示");
            builder3.setMessage("此版本需要更新");
            builder3.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //关闭页面
                    finish();
                }
            });
            builder3.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The APK is saved as yyupdate.apk at the external storage root, the same
                    // place download's success handler looks for it.
                    download("" + msg.getUrl(), Environment.getExternalStorageDirectory() + "/yyupdate.apk", LaunchActivity.this);
                }
            });
            dialog = builder3.show();
        } else {
            // This is an optional upgrade: force reads "false" while need-upgrade reads "true".
            // Here the negative button downloads and the positive button skips to the main screen.
            if (String.valueOf(false).equals("" + msg.isForce()) && String.valueOf(true).equals("" + msg.isNeedUpgrade())) {
                AlertDialog.Builder builder3 = new AlertDialog.Builder(LaunchActivity.this);
                builder3.setTitle("提示");
                builder3.setCancelable(false);
                builder3.setMessage("此版本需要更新");
                builder3.setNegativeButton("更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        download("" + msg.getUrl(), Environment.getExternalStorageDirectory() + "/yyupdate.apk", LaunchActivity.this);
                    }
                });
                builder3.setPositiveButton("跳过", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // WriteToSD is constructed before MainActivity starts, matching the
                        // no-upgrade path below.
                        new WriteToSD(LaunchActivity.this);
                        startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                        finish();
                    }
                });
                dialog = builder3.show();
            } else {
                // With no upgrade, external storage must be mounted; otherwise a toast is shown
                // and the screen stays put.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String MediaPth = Environment
                            .getExternalStorageDirectory().getPath();
                    // Goes straight on when the PDF already exists or there is no agreement URL.
                    // Otherwise, downloadpdf's callbacks start MainActivity once the fetch ends.
                    if (fileIsExists(MediaPth) || msg.getAgreementUrl() == null) {
                        new WriteToSD(this);
                        startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                        finish();
                    }else{
                        downloadpdf("http://"+msg.getAgreementUrl().toString(), MediaPth+"/yymusic/mireza.pdf", LaunchActivity.this);
                    }

                } else {
                    Toast.makeText(this, "没有SD卡", Toast.LENGTH_LONG).show();
                }
            }
        }
        //本地存储返回的PDF地址
        SharedPreferencesUtils.setParam(this, SharePerfenceBean.PDFURL, msg.getAgreementUrl());
        //解锁价格
        SharedPreferencesUtils.setParam(this, SharePerfenceBean.Price, msg.getPrice()+"");
        // These stores run as soon as any branch returns, since dialogs and downloads are
        // asynchronous, so they happen even when an update dialog is still open.
        SharedPreferencesUtils.setParam(this, SharePerfenceBean.Duration, msg.getDuration()+"");

    }

    /**
     * PDF文件是否存在
     * @param strFile 存储根目录
     * @return 是否存在
     */

    public boolean fileIsExists(String strFile)
    {
        // Checks the fixed path root/yymusic/mireza.pdf; any exception counts as a missing file.
        try
        {
            File f=new File(strFile+"/yymusic/mireza.pdf");
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getAppVersionName(Context context) {
        // Returns "" when versionName is null or empty, or when the lookup throws, after logging
        // it. The result is sent as the Version property.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }
    /**
     * Downloads to the given path with auto-rename and reports progress in a notification. The APK
     * is installed only if the success checks pass.
     */
    private void download(final String durl, final String path, final Context context) {
        mNotifiyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        RequestParams params = new RequestParams(durl);
        // 下载完成后自动重命名
        params.setAutoRename(true);
        params.setSaveFilePath(path);

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // The title, text and indeterminate bar are only set here; nothing is posted until
                // the first onLoading call notifies.
                mBuilder.setContentTitle("播放器下载").setContentText("正在下载...").setContentInfo("0%").setProgress(100, 0, true).setSmallIcon(R.mipmap.ic_launcher);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

                // For example, current 512 of total 2048 gives 0.25, which shows as 25% on a
                // 100-step bar.
                ratio = new BigDecimal((double) current / total);
                progress = ratio.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                mBuilder.setProgress(100, (int) (progress * 100), false);
                mBuilder.setContentInfo((int) (progress * 100) + "%");

                // Re-posting the same id updates the existing notification instead of stacking new
                // ones.
                mNotifiyManager.notify(0, mBuilder.build());

            }


            @Override
            public void onSuccess(final File result) {
                mBuilder.setContentText("正在下载...").setProgress(0, 0, false);
                // The progress notification is removed, and only the toast reports completion.
                mNotifiyManager.cancel(0);
                Toast.makeText(LaunchActivity.this, "下载成功", Toast.LENGTH_SHORT).show();
                // Only files ending in .apk whose signatures match this app are installed. The
                // file is resolved at the external storage root by the result's name.
                if (result.getName().endsWith(".apk")
                        && isSignedLikeThisApp(new File(Environment.getExternalStorageDirectory(), result.getName()))) {
                    // From API 24, file URIs cannot be passed to other apps. A FileProvider
                    // content URI is used instead, with a temporary read grant for the installer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        // 外部存储根目录下的安装包文件
                        File file_ip = new File(Environment.getExternalStorageDirectory(), result.getName());
                        // 通过FileProvider创建一个content类型的Uri(android 7.0需要这样的方法跨应用访问)
                        Uri apkUri = FileProvider.getUriForFile(context, "com.mireza.music.fileprovider", file_ip);

                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        install.setDataAndType(apkUri, "application/vnd.android.package-archive");

                        context.startActivity(install);
                    }else
                    {
                        // Before API 24, a plain file URI to the same root-level file is accepted
                        // by the installer.
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), result.getName())), "application/vnd.android.package-archive");
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(install);
                    }

                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The notification is cleared and the version check reruns, which brings the
                // update dialog back.
                mNotifiyManager.cancel(0);
                Toast.makeText(LaunchActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                // 重新检查版本，再次给出更新对话框
                doLoadDataFile();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Returns false if the archive cannot be parsed, has no signatures, names another package, or
     * if any lookup throws. Otherwise the archive and installed signature arrays must be equal
     * element by element, in order.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

/**
 * 下载PDF文件
 * @param durl 下载地址
 * @param path 保存路径
 * @param context 上下文
 */
    private void downloadpdf(final String durl, final String path, final Context context) {


        // Saves the agreement PDF to the given path with auto-rename. The launch only continues to
        // MainActivity from the success or error callbacks.
        RequestParams params = new RequestParams(durl);
        // 下载完成后自动重命名
        params.setAutoRename(true);
        params.setSaveFilePath(path);

        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }


            @Override
            public void onSuccess(final File result) {
                // On success, WriteToSD runs before MainActivity starts, as on the path where the
                // PDF already existed.
                new WriteToSD(LaunchActivity.this);
                startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                finish();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed PDF fetch still opens the main screen, but without constructing
                // WriteToSD.
                startActivity(new Intent(LaunchActivity.this,MainActivity.class));
                finish();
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
