/*
 * Drives the main screen and the screens and services around it against the test host. One group
 * switches tabs, follows deep-link extras and feeds camera results back. Another group covers the
 * home fragment's counts, news summary, token sync and errors. The settings menu and its gated
 * pages, logout from home and from settings, and push messages and new tokens from PushService are
 * covered too. The static helpers main, destination and shown build a MainActivity and read its
 * navigation state, and NewsTest reuses them. Most tests call registerUser first so the screens
 * have a user to load.
 */
package screens;

import static screens.EntryScreensTest.lastEvent;
import static screens.RegistrationTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import app.agreement.FcmTokenSyncCallback;

import com.appsflyer.AppsFlyerLib;
import com.bridetra.dev.service.PushService;
import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.ShootingActivity;
import com.bridetra.dev.view.SplashActivity;
import com.bridetra.dev.view.WebActivity;
import com.bridetra.dev.view.a_main.HomeFragment;
import com.bridetra.dev.view.c_info.NewsFragment;
import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.messaging.RemoteMessage;

import host.AppTest;
import host.TestHost;
import jp.co.bridetra.NANICOLENS.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import remoteconfig.RemoteConfig;
import security.PrefsHelper;

/** Main screen, home, settings, push messages, logout from home. */
public class MainScreenTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start, resume and visible, so the returned screen
     * is ready for clicks.
     */
    static MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Returns the id of the nav controller's current destination on nav_host_fragment, so it can
     * be compared with the R.id.navigation_* ids.
     */
    static int destination(MainActivity main) {
        return Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    static Fragment shown(MainActivity main) {
        // Idles the main looper first so a navigation that was just triggered has committed its
        // fragment before it is looked up.
        idle(0);
        NavHostFragment host = (NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The NavHostFragment's child manager holds the shown destination as its primary
        // navigation fragment.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void mainSwitchesTabsAndOpensTheCamera() throws Exception {
        registerUser();
        MainActivity main = main(new Intent(app, MainActivity.class));
        assertEquals(R.id.navigation_home, destination(main));
        assertTrue(main.homeTab.isSelected());

        main.cyrozoTab.performClick();
        assertEquals(R.id.navigation_cyrozoList, destination(main));
        assertTrue(main.cyrozoTab.isSelected());
        assertFalse(main.homeTab.isSelected());
        main.homeTab.performClick();
        assertEquals(R.id.navigation_home, destination(main));
        assertTrue(main.homeTab.isSelected());

        main.cameraTab.performClick();
        // The camera opens for a result with request code 3, the code that the camera-result test
        // feeds back.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShootingActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(3, camera.requestCode);
        assertTrue(main.cameraTab.isSelected());
    }

    @Test
    public void mainOpensNewsFromItsDeepLinks() throws Exception {
        registerUser();
        // Type "info" with a detailCode deep-links to that news item and marks it as pushed, while
        // type "infolist" opens the list.
        MainActivity detail = main(new Intent(app, MainActivity.class).putExtra("type", "info").putExtra("detailCode", "N0003"));
        assertEquals(R.id.navigation_newsDetail, destination(detail));
        NewsFragment news = (NewsFragment) shown(detail);
        assertEquals("N0003", news.infoCode);
        assertTrue(news.pushed);
        MainActivity list = main(new Intent(app, MainActivity.class).putExtra("type", "infolist"));
        assertEquals(R.id.navigation_newsList, destination(list));
    }

    @Test
    public void mainHandlesWhatTheCameraReturns() throws Exception {
        registerUser();
        MainActivity main = main(new Intent(app, MainActivity.class));
        // Starting on the cyrozo tab shows that the backHome result switches tabs instead of
        // leaving the current one in place.
        main.cyrozoTab.performClick();
        main.cameraTab.performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // Even a cancelled result returns to home when backHome is true.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, new Intent().putExtra("backHome", true));
        assertEquals(R.id.navigation_home, destination(main));
        assertTrue(main.homeTab.isSelected());

        main.cameraTab.performClick();
        camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // The extra name "repeadCarema" is spelled the way the activity reads it, and it makes the
        // activity reopen the camera at once with request code 3.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, new Intent().putExtra("repeadCarema", true));
        ShadowActivity.IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3, again.requestCode);

        // A successful shot carrying cyrozoId "B1" navigates to cyrozo detail, whose arguments
        // hold that id and mIsFromCamera true.
        Intent shot = new Intent().putExtra("cyrozoId", "B1").putExtra("isFromCyrozoList", false).putExtra("linne_id", "L1").putExtra("books_kinds", 1);
        shadowOf(main).receiveResult(again.intent, Activity.RESULT_OK, shot);
        assertEquals(R.id.navigation_cyrozoDetail, destination(main));
        Bundle args = shown(main).getArguments();
        assertEquals("B1", args.getString("cyrozoId"));
        assertTrue(args.getBoolean("mIsFromCamera"));
    }

    private static String text(Fragment fragment, int id) {
        // requireView throws while the fragment has no view, so callers only use this after
        // shown().
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheUsersCountsAndTheNewestNews() throws Exception {
        String appUserId = registerUser();
        // Two books of kind 1 and one of kind 2 give the counts asserted below: all 3, insect 2,
        // plant 1, bird 0.
        uploadBook(appUserId, 1);
        uploadBook(appUserId, 1);
        uploadBook(appUserId, 2);
        MainActivity main = main(new Intent(app, MainActivity.class));
        HomeFragment home = (HomeFragment) shown(main);
        // The counts arrive asynchronously, and an empty text means the user info has not come
        // back yet.
        until(() -> !text(home, R.id.home_cyrozo_all_count).isEmpty());
        assertEquals("3", text(home, R.id.home_cyrozo_all_count));
        assertEquals("2", text(home, R.id.home_cyrozo_insect_count));
        assertEquals("1", text(home, R.id.home_cyrozo_plant_count));
        assertEquals("0", text(home, R.id.home_cyrozo_bird_count));
        // Five unread news items for the new user give an unread count of "5".
        assertEquals("5", text(home, R.id.text_item_home_news_no_read_count));
        // Only the yyyy/MM/dd shape of the latest news date is checked, not its value.
        assertTrue(text(home, R.id.text_item_home_news_latest_day).matches("\\d{4}/\\d{2}/\\d{2}"));
        assertEquals("A-7", lastEvent().record.get("screen_id"));

        // Tapping the latest summary opens detail for the code that home keeps in newsCode.
        home.newsView.latestSummaryView.performClick();
        assertEquals(R.id.navigation_newsDetail, destination(main));
        assertEquals(home.newsCode, ((NewsFragment) shown(main)).infoCode);
    }

    @Test
    public void homeSendsANewTokenAndKeepsIt() throws Exception {
        registerUser();
        HomeFragment home = (HomeFragment) shown(main(new Intent(app, MainActivity.class)));
        // The callback is driven directly with a token, and the test passes once that token is
        // stored under key_fcm_token.
        new FcmTokenSyncCallback(home).onSuccess("token-2");
        until(() -> "token-2".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("key_fcm_token", "")));
    }

    @Test
    public void homeShowsItsErrors() throws Exception {
        registerUser();
        MainActivity main = main(new Intent(app, MainActivity.class));
        HomeFragment home = (HomeFragment) shown(main);
        // Waiting for the first load keeps its late result from overwriting what the offline load
        // shows.
        until(() -> !text(home, R.id.home_cyrozo_all_count).isEmpty());
        // Null active network info makes the app treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.loadUserInfo();
        assertEquals(app.getString(R.string.web_api_error_message_offline), shownDialog(main).message);
        // After the failed load the latest-day field falls back to the home_no_news text.
        assertEquals(app.getString(R.string.home_no_news), text(home, R.id.text_item_home_news_latest_day));
    }

    @Test
    public void homeMenuOpensTheSettings() throws Exception {
        registerUser();
        MainActivity main = main(new Intent(app, MainActivity.class));
        shown(main).requireView().findViewById(R.id.home_menu_btn).performClick();
        assertEquals(SettingMenuActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeLogsOutFromTheUe00001Dialog() throws Exception {
        String appUserId = registerUser();
        // The logged-in flag and account id "G1" are set locally and signIn links the user on the
        // host, so logout has state to clear in both places.
        PrefsHelper.setLoggedIn(PrefsHelper.getPrefsEditor(app), true);
        PrefsHelper.setAccountId(app, "G1");
        signIn(appUserId);
        MainActivity main = main(new Intent(app, MainActivity.class));
        HomeFragment home = (HomeFragment) shown(main);
        until(() -> !text(home, R.id.home_cyrozo_all_count).isEmpty());
        Bundle ue = new Bundle();
        ue.putString("errorCode", "UE00001");
        // Message 3 with errorCode UE00001 raises a dialog whose positive button logs out.
        home.sendResultMessage(3, ue);
        idle(0);
        shownDialog(main).positiveListener.onClick(null, 0);
        until(() -> !PrefsHelper.isLoggedIn(app));
        assertEquals("", PrefsHelper.getAccountId(app));
        assertEquals("logout_bridetra_id", lastEvent().name);
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GatePairActivity.class.getName(), gate.intent.getComponent().getClassName());
        // Element 1 of the TestHost reply is read as the user JSON, and an empty gidpk shows that
        // the host link was removed as well.
        assertTrue(TestHost.http("GET", "/api/v1/users", appUserId, null)[1].contains("\"gidpk\":\"\""));
    }

    private SettingMenuActivity settings() {
        return Robolectric.buildActivity(SettingMenuActivity.class).setup().get();
    }

    @Test
    public void settingsOpenTheirPagesBehindTheGate() {
        SettingMenuActivity menu = settings();
        // Tutorial and terms pass the gate with request code 2 and then open WebActivity with a
        // content extra that names the page.
        int[] items = {R.id.setting_menu_tutorial, R.id.setting_menu_terms};
        String[] contents = {"tutorial", "terms"};
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            ShadowActivity.IntentForResult gate = shadowOf(menu).getNextStartedActivityForResult();
            assertEquals(2, gate.requestCode);
            // A RESULT_OK from the gate is enough to continue, and null data is accepted.
            shadowOf(menu).receiveResult(gate.intent, Activity.RESULT_OK, null);
            ShadowActivity.IntentForResult web = shadowOf(menu).getNextStartedActivityForResult();
            assertEquals(WebActivity.class.getName(), web.intent.getComponent().getClassName());
            assertEquals(contents[i], web.intent.getStringExtra("content"));
        }
        // Policy and contact pass the gate with request code 1 and then set menu.url to the
        // matching remote config value.
        int[] links = {R.id.setting_menu_policy, R.id.setting_menu_contact};
        String[] keys = {"privacy_policy_url", "contact_us_url"};
        for (int i = 0; i < links.length; i++) {
            menu.findViewById(links[i]).performClick();
            ShadowActivity.IntentForResult gate = shadowOf(menu).getNextStartedActivityForResult();
            assertEquals(1, gate.requestCode);
            shadowOf(menu).receiveResult(gate.intent, Activity.RESULT_OK, null);
            // The next two started intents are dequeued without being checked, and only menu.url
            // is asserted.
            shadowOf(menu).getNextStartedActivity();
            shadowOf(menu).getNextStartedActivity();
            assertEquals(RemoteConfig.getInstance().getString(keys[i]), menu.url);
        }
        menu.findViewById(R.id.setting_menu_license).performClick();
        assertEquals(OssLicensesMenuActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The last recorded event carries screen id E-6.
        assertEquals("E-6", lastEvent().record.get("screen_id"));
    }

    @Test
    public void settingsLogOutAfterAsking() throws Exception {
        String appUserId = registerUser();
        signIn(appUserId);
        PrefsHelper.setLoggedIn(PrefsHelper.getPrefsEditor(app), true);
        PrefsHelper.setAccountId(app, "G1");
        SettingMenuActivity menu = settings();
        menu.loginLogoutButton.performClick();
        // The logout button first shows a question dialog, and only its positive button continues.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !PrefsHelper.isLoggedIn(app));
        assertEquals("", PrefsHelper.getAccountId(app));
        // Logout also clears the AppsFlyer customer user id, sets the transition-home flag and
        // finishes the menu.
        assertEquals("", AppsFlyerLib.getInstance().customerUserId);
        assertTrue(PrefsHelper.isTransitionHome(app));
        assertTrue(menu.isFinishing());
        assertTrue(TestHost.http("GET", "/api/v1/users", appUserId, null)[1].contains("\"gidpk\":\"\""));
    }

    @Test
    public void settingsLoginStartsTheGateWhenLoggedOut() {
        SettingMenuActivity menu = settings();
        menu.loginLogoutButton.performClick();
        // When logged out, the same button sets webContent to "login" and opens the gate with
        // request code 2, the code used for tutorial and terms.
        assertEquals("login", menu.webContent);
        assertEquals(2, shadowOf(menu).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Builds a message from data keys, leaving type out when it is null so that the no-type case
     * can be sent.
     */
    private static RemoteMessage push(String type) {
        Bundle data = new Bundle();
        data.putString("notificationTitle", "New plants");
        data.putString("notificationBody", "Twenty plants were added.");
        if (type != null) {
            data.putString("type", type);
        }
        data.putString("detailCode", "N0004");
        return new RemoteMessage(data);
    }

    @Test
    public void aPushMessageNotifiesAndItsTapOpensTheNews() throws Exception {
        registerUser();
        // The splash runs first because it creates the notification channel that the service posts
        // on.
        Robolectric.buildActivity(SplashActivity.class).setup();
        PushService service = Robolectric.buildService(PushService.class).create().get();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        service.onMessageReceived(push(null));
        // A message without a type posts no notification.
        assertEquals(0, shadowOf(manager).size());

        service.onMessageReceived(push("info"));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_channel_id), notification.getChannelId());
        // The notification's content intent leads back through the splash screen rather than
        // straight to Main.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        // Starting the splash with the saved intent and waiting past its delay follows the same
        // path as a real tap, which here reaches Main and then news N0004.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        idle(1600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = main(next);
        assertEquals(R.id.navigation_newsDetail, destination(main));
        assertEquals("N0004", ((NewsFragment) shown(main)).infoCode);
    }

    @Test
    public void aNewTokenIsSentOnceRegistered() throws Exception {
        String appUserId = registerUser();
        PushService service = Robolectric.buildService(PushService.class).create().get();
        // onNewToken stores the token and hands it to AppsFlyer as the uninstall token, and the
        // wait on the pref covers any asynchronous step.
        service.onNewToken("token-9");
        until(() -> "token-9".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("key_fcm_token", "")));
        assertEquals("token-9", AppsFlyerLib.getInstance().uninstallToken);
    }
}
