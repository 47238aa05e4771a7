package app.menu.listeners;

import android.content.DialogInterface;

import com.bridetra.dev.view.e_menu.GatePairActivity;

/**
 * Same behaviour as GatePairFinishDialogListener: any button press dismisses the dialog and
 * finishes GatePairActivity, whatever the variant.
 */
public final class GatePairFinishDialogListenerAlt implements DialogInterface.OnClickListener {
    // Selects which caller this listener serves; every variant closes the screen.
    public final int variant;
    public final GatePairActivity activity;

    public GatePairFinishDialogListenerAlt(GatePairActivity gatePairActivity, int variant) {
        this.variant = variant;
        this.activity = gatePairActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.variant) {
            default: {
                GatePairActivity gatePairActivity = this.activity;
                int code = GatePairActivity.UNSET_CODE;
                // Dismiss comes first so the dialog does not outlive the finishing activity's
                // window.
                dialogInterface.dismiss();
                gatePairActivity.finish();
                return;
            }
            case 0:
        }
        GatePairActivity gatePairActivity = this.activity;
        int code = GatePairActivity.UNSET_CODE;
        dialogInterface.dismiss();
        gatePairActivity.finish();
    }
}
