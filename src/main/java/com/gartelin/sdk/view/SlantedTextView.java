/*
 * Draws a band across the top-left or top-right corner, bounded by two 45-degree lines at
 * distances inner and outer from the corner. The text is centred on the band and turned to follow
 * it. Setters store a value (null text becomes empty) and invalidate; onDraw derives all geometry
 * from the view size and mSlantedLength.
 */
package com.gartelin.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * 角标：在一个角上画一条斜带，文字沿斜带居中显示
 */
public class SlantedTextView extends View {
    //左上角
    public static final int MODE_LEFT = 0;
    //右上角
    public static final int MODE_RIGHT = 1;

    private Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();
    private String mText = "";
    private int mMode = MODE_LEFT;
    //斜带沿边测得的宽度（px）
    private int mSlantedLength;

    public SlantedTextView(Context context) {
        super(context);
        mBackPaint.setStyle(Paint.Style.FILL);
        mBackPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setSlantedBackgroundColor(int color) {
        mBackPaint.setColor(color);
        invalidate();
    }

    public void setSlantedLength(int length) {
        mSlantedLength = length;
        invalidate();
    }

    /**
     * @param mode 0 左上角，1 右上角
     */
    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        //外边线到角的距离 outer，内边线到角的距离 inner（均沿边测量）
        float outer = Math.min(w, h);
        // Example: a 100x80 view with length 30 gives outer 80 and inner 50; a length beyond outer
        // clamps inner to 0.
        float inner = Math.max(0, outer - mSlantedLength);
        // Zero size or zero length draws nothing.
        if (outer <= 0 || outer <= inner) {
            return;
        }
        mPath.reset();
        if (mMode == MODE_RIGHT) {
            // Mirrors the left shape by measuring x from the right edge.
            mPath.moveTo(w - outer, 0);
            mPath.lineTo(w - inner, 0);
            mPath.lineTo(w, inner);
            mPath.lineTo(w, outer);
        } else {
            mPath.moveTo(inner, 0);
            mPath.lineTo(outer, 0);
            mPath.lineTo(0, outer);
            mPath.lineTo(0, inner);
        }
        mPath.close();
        canvas.drawPath(mPath, mBackPaint);

        //斜带中线的中点
        float mid = (outer + inner) / 2;
        // The band's midline runs from (mid, 0) to (0, mid), so its centre is (mid/2, mid/2); with
        // mid 65 that is (32.5, 32.5).
        float cx = mMode == MODE_RIGHT ? w - mid / 2 : mid / 2;
        float cy = mid / 2;
        //字号取斜带垂直宽度的 0.75
        float thickness = (float) ((outer - inner) / Math.sqrt(2));
        mTextPaint.setTextSize(thickness * 0.75f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // ascent is negative, so this puts the glyphs' vertical centre on cy.
        float baseline = cy - (fm.ascent + fm.descent) / 2;
        canvas.save();
        // -45 on the left makes the text rise to the right along the band; save and restore keep
        // the rotation off later drawing.
        canvas.rotate(mMode == MODE_RIGHT ? 45 : -45, cx, cy);
        canvas.drawText(mText, cx, baseline, mTextPaint);
        canvas.restore();
    }
}
