/*
 * Handles a dialog button press by switching on kind. Kind 0 casts the target to a
 * NewsListFragment and calls logout(true). Any other kind casts it to a SettingMenuActivity,
 * clears its logoutDialog and re-enables its login button.
 */
package app.news;

import android.content.DialogInterface;

import com.bridetra.dev.view.c_info.NewsListFragment;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;

/**
 * ダイアログのボタン押下イベント受け取り先を実装するリスナ
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each branch casts target, so a target that does not match the type that kind implies
        // throws ClassCastException.
        switch (kind) {
            case 0:
                ((NewsListFragment) target).logout(true);
                break;
            default:
                SettingMenuActivity settingMenuActivity = (SettingMenuActivity) target;
                settingMenuActivity.logoutDialog = null;
                settingMenuActivity.loginLogoutButton.setEnabled(true);
                break;
        }
    }
}
