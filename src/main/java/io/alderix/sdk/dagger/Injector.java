/*
 * Keeps one app-wide Dagger ObjectGraph in a static singleton: init builds it once, inject fills
 * objects from it, and plus derives child graphs cached by key until destroy drops them.
 */
package io.alderix.sdk.dagger;

import dagger.ObjectGraph;

import java.util.HashMap;

public class Injector {
    private static Injector INSTANCE = new Injector();

    private ObjectGraph objectGraph;
    private HashMap<String, ObjectGraph> childGraph = new HashMap<String, ObjectGraph>();


    private Injector() {
    }

    public static void init(Object module) {
        init(new Object[]{module});
    }

    /**
     * A second call throws, so the root graph is built only once; init must run before inject or
     * plus.
     */
    public static void init(Object[] modules) {
        if (INSTANCE.objectGraph != null) {
            throw new RuntimeException("ObjectGraph was already initialized");
        }
        INSTANCE.objectGraph = ObjectGraph.create(modules);
    }

    public static <T> T inject(T object) {
        return (T) INSTANCE.objectGraph.inject(object);
    }

    public static ObjectGraph plus(String key, Object... module) {
        // A key already cached returns its existing graph and ignores the modules passed now.
        if (INSTANCE.childGraph.containsKey(key))
            return INSTANCE.childGraph.get(key);

        ObjectGraph g = INSTANCE.objectGraph.plus(module);
        INSTANCE.childGraph.put(key, g);
        return g;
    }

    public static void destroy(String key) {
        if (INSTANCE.childGraph.containsKey(key)) {
            INSTANCE.childGraph.remove(key);
        }
    }
}
