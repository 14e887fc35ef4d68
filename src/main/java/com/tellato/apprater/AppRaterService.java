/*
 * Started service that may post one rating-reminder notification from a message list stored in the
 * "AppRater" preferences. onStartCommand reloads the preferences and reads how many messages
 * remain. It posts only if messages remain, the target app is not the top task, and the current
 * hour is the highest-scored hour stored under keys "0" to "23". getNotificationMessage walks the
 * list from first to last and saves the reduced count. The prefs and counter fields are set in
 * onStartCommand, so the other methods rely on it running first.
 */
package com.tellato.apprater;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

public class AppRaterService extends Service implements Settings {

    /**
     * Defines no custom transactions; every call goes to the default Binder handling.
     */
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };

    /**
     * Static, so it is shared by all instances and replaced on each start command.
     */
    private static PrefsHelper prefs;
    /**
     * Number of messages not yet shown; zero or below means the list is used up.
     */
    private int counter;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    public int onStartCommand (Intent intent, int flags, int startId){
        prefs = new PrefsHelper(
                "AppRater",
                getBaseContext());

        int counterArraySize =
                prefs.getValue("NotificationsArraySize", 0);
        // With no saved counter the default is the list size, so the first run shows message 0;
        // for example, size 3 gives counter 3 and index 3 - 3 = 0.
        counter = prefs.getValue("NotificationsCounter", counterArraySize);
        final boolean isCounterEnded = counter <= 0;
        final boolean isNotificationListEmpty =
                prefs.getValue("NotificationsArraySize", 0) <= 0;
        final String appPackageName = prefs.getValue(
                "ApplicationPackage", null);
        if (!isCounterEnded && !isNotificationListEmpty) {
            // A null stored package never equals the top package name, so it is treated as not
            // running.
            if (!isApplicationRunning(appPackageName)) {
                Log.d("AppRater",
                        "Application is not running. Checking current hour..");
                if (isBestRatedHour()) {
                    Log.d("AppRater",
                            "Current hour is top rated hour");
                    showNotification();
                    Log.d("AppRater",
                            "Notification sent. There is " + counter + " notifications left.");
                } else {
                    Log.d("AppRater",
                            "Current hour is not a top rated hour. Notification skipped.");
                }
            } else {
                Log.d("AppRater",
                        "Application is running. Skipping hour check for notification service..");
            }
        } else {
            Log.d("AppRater",
                    "List of notification messages has expired!");
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    /**
     * Picks the hour with the highest stored score, scanning 0 to 23. The strict > keeps the
     * earliest hour on ties: scores of 5 at hours 9 and 20 give hour 9. If every score is 0,
     * bestHour stays the current hour and the check passes.
     */
    private boolean isBestRatedHour() {
        final Calendar calendar = Calendar.getInstance();
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int bestHour = currentHour;
        long ratingPoints = 0;
        long currentRating;
        for (int i = 0; i < 24; i++) {
            currentRating = prefs.getLongValue(String.valueOf(i), 0);
            if (currentRating > ratingPoints) {
                ratingPoints = currentRating;
                bestHour = i;
            }
        }
        Log.d("AppRater",
                "AppRater has checked current hour's rating: current hour is: " + currentHour
                        + "; best rated hour is: " + bestHour
                        + " with " + ratingPoints + " rating points.");
        return currentHour == bestHour;
    }


    private void showNotification() {
        int drawable = getNotificationIconId();

        String notificationMsg = getNotificationMessage();
        String appTitle = prefs.getValue("ApplicationTitle", "ApplicationTitle");
        final String appPackageName = prefs.getValue("ApplicationPackage", null);
        final String launchingActivityPackage = prefs.getValue("ApplicationLaunchingActivity", null);
        Intent notificationIntent = new Intent();
        // The activity class is built as package plus "." plus the stored name; for example, "a.b"
        // and "MainActivity" give "a.b.MainActivity".
        notificationIntent.setComponent(new ComponentName(
                appPackageName,
                appPackageName + "." + launchingActivityPackage));
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(appTitle).setContentText(notificationMsg)
                .setSmallIcon(drawable).setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try{
            // Always uses id 0, so each new reminder replaces the previous one. The counter was
            // already advanced in getNotificationMessage, so a message counts as used even if
            // posting throws.
            mNotificationManager.notify(0, mBuilder.build());
        }catch(Exception e){
            // notification failures are ignored
        }
    }

    /**
     * Looks only at the single most recent task and compares its top activity's package. Any
     * exception, such as a refused task query, leaves the result false.
     */
    public boolean isApplicationRunning(String packageName) {
        boolean appRunning = false;
        try{
            ActivityManager activityManager = (ActivityManager)
                    this.getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks.size() > 0 ) {
                final String topPackageName = tasks.get(0).topActivity.getPackageName();
                appRunning = topPackageName.equals(packageName);
            }
        }catch (Exception e) {
            Log.e("ContentValues", "No GET_TASKS permission");
        }

        return appRunning;
    }

    /**
     * Lollipop and later read "FlatIconId", older versions read "IconId"; a stored 0 means unset
     * and falls back to the bundled drawable.
     */
    private int getNotificationIconId() {
        int drawable;
        final boolean isLollipopOrNewer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (isLollipopOrNewer) {
            drawable = prefs.getValue("FlatIconId", 0);
            if (drawable == 0) {
                drawable = R.drawable.default_ic_flat;
            }
        } else {
            drawable = prefs.getValue("IconId", 0);
            if (drawable == 0) {
                drawable = R.drawable.default_ic;
            }
        }
        return drawable;
    }

    /**
     * Loads entries "array_0" to "array_(n-1)" and returns the one at n - counter. This requires 0
     * < counter <= n; with n = 3, counter 3 gives index 0 and counter 1 gives index 2.
     */
    private String getNotificationMessage() {
        String notificationMsg;
        final int messagesCount =
                prefs.getValue("NotificationsArraySize", 0);
        String messages[] = new String [messagesCount];
        for (int i = 0; i < messagesCount; i++) {
            messages[i] = prefs.getValue(
                    "array_" + i,
                    null);
        }
        notificationMsg = messages[messagesCount - counter];
        counter -= 1;
        // Persisting the reduced count makes the next start command show the following message, or
        // stop once it reaches 0.
        prefs.setValue("NotificationsCounter", counter);
        return notificationMsg;
    }

}
