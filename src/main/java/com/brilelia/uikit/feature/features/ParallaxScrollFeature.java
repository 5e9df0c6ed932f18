package com.brilelia.uikit.feature.features;

/**
 * Scroll feature of a TScrollView: passes each scroll change of the view on to its listener.
 */
public class ParallaxScrollFeature {

    public interface ScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollChangedListener mListener;

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        mListener = listener;
    }

    /** Called by the host view from its onScrollChanged. */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
