/*
 * Click handler for the shooting screen's buttons, with type choosing the action. Type 0 sets the
 * animal/plant category to 2 in both the fragment and preferences and refreshes the category UI.
 * Any other type re-enables the category and shutter buttons and opens the gallery picker, asking
 * for storage permission first if it is not granted.
 */
package app.camera;

import security.PrefsHelper;

public final class ShootingButtonClickListener implements android.view.View.OnClickListener {
    public final int type;
    public final com.bridetra.dev.view.d_camera.ShootingFragment fragment;

    public ShootingButtonClickListener(com.bridetra.dev.view.d_camera.ShootingFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (this.type) {
            case 0: {
                fragment.animalPlantCategory = 2;
                PrefsHelper.setCategoryAnimalPlant(fragment.prefEditor, 2);
                this.fragment.updateCategoryUi();
                if (!this.fragment.shutterButton.isEnabled()) {
                    // If the shutter is disabled, a ShootingDelayedTask of type 5 re-enables it on
                    // the main thread after 500 ms.
                    new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new ShootingDelayedTask(this.fragment, 5), 500);
                }
                break;
            }
            default: {
                this.fragment.creatureButton.setEnabled(true);
                this.fragment.plantButton.setEnabled(true);
                this.fragment.shutterButton.setEnabled(true);
                // If granted, the picker opens with request code 2; otherwise storage permission
                // is requested with code 1.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this.fragment.requireContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    // isFromGallery makes UploadCallback log load_photo instead of take_photo and
                    // makes ZoomTouchListener skip zooming.
                    this.fragment.isFromGallery = true;
                    this.fragment.startActivityForResult(new android.content.Intent(android.content.Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
                    break;
                } else {
                    this.fragment.isPermissionChecked = true;
                    this.fragment.requestPermissions(new java.lang.String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    break;
                }
            }
        }
    }
}
