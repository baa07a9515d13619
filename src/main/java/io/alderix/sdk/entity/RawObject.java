/*
 * Converts a stored object back into its plain form for repository find methods.
 */
package io.alderix.sdk.entity;

public interface RawObject<K> {
    K getRawObject();
}
