/*
 * Measures an image view so that its height follows the drawable's aspect ratio at the offered
 * width, ignoring the height spec. Measuring falls back to the normal ImageView rules when there
 * is no drawable, when the drawable has no intrinsic size, or when the width is unconstrained.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that takes the full width it is given and a height that keeps the drawable's
 * aspect ratio.
 */
public class AdaptiveImageView extends ImageView {

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The long cast keeps width times height from overflowing. Example: width 1080 with a
        // 400x300 drawable gives 1080*300/400 = 810.
        int height = (int) ((long) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
        setMeasuredDimension(width, height);
    }
}
