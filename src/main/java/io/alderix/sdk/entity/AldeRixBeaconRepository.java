/*
 * Read-only queries and bulk deletes for stored beacons, filtered on the boolean flags virtual,
 * nearby and blacklisted. Each find method runs a Realm query on the calling thread's Realm from
 * BaseRepository.getRealm() and converts every matching AldeRixBeaconRealm row into a plain
 * AldeRixBeacon list, in the order Realm returns them. The delete methods go through
 * BaseRepository.executeTransaction, so a runtime failure there is rolled back and logged rather
 * than thrown to the caller.
 */
package io.alderix.sdk.entity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * The query strings "virtual", "nearby" and "blacklisted" are Realm field names and must match the
 * fields of AldeRixBeaconRealm, or Realm throws when the query runs.
 */
public class AldeRixBeaconRepository extends BaseRepository<AldeRixBeaconRealm, AldeRixBeacon> {

    /**
     * Returns every beacon whose virtual flag equals the argument, whatever its nearby or
     * blacklisted state; an empty store gives an empty list, not null.
     */
    public List<AldeRixBeacon> findAllWithVirtualFlag(boolean virtual) {
        List<AldeRixBeaconRealm> entities = getRealm().where(AldeRixBeaconRealm.class).equalTo("virtual", virtual)
                .findAll();
        List<AldeRixBeacon> rawObjects = new ArrayList<AldeRixBeacon>(entities.size());
        for (AldeRixBeaconRealm e : entities) {
            rawObjects.add(e.getRawObject());
        }
        return rawObjects;
    }

    /**
     * Both conditions must hold: for example, nearby=true and virtual=false returns only beacons
     * that are nearby and not virtual.
     */
    public List<AldeRixBeacon> findAll(boolean nearby, boolean virtual) {
        List<AldeRixBeaconRealm> entities = getRealm().where(AldeRixBeaconRealm.class).equalTo("virtual", virtual)
                .equalTo("nearby", nearby).findAll();
        List<AldeRixBeacon> rawObjects = new ArrayList<AldeRixBeacon>(entities.size());
        for (AldeRixBeaconRealm e : entities) {
            rawObjects.add(e.getRawObject());
        }
        return rawObjects;
    }

    public List<AldeRixBeacon> findAll(boolean nearby) {
        List<AldeRixBeaconRealm> entities = getRealm().where(AldeRixBeaconRealm.class).equalTo("nearby", nearby)
                .findAll();
        List<AldeRixBeacon> rawObjects = new ArrayList<AldeRixBeacon>(entities.size());
        for (AldeRixBeaconRealm e : entities) {
            rawObjects.add(e.getRawObject());
        }
        return rawObjects;
    }

    /**
     * Only the true value of the blacklisted flag can be asked for; there is no query for
     * non-blacklisted beacons.
     */
    public List<AldeRixBeacon> findAllBlackListed() {
        List<AldeRixBeaconRealm> entities = getRealm().where(AldeRixBeaconRealm.class).equalTo("blacklisted", true)
                .findAll();
        List<AldeRixBeacon> rawObjects = new ArrayList<AldeRixBeacon>(entities.size());
        for (AldeRixBeaconRealm e : entities) {
            rawObjects.add(e.getRawObject());
        }
        return rawObjects;
    }

    public void deleteAll(final boolean nearby) {
        executeTransaction(new RealmTransaction() {
            @Override
            public void execute(Realm realm) {
                // getEntityClass() resolves to AldeRixBeaconRealm here because this class extends
                // BaseRepository with that first type argument.
                realm.where(getEntityClass()).equalTo("nearby", nearby).findAll().clear();
            }
        });
    }

    public void deleteAllBlackListed() {
        executeTransaction(new RealmTransaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(getEntityClass()).equalTo("blacklisted", true).findAll().clear();
            }
        });
    }

}
