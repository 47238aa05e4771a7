/*
 * Robolectric tests of the consent screen, the parental gate, the login screen and the in-app web
 * pages. Screens are chained through startActivity and startActivityForResult, so the tests take
 * each started intent from the activity's shadow and feed results back with receiveResult instead
 * of running the next screen. Server state is checked through TestHost, and URLs and gate
 * questions come from RemoteConfig. The static helpers shownDialog, correctAnswer and answer are
 * shared with other tests in this package.
 */
package screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import app.agreement.AgreementRegisterCallback;

import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.WebActivity;
import com.bridetra.dev.view.a_main.AgreementActivity;
import com.bridetra.dev.view.a_main.LoginActivity;
import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.bridetra.dev.view.e_menu.GatePairQAJson;
import com.google.gson.Gson;

import dialog.MessageDialogFragment;
import host.AppTest;
import host.TestHost;
import jp.co.bridetra.NANICOLENS.R;

import org.junit.Test;

import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import keystore.AndroidKeyStoreProvider;
import remoteconfig.RemoteConfig;
import security.PrefsHelper;

/** Consent, parental gate, login screen, web pages. */
public class RegistrationTest extends AppTest {
    /**
     * The Robolectric application is used for intents, preferences, strings and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The message dialog the activity or one of its screens shows. */
    static MessageDialogFragment shownDialog(androidx.fragment.app.FragmentActivity activity) {
        // Runs pending main-looper work first, so that a dialog committed asynchronously is
        // attached before the search starts.
        idle(0);
        return find(activity.getSupportFragmentManager());
    }

