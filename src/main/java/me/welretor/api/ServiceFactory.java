package me.welretor.api;

import java.util.Properties;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.impl.json.JsonServiceProvider;

/**
 * Builds JSON service providers from one set of configuration properties, read once in the
 * constructor. Every provider created here shares the factory's SSO flag and bundle credentials.
 */
public class ServiceFactory {

    /**
     * Use the {@value} property to set the default application key of the factory.
     */
    public static final String APP_KEY_PROPERTY = "api.application_key";

    /**
     * Use the {@value} property to set the API URL to use.
     */
    public static final String API_URL_PROPERTY = "api.url";

    /**
     * Use the {@value} property to set the API v2 URL to use.
     */
    public static final String API_V2_URL_PROPERTY = "api.url_v2";

    /**
     * Use the {@value} property to set the name space of the API URL to use. This value
     * is used when parsing the XML response to an object.
     */
    public static final String API_NAMESPACE_XML_ATTR_PROPERTY = "api.namespace";

    /**
     * Use the {@value} property to set the application's secret key.
     */
    public static final String SECRET_KEY_PROPERTY = "api.secret_key";

    /**
     * Use the {@value} property to enable OAuth signing of requests.
     */
    public static final String USE_OAUTH_PROPERTY = "api.use_oauth";

    /**
     * Use this property value to make the DataProvider return XML format object. Use this value
     * on {@value #DATA_FORMAT_PROPERTY}
     *
     * @see #DATA_FORMAT_PROPERTY
     * @see #DATA_FORMAT_JSON
     */
    public static final String DATA_FORMAT_XML = "xml";

    /**
     * Use this property value to make the DataProvider return JSON format object. Use this value
     * on {@value #DATA_FORMAT_PROPERTY}
     *
     * @see #DATA_FORMAT_PROPERTY
     * @see #DATA_FORMAT_XML
     */
    public static final String DATA_FORMAT_JSON = "json";
    /**
     * Use the {@value} property to set the data format this DataProvider executes with.
     *
     * @see #DATA_FORMAT_XML
     * @see #DATA_FORMAT_JSON
     */
    public static final String DATA_FORMAT_PROPERTY = "api.data_format";

    /**
     * Use the {@value} property to set the application's bundle_id.
     */
    public static final String BUNDLE_ID = "api.bundle_id";
    /**
     * Read together with BUNDLE_ID and only used when a bundle id is present.
     */
    public static final String BUNDLE_SECRET = "api.bundle_secret";


    private boolean isSSO = false;
    private final String API_URL;
    private final String API_V2_URL;
    private final String API_NAMESPACE_XML_ATTR;
    private final String APP_BUNDLE_ID;
    private final String APP_BUNDLE_SECRET;
    private boolean IS_SIGN_WITH_BUNDLE;
    private final String SECRET_KEY;
    private final String APP_KEY;
    private final boolean USE_OAUTH;

    private final ServiceFormat serviceFormat;

    /**
     * Create a new factory with the given configuration properties, defaultAppKey and sso.
     *
     * @param configurationProperties - Set of properties that will be used to configure the behavior of the DataProvider object.
     * @param defaultAppKey           {@link String} Application key used when a bundle id is configured.
     * @param isSSO                   Whether requests are made in SSO mode.
     */
    public ServiceFactory(Properties configurationProperties, String defaultAppKey, boolean isSSO) {
        this.isSSO = isSSO;
        this.API_URL = configurationProperties.getProperty(API_URL_PROPERTY);
        this.API_V2_URL = configurationProperties.getProperty(API_V2_URL_PROPERTY);
        this.API_NAMESPACE_XML_ATTR = configurationProperties.getProperty(API_NAMESPACE_XML_ATTR_PROPERTY);
        // A present bundle id, whatever its value, switches the factory to bundle signing below.
        // The bundle secret is not checked and may be null.
        this.APP_BUNDLE_ID = configurationProperties.getProperty(BUNDLE_ID, null);
        this.APP_BUNDLE_SECRET = configurationProperties.getProperty(BUNDLE_SECRET, null);
        this.IS_SIGN_WITH_BUNDLE = false;
        this.SECRET_KEY = configurationProperties.getProperty(SECRET_KEY_PROPERTY);
        // With a bundle id, the application key comes from defaultAppKey and the
        // api.application_key property is ignored. Without one, defaultAppKey is ignored.
        if (this.APP_BUNDLE_ID != null) {
            this.IS_SIGN_WITH_BUNDLE = true;
            this.APP_KEY = defaultAppKey;
        } else {
            this.APP_KEY = configurationProperties.getProperty(APP_KEY_PROPERTY);
        }
        // Only "true", in any letter case, enables OAuth. A missing or any other value gives
        // false.
        this.USE_OAUTH = Boolean.parseBoolean(configurationProperties.getProperty(USE_OAUTH_PROPERTY));
        String dataFormat = configurationProperties.getProperty(DATA_FORMAT_PROPERTY);
        // Only "json", in any letter case, is accepted, so "xml" throws here. A missing property
        // passes null to compareToIgnoreCase, which throws NullPointerException instead of this
        // exception.
        if (DATA_FORMAT_JSON.compareToIgnoreCase(dataFormat) != 0) {
            throw new IllegalArgumentException("Unknown data format '" + dataFormat + "'");
        } else {
            this.serviceFormat = ServiceFormat.JSON;
        }
    }

