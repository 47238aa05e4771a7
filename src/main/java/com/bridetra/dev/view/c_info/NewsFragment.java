/*
 * Shows one news item named by the code argument, which an asynchronous GET fetches and hands to
 * NewsDetailCallback together with this fragment. Its public views and uri are shared with other
 * classes: LinkClickMovementMethod disables detailView on a link tap and stores a web link in uri
 * before starting GatePairActivity with request code 2, which onActivityResult then opens.
 * Lifecycle hooks handle preference flags for a pending web-login error and a pending jump home,
 * select the home tab and log a screen_view with screen_id C-2 and info_id. Back goes home for
 * pushed items and pops otherwise.
 */
package com.bridetra.dev.view.c_info;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.appsflyer.AppsFlyerLib;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.e_menu.GatePairActivity;

import analytics.Analytics;
import base.BaseFragment;
import dialog.MessageDialogFragment;
import jp.co.bridetra.NANICOLENS.R;
import listener.CloseClickListener;
import app.news.NewsDetailCallback;
import security.PrefsHelper;
import androidx.navigation.Navigation;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;

public class NewsFragment extends BaseFragment {
    /**
     * Set by LinkClickMovementMethod just before it starts GatePairActivity with request code 2;
     * opened with ACTION_VIEW when that activity returns OK.
     */
    public Uri uri;
    public String infoCode;
    /**
     * From the isPush argument; when true, back navigates to home instead of popping the back
     * stack.
     */
    public boolean pushed;
    public TextView dayView;
    public TextView titleView;
    public TextView detailView;
    public ImageView newsImage;
    public TextView noImageView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from logout's gate-pair flow and opens the web screen with content "login";
        // code 2 comes from a link tap. Any other result, a cancel included, does nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle.putString("content", "login");
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(R.id.action_navigation_newsDetail_to_navigation_web, bundle);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);

        final Bundle bundle = getArguments();
        // Arguments must be present here; a missing code leaves infoCode null and a missing isPush
        // reads as false.
        infoCode = bundle.getString("code");
        pushed = bundle.getBoolean("isPush");

        //Back Listener
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {

            @Override
            public void handleOnBackPressed() {
                if (pushed) {
                    Navigation.findNavController(NewsFragment.this.requireActivity(), R.id.nav_host_fragment).navigate(R.id.action_navigation_newsDetail_to_navigation_home, null);
                } else {
                    Navigation.findNavController(NewsFragment.this.requireActivity(), R.id.nav_host_fragment).popBackStack();
                }
            }
        };
        // Bound to the view lifecycle owner, so the callback is removed with the view and does not
        // pile up when the view is recreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), onBackPressedCallback);
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the dialog is shown, so one recorded web-login error gives
        // one dialog.
        if (PrefsHelper.isWebLoginError(getContext())) {
            PrefsHelper.setWebLoginError(PrefsHelper.getPrefsEditor(getContext()), false);
            showError(new WebApiErrorResponse("key_bridetra_login_error", getString(R.string.dialog_message_web_login_error)));
        }
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) activity.selectHomeTab();
        }
        // This flag is not cleared here, so every resume navigates home while it stays set.
        if (PrefsHelper.isTransitionHome(getContext())) {
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).navigate(R.id.action_navigation_newsDetail_to_navigation_home, null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        HashMap<String, Object> analyticsActionMap = new HashMap<>();
        // If a stored ID cannot be read, the error is printed and the event is still sent without
        // that ID, alongside info_id and screen_id.
        try {
            analyticsActionMap.put("gidpk",PrefsHelper.getAccountId(requireContext()));
            analyticsActionMap.put("app_user_id",PrefsHelper.getAppUserId(requireContext()));
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        analyticsActionMap.put("info_id",infoCode);
        analyticsActionMap.put("screen_id","C-2");
        Analytics.getInstance().logEvent("screen_view",analyticsActionMap);
        Analytics.getInstance().flush();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Button button = (Button)view.findViewById(R.id.button_news_back);
        button.setOnClickListener(new CloseClickListener(this, 7));

        dayView = (TextView) view.findViewById(R.id.text_news_day);
        titleView = (TextView) view.findViewById(R.id.text_news_title);
        detailView = (TextView) view.findViewById(R.id.text_news_detail);
        newsImage = (ImageView) view.findViewById(R.id.image_news);
        noImageView = (TextView) view.findViewById(R.id.text_news_no_image);
        noImageView.setVisibility(View.GONE);

        // お知らせ詳細取得 GET
        if (isOffline()) {
            // When offline no request is made; the OFFLINE code maps to the offline message in
            // showError.
            showError(new WebApiErrorResponse("OFFLINE", getString(R.string.web_api_error_message_offline)));
        } else {
            // An asynchronous GET for the item named by infoCode; NewsDetailCallback gets this
            // fragment to handle the response.
            new WebApiTaskExecutor(getContext(), WebApiUtil.setNewsDetailGet(infoCode), "GET", null, new NewsDetailCallback(this)).execute();
        }
    }

    /**
     * Unlinks the account on the server by PUTting gidpk as the literal text "null". On success it
     * logs the event, clears local user data, resets the customer user ID to empty and, when
     * isGatePair is true, starts GatePairActivity with request code 1. When offline it shows the
     * error dialog and sends nothing.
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
                        HashMap<String, Object> analyticsActionMap = new HashMap<>();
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

                        if (isGatePair) {
                            Intent intent = new Intent(getContext(), GatePairActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    }

                    @Override
                    public void onFailed(WebApiErrorResponse webApiErrorResponse) {
                        // Only SE00002 and ME00001 get their own messages; every other code falls
                        // back to the menu wording, not the news wording that showError uses.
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
                        // Back presses and outside taps do not dismiss the dialog.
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
        // A null response gets the generic news message; otherwise the text always comes from
        // string resources chosen by error_code, and the response's own message is not shown.
        if (webApiErrorResponse == null) {
            message = getString(R.string.web_api_error_message_SE000XX_news);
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
                // SE00005 has a news-specific message; any code not listed here, including other
                // SE000 codes, uses the generic news one.
                case "SE00005":
                    message = getString(R.string.web_api_error_message_SE00005_news);
                    break;
                default:
                    // SE000XX
                    message = getString(R.string.web_api_error_message_SE000XX_news);
                    break;
            }
        }
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.message = message;
        dialog.negativeButtonText = getString(R.string.dialog_ok);
        dialog.setCancelable(false);
        dialog.show(getParentFragmentManager(), "");
    }

}
