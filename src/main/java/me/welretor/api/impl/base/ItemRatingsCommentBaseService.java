/*
 * Derives, from a service type, the item ratings comment base path and a GET_ALL_IN_APPLICATION
 * template whose %s takes an application identifier; the interface methods are left to subclasses.
 */
package me.welretor.api.impl.base;

import me.welretor.api.services.IItemRatingsCommentService;

public abstract class ItemRatingsCommentBaseService extends BaseService implements IItemRatingsCommentService {
	private final String ITEM_RATINGS_COMMENT_SERVICE_URL;
	public final String GET_ALL_IN_APPLICATION;

	public ItemRatingsCommentBaseService(String serviceType) {
		super();
		ITEM_RATINGS_COMMENT_SERVICE_URL = "itemratingscomment.svc/rest/" + serviceType + "/itemratingscomment";
		GET_ALL_IN_APPLICATION = ITEM_RATINGS_COMMENT_SERVICE_URL + "/ApplicationId/%s";
	}
}
