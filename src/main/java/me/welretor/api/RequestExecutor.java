/*
 * Sends GET, POST and DELETE requests with Apache HttpClient, signing the URL with OAuth 1.0
 * through signpost or, when OAuth is off, adding a plain SecretKey query parameter. The doGet,
 * doPost and doDelete methods each get a response stream from getStream, postStream or
 * deleteStream, then pass it to parse. parse turns a failed or unparsable reply into a
 * ResponseException. Credentials and flags live in fields set by the setters and are read again on
 * every request, so a setter affects the next call that follows it. signRequest decides which user
 * token, if any, joins the consumer key in the signature.
 */
package me.welretor.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.impl.base.Response;
import me.welretor.api.model.GlobalUser;
import me.welretor.api.services.IResponseParser;
import me.welretor.api.services.ResponseException;
import me.welretor.http.UploadProgressListener;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.LogUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.AuthorizationHeaderSigningStrategy;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Utility class that handles all GET, POST and DELETE requests.
 * <p>
 * It supports the following types of OAuth requests :
 * <p>
 * 1. OAuth (2 legged) - Signing the request with WelreTor Key/Secret
 * <p>
 * 2. OAuth signing with WelreTor bundle credentials
 * <p>
 * 3. OAuth signing with user credentials (user name and password token)
 *
 */
public class RequestExecutor {

    // LogCat Tag identifier
    private static final String TAG = LogUtils.getTag(RequestExecutor.class);
    /**
     * Number of characters written per chunk of a POST body, 8 * 1024 = 8192; each chunk triggers
     * one upload progress callback.
     */
    private static int POST_BUFFER_SIZE = 8 * 1024;
    /**
     * Token and secret used for USER_PASSWORD_TOKEN signing and by signWithOAuth; while userId is
     * null no token is set and only the consumer key signs.
     */
    private String userId;
    private String passwordToken;
    /**
     * When true, every OAuth request gets authbypasstoken=true whatever signing method is passed.
     */
    private boolean isSSO;
    /**
     * Selects bundleId/bundleKey instead of appKey/secretKey as the OAuth consumer and adds bundle
     * markers to the URL.
     */
    private boolean isSignWithBundleKey;
    private String bundleId;
    private String bundleKey;
    /**
     * appKey is both the OAuth consumer key and, with bundle signing, the applicationid value;
     * secretKey is the consumer secret or, without OAuth, the SecretKey query value.
     */
    private String appKey;
    private String secretKey;
    /**
     * Chooses between OAuth signing and the SecretKey query parameter in all three stream methods.
     */
    private boolean useOAuth;

    /**
     * Default constructor.
     *
     * @param appKey    API Key
     * @param secretKey API Secret key
     */
    public RequestExecutor(String appKey, String secretKey) {
        // Only the application keys are fixed here; credentials and flags stay null or false until
        // their setters run.
        this.appKey = appKey;
        this.secretKey = secretKey;
    }

    /**
     * Set to true if interacting with an OAuth protected api
     *
     * @param useOAuth
     */
    public void setUseOAuth(boolean useOAuth) {
        this.useOAuth = useOAuth;
    }

    /**
     * @return true if interacting with the WelreTor API using OAuth.
     */
    public boolean isUseOAuth() {
        return this.useOAuth;
    }

    /**
     * @return true if the request will be signed with the bundle credentials.
     */
    public boolean isSignWithBundleKey() {
        return isSignWithBundleKey;
    }

    /**
     * Set to true if you want the request to be signed with the bundle
     * credentials.
     *
     * @param isSignWithBundleKey
     */
    public void setSignWithBundle(boolean isSignWithBundleKey) {
        this.isSignWithBundleKey = isSignWithBundleKey;
    }

    /**
     * Signing the request with user credentials, by setting the passed in user
     * id and password token (API Authentication token)
     *
     * @param userId
     * @param passwordToken
     */
    public void setCredentials(String userId, String passwordToken) {
        // Stored as given; a null userId makes USER_PASSWORD_TOKEN signing fall back to
        // consumer-only signing.
        this.userId = userId;
        this.passwordToken = passwordToken;
    }

