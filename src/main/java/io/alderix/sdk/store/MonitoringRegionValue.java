/*
 * Stores monitoring regions as an array with duplicates removed on save.
 */
package io.alderix.sdk.store;

import io.alderix.sdk.model.impl.MonitoringRegion;
import io.alderix.sdk.storage.StorageProvider;

import java.util.Collection;
import java.util.HashSet;

public class MonitoringRegionValue extends ArrayValue<MonitoringRegion> {
	public MonitoringRegionValue(StorageProvider provider) {
		super(provider, MonitoringRegion[].class, MonitoringRegion.class);
	}

	@Override
	public void setList(Collection<MonitoringRegion> regions) {
		// The HashSet copy drops duplicates by equals/hashCode and does not keep order.
		super.setList(new HashSet<>(regions));
	}
}
