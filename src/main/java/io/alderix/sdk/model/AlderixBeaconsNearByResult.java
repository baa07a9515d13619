/*
 * Compares two beacon snapshots once, at construction, and holds the outcome: the beacons that
 * appeared, the ones that disappeared, and the union of tags on each side. The constructor
 * computes both differences with substract and flattens each beacon's getTags array into a set, so
 * the getters only return precomputed values. The current and previous collections are stored by
 * reference, but the derived fields are fixed at construction and do not follow later edits to
 * them.
 */
package io.alderix.sdk.model;

import io.alderix.sdk.entity.AldeRixBeacon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AlderixBeaconsNearByResult {
	
	private final Collection<AldeRixBeacon> currentAlderixBeacons;
	private final Collection<AldeRixBeacon> previousAlderixBeacons;
	private final Collection<AldeRixBeacon> addedBeacons;
	private final Collection<AldeRixBeacon> removedBeacons;
	/**
	 * This is the union of tags over every current beacon, so duplicates across beacons collapse;
	 * tags [a, b] and [b] give {a, b}.
	 */
	private final Set<String> newTags;
	private final Set<String> oldTags;
	private final Date lastSeen;
	
	public AlderixBeaconsNearByResult(Collection<AldeRixBeacon> currentAlderixBeacons,
		Collection<AldeRixBeacon> previousAlderixBeacons) {
		
		// Both collections must be non-null, because both are copied and iterated below.
		this.currentAlderixBeacons = currentAlderixBeacons;
		this.previousAlderixBeacons = previousAlderixBeacons;
		// Added means present now but not before, and removed is the reverse. For example,
		// previous [A, B] and current [B, C] give added [C] and removed [A].
		this.addedBeacons = substract(currentAlderixBeacons, previousAlderixBeacons);
		this.removedBeacons = substract(previousAlderixBeacons, currentAlderixBeacons);
		this.newTags = new HashSet<>();
		this.oldTags = new HashSet<>();
		
		for (AldeRixBeacon newBeacon : currentAlderixBeacons) {
			newTags.addAll(Arrays.asList(newBeacon.getTags()));
		}
		
		for (AldeRixBeacon oldBeacon : previousAlderixBeacons) {
			oldTags.addAll(Arrays.asList(oldBeacon.getTags()));
		}
		
		// This records when the comparison was built, not when any beacon was actually sighted.
		lastSeen = new Date();
		
	}
	
	/**
	 * Set difference based on AldeRixBeacon.equals; removeAll drops every equal copy. Example:
	 * source [A, B, B], toRemove [B] gives [A].
	 */
	private Collection<AldeRixBeacon> substract(Collection<AldeRixBeacon> source, Collection<AldeRixBeacon> toRemove) {
		Collection<AldeRixBeacon> col = new ArrayList<>();
		col.addAll(source);
		col.removeAll(toRemove);
		return col;
	}
	
	public Collection<AldeRixBeacon> getCurrentAlderixBeacons() {
		return currentAlderixBeacons;
	}
	
	public Collection<AldeRixBeacon> getPreviousAlderixBeacons() {
		return previousAlderixBeacons;
	}
	
	public Collection<AldeRixBeacon> getAddedBeacons() {
		return addedBeacons;
	}
	
	public Collection<AldeRixBeacon> getRemovedBeacons() {
		return removedBeacons;
	}
	
	public Set<String> getNewTags() {
		return newTags;
	}
	
	public Set<String> getOldTags() {
		return oldTags;
	}
	
	/**
	 * Only the tag sets are compared, so if beacons swap but the tag union stays the same, this
	 * returns false.
	 */
	public boolean hasTagsChanged() {
		return !newTags.equals(oldTags);
	}
	
	/**
	 * This is true if any beacon entered or left, even when the tag sets are unchanged.
	 */
	public boolean hasBeaconsChanged() {
		return addedBeacons.size() > 0 || removedBeacons.size() > 0;
	}
	
	public Date getLastSeen() {
		return lastSeen;
	}
}
