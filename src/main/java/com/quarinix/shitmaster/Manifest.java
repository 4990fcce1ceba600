/*
 * Holds one permission name string as a constant, nested under permission.
 */
package com.quarinix.shitmaster;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.quarinix.shitmaster.permission.MAPS_RECEIVE";
    }
}