    /**
     * Signing the request with bundle credentials, by setting the passed in
     * bundle id and bundle Key
     *
     * @param bundleId
     * @param bundleKey
     */
    public void setBundleCredentials(String bundleId, String bundleKey) {
        // Used as the consumer key and secret only while isSignWithBundleKey is true, and always
        // by signWithOAuth.
        this.bundleId = bundleId;
        this.bundleKey = bundleKey;
    }

    /**
     * @param parser parser (WelreTor JSON parser)
     * @param in     Input stream to parse
     * @return parsed response object
     * @throws ResponseException
     */
    protected <V> Response<V> parse(IResponseParser<V> parser, InputStream in) throws ResponseException {
        // These defaults are used only when the parser itself throws without the server's code.
        String msg = "Something went wrong. Please Try again";
        int code = 500;
        try {
            Response<V> response = parser.parse(in);
            // An unsuccessful envelope is turned into an exception holding the server's message
            // and code, which also overwrite msg and code for the catch below.
            if (!response.isSuccess()) {
                code = response.getErrorCode();
                msg = response.getMessage();
                throw new ResponseException(response.getMessage(), response.getErrorCode());
            }
            return response;
        } catch (Exception e) {
            // Each failure, including the one thrown just above, is logged and reported before
            // being rethrown.
            Log.e(TAG, "Error parsing JSON", e);
            CrashReportUtils.reportException(e);
            // A ResponseException with a non-zero code passes through unchanged; otherwise a new
            // one is built from msg and code, so an envelope failing with code 0 keeps the server
            // text and code 0, while a parser crash gives code 500 and the generic text.
            if (e instanceof ResponseException && ((ResponseException) e).getErrorCode() != 0) {
                // a parser that checks the envelope itself (parseJSONFirst) throws the server's code
                throw (ResponseException) e;
            }
            throw new ResponseException(msg, code);
        }
    }

    /**
     * Post request with default Content Type is text/xml
     *
     * @param strUrl URL to post.
     * @param data   Content body
     * @return Response of the post request.
     */
    public <V> Response<V> doPost(IResponseParser<V> parser, String strUrl, String data) throws ResponseException {
        // Delegates with text/xml, no progress listener and USER_PASSWORD_TOKEN signing.
        return doPost(parser, strUrl, data, "text/xml");
    }

    /**
     * POST request.
     *
     * @param strUrl      URL to post.
     * @param data        Content body
     * @param contentType HTTP header Content-Type
     * @return Response of the post request.
     */
    public <V> Response<V> doPost(IResponseParser<V> parser, String strUrl, String data, String contentType) throws ResponseException {
        return doPost(parser, strUrl, data, contentType, null, SigningMethod.USER_PASSWORD_TOKEN);
    }

    /**
     * These overloads all funnel into the six-argument doPost, filling gaps with text/xml, no
     * listener or USER_PASSWORD_TOKEN.
     */
    public <V> Response<V> doPost(IResponseParser<V> parser, String strUrl, String data, String contentType, UploadProgressListener l) throws ResponseException {
        return doPost(parser, strUrl, data, contentType, l, SigningMethod.USER_PASSWORD_TOKEN);
    }

    public <V> Response<V> doPost(IResponseParser<V> parser, String strUrl, String data, String contentType, SigningMethod signingMethod) throws ResponseException {
        return doPost(parser, strUrl, data, contentType, null, signingMethod);
    }

    public <V> Response<V> doPost(IResponseParser<V> parser, String strUrl, String data, UploadProgressListener l) throws ResponseException {
        return doPost(parser, strUrl, data, "text/xml", l);
    }

    /**
     * The reply is read into a string so it can be logged with the URL, then wrapped in a new
     * stream for the parser.
     */
    public <V> Response<V> doPost(IResponseParser<V> parser, String strUrl, String data, String contentType, UploadProgressListener l, SigningMethod signingMethod) throws ResponseException {
        InputStream in = postStream(strUrl, data, contentType, l, signingMethod);
        Log.e("RequestExecutor", strUrl);
        // read drops line breaks, so the parser receives the body as one line.
        String str = read(in);
        in = new ByteArrayInputStream(str.getBytes());
        Log.e("RequestExecutor", str);
        Response<V> resp = parse(parser, in);
        return resp;
    }

