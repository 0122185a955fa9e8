// Stand-in for Fresco's CloseableReference (see Fresco.java): holds a value until closed.
package com.facebook.common.references;

import java.io.Closeable;

public class CloseableReference<T> implements Closeable {
    private T value;

    private CloseableReference(T value) {
        this.value = value;
    }

    public static <T extends Closeable> CloseableReference<T> of(T value) {
        return value == null ? null : new CloseableReference<>(value);
    }

    public synchronized T get() {
        return value;
    }

    public synchronized boolean isValid() {
        return value != null;
    }

    @Override
    public synchronized void close() {
        value = null;
    }
}
