/*
 * Keeps the AlderixBeaconActive state non-null in both directions: a null save is stored as a new
 * default object, and a null read is replaced by one.
 */
package io.alderix.sdk.store;

import io.alderix.sdk.model.impl.AlderixBeaconActive;
import io.alderix.sdk.storage.StorageProvider;

public class AlderixBeaconActiveValue extends DomainValue<AlderixBeaconActive> {
	public AlderixBeaconActiveValue(StorageProvider provider) {
		super(provider, AlderixBeaconActive.class);
	}

	public void setActive(AlderixBeaconActive active) {
		if (active == null) {
			active = new AlderixBeaconActive();
		}
		super.save(active);
	}

	public AlderixBeaconActive fetchActive(boolean force) {
		AlderixBeaconActive active = super.fetch(force);
		if (active == null) {
			active = new AlderixBeaconActive();
		}
		return active;
	}

	/**
	 * The base save and fetch are routed here so that callers of either API get the null
	 * substitution; setActive and fetchActive call super, which avoids recursion.
	 */
	@Override
	public void save(AlderixBeaconActive active) {
		setActive(active);
	}

	@Override
	public AlderixBeaconActive fetch(boolean force) {
		return fetchActive(force);
	}
}
