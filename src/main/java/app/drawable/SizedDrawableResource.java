/*
 * Sizes a wrapped drawable for Glide as four bytes per intrinsic pixel; recycle does nothing.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public final class SizedDrawableResource extends DrawableResource<Drawable> {

    public SizedDrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize() {
        // A 10x20 drawable reports 800; a zero or negative product is raised to 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public void recycle() {
        // Nothing to do.
    }
}
