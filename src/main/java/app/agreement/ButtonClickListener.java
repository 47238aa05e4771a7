/*
 * Forwards a click on any view to AgreementActivity.onClick, passing one of the activity's two
 * buttons chosen by index instead of the view that was clicked.
 */
package app.agreement;

import android.view.View;

import com.bridetra.dev.view.a_main.AgreementActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int index;
    public final AgreementActivity activity;

    public ButtonClickListener(AgreementActivity agreementActivity, int index) {
        this.index = index;
        this.activity = agreementActivity;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 passes termConfirmButton; every other value, including negative ones, passes
        // nextButton.
        switch (this.index) {
            case 0:
                activity.onClick(activity.termConfirmButton);
                break;
            default:
                activity.onClick(activity.nextButton);
                break;
        }
    }
}
