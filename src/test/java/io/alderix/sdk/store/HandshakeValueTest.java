/*
 * Checks HandshakeValue.pairHandshakes. It merges a check-in with a checkout of the same beacon
 * only when the checkout comes strictly later and no other check-in of that beacon lies in
 * between. The merged record keeps the check-in's rssi. Anything left unmatched stays a separate
 * record, in input order.
 */
package io.alderix.sdk.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.alderix.sdk.model.impl.Handshake;
import io.alderix.sdk.storage.impl.HandlerStorageProvider;

@RunWith(RobolectricTestRunner.class)
public class HandshakeValueTest {

    private static final UUID A = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

    private final HandshakeValue store = new HandshakeValue(new HandlerStorageProvider(RuntimeEnvironment.getApplication()));

    /**
     * Argument order is UUID, major, minor, rssi, check-in time, checkout time, flag; a check-in
     * has rssi -60 and no checkout time.
     */
    private static Handshake in(int minor, long at) {
        return new Handshake(A, 100, minor, -60, at, null, false);
    }

    /**
     * A checkout has rssi 0 and no check-in time, so a merged record showing -60 proves the
     * check-in's rssi was kept.
     */
    private static Handshake out(int minor, long at) {
        return new Handshake(A, 100, minor, 0, null, at, false);
    }

    @Test
    public void checkinJoinsTheLaterCheckoutOfTheSameBeacon() {
        // Three inputs give two records: minor 1's check-in at 1000 is joined with its checkout at
        // 5000, and minor 2 stays open.
        List<Handshake> paired = store.pairHandshakes(Arrays.asList(in(1, 1000), in(2, 1500), out(1, 5000)));

        assertEquals(2, paired.size());
        assertEquals(Long.valueOf(1000), paired.get(0).getCheckinAt());
        assertEquals(Long.valueOf(5000), paired.get(0).getCheckoutAt());
        assertEquals(-60, paired.get(0).getRssi());
        // another beacon's check-in stays open
        assertEquals(2, paired.get(1).getMinor());
        assertNull(paired.get(1).getCheckoutAt());
    }

    @Test
    public void checkoutIsNotJoinedAcrossAReCheckin() {
        // The checkout at 5000 joins the nearer check-in at 3000; the one at 1000 stays open.
        List<Handshake> paired = store.pairHandshakes(Arrays.asList(in(1, 1000), in(1, 3000), out(1, 5000)));

        assertEquals(2, paired.size());
        assertNull(paired.get(0).getCheckoutAt());
        assertEquals(Long.valueOf(3000), paired.get(1).getCheckinAt());
        assertEquals(Long.valueOf(5000), paired.get(1).getCheckoutAt());
    }

    @Test
    public void checkoutAtTheSameTimeAsTheCheckinIsNotJoined() {
        // Check-in and checkout both at 1000 are not joined, so a checkout must be strictly later
        // than its check-in.
        List<Handshake> paired = store.pairHandshakes(Arrays.asList(in(1, 1000), out(1, 1000)));

        assertEquals(2, paired.size());
        assertNull(paired.get(0).getCheckoutAt());
        // The unjoined checkout stays its own record with no check-in time.
        assertNull(paired.get(1).getCheckinAt());
    }
}
