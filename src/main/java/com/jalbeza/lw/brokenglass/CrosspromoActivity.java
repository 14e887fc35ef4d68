package com.jalbeza.lw.brokenglass;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.DownloadAdsRx;

import butterknife.Unbinder;

/**
 * "Recommended apps" screen: the offerwall cross-promo ads in a list, and a button that closes it.
 */
public class CrosspromoActivity extends Activity {

	ListView listViewFreeApps;

	private Unbinder unbinder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crosspromo);
		// The binding fills listViewFreeApps, so it must run before the list is handed to
		// DownloadAdsRx.
		unbinder = new CrosspromoActivity_ViewBinding(this);
		// It fills the list itself; the instance is not kept.
		new DownloadAdsRx(listViewFreeApps, this, AdLocations.offerwall);
	}

	void buttonCloseAds() {
		finish();
	}

	@Override
	protected void onDestroy() {
		unbinder.unbind();
		super.onDestroy();
	}
}
