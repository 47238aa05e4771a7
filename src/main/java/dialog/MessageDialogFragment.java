/*
 * Builds an AlertDialog from public fields that the caller must set before showing the fragment,
 * because onCreateDialog reads them only when the dialog is made. The negative button calls the
 * fragment's own onCancel, so pressing it and cancelling the dialog take one route to
 * negativeListener.
 */
package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message with up to two buttons. The positive button reports to positiveListener; the negative
 * button, or cancelling the dialog, reports to negativeListener. A button without text is not
 * shown.
 */
public class MessageDialogFragment extends DialogFragment {
    public String message;
    public String positiveButtonText;
    public DialogInterface.OnClickListener positiveListener;
    public String negativeButtonText;
    public DialogInterface.OnCancelListener negativeListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached, so the dialog can only be built
        // while it is shown from an activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setMessage(message);
        if (positiveButtonText != null) {
            builder.setPositiveButton(positiveButtonText, positiveListener);
        }
        if (negativeButtonText != null) {
            // The button does not pass negativeListener directly; going through onCancel keeps the
            // negative press and a back or outside cancel on the same path.
            builder.setNegativeButton(negativeButtonText, (dialog, which) -> onCancel(dialog));
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // The framework's own cancel handling runs before the listener is told.
        super.onCancel(dialog);
        if (negativeListener != null) {
            negativeListener.onCancel(dialog);
        }
    }
}
