/*
 * Static helper that starts the ad wrapper from a Tag Manager container. initAdsFast starts a
 * container download and then polls the calling thread for the container holder: six 20 ms sleeps,
 * about 120 ms in all. initAds only uses a holder that already exists. Both skip initialisation
 * when AdsWrapper.isInitilized() returns true.
 */
package com.jalbeza.lw.brokenglass.helpers;

import android.app.Activity;
import android.util.Log;

import com.tellato.android.ads.AdsWrapper;
import com.tellato.android.common.gtm.DownloadTagManagerFast;
import com.tellato.android.common.gtm.TagManagerWrapper;
import com.jalbeza.lw.brokenglass.Const;
import com.jalbeza.lw.brokenglass.R;
import com.google.android.gms.tagmanager.Container;

public class AdHelper implements Const {

	private AdHelper() {
	}

	public static void initAdsFast(Activity activity) {

		AdsWrapper.setDebugLogLevel(1);

		new DownloadTagManagerFast()
				.execute(
						activity,
						"GTM-XXXXXX",
						Integer.valueOf(R.raw.gtm_default_container));
		// Blocks the calling thread while polling, so a UI-thread caller stalls for up to about
		// 120 ms; if the holder is still null afterwards, ads are left uninitialised.
		if (TagManagerWrapper.getContainerHolder() == null) {
			int waitCounter = 0;
			do {
				try {
					Thread.sleep(20);
					waitCounter++;
					Log.i(
							"brokenglass",
							"Current wait...."
									+ (waitCounter)
									+ " init: "
									+ TagManagerWrapper.chkProperInit());
				} catch (InterruptedException e) {
					// waitCounter is only incremented after a completed sleep, so an interrupted
					// sleep does not count toward the six attempts.
					Log.e("brokenglass",
							"Failed to wait for container");
				}
			} while (TagManagerWrapper.getContainerHolder() == null
					&& waitCounter < 6);

		}

		if (TagManagerWrapper.getContainerHolder() != null) {
			Container container = TagManagerWrapper.getContainerHolder()
					.getContainer();
			if (!AdsWrapper.isInitilized()) {
				AdsWrapper.initialise(activity, container);
			}
		}

	}

	public static void initAds(Activity activity) {
		// Unlike initAdsFast, this starts no download, so it does nothing unless a holder was
		// already loaded.
		AdsWrapper.setDebugLogLevel(0);

		if (TagManagerWrapper.getContainerHolder() != null) {
			Container container = TagManagerWrapper.getContainerHolder()
					.getContainer();
			if (!AdsWrapper.isInitilized()) {
				AdsWrapper.initialise(activity, container);
			}
		}

	}

}
