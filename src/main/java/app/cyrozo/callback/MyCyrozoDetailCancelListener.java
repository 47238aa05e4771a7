/*
 * Handles cancelling a message dialog on the detail screen. The fragment's dismissOnCancel flag
 * decides the result: when it is true only the dialog closes; otherwise the hosting activity
 * finishes with a left-to-right animation.
 */
package app.cyrozo.callback;

import android.content.DialogInterface;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

import dialog.MessageDialogFragment;

import jp.co.bridetra.NANICOLENS.R;

public final class MyCyrozoDetailCancelListener implements DialogInterface.OnCancelListener {
    // コンストラクタ
    public MyCyrozoDetailCancelListener( MyCyrozoDetailFragment fragment , MessageDialogFragment dialogFragment ) {
        this.fragment = fragment;
        this.dialogFragment = dialogFragment;
    }

    public final MyCyrozoDetailFragment fragment;
    public final MessageDialogFragment dialogFragment;

    @Override
    public final void onCancel( DialogInterface dialog ) {
        if ( fragment.dismissOnCancel ) {
            dialogFragment.dismiss();
        } else if ( fragment.getActivity() != null ) {
            fragment.getActivity().finish();
            // overridePendingTransition must come right after finish to replace the default exit
            // animation.
            fragment.getActivity().overridePendingTransition( R.anim.left_right_enter , R.anim.left_right_exit );
        }
    }
}
