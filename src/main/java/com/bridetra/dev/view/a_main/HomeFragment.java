/*
 * Runs the home screen. When the view is created it crops the background, starts the
 * messaging-token and remote-config requests, binds the menu, news and cyrozo views, and calls
 * loadUserInfo, which passes the fetched user record to saveUserInfo, showLatestNews and
 * showCyrozoCounts. Offline and API failures become Messages through sendResultMessage, and
 * ResultHandler turns each what code into a dialog once onResume has set its fragment. logout
 * clears the user on the server and locally and may then open GatePairActivity, whose OK result
 * onActivityResult sends on to the web screen. onResume reloads only while the stored
 * transition-home flag is set.
 */
package com.bridetra.dev.view.a_main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import app.handler.PostedStep;
import app.handler.DelayedStep;
import listener.HomeTaskListener;

import app.agreement.AppsFlyerErrorListener;
import app.agreement.FcmTokenSyncCallback;
import app.agreement.HomeCancelListener;
import app.agreement.HomeDialogClickListener;
import app.agreement.HomeMenuClickListener;
import app.agreement.CyrozoCounts;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.bridetra.dev.service.AppUserInfoResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import analytics.Analytics;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.List;

import jp.co.bridetra.NANICOLENS.R;

import crashlytics.ErrorLogger;

import com.google.gson.Gson;

import androidx.navigation.Navigation;

import listener.CloseClickListener;
import app.handler.PauseHandler;
import dialog.MessageDialogFragment;
import util.MapUtils;
import androidx.preference.PreferenceManager;
import remoteconfig.RemoteConfig;
import security.PrefsHelper;
import base.BaseActivity;
import base.BaseFragment;

/**
 * ホーム画面
 */
public class HomeFragment extends BaseFragment
{
    /**
     * Set only by showLatestNews() when the list has at least one entry; otherwise it keeps its previous
     * value, or null.
     */
    public String newsCode;
    // Handlerのヘルパー
    public ResultHandler handler = new ResultHandler();
    /**
     * Assigned in onViewCreated. The same instance goes to applyRemoteConfig and is then fetched
     * and activated.
     */
    public RemoteConfig remoteConfig;
    /**
     * progressBar, menuButton, newsView and cyrozoView are looked up in onViewCreated. onResume
     * and every network callback use them, so none of those may run before the view exists.
     */
    public ProgressBar progressBar;
    public FloatingActionButton menuButton;

    public HomeNewsView newsView;
    public HomeCyrozoView cyrozoView;

