/*
 * Loads cross-promotion ads for one ad location and shows them in a ListView or as preferences in
 * a PreferenceCategory. Every constructor stores its view and styling arguments and then calls
 * init. Within two hours of the last recorded check, init serves the list cached in
 * SharedPreferences; otherwise it asks the server for metadata on an IO thread. When the server's
 * modification date is newer than the cache, or nothing usable is cached, downloadNewAds fetches
 * the full list, stores it and records the check time; other outcomes reuse the cache or built-in
 * resource ads. Apart from an exception thrown inside init, each path ends in postDownloadActions
 * on the main thread.
 */
package com.tellato.android.crosspromo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.tellato.android.ads.CrossPromoAPI;
import com.tellato.android.cm_libs.R;
import com.tellato.android.common.tools.CMLog;
import com.tellato.android.crosspromo.components.CrossLinkPreference;
import com.tellato.gallery_library.helpers.Preferences;
import com.tellato.gallery_library.service.ServiceGenerator;
import com.jalbeza.crosspromo.dto.LinkedAd;
import com.jalbeza.crosspromo.dto.LinkedAdMeta;
import com.google.common.primitives.Ints;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.Observer;

public class DownloadAdsRx implements CrossPromoConst {

	private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;
	private static final long MILLISECS_PER_MINUTE = 60 * 1000;
    /**
     * Overwritten by every constructor before init runs, so the default only matters if a new
     * constructor forgets to set it; it keys both the cache entry and the check time.
     */
    AdLocations adLocations = AdLocations.launcher;
	
	/**
	 * All constructors assign their fields before calling init, because init reads context,
	 * adLocations and the view targets straight away and may render synchronously inside the
	 * constructor.
	 */
	public DownloadAdsRx(Context context, AdLocations adLocations) {
		this.context = context;
		this.adLocations = adLocations;
		init();
	}
	
    public DownloadAdsRx(Context context, AdLocations adLocations, AdsLoadedListener adsLoadedListener) {
        this.context = context;
        this.adLocations = adLocations;
        this.adsLoadedListener = adsLoadedListener;
        init();
    }

	
	public DownloadAdsRx(ListView listViewFreeApps, Context context, AdLocations adLocations) {
		this.listViewFreeApps = listViewFreeApps;
		this.context = context;
		this.adLocations = adLocations;
		init();
	}

	public DownloadAdsRx(ListView listViewFreeApps, Context context, AdLocations adLocations, Typeface typeFace) {
		this.listViewFreeApps = listViewFreeApps;
		this.context = context;
		this.adLocations = adLocations;
		this.typeFace = typeFace;
		init();
	}

    public DownloadAdsRx(ListView listViewFreeApps, Context context, AdLocations adLocations, Typeface typeFace, Integer adLayout) {
        this.listViewFreeApps = listViewFreeApps;
        this.context = context;
        this.adLocations = adLocations;
        this.typeFace = typeFace;
        this.adLayout = adLayout;
        init();
    }
	
	public DownloadAdsRx(PreferenceCategory preferenceScreen, Context context, AdLocations adLocations) {
		this.context = context;
		this.preferenceScreen = preferenceScreen;
		this.adLocations = adLocations;
		init();
	}

	public DownloadAdsRx(PreferenceCategory preferenceScreen, Context context, AdLocations adLocations, Typeface typeFace) {
		this.context = context;
		this.preferenceScreen = preferenceScreen;
		this.adLocations = adLocations;
		this.typeFace = typeFace;
		init();
	}

    public DownloadAdsRx(PreferenceCategory preferenceScreen, Context context, AdLocations adLocations, Typeface typeFace, Integer adLayout) {
        this.context = context;
        this.preferenceScreen = preferenceScreen;
        this.adLocations = adLocations;
        this.typeFace = typeFace;
        this.adLayout = adLayout;
        init();
    }
	
	public DownloadAdsRx(PreferenceCategory preferenceScreen, Context context, AdLocations adLocations, int[] skipped) {
		this.context = context;
		this.preferenceScreen = preferenceScreen;
		this.adLocations = adLocations;
		this.skipped = skipped;
		init();
	}

	public DownloadAdsRx(PreferenceCategory preferenceScreen, Context context, AdLocations adLocations, Typeface typeFace, int[] skipped) {
		this.context = context;
		this.preferenceScreen = preferenceScreen;
		this.adLocations = adLocations;
		this.typeFace = typeFace;
		this.skipped = skipped;
		init();
	}

