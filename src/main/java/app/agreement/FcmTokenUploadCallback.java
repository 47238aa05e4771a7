/*
 * Completes the FCM token PUT that FcmTokenSyncCallback starts. A failure passes the server's
 * error code to the fragment as result message 1. A success saves the token through PrefsHelper,
 * so the next sync skips a token that has not changed. Both paths hide the progress bar.
 */
package app.agreement;

import android.os.Bundle;
import android.view.View;

import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.view.a_main.HomeFragment;

import security.PrefsHelper;

/**
 * アプリユーザ情報更新コールバック
 * fcmTokenをアップロードする
 */
public class FcmTokenUploadCallback implements WebApiTaskExecutor.OperateWebApiCallback {
    public final HomeFragment fragment;
    public final String fcmToken;

    public FcmTokenUploadCallback(HomeFragment fragment, String fcmToken) {
        this.fragment = fragment;
        this.fcmToken = fcmToken;
    }

    @Override
    public void onFailed(WebApiErrorResponse response) {
        // error_code must be non-null, and the "UNSUPPORTED" code is thrown instead of being
        // reported to the fragment.
        if (response.error_code.equals("UNSUPPORTED")) {
            throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
        }
        Bundle bundle = new Bundle();
        bundle.putString("errorCode", response.error_code);
        fragment.sendResultMessage(1, bundle);

        //プログレスバー非表示
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess(String jsonString) {
        // FcmTokenを保存する

        if (fcmToken != null) {
            // A null token skips the save, so the next fetched token is still treated as new.
            PrefsHelper.setFcmToken(PrefsHelper.getPrefsEditor(fragment.getContext()), fcmToken);
        }

        //プログレスバー非表示
        fragment.progressBar.setVisibility(View.INVISIBLE);
    }
}
