/*
 * Glide transcoder that turns a decoded Bitmap into encoded bytes. The format and quality are
 * fixed in the constructor, the bitmap is compressed into an in-memory stream, and the bytes come
 * back as a BytesResource.
 */
package bitmap;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Encodes a bitmap resource to JPEG bytes at full quality (100).
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
    public final Bitmap.CompressFormat compressFormat;
    public final int quality;

    public BitmapBytesTranscoder() {
        compressFormat = Bitmap.CompressFormat.JPEG;
        quality = 100;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // 100 is the top of compress's 0 to 100 quality range. JPEG keeps no alpha channel, so any
        // transparency is lost.
        resource.get().compress(compressFormat, quality, os);
        // The input is recycled here, so callers must not reuse it.
        resource.recycle();
        return new BytesResource(os.toByteArray());
    }
}