    public DownloadAdsRx(PreferenceCategory preferenceScreen, Context context, AdLocations adLocations, Typeface typeFace, Integer adLayout, int[] skipped) {
        this.context = context;
        this.preferenceScreen = preferenceScreen;
        this.adLocations = adLocations;
        this.typeFace = typeFace;
        this.adLayout = adLayout;
        this.skipped = skipped;
        init();
    }

	/**
	 * Snapshot persisted as JSON by serialiseAds and read back by deserialiseAds; the private
	 * no-argument constructor lets Gson instantiate it reflectively.
	 */
	protected static class SavedState {
		Date lastDownloadDate;
		Date lastModificationDate;
		List<LinkedAd> ads;
		
		private SavedState(){}
		
		private SavedState(List<LinkedAd> ads, Date lastDownloadDate) {
			this.ads = ads;
			this.lastDownloadDate = lastDownloadDate;
		}
	
		public List<LinkedAd> getAds() {
			return this.ads;
		}

		public Date getLastDownloadDate() {
			return this.lastDownloadDate;
		}
		public Date getLastModificationDate() {
			return this.lastModificationDate;
		}

		public void setAds(List<LinkedAd> ads) {
			this.ads = ads;
		}

		public void setLastDownloadDate(Date lastDownloadDate) {
			this.lastDownloadDate = lastDownloadDate;
		}
		public void setLastModificationDate(Date lastModificationDate) {
			this.lastModificationDate = lastModificationDate;
		}
	}
	
	ListView listViewFreeApps = null;
	PreferenceCategory preferenceScreen = null;
	OnCrossClickListener onCrossClickListener = null;
	OnCrossViewListener onCrossViewListener = null;
	Typeface typeFace = null;
    /**
     * Nullable layout override passed unchanged to AdAdapter and CrossLinkPreference.
     */
    Integer adLayout = null;
	
	/**
	 * Zero-based positions in the ad list to leave out of the preference screen; null means show
	 * all.
	 */
	private int[] skipped = null;
	Context context = null;

    CrossPromoAPI crossPromoAPI;

	String TAG = "CrossPromo";
    AdsLoadedListener adsLoadedListener = null;
	
	/**
	 * Returns true once more than 2 * 60000 * 60 = 7,200,000 ms (two hours) have passed since the
	 * stored check time. The stored value defaults to 0, so the first run for a location always
	 * queries the server. The time is only written by downloadNewAds on completion, so when the
	 * metadata says nothing changed, the next construction asks again.
	 */
	private boolean checkLastDownloadTime(AdLocations adLocations){
		long lastCheckTime = Preferences.getLong(context, adLocations.getValue(), 0, "cross-promo-check-time");
		if(System.currentTimeMillis() - lastCheckTime > 2 * MILLISECS_PER_MINUTE * 60)
			return true;
		else
			return false;
	}
	
