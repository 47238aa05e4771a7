/*
 * Shared click handler for several screens, with the meaning of object set by mode. Mode 0
 * forwards to LoginActivity's login button. Mode 1 opens the settings menu from the news list.
 * Mode 2 switches the shooting screen's category. Any other mode forwards to WalkThroughActivity's
 * next button. A mismatched object fails with ClassCastException when clicked.
 */
package app.agreement;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bridetra.dev.view.a_main.LoginActivity;
import com.bridetra.dev.view.c_info.NewsListFragment;
import com.bridetra.dev.view.d_camera.ShootingFragment;
import com.bridetra.dev.view.e_menu.SettingMenuActivity;
import com.bridetra.dev.view.walkThrough.WalkThroughActivity;

import jp.co.bridetra.NANICOLENS.R;

import app.camera.ShootingDelayedTask;
import security.PrefsHelper;

public final class MultiScreenClickListener implements View.OnClickListener {
    public final Object object;
    public final int mode;

    public MultiScreenClickListener(Object object, int mode) {
        this.mode = mode;
        this.object = object;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // The stored activity's own loginButton is passed, not the clicked view, so onClick
            // takes the login path no matter which view was tapped.
            case 0: LoginActivity loginActivity = ((LoginActivity) object); loginActivity.onClick(loginActivity.loginButton);break;
            case 1:
                NewsListFragment newsListFragment = (NewsListFragment) object;

                if (newsListFragment.getActivity() != null) {
                    newsListFragment.startActivity(new Intent(newsListFragment.getActivity(), SettingMenuActivity.class));
                    newsListFragment.getActivity().overridePendingTransition(R.anim.right_left_enter, R.anim.right_left_exit);
                }
                    break;
            case 2:
                ShootingFragment fragment = (ShootingFragment) object;

                // The field and the saved preference get the same value, 1, before
                // updateCategoryUi runs, so the refreshed UI and later launches agree.
                fragment.animalPlantCategory = 1;
                PrefsHelper.setCategoryAnimalPlant(fragment.prefEditor, 1);
                fragment.updateCategoryUi();

                if (!fragment.shutterButton.isEnabled()) {
                    // If the shutter is disabled at the time of the click, ShootingDelayedTask
                    // with code 6 is posted to the main thread to run 500 ms later; an enabled
                    // shutter gets no task.
                    new Handler(Looper.getMainLooper()).postDelayed(new ShootingDelayedTask(fragment,6),500L);
                }
                    break;
            default: WalkThroughActivity walk = (WalkThroughActivity) object; walk.onClick(walk.nextButton);break;
        }
    }
}
