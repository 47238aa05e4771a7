/*
 * Each tab click navigates the main activity's nav host to one destination and then updates the
 * tab highlight through the activity. Pop-up rules keep home at the bottom of the back stack and
 * keep a single copy of each destination.
 */
package listener;

import android.view.View;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.bridetra.dev.view.MainActivity;

import jp.co.bridetra.NANICOLENS.R;

/**
 * The main screen's tabs: 0 home, 1 the picture book. Each opens its screen once, over home.
 */
public final class TabClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int tab;

    public TabClickListener(MainActivity activity, int tab) {
        this.activity = activity;
        this.tab = tab;
    }

    @Override
    public final void onClick(View view) {
        switch (this.tab) {
            case 0:
                // popUpTo home, inclusive, removes the existing home and everything above it
                // before the new home is added. Repeated taps therefore leave exactly one home
                // entry.
                Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.navigation_home, null,
                        new NavOptions.Builder().setPopUpTo(R.id.navigation_home, true).build());
                // The highlight changes after navigate returns; if navigate throws, the tab state
                // is left as it was.
                activity.selectHomeTab();
                break;
            default:
                // popUpTo home, not inclusive, keeps home under the list, so back from the list
                // returns home. setLaunchSingleTop stops a second tap from stacking another list.
                Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.navigation_cyrozoList, null,
                        new NavOptions.Builder().setPopUpTo(R.id.navigation_home, false).setLaunchSingleTop(true).build());
                activity.selectCyrozoTab();
                break;
        }
    }
}
