/*
 * Copies a compound button's checked state into the activity's privacyChecked field, then has the
 * activity recompute its next button.
 */
package app.agreement;

import android.widget.CompoundButton;

import com.bridetra.dev.view.a_main.AgreementActivity;

public final class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AgreementActivity activity;

    public OptionCheckedListener(AgreementActivity agreementActivity) {
        this.activity = agreementActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Written before updateNextButton so the refresh reads the new state.
        activity.privacyChecked = isChecked;
        activity.updateNextButton();
    }
}
