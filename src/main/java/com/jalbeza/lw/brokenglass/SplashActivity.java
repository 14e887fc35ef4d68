/*
 * Splash screen. In onCreate it initialises tools, starts watching for home-button presses,
 * creates an AdsManager and syncs its premium flag with preferences. Each resume schedules, at
 * most once, a 3-second delayed consent check whose callback shows the app-start ad and then opens
 * LauncherActivity. Back and home presses cancel the pending task. A later resume schedules it
 * again from the start.
 */
package com.jalbeza.lw.brokenglass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tellato.android.ads.AdsManager;
import com.tellato.android.ads.gdpr.GdprActivity;
import com.tellato.android.ads.gdpr.GdprHelper;
import com.tellato.android.ads.homewatcher.HomeWatcher;
import com.tellato.android.ads.homewatcher.OnHomePressedListener;
import com.tellato.android.common.tools.CMLog;
import com.tellato.android.common.tools.CMTools;
import com.jalbeza.lw.brokenglass.helpers.Preferences;

public class SplashActivity extends AppCompatActivity implements Const, OnHomePressedListener {

	private Handler handler;
	ImageView imageViewCMLogo;
    private HomeWatcher homeWatcher;
    private AdsManager adsManager;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        imageViewCMLogo = findViewById(R.id.imageViewCMLogo);
        CMTools.init(SplashActivity.this);
        homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(this);
        homeWatcher.startWatch();
        CMLog.setLoggerEnabled(false);

        CMTools.init(this);
        adsManager = new AdsManager(this, false);
        // When no premium preference is stored, the AdsManager's own value is used as the default,
        // and the result is saved back to the AdsManager.
        adsManager.savePremium(this, Preferences.getBoolean(this, Preferences.Keys.Premium, adsManager.isPremium()));
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
        // This is called on every resume, but the null check inside means only one delayed task is
        // pending at a time.
        startFirstInterstitial();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        adsManager.onPause(this);
    }
	
	
    @Override
    public void onDestroy() {
        adsManager.onDestroy(this);
        homeWatcher.stopWatch();
        super.onDestroy();
    }
    
    /**
     * A null token removes every pending callback. Nulling the handler lets the next onResume
     * schedule a fresh full delay. For example, a home press at 2s cancels the task, and returning
     * waits the whole 3000ms again.
     */
    private void removeHandler() {
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
		handler=null;
	}
    
    private void launchGdpr() {
        Intent intent = new Intent(this, GdprActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches launchGdpr. Any result other than RESULT_OK leaves the user on
        // the splash screen.
        if(requestCode==1 && resultCode==RESULT_OK){
            launchMenu();
        }
    }

    private void launchMenu() {
        final SplashActivity activity = this;
        ((BrokenGlassApplication)getApplication()).showOnAppStartAdd(() -> {
            activity.startActivity(new Intent(activity, LauncherActivity.class));
            activity.finish();
        });
    }

    private void startFirstInterstitial() {
        if(handler ==null){
			handler = new Handler();
			imageViewCMLogo.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
				public void run() {
                    // The consent check runs after the 3000ms delay, and its callback is the only
                    // route from this task to launchMenu.
                    GdprHelper.consentAgeAsk(SplashActivity.this, new GdprHelper.ConsentCallback() {
                        @Override
                        public void afterConsentAction() {
                            launchMenu();
                        }
                    });
				}
			}, 3000);
		}
    }
    

	@Override
	public void onBackPressed() {
		// The pending task is cleared before the activity closes, so it cannot launch the menu
		// afterwards.
		removeHandler();
		super.onBackPressed();
	}

	@Override
	public void onHomePressed() {
		removeHandler();
	}

	@Override
	public void onHomeLongPressed() {
		removeHandler();
	}
	

    
}
