/*
 * Holds one permission name string as a constant for this package.
 */
package com.evtetec.cpiswrvefirebase;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.evtetec.clubpenguinremix_goo.permission.C2D_MESSAGE";
    }
}
