/*
 * Two compile-time boolean constants, inlined by the compiler wherever they are read.
 */
package com.elterel.log;

public final class Logging {
    public static final boolean ACTIVITY_LIFECYCLE = false;

    public static final boolean ANALYTICS = true;
}
