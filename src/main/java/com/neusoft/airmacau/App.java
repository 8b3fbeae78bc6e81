/*
 * Sets up the notification channels and a pretty-format logger when the process starts, then keeps
 * the application context in a static field that other code reads through getContext. It also
 * creates one WebView per App on first request and hands back that same instance afterwards.
 */
package com.neusoft.airmacau;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.WebView;

import com.neusoft.airmacau.notifiers.NotificationChannels;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.Iterator;
import java.util.List;

public class App extends Application {

    private static Context context;
    private WebView mainWebView = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // 创建所有Channel
        NotificationChannels.createAllChannel(this, "");
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)      // 是否显示线程信息
                .methodCount(0)             // 显示的方法行数
                .methodOffset(7)            // 调用堆栈的函数偏移值
                .tag("Airmacau")   // 每个日志的全局标记
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
        // Assigned last, so getContext returns null until onCreate has finished.
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The main WebView, created on first call.
     */
    public WebView getPreloadedMainWebView() {
        if (mainWebView == null) {
            // Built with the Application itself as context, not with an Activity.
            mainWebView = new WebView(this);
        }
        return mainWebView;
    }

    /**
     * Walks the running processes and returns the process name whose pid matches. If the info or
     * label lookup throws for that entry, it is logged and the loop moves on. Returns null when no
     * process matches.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                Log.d("Process", "Error>> :" + e.toString());
            }
        }
        return processName;
    }

}
