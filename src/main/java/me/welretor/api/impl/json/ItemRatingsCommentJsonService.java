/*
 * Binds the item-ratings comment base service to the "json" service type without adding any
 * parsers.
 */
package me.welretor.api.impl.json;

import me.welretor.api.impl.base.ItemRatingsCommentBaseService;

public class ItemRatingsCommentJsonService extends ItemRatingsCommentBaseService {
    public ItemRatingsCommentJsonService() {
        super("json");
    }
}
