/*
 * Plain record of one beacon visit event, keyed by the beacon's major and minor numbers, holding a
 * checkin time, a checkout time or both. getEntity turns it into a HandshakeRealm for storage,
 * storing a missing time as 0, and HandshakeRealm.getRawObject reverses that. The two-handshake
 * constructor is what HandshakeRepository.mergeHandshakes uses to join a checkin-only record with
 * the matching checkout-only one.
 */
package io.alderix.sdk.entity;

import java.util.UUID;

public class Handshake implements Persistable<HandshakeRealm> {
    /**
     * id and createdAt are transient, so serializers that honor the modifier send only the beacon
     * and timing fields.
     */
    private transient long id;
    private transient long createdAt;
    private int major;
    private int minor;
    private Long checkinAt;     // null if it is pure checkout
    private Long checkoutAt;    // null if it is checkin only
    private boolean impliedCheckout;
    private int rssi;

    public long getCreatedAt() {
        return createdAt;
    }

    public Handshake(long id, long createdAt, int major, int minor, int rssi, Long checkinAt, Long checkoutAt, boolean impliedCheckout) {
        this.id = id;
        this.createdAt = createdAt;
        this.major = major;
        this.minor = minor;
        this.checkinAt = checkinAt;
        this.checkoutAt = checkoutAt;
        this.impliedCheckout = impliedCheckout;
        this.rssi = rssi;
    }

    public Handshake(int major, int minor, int rssi, Long checkinAt, Long checkoutAt, boolean impliedCheckout) {
        // id is the high 64 bits of a random UUID and createdAt is the current wall-clock time in
        // milliseconds.
        this(UUID.randomUUID().getMostSignificantBits(), System.currentTimeMillis(), major, minor, rssi, checkinAt,
                checkoutAt, impliedCheckout);
    }

    // presuming the two handshakes are checkin handshake and checkout handshake of a visit of a beacon
    public Handshake(Handshake checkinHandshake, Handshake checkoutHandshake) {
        // The result keeps the checkin record's id, createdAt, major, minor, rssi and checkinAt,
        // and takes checkoutAt and impliedCheckout from the checkout record.
        this(checkinHandshake.getId(), checkinHandshake.getCreatedAt(), checkinHandshake.getMajor(),
                checkinHandshake.getMinor(), checkinHandshake.getRssi(), checkinHandshake.getCheckinAt(),
                checkoutHandshake.getCheckoutAt(), checkoutHandshake.isImpliedCheckout());
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public Long getCheckinAt() {
        return checkinAt;
    }

    public Long getCheckoutAt() {
        return checkoutAt;
    }

    public boolean isImpliedCheckout() {
        return impliedCheckout;
    }

    public long getId() {
        return id;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public HandshakeRealm getEntity() {
        HandshakeRealm entity = new HandshakeRealm();
        entity.setId(getId());
        entity.setCreatedAt(getCreatedAt());
        entity.setMajor(getMajor());
        entity.setMinor(getMinor());
        // The Realm field is a primitive long, so null is stored as 0; for example checkinAt null
        // becomes 0 here and reads back as null.
        entity.setCheckinAt(getCheckinAt() == null ? 0L
                : getCheckinAt());
        entity.setCheckoutAt(getCheckoutAt() == null ? 0L
                : getCheckoutAt());
        entity.setImpliedCheckout(isImpliedCheckout());
        entity.setRssi(getRssi());
        return entity;
    }
}
