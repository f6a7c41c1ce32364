/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package me.welretor;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "me.welretor.fourgworld.permission.C2D_MESSAGE";
    }
}
