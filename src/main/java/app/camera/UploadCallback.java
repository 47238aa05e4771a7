/*
 * Receives the outcome of the upload web API for the shooting fragment. onSuccess parses the JSON
 * into a CyrozoResistResponse and uses up one shot. It logs an analytics event keyed by the new
 * record id and marks in preferences that data was added. It then finishes the activity with an OK
 * result carrying the id, linne_id and kinds. onFailed hides the progress bar, counts a shot for
 * certain server error codes, logs failed_analysis for two of them, and passes the error code to
 * the fragment's handler.
 */
package app.camera;

import android.content.SharedPreferences;
import android.view.View;

import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.view.d_camera.ShootingFragment;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import jp.co.bridetra.NANICOLENS.R;

import analytics.Analytics;

import security.PrefsHelper;

public class UploadCallback implements WebApiTaskExecutor.OperateWebApiCallback {
    public final ShootingFragment fragment;

    public UploadCallback(ShootingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Web APIの問い合わせに失敗した時にコールされる。
     *
     * @param errorResponse エラー内容。
     */
    @Override
    public void onFailed(com.bridetra.dev.service.WebApiErrorResponse errorResponse) {
        android.os.Bundle messageBundle = new android.os.Bundle();
        this.fragment.progressBar.setVisibility(View.INVISIBLE);
        // An UNSUPPORTED code throws after the progress bar is hidden, so no error message is sent
        // to the handler.
        if (errorResponse.error_code.equals("UNSUPPORTED")) {
            throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
        }
        // These five codes still use up a shot exactly as a success does: shotCount drops by one,
        // shotsTaken rises by one, and both are saved.
        if (errorResponse.error_code.equals("SE00005") || errorResponse.error_code.equals("SE00019") || errorResponse.error_code.equals("SE00020") || errorResponse.error_code.equals("SE000") || errorResponse.error_code.equals("LE000")) {
            this.fragment.shotCount--;
            this.fragment.shotsTaken++;
            ShootingFragment.saveShootNumber(this.fragment);
            // The remaining-shot label is refreshed only for users who are not logged in, for
            // example shotCount 4 against dailyLimit 5.
            if (!this.fragment.isLoggedIn) {
                this.fragment.shotCountView.setText(this.fragment.getString(R.string.camera_shoot_num, this.fragment.shotCount, this.fragment.dailyLimit));
            }
            if (errorResponse.error_code.equals("SE00019") || errorResponse.error_code.equals("SE00020")) {
                HashMap<String, Object> param = new HashMap<>();
                try {
                    param.put("gidpk", PrefsHelper.getAccountId(this.fragment.requireContext()));
                    param.put("app_user_id", PrefsHelper.getAppUserId(this.fragment.requireContext()));
                } catch (GeneralSecurityException | IOException e) {
                    e.printStackTrace();
                }
                param.put("error_code", errorResponse.error_code);
                Analytics.getInstance().logEvent("failed_analysis", param);
                Analytics.getInstance().flush();
            }
        }
        // UE00001 is sent as message 3, and every other code, including the five above, as message
        // 1; both carry the code under errorCode.
        if (errorResponse.error_code.equals("UE00001")) {
            messageBundle.putString("errorCode", "UE00001");
            this.fragment.sendHandlerMessage(3, messageBundle);
        } else {
            messageBundle.putString("errorCode", errorResponse.error_code);
            this.fragment.sendHandlerMessage(1, messageBundle);
        }
    }

    /**
     * Web APIに問い合わせして、結果を受け取った時にコールされる。
     *
     * @param responseJson 結果のJSON文字列。
     */
    @Override
    public void onSuccess(java.lang.String responseJson) {
        final com.google.gson.Gson jsonConverter = new com.google.gson.Gson();
        // If Gson yields null, nothing below runs: no shot is counted, the progress bar stays
        // visible and the activity stays open.
        final com.bridetra.dev.service.CyrozoResistResponse cyrozoResistResponse = jsonConverter.fromJson(responseJson, com.bridetra.dev.service.CyrozoResistResponse.class);

        if (cyrozoResistResponse != null) {
            String id = cyrozoResistResponse.id;
            String linne_id = cyrozoResistResponse.linne_id;
            final int kinds = cyrozoResistResponse.kinds;

            this.fragment.shotCount--;
            this.fragment.shotsTaken++;
            ShootingFragment.saveShootNumber(this.fragment);
            if (!this.fragment.isLoggedIn) {
                this.fragment.shotCountView.setText(this.fragment.getString(R.string.camera_shoot_num, this.fragment.shotCount, this.fragment.dailyLimit));
            }
            HashMap<String, Object> eventMap = new HashMap<>();
            // isFromGallery, set when the gallery picker is opened, picks load_photo; otherwise
            // the shot counts as take_photo.
            String eventName = this.fragment.isFromGallery ? "load_photo" : "take_photo";
            try {
                eventMap.put("gidpk", PrefsHelper.getAccountId(this.fragment.requireContext()));
                eventMap.put("app_user_id", PrefsHelper.getAppUserId(this.fragment.requireContext()));
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }
            eventMap.put("my_picture_book_id", id);
            Analytics.getInstance().logEvent(eventName, eventMap);
            Analytics.getInstance().flush();
            this.fragment.progressBar.setVisibility(View.INVISIBLE);

            SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(this.fragment.getContext());
            editor.putBoolean("key_is_added_cyrozo_data", true);
            // commit writes the flag synchronously before the activity is finished.
            editor.commit();

            final android.content.Intent returnIntent = new android.content.Intent();
            returnIntent.putExtra("cyrozoId", id);
            returnIntent.putExtra("isFromCyrozoList", false);
            returnIntent.putExtra("linne_id", linne_id);
            returnIntent.putExtra("books_kinds", kinds);

            // Without an activity, no result is set and the camera stays open.
            if (this.fragment.activity != null) {
                this.fragment.activity.setResult(android.app.Activity.RESULT_OK, returnIntent);
                if (this.fragment.getActivity() != null) {
                    this.fragment.getActivity().overridePendingTransition(R.anim.right_left_enter, R.anim.right_left_exit);
                }
                // The result is set before finish so the caller receives it, and the camera is
                // closed between the two.
                this.fragment.closeCamera();
                this.fragment.activity.finish();
            }
        }
    }
}
