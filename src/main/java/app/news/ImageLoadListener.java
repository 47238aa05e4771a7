package app.news;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;
import com.bridetra.dev.view.c_info.NewsFragment;

/**
 * On a failed load the news image is hidden and the no-image view is shown. A successful load
 * changes nothing. Both methods return false.
 */
public class ImageLoadListener implements j2.d {
    private final NewsFragment fragment;

    public ImageLoadListener(NewsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public boolean b(GlideException e, Object model, k2.g_2 target, boolean isFirstResource) {
        fragment.newsImage.setVisibility(View.INVISIBLE);
        fragment.noImageView.setVisibility(View.VISIBLE);
        return false;
    }

    @Override
    public boolean a(Object resource, Object model, k2.g_2 target, q1.a_2 dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        return false;
    }
}
