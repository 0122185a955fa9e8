// Stand-in for Mobile Vision's Frame (see Detector.java): one camera image, NV21 or another format whose first width*height bytes are luminance.
package com.google.android.gms.vision;

public class Frame {
    public final byte[] data;
    public final int width;
    public final int height;

    Frame(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }
}
