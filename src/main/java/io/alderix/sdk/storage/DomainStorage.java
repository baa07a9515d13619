/*
 * Contract for reading and writing one stored value of type T.
 */
package io.alderix.sdk.storage;

public interface DomainStorage<T> {
	boolean write(T value);
	T read();
}
