// Stand-in for Fresco's DataSource (see Fresco.java): one result or one failure, handed to its subscriber on its executor.
package com.facebook.datasource;

import java.util.concurrent.Executor;

public class DataSource<T> {
    private DataSubscriber<T> subscriber;
    private Executor executor;
    private boolean finished;
    private T result;
    private Throwable failure;

    /**
     * A second subscribe replaces the first subscriber here, whereas Fresco's data sources keep
     * and notify every subscriber.
     */
    public void subscribe(DataSubscriber<T> subscriber, Executor executor) {
        synchronized (this) {
            this.subscriber = subscriber;
            this.executor = executor;
            if (!finished) return;
        }
        notifySubscriber();
    }

    public synchronized T getResult() {
        return result;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setFailure(Throwable throwable) {
        finish(null, throwable);
    }

    private void finish(T value, Throwable throwable) {
        synchronized (this) {
            finished = true;
            result = value;
            failure = throwable;
            if (subscriber == null) return;
        }
        notifySubscriber();
    }

    private void notifySubscriber() {
        executor.execute(() -> {
            if (failure != null) subscriber.onFailure(this);
            else subscriber.onNewResult(this);
        });
    }
}
