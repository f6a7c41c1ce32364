/*
 * Bundles one request executor and one service-info object with a set of domain services built by
 * subclass factory methods, and exposes them through the provider interface. The constructor calls
 * each abstract create method once, then hands every resulting service the same executor and
 * service info. Credentials, OAuth and bundle-signing settings changed here therefore apply to all
 * services at once. The credential and authentication methods only forward to the shared executor,
 * and the getters return the instances built at construction.
 */
package me.welretor.api.impl;

import me.welretor.api.IServiceProvider;
import me.welretor.api.RequestExecutor;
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
import me.welretor.api.services.IItemRatingsCommentService;
import me.welretor.api.services.IItemsService;
import me.welretor.api.services.ISubjectsService;
import me.welretor.api.services.ISurveyService;
import me.welretor.api.services.ITopicsService;
import me.welretor.api.services.IUsersService;

public abstract class ServiceProvider implements IServiceProvider {
    /**
     * Owned by this provider and handed to every service, so its credential, OAuth and bundle
     * state is common to all of them.
     */
    private RequestExecutor requestExecutor;
    private ServiceInfo serviceInfo;

    private UsersBaseService usersService;
    private SubjectsBaseService subjectsService;
    private TopicsBaseService topicsService;
    private ItemsBaseService itemsService;
    private ItemRatingsBaseService itemRatingsService;
    private ItemRatingsCommentBaseService itemRatingsCommentService;
    private CheckinsBaseService checkinsService;
    private AdminBaseService adminService;
    private SurveyBaseService surveyService;
    private ActivityFeedBaseService activityFeedService;
    private LeadBaseService leadBaseService;

    private AdminV2Service adminV2Service;

    /**
     * The create methods are overridable calls made from the superclass constructor, so they run
     * before any subclass field initialiser or constructor body. An override that reads its own
     * instance fields sees default values. If a create method returns null, the setter call that
     * follows throws NullPointerException and the provider is never built.
     */
    public ServiceProvider(RequestExecutor requestExecutor, ServiceInfo serviceInfo) {
        this.requestExecutor = requestExecutor;
        this.serviceInfo = serviceInfo;

        usersService = createUsersService();
        usersService.setRequestsExecutor(this.requestExecutor);
        usersService.setServiceInfo(this.serviceInfo);

        subjectsService = createSubjectsService();
        subjectsService.setRequestsExecutor(this.requestExecutor);
        subjectsService.setServiceInfo(this.serviceInfo);

        topicsService = createTopicsService();
        topicsService.setRequestsExecutor(this.requestExecutor);
        topicsService.setServiceInfo(this.serviceInfo);

        itemsService = createItemsService();
        itemsService.setRequestsExecutor(this.requestExecutor);
        itemsService.setServiceInfo(this.serviceInfo);

        itemRatingsService = createItemRatingsService();
        itemRatingsService.setRequestsExecutor(this.requestExecutor);
        itemRatingsService.setServiceInfo(this.serviceInfo);

        itemRatingsCommentService = createItemRatingsCommentService();
        itemRatingsCommentService.setRequestsExecutor(this.requestExecutor);
        itemRatingsCommentService.setServiceInfo(this.serviceInfo);

        checkinsService = createCheckinsService();
        checkinsService.setRequestsExecutor(this.requestExecutor);
        checkinsService.setServiceInfo(this.serviceInfo);

        adminService = createAdminService();
        adminService.setRequestsExecutor(this.requestExecutor);
        adminService.setServiceInfo(this.serviceInfo);

        surveyService = createSurveyService();
        surveyService.setRequestsExecutor(this.requestExecutor);
        surveyService.setServiceInfo(this.serviceInfo);

        activityFeedService = createActivityFeedService();
        activityFeedService.setRequestsExecutor(this.requestExecutor);
        activityFeedService.setServiceInfo(this.serviceInfo);

        leadBaseService = createLeadBaseService();
        leadBaseService.setRequestsExecutor(this.requestExecutor);
        leadBaseService.setServiceInfo(this.serviceInfo);

        adminV2Service = createAdminV2Service();
        adminV2Service.setRequestsExecutor(this.requestExecutor);
        adminV2Service.setServiceInfo(this.serviceInfo);
    }

    @Override
    public void setCredentials(String authKeyValue, String authKeyData) {
        // Credentials are stored only in the shared executor, so every service uses them from its
        // next request on.
        this.requestExecutor.setCredentials(authKeyValue, authKeyData);
    }

