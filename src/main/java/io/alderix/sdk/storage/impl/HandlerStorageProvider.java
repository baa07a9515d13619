/*
 * Runs all storage work on one background HandlerThread: every operation posts a Runnable, so the
 * storages and values maps are touched only on that thread and tasks run in posting order.
 * register creates one FileStorage per domain name under the app's files directory and fills an
 * in-memory cache from it. store updates the cache and then writes to the file. load answers from
 * the cache unless force rereads the file. Callbacks are invoked on the handler thread, not on the
 * caller's thread.
 */
package io.alderix.sdk.storage.impl;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import io.alderix.sdk.storage.DomainStorage;
import io.alderix.sdk.storage.StorageProvider;

import java.io.File;
import java.util.HashMap;

public class HandlerStorageProvider implements StorageProvider {
	private static final String TAG = HandlerStorageProvider.class.getSimpleName();
	private Context context;
	private Handler handler;
	private HashMap<String, DomainStorage> storages;
	private HashMap<String, Object> values;

	public HandlerStorageProvider(Context context) {
		handler = createHandler();
		this.context = context;
		// The maps are built inside a posted task, and every later task queues behind it, so none
		// of them sees uninitialized maps.
		handler.post(new Runnable() {
			@Override
			public void run() {
				HandlerStorageProvider.this.values = new HashMap<>();
				HandlerStorageProvider.this.storages = new HashMap<>();
				HandlerStorageProvider.this.ensureStorageDir();
			}
		});
	}

	@Override public <T> void register(final Domain<T> domain) {
		handler.post(new Runnable() {
			@Override public void run() {
				createStorage(domain);
				cacheFromStorage(domain);
			}
		});
	}

	@Override public <T> void load(final Domain<T> domain, boolean force, final ValueCallback<T> callback) {
		loadValue(domain, force, callback);
	}

	@Override public <T> void store(final Domain<T> domain, final T value, final BooleanCallback callback) {
		handler.post(new Runnable() {
			@Override public void run() {
				DomainStorage<T> storage = storages.get(domain.getName());
				if (storage == null) {
					// The exception is raised on the handler thread, not in the caller, and the
					// callback is then never invoked.
					throw new RuntimeException("domain not registered." + domain.getName());
				}
				// The cache is updated before the write, so later unforced loads return this value
				// even if the file write fails.
				values.put(domain.getName(), value);
				boolean success = storage.write(value);
				callback.onResult(success);
			}
		});
	}

	public <T> void loadValue(final Domain<T> domain, final boolean force, final ValueCallback<T> callback) {
		handler.post(new Runnable() {
			@Override public void run() {
				DomainStorage<T> storage = storages.get(domain.getName());
				if (storage == null) {
					throw new RuntimeException("domain not registered." + domain.getName());
				}
				T value = (T) values.get(domain.getName());
				// With force the cache is bypassed and then refreshed from the file, so an empty
				// file turns the cached value into null.
				if (force) {
					value = storage.read();
					values.put(domain.getName(), value);
				}
				callback.onValue(value);
			}
		});
	}

	private void createStorage(Domain domain) {
		// Registering the same name again keeps the first FileStorage, along with the type it was
		// created with.
		if (storages.get(domain.getName()) == null) {
			File file = new File(storageDir(), domain.getName());
			FileStorage<Object> storage = new FileStorage<>(file, domain.getType());
			storages.put(domain.getName(), storage);
		}
	}

	private <T> void cacheFromStorage(Domain<T> domain) {
		// containsKey is used instead of get, so a cached null from an empty file still counts as
		// cached and is not reread.
		if (values.containsKey(domain.getName())) {
			return;
		}
		Object value = storages.get(domain.getName()).read();
		values.put(domain.getName(), value);
	}

	private void ensureStorageDir() {
		File dir = storageDir();
		if (!dir.exists()) {
			boolean wasCreated = dir.mkdirs();
			if (wasCreated) {
				Log.d(TAG, "Alderix storage dir created at:" + dir);
			} else {
				Log.e(TAG, "Failed to create Alderix storage dir at:" + dir);
			}
		}
	}

	private File storageDir() {
		return new File(context.getFilesDir(), "alderix_storage");
	}

	private static Handler createHandler() {
		HandlerThread handlerThread = new HandlerThread("io.alderix.sdk.storage.handler");
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		return new Handler(looper);
	}
}
