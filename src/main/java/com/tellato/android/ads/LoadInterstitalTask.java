/*
 * Shows a loading dialog, polls on a worker thread until more interstitial networks report
 * availability than a fixed threshold or a fixed number of rounds passes, then asks AdsWrapper to
 * load an interstitial and dismisses the dialog. Each availability check posts a count over
 * AdsWrapper.nets to the UI thread and blocks the worker on a semaphore until that count is ready.
 * The activity and dialog are set up before the background work and used again when it completes
 * or is cancelled.
 */
package com.tellato.android.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tellato.android.ads.interstitials.ShowInterstital;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadInterstitalTask extends AsyncTask<Void, Integer, Void> {
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * When null, fireTheAd falls back to AdsWrapper.loadInterstitial with no action.
     */
    private ActionAdListener actionAdListener;

    public LoadInterstitalTask(Activity activity, ActionAdListener actionAdListener) {
        this.activity = activity;
        this.actionAdListener = actionAdListener;
    }

    @Override
    protected void onPreExecute() {
        try {
            // With no activity or a finishing one, the dialog is skipped and progressDialog stays
            // null.
            if(activity != null && !activity.isFinishing()) {
                this.progressDialog = new ProgressDialog(activity, R.style.LoadingProgressDialog);
                this.progressDialog.setTitle(R.string.dialog_loading_title);
                this.progressDialog.setMessage(activity.getText(R.string.dialog_loading_message));
                // The back button cannot dismiss it; it goes away only in fireTheAd.
                this.progressDialog.setCancelable(false);
                this.progressDialog.setIndeterminate(false);
                this.progressDialog.show();
            }

        } catch (Exception e) {
            CCLog.e("Failed to show dialog.");
        }
    }

    @Override
    protected void onCancelled(Void aVoid) {
        // Runs instead of onPostExecute when the task is cancelled, so the ad is still requested
        // and the dialog dismissed.
        super.onCancelled(aVoid);
        fireTheAd();
    }

    private void fireTheAd() {
        try {
            // Both callers run on the UI thread, where runOnUiThread executes the runnable at
            // once, so the load starts before the dismiss below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (actionAdListener != null) {
                        AdsWrapper.loadInterstitialWithAction(activity, actionAdListener);
                    } else {
                        AdsWrapper.loadInterstitial(activity);
                    }
                }
            });

            // progressDialog is null when onPreExecute skipped it, and the resulting exception
            // lands in the catch below.
            progressDialog.dismiss();
        } catch (Exception e) {
            CCLog.e("Failed to dismiss or show dialog.");
        }
    }

    /**
     * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask.execute()
     */
    @Override
    protected Void doInBackground(Void... voids) {
        int counter = 0;
        try {
            int total = 4;
            CCLog.i("LoadInterstitalTask total: " + total);
            while (counter <= total) {
                Thread.sleep(200);
                counter++;
                int available = checkInterstitialAvailibility();
                // Only a count above total ends the loop early: with 5 networks available, counter
                // jumps to 5 and the loop exits after one 200 ms round; otherwise it runs five
                // rounds, counter 1 to 5, about one second.
                if (available > total) {
                    counter = available;
                }
                CCLog.i("LoadInterstitalTask counter:" + counter);
                CCLog.i("LoadInterstitalTask available:" + available);

            }
        } catch (InterruptedException e) {
            // An interrupt, such as from cancel(true), ends polling early and the method still
            // returns normally.
            CCLog.e("LoadInterstitalTask " + e.getMessage());
        }
        return null;
    }

    /**
     * The system calls this to perform work in the UI thread and delivers the parameters given to the AsyncTask.publishProgress
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        progressDialog.setProgress(values[0]);
    }

    /**
     * The system calls this to perform work in UI thread and delivers the results.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        CCLog.i("LoadInterstitalTask fireTheAd");
        fireTheAd();
    }

    /**
     * Returns how many entries of AdsWrapper.nets report isAvailable, counted on the UI thread
     * while this worker thread waits.
     */
    private int checkInterstitialAvailibility() {
        // AtomicInteger carries the count from the UI thread back to the waiting worker.
        final AtomicInteger total = new AtomicInteger(0);
        // Starts with zero permits, so acquire below blocks until the runnable has finished
        // counting and released.
        final Semaphore mutex = new Semaphore(0);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(ShowInterstital interstital : AdsWrapper.nets) {
                    if(interstital.isAvailable()) {
                        total.incrementAndGet();
                    }
                }
                mutex.release();
            }
        });

        try {
            // If interrupted while waiting, the method returns whatever has been counted so far,
            // possibly 0.
            mutex.acquire();
        } catch (InterruptedException e) {
            CCLog.e("LoadInterstitalTask " + e.getMessage());
        }
        return total.get();
    }
}
