/*
 * Common base for the app's Robolectric tests. Before each class the host is prepared. Before each
 * test, Firebase's provider is started and the static state a new process would not have is
 * cleared. Static helpers register and sign in users and upload entries straight against the local
 * web API server, and run the main looper until a condition holds. Subclasses use these to set up
 * server-side state before building a screen.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.bridetra.dev.data.db.AppDataBase;
import com.bridetra.dev.service.AppUserRegisterResponse;
import com.bridetra.dev.service.WebApiTaskQueueExecutor;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import security.PrefsHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Base64;

import javax.imageio.ImageIO;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the host is prepared before the app starts, and the main looper can be
 * run while the app's background work (web API calls) completes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // Waits really pass time: Robolectric turns sleeps in test code into clock advances.
    private static final CountDownLatch PAUSE = new CountDownLatch(1);
    @BeforeClass
    public static void host() throws Exception {
        // Runs once per test class; prepare itself starts the server only when nothing is
        // listening yet.
        TestHost.prepare();
    }

    @Before
    public void providers() throws Exception {
        TestHost.startProviders();
        // The app keeps its database in a static field; each test starts with the one of its own
        // app, as a new install does.
        Field database = AppDataBase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) {
            ((AppDataBase) database.get(null)).close();
            database.set(null, null);
        }
        // So is the thumbnail queue, which a new process starts empty.
        WebApiTaskQueueExecutor.instance = null;
    }

    /**
     * An app user registered with the web API stand-in and stored as the app does after consent.
     */
    public static String registerUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The empty fcm_token means the user is registered without a messaging token; the response
        // body is JSON holding app_user_id.
        String body = TestHost.http("POST", "/api/v1/users", null, "os=android&fcm_token=")[1];
        String appUserId = new Gson().fromJson(body, AppUserRegisterResponse.class).app_user_id;
        PrefsHelper.initEncryptedPrefs(app, true);
        // commit writes synchronously, so a screen built right after this already sees the user ID
        // and the cleared first-start flag.
        PrefsHelper.encryptedPrefs.edit().putString("key_app_user_id", appUserId).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_first_start", false).commit();
        return appUserId;
    }

    /** The user signs in with an ID through the sign-in page (the stand-in links a new ID). */
    public static void signIn(String appUserId) throws Exception {
        TestHost.http("GET", "/web/login?client=app&state=" + appUserId, null, null);
    }

    /** A picture-book entry of the given kind, uploaded for the user as the camera does. */
    public static String[] uploadBook(String appUserId, int kinds) throws Exception {
        // A new BufferedImage has all pixels zero, so the upload is a black 64 by 48 JPEG.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // The MIME encoder breaks lines, so the text is URL-encoded to carry newlines and symbols
        // safely in the form body.
        String base64 = URLEncoder.encode(Base64.getMimeEncoder().encodeToString(jpeg.toByteArray()), "UTF-8");
        return TestHost.http("POST", "/api/v1/books", appUserId, "image=" + base64 + "&kinds=" + kinds
                + "&date_taken=1700000000&latitude=0&longitude=0&location=");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Each pass runs due looper tasks, checks the condition, then waits 20 ms of real time;
        // 500 passes give the ten seconds.
        for (int i = 0; i < 500; i++) {
            // Zero runs only tasks already due, without moving the clock, so queued work that has
            // a delay is not rushed.
            idle(0);
            if (condition.getAsBoolean()) {
                return;
            }
            PAUSE.await(20, TimeUnit.MILLISECONDS);
        }
        // Thrown as an AssertionError, so a timeout reports as a test failure rather than an
        // error.
        throw new AssertionError("condition not reached");
    }

    /** Runs what the main looper holds for the next millis milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
