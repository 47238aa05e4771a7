/*
 * Works like DelayedStep: type picks the step and target is cast to the class that step needs, so
 * target and type must agree or the cast throws. Case 4 re-sends home's stored dialog messages
 * through PauseHandler.resume.
 */
package app.handler;

import android.util.Log;
import android.view.View;

import app.cyrozo.callback.MyCyrozoListScrollListener;

import com.bridetra.dev.view.a_main.HomeFragment;
import com.bridetra.dev.view.d_camera.ShootingFragment;

/**
 * Posted steps of several screens. 4: home's dialog handler shows what it kept while paused, 7: the
 * picture-book list shows its progress bar while the next page loads, 9: the camera's saved photo
 * has been added to the media store.
 */
public final class PostedStep implements Runnable {
    public final Object target;
    public final int type;

    public PostedStep(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 4:
                ((HomeFragment) target).handler.resume();
                break;
            case 7:
                ((MyCyrozoListScrollListener) target).fragment.progressBar.setVisibility(View.VISIBLE);
                break;
            // Every other type, 9 included, treats target as the camera's image listener and only
            // logs the saved file's name.
            default:
                Log.d("ShootingFragment", "saved " + ((ShootingFragment.ImageAvailableListener) target).fragment.savedFileName);
                break;
        }
    }
}
