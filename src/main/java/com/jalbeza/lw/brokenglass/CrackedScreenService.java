package com.jalbeza.lw.brokenglass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.jalbeza.lw.brokenglass.animations.BaseBackground;
import com.jalbeza.lw.brokenglass.animations.PrefsTools;
import com.jalbeza.lw.brokenglass.services.NotificationService;
import com.jalbeza.lw.brokenglass.view.CrackView;

/**
 * Foreground service that lays a full-screen CrackView over other apps: a tap adds a crack with a
 * sound, a double tap removes one. STOP_SERVICE and the notification's finish action remove the
 * overlay and stop this service and NotificationService.
 */
public class CrackedScreenService extends Service implements Const {
	public static final String STOP_SERVICE = "stop-service";
	/**
	 * Also the action of the notification's intent, so tapping the notification stops the service.
	 */
	String FINISH_ACTIVITY = "broadcast-finish";
	private static final int NOTIF_ID = 1235;

	private WindowManager windowManager;
	private CrackView crackView;

	/**
	 * The prank background: the app's stored settings, in "create own" mode with the cracks drawn
	 * over a see-through window, so what lies below looks cracked.
	 */
	static BaseBackground prankBackground(Context context, CrackView crackView) {
		BaseBackground background = PrefsTools.getConviguredBaseBackground(context,
				crackView.getScreenWidth(), crackView.getScreenHeight(), false);
		// Forced after the stored settings are read, whatever the user chose there.
		background.getBaseBackgroundPrefs().setCreateOwn(true);
		background.getBaseBackgroundPrefs().setCrackAbove(true);
		background.updatePrefs();
		return background;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes when the system restarts this sticky service; it shows the overlay
		// again.
		String action = intent != null ? intent.getAction() : null;
		if (STOP_SERVICE.equals(action) || FINISH_ACTIVITY.equals(action)) {
			// NotificationService is stopped too, so finishing here ends both services.
			stopService(new Intent(this, NotificationService.class));
			stopSelf();
			return START_NOT_STICKY;
		}
		// Started with startForegroundService, so it must go to the foreground at once.
		startForeground(NOTIF_ID, buildNotification());
		// Repeated starts only refresh the notification; a second overlay is never added.
		if (crackView == null) {
			showOverlay();
		}
		return START_STICKY;
	}

	private Notification buildNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Recreating an existing channel keeps it and does not change its importance.
		NotificationChannel channel = new NotificationChannel("default", "Broken glass", NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("Broken glass");
		notificationManager.createNotificationChannel(channel);

		Intent closeIntent = new Intent(this, CrackedScreenService.class);
		closeIntent.setAction(FINISH_ACTIVITY);
		// FLAG_IMMUTABLE is required for pending intents from Android 12; the intent needs no
		// changes.
		PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);
		return new NotificationCompat.Builder(this, "default")
				.setSmallIcon(R.drawable.ic_silhouette)
				.setContentTitle(getString(R.string.notification_title))
				.setContentIntent(closePendingIntent)
				.setOngoing(true)
				.build();
	}

	private void showOverlay() {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		crackView = new CrackView(this);
		crackView.setBaseBackground(prankBackground(this, crackView));
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		windowManager.addView(crackView, params);
	}

	@Override
	public void onDestroy() {
		if (crackView != null) {
			// The view must leave the window manager before the service dies, or its window leaks.
			windowManager.removeView(crackView);
			crackView.onPause();
			crackView = null;
		}
		super.onDestroy();
	}
}
