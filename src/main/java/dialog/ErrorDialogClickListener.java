/*
 * Sends a dialog's positive click to the screen passed as target; the int type picks both the
 * class target is cast to and what is done. A target that does not match its type fails with a
 * ClassCastException only when the button is pressed. Types without a case of their own, 1 among
 * them, fall to the default branch. That branch treats target as the settings activity and logs
 * out with a web API PUT, unless the device is offline.
 */
package dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.camera.ShootingDescriptionDialog;
import app.menu.listeners.SettingMenuLogoutCallback;

import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;
import com.bridetra.dev.view.c_info.NewsFragment;
import com.bridetra.dev.view.d_camera.ShootingFragment;
import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;

import java.util.HashMap;

/**
 * The OK/Yes buttons of several screens' dialogs. 0: the settings menu's error dialog, 2 and 3:
 * the UE00001 dialog of the picture-book list and of the news detail (log out, then the parental
 * gate), 4: the camera description, 5: the camera's daily-limit dialog for guests (sign in), 6:
 * the settings menu's logout confirmation.
 */
public final class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int type;

    public ErrorDialogClickListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Each case casts target itself, so one listener class serves every screen and the type
        // alone decides the behaviour.
        switch (this.type) {
            case 0:
                ((SettingMenuActivity) target).errorDialog = null;
                break;
            case 2:
                ((MyCyrozoListFragment) target).logout(true);
                break;
            case 3:
                ((NewsFragment) target).logout(true);
                break;
            case 4:
                // The camera screen continues with its permission requests.
                ShootingDescriptionDialog description = (ShootingDescriptionDialog) target;
                // When the description was shown without a target fragment this is null, and
                // nothing is relayed.
                Fragment camera = description.getTargetFragment();
                if (camera != null) {
                    // The description's own request code comes back with RESULT_OK and no data, so
                    // the camera handles it like any other result for that code.
                    camera.onActivityResult(description.getTargetRequestCode(), Activity.RESULT_OK, null);
                }
                break;
            case 5:
                ShootingFragment shootingFragment = (ShootingFragment) target;
                // The sign-in screen's result for request code 12 comes back to this camera
                // fragment's onActivityResult.
                shootingFragment.startActivityForResult(new Intent(shootingFragment.requireContext(), GatePairActivity.class), 12);
                break;
            default:
                SettingMenuActivity activity = (SettingMenuActivity) target;
                // The reference is dropped first, so the activity holds no closed confirmation
                // dialog on either branch below.
                activity.logoutDialog = null;
                // Offline, no request is made: the error dialog opens and the login/logout button
                // can be pressed again.
                if (!activity.isNetworkAvailable()) {
                    activity.showErrorDialog("OFFLINE");
                    activity.loginLogoutButton.setEnabled(true);
                    break;
                }
                HashMap<String, String> params = new HashMap<>();
                // The literal string "null" is sent as gidpk's value; the parameter is not left
                // out.
                params.put("gidpk", "null");
                // SettingMenuLogoutCallback gets the PUT's outcome together with the activity.
                new WebApiTaskExecutor(activity, WebApiUtil.setAppUser(), "PUT", params, new SettingMenuLogoutCallback(activity)).execute();
                break;
        }
    }
}
