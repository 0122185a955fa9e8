// Stand-in for Fresco's GenericDraweeHierarchy (see backends/pipeline/Fresco.java): shows the placeholder until an image is set, each with its scale type.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {
    private int placeholderResId;
    private ScalingUtils.ScaleType placeholderScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    private ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP;
    private Drawable image;
    private ImageView view;

    /** Called by the view that shows this hierarchy. */
    public void attachTo(ImageView view) {
        this.view = view;
        show();
    }

    public void setPlaceholderImage(int resourceId) {
        placeholderResId = resourceId;
        show();
    }

    public void setPlaceholderImage(int resourceId, ScalingUtils.ScaleType scaleType) {
        placeholderScaleType = scaleType;
        setPlaceholderImage(resourceId);
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        actualImageScaleType = scaleType;
        show();
    }

    public void setImage(Drawable drawable) {
        image = drawable;
        show();
    }

    public void reset() {
        image = null;
        show();
    }

    /**
     * The drawable is swapped at once, with no fade, and there are no failure, retry or progress
     * images, unlike Fresco's layered, fading hierarchy.
     */
    private void show() {
        if (view == null) return;
        if (image != null) {
            view.setScaleType(actualImageScaleType.platformType);
            view.setImageDrawable(image);
        } else {
            view.setScaleType(placeholderScaleType.platformType);
            if (placeholderResId != 0) view.setImageResource(placeholderResId);
            else view.setImageDrawable(null);
        }
    }
}
