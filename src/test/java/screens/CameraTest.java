/*
 * Robolectric tests of the camera screen, each building a new camera activity and driving its
 * fragment directly. Gallery and capture shots are uploaded to the local web API server. Other
 * tests cover the daily shot limit, upload error codes and their dialogs, back navigation results,
 * and logout after a UE00001 error. Tests check results through the activity's result intent,
 * shared preferences, the app database and server reads.
 */
package screens;

import static screens.RegistrationTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import app.camera.CaptureResultCallback;
import app.camera.UploadCallback;

import com.bridetra.dev.data.db.AppDataBase;
import com.bridetra.dev.data.db.ShootNumber;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.view.ShootingActivity;
import com.bridetra.dev.view.d_camera.ShootingFragment;
import com.bridetra.dev.view.e_menu.GatePairActivity;

import host.AppTest;
import host.TestHost;
import jp.co.bridetra.NANICOLENS.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import security.PrefsHelper;

/** The camera, and logout from the camera. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTest extends AppTest {
    /**
     * The Robolectric application under test, whose permissions, preferences and system services
     * the tests change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by each camera() call, so a test that builds two cameras checks the second one's
     * results.
     */
    private ShootingActivity activity;

    /**
     * Camera and storage permissions are granted and the first-visit flag written before the
     * activity is built, so the fragment reads them at creation.
     */
    private ShootingFragment camera(boolean firstVisit) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_camera_first_start", firstVisit).commit();
        activity = Robolectric.buildActivity(ShootingActivity.class).setup().get();
        // The nav host attaches its start destination on the looper, so the fragment exists only
        // after this idle.
        idle(0);
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return (ShootingFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Writes an 800 by 600 JPEG of one colour at quality 90, creating the directory if needed.
     */
    private static File jpeg(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static String bookId(Intent result) {
        return result.getStringExtra("cyrozoId");
    }

    @Test
    public void firstVisitExplainsTheCameraThenAsksForItsPermissions() {
        // Only location stays denied; camera() grants the rest.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShootingFragment fragment = camera(true);
        DialogFragment description = (DialogFragment) fragment.getParentFragmentManager().findFragmentByTag("shooting_description_fragment");
        assertNotNull(description);
        ((android.app.AlertDialog) description.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The default of true makes a missing key fail the check, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_camera_first_start", true));
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void theCategorySwitchIsStored() {
        ShootingFragment fragment = camera(false);
        fragment.creatureButton.performClick();
        // Creature stores 1 and leaves the switch off; plant below stores 2 and turns it on.
        // Default 0 means an unwritten key fails both checks.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_category_animal_plant", 0));
        assertFalse(fragment.categorySwitch.isChecked());
        fragment.plantButton.performClick();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("key_category_animal_plant", 0));
        assertTrue(fragment.categorySwitch.isChecked());
    }

    @Test
    public void aPickedPhotoIsUploadedWithItsKindAndPlaceAndBecomesTheResult() throws Exception {
        // The upload needs a registered user, whose ID also authorizes the server read below.
        String appUserId = registerUser();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(35.68);
        here.setLongitude(139.76);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network provider reports fixed coordinates, which the server must store with the
        // entry.
        shadowOf(locations).simulateLocation(here);

        ShootingFragment fragment = camera(false);
        fragment.plantButton.performClick();
        File picked = jpeg(app.getCacheDir(), "picked.jpg", Color.GREEN);
        // Request code 2 with the file's URI puts the fragment on its gallery path, as the
        // isFromGallery check confirms.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(fragment.isFromGallery);
        assertTrue(fragment.hasPreviewImage);
        idle(0);
        fragment.shutterButton.performClick();
        // The activity finishes only after the upload completes and the result is set, so this
        // waits for the round trip.
        until(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(2, result.getIntExtra("books_kinds", 0));
        assertNotNull(result.getStringExtra("linne_id"));
        // Reads the entry back from the server by the ID in the result, to check what was stored
        // rather than what the app holds.
        String detail = TestHost.http("GET", "/api/v1/books/" + bookId(result), appUserId, null)[1];
        assertTrue(detail, detail.contains("\"latitude\":35.68") && detail.contains("\"longitude\":139.76"));
        assertTrue(detail.contains("\"kinds\":2"));
        // A fresh database starts the count at 0, so one upload gives 1.
        assertEquals(1, fragment.shotsTaken);
        assertEquals("load_photo", EntryScreensTest.lastEvent().name);
    }

    @Test
    public void aCapturedPhotoIsShownThenUploadedFromItsSavedFile() throws Exception {
        registerUser();
        ShootingFragment fragment = camera(false);
        fragment.creatureButton.performClick();
        // The device's capture ends with the cropped JPEG saved in DCIM (here written by the
        // host, which delivers no camera frames), then the capture-completed callback runs.
        fragment.savedFileName = "nanicolens" + System.currentTimeMillis() + ".jpg";
        // The file is written under the name the fragment will look for, in DCIM.
        jpeg(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fragment.savedFileName, Color.BLUE);
        fragment.locationLatch.countDown();
        // Both latches are released first, so the capture-completed path does not wait on them.
        fragment.imageSavedLatch.countDown();
        new CaptureResultCallback(fragment).onCaptureCompleted(null, null, null);
        until(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Kind 1 matches the creature button pressed above.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("books_kinds", 0));
        assertEquals("take_photo", EntryScreensTest.lastEvent().name);
    }

    @Test
    public void theDailyLimitStopsAShotPastIt() throws Exception {
        registerUser();
        ShootingFragment fragment = camera(false);
        // Setting the count to the limit makes the next shot the first one past it.
        fragment.shotsTaken = fragment.dailyLimit;
        fragment.takePicture();
        AlertDialog guest = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guest.isShowing());
        // The guest dialog's positive button starts the sign-in screen.
        guest.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(GatePairActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // As a signed-in member the same limit shows a different message, checked by its text
        // alone.
        fragment.isLoggedIn = true;
        fragment.takePicture();
        AlertDialog member = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(member.isShowing());
        assertEquals(app.getString(R.string.camera_photo_deny_login), ((android.widget.TextView) member.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void uploadErrorsShowTheirMessagesAndCountAShotWhereTheCodeSays() throws Exception {
        registerUser();
        ShootingFragment fragment = camera(false);
        // Each pair is an error code and how many shots it should add; "SE000" is a code outside
        // the named ones and still counts one.
        String[][] cases = {{"SE00018", "0"}, {"SE00019", "1"}, {"SE00020", "1"}, {"SE000", "1"}};
        for (String[] c : cases) {
            int before = fragment.shotsTaken;
            new UploadCallback(fragment).onFailed(new WebApiErrorResponse(c[0], null));
            assertEquals(c[0], before + Integer.parseInt(c[1]), fragment.shotsTaken);
            assertNotNull(c[0], shownDialog(activity));
            // Dismissed and idled, so the next case's dialog is the one found.
            shownDialog(activity).dismiss();
            idle(0);
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        ShootNumber stored = AppDataBase.getInstance(app).shootNumberDao().findByShootDate(today);
        // Starting from 0, the four cases add 0 + 1 + 1 + 1, so the row stored under today's date
        // holds 3.
        assertEquals(3, stored.allowNumber);
        assertEquals(fragment.shotsTaken, stored.allowNumber);

        // No active network makes the app treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        fragment.showErrorDialog("OFFLINE");
        assertEquals(app.getString(R.string.web_api_error_message_offline), shownDialog(activity).message);
    }

    @Test
    public void backReturnsToTheMainScreen() {
        ShootingFragment fragment = camera(false);
        // Going back from a camera shot reports backHome to the main screen.
        fragment.goBack(true, false);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("backHome", false));
        ShootingFragment gallery = camera(false);
        gallery.isFromGallery = true;
        gallery.getView().findViewById(R.id.backButton).performClick();
        // From the gallery path the back button reports repeadCarema instead.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("repeadCarema", false));
    }

    @Test
    public void theCameraLogsOutFromItsUe00001Dialog() throws Exception {
        String appUserId = registerUser();
        // Signing in links the ID on the server; the local flag is then set to match, as the app
        // would after sign-in.
        signIn(appUserId);
        PrefsHelper.setLoggedIn(PrefsHelper.getPrefsEditor(app), true);
        ShootingFragment fragment = camera(false);
        // A UE00001 upload failure opens the dialog that offers logout.
        new UploadCallback(fragment).onFailed(new WebApiErrorResponse("UE00001", null));
        ((AlertDialog) shownDialog(activity).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout goes through the server asynchronously, so the test waits for the local flag to
        // clear.
        until(() -> !PrefsHelper.isLoggedIn(app));
        assertEquals(GatePairActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The server's user record shows the link removed: gidpk is empty.
        assertTrue(TestHost.http("GET", "/api/v1/users", appUserId, null)[1].contains("\"gidpk\":\"\""));
    }
}
