/*
 * Repeats the same permission constant so this package can reference it.
 */
package timber.log;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.evtetec.clubpenguinremix_goo.permission.C2D_MESSAGE";
    }
}
