/*
 * Reads handshakes in creation order and merges separate checkin and checkout records of the same
 * beacon into single visits. findAll gives the ordered list that mergeHandshakes expects, and
 * mergeHandshakes uses lookForNextCheckoutHandShakeOf to find each checkin's partner. Merging only
 * builds new objects in memory; it writes nothing back to Realm.
 */
package io.alderix.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class HandshakeRepository extends BaseRepository<HandshakeRealm, Handshake> {

    @Override
    public List<Handshake> findAll() {
        // Sorting ascending by createdAt gives mergeHandshakes the order it needs to pair each
        // checkin with a later checkout.
        List<HandshakeRealm> entities = getRealm().where(HandshakeRealm.class).findAllSorted("createdAt");
        List<Handshake> rawObjects = new ArrayList<Handshake>(entities.size());
        for (HandshakeRealm entity : entities) {
            rawObjects.add(entity.getRawObject());
        }
        return rawObjects;
    }

    /**
     * Example with input [A checkin 100 beacon 1/2, B checkin 150 beacon 3/4, C checkout 200
     * beacon 1/2]: A pairs with C, giving [A+C with checkin 100 and checkout 200, B]. Handshakes
     * with no partner pass through unchanged.
     */
    public List<Handshake> mergeHandshakes(List<Handshake> sortedHandshakes) {
        List<Handshake> mergedHandshakes = new ArrayList<>();
        // The working copy is consumed from the front, so the caller's list is left as it was.
        List<Handshake> handshakes = new ArrayList<>(sortedHandshakes);
        while(handshakes.size() > 0) {
            Handshake handshake = handshakes.get(0);
            handshakes.remove(0);
            // Only records with no checkout look for a partner; records that already have one are
            // added as they are.
            if (handshake.getCheckoutAt() == null) {
                Handshake nextCheckoutHandShakeOfBeacon = lookForNextCheckoutHandShakeOf(handshake, handshakes);
                if (nextCheckoutHandShakeOfBeacon != null) {
                    // The matched checkout is removed so it is not added later as a separate
                    // record.
                    handshakes.remove(nextCheckoutHandShakeOfBeacon);
                    handshake = new Handshake(handshake, nextCheckoutHandShakeOfBeacon);
                }
            }
            mergedHandshakes.add(handshake);
        }
        return mergedHandshakes;
    }


    /**
     * Scans forward for a checkout-only record of the same major and minor whose checkout comes
     * after the checkin. A later checkin of that beacon ends the search with null, so a checkout
     * is never paired across a newer visit.
     */
    private Handshake lookForNextCheckoutHandShakeOf(Handshake checkinHandshake, List<Handshake> handshakes) {
        for (Handshake nextHandShake : handshakes) {
            if (nextHandShake.getCheckinAt() != null && nextHandShake.getMajor() == checkinHandshake.getMajor()
                    && nextHandShake.getMinor() == checkinHandshake.getMinor()
                    && nextHandShake.getCheckinAt() > checkinHandshake.getCheckinAt()) {
                // another checkin the same beacon, so it means there is no next checkout handshake of this beacon
                break;
            } else if (nextHandShake.getCheckinAt() == null
                    && nextHandShake.getMajor() == checkinHandshake.getMajor()
                    && nextHandShake.getMinor() == checkinHandshake.getMinor()
                    && nextHandShake.getCheckoutAt() > checkinHandshake.getCheckinAt()) {
                // it is a checkout handshake of the same beacon
                return nextHandShake;
            }
        }

        return null;
    }
}
