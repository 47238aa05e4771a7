/*
 * Relays a click for one adapter row. It tags the clicked view with the id of the item at its
 * fixed position, then hands the view to the adapter's shared item click listener.
 */
package app.cyrozo.callback;

import android.view.View;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListAdapter;

public final class MyCyrozoAdapterItemClick implements View.OnClickListener {
    public MyCyrozoAdapterItemClick(MyCyrozoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final MyCyrozoListAdapter adapter;

    public final int position;

    @Override
    public final void onClick(View view) {
        // The position must still be inside viewItems when the click happens.
        view.setTag(this.adapter.viewItems.get(this.position).id);
        this.adapter.itemClickListener.onClick(view);
    }
}
