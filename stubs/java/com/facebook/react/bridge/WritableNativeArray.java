/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react.bridge;

import java.util.ArrayList;

/** A JavaScript array, kept as a plain Java list. */
public class WritableNativeArray extends ArrayList<Object> implements WritableArray {

    @Override
    public void pushNull() {
        add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        add(value);
    }

    @Override
    public void pushDouble(double value) {
        add(value);
    }

    @Override
    public void pushInt(int value) {
        add(value);
    }

    @Override
    public void pushString(String value) {
        add(value);
    }

    @Override
    public void pushArray(WritableArray array) {
        add(array);
    }

    @Override
    public void pushMap(WritableMap map) {
        add(map);
    }
}
