/*
 * Adapts a stored T[] to Collection access: reads wrap the array, or return an empty list when
 * nothing is stored, and writes copy a collection into a new array created at runtime from
 * elementType.
 */
package io.alderix.sdk.store;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import io.alderix.sdk.storage.StorageProvider;

public class ArrayValue<T> extends DomainValue<T[]> {
    private Class<T> elementType;

    public ArrayValue(StorageProvider provider, Class<T[]> arrayType, Class<T> elementType) {
        super(provider, arrayType);
        this.elementType = elementType;
    }

    protected Collection<T> fetchList(boolean force) {
        T[] array = super.fetch(force);
        if (array != null) {
            // Arrays.asList returns a fixed-size view, so add or remove on this collection throws.
            return Arrays.asList(array);
        } else {
            return new ArrayList<>();
        }
    }

    public Collection<T> getList() {
        return fetchList(false);
    }

    public Collection<T> reloadList() {
        return fetchList(true);
    }

    public void setList(Collection<T> values) {
        // A null collection is saved as an empty array rather than null.
        @SuppressWarnings("unchecked") T[] array = (T[]) Array.newInstance(elementType, 0);
        if (values != null) {
            array = values.toArray((T[]) Array.newInstance(elementType, values.size()));
        }
        super.save(array);
    }
}
