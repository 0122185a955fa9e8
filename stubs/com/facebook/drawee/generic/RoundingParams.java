// Stand-in for Fresco's RoundingParams (see backends/pipeline/Fresco.java): corner radii.
package com.facebook.drawee.generic;

public class RoundingParams {
    private final float[] cornersRadii;

    private RoundingParams(float[] cornersRadii) {
        this.cornersRadii = cornersRadii;
    }

    public static RoundingParams fromCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return new RoundingParams(new float[] {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
    }
}
