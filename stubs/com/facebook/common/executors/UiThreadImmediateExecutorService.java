// Stand-in for Fresco's UiThreadImmediateExecutorService (see Fresco.java): runs at once on the main thread, else posts there.
package com.facebook.common.executors;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public class UiThreadImmediateExecutorService implements Executor {
    private static final UiThreadImmediateExecutorService INSTANCE = new UiThreadImmediateExecutorService();

    public static UiThreadImmediateExecutorService getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        if (Looper.myLooper() == Looper.getMainLooper()) command.run();
        else new Handler(Looper.getMainLooper()).post(command);
    }
}
