/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
    val reactHost: ReactHost
}
