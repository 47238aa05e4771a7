/*
 * Once the media scanner has finished a file, it runs PostedStep type 9 for the owning
 * ImageAvailableListener on the UI thread; the path and uri are ignored.
 */
package app.camera;

import app.handler.PostedStep;

public final class MediaScanListener implements android.media.MediaScannerConnection.OnScanCompletedListener {
    public final com.bridetra.dev.view.d_camera.ShootingFragment.ImageAvailableListener owner;

    public MediaScanListener(com.bridetra.dev.view.d_camera.ShootingFragment.ImageAvailableListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onScanCompleted(final java.lang.String path, final android.net.Uri uri) {
        owner.fragment.activity.runOnUiThread(new PostedStep(owner, 9));
    }
}
