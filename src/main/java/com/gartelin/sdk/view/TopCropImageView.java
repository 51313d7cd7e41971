/*
 * Scales the drawable uniformly so it covers the whole padded content area and keeps its top-left
 * corner in place, so any overflow is cut off at the right or bottom. The scale depends on both
 * the view size and the drawable's intrinsic size, so it is recomputed after each frame change and
 * after each new drawable. The constructor switches to MATRIX, which also overrides an
 * android:scaleType from XML, so callers must set another scale type after construction to opt
 * out.
 */
package com.gartelin.sdk.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 铺满并从顶部裁剪的 ImageView。
 * 只有 scale type 为 MATRIX（默认）时才计算矩阵；调用方设置了其他 scale type 时与普通 ImageView 相同。
 */
public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        this(context, null);
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    /**
     * scale = max(viewW / drawW, viewH / drawH)，不平移，保留图片顶部
     */
    private void updateMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            return;
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int drawW = drawable.getIntrinsicWidth();
        int drawH = drawable.getIntrinsicHeight();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before the first layout the size is 0, and drawables without an intrinsic size report
        // -1; in these cases the previous matrix stays.
        if (drawW <= 0 || drawH <= 0 || viewW <= 0 || viewH <= 0) {
            return;
        }
        // Example: a 1080x600 content area and a 540x540 drawable give max(2.0, 1.11) = 2.0, so
        // the image is drawn at 1080x1080 and its bottom 480 px are cut off.
        float scale = Math.max((float) viewW / drawW, (float) viewH / drawH);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }
}
