/*
 * Handles the Glide result for a news detail image. On a failed load it hides the fragment's image
 * view and shows its no-image view in its place. A successful load changes nothing.
 */
package app.news;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bridetra.dev.view.c_info.NewsFragment;

public class ImageLoadListener implements RequestListener<Drawable> {
    private final NewsFragment fragment;

    public ImageLoadListener(NewsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        fragment.newsImage.setVisibility(View.INVISIBLE);
        fragment.noImageView.setVisibility(View.VISIBLE);
        // Returning false leaves Glide to run its own failure handling after this, such as
        // applying any error drawable to the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }
}