    /**
     * Consumes and closes the stream, joining lines with no separator, so lines "{" and "}" become
     * "{}"; any failure is reported and rethrown as a ResponseException without an error code.
     */
    public String read(InputStream is) throws ResponseException {
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            try {
                for (String line = r.readLine(); line != null; line = r.readLine()) {
                    sb.append(line);
                }
            } finally {
                // Closing the reader closes the wrapped stream too, whether or not reading failed.
                r.close();
            }
        } catch (Exception e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
            throw new ResponseException("Error in read " + e.getMessage());
        }

        return sb.substring(0);
    }

    /**
     * Executing the signed request with user credentials/OAuth (2 legged)
     *
     * @param strUrl
     * @return
     */
    public <V> Response<V> doGet(IResponseParser<V> parser, String strUrl, SigningMethod signingMethod) throws ResponseException {
        // Parses the stream directly, without the string copy and logging that doPost makes.
        InputStream in = getStream(strUrl, signingMethod);
        Response<V> resp = parse(parser, in);
        return resp;
    }

    /**
     * Returns the raw, possibly gunzipped stream signed as USER_PASSWORD_TOKEN; the caller must
     * read and close it.
     */
    public InputStream doGet(String strUrl) throws ResponseException {
        InputStream in = getStream(strUrl, SigningMethod.USER_PASSWORD_TOKEN);
        return in;
    }

    public <V> Response<V> doDelete(IResponseParser<V> parser, String strUrl, SigningMethod signingMethod) throws ResponseException {
        InputStream in = deleteStream(strUrl, signingMethod);
        Response<V> resp = parse(parser, in);
        return resp;
    }

	/*
     * Post the request signed with the user password token
	 */

    protected InputStream postStream(String strUrl, String data, String contentType) throws ResponseException {
        // Convenience overloads with no progress listener, and USER_PASSWORD_TOKEN unless a method
        // is given.
        return postStream(strUrl, data, contentType, null, SigningMethod.USER_PASSWORD_TOKEN);
    }

    protected InputStream postStream(String strUrl, String data, String contentType, SigningMethod signingMethod) throws ResponseException {
        return postStream(strUrl, data, contentType, null, signingMethod);
    }

    /**
     * Builds the POST URL, attaches the body as a streamed UTF-8 entity and returns the reply
     * stream without looking at the HTTP status.
     */
    protected InputStream postStream(String strUrl, final String data, String contentType, final UploadProgressListener l, SigningMethod signingMethod) throws ResponseException {
        try {
            HttpPost requestPost = null;
            if (useOAuth) {
                // Filled with the URL-encoded signature by the signing strategy below while
                // consumer.sign runs.
                final StringBuilder initRequest = new StringBuilder();
                // Appended with '&', so strUrl is expected to carry a query already; it is added
                // before signing so the signature covers it.
                if (isSSO() || signingMethod == SigningMethod.USER_PASSWORD_TOKEN) {
                    strUrl += "&authbypasstoken=true";
                }

                OAuthConsumer consumer;
                // Bundle signing swaps the consumer credentials and marks the URL; applicationid
                // is added only when appKey is set.
                if (isSignWithBundleKey()) {
                    consumer = new CommonsHttpOAuthConsumer(bundleId, bundleKey);
                    strUrl += "&isbundlecredentials=1";
                    if (appKey != null) {
                        strUrl += "&applicationid=" + appKey;
                    }
                } else {
                    consumer = new CommonsHttpOAuthConsumer(appKey, secretKey);
                }
                // Must run before sign so the chosen token enters the signature.
                signRequest(consumer, signingMethod);

                // Capture the signature so it can be sent as a query parameter
                consumer.setSigningStrategy(new AuthorizationHeaderSigningStrategy() {
                    // Records the signature, then lets the header strategy continue, so the
                    // Authorization header lands only on the request that is signed and not sent.
                    @Override
                    public String writeSignature(String signature, HttpRequest request, HttpParameters requestParameters) {
                        try {
                            initRequest.append("oauth_signature=").append(URLEncoder.encode(signature, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            CrashReportUtils.reportException(e);
                            throw new RuntimeException(e);
                        }
                        return super.writeSignature(signature, request, requestParameters);
                    }
                });

                // Exists only to be signed; the request actually sent is rebuilt from the captured
                // values.
                final HttpPost signed = new HttpPost(strUrl);
                consumer.sign(signed);
                // Keeps the text before the first '?', to which the captured signature and
                // parameters are then added.
                StringBuilder baseString = new StringBuilder(strUrl.split("\\?")[0]);
                if (!baseString.toString().contains("?"))
                    baseString.append("?");
                else
                    baseString.append("&");
                baseString.append(initRequest);
                // The parameters the consumer gathered for the signature are appended one by one
                // as key=value pairs after oauth_signature.
                HttpParameters parameters = consumer.getRequestParameters();
                for (String key : parameters.keySet()) {
                    baseString.append("&");
                    baseString.append(parameters.getAsQueryString(key));

                }
                // The POST sent carries signature and OAuth parameters in its query string instead
                // of a header.
                requestPost = new HttpPost(baseString.toString());

            } else {
                // Without OAuth the secret becomes the first query parameter: x?a=1 becomes
                // x?SecretKey=K&a=1, and plain x becomes x?SecretKey=K.
                String arr[] = strUrl.split("\\?");
                strUrl = arr[0];
                if (arr.length == 1) {
                    requestPost = new HttpPost(strUrl + "?SecretKey=" + secretKey);

                } else {
                    requestPost = new HttpPost(strUrl + "?SecretKey=" + secretKey + "&" + arr[1]);
                }
            }

            requestPost.addHeader("Content-Type", contentType);

            // EntityTemplate writes the body only when the client sends it, so progress callbacks
            // fire inside httpClient.execute.
            HttpEntity entity = new EntityTemplate(new ContentProducer() {
                @Override
                public void writeTo(final OutputStream outstream) throws IOException {
                    // Characters are encoded as UTF-8 whatever Content-Type was given.
                    Writer writer = new OutputStreamWriter(outstream, "UTF-8");
                    char[] buffer = data.toCharArray();
                    int count = 0;
                    int size = buffer.length;

                    while (count < size) {
                        // Chunks are counted in characters, not encoded bytes: a 20000-char body
                        // goes out as 8192, 8192 and 3616, one listener call each reporting that
                        // number.
                        int writeSize = Math.min(POST_BUFFER_SIZE, buffer.length - count);
                        writer.write(buffer, count, writeSize);
                        count += writeSize;

                        if (l != null) {
                            l.onUploadTransferUpdate(writeSize);
                        }
                    }

                    writer.flush();
                }
            });

            requestPost.setEntity(entity);
            // A fresh DefaultHttpClient is created for every request.
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse responsePost = httpClient.execute(requestPost);
            // The body stream is returned whatever the HTTP status; error replies are left for
            // parse to detect.
            InputStream is = responsePost.getEntity().getContent();

            return is;
        } catch (IOException ex) {
            Log.e("Offline", "POST IOException exception", ex);
            // For POST, any IOException, timeouts and unknown hosts included, maps to code 1000.
            throw new ResponseException("Error connecting to server (" + ex.getMessage() + ")!", 1000);

        } catch (Exception e) {
            Log.e("Offline", "POST IOException exception", e);
            CrashReportUtils.reportException(e);
            // Other failures, such as signing exceptions, carry no error code and put the URL in
            // the message.
            throw new ResponseException("Error in POST: " + e.getMessage() + " (url=" + strUrl + ")");
        }
    }

    /**
     * Chooses which token, if any, signs the request; with none set the consumer signs with its
     * key and secret alone.
     */
    protected void signRequest(OAuthConsumer consumer, SigningMethod signingMethod) {
        switch (signingMethod) {
            case USER_PASSWORD_TOKEN:
                // A null userId leaves the consumer tokenless instead of failing.
                if (userId != null) {
                    consumer.setTokenWithSecret(userId, passwordToken);
                }
                break;
            case GLOBAL_USER_PASSWORD_TOKEN:
                // The global user is read from app state on each call, so a change there applies
                // to the next request.
                GlobalUser u = StateManager.getGlobalUser(WelreTorApplication.getInstance());
                if (u != null) {
                    consumer.setTokenWithSecret(u.getId(), u.getPasswordToken());
                }
                break;
            // Any other method signs with no user token.
            default:
                // do nothing
                break;
        }
    }

    /*
     * GET the request and return input stream
	 */
    protected InputStream getStream(String strUrl, SigningMethod signingMethod) throws ResponseException {
        // Builds a signed or secret-key GET URL, asks for gzip and returns the reply stream,
        // unzipping it when the server reports gzip.
        try {
            HttpGet request = null;

            if (useOAuth) {

                if (isSSO() || signingMethod == SigningMethod.USER_PASSWORD_TOKEN) {
                    strUrl += "&authbypasstoken=true";
                }
                OAuthConsumer consumer;
                if (isSignWithBundleKey()) {
                    consumer = new CommonsHttpOAuthConsumer(bundleId, bundleKey);
                    strUrl += "&isbundlecredentials=1";
                    if (appKey != null) {
                        strUrl += "&applicationid=" + appKey;
                    }
                } else {
                    consumer = new CommonsHttpOAuthConsumer(appKey, secretKey);
                }
                signRequest(consumer, signingMethod);
                // The String overload of sign returns the URL with the OAuth parameters in its
                // query, so no signature capture is needed here as it is for POST and DELETE.
                strUrl = consumer.sign(strUrl);

                request = new HttpGet(strUrl);

            } else {
                String arr[] = strUrl.split("\\?");
                strUrl = arr[0];
                if (arr.length == 1) {
                    request = new HttpGet(strUrl + "?SecretKey=" + secretKey);

                } else {

                    request = new HttpGet(strUrl + "?SecretKey=" + secretKey + "&" + arr[1]);
                }
            }

            request.addHeader("Accept-Encoding", "gzip");

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(request);
            InputStream in;
            Header header = response.getEntity().getContentEncoding();
            // Only a gzip Content-Encoding, in any letter case, triggers decompression; a missing
            // header yields the raw stream.
            if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                in = new GZIPInputStream(response.getEntity().getContent());

            } else in = response.getEntity().getContent();
            return in;
        } catch (ConnectTimeoutException e) {
            // ConnectTimeoutException is an IOException, so Java requires catching it before the
            // general IOException branch; it yields no error code.
            Log.d("Offline", "no ConnectTimeoutException exception");
            e.printStackTrace();
            throw new ResponseException("Error connecting to server (" + e.getMessage() + ")!");

        } catch (UnknownHostException e) {
            // An unknown host gets code 1000, the code POST uses for network errors.
            throw new ResponseException("No connection " + e.getMessage(), 1000);

        } catch (IOException ioe) {
            Log.d("Offline", "io exception");
            ioe.printStackTrace();
            throw new ResponseException("Error connecting to server (" + ioe.getMessage() + ")!");
        } catch (Exception e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
            throw new ResponseException("Error in GET: " + e.getMessage() + " (url=" + strUrl + ")");
        }
    }

    /**
     * Builds the URL and captures the signature as postStream does, then sends DELETE with the
     * gzip handling of getStream.
     */
    protected InputStream deleteStream(String strUrl, SigningMethod signingMethod) throws ResponseException {
        try {
            HttpDelete requestDelete = null;

            if (useOAuth) {
                final StringBuilder initRequest = new StringBuilder();
                if (isSSO() || signingMethod == SigningMethod.USER_PASSWORD_TOKEN) {
                    strUrl += "&authbypasstoken=true";
                }

                OAuthConsumer consumer;
                if (isSignWithBundleKey()) {
                    consumer = new CommonsHttpOAuthConsumer(bundleId, bundleKey);
                    strUrl += "&isbundlecredentials=1";
                    if (appKey != null) {
                        strUrl += "&applicationid=" + appKey;
                    }
                } else {
                    consumer = new CommonsHttpOAuthConsumer(appKey, secretKey);
                }
                signRequest(consumer, signingMethod);

                // Capture the signature so it can be sent as a query parameter
                consumer.setSigningStrategy(new AuthorizationHeaderSigningStrategy() {
                    @Override
                    public String writeSignature(String signature, HttpRequest request, HttpParameters requestParameters) {
                        try {
                            initRequest.append("oauth_signature=").append(URLEncoder.encode(signature, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            CrashReportUtils.reportException(e);
                            throw new RuntimeException(e);
                        }
                        return super.writeSignature(signature, request, requestParameters);
                    }
                });

                final HttpDelete signed = new HttpDelete(strUrl);
                consumer.sign(signed);
                StringBuilder baseString = new StringBuilder(strUrl.split("\\?")[0]);
                if (!baseString.toString().contains("?"))
                    baseString.append("?");
                else
                    baseString.append("&");
                baseString.append(initRequest);
                HttpParameters parameters = consumer.getRequestParameters();
                for (String key : parameters.keySet()) {
                    baseString.append("&");
                    baseString.append(parameters.getAsQueryString(key));

                }
                requestDelete = new HttpDelete(baseString.toString());

            } else {
                String arr[] = strUrl.split("\\?");
                strUrl = arr[0];
                if (arr.length == 1) {
                    requestDelete = new HttpDelete(strUrl + "?SecretKey=" + secretKey);

                } else {

                    requestDelete = new HttpDelete(strUrl + "?SecretKey=" + secretKey + "&" + arr[1]);
                }
            }

            requestDelete.addHeader("Accept-Encoding", "gzip");

            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse responsePost = httpClient.execute(requestDelete);
            InputStream in;
            Header header = responsePost.getEntity().getContentEncoding();
            if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
                in = new GZIPInputStream(responsePost.getEntity().getContent());

            } else in = responsePost.getEntity().getContent();
            return in;
        } catch (ConnectTimeoutException ex) {
            Log.d("Offline", "no ConnectTimeoutException exception");
            ex.printStackTrace();
            throw new ResponseException("Error connecting to server (" + ex.getMessage() + ")!");
        } catch (IOException ex) {
            // UnknownHostException is an IOException, so here it lands in this branch without the
            // 1000 code getStream gives it.
            Log.d("Offline", "io exception");
            ex.printStackTrace();
            throw new ResponseException("Error connecting to server (" + ex.getMessage() + ")!");

        } catch (Exception e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
            throw new ResponseException("Error in GET: " + e.getMessage() + " (url=" + strUrl + ")");
        }
    }

    /**
     * Signs a URL for callers outside the request flow, always with the bundle credentials and
     * userId token, whatever isSignWithBundleKey says.
     */
    public String signWithOAuth(String strUrl) {
        OAuthConsumer consumer = new CommonsHttpOAuthConsumer(bundleId, bundleKey);
        // Joins the marker with '?' or '&' by whether a query exists, so x becomes
        // x?isbundlecredentials=1.
        if (strUrl.contains("?")) {
            strUrl += "&isbundlecredentials=1";
        } else {
            strUrl += "?isbundlecredentials=1";
        }
        if (appKey != null) {
            strUrl += "&applicationid=" + appKey;
        }
        if (userId != null) {
            consumer.setTokenWithSecret(userId, passwordToken);
        }
        // Signing failures are reported but not thrown; the caller then gets the URL with the
        // added parameters and no OAuth signature.
        try {
            strUrl = consumer.sign(strUrl);
        } catch (OAuthMessageSignerException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
        } catch (OAuthExpectationFailedException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
        } catch (OAuthCommunicationException e) {
            CrashReportUtils.reportException(e);
            e.printStackTrace();
        }
        return strUrl;
    }

    public boolean isSSO() {
        return isSSO;
    }

    /**
     * When set, OAuth requests add authbypasstoken=true even for non-user signing methods.
     */
    public void setSSO(boolean isSSO) {
        this.isSSO = isSSO;
    }
}
