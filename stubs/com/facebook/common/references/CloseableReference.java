// Stand-in for Fresco's CloseableReference (see Fresco.java): holds a decoded value.
package com.facebook.common.references;

public class CloseableReference<T> {
    private final T value;

    private CloseableReference(T value) {
        this.value = value;
    }

    public static <T> CloseableReference<T> of(T value) {
        return new CloseableReference<>(value);
    }

    public T get() {
        return value;
    }
}
