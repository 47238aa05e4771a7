/*
 * Routes a dialog button press on the detail screen by the type fixed at construction: 0 reports a
 * positive result to the fragment, and any other value asks it for the DELETE action.
 */
package app.cyrozo.callback;

import android.content.DialogInterface;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;

public final class MyCyrozoDetailClickListener implements DialogInterface.OnClickListener {
    // コンストラクタ
    public MyCyrozoDetailClickListener( MyCyrozoDetailFragment fragment , int type ) {
        this.type = type;
        this.fragment = fragment;
    }

    public final int type;
    public final MyCyrozoDetailFragment fragment;

    @Override
    public final void onClick( DialogInterface dialog , int which ) {
        // The which argument is ignored, so each button needs its own listener instance with its
        // own type.
        switch ( type ) {
            case 0:
                fragment.onDialogResult( true );
                return;
            default:
                fragment.requestAction( "DELETE" );
                return;
        }
    }
}
