package me.welretor.api.impl.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.RequestExecutor;
import me.welretor.api.SigningMethod;
import me.welretor.api.model.BaseModel;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;
import me.welretor.image.Utils;
import me.welretor.util.ISO8601;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Common service base data and methods implementation. Concrete implementers can decide on transport and parsing logic.
 */
public class BaseService
{
    /**
     * Not used in this class. The four-argument doPost passes it as the content type when a JSON
     * body is posted.
     */
    public static final String CONTENT_TYPE_JSON = "Application/JSON";
    
    /**
     * Must be set before any URL is built: every URL builder and getApplicationKey dereference it.
     */
    private ServiceInfo serviceInfo;
    /**
     * Must be set before any doGet, doPost or doDelete call. Those methods only delegate to it.
     */
    private RequestExecutor requestsExecutor;

    /**
     * Persist service information before any request is performed.
     * 
     * @param serviceInfo
     */
    public void setServiceInfo(ServiceInfo serviceInfo)
    {
        this.serviceInfo = serviceInfo;
    }
    
    /**
     * Get service information
     * @return service
     */
    public ServiceInfo getServiceInfo()
    {
        return this.serviceInfo;
    }
    
    /**
     * Set request executor that will be used during request/response handling.
     * 
     * @param requestsExecutor
     */
    public void setRequestsExecutor(RequestExecutor requestsExecutor)
    {
        this.requestsExecutor = requestsExecutor;
    }
    
    /**
     * Create full URL for the requested action
     * 
     * @param actionUrl
     * @return full URL
     */
    protected String createUrl(String actionUrl)
    {
        // The query string starts with "?allowhtml=true", so every later append in this class uses
        // "&". For example, an apiUrl of "base" and action "a/b" give
        // "base/a/b?allowhtml=true&binaryVersion=...".
        String fullUrl = serviceInfo.getApiUrl() + "/" + actionUrl + "?allowhtml=true";
        return appendAppVersion(fullUrl);
    }
    
    /**
     * Append the paging information.
     *
     * @param url
     * @param count
     * @param page
     * @return updated url
     * 
     */
    protected String appendPageAndCount(String url, int count, int page)
    {
    	// -1 means "leave out" for both values. When both are given, page comes before count: page
    	// 2, count 20 appends "&page=2&count=20".
    	if(page != -1)
    	{
    		url += "&page=" + page;
    		
    		if(count != -1)
    		{
    			url += "&count=" + count;
    		}
    	}
    	else
    	{
    		if(count != -1)
    		{
    			url+="&count=" + count;
    		}
    	}

    	return url;
    }
    
    protected String appendActivityId(String url, String activityId)
    {
    	// A null activity id adds nothing to the URL.
    	if(activityId != null)
    	{
    		url += "&activityid=" + activityId;
    	}

    	return url;
    }
    
    protected String appendModifiedSince(String url, String key)
    {
    	// A stored value of -1 means no sync time is recorded for this key, so no modifiedSince
    	// filter is sent.
    	long lastSyncTime = StateManager.getSyncTime(WelreTorApplication.getInstance().getApplicationContext(), key);
    	
		if(lastSyncTime != -1)
    	{
			Date modifiedSince = new Date(lastSyncTime);

    		if(modifiedSince != null)
    		{
    			url += "&modifiedSince=" + ISO8601.fromDate(modifiedSince);
    		}
    	}
    	
    	return url;
    }
    
    protected String createUrl(String actionUrl, int count, int page)
    {
        String fullUrl = serviceInfo.getApiUrl() + "/" + actionUrl + "?allowhtml=true";
        return appendAppVersion(fullUrl);
    }
    
    /**
     * Create full URL for the requested action with a current application attached to the URL
     * 
     * @param actionUrl
     * @return full URL with application key
     */
    protected String createApplicationUrl(String actionUrl)
    {
        // The whole string, including apiUrl, is a format string that receives the application
        // key. Its first placeholder takes the key, and any literal '%' must be written as "%%".
        String fullUrl = String.format(serviceInfo.getApiUrl() + "/" + actionUrl + "?allowhtml=true",
                serviceInfo.getApplicationKey());

        return appendAppVersion(fullUrl);
    }
    
	/**
	 * Create full URL for the requested action with current application and dynamic parameters.
	 * 
	 * @param actionUrl
	 * @param args
	 * @return full URL
	 */
	protected String createUrl(String actionUrl, Object ... args)
	{
		// Base URL and action are both used as the format pattern, so a literal '%' in either must
		// be "%%". A call with exactly two int arguments picks the (actionUrl, count, page)
		// overload instead, which does not fill placeholders.
		String fullUrl = String.format(serviceInfo.getApiUrl() + "/" + actionUrl + "?allowhtml=true",
                args);

		return appendAppVersion(fullUrl);
	}
	
