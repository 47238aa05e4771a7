/*
 * Shows the splash screen, then forwards to the home screen or the first-run walkthrough. onCreate
 * resets a preference key, copies the "type" and "detailCode" extras into fields, and creates the
 * notification channel. onStart picks the target from key_first_start, posts a delayed UiTask with
 * it, and sends a screen-view analytics event. onStop removes any pending post, so leaving before
 * the delay ends cancels the forward.
 */
package com.bridetra.dev.view;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import app.task.UiTask;

import com.bridetra.dev.view.walkThrough.WalkThroughActivity;

import analytics.Analytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import jp.co.bridetra.NANICOLENS.R;

import base.BaseActivity;

import security.PrefsHelper;

public class SplashActivity extends BaseActivity {

    /**
     * Both default to "" and are replaced from the launch extras when present.
     */
    public String type = "";
    public String detailCode = "";
    public Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        setContentView(R.layout.activity_splash);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        // 生き物キーの追加
        PrefsHelper.setCategoryAnimalPlant(editor, 0);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            type = bundle.getString("type", "");
            detailCode = bundle.getString("detailCode", "");
        }

        // Notification Channelの生成
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String id = getString(R.string.notification_channel_id);
        String name = getString(R.string.notification_channel_name);

        // Channel Oject 生成
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(channel);
    }

    @Override
    public void onStart() {
        super.onStart();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Intent intent;
        // 初回起動かどうかの判定
        boolean firstStart = pref.getBoolean("key_first_start", true);
        // The key defaults to true, so an install that has never stored it goes to the
        // walkthrough; nothing in this class writes it.
        if (!firstStart) {
            // 二回目以降の起動はホームへ遷移
            intent = new Intent(getApplicationContext(), MainActivity.class);
        } else {
            // 初回のみチュートリアルに遷移
            intent = new Intent(getApplicationContext(), WalkThroughActivity.class);
        }

        // A new Handler is made on each onStart, so coming back after onStop posts the delayed
        // forward again.
        handler = new Handler(getMainLooper());
        // The target is chosen before the 1500 ms delay, which onStop cancels. finish() keeps the
        // splash out of the back stack, and type and detailCode are handed on to the target.
        handler.postDelayed(new UiTask(this, intent, 1), 1500);

        // 解析用データ収集のためスクリーンビューイベントタグを送信
        HashMap<String, Object> params = new HashMap<>();
        //スクリーンID
        params.put("screen_id", "A-0");
        // ユーザーIDを追加
        try {
            // If either ID lookup throws, the trace is printed and the event is still sent with
            // whatever keys were added before the failure.
            params.put("gidpk", PrefsHelper.getAccountId(this));
            params.put("app_user_id", PrefsHelper.getAppUserId(this));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        Analytics.getInstance().logEvent("screen_view", params);
        Analytics.getInstance().flush();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending callback and message on this handler, including the
        // delayed UiTask.
        handler.removeCallbacksAndMessages(null);
    }
}
