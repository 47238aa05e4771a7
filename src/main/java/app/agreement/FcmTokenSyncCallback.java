/*
 * Receives a fetched FCM token for the home screen and uploads it only when it differs from the
 * token saved under key_fcm_token in the default preferences. If the fragment reports being
 * offline, it sends result message 1 with errorCode OFFLINE and hides the progress bar. Otherwise
 * it sends a PUT to the app-user endpoint, and FcmTokenUploadCallback completes the work.
 */
package app.agreement;

import android.os.Bundle;
import android.view.View;

import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.a_main.HomeFragment;

import java.util.HashMap;

import androidx.preference.PreferenceManager;
import messaging.TokenFetcher;

/**
 * FcmToken取得後のコールバック
 */
public class FcmTokenSyncCallback implements TokenFetcher.TokenListener {
    public final HomeFragment fragment;

    public FcmTokenSyncCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String fcmToken) {
        // 保存済みのトークンと異なる場合のみサーバへ送る
        if (!fcmToken.equals(PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).getString("key_fcm_token", ""))) {
            if (fragment.isOffline()) {
                Bundle bundle = new Bundle();
                bundle.putString("errorCode", "OFFLINE");
                fragment.sendResultMessage(1, bundle);

                // プログレスバー非表示
                fragment.progressBar.setVisibility(View.INVISIBLE);
            } else {
                HashMap<String, String> postData = new HashMap<>();
                postData.put("fcm_token", fcmToken);

                WebApiTaskExecutor webApiTaskExecutor = new WebApiTaskExecutor(fragment.getContext(), WebApiUtil.setAppUser(), "PUT", postData, new FcmTokenUploadCallback(fragment, fcmToken));
                webApiTaskExecutor.execute();
            }
        }
    }

    @Override
    public void onNoToken() {}
}
