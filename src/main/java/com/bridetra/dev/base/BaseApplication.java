/*
 * Sets up tracking when the app process starts. It registers an activity lifecycle tracker,
 * initialises the AppsFlyer SDK, and points the Analytics singleton at its endpoint, then
 * configures and initialises it. Within onCreate the Analytics flags are set before init(), and
 * the start_app event is logged only after init() and then flushed at once. The account and user
 * ids read through PrefsHelper go into that event. If reading them fails, the event is still sent
 * with whatever entries were stored before the failure.
 */
package com.bridetra.dev.base;

import android.app.Application;

import listener.ActivityTracker;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import analytics.Analytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import crashlytics.ErrorLogger;
import security.PrefsHelper;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new ActivityTracker());

        // The same dev key is passed again to start() below, and init gets no conversion listener
        // (null).
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        AppsFlyerLib.getInstance().setDebugLog(false);

        Analytics.initializeApiEndpoint("https://tokyo.in.treasuredata.com");

        // 初期化
        // The shared instance is created only once; an instance that already exists keeps its own
        // key.
        Analytics.initializeSharedInstance(this, "YOUR_TD_WRITE_KEY");

        // デフォルトトラッカーの初期化
        Analytics.getInstance().setProjectName("l0_app_nanikolens");
        Analytics.getInstance().setup();
        Analytics.getInstance().startCollecting();
        Analytics.getInstance().autoTracking = true;
        Analytics.getInstance().autoEventTracking = true;
        // The flag is written to disk before init() runs below.
        Analytics.getInstance().enableAppLifecycleEvent();
        Analytics.getInstance().uuidKey = "record_uuid";
        Analytics.getInstance().init();

        // セッションのタイムアウトを1秒に設定
        AppsFlyerLib.getInstance().setMinTimeBetweenSessions(1);

        // Success is ignored; failures arrive through onError and are sent to ErrorLogger together
        // with the code and description.
        AppsFlyerLib.getInstance().start(getApplicationContext(), "YOUR_APPSFLYER_DEV_KEY", new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int errorCode, String description) {
                String message = "AppsFlyerのSDKの起動は失敗です。\nError code: "+ errorCode + " Error description: "+description;
                ErrorLogger.getInstance().log(message);
            }
        });

        // アプリ起動イベントのトラッキング
        HashMap<String, Object> hmStart = new HashMap<>();
        try {
            hmStart.put("gidpk", PrefsHelper.getAccountId(this));
            hmStart.put("app_user_id", PrefsHelper.getAppUserId(this));
        } catch (GeneralSecurityException | IOException e) {
            // The failure is only printed and the event below is still logged. If the first read
            // failed, both ids are missing; if only the second failed, just app_user_id is.
            e.printStackTrace();
        }

        Analytics.getInstance().logEvent("start_app", hmStart);

        // Sends the buffered events now instead of leaving them queued after launch.
        Analytics.getInstance().flush();
    }
}
