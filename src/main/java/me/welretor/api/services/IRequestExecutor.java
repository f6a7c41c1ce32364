/*
 * Declares the request calls a service can make, each taking a parser for the response body and
 * returning a typed Response, and each able to throw ResponseException.
 */
package me.welretor.api.services;

import me.welretor.api.impl.base.Response;
import me.welretor.http.UploadProgressListener;

public interface IRequestExecutor {

    <V> Response<V> doPost(IResponseParser<V> responseParser, String url, String data) throws ResponseException;
    <V> Response<V> doPost(IResponseParser<V> responseParser, String baseUrl, String data, String contentType)throws ResponseException;
    <V> Response<V> doPost(IResponseParser<V> responseParser, String baseUrl, String data, UploadProgressListener listener) throws ResponseException;
    <V> Response<V> doGet(IResponseParser<V> responseParser, String url, boolean includeAuthorizationHeader) throws ResponseException;
    <V> Response<V> doDelete(IResponseParser<V> responseParser, String url, boolean includeAuthorizationHeader) throws ResponseException;

    /**
     * The only overload that combines an explicit content type with the authorization flag.
     */
    public <V> Response<V> doPost(IResponseParser<V> responseParser, String baseUrl, String data, String contentType, boolean includeAuthorizationHeader) throws ResponseException;
}
