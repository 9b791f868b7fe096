/*
 * Holds the app's custom permission names as string constants for use in code.
 */
package com.melvoto.mobbi;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.melvoto.mobbi.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.example.permission.MAPS_RECEIVE";
    }
}
