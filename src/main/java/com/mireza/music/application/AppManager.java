/*
 * Lazily created singleton holding a stack of live activities. BaseActivity pushes each activity
 * on creation and removes it on destruction, and finishActivity finishes the one added last.
 */
package com.mireza.music.application;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束当前界面（栈顶）
     */
    public void finishActivity() {
        // An empty stack makes this a no-op.
        if (!activityStack.isEmpty()) {
            activityStack.lastElement().finish();
        }
    }
}
