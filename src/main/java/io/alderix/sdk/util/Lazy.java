/*
 * Creates a value on the first get and caches it in an AtomicReference.
 */
package io.alderix.sdk.util;

import java.util.concurrent.atomic.AtomicReference;

public class Lazy<T> {
    private AtomicReference<T> value = new AtomicReference<>(null);
    private Factory<T> factory;

    public Lazy(Factory<T> factory) {
        this.factory = factory;
    }

    public T get() {
        T result = value.get();
        if (result == null) {
            result = factory.create();
            // If two threads race, the factory may run twice, but only the first stored value is
            // returned to both. A null result is never cached, so the factory runs again on the
            // next call.
            if (!value.compareAndSet(null, result)) {
                result = value.get();
            }
        }
        return result;
    }

    public interface Factory<T> {
        T create();
    }
}
