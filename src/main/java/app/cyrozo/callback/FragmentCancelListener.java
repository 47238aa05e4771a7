/*
 * Reacts to a dialog being cancelled by acting on the fragment that opened it. The list and news
 * fragments are told to log out with false. The shooting fragment instead has its window made
 * touchable again, and then either its capture state is rolled back or the camera is reopened. The
 * fragment and the selector are fixed at construction, so one instance serves one fragment.
 */
package app.cyrozo.callback;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;
import com.bridetra.dev.view.c_info.NewsFragment;
import com.bridetra.dev.view.d_camera.ShootingFragment;

import base.BaseFragment;

/**
 * type selects the target class: 0 is MyCyrozoListFragment, 1 is NewsFragment and anything else is
 * ShootingFragment. A mismatched fragment throws ClassCastException on cancel.
 */
public final class FragmentCancelListener implements DialogInterface.OnCancelListener {
    public final int type;
    public final Object target;

    public FragmentCancelListener(BaseFragment fragment, int type) {
        this.type = type;
        this.target = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (type) {
            case 0:
                ((MyCyrozoListFragment) this.target).logout(false);
                break;
            case 1:
                ((NewsFragment) this.target).logout(false);
                break;
            default: {
                ShootingFragment shootingFragment = (ShootingFragment) this.target;
                // Touch input is restored first on every cancel for the shooting fragment,
                // whichever branch follows.
                shootingFragment.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (shootingFragment.hasPreviewImage) {
                    // With a captured photo, the photo view is hidden, all four state flags are
                    // reset and the shutter is shown again. A preview that was not captured only
                    // hides the shutter.
                    if (shootingFragment.isCaptured) {
                        shootingFragment.photoView.setVisibility(View.GONE);
                        shootingFragment.isCaptured = false;
                        shootingFragment.isPhotoSelected = false;
                        shootingFragment.hasPreviewImage = false;
                        shootingFragment.isFromGallery = false;
                        shootingFragment.shutterButton.setVisibility(View.VISIBLE);
                    } else {
                        shootingFragment.shutterButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // With no preview image, control goes back to the camera instead.
                    shootingFragment.navigateToCamera();
                }
                // The progress bar is hidden after both branches.
                shootingFragment.progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }
}
