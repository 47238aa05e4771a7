/*
 * Takes the outcome of a push token fetch and, in both cases, sends an app-user body through
 * AgreementActivity.submitAppUser; only a received token is also stored in preferences first.
 */
package app.agreement;

import com.bridetra.dev.view.a_main.AgreementActivity;

import java.util.HashMap;

import messaging.TokenFetcher;

import security.PrefsHelper;

public class FcmTokenCallback implements TokenFetcher.TokenListener {
    public final AgreementActivity activity;

    public FcmTokenCallback(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String token) {
        PrefsHelper.setFcmToken(PrefsHelper.getPrefsEditor(activity), token);
        HashMap<String, String> body = new HashMap<>();
        body.put("os", "android");
        body.put("fcm_token", token);
        AgreementActivity.submitAppUser(activity, body);
    }

    @Override
    public void onNoToken() {
        // Without a token the body still carries both keys, so submitAppUser gets the same shape
        // on either path.
        HashMap<String, String> body = new HashMap<>();
        body.put("os", "android");
        body.put("fcm_token", "");
        AgreementActivity.submitAppUser(activity, body);
    }
}
