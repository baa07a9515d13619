/*
 * Checks virtual beacons, which are circles around configured positions. Locations and geofence
 * events go in through the SDK's own PendingIntents, and detected beacons, tag changes and the
 * handshakes the backend receives come out. setUp starts the SDK and waits for its fused location
 * request and active beacons. Each test then sends locations with host.sendFix or fires a geofence
 * PendingIntent, runs the scheduled jobs itself, and reads the result through the asynchronous
 * detected() call. Unusable locations detect nothing but still replace the ring of three geofences
 * built around the current position.
 */
package io.alderix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import io.alderix.sdk.api.job.HandshakeNetworkJob;
import io.alderix.sdk.core.detection.virtual.job.LocationJob;
import io.alderix.sdk.events.receiver.TagsReceiver;
import io.alderix.sdk.model.AldeRixBeacon;
import io.alderix.sdk.model.Tags;
import io.alderix.stub.BackendServer.ReceivedHandshake;

/** Virtual (geofence) beacons from fixes and geofence events sent through the SDK's PendingIntents. */
@RunWith(RobolectricTestRunner.class)
public class VirtualBeaconsTest {

    /**
     * UUID the backend reports for the office beacon, compared with both the check-in and the
     * checkout.
     */
    private static final String OFFICE = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    private Host host;
    private AldeRixSDKManager sdk;
    private FusedLocationProviderClient fused;
    private GeofencingClient geofencing;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The location client keeps its requests and last location in static state, so this
        // instance sees what the SDK registers through its own instance.
        fused = LocationServices.getFusedLocationProviderClient(host.app);
        geofencing = LocationServices.getGeofencingClient(host.app);
        sdk = host.start(Host.KEY);
        // The SDK has to register its update PendingIntent before host.sendFix has anywhere to
        // deliver locations.
        host.await("location updates requested", () -> fused.getRegisteredPendingIntent() != null);
        host.awaitActiveBeacons();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void fixInsideTheCircleChecksTheGeofenceBeaconInAndAFixOutsideChecksItOut() throws Exception {
        // Synchronized because the tags receiver may be called on another thread while the test
        // reads the list.
        List<Tags> tags = Collections.synchronizedList(new ArrayList<>());
        sdk.getTagsManager().registerReceiver(new TagsReceiver() {
            @Override
            public void didChangeTagsSet(Tags changed) {
                tags.add(changed);
            }
        });

        // This position lies inside the office circle, so the office beacon is detected and its
        // "office" tag is broadcast.
        host.sendFix(Host.fix(52.520008, 13.404954, 20, 0));
        assertEquals("Office area [office]", describe(detected()));
        host.await("tags broadcast", () -> !tags.isEmpty());
        assertEquals(Collections.singleton("office"), tags.get(0).getCurrentTagsChangedSet().getTags());

        // Running the handshake job (id 123122234) sends the stored check-in; it has a check-in
        // time but no checkout yet.
        host.runJob(HandshakeNetworkJob.class, 123122234);
        ReceivedHandshake checkin = host.server.getHandshakes().get(0);
        assertEquals(OFFICE + " 200 1", checkin.uuid() + " " + checkin.major() + " " + checkin.minor());
        assertNotNull(checkin.checkinAt());
        assertNull(checkin.checkoutAt());

        // Latitude 52.53 is about 0.01 degrees, roughly 1.1 km, north of the office position, so
        // the beacon is checked out.
        host.sendFix(Host.fix(52.53, 13.404954, 20, 0));
        assertEquals("", describe(detected()));
        host.runJob(HandshakeNetworkJob.class, 123122234);
        ReceivedHandshake checkout = host.server.getHandshakes().get(1);
        assertEquals(OFFICE, checkout.uuid());
        assertNotNull(checkout.checkoutAt());
    }

