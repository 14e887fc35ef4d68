package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.squareup.picasso.PicassoProvider;
import com.tellato.android.crosspromo.server.CrossPromoServer;
import com.tellato.gallery_library.service.ServiceGenerator;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Taps on the settings screens' preference lists, as a finger on a row does; as a rule, the
 * cross-promo server on this machine that the screens' recommended apps ask, and Picasso that
 * loads their icons.
 */
public class SettingsScreens extends ExternalResource {

    /**
     * Set only in before(), so server() returns null outside a running test.
     */
    private CrossPromoServer server;

    @Override
    protected void before() throws Throwable {
        // Robolectric does not start the manifest's providers by itself, so Picasso's provider is
        // set up by hand before any screen loads an icon.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalbeza.lw.brokenglass.com.squareup.picasso");
        // Port 0 lets the system pick a free port; the real address is read back through getUrl().
        server = CrossPromoServer.start(0);
        // Set after the server has started so that it carries the chosen port. It is cleared in
        // after() so that it does not carry over into other tests.
        System.setProperty(ServiceGenerator.SERVER_PROPERTY, server.getUrl());
    }

    @Override
    protected void after() {
        System.clearProperty(ServiceGenerator.SERVER_PROPERTY);
        server.stop();
    }

    public CrossPromoServer server() {
        return server;
    }

    /** Lets the main looper run until the condition holds, for work done on other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds, before the assertion fails. The sleep
        // gives other threads time to work, and idle() then runs what they posted to the main
        // looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The row of the preference with this key, as the list shows it. */
    static View row(PreferenceActivity activity, String key) {
        // Idle first, so that pending list changes are in the adapter before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        Preference preference = activity.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity with the Preference the activity holds, not by title.
            if (adapter.getItem(i) == preference) {
                // The adapter builds a fresh row view, which is not a child of the ListView.
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError(key + " is not in the list");
    }

    static void click(PreferenceActivity activity, String key) {
        View row = row(activity, key);
        ListView list = activity.getListView();
        // The position is looked up again because performItemClick needs it with the row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == activity.findPreference(key)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        // Lets the click's work, such as opening a dialog or writing a preference, run before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of a dialog the screen shows. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the list preference's dialog and picks the entry at index. */
    static void choose(PreferenceActivity activity, String key, int index) {
        click(activity, key);
        // Takes the most recent dialog of the test, so the click must have opened one.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The index is passed both as the position and as the row id.
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
