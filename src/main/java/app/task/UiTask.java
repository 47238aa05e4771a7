/*
 * Runs one of two deferred UI steps, chosen by type. Type 1 leaves the splash screen: it copies
 * the splash activity's type and detailCode into the next activity's intent, starts it with no
 * transition and finishes the splash. Type 2 attaches the list fragment's adapter to its recycler
 * view in a two-column grid. It builds the adapter on the first run and, on later runs, clears the
 * checked flag of every item the existing adapter holds.
 */
package app.task;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bridetra.dev.view.SplashActivity;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListAdapter;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;

import app.cyrozo.callback.MyCyrozoListItemClickListener;
import app.cyrozo.callback.MyCyrozoViewItem;
import app.cyrozo.callback.SelectableCyrozoItem;

import java.util.List;

/**
 * Runnable that performs one of several deferred actions, selected by {@code type},
 * on the two objects it was created with.
 */
public final class UiTask implements Runnable {
    public final int type;

    /**
     * The activity or fragment the step acts on: SplashActivity for type 1, MyCyrozoListFragment
     * for type 2.
     */
    public final Object first;

    /**
     * The Intent to start for type 1, or the item List for type 2.
     */
    public final Object second;

    public UiTask(Object first, Object second, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Types other than 1 and 2 do nothing.
        switch (this.type) {
            case 1:
                SplashActivity splashActivity = (SplashActivity) this.first;
                Intent intent = (Intent) this.second;
                intent.putExtra("type", splashActivity.type);
                intent.putExtra("detailCode", splashActivity.detailCode);
                splashActivity.startActivity(intent);
                // (0, 0) disables the transition animation.
                splashActivity.overridePendingTransition(0, 0);
                // Finishing removes the splash activity from the back stack, so Back does not
                // return to it.
                splashActivity.finish();
                return;
            case 2:
                MyCyrozoListFragment listFragment = (MyCyrozoListFragment) this.first;
                List myCyrozoViewItems = (List) this.second;
                // The passed list is used only when the adapter is first created; an existing
                // adapter keeps its own lists and only has its selections reset.
                if (listFragment.adapter == null) {
                    listFragment.adapter = new MyCyrozoListAdapter(null, listFragment.getContext(), myCyrozoViewItems, listFragment.progressBar);
                    // The click listener gets the same list as the adapter, so the positions it
                    // reports match the items shown.
                    listFragment.adapter.itemClickListener = new MyCyrozoListItemClickListener(listFragment, myCyrozoViewItems, 1);
                } else {
                    List<SelectableCyrozoItem> selectableItems = listFragment.adapter.selectableItems;
                    if (selectableItems != null) {
                        for (SelectableCyrozoItem item : selectableItems) {
                            item.checked = false;
                        }
                    }
                    List<MyCyrozoViewItem> viewItems = listFragment.adapter.viewItems;
                    if (viewItems != null) {
                        for (MyCyrozoViewItem viewItem : viewItems) {
                            viewItem.checked = false;
                        }
                    }
                }
                // setHasFixedSize tells the RecyclerView that content changes will not alter its
                // own size.
                listFragment.bookRecyclerView.setHasFixedSize(true);
                listFragment.bookRecyclerView.setLayoutManager(new GridLayoutManager(listFragment.getContext(), 2));
                listFragment.bookRecyclerView.setAdapter(listFragment.adapter);
                return;
        }
    }
}
