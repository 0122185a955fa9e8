// Stand-in for Mobile Vision's Frame (see Detector.java): one camera image, NV21 or another format whose first width*height bytes are luminance.
package com.google.android.gms.vision;

import java.nio.ByteBuffer;

public class Frame {
    private final ByteBuffer data;
    private final Metadata metadata;

    private Frame(ByteBuffer data, Metadata metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    public ByteBuffer getGrayscaleImageData() {
        return data;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static class Metadata {
        private final int width;
        private final int height;

        Metadata(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Builder {
        private ByteBuffer data;
        private Metadata metadata;

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            this.data = data;
            this.metadata = new Metadata(width, height);
            return this;
        }

        public Frame build() {
            return new Frame(data, metadata);
        }
    }
}