	protected String createApiV2Url(String actionUrl, Object ... args)
	{
		String fullUrl = serviceInfo.getApiV2Url() + "/" + actionUrl + "?allowhtml=true";
		
		// A call with no varargs passes an empty array, not null, so formatting still runs and '%'
		// must still be escaped. Only an explicit null array skips it.
		if (args != null) {
			fullUrl = String.format(fullUrl, args);
		}
		
		return appendAppVersion(fullUrl);
	}
	
	/**
	 * Append the current app version number to the URL.
	 *
	 * @param url
	 * @return full URL
	 */
	protected String appendAppVersion(String url){
		
		// This assumes the URL already has a query string, which every builder here supplies with
		// "?allowhtml=true".
		String appVersion = Utils.getAppVersion(WelreTorApplication.getInstance());
		url += "&binaryVersion=" + appVersion;
		return url;
	}

    /**
     * Return current application's key
     * 
     * @return application key
     */
    protected String getApplicationKey()
    {
        return serviceInfo.getApplicationKey();
    }

    /**
     * Creates the outer shell of the XML string to POST
     * 
     * @param element
     *            Name of the XML element
     * @return XML string
     */
    protected StringBuilder createPostBuilder(String element)
    {
        StringBuilder builder = new StringBuilder();

        // This declares the "i" prefix that addPostElementOrNil uses for i:nil. Callers must close
        // the root with endPostElement and the same name. Element names are not escaped, only
        // values are.
        builder.append("<")
            .append(element)
            .append(" xmlns=\"")
            .append(serviceInfo.getApiNameSpace())
            .append("\"")
            .append(" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");

        return builder;
    }

    /**
     * Adds an element to the XML string
     * 
     * @param element
     *            Name of the XML element
     * @param value
     *            Value of the XML element
     * @return XML string
     */
    protected StringBuilder addPostElement(StringBuilder builder, String element, Object value)
    {
        // String.valueOf turns a null value into the text "null" and booleans into "true"/"false".
        // Use addPostElementOrNil when null must mean an absent value.
        builder.append("<")
            .append(element)
            .append(">")
            .append(StringEscapeUtils.escapeXml(String.valueOf(value)))
            .append("</")
            .append(element)
            .append(">");

        return builder;
    }

    /**
     * Adds an element to the XML string or the "nil" string if the value is null
     * 
     * @param element
     *            Name of the XML element
     * @param value
     *            Value of the XML element
     * @return XML string
     */
    protected StringBuilder addPostElementOrNil(StringBuilder builder, String element, Object value)
    {
        if (value == null)
        {
            // A null value is written as an empty element with i:nil="true". This depends on the
            // "i" namespace declared by createPostBuilder.
            builder.append("<")
                .append(element)
                .append(" i:nil=\"true\">")
                .append("</")
                .append(element)
                .append(">");
        }
        else
        {
            builder.append("<")
                .append(element)
                .append(">")
                .append(StringEscapeUtils.escapeXml(String.valueOf(value)))
                .append("</")
                .append(element)
                .append(">");
        }

        return builder;
    }

    /**
     * Adds an opening to the XML string
     * 
     * @param element
     *            Name of the XML element
     * @return XML string
     */
    protected StringBuilder startPostElement(StringBuilder builder, String element)
    {
        // Nesting is not checked. Each start must be paired with an endPostElement of the same
        // name, in reverse order.
        builder.append("<")
            .append(element)
            .append(">");

        return builder;
    }

    /**
     * Adds an ending to the XML string
     * 
     * @param element
     *            Name of the XML element
     * @return XML string
     */
    protected StringBuilder endPostElement(StringBuilder builder, String element)
    {
        builder.append("</")
            .append(element)
            .append(">");

        return builder;
    }

    /**
     * Execute a POST request defined by passed parameters
     * 
     * @param parser
     * @param url
     * @param data
     * @return result response instance
     * @throws ResponseException
     */
    protected <V> Response<V> doPost(IResponseParser<V> parser, String url, String data) throws ResponseException
    {
        return requestsExecutor.doPost(parser, url, data);
    }
    
    /**
     * Execute a POST request defined by passed parameters
     * 
     * @param parser
     * @param url
     * @param data
     * @return result response instance
     * @throws ResponseException
     */
    protected <V> Response<V> doPost(IResponseParser<V> parser, String url, String data, UploadProgressListener progressListener) throws ResponseException
    {
        return requestsExecutor.doPost(parser, url, data, progressListener);
    }
    
    /**
     * Execute a POST request defined by passed parameters
     * 
     * @param parser
     * @param url
     * @param data
     * @return result response instance
     * @throws ResponseException
     */
    protected <V> Response<V> doPost(IResponseParser<V> parser, String url, String data, String contentType) throws ResponseException
    {
        return requestsExecutor.doPost(parser, url, data, contentType);
    }
    
