/*
 * Runs one of three deferred steps of a photo-taking screen, chosen by type when the task is
 * built. Type 1 writes a cropped bitmap as a JPEG into the public DCIM directory and asks the
 * media scanner to index it. Type 2 blocks until the fragment's imageSavedLatch opens, then shows
 * the saved file as a preview or an error dialog. Type 3 builds the upload form fields and waits
 * on locationLatch to add coordinates and a reverse-geocoded address. It then either posts an
 * OFFLINE message to the fragment's handler or sends the fields through WebApiTaskExecutor.
 */
package app.task;

import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.d_camera.ShootingFragment;

import app.camera.UploadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Runnable that performs one of several deferred actions, selected by {@code type},
 * on the two objects it was created with.
 */
public final class ShootingTask implements Runnable {
    /**
     * Selects the branch of run().
     */
    public final int type;

    /**
     * Holds the fragment for types 1 and 2, and the image path string for type 3.
     */
    public final Object first;

    /**
     * Holds the cropped Bitmap for type 1, the output directory for type 2, and the fragment for
     * type 3.
     */
    public final Object second;

    /**
     * The objects must match the casts in run() for the given type, or run() throws
     * ClassCastException.
     */
    public ShootingTask(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Any type other than 1, 2 or 3 falls through the switch and does nothing.
        switch (this.type) {
            case 1:
                Fragment fragment = (ShootingFragment) this.first;
                Bitmap croppedBitmap = (Bitmap) this.second;
                Objects.requireNonNull(fragment);
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                StringBuilder sb = new StringBuilder();
                sb.append("nanicolens");
                // The current time in milliseconds goes between the fixed prefix and ".jpg", for
                // example prefix + 1234567890123 + ".jpg".
                sb.append(System.currentTimeMillis());
                sb.append(".jpg");
                File imageFile = new File(path.getAbsolutePath(), sb.toString());
                try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                    // Quality 80 on the 0 to 100 JPEG scale.
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
                    fileOutputStream.close();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // This finally block runs after the return in try and also after the one in
                    // catch, so a scan is requested whether or not the write succeeded.
                    String[] paths = {path + "/" + imageFile.getName()};
                    String[] mimeTypes = {"image/jpeg"};
                    // A null listener means no callback is made when the scan completes.
                    MediaScannerConnection.scanFile(fragment.getContext(), paths, mimeTypes, (MediaScannerConnection.OnScanCompletedListener) null);
                }
            case 2:
                ShootingFragment previewFragment = (ShootingFragment) this.first;
                File outputDir = (File) this.second;
                Objects.requireNonNull(previewFragment);
                try {
                    previewFragment.imageSavedLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Re-setting the interrupt flag lets code further up the thread still see the
                    // interruption after it was caught here.
                    Thread.currentThread().interrupt();
                    previewFragment.showErrorDialog(null);
                    return;
                }
                // A photo that could not be saved leaves savedFileName null.
                if (previewFragment.savedFileName == null) {
                    previewFragment.showErrorDialog(null);
                    return;
                }
                // savedFileName is resolved relative to the directory passed in as second.
                File f = new File(outputDir, previewFragment.savedFileName);
                previewFragment.showPreviewImage(Uri.fromFile(f));
                return;
            case 3:
                ShootingFragment uploadFragment = (ShootingFragment) this.second;
                String imagePath = (String) this.first;
                Objects.requireNonNull(uploadFragment);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("image", imagePath);
                hashMap.put("kinds", String.valueOf(uploadFragment.animalPlantCategory));
                // Capture time in whole seconds since the Unix epoch, not milliseconds.
                hashMap.put("date_taken", String.valueOf(Instant.now().getEpochSecond()));
                try {
                    // If interrupted, the wait is only logged and the code goes on with whatever
                    // lastLocation holds at that moment.
                    uploadFragment.locationLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Location location = uploadFragment.lastLocation;
                if (location != null) {
                    hashMap.put("longitude", String.valueOf(location.getLongitude()));
                    hashMap.put("latitude", String.valueOf(uploadFragment.lastLocation.getLatitude()));
                    FragmentActivity activity = uploadFragment.requireActivity();
                    // Stays empty when the geocoder finds no match or throws, so "location" is
                    // then sent as an empty string.
                    String address = "";
                    try {
                        List<Address> addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(uploadFragment.lastLocation.getLatitude(), uploadFragment.lastLocation.getLongitude(), 1);
                        if (addresses != null && addresses.size() > 0) {
                            String addressAdminArea = addresses.get(0).getAdminArea();
                            String addressSubAdminArea = addresses.get(0).getSubAdminArea();
                            String addressLocality = addresses.get(0).getLocality();
                            String addressThoroughfare = addresses.get(0).getThoroughfare();
                            // Worked example: admin "A", sub-admin null, locality "L" and
                            // thoroughfare "T" give "AL|T"; with locality null the same parts give
                            // "A|T", which then becomes "AT".
                            if (addressAdminArea == null) {
                                addressAdminArea = "";
                            }
                            if (addressSubAdminArea != null) {
                                addressAdminArea = addressAdminArea + addressSubAdminArea;
                            }
                            if (addressLocality != null) {
                                addressAdminArea = addressAdminArea + addressLocality;
                            }
                            if (addressThoroughfare != null) {
                                addressAdminArea = addressAdminArea + "|" + addressThoroughfare;
                            }
                            // The separator is kept only when both locality and thoroughfare are known
                            if (addressLocality == null || addressThoroughfare == null) {
                                // replace removes every "|" in the string, including any that came
                                // from the address parts themselves.
                                addressAdminArea = addressAdminArea.replace("|", "");
                            }
                            address = addressAdminArea;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hashMap.put("location", address);
                } else {
                    // Without a fix, coordinates are sent as "0" and the location as empty, so the
                    // server still gets every key.
                    hashMap.put("longitude", "0");
                    hashMap.put("latitude", "0");
                    hashMap.put("location", "");
                }
                // When offline, no request is sent and the built fields are dropped; the
                // fragment's handler gets message 1 with errorCode OFFLINE.
                if (uploadFragment.isOffline()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("errorCode", "OFFLINE");
                    uploadFragment.sendHandlerMessage(1, bundle);
                } else {
                    // UploadCallback, built with the same fragment, receives the result of this
                    // POST.
                    new WebApiTaskExecutor(uploadFragment.getActivity(), WebApiUtil.setMyCyrozoRegister(), "POST", hashMap, new UploadCallback(uploadFragment)).execute();
                }
                return;
        }
    }

    /** Creates the task that uploads the given image for the given fragment. */
    public ShootingTask(ShootingFragment fragment, String imagePath) {
        // Puts the path in first and the fragment in second, the roles that case 3 casts them to.
        this.type = 3;
        this.second = fragment;
        this.first = imagePath;
    }
}
