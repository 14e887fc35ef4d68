/*
 * Connects an Android app to a shared painting gallery kept in Firebase Realtime Database, with
 * image and data files stored in Amazon S3. One process-wide instance is set up by init, which
 * copies the builder settings, signs in anonymously when no user is signed in, and then runs
 * initDB to create the S3 client and the database reference under the configured root directory.
 * Most read and write methods use that reference, so they depend on init having finished, and they
 * report results through PublicGalleryCallback. Some listings are built by fanning out per-key
 * reads over several painting collections, while the top, month and new listings come from an HTTP
 * service. Likes and views run one transaction for each collection a painting may sit in, together
 * with a transaction on the user record. The activity, screen size, app version and month path are
 * shared mutable fields, set by init, onResume and the asynchronous settings load.
 */
package com.tellato.gallery_library;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.reactivex.disposables.Disposable;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AccessControlList;
import com.amazonaws.services.s3.model.GroupGrantee;
import com.amazonaws.services.s3.model.Permission;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.tellato.android.cm_libs.R;
import com.tellato.android.common.tools.Anayltics;
import com.tellato.gallery_library.data.DataType;
import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.data.PublicGalleryData;
import com.tellato.gallery_library.data.SingleValueData;
import com.tellato.gallery_library.helpers.Preferences;
import com.tellato.gallery_library.helpers.PublicGalleryTools;
import com.tellato.gallery_library.listeners.PublicGalleryCallback;
import com.tellato.gallery_library.service.FireBaseLogicService;
import com.tellato.gallery_library.service.ServiceGenerator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

/**
 * Only the single instance from getInstance is used. Every field below is filled by init, initDB,
 * onResume or the settings load rather than by the constructor, so a fresh instance holds only
 * defaults and nulls.
 */
public class PublicGallery implements Const {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process, together
     * with every listener and reference it holds.
     */
    private static PublicGallery INSTANCE;
    /**
     * Replaced by both init and onResume. It supplies the package name for service paths, the
     * context for preferences, toasts and analytics, and the owner that scopes the sign-in
     * listener.
     */
    private Activity activity;
    /**
     * Bucket that receives every upload in sendDataToServer. Object keys inside it start with
     * firebaseDirectory.
     */
    private String awsBucketName;
    /**
     * Root child of the database. Every path used here is relative to it, and it also serves as
     * the first segment of each S3 object key.
     */
    private String firebaseDirectory;
    /**
     * Child under the root where newly uploaded paintings are written. Reads and like or view
     * transactions use the fixed collection names instead.
     */
    private String paintingsDirectory;
    /**
     * Child under the root that holds one record per user key. That record carries the
     * userPaintings and userLikedPaintings lists read by the listing methods.
     */
    private String usersDirectory;
    /**
     * Reused by updateUserData as the highest number of keys kept in a user's liked list.
     */
    private int pageRecordsLimit;
    /**
     * Directory path relative to the external storage root. The temp directory is derived from it
     * in init.
     */
    private String localDirectory;
    /**
     * Always localDirectory + "/.public_temp" and relative to external storage. The leading dot
     * hides it from most file browsers.
     */
    private String localTempDirectory;
    /**
     * Size threshold in megabytes. The temp directory is emptied only when its total size is
     * strictly above this value.
     */
    private int localTempDirectorySizeMB;
    private String newContentDirectory;
    /**
     * Pixel size of the default display, taken in onResume and written into each uploaded
     * painting. Both stay 0 if onResume has not run yet.
     */
    private int screenW;
    private int screenH;
    /**
     * Built in initDB and replaceable through setAmazonS3Client. sendDataToServer only logs and
     * returns while it is null.
     */
    private AmazonS3Client amazonS3Client;
    /**
     * Set only once, because Firebase accepts persistence and log-level settings only before the
     * database is first used. A second call to setPersistenceEnabled after that point throws.
     */
    private FirebaseDatabase firebaseDatabase;
    /**
     * Stays null until sign-in completes and initDB runs. Several methods treat null as "not
     * ready" and answer with a null result or a toast.
     */
    private DatabaseReference databaseReference;
    /**
     * Overwritten with a new service object by each of the three HTTP listing methods.
     */
    private FireBaseLogicService fireBaseLogicService;
    private String preferencesGlobalKey;
    private ChildEventListener childEventListenerForUpdating;
    private boolean isPersistenceEnabled;
    /**
     * Status ids stored on a painting. New uploads get 1. Only paintings with status 2 can be
     * liked or viewed, and only they survive sortAuthorsPaintigns.
     */
    private int StatusAccepted = 2;
    private int StatusModerate = 1;

    /**
     * Stays 0 until the settings request succeeds, and is reset to 0 on error. With 0,
     * isAppVersionUpToDate returns true for every local version that is not negative.
     */
    private int appVersion = 0;//latest app version from DB
    /**
     * Null until the settings request answers. While it is null, getCurrentMonthReferenceName
     * builds the path from the device calendar on each call.
     */
    private String currentMonthPath;

