package com.brilelia.uikit.feature.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.brilelia.uikit.feature.features.ParallaxScrollFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView carrying the features named on its XML tag. app:uik_parallaxScrollFeature="true"
 * attaches a ParallaxScrollFeature. The attribute is matched by name, as the kit's own R numbers
 * differ from the app's.
 */
public class TScrollView extends ScrollView {

    private final List<ParallaxScrollFeature> mFeatures = new ArrayList<ParallaxScrollFeature>();

    public TScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("uik_parallaxScrollFeature".equals(attrs.getAttributeName(i))
                        && attrs.getAttributeBooleanValue(i, false)) {
                    mFeatures.add(new ParallaxScrollFeature());
                }
            }
        }
    }

    /** The attached feature of the given class, or null. */
    public <F> F findFeature(Class<F> clazz) {
        for (Object feature : mFeatures) {
            if (clazz.isInstance(feature)) {
                return clazz.cast(feature);
            }
        }
        return null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ParallaxScrollFeature feature : mFeatures) {
            feature.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
