package com.bridetra.dev.base;

import android.app.Application;
import android.content.SharedPreferences;

import lifecycle.LifecycleCallbacks;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import analytics.Analytics;
import analytics.AnalyticsConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.regex.Pattern;

import logging.ErrorLogger;
import startup.Initializer;
import security.PrefsHelper;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new LifecycleCallbacks());

        // The SDK is initialised here, before start() is called further down with the same key.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        AppsFlyerLib.getInstance().setDebugLog(false);

        Pattern pattern = Analytics.pattern;

        Initializer.run();

        // The endpoint is set before the shared Analytics instance is constructed below.
        AnalyticsConfig.endpoint = "https://tokyo.in.treasuredata.com";

        // 初期化
        synchronized (Analytics.class) {
            // The lock and null check create the shared instance only once; an instance that
            // already exists keeps its own key.
            if (Analytics.instance == null) {
                Analytics.instance = new Analytics(this, "YOUR_TD_WRITE_KEY");
            }
        }
        Analytics sharedInstance = Analytics.instance;

        // デフォルトトラッカーの初期化
        Analytics.getInstance().setProjectName("l0_app_nanikolens");
        Analytics.getInstance().setup();
        Analytics.getInstance().startCollecting();
        Analytics.getInstance().autoTracking = true;
        Analytics.getInstance().autoEventTracking = true;
        Analytics analytics = Analytics.getInstance();
        analytics.appLifecycleEventEnabled = true;
        SharedPreferences preferences = analytics.getPreferences(analytics.context);
        synchronized (analytics) {
            // commit() writes synchronously, so the flag is on disk before init() runs below.
            preferences.edit().putBoolean("app_lifecycle_event_enabled", analytics.appLifecycleEventEnabled).commit();
        }
        Analytics.getInstance().uuidKey = "record_uuid";
        Analytics.getInstance().init();

        // セッションのタイムアウトを1秒に設定
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(1);

        AppsFlyerLib.getInstance().start(getApplicationContext(), "YOUR_APPSFLYER_DEV_KEY", new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
                String message = "AppsFlyerのSDKの起動は失敗です。\nError code: "+ i + " Error description: "+s;
                ErrorLogger.getInstance().log(message);
            }
        });

        // アプリ起動イベントのトラッキング
        HashMap<String, Object> hmStart = new HashMap<>();
        // If either read throws, start_app is still tracked, carrying only the ids stored before
        // the failure, possibly none.
        try {
            hmStart.put("gidpk", PrefsHelper.getGidpk(this));
            hmStart.put("app_user_id", PrefsHelper.getAppUserId(this));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        Analytics.getInstance().track("start_app", hmStart);

        Analytics.getInstance().flush();
    }
}
