package me.welretor.api.model;

/**
 * Equality helper for the models' equals methods.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not, otherwise
     * a.equals(b) decides.
     */
    public static boolean isEqual(Object a, Object b) {
        return org.apache.commons.lang.ObjectUtils.equals(a, b);
    }
}
