package app.cyrozo.callback;

import android.content.DialogInterface;

import base.BaseFragment;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;
import com.bridetra.dev.view.c_info.NewsListFragment;
import com.bridetra.dev.view.d_camera.ShootingFragment;

/**
 * type decides which class f is cast to: 0 the detail fragment, 1 the news list, and any other
 * value the shooting fragment. A mismatched fragment throws ClassCastException on cancel.
 */
public final class CyrozoDialogCancelListener implements DialogInterface.OnCancelListener {
    // コンストラクタ
    public CyrozoDialogCancelListener( BaseFragment fragment , int type ) {
        this.type = type;
        this.f = fragment;
    }

    public final int type;
    public final Object f;

    @Override
    public final void onCancel( DialogInterface dialog ) {
        switch ( type ) {
            case 0:
                MyCyrozoDetailFragment myCyrozoDetailFragment = ( MyCyrozoDetailFragment ) f;
                // A cancel is reported as a negative result, false.
                myCyrozoDetailFragment.onDialogResult( false );
                return;
            case 1:
                NewsListFragment newsListFragment = ( NewsListFragment ) f;
                newsListFragment.logout( false );
                return;
            default:
                ShootingFragment shootingFragment = ( ShootingFragment ) f;
                shootingFragment.logout( false );
                return;
        }
    }
}
