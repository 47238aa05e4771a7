/*
 * Keeps the walk-through pager, its page indicators and the hosting activity's buttons in step
 * with the selected page. It records the page in the shared PollingView state. It then redraws the
 * indicator images and, when a page listener is set, shows or hides the previous, next and start
 * buttons. Last, it swaps the pager background for the last page.
 */
package com.bridetra.dev.view.walkThrough;

import android.view.View;

import listener.ScreenCallback;
import androidx.viewpager.widget.ViewPager;

import jp.co.bridetra.NANICOLENS.R;

public class PollingPageChangeListener implements ViewPager.OnPageChangeListener {
    public final PollingView pollingView;

    public PollingPageChangeListener(PollingView pollingView) {
        this.pollingView = pollingView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // currentPage is shared state: the activity's button handlers read and change it, so it
        // must follow swipes as well as button taps.
        pollingView.currentPage = position;

        // 画像を差し替え
        int pos = position % pollingView.indicators.length;
        // pos is position modulo the indicator count, so exactly one indicator gets the selected
        // image; with 4 indicators, position 2 selects the third.
        for (int i = 0, max = pollingView.indicators.length; i < max; i++) {
            if (i == pos) {
                pollingView.indicators[i].setImageResource(pollingView.selectedDrawableId);
            } else {
                pollingView.indicators[i].setImageResource(pollingView.unselectedDrawableId);
            }
        }

        // ページ変更時のボタン更新
        PollingView.OnPageChangedListener listener = pollingView.onPageChangedListener;
        // Without a listener the buttons are left as they are, and only the indicators and
        // background change.
        if ( listener != null ) {
            // This cast requires the listener to be a ScreenCallback whose screen is a WalkThroughActivity.
            WalkThroughActivity activity = (WalkThroughActivity) ((ScreenCallback) listener).screen;

            //前へボタンの表示非表示
            if ( activity.pollingView.currentPage > 0 ) {
                // INVISIBLE keeps the button's space in the layout on page 0, so the other buttons
                // do not shift.
                activity.previousButton.setVisibility( View.VISIBLE );
            } else {
                activity.previousButton.setVisibility( View.INVISIBLE );
            }

            //スタートボタンの表示非表示
            PollingView view = activity.pollingView;
            // With 4 pages getCount() - 1 is 3: pages 0 to 2 show next, and page 3 swaps it for
            // start. GONE also removes the hidden button from the layout.
            if ( view.currentPage < view.adapter.getCount() - 1 ) {
                activity.startButton.setVisibility( View.GONE );
                activity.nextButton.setVisibility( View.VISIBLE );
            } else {
                activity.startButton.setVisibility( View.VISIBLE );
                activity.nextButton.setVisibility( View.GONE );
            }
        }

        //最終ページ時
        if (pos == 3) {
            // pos 3 is the fourth page, the last of the four walk-through images, which gets its
            // own background.
            pollingView.viewPager.setBackgroundResource(R.drawable.walk_through_last_background);
        } else {
            pollingView.viewPager.setBackgroundResource(R.drawable.walk_through_background);
        }
    }
}
