/*
 * Keeps a local store of beacons in step with what the device detects, turning each location
 * update or scanner result into check-in and check-out calls on the beacon handler. Each callback
 * builds a current set and compares it, through AlderixBeaconsNearByResult, with the stored
 * in-range set. For a location update that set is the geofence beacons that contain the location;
 * for a scan it is the scanned beacons matched against stored ones. The new state is written back
 * before anyone is notified. The stored beacon list is fetched again from the server whenever the
 * cached copy is older than the context's cache expiry. The time of the last successful fetch is
 * kept in the default shared preferences, so it outlives the process.
 */
package io.alderix.sdk;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import io.alderix.sdk.beaconsnearby.BeaconNearbyNotifier;
import io.alderix.sdk.beaconsnearby.NearbyBeacon;
import io.alderix.sdk.client.request.BeaconsAroundMeBucketRequest;
import io.alderix.sdk.client.request.BeaconsAroundMeRequest;
import io.alderix.sdk.client.request.AldeRixRequest;
import io.alderix.sdk.client.response.BeaconsAroundMeResponse;
import io.alderix.sdk.entity.AldeRixBeacon;
import io.alderix.sdk.entity.AldeRixBeaconRepository;
import io.alderix.sdk.listener.ConnectionStateListener;
import io.alderix.sdk.model.AlderixBeaconsNearByResult;
import io.alderix.sdk.virtual.LocationMonitorListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.inject.Inject;

/**
 * Each callback adds back the previous beacons of the other kind, so a location update does not
 * drop physical beacons and a scan does not drop virtual ones.
 */
public class AldeRixBeaconMonitor implements BeaconNearbyNotifier,ConnectionStateListener, LocationMonitorListener {
    private static final String TAG = AldeRixBeaconMonitor.class.getSimpleName();

    /**
     * Shared-preferences key under which lastTimeSeen is persisted.
     */
    private static final String ALDERIX_BEACONS_LAST_TIME_SEEN= "ALDERIX_BEACONS_LAST_TIME_SEEN";

    /**
     * The three injected fields are set only after construction, so the constructor cannot use any
     * of them.
     */
    @Inject
    AldeRixBeaconRepository aldeRixBeaconRepository;

    @Inject
    AldeRixBeaconHandler beaconHandler;

    @Inject
    AldeRixContext aldeRixContext;

    /**
     * Wall-clock milliseconds of the last successful fetch; 0 means it was never fetched or was
     * reset, and hasTimedOut treats 0 as expired.
     */
    private long lastTimeSeen;

