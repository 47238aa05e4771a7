/*
 * Shows the settings menu: tutorial, login or logout, terms, privacy policy, license and contact
 * buttons, plus a close button, a tap-outside area and a version label, each routed to a listener
 * class with an index. The login button icon follows PrefsHelper.isLoggedIn; it is set in onCreate
 * and refreshed, with the button re-enabled, by updateLoginIcon on each resume. onActivityResult
 * chains request codes: code 1 opens url externally, code 2 opens WebActivity with webContent and
 * waits on code 3, and code 3 returns to MainActivity. onResume also acts on preference flags that
 * send the user back or show the web login error dialog.
 */
package com.bridetra.dev.view.e_menu;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.BaseActivity;
import dialog.ErrorDialogClickListener;

import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.WebActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.co.bridetra.NANICOLENS.R;

import app.menu.listeners.SettingMenuClickListener;
import app.menu.listeners.SettingMenuLinkClickListener;
import app.menu.listeners.SettingMenuLogoutListener;

import security.PrefsHelper;

import remoteconfig.RemoteConfig;

/**
 * 設定メニューを表示するアクティビティ
 */
public class SettingMenuActivity extends BaseActivity {

    /**
     * Cached copy of the login preference, refreshed in onCreate and in updateLoginIcon.
     */
    public boolean isLoggedIn = false;
    public ImageView tutorialButton;
    public ImageView loginLogoutButton;
    public ImageView termsButton;
    public ImageView licenseButton;
    /**
     * url and webContent are read in onActivityResult for request codes 1 and 2, so they must be
     * set before those requests are started.
     */
    public String url;
    public String webContent;
    public AlertDialog logoutDialog;
    // The error dialog shown by showErrorDialog.
    public AlertDialog errorDialog;

    /**
     * Re-reads the login state and swaps the icon; called from onResume so that a login or logout
     * done elsewhere shows on return.
     */
    public final void updateLoginIcon() {
        Resources resources;
        Resources.Theme theme;

        isLoggedIn = PrefsHelper.isLoggedIn(this);

        if (isLoggedIn) {
            resources = getResources();
            theme = getTheme();
            loginLogoutButton.setImageDrawable(resources.getDrawable(R.drawable.setting_menu_logout_state,  theme));
        } else {
            resources = getResources();
            theme = getTheme();
            loginLogoutButton.setImageDrawable(resources.getDrawable(R.drawable.setting_menu_login_state,  theme));
        }
        // タップ可能にする
        loginLogoutButton.setEnabled(true); // 有効化
    }

