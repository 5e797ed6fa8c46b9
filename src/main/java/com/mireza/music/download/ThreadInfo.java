/*
 * One saved download record: an inclusive byte range from start to end of the file at url, and how
 * many bytes of it are done. The next byte to fetch is start plus finished. All fields are set
 * only by the constructor.
 */
package com.mireza.music.download;

/**
 * 下载线程信息：下载区间和已完成的字节数
 */
public class ThreadInfo {
    private int id;
    private String url;
    private long start;
    private long end;
    private long finished;

    public ThreadInfo(int id, String url, long start, long end, long finished) {
        this.id = id;
        this.url = url;
        this.start = start;
        this.end = end;
        this.finished = finished;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getFinished() {
        return finished;
    }
}
