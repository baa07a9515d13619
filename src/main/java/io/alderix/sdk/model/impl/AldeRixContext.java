/*
 * Bundles SDK configuration and per-device state around two SharedPreferences stores. The API URL,
 * the offline handshake limit and the active-beacon cache time are read once from the normal store
 * at construction and fall back to the defaults, so later preference changes need a new instance.
 * Device id, fingerprint, enabled state and metadata hash live in the secure store and are read or
 * written on each call, and commit writes them synchronously. getHeaders builds request headers
 * from the current API key.
 */
package io.alderix.sdk.model.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.alderix.sdk.R;

import java.util.HashMap;

public class AldeRixContext {

  public final static String TAG = AldeRixContext.class.getSimpleName();

  public final static String DEFAULT_BASE_URL = "https://app.beacon-service.example";
  public final static int DEFAULT_MAXIMUM_OFFLINE_HANDSHAKE = 500;
  /**
   * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, which still fits in an int before
   * it is widened to long.
   */
  public final static long DEFAULT_ALDERIX_ACTIVE_BEACONS_CACHE_TIME = 24 * 60 * 60 * 1000;

  private String apiKey;
  private final String apiURL;
  private final String version;
  private final int maxOfflineHandshake;
  private final long activeBeaconCacheTime;
  private Context context;
  SharedPreferences securePreference;
  SharedPreferences normalPreference;

  /**
   * The context and normalPreference are both dereferenced here, so neither may be null.
   */
  public AldeRixContext(Context context, String apiKey, SharedPreferences securePreference, SharedPreferences normalPreference) {
    this.context = context;
    this.securePreference = securePreference;
    this.normalPreference = normalPreference;
    this.apiKey = apiKey;
    this.version = "3.1.0-Build50-master.cda781f7178";
    this.apiURL = normalPreference.getString(context.getString(R.string.alderix_url_key), DEFAULT_BASE_URL);
    this.maxOfflineHandshake = normalPreference.getInt(context.getString(R.string.alderix_max_offline_handshake_key), DEFAULT_MAXIMUM_OFFLINE_HANDSHAKE);
    this.activeBeaconCacheTime = normalPreference.getLong(context.getString(R.string.alderix_active_beacons_cache_time_key), DEFAULT_ALDERIX_ACTIVE_BEACONS_CACHE_TIME);
  }

  public String getApiKey() {
    return apiKey;
  }

  public String getApiURL() {
    return apiURL;
  }

  public int getMaxOfflineHandshake() {
    return maxOfflineHandshake;
  }

  public Context getApplicationContext() {
    return context;
  }

  /**
   * Builds a fresh map on each call, so a key replaced through flushApiKey appears in the
   * Authorization header of the next request.
   */
  public HashMap<String, String> getHeaders() {
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Authorization", "Bearer " + apiKey);
    headers.put("Content-Type", "application/json");
    headers.put("Accept", "application/json");
    headers.put("X-AldeRix-SDKPlatform", "android");
    headers.put("X-AldeRix-SDKVersion", version);
    return headers;
  }

  public void flushApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  /**
   * Returns null until saveDeviceId has stored a value.
   */
  public String getDeviceId() {
    String deviceIdKey = context.getString(R.string.alderix_device_id_key);
    return securePreference.getString(deviceIdKey, null);
  }

  public void saveDeviceId(String deviceId) {
    String deviceIdKey = context.getString(R.string.alderix_device_id_key);
    // The first write wins: once a device id is stored, later calls leave it unchanged even if the
    // new value differs.
    String saveDeviceID = securePreference.getString(deviceIdKey, null);

    if(saveDeviceID != null) {
      Log.d(TAG, "Device ID already registered nothing saved");
      return;
    }

    Log.d(TAG, "Saving Device ID " + deviceId);
    SharedPreferences.Editor editor = securePreference.edit();
    editor.putString(deviceIdKey, deviceId);
    editor.commit();
  }

  public String getFingerPrint() {
    String fingerPrintKey = context.getString(R.string.alderix_finger_print_key);
    return securePreference.getString(fingerPrintKey, null);
  }

  public void setFingerPrint(String fingerPrint) {
    SharedPreferences.Editor editor = securePreference.edit();
    editor.putString(context.getString(R.string.alderix_finger_print_key), fingerPrint);
    editor.commit();
  }

  public boolean isSDKStarted() {
    // Defaults to true, so a device with no stored state counts as started until setEnabled(false)
    // is called.
    return securePreference.getBoolean(context.getString(R.string.alderix_sdk_state_key), true);
  }

  public void setEnabled(boolean enabled) {
    SharedPreferences.Editor editor = securePreference.edit();
    editor.putBoolean(context.getString(R.string.alderix_sdk_state_key), enabled);
    editor.commit();
  }

  /**
   * Returns null until setMetaDataHash has stored a value.
   */
  public String getMedataDataHash() {
    String metadataHashKey = context.getString(R.string.alderix_metatadata_hash_key);
    return securePreference.getString(metadataHashKey, null);
  }

  public void setMetaDataHash(String metadataHash) {
    SharedPreferences.Editor editor = securePreference.edit();
    editor.putString(context.getString(R.string.alderix_metatadata_hash_key), metadataHash);
    editor.commit();
  }

  public long getActiveBeaconCacheTime() {
    return activeBeaconCacheTime;
  }
}
