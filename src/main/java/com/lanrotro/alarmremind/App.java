/*
 * Holds the single Application object in a static field and a list of registered activities, so
 * exit() can finish every one still open and then empty the list.
 */
package com.lanrotro.alarmremind;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序入口，记录打开的 Activity，菜单"退出"时逐个关闭
 */
public class App extends Application {
    private static App instance;
    private List<Activity> activityList = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance() returns null until the system has created the
        // Application.
        instance = this;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps an activity from being listed twice when it registers more than
        // once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    //关闭所有 Activity
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
