/*
 * Passes beacon check-ins and check-outs on to the offline handler, and turns a nearby-beacons
 * result whose tags changed into a before-and-after broadcast. The "before" set takes its date
 * from a last-seen time kept in the app's default SharedPreferences, and the "after" set takes the
 * result's own date. processTagChanges reads the stored time before it overwrites it with the new
 * one. Stopping or resetting the SDK removes the stored time, so the next tag change reports a
 * null old date.
 */
package io.alderix.sdk;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import io.alderix.sdk.broadcast.AldeRixBroadcaster;
import io.alderix.sdk.entity.AldeRixBeacon;
import io.alderix.sdk.listener.SDKEventListener;
import io.alderix.sdk.model.BeaconNotificationObject;
import io.alderix.sdk.model.AlderixBeaconsNearByResult;
import io.alderix.sdk.model.TagsChangedSet;

import java.util.Collection;
import java.util.Date;

import javax.inject.Inject;

/**
 * Handles the logic of who is in and who has left.
 */
public class AldeRixBeaconHandler implements SDKEventListener {

    /**
     * Key in the app-wide default preferences file, so it shares that file with any other
     * default-preference entries.
     */
    private static final String LAST_SEEN_KEY = "LAST_SEEN_KEY";

    @Inject AldeRixContext aldeRixContext;
    @Inject AldeRixOfflineHandler aldeRixOfflineHandler;
    @Inject AldeRixBroadcaster broadcaster;

    /**
     * An empty collection returns without calling the offline handler; a null collection throws a
     * NullPointerException at size().
     */
    public void checkIn(Collection<AldeRixBeacon> beacons) {
        if (beacons.size() <= 0) {
            return;
        }

        // Saving as offline only
        aldeRixOfflineHandler.checkIn(beacons);
    }

    public void checkOut(Collection<AldeRixBeacon> beacons) {
        if (beacons.size() <= 0) {
            return;
        }

        // Saving as offline only
        aldeRixOfflineHandler.checkOut(beacons);
    }

    /**
     * Nothing is saved or broadcast unless the tags changed, so the stored last-seen time only
     * advances on a tag change.
     */
    public void processTagChanges(AlderixBeaconsNearByResult result) {
        if (result.hasTagsChanged()) {
            // Set properties for tag set before event
            TagsChangedSet oldTagsSet = new TagsChangedSet(result.getOldTags(),
                    getLastSeen(),
                    result.getPreviousAlderixBeacons());

            // Set properties for tag next event
            TagsChangedSet newTagsSet = new TagsChangedSet(result.getNewTags(),
                    result.getLastSeen(),
                    result.getCurrentAlderixBeacons());

            // Save last seen
            saveLastSeen(result.getLastSeen());

            BeaconNotificationObject notificationObject =
                    new BeaconNotificationObject(oldTagsSet, newTagsSet);
            broadcaster.sendTagsChangeBroadCast(notificationObject);
        }
    }

    private void saveLastSeen(Date date) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                aldeRixContext.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_SEEN_KEY, date.getTime());
        // commit writes to disk synchronously on the calling thread; its boolean result is not
        // checked here.
        editor.commit();
    }

    private Date getLastSeen() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                aldeRixContext.getApplicationContext());
        // A missing key yields the default 0, which maps to null; a stored value of 1000 becomes
        // new Date(1000), but a stored 0 would also read back as null.
        Long lastSeenLong = prefs.getLong(LAST_SEEN_KEY, 0);
        return (lastSeenLong == 0) ? null : new Date(lastSeenLong);
    }

    /**
     * Starting leaves any stored last-seen time in place.
     */
    @Override
    public void onSDKStarting() {
    }

    @Override
    public void onSDKStopping() {
        clearLastSeen();
    }

    @Override
    public void onSDKReset() {
        clearLastSeen();
    }

    /**
     * Removing the key makes getLastSeen return null until the next processTagChanges stores a
     * time.
     */
    private void clearLastSeen() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                aldeRixContext.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(LAST_SEEN_KEY);
        editor.commit();
    }
}
