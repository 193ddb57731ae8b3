/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    /** Fabric belongs to the new architecture, which this app does not load. */
    val fabricEnabled: Boolean = false
}
