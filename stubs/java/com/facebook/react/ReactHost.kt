/* Stand-in for React Native (its bridge and JS engine are native libraries that cannot load on the JVM): see README. */
package com.facebook.react

/** The new architecture's host; this app keeps the old one, so nothing is asked of it. */
interface ReactHost
