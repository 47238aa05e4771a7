/*
 * A Robolectric test that follows the launcher activity through the screens the app opens by
 * itself. Each screen is built and run for a while, then whatever activity it started becomes the
 * next screen. The run stops after ten screens or at a screen that starts nothing. The host must
 * be prepared once before the test, because the app's screens call the local web API server.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: launches the manifest's launcher activity under Robolectric, lets it open the
 * screens it opens on its own, and writes a screenshot of each to target/screens/.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @BeforeClass
    public static void host() throws Exception {
        TestHost.prepare();
    }

    @Test
    public void start() throws Exception {
        // Firebase's init provider has to run before the first activity is built, because
        // Robolectric does not start manifest providers.
        TestHost.startProviders();
        File screens = new File("target/screens");
        screens.mkdirs();
        // The launcher intent comes from the manifest, as a device's home screen would resolve it;
        // if there is none, the loop never runs.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            // setup() takes the activity through create, start and resume, so its first looper
            // tasks are already queued.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Cleared so the inner loop can tell whether this screen started another one.
            intent = null;
            // The screen runs on its own for up to five seconds, until it opens another one.
            for (int step = 0; step < 50 && intent == null; step++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // A real wait as well, so background threads such as web calls can finish while
                // looper time moves on. 50 steps at 100 ms of looper time give the five seconds.
                new CountDownLatch(1).await(20, TimeUnit.MILLISECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
            View view = activity.getWindow().getDecorView();
            // The size follows the configured qualifiers: 360 by 640 dp at xhdpi (2x) is 720 by
            // 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // %02d pads the screen number, so the third screen of a class X is saved as 03-X.png
            // and the files sort in visit order.
            String name = String.format("%02d-%s.png", screen, activity.getClass().getSimpleName());
            try (FileOutputStream out = new FileOutputStream(new File(screens, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen " + name);
        }
    }
}
