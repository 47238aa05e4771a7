/*
 * Click handler that acts by mode. Mode 0 forwards the click to LoginActivity.onClick with the
 * stored ImageView. Any other mode looks up the MyCyrozoViewItem whose id equals the clicked
 * view's tag and navigates to the detail screen with that item's data in a Bundle.
 */
package app.agreement;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bridetra.dev.view.a_main.LoginActivity;
import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListFragment;

import app.cyrozo.callback.MyCyrozoViewItem;

import java.util.List;

import jp.co.bridetra.NANICOLENS.R;

import androidx.navigation.Navigation;

/**
 * Mode 0 expects a LoginActivity and an ImageView. Any other mode expects a MyCyrozoListFragment
 * and a List of MyCyrozoViewItem.
 */
public final class CyrozoItemClickListener implements View.OnClickListener {
    public final Object object;
    /**
     * object and variable are cast only when onClick runs, so a value that does not fit the mode
     * fails there with ClassCastException.
     */
    public final Object variable;
    public final int mode;

    public CyrozoItemClickListener(Object object, Object variable, int mode) {
        this.mode = mode;
        this.object = object;
        this.variable = variable;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: ((LoginActivity) object).onClick((ImageView) variable);break;
            default:
                MyCyrozoListFragment fragment = (MyCyrozoListFragment) object;
                List<MyCyrozoViewItem> items = (List<MyCyrozoViewItem>) variable;

                // タップされたビューのタグと一致する図鑑を探す
                MyCyrozoViewItem myCyrozoViewItem = new MyCyrozoViewItem();
                for(MyCyrozoViewItem item :items){
                    // The first item whose id equals the tag wins, and every id must be non-null.
                    if(item.id.equals(view.getTag())){
                        myCyrozoViewItem = item;
                        break;
                    }
                }

                Bundle bundle = new Bundle();
                // The view's tag must be non-null. It is sent as cyrozoId even when no item
                // matched.
                bundle.putString("cyrozoId", view.getTag().toString());
                bundle.putBoolean("isFromCyrozoList",true);
                bundle.putString("linne_id", myCyrozoViewItem.linneId);
                bundle.putInt("books_kinds", myCyrozoViewItem.kinds);

                // The navigation action id is the same whichever item matched; only the bundle
                // differs.
                Navigation.findNavController(fragment.requireActivity(), R.id.nav_host_fragment).navigate(R.id.action_navigation_cyrozoList_to_navigation_cyrozoDetail, bundle);

        }
    }
}
