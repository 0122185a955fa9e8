// Stand-in for Fresco's CloseableImage (see Fresco.java): a decoded image.
package com.facebook.imagepipeline.image;

import java.io.Closeable;

public abstract class CloseableImage implements Closeable {
    @Override
    public void close() { }
}
