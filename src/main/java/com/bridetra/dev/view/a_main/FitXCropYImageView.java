/*
 * Shows a bitmap scaled to fill the view's width, keeping only its top part. setCroppedBitmap
 * first trims the bitmap's height to match originalWidth:originalHeight and clears the measured
 * flag. The next onMeasure then builds, once, a matrix that maps the top of the drawable onto the
 * whole view, and requests another layout.
 */
package com.bridetra.dev.view.a_main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FitXCropYImageView extends AppCompatImageView {

    public boolean measured = false;

    public final RectF imageBounds = new RectF(0, 0, 0, 0);
    public final RectF viewBounds = new RectF(0, 0, 0, 0);
    /**
     * These bounds and the matrix are reused on each calculation rather than allocated during
     * measure.
     */
    public final Matrix drawMatrix = new Matrix();

    public FitXCropYImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix in onMeasure to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    public void setCroppedBitmap(Bitmap bitmap, int originalWidth, int originalHeight) {
        measured = false;

        if (bitmap != null && originalHeight > 0 && originalWidth > 0) {
            int intersectionHeight = 0;
            // Example: a 500×1000 bitmap with original 1000×1200 gives round(1200 × 0.5) = 600;
            // since 600 < 1000, only the top 600 rows are kept. A displayHeight of at least the
            // bitmap height keeps the whole bitmap.
            int displayHeight = Math.round(originalHeight * ((float)bitmap.getWidth() / (float)originalWidth));
            if (displayHeight >= intersectionHeight + bitmap.getHeight()) {
                intersectionHeight = bitmap.getHeight();
            } else {
                intersectionHeight = displayHeight;
            }

            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), intersectionHeight);
        }

        // A null bitmap, or a non-positive original size, is passed on uncropped.
        super.setImageBitmap(bitmap);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measured) {
            // measureされるたびにmatrixに変形を加え続けてはいけない
            return;
        }

        // 直接matrixを計算する
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int heightOfView = getMeasuredHeight();
        int widthOfView = getMeasuredWidth();
        // Guards the division below against a view of zero width.
        if (widthOfView == 0) {
            return;
        }
        int naturalWidth = drawable.getIntrinsicWidth();

        // Example: intrinsic width 600 and a 300×200 view give 600 × 200 / 300 = 400, so the top
        // 600×400 region is scaled by 0.5 to fill the view. Integer division truncates.
        int croppedHeight = naturalWidth * heightOfView / widthOfView;
        imageBounds.set(0, 0, naturalWidth, croppedHeight);
        viewBounds.set(0, 0, widthOfView, heightOfView);
        drawMatrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.FILL);
        setImageMatrix(drawMatrix);

        measured = true;

        // 再計算させる
        requestLayout();
    }
}
