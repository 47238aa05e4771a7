/*
 * Reports failures of an AppsFlyer event send to ErrorLogger, with the error code and description
 * in one message, and ignores success.
 */
package app.agreement;

import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bridetra.dev.view.a_main.HomeFragment;

import crashlytics.ErrorLogger;

public class AppsFlyerErrorListener implements AppsFlyerRequestListener {
    /**
     * The fragment argument is not stored or used.
     */
    public AppsFlyerErrorListener(HomeFragment homeFragment) {}

    @Override
    public void onError(int errorCode, String description) {
        String message = "AcmeID紐付け完了のAppsFlyerイベント送信失敗です。" + "\n" + "Error code: " + errorCode + " Error description: " + description;
        ErrorLogger.getInstance().log(message);
    }

    @Override
    public void onSuccess() {}
}
