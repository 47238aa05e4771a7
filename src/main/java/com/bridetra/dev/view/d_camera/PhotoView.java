/*
 * Displays a drawable through an image matrix that the user can pinch-zoom and drag, keeping the
 * image edges pinned to the view or centring the image when it is smaller. The first global layout
 * pass that has a drawable records the view size and calls fitToView, which sets the starting
 * scale as minScale and four times that as maxScale. onTouch feeds every event to the
 * ScaleGestureDetector, which calls back into onScale, and then pans using the average position of
 * all pointers. Both paths edit the shared matrix in place, push it with setImageMatrix, and clamp
 * the result using getMatrixRectF.
 */
package com.bridetra.dev.view.d_camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

public class PhotoView extends AppCompatImageView implements ViewTreeObserver.OnGlobalLayoutListener,
        ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener {

    /* newしない */
    public final ScaleGestureDetector scaleDetector;

    /**
     * Zoom bounds set by fitToView: minScale is the fitted scale and maxScale is always four times
     * it, so a fitted scale of 0.5 allows zooming up to 2.0; onScale keeps getScale between them.
     */
    public float minScale;
    public float maxScale;

    /**
     * Set once the first layout with a drawable has run fitToView; later layout passes are
     * ignored, so a later size change does not refit the image.
     */
    public boolean initialized;
    /**
     * Distance in pixels the focus must move in one step before panning starts.
     */
    public final int touchSlop;

    /**
     * View size captured on the first qualifying layout; fitToView does nothing while either value
     * is 0.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /* newしない */
    public final Matrix matrix = new Matrix();
    /**
     * Pointer count and averaged focus from the previous touch event; when the count changes, the
     * focus is reset so that adding or lifting a finger does not make the image jump.
     */
    public int lastPointerCount;
    public float lastFocusX;
    public float lastFocusY;
    public boolean isDragging;
    /**
     * Per-move flags: an axis scrolls only when the image is at least as large as the view on that
     * axis.
     */
    public boolean canScrollHorizontally;
    public boolean canScrollVertically;

    // コンストラクタ
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // The MATRIX scale type makes the view draw with the matrix passed to setImageMatrix
        // instead of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
        setOnTouchListener(this);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        scaleDetector = new ScaleGestureDetector(context, this);
    }

    // 画像をフィットさせる
    public void fitToView() {
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }

        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // Starts from identity so that repeated calls do not compound earlier zoom and pan.
        matrix.reset();

        // Scale image to fit view
        final int h = d.getIntrinsicHeight();
        final int w = d.getIntrinsicWidth();

        // Stays 1 when no case below matches, which includes any side exactly equal to the view's,
        // for example w == viewWidth with h > viewHeight.
        float scale = 1f;

        if (w > viewWidth && h < viewHeight) {
            scale = (1f * viewWidth) / w;
        }
        if (h > viewHeight && w < viewWidth) {
            scale = (1f * viewHeight) / h;
        }
        // When both sides exceed the view, the larger ratio is taken: a 2000x2000 image in a
        // 1000x1600 view gives max(0.5, 0.8) = 0.8, so it becomes 1600x1600, filling the height
        // and wider than the view.
        if (w > viewWidth && h > viewHeight) {
            scale = Math.max((1f * viewWidth) / w, (1f * viewHeight) / h);
        }
        // When both sides are smaller, the smaller ratio enlarges the image until one side touches
        // the view: 500x400 in 1000x1600 gives min(2.0, 4.0) = 2.0.
        if (w < viewWidth && h < viewHeight) {
            scale = Math.min((1f * viewWidth) / w, (1f * viewHeight) / h);
        }

        minScale = scale;
        float tx = 0;
        float ty = 0;

        maxScale = minScale * 4;

        // Apply matrix
        matrix.postTranslate(tx, ty);
        // Scales about the origin, so the image stays anchored at the top-left corner.
        matrix.postScale(minScale, minScale, 0, 0);
        setImageMatrix(matrix);
    }

    /**
     * Returns the drawable's bounds after the current matrix, in view coordinates; with no
     * drawable it returns an empty rect at the origin.
     */
    public RectF getMatrixRectF() {
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    // 拡大率
    public float getScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Within this class the matrix only receives equal x and y scale factors plus
        // translations, so the x scale stands for the overall zoom.
        return values[Matrix.MSCALE_X];
    }

    // 画面描画 前処理
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening only while attached lets onGlobalLayout catch the first pass that has a real
        // size; onDetachedFromWindow removes the listener.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    // 画面描画 後処理
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
     */
    @Override
    public void onGlobalLayout() {
        if (!initialized) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            // Without a drawable, initialized stays false, so the next layout pass tries again.
            if (getDrawable() == null) {
                return;
            }
            fitToView();

            initialized = true;
        }
    }

    // 拡大・縮小
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        if (getDrawable() == null) {
            return true;
        }

        boolean scaleUp = scaleFactor > 1f;
        // zoomed in
        boolean canZoomIn = maxScale > scale;
        // zoomed out
        boolean canZoomOut = minScale < scale;
        // A gesture is applied only when it moves toward remaining room: growing while below
        // maxScale, or shrinking while above minScale.
        boolean validScale = (canZoomIn && scaleUp) || (canZoomOut && scaleFactor < 1f);
        if (validScale) {
            // zoom out. don't go too far.
            if (scale * scaleFactor < minScale) {
                // Lands exactly on the lower bound: at scale 1.2 with minScale 1, a factor of 0.5
                // would give 0.6, so it becomes 1 / 1.2 ≈ 0.83.
                scaleFactor = minScale / scale;
            }
            // zoom in. don't go too far.
            if (scale * scaleFactor > maxScale) {
                // At scale 2 with maxScale 4, a factor of 3 would give 6, so it becomes 4 / 2 = 2.
                scaleFactor = maxScale / scale;
            }

            // Scaling about the gesture focus keeps the point under the fingers in place.
            matrix.postScale(scaleFactor, scaleFactor,
                    detector.getFocusX(), detector.getFocusY());

            // don't get too far away
            RectF r = getMatrixRectF();
            // Reads the current size rather than the fields, which hold the size from the first
            // layout.
            final int viewWidth = getWidth();
            final int viewHeight = getHeight();

            float tx = 0;
            float ty = 0;
            // When the image covers an axis, at most one edge can show a gap, and that gap is
            // closed by shifting the image back.
            if (r.width() >= viewWidth) {
                if (r.left > 0) {
                    tx = -r.left;
                }
                if (r.right < viewWidth) {
                    tx = viewWidth - r.right;
                }
            }
            if (r.height() >= viewHeight) {
                if (r.top > 0) {
                    ty = -r.top;
                }
                if (r.bottom < viewHeight) {
                    ty = viewHeight - r.bottom;
                }
            }

            // if image is smaller than the view then center it
            if (r.width() < viewWidth) {
                float vw = viewWidth / 2f;
                float rr = r.right;
                tx = vw - rr;
                tx += (r.width() / 2);
            }
            if (r.height() < viewHeight) {
                float vh = viewHeight / 2f;
                float rb = r.bottom;
                ty = vh - rb;
                ty += (r.height() / 2);
            }

            // Both corrections go into one translation after the scale, so the image is updated
            // once per scale event.
            matrix.postTranslate(tx, ty);

            setImageMatrix(matrix);
        }

        return true;
    }

    // 拡大・縮小開始
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector keep delivering onScale for this gesture.
        return true;
    }

    // 拡大・縮小終了
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // ignore;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, and panning below runs on the same events, so a
        // two-finger pinch can also move the image by its average focus.
        scaleDetector.onTouchEvent(event);
        float tx = 0f;
        float ty = 0f;

        int pointerCount = event.getPointerCount();

        float sumX = 0f;
        float sumY = 0f;
        for (int i = 0; i < pointerCount; i++) {
            sumX += event.getX(i);
            sumY += event.getY(i);
        }

        // Averages all pointer positions; a MotionEvent always has at least one pointer, so the
        // division is by at least 1.
        float cx = sumX / pointerCount;
        float cy = sumY / pointerCount;

        if (lastPointerCount != pointerCount) {
            isDragging = false;
            lastFocusX = cx;
            lastFocusY = cy;
        }
        lastPointerCount = pointerCount;

        RectF rectF = getMatrixRectF();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The 0.01 margin keeps float error from treating a fitted image as larger than
                // the view; when the image overflows and the direct parent is a ViewPager, the
                // pager is told not to take the gesture, so a swipe pans the image instead of
                // turning the page.
                if (rectF.width() > getWidth() + 0.01 || rectF.height() > getHeight() + 0.01) {
                    // Disallow PhotoView, ViewPager, etc. from intercepting touch events.
                    if (getParent() instanceof ViewPager) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Forces the next event to reset the focus and drag state, even if it has the same
                // pointer count.
                lastPointerCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (rectF.width() > getWidth() + 0.01 || rectF.height() > getHeight() + 0.01) {
                    // Disallow PhotoView, ViewPager, etc. from intercepting touch events.
                    if (getParent() instanceof ViewPager) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                float dx = cx - lastFocusX;
                float dy = cy - lastFocusY;

                // Example: with touchSlop 8, a step of dx 6 and dy 6 gives sqrt(72) ≈ 8.49, which
                // starts dragging.
                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) > touchSlop;
                }

                if (isDragging && getDrawable() != null) {
                    canScrollHorizontally = true;
                    canScrollVertically = true;

                    // An axis where the image is smaller than the view gets no movement and no
                    // edge correction.
                    if (rectF.width() < getWidth()) {
                        canScrollHorizontally = false;
                        dx = 0;
                    }

                    if (rectF.height() < getHeight()) {
                        canScrollVertically = false;
                        dy = 0;
                    }

                    matrix.postTranslate(dx, dy);

                    rectF = getMatrixRectF();
                    final int viewWidth = getWidth();
                    final int viewHeight = getHeight();

                    // Undoes any overshoot past an edge: if the top edge moved to 30, ty becomes
                    // -30.
                    if (rectF.top > 0 && canScrollVertically) {
                        ty = -rectF.top;
                    }
                    if (rectF.bottom < viewHeight && canScrollVertically) {
                        ty = viewHeight - rectF.bottom;
                    }
                    if (rectF.left > 0 && canScrollHorizontally) {
                        tx = -rectF.left;
                    }
                    if (rectF.right < viewWidth && canScrollHorizontally) {
                        tx = viewWidth - rectF.right;
                    }

                    matrix.postTranslate(tx, ty);

                    setImageMatrix(matrix);
                }

                // Updated on every move, so the slop test above measures the distance since the
                // previous event, not since the touch began.
                lastFocusX = cx;
                lastFocusY = cy;
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
