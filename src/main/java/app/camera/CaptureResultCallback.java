/*
 * Reacts to a completed still capture by posting a ShootingTask, given the public DCIM directory
 * and type 2, to the fragment's main handler, then marking a photo as selected.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Environment;

import com.bridetra.dev.view.d_camera.ShootingFragment;

import java.io.File;
import java.util.Objects;

import app.task.ShootingTask;

public class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    public final ShootingFragment fragment;

    public CaptureResultCallback(ShootingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        super.onCaptureCompleted(session, request, result);
        Objects.requireNonNull(this.fragment);

        final File dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        this.fragment.mainHandler.post(new ShootingTask(this.fragment, dcimPath, 2));
        // Setting isPhotoSelected lets a later ShootingDelayedTask of type 3 call takePicture
        // again; that task clears the flag first.
        this.fragment.isPhotoSelected = true;
    }
}
