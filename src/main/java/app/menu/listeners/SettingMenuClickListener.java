/*
 * Routes taps from the settings menu's buttons by variant: back, tutorial, terms and the
 * open-source licenses list. Tutorial and terms record the requested content in the activity's
 * webContent and launch GatePairActivity for a result with request code 2. The licenses and
 * tutorial paths also send a screen_view analytics event carrying the stored account and user ids,
 * and flush it straight after logging.
 */
package app.menu.listeners;

import android.content.Intent;
import android.view.View;

import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import analytics.Analytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import jp.co.bridetra.NANICOLENS.R;

import security.PrefsHelper;

public final class SettingMenuClickListener implements View.OnClickListener {
    // 0: back, 1: tutorial, 2: terms, anything else: licenses.
    public final int variant;
    public final SettingMenuActivity activity;

    public SettingMenuClickListener(SettingMenuActivity settingMenuActivity, int variant) {
        this.variant = variant;
        this.activity = settingMenuActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            default: {
                SettingMenuActivity settingMenuActivity = this.activity;
                // Each launching path disables its button before starting the next screen; this
                // listener never enables it again.
                settingMenuActivity.licenseButton.setEnabled(false);
                OssLicensesMenuActivity.setActivityTitle(settingMenuActivity.getString(R.string.menu_license_view));
                settingMenuActivity.startActivity(new Intent(settingMenuActivity.getApplicationContext(), OssLicensesMenuActivity.class));
                HashMap<String, Object> hashMap = new HashMap<>();
                // If reading either id throws, the error is only printed and the event is still
                // logged with screen_id plus any id put before the failure. A failing getAccountId
                // leaves both ids out.
                try {
                    hashMap.put("gidpk", PrefsHelper.getAccountId(settingMenuActivity));
                    hashMap.put("app_user_id", PrefsHelper.getAppUserId(settingMenuActivity));
                }
                catch (GeneralSecurityException | IOException generalSecurityException) {
                    generalSecurityException.printStackTrace();
                }
                hashMap.put("screen_id", "E-6");
                Analytics.getInstance().logEvent("screen_view", hashMap);
                Analytics.getInstance().flush();
                return;
            }
            case 2: {
                SettingMenuActivity settingMenuActivity = this.activity;
                settingMenuActivity.termsButton.setEnabled(false);
                // webContent is assigned before startActivityForResult, so it already holds the
                // chosen content by the time the gate activity is started.
                settingMenuActivity.webContent = "terms";
                settingMenuActivity.startActivityForResult(new Intent(settingMenuActivity, GatePairActivity.class), 2);
                return;
            }
            case 1: {
                SettingMenuActivity settingMenuActivity = this.activity;
                settingMenuActivity.tutorialButton.setEnabled(false);
                settingMenuActivity.webContent = "tutorial";
                settingMenuActivity.startActivityForResult(new Intent(settingMenuActivity, GatePairActivity.class), 2);
                HashMap<String, Object> hashMap = new HashMap<>();
                try {
                    hashMap.put("gidpk", PrefsHelper.getAccountId(settingMenuActivity));
                    hashMap.put("app_user_id", PrefsHelper.getAppUserId(settingMenuActivity));
                }
                catch (GeneralSecurityException | IOException generalSecurityException) {
                    generalSecurityException.printStackTrace();
                }
                hashMap.put("screen_id", "E-2");
                Analytics.getInstance().logEvent("screen_view", hashMap);
                Analytics.getInstance().flush();
                return;
            }
            // Variant 0 falls out of the switch to the back handling below.
            case 0: 
        }
        SettingMenuActivity settingMenuActivity = this.activity;
        settingMenuActivity.onBackPressed();
    }
}
