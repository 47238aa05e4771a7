/*
 * Each bind fills the name and date from whichever list is set, tags the image view with the entry
 * id, and then loads the thumbnail from its file or requests it. The tag and the requested set
 * keep overlapping requests in order. A thumbnail is requested once per id and cancelled when its
 * row is recycled. It is saved on a single background thread and shown only if the view still
 * carries the same id.
 */
package com.bridetra.dev.view.b_myCyrozo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.cyrozo.callback.MyCyrozoAdapterItemClick;
import app.cyrozo.callback.MyCyrozoItemClickTagger;
import app.cyrozo.callback.MyCyrozoViewItem;
import app.cyrozo.callback.SelectableCyrozoItem;

import base.BaseFragment;

import com.bridetra.dev.service.MyCyrozoListThumbnailResponse;
import com.bridetra.dev.service.WebApiErrorResponse;
import com.bridetra.dev.service.WebApiTaskQueueExecutor;
import com.bridetra.dev.service.WebApiUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.bridetra.NANICOLENS.R;

/**
 * The picture book's 2-column grid. It shows the entries of the web API (viewItems) or of the
 * database (selectableItems), whichever it holds. Each thumbnail is read from the list screen's
 * image folder, or else requested through the request queue and saved there.
 */
public class MyCyrozoListAdapter extends RecyclerView.Adapter<MyCyrozoListAdapter.ViewHolder> {
    /**
     * Static and single-threaded, so the saves from every adapter instance run one at a time in
     * the order they were submitted.
     */
    private static final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();

    /**
     * viewItems wins whenever it is non-null; selectableItems is used only when viewItems is null.
     */
    public List<MyCyrozoViewItem> viewItems;
    public List<SelectableCyrozoItem> selectableItems;
    // Receives a row click, with the entry's id as the view's tag.
    public View.OnClickListener itemClickListener;
    public final Context context;
    public final ProgressBar progressBar;
    /**
     * Ids whose thumbnail request is in flight. An id leaves the set on success, on failure or
     * when it is cancelled.
     */
    private final Set<String> requested = new HashSet<>();

    public MyCyrozoListAdapter(List<MyCyrozoViewItem> viewItems, Context context, List<SelectableCyrozoItem> selectableItems, ProgressBar progressBar) {
        this.viewItems = viewItems;
        this.context = context;
        this.selectableItems = selectableItems;
        this.progressBar = progressBar;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_cyrozo_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every bind hides the bar that PostedStep case 7 shows while the next page loads, so the
        // bar goes away once rows are drawn.
        progressBar.setVisibility(View.INVISIBLE);
        String id;
        if (viewItems != null) {
            MyCyrozoViewItem item = viewItems.get(position);
            id = item.id;
            holder.name.setText(item.name);
            holder.date.setText(item.dateTime);
            // The listener keeps the position as it was at bind time.
            holder.itemView.setOnClickListener(new MyCyrozoAdapterItemClick(this, position));
        } else {
            SelectableCyrozoItem item = selectableItems.get(position);
            id = item.id;
            holder.name.setText(item.name);
            holder.date.setText(item.dateTime);
            holder.itemView.setOnClickListener(new MyCyrozoItemClickTagger(this, position, 0));
        }
        // The tag lets a late response and onViewRecycled tell which entry this view shows now.
        holder.image.setTag(id);
        // The same folder and file name that SaveImageTask writes and the detail screen deletes.
        File file = new File(MyCyrozoListFragment.imageDirectory, BaseFragment.toFileName(id) + ".jpg");
        if (file.exists()) {
            // The file is decoded at full size on the thread that binds the row.
            holder.image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else {
            // Cleared first, so a recycled view does not show the previous entry's picture while
            // the request runs.
            holder.image.setImageDrawable(null);
            requestThumbnail(id, holder.image);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // A thumbnail still queued for a row that left the screen is not requested.
        String id = (String) holder.image.getTag();
        // remove returns true only while the request is still in flight, so a finished request is
        // not cancelled. The next bind of this id requests it again.
        if (id != null && requested.remove(id)) {
            WebApiTaskQueueExecutor.getInstance().cancel(id);
        }
    }

    @Override
    public int getItemCount() {
        if (viewItems != null) {
            return viewItems.size();
        }
        // 0 when both lists are null.
        return selectableItems == null ? 0 : selectableItems.size();
    }

    private void requestThumbnail(String id, ImageView image) {
        // add returns false for an id already in flight, so two rows that bind the same id make
        // only one request.
        if (!requested.add(id)) {
            return;
        }
        WebApiTaskQueueExecutor.getInstance().createTask(context, WebApiUtil.setMyCyrozoListImageGet(id), "GET", null,
                new WebApiTaskQueueExecutor.OperateWebApiCallback() {
                    @Override
                    public void onSuccess(String responseBody) {
                        requested.remove(id);
                        MyCyrozoListThumbnailResponse response = new Gson().fromJson(responseBody, MyCyrozoListThumbnailResponse.class);
                        if (response == null || response.books == null || response.books.image == null) {
                            return;
                        }
                        // The save is queued before the picture is shown, so the file exists for
                        // later binds even when the view has moved on.
                        saveExecutor.submit(new MyCyrozoListFragment.SaveImageTask(id, response.books.image));
                        // Shown only if the view still carries this id; a view rebound to another
                        // entry keeps its own picture.
                        if (id.equals(image.getTag())) {
                            image.setImageBitmap(MyCyrozoDetailFragment.decodeBitmap(response.books.image));
                        }
                    }

                    @Override
                    public void onFailed(WebApiErrorResponse errorResponse) {
                        // Removing the id lets the next bind try the request again.
                        requested.remove(id);
                    }
                });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;
        public final TextView date;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.item_my_cyrozo_image);
            name = view.findViewById(R.id.item_my_cyrozo_name);
            date = view.findViewById(R.id.item_my_cyrozo_date);
        }
    }
}
