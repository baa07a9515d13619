/*
 * Blocking wrapper over a callback-based StorageProvider for one domain, named after the runtime
 * subclass's simple name, so each subclass gets its own storage key. The constructor registers the
 * domain. fetch blocks on a latch until the provider's callback delivers the value, while save
 * hands the write to the provider and returns without waiting for the result.
 */
package io.alderix.sdk.store;

import io.alderix.sdk.storage.StorageProvider;

import java.util.concurrent.CountDownLatch;

public class DomainValue<T> {
	private static final String TAG = DomainValue.class.getSimpleName();
	private StorageProvider provider;
	private StorageProvider.Domain<T> domain;

	public DomainValue(StorageProvider provider, Class<T> type) {
		bind(provider, new StorageProvider.Domain<T>(type, getClass().getSimpleName()));
	}

	private void bind(StorageProvider provider, StorageProvider.Domain<T> domain) {
		this.provider = provider;
		this.domain = domain;
		this.provider.register(domain);
	}

	public T fetch(boolean force) {
		final CountDownLatch latch = new CountDownLatch(1);
		final Holder<T> holder = new Holder<>();
		provider.load(domain, force, new StorageProvider.ValueCallback<T>() {
			@Override
			public void onValue(T value) {
				holder.value = value;
				latch.countDown();
			}
		});
		try {
			// If interrupted, the interrupt flag is restored and the holder's current value, null
			// unless the callback already ran, is returned.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		return holder.value;
	}

	public T get() {
		return fetch(false);
	}

	static class Holder<T> {
		T value;
	}

	public void clear() {
        // Clearing stores null, so subclasses that override save apply their own null handling.
        save(null);
	}

	public void save(T value) {
		provider.store(domain, value, new StorageProvider.BooleanCallback() {
			@Override
			public void onResult(boolean success) {
			}
		});
	}
}
