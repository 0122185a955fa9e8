// Stand-in for Fresco's RoundingParams (see backends/pipeline/Fresco.java): the app builds one and hands it nowhere.
package com.facebook.drawee.generic;

public class RoundingParams {
    /**
     * Drops all four radii, whereas Fresco's version keeps them for rounding the corners.
     */
    public static RoundingParams fromCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return new RoundingParams();
    }
}
