/*
 * Stacks a full-size ViewPager under an IndicatorView that is anchored bottom-centre. A page
 * listener keeps the highlighted dot on the selected page, and setAdapter sets the dot count and
 * starting index.
 */
package com.brilelia.uikit.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Image pager with page dots at the bottom centre; the dots follow the current page.
 */
public class Banner extends FrameLayout {

    private final ViewPager mViewPager;
    private final IndicatorView mIndicatorView;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // Giving the pager a view id lets its current page be saved and restored with the view
        // hierarchy.
        mViewPager.setId(generateViewId());
        mIndicatorView = new IndicatorView(context);
        // 8 dp between the dots and the bottom edge.
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = margin;
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mIndicatorView, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicatorView.setIndex(position);
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // The dot count is read only here. A later change in the adapter's count does not update
        // the dots until setAdapter is called again.
        mIndicatorView.setTotal(adapter == null ? 0 : adapter.getCount());
        // Syncs the highlighted dot with the pager's current page, because no page-selected event
        // fires when an adapter is set.
        mIndicatorView.setIndex(mViewPager.getCurrentItem());
    }

    public IndicatorView getIndicatorView() {
        return mIndicatorView;
    }
}
