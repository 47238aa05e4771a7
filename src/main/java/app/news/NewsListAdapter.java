/*
 * RecyclerView adapter that shows each news item as a card with an unread badge, image, date,
 * title and summary. onCreateViewHolder inflates the row layout and ViewHolder looks up its child
 * views once. onBindViewHolder fills those views from the item at the given position and hides the
 * shared progress bar. Images load through Glide and fall back to an error text when the URL is
 * null or the load fails.
 */
package app.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.cyrozo.callback.MyCyrozoItemClickTagger;

import java.util.List;

import jp.co.bridetra.NANICOLENS.R;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<NewsViewItem> items;
    public final Context context;
    public final ProgressBar progressBar;
    /**
     * The constructor does not set this; NewsListCallback assigns it afterwards, and it stays null
     * until then.
     */
    public View.OnClickListener clickListener;

    public NewsListAdapter(List<NewsViewItem> items, Context context, ProgressBar progressBar) {
        this.items = items;
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the view itself, while parent still supplies
        // the layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.item_news_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        // プログレス非表示
        if (getItemCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.INVISIBLE);
        }

        // 未読Badge
        if (items.get(position).unread) {
            h.noReadBadge.setVisibility(View.VISIBLE);
        } else {
            h.noReadBadge.setVisibility(View.INVISIBLE);
        }


        // 画像
        if(items.get(position).imageUrl == null){
            h.image.setVisibility(View.INVISIBLE);
            h.imageError.setVisibility(View.VISIBLE);
        }else {
            // Both views are reset because holders are recycled, so a row that last showed the
            // error text must show its image again.
            h.image.setVisibility(View.VISIBLE);
            h.imageError.setVisibility(View.INVISIBLE);

            // 画像設定
            com.bumptech.glide.RequestBuilder request = com.bumptech.glide.Glide.with(context)
                    .load(items.get(position).imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The anonymous listener holds this holder h and switches it to the error text on
            // failure; returning false lets Glide still run its own failure handling.
            RequestListener<Drawable> imageListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    h.image.setVisibility(View.INVISIBLE);
                    h.imageError.setVisibility(View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            };

            // The request's listener list is replaced with one holding only imageListener before
            // into() is given the view.
            request.listener(imageListener);

            // Calling into() on a recycled ImageView cancels Glide's earlier request for that
            // view, so a slow load for an old position does not land in the new row.
            request.into(h.image);
        }

        // 一覧テキスト
        String day = items.get(position).start.substring(0, 10).replace('-', '/');
        h.day.setText(day);
        h.title.setText(items.get(position).title);
        h.summary.setText(items.get(position).summary);
        // クリックイベントの設定
        h.cardView.setOnClickListener(new MyCyrozoItemClickTagger(this, position, 1));
    }

    @Override
    public int getItemCount() {
        // リストの数を返す。
        return items == null ? 0 : items.size();
    }




    /**
     * Looks up the row's child views by id once, so that binding does not search the layout each
     * time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView noReadBadge;
        public final ImageView image;
        public final TextView imageError;
        public final TextView day;
        public final TextView title;
        public final TextView summary;
        public final CardView cardView;

        public ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view_item_news_list);
            noReadBadge = v.findViewById(R.id.image_item_news_list_no_read_batch);
            image = v.findViewById(R.id.image_item_news_list);
            imageError = v.findViewById(R.id.text_image_error_news_list);
            day = v.findViewById(R.id.text_item_news_list_day);
            title = v.findViewById(R.id.text_item_news_list_title);
            summary = v.findViewById(R.id.text_item_news_list_summary_line);
        }
     }
}
