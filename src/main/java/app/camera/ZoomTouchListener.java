/*
 * Applies pinch zoom to the shooting fragment's preview. Each touch event reselects the back
 * camera and its characteristics. For multi-pointer events it then compares the distance between
 * the first two pointers with lastPinchDistance to move zoomStep, and sets SCALER_CROP_REGION on
 * the preview request builder. Every event, single-touch included, then restarts the repeating
 * preview request with captureCallback.
 */
package app.camera;

import java.util.Objects;

/**
 * Pinch zoom: each multi-touch event moves zoomStep up or down by one and crops
 * the sensor array to match.
 */
public final class ZoomTouchListener implements com.bridetra.dev.view.ShootingActivity.TouchListener {
    public final com.bridetra.dev.view.d_camera.ShootingFragment fragment;

    public ZoomTouchListener(com.bridetra.dev.view.d_camera.ShootingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTouch(android.view.MotionEvent event) {
        Objects.requireNonNull(fragment);
        try {
            final android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) Objects.requireNonNull(fragment.getActivity()).getSystemService(android.content.Context.CAMERA_SERVICE);
            // Only back cameras match. The loop never breaks, so the last back camera
            // listed wins; with isFromGallery set it returns at the first one and applies no zoom.
            for (final String id : cameraManager.getCameraIdList()) {
                fragment.cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                if (fragment.cameraCharacteristics.get(android.hardware.camera2.CameraCharacteristics.LENS_FACING).intValue() == android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK) {
                    fragment.cameraId = id;
                    if (fragment.isFromGallery) {
                        return;
                    }
                }
            }
            if (!fragment.isFromGallery) {
                // After the loop the characteristics belong to the last camera listed, so unless
                // isFromGallery they are reloaded for cameraId; with no back camera, cameraId
                // keeps its earlier value.
                fragment.cameraCharacteristics = cameraManager.getCameraCharacteristics(fragment.cameraId);
            }
            // Zoom steps are capped at five times the camera's maximum digital zoom; for example,
            // a maximum of 4.0 allows zoomStep up to 20.
            final float maxDigitalZoom = fragment.cameraCharacteristics.get(android.hardware.camera2.CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) * 5.0f;
            final android.graphics.Rect rect = fragment.cameraCharacteristics.get(android.hardware.camera2.CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (event.getPointerCount() > 1) {
                final float x = event.getX(0) - event.getX(1);
                final float y = event.getY(0) - event.getY(1);
                final float distance = (float) Math.sqrt((x * x) + (y * y));
                // lastPinchDistance holds the previous finger distance; 0 means none yet, so the first event
                // only records it.
                if (fragment.lastPinchDistance != 0.0f) {
                    // Fingers moving apart raise the step and moving together lower it, but never
                    // below 1; an equal distance leaves it unchanged.
                    if (distance > fragment.lastPinchDistance && maxDigitalZoom > fragment.zoomStep) {
                        fragment.zoomStep += 1;
                    } else if (distance < fragment.lastPinchDistance && fragment.zoomStep > 1) {
                        fragment.zoomStep -= 1;
                    }
                    // Example: a 4000 by 3000 array with maxDigitalZoom 20 gives widthStep 38 and
                    // heightStep 28; at zoomStep 7 the offsets 266 and 196 align to 264 and 196,
                    // so the crop is (264, 196, 3736, 2804).
                    final int width = (int) (rect.width() / maxDigitalZoom);
                    final int height = (int) (rect.height() / maxDigitalZoom);
                    final int widthStep = (rect.width() - width) / 100;
                    final int offsetX = fragment.zoomStep * widthStep;
                    final int heightStep = (rect.height() - height) / 100;
                    final int offsetY = fragment.zoomStep * heightStep;
                    // round the offsets down to a multiple of 4
                    final int alignedY = offsetY - (offsetY & 0x3);
                    final int alignedX = offsetX - (offsetX & 0x3);
                    final android.graphics.Rect cropRegion = new android.graphics.Rect(alignedX, alignedY, rect.width() - alignedX, rect.height() - alignedY);
                    if (fragment.previewRequestBuilder != null) {
                        fragment.previewRequestBuilder.set(android.hardware.camera2.CaptureRequest.SCALER_CROP_REGION, cropRegion);
                    }
                }
                // The distance is saved after every multi-pointer event, so each step compares
                // with the previous event, not with the start of the pinch.
                fragment.lastPinchDistance = distance;
            }
            try {
                if (fragment.previewRequestBuilder != null) {
                    // A null handler delivers callbacks on the calling thread's looper; a null or
                    // closed captureSession only prints the error.
                    fragment.captureSession.setRepeatingRequest(fragment.previewRequestBuilder.build(), fragment.captureCallback, null);
                }
            } catch (android.hardware.camera2.CameraAccessException | NullPointerException | IllegalStateException ex) {
                ex.printStackTrace();
            }
        } catch (android.hardware.camera2.CameraAccessException ex2) {
            // Camera access failures while choosing the camera are rethrown unchecked.
            throw new RuntimeException("can not access camera.", ex2);
        }
    }
}
