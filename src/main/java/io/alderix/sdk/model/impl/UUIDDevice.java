package io.alderix.sdk.model.impl;

/**
 * Body of GET /api/device/uuid: the id the backend gives this device.
 */
public class UUIDDevice {

  private String uuid;

  public String getUuid() {
    return uuid;
  }
}
