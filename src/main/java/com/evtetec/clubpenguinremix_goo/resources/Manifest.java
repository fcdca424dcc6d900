/*
 * Holds one permission-name constant, C2D_MESSAGE, for code in this resources package.
 */
package com.evtetec.clubpenguinremix_goo.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.evtetec.clubpenguinremix.permission.C2D_MESSAGE";
    }
}
