package com.brilelia.uikit.component.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container: a header row, the refreshable view and a footer row. The rows sit outside
 * the visible area (negative padding) and come into view by scrolling the container while the
 * user pulls. Releasing past the row height starts a refresh, which lasts until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Every list of the app pulls both ways: down to refresh, up to load more. */
    public enum Mode {
        BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    // Pull states; the distance is halved so the rows follow the finger at half speed
    private static final int IDLE = 0, PULLING_DOWN = 1, PULLING_UP = 2, REFRESHING = 3;
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mRowHeight;
    private final int mTouchSlop;
    private OnRefreshListener2<T> mListener;
    private int mState = IDLE;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRowHeight = (int) (50 * getResources().getDisplayMetrics().density);
        mHeader = createRow(context);
        mFooter = createRow(context);
        mRefreshableView = createRefreshableView(context, attrs);
        // The tag's visibility belongs to this container only
        mRefreshableView.setVisibility(VISIBLE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
        setPadding(0, -mRowHeight, 0, -mRowHeight);
    }

    private TextView createRow(Context context) {
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(0xFF666666);
        return row;
    }

    /** Builds the inner view; the container's XML attributes are handed to it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the inner view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the inner view shows its last row at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** BOTH is the only mode, and pulling both ways is what this view does. */
    public void setMode(Mode mode) {
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    /** Ends a refresh and hides the header/footer row again. */
    public void onRefreshComplete() {
        mState = IDLE;
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState == REFRESHING) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mState = IDLE;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mState == IDLE) {
            checkPullStart(ev);
        }
        return mState == PULLING_DOWN || mState == PULLING_UP;
    }

    // Starts a pull once the finger has moved past the slop: down at the top, up at the bottom
    private void checkPullStart(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (dy > mTouchSlop && isReadyForPullStart()) {
            mState = PULLING_DOWN;
            mDownY = ev.getY();
        } else if (dy < -mTouchSlop && isReadyForPullEnd()) {
            mState = PULLING_UP;
            mDownY = ev.getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mState == REFRESHING) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Reached only when no child took the touch (e.g. an empty list): keep the gesture
            mDownY = ev.getY();
            mState = IDLE;
            return true;
        }
        if (mState == IDLE) {
            if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                checkPullStart(ev);
            }
            return true;
        }
        int scroll = (int) ((mDownY - ev.getY()) / FRICTION);
        // Pulling down only reveals the header (negative scroll), pulling up only the footer
        scroll = mState == PULLING_DOWN ? Math.min(scroll, 0) : Math.max(scroll, 0);
        boolean pastThreshold = Math.abs(scroll) >= mRowHeight;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, scroll);
                if (mState == PULLING_DOWN) {
                    mHeader.setText(pastThreshold ? "松开刷新" : "下拉刷新");
                } else {
                    mFooter.setText(pastThreshold ? "松开加载更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pastThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    boolean down = mState == PULLING_DOWN;
                    mState = REFRESHING;
                    if (down) {
                        mHeader.setText("正在刷新...");
                        scrollTo(0, -mRowHeight);
                    } else {
                        mFooter.setText("正在加载...");
                        scrollTo(0, mRowHeight);
                    }
                    if (mListener != null) {
                        if (down) {
                            mListener.onPullDownToRefresh(this);
                        } else {
                            mListener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    onRefreshComplete();
                }
                return true;
        }
        return true;
    }
}
