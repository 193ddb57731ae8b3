/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);
}
