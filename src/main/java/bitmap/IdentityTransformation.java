package bitmap;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

public final class IdentityTransformation<T> implements Transformation<T> {
    public static final Transformation<?> IDENTITY = new IdentityTransformation();

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        // Returns the same resource unchanged and ignores outWidth and outHeight.
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
