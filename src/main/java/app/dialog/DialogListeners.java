package app.dialog;

import android.content.DialogInterface;

/**
 * Shared dialog listeners.
 */
public final class DialogListeners {
    // Closes the dialog and does nothing else.
    public static final DialogInterface.OnCancelListener DISMISS = DialogInterface::dismiss;
}
