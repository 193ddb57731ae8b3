/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