	/**
	 * Fetches the full ad list for this package and location and persists it with the metadata's
	 * modification date, so that init can later compare that date against the server's. If the
	 * server returns nothing, built-in resource ads are used for display instead.
	 */
	private void downloadNewAds(final LinkedAdMeta linkedAdMeta){

        crossPromoAPI
                .cross(context.getPackageName(), adLocations.getValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<LinkedAd>>() {
                    @Override
                    public void onComplete() {
                        CMLog.d(TAG, "Download new ads completed");
                        // Recording the time only here means a failed download leaves the two-hour
                        // window unstarted and the next construction retries.
                        storeLastDownloadTime(adLocations);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The listener is not notified on this path; only the view target is
                        // filled.
                        CMLog.e(TAG, "Error downloading new ads", e);
                        // try to load from local ads
                        postDownloadActions(loadLocalAds());
                    }

                    @Override
                    public void onNext(List<LinkedAd> linkedAdList) {
                        List<LinkedAd> adsList = new ArrayList<>();
                        // Receive the first list of ads from the server
                        for (LinkedAd linkedAd : linkedAdList) {
                            // Clear the crosspromo folder on external storage; failures are only logged
                            String sdCard = Environment.getExternalStorageDirectory().getPath();
                            try {
                                File folder = new File(sdCard + "/crosspromo");
                                if (!folder.exists()) {
                                    folder.mkdirs();
                                } else {
                                    File[] files = folder.listFiles();
                                    for (File file : files) file.delete();
                                }
                            } catch (Exception e) {
                                CMLog.e(TAG, "Failed to list files", e);
                            }
                            adsList.add(linkedAd);
                        }
                        // Stored before the empty-list fallback below, and serialiseAds ignores
                        // empty lists, so resource fallback ads are never persisted and an older
                        // cached entry survives an empty response.
                        serialiseAds(adsList, new Date(), new Date(linkedAdMeta.getLastModificationDate().getTime()));

                        if (adsList.size() == 0) {
                            Resources resources = context.getResources();

                            // The five arrays are parallel and read by index, with the image
                            // array's length as the count; each tag has "action_to_make" replaced,
                            // so "x_action_to_make" yields "x_view" and "x_click". Unlike
                            // loadLocalAds, the image URI here is left null.
                            TypedArray arrayLinksTyped = resources.obtainTypedArray(R.array.adsLinks);
                            TypedArray arrayTitlesTyped = resources.obtainTypedArray(R.array.adsTitles);
                            TypedArray arrayImagesTyped = resources.obtainTypedArray(R.array.adsImages);
                            TypedArray arrayNamesTyped = resources.obtainTypedArray(R.array.adsNames);
                            TypedArray arrayGATyped = resources.obtainTypedArray(R.array.adsGA);
                            for (int i = 0; i < arrayImagesTyped.length(); i++) {
                                int resId = arrayImagesTyped.getResourceId(i, -1);
                                String link = arrayLinksTyped.getString(i);
                                String title = arrayTitlesTyped.getString(i);
                                String description = arrayNamesTyped.getString(i);
                                String googleTag = arrayGATyped.getString(i);

                                LinkedAd linkedAd;
                                String activityName = context.getPackageName();
                                linkedAd = new LinkedAd(
                                        Integer.valueOf(i),
                                        null,
                                        link,
                                        title,
                                        resId,
                                        description,
                                        googleTag.replaceAll("action_to_make", "view"),
                                        googleTag.replaceAll("action_to_make", "click"),
                                        null,
                                        activityName
                                );
                                adsList.add(linkedAd);
                            }
                            // TypedArrays must be recycled after use to return them to the system.
                            arrayImagesTyped.recycle();
                            arrayTitlesTyped.recycle();
                            arrayLinksTyped.recycle();
                            arrayNamesTyped.recycle();
                            arrayGATyped.recycle();

                            CMLog.i(TAG, "Total ads from local cache: " + adsList.size());
                        }
                        // Load the ads on list view
                        if (adsList.size() > 0 && adsLoadedListener != null)
                            adsLoadedListener.onAdLoaded(adsList);
                        postDownloadActions(adsList);
                    }

                    @Override
                    public void onSubscribe(Disposable subscription) {
                    }
                });

	}
	
