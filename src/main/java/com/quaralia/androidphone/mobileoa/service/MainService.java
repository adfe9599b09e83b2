/*
 * Background service that, on creation, starts an empty thread when the message_push_enable string
 * resource is "1", and a monitor thread that wakes every five seconds and prints a line while the
 * application's login flag is 1. The static volatile isCheckTreadRun flag is shared: onCreate sets
 * it, the monitor loop reads it, and onDestroy clears it. onBind returns null, so clients cannot
 * bind to the service.
 */
package com.quaralia.androidphone.mobileoa.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quaralia.NewsSZSNDandroid.R;
import com.quaralia.androidphone.mobileoa.application.FrameParam;

public class MainService extends Service {

    public static String ServiceName = "EpointMainService";
    public static volatile boolean isCheckTreadRun = true;// 是否循环运行监控线程

    FrameParam fp;


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The cast throws ClassCastException unless the running Application is a FrameParam.
        fp = (FrameParam) getApplication();
        System.out.println("Service_OnCreate");
        // Reset here because an earlier instance's onDestroy leaves it false, and a recreated
        // service's loop would otherwise exit at once.
        isCheckTreadRun = true;
        if (getString(R.string.message_push_enable).equals("1")) {// 开启消息推送时启动后台线程
            new Thread(new Runnable() {

                @Override
                public void run() {
                }
            }).start();
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Clearing the static isCheckTreadRun (also done when the service is destroyed) stops
                // the loop, but only after the current 5-second sleep ends.
                while (isCheckTreadRun)// 循环线程
                {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (fp.getIsLogin() == 1) {// 只有当用户登录时才输出监控信息
                        System.out.println("监控线程");
                    }
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        isCheckTreadRun = false;
        super.onDestroy();
    }
}
