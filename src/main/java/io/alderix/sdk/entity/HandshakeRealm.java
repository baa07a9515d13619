/*
 * Realm storage form of a Handshake, with id as the primary key and times kept as primitive longs.
 * getRawObject builds a new Handshake from the stored columns, turning non-positive times back
 * into null. BaseRepository.addOrUpdate writes these rows and HandshakeRepository reads them.
 */
package io.alderix.sdk.entity;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class HandshakeRealm extends RealmObject implements RawObject<Handshake> {
    /**
     * Being the primary key, id makes copyToRealmOrUpdate overwrite an existing row with the same
     * id.
     */
    @PrimaryKey
    private long id;
    private int major;
    private int minor;
    private long createdAt;
    private long checkinAt;
    private long checkoutAt;
    private boolean impliedCheckout;
    private int rssi;
    @Ignore
    Handshake rawObject;

    @Override
    public Handshake getRawObject() {
        // Any time at or below 0 becomes null, so a stored 0 from Handshake.getEntity reads back
        // as a missing checkin or checkout.
        return new Handshake(getId(), getCreatedAt(), getMajor(), getMinor(), getRssi(),
                getCheckinAt() <= 0L ? null
                        : getCheckinAt(), getCheckoutAt() <= 0L ?
                null : getCheckoutAt(), isImpliedCheckout());
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public long getCheckinAt() {
        return checkinAt;
    }

    public void setCheckinAt(long checkinAt) {
        this.checkinAt = checkinAt;
    }

    public long getCheckoutAt() {
        return checkoutAt;
    }

    public void setCheckoutAt(long checkoutAt) {
        this.checkoutAt = checkoutAt;
    }

    public boolean isImpliedCheckout() {
        return impliedCheckout;
    }

    public void setImpliedCheckout(boolean impliedCheckout) {
        this.impliedCheckout = impliedCheckout;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