    /**
     * Restores lastTimeSeen through the passed context because the injected aldeRixContext field
     * is still null here; a missing key yields 0, which forces a fetch on the first check.
     */
    public AldeRixBeaconMonitor(AldeRixContext aldeRixContext) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(aldeRixContext.getApplicationContext());
        lastTimeSeen = prefs.getLong(ALDERIX_BEACONS_LAST_TIME_SEEN, 0);
    }

    /**
     * Connection changes are only logged; fetches happen on demand from the beacon callbacks.
     */
    @Override
    public void onDataConnectionAvailable() {
        Log.d(TAG, "data connection available");
    }

    @Override
    public void onDataConnectionLost() {
        Log.d(TAG, "data connection unavailable!");
    }

    /*
    * This is called when location changes.
    * */
    @Override
    public void didUpdateLocation(Location location) {
        //Retrieve real beacons in range from db
        Collection<AldeRixBeacon> previousRealBeaconsInRange = aldeRixBeaconRepository.findAll(true,false);
        //Retrieve all the beacons that we are at range from db
        Collection<AldeRixBeacon>previousAllBeaconsInRange=aldeRixBeaconRepository.findAll(true);
        //Check if the geofence beacons are around the current location
        Collection<AldeRixBeacon> currentBeaconsInRange = findAldeRixBeaconsInRange(location);
        //Add all real beacons that were detected earlier
        currentBeaconsInRange.addAll(previousRealBeaconsInRange);
        //Process the event as a change in beacons in range
        processBeaconsEvent(previousAllBeaconsInRange, currentBeaconsInRange);
    }

    /*
    * This is called with all the beacons found around by the scanner
    * */
    @Override
    public void didChangeBeaconsNearby(Collection<NearbyBeacon> currentNearbyBeacons, Collection<NearbyBeacon> noLongerVisibleBeacons) {
        //Retrieve previous virtual beacons from db
        Collection<AldeRixBeacon>previousVirtualBeaconsInRange=aldeRixBeaconRepository.findAll(true,true);
        // Must be read before populateAldeRixBeaconsInRange, which can clear and refill the
        // repository through fetchBeacons; reading it after a refetch would see the freshly stored
        // list instead of the previous state.
        Collection<AldeRixBeacon>previousAllBeaconsInRange=aldeRixBeaconRepository.findAll(true);
        //Convert beacons to AldeRixBeacon
        Collection<AldeRixBeacon> convertedBeacons = convertToAldeRixBeacons(currentNearbyBeacons.isEmpty() ? Collections.EMPTY_LIST : currentNearbyBeacons);
        //Populate real beacons in range
        Collection<AldeRixBeacon> currentBeaconsInRange = populateAldeRixBeaconsInRange(convertedBeacons);
        //Add all the virtual beacons that were earlier seen
        currentBeaconsInRange.addAll(previousVirtualBeaconsInRange);
        //Populate all the exit times
        populateLastExitTime(previousAllBeaconsInRange,noLongerVisibleBeacons);
        //Process the change in beacon state
        processBeaconsEvent(previousAllBeaconsInRange, currentBeaconsInRange);
    }

    /*
    * Populate all the exit times for beacons that are no longer visible by the scanner
    * */

    private void populateLastExitTime(Collection<AldeRixBeacon> aldeRixBeacons,Collection<NearbyBeacon>noLongerVisibleBeacons){
        // Each vanished scanner beacon becomes a new AldeRixBeacon, so it can be compared with
        // equals and its exit time read through getExitAt.
        Collection<AldeRixBeacon> noLongerVisibleBeaconsCP = convertToAldeRixBeacons(noLongerVisibleBeacons.isEmpty() ? Collections.EMPTY_LIST : noLongerVisibleBeacons);
        Log.d(TAG,"Before populating\n"+TextUtils.join("\n",aldeRixBeacons));
        // Matches by AldeRixBeacon.equals and sets the exit time on the first match only; beacons
        // that are not in the passed set are ignored. The passed beacons are changed in place, so
        // the caller's previous snapshot carries the exit times into processBeaconsEvent.
        for(AldeRixBeacon previousBeacon:noLongerVisibleBeaconsCP){
            for(AldeRixBeacon aldeRixBeacon:aldeRixBeacons){
                if(aldeRixBeacon.equals(previousBeacon)){
                    // Only the exit time is copied; the stored beacon's other fields stay as they
                    // were.
                    aldeRixBeacon.setExitAt(previousBeacon.getExitAt());
                    break;
                }
            }
        }
        Log.d(TAG,"After populating\n"+TextUtils.join("\n",aldeRixBeacons));
    }


    /**
     * The state is written before anyone is notified. Removed beacons are stored with nearby set
     * to false and every current beacon with nearby set to true, even when nothing changed. This
     * way the next call's previous snapshot reflects this call.
     */
    private void processBeaconsEvent(Collection<AldeRixBeacon> previousBeaconsInRange,Collection<AldeRixBeacon> currentBeaconsInRange) {
        AlderixBeaconsNearByResult result=new AlderixBeaconsNearByResult(currentBeaconsInRange,previousBeaconsInRange);
        Collection<AldeRixBeacon> checkInBeacons = result.getAddedBeacons();
        Collection<AldeRixBeacon> checkOutBeacons = result.getRemovedBeacons();
        updateAlderixBeacon(checkOutBeacons,false);
        aldeRixBeaconRepository.addOrUpdate(checkOutBeacons);
        updateAlderixBeacon(currentBeaconsInRange,true);
        aldeRixBeaconRepository.addOrUpdate(currentBeaconsInRange);
        // The handler is called only when the beacon set or the tags differ. Check-out runs before
        // check-in, and then the whole result goes to processTagChanges.
        if (!result.hasBeaconsChanged() && !result.hasTagsChanged()) {
            Log.d(TAG,String.format("BEACON STATE NOT CHANGED"));
            return;
        } else {
            beaconHandler.checkOut(checkOutBeacons);
            beaconHandler.checkIn(checkInBeacons);
            beaconHandler.processTagChanges(result);
        }
    }


    /**
     * Fetches again first if the cache is stale, then keeps only stored beacons with the virtual
     * flag that are geofences containing the location. An empty result means no geofence matched.
     */
    private Collection<AldeRixBeacon> findAldeRixBeaconsInRange(Location location) {
        if (hasTimedOut()) {
            fetchBeacons();
        }
        Collection<AldeRixBeacon> locationBeacons = aldeRixBeaconRepository.findAllWithVirtualFlag(true);
        Collection<AldeRixBeacon> aldeRixBeacons = new ArrayList<>();
        for (AldeRixBeacon beacon : locationBeacons) {
            if (beacon.isGeofence() && beacon.containsLocation(location)) {
                aldeRixBeacons.add(beacon);
            }
        }
        return aldeRixBeacons;
    }

    /**
     * Builds one new AldeRixBeacon per scanner beacon in input order; an empty input gives an
     * empty list.
     */
    private Collection<AldeRixBeacon> convertToAldeRixBeacons(Collection<NearbyBeacon> altBeacons) {
        ArrayList<AldeRixBeacon> aldeRixBeacons = new ArrayList<>();
        AldeRixBeacon aldeRixBeacon;
        for (NearbyBeacon beacon : altBeacons) {
            aldeRixBeacon = new AldeRixBeacon(beacon);
            aldeRixBeacons.add(aldeRixBeacon);
        }
        return aldeRixBeacons;
    }

    /**
     * Sets the nearby flag in place on each beacon passed; the caller stores them afterwards.
     */
    private void updateAlderixBeacon(Collection<AldeRixBeacon> aldeRixBeacons, boolean nearBy){
        for (AldeRixBeacon beacon : aldeRixBeacons) {
            beacon.setNearby(nearBy);
        }
    }

    /*
    * Populate RSSI of each of the physical beacons around, matching them against the stored beacons
    * and fetching the beacons again if no match was found
    * */

    private Collection<AldeRixBeacon> populateAldeRixBeaconsInRange(Collection<AldeRixBeacon> beaconsAround){
        AldeRixBeacon aldeRixBeacon;
        // requestExecuted keeps the server from being asked more than once per call.
        // requestExecutedSuccessfully records that fetch's outcome for any later unknown beacon.
        boolean requestExecuted=false;
        boolean requestExecutedSuccessfully=false;
        // A stale cache is refreshed before any matching, and that fetch counts as this call's
        // only fetch.
        if (hasTimedOut()) {
            requestExecuted=true;
            requestExecutedSuccessfully= fetchBeacons();
        }
        Collection<AldeRixBeacon> allBeacons = aldeRixBeaconRepository.findAllWithVirtualFlag(false);
        Collection<AldeRixBeacon> aldeRixBeacons = new ArrayList<>();
        for (AldeRixBeacon beacon : beaconsAround) {
            aldeRixBeacon=beacon.findMatch(allBeacons);
            // An unknown beacon triggers a fetch and a second lookup only if no fetch has run yet
            // in this call. Example with a fresh cache and a scan of A (known), B and C (unknown):
            // A matches directly, and B causes a fetch. If B and C are still unmatched after a
            // successful fetch, both are marked blacklisted; after a failed fetch, both get
            // blacklisted set to false.
            if(aldeRixBeacon==null){
                aldeRixBeacon=new AldeRixBeacon(beacon);
                if(requestExecuted) {
                    aldeRixBeacon.setBlacklisted(requestExecutedSuccessfully);
                }
                else {
                    requestExecuted=true;
                    requestExecutedSuccessfully=fetchBeacons();
                    allBeacons = aldeRixBeaconRepository.findAllWithVirtualFlag(false);
                    aldeRixBeacon=beacon.findMatch(allBeacons);
                    if(aldeRixBeacon==null){
                        aldeRixBeacon=new AldeRixBeacon(beacon);
                        aldeRixBeacon.setBlacklisted(requestExecutedSuccessfully);
                    }
                }
            }
            // The scanned RSSI is copied onto whichever beacon is kept, whether the stored match
            // or the new copy.
            aldeRixBeacon.setRssi(beacon.getRssi());
            aldeRixBeacons.add(aldeRixBeacon);
        }
        return aldeRixBeacons;
    }


    private Collection<AldeRixBeacon> substract(Collection<AldeRixBeacon> source, Collection<AldeRixBeacon> toRemove) {
        Collection<AldeRixBeacon> result = new ArrayList<>();
        result.addAll(source);
        result.removeAll(toRemove);
        return result;
    }

    /**
     * Expired when never fetched or when the last fetch is older than the cache expiry. Example
     * with an expiry of 60000 ms at time 1000000: a lastTimeSeen of 930000 is before 940000 and so
     * expired, while 950000 is still fresh.
     */
    private boolean hasTimedOut() {
        return lastTimeSeen == 0 || lastTimeSeen < System.currentTimeMillis() - aldeRixContext.getCacheExpiry();
    }

    /**
     * Follows only a 301, 302 or 303 answer, by sending a bucket request to the URL in its
     * Location header. Any other status, a missing response or network response, or a missing
     * header yields null.
     */
    private AldeRixRequest.RequestResult<BeaconsAroundMeResponse> fetchRedirectedURL(BeaconsAroundMeResponse response) {
        if (response != null && response.getNetworkResponse() != null) {
            int status = response.getStatus();
            if (HttpURLConnection.HTTP_MOVED_PERM == status || status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_SEE_OTHER) {
                String location = response.getNetworkResponse().headers.get("Location");
                Log.d(TAG, "redirecting:" + location);
                if (location != null) {
                    return new BeaconsAroundMeBucketRequest(this.aldeRixContext, location).invokeSync();
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when the list arrived, directly or after a redirect. On failure the store
     * and lastTimeSeen stay unchanged, so the next check still sees the cache as expired.
     */
    private boolean fetchBeacons() {
        AldeRixRequest.RequestResult<BeaconsAroundMeResponse> result = new BeaconsAroundMeRequest(this.aldeRixContext).invokeSync();
        BeaconsAroundMeResponse response = result.getResponse();
        Log.d(TAG, "Fetching beacons:");
        if (result.isHasError()) {
            result = fetchRedirectedURL(response);
            if (result == null || result.isHasError()) {
                Log.d(TAG, "redirecting error");
                return false;
            } else {
                response = result.getResponse();
                Log.d(TAG, "redirecting success");
            }
        }
        // The body array is copied into a modifiable list before it is stored.
        Collection<AldeRixBeacon> fetched = new ArrayList<AldeRixBeacon>(Arrays.asList(response.getBody()));
        // The store is replaced as a whole, so beacons the server no longer lists disappear and
        // locally held state is not carried over.
        aldeRixBeaconRepository.deleteAll();
        aldeRixBeaconRepository.addOrUpdate(fetched);
        // Stamping the time here keeps hasTimedOut false until the expiry passes.
        updateLastTimeSeen(System.currentTimeMillis());
        return true;
    }


    /**
     * Updates the field and persists it with commit, which writes synchronously, so the value is
     * saved before this method returns.
     */
    public void updateLastTimeSeen(long lastTimeSeen) {
        this.lastTimeSeen = lastTimeSeen;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(aldeRixContext.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(ALDERIX_BEACONS_LAST_TIME_SEEN, this.lastTimeSeen);
        editor.commit();
    }

    public long getLastTimeSeen() {
        return lastTimeSeen;
    }

    /**
     * Clears the store and the timestamp, so the next hasTimedOut check forces a fresh fetch.
     */
    public void reset() {
        aldeRixBeaconRepository.deleteAll();
        updateLastTimeSeen(0);
    }

}
