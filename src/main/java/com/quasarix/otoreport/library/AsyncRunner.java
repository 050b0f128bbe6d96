package com.quasarix.otoreport.library;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a request off the main thread and hands its result back on the main thread.
 */
public class AsyncRunner {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onComplete(Object result);
    }

    /**
     * Calls callable in the background; callback gets its result, or null when it threw.
     */
    public void executeAsync(Callable callable, Callback callback) {
        EXECUTOR.execute(() -> {
            Object result;
            try {
                result = callable.call();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            Object delivered = result;
            mainHandler.post(() -> callback.onComplete(delivered));
        });
    }
}
