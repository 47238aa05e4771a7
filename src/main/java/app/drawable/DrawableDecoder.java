/*
 * Glide resource decoder that accepts every source and wraps a Drawable source as a
 * SizedDrawableResource without scaling it.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

public class DrawableDecoder implements ResourceDecoder {

    @Override
    public boolean handles(Object source, Options options) {
        return true;
    }

    @Override
    public Resource decode(Object source, int width, int height, Options options) {
        Drawable drawable = (Drawable) source;
        // A null source yields null; the requested width and height are not used.
        return drawable != null ? new SizedDrawableResource(drawable) : null;
    }
}
