/*
 * Starts an AsyncTask on the shared thread-pool executor, so tasks run in parallel, and logs any
 * exception thrown while starting it.
 */
package com.tellato.android.crosspromo;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import com.tellato.android.ads.CCLog;

/**
 * Helper class to execute async task
 */

public class AsyncHelper implements CrossPromoConst{
    private AsyncHelper() {
    }
    @TargetApi(11)
    public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        try {
            // Starting a task that already ran throws here, and that exception is caught below.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (Exception e) {
            CCLog.e("Failed to load Cross promo.");
        }
    }

}
