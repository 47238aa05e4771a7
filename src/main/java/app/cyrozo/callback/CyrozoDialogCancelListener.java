package app.cyrozo.callback;

import android.content.DialogInterface;

import base.BaseFragment;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoDetailFragment;
import com.bridetra.dev.view.c_info.NewsListFragment;
import com.bridetra.dev.view.d_camera.ShootingFragment;

/**
 * type decides which class fragment is cast to: 0 the detail fragment, 1 the news list, and any other
 * value the shooting fragment. A mismatched fragment throws ClassCastException on cancel.
 */
public final class CyrozoDialogCancelListener implements DialogInterface.OnCancelListener {
    // コンストラクタ
    public CyrozoDialogCancelListener( BaseFragment fragment , int type ) {
        this.type = type;
        this.fragment = fragment;
    }

    public final int type;
    public final Object fragment;

    @Override
    public final void onCancel( DialogInterface dialog ) {
        switch ( type ) {
            case 0:
                MyCyrozoDetailFragment myCyrozoDetailFragment = ( MyCyrozoDetailFragment ) fragment;
                // A cancel is reported as a negative result, false.
                myCyrozoDetailFragment.onDialogResult( false );
                return;
            case 1:
                NewsListFragment newsListFragment = ( NewsListFragment ) fragment;
                newsListFragment.logout( false );
                return;
            default:
                ShootingFragment shootingFragment = ( ShootingFragment ) fragment;
                shootingFragment.logout( false );
                return;
        }
    }
}
