package me.welretor.api.impl.util;

/**
 * Base64 helpers for the API layer. The work is done by android.util.Base64, so the flags are its
 * flags (0 is DEFAULT).
 */
public final class Base64 {

    private Base64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
