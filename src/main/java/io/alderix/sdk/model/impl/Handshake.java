/*
 * Records a beacon visit as a check-in time, a check-out time or both, together with UUID, major,
 * minor, signal strength and whether the check-out was implied. The fields carry Gson annotations,
 * and Gson skips the transient createdAt, which holds the local creation time in milliseconds. The
 * two-argument constructor combines a check-in record with a later check-out record into a single
 * record.
 */
package io.alderix.sdk.model.impl;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

public class Handshake  {

  @SerializedName("uuid")
  private UUID uuid;
  private int major;
  private int minor;
  /**
   * Boxed so that a missing check-in or check-out time can be null.
   */
  private Long checkinAt;
  private Long checkoutAt;
  private int rssi;
  private boolean impliedCheckout;
  private transient long createdAt; // excluded from JSON serialization

  public long getCreatedAt() {
    return createdAt;
  }

  public Handshake(long createdAt, UUID uuid, int major, int minor, int rssi, Long checkinAt, Long checkoutAt, boolean impliedCheckout) {
    this.createdAt = createdAt;
    this.major = major;
    this.minor = minor;
    this.checkinAt = checkinAt;
    this.checkoutAt = checkoutAt;
    this.impliedCheckout = impliedCheckout;
    this.rssi = rssi;
    this.uuid = uuid;
  }

  public Handshake(UUID uuid, int major, int minor, int rssi, Long checkinAt, Long checkoutAt, boolean impliedCheckout) {
    this(System.currentTimeMillis(), uuid, major, minor, rssi, checkinAt, checkoutAt, impliedCheckout);
  }

  /**
   * UUID, major, minor, rssi, check-in time and createdAt come from the first record, while the
   * check-out time and the implied flag come from the second; neither argument may be null.
   */
  public Handshake(Handshake handshakeCheckin, Handshake handshakeCheckout) {
    this(handshakeCheckin.getCreatedAt(), handshakeCheckin.getUuid(),
        handshakeCheckin.getMajor(), handshakeCheckin.getMinor(),
        handshakeCheckin.getRssi(), handshakeCheckin.getCheckinAt(),
        handshakeCheckout.getCheckoutAt(), handshakeCheckout.isImpliedCheckout());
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
  public int getRssi() {
    return rssi;
  }

  public UUID getUuid() {
    return uuid;
  }


  @Override
  public String toString() {
    // lastSeenSince is the visit length in seconds when both times are set, so a check-in of 1000
    // and a check-out of 4000 give 3.0; otherwise it prints a dash.
    return "Handshake{" +
        "uuid=" + uuid +
        ", major=" + major +
        ", minor=" + minor +
        ", checkinAt=" + checkinAt +
        ", checkoutAt=" + checkoutAt +
        ", lastSeenSince=" + (checkinAt != null && checkoutAt != null ? (checkoutAt - checkinAt) / 1000.0: "-") +
        ", checkinAtDate=" + (checkinAt == null ? "null": new Date(checkinAt)) +
        ", checkoutAttDate=" + (checkoutAt == null ? "null": new Date(checkoutAt)) +
        ", rssi=" + rssi +
        ", impliedCheckout=" + impliedCheckout +
        ", createdAt=" + createdAt +
        '}';
  }
}
