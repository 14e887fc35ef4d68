/*
 * Stands in for a gms Task that is already finished, holding either a result or an exception, so
 * listeners on the success or failure side that doesn't apply are never called.
 */
package com.google.firebase.functions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * A gms Task that has already succeeded with a result or failed with an exception, for the
 * Functions replacement. (play-services-tasks' own failed tasks need play-services-basement, which
 * is not in the build.) Listeners run on the main thread, as with the default executor; a
 * continuation runs at once: its value or exception makes the next task.
 */
class CompletedTask<TResult> extends Task<TResult> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final TResult result;
    private final Exception exception;

    CompletedTask(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null)
            MAIN.post(() -> listener.onFailure(exception));
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        // The activity is ignored, so unlike gms Task the listener is not removed when the
        // activity stops.
        return addOnFailureListener(listener);
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        if (exception != null)
            executor.execute(() -> listener.onFailure(exception));
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null)
            MAIN.post(() -> listener.onSuccess(result));
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(listener);
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        if (exception == null)
            executor.execute(() -> listener.onSuccess(result));
        return this;
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
        // The continuation runs at once on the calling thread, while gms Task runs it on the main
        // thread.
        try {
            return new CompletedTask<>(continuation.then(this), null);
        } catch (RuntimeExecutionException e) {
            return new CompletedTask<>(null, e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
        } catch (Exception e) {
            return new CompletedTask<>(null, e);
        }
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public TResult getResult() {
        if (exception != null)
            throw new RuntimeExecutionException(exception);
        return result;
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception))
            throw exceptionType.cast(exception);
        return getResult();
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return exception == null;
    }
}
