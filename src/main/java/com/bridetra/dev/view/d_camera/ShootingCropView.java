/*
 * Plain view that draws whatever bitmap is held in maskBitmap at its top-left corner, unscaled,
 * and records its own size in maskWidth and maskHeight whenever that size changes.
 */
package com.bridetra.dev.view.d_camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShootingCropView extends View {

    public int maskWidth;
    public int maskHeight;

    // 切り抜いた画像
    public Bitmap maskBitmap;

    // ペイント
    public final Paint maskPaint = new Paint();

    // コンストラクタ
    public ShootingCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 描画処理
     *
     * @param canvas Canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // リセット
        maskPaint.reset();

        // 加工画像の描画
        if (maskBitmap != null) {
            // Drawn at the origin with a freshly reset paint; a bitmap larger than the view is
            // clipped, not scaled.
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        maskWidth = w;
        maskHeight = h;
    }
}
