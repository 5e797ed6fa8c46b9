/*
 * Downloads a plugin zip to a fixed file in the plugins folder on external storage, shows progress
 * in a notification, and on success starts extracting the zip into the same folder. The xUtils
 * progress callback chains the download, the notification and the extraction together. An optional
 * Intent is started once the download has succeeded. Every call uses the same zip path and
 * notification id, so a later download replaces an earlier one's file and progress display.
 */
package com.mireza.music.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.mireza.music.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 下载车型插件到 HibyMusic/Plugins/123.zip 并解压到该目录
 */
public class DownPluginUtils {
    private static DownPluginUtils instance;

    /**
     * Lazily creates one shared instance; no per-download state is kept in fields.
     */
    public static DownPluginUtils getInstance() {
        if (instance == null) {
            instance = new DownPluginUtils();
        }
        return instance;
    }

    public void download(String url, Context context) {
        download(url, context, null);
    }

    /**
     * @param next 下载完成、开始解压后打开的界面，可为null
     */
    void download(String url, final Context context, final Intent next) {
        final String dir = Environment.getExternalStorageDirectory() + "/HibyMusic/Plugins";
        final String path = dir + "/123.zip";
        new File(dir).mkdirs();
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("数据更新").setContentText("正在下载...").setSmallIcon(R.mipmap.ic_launcher);
        RequestParams params = new RequestParams(url);
        // With auto-rename turned off, the download always lands at path and overwrites any
        // earlier zip.
        params.setAutoRename(false);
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
                // An unknown or zero total shows 0; otherwise 512 of 2048 bytes, for example,
                // gives 25. The multiplication is done in long, so large files do not overflow.
                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                builder.setProgress(100, progress, false).setContentInfo(progress + "%");
                manager.notify(1, builder.build());
            }

            @Override
            public void onSuccess(File result) {
                manager.cancel(1);
                // Extraction runs as a separate AsyncTask, so the toast and the next activity
                // start right after it is launched, not after it finishes. Passing true overwrites
                // files already in the folder.
                new ZipExtractorTask(path, dir, context, true).execute();
                Toast.makeText(context, "数据加载成功", Toast.LENGTH_SHORT).show();
                if (next != null) {
                    context.startActivity(next);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the progress notification is removed and the error is only logged;
                // next is not started.
                manager.cancel(1);
                Log.e("DownPluginUtils", "插件下载失败", ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
