/*
 * Shows a gallery of three mirrored images and four buttons, each tied to an app package, plus an
 * optional plugin-download row. initDatas and onResume set each button's label from whether its
 * package is installed. A click on the first button asks for login, or opens the installed app, or
 * fetches a download list from a SOAP web service and hands the chosen URL to DownloadService.
 * DownloadService reports progress through a broadcast that this fragment's receiver turns into a
 * percentage label and, at 100, an install prompt. The receiver is registered in initDatas and
 * must be unregistered in onDestroyView against the same activity.
 */
package com.mireza.music.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mireza.music.R;
import com.mireza.music.activity.LoginActivity;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.bean.UrlBean;
import com.mireza.music.download.DownloadService;
import com.mireza.music.download.FileInfo;
import com.mireza.music.entity.AppDownloadList;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.DownPluginUtils;
import com.mireza.music.utils.ImageUtil;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.mireza.music.utils.WebServiceUtil;
import com.mireza.music.view.GallyPageTransformer;
import com.mireza.music.view.MyViewPagerAdapter;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class Fragment_second extends BaseFragment implements View.OnClickListener {
   /**
    * Package names checked with checkApkExist; only the first one reaches the login, download and
    * open flow in onClick, and the other three buttons only show a toast.
    */
   private static String MY_ACTION = "com.hiby.music";
    private static String MY_ACTION2 = "com.tencent.qqmusic";
    private static String MY_ACTION3 = "com.kugou.android";
    private static String MY_ACTION4 = "com.netease.cloudmusic";
    private  Callback.ProgressCallback progressCallback;
    /**
     * Read only when choosing a label: when it is non-null, the first button shows the downloading
     * label instead of the download label.
     */
    private  Callback.Cancelable cancelable;
    @ViewInject(R.id.gg_iewPager)
    private ViewPager mViewPager;
    @ViewInject(R.id.prl_downplugin)
    private PercentLinearLayout prl_downplugin;
    /**
     * Holds the three gallery pages in display order; it is passed to the pager adapter.
     */
    private List<ImageView> imageViews;
    private int pagerWidth;
    @ViewInject(R.id.btn_down)
    private Button btn_buy;
    @ViewInject(R.id.btn_down2)
    private Button btn_buy2;
    @ViewInject(R.id.btn_down3)
    private Button btn_buy3;
    @ViewInject(R.id.btn_down4)
    private Button btn_buy4;
    @ViewInject(R.id.btn_downplugin)
    private Button btn_downplugin;
    private NotificationManager mNotifiyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Set by download and read by mReceiver, which needs its file name to find the finished
     * package on external storage.
     */
    FileInfo fileInfo;
    @Override
    public int getContentViewId() {
        return R.layout.frag_second;
    }

    @Override
    protected void initViews() {
        btn_downplugin.setOnClickListener(this);
        btn_buy.setOnClickListener(this);
        btn_buy2.setOnClickListener(this);
        btn_buy3.setOnClickListener(this);
        btn_buy4.setOnClickListener(this);
        imageViews = new ArrayList<>();
        ImageView imageView1 = new ImageView(getActivity());
        // Each page shows a bitmap that ImageUtil builds from a drawable, so the three pages
        // follow the drawable order 0, 1, 2.
        imageView1.setImageBitmap(ImageUtil.getReverseBitmapById(R.drawable.hiby_0, getActivity()));
        ImageView imageView2 = new ImageView(getActivity());
        imageView2.setImageBitmap(ImageUtil.getReverseBitmapById(R.drawable.hiby_1, getActivity()));
        ImageView imageView3 = new ImageView(getActivity());
        imageView3.setImageBitmap(ImageUtil.getReverseBitmapById(R.drawable.hiby_2, getActivity()));

        imageViews.add(imageView1);
        imageViews.add(imageView2);
        imageViews.add(imageView3);

        // With three pages and a limit of 3, every page stays attached, so the transformer can act
        // on neighbours on both sides.
        mViewPager.setOffscreenPageLimit(3);
        // The pager takes four fifths of the screen width, so neighbouring pages can peek in at
        // the sides; a 1080-pixel-wide screen gives 864.
        pagerWidth = (int) (getResources().getDisplayMetrics().widthPixels * 4.0f / 5.0f);
        ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
        // If the pager has no layout params yet, new ones are made with the computed width and
        // full parent height; otherwise only the width is changed.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(pagerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp.width = pagerWidth;
        }
        mViewPager.setLayoutParams(lp);
        // A negative margin makes adjacent pages overlap by 10 pixels.
        mViewPager.setPageMargin(-10);
        mViewPager.setPageTransformer(true, new GallyPageTransformer());

        MyViewPagerAdapter sgb = new MyViewPagerAdapter(imageViews);
        mViewPager.setAdapter(sgb);

    }

    @Override
    protected void initDatas() {

        //重要: 注册接收消息广播者
        IntentFilter filter = new IntentFilter();
        //指定BroadcastReceiver监听的Action
        filter.addAction(DownloadService.ACTION_UPDATE);
        //注册BroadcastReceiver
        getActivity().registerReceiver(mReceiver, filter);
        Log.d("checkApkExist", "" + checkApkExist(getContext(), MY_ACTION));
        // Each button's label follows the same rule: open if the package is installed, otherwise
        // download; only the first button can also show the downloading label.
        if (checkApkExist(getContext(), MY_ACTION)) {
            btn_buy.setText("打开");

        } else {
            if (cancelable != null) {
                btn_buy.setText("下载中");

            } else {
                btn_buy.setText("下载");

            }
        }
        if (checkApkExist(getContext(), MY_ACTION2)) {
            btn_buy2.setText("打开");

        } else {
            btn_buy2.setText("下载");

        }
        if (checkApkExist(getContext(), MY_ACTION3)) {
            btn_buy3.setText("打开");

        } else {
            btn_buy3.setText("下载");

        }
        if (checkApkExist(getContext(), MY_ACTION4)) {
            btn_buy4.setText("打开");

        } else {
            btn_buy4.setText("下载");

        }
        // The plugin row is made visible only when the stored test-user flag is the string
        // "false"; with a missing value or any other value, its visibility stays as the layout
        // sets it.
        if ("false".equals(SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.IsTestUser, "").toString())) {
            prl_downplugin.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Returns true when the package manager knows the package, and false for a null or empty name
     * or when NameNotFoundException is thrown. GET_UNINSTALLED_PACKAGES also matches packages that
     * were uninstalled but kept their data.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openApp(String pc_name) {
        PackageManager packageManager = getActivity().getPackageManager();
        // A package with no launchable activity yields a null intent; in that case only a failure
        // toast is shown.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(pc_name);
        if (launchIntent == null) {
            Toast.makeText(getActivity(), "打开失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The flags let the app start from a fragment context and bring the target's task to the
        // front, clearing activities above its root.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        getActivity().startActivity(launchIntent);
    }

    @Override
    public void onResume() {
        // Labels are refreshed here because the user may have installed or removed a package while
        // away; unlike initDatas, this does not touch the plugin row or the receiver.
        super.onResume();

        if (checkApkExist(getContext(), MY_ACTION)) {
            btn_buy.setText("打开");

        } else {
            if (cancelable != null) {
                btn_buy.setText("下载中");

            } else {
                btn_buy.setText("下载");

            }
        }
        if (checkApkExist(getContext(), MY_ACTION2)) {
            btn_buy2.setText("打开");

        } else {
            btn_buy2.setText("下载");

        }
        if (checkApkExist(getContext(), MY_ACTION3)) {
            btn_buy3.setText("打开");

        } else {
            btn_buy3.setText("下载");

        }
        if (checkApkExist(getContext(), MY_ACTION4)) {
            btn_buy4.setText("打开");

        } else {
            btn_buy4.setText("下载");

        }
    }
  private   String apkurl = "http://14.29.104.44/imtt.dd.qq.com/16891/4AB9F9AE02082733711602944ECF5AF2.apk?mkey=586d07b7b2637a84&f=9555&c=0&fsname=com.hiby.music_2.3.4build3792_3792.apk&csr=4d5s&p=.apk";
    @Event(value = {R.id.btn_down, R.id.btn_down2, R.id.btn_down3, R.id.btn_down4, R.id.btn_downplugin})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_down:
                down_open(MY_ACTION, btn_buy);
                break;
            case R.id.btn_down2:
                Toast.makeText(getActivity(), "敬请期待!", Toast.LENGTH_SHORT).show();

                break;
            case R.id.btn_down3:
                Toast.makeText(getActivity(), "敬请期待!", Toast.LENGTH_SHORT).show();

                break;
            case R.id.btn_down4:
                Toast.makeText(getActivity(), "敬请期待!", Toast.LENGTH_SHORT).show();

                break;
            case R.id.btn_downplugin:
                String plugins=SharedPreferencesUtils.getParam(getActivity(),SharePerfenceBean.Pluginsurl,"").toString();
                if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    if (!"".equals(plugins)){
                        DownPluginUtils.getInstance().download("http://" + plugins,getActivity());

                    }
                }else {
                    Toast.makeText(getActivity(), "没有SD卡", Toast.LENGTH_LONG).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Handles one app button: not logged in leads to a dialog that can open LoginActivity; logged
     * in and installed opens the app; logged in and not installed starts a download.
     */
    private void down_open(final String pc_name, final Button mButton) {
        // A missing login flag defaults to "false", so a user with no stored flag is treated as
        // logged out.
        if ("false".equals(SharedPreferencesUtils.getParam(getActivity(), SharePerfenceBean.IsLogin, "false"))) {
            //未登陆进行登录
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("提示").setMessage("请先登录").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }).show();
        } else {
            //已登录：未安装则下载，已安装则打开
            mButton.setClickable(false);
            if (!checkApkExist(getContext(), pc_name)) {

                SoapObject request1 = new SoapObject(UrlBean.targetNameSpace, UrlBean.getAppDownloadList);
                request1.addProperty("Android", "y");
                WebServiceUtil.getInstance().setIsDebug(true).setOutLog(true).setIsDotNet(true)
                        .GetString(UrlBean.WSDL, UrlBean.targetNameSpace, UrlBean.getAppDownloadList, request1, new NetworkCallBack() {
                            @Override
                            public void onSuccess(String s) {
                                mButton.setText("下载中");
                                Log.d("打印", s);
                                Gson gson = new Gson();
                                AppDownloadList appDownloadList = gson.fromJson(s, AppDownloadList.class);
                                // A null result, a null list or an empty list is sent to
                                // onFailure, which enables the button and resets its label,
                                // instead of reading element 0.
                                if (appDownloadList == null || appDownloadList.getVehicleList() == null || appDownloadList.getVehicleList().isEmpty()) {
                                    onFailure("request data err");
                                    return;
                                }
                                Log.d("下载网址", appDownloadList.getVehicleList().get(0).getDownloadUrl());
                                // The first list entry's URL is the default; for three of the
                                // package names the switch replaces it with a fixed address, and
                                // any other package keeps the service URL.
                                String DownloadUrl = appDownloadList.getVehicleList().get(0).getDownloadUrl();
                                switch(pc_name){
                                    case "com.tencent.qqmusic":
                                        DownloadUrl="http://dldir1.qq.com/music/clntupate/QQMusic72282.apk";
                                        break;
                                    case "com.kugou.android":
                                        DownloadUrl="http://downmobile.kugou.com/Android/KugouPlayer/8800/KugouPlayer_219_V8.8.0.apk";
                                        break;
                                    case "com.netease.cloudmusic":
                                        DownloadUrl="http://s1.music.126.net/download/android/CloudMusic_official_4.1.2_191275.apk";
                                        break;

                                }
                                download(DownloadUrl, "/mnt/sdcard/demo.apk", getActivity(), mButton);

                            }

                            @Override
                            public void onFailure(String s) {
                                mButton.setClickable(true);
                                mButton.setText("下载");
                                Toast.makeText(context, "连接失败,请检查网络!", Toast.LENGTH_SHORT).show();
                            }
                        });

            } else {
                mButton.setClickable(true);
                openApp(pc_name);

            }
        }

    }

    private void download(String url, String path,
                          final Context context, final Button mButton) {
        // Only fileInfo and the intent reach DownloadService; the download itself runs in the
        // service.
        mNotifiyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);

        RequestParams params = new RequestParams(url);
        params.setAutoRename(true);
        params.setExecutor(new PriorityExecutor(2, true));
        params.setSaveFilePath(path);
        params.setCancelFast(true); // 是否可以被立即停止.

        // The file name is the current time in milliseconds followed by a fixed suffix, so each
        // download gets a new name ending in ".apk", which the receiver checks for.
        fileInfo = new FileInfo(0, url,
                System.currentTimeMillis() + "yydt.apk", 0, 0);


    /*
     * 启动DownloadService，传递Download信息
     */
        Intent intent = new Intent(getActivity(), DownloadService.class);
        intent.setAction(DownloadService.ACTION_START);
        intent.putExtra("fileinfo", fileInfo);
        // The service gets the FileInfo under the "fileinfo" extra and reports progress as
        // ACTION_UPDATE broadcasts with a "finished" percentage.
        getActivity().startService(intent);


    }

    /**
     * Progress broadcasts always update btn_buy, the first button, whichever button started the
     * download.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadService.ACTION_UPDATE.equals(intent.getAction())) {
                // A broadcast without "finished" counts as 0, which keeps the button disabled.
                int finished = intent.getIntExtra("finished", 0);
                // 更新进度
                if (finished < 100) {
                    btn_buy.setClickable(false);
                }
                if (finished==100){
                    btn_buy.setClickable(true);
                }

                // The label shows the raw percentage, so a value of 42 becomes "42%".
                btn_buy.setText(new StringBuffer().append(finished).append("%"));

                // 下载完毕后，启动安装
                if (finished == 100 && fileInfo != null) {
                    if (fileInfo.getFileName().endsWith(".apk")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            File file = new File(Environment.getExternalStorageDirectory(), fileInfo.getFileName());
                            //android7.0以上
                            Uri uriForFile = FileProvider.getUriForFile(context, "com.mireza.music.fileprovider", file);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent2.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                            context.startActivity(intent2);
                        } else {
                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileInfo.getFileName())), "application/vnd.android.package-archive");
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent2);
                        }
                    }
                }
            }
        }

    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("Fragment2", "销毁");
        // Pairs with the registration in initDatas; both use the activity, which must still be
        // attached here for the call to succeed.
        if (mReceiver != null)
            getActivity().unregisterReceiver(mReceiver);

    }



    /**
     * Maps input 0 to 1 along half a sine wave: 0 gives 0, 0.5 gives 1, and 1 gives about 0, so a
     * value rises and falls back.
     */
    private class CycleInterpolator implements Interpolator {

        private final float mCycles = 0.5f;

        @Override
        public float getInterpolation(final float input) {
            return (float) Math.sin(Math.PI * input);
        }

    }


}