	/**
	 * Reduces a date to midnight UTC of its local calendar day; getYear is years since 1900 and
	 * Date.UTC expects the same, so no offset is needed.
	 */
	private static long getDateToLong(Date date){
		return Date.UTC(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
	}
	
	/**
	 * Counts calendar-day boundaries between the two dates, not elapsed 24-hour spans: 10 Mar
	 * 23:00 to 11 Mar 01:00 gives 1, and a reversed pair gives a negative number. Integer division
	 * truncates toward zero.
	 */
	public static int getSignedDiffInDays(Date beginDate, Date endDate) {
	    long beginMS = getDateToLong(beginDate);
	    long endMS = getDateToLong(endDate);
	    long diff = (endMS - beginMS) / (MILLISECS_PER_DAY); 
	    return (int)diff;
	}
	
	/**
	 * Subtracts end from begin, so a later begin gives a positive result: begin 10:30 and end
	 * 10:00 yield 30. Partial minutes are truncated.
	 */
	public static int getSignedDiffInMinutes(Date beginDate, Date endDate) {
		long endTime = endDate.getTime();
		long beginTime = beginDate.getTime();
	    long diff = (beginTime - endTime) / (MILLISECS_PER_MINUTE); 
	    return (int)diff;
	}
	
	public static int getUnsignedDiffInDays(Date beginDate, Date endDate) {
		int diff = getSignedDiffInDays(beginDate, endDate);
		return Math.abs(diff);
	}	

	/**
	 * Decides between the cache and the network. The cache is read first, so the metadata callback
	 * can compare against it. Any synchronous exception, including one from a constructor-time
	 * render, is reported to Crashlytics and logged, and nothing is shown.
	 */
	private void init() {
		try {
            SavedState cachedAds = deserialiseAds();
			if(checkLastDownloadTime(adLocations) == true){
				// The service is created only on this branch; on the cached branch crossPromoAPI
				// stays null and downloadNewAds is never reached.
				this.crossPromoAPI = ServiceGenerator.createService(CrossPromoAPI.class, "https://ads-service.example");

                this.crossPromoAPI
                    .crossmeta(context.getPackageName(), adLocations.getValue())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<LinkedAdMeta>() {
                        @Override
                        public void onComplete() {
                            CMLog.d(TAG, "Meta data completed");
                        }
                        @Override
                        public void onError(Throwable e) {
                            CMLog.e(TAG, "Error getting meta data", e);
                            // Load the ads on list view
                            postDownloadActions(loadLocalAds());
                        }

                        @Override
                        public void onNext(LinkedAdMeta linkedAdMeta) {
                            // A new download happens when there is no cache, no download date, or
                            // a cached modification date earlier than the server's; equal or later
                            // dates keep the cache.
                            if( cachedAds == null
                                    || cachedAds.getLastDownloadDate() == null
                                    || cachedAds.getLastModificationDate().before(new Date(linkedAdMeta.getLastModificationDate().getTime())))
                            {
                                downloadNewAds(linkedAdMeta);
                            }
                            else{
                                CMLog.i(TAG, "Cross remains the same");
                                if(cachedAds.getAds().size() > 0 && adsLoadedListener != null)
                                    adsLoadedListener.onAdLoaded(cachedAds.getAds());
                                // Listeners set after construction are still seen here, because
                                // this callback runs later on the main thread.
                                postDownloadActions(cachedAds.getAds());
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable subscription) {
                        }
                    });
			}
            else{
                // On this branch postDownloadActions runs inside the constructor, so listeners set
                // afterwards reach the adapter or preferences only where they are read later, such
                // as the list-item click handler.
                CMLog.d(TAG, "No need to update cross-promo (2h)");
                // Load the ads on list view
                List<LinkedAd> linkedAds = loadLocalAds();
                if(linkedAds.size() > 0 && adsLoadedListener != null)
                    adsLoadedListener.onAdLoaded(linkedAds);
                postDownloadActions(linkedAds);
            }
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
			CMLog.e(TAG, "Error initializing cross promo api: " + e.getLocalizedMessage(), e);
		}

	}

	/**
	 * True when either Wi-Fi or mobile reports connected; any exception, such as a null network
	 * info on a device without that network type, is logged and yields false.
	 */
	private boolean isNetAvailable(Context curContext) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) curContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return wifiNetInfo.isConnected() || mobNetInfo.isConnected();
		} catch (Exception e) {
			CMLog.e(TAG, "Error checking connection", e);
		}
		return false;
	}

	public List<LinkedAd> loadLocalAds() {
		SavedState savedState = deserialiseAds();
		if(savedState != null){
			return savedState.getAds();
		}
		
		Resources resources = context.getResources();
		List<LinkedAd> adsList = new ArrayList<>();

		TypedArray arrayLinksTyped = resources.obtainTypedArray(R.array.adsLinks);
		TypedArray arrayTitlesTyped = resources.obtainTypedArray(R.array.adsTitles);
		TypedArray arrayImagesTyped = resources.obtainTypedArray(R.array.adsImages);
		TypedArray arrayNamesTyped = resources.obtainTypedArray(R.array.adsNames);
		TypedArray arrayGATyped = resources.obtainTypedArray(R.array.adsGA);
		for (int i = 0; i < arrayImagesTyped.length(); i++) {
			int resId = arrayImagesTyped.getResourceId(i, -1);
			String link = arrayLinksTyped.getString(i);
			String title = arrayTitlesTyped.getString(i);
			String description = arrayNamesTyped.getString(i);
			String googleTag = arrayGATyped.getString(i);

			LinkedAd linkedAd;
			String activityName = context.getPackageName();
			String resourceEntryName = context.getResources().getResourceEntryName(resId);
			String imageURI = "android.resource://" + context.getPackageName() + "/drawable/" + resourceEntryName;
			linkedAd = new LinkedAd(
					Integer.valueOf(i),
					imageURI,
					link,
					title,
					resId,
					description,
					googleTag.replaceAll("action_to_make", "view"),
					googleTag.replaceAll("action_to_make", "click"),
					null,
					activityName
					);
			adsList.add(linkedAd);
		}
		arrayImagesTyped.recycle();
		arrayTitlesTyped.recycle();
		arrayLinksTyped.recycle();
		arrayNamesTyped.recycle();
		arrayGATyped.recycle();

		CMLog.i(TAG, "No saved local ads. Returning default ads.");
		return adsList;
	}

	public OnCrossClickListener getOnCrossClickListener() {
		return onCrossClickListener;
	}

	public OnCrossViewListener getOnCrossViewListener() {
		return onCrossViewListener;
	}

	/**
	 * The ListView takes priority over the preference category; when neither is set or the list is
	 * null, nothing happens. Each call appends new preferences without removing earlier ones.
	 */
	private void postDownloadActions(final List<LinkedAd> adsList) {
		if(listViewFreeApps != null && adsList != null){
            final AdAdapter adAdapter = new AdAdapter(context, adsList);
            adAdapter.setOnCrossClickListener(onCrossClickListener);
            adAdapter.setOnCrossViewListener(onCrossViewListener);
            adAdapter.setTypeFace(typeFace);
            adAdapter.setAdLayout(adLayout);
            listViewFreeApps.setAdapter(adAdapter);

            listViewFreeApps.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The clicked ad is read back from the adapter rather than from the captured
                    // list, so the position maps through whatever adapter is current.
                    LinkedAd linkedAd = (LinkedAd) listViewFreeApps.getItemAtPosition(position);
                    if(linkedAd != null){
                        CMLog.i(TAG, "Linkedad: " + linkedAd);
                        try{
                            if(onCrossClickListener != null)
                                onCrossClickListener.onItemClick(linkedAd);
                            // If no activity can handle the link, the exception skips ClickAdsRx
                            // and is only logged, so that click is not reported.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedAd.getLink()));
                            context.startActivity(i);

                            new ClickAdsRx(context, linkedAd);

                        }
                        catch(Exception e){
                            CMLog.e(TAG, "Failed to launch cross promo", e);
                        }
                    }
                }
            });
            adAdapter.notifyDataSetChanged();
		}
		else if(preferenceScreen != null && adsList != null)
		{
			if(skipped != null)
			{
				for (int i = 0; i < adsList.size(); i++) {
					// Positions refer to indexes in adsList: with four ads and skipped {0, 2},
					// only the ads at 1 and 3 are added.
					if (!Ints.contains(skipped, i)){
						CrossLinkPreference pref = new CrossLinkPreference(context, adsList.get(i));
						pref.setOnCrossClickListener(onCrossClickListener);
						pref.setOnCrossViewListener(onCrossViewListener);
						pref.setAdLayout(adLayout);
						preferenceScreen.addPreference(pref);
					}
				}	
			}
			else
			{
				for (LinkedAd linkedAd : adsList ) {
					CrossLinkPreference pref = new CrossLinkPreference(context, linkedAd);
					pref.setOnCrossClickListener(onCrossClickListener);
					pref.setOnCrossViewListener(onCrossViewListener);
					pref.setAdLayout(adLayout);
					preferenceScreen.addPreference(pref);
				}
			}
		}
	}

	/**
	 * Writes the list with its download and modification dates as JSON under the location's key,
	 * keeping null fields. An empty list writes nothing, leaving any earlier entry in place. apply
	 * commits asynchronously.
	 */
	protected void serialiseAds(List<LinkedAd> adsList, Date lastDownload, Date lastModified) {
		Gson gson = new GsonBuilder().serializeNulls().create();
		if (adsList.size() > 0) {
            SavedState savedState = new SavedState(adsList, lastDownload);
            savedState.setLastModificationDate(lastModified);
            CMLog.i(TAG, "Last modificaiton date: " + lastModified);
            CMLog.i(TAG, "Storing: " + adsList.size() + " local CM ads");
            SharedPreferences sharedPref = context.getSharedPreferences("CROSSPROMO_STATE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            final String json = gson.toJson(savedState);
            editor.putString(adLocations.getValue(), json);
            editor.apply();
        }
	}
	
    /**
     * Returns null when the key is missing, since Gson maps a null string to null. An entry that
     * fails to parse is removed and null is returned, so the next call falls back to resource ads
     * or a fresh download.
     */
    protected SavedState deserialiseAds() {
        try {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            SharedPreferences sharedPref = context.getSharedPreferences("CROSSPROMO_STATE", Context.MODE_PRIVATE);
            String json = sharedPref.getString(adLocations.getValue(), null);
            return gson.fromJson(json, SavedState.class);
        } catch (Exception e) {
            SharedPreferences sharedPref = context.getSharedPreferences("CROSSPROMO_STATE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(adLocations.getValue());
            editor.apply();
            CMLog.e(TAG, "Failed to deserialise ads.", e);
        }

        return null;
    }
	
	public void setOnCrossClickListener(OnCrossClickListener onCrossClickListener) {
		this.onCrossClickListener = onCrossClickListener;
	}

	public void setOnCrossViewListener(OnCrossViewListener onCrossViewListener) {
		this.onCrossViewListener = onCrossViewListener;
	}

    /**
     * Records the current time as this location's last check; checkLastDownloadTime compares
     * against it.
     */
    private void storeLastDownloadTime(AdLocations adLocations){
        Preferences.putLong(context, adLocations.getValue(), System.currentTimeMillis(), "cross-promo-check-time");
    }


}
