package com.tellato.android.ads.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.tellato.android.cm_libs.R;
import com.tellato.android.common.tools.Anayltics;
import com.tellato.gallery_library.helpers.Preferences;

/**
 * Asks once whether the user is of the age of digital consent (16) before ads are shown, and
 * remembers the answer: later calls go straight on. Either answer continues; the dialog cannot be
 * dismissed without one.
 */
public class GdprHelper {

    private static final String PrefsGdprKey = "prefs-gdpr-key";
    private static final String AgeAnswerKey = "gdpr-age-answer";
    private static final String AnswerAdult = "adult";
    private static final String AnswerUnderAge = "under-age";

    /**
     * Run once the age question has an answer, now or from an earlier ask.
     */
    public interface ConsentCallback {
        void afterConsentAction();
    }

    public static void consentAgeAsk(Activity activity, ConsentCallback consentCallback) {
        // Any stored answer, adult or under age, skips the dialog, so the question is never asked
        // twice.
        if (Preferences.getString(activity, AgeAnswerKey, null, PrefsGdprKey) != null) {
            consentCallback.afterConsentAction();
            return;
        }
        // The callback runs only from a button; if the activity goes away first, nothing is stored
        // and it never runs.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.gdpr_age_title)
                .setMessage(R.string.gdpr_age_message)
                .setCancelable(false)
                .setPositiveButton(R.string.gdpr_age_adult, (dialog, which) -> {
                    // Saved before the callback, so whatever it starts already sees the answer.
                    saveAnswer(activity, true);
                    consentCallback.afterConsentAction();
                })
                .setNegativeButton(R.string.gdpr_age_under_age, (dialog, which) -> {
                    saveAnswer(activity, false);
                    consentCallback.afterConsentAction();
                })
                .show();
    }

    /**
     * Shared with GdprActivity so both paths store and log the same values.
     */
    static void saveAnswer(Context context, boolean adult) {
        String answer = adult ? AnswerAdult : AnswerUnderAge;
        Preferences.putString(context, AgeAnswerKey, answer, PrefsGdprKey);
        Anayltics.logGdprConsent(answer);
    }
}
