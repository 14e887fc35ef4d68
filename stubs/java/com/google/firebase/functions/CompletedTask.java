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
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

/**
 * A gms Task that has already failed, for the Functions stand-in. (play-services-tasks' own failed
 * tasks need play-services-basement, which is not in the build.) Listeners run on the main thread,
 * as with the default executor; a continuation runs at once: it fails the same way when it reads
 * the result, else its value is a successful task.
 */
class FailedTask<TResult> extends Task<TResult> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Exception exception;

    FailedTask(Exception exception) {
        this.exception = exception;
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        MAIN.post(() -> listener.onComplete(this));
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        MAIN.post(() -> listener.onFailure(exception));
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        executor.execute(() -> listener.onFailure(exception));
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        return this;
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(Continuation<TResult, TContinuationResult> continuation) {
        try {
            return Tasks.forResult(continuation.then(this));
        } catch (RuntimeExecutionException e) {
            return new FailedTask<>(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
        } catch (Exception e) {
            return new FailedTask<>(e);
        }
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public TResult getResult() {
        throw new RuntimeExecutionException(exception);
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception))
            throw exceptionType.cast(exception);
        throw new RuntimeExecutionException(exception);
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
        return false;
    }
}
