package app.cyrozo.callback;

import android.view.View;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListAdapter;

public final class MyCyrozoAdapterItemClick implements View.OnClickListener {
    public MyCyrozoAdapterItemClick(MyCyrozoListAdapter adapter, int id) {
        this.adapter = adapter;
        this.position = id;
    }

    public final MyCyrozoListAdapter adapter;

    public final int position;

    @Override
    public final void onClick(View view) {
        // The position must still be inside subItems when the click happens.
        view.setTag(this.adapter.viewItems.get(this.position).id);
        this.adapter.itemClickListener.onClick(view);
    }
}
