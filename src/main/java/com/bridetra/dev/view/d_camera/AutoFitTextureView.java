package com.bridetra.dev.view.d_camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link android.view.TextureView} that takes the full size given by its measure specs.
 */
public class AutoFitTextureView extends TextureView {

    // コンストラクタ
    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * サイズ測定
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size super computed is discarded. The view always reports the raw spec sizes,
        // whatever the spec mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
