/*
 * Pairs a tag set with a time. The beacons are copied into a HashSet, which drops duplicates,
 * while the tag set is kept as passed.
 */
package io.alderix.sdk.model;

import io.alderix.sdk.entity.AldeRixBeacon;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TagsChangedSet {
	
	private final Set<String> mSet;
	private final Set<AldeRixBeacon> mBeacons;
	private final Date mLastSeen;
	
	public TagsChangedSet(Set<String> tagSet, Date timeSeen, Collection<AldeRixBeacon> beacons) {
		mSet = tagSet;
		mLastSeen = timeSeen;
		mBeacons = new HashSet<>(beacons);
	}
	
	public Set<String> getTags() {
		return mSet;
	}
	
	public Date getLastSeen() {
		return mLastSeen;
	}
}
