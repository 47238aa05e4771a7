/*
 * Opens the detail screen for a clicked list row. It finds the item whose id equals the view's
 * tag, then builds a Bundle with cyrozoId, isFromCyrozoList, linne_id and books_kinds. It then
 * navigates from the list destination to the detail destination. The two modes differ in the item
 * type they search and in how they handle a tag that matches no item.
 */
package app.cyrozo.callback;

import android.os.Bundle;
import android.view.View;

import com.bridetra.dev.data.db.MyCyrozoListInfo;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;

import java.util.List;

import jp.co.bridetra.NANICOLENS.R;

import androidx.navigation.Navigation;

/**
 * 「マイずかん」クリック時のリスナクラス<br>
 * Listener class for clicking on "My Cyrozo"
 */
public final class MyCyrozoListItemClickListener implements View.OnClickListener {


    public final int mode;
    public final MyCyrozoListFragment fragment;
    public final List items;

    /**
     * Mode 0 expects a list of MyCyrozoViewItem, and any other mode a list of SelectableCyrozoItem.
     */
    public MyCyrozoListItemClickListener(MyCyrozoListFragment fragment, List items, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                // A blank item is the fallback, so with no matching id the bundle still gets a
                // null linne_id and a books_kinds of 0.
                MyCyrozoViewItem selectedItem = new MyCyrozoViewItem();
                // The cast is unchecked, so an element of another type fails with
                // ClassCastException inside the loop. The first matching id wins.
                for (MyCyrozoViewItem item : (List<MyCyrozoViewItem>) items) {
                    if (item.id.equals(view.getTag())) {
                        selectedItem = item;
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                // The view tag must be non-null. It is both matched against item ids and passed on
                // as the cyrozo id.
                bundle.putString("cyrozoId", view.getTag().toString());
                bundle.putBoolean("isFromCyrozoList", true);
                bundle.putString("linne_id", selectedItem.linneId);
                bundle.putInt("books_kinds", selectedItem.kinds);
                // Both modes navigate to the same detail destination with isFromCyrozoList set to
                // true.
                Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment)
                        .navigate(R.id.action_navigation_cyrozoList_to_navigation_cyrozoDetail, bundle);
                break;
            }
            default: {
                // Here no match leaves info null, and linne_id and books_kinds are left out of the
                // bundle entirely, unlike mode 0, which stores the defaults.
                MyCyrozoListInfo info = null;
                for (Object item : items) {
                    // Each element must be a SelectableCyrozoItem. Its id, linneId and kinds are
                    // then read through the MyCyrozoListInfo type.
                    MyCyrozoListInfo candidate = (SelectableCyrozoItem) item;
                    if (candidate.id.equals(view.getTag())) {
                        info = candidate;
                        break;
                    }
                }
                Bundle bundle = new Bundle();
                if (info != null) {
                    bundle.putString("linne_id", info.linneId);
                    bundle.putInt("books_kinds", info.kinds);
                }
                bundle.putString("cyrozoId", view.getTag().toString());
                bundle.putBoolean("isFromCyrozoList", true);
                Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment)
                        .navigate(R.id.action_navigation_cyrozoList_to_navigation_cyrozoDetail, bundle);
            }
        }
    }


}
