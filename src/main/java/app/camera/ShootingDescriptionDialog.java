/*
 * Shows the shooting description as a full-screen, non-cancelable alert dialog over the
 * cri_background drawable, with one OK button handled by ErrorDialogClickListener type 4.
 * onCreateDialog builds the dialog and its window. onStart then restyles the OK button, which only
 * exists after super.onStart has shown the dialog.
 */
package app.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import dialog.ErrorDialogClickListener;

public class ShootingDescriptionDialog extends DialogFragment {

    @Override
    public android.app.Dialog onCreateDialog(android.os.Bundle bundle) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        final android.view.LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        builder.setTitle(null);
        builder.setCancelable(false);
        builder.setIcon(null);
        builder.setView(layoutInflater.inflate(jp.co.bridetra.NANICOLENS.R.layout.fragment_shooting_description, null));
        builder.setPositiveButton(getString(jp.co.bridetra.NANICOLENS.R.string.dialog_ok), new ErrorDialogClickListener(this, 4));
        android.app.AlertDialog dialog = builder.create();
        // The window fills the screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        android.view.Window window = dialog.getWindow();
        android.content.res.Resources resources = getResources();
        android.content.res.Resources.Theme theme = requireActivity().getTheme();
        window.setBackgroundDrawable(resources.getDrawable(jp.co.bridetra.NANICOLENS.R.drawable.cri_background, theme));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog shownDialog = getDialog();
        Objects.requireNonNull(shownDialog);
        // The sizes below are raw pixels, not dp.
        final Button button = ((AlertDialog) shownDialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // The cast assumes the button sits in a LinearLayout, as does the parent cast below; any
        // other layout throws ClassCastException.
        android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) button.getLayoutParams();
        lp.height = 130;
        lp.width = 350;
        // For example, the button becomes 350 by 130 pixels with 80 pixels of space under it.
        lp.setMargins(0, 0, 0, 80);
        button.setLayoutParams(lp);
        button.setBackground(androidx.core.content.ContextCompat.getDrawable(requireActivity(), jp.co.bridetra.NANICOLENS.R.drawable.button_4));
        // The label text is not visible.
        button.setTextColor(Color.TRANSPARENT);
        LinearLayout linearLayout = (LinearLayout) button.getParent();
        // The button is centred and the bar's second child hidden.
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Child index 1 is hidden whatever view it is; with fewer than two children getChildAt
        // returns null and this line throws.
        linearLayout.getChildAt(1).setVisibility(View.GONE);
    }
}
