/*
 * Keeps a process-wide list of open activities behind a lazily created singleton. Any code can use
 * it to find the last one added, close the ones of a class or all of them, or end the app. Every
 * read or change of the list locks on the list. The bulk actions loop over a copy, so their
 * finish() calls run without holding the lock.
 */
package net.belnelix.magicdisc.tools;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面管理：记录打开的 Activity（BaseActivity 在 onCreate 加入、onDestroy 移除），可全部关闭或退出应用
 */
public class AppManager {

    private static AppManager instance;

    /**
     * 工作线程也会访问，所有操作都同步在这个列表上
     */
    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    /**
     * Synchronized on the class, so two first callers cannot create two instances.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.add(activity);
        }
    }

    /**
     * 只移除，不再 finish
     */
    public void removeActivity(Activity activity) {
        synchronized (activityStack) {
            activityStack.remove(activity);
        }
    }

    /**
     * 最后加入的 Activity，没有则返回null
     */
    public Activity currentActivity() {
        synchronized (activityStack) {
            // Returns the last one added, or null when the list is empty.
            return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
        }
    }

    /**
     * 关闭这个类的所有 Activity
     */
    public void finishActivity(Class<?> cls) {
        // Matches the exact class only, so subclasses of cls stay open.
        for (Activity activity : snapshot()) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /**
     * 这个类是否有未在关闭的 Activity
     */
    public boolean isExist(Class<?> cls) {
        for (Activity activity : snapshot()) {
            // An activity that is finishing but not yet removed counts as gone.
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public void finishAllActivity() {
        for (Activity activity : snapshot()) {
            activity.finish();
        }
    }

    /**
     * 关闭所有界面并结束进程
     */
    public void appExit(Context context) {
        finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private List<Activity> snapshot() {
        synchronized (activityStack) {
            // The copy is made under the lock. Callers then loop without the lock, and adds or
            // removes from other threads cannot cause a ConcurrentModificationException.
            return new ArrayList<>(activityStack);
        }
    }
}
