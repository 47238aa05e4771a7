/*
 * Runs the consent screen, where the user must tick both the terms and privacy checkboxes before
 * the next button becomes usable. The fields are public, and each helper listener, callback and
 * task built here gets a reference to this activity. The terms and privacy confirm buttons disable
 * themselves, fetch remote config and hand the result to a GatePairLauncher. The next button
 * starts an FCM token request and posts a DelayedStep one second later. submitAppUser posts the
 * given parameters to the app-user endpoint and routes the response to AgreementRegisterCallback.
 */
package com.bridetra.dev.view.a_main;

import dialog.MessageDialogFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import app.handler.DelayedStep;

import app.agreement.AgreementRegisterCallback;
import app.agreement.AgreementWorker;
import app.agreement.ButtonClickListener;
import app.agreement.ConsentCheckedListener;
import app.agreement.FcmTokenCallback;
import app.agreement.GatePairLauncher;
import app.agreement.OptionCheckedListener;

import listener.CloseClickListener;

import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.WebActivity;
import com.bridetra.dev.view.walkThrough.WalkThroughActivity;
import com.google.firebase.messaging.FirebaseMessaging;


import analytics.Analytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import jp.co.bridetra.NANICOLENS.R;

import util.MapUtils;


import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigSettings;

import security.PrefsHelper;

import base.BaseActivity;

public class AgreementActivity extends BaseActivity {

    // ボタン
    public ImageView termConfirmButton;
    public ImageView privacyConfirmButton;
    public ImageView nextButton;

    // チェックボックス
    public Boolean termChecked = false;
    /**
     * Both flags start false, so the next button stays disabled until both are set to true.
     */
    public Boolean privacyChecked = false;


    public ProgressBar progressBar;
    public RemoteConfig remoteConfig;
    /**
     * Filled from the launching intent's extras in onCreate; both stay empty when the intent has
     * no extras or lacks the key.
     */
    public String type = "";
    public String detailCode = "";

