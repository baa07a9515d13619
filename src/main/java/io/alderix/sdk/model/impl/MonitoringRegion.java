package io.alderix.sdk.model.impl;

/**
 * A BLE region to scan for, keyed by proximity UUID only. Equal by uuid, so a set holds each UUID
 * once.
 */
public class MonitoringRegion {

  private String uuid;

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MonitoringRegion that = (MonitoringRegion) o;
    return uuid != null ? uuid.equals(that.uuid) : that.uuid == null;
  }

  @Override
  public int hashCode() {
    return uuid != null ? uuid.hashCode() : 0;
  }
}
