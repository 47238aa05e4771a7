/*
 * Shows the news list screen. It crops a background image to the view's size, wires the menu
 * button, reads the optional code and isFromNewsList arguments and, when online, starts an
 * asynchronous GET whose result goes to NewsListCallback. Lifecycle hooks handle preference flags
 * for a pending web-login error and a pending jump home, select the home tab in MainActivity and
 * log a screen_view with screen_id C-1. logout unlinks the account through a PUT and can lead
 * through GatePairActivity (request code 1) to the login web screen; showError maps error codes to
 * dialogs and hides progressBar.
 */
package com.bridetra.dev.view.c_info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.a_main.FitXCropYImageView;
import com.bridetra.dev.view.e_menu.GatePairActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.agreement.MultiScreenClickListener;
import analytics.Analytics;
import base.BaseFragment;
import dialog.MessageDialogFragment;
import jp.co.bridetra.NANICOLENS.R;
import app.news.NewsListCallback;
import security.PrefsHelper;
import androidx.navigation.Navigation;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

public class NewsListFragment extends BaseFragment {
    /**
     * Hidden by showError, so a failed load does not leave the spinner running.
     */
    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    /**
     * Both are read from the arguments in onViewCreated when arguments exist; otherwise they stay
     * false and null.
     */
    public boolean fromNewsList;
    public String code;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 1 is handled: after logout started GatePairActivity and it returned OK, the
        // web screen opens with content "login".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {// ゲートペアアクティビティ
            Bundle bundle = new Bundle();
            bundle.putString("content", "login");
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(R.id.action_navigation_newsList_to_navigation_web, bundle);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        //Back Listener
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                // Back handling goes to handleBackPressed; the callback is bound to the view
                // lifecycle owner below, so it is removed with the view.
                handleBackPressed();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback);
        return inflater.inflate(R.layout.fragment_news_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the dialog is shown, so each recorded web-login error produces one
        // dialog.
        if (PrefsHelper.isWebLoginError(getContext())) {
            PrefsHelper.setWebLoginError(PrefsHelper.getPrefsEditor(getContext()), false);
            showError(new WebApiErrorResponse("key_bridetra_login_error", getString(R.string.dialog_message_web_login_error)));
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) activity.selectHomeTab();
        }
        // Not cleared here, so every resume navigates home while the flag stays set.
        if (PrefsHelper.isTransitionHome(getContext())) {
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(R.id.action_navigation_newsList_to_navigation_home, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        HashMap<String,Object> analyticsActionMap = new HashMap<>();
        // A failed ID read is printed, and the screen_view event is still sent with screen_id and
        // whichever IDs were read.
        try {
            analyticsActionMap.put("gidpk",PrefsHelper.getAccountId(requireContext()));
            analyticsActionMap.put("app_user_id",PrefsHelper.getAppUserId(requireContext()));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        analyticsActionMap.put("screen_id","C-1");
        Analytics.getInstance().logEvent("screen_view",analyticsActionMap);
        Analytics.getInstance().flush();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.progressBar);

        //背景画像
        FitXCropYImageView imageView = view.findViewById(R.id.newsList_background);
        // The view's current size is passed as the crop target for the background bitmap.
        int screenWidth = view.getWidth();
        int screenHeight = view.getHeight();
        synchronized (this) {
            // The cast needs R.drawable.background to resolve to a BitmapDrawable; any other
            // drawable type throws ClassCastException.
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.background, null);
            imageView.setCroppedBitmap(drawable.getBitmap(), screenWidth, screenHeight);
            imageView.requestLayout();
        }

        //メニューボタン
        FloatingActionButton button = view.findViewById(R.id.news_menu_btn);

        button.setOnClickListener(new MultiScreenClickListener(this, 1));

        recyclerView = view.findViewById(R.id.recyclerView_news_list);
        // Arguments are optional here, while the detail screen reads them without a null check.
        if (getArguments() != null) {
            code = getArguments().getString("code");
            fromNewsList = getArguments().getBoolean("isFromNewsList");
        }

        // お知らせ一覧取得 GET
        if (isOffline()) {
            // When offline no request is sent and only the dialog appears; otherwise
            // NewsListCallback gets this fragment for the asynchronous GET.
            showError(new WebApiErrorResponse("OFFLINE", getString(R.string.web_api_error_message_offline)));
        } else {
            new WebApiTaskExecutor(getContext(), WebApiUtil.setNewsListGet(), "GET", null, new NewsListCallback(this)).execute();
        }
    }

    /**
     * Follows the same unlink flow as the detail screen: PUT gidpk as the literal text "null",
     * then on success log, clear user data, reset the customer user ID and, if isGatePair is true,
     * open GatePairActivity with request code 1. onActivityResult turns an OK result into the
     * login web screen.
     */
    public final void logout(final boolean isGatePair) {
        if (isOffline()) {
            showError(new WebApiErrorResponse("OFFLINE", getString(R.string.web_api_error_message_offline)));
            return;
        }
        HashMap<String, String> userInfoMap = new HashMap<>();
        userInfoMap.put("gidpk", "null");
        new WebApiTaskExecutor(
                getContext(),
                WebApiUtil.setAppUser(),
                "PUT",
                userInfoMap,
                new WebApiTaskExecutor.OperateWebApiCallback() {
                    @Override
                    public void onSuccess(String body) {
                        // ゲートペア解除時のアナリティクス送信
                        HashMap<String,Object> analyticsActionMap = new HashMap<>();
                        try {
                            analyticsActionMap.put("gidpk",PrefsHelper.getAccountId(requireContext()));
                            analyticsActionMap.put("app_user_id",PrefsHelper.getAppUserId(requireContext()));
                        } catch (GeneralSecurityException | IOException e) {
                            e.printStackTrace();
                        }
                        Analytics.getInstance().logEvent("logout_bridetra_id",analyticsActionMap);
                        Analytics.getInstance().flush();
                        clearUserData();
                        AppsFlyerLib.getInstance().setCustomerUserId("");

                        // With isGatePair false, the flow ends once local data is cleared.
                        if (isGatePair) {
                            Intent intent = new Intent(getContext(), GatePairActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void onFailed(WebApiErrorResponse webApiErrorResponse) {
                        // Unknown codes fall back to the menu wording, not this screen's list
                        // wording.
                        String errorCode = webApiErrorResponse.error_code;
                        String message;
                        if (errorCode.equals("SE00002")) {
                            message = getString(R.string.web_api_error_message_SE00002);
                        } else if (errorCode.equals("ME00001")) {
                            message = getString(R.string.web_api_error_message_ME00001);
                        } else {
                            message = getString(R.string.web_api_error_message_SE000XX_menu);
                        }
                        MessageDialogFragment dialog = new MessageDialogFragment();
                        dialog.message = message;
                        dialog.negativeButtonText = getString(R.string.dialog_ok);
                        dialog.setCancelable(false);
                        dialog.show(getParentFragmentManager(), "");
                    }
                }
        ).execute();
    }


    /**
     * エラーメッセージのダイアログを表示
     *
     * @param webApiErrorResponse エラーレスポンス
     */
    public final void showError(WebApiErrorResponse webApiErrorResponse) {
        String message;
        // A null response and SE00005 share the same list message; any unlisted code gets the
        // generic list message.
        if (webApiErrorResponse == null) {
            message = getString(R.string.web_api_error_message_SE00005_news_list);
        } else {
            switch (webApiErrorResponse.error_code) {
                case "SE00002":
                    message = getString(R.string.web_api_error_message_SE00002);
                    break;
                case "ME00001":
                    message = getString(R.string.web_api_error_message_ME00001);
                    break;
                case "OFFLINE":
                    message = getString(R.string.web_api_error_message_offline);
                    break;
                case "key_bridetra_login_error":
                    message = getString(R.string.dialog_message_web_login_error);
                    break;
                case "SE00005":
                    message = getString(R.string.web_api_error_message_SE00005_news_list);
                    break;
                default:
                    //SE000XX
                    message = getString(R.string.web_api_error_message_SE000XX_news_list);
                    break;
            }
        }
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.message = message;
        dialog.negativeButtonText = getString(R.string.dialog_ok);
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "");

        // Runs after every error dialog, so loading stops whether the error came from being
        // offline, a web login or the API.
        progressBar.clearAnimation();
        progressBar.setVisibility(View.INVISIBLE);
    }
}
