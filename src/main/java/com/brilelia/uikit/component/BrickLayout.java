/*
 * Flows children left to right and starts a new line whenever the next child would pass the
 * content width. onMeasure and onLayout apply the same wrap rule, so measured and placed rows
 * agree. GONE children take no space, and one gap separates both bricks and lines.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits,
 * with a fixed gap between bricks and between lines.
 */
public class BrickLayout extends ViewGroup {

    private final int mGap;

    public BrickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The gap is 8 dp, used both horizontally and vertically.
        mGap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width, the line limit is effectively unbounded, so all children stay
        // on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 check lets a child wider than the line sit alone on a line instead of
            // leaving an empty line first.
            if (x > 0 && x + w > lineWidth) {
                x = 0;
                y += lineHeight + mGap;
                lineHeight = 0;
            }
            x += w;
            // usedWidth is taken before the trailing gap is added. Example: line width 100, gap 8,
            // three 40-wide children give x=40 and then 88, and the third wraps because 96+40 >
            // 100.
            usedWidth = Math.max(usedWidth, x);
            x += mGap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually assigned, which may differ from the width measured
        // under an AT_MOST spec.
        int lineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > lineWidth) {
                x = 0;
                y += lineHeight + mGap;
                lineHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + h);
            x += w + mGap;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
