/*
 * Relays a row click from either of two list adapters. It tags the view with the identifier of the
 * item at the stored position, then calls that adapter's click listener with the tagged view.
 */
package app.cyrozo.callback;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridetra.dev.view.b_myCyrozo.MyCyrozoListAdapter;

import app.news.NewsListAdapter;

public final class MyCyrozoItemClickTagger implements View.OnClickListener {


    public final int mode;
    public final Object adapter;
    public final int position;

    public MyCyrozoItemClickTagger(RecyclerView.Adapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // Mode 0 expects a MyCyrozoListAdapter, and any other mode a NewsListAdapter. The tag
            // set here lets the shared click listener identify the item.
            case 0: {
                MyCyrozoListAdapter listAdapter = (MyCyrozoListAdapter) this.adapter;
                // selectableItems is read at click time, so the position must still index into it
                // when the click happens.
                view.setTag(listAdapter.selectableItems.get(this.position).id);
                listAdapter.itemClickListener.onClick(view);
                return;
            }
            default: {
                NewsListAdapter newsAdapter = (NewsListAdapter) this.adapter;
                // The news item's code is stored as its String.valueOf text, so a code of 42
                // becomes the tag "42".
                view.setTag(String.valueOf(newsAdapter.items.get(this.position).code));
                newsAdapter.clickListener.onClick(view);
            }
        }
    }
}