    /**
     * Maps an error code to a message resource; any unknown code gets the generic menu message.
     */
    public void showErrorDialog(String errorCode) {

        String message;
        String title = "";
        switch (errorCode) {
            case "ME00001":
                message = getString(R.string.web_api_error_message_ME00001);
                break;
            case "OFFLINE":
                message = getString(R.string.web_api_error_message_offline);
                break;
            case "SE00002":
                message = getString(R.string.web_api_error_message_SE00002);
                break;
            case "SE00005":
                message = getString(R.string.web_api_error_message_SE00005_menu);
                break;
            case "key_bridetra_login_error":
                // The login error flag is cleared before the dialog is built, so onResume does not
                // show it again, even when the activity is finishing and no dialog appears.
                PrefsHelper.setWebLoginError(PrefsHelper.getPrefsEditor(getApplicationContext()), false);
                message = this.getString(R.string.dialog_message_web_login_error);
                break;
            default:
                message = getString(R.string.web_api_error_message_SE000XX_menu);
                break;
        }

        // No dialog is shown on an activity that is finishing.
        if (!this.isFinishing()) {

            // Falls back to the offline message when the chosen resource resolves to empty text.
            if (message.isEmpty()) {
                message = getString(R.string.web_api_error_message_offline);
            }

            String positive = getString(R.string.dialog_ok);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The title is always empty here.
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positive, new ErrorDialogClickListener(this, 0));

            // Kept in errorDialog; it cannot be cancelled, so only the OK button with
            // ErrorDialogClickListener dismisses it.
            errorDialog = builder.create();
            errorDialog.setCancelable(false);
            errorDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch acts only on RESULT_OK; other result codes and other request codes are
        // ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // url must be non-null here, because Uri.parse throws NullPointerException on
                // null.
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // コンテンツを指定して WebActivity を開く
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("content", webContent);
                // Request code 3 brings WebActivity's result back into the branch below.
                startActivityForResult(intent, 3);
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // ホームに戻る
                Intent transition = new Intent(this, MainActivity.class);
                // finish is called before startActivity; both take effect, so MainActivity opens
                // and this menu closes.
                finish();
                startActivity(transition);
            }
        }
    }


    // 戻るボタン
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // スライドインアニメーション
        this.overridePendingTransition(R.anim.left_right_enter, R.anim.left_right_exit);
    }

    // アクティビティ作成時の処理（コンストラクタ）
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
        setContentView(R.layout.layout_setting_menu);
        RemoteConfig remoteConfig = getRemoteConfig();

        Resources resources;
        Resources.Theme theme;

        // ログイン状態の取得
        isLoggedIn = PrefsHelper.isLoggedIn(this);

        // ログインアイコンの表示制御
        loginLogoutButton = (ImageView) findViewById(R.id.setting_menu_login_logout); // ログイン＆ログアウト
        // Same icon choice as updateLoginIcon, but the button is not enabled here; onResume, which
        // follows onCreate, calls updateLoginIcon and enables it.
        if (isLoggedIn) {
            resources = getResources();
            theme = getTheme();
            loginLogoutButton.setImageDrawable(resources.getDrawable(R.drawable.setting_menu_logout_state, theme));
        } else {
            resources = getResources();
            theme = getTheme();
            loginLogoutButton.setImageDrawable(resources.getDrawable(R.drawable.setting_menu_login_state, theme));
        }

        // 使い方
        tutorialButton = (ImageView) findViewById(R.id.setting_menu_tutorial); // 使い方

        // 利用規約
        termsButton = (ImageView) findViewById(R.id.setting_menu_terms); // 利用規約

        // プライバシーポリシー
        ImageView policyButton = (ImageView) findViewById(R.id.setting_menu_policy); // プライバシーポリシー

        // ライセンス表記
        licenseButton = (ImageView) findViewById(R.id.setting_menu_license);

        // お問い合わせ
        ImageView contactButton = (ImageView) findViewById(R.id.setting_menu_contact); // お問い合わせ

        // メニューを閉じる
        FloatingActionButton closeButton = (FloatingActionButton) findViewById(R.id.setting_menu_close);
        // Each listener gets this activity and an index: SettingMenuClickListener takes 0 to 3 for
        // close, tutorial, terms and license; SettingMenuLogoutListener takes 0 and 1 for the
        // outside area and the login button; SettingMenuLinkClickListener takes 0 and 1, with
        // remoteConfig, for policy and contact.
        closeButton.setOnClickListener(new SettingMenuClickListener(this, 0));

        // その他の領域に触れたときの処理
        FrameLayout spaceButton = (FrameLayout) findViewById(R.id.setting_menu_space);
        spaceButton.setOnClickListener(new SettingMenuLogoutListener(this, 0));

        // 使い方
        tutorialButton.setOnClickListener(new SettingMenuClickListener(this, 1));

        // ログイン＆ログアウト
        loginLogoutButton.setOnClickListener(new SettingMenuLogoutListener(this, 1));

        // 利用規約
        termsButton.setOnClickListener(new SettingMenuClickListener(this, 2)); // 利用規約

        // プライバシーポリシー
        policyButton.setOnClickListener(new SettingMenuLinkClickListener(this, remoteConfig, 0));

        // ライセンス表記
        licenseButton.setOnClickListener(new SettingMenuClickListener(this, 3));

        // お問い合わせ
        contactButton.setOnClickListener(new SettingMenuLinkClickListener(this, remoteConfig, 1));

        // バージョン
        String version = "1.2.0";
        // The version label shows the literal above rather than a value read from the installed
        // package.
        TextView versionView = ((TextView) findViewById(R.id.setting_menu_version_value)); // バージョン
        versionView.setText(version);
    }

    @Override
    public void onResume() {
        super.onResume();
        // タップ可能にする
        tutorialButton.setEnabled(true); // 有効化
        termsButton.setEnabled(true); // 有効化
        licenseButton.setEnabled(true); // 有効化
        updateLoginIcon();

        // When the transition-home flag is set, the menu goes back at once through onBackPressed;
        // the login error check below still runs afterwards.
        if (PrefsHelper.isTransitionHome(getApplicationContext())) {
            onBackPressed();
        }

        if (PrefsHelper.isWebLoginError(getApplicationContext())) {
            showErrorDialog("key_bridetra_login_error");
        }
    }

}
