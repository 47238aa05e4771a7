/*
 * Opens a remotely configured page from the settings menu. The privacy policy URL for variant 0,
 * or the contact URL otherwise, is read from RemoteConfig and stored in the activity's url field.
 * GatePairActivity is then started for a result with request code 1, unlike the code 2 used for
 * tutorial, terms and login.
 */
package app.menu.listeners;

import android.content.Intent;
import android.view.View;

import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;

import remoteconfig.RemoteConfig;

public final class SettingMenuLinkClickListener implements View.OnClickListener {
    // 0: privacy policy, anything else: contact page.
    public final int variant;
    public final SettingMenuActivity activity;
    public final RemoteConfig remoteConfig;

    public SettingMenuLinkClickListener(SettingMenuActivity settingMenuActivity, RemoteConfig remoteConfig, int variant) {
        this.variant = variant;
        this.activity = settingMenuActivity;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            default: {
                SettingMenuActivity settingMenuActivity = this.activity;
                RemoteConfig remoteConfig = this.remoteConfig;
                // url is assigned before the launch and stays set even if starting the activity
                // throws. Any such exception is caught and dropped, so the tap then has no visible
                // effect.
                settingMenuActivity.url = remoteConfig.getString("contact_us_url");
                try {
                    settingMenuActivity.startActivityForResult(new Intent(settingMenuActivity, GatePairActivity.class), 1);
                }
                catch (Exception exception) {}
                return;
            }
            case 0: 
        }
        SettingMenuActivity settingMenuActivity = this.activity;
        RemoteConfig remoteConfig = this.remoteConfig;
        settingMenuActivity.url = remoteConfig.getString("privacy_policy_url");
        try {
            settingMenuActivity.startActivityForResult(new Intent(settingMenuActivity, GatePairActivity.class), 1);
        }
        catch (Exception exception) {}
    }
}
