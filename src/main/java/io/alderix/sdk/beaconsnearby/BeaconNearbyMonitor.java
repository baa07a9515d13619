/*
 * Turns raw ranging callbacks for one subscribed region into reports of which beacons are nearby
 * and which are no longer visible. Each callback is re-posted to a private background thread, and
 * only that thread touches the two beacon sets, the cycle counter and the pending end task, so no
 * locking is needed. A cycle ends after a quiet gap just under the scan-between period. After the
 * configured number of cycles, the current set is compared with the baseline, any difference goes
 * to the notifier on the injected handler, and the current set becomes the new baseline. Beacons
 * not yet in the baseline are reported at once.
 */
package io.alderix.sdk.beaconsnearby;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import io.alderix.sdk.AldeRixContext;
import io.alderix.sdk.entity.AldeRixBeacon;
import io.alderix.sdk.entity.AldeRixBeaconRepository;
import io.alderix.sdk.listener.BluetoothStateListener;
import io.alderix.sdk.listener.SDKEventListener;

import java.util.Collection;
import java.util.HashSet;

import javax.inject.Inject;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconNearbyMonitor implements RangeNotifier, SDKEventListener, BluetoothStateListener, HasSubscribedRegion{

    private static final String TAG = BeaconNearbyMonitor.class.getSimpleName();

    @Inject
    Handler handler;
    @Inject
    AldeRixContext aldeRixContext;
    @Inject
    AldeRixBeaconRepository aldeRixBeaconRepository;

    /**
     * Runs on the thread started by createCycleHandher; each instance starts its own
     * HandlerThread.
     */
    private Handler cycleHandler;

    private BeaconNearbyNotifier notifier;

    /**
     * Holds the beacons ranged since the last resetProcess; this set becomes the baseline when the
     * process ends.
     */
    private Collection<NearbyBeacon> currentRangingBeacons = new HashSet<>();
    /**
     * Baseline for comparison: seeded from the repository, merged with each ranged batch, and
     * replaced by the current set at each process end.
     */
    private Collection<NearbyBeacon> previousRangingBeacons = new HashSet<>();

    private Region region;
    private int numberOfCycles = 0;

    /**
     * Non-null from the first callback of a cycle until that cycle's end task has run and cleared
     * it.
     */
    private Runnable endCycleRunnable;

    public BeaconNearbyMonitor(){
        cycleHandler = createCycleHandher();
    }

    @Override
    public void setSubscribedRegion(Region aRegion) {
        this.region = aRegion;
        if (region != null){
            cycleHandler.post(new Runnable() {
                @Override
                public void run() {
                    Collection<AldeRixBeacon> aldeRixBeacons = aldeRixBeaconRepository.findAll(true, false);
                    previousRangingBeacons = new HashSet<>();
                    for(AldeRixBeacon aldeRixBeacon : aldeRixBeacons){
                        previousRangingBeacons.add(new NearbyBeacon(aldeRixBeacon, region.getId1().toUuid()));
                    }
                }
            });
        }
    }

    private Handler createCycleHandher() {
        HandlerThread handlerThread = new HandlerThread("io.alderix.sdk.handlerthread");
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        return new Handler(looper);
    }

    @Override
    public void didRangeBeaconsInRegion(final Collection<Beacon> beacons, final Region aRegion) {
        cycleHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checks region as it is when the task runs, so queued callbacks for a region that
                // has since been replaced are dropped.
                if (region == null || !aRegion.equals(region)){
                    return;
                }

                if(numberOfCycles == 0){
                    Log.d(TAG, String.format("Process start"));
                }

                // The first callback of a cycle creates the end task, and later callbacks cancel
                // the pending one so it is rescheduled from the latest callback.
                if(endCycleRunnable == null) {
                    Log.d(TAG, "Start  Cycle "+ numberOfCycles);
                    endCycleRunnable = new Runnable() {
                        @Override
                        public void run() {
                            processEndOfCycle();
                            endCycleRunnable = null;
                        }
                    };
                } else {
                    Log.d(TAG, "Reset  Cycle "+ numberOfCycles);
                    cycleHandler.removeCallbacks(endCycleRunnable);
                }

                Collection<NearbyBeacon> pBeacons = convertToNearBy(beacons);
                Log.d(TAG, String.format("Iteration region %s with beacon in range\n %s ", region, TextUtils.join("\n", pBeacons)));

                // If the batch has any beacon missing from the baseline, the change is reported
                // now rather than at process end.
                boolean doContainAll = previousRangingBeacons.containsAll(pBeacons);

                Collection<NearbyBeacon> oldPreviousRangingBeacons = new HashSet<>(previousRangingBeacons);
                // Removing before adding replaces equal entries with the fresh NearbyBeacon
                // objects, because HashSet.add keeps an existing equal element.
                previousRangingBeacons.removeAll(pBeacons);
                previousRangingBeacons.addAll(pBeacons);

                // Example: baseline {A,B} and batch {B,C}. doContainAll is false, the baseline
                // becomes {A,B,C}, and the report lists {A,B,C} as current with nothing no longer
                // visible.
                if(!doContainAll){
                    Log.d(TAG, "Quick flush");
                    Log.d(TAG, "Previous\n" + TextUtils.join("\n", previousRangingBeacons));
                    notifyChange(previousRangingBeacons, oldPreviousRangingBeacons);
                }
                currentRangingBeacons.removeAll(pBeacons);
                currentRangingBeacons.addAll(pBeacons);
                // Stamps the current time on beacons in either set that are absent from this
                // batch, but only on those whose stamp is still 0.
                updateLastNotSeen(pBeacons, System.currentTimeMillis());
                Log.d(TAG, "Current\n" + TextUtils.join("\n", currentRangingBeacons));
                // Example: with a 1000 ms between period, the end task fires 999 ms after the last
                // callback, and any sooner callback restarts the wait. If no callbacks arrive, no
                // cycle ends.
                cycleHandler.postDelayed(endCycleRunnable, aldeRixContext.getBluetoothScanBetweenPeriod()-1);
            }
        });
    }

    private Collection<NearbyBeacon> convertToNearBy(final Collection<Beacon> nativeBeacons) {
        Collection<NearbyBeacon> nearbyBeacons = new HashSet<>();
        for (Beacon b : nativeBeacons){
            nearbyBeacons.add(new NearbyBeacon(b));
        }
        return nearbyBeacons;
    }

    /**
     * Example: with getCycleExitExpireCount 3, the first two ends only count (1 and 2 are both <=
     * 2) and the third runs the comparison. A count of 0 or 1 compares at every cycle end.
     */
    private void processEndOfCycle(){
        Log.d(TAG, "End Cycle "+ numberOfCycles);
        numberOfCycles++;
        if(numberOfCycles <= aldeRixContext.getCycleExitExpireCount()-1){
            return;
        }

        Log.d(TAG, String.format("Process end of Process"));
        if(!isEmpty() && hasCycleChanged()){
            Log.d(TAG, "Process End, POSTING CHANGES");
            notifyChange(currentRangingBeacons, previousRangingBeacons);
        } else {
            Log.d(TAG, "Process End, NO CHANGES");
        }
        resetProcess();
    }

    private boolean isEmpty(){
        return previousRangingBeacons.isEmpty() && currentRangingBeacons.isEmpty();
    }

    private boolean hasCycleChanged(){
        return !previousRangingBeacons.containsAll(currentRangingBeacons) || !currentRangingBeacons.containsAll(previousRangingBeacons);
    }

    private void updateLastNotSeen(Collection<NearbyBeacon> nearbyBeacons, long now) {
        HashSet<NearbyBeacon> newCurrentRangingBeacons = new HashSet<>(currentRangingBeacons);
        newCurrentRangingBeacons.removeAll(nearbyBeacons);
        for(NearbyBeacon nb : newCurrentRangingBeacons){
            if(nb.getLastTimeNotSeen()== 0){
                nb.setLastTimeNotSeen(now);
            }
        }
        HashSet<NearbyBeacon> newPreviousRangingBeacons = new HashSet<>(previousRangingBeacons);
        newPreviousRangingBeacons.removeAll(nearbyBeacons);
        for(NearbyBeacon nb : newPreviousRangingBeacons){
            if(nb.getLastTimeNotSeen()== 0){
                nb.setLastTimeNotSeen(now);
            }
        }
    }

    /**
     * Beacons not ranged at any point during the whole process drop out of the new baseline here.
     */
    private void resetProcess() {
        previousRangingBeacons = new HashSet<>(currentRangingBeacons);
        currentRangingBeacons = new HashSet<>();
        numberOfCycles = 0;
    }

    /**
     * Copies are taken on the cycle thread before posting, so later changes to the sets cannot
     * reach the notifier. The second copy keeps only beacons absent from the first collection,
     * which are the ones no longer visible.
     */
    private void notifyChange(final Collection<NearbyBeacon> currentRangingBeacons, final Collection<NearbyBeacon> previousRangingBeacons) {
        final Collection<NearbyBeacon> newCurrentRangingBeacons = new HashSet<>(currentRangingBeacons);
        final Collection<NearbyBeacon> newPreviousRangingBeacons = new HashSet<>(previousRangingBeacons);
        newPreviousRangingBeacons.removeAll(currentRangingBeacons);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // notifier is read when the task runs on the injected handler; if it is unset at
                // that moment, the change is discarded.
                if(notifier != null){
                    Log.d(TAG, "No Longer Visible\n" + TextUtils.join("\n", newPreviousRangingBeacons));
                    notifier.didChangeBeaconsNearby(newCurrentRangingBeacons, newPreviousRangingBeacons);
                }
            }
        });
    }

    /**
     * Posted rather than run directly, so it takes effect after cycle tasks already queued. region
     * is kept, so later callbacks start again from empty sets.
     */
    private void resetAll(){
        cycleHandler.post(new Runnable() {
            @Override
            public void run() {
                previousRangingBeacons = new HashSet<>();
                currentRangingBeacons = new HashSet<>();
                numberOfCycles = 0;
            }
        });
    }

    public void setBeaconNearbyNotifier(BeaconNearbyNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void onSDKStarting() {

    }

    @Override
    public void onSDKStopping() {
        resetAll();
    }

    @Override
    public void onSDKReset() {

    }

    @Override
    public void onBluetoothTurnedOff() {
        resetAll();
    }

    @Override
    public void onBluetoothTurnedOn() {

    }

}
