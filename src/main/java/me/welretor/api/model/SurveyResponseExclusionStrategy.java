package me.welretor.api.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

/**
 * Leaves the item id out of a survey answer that is not about an item (a global survey), so the
 * server does not get an ItemId of 0.
 */
public class SurveyResponseExclusionStrategy implements ExclusionStrategy {

    private static final String ITEM_ID_FIELD = "ItemId";

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getDeclaringClass() == SurveyResponse.class && ITEM_ID_FIELD.equals(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
