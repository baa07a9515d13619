/*
 * Holds a tag set, a last-seen date and a set of beacons, all fixed at construction because the
 * fields are final.
 */
package io.alderix.sdk.model;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TagsChangeSet {

  private final Set<String> mSet;
  private final Date mLastSeen;
  private final Set<io.alderix.sdk.model.impl.AldeRixBeacon> mBeacons;

  /**
   * Empty tag and beacon sets with a null date, so callers of getLastSeen must handle null.
   */
  public TagsChangeSet() {
    this(new HashSet<String>(), null, new HashSet<io.alderix.sdk.model.impl.AldeRixBeacon>());
  }

  public TagsChangeSet(Set<String> tags, Date lastSeen,
      Collection<? extends io.alderix.sdk.model.impl.AldeRixBeacon> beacons) {
    this.mSet = tags;
    this.mLastSeen = lastSeen;
    // Beacons are copied into a new set and deduplicated by beacon equality, while the tag set is
    // kept by reference.
    mBeacons = new HashSet<>(beacons);
  }

  public Set<String> getTags() {
    return mSet;
  }

  public Date getLastSeen() {
    return mLastSeen;
  }

}
