/*
 * Reacts to a Boolean task finishing: on success it activates the activity's remote config, then
 * in every case starts GatePairActivity for a result and re-enables a confirm button. firstLaunch
 * picks request code 1 with termConfirmButton, otherwise request code 2 with privacyConfirmButton.
 */
package app.agreement;

import android.content.Intent;

import com.bridetra.dev.view.a_main.AgreementActivity;
import com.bridetra.dev.view.e_menu.GatePairActivity;

import java.util.Objects;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class GatePairLauncher implements OnCompleteListener<Boolean> {
    public final AgreementActivity activity;
    public final boolean firstLaunch;

    public GatePairLauncher(AgreementActivity agreementActivity, boolean firstLaunch) {
        this.activity = agreementActivity;
        this.firstLaunch = firstLaunch;
    }

    @Override
    public final void onComplete(Task<Boolean> task) {
        Objects.requireNonNull(activity);
        if (task.isSuccessful()) {
            task.getResult().booleanValue();
            activity.remoteConfig.activate();
        }
        // A failed task only skips activation; the screen is still launched and the button
        // re-enabled.
        if (firstLaunch) {
            Intent intent = new Intent(activity, GatePairActivity.class);
            activity.startActivityForResult(intent, 1);
            activity.termConfirmButton.setEnabled(true);
            return;
        }
        Intent intent2 = new Intent(activity, GatePairActivity.class);
        activity.startActivityForResult(intent2, 2);
        activity.privacyConfirmButton.setEnabled(true);
    }
}
