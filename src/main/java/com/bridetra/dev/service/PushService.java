/*
 * Receives FCM messages and turns each data payload that has a type into a notification that opens
 * SplashActivity with the type and detail code as extras. On a new token it passes the token to
 * AppsFlyer and subscribes to PUSH_ALL. Unless the first-start flag is still true, it also sends
 * the token to the app-user API with PUT and stores it locally after a parsed reply.
 */
package com.bridetra.dev.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.bridetra.dev.view.SplashActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import jp.co.bridetra.NANICOLENS.R;

import security.PrefsHelper;


/**
 * FCMを用いたプッシュ通信の受信処理を担うサービス
 */
public class PushService extends FirebaseMessagingService {
    public static final String PUSH_NOTIFICATION_ACTION = "FCM";
    public static final String KEY_PUSH_TITLE = "notificationTitle";
    public static final String KEY_PUSH_BODY = "notificationBody";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 予約キー以外の文字列データをMapにまとめる
        Map<String, String> data = remoteMessage.getData();

        // Values are read from the message's data map; a missing title or body stays null in the
        // notification.
        String pushTitle = data.get(KEY_PUSH_TITLE);
        String pushBody = data.get(KEY_PUSH_BODY);
        String type = data.get("type");
        String newsCode = data.get("detailCode");
        String newsTitle = data.get("detailTitle");

        PushModel model = new PushModel(pushTitle, pushBody, type, newsCode, newsTitle);
        // A missing or empty type drops the message without showing any notification.
        if (model.type == null || model.type.equals("")) {
            return;
        }

        //Notification からの起動
        Intent resultIntent = new Intent(this, SplashActivity.class);
        resultIntent.setAction(PUSH_NOTIFICATION_ACTION);
        resultIntent.putExtra("type", model.type);
        resultIntent.putExtra("detailCode", model.newsCode);
        // The value lies in 0..9999 (0.4271 gives 4271). PendingIntents with equal intents and
        // equal request codes are shared, so a different code keeps each notification's own
        // extras.
        int requestCode = (int) (Math.random() * 10000);

        // Notificationの作成
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, requestCode, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        // The channel id comes from resources; on Android 8 and later that channel must already
        // exist or the notification is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id));
        builder.setContentTitle(model.pushTitle);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        // The big-text style shows the full body when expanded, while setContentText supplies the
        // collapsed one-line form.
        style.bigText(model.pushBody);
        builder.setStyle(style);

        builder.setContentText(model.pushBody);

        // アイコンの設定
        builder.setSmallIcon(R.drawable.ic_notification_only);
        builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.green_splash));

        builder.setAutoCancel(true);

        // 通知音/ライト/バイブレーション
        builder.setDefaults(Notification.DEFAULT_ALL);

        // ライトを点灯させる
        // (DEFAULT_ALL includes DEFAULT_LIGHTS, which sets FLAG_SHOW_LIGHTS.)

        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // This is another random id in 0..9999; calling notify with an id that is already showing
        // replaces that notification.
        int curId = (int) (Math.random() * 10000);
        mNotificationManager.notify(curId, builder.build());
    }

    public static class PushModel {
        public final String pushTitle;
        public final String pushBody;
        public final String type;
        public final String newsCode;
        public final String newsTitle;

        public PushModel(String pushTitle, String pushBody, String type, String newsCode, String newsTitle) {
            this.pushTitle = pushTitle;
            this.pushBody = pushBody;
            this.type = type;
            this.newsCode = newsCode;
            this.newsTitle = newsTitle;
        }
    }

    @Override
    public void onNewToken(String fcmToken) {
        super.onNewToken(fcmToken);

        // トークンをAppsFlyerに渡す
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), fcmToken);
        // The topic subscription runs on every token refresh, before the first-start check.
        FirebaseMessaging.getInstance().subscribeToTopic("PUSH_ALL");

        // 初回起動時はトークン更新をスキップする
        boolean isFirstStart = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getBoolean("key_first_start", true);
        // The flag defaults to true, so until something stores false the token is not sent to the
        // server.
        if (isFirstStart) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("fcm_token", fcmToken);
        WebApiTaskExecutor registerExecutor = new WebApiTaskExecutor(getApplicationContext(), WebApiUtil.setAppUser(), "PUT", params, new WebApiTaskExecutor.OperateWebApiCallback() {
            @Override
            public void onSuccess(String result) {
                AppUserRegisterResponse res = new Gson().fromJson(result, AppUserRegisterResponse.class);
                // Gson returns null for empty input, so only a non-empty reply stores the token;
                // onFailed does nothing, which leaves the stored token unchanged.
                if (res != null) {
                    // FCMトークンを端末に保存
                    PrefsHelper.setFcmToken(PrefsHelper.getPrefsEditor(getApplicationContext()), fcmToken);
                }
            }

            @Override
            public void onFailed(WebApiErrorResponse errorResponse) {
            }
        });
        registerExecutor.execute();
    }
}
