/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package mobi.rennovik.eraser;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "mobi.rennovik.eraserpro.permission.C2D_MESSAGE";
    }
}
