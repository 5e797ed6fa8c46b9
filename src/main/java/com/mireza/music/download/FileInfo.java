/*
 * Serializable description of a file to download, passed to DownloadService as an intent extra.
 * length is in bytes; the service treats 0 or less as unknown and fills it in from the server.
 * Because it is an int, it holds lengths up to about 2 GB.
 */
package com.mireza.music.download;

import java.io.Serializable;

/**
 * 下载文件信息
 */
public class FileInfo implements Serializable {
    private int id;
    private String url;
    private String fileName;
    private int length;
    private int finished;

    public FileInfo(int id, String url, String fileName, int length, int finished) {
        this.id = id;
        this.url = url;
        this.fileName = fileName;
        this.length = length;
        this.finished = finished;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
