/*
 * Downloads one file per start command on a new background thread, resuming from the progress
 * saved in ThreadDAO for its URL. It asks the server for the length if that is unknown, sends a
 * Range request from the saved offset and writes into a file of that length in external storage.
 * About every half second it saves progress and broadcasts a percentage. At the end it deletes the
 * record and broadcasts 100. IO failures are logged and leave the saved progress for the next
 * attempt.
 */
package com.mireza.music.download;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 断点续传下载服务：ACTION_START 下载 fileinfo 到外部存储，进度记在 ThreadDAO，
 * 以 ACTION_UPDATE 广播已完成的百分比 finished
 */
public class DownloadService extends Service {
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action starts nothing.
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            final FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileinfo");
            new Thread() {
                @Override
                public void run() {
                    download(fileInfo);
                }
            }.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void download(FileInfo fileInfo) {
        ThreadDAO dao = new ThreadDAOImpl(this);
        HttpURLConnection conn = null;
        try {
            // A length of 0 or less means unknown. If the server reports none either,
            // getContentLength gives -1 and nothing is downloaded.
            if (fileInfo.getLength() <= 0) {
                conn = (HttpURLConnection) new URL(fileInfo.getUrl()).openConnection();
                conn.setConnectTimeout(5000);
                fileInfo.setLength(conn.getContentLength());
                conn.disconnect();
            }
            if (fileInfo.getLength() <= 0) {
                return;
            }
            File file = new File(Environment.getExternalStorageDirectory(), fileInfo.getFileName());
            List<ThreadInfo> threads = dao.getThread(fileInfo.getUrl());
            // 记录的已下载部分不在这个文件里（每次下载的文件名不同）：从头下载
            if (!threads.isEmpty() && file.length() < threads.get(0).getStart() + threads.get(0).getFinished()) {
                dao.deleteThread(fileInfo.getUrl(), threads.get(0).getId());
                threads.clear();
            }
            ThreadInfo threadInfo;
            if (threads.isEmpty()) {
                // A fresh record covers the whole file as one range with thread id 0. For a
                // 1000-byte file that is start 0, end 999, finished 0.
                threadInfo = new ThreadInfo(0, fileInfo.getUrl(), 0, fileInfo.getLength() - 1, 0);
                dao.insertThread(threadInfo);
            } else {
                threadInfo = threads.get(0);
            }
            long finished = threadInfo.getFinished();
            // Resume point: with start 0 and 400 bytes finished, the request asks for
            // bytes=400-999 and writing begins at offset 400.
            long start = threadInfo.getStart() + finished;
            conn = (HttpURLConnection) new URL(fileInfo.getUrl()).openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Range", "bytes=" + start + "-" + threadInfo.getEnd());
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                // Setting the full length first lets the seek land past the end of a shorter file.
                // Mode rwd writes file content to the device on every write.
                raf.setLength(fileInfo.getLength());
                raf.seek(start);
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[4096];
                int len;
                long time = System.currentTimeMillis();
                while ((len = in.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    finished += len;
                    // Progress is saved and broadcast about twice a second rather than once per 4
                    // KB buffer. For example, 600 of 1000 bytes is sent as 60.
                    if (System.currentTimeMillis() - time > 500) {
                        time = System.currentTimeMillis();
                        dao.updateThread(fileInfo.getUrl(), threadInfo.getId(), finished);
                        sendProgress(finished * 100 / fileInfo.getLength());
                    }
                }
                in.close();
            } finally {
                raf.close();
            }
            // Only a read that reached end of stream gets here. Removing the record makes the next
            // start begin from zero, and 100 is sent even if the last timed update was lower.
            dao.deleteThread(fileInfo.getUrl(), threadInfo.getId());
            sendProgress(100);
        } catch (IOException e) {
            Log.e("DownloadService", "下载中断", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendProgress(long finished) {
        Intent intent = new Intent(ACTION_UPDATE);
        // Receivers read the percentage as an int extra named finished.
        intent.putExtra("finished", (int) finished);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