    /**
     * Create a DataProvider using the attributes provided by the configuration properties given to the constructor.
     *
     * @return {@link IServiceProvider} Instatiation of the DataProvider.
     */
    public IServiceProvider create() {
        return create(API_URL, API_NAMESPACE_XML_ATTR, APP_KEY, SECRET_KEY, serviceFormat, USE_OAUTH, IS_SIGN_WITH_BUNDLE, API_V2_URL);
    }

    /**
     * Create a DataProvider using the given formatToUse and otherwise, the attributes provided by the configuration properties given to the constructor.
     *
     * @param serviceFormatToUse {@link ServiceFormat} Format to be used for the API call.
     * @return {@link IServiceProvider} Instatiation of the DataProvider.
     */
    public IServiceProvider create(ServiceFormat serviceFormatToUse) {
        return create(API_URL, API_NAMESPACE_XML_ATTR, APP_KEY, SECRET_KEY, serviceFormatToUse, USE_OAUTH, IS_SIGN_WITH_BUNDLE, API_V2_URL);
    }

    /**
     * Create a DataProvider using the given appKeyToUse and otherwise, the attributes provided by the configuration properties given to the constructor.
     *
     * @param appKeyToUse {@link String} Application key to be used for the API call.
     * @return {@link IServiceProvider} Instatiation of the DataProvider.
     */
    public IServiceProvider create(String appKeyToUse) {
        // The given key replaces the configured one for both the request executor and the service
        // info. The secret, OAuth and bundle settings stay those of the factory.
        return create(API_URL, API_NAMESPACE_XML_ATTR, appKeyToUse, SECRET_KEY, serviceFormat, USE_OAUTH, IS_SIGN_WITH_BUNDLE, API_V2_URL);
    }

    /**
     * Create a DataProvider using the given attributes.
     *
     * @param apiUrl                {@link String} URL of the API's to be used for the API call.
     * @param apiNamespaceXmlUrl    {@link String} Namespace URL to be used on the XML response parsing.
     * @param appKey                {@link String} Application key to be used for the API call.
     * @param secretKey             {@link String} Secret key to be used for the API call.
     * @param serviceFormat         {@link ServiceFormat} Format to be used for the API call.
     * @param useOAuth                 Use OAuth to perform this API call.
     * @param isSignWithBundle         The call is eligible to sign with bundle key
     * @param apiV2url              {@link String} URL of the v2 API.
     * @return {@link IServiceProvider} Instatiation of the DataProvider.
     */
    public IServiceProvider create(String apiUrl, String apiNamespaceXmlUrl, String appKey, String secretKey, ServiceFormat serviceFormat, boolean useOAuth, boolean isSignWithBundle, String apiV2url) {
        // Each call builds a fresh executor, so credentials set on one provider never reach
        // providers from other calls.
        RequestExecutor requestExecutor = new RequestExecutor(appKey, secretKey);
        requestExecutor.setUseOAuth(useOAuth);

        requestExecutor.setSSO(isSSO);

        requestExecutor.setSignWithBundle(isSignWithBundle);
        // Bundle credentials are handed over only when signing with the bundle. Otherwise the
        // executor gets none from here.
        if (isSignWithBundle)
            requestExecutor.setBundleCredentials(this.APP_BUNDLE_ID, this.APP_BUNDLE_SECRET);

        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setApplicationKey(appKey);
        serviceInfo.setApiUrl(apiUrl);
        serviceInfo.setApiV2Url(apiV2url);
        serviceInfo.setApiNameSpace(apiNamespaceXmlUrl);

        JsonServiceProvider serviceProvider = new JsonServiceProvider(requestExecutor, serviceInfo);

        return serviceProvider;
    }
}
