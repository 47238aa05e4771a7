/*
 * Handles the settings menu's back button (variant 0) and its combined login/logout button (any
 * other variant). For a logged-in user the button asks for confirmation in a non-cancelable dialog
 * and logs screen A-9. For a logged-out user it stores "login" in webContent, launches
 * GatePairActivity for a result with request code 2 and logs screen A-8. Both analytics events
 * carry the stored account and user ids and are flushed straight after logging.
 */
package app.menu.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.news.DialogClickListener;

import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;

import analytics.Analytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import jp.co.bridetra.NANICOLENS.R;

import security.PrefsHelper;

import dialog.ErrorDialogClickListener;

public final class SettingMenuLogoutListener implements View.OnClickListener {
    // 0: back, anything else: login or logout.
    public final int variant;
    public final SettingMenuActivity activity;

    public SettingMenuLogoutListener(SettingMenuActivity settingMenuActivity, int variant) {
        this.variant = variant;
        this.activity = settingMenuActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            default: {
                SettingMenuActivity settingMenuActivity = this.activity;
                // The button is disabled on every tap before branching; this listener does not
                // enable it again.
                settingMenuActivity.loginLogoutButton.setEnabled(false);
                if (settingMenuActivity.isLoggedIn) {
                    // A dialog is built only while the activity is not finishing, because showing
                    // one on a closing window can fail. The A-9 event below is logged either way.
                    if (!settingMenuActivity.isFinishing()) {
                        // Ask for confirmation before logging out
                        AlertDialog.Builder builder = new AlertDialog.Builder(settingMenuActivity);
                        builder.setTitle(null);
                        builder.setMessage(settingMenuActivity.getString(R.string.dialog_message_menu_logout));
                        // The yes button gets ErrorDialogClickListener variant 6 and the no button
                        // gets DialogClickListener variant 1. With setCancelable(false) below,
                        // back or an outside tap can't close the dialog, so one of the two buttons
                        // must be chosen.
                        builder.setPositiveButton(settingMenuActivity.getString(R.string.dialog_yes), new ErrorDialogClickListener(settingMenuActivity, 6));
                        builder.setNegativeButton(settingMenuActivity.getString(R.string.dialog_no), new DialogClickListener(settingMenuActivity, 1));
                        // The dialog is kept in the activity's logoutDialog field so the activity
                        // can reach it later.
                        settingMenuActivity.logoutDialog = builder.create();
                        settingMenuActivity.logoutDialog.setCancelable(false);
                        settingMenuActivity.logoutDialog.show();
                    }
                    HashMap<String, Object> hashMap = new HashMap<>();
                    // A failure reading the ids only prints the stack trace. The event still goes
                    // out with screen_id but without the ids from the point of failure onward.
                    try {
                        hashMap.put("gidpk", PrefsHelper.getAccountId(settingMenuActivity));
                        hashMap.put("app_user_id", PrefsHelper.getAppUserId(settingMenuActivity));
                    }
                    catch (GeneralSecurityException | IOException generalSecurityException) {
                        generalSecurityException.printStackTrace();
                    }
                    hashMap.put("screen_id", "A-9");
                    Analytics.getInstance().logEvent("screen_view", hashMap);
                    Analytics.getInstance().flush();
                } else {
                    settingMenuActivity.webContent = "login";
                    // This uses the same request code 2 as the tutorial and terms launches in
                    // SettingMenuClickListener; among these launches, only the webContent value
                    // set just before differs.
                    settingMenuActivity.startActivityForResult(new Intent(settingMenuActivity, GatePairActivity.class), 2);
                    HashMap<String, Object> hashMap = new HashMap<>();
                    try {
                        hashMap.put("gidpk", PrefsHelper.getAccountId(settingMenuActivity));
                        hashMap.put("app_user_id", PrefsHelper.getAppUserId(settingMenuActivity));
                    }
                    catch (GeneralSecurityException | IOException generalSecurityException) {
                        generalSecurityException.printStackTrace();
                    }
                    hashMap.put("screen_id", "A-8");
                    Analytics.getInstance().logEvent("screen_view", hashMap);
                    Analytics.getInstance().flush();
                }
                return;
            }
            case 0: 
        }
        SettingMenuActivity settingMenuActivity = this.activity;
        settingMenuActivity.onBackPressed();
    }
}
