/*
 * Saves the application context for static access and starts the push service at launch. The
 * channel id that the service reports is copied into the shared ADClient.
 */
package com.example.adsmartcommunity.Tools;

import android.app.Application;
import android.content.Context;

import com.example.adsmartcommunity.CLIENT.ADClient;

import push.PushManager;

public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        context = getApplicationContext();
        //注册推送服务，拿到渠道ID后保存，有等待的监听就通知它去绑定
        PushManager.startWork(context, new PushManager.PushListener() {
            @Override
            public void onBind(String channelId) {
                ADClient.getSharedInstance().chanleID = channelId;
                // The listener is optional. When none is set, the id is only stored in chanleID.
                if (ADClient.getSharedInstance().chanleIDListener != null) {
                    ADClient.getSharedInstance().chanleIDListener.getChanleID(channelId);
                }
            }
        });
    }

    public static Context getContext() {
        return context;
    }
}
