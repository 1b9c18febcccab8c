/*
 * Holds the app's C2D_MESSAGE permission name as a code constant.
 */
package com.LandaNo;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.LandaNo.permission.C2D_MESSAGE";
    }
}
