/*
 * Handles clicks for several screens; the int type picks the class target is cast to and the
 * action. The cases either start the camera activity, navigate to the news detail through the nav
 * host with a Bundle of arguments, relay the click to an activity's or view's own handler, go
 * back, or finish the activity. A target of the wrong class fails with a ClassCastException only
 * when clicked.
 */
package listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.navigation.Navigation;

import com.bridetra.dev.view.MainActivity;
import com.bridetra.dev.view.ShootingActivity;
import com.bridetra.dev.view.a_main.AgreementActivity;
import com.bridetra.dev.view.a_main.HomeFragment;
import com.bridetra.dev.view.a_main.HomeNewsView;
import com.bridetra.dev.view.a_main.LoginActivity;
import com.bridetra.dev.view.c_info.NewsFragment;
import com.bridetra.dev.view.c_info.NewsListFragment;

import jp.co.bridetra.NANICOLENS.R;

/**
 * Click listeners of several screens. 0: the main screen's camera tab, 1, 6 and 9: a screen's close
 * button, 2 and 5: a button forwarded to the activity's own click handling, 3: the home news
 * summary, 4: the news summary view, 7: the news detail's back button, 8: a news list row.
 */
public final class CloseClickListener implements View.OnClickListener {
    public final Object target;
    public final int type;

    public CloseClickListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public final void onClick(View view) {
        // Types 1, 6 and 9 have no case and reach the default; so does any other unlisted type.
        switch (this.type) {
            case 0:
                MainActivity mainActivity = (MainActivity) target;
                // The camera opens for result code 3. The tab highlight then moves to camera, with
                // the other two tabs cleared, without waiting for the camera to appear.
                mainActivity.startActivityForResult(new Intent(mainActivity, ShootingActivity.class), 3);
                mainActivity.homeTab.setSelected(false);
                mainActivity.cameraTab.setSelected(true);
                mainActivity.cyrozoTab.setSelected(false);
                break;
            case 2:
                AgreementActivity agreementActivity = (AgreementActivity) target;
                agreementActivity.onClick(agreementActivity.privacyConfirmButton);
                break;
            case 3:
                HomeFragment homeFragment = (HomeFragment) target;
                Bundle news = new Bundle();
                // newsCode is read at click time, so it is the fragment's value at that moment,
                // possibly null.
                news.putString("code", homeFragment.newsCode);
                // Home sets isPush false, while a list row sets isFromNewsList true; the detail
                // screen receives the two flags from different entry points.
                news.putBoolean("isPush", false);
                Navigation.findNavController(homeFragment.requireActivity(), R.id.nav_host_fragment).navigate(R.id.navigation_newsDetail, news);
                break;
            case 4:
                HomeNewsView newsView = (HomeNewsView) target;
                // A view without a summary listener ignores the click.
                if (newsView.summaryClickListener != null) {
                    newsView.summaryClickListener.onClick(view);
                }
                break;
            case 5:
                LoginActivity loginActivity = (LoginActivity) target;
                loginActivity.onClick(loginActivity.newRegisterButton);
                break;
            case 7:
                NewsFragment newsFragment = (NewsFragment) target;
                // Goes through the back dispatcher, so any registered back callbacks run just as
                // for the system back key.
                newsFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                break;
            case 8:
                NewsListFragment listFragment = (NewsListFragment) target;
                Bundle row = new Bundle();
                // The row's tag must be a String holding the news code; any other tag type throws
                // a ClassCastException.
                row.putString("code", (String) view.getTag());
                row.putBoolean("isFromNewsList", true);
                Navigation.findNavController(listFragment.requireActivity(), R.id.nav_host_fragment).navigate(R.id.navigation_newsDetail, row);
                break;
            default:
                ((Activity) target).finish();
                break;
        }
    }
}
