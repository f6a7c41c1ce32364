/*
 * Wraps the lead capture calls of the version 2 API: listing all leads with a modified-since
 * filter, creating a lead, and sending or cancelling an information request for an item. URLs come
 * from createApiV2Url, and JSON bodies come from Gson with upper camel case field names. Every
 * request is signed with SigningMethod.USER_PASSWORD_TOKEN, and the subclass supplies the lead
 * list parser that all four calls use.
 */
package me.welretor.api.impl.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import me.welretor.api.SigningMethod;
import me.welretor.api.model.Lead;
import me.welretor.api.model.LeadExclusionStratergy;
import me.welretor.api.model.v2.requests.RequestInformationRequest;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;

public abstract class LeadBaseService extends BaseService {
    private final String BASE_LEAD_SERVICE_URL;
    private final String LEADS_URL;
    private final String GET_USER_LEADS ;
    private final String REQUEST_INFO_URL;

    public LeadBaseService() {
        super();
        BASE_LEAD_SERVICE_URL = "leadcapture";
        LEADS_URL = BASE_LEAD_SERVICE_URL + "/leads";
        GET_USER_LEADS = "users/%s/leads/scanned";
        REQUEST_INFO_URL = "items/%s/leads";
    }

    public List<Lead> getAllLeads() throws ResponseException {
        // Casting null to Object passes a single null vararg element instead of a null array.
        String url = createApiV2Url(LEADS_URL, (Object)null);

        // LEADS_URL is the key both here and in getAndStoreMinDate after the response, pairing the
        // filter read before the GET with the value stored from the returned leads; the store runs
        // only if the GET succeeds.
        url = appendModifiedSince(url, LEADS_URL);

        IResponseParser<List<Lead>> parser = createLeadListParser();

        Response<List<Lead>> reponse = doGet(parser, url, SigningMethod.USER_PASSWORD_TOKEN);

        List<Lead> leads = reponse.getValue();

        getAndStoreMinDate(leads, LEADS_URL);

        return leads;
    }

    public List<Lead> createLead(Lead lead)
            throws ResponseException {
        String url = createApiV2Url(LEADS_URL, (Object)null);
        // Upper camel case turns a field such as itemId into "ItemId" in the JSON, and
        // LeadExclusionStratergy decides which Lead fields are left out.
        Gson gson = new GsonBuilder().
                setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).
                setExclusionStrategies(new LeadExclusionStratergy()).
                create();

        String data = gson.toJson(lead, Lead.class);

        IResponseParser<List<Lead>> parser = createLeadListParser();

        Response<List<Lead>> response = doPost(parser, url, data,
                "Application/JSON", SigningMethod.USER_PASSWORD_TOKEN);

        return response.getValue();
    }

    public List<Lead> sendInformationRequest(String itemId)
            throws ResponseException {
        String url = createApiV2Url(REQUEST_INFO_URL, itemId);
        Gson gson = new GsonBuilder().
                setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).
                create();

        // The request body carries only an empty notes string.
        RequestInformationRequest request = new RequestInformationRequest();
        request.setNotes("");
        String data = gson.toJson(request, RequestInformationRequest.class);

        IResponseParser<List<Lead>> parser = createLeadListParser();
        Response<List<Lead>> response = doPost(parser, url, data,
                "Application/JSON", SigningMethod.USER_PASSWORD_TOKEN);

        return response.getValue();
    }

    public List<Lead> cancelInformationRequest(String itemId)
        throws ResponseException {
        // Cancelling issues a DELETE on the same items/{itemId}/leads path that
        // sendInformationRequest posts to.
        String url = createApiV2Url(REQUEST_INFO_URL, itemId);
        IResponseParser<List<Lead>> parser = createLeadListParser();
        Response<List<Lead>> response = doDelete(parser, url, SigningMethod.USER_PASSWORD_TOKEN);
        return response.getValue();
    }

    public abstract IResponseParser<List<Lead>> createLeadListParser();
}