    /**
     * Keyed by reference, so registering a second listener for the same reference replaces the
     * first. The replaced listener would then never be detached by detachCallbacksAndSyncs.
     */
    private Map<DatabaseReference, ValueEventListener> callbacksToDetach = new HashMap<>();
    private Map<DatabaseReference, ChildEventListener> callbacksToDetachChild = new HashMap<>();
    private List<DatabaseReference> syncedReferences = new ArrayList<>();

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private PublicGallery() {

    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized PublicGallery getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PublicGallery();
        }
        return INSTANCE;
    }

    /**
     * Creates the temp directory when it is missing, with the parent local directory first,
     * because mkdir makes a single level only, then clears it when past its size limit.
     */
    private void checkIfTempDirExist() {
        try {
            // All paths are relative to the external storage root. Any exception here, for example
            // a missing storage permission, is caught at the end of the method and only logged, so
            // the method never throws.
            File tmpDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + localTempDirectory);
            if (!tmpDir.exists()) {
                File mainDir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + localDirectory);
                if (!mainDir.exists()) {
                    mainDir.mkdir();
                }
                tmpDir.mkdir();
            }
            // Multiplying by 1024 * 1024 turns the byte total into megabytes, and the Double
            // divisor forces floating-point division. For example, 15,728,640 bytes gives 15.0 MB,
            // which is above the default limit of 10 MB.
            double size = dirSize(tmpDir) / (Double.valueOf(1024 * 1024));//in mb
            Log.d("gallery-library", "Public temp directory size: " + size + " MB");
            if (size > localTempDirectorySizeMB) {
                // deleteDirectory removes tmpDir itself as well as its contents, which is why
                // mkdir follows to recreate it empty.
                deleteDirectory(tmpDir);
                Log.d("gallery-library", "Public temp directory cleared");
                tmpDir.mkdir();
            }

            // checking old tmp dir
            File oldDir = new File(Environment.getExternalStorageDirectory().getPath() + "/MagicDrawing3/public_temp");
            // A second, fixed path under external storage is deleted whenever it exists, and this
            // check runs on every call.
            if (oldDir.exists()) {
                Log.d("gallery-library", "Removing old temp directory");
                deleteDirectory(oldDir);
            }

        } catch (Exception e) {
            Log.d("gallery-library", "Marshmallow: no permission for external storage");
        }
    }

    /**
     * Removes the tree depth-first, because File.delete fails on a directory that still has
     * entries. The result of delete is ignored, so a file that cannot be removed leaves its
     * parents in place without any error.
     */
    private static void deleteDirectory(File item) {
        if (item.isDirectory()) {
            // listFiles returns null on an I/O error, or for a path that is not a directory. In
            // that case only delete on the item itself is attempted.
            if (item.listFiles() != null) {
                for (File file : item.listFiles()) {
                    deleteDirectory(file);
                }
            }
        }

        item.delete();
    }

    /**
     * Removes every listener recorded in the two maps and then clears all three collections, so a
     * repeated call removes nothing twice. References in syncedReferences are only dropped from
     * the list.
     */
    private void detachCallbacksAndSyncs() {
        Log.d("gallery-library", "detaching callbacks..");
        //detach callbacks
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : callbacksToDetach.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        for (Map.Entry<DatabaseReference, ChildEventListener> entry : callbacksToDetachChild.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
        callbacksToDetach.clear();
        callbacksToDetachChild.clear();
        syncedReferences.clear();
    }

    /**
     * Returns the total size in bytes of the regular files under dir, recursing into
     * subdirectories, and returns 0 when dir does not exist.
     */
    private static long dirSize(File dir) {

        long result = 0;
        if (dir.exists()) {
            File[] fileList = dir.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Recursive call if it's a directory
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    // Sum the file size in bytes
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        return 0;
    }


    /**
     * Prefers the path sent by the server. Otherwise it builds "paintings-month-top/<year>-<MM>"
     * from the local calendar. Calendar.MONTH counts from 0, so month index 2 becomes 3 and is
     * padded to "03".
     */
    private String getCurrentMonthReferenceName() {
        // The computed value is never stored back into currentMonthPath, so later calls compute it
        // again.
        String monthPath = currentMonthPath;
        if (monthPath == null) {
            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            String result = "";
            int month = cal.get(Calendar.MONTH) + 1;
            result = cal.get(Calendar.YEAR) + "-";
            if (month < 10) {
                result += "0";
            }
            result += month;
            monthPath = "paintings-month-top/" + result;
        }
        return monthPath;
    }

    /**
     * Collections that may hold a copy of the same painting key. Like and view transactions run on
     * each of them independently, and a collection without that key is left unchanged, so the
     * order here does not change the outcome.
     */
    private String[] getPaintingsPossibleLocations() {
        return new String[]{"paintings-accepted",
                "paintings-top",
                "paintings-new",
                getCurrentMonthReferenceName(),
                "paintings"};
    }

    /**
     * The S3 client is rebuilt on every call. The database setup runs only the first time, because
     * firebaseDatabase stays set after that.
     */
    private void initDB(PublicGalleryBuilder publicGalleryBuilder) {
        BasicAWSCredentials awsCredentials = new BasicAWSCredentials(PublicGalleryTools.getA(), PublicGalleryTools.getB());
        amazonS3Client = new AmazonS3Client(awsCredentials);
        if (firebaseDatabase == null) {
            // The log level is set before persistence is configured and before the first reference
            // is taken, since Firebase accepts these settings only before first use.
            if (publicGalleryBuilder.isDebugLogger) {
                FirebaseDatabase.getInstance().setLogLevel(Logger.Level.DEBUG);
            }
            firebaseDatabase = FirebaseDatabase.getInstance();
            firebaseDatabase.setPersistenceEnabled(isPersistenceEnabled);
            // All later paths hang off this root child, so changing firebaseDirectory after the
            // first initDB does not move existing reads and writes.
            databaseReference = firebaseDatabase.getReference().child(firebaseDirectory);
            // When a builder disables settings loading, appVersion stays 0 and the month path is
            // always computed locally.
            if (!publicGalleryBuilder.disableLoadingSettings) {
                loadDBSettingsValues();
            }
        }
    }

    /**
     * Sends two independent HTTP requests, keyed by the package name, and writes appVersion and
     * currentMonthPath when the results arrive on the main thread. Nothing orders the two, and
     * callers that run before the answers arrive see the defaults.
     */
    private void loadDBSettingsValues() {
        FireBaseLogicService service = ServiceGenerator.createService(FireBaseLogicService.class, "http://api.example/api/value/");
        service.getSingleValue(activity.getPackageName() + "/" + DataType.APP_VERSION)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Observer receives Object. The cast hands the value to the typed
                        // overload below, which does the actual work.
                        onNext((SingleValueData) o);
                    }

                    public void onNext(SingleValueData singleValueData) {
                        Log.d("gallery-library", "appversion: " + singleValueData.getValue());
                        // The value is parsed as a decimal int and becomes the latest version that
                        // isAppVersionUpToDate compares against.
                        appVersion = Integer.valueOf(singleValueData.getValue());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("gallery-library", "get app version: Error: " + e.getMessage());
                        // Resetting to 0 makes the version check pass for any non-negative local
                        // version.
                        appVersion = 0;
                    }

                    @Override
                    public void onComplete() {
                        Log.d("gallery-library", "get app version: onCompleted");
                    }
                });
        service.getSingleValue(activity.getPackageName() + "/" + DataType.CURRENT_MONTH_PATH)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onNext((SingleValueData) o);
                    }

                    public void onNext(SingleValueData singleValueData) {
                        Log.d("gallery-library", "getcurrent month path: " + singleValueData.getValue());
                        // A null value falls back to the computed name. Since currentMonthPath is
                        // usually still null at this point, that name comes from the device
                        // calendar.
                        if (singleValueData.getValue() != null) {
                            currentMonthPath = singleValueData.getValue();
                        } else {
                            currentMonthPath = getCurrentMonthReferenceName();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("gallery-library", "get current month path: Error: " + e.getMessage());
                        // If an earlier request had already set currentMonthPath, this call
                        // returns that value and it is kept. Otherwise the calendar-based path is
                        // stored.
                        currentMonthPath = getCurrentMonthReferenceName();
                    }

                    @Override
                    public void onComplete() {
                        Log.d("gallery-library", "get current month path: onCompleted");
                    }
                });
    }

    /**
     * Keeps only the entries whose status is 2 and orders them by likesCount, highest first. The
     * callback then receives the filtered list, which is empty rather than null when nothing
     * passes. For example, likes 5, 12 and 3 come out as 12, 5, 3.
     */
    private void sortAuthorsPaintigns(ArrayList<FirebasePaintingData> list, final PublicGalleryCallback publicGalleryCallback) {
        ArrayList<FirebasePaintingData> filtered = new ArrayList<>();
        for (FirebasePaintingData val : list) {
            Log.d("gallery-library", "filtering: " + val.toString());
            if (val.getProjectStatusId() == StatusAccepted) {
                filtered.add(val);
            }
        }
        if (filtered.size() > 1) {
            Collections.sort(filtered, new Comparator<FirebasePaintingData>() {
                @Override
                public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                    // Subtracting o1 from o2 gives descending order. A painting with 12 likes
                    // placed against one with 5 returns -7, so the 12 sorts first.
                    return o2.likesCount - o1.likesCount;
                }
            });
        }
        publicGalleryCallback.onPaintingsDataRetrieved(filtered);
    }

    /**
     * Applies no status filter, so pending and rejected entries stay in the list. Entries are
     * sorted by date, newest first, and the callback receives the same list instance it was given.
     */
    private void sortUserPaintigns(ArrayList<FirebasePaintingData> list, final PublicGalleryCallback publicGalleryCallback) {
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<FirebasePaintingData>() {
                @Override
                public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                    if (o2 != null && o1 != null) {
                        // Descending by the date in milliseconds. A painting with date 2000 sorts
                        // before one with 1000. A null element compares as equal to everything.
                        return Long.valueOf(o2.date).compareTo(Long.valueOf(o1.date));
                    } else {
                        return 0;
                    }
                }
            });
        }
        publicGalleryCallback.onPaintingsDataRetrieved(list);
    }

    /**
     * main entry point: copies the builder settings, signs in and initializes the database
     */
    public void init(final Activity activity, PublicGalleryBuilder publicGalleryBuilder) {
        //copy settings from the builder
        awsBucketName = publicGalleryBuilder.awsBucketName;
        firebaseDirectory = publicGalleryBuilder.firebaseDirectory;
        paintingsDirectory = publicGalleryBuilder.paintingsDirectory;
        usersDirectory = publicGalleryBuilder.usersDirectory;
        pageRecordsLimit = publicGalleryBuilder.pageRecordsLimit;
        localDirectory = publicGalleryBuilder.localDirectory;
        // The temp directory cannot be configured on its own. It always follows the local
        // directory.
        localTempDirectory = localDirectory + "/.public_temp";
        localTempDirectorySizeMB = publicGalleryBuilder.localTempDirectorySizeMB;
        preferencesGlobalKey = publicGalleryBuilder.preferencesGlobalKey;
        isPersistenceEnabled = publicGalleryBuilder.isPersistence;
        newContentDirectory = publicGalleryBuilder.newContentDirectory;
        this.activity = activity;

        // A non-null databaseReference means an earlier init already finished. In that case the
        // settings fields above are still overwritten, but the database root and the S3 client are
        // left as they were.
        final FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (databaseReference == null && mAuth != null) {
            // A user from an earlier session is reused, and initDB runs right away on the calling
            // thread.
            if (mAuth.getCurrentUser() != null && mAuth.getCurrentUser().getUid() != null) {
                Log.d("gallery-library", "logged User uid: " + mAuth.getCurrentUser().getUid());
                initDB(publicGalleryBuilder);
            } else {
                try {
                    // Sign-in runs asynchronously. Because the listener is registered with the
                    // activity, Firebase drops it when that activity stops, and then initDB is not
                    // reached from this call.
                    mAuth.signInAnonymously()
                            .addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    // On failure only a toast is shown. databaseReference stays
                                    // null, so later calls answer with null results or "restart"
                                    // toasts until init succeeds.
                                    if (!task.isSuccessful()) {
                                        Log.w("gallery-library", "signInAnonymously", task.getException());
                                        Toast.makeText(PublicGallery.this.activity, "Authentication failed.",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The uid is stored in preferences only when none has been
                                        // saved yet, so the first stored uid is kept even if a
                                        // later anonymous sign-in yields a different one.
                                        String firebaseUid = Preferences.getString(PublicGallery.this.activity, "prefs-user-uuid", null, preferencesGlobalKey);
                                        if (firebaseUid == null) {
                                            Preferences.putString(PublicGallery.this.activity, "prefs-user-uuid", mAuth.getCurrentUser().getUid(), preferencesGlobalKey);
                                        }
                                        Log.d("gallery-library", "store User uid: " + mAuth.getCurrentUser().getUid());
                                        initDB(publicGalleryBuilder);
                                    }
                                }
                            });
                } catch (Exception e) {
                    Log.e("gallery-library", "Can't initialize Public Gallery. Check Google Play Services availability");
                    Log.e("gallery-library", "error: ", e);
                }
            }
        } else {
            Log.e("gallery-library", "Can't initialize Public Gallery. Check Google Play Services availability");
        }

    }

    /**
     * Loads the paintings an author liked from paintings-accepted and reports them through
     * sortAuthorsPaintigns. A null result means the author is unknown, the database is not ready,
     * the read is cancelled, or the list is empty.
     */
    public void initAuthorLikedPaintings(final String authorUID, final PublicGalleryCallback publicGalleryCallback) {
        // The work is started on the AsyncTask pool, but Firebase delivers listener callbacks on
        // the main thread. The shared list and counter below are therefore only touched from that
        // thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowAuthorLiked);
                final ArrayList<FirebasePaintingData> list = new ArrayList<>();
                // A one-element array serves as a mutable counter that the anonymous listeners can
                // capture and increment.
                final int[] answered = {0};
                if (databaseReference != null && authorUID != null) {
                    databaseReference.child(usersDirectory).child(authorUID).child("userLikedPaintings")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // The number of keys in the user's list. The callback fires
                                    // once every key has been answered, found or not.
                                    final long size = dataSnapshot.getChildrenCount();
                                    Log.d("gallery-library", "User ASK size: " + size);
                                    if (size == 0) {
                                        publicGalleryCallback.onPaintingsDataRetrieved(null);
                                    } else {
                                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                            // Each child of userLikedPaintings holds a painting
                                            // key stored as a string.
                                            String paintingKey = postSnapshot.getValue(String.class);
                                            if (paintingKey != null) {
                                                // Only paintings-accepted is searched. A liked
                                                // painting that exists only in another collection
                                                // counts as answered, but it is not added to the
                                                // list.
                                                databaseReference.child("paintings-accepted").child(paintingKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        FirebasePaintingData val = dataSnapshot.getValue(FirebasePaintingData.class);
                                                        if (val != null) {
                                                            list.add(val);
                                                        }
                                                        // Each answer, found or not, increments the counter,
                                                        // and the answer that brings it to size triggers the
                                                        // sort. With three keys, the third reply finishes
                                                        // the list, whatever order the replies arrive in.
                                                        if (size == ++answered[0]) {
                                                            sortAuthorsPaintigns(list, publicGalleryCallback);
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                                }
                            });
                } else {
                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                }
            }
        });
    }

    /**
     * Looks up each of the author's painting keys in paintings-accepted, then paintings-rejected,
     * then paintings, stopping at the first hit. sortAuthorsPaintigns then keeps only status 2, so
     * entries found in the later collections show up only if they carry that status.
     */
    public void initAuthorPaintingsData(final String authorUID, final PublicGalleryCallback publicGalleryCallback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowAuthor);
                final ArrayList<FirebasePaintingData> list = new ArrayList<>();
                final int[] answered = {0};
                if (databaseReference != null && authorUID != null) {
                    databaseReference.child(usersDirectory).child(authorUID).child("userPaintings")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final long size = dataSnapshot.getChildrenCount();
                                    Log.d("gallery-library", "User " + authorUID + " ASK size: " + size);
                                    if (size == 0) {
                                        publicGalleryCallback.onPaintingsDataRetrieved(null);
                                    } else {
                                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                            // Declared final because the nested listeners read it
                                            // for the fallback lookups.
                                            final String paintingKey = postSnapshot.getValue(String.class);
                                            if (paintingKey != null) {
                                                databaseReference.child("paintings-accepted").child(paintingKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        FirebasePaintingData val = dataSnapshot.getValue(FirebasePaintingData.class);
                                                        if (val != null) {
                                                            list.add(val);
                                                            // At this level the counter moves only on a hit. A
                                                            // miss passes the count on to the next lookup, so
                                                            // each key is counted exactly once across the three
                                                            // levels.
                                                            if (size == ++answered[0]) {
                                                                sortAuthorsPaintigns(list, publicGalleryCallback);
                                                            }
                                                        } else {
                                                            databaseReference.child("paintings-rejected").child(paintingKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    FirebasePaintingData val = dataSnapshot.getValue(FirebasePaintingData.class);
                                                                    if (val != null) {
                                                                        list.add(val);
                                                                        if (size == ++answered[0]) {
                                                                            sortAuthorsPaintigns(list, publicGalleryCallback);
                                                                        }
                                                                    } else {
                                                                        databaseReference.child("paintings").child(paintingKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                FirebasePaintingData val = dataSnapshot.getValue(FirebasePaintingData.class);
                                                                                if (val != null) {
                                                                                    list.add(val);
                                                                                }
                                                                                // The last level counts the key even when it is
                                                                                // found nowhere, so a key that is missing everywhere
                                                                                // still lets the list complete.
                                                                                if (size == ++answered[0]) {
                                                                                    sortAuthorsPaintigns(list, publicGalleryCallback);
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(DatabaseError databaseError) {

                                                                            }
                                                                        });
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                                }
                            });
                } else {
                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                }
            }
        });
    }

    /**
     * Fetches the month's top list from the HTTP service, collects every array it emits, and on
     * completion sorts the whole set by likes, highest first. On error it shows a toast, logs the
     * message to analytics and reports null.
     */
    public void initBestMonthPaintingsData(final PublicGalleryCallback publicGalleryCallback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowMONTH);
                final ArrayList<FirebasePaintingData> list = new ArrayList<>();
                // A new service object is created on each call and stored in the shared field,
                // replacing the one from any earlier listing call.
                fireBaseLogicService = ServiceGenerator.createService(FireBaseLogicService.class, "http://api.example/api/top/");
                // The request path is the package name followed by the TOP_MONTH data type, so
                // each app reads its own list.
                fireBaseLogicService.getPaintings(activity.getPackageName() + "/" + DataType.TOP_MONTH)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {
                                onNext((FirebasePaintingData[]) o);
                            }

                            public void onNext(FirebasePaintingData[] firebasePaintingData) {
                                Log.d("gallery-library", "initBestMonthPaintingsData: new size: " + firebasePaintingData.length);
                                // Arrays from several emissions are appended together. Sorting
                                // waits for onComplete, so the callback receives the full set at
                                // once.
                                list.addAll(Arrays.asList(firebasePaintingData));
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("gallery-library", "initBestMonthPaintingsData: Error: " + e.getMessage());
                                Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                Bundle msg = new Bundle();
                                msg.putString(FirebaseAnalytics.Param.ITEM_ID, e.getMessage());
                                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, msg);
                                publicGalleryCallback.onPaintingsDataRetrieved(null);
                            }

                            @Override
                            public void onComplete() {
                                Log.d("gallery-library", "initBestMonthPaintingsData: onCompleted");
                                // The null check covers only this completion path. The caller
                                // receives either an empty list or the sorted entries.
                                if (publicGalleryCallback != null) {
                                    if (list.size() > 1) {
                                        Collections.sort(list, new Comparator<FirebasePaintingData>() {
                                            @Override
                                            public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                                                return o2.likesCount - o1.likesCount;
                                            }
                                        });
                                    }
                                    publicGalleryCallback.onPaintingsDataRetrieved(list);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Same flow as the month listing, but for the NEW list, and the entries are sorted by date,
     * newest first, instead of by likes.
     */
    public void initNewPaintingsData(final PublicGalleryCallback publicGalleryCallback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowNEW);
                final ArrayList<FirebasePaintingData> list = new ArrayList<>();
                fireBaseLogicService = ServiceGenerator.createService(FireBaseLogicService.class, "http://api.example/api/top/");
                // The path is the package name followed by the NEW data type.
                fireBaseLogicService.getPaintings(activity.getPackageName() + "/" + DataType.NEW)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {
                                onNext((FirebasePaintingData[]) o);
                            }

                            public void onNext(FirebasePaintingData[] firebasePaintingData) {
                                Log.d("gallery-library", "initNewPaintingsData: new size: " + firebasePaintingData.length);
                                list.addAll(Arrays.asList(firebasePaintingData));
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(activity, "Error: " + e.getMessage() + " Try later", Toast.LENGTH_SHORT).show();
                                Bundle msg = new Bundle();
                                msg.putString(FirebaseAnalytics.Param.ITEM_ID, e.getMessage());
                                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, msg);
                                publicGalleryCallback.onPaintingsDataRetrieved(null);
                            }

                            @Override
                            public void onComplete() {
                                Log.d("gallery-library", "initNewPaintingsData: onCompleted");
                                if (publicGalleryCallback != null) {
                                    if (list.size() > 1) {
                                        Collections.sort(list, new Comparator<FirebasePaintingData>() {
                                            @Override
                                            public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                                                // A null element compares as equal, so it stays
                                                // wherever the sort leaves it. For example, dates
                                                // 3000, 1000 and 2000 come out as 3000, 2000, 1000.
                                                if (o2 != null && o1 != null) {
                                                    return Long.valueOf(o2.date).compareTo(Long.valueOf(o1.date));
                                                } else {
                                                    return 0;
                                                }

                                            }
                                        });
                                    }
                                    publicGalleryCallback.onPaintingsDataRetrieved(list);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Same flow as the month listing, but for the all-time TOP list, sorted by likes, highest
     * first.
     */
    public void initTopPaintingsData(final PublicGalleryCallback publicGalleryCallback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowTOP);
                final ArrayList<FirebasePaintingData> list = new ArrayList<>();
                fireBaseLogicService = ServiceGenerator.createService(FireBaseLogicService.class, "http://api.example/api/top/");
                fireBaseLogicService.getPaintings(activity.getPackageName() + "/" + DataType.TOP)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {
                                onNext((FirebasePaintingData[]) o);
                            }

                            public void onNext(FirebasePaintingData[] firebasePaintingData) {
                                Log.d("gallery-library", "initTopPaintingsData: new size: " + firebasePaintingData.length);
                                list.addAll(Arrays.asList(firebasePaintingData));
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d("gallery-library", "initTopPaintingsData: Error: " + e.getMessage());
                                Toast.makeText(activity, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                Bundle msg = new Bundle();
                                msg.putString(FirebaseAnalytics.Param.ITEM_ID, e.getMessage());
                                FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, msg);
                                publicGalleryCallback.onPaintingsDataRetrieved(null);
                            }

                            @Override
                            public void onComplete() {
                                Log.d("gallery-library", "initTopPaintingsData: onCompleted");
                                if (publicGalleryCallback != null) {
                                    if (list.size() > 1) {
                                        Collections.sort(list, new Comparator<FirebasePaintingData>() {
                                            @Override
                                            public int compare(FirebasePaintingData o1, FirebasePaintingData o2) {
                                                return o2.likesCount - o1.likesCount;
                                            }
                                        });
                                    }
                                    publicGalleryCallback.onPaintingsDataRetrieved(list);
                                }
                            }
                        });
            }
        });
    }


    /**
     * load only my paintings
     */
    public void initUserPaintingsData(final PublicGalleryCallback publicGalleryCallback) {
        // Uses the same three-level lookup as initAuthorPaintingsData, but for the current user's
        // key taken from PublicGalleryTools. It finishes through sortUserPaintigns, so the user's
        // own pending and rejected paintings are included, newest first.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Anayltics.logPublicGalleryEvent(activity, Anayltics.PGShowMY);
                final ArrayList<FirebasePaintingData> list = new ArrayList<>();
                final int[] answered = {0};
                if (databaseReference != null) {
                    // The user key comes from PublicGalleryTools, read with the same preferences
                    // key that init used when it stored the uid.
                    databaseReference.child(usersDirectory)
                            .child(PublicGalleryTools.getFirebaseUserUID(activity, preferencesGlobalKey))
                            .child("userPaintings")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final long size = dataSnapshot.getChildrenCount();
                                    Log.d("gallery-library", "User ASK size: " + size);
                                    if (size == 0) {
                                        publicGalleryCallback.onPaintingsDataRetrieved(null);
                                    } else {
                                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                            final String paintingKey = postSnapshot.getValue(String.class);
                                            if (paintingKey != null) {
                                                databaseReference.child("paintings-accepted").child(paintingKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        FirebasePaintingData val = dataSnapshot.getValue(FirebasePaintingData.class);
                                                        if (val != null) {
                                                            list.add(val);
                                                            // A hit in paintings-accepted counts the key here. A
                                                            // miss leaves the counting to the next collection.
                                                            if (size == ++answered[0]) {
                                                                sortUserPaintigns(list, publicGalleryCallback);
                                                            }
                                                        } else {
                                                            databaseReference.child("paintings-rejected").child(paintingKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    FirebasePaintingData val = dataSnapshot.getValue(FirebasePaintingData.class);
                                                                    if (val != null) {
                                                                        list.add(val);
                                                                        if (size == ++answered[0]) {
                                                                            sortUserPaintigns(list, publicGalleryCallback);
                                                                        }
                                                                    } else {
                                                                        databaseReference.child("paintings").child(paintingKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                            @Override
                                                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                                                FirebasePaintingData val = dataSnapshot.getValue(FirebasePaintingData.class);
                                                                                if (val != null) {
                                                                                    list.add(val);
                                                                                }
                                                                                // The final fallback counts the key whether or not
                                                                                // it was found, which lets the list finish.
                                                                                if (size == ++answered[0]) {
                                                                                    sortUserPaintigns(list, publicGalleryCallback);
                                                                                }
                                                                            }

                                                                            @Override
                                                                            public void onCancelled(DatabaseError databaseError) {

                                                                            }
                                                                        });
                                                                    }
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {

                                                    }
                                                });
                                            }

                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                                }
                            });
                } else {
                    publicGalleryCallback.onPaintingsDataRetrieved(null);
                }
            }
        });
    }

    /**
     * reserve the user name if it is free and store the user data
     */
    public void checkUserNameAvailability(final String userName, final String userKey, final PublicGalleryCallback publicGalleryCallback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A missing reference or a null user key leads to a toast on the UI thread, and
                // the callback is not called.
                if (databaseReference != null && userKey != null) {
                    // user-names/<name> acts as an index of names already taken. An existing node
                    // means the name is taken, and the callback receives null.
                    databaseReference.child("user-names").child(userName).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                publicGalleryCallback.onUserDataChanged(null);
                            } else {
                                FirebaseUserData firebaseUserData = new FirebaseUserData();
                                firebaseUserData.setDataKey(userKey);
                                firebaseUserData.setUserName(userName);
                                // setValue replaces the whole user record, so any lists stored
                                // earlier under this key are replaced by the new object's values.
                                // The name index is written by a separate call.
                                databaseReference.child(usersDirectory).child(userKey).setValue(firebaseUserData);
                                databaseReference.child("user-names/" + userName).setValue(userName);
                                publicGalleryCallback.onUserDataChanged(firebaseUserData);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            publicGalleryCallback.onUserDataChanged(null);
                        }
                    });
                } else {
                    // Toasts need a thread with a Looper, and this code runs on the AsyncTask
                    // pool, so the toast is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "No database reference, restart application", Toast.LENGTH_SHORT).show();
                            Bundle msg = new Bundle();
                            msg.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "no_reference_error");
                            FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, msg);
                        }
                    });
                }
            }
        });
    }

    @Deprecated
    public void checkUserNameAvailabilityOld(final String userName, final String userKey, final PublicGalleryCallback publicGalleryCallback) {
        // Searches the users directly by their userName child instead of the user-names index, and
        // uses databaseReference without a null check.
        Query query = databaseReference.child(usersDirectory)
                .orderByChild("userName")
                .equalTo(userName);
        final ArrayList<FirebaseUserData> list = new ArrayList<>();
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    FirebaseUserData val = postSnapshot.getValue(FirebaseUserData.class);
                    list.add(val);
                }
                if (publicGalleryCallback != null) {
                    // Any matching record means the name is taken. Otherwise a new user record is
                    // written, and unlike the newer method, no user-names entry is created.
                    if (list.size() > 0) {
                        publicGalleryCallback.onUserDataChanged(null);
                    } else {
                        FirebaseUserData firebaseUserData = new FirebaseUserData();
                        firebaseUserData.setDataKey(userKey);
                        firebaseUserData.setUserName(userName);
                        databaseReference.child(usersDirectory).child(userKey).setValue(firebaseUserData);
                        publicGalleryCallback.onUserDataChanged(firebaseUserData);
                    }
                }
                Log.d("gallery-library", "my list size: " + list.size());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void onPublicGalleryExit() {
        // Removes the listeners and sync entries that were recorded for detaching.
        detachCallbacksAndSyncs();
    }

    /**
     * store screen size and check local temp directory
     */
    public void onResume(final Activity activity, boolean showToast) {
        // The activity is replaced so that later toasts and preference calls use the one now in
        // the foreground.
        this.activity = activity;
        DisplayMetrics metrics = new DisplayMetrics();
        // Takes the pixel size of the default display. sendDataToServer later stores it on each
        // upload.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenH = metrics.heightPixels;
        screenW = metrics.widthPixels;
        // The temp directory is checked only after the database is ready. Otherwise a restart
        // toast may be shown.
        if (databaseReference != null) {
            checkIfTempDirExist();
        } else {
            if (showToast) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Please, restart application to work properly", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * upload painting files to S3 and store the painting data in the DB
     */
    public void sendDataToServer(final PublicGalleryData publicGalleryData) {
        // The S3 uploads block, so the whole upload runs on the AsyncTask pool. Toasts are posted
        // back to the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (PublicGalleryTools.isNetAvailable(activity)) {
                    // When either client is missing, the call only logs, and the user gets no
                    // toast.
                    if (amazonS3Client != null && databaseReference != null) {
                        try {
                            FirebasePaintingData firebasePaintingData = new FirebasePaintingData();

                            AccessControlList acl = new AccessControlList();
                            // Every uploaded object is given public read access, so the stored
                            // URLs can be fetched without signing.
                            acl.grantPermission(GroupGrantee.AllUsers, Permission.Read);

                            // One millisecond timestamp names both the folder and the files. For a
                            // timestamp 1234 the keys are <root>/1234/1234.dat,
                            // <root>/1234/1234_thumb.png and <root>/1234/1234_template.png.
                            String timestamp = "" + System.currentTimeMillis();
                            if (publicGalleryData.getJsonFilePath() != null) {
                                String dataFileName = timestamp + ".dat";
                                // The local file path is taken relative to the external storage
                                // root.
                                PutObjectRequest por = new PutObjectRequest(awsBucketName, firebaseDirectory + "/" + timestamp + "/" + dataFileName, new File(Environment.getExternalStorageDirectory() + "/" + publicGalleryData.getJsonFilePath()))
                                        .withAccessControlList(acl);
                                amazonS3Client.putObject(por);
                                // The stored URL is a fixed prefix followed by the S3 object key.
                                firebasePaintingData.setProjectJsonUrl("https://cdn.example/" + por.getKey());
                            }
                            if (publicGalleryData.getThumbFilePath() != null) {
                                String thumbFileName = timestamp + "_thumb.png";
                                PutObjectRequest por = new PutObjectRequest(awsBucketName, firebaseDirectory + "/" + timestamp + "/" + thumbFileName, new File(Environment.getExternalStorageDirectory() + "/" + publicGalleryData.getThumbFilePath()))
                                        .withAccessControlList(acl);
                                amazonS3Client.putObject(por);
                                firebasePaintingData.setThumbnailUrl("https://cdn.example/" + por.getKey());
                            }
                            if (publicGalleryData.getTemplateFilePath() != null) {
                                String tmpl = publicGalleryData.getTemplateFilePath();
                                // A path containing "templates" is treated as a bundled local
                                // template. It is not uploaded, and only its path is stored.
                                if (tmpl.contains("templates")) {//local file
                                    firebasePaintingData.setLocalTemplate(true);
                                    firebasePaintingData.setLocalTemplatePath(tmpl);
                                } else {//file on web
                                    String templateFileName = timestamp + "_template.png";
                                    PutObjectRequest por = new PutObjectRequest(awsBucketName, firebaseDirectory + "/" + timestamp + "/" + templateFileName, new File(Environment.getExternalStorageDirectory() + "/" + publicGalleryData.getTemplateFilePath()))
                                            .withAccessControlList(acl);
                                    amazonS3Client.putObject(por);
                                    firebasePaintingData.setTemplateUrl("https://cdn.example/" + por.getKey());
                                }
                            }
                            // New paintings start awaiting moderation. The author lists hide them,
                            // and like and view actions ignore them until the status becomes 2.
                            firebasePaintingData.setProjectStatusId(StatusModerate);
                            firebasePaintingData.setScreenWidth(screenW);
                            firebasePaintingData.setScreenHeight(screenH);
                            firebasePaintingData.setProjectAuthor(publicGalleryData.getAuthorName());
                            firebasePaintingData.setProjectName(publicGalleryData.getProjectName());
                            firebasePaintingData.setProjectAuthorUID(publicGalleryData.getAuthorUid());
                            // This date drives the newest-first ordering in sortUserPaintigns and
                            // initNewPaintingsData.
                            firebasePaintingData.setDate(System.currentTimeMillis());

                            // push() produces a unique key on the client without writing anything.
                            // The painting is then stored under that key in paintingsDirectory.
                            String pushKey = databaseReference.push().getKey();
                            firebasePaintingData.setDataKey(pushKey);
                            Log.d("gallery-library", pushKey);
                            databaseReference.child(paintingsDirectory).child(pushKey).setValue(firebasePaintingData);

                            // Adds the new key to the current user's userPaintings list through a
                            // transaction. Nothing changes if the user has no record.
                            updateUserData(PublicGalleryTools.getFirebaseUserUID(activity, preferencesGlobalKey), null, pushKey);
                            Anayltics.logPublicGalleryEvent(activity, Anayltics.PGSendPicture);
                        } catch (Exception e) {
                            Log.e("gallery-library", "Error sending data", e);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "Unable to send picture, try to set proper time on device and restart application", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        Log.d("gallery-library", "Client is null");
                    }
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * reload item data from DB
     *
     * @param firebasePaintingData
     * @param publicGalleryCallback
     */
    public void updateItemData(final FirebasePaintingData firebasePaintingData, final PublicGalleryCallback publicGalleryCallback) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Searches paintings-accepted first, then paintings. The callback fires only when
                // the painting is found, and it is not called at all when the key exists in
                // neither collection.
                databaseReference.child("paintings-accepted").child(firebasePaintingData.getDataKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            FirebasePaintingData val = dataSnapshot.getValue(FirebasePaintingData.class);
                            if (publicGalleryCallback != null) {
                                publicGalleryCallback.onPaintingsDataChanged(val);
                            }
                        } else {
                            databaseReference.child("paintings").child(firebasePaintingData.getDataKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        FirebasePaintingData val = dataSnapshot.getValue(FirebasePaintingData.class);
                                        if (publicGalleryCallback != null) {
                                            publicGalleryCallback.onPaintingsDataChanged(val);
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }

    /**
     * check via firebase whether the current user already liked the painting
     *
     * @param firebasePaintingData
     * @return
     */
    public boolean isStarSelected(FirebasePaintingData firebasePaintingData, Context context) {
        // Returns true only when a stored uid exists and the painting's likes map holds it as a
        // key.
        if (PublicGalleryTools.getFirebaseUserUID(context, preferencesGlobalKey) != null
                && firebasePaintingData.getLikes().containsKey(PublicGalleryTools.getFirebaseUserUID(context, preferencesGlobalKey))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * full logic update after like
     *
     * @param firebasePaintingData
     * @param star
     * @param thisUID
     * @param starCount
     * @param context
     */
    public void launchLikeAction(FirebasePaintingData firebasePaintingData, ImageView star, String thisUID, TextView starCount, Context context) {
        // Only accepted paintings can be liked. The local object and the star icon are toggled
        // right away, before the database transaction runs.
        if (firebasePaintingData.getProjectStatusId() == StatusAccepted) {
            // The local toggle is decided by the local copy, and the database toggle by the server
            // copy, so each side decides from its own data.
            if (firebasePaintingData.likes.containsKey(thisUID)) {
                firebasePaintingData.likesCount--;
                firebasePaintingData.likes.remove(thisUID);
                star.setImageResource(R.drawable.rating_star_empty);
            } else {
                firebasePaintingData.likesCount++;
                firebasePaintingData.likes.put(thisUID, true);
                star.setImageResource(R.drawable.rating_star_full);
            }
            starCount.setText("" + PublicGalleryTools.formatNumbers(firebasePaintingData.getLikesCount()));
            // Runs the database side: it toggles the user's liked list and runs a like transaction
            // on each collection that may hold the painting.
            launchLikeAction(firebasePaintingData.getDataKey(), thisUID);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "like");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            Anayltics.logPublicGalleryEvent(context, Anayltics.PGLikeAction);
        }
    }

    /**
     * main function to update like on DB
     *
     * @param paintingKey
     * @param userID
     */
    public void launchLikeAction(final String paintingKey, final String userID) {//main function
        Log.d("gallery-library", "like action launched: painting: " + paintingKey + " user: " + userID);
        // Toggles paintingKey in this user's userLikedPaintings list. The newPaintingKey argument
        // is null, so userPaintings is left alone.
        updateUserData(userID, paintingKey, null);//toggle painting in user's liked list
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A transaction runs on every possible collection. Collections that lack the key
                // return their null data unchanged.
                String collectionNames[] = getPaintingsPossibleLocations();
                for (String collectionName : collectionNames) {
                    databaseReference.child(collectionName).child(paintingKey).runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            // Firebase may call doTransaction more than once, first with cached or
                            // null data and again after conflicts. The preference writes below can
                            // therefore repeat, and the last run decides the stored value.
                            FirebasePaintingData p = mutableData.getValue(FirebasePaintingData.class);
                            if (p == null) {
                                return Transaction.success(mutableData);
                            }
                            if (p.likes.containsKey(userID)) {
                                p.likesCount -= 1;
                                p.likes.remove(userID);
                                // The preference under the painting key records the last action: 1
                                // after removing a like and 2 after adding one.
                                Preferences.putInteger(activity, paintingKey, 1, preferencesGlobalKey);
                            } else {
                                p.likesCount += 1;
                                p.likes.put(userID, true);
                                Preferences.putInteger(activity, paintingKey, 2, preferencesGlobalKey);
                            }
                            // likesCount and the likes map are changed together, so the count
                            // follows the number of entries in the map.
                            mutableData.setValue(p);
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                            Log.d("gallery-library", "postTransaction:onComplete: lajk action: " + dataSnapshot.getKey());
                        }
                    });
                }
            }
        });
    }

    /**
     * full logic update after view
     *
     * @param firebasePaintingData
     * @param context
     */
    public void launchViewAction(FirebasePaintingData firebasePaintingData, Context context) {
        // Only accepted paintings count views. The local downloadsCount goes up at once, and the
        // database is updated asynchronously.
        if (firebasePaintingData.getProjectStatusId() == StatusAccepted) {
            Log.d("gallery-library", "View action launched: key: " + firebasePaintingData.getDataKey());
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "view");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            Anayltics.logPublicGalleryEvent(context, Anayltics.PGViewAction);
            firebasePaintingData.downloadsCount++;
            launchViewAction(firebasePaintingData.getDataKey());
        }
    }

    /**
     * main function to update view on DB
     *
     * @param paintingKey
     */
    public void launchViewAction(final String paintingKey) {//main function
        // Increments downloadsCount by one in each collection that holds the key, each in its own
        // transaction. A painting stored in two collections is counted in both.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String collectionNames[] = getPaintingsPossibleLocations();
                for (String collectionName : collectionNames) {
                    databaseReference.child(collectionName).child(paintingKey).runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            // A null value means the key is absent from this collection, or that
                            // the first run used an empty cache. Returning it unchanged lets
                            // Firebase retry with server data when it differs.
                            FirebasePaintingData p = mutableData.getValue(FirebasePaintingData.class);
                            if (p == null) {
                                return Transaction.success(mutableData);
                            }
                            p.downloadsCount += 1;
                            mutableData.setValue(p);
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                            Log.d("gallery-library", "postTransaction:onComplete: view: " + dataSnapshot.getKey());
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs one transaction on the user record, which can append a new painting key, toggle a liked
     * key, or both. Either key may be null to skip that part.
     */
    public void updateUserData(final String userKey, final String likedPaintingKey, final String newPaintingKey) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                databaseReference.child(usersDirectory).child(userKey).runTransaction(new Transaction.Handler() {
                    @Override
                    public Transaction.Result doTransaction(MutableData mutableData) {
                        FirebaseUserData u = mutableData.getValue(FirebaseUserData.class);
                        // A user without a record, for example one who never reserved a name, gets
                        // nothing stored.
                        if (u == null) {
                            return Transaction.success(mutableData);
                        }
                        if (newPaintingKey != null) {
                            u.userPaintings.add(newPaintingKey);
                        }
                        if (likedPaintingKey != null) {
                            if (u.userLikedPaintings.contains(likedPaintingKey)) {
                                // The argument is a String, so this is List.remove(Object), which
                                // removes the first matching key.
                                u.userLikedPaintings.remove(likedPaintingKey);
                            } else {
                                // The liked list is capped at pageRecordsLimit by dropping the
                                // oldest entry first. With the default of 200 and 200 entries,
                                // index 0 is removed and the new key becomes entry 200.
                                if (u.userLikedPaintings.size() >= pageRecordsLimit) {
                                    u.userLikedPaintings.remove(0);
                                }
                                u.userLikedPaintings.add(likedPaintingKey);
                            }
                        }
                        mutableData.setValue(u);
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                        Log.d("gallery-library", "postTransaction:onComplete:userKey: " + dataSnapshot.getKey());
                    }
                });
            }
        });
    }

    /**
     * compare local app version with the latest version from DB
     *
     * @param localVersion
     * @return
     */
    public boolean isAppVersionUpToDate(int localVersion) {
        Log.d("gallery-library", "local app version: " + localVersion + "; latest app version: " + appVersion);
        // -1 tells the check to skip the comparison. Otherwise the result is false only when the
        // local version is below the server's. For example, local 11 against latest 12 gives
        // false, and any version against an unloaded 0 gives true.
        if (localVersion == -1) {
            return true;
        } else {
            if (localVersion < appVersion) {
                return false;
            } else {
                return true;
            }
        }
    }

    public AmazonS3Client getAmazonS3Client() {
        // Null until initDB runs or the setter is used.
        return amazonS3Client;
    }

    public void setAmazonS3Client(AmazonS3Client amazonS3Client) {
        // Replaced again the next time initDB runs, since initDB always builds a new client.
        this.amazonS3Client = amazonS3Client;
    }

    public DatabaseReference getDatabaseReference() {
        // Null until anonymous or existing sign-in leads to initDB.
        return databaseReference;
    }

    public String getLocalTempDirectory() {
        // Null before init. The value is relative to the external storage root.
        return localTempDirectory;
    }

    /**
     * A mutable settings holder whose chained setters all return the same builder. init reads its
     * fields directly, so changes made after init have no effect.
     */
    public static class PublicGalleryBuilder {

        //data fields with default values
        private String awsBucketName = "gallery-bucket";//AWS S3 settings
        private String firebaseDirectory = "test-public-directory";
        private String paintingsDirectory = "paintings";
        private String newContentDirectory = null;
        private String usersDirectory = "users";
        /**
         * Also serves as the size cap of each user's liked-paintings list in updateUserData.
         */
        private int pageRecordsLimit = 200;
        private String localDirectory = "LocalDirectoryTest";
        /**
         * The temp directory is emptied when its size goes above this many megabytes.
         */
        private int localTempDirectorySizeMB = 10;
        private String preferencesGlobalKey = "prefs-common";
        private boolean isPersistence = false;
        private boolean isDebugLogger = false;
        /**
         * When true, initDB skips the HTTP settings requests.
         */
        private boolean disableLoadingSettings = false;

        public PublicGalleryBuilder disableLoadingSettings(boolean disable) {
            this.disableLoadingSettings = disable;
            return this;
        }

        public PublicGalleryBuilder setAwsBucketName(String awsBucketName) {
            this.awsBucketName = awsBucketName;
            return this;
        }

        public PublicGalleryBuilder setDebugLogger(boolean debugLogger) {
            this.isDebugLogger = debugLogger;
            return this;
        }

        public PublicGalleryBuilder setFireBaseDirectory(String firebaseDirectory) {
            // Used as the database root only by the first initDB call, because the reference is
            // created just once.
            this.firebaseDirectory = firebaseDirectory;
            return this;
        }

        public PublicGalleryBuilder setFireBasePaintingsDirectory(String paintingsDirectory) {
            this.paintingsDirectory = paintingsDirectory;
            return this;
        }

        public PublicGalleryBuilder setFireBaseUsersDirectory(String usersDirectory) {
            this.usersDirectory = usersDirectory;
            return this;
        }

        public PublicGalleryBuilder setLocalDirectory(String localDirectory) {
            // Also decides the temp directory, which init derives as this path plus
            // "/.public_temp".
            this.localDirectory = localDirectory;
            return this;
        }

        public PublicGalleryBuilder setLocalTempDirectorySizeMB(int localTempDirectorySizeMB) {
            this.localTempDirectorySizeMB = localTempDirectorySizeMB;
            return this;
        }

        public PublicGalleryBuilder setNewContentDirectory(String newContentDirectory) {
            this.newContentDirectory = newContentDirectory;
            return this;
        }

        public PublicGalleryBuilder setPageRecordsLimit(int pageRecordsLimit) {
            // A value of 0 or less makes the liked-list cap drop the oldest key before every
            // addition.
            this.pageRecordsLimit = pageRecordsLimit;
            return this;
        }

        public PublicGalleryBuilder setPersistenceEnabled(boolean persistence) {
            // Passed to Firebase during the first initDB only. Later changes are ignored.
            this.isPersistence = persistence;
            return this;
        }

        public PublicGalleryBuilder setPreferencesGlobalKey(String preferencesGlobalKey) {
            this.preferencesGlobalKey = preferencesGlobalKey;
            return this;
        }
    }
}