    /**
     * 他のアクティビティからの結果
     *
     * @param requestCode リクエストコード
     * @param resultCode　結果コード
     * @param data データ
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one logout() passes to startActivityForResult when it opens GatePairActivity. Only a
        // RESULT_OK return leads to the web screen, with "content" set to "login".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // ペアリング画面 から戻ってきた場合

            // Web画面に遷移させる
            Bundle bundle = new Bundle();
            bundle.putString("content", "login");
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                .navigate(R.id.action_navigation_home_to_navigation_web, bundle);
        }
    }


    /**
     * フラグメントＵＩが生成される時
     *
     * @param inflater
     * @param container ＵＩ
     * @param savedInstanceState インスタンスを保存するデーター
     * @return view
     */
    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created enabled (true), so every back press reaches handleBackPressed while this
        // fragment's view lifecycle owner is active.
        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                handleBackPressed();
            }
        };

        // Registered against the view lifecycle owner, so the callback is removed when the view is
        // destroyed and a recreated view adds a fresh one.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);

        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onPause() {

        super.onPause();

        // Posting to the main looper runs DelayedStep with 5 after onPause and any already-queued
        // work have finished, not inside the lifecycle call.
        new Handler(Looper.getMainLooper()).post(new DelayedStep(this,5));
    }

    /**
     * 画面再表示時の処理
     */
    @Override
    public void onResume() {
        // Runs before super.onResume. menuButton is set in onViewCreated, which comes before
        // onResume, so it is non-null here.
        menuButton.setVisibility(View.VISIBLE);
        super.onResume();

        // processMessage drops every message while fragment is null, and this is the only place
        // the class assigns it, so result dialogs appear only after the fragment has resumed.
        handler.fragment = this;

        // Deferred the same way as in onPause(), so it runs after the rest of this method, including
        // loadUserInfo.
        new Handler(Looper.getMainLooper()).post(new PostedStep(this,4));

        // ホームの遷移を可視化する
        if(getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if(baseActivity != null) {
                // The same tab selection and tab-bar display as in onViewCreated, repeated so that
                // returning from another screen restores them.
                baseActivity.selectHomeTab();
                baseActivity.showTabBar();
            }
        }

        SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(getContext());

        // A pending login-error flag takes priority over reloading. The flag is cleared, its
        // dialog is shown and the method returns, so the transition-home flag below is left for a
        // later resume.
        if (PrefsHelper.isWebLoginError(getContext()))
        {
            // エラーフラグメントからの処理
            PrefsHelper.setWebLoginError(editor,false);
            showErrorDialog("key_bridetra_login_error");
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        // The flag is consumed before the load, so one setting of it leads to exactly one reload.
        if (PrefsHelper.isTransitionHome(getContext())) {

            PrefsHelper.setTransitionHome(editor,false);
            // ユーザー情報を取得します。

            loadUserInfo();
        }
    }

    /**
     * 画面表示イベントを送信する
     */
    @Override
    public void onStart() {
        super.onStart();

        /* アナリティクス設定 画面表示 */
        HashMap<String, Object> params = new HashMap<>();
        // Each put sits inside the try. A failed account-ID read leaves out both keys, and a
        // failed app-user read leaves out only app_user_id. screen_id is added either way.
        try {
            params.put("gidpk", PrefsHelper.getAccountId(requireContext()));
            params.put("app_user_id", PrefsHelper.getAppUserId(requireContext()));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        // 表示するスクリーンIDを設定する
        // A-7 ホーム画面
        params.put("screen_id", "A-7");

        Analytics.getInstance().logEvent("screen_view", params);

        Analytics.getInstance().flush();

        /* アプリフライアーズ設定 screen view*/
        HashMap<String, Object> eventValue = new HashMap<>();

        String appUserId = null;

        try {
            appUserId = PrefsHelper.getAppUserId(getContext());
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }

        // If the read above threw, appUserId is still null here and is put as is, so the AppsFlyer
        // event carries a null app_user_id.
        eventValue.put("app_user_id", appUserId);

        // イベント送信
        AppsFlyerLib.getInstance().logEvent(
            getContext(),
            "screen_view",
            eventValue,
            new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    // 成功

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // 失敗

                    String errorLogDetail = "A-7 ホームのAppsFlyerイベント送信失敗";
                    errorLogDetail += "です。\n";
                    errorLogDetail += "Error code: "  + errorCode;
                    errorLogDetail += " Error description: " + errorMessage;
                    // Only failures are recorded. The error code and description are joined into
                    // one message for ErrorLogger, and onSuccess does nothing.
                    ErrorLogger.getInstance().log(errorLogDetail);
                }
            }
        );
    }

    /**
     * フラグメントUI作られた時
     *
     * @param view ＵＩ
     * @param savedInstanceState データー
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The background bitmap is cropped to whatever width and height the view reports at this
        // point. requestLayout then asks for a layout pass with the new bitmap.
        FitXCropYImageView ivTopBg = (FitXCropYImageView) view.findViewById(R.id.home_background);
        int width = view.getWidth();
        int height = view.getHeight();
        synchronized (this) {
            Resources resources = getResources();
            ivTopBg.setCroppedBitmap(
                ((BitmapDrawable) resources.getDrawable(R.drawable.bg_home_r2_0, null)).getBitmap(),
                width,
                height
            );

            ivTopBg.requestLayout();

        }

        // The transition flag is cleared here to pair with the loadUserInfo call at the end of
        // this method, so the onResume that follows does not load the user a second time.
        SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(getContext());

        // ホーム遷移フラグをリセットする
        PrefsHelper.setTransitionHome(editor, false);

        // 端末のトークンを処理する
        FcmTokenSyncCallback tokenCallback = new FcmTokenSyncCallback(this);
        // The token result goes to HomeTaskListener with tokenCallback and 1. The remote-config
        // fetch below uses the same listener class with 2.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new HomeTaskListener(this, tokenCallback, 1));

        /* Remote Configを取得する */
        remoteConfig = RemoteConfig.getInstance();
        applyRemoteConfig(remoteConfig);
        applyRemoteConfig(remoteConfig);

        // RemoteConfigListener declares no methods, so this empty instance only fills the listener
        // slot for the fetch.
        RemoteConfigListener remoteConfigListener = new RemoteConfigListener() {};
        remoteConfig.fetchAndActivate().addOnCompleteListener(new HomeTaskListener(this, remoteConfigListener, 2));

        // メニューボタン
        menuButton = (FloatingActionButton) view.findViewById(R.id.home_menu_btn);
        menuButton.setVisibility(View.VISIBLE);
        // HomeMenuClickListener also takes an int. This button uses 0. The news list button uses 2
        // after a load and 1 on the no-news path.
        menuButton.setOnClickListener(new HomeMenuClickListener(this,0));

        // These lookups must come before loadUserInfo below, because its offline and callback
        // paths use progressBar, newsView and cyrozoView.
        progressBar = view.findViewById(R.id.progressBar);
        newsView = view.findViewById(R.id.view_home_news);
        cyrozoView = view.findViewById(R.id.view_home_cyrozo);
        // ホームの遷移を可視化する
        if(getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            if(baseActivity != null) {
                baseActivity.selectHomeTab();
                baseActivity.showTabBar();
            }
        }

        //ユーザー情報取得
        loadUserInfo();
    }

    /**
     *  通常ログアウト
     *
     * @param isNavigate true:ログアウト後にペアリング画面へ遷移する
     */
    public final void logout(boolean isNavigate) {

        // ネットワーク接続確認
        if (isOffline()) {
            // ネットワークに接続されていない場合
            Bundle result = new Bundle();

            // エラーコードを設定
            result.putString("errorCode", "OFFLINE");
            // What 1 reaches ResultHandler, which calls showErrorDialog with OFFLINE, the offline
            // message.
            sendResultMessage(1, result);

            progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        // The body carries gidpk as the four-character string "null", not a Java null, and is sent
        // with PUT to the target that WebApiUtil.setAppUser returns.
        HashMap valueMap = MapUtils.newHashMap("gidpk","null");

        // Web-Apiを実行
        WebApiTaskExecutor executor = new WebApiTaskExecutor(
            getContext(),
            WebApiUtil.setAppUser(),
            "PUT",
            valueMap,
            new WebApiTaskExecutor.OperateWebApiCallback() {
                @Override
                public void onSuccess(String response) {

                    // アナリティクス更新情報送信
                    HashMap<String, Object> params = new HashMap<>();
                    // The IDs are read before clearUserData below, so the logout event still
                    // carries the values being removed.
                    try {
                        params.put("gidpk", PrefsHelper.getAccountId(requireContext()));
                        params.put("app_user_id", PrefsHelper.getAppUserId(requireContext()));
                    } catch (GeneralSecurityException | IOException e) {
                        e.printStackTrace();
                    }

                    // イベントIDを設定
                    Analytics.getInstance().logEvent("logout_bridetra_id", params);

                    Analytics.getInstance().flush();

                    // Local user data is removed only after the server PUT succeeds. On the
                    // failure path it is kept.
                    clearUserData();

                    /* アプリフライアーズ設定 logout bridetra id */
                    AppsFlyerLib.getInstance().setCustomerUserId("");

                    // Request code 1 is the one onActivityResult checks. With isNavigate false,
                    // the user is logged out and stays on the home screen.
                    if (isNavigate) {

                        Intent intent = new Intent(getContext(), GatePairActivity.class);
                        startActivityForResult(intent, 1);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onFailed(WebApiErrorResponse response) {

                    Bundle result = new Bundle();
                    // An UNSUPPORTED code throws UnsupportedOperationException out of this
                    // callback, so no dialog is queued and the progress bar is left as it was.
                    if (response.error_code.equals("UNSUPPORTED")) {
                        throw new UnsupportedOperationException("UnsupportedOperationException() throw. ");
                    }

                    // エラーコードを設定
                    result.putString("errorCode", response.error_code);
                    // What 2 selects the logout-specific texts in ResultHandler. For example,
                    // ME00001 gets its own message, and any other code, say SE00009, falls to
                    // web_api_error_message_SE000XX_menu.
                    sendResultMessage(2, result);

                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        );
        executor.execute();
    }

    /**
     * ユーザー情報を取得し、お知らせと図鑑の表示を更新する
     */
    public final void loadUserInfo() {

        // ネットワーク接続確認
        if (isOffline()) {
            // ネットワークに接続されていない場合

            showNoNews();

            Bundle result = new Bundle();

            // エラーコードを設定
            result.putString("errorCode", "OFFLINE");
            // When offline, the news and cyrozo areas are reset first and then the OFFLINE dialog
            // is queued as what 1.
            sendResultMessage(1, result);

            progressBar.setVisibility(View.INVISIBLE);

            return;
        }

        // Web-Apiを実行
        WebApiTaskExecutor executor = new WebApiTaskExecutor(
            getContext(),
            WebApiUtil.setAppUserGet("1","1"),
            "GET",
            null,
            new WebApiTaskExecutor.OperateWebApiCallback() {

                @Override
                public void onSuccess(String response) {

                    // Gson returns null for an empty body, which takes the else branch below. A
                    // body that is not valid JSON makes fromJson throw instead.
                    AppUserInfoResponse appUserInfoResponse =
                        new Gson().fromJson(response, AppUserInfoResponse.class);

                    // ユーザー情報とおしらせ情報を受け取る
                    if (appUserInfoResponse != null) {

                        // ユーザー情報更新
                        saveUserInfo(appUserInfoResponse.user);

                        // news更新
                        showLatestNews(appUserInfoResponse.news);

                        // zukan更新
                        showCyrozoCounts(appUserInfoResponse.books);
                    }
                    else {
                        // SE000 matches no case in showErrorDialog, so the dialog shows
                        // web_api_error_message_SE000XX_home.
                        showNoNews();

                        // エラーコードを設定
                        Bundle result = new Bundle();
                        result.putString("errorCode", "SE000");
                        sendResultMessage(1, result);
                    }
                    // Hidden on both branches, after the views have been updated.
                    progressBar.setVisibility(View.INVISIBLE);
                }

                /**
                 *  返るエラーコードに使っているメッセージ機能番号
                 *  1:showErrorDialog(String)
                 *  3:errorCode UE00001
                 *
                 * @param response 失敗した時のレスポンス
                 */

                @Override
                public void onFailed(WebApiErrorResponse response) {

                    // With no response or no code, the method returns at once. No dialog is
                    // queued, the views are not reset and the progress bar keeps its state.
                    if ((response == null) || (response.error_code == null)) {
                        //response.error_codeがnullでないかを確認する

                        return;
                    }

                    // UNSUPPORTED throws before anything else is done, as in logout.
                    if (response.error_code.equals("UNSUPPORTED")) {
                        throw new UnsupportedOperationException(
                            "UnsupportedOperationException() throw. ");

                    }
                    // エラーコードを設定
                    Bundle result = new Bundle();
                    // UE00001 gets what 3, the two-button dialog. Every other code goes through
                    // showErrorDialog; for example, SE00005 shows
                    // web_api_error_message_SE00005_home.
                    if (response.error_code.equals("UE00001")) {
                        result.putString("errorCode", "UE00001");
                        sendResultMessage(3, result);
                    }
                    else {
                        result.putString("errorCode", response.error_code);
                        sendResultMessage(1, result);                        }

                    // The views are reset after the message is queued, on both branches.
                    showNoNews();
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        );
        executor.execute();
    }

    /**
     * Wraps the bundle in a Message taken from handler, so the what code and errorCode reach
     * ResultHandler.processMessage. Every caller in this class puts errorCode in the bundle.
     */
    public void sendResultMessage(int what, Bundle bundle) {
        Message message = handler.obtainMessage(what);
        message.setData(bundle);
        handler.sendMessage(message);
    }


    /**
     * エラーダイアログ表示用のハンドラ
     */
    public static class ResultHandler extends PauseHandler {
        /**
         * Set by onResume. processMessage uses it for strings and dialogs and does nothing while
         * it is null.
         */
        public HomeFragment fragment;

        /**
         * 返るエラーコードに使っているメッセージ機能番号
         * 　　・1:showErrorDialog(String)
         * 　　・2:ログアウトのエラーの場合
         * 　　・3:errorCode UE00001
         *
         * @param msg その時更新するメッセージ
         */
        @Override
        final public void processMessage(Message msg) {

            if (fragment == null) {
                return;
            }

            Bundle data = msg.getData();
            // errorCode feeds a String switch in case 2 and in showErrorDialog. A null String in a
            // switch throws NullPointerException.
            String errorCode = data.getString("errorCode");

            MessageDialogFragment dialog = null;
            switch (msg.what) {
                case 1:
                    fragment.showErrorDialog(errorCode);
                    break;
                case 2:
                    // ログアウトのエラーの場合

                    String dialogMessage;

                    // Logout errors share the SE00002 and ME00001 texts with showErrorDialog, but
                    // fall back to the menu variant rather than the home one.
                    switch (errorCode) {
                        case "SE00002":
                            dialogMessage = fragment.getString(R.string.web_api_error_message_SE00002);
                            break;
                        case "ME00001":
                            dialogMessage = fragment.getString(R.string.web_api_error_message_ME00001);
                            break;
                        default:
                            dialogMessage = fragment.getString(R.string.web_api_error_message_SE000XX_menu);
                    }

                    // A single OK button, set as the negative button with no listener attached.
                    dialog = new MessageDialogFragment();
                    dialog.message = dialogMessage;
                    dialog.negativeButtonText = fragment.getString(R.string.dialog_ok);
                    MapUtils.showDialog(dialog, false, fragment, "");
                    break;
                case 3:
                    // errorCode UE00001

                    // エラーコードUE00001　のダイアログを表示させる
                    dialogMessage = fragment.getString(R.string.web_api_error_message_UE00001);
                    // UE00001 offers OK and cancel, each with its own listener built from the
                    // fragment and 0. The text is fixed, and errorCode is not used here.
                    dialog = new MessageDialogFragment();
                    dialog.message = dialogMessage;
                    dialog.positiveButtonText = fragment.getString(R.string.dialog_ok);
                    dialog.positiveListener = new HomeDialogClickListener(fragment,0);

                    dialog.negativeButtonText = fragment.getString(R.string.dialog_cancel);
                    dialog.negativeListener = new HomeCancelListener(fragment,0);

                    MapUtils.showDialog(dialog, false, fragment, "");
                    break;
                default:
                    break;
            }
        }

        @Override
        final public boolean storeMessage(Message msg) {
            // Returns true for every message, whatever its what code.
            return true;
        }
    }

    /**
     * エラーダイアログを表示する。
     *
     * @param errorCode
     */
    public final void showErrorDialog(String errorCode) {

        String dialogMessage;
        // Each listed code gets its own text. Anything else, for example SE00009 or the SE000 from
        // an unparsable response, gets web_api_error_message_SE000XX_home. A null errorCode throws
        // NullPointerException here.
        switch (errorCode) {
            case "OFFLINE":
                // オフライン時のエラー
                dialogMessage = getString(R.string.web_api_error_message_offline);
                break;
            case "key_bridetra_login_error":
                dialogMessage = getString(R.string.dialog_message_web_login_error);
                break;
            case "SE00002":
                dialogMessage = getString(R.string.web_api_error_message_SE00002);
                break;
            case "ME00001":
                dialogMessage = getString(R.string.web_api_error_message_ME00001);
                break;
            case "SE00005":
                dialogMessage = getString(R.string.web_api_error_message_SE00005_home);
                break;
            default:
                dialogMessage = getString(R.string.web_api_error_message_SE000XX_home);
        }

        // A single OK button set as the negative button, as in ResultHandler case 2.
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.message = dialogMessage;
        dialog.negativeButtonText = getString(R.string.dialog_ok);

        MapUtils.showDialog(dialog,false,this,"");
    }

    /**
     * 学研IDのログイン情報を保存する
     *
     * @param userInfo web apiの情報
     */
    private void saveUserInfo(AppUserInfoResponse.User userInfo) {

        // Returns before any preference access when getContext() gives null.
        if (getContext() == null) {
            return;
        }

        // userInfo and its bridetra part must be non-null. When gidpk is null or empty nothing is
        // written, and any earlier logged-in flag or token is kept.
        SharedPreferences.Editor editor = PrefsHelper.getPrefsEditor(getContext());
        if (userInfo.bridetra.gidpk != null &&
            !userInfo.bridetra.gidpk.isEmpty())
        {
            // ログイン済になる
            PrefsHelper.setLoggedIn(editor,true);

            // Rewrites the stored account ID only when it is empty or differs. For example, a
            // stored X and a received Y leave Y stored, while a stored Y is left untouched.
            try {
                // 学研IDが一致しないか未設定なら再設定する
                if (PrefsHelper.getAccountId(getContext()).isEmpty() ||
                    !PrefsHelper.getAccountId(getContext()).equals(userInfo.bridetra.gidpk) ) {

                    PrefsHelper.setAccountId(getContext(),userInfo.bridetra.gidpk);
                }

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                boolean isSendToTdLogin =
                    sharedPreferences.getBoolean("key_is_bridetra_sendto_tdlogin",false);
                // The flag is reset to false and committed before the events are sent, so one
                // setting of the flag yields one login event.
                if (isSendToTdLogin)
                {
                    // 送信状態を保存（送信済）
                    editor.putBoolean("key_is_bridetra_sendto_tdlogin",
                        false);
                    editor.commit();

                    // ログイン
                    HashMap<String, Object> params = new HashMap<>();
                    // Either ID stays null if its read throws. A null bridetraId is then passed to
                    // setCustomerUserId and put in the event.
                    String bridetraId = null;
                    String appUserId = null;
                    try {
                        bridetraId = PrefsHelper.getAccountId(getContext());
                        params.put("gidpk", bridetraId);
                        appUserId = PrefsHelper.getAppUserId(getContext());
                        params.put("app_user_id", appUserId);
                    } catch (GeneralSecurityException | IOException e) {
                        e.printStackTrace();
                    }

                    Analytics.getInstance().logEvent("login_bridetra_id", params);
                    Analytics.getInstance().flush();

                    /* アプリフライアーズ設定 ログインGakkenID*/
                    HashMap<String, Object> eventValue = new HashMap<>();
                    AppsFlyerLib.getInstance().setCustomerUserId(bridetraId);
                    eventValue.put("app_user_id", appUserId);
                    eventValue.put("gidpk", bridetraId);

                    // イベント送信
                    AppsFlyerLib.getInstance().logEvent(
                        getContext(),
                        "login_bridetra_id",
                        eventValue,
                        new AppsFlyerErrorListener(this)
                    );
                }
            } catch (GeneralSecurityException | IOException e) {
                // A failed account-ID read skips the rest of this try, including the login events,
                // but the token writes below still run.
                e.printStackTrace();
            }

            // アクセストークン
            if (userInfo.bridetra.access_token != null &&
                !userInfo.bridetra.access_token.isEmpty())
            {
                // The token and its expiry are stored independently. Each is written only when
                // non-empty and committed on its own, so an empty value keeps the earlier one.
                editor.putString("key_access_token",
                    userInfo.bridetra.access_token);
                editor.commit();
            }
            if (userInfo.bridetra.access_token_end != null &&
                !userInfo.bridetra.access_token_end.isEmpty())
            {
                editor.putString("key_date_of_expiry",
                    userInfo.bridetra.access_token_end);
                editor.commit();
            }
        }
    }

    /**
     * 最新のお知らせを表示する
     *
     * @param news お知らせ情報
     */
    private void showLatestNews(AppUserInfoResponse.News news) {
        // newsItem stays null unless the list has an entry. Only the first entry, index 0, is
        // shown, with the unread count taken from news itself.
        HomeNewsView.NewsItem newsItem = null;
        HomeNewsView.NewsItem latestItem = new HomeNewsView.NewsItem();

        List<AppUserInfoResponse.NewsDetail> list = news.list;
        if (list != null && !list.isEmpty()) {
            // news must be non-null, and detail.start must have at least ten characters or
            // substring throws StringIndexOutOfBoundsException. For example, yyyy-MM-ddTHH:mm
            // becomes yyyy/MM/dd.
            AppUserInfoResponse.NewsDetail detail = news.list.get(0);
            newsCode = detail.code;
            // 日付の先頭10文字を yyyy/MM/dd 形式にする
            String latestDay = detail.start.substring(0, 10).replace('-', '/');
            latestItem.unreadCount = news.unread_count;
            latestItem.latestDay = latestDay;
            latestItem.summary = detail.summary;
            newsItem = latestItem;
        }

        if (newsItem == null) {
            // With no entries, the view gets the no-news text and no summary listener is set here.
            newsView.setHomeNewsView(getString(R.string.home_no_news));
        }
        else {
            newsView.setHomeNewsView(newsItem);
            newsView.setOnSummaryClickListener(new CloseClickListener(this, 3));
        }

        // お知らせ一覧へ
        newsView.newsListButton.setOnClickListener(new HomeMenuClickListener(this, 2));
    }

    /**
     * 図鑑の件数を表示する
     *
     * @param books 図鑑の件数情報
     */
    private void showCyrozoCounts(AppUserInfoResponse.Books books) {

        // A null books clears the tallies. Otherwise each sum is converted with String.valueOf;
        // for example, an all_sum of 12 becomes "12".
        if (books != null) {

            CyrozoCounts cyrozoCounts = new CyrozoCounts(
                String.valueOf(books.all_sum),
                String.valueOf(books.insect_sum),
                String.valueOf(books.plant_sum),
                String.valueOf(books.mammal_sum),
                String.valueOf(books.reptile_amphibian_sum),
                String.valueOf(books.bird_sum)
            );

            cyrozoView.setHomeCyrozoView(cyrozoCounts);
        }
        else {
            cyrozoView.clearCounts();
        }
    }


    /**
     * Shared by the offline, parse-failure and API-failure paths. It resets both the news and
     * cyrozo areas.
     */
    public final void showNoNews () {
        // Same no-news text as showLatestNews, but the list button is bound with 1 instead of 2.
        newsView.setHomeNewsView(getString(R.string.home_no_news));

        // お知らせ一覧へ
        newsView.newsListButton.setOnClickListener(new HomeMenuClickListener(this,1));

        cyrozoView.clearCounts();
    }

    /**
     * Declares no methods. onViewCreated uses an empty anonymous instance of it.
     */
    public interface RemoteConfigListener {}
}
