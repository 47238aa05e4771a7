package f2;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import q1.g_2;

import t1.t_2;

/**
 * Encodes a bitmap resource to JPEG bytes at full quality (100).
 */
public class a_2 implements b_2<Bitmap, byte[]> {
    public final Bitmap.CompressFormat j;
    public final int k;

    public a_2() {
        j = Bitmap.CompressFormat.JPEG;
        k = 100;
    }

    @Override
    public t_2<byte[]> d(t_2<Bitmap> resource, g_2 options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        resource.get().compress(j, k, os);
        // The input is recycled here, so callers must not reuse it.
        resource.recycle();
        return new b2.b_2(os.toByteArray());
    }
}
