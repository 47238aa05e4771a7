package app.drawable;

import android.graphics.drawable.Drawable;

import decode.DecodeOptions;
import decode.Decoder;

import resource.CachedResource;

public class DrawableDecoder implements Decoder {

    @Override
    public boolean handles(Object source, DecodeOptions options) {
        return true;
    }

    @Override
    public CachedResource decode(Object source, int width, int height, DecodeOptions options) {
        // A null source gives a null resource. handles() accepts everything, so a source that is
        // not a Drawable throws ClassCastException here.
        Drawable drawable = (Drawable) source;
        return drawable != null ? new SizedDrawableResource(drawable) : null;
    }
}
