/*
 * Receives the outcome of the logout web API call made from the settings menu. On failure it
 * refreshes the login icon and reports the error code in a dialog. On success it logs a logout
 * analytics event and clears the stored login state, access token, expiry and AppsFlyer customer
 * id. It then refreshes the icon, sets the transition-home flag and leaves the screen.
 */
package app.menu.listeners;

import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;

import analytics.Analytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import androidx.preference.PreferenceManager;

import security.PrefsHelper;

public class SettingMenuLogoutCallback
implements WebApiTaskExecutor.OperateWebApiCallback {
    public final SettingMenuActivity activity;

    public SettingMenuLogoutCallback(SettingMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(WebApiErrorResponse webApiErrorResponse) {
        SettingMenuActivity settingMenuActivity = this.activity;
        settingMenuActivity.updateLoginIcon();
        if (webApiErrorResponse != null) {
            String errorCode = webApiErrorResponse.error_code;
            if (errorCode != null) {
                if (errorCode.equals("UNSUPPORTED")) {
                    throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
                }
                this.activity.showErrorDialog(webApiErrorResponse.error_code);
                return;
            }
        }
    }

    @Override
    public void onSuccess(String result) {
        // The event is built before the account id is cleared below, so it still carries the ids
        // of the user who is logging out.
        HashMap<String, Object> hashMap = new HashMap<>();
        try {
            hashMap.put("gidpk", PrefsHelper.getAccountId(this.activity));
            hashMap.put("app_user_id", PrefsHelper.getAppUserId(this.activity));
        }
        catch (GeneralSecurityException | IOException throwable) {
            throwable.printStackTrace();
        }
        Analytics.getInstance().logEvent("logout_bridetra_id", hashMap);
        Analytics.getInstance().flush();
        SettingMenuActivity settingMenuActivity = this.activity;
        // Clear the stored login state
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(settingMenuActivity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        PrefsHelper.setLoggedIn(editor, false);
        try {
            PrefsHelper.setAccountId(settingMenuActivity.getApplicationContext(), "");
        }
        catch (GeneralSecurityException | IOException throwable) {
            throwable.printStackTrace();
        }
        // The token and expiry are blanked rather than removed. Each commit runs synchronously on
        // the same editor that was passed to setLoggedIn.
        editor.putString("key_access_token", "");
        editor.commit();
        editor.putString("key_date_of_expiry", "");
        editor.commit();
        AppsFlyerLib.getInstance().setCustomerUserId("");
        this.activity.updateLoginIcon();
        PrefsHelper.setTransitionHome(PrefsHelper.getPrefsEditor(this.activity.getApplicationContext()), true);
        this.activity.onBackPressed();
    }
}