    /**
     * Searches depth-first through each fragment and its child fragments and returns the first
     * MessageDialogFragment, or null when there is none, so callers can poll for a dialog.
     */
    private static MessageDialogFragment find(androidx.fragment.app.FragmentManager manager) {
        for (androidx.fragment.app.Fragment f : manager.getFragments()) {
            MessageDialogFragment found = f instanceof MessageDialogFragment ? (MessageDialogFragment) f : find(f.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private AgreementActivity consent() {
        // The type and detailCode extras are the values the consent test later expects to be
        // passed on to LoginActivity.
        Intent intent = new Intent(app, AgreementActivity.class).putExtra("type", "info").putExtra("detailCode", "N0002");
        return Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
    }

    @Test
    public void consentRegistersTheAppUserAndOpensLogin() throws Exception {
        AgreementActivity consent = consent();
        assertFalse(consent.nextButton.isEnabled());
        ((CheckBox) consent.findViewById(R.id.checkBox_agreeTerm)).setChecked(true);
        // One checkbox is not enough; the button is enabled only once both terms and privacy are
        // checked.
        assertFalse(consent.nextButton.isEnabled());
        ((CheckBox) consent.findViewById(R.id.checkBox_agreePrivacy)).setChecked(true);
        assertTrue(consent.nextButton.isEnabled());

        consent.nextButton.performClick();
        assertEquals(View.VISIBLE, consent.progressBar.getVisibility());
        Intent[] next = new Intent[1];
        // The array slot lets the lambda keep the intent it took, because getNextStartedActivity
        // removes it from the record.
        until(() -> (next[0] = shadowOf(consent).getNextStartedActivity()) != null);

        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("info", next[0].getStringExtra("type"));
        assertEquals("N0002", next[0].getStringExtra("detailCode"));
        // key_first_start reads false once registration has succeeded; the default of true stands
        // for an unset flag.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_first_start", true));
        String appUserId = PrefsHelper.getAppUserId(app);
        assertFalse(appUserId.isEmpty());
        // The stored ID is accepted by the host, which answers status "200".
        assertEquals("200", TestHost.http("GET", "/api/v1/users?books=1&news=1", appUserId, null)[0]);
    }

    @Test
    public void consentShowsTheErrorsItHandlesAndHidesTheProgressBar() {
        AgreementActivity consent = consent();
        // With no active network, submitting must show the offline message without reaching the
        // host.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        consent.progressBar.setVisibility(View.VISIBLE);
        AgreementActivity.submitAppUser(consent, new java.util.HashMap<>());
        assertEquals(app.getString(R.string.web_api_error_message_offline), shownDialog(consent).message);
        assertEquals(View.INVISIBLE, consent.progressBar.getVisibility());

        String[][] cases = {{"ME00001", app.getString(R.string.web_api_error_message_ME00001)},
                {"SE00005", app.getString(R.string.web_api_error_message_SE00005)},
                {"SE000", app.getString(R.string.web_api_error_message_SE00005)}};
        for (String[] c : cases) {
            // Dismisses the previous dialog and idles, so that shownDialog finds the new one and
            // not a leftover.
            shownDialog(consent).dismiss();
            idle(0);
            consent.progressBar.setVisibility(View.VISIBLE);
            new AgreementRegisterCallback(consent).onFailed(new WebApiErrorResponse(c[0], null));
            assertEquals(c[1], shownDialog(consent).message);
            assertEquals(View.INVISIBLE, consent.progressBar.getVisibility());
        }
        try {
            // A code the callback does not handle throws UnsupportedOperationException; reaching
            // fail() would mean nothing was thrown.
            new AgreementRegisterCallback(consent).onFailed(new WebApiErrorResponse("UNSUPPORTED", null));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // A registration whose ID can't be stored securely says so and stays on the consent.
        shownDialog(consent).dismiss();
        idle(0);
        // Removing the provider makes the secure storage of the returned ID fail; it is
        // reinstalled in finally so that later tests still have it.
        Security.removeProvider("AndroidKeyStore");
        try {
            new AgreementRegisterCallback(consent).onSuccess("{\"app_user_id\":\"U5\"}");
        } finally {
            AndroidKeyStoreProvider.install();
        }
        assertEquals(app.getString(R.string.web_api_error_message_SE00005), shownDialog(consent).message);
        // The first-start flag stays true and no next screen is started, because the registration
        // was not completed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_first_start", true));
        assertNull(shadowOf(consent).getNextStartedActivity());
    }

    static int correctAnswer(String question) {
        // Reads the gate's question list from remote config and finds the entry whose text matches
        // what the gate shows; an unknown question fails the test with an AssertionError carrying
        // that text.
        GatePairQAJson[] questions = new Gson().fromJson(RemoteConfig.getInstance().getString("parental_gate_question"), GatePairQAJson[].class);
        for (GatePairQAJson qa : questions) {
            if (qa.question.equals(question)) {
                return qa.correct_answer;
            }
        }
        throw new AssertionError(question);
    }

    static TextView answer(GatePairActivity gate, int index) {
        // correct_answer is used directly as an index into these four views, so it must lie
        // between 0 and 3.
        return new TextView[]{gate.answer1View, gate.answer2View, gate.answer3View, gate.answer4View}[index];
    }

    @Test
    public void gateAcceptsTheRightAnswerAndRefusesAWrongOne() {
        GatePairActivity gate = Robolectric.buildActivity(GatePairActivity.class).setup().get();
        int right = correctAnswer(gate.questionView.getText().toString());
        assertFalse(answer(gate, 0).getText().toString().isEmpty());
        answer(gate, right).performClick();
        // The right answer sets RESULT_OK and finishes the gate at once.
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        assertTrue(gate.isFinishing());

        // Each wrong index is tried on a fresh gate, whose question may differ, and the index that
        // happens to be right for that gate is skipped.
        for (int wrong = 0; wrong < 4; wrong++) {
            GatePairActivity again = Robolectric.buildActivity(GatePairActivity.class).setup().get();
            int correct = correctAnswer(again.questionView.getText().toString());
            if (wrong == correct) {
                continue;
            }
            answer(again, wrong).performClick();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
            // A wrong answer cancels, shows an alert and keeps the gate open until the alert's
            // positive button is pressed.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(again.isFinishing());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(0);
            assertTrue(again.isFinishing());
        }

        GatePairActivity closed = Robolectric.buildActivity(GatePairActivity.class).setup().get();
        closed.findViewById(R.id.gate_pair_close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        assertTrue(closed.isFinishing());
    }

    @Test
    public void termsAndPrivacyAreOpenedOnlyThroughTheGate() {
        AgreementActivity consent = consent();
        consent.termConfirmButton.performClick();
        idle(0);
        Intent gate = shadowOf(consent).getNextStartedActivity();
        assertEquals(GatePairActivity.class.getName(), gate.getComponent().getClassName());
        // RESULT_OK from the gate leads to WebActivity with the "terms" content.
        shadowOf(consent).receiveResult(gate, Activity.RESULT_OK, null);
        Intent web = shadowOf(consent).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("terms", web.getStringExtra("content"));

        consent.privacyConfirmButton.performClick();
        idle(0);
        gate = shadowOf(consent).getNextStartedActivity();
        // A cancelled gate starts nothing, so the privacy page opens only after a gate that was
        // passed.
        shadowOf(consent).receiveResult(gate, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(consent).getNextStartedActivity());
        consent.privacyConfirmButton.performClick();
        idle(0);
        gate = shadowOf(consent).getNextStartedActivity();
        shadowOf(consent).receiveResult(gate, Activity.RESULT_OK, null);
        Intent view = shadowOf(consent).getNextStartedActivity();
        // Privacy opens as an ACTION_VIEW intent on the remote-config URL, not in WebActivity.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(RemoteConfig.getInstance().getString("privacy_policy_url")), view.getData());
    }

    private LoginActivity login() {
        Intent intent = new Intent(app, LoginActivity.class).putExtra("type", "infolist").putExtra("detailCode", "");
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void loginAndRegisterGoThroughTheGateToTheWebPagesThenMain() {
        // Each row holds the button, the gate's request code and the web page's request code;
        // contents[i] is the web content expected for row i.
        int[][] flows = {{R.id.button_bridetra_id_login, 1, 3}, {R.id.button_bridetra_id_new_register, 2, 4}};
        String[] contents = {"login", "new_register"};
        for (int i = 0; i < 2; i++) {
            LoginActivity login = login();
            login.findViewById(flows[i][0]).performClick();
            ShadowActivity.IntentForResult gate = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(GatePairActivity.class.getName(), gate.intent.getComponent().getClassName());
            assertEquals(flows[i][1], gate.requestCode);
            shadowOf(login).receiveResult(gate.intent, Activity.RESULT_OK, null);
            ShadowActivity.IntentForResult web = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(contents[i], web.intent.getStringExtra("content"));
            assertEquals(flows[i][2], web.requestCode);
            // RESULT_OK from the web page starts MainActivity with the forwarded type and finishes
            // the login screen.
            shadowOf(login).receiveResult(web.intent, Activity.RESULT_OK, null);
            Intent main = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("infolist", main.getStringExtra("type"));
            assertTrue(login.isFinishing());
        }
        LoginActivity skipped = login();
        // Skip goes straight to MainActivity without passing the gate.
        skipped.findViewById(R.id.button_login_skip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginShowsTheWebLoginErrorOnce() {
        // The flag is set before the activity is created; showing the message clears it, so it
        // appears only once.
        PrefsHelper.setWebLoginError(PrefsHelper.getPrefsEditor(app), true);
        LoginActivity login = login();
        MessageDialogFragment dialog = shownDialog(login);
        assertEquals(app.getString(R.string.dialog_message_web_login_error), dialog.message);
        assertFalse(PrefsHelper.isWebLoginError(app));
    }

    private WebActivity web(String content) {
        return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("content", content)).setup().get();
    }

    @Test
    public void webPagesLoadTheirRemoteConfigUrls() throws Exception {
        PrefsHelper.initEncryptedPrefs(app, true);
        // The stored app user ID "U9" is what the login and register URLs carry as their state
        // parameter.
        PrefsHelper.encryptedPrefs.edit().putString("key_app_user_id", "U9").commit();
        // Each row holds the content, the remote-config key and the expected suffix; only login
        // and register carry the state.
        String[][] pages = {{"login", "gakkenid_login_url", "&state=U9"}, {"new_register", "gakkenid_register_url", "&state=U9"},
                {"terms", "user_policy_url", ""}, {"tutorial", "app_usage_url", ""}};
        for (String[] page : pages) {
            WebActivity web = web(page[0]);
            // The WebView shadow records the last URL it loaded, which is what gets compared here.
            assertEquals(RemoteConfig.getInstance().getString(page[1]) + page[2], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            web.findViewById(R.id.backButton).performClick();
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void signingInThroughTheWebPageEndsTheLogin() throws Exception {
        // Registers an app user directly on the host with a form body and takes app_user_id from
        // the JSON reply.
        String appUserId = new Gson().fromJson(TestHost.http("POST", "/api/v1/users", null, "os=android&fcm_token=")[1], com.bridetra.dev.service.AppUserRegisterResponse.class).app_user_id;
        PrefsHelper.initEncryptedPrefs(app, true);
        PrefsHelper.encryptedPrefs.edit().putString("key_app_user_id", appUserId).commit();
        WebActivity web = web("login");
        WebView view = web.findViewById(R.id.webView);
        String page = shadowOf(view).getLastLoadedUrl();
        // The sign-in page answers with where it sends the browser next.
        String next = TestHost.http("GET", page.substring("https://api-server.example".length()), null, null)[1];
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A part of the page that fails to load does not end the login.
        client.onReceivedError(view, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://api-server.example/favicon.ico"); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_FILE_NOT_FOUND; }
            @Override public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        });
        assertFalse(web.isFinishing());
        // Finishing on the redirect URL completes the sign-in: the app becomes logged in, the home
        // transition and sendto flags are set, and the page returns RESULT_OK and finishes.
        client.onPageFinished(view, next);

        assertTrue(PrefsHelper.isLoggedIn(app));
        assertTrue(PrefsHelper.isTransitionHome(app));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("key_is_bridetra_sendto_tdlogin", false));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
        // The host now shows the user's gidpk beginning with "G".
        assertTrue(TestHost.http("GET", "/api/v1/users?books=1&news=1", appUserId, null)[1].contains("\"gidpk\":\"G"));
    }

    @Test
    public void aRefusedSignInMarksTheLoginError() {
        WebActivity web = web("login");
        WebView view = web.findViewById(R.id.webView);
        // Finishing directly on the relay path, without a sign-in, sets the web-login error flag
        // that LoginActivity later shows, and cancels the page.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://api-server.example/web/login/relayGidAuth");
        assertTrue(PrefsHelper.isWebLoginError(app));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
    }
}
