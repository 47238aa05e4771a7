package dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A message with up to two buttons. The positive button reports to positiveListener; the negative
 * button, or cancelling the dialog, reports to negativeListener. A button without text is not
 * shown. The screens name the same buttons differently: positiveText and firstButtonText are the
 * positive button's text, and negativeText, secondButtonText and buttonText (a dialog's single
 * button) the negative one's; firstListener and secondListener are the two listeners.
 */
public class MessageDialogFragment extends DialogFragment {
    public String message;
    public String positiveButtonText;
    public String positiveText;
    public String firstButtonText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener firstListener;
    public String negativeButtonText;
    public String negativeText;
    public String secondButtonText;
    public String buttonText;
    public DialogInterface.OnCancelListener negativeListener;
    public DialogInterface.OnCancelListener secondListener;

    // The short names the screens use for setCancelable and show.
    public final void l0(boolean cancelable) {
        setCancelable(cancelable);
    }

    public final void m0(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity()).setMessage(message);
        String positive = firstOf(positiveButtonText, positiveText, firstButtonText);
        if (positive != null) {
            builder.setPositiveButton(positive, positiveListener != null ? positiveListener : firstListener);
        }
        String negative = firstOf(negativeButtonText, negativeText, secondButtonText, buttonText);
        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> onCancel(dialog));
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        DialogInterface.OnCancelListener listener = negativeListener != null ? negativeListener : secondListener;
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }

    private static String firstOf(String... texts) {
        for (String text : texts) {
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
