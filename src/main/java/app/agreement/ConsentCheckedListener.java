/*
 * Copies a compound button's checked state into the activity's termChecked field, then has the
 * activity recompute its next button.
 */
package app.agreement;

import android.widget.CompoundButton;

import com.bridetra.dev.view.a_main.AgreementActivity;

public final class ConsentCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final AgreementActivity activity;

    public ConsentCheckedListener(AgreementActivity agreementActivity) {
        this.activity = agreementActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The field is written before updateNextButton so the refresh reads the new state.
        activity.termChecked = isChecked;
        activity.updateNextButton();
    }
}
