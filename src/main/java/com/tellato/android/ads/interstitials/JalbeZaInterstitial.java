/*
 * Shows a full-screen cross-promotion dialog that lists ads fetched for the offerwall location.
 * The constructor starts a fetch, and its result reaches onAdLoaded, which sets the available
 * flag. Each show variant checks that flag; if it is set, it builds the dialog with whichever
 * caller callbacks apply, and those run when the user closes it. Showing never clears the flag, so
 * one instance can show the dialog any number of times once a fetch has returned ads.
 */
package com.tellato.android.ads.interstitials;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.ads.CCLog;
import com.tellato.android.ads.EndAdListener;
import com.tellato.android.ads.R;
import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.AdsLoadedListener;
import com.tellato.android.crosspromo.DownloadAdsTask;
import com.tellato.android.crosspromo.OnCrossClickListener;
import com.tellato.android.crosspromo.OnCrossViewListener;
import com.tellato.android.crosspromo.domain.LinkedAd;

public class JalbeZaInterstitial implements ShowInterstital, ShowInterstitalEnd, AdsLoadedListener {
    boolean available = false;

    /**
     * The task gets this instance as its listener, so onAdLoaded is told how many ads were
     * fetched.
     */
    public JalbeZaInterstitial(Context context) {
        DownloadAdsTask task = new DownloadAdsTask(context, AdLocations.offerwall, this);
        task.execute();
        CCLog.i("JalbeZaInterstitial");
    }

    @Override
    public void onAdLoaded(int noOfAds) {
        CCLog.i("JalbeZaInterstitial loaded ads: " + noOfAds);
        // Only a load with at least one ad marks the interstitial available.
        available = noOfAds > 0;
    }

    @Override
    public boolean isAvailable() {
        CCLog.i("JalbeZaInterstitial available:" + available);
        return available;
    }

    @Override
    public boolean show(Activity activity) {
        CCLog.i("JalbeZaInterstitial show interstitial: " + available);
        if (available) {
            // No callbacks are passed, so closing this dialog only dismisses it.
            return showJalbeZaAd(activity, null, null);
        }
        return false;
    }

    @Override
    public boolean showEnd(Activity activity, EndAdListener clickInterface) {
        CCLog.i("JalbeZaInterstitial showEnd: " + available);
        // When nothing is loaded, false is returned without calling onClick, so the caller must
        // carry on its own flow. showWithAction works the same way with its action.
        if (available) {
            return showJalbeZaAd(activity, null, clickInterface);
        }
        return false;
    }

    @Override
    public boolean showWithAction(Activity activity, ActionAdListener actionAdListener) {
        CCLog.i("JalbeZaInterstitial showWithAction: " + available);
        if (available) {
            return showJalbeZaAd(activity, actionAdListener, null);
        }
        return false;
    }

    /**
     * Both listeners may be null; whichever are non-null fire once when the dialog is closed by
     * button or back key. Returns whether the dialog was shown.
     */
    private boolean showJalbeZaAd(final Activity activity, final ActionAdListener actionAdListener, final EndAdListener endAdListener) {
        // A dialog cannot be attached to a null or finishing activity, so nothing is shown and
        // false tells the caller that the listeners will not fire.
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        // The dialog uses a full-screen light theme. Its list is filled by a second fetch,
        // separate from the one started in the constructor.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_crosspromo_ad, null);
        ListView listViewAds = (ListView) dialogView.findViewById(R.id.listViewFreeApps);

        final Button buttonCloseAds = (Button) dialogView.findViewById(R.id.buttonCloseAds);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();

        // This fetch is given listViewAds directly, so it fills the dialog's list itself rather
        // than reporting back to this instance.
        DownloadAdsTask task = new DownloadAdsTask(listViewAds, activity, AdLocations.offerwall);
        task.setOnCrossClickListener(new OnCrossClickListener() {
            @Override
            public void onItemClick(LinkedAd linkedAd) {
            }
        });
        task.setOnCrossViewListener(new OnCrossViewListener() {
            @Override
            public void onItemView(LinkedAd linkedAd) {
            }
        });
        task.execute();

        // The action runs before onClick, and both run before dismiss. With both listeners null,
        // the button only closes the dialog.
        buttonCloseAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionAdListener != null) {
                    actionAdListener.startAction();
                }
                if (endAdListener != null) {
                    endAdListener.onClick();
                }
                alertDialog.dismiss();
            }
        });
        // onKey returns true for every key, so no key event reaches the dialog's default handling.
        // Back is handled here instead, firing the callbacks before dismissing.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (actionAdListener != null) {
                        actionAdListener.startAction();
                    }
                    if (endAdListener != null) {
                        endAdListener.onClick();
                    }
                    alertDialog.dismiss();
                }
                return true;
            }
        });

        alertDialog.show();
        return true;
    }
}
