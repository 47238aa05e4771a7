/*
 * Shows web content in a WebView in one of two modes, picked by the "content" extra, with every
 * URL taken from remote config. Login and registration use loadAuthPage, which appends a state
 * parameter and watches finished URLs to write login flags to preferences and finish with a
 * result. Terms and usage pages use loadPolicyPage, which intercepts each link, stores it in
 * pendingUri, and opens GatePairActivity with request code 1. onActivityResult opens the stored
 * link externally only when that activity returns OK. onCreate and onResume each show either the
 * WebView or the error text, depending on network availability.
 */
package com.bridetra.dev.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import listener.ActivityTracker;
import listener.CloseClickListener;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bridetra.dev.view.e_menu.GatePairActivity;

import analytics.Analytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

import jp.co.bridetra.NANICOLENS.R;

import crashlytics.ErrorLogger;

import remoteconfig.RemoteConfig;

import base.BaseActivity;

import security.PrefsHelper;

public class WebActivity extends BaseActivity {
    public WebView webView;
    public TextView errorText;
    /**
     * Written by the policy client on each link tap and read in onActivityResult, so only the most
     * recent link is kept.
     */
    public Uri pendingUri;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        setContentView(R.layout.activity_web);
        ImageView backButton = findViewById(R.id.backButton);
        TextView headerText = findViewById(R.id.header_textView);
        webView = findViewById(R.id.webView);
        errorText = findViewById(R.id.error_text);

        // RemoteConfigのインスタンス取得
        RemoteConfig remoteConfig = getRemoteConfig();

