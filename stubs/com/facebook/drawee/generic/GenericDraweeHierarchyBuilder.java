// Stand-in for Fresco's GenericDraweeHierarchyBuilder (see backends/pipeline/Fresco.java).
package com.facebook.drawee.generic;

import android.content.res.Resources;
import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {
    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();

    /**
     * Ignores the resources, whereas Fresco's builder keeps them to load its drawables.
     */
    public GenericDraweeHierarchyBuilder(Resources resources) { }

    public GenericDraweeHierarchyBuilder setPlaceholderImage(int resourceId) {
        hierarchy.setPlaceholderImage(resourceId);
        return this;
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        hierarchy.setActualImageScaleType(scaleType);
        return this;
    }

    public GenericDraweeHierarchy build() {
        return hierarchy;
    }
}
