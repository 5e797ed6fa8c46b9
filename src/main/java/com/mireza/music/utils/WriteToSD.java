/*
 * Writes the YXCX and Enddata preferences as two CRLF-terminated key=value lines to user.txt in
 * the plugins folder, replacing any earlier content. Constructing the object does all the work.
 */
package com.mireza.music.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.mireza.music.bean.SharePerfenceBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把用户数据（有效车型、结束日期）写到播放器插件目录的txt文件，供插件读取
 */
public class WriteToSD {

    public static final String FILE_NAME = "user.txt";

    public WriteToSD(Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "HibyMusic/Plugins");
        // A missing key reads as the empty default, which gives a line such as YXCX= with nothing
        // after it.
        String text = "YXCX=" + SharedPreferencesUtils.getParam(context, SharePerfenceBean.YXCX, "") + "\r\n"
                + "Enddata=" + SharedPreferencesUtils.getParam(context, SharePerfenceBean.Enddata, "") + "\r\n";
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, FILE_NAME));
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // A failed write is only logged.
            Log.e("WriteToSD", "写入失败", e);
        }
    }
}