        // Only visibility changes here; the page below is still loaded when offline.
        if (isNetworkAvailable()) {
            webView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.INVISIBLE);
        } else {
            webView.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new CloseClickListener(this, 1));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only these four values load a page; any other value leaves the WebView empty.
            switch(bundle.getString("content")) {
                case "login":
                    // SDK連携
                    loadAuthPage(remoteConfig.getString("gakkenid_login_url"));

                    // 解析用データ収集のためID認証画面のスクリーンビューイベントタグを送信
                    HashMap<String, Object> params = new HashMap<>();
                    //スクリーンID
                    params.put("screen_id", "A-5");
                    // ユーザーIDを追加
                    try {
                        params.put("gidpk", PrefsHelper.getAccountId(this));
                        params.put("app_user_id", PrefsHelper.getAppUserId(this));
                    } catch (GeneralSecurityException | IOException e) {
                        e.printStackTrace();
                    }

                    Analytics.getInstance().logEvent("screen_view", params);
                    Analytics.getInstance().flush();
                    break;
                case "new_register":
                    // SDK連携
                    loadAuthPage(remoteConfig.getString("gakkenid_register_url"));

                    // 解析用データ収集のためID認証画面(新規登録)のスクリーンビューイベントタグを送信
                    HashMap<String, Object> paramsRegister = new HashMap<>();
                    //スクリーンID
                    paramsRegister.put("screen_id", "A-6");
                    // ユーザーIDを追加
                    try {
                        paramsRegister.put("gidpk", PrefsHelper.getAccountId(this));
                        paramsRegister.put("app_user_id", PrefsHelper.getAppUserId(this));
                    } catch (GeneralSecurityException | IOException e) {
                        e.printStackTrace();
                    }

                    Analytics.getInstance().logEvent("screen_view", paramsRegister);
                    Analytics.getInstance().flush();
                    break;
                case "terms":
                    // ルール・マナー
                    loadPolicyPage(remoteConfig.getString("user_policy_url"));
                    break;
                case "tutorial":
                    // アプリケーションのご利用方法
                    loadPolicyPage(remoteConfig.getString("app_usage_url"));
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Opens the link saved when the policy page's navigation was intercepted.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // web内リンク
            startActivity(new Intent(Intent.ACTION_VIEW, pendingUri));
        }
    }

    // SDK連携のWebView
    public void loadAuthPage(String url){
        // If the user ID lookup throws, no client is set and no page is loaded; the trace is only
        // printed.
        try {
            String appUserId = PrefsHelper.getAppUserId(getApplicationContext());
            String queryState = "&state=";
            // State is appended with "&", so the configured URL must already contain a query. For
            // example, a URL ending in "?a=b" with ID "u1" ends in "?a=b&state=u1".
            String redirectUri = url + queryState + appUserId;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // ログイン画面でデータ連携または新規登録の実行後のページ読み込み終了時処理(/v1/relayCloseが返ってきた時点でログイン、新規登録は終了し、その後はWebActivityを閉じる)
                    if (url.contains("/v1/relayClose")) {
                        SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(getApplicationContext());
                        // IDログイン済みの状態をつける
                        PrefsHelper.setLoggedIn(editor, true);
                        // 初回の連携フラグをつける
                        boolean isSendToTdLogin = true;
                        editor.putBoolean("key_is_bridetra_sendto_tdlogin", isSendToTdLogin);
                        // commit writes synchronously, and each flag is committed separately.
                        editor.commit();
                        // 遷移フラグをつける
                        boolean isTransitionHome = true;
                        editor.putBoolean("key_is_transition_home", isTransitionHome);
                        editor.commit();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    // state値の不備確認
                    if(!url.equals(redirectUri)){
                        if(url.contains("/web/login/relayGidAuth")){
                            SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(getApplicationContext());
                            PrefsHelper.setWebLoginError(editor, true);
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){
                    super.onReceivedError(view, request, error);
                    // ページ本体の、ネットワーク未接続以外のエラー発生時はログイン失敗として画面を閉じる
                    if(!request.isForMainFrame() || error.getDescription().equals("net::ERR_INTERNET_DISCONNECTED")) {
                        return;
                    } else {
                        if(ActivityTracker.activityNames.contains("WebActivity")) {
                            // IDログイン失敗状態をつける
                            SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(getApplicationContext());
                            PrefsHelper.setWebLoginError(editor, true);
                        }
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                    // 解析用データ収集のためIDを新規で登録に成功した際にイベントタグを送信
                    if (request.getUrl().toString().contains("gid_registered=1")) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("registered_status",1);

                        String userID = null;
                        try {
                            userID = PrefsHelper.getAppUserId(WebActivity.this);
                        } catch (GeneralSecurityException | IOException e) {
                            e.printStackTrace();
                        }
                        params.put("app_user_id", userID);

                        Analytics.getInstance().logEvent("authorized_bridetra_id", params);
                        Analytics.getInstance().flush();

                        // ID新規登録時のイベントタグをAppsFlyerに送信する
                        AppsFlyerLib.getInstance().logEvent(WebActivity.this,"authorized_bridetra_id", params, new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError(int i, String s) {
                                // 送信失敗時エラーログ出力
                                String msg = "サンプルID新規登録時のAppsFlyerイベント送信失敗です。\nError code: " + i + " Error description: " + s;
                                // A failed AppsFlyer send is recorded through ErrorLogger with its
                                // code and description; success does nothing.
                                ErrorLogger.getInstance().log(msg);
                            }
                        });
                    }
                    // Defers to the default handling, so the WebView loads the link itself, unlike
                    // policy mode.
                    return super.shouldOverrideUrlLoading(view, request);
                }
            });
            // With JavaScript enabled, overview mode, a wide viewport and the smallest initial
            // scale, the page starts zoomed out to fit the screen width.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setInitialScale(1);
            // SDK連携のWebページ表示
            webView.loadUrl(redirectUri);
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
    }

    public void loadPolicyPage(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                // Every navigation after the first load comes through here; the URL is saved for
                // onActivityResult.
                pendingUri = Uri.parse(String.valueOf(request.getUrl()));
                Intent intent = new Intent(getApplicationContext(), GatePairActivity.class);
                startActivityForResult(intent, 1);
                // Returning true stops the WebView from loading the link, so the page stays where
                // it is until GatePairActivity returns.
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(1);
        webView.loadUrl(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The network state is checked again on each resume, so coming back after connectivity
        // changes updates which view is visible.
        if(!isNetworkAvailable()) {
            webView.setVisibility(View.INVISIBLE);
            errorText.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.INVISIBLE);
        }
    }
}