    /**
     * Execute a POST request defined by passed parameters w/ a signing methods.
     * 
     * @param parser
     * @param url
     * @param data
     * @return result response instance
     * @throws ResponseException
     */
    protected <V> Response<V> doPost(IResponseParser<V> parser, String url, String data, String contentType, SigningMethod signingMethod) throws ResponseException
    {
        return requestsExecutor.doPost(parser, url, data, contentType, signingMethod);
    }
    
    /**
     * Execute a GET request defined by passed parameters
     * 
     * @param parser
     * @param url
     * @return result response instance
     * @throws ResponseException
     */
    protected <V> Response<V> doGet(IResponseParser<V> parser, String url) throws ResponseException
    {
        // With no signing method given, GET requests are signed with USER_PASSWORD_TOKEN.
        return requestsExecutor.doGet(parser, url, SigningMethod.USER_PASSWORD_TOKEN );
    }
    
    /**
     * Execute a GET request defined by passed parameters
     * 
     * @param parser - response parser
     * @param url - URL
     * @param signingMethod - Signing method to use.
     * @return result response instance
     * @throws ResponseException
     */
    protected <V> Response<V> doGet(IResponseParser<V> parser, String url, SigningMethod signingMethod) throws ResponseException
    {
        return requestsExecutor.doGet(parser, url, signingMethod );
    }
    
    /**
     * Execute delete request defined by passed parameters
     * 
     * @param parser
     * @param url
     * @return result response instance
     * @throws ResponseException
     */
    protected <V> Response<V> doDelete(IResponseParser<V> parser, String url, SigningMethod signingMethod) throws ResponseException
    {
        return requestsExecutor.doDelete(parser, url, signingMethod );
    }

    /**
     * Fetch simple Gson serializer
     * 
     * @return jsonSerializer
     */
    protected Gson getJsonSerializer()
    {
        // A new instance is built on each call. UPPER_CAMEL_CASE maps a field such as userId to
        // the JSON key "UserId".
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    }

    /**
     * Gets a V2 json serializer with a minute-precision UTC date format.
     */
    protected Gson getV2JsonSerializer()
    {
        // The pattern has no seconds field, so seconds and milliseconds are dropped when writing.
        // The 'Z' is a quoted literal in the pattern.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).setDateFormat("yyyy-MM-dd'T'HH:mm'Z'").create();
    }
    
    /**
    * Get the last sync date and store it off
    * @param foos
    * @param key
    */
   protected void getAndStoreMinDate(List<? extends BaseModel> foos, String key)
   {
       // A null or empty list leaves the stored sync time for the key unchanged.
       if(foos == null || foos.isEmpty())
       {
       	   return;
       }
       
       // This sorts the caller's list in place, so the list must be modifiable. The order is
       // ascending by Updated.
       Collections.sort(foos, new TimingsComparator());
   	
       // If the Updated value cannot be parsed, the stored time falls back to epoch zero.
       Date minDate = new Date(0);
       try
       {
       	// After the ascending sort, the last element holds the latest Updated value, and that
       	// value is what gets stored.
       	minDate = ISO8601.toDate( foos.get(foos.size() - 1).getUpdated() );
       }
       catch(ParseException e)
       {
       	e.printStackTrace();
       }
       
       StateManager.setSyncTime(WelreTorApplication.getInstance().getApplicationContext(), key, minDate);
   }
   
   public static class TimingsComparator implements Comparator<BaseModel>
   {
       @Override
       public int compare(BaseModel object1, BaseModel object2)
       {
           int result = 0;
           
           // Two nulls compare equal and return 0.
           if(object1 != null || object2 != null)
           {
               if(object1 == null)
               {
                   // A null first argument sorts after any non-null item, so nulls collect at the
                   // end of an ascending sort.
                   return Integer.MAX_VALUE;
               }
               
               if(object2 == null)
               {
                   // MIN_VALUE + 1 rather than MIN_VALUE keeps the result negatable without
                   // overflow.
                   return Integer.MIN_VALUE + 1;
               }
               
               // An unparsable Updated value is treated as epoch zero, so it sorts before parsable
               // values.
               Date item1Timing = new Date(0);
               Date item2Timing = new Date(0);
               try
               {
            	   item1Timing = ISO8601.toDate(object1.getUpdated());
               }
               catch(ParseException e)
               {
                   e.printStackTrace();
               }
               try
               {
            	   item2Timing = ISO8601.toDate(object2.getUpdated());
               }
               catch(ParseException e)
               {
                   e.printStackTrace();
               }
               result = item1Timing.compareTo(item2Timing);
               
           }
           
           return result;
       }
   }
}
