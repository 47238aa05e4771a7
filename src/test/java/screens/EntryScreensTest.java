/*
 * Checks what the app does from launch until the user leaves the entry screens. It covers the
 * app's own start event and the splash screen's delay, which routes to the walkthrough on a first
 * start and to the main screen afterwards. It also covers paging through the walkthrough's four
 * pages and handing off to the agreement screen. The tests share the Robolectric application and
 * the Analytics and AppsFlyer singletons. The lastEvent helper is also used by the other screen
 * tests to read the newest analytics event.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;

import analytics.Analytics;

import com.appsflyer.AppsFlyerLib;
import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.SplashActivity;
import com.bridetra.dev.view.a_main.AgreementActivity;
import com.bridetra.dev.view.walkThrough.WalkThroughActivity;

import host.AppTest;
import jp.co.bridetra.NANICOLENS.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import security.PrefsHelper;

/** App start, splash and walkthrough. */
public class EntryScreensTest extends AppTest {
    /**
     * The Robolectric application; prefs, system services and the explicit onCreate call all go
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the newest entry of the Analytics singleton's event list, so a test sees whatever the
     * code under test recorded last; it fails with an index error when no event has been recorded.
     */
    static Analytics.Event lastEvent() {
        return Analytics.getInstance().events.get(Analytics.getInstance().events.size() - 1);
    }

    @Test
    public void appStartSetsUpAnalyticsAndAppsFlyerAndRecordsStartWithStoredIds() throws Exception {
        PrefsHelper.setAccountId(app, "G7");
        PrefsHelper.initEncryptedPrefs(app, true);
        PrefsHelper.encryptedPrefs.edit().putString("key_app_user_id", "U1").commit();
        // Cleared first so the assertion below can only pass if onCreate started AppsFlyer itself.
        AppsFlyerLib.getInstance().started = false;

        // onCreate runs again by hand after the prefs are seeded, so the start event picks up "G7"
        // as gidpk from the account id and "U1" as app_user_id from the encrypted prefs.
        app.onCreate();

        assertEquals("l0_app_nanikolens", Analytics.getInstance().projectName);
        assertTrue(Analytics.getInstance().appLifecycleEventEnabled);
        assertTrue(AppsFlyerLib.getInstance().started);
        Analytics.Event start = lastEvent();
        assertEquals("start_app", start.name);
        assertEquals("G7", start.record.get("gidpk"));
        assertEquals("U1", start.record.get("app_user_id"));
        assertNotNull(start.record.get("record_uuid"));
        assertTrue(start.sent);
    }

    @Test
    public void splashCreatesChannelAndOpensWalkThroughAfterDelayOnFirstStart() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getString(R.string.notification_channel_id)));
        assertEquals("screen_view", lastEvent().name);
        assertEquals("A-0", lastEvent().record.get("screen_id"));
        // The two waits bracket the splash delay: nothing has started at 1400 ms and the
        // walkthrough has started by 1600 ms, so the delay lies in between.
        idle(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(WalkThroughActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainOnLaterStart() {
        // With key_first_start false the splash skips the walkthrough and routes to MainActivity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_first_start", false).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Leaving the splash before its delay opens nothing; coming back waits once more.
        idle(500);
        controller.pause().stop();
        idle(1600);
        assertNull(shadowOf(splash).getNextStartedActivity());
        controller.restart().resume();
        idle(1600);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The second read is null, so the restarted splash started Main exactly once and the
        // stopped one started nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void walkThroughMovesBetweenItsFourPagesAndStartsTheConsent() {
        // These extras are checked at the end to be passed on unchanged to the agreement screen.
        Intent intent = new Intent(app, WalkThroughActivity.class).putExtra("type", "info").putExtra("detailCode", "N0001");
        WalkThroughActivity walk = Robolectric.buildActivity(WalkThroughActivity.class, intent).setup().get();
        assertEquals(4, walk.pollingView.adapter.getCount());
        // On page 0 the previous button is INVISIBLE, so it keeps its space, while start stays
        // GONE until the last page.
        assertEquals(View.INVISIBLE, walk.previousButton.getVisibility());
        assertEquals(View.GONE, walk.startButton.getVisibility());

        walk.nextButton.performClick();
        assertEquals(1, walk.pollingView.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, walk.previousButton.getVisibility());
        // Two more clicks from page 1 reach index 3, the last of four pages, where start replaces
        // next.
        walk.nextButton.performClick();
        walk.nextButton.performClick();
        assertEquals(3, walk.pollingView.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, walk.startButton.getVisibility());
        assertEquals(View.GONE, walk.nextButton.getVisibility());
        walk.previousButton.performClick();
        assertEquals(2, walk.pollingView.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, walk.nextButton.getVisibility());

        walk.startButton.performClick();
        Intent next = shadowOf(walk).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("info", next.getStringExtra("type"));
        assertEquals("N0001", next.getStringExtra("detailCode"));
        assertTrue(walk.isFinishing());
    }

    @Test
    public void walkThroughOpensOnItsLastPageWhenAsked() {
        // isSetLastPage opens directly on index 3 and gives the same button states as paging there
        // by hand.
        Intent intent = new Intent(app, WalkThroughActivity.class).putExtra("isSetLastPage", true);
        WalkThroughActivity walk = Robolectric.buildActivity(WalkThroughActivity.class, intent).setup().get();
        assertEquals(3, walk.pollingView.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, walk.startButton.getVisibility());
        assertEquals(View.VISIBLE, walk.previousButton.getVisibility());
        assertEquals(View.GONE, walk.nextButton.getVisibility());
    }
}
