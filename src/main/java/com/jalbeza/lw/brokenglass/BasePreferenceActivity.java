package com.jalbeza.lw.brokenglass;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.jalbeza.lw.brokenglass.helpers.Preferences;
import com.tellato.android.ads.AdsManager;

/**
 * Base of the settings screens: the premium flag read at creation and the AdsManager banner that
 * non-premium users see under the list.
 */
public class BasePreferenceActivity extends PreferenceActivity {

	protected boolean mIsPremium;
	protected AdsManager adsManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation; a purchase made while this screen is open shows only once it is
		// recreated.
		mIsPremium = Preferences.getBoolean(this, Preferences.Keys.Premium, false);
		adsManager = new AdsManager(this, false);
	}

	/**
	 * Puts the banner into the container.
	 */
	protected void enableAdmob(RelativeLayout bannerContainer) {
		loadBanner(bannerContainer);
	}

	protected void loadBanner(RelativeLayout bannerContainer) {
		// The listener is empty, so no banner event is handled here.
		adsManager.loadAdmobBanner(this, bannerContainer, new AdListener() {
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		adsManager.onResume(this);
	}

	@Override
	protected void onPause() {
		// Unlike BaseActivity, super runs first here, on pause and destroy alike.
		super.onPause();
		adsManager.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adsManager.onDestroy(this);
	}
}
