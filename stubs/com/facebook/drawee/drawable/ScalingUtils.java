// Stand-in for Fresco's ScalingUtils (see backends/pipeline/Fresco.java): scale types mapped to the platform's.
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {
    /**
     * Only three scale types here, each wrapping a platform ImageView type; Fresco's ScaleType is
     * an interface that computes a transform matrix.
     */
    public static final class ScaleType {
        public static final ScaleType FIT_XY = new ScaleType(ImageView.ScaleType.FIT_XY);
        public static final ScaleType CENTER_INSIDE = new ScaleType(ImageView.ScaleType.CENTER_INSIDE);
        public static final ScaleType CENTER_CROP = new ScaleType(ImageView.ScaleType.CENTER_CROP);

        public final ImageView.ScaleType platformType;

        private ScaleType(ImageView.ScaleType platformType) {
            this.platformType = platformType;
        }
    }
}
