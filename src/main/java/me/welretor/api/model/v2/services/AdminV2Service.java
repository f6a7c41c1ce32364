/*
 * Calls the v2 admin endpoints: signing in by email and password or as a guest, asking for a
 * password reset, listing applications, reading one application's configuration and linking to
 * one. Each public method builds a URL from a path constant with createApiV2Url. When there is a
 * body, it serializes a request object with the v2 Gson serializer. It then passes the URL and
 * body to the inherited doPost or doGet with a signing method and a parser from the protected
 * factories, and returns the value taken from the parsed Response.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.Response;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.model.User;
import me.welretor.api.model.v2.requests.AuthenticateBundle;
import me.welretor.api.model.v2.requests.AuthenticateGuestRequest;
import me.welretor.api.model.v2.requests.ResetPasswordRequest;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public class AdminV2Service extends BaseService{

    /**
     * Paths relative to the v2 API; the two ending in %s are templates that take an application
     * id.
     */
    private static final String RESET_PASSWORD_URL = "admin/auth/resetpassword";
    private static final String AUTHENTICATE_URL = "admin/auth/authenticatebundle";
    private static final String AUTHENTICATE_GUEST_URL = "admin/auth/authenticateguest";
    private static final String LIST_APPLICATIONS_URL = "admin/applications";
    private static final String GET_CONFIG_URL = "admin/applications/%s";
    private static final String LINK_USER_URL = "admin/applications/%s/link";

    public List<GlobalUser> authenticate(String emailAddress, String password, String installId) throws ResponseException {

        String url = createApiV2Url(AUTHENTICATE_URL);
        // installId is concatenated without URL encoding, so it must already be safe to place in a
        // query string.
        url += "&apptypeid=3&installid="+installId;

        Gson gson = getV2JsonSerializer();

        // Only the email and password go into the JSON body; installId travels in the URL.
        AuthenticateBundle authenticateBundle = new AuthenticateBundle();
        authenticateBundle.setEmailAddress(emailAddress);
        authenticateBundle.setPassword(password);

        String data = gson.toJson(authenticateBundle);

        IResponseParser<List<GlobalUser>> parser = createAuthenticateParser();

        // Signed with USER_PASSWORD_TOKEN, as are the guest and reset calls, unlike
        // listApplications and linkUser, which use the global token.
        Response<List<GlobalUser>> response =
                doPost(parser, url, data, "Application/JSON", SigningMethod.USER_PASSWORD_TOKEN);

        return response.getValue();
    }

    public List<GlobalUser> authenticateGuest(String installId) throws ResponseException {

        String url = createApiV2Url(AUTHENTICATE_GUEST_URL);
        url += "&apptypeid=3&installid="+installId;

        Gson gson = getV2JsonSerializer();

        AuthenticateGuestRequest guestRequest = new AuthenticateGuestRequest();
        // installId doubles as the device id in the body, so the same value appears in both the
        // query and the payload.
        guestRequest.setDeviceId(installId);

        String data = gson.toJson(guestRequest);

        // Reuses the authenticate parser, so a guest login yields the same List<GlobalUser> shape
        // as a password login.
        IResponseParser<List<GlobalUser>> parser = createAuthenticateParser();

        Response<List<GlobalUser>> response =
                doPost(parser, url, data, "Application/JSON", SigningMethod.USER_PASSWORD_TOKEN);

        return response.getValue();
    }

    /**
     * The result is the Boolean parsed from the response body; no status check is made here.
     */
    public Boolean resetPassword(String emailAddress) throws ResponseException {

        String url = createApiV2Url(RESET_PASSWORD_URL);

        Gson gson = getV2JsonSerializer();

        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
        resetPasswordRequest.setEmailAddress(emailAddress);

        String data = gson.toJson(resetPasswordRequest);

        IResponseParser<Boolean> parser = createResetPasswordParser();

        Response<Boolean> response =
                doPost(parser, url, data, "Application/JSON", SigningMethod.USER_PASSWORD_TOKEN);

        return response.getValue();
    }

    public List<Admin> listApplications() throws ResponseException {

        String url = createApiV2Url(LIST_APPLICATIONS_URL);

        IResponseParser<List<Admin>> parser = createListApplicationsParser();

        // Signed with the global user token, whereas getConfig reads a single application with the
        // plain user token.
        Response<List<Admin>> response =
                doGet(parser, url, SigningMethod.GLOBAL_USER_PASSWORD_TOKEN);

        return response.getValue();
    }

    /**
     * Parsed with the list-applications parser, so the configuration comes back as a List<Admin>
     * rather than a single object.
     */
    public List<Admin> getConfig(String appId) throws ResponseException {

        // appId is passed alongside the template for its %s placeholder rather than being
        // formatted in here.
        String url = createApiV2Url(GET_CONFIG_URL, appId);

        IResponseParser<List<Admin>> parser = createListApplicationsParser();

        Response<List<Admin>> response =
                doGet(parser, url, SigningMethod.USER_PASSWORD_TOKEN);

        return response.getValue();
    }

    public List<User> linkUser(String appId) throws ResponseException {

        String url = createApiV2Url(LINK_USER_URL, appId);

        IResponseParser<List<User>> parser = createUserParser();

        // The body is a literal empty JSON object; the only input is the application id in the
        // path.
        Response<List<User>> response =
                doPost(parser, url, "{}", "Application/JSON", SigningMethod.GLOBAL_USER_PASSWORD_TOKEN);

        return response.getValue();
    }

    /**
     * Each factory returns a new anonymous parser; being protected, a subclass can override one to
     * change how that response is read.
     */
    protected IResponseParser<List<GlobalUser>> createAuthenticateParser() {

        return new BaseJsonParser<List<GlobalUser>>() {

            @Override
            public Response<List<GlobalUser>> parse(InputStream stream) throws ResponseException {

                // The anonymous TypeToken subclass keeps the full generic type
                // Response<List<GlobalUser>> at runtime, which Gson needs to build GlobalUser
                // elements despite type erasure.
                return super.parseJSONv2(stream, new TypeToken<Response<List<GlobalUser>>>() {
                }.getType());
            }
        };
    }

    protected IResponseParser<Boolean> createResetPasswordParser() {

        return new BaseJsonParser<Boolean>() {

            @Override
            public Response<Boolean> parse(InputStream stream) throws ResponseException {

                return super.parseJSONv2(stream, new TypeToken<Response<Boolean>>() {
                }.getType());
            }
        };
    }

    protected IResponseParser<List<Admin>> createListApplicationsParser() {

        return new BaseJsonParser<List<Admin>>() {

            @Override
            public Response<List<Admin>> parse(InputStream stream) throws ResponseException {

                // Shared by listApplications and getConfig.
                return super.parseJSONv2(stream, new TypeToken<Response<List<Admin>>>() {
                }.getType());
            }
        };
    }

    protected IResponseParser<List<User>> createUserParser() {

        return new BaseJsonParser<List<User>>() {

            @Override
            public Response<List<User>> parse(InputStream stream) throws ResponseException {

                return super.parseJSONv2(stream, new TypeToken<Response<List<User>>>() {
                }.getType());
            }
        };
    }

}
