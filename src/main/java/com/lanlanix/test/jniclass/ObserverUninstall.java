/*
 * Loads the native ObserverUninstall library when the class is first used and declares two native
 * methods taking package-name and callback strings.
 */
package com.lanlanix.test.jniclass;

//监听应用卸载的JNI类
public class ObserverUninstall {

    static {
        System.loadLibrary("ObserverUninstall");
    }

    public native int init(String onSuccess, String onUpdate, String packageName);

    /**
     * 更新监听数据
     */
    public native int updateData(String data, String packageName,String onSuccess);
}
