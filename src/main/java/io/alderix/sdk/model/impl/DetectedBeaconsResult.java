/*
 * Compares two scans of detected beacons. Both scans are copied into sets, and the constructor
 * computes at once which beacons were added or removed and the union of tags on each side. The
 * change checks then only read these precomputed values, and lastSeen records when the comparison
 * was made.
 */
package io.alderix.sdk.model.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Represents the result of the subtraction of the previous and the current beacons list
 */
public class DetectedBeaconsResult {

  private final Collection<DetectedBeacon> currentAlderixBeacons;
  private final Collection<DetectedBeacon> previousAlderixBeacons;
  private final Collection<DetectedBeacon> addedBeacons;
  private final Collection<DetectedBeacon> removedBeacons;

  private final Set<String> newTags;
  private final Set<String> oldTags;
  private final Date lastSeen;

  public DetectedBeaconsResult(Collection<DetectedBeacon> currentAlderixBeacons,
                          Collection<DetectedBeacon> previousAlderixBeacons) {
    this.currentAlderixBeacons = new HashSet<>(currentAlderixBeacons);
    this.previousAlderixBeacons = new HashSet<>(previousAlderixBeacons);
    // Beacons match by UUID, major and minor, so with current {A,B} and previous {B,C} the added
    // list is [A] and the removed list is [C].
    addedBeacons = substract(this.currentAlderixBeacons, this.previousAlderixBeacons);
    removedBeacons = substract(this.previousAlderixBeacons, this.currentAlderixBeacons);
    newTags = new HashSet<>();
    oldTags = new HashSet<>();
    for (AldeRixBeacon currentBeacon : this.currentAlderixBeacons) {
      newTags.addAll(Arrays.asList(currentBeacon.getTags()));
    }
    for (AldeRixBeacon previousBeacon : this.previousAlderixBeacons) {
      oldTags.addAll(Arrays.asList(previousBeacon.getTags()));
    }

    lastSeen = new Date();
  }

  /**
   * Copies the first collection into a list and removes every element equal to one in the second,
   * leaving both inputs unmodified.
   */
  private Collection<DetectedBeacon> substract(final Collection<DetectedBeacon> set1, final Collection<DetectedBeacon> set2) {
    Collection<DetectedBeacon> set = new ArrayList<>();
    set.addAll(set1);
    set.removeAll(set2);
    return set;
  }

  public Collection<DetectedBeacon> getCurrentAlderixBeacons() {
    return currentAlderixBeacons;
  }

  public Collection<DetectedBeacon> getPreviousAlderixBeacons() {
    return previousAlderixBeacons;
  }

  public Collection<DetectedBeacon> getAddedBeacons() {
    return addedBeacons;
  }

  public Collection<DetectedBeacon> getRemovedBeacons() {
    return removedBeacons;
  }

  public Set<String> getNewTags() {
    return newTags;
  }

  public Set<String> getOldTags() {
    return oldTags;
  }

  public boolean hasTagsChanged() {
    // Compares tag unions, so replacing a beacon with another that carries the same tags reports
    // no tag change even though hasBeaconsChanged is true.
    return !newTags.equals(oldTags);
  }

  public boolean hasBeaconsChanged() {
    return addedBeacons.size() > 0 || removedBeacons.size() > 0;
  }

  public Date getLastSeen() {
    return lastSeen;
  }
}
