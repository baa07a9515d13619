/*
 * Converts a plain object into its RealmObject form so BaseRepository can store it.
 */
package io.alderix.sdk.entity;

import io.realm.RealmObject;

public interface Persistable<T extends RealmObject> {
    T getEntity();
}
