/*
 * Callback-based storage contract in which each value is identified by a Domain that pairs its
 * class with a name; the domain is registered, then values are stored with a success result or
 * loaded, optionally forcing a fresh read.
 */
package io.alderix.sdk.storage;

public interface StorageProvider {
	<T> void register(Domain<T> domain);

	<T> void store(Domain<T> domain, T value, BooleanCallback callback);

	<T> void load(Domain<T> domain, boolean force, ValueCallback<T> callback);

	interface BooleanCallback {
		void onResult(boolean success);
	}
	interface ValueCallback<T> {
		void onValue(T value);
	}

	class Domain<T> {
		private Class<T> type;
		private String name;

		public Domain(Class<T> type, String name) {
			this.type = type;
			this.name = name;
		}

		public Class<T> getType() {
			return type;
		}
		public String getName() {
			return name;
		}
	}
}
