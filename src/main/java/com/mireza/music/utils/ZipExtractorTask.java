/*
 * Extracts a zip file into a directory on a background thread and returns the number of files
 * written. Entries are read one at a time from a ZipInputStream. Directory entries are created as
 * directories. File entries are streamed to disk unless the file already exists and replacing is
 * off.
 */
package com.mireza.music.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 后台解压zip到目录；replaceAll为true时覆盖已有文件。结果为解压的文件数
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Integer> {
    private final File mInput;
    private final File mOutput;
    private final Context mContext;
    private final boolean mReplaceAll;

    public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
        mInput = new File(in);
        mOutput = new File(out);
        mContext = context;
        mReplaceAll = replaceAll;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int count = 0;
        try {
            // The trailing separator makes the prefix check below match only paths inside the
            // directory, not a sibling such as Plugins2.
            String outPath = mOutput.getCanonicalPath() + File.separator;
            ZipInputStream zip = new ZipInputStream(new FileInputStream(mInput));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File file = new File(mOutput, entry.getName());
                    // Entries whose resolved path leaves the output directory, for example through
                    // ../, are skipped and not counted.
                    if (!file.getCanonicalPath().startsWith(outPath)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    if (file.exists() && !mReplaceAll) {
                        continue;
                    }
                    // Parents are created here because a file entry may come before its directory
                    // entry, or without one.
                    file.getParentFile().mkdirs();
                    copy(zip, new FileOutputStream(file));
                    count++;
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            // Any I/O error stops the extraction, but the count of files already written is still
            // returned.
            Log.e("ZipExtractorTask", "解压失败", e);
        }
        return count;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Only the output is closed, which leaves the zip stream open for the next entry.
            out.close();
        }
    }
}
