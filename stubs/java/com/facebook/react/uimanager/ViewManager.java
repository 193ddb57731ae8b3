/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react.uimanager;

/** A native view for JavaScript; no package of this app has one. */
public abstract class ViewManager {
}
