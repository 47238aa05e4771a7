package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        TestHost.prepare();
    }

    @Before
    public void providers() {
        TestHost.startProviders();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(0);
            if (condition.getAsBoolean()) {
                return;
            }
            PAUSE.await(20, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("condition not reached");
    }

    /** Runs what the main looper holds for the next millis milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
