/*
 * Main menu screen. It inflates the layout, places the cross-promotion list in its box, shows a
 * banner for non-premium users, and sets up the buttons. The wallpaper and settings buttons route
 * their action through an interstitial callback. The settings path first checks notification
 * permission on Android 13 and later, then opens BrokenGlassPreferenceActivity and finishes this
 * activity. isPremium, adsManager, enableAdmob, launchPurchaseFlow and consumeAllPurchasesDebug
 * are inherited from BaseActivity. On test devices a hidden button is revealed that resets
 * purchases and the premium flag.
 */
package com.jalbeza.lw.brokenglass;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;

import com.tellato.android.ads.ActionAdListener;
import com.tellato.android.common.tools.CMTools;
import com.jalbeza.lw.brokenglass.helpers.Preferences;
import com.jalbeza.lw.brokenglass.listeners.OnPurchaseCompleted;

public class LauncherActivity extends BaseActivity {

    Button buttonSetWallpaper;
    Button buttonSettings;
    Button buttonRemoveAds;
    RelativeLayout textViewRecommendedAppsHelper;
    RelativeLayout bannerContainer;
    RelativeLayout list_view_box;
    Button testButton; // Only shown on test devices

    /**
     * Registered in onCreate because AndroidX requires result launchers to be registered before
     * the activity reaches STARTED.
     */
    ActivityResultLauncher<String> mPermissionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        mPermissionResult = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    // Both outcomes open the settings screen. A denial only adds a toast, so
                    // declining never blocks navigation.
                    if (isGranted) {
                        openCrackScreen();
                    } else {
                        Toast.makeText(this, "Without this permission, will do not show any notifications", Toast.LENGTH_SHORT).show();
                        openCrackScreen();
                    }
                });

        bannerContainer = findViewById(R.id.bannerContainer);
        buttonSetWallpaper = findViewById(R.id.buttonSetWallpaper);
        buttonSettings = findViewById(R.id.buttonCrackedScreenPrank);
        buttonRemoveAds = findViewById(R.id.buttonRemoveAds);
        textViewRecommendedAppsHelper = findViewById(R.id.textViewRecommendedAppsHelper);
        list_view_box = findViewById(R.id.list_view_box);
        testButton = findViewById(R.id.testButton);

        // Runs after every findViewById above, because it sets listeners on those fields.
        initButtonListener();
        // The list view reads the stored ads synchronously inside its constructor.
        list_view_box.addView(new InitializeListViewAds(this));

        // The banner is requested only when the inherited premium flag is false at creation.
        if (!isPremium) {
            enableAdmob(bannerContainer);
        }

        // Non-test devices return here, so the test button keeps the visibility set in the layout.
        if (!CMTools.isCMTestDevice(this)) {
            return;
        }
        testButton.setVisibility(View.VISIBLE);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this);
                builder.setTitle("Do you want to reset all payments?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Purchases are consumed first, then premium is written as false. The
                            // value passed to adsManager is read back from preferences rather than
                            // hard-coded. Any exception in these steps shows a toast instead of
                            // crashing.
                            consumeAllPurchasesDebug();
                            Preferences.putBoolean(LauncherActivity.this, Preferences.Keys.Premium, false);
                            boolean premium = Preferences.getBoolean(LauncherActivity.this, Preferences.Keys.Premium, false);
                            adsManager.savePremium(LauncherActivity.this, premium);
                        } catch (Exception e) {
                            Toast.makeText(LauncherActivity.this, "Clear application data first", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is hidden whenever the inherited isPremium is true
        // at that moment.
        if (isPremium) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void openCrackScreen() {
        Intent intent = new Intent(this, BrokenGlassPreferenceActivity.class);
        this.startActivity(intent);
        // Finishing removes the launcher from the back stack, so backing out of the settings
        // screen does not return here.
        finish();
    }

    private void initButtonListener() {
        buttonSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wallpaper action is handed over as a callback instead of being called
                // directly, so it runs only when adsManager invokes startAction.
                adsManager.showInterstitial(LauncherActivity.this, new ActionAdListener() {
                    @Override
                    public void startAction() {
                        setAsWallpaper();
                    }
                });
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adsManager.showInterstitial(LauncherActivity.this, new ActionAdListener() {
                    @Override
                    public void startAction() {
                        checkNotificationPermission();
                    }
                });
            }
        });

        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A completed purchase hides the banner at once, without waiting for the next
                // onResume.
                launchPurchaseFlow(new OnPurchaseCompleted() {
                    @Override
                    public void postPurchaseAction() {
                        bannerContainer.setVisibility(View.GONE);
                    }
                });
            }
        });

        textViewRecommendedAppsHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LauncherActivity.this, CrosspromoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void checkNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Older devices
        // skip the request and open the settings screen directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Whether notifications are enabled stands in for the permission state. Only a false
            // result launches the request.
            boolean hasPermission = NotificationManagerCompat.from(this).areNotificationsEnabled();

            if (!hasPermission) {
                mPermissionResult.launch(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                openCrackScreen();
            }
        } else {
            openCrackScreen();
        }
    }
}
