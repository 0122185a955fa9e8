// Stand-in for the Realm Java SDK (native code, not runnable on the JVM): list field of a model (links or values).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

public class RealmList<E> extends AbstractList<E> implements RandomAccess {
    private final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        modCount++;
        items.add(index, element);
    }

    @Override
    public E remove(int index) {
        modCount++;
        return items.remove(index);
    }
}
