/*
 * Closes the gate activity when the wrong-answer dialog's button is pressed. The dialog is
 * dismissed first, then the activity finishes, keeping whatever result was set before the dialog
 * opened. Both variants do the same thing.
 */
package app.menu.listeners;

import android.content.DialogInterface;

import com.bridetra.dev.view.e_menu.GatePairActivity;

public final class GatePairFinishDialogListener implements DialogInterface.OnClickListener {
    // Selects which caller this listener serves; every variant closes the screen.
    public final int variant;
    public final GatePairActivity activity;

    public GatePairFinishDialogListener(GatePairActivity gatePairActivity, int variant) {
        this.variant = variant;
        this.activity = gatePairActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.variant) {
            default: {
                GatePairActivity gatePairActivity = this.activity;
                dialogInterface.dismiss();
                gatePairActivity.finish();
                return;
            }
            case 0:
        }
        GatePairActivity gatePairActivity = this.activity;
        dialogInterface.dismiss();
        gatePairActivity.finish();
    }
}
