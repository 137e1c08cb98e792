/*
 * Holds the full name of the app's C2D_MESSAGE permission as a constant for code to reference.
 */
package com.dalvitra.ravirajm.dishnaryuser;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalvitra.ravirajm.dishnaryuser.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
