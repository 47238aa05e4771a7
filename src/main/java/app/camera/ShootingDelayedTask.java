/*
 * Runs one deferred step on the shooting fragment, chosen by type: 0, 5 and unknown types enable
 * the shutter, 1 resumes messageHandler, 2 reopens the camera while isPreviewActive, 3 takes a
 * picture if one is pending, and 4 starts location polling.
 */
package app.camera;

import java.util.Objects;

public final class ShootingDelayedTask implements Runnable {
    public final int type;
    public final com.bridetra.dev.view.d_camera.ShootingFragment fragment;

    public ShootingDelayedTask(com.bridetra.dev.view.d_camera.ShootingFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                this.fragment.shutterButton.setEnabled(true);
                break;
            }
            case 1: {
                this.fragment.messageHandler.resume();
                break;
            }
            case 2: {
                if (this.fragment.isPreviewActive) {
                    this.fragment.openCamera();
                    break;
                }
                break;
            }
            case 3: {
                if (this.fragment.isPhotoSelected) {
                    // Clearing the flag before takePicture means repeated runs shoot once, until
                    // CaptureResultCallback sets the flag again.
                    this.fragment.isPhotoSelected = false;
                    this.fragment.takePicture();
                    break;
                }
                break;
            }
            case 4: {
                Objects.requireNonNull(fragment);
                final java.util.Timer timer = new java.util.Timer();
                // Polling starts at once and repeats every 100 ms, so LocationPollTask's 100-poll
                // limit is about ten seconds; that task cancels this timer itself.
                timer.schedule(new LocationPollTask(fragment, timer), 0L, 100L);
                break;
            }
            case 5: {
                this.fragment.shutterButton.setEnabled(true);
                break;
            }
            default: {
                this.fragment.shutterButton.setEnabled(true);
                break;
            }
        }
    }
}