    @Test
    public void unusableFixesDetectNothingButEachReplacesTheGeofenceRingAroundIt() throws Exception {
        // Each location differs from a usable one in a single way: the mock flag, the last
        // argument (121000 instead of 0) or the third (101 instead of 20).
        Location mock = Host.fix(52.520008, 13.404954, 20, 0);
        mock.setMock(true);
        Location old = Host.fix(52.5203, 13.404954, 20, 121000);
        Location vague = Host.fix(52.520008, 13.4053, 101, 0);
        // Snapshot of the ring ids before the loop, so that each location's ring can be compared
        // with the one before it.
        List<String> previous = ringIds();
        for (Location unusable : new Location[]{mock, old, vague}) {
            host.sendFix(unusable);
            assertEquals("", describe(detected()));
            List<Geofence> ring = geofencing.getRegisteredGeofences();
            assertEquals(3, ring.size());
            for (Geofence geofence : ring) {
                // the fix lies about 100 m outside each circle (spherical earth in GeofenceMonitor)
                float[] distance = new float[1];
                Location.distanceBetween(unusable.getLatitude(), unusable.getLongitude(),
                        geofence.getLatitude(), geofence.getLongitude(), distance);
                // Each circle's edge lies about 100 m from the location, with a 5 m tolerance for
                // the difference between the spherical and the ellipsoidal distance.
                assertEquals(100, distance[0] - geofence.getRadius(), 5);
            }
            // No id is shared with the previous ring, so every location replaces all three
            // geofences instead of adding to them.
            assertTrue(Collections.disjoint(previous, ringIds()));
            previous = ringIds();
        }
    }

    @Test
    public void geofenceEventWithoutFixRequestsUpdatesAgainAndOneWithAFixIsHandledAsALocation() throws Exception {
        // A location outside the office builds a ring of three geofences around it, whose
        // PendingIntents can then be fired.
        host.sendFix(Host.fix(52.53, 13.404954, 20, 0));
        host.await("geofence ring", () -> ringIds().size() == 3);
        PendingIntent updates = fused.getRegisteredPendingIntent();
        // Kept by reference: registering again puts a new request object under the same
        // PendingIntent, so a different reference shows updates were requested again.
        LocationRequest before = fused.getRegisteredRequest(updates);
        String id = ringIds().get(0);

        // A geofence event with a null location carries no position, so the SDK schedules job
        // 123122233, which asks for location updates again.
        geofencing.getPendingIntent(id).send(host.app, 0,
                GeofencingEvent.createIntent(Geofence.GEOFENCE_TRANSITION_ENTER, Collections.singletonList(id), null));
        host.await("geofence job", () -> host.pendingJob(123122233) != null);
        host.runJob(LocationJob.class, 123122233);
        host.await("updates requested again", () -> fused.getRegisteredRequest(updates) != null
                && fused.getRegisteredRequest(updates) != before);

        // The current first id is read again, since the ring may have changed after the job ran.
        String next = ringIds().get(0);
        geofencing.getPendingIntent(next).send(host.app, 0,
                GeofencingEvent.createIntent(Geofence.GEOFENCE_TRANSITION_EXIT, Collections.singletonList(next),
                        Host.fix(52.520008, 13.404954, 20, 0)));
        host.await("location job", () -> host.pendingJob(123122232) != null);
        host.runJob(LocationJob.class, 123122232);
        assertEquals("Office area [office]", describe(detected()));
    }

    private Collection<AldeRixBeacon> detected() {
        AtomicReference<Collection<AldeRixBeacon>> beacons = new AtomicReference<>();
        // getDetectedBeacons answers through a callback, possibly on another thread; the
        // AtomicReference hands the result over and the await waits for it.
        sdk.getBeaconsManager().getDetectedBeacons(beacons::set);
        host.await("detected beacons", () -> beacons.get() != null);
        return beacons.get();
    }

    private static String describe(Collection<AldeRixBeacon> beacons) {
        // Formats as "name [tags]" joined by ", ", so an empty collection gives "", which the
        // tests use to mean nothing detected.
        return beacons.stream().map(b -> b.getName() + " " + Arrays.toString(b.getTags()))
                .collect(Collectors.joining(", "));
    }

    private List<String> ringIds() {
        return geofencing.getRegisteredGeofences().stream().map(Geofence::getRequestId).collect(Collectors.toList());
    }
}
