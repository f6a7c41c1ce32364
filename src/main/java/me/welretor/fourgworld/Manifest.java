/*
 * Holds one permission-name constant, C2D_MESSAGE, as a nested static string.
 */
package me.welretor.fourgworld;

public final class Manifest {
    public static final class permission {
		public static final String C2D_MESSAGE="me.welretor.fourgworld.permission.C2D_MESSAGE";
	}
}
