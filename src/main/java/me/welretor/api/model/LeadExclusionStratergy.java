package me.welretor.api.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a Lead's local bookkeeping out of the JSON sent to the server: the sync flags, retry count
 * and next-try stamp. The temporary id is sent, so that the server knows a lead it already has.
 */
public class LeadExclusionStratergy implements ExclusionStrategy {

    private static final Set<String> LOCAL_FIELDS = new HashSet<String>(Arrays.asList(
            "isSynced", "isSyncing", "tryNextStamp", "numberOFRetries"));

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getDeclaringClass() == Lead.class && LOCAL_FIELDS.contains(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
