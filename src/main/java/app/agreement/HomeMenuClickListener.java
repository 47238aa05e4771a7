/*
 * Click handler for the home screen's header controls, chosen by mode. Mode 0 hides the menu
 * button and opens SettingMenuActivity with a right-to-left slide. Mode 1 and any other mode both
 * navigate to the news list; mode 1 passes an empty Bundle and the others pass null arguments.
 */
package app.agreement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridetra.dev.view.a_main.HomeFragment;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;

import jp.co.bridetra.NANICOLENS.R;

import androidx.navigation.Navigation;

public final class HomeMenuClickListener implements View.OnClickListener {

    public final HomeFragment fragment;
    public final int mode;

    public HomeMenuClickListener(HomeFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                // The button is hidden before the activity check, so it stays hidden even if the
                // fragment has no activity and nothing opens.
                fragment.menuButton.setVisibility(View.INVISIBLE);

                if (fragment.getActivity() != null) {
                    fragment.startActivity(new Intent(fragment.getActivity(), SettingMenuActivity.class));
                    // The transition override must follow startActivity directly to apply to that
                    // launch.
                    fragment.getActivity().overridePendingTransition(R.anim.right_left_enter, R.anim.right_left_exit);
                }
                    break;
            case 1: Bundle bundle = new Bundle();
                Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment).navigate(R.id.action_navigation_home_to_navigation_newsList, bundle);
                    break;
            default: Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment).navigate(R.id.action_navigation_home_to_navigation_newsList, null);
                    break;
        }
    }
}
