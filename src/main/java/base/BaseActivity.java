/*
 * Subclasses call initialize before setContentView and then fill the public tab views once their
 * layout exists. Until then those fields are null, and the tab methods skip them. Selecting a tab
 * marks it and clears the other two. The remote config comes from the shared instance with a fixed
 * minimum fetch interval and XML defaults.
 */
package base;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.bridetra.NANICOLENS.R;

import remoteconfig.RemoteConfig;
import remoteconfig.RemoteConfigSettings;

/**
 * Base of the app's activities: window set-up, the network check, remote config and the main
 * screen's tab bar, which the tab screens update when they are shown.
 */
public class BaseActivity extends AppCompatActivity {
    // The main screen's tab bar and its tabs; null on screens without them.
    public View bottomNavigationView;
    public View homeTab;
    public View cameraTab;
    public View cyrozoTab;
    // A container a child screen may hide; null unless a screen sets it.
    public View frameLayout;

    /**
     * Sets up the window; it must run before setContentView.
     */
    public void initialize() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * True whenever the system reports an active default network. The method does not check that
     * this network reaches the internet.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return manager.getActiveNetwork() != null;
    }

    /**
     * The remote config with its fetch interval and the app's defaults applied.
     */
    public RemoteConfig getRemoteConfig() {
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        // 43200 seconds is 12 hours, the shortest gap allowed between two real fetches from the
        // server.
        remoteConfig.setConfigSettingsAsync(new RemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(43200L).build());
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        return remoteConfig;
    }

    /**
     * Marks the home tab as the selected one.
     */
    public void selectHomeTab() {
        selectTab(homeTab);
    }

    /**
     * Marks the picture-book tab as the selected one.
     */
    public void selectCyrozoTab() {
        selectTab(cyrozoTab);
    }

    /**
     * Shows the tab bar.
     */
    public void showTabBar() {
        if (bottomNavigationView != null) {
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }

    private void selectTab(View selected) {
        // Every non-null tab is set, so a null selected clears them all and at most one tab stays
        // selected.
        for (View tab : new View[]{homeTab, cameraTab, cyrozoTab}) {
            if (tab != null) {
                tab.setSelected(tab == selected);
            }
        }
    }
}
