/*
 * Runs as a started service whose only job is to stay in the foreground with an ongoing custom
 * notification. Each start request rebuilds that notification on channel "default" and passes it
 * to startForeground. Tapping the notification sends an intent with the FINISH_ACTIVITY action to
 * CrackedScreenService. Binding is not supported.
 */
package com.jalbeza.lw.brokenglass.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.jalbeza.lw.brokenglass.CrackedScreenService;
import com.jalbeza.lw.brokenglass.R;

public class NotificationService extends Service {
	/**
	 * Fixed id given to startForeground, so each rebuild replaces the same notification instead of
	 * posting another.
	 */
	private static final int NOTIF_ID = 1234;
	/**
	 * Action string set on the intent delivered to CrackedScreenService when the notification is
	 * tapped.
	 */
	String FINISH_ACTIVITY = "broadcast-finish";

	private RemoteViews mRemoteViews;
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private Notification mNotification;

	private void setUpNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent closeIntent = new Intent(this, CrackedScreenService.class);
		closeIntent.setAction(FINISH_ACTIVITY);
		// Request code 0 with an equal intent means repeated calls yield the same PendingIntent;
		// FLAG_IMMUTABLE stops the receiver from filling in or changing its contents.
		PendingIntent closePendingIntent = PendingIntent.getService(this, 0,
		        closeIntent, PendingIntent.FLAG_IMMUTABLE);
		
		mRemoteViews = new RemoteViews(getPackageName(),R.layout.custom_notification_small);
        mRemoteViews.setImageViewResource(R.id.notif_icon, R.drawable.ic_launcher);
        mRemoteViews.setTextViewText(R.id.notif_title, getResources().getString(R.string.notification_title));
		
		mBuilder = new NotificationCompat.Builder(this);

		String tickerText = getResources().getString(R.string.ticker_text);
	                                                                           
	    // Creating a channel whose id already exists does not add a second one, so doing this on
	    // every start is allowed; the id must match the one given to the builder below.
	    NotificationChannel channel = new NotificationChannel("default","Broken glass", NotificationManager .IMPORTANCE_DEFAULT);
	    channel.setDescription("Broken glass");
	    mNotificationManager.createNotificationChannel(channel);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default");
		// setOngoing keeps the user from swiping it away, and setContent replaces the standard
		// content view with the small custom layout.
		builder.setSmallIcon(R.drawable.ic_silhouette)
				.setAutoCancel(false)
				.setOngoing(true)
				.setContentIntent(closePendingIntent)
				.setContent(mRemoteViews)
				.setTicker(tickerText);
		startForeground(NOTIF_ID, builder.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Runs on every start request, not only the first, so each start rebuilds and reposts the
    	// notification.
    	setUpNotification();
        // START_STICKY asks the system to recreate the service after killing it; the intent may
        // then be null, which this method never reads.
        return Service.START_STICKY;
    }

}
