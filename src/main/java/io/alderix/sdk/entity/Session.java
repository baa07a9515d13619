package io.alderix.sdk.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton holding at most one open Realm per thread.
 */
public class Session {
    private static final String TAG = Session.class.getSimpleName();
    private static final String REALM_FILE = "alderix.realm";

    // The following two fields are used for database migration control.
    // If we add one field or change data type of one field we have to increase
    // REALM_CURRENT_VERSION in order to reset the old data

    // shared preference key to check the current db version
    private static final String REALM_FILE_VERSION = "alderix.REALM_FILE_VERSION";
    // current db version
    private static final int REALM_CURRENT_VERSION = 1;

    private static Session instance;

    private final RealmConfiguration realmConfiguration;
    private ThreadLocal<Realm> realmThreadLocal = new ThreadLocal<>();
    private ConcurrentHashMap<Long, Realm> openRealms = new ConcurrentHashMap<>();

    public static synchronized Session getInstance(Context context) {
        if (instance == null) {
            instance = new Session(context);
        }
        return instance;
    }

    private Session(Context context) {
        realmConfiguration = new RealmConfiguration.Builder(context)
                .deleteRealmIfMigrationNeeded()
                .name(REALM_FILE)
                .build();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A fresh install reads 0, below REALM_CURRENT_VERSION, so the file is deleted before
        // first use. Raising the constant wipes existing data once.
        int current = preferences.getInt(REALM_FILE_VERSION, 0);
        if (current < REALM_CURRENT_VERSION) {
            Realm.deleteRealm(realmConfiguration);
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Written on every start, so the delete happens only on the first start after the version
        // is raised.
        editor.putInt(REALM_FILE_VERSION, REALM_CURRENT_VERSION);
        editor.commit();
    }

    /**
     * Must run on a thread with a Looper, since new Handler() binds to the calling thread's Looper
     * and throws without one.
     */
    public Realm getOrCreate() {
        Realm realm = (Realm) realmThreadLocal.get();
        if (realm == null) {
            realm = Realm.getInstance(realmConfiguration);
            final Realm finalRealm = realm;
            // close the thread's realm once the current looper message has been handled
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    close(finalRealm);
                }
            });
            // The posted close runs on this same thread, so clearing the thread-local and removing
            // by thread id both act on this entry.
            realmThreadLocal.set(realm);
            // Keyed by thread id only to count open instances for the log.
            openRealms.put(Thread.currentThread().getId(), realm);
            Log.d(TAG, "Opening sessions. Opened sessions count:" + openRealms.size());
        }
        return realm;
    }

    /**
     * Must run on the thread that opened the Realm, because Realm instances are confined to their
     * thread.
     */
    private void close(Realm realm) {
        realmThreadLocal.set(null);
        if (realm != null &&  !realm.isClosed()) {
            realm.close();
        }
        openRealms.remove(Thread.currentThread().getId());
        Log.d(TAG, "Closing session. Opened sessions count:" + openRealms.size());
    }
}
