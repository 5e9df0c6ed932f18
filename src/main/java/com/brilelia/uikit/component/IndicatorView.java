/*
 * Draws a horizontal row of round dots, with the one at the current index in the focus colour. Its
 * size follows the dot count, so setTotal asks for a new layout, while index and colour changes
 * only redraw.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A row of page dots: total dots, the one at index in the focus colour.
 */
public class IndicatorView extends View {

    /**
     * A single paint is reused for every dot, with its colour switched per dot.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private int mTotal;
    private int mIndex;
    private int mFocusColor = 0xFFFFFFFF;
    /**
     * The defaults are opaque white for the focused dot and half-transparent white for the rest.
     */
    private int mUnfocusColor = 0x80FFFFFF;

    public IndicatorView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mGap = 6 * density;
    }

    public void setTotal(int total) {
        mTotal = total;
        // The measured width depends on the dot count, so a redraw alone would not resize the
        // view.
        requestLayout();
        invalidate();
    }

    public void setIndex(int index) {
        // An index outside 0..total-1 leaves every dot in the unfocused colour.
        mIndex = index;
        invalidate();
    }

    public void setFocusColor(int color) {
        mFocusColor = color;
        invalidate();
    }

    public void setUnfocusColor(int color) {
        mUnfocusColor = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with three dots: radius 6 and gap 12 give 3*12 + 2*12 = 60 px of
        // width, plus padding.
        int width = (int) Math.ceil(mTotal * 2 * mRadius + Math.max(0, mTotal - 1) * mGap)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots are centred vertically within the padded area, whatever height the parent
        // gives.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getPaddingLeft() + mRadius;
        for (int i = 0; i < mTotal; i++) {
            mPaint.setColor(i == mIndex ? mFocusColor : mUnfocusColor);
            canvas.drawCircle(cx, cy, mRadius, mPaint);
            // Each step moves one diameter plus one gap to the next dot's centre.
            cx += 2 * mRadius + mGap;
        }
    }
}
