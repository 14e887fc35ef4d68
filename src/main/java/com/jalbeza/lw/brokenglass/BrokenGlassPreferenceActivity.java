/*
 * Starts or stops the broken-glass prank and holds its crack-type setting. A tap on the start/stop
 * preference first goes through checkDrawOverlayPermission. If the permission is missing, the user
 * is sent to system settings, and the flow resumes in onActivityResult. showCrackedScreenDialog
 * then either stops CrackedScreenService when NotificationService is running, or shows an info
 * dialog (unless the user opted out) before launchCrackedScreenActivity starts both services and
 * closes the screen. onResume sets the button title from whether NotificationService is running.
 */
package com.jalbeza.lw.brokenglass;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tellato.android.crosspromo.AdLocations;
import com.tellato.android.crosspromo.DownloadAdsRx;
import com.jalbeza.lw.brokenglass.helpers.Analytics;
import com.jalbeza.lw.brokenglass.preferences.CustomListPreference;
import com.jalbeza.lw.brokenglass.preferences.IconLinkPreferenceGreen;
import com.jalbeza.lw.brokenglass.services.NotificationService;

/**
 * Preference activity for starting and stopping the Broken Glass prank.
 */
public class BrokenGlassPreferenceActivity extends BasePreferenceActivity
			implements Const {

	private final static String LOG_TAG = "broken-glass";
    private Preference buttonStartBrokenGlass;
	private CustomListPreference crackTypePreference;
	private IconLinkPreferenceGreen otherApps;
	RelativeLayout bannerContainer;

	/**
	 * Links the request sent in setDrawOverlayPermission to the check in onActivityResult. Any int
	 * works as long as both sides use this field.
	 */
	int REQUEST_CODE_OVERLAY = 1234;
	/**
	 * Back goes to LauncherActivity instead of the previous screen. finish removes this screen so
	 * it is not left on the stack.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(BrokenGlassPreferenceActivity.this, LauncherActivity.class));
		finish();
	}

	/**
	 * Stores the prank crack type under "prefCrackType", which onCreate reads to label the
	 * preference. commit writes synchronously before the summary is relabeled.
	 */
	private OnPreferenceChangeListener typePreferenceListener = new OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Log.d(LOG_TAG, "New Value Type: " + newValue);
			PreferenceManager.getDefaultSharedPreferences(BrokenGlassPreferenceActivity.this).edit().putString("prefCrackType", newValue.toString()).commit();
			setLabelForCustomListPreferenece(preference, newValue);
			return true;
		}
	};

	/**
	 * When overlays are not allowed, a dialog offers to open system settings. Cancel does nothing,
	 * so the prank does not start. When overlays are already allowed, the flow goes straight on to
	 * showCrackedScreenDialog.
	 */
	private void checkDrawOverlayPermission() {
		if (!Settings.canDrawOverlays(BrokenGlassPreferenceActivity.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(BrokenGlassPreferenceActivity.this);
			builder.setMessage(R.string.draw_overlay_message)
					.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setDrawOverlayPermission();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			builder.create();
			builder.show();
		} else {
			showCrackedScreenDialog();
		}
	}

    /**
     * Finds a service by comparing its class name with every entry from getRunningServices.
     * Integer.MAX_VALUE puts no limit on the count. On newer Android versions this list covers
     * only the caller's own services, which is enough for this app's services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a "launch" event, then starts NotificationService and CrackedScreenService.
     * startForegroundService requires each service to call startForeground shortly after it
     * starts.
     */
    private void launchCrackedScreenActivity() {
        Analytics.logCrackedPrank(BrokenGlassPreferenceActivity.this, "launch");
        Intent intent = new Intent(BrokenGlassPreferenceActivity.this, NotificationService.class);
        Intent crackedScreenIntent = new Intent(BrokenGlassPreferenceActivity.this, CrackedScreenService.class);
        startForegroundService(intent);

        startForegroundService(crackedScreenIntent);

        // Each intent is sent a second time through startService, so each service receives two
        // start commands.
        startService(intent);

        startService(crackedScreenIntent);
        // Closing the settings screen leaves the services running on their own.
        finish();
    }

    /**
     * Opens the system overlay-permission page for this package. The result comes back to
     * onActivityResult with REQUEST_CODE_OVERLAY.
     */
    private void setDrawOverlayPermission() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE_OVERLAY);
    }


	/**
	 * Same lookup as in the other settings screens: it finds the first entry value matching
	 * newValue (ignoring case) and uses its title as the summary, or "" if none matches.
	 */
	private void setLabelForCustomListPreferenece(Preference preference, Object newValue) {
		CustomListPreference customListPref = (CustomListPreference) preference;
		CharSequence[] values = customListPref.getEntryValues();
		CharSequence[] titles = customListPref.getEntries();
		String title = "";
		for (int i = 0; i < titles.length; i++) {
			CharSequence t = titles[i];
			CharSequence v = values[i];
			if(v.toString().equalsIgnoreCase(newValue.toString())) {
				title = t.toString();
				break;
			}
		}
		preference.setSummary(title);
	}

    /**
     * Works as a toggle. A running NotificationService means the prank is on, so the title is
     * reset and CrackedScreenService is sent the STOP_SERVICE action. Otherwise the prank starts,
     * with or without the info dialog depending on the stored flag.
     */
    private void showCrackedScreenDialog() {
        if (isMyServiceRunning(NotificationService.class)) {
            buttonStartBrokenGlass.setTitle(R.string.start_broken_glass);
            Intent serviceIntent = new Intent(this, CrackedScreenService.class);
            serviceIntent.setAction(CrackedScreenService.STOP_SERVICE);
            startService(serviceIntent);
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The flag defaults to true, so the info dialog is shown until the user ticks the
            // checkbox once.
            if (prefs.getBoolean("pref_show_crack_screen_info_dialog", true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.show_crack_screen_dialog_title);

                ImageView imageView = new ImageView(this);
                imageView.setImageResource(R.drawable.cracked_screen_dialog_image);

                // Declared final so the button's click listener can read its state.
                final CheckBox checkBox = new CheckBox(this);
                checkBox.setText(R.string.show_crack_screen_dialog_checkbox);

                LinearLayout body = new LinearLayout(this);
                body.setOrientation(LinearLayout.VERTICAL);

                body.addView(imageView);
                body.addView(checkBox);

                builder.setView(body);

                // The dialog has only this button. Pressing it saves the opt-out if the box is
                // ticked and then launches the prank. Dismissing the dialog any other way launches
                // nothing.
                builder.setNegativeButton(R.string.show_crack_screen_dialog_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (checkBox.isChecked()) {
                                    // apply saves in the background. From then on
                                    // showCrackedScreenDialog skips straight to the launch.
                                    prefs.edit().putBoolean("pref_show_crack_screen_info_dialog", false).apply();
                                }
                                launchCrackedScreenActivity();
                            }

                        });
                builder.show();
            } else {
                launchCrackedScreenActivity();
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		addPreferencesFromResource(R.xml.glass_settings);
		setContentView(R.layout.lists_preferences);
		bannerContainer = findViewById(R.id.bannerContainer);
        PreferenceCategory recommendedApps = (PreferenceCategory)getPreferenceScreen().findPreference("recommendedApps");

        otherApps = (IconLinkPreferenceGreen) getPreferenceScreen().findPreference("other_apps");
        otherApps.setUrl(getString(R.string.url_more_other_apps));
        otherApps.setLabel(getString(R.string.button_view_my_other_apps));

        buttonStartBrokenGlass = getPreferenceScreen().findPreference("buttonStartBrokenGlass");
        buttonStartBrokenGlass.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                checkDrawOverlayPermission();
                return true;
            }
        });

		// The cast and the listener depend on the XML declaring "prank_cracks_types" as a
		// CustomListPreference.
		crackTypePreference = (CustomListPreference) getPreferenceScreen().findPreference("prank_cracks_types");
		crackTypePreference.setOnPreferenceChangeListener(typePreferenceListener);
        // This summary is overwritten by the call below, which looks up the "prefCrackType" that
        // the listener writes.
        crackTypePreference.setSummary(crackTypePreference.getEntry());
		// Uses "4" when no crack type is stored.
		setLabelForCustomListPreferenece(crackTypePreference, prefs.getString("prefCrackType", "4"));
		new DownloadAdsRx(recommendedApps, this, AdLocations.launcher);
		Log.i(LOG_TAG, "Init ad network...");
		// Free users get the banner through enableAdmob, while premium users have the container
		// hidden.
		if (!mIsPremium) {
			enableAdmob(bannerContainer);
		} else {
			bannerContainer.setVisibility(View.GONE);
		}
		Log.i(LOG_TAG, "End init ad network.... Premium versin: " + mIsPremium);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the overlay permission screen: continue only if the permission was granted
        if (requestCode == REQUEST_CODE_OVERLAY) {
            // The result code is not read; the permission is checked again. If it is still denied,
            // nothing happens until the user taps again.
            if (Settings.canDrawOverlays(this)) {

                showCrackedScreenDialog();

            }
        }
    }


    /**
     * The title is recomputed on every resume, so it matches the service state after returning
     * from settings, the dialog or another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isMyServiceRunning(NotificationService.class)) {
            buttonStartBrokenGlass.setTitle(R.string.stop_broken_glass);
        } else {
            buttonStartBrokenGlass.setTitle(R.string.start_broken_glass);
        }
    }

}
