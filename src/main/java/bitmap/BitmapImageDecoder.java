package bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.util.Log;
import android.util.Size;

import java.io.IOException;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.request.target.Target;

/**
 * Decodes an ImageDecoder.Source through the platform ImageDecoder, applying the format, scaling,
 * hardware and color space options.
 */
public abstract class BitmapImageDecoder<T> implements ResourceDecoder {
    public final HardwareConfigState hardwareConfigState = HardwareConfigState.getInstance();

    @Override
    public Resource decode(Object o, int width, int height, Options options) throws IOException {
        // Throws ClassCastException if o is not an ImageDecoder.Source.
        return decode((ImageDecoder.Source) o, width, height, options);
    }

    @Override
    public boolean handles(Object o, Options options) {
        ImageDecoder.Source source = (ImageDecoder.Source) o;
        // Any Source is accepted; a non-Source model fails the cast with ClassCastException.
        return true;
    }

    public final Resource<T> decode(ImageDecoder.Source source, int requestedWidth, int requestedHeight, Options options) throws IOException {
        final DecodeFormat decodeFormat = options.get(Downsampler.DECODE_FORMAT);
        final DownsampleStrategy downsampleStrategy = options.get(DownsampleStrategy.OPTION);
        // A missing hardware option counts as false.
        final boolean allowHardware = options.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null && options.get(Downsampler.ALLOW_HARDWARE_CONFIG).booleanValue();
        final PreferredColorSpace colorSpace = options.get(Downsampler.PREFERRED_COLOR_SPACE);
        ImageDecoder.OnHeaderDecodedListener onHeaderDecodedListener = new ImageDecoder.OnHeaderDecodedListener() {
            @Override
            public void onHeaderDecoded(ImageDecoder imageDecoder, ImageDecoder.ImageInfo imageInfo, ImageDecoder.Source source) {
                boolean useDisplayP3 = false;
                if (hardwareConfigState.isHardwareConfigAllowed(requestedWidth, requestedHeight, allowHardware, false)) {
                    imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
                } else {
                    imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                }
                if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
                    // The low-RAM policy lets the platform use a smaller pixel format.
                    imageDecoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
                }
                imageDecoder.setOnPartialImageListener(new ImageDecoder.OnPartialImageListener() {
                    @Override
                    public boolean onPartialImage(ImageDecoder.DecodeException decodeException) {
                        // Returning false makes an incomplete image fail the decode instead of
                        // yielding a partial bitmap.
                        return false;
                    }
                });
                Size size = imageInfo.getSize();
                int targetWidth = requestedWidth;
                // SIZE_ORIGINAL means keep the source size on that axis. For example,
                // SIZE_ORIGINAL x 200 on a 400x300 image gives a 400x200 target.
                if (targetWidth == Target.SIZE_ORIGINAL) {
                    targetWidth = size.getWidth();
                }
                int targetHeight = requestedHeight;
                if (targetHeight == Target.SIZE_ORIGINAL) {
                    targetHeight = size.getHeight();
                }
                float scale = downsampleStrategy.getScaleFactor(size.getWidth(), size.getHeight(), targetWidth, targetHeight);
                // Rounds to the nearest pixel. A scale of 0.5 on 401x301 gives 201x151.
                int scaledWidth = Math.round(size.getWidth() * scale);
                int scaledHeight = Math.round(scale * size.getHeight());
                if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
                    size.getWidth();
                    size.getHeight();
                }
                imageDecoder.setTargetSize(scaledWidth, scaledHeight);
                // Display P3 is used only when the caller prefers it and the source is wide gamut.
                // A null source color space falls back to sRGB.
                if (colorSpace == PreferredColorSpace.DISPLAY_P3 && imageInfo.getColorSpace() != null && imageInfo.getColorSpace().isWideGamut()) {
                    useDisplayP3 = true;
                }
                imageDecoder.setTargetColorSpace(ColorSpace.get(useDisplayP3 ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB));
            }
        };
        Bitmap decodeBitmap = ImageDecoder.decodeBitmap(source, onHeaderDecodedListener);
        if (Log.isLoggable("BitmapImageDecoder", Log.VERBOSE)) {
            decodeBitmap.getWidth();
            decodeBitmap.getHeight();
        }
        // The bitmap is wrapped with a BitmapPoolAdapter, which keeps no pool.
        return (Resource) new BitmapResource(decodeBitmap, new BitmapPoolAdapter());
    }
}
