// Stand-in for Fresco's DataSource (see Fresco.java): one result or one failure, handed to each subscriber on its executor.
package com.facebook.datasource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class DataSource<T> {
    private final Map<DataSubscriber<T>, Executor> subscribers = new LinkedHashMap<>();
    private boolean finished;
    private T result;
    private Throwable failure;

    public void subscribe(DataSubscriber<T> subscriber, Executor executor) {
        synchronized (this) {
            if (!finished) {
                subscribers.put(subscriber, executor);
                return;
            }
        }
        notify(subscriber, executor);
    }

    public synchronized boolean isFinished() {
        return finished;
    }

    public synchronized boolean hasFailed() {
        return failure != null;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized Throwable getFailureCause() {
        return failure;
    }

    public boolean setResult(T value) {
        return finish(value, null);
    }

    public boolean setFailure(Throwable throwable) {
        return finish(null, throwable);
    }

    private boolean finish(T value, Throwable throwable) {
        Map<DataSubscriber<T>, Executor> waiting;
        synchronized (this) {
            if (finished) return false;
            finished = true;
            result = value;
            failure = throwable;
            waiting = new LinkedHashMap<>(subscribers);
            subscribers.clear();
        }
        for (Map.Entry<DataSubscriber<T>, Executor> entry : waiting.entrySet()) notify(entry.getKey(), entry.getValue());
        return true;
    }

    private void notify(DataSubscriber<T> subscriber, Executor executor) {
        executor.execute(() -> {
            if (hasFailed()) subscriber.onFailure(this);
            else subscriber.onNewResult(this);
        });
    }
}
