/*
 * Plugs JSON implementations into ServiceProvider: each factory method constructs a new JSON
 * service of the base type that the provider declares. The class keeps no state of its own.
 * Changing which concrete service a factory returns changes the wire format only for that one
 * service.
 */
package me.welretor.api.impl.json;

import me.welretor.api.RequestExecutor;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ActivityFeedBaseService;
import me.welretor.api.impl.base.AdminBaseService;
import me.welretor.api.impl.base.CheckinsBaseService;
import me.welretor.api.impl.base.ItemRatingsBaseService;
import me.welretor.api.impl.base.ItemRatingsCommentBaseService;
import me.welretor.api.impl.base.ItemsBaseService;
import me.welretor.api.impl.base.LeadBaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.base.SubjectsBaseService;
import me.welretor.api.impl.base.SurveyBaseService;
import me.welretor.api.impl.base.TopicsBaseService;
import me.welretor.api.impl.base.UsersBaseService;
import me.welretor.api.model.v2.services.AdminV2Service;

public class JsonServiceProvider extends ServiceProvider {
	/**
	 * The request executor and service info are handed straight to ServiceProvider.
	 */
	public JsonServiceProvider(RequestExecutor requestExecutor, ServiceInfo serviceInfo) {
		super(requestExecutor,serviceInfo);
	}

	@Override
	protected UsersBaseService createUsersService() {
		return new UsersJsonService();
	}

	@Override
	protected SubjectsBaseService createSubjectsService() {
		return new SubjectsJsonService();
	}

	@Override
	protected TopicsBaseService createTopicsService() {
		return new TopicsJsonService();
	}

	@Override
	protected ItemsBaseService createItemsService() {
		return new ItemsJsonService();
	}

	@Override
	protected ItemRatingsBaseService createItemRatingsService() {
		return new ItemRatingsJsonService();
	}

	@Override
	protected ItemRatingsCommentBaseService createItemRatingsCommentService() {
		return new ItemRatingsCommentJsonService();
	}

	@Override
	protected CheckinsBaseService createCheckinsService() {
		return new CheckinsJsonService();
	}

	@Override
	protected AdminBaseService createAdminService() {
		return new AdminJsonService();
	}

	@Override
	protected SurveyBaseService createSurveyService() {
		return new SurveyJsonService();
	}

	@Override
	protected ActivityFeedBaseService createActivityFeedService() {
		return new ActivityFeedJsonService();
	}

	@Override
	protected LeadBaseService createLeadBaseService() { return new LeadJsonService(); }

    @Override
    protected AdminV2Service createAdminV2Service() {
        // AdminV2Service is instantiated directly rather than through a JSON subclass, so no
        // JSON-specific parser choice is made for it here.
        return new AdminV2Service();
    }
}
