/*
 * Contract for storing per-thread download progress, keyed by a URL plus a thread ID; the finished
 * amount is a long updated in place, and getThread returns every record for one URL.
 */
package com.mireza.music.download;

import java.util.List;

public interface ThreadDAO {
    /*
    *插入线程信息
    */
    public void insertThread(ThreadInfo threadInfo);
    /*
   * 删除线程信息
   */
    public void deleteThread(String url,int thread_id);
    /*
    * 更新线程信息
    */
    public  void updateThread(String url,int thread_id,long finished);
    /*
    * 查询文件线程信息
    */
    public List<ThreadInfo> getThread(String url);
    /*
    * 判断线程是否存在
    */
    public boolean isExists(String url,int id);
}
