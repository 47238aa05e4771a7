/*
 * Runs the main tabbed screen around a navigation host and routes the results of the screens it
 * launches. When recreated from saved state it starts a fresh copy of itself and finishes, so
 * setup happens only on a clean start. On that start it sets up remote config with a fetch
 * interval and defaults, wires the three tab views, and reads the "type" extra to open the news
 * detail or news list destination. onActivityResult switches on the request code: 1 opens
 * WebActivity with terms, 2 opens the privacy policy URL from remote config in an external viewer,
 * and 3 handles ShootingActivity's camera results. The remoteConfig field set in onCreate is what
 * request code 2 reads later.
 */
package com.bridetra.dev.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import listener.CloseClickListener;
import listener.TabClickListener;
import dialog.MessageDialogFragment;

import jp.co.bridetra.NANICOLENS.R;

import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigSettings;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import base.BaseActivity;

public class MainActivity extends BaseActivity {

    public Window window;
    /**
     * Assigned only in the clean-start branch of onCreate; onActivityResult reads it to get the
     * privacy policy URL.
     */
    public RemoteConfig remoteConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance launches a new MainActivity and finishes instead of rebuilding its
        // state, so none of the fields below are set in that instance.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            initialize();
            setContentView(R.layout.activity_main);
            window = this.getWindow();
            // どの画面から遷移してきたのか
            Bundle extras = getIntent().getExtras();
            // Bundle.getString with a default returns "" when the key is missing or mapped to
            // null, so type is never null here.
            String type = extras != null ? extras.getString("type", "") : "";
            /* FireBaseリモートコンフィグ - インスタンス作成、デフォルト値を設定ファイルから読み込み - */
            remoteConfig = RemoteConfig.getInstance();

            /** remoteConfig設定値用 */
            RemoteConfigSettings.Builder configBuilder = new RemoteConfigSettings.Builder();
            configBuilder.setMinimumFetchIntervalInSeconds(43200); // フェッチ間隔は12時間
            RemoteConfigSettings configSettings = configBuilder.build();

            /** remoteConfig設定の反映 */
            remoteConfig.setConfigSettingsAsync(configSettings);

            /** remoteConfigデフォルト値設定 */
            remoteConfig.setDefaults(R.xml.remote_config_defaults);

            // These view fields are inherited rather than declared here; the home tab starts out
            // selected.
            bottomNavigationView = findViewById(R.id.nav_view);
            homeTab = findViewById(R.id.image_tab_home);
            homeTab.setSelected(true);
            cameraTab = findViewById(R.id.image_tab_camera);
            cyrozoTab = findViewById(R.id.image_tab_cyrozo);

            // The camera tab gets a CloseClickListener while home and cyrozo share
            // TabClickListener with different indexes.
            homeTab.setOnClickListener(new TabClickListener(this, 0));
            cameraTab.setOnClickListener(new CloseClickListener(this, 0));
            cyrozoTab.setOnClickListener(new TabClickListener(this, 1));

            // お知らせ詳細画面またはお知らせ画面から遷移してきたのか
            if (extras != null && type != null && (type.equals("info") || type.equals("newsDetail"))) {

                // アプリ画面よりお知らせ詳細を開く
                String infoNewsCode = extras.getString("detailCode", "");
                // isPush is true only for "info" and false for "newsDetail". For example, type
                // "info" with detailCode "N1" gives code "N1" and isPush true.
                Bundle infoNewsBundle = new Bundle();
                infoNewsBundle.putString("code", infoNewsCode);
                infoNewsBundle.putBoolean("isPush", type.equals("info"));
                // Navigation happens after setContentView, because the nav host fragment must
                // already be inflated for findNavController to resolve it.
                Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment).navigate(R.id.navigation_newsDetail, infoNewsBundle);
            } else if (type != null && type.equals("infolist")) {
                // アプリ画面よりお知らせ画面を開く
                Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment).navigate(R.id.navigation_newsList, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 and 2 act only on RESULT_OK; any other result for them is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // ルール・マナー利用規約の内部リンク
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("content", "terms");
            startActivity(intent);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // ルール・マナーのプライバシーポリシーの外部リンク
            Uri uri = Uri.parse(remoteConfig.getString("privacy_policy_url"));
            // If no app can handle the view intent, an error message is shown.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                // The broad catch covers any exception from building or starting the view intent,
                // and shows a dialog with a single negative button.
                MessageDialogFragment dialog = new MessageDialogFragment();
                dialog.message = getString(R.string.web_api_error_message_SE00005);
                dialog.negativeButtonText = getString(R.string.dialog_ok);
                dialog.show(getSupportFragmentManager(), "");
            }
        } else if (requestCode == 3) {
            // カメラ画面にて撮影画面から戻ってきたのか
            if (resultCode == RESULT_CANCELED && data != null) {
                // backHome is checked before repeadCarema, so if both flags are true the user goes
                // home.
                Bundle outState = data.getExtras();
                if (outState.getBoolean("backHome")) {
                    // 対象をとったあと確認画面でホームに戻る押下
                    Navigation.findNavController(MainActivity.this, R.id.nav_host_fragment).navigate(R.id.navigation_home, null);
                    // Tab selection is set by hand to match the destination, because navigating in
                    // code does not update these views.
                    homeTab.setSelected(true);
                    cameraTab.setSelected(false);
                    cyrozoTab.setSelected(false);
                    return;
                } else if (outState.getBoolean("repeadCarema")) {
                    // 対象をとったあと確認画面で再撮影押下
                    Intent intent = new Intent(this, ShootingActivity.class);
                    // Reshooting reuses request code 3, so its result comes back to this same
                    // branch; the early return skips the navigateUp and the transition below.
                    startActivityForResult(intent, 3);

                    homeTab.setSelected(false);
                    cameraTab.setSelected(true);
                    cyrozoTab.setSelected(false);
                    return;
                }
            }

            // Reached for request 3 on RESULT_OK, on a cancel with no data, or on a cancel whose
            // extras set neither flag.
            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavHostFragment navHostFragment = (NavHostFragment) this.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            if (navHostFragment != null) {
                // The first child fragment of the nav host is treated as the current screen. If it
                // was opened from the camera (mIsFromCamera set below), navigateUp pops it first,
                // so repeated shots do not pile up detail screens.
                Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
                if (fragment != null) {
                    Bundle arguments = fragment.getArguments();
                    // バックボタン(再撮影)押下時
                    if (arguments != null && arguments.getBoolean("mIsFromCamera", false)) {
                        navController.navigateUp();
                    }
                }
            }

            // 対象をとったあと
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle;
                if (data != null) {
                    bundle = data.getExtras();
                } else {
                    bundle = new Bundle();
                }
                // This flag marks the new detail screen so the check above pops it when the next
                // camera result arrives. The result's own extras are passed through with the flag
                // added, or an empty bundle if there was no data.
                bundle.putBoolean("mIsFromCamera", true);
                navController.navigate(R.id.navigation_cyrozoDetail, bundle);
            }

            // The left-to-right animation applies to every request-3 result that gets this far.
            overridePendingTransition(R.anim.left_right_enter, R.anim.left_right_exit);
        }
    }
}
