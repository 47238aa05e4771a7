// Stand-in for the AppsFlyer SDK (not served here): it records what the app starts, sets and logs,
// sends nothing, and answers each request listener with success.
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public String devKey;
    public boolean started;
    public String customerUserId;
    public String uninstallToken;
    public final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    /**
     * Empty here, where the real SDK's setDebugLog(true) turns on its debug logging;
     * setMinTimeBetweenSessions below is likewise ignored.
     */
    public void setDebugLog(boolean debug) {
    }

    public void setMinTimeBetweenSessions(int seconds) {
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        started = devKey.equals(this.devKey);
        if (started) {
            listener.onSuccess();
        } else {
            listener.onError(41, "start() was called with another key than init()");
        }
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        events.add(name + values);
        listener.onSuccess();
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
