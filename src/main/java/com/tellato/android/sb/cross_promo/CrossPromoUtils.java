/*
 * Fetches cross-promotion data from a Firebase callable function, caches it as JSON in the
 * preference store named by prefsGlobalKey, and shows it as a dialog of app tiles.
 * initCrossPromoDataSB gates the fetch on this app's package being in the "cross_promo_apps"
 * remote config list, and checkOnlineContent gates it on a refresh interval. showCrossPromoView
 * later reads the cached JSON through getCrossPromoList, so it has nothing to show until a fetch
 * has stored data. The same store keeps a per-package rewarded flag, written by setAppRewarded and
 * read by the dialog and its adapter, which decides whether a tap opens a dynamic link or a plain
 * store link.
 */
package com.tellato.android.sb.cross_promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tellato.android.cm_libs.R;
import com.tellato.android.common.tools.Anayltics;
import com.tellato.android.common.tools.CMLog;
import com.tellato.android.common.tools.CMTools;
import com.tellato.android.messaging.CMMessaging;
import com.tellato.gallery_library.helpers.Preferences;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrossPromoUtils {
    private static String TAG = "CrossPromoSB";

    /**
     * Every key below, plus "last_content_check" and each rewarded package name, lives in this one
     * preference file.
     */
    final private static String prefsGlobalKey = "sb-app-prefs";
    final private static String prefsSBCrossPromoData = "sb-cross-promo-data";
    final private static String prefsLastUpdate = "sb-prefs-last-update";

    /**
     * The returned Task fails when the call fails, because getResult() in the continuation throws.
     * On success the response data is cast to a HashMap, and any other payload type makes the task
     * fail with a ClassCastException.
     */
    private static Task<Map> checkContent(Activity activity) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("packageName", activity.getPackageName().replaceAll("\\.", "_"));
        CMLog.d(TAG, "Trying to run..");
        // True for release builds on devices other than test devices; those call
        // "loadCrossPromo".
        boolean releaseOnUserDevice = !CMTools.isDebugBuild && !CMTools.isCMTestDevice(activity);

        return FirebaseFunctions.getInstance().getHttpsCallable(releaseOnUserDevice ?
                "loadCrossPromo" : "loadCrossPromoTester").call(data)
                .continueWith(new Continuation<HttpsCallableResult, Map>() {
                    @Override
                    public Map then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        HashMap<String, Object> result = (HashMap<String, Object>) task.getResult().getData();
                        CMLog.d(TAG, "Result: " + result);
                        return result;
                    }
                });
    }

    /**
     * Release builds on user devices are throttled by the "cross_promo_interval_hours" remote
     * config value and the last-update marker; debug builds and test devices fetch on every call.
     */
    private static void checkOnlineContent(Activity activity) {
        boolean releaseOnUserDevice = !CMTools.isDebugBuild && !CMTools.isCMTestDevice(activity);
        if (releaseOnUserDevice) {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            long intervalHours = firebaseRemoteConfig.getLong("cross_promo_interval_hours");
            boolean intervalPassed = checkTimeInterval(intervalHours, activity);
            boolean isFirstTime = Preferences.getString(activity, prefsLastUpdate,
                    null, prefsGlobalKey) == null;
            // The early return needs both an interval that has not yet elapsed and no stored
            // last-update marker; in every other case the fetch goes ahead.
            if (!intervalPassed && isFirstTime) {
                CMLog.d(TAG, "No need to check online content..");
                return;
            }
        }

        CMLog.d(TAG, "checking online content..");
        checkContent(activity).addOnCompleteListener(new OnCompleteListener<Map>() {
            @Override
            public void onComplete(@NonNull Task<Map> task) {
                if (!task.isSuccessful()) {
                    Exception e = task.getException();
                    if (e instanceof FirebaseFunctionsException) {
                        FirebaseFunctionsException ffe = (FirebaseFunctionsException) e;
                        FirebaseFunctionsException.Code code = ffe.getCode();
                        Object details = ffe.getDetails();
                        CMLog.e(TAG, "mFunctions error: " + code + "; " + details, e);
                    } else {
                        CMLog.e(TAG, "mFunctions error: ", e);
                    }
                    return;
                }

                // The response is re-serialised with Gson and saved under prefsSBCrossPromoData,
                // replacing the earlier data; getCrossPromoList parses this same string back into
                // a map of CrossPromoApp.
                Map result = task.getResult();
                GsonBuilder builder = new GsonBuilder();
                builder.setPrettyPrinting();
                Gson gson = builder.create();
                Preferences.putString(activity, prefsSBCrossPromoData, gson.toJson(result), prefsGlobalKey);
                // The time is recorded only after a successful fetch, so a failed call leaves the
                // interval open and the next call tries again.
                CrossPromoUtils.storeCheckTime(activity);
                Preferences.putString(activity, prefsLastUpdate, null, prefsGlobalKey);
            }
        });
    }

    /**
     * Hours are converted to milliseconds, so an interval of 24 needs more than 86,400,000 ms
     * since the stored time. With no stored time the default 0 makes the elapsed time the whole
     * epoch time, which is far beyond any realistic interval.
     */
    private static boolean checkTimeInterval(long intervalHours, Context context) {
        long lastCheckTime = Preferences.getLong(context, "last_content_check", 0, prefsGlobalKey);
        long currentTime = System.currentTimeMillis();
        return currentTime - lastCheckTime > intervalHours * 60 * 60 * 1000;
    }

    /**
     * Returns an empty list, never null, when nothing is cached or the JSON does not parse; the
     * map keys are dropped and only the CrossPromoApp values are kept.
     */
    public static ArrayList<CrossPromoApp> getCrossPromoList(Activity activity) { // we get a String from prefs
        String json = Preferences.getString(activity, prefsSBCrossPromoData, null, prefsGlobalKey);
        Gson gson = new Gson();
        HashMap<String, CrossPromoApp> map = null;
        ArrayList<CrossPromoApp> cpal = new ArrayList<>();
        Type type = new TypeToken<HashMap<String, CrossPromoApp>>() {
        }.getType();
        if (json != null) { // if string is null, it means we didn't load proper data yet
            try {
                map = gson.fromJson(json, type); // put the String in a hashmap
            } catch (JsonSyntaxException e) {
                CMLog.e(TAG, "invalid json: ", e);
            }

            if (map != null) {
                for (Map.Entry<String, CrossPromoApp> entry : map.entrySet()) { // iterate the hashmap to get apps info from remote server
                    cpal.add(entry.getValue());
                }

                CMLog.d(TAG, "Content size: " + cpal.size());
            }
        }

        // Sorts by listIndex in descending order, so entries with indices 1, 3 and 2 come out as
        // 3, 2, 1.
        Collections.sort(cpal, new Comparator<CrossPromoApp>() {
            @Override
            public int compare(CrossPromoApp crossPromoApp, CrossPromoApp t1) {
                return t1.getListIndex()-crossPromoApp.getListIndex();
            }
        });

        return cpal;
    }

    /**
     * Builds a long dynamic link locally, with no network call. Its deep link is the target's
     * store page with the FCM token and "_crosspromo" appended after "&/", and it is tagged with
     * source "SB" and this app's package as the campaign.
     */
    private static String getCrosspromoLink(Activity activity, String packageName) {
        String token = CMMessaging.getGCMToken(activity);
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // An absent or non-integer "<package>_min_ver" config value reads as 0, so no minimum
        // version is asked for.
        int minAppVerCode = (int) firebaseRemoteConfig.getLong(packageName.replaceAll("\\.", "_") +
                "_min_ver");
        Uri deepLink = Uri.parse("https://play.google.com/store/apps/details?id="+packageName+"&/"+token+"_crosspromo");
        FirebaseDynamicLinks firebaseDynamicLinks = FirebaseDynamicLinks.getInstance();
        DynamicLink dynamicLink = firebaseDynamicLinks.createDynamicLink()
                .setLink(deepLink)
                .setDomainUriPrefix("https://promo-links.example")
                // Open links with this app on Android
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(packageName).setMinimumVersion(minAppVerCode).build())
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder()
                        .setSource("SB")
                        .setCampaign(activity.getPackageName())
                        .build()
                )
                .buildDynamicLink();

        CMLog.d(TAG, "dynamic link (min ver: "+minAppVerCode+"): " + dynamicLink.getUri().toString());

        return dynamicLink.getUri().toString();
    }

    /**
     * Call this early so cached data is ready before showCrossPromoView; apps missing from the
     * remote config list never fetch.
     */
    public static void initCrossPromoDataSB(Activity activity) {
        if (isSmoothBytesApp(activity))
            checkOnlineContent(activity);
    }

    /**
     * The preference key is the package name itself, so each package has its own boolean flag,
     * which stays false until setAppRewarded writes it.
     */
    public static boolean isAppRewarded(Context context, String packageName) {
        return Preferences.getBoolean(context, packageName, false, prefsGlobalKey);
    }

    public static boolean isSmoothBytesApp(Activity activity) {
        String packageName = activity.getPackageName();
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Matching is exact against the comma-separated entries with no trimming, so a list
        // written as "a, b" does not match package "b", because that entry is " b".
        String sbPackages = firebaseRemoteConfig.getString("cross_promo_apps");
        List<String> packagesList = Arrays.asList(sbPackages.split(","));
        return packageName != null && packagesList != null && packagesList.contains(packageName);
    }

    /**
     * Sends the given package name, the given token and the fixed android_id value "crosspromo" to
     * the "sendRewardNotification" callable. The analytics event is logged before the call,
     * whether or not the call succeeds.
     */
    public static Task<Boolean> sendRewardNotification(Context context, String packageName, String token) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("packageName", packageName);
        data.put("fcm_token", token);
        data.put("android_id", "crosspromo");

        CMLog.d(TAG, "sendRewardNotification");
        Anayltics.logCrossPromoSendReward(context);

        return FirebaseFunctions.getInstance().getHttpsCallable("sendRewardNotification")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, Boolean>() {
                    @Override
                    public Boolean then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        Boolean result = (Boolean) task.getResult().getData();
                        CMLog.d("sendRewardNotification", "Result: " + result.booleanValue());
                        return result;
                    }
                });
    }

    /**
     * Only ever sets the flag to true; no method in this class clears it.
     */
    public static void setAppRewarded(Context context, String packageName) {
        Preferences.putBoolean(context, packageName, true, prefsGlobalKey);
        Anayltics.logCrossPromoGetReward(context);
    }

    public static void showCrossPromoView(Activity activity) {
        if (isSmoothBytesApp(activity)) {
            // The list is read here only to choose between the dialog and the "No apps available"
            // toast. The runnable reads it again on the UI thread and checks it again before
            // building the dialog.
            ArrayList<CrossPromoApp> content = CrossPromoUtils.getCrossPromoList(activity); // 'content' is a list of apps with all their info

            if (content != null && content.size() > 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<CrossPromoApp> content = CrossPromoUtils.getCrossPromoList(activity);
                        if (content != null && content.size() > 0) {
                            CrossPromoSBAdapter adapter = new CrossPromoSBAdapter(activity, content); // 'adapter' basically is a wrapper for each app

                            final Dialog crossPromoDialog = new Dialog(activity);
                            crossPromoDialog.setContentView(R.layout.cross_promo_sb_view);
                            TextView closeButton = crossPromoDialog.findViewById(R.id.txtclose);
                            LinearLayout crossPromoLayout = crossPromoDialog.findViewById(R.id.crosspromoLayout);
                            closeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    crossPromoDialog.dismiss();
                                }
                            });

                            // Every item view comes from adapter.getView with no view to reuse, so
                            // each one is inflated fresh. All of them go straight into the
                            // LinearLayout rather than through a list view, so the adapter's
                            // recycling is never used.
                            int count = adapter.getCount();

                            for (int i = 0; i < count; i++) {

                                View view = adapter.getView(i, null, null); // 'view' basically is a view shown for each app in the dialog
                                view.setPadding(20, 20, 20, 20);

                                final CrossPromoApp crossPromoApp = content.get(i);

                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        crossPromoDialog.dismiss();
                                        // The default target is the store page with a URL-encoded
                                        // referrer that names source SB and this app's package as
                                        // the campaign.
                                        String webPageUrl = "https://play.google.com/store/apps/details?id=" + crossPromoApp.getPackageName() + "&referrer=utm_source%3DSB%26utm_campaign%3D" + activity.getPackageName();

                                        try {
                                            if (!isAppRewarded(activity, activity.getPackageName())) { // this app has not been rewarded yet: use a dynamic link instead
                                                // The reward check is on this app's own package, not
                                                // on the tapped app's package.
                                                webPageUrl = CrossPromoUtils.getCrosspromoLink(activity, crossPromoApp.getPackageName());
                                            }
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webPageUrl)));
                                            Anayltics.logCrossPromoViewClick(activity);
                                        } catch (Exception e) {
                                            Toast.makeText(activity, " You don't have any browser to open web page", Toast.LENGTH_SHORT).show();
                                            FirebaseCrashlytics.getInstance().recordException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                crossPromoLayout.addView(view);
                            }
                            // Removes the default dialog window background so only the layout's
                            // own content is visible.
                            crossPromoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            crossPromoDialog.show();
                            Anayltics.logCrossPromoViewShow(activity);
                        } else {
                            Toast.makeText(activity, "No apps available, try later", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                Toast.makeText(activity, "No apps available, try later", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "Not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the "last_content_check" time that checkTimeInterval reads; it is called only after a
     * successful fetch.
     */
    private static void storeCheckTime(Context context) {
        Preferences.putLong(context, "last_content_check", System.currentTimeMillis(), prefsGlobalKey);
    }
}
