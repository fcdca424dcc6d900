package com.renrarix.unityplugins.permissiongranter;

public final class Manifest {
    public static final class permission {
        /**
         * Same permission string as the other Manifest classes; keep them identical.
         */
        public static final String C2D_MESSAGE = "com.evtetec.clubpenguinremix.permission.C2D_MESSAGE";
    }
}
