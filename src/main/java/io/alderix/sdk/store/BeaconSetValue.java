/*
 * Stores detected beacons with duplicates removed and filters them by their geofence flag.
 */
package io.alderix.sdk.store;

import android.support.annotation.NonNull;

import io.alderix.sdk.model.impl.DetectedBeacon;
import io.alderix.sdk.storage.StorageProvider;

import java.util.Collection;
import java.util.HashSet;

public class BeaconSetValue extends ArrayValue<DetectedBeacon> {
	public BeaconSetValue(StorageProvider provider) {
		super(provider, DetectedBeacon[].class, DetectedBeacon.class);
	}

	@Override
	public void setList(Collection<DetectedBeacon> beacons) {
		// Copying through a HashSet drops duplicates by equals/hashCode and does not keep order; a
		// null argument throws at this copy.
		super.setList(new HashSet<>(beacons));
	}

	/**
	 * Reads the cached list without a forced reload and returns a new set, e.g. true keeps only
	 * beacons whose isGeofence() is true.
	 */
	public Collection<DetectedBeacon> getByGeofence(boolean geofence) {
		return filterByGeofence(geofence, getList());
	}

	@NonNull
	private Collection<DetectedBeacon> filterByGeofence(boolean geofence, Collection<DetectedBeacon> beacons) {
		HashSet<DetectedBeacon> result = new HashSet<>();
		for (DetectedBeacon beacon : beacons) {
			if (beacon.isGeofence() == geofence) {
				result.add(beacon);
			}
		}
		return result;
	}
}
