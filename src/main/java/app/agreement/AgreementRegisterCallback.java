/*
 * Handles the web API result of registering an app user from the agreement screen. On success it
 * parses the JSON with Gson, saves the returned app user ID in encrypted preferences, turns off
 * the first-start flag in plain preferences, and then opens the login screen, passing on the
 * activity's type and detailCode before finishing the activity. On failure it maps known error
 * codes to error dialogs on the same activity. The flag is written only after the encrypted save
 * succeeds, so a failed save leaves registration open to retry.
 */
package app.agreement;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.bridetra.dev.service.AppUserRegisterResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.view.a_main.AgreementActivity;
import com.bridetra.dev.view.a_main.LoginActivity;

import java.io.IOException;
import java.security.GeneralSecurityException;

import jp.co.bridetra.NANICOLENS.R;

import security.PrefsHelper;
import com.google.gson.Gson;

/**
 * アプリユーザ登録処理コールバック
 */
public class AgreementRegisterCallback implements WebApiTaskExecutor.OperateWebApiCallback {
    public final AgreementActivity activity;

    public AgreementRegisterCallback(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailed(WebApiErrorResponse response) {
        // error_code must be non-null because equals is called on it; the "UNSUPPORTED" code is
        // thrown as an exception instead of being shown.
        if (response.error_code.equals("UNSUPPORTED")) {
            throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
        }
        // "SE00005" and "SE000" share one message, and any code not listed here shows nothing to
        // the user.
        switch (response.error_code) {
            case "ME00001":
                activity.showErrorDialog(activity.getString(R.string.web_api_error_message_ME00001));
                break;
            case "SE00005":
            case "SE000":
                activity.showErrorDialog(activity.getString(R.string.web_api_error_message_SE00005));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String jsonString) {
        AppUserRegisterResponse appUserRegisterResponse = new Gson().fromJson(jsonString, AppUserRegisterResponse.class);
        // Gson returns null for empty JSON text, and in that case the callback stops without
        // storing anything or leaving the screen.
        if (appUserRegisterResponse == null) {
            return;
        }

        // The editor is taken here but is committed only after the secure write below succeeds.
        SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(activity);

        // アプリユーザIDをSecurePreferencesに保存
        try {
            // If secure storage cannot be set up, an error is shown and the first-start flag
            // stays on, so the user can register again.
            PrefsHelper.initEncryptedPrefs(activity, Boolean.TRUE);
            // encryptedPrefs is a shared static field that initEncryptedPrefs fills, so the init
            // call must come first.
            SharedPreferences.Editor secureEditor = PrefsHelper.encryptedPrefs.edit();
            secureEditor.putString("key_app_user_id", appUserRegisterResponse.app_user_id);
            secureEditor.apply();
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            activity.showErrorDialog(activity.getString(R.string.web_api_error_message_SE00005));
            return;
        }

        // 初回起動フラグをオフにする
        editor.putBoolean("key_first_start", false);
        // commit writes synchronously, so the flag is on disk before the login screen starts.
        editor.commit();

        // ログイン画面
        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        intent.putExtra("type", activity.type);
        intent.putExtra("detailCode", activity.detailCode);
        activity.startActivity(intent);
        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.finish();
    }
}
