package me.welretor.api.impl.base;

/**
 * Endpoint settings shared by all services of one provider: the v1 and v2 base URLs, the XML name
 * space and the application key.
 */
public class ServiceInfo {

    private String apiUrl;
    private String apiV2Url;
    private String apiNameSpace;
    private String applicationKey;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getApiV2Url() {
        return apiV2Url;
    }

    public void setApiV2Url(String apiV2Url) {
        this.apiV2Url = apiV2Url;
    }

    public String getApiNameSpace() {
        return apiNameSpace;
    }

    public void setApiNameSpace(String apiNameSpace) {
        this.apiNameSpace = apiNameSpace;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }
}
