/*
 * Builds the admin endpoint paths from a format segment and uses the inherited request helpers for
 * several calls. These list the applications in a bundle, read one application's configuration,
 * open and close a device session, and declare interest in a product. Session requests assemble
 * their body field by field from the install id, app version and Android build values, between an
 * opening and a closing element of the same name. Parsers come from subclass factory methods, so
 * request building stays independent of the response format.
 */
package me.welretor.api.impl.base;

import android.os.Build;
import android.util.Log;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Event;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;

public abstract class AdminBaseService extends BaseService {

    private final String BASE_ADMIN_SERVICE_URL;

    private final String ADMIN_SERVICE_URL;

    public final String GET_APPLICATIONS_IN_BUNDLE;
    public final String GET_APPLICATION_CONFIG;

    private final String START_SESSION_URL;
    private final String STOP_SESSION_URL;
    private final String DECLARE_INTEREST_URL;

    /**
     * With format "json", GET_APPLICATION_CONFIG becomes
     * admin.svc/rest/json/admin/applications/bundleid/%s/%s. Its two placeholders line up with the
     * bundle id and app id, which are passed to createUrl in that order.
     */
    public AdminBaseService(String format) {
        BASE_ADMIN_SERVICE_URL = "admin.svc/rest/" + format + "/admin";
        ADMIN_SERVICE_URL = BASE_ADMIN_SERVICE_URL + "/applications";
        GET_APPLICATIONS_IN_BUNDLE = ADMIN_SERVICE_URL + "/bundleid/%s";
        GET_APPLICATION_CONFIG = ADMIN_SERVICE_URL + "/bundleid/%s/%s";
        START_SESSION_URL = BASE_ADMIN_SERVICE_URL + "/StartSession";
        STOP_SESSION_URL = BASE_ADMIN_SERVICE_URL + "/EndSession";
        DECLARE_INTEREST_URL = BASE_ADMIN_SERVICE_URL + "/declareinterest";
    }

    public List<Admin> getApplicationsInBundle(String bundleId, String installId)
            throws ResponseException {

        String url = createUrl(GET_APPLICATIONS_IN_BUNDLE, bundleId);
        // Extra parameters are joined with '&' rather than '?', and installId is appended as
        // given, with no encoding.
        url = url + "&apptypeid=3&installid=" + installId;

        IResponseParser<List<Admin>> adminListParser = createAdminListParser();
        Response<List<Admin>> response = doGet(adminListParser, url);

        return response.getValue();
    }

    public List<Admin> getAppConfig(String bundleId, String appId)
            throws ResponseException {

        String url = createUrl(GET_APPLICATION_CONFIG, bundleId, appId);

        IResponseParser<List<Admin>> adminListParser = createAdminListParser();
        Response<List<Admin>> response = doGet(adminListParser, url);

        return response.getValue();
    }

    public List<Event> startSession()
            throws ResponseException {

        String url = createUrl(START_SESSION_URL);
        IResponseParser<List<Event>> responseParser = createStartSessionParser();

        // createPostBuilder and endPostElement are called with the same name, Session, so every
        // field added between them sits inside that element.
        StringBuilder builder = createPostBuilder("Session");
        addPostElement(builder, "DeviceId", StateManager.getInstallId(WelreTorApplication.getInstance()));
        addPostElement(builder, "DeviceTypeId", "3");
        addPostElement(builder, "AppTypeId", "3");
        String installVersion = Utils.getAppVersion(WelreTorApplication.getInstance());
        addPostElement(builder, "DeviceOSVersion", Build.VERSION.RELEASE);
        addPostElement(builder, "BinaryVersion", installVersion);
        // The three Android build values are joined with commas in the order product, model,
        // manufacturer.
        String mmmInfo = Build.PRODUCT + "," + Build.MODEL + "," + Build.MANUFACTURER;
        // The same string is written to the debug log before it is posted.
        Log.d("DD", "MMMInfo: " + mmmInfo);
        addPostElement(builder, "MMMInfo", Build.PRODUCT + "," + Build.MODEL + "," + Build.MANUFACTURER);
        endPostElement(builder, "Session");

        String data = builder.toString();
        Response<List<Event>> response = doPost(responseParser, url, data);

        return response.getValue();

    }

    public String endSession()
            throws ResponseException {

        String url = createUrl(STOP_SESSION_URL);
        IResponseParser<String> responseParser = createEndSessionParser();

        // Sends the same identifying fields as startSession, except the product, model and
        // manufacturer string.
        StringBuilder builder = createPostBuilder("Session");
        addPostElement(builder, "DeviceId", StateManager.getInstallId(WelreTorApplication.getInstance()));
        addPostElement(builder, "DeviceTypeId", "3");
        addPostElement(builder, "AppTypeId", "3");
        String installVersion = Utils.getAppVersion(WelreTorApplication.getInstance());
        addPostElement(builder, "DeviceOSVersion", Build.VERSION.RELEASE);
        addPostElement(builder, "BinaryVersion", installVersion);
        endPostElement(builder, "Session");

        String data = builder.toString();
        Response<String> response = doPost(responseParser, url, data);

        return response.getValue();

    }

    public Boolean declareInterest() throws ResponseException {
        String url = createUrl(DECLARE_INTEREST_URL);
        IResponseParser<Boolean> responseParser = createDeclareInterestParser();

        // The body names a fixed product type, and nothing from the caller goes into it.
        StringBuilder builder = createPostBuilder("Product");
        addPostElement(builder, "Type", "Flock");
        endPostElement(builder, "Product");

        String data = builder.toString();
        Response<Boolean> response = doPost(responseParser, url, data);

        return response.getValue();
    }

    /**
     * Both bundle lookups share this list parser, so even a single application's config is
     * returned as a list.
     */
    protected abstract IResponseParser<List<Admin>> createAdminListParser();

    protected abstract IResponseParser<Admin> createAdminParser();

    protected abstract IResponseParser<Boolean> createDeclareInterestParser();

    protected abstract IResponseParser<List<Event>> createStartSessionParser();

    protected abstract IResponseParser<String> createEndSessionParser();
}
