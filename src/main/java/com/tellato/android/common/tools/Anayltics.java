/*
 * Sends Firebase Analytics events from static helpers. The string constants are labels passed as
 * eventType to logPublicGalleryEvent and logAppRaterEvent, which both log the standard
 * SELECT_CONTENT event with that label as CONTENT_TYPE. The cross-promotion, app-open and
 * GDPR-screen helpers log their own event names, and they send nothing when CMTools.isCMTestDevice
 * reports true.
 */
package com.tellato.android.common.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Anayltics {

	/**
	 * These strings go out as CONTENT_TYPE text, so changing one files later reports for that
	 * action under a new label.
	 */
	public static String ShowAppRaterDialog = "Show rater dialog";
	public static String AppRaterDialogClickRate = "Click rate";
	public static String AppRaterDialogClickNo = "Click no";
	public static String AppRaterDialogClickDismiss = "Click dont show";
	public static String PGViewAction = "View action";
	public static String PGLikeAction = "Like action";
	public static String PGShowTOP = "Show TOP tab";
	public static String PGShowNEW = "Show NEW tab";
	public static String PGShowMY = "Show MY tab";
	public static String PGShowAuthor = "Show Author's tab";
	public static String PGShowMONTH = "Show MONTH tab";
	public static String PGShowAuthorLiked = "Show Author's liked tab";
	public static String PGSendPicture = "Send picture";
	public static String PGEnter = "Enter";


	/**
	 * Has no test-device check, unlike the cross-promo helpers, so events from every device are
	 * counted.
	 */
	public static void logPublicGalleryEvent(Context context, String eventType) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventType);
		FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	public static void logGdprConsent(String state) {
	}

	/**
	 * Adds the package name as "app" so that one event name can be told apart per app; the send,
	 * grant, show and click helpers differ only in the event name.
	 */
	public static void logCrossPromoSendReward(Context context) {

		if (!CMTools.isCMTestDevice(context)) {

			Bundle bundle = new Bundle();
			bundle.putString("app", context.getPackageName());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "crosspromo_sb");
			FirebaseAnalytics.getInstance(context).logEvent("crosspromo_sb_send", bundle);
		}
	}

	public static void logCrossPromoGetReward(Context context) {
		if (!CMTools.isCMTestDevice(context)) {

			Bundle bundle = new Bundle();
			bundle.putString("app", context.getPackageName());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "crosspromo_sb");
			FirebaseAnalytics.getInstance(context).logEvent("crosspromo_sb_grant", bundle);
		}
	}

	public static void logCrossPromoReferral(Context context, String referral) {
	}

	public static void logCrossPromoViewShow(Activity context) {
		if (!CMTools.isCMTestDevice(context)) {

			Bundle bundle = new Bundle();
			bundle.putString("app", context.getPackageName());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "crosspromo_sb");
			FirebaseAnalytics.getInstance(context).logEvent("crosspromo_sb_show", bundle);
		}
	}

	public static void logCrossPromoViewClick(Context context) {
		if (!CMTools.isCMTestDevice(context)) {

			Bundle bundle = new Bundle();
			bundle.putString("app", context.getPackageName());
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "crosspromo_sb");
			FirebaseAnalytics.getInstance(context).logEvent("crosspromo_sb_click", bundle);
		}
	}

	public static void logCrossPromoClick(Context context, String referral) {
	}

	public static void logAppRaterEvent(Context context, String eventType) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, eventType);
		FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}

	/**
	 * Uses the same string for the event name and for CONTENT_TYPE, and adds no package-name
	 * parameter.
	 */
	public static void logAppOpen(Context context) {

		if (!CMTools.isCMTestDevice(context)) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "app_open");
			FirebaseAnalytics.getInstance(context).logEvent("app_open", bundle);
		}
	}

	public static void logError(Context context, String myMessage) {
	}

	public static void logInstallReferral(Context context, String referrer) {
	}

	/**
	 * Follows the same pattern as logAppOpen with its own event name.
	 */
	public static void logEnterGDPRView(Context context) {
		if (!CMTools.isCMTestDevice(context)) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "enter_gdpr_screen");
			FirebaseAnalytics.getInstance(context).logEvent("enter_gdpr_screen", bundle);
		}
	}

}