    @Override
    public void setBundleCredentials(String bundle_id, String bundle_secret) {
        this.requestExecutor.setBundleCredentials(bundle_id, bundle_secret);
    }

    @Override
    public void setSignWithBundle(boolean isSignWithBundleKey) {
        this.requestExecutor.setSignWithBundle(isSignWithBundleKey);
    }

    @Override
    public String signWithOauth(String requestUrl) {
        return this.requestExecutor.signWithOAuth(requestUrl);
    }

    @Override
    public String createJavaScriptSDKUrl(String apiUrlFragment) {
        // The suffix begins with '?', so the fragment is expected to have no query of its own; for
        // example 'pages/home' becomes 'pages/home?allowhtml=true&sdk=true' before it is signed.
        String urlFragment = apiUrlFragment + "?allowhtml=true&sdk=true";
        return requestExecutor.signWithOAuth(urlFragment);
    }

    @Override
    public void clearCredentials() {
        // Clearing stores nulls for both values in the shared executor, which affects every
        // service at once.
        this.requestExecutor.setCredentials(null, null);
    }

    /**
     * Only SIMPLE and OAUTH are accepted. A null argument matches neither comparison, so it throws
     * IllegalArgumentException and the executor's OAuth flag stays as it was.
     */
    public void setAuthenticationMethod(AuthenticationMethod authenticationMethod) {
        if (authenticationMethod == AuthenticationMethod.SIMPLE) {
            requestExecutor.setUseOAuth(false);
        } else if (authenticationMethod == AuthenticationMethod.OAUTH) {
            requestExecutor.setUseOAuth(true);
        }
        else {
            throw new IllegalArgumentException("Unknown authentication method " + authenticationMethod);
        }
    }

    public AuthenticationMethod getAuthenticationMethod() {
        // Derived from the executor's flag rather than stored here. It reflects the value set by
        // the factory at creation, as well as later changes made through setAuthenticationMethod
        // or directly on the executor.
        return requestExecutor.isUseOAuth() ? AuthenticationMethod.OAUTH : AuthenticationMethod.SIMPLE;
    }

    @Override
    public IUsersService getUsersService() {
        return usersService;
    }

    @Override
    public ISubjectsService getSubjectsService() {
        return subjectsService;
    }

    @Override
    public ITopicsService getTopicsService() {
        return topicsService;
    }

    @Override
    public IItemsService getItemsService() {
        return itemsService;
    }

    @Override
    public ItemRatingsBaseService getItemRatingsService() {
        return itemRatingsService;
    }

    @Override
    public IItemRatingsCommentService getItemRatingsCommentService() {
        return itemRatingsCommentService;
    }

    @Override
    public CheckinsBaseService getCheckinsService() {
        return checkinsService;
    }

    @Override
    public AdminBaseService getAdminService() {
        return adminService;
    }

    @Override
    public ISurveyService getSurveyService() {
        return surveyService;
    }

    @Override
    public ActivityFeedBaseService getActivityFeedService() {
        return activityFeedService;
    }

    @Override
    public LeadBaseService getLeadBaseService() {
        return leadBaseService;
    }

    @Override
    public AdminV2Service getAdminV2Service() {
        return adminV2Service;
    }

    /**
     * Stores the given instance as is. Unlike the constructor, it does not attach the executor or
     * the service info, so the caller must pass a service that is already set up.
     */
    public void setAdminV2Service(AdminV2Service adminV2Service) {
        this.adminV2Service = adminV2Service;
    }

    /**
     * Each factory method is called exactly once, from the constructor, in the order the fields
     * are filled. createAdminV2Service runs last, even though it is declared before the survey,
     * activity feed and lead methods here.
     */
    protected abstract UsersBaseService createUsersService();

    protected abstract SubjectsBaseService createSubjectsService();

    protected abstract TopicsBaseService createTopicsService();

    protected abstract ItemsBaseService createItemsService();

    protected abstract ItemRatingsBaseService createItemRatingsService();

    protected abstract ItemRatingsCommentBaseService createItemRatingsCommentService();

    protected abstract CheckinsBaseService createCheckinsService();

    protected abstract AdminBaseService createAdminService();

    protected abstract AdminV2Service createAdminV2Service();

    protected abstract SurveyBaseService createSurveyService();

    protected abstract ActivityFeedBaseService createActivityFeedService();

    protected abstract LeadBaseService createLeadBaseService();
}
