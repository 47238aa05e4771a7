/*
 * Keeps the shooting fragment's preview running once its capture session is ready: onConfigured
 * stores the session, switches the preview request to continuous-picture autofocus and repeats it
 * on the background handler. A failed configuration does nothing.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import com.bridetra.dev.view.d_camera.ShootingFragment;

public class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final ShootingFragment fragment;

    public CaptureSessionCallback(ShootingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * セッションのConfigure処理が失敗すると呼ばれる。
     * @param session カメラセッション。
     */
    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
    }

    /**
     * セッションのConfigure処理が正常に完了すると呼ばれる。
     * @param session カメラセッション。
     */
    @Override
    public void onConfigured(CameraCaptureSession session) {
        this.fragment.captureSession = session;
        // The session is stored even when cameraDevice is null, but then no preview request is
        // started.
        if (this.fragment.cameraDevice != null) {
            this.fragment.previewRequestBuilder.set(
                    CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            try {
                this.fragment.captureSession.setRepeatingRequest(this.fragment.previewRequestBuilder.build(),
                        null, this.fragment.backgroundHandler);

            } catch (CameraAccessException | IllegalStateException e) {
                // Access or state errors are only printed, leaving the session with no repeating
                // request.
                e.printStackTrace();
            }
        }
    }

}