    /**
     * App_userデータを登録/更新します。
     */
    public static void submitAppUser(AgreementActivity activity, HashMap<String, String> parameters) {
        // When offline, the request is never sent; the dialog and the hidden progress bar let the
        // user retry.
        if (!activity.isNetworkAvailable()) { // 通信ができない場合
            // エラーメッセージ表示
            activity.showErrorDialog(activity.getString(R.string.web_api_error_message_offline));
            // プログレスバーを非表示にします。
            activity.progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        WebApiTaskExecutor webApiTaskExecutor = new WebApiTaskExecutor(
                activity,
                WebApiUtil.setAppUser(),
                "POST",
                parameters,
                new AgreementRegisterCallback(activity));
        webApiTaskExecutor.execute();
    }

    /**
     * 次へボタンの有効/無効
     */
    public final void updateNextButton() {
        // Enabled only when both flags are true; the background drawable is then picked from the
        // resulting enabled state.
        nextButton.setEnabled(termChecked && privacyChecked);
        if (!nextButton.isEnabled()) {
            nextButton.setBackgroundResource(R.drawable.button_next_disabled);
        } else {
            nextButton.setBackgroundResource(R.drawable.button_next_enabled);
        }
    }

    /**
     * エラーメッセージでダイアログを表示します。
     */
    public final void showErrorDialog(String message) {
        MessageDialogFragment dialogFragment = new MessageDialogFragment();

        // メッセージをセット
        dialogFragment.message = message;
        // ボタンのテキスト
        dialogFragment.negativeButtonText = getString(R.string.dialog_ok);
        // Not cancelable, so a back press or an outside touch won't dismiss it; only the dialog's
        // button does.
        dialogFragment.setCancelable(false);
        dialogFragment.show(getSupportFragmentManager(), "");

        // プログレスバーを非表示にします。
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 同意書の確認
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("content", "terms");
            startActivity(intent);
        }
        // 同意書の確認(プライバシーポリシー)
        else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The URL comes from remote config, so the XML defaults set in onCreate supply a value
            // before any fetch succeeds.
            Uri uri = Uri.parse(remoteConfig.getString("privacy_policy_url"));
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                // startActivity throws ActivityNotFoundException when no app can handle the view
                // intent; the user then sees an error dialog.
                showErrorDialog(getString(R.string.web_api_error_message_SE00005));
            }
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // 利用規約ボタン押下時
        if (id == R.id.button_confirmTerm) {
            // 利用規約ボタンを無効化
            termConfirmButton.setEnabled(false);
            // Disabling the button first means repeated taps can't queue another fetch while this
            // one is pending.
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, new GatePairLauncher(this, true));
        }
        // プライバシーポリシーボタン押下時
        else if (id == R.id.button_confirmPrivacy) {
            // プライバシーポリシーボタンを無効化
            privacyConfirmButton.setEnabled(false);
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, new GatePairLauncher(this, false));
        }
        // 次へボタン押下時
        else if (id == R.id.button_next) {
            // 次へボタンを無効化
            nextButton.setEnabled(false);
            // プログレスバーを表示します。
            progressBar.setVisibility(View.VISIBLE);

            // FCM設定
            FcmTokenCallback callback = new FcmTokenCallback(this);
            // The token request and the delayed step run independently; the step is posted on the
            // main looper after 1000 ms, whether or not the token has arrived.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new AgreementWorker(this, callback, 0));
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new DelayedStep(this,4), 1000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initialize runs before setContentView, so it cannot depend on the layout's views.
        initialize();
        // Viewの設定
        setContentView(R.layout.fragment_agreement);

        // プログレスバー
        progressBar = findViewById(R.id.progressBar);
        // ボタン
        termConfirmButton = findViewById(R.id.button_confirmTerm);
        privacyConfirmButton = findViewById(R.id.button_confirmPrivacy);
        nextButton = findViewById(R.id.button_next);
        // 同意チェックボックス
        CheckBox termCheckBox = findViewById(R.id.checkBox_agreeTerm);
        CheckBox privacyCheckBox = findViewById(R.id.checkBox_agreePrivacy);
        // 次へボタンを無効化
        nextButton.setEnabled(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("type", "");
            detailCode = extras.getString("detailCode", "");
        }

        // チェックボックスの状態をリスナーで取得(利用規約)
        termCheckBox.setOnCheckedChangeListener(new ConsentCheckedListener(this));

        // チェックボックスの状態をリスナーで取得(プライバシーポリシー)
        privacyCheckBox.setOnCheckedChangeListener(new OptionCheckedListener(this));

        // ボタンのリスナー
        termConfirmButton.setOnClickListener(new ButtonClickListener(this,0));
        // Unlike the other two buttons, the privacy button gets a CloseClickListener rather than a
        // ButtonClickListener.
        privacyConfirmButton.setOnClickListener(new CloseClickListener(this, 2));
        nextButton.setOnClickListener(new ButtonClickListener(this,1));


        // RemoteConfigの設定
        remoteConfig = RemoteConfig.getInstance();

        // ローカルキャッシュの更新間隔（12時間）
        RemoteConfigSettings.Builder settingsBuilder = new RemoteConfigSettings.Builder();
        // 43200 seconds is 12 hours, the minimum time between fetches from the server.
        settingsBuilder.setMinimumFetchIntervalInSeconds(43200L);
        RemoteConfigSettings remoteConfigSettings = settingsBuilder.build();
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        // デフォルトXMLのセット
        remoteConfig.setDefaults(R.xml.remote_config_defaults);


        // 端末の[戻る]操作時にウォークスルーの最終ページへ戻るコールバックを作成
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back navigation does not return to the previous activity: it starts the
                // walkthrough at its last page and finishes this screen.
                Intent intent = new Intent(getApplicationContext(), WalkThroughActivity.class);
                intent.putExtra("isSetLastPage", true);
                startActivity(intent);

                finish();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Analytics
        HashMap<String, String> eventInfo = MapUtils.newHashMap("screen_id", "A-2");
        // If reading the first ID throws, neither ID is added; if only the second throws, the
        // event carries gidpk alone. The event is logged and flushed either way.
        try {
            eventInfo.put("gidpk", PrefsHelper.getAccountId(this));
            eventInfo.put("app_user_id", PrefsHelper.getAppUserId(this));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        Analytics.getInstance().logEvent("screen_view", eventInfo);
        Analytics.getInstance().flush();
    }


}
