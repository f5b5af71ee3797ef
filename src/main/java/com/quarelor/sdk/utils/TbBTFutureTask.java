/*
 * FutureTask that, once finished, routes the outcome to handlers set through the chained onSuccess
 * and onFailure setters. done runs on the thread that completed the task, so the handlers run
 * there too. Handlers must be set before the task completes; any set later are never called.
 */
package com.quarelor.sdk.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 完了時に結果を onSuccess へ、失敗の原因を onFailure へ渡す FutureTask。
 */
public class TbBTFutureTask<T> extends FutureTask<T> {

    private SingleArgFunction<T> success;
    private SingleArgFunction<Throwable> failure;

    public TbBTFutureTask(Callable<T> callable) {
        super(callable);
    }

    public TbBTFutureTask<T> onSuccess(SingleArgFunction<T> success) {
        this.success = success;
        return this;
    }

    public TbBTFutureTask<T> onFailure(SingleArgFunction<Throwable> failure) {
        this.failure = failure;
        return this;
    }

    /**
     * Alias that stores the same failure handler as onFailure.
     */
    public TbBTFutureTask<T> onError(SingleArgFunction<Throwable> failure) {
        return onFailure(failure);
    }

    @Override
    protected void done() {
        // A cancelled task notifies neither handler.
        if (isCancelled()) {
            return;
        }
        T result;
        try {
            // get does not block here, because done runs only after the task has completed.
            result = get();
        } catch (ExecutionException e) {
            if (failure != null) {
                // The failure handler receives the wrapped cause rather than the
                // ExecutionException, so it sees what the callable threw.
                failure.apply(e.getCause());
            }
            return;
        } catch (InterruptedException e) {
            if (failure != null) {
                failure.apply(e);
            }
            return;
        }
        // A null result still goes to the success handler if the callable returned null.
        if (success != null) {
            success.apply(result);
        }
    }
}
