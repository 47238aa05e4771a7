package app.camera;

import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

/**
 * One listener for several dialogs, with type picking the action. Type 0 logs out. Any other type
 * hides the progress bar and clears FLAG_NOT_TOUCHABLE, so touches reach the
 * window again.
 */
public final class ShootingDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final int type;
    public final com.bridetra.dev.view.d_camera.ShootingFragment fragment;

    public ShootingDialogClickListener(com.bridetra.dev.view.d_camera.ShootingFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (type) {
            case 0: {
                fragment.logout(true);
                break;
            }
            case 1: {
                fragment.progressBar.setVisibility(View.INVISIBLE);
                fragment.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
            }
            default: {
                fragment.progressBar.setVisibility(View.INVISIBLE);
                fragment.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                break;
            }
        }
    }
}
