package me.welretor.api.services;

import java.io.InputStream;

import me.welretor.api.impl.base.Response;

/**
 * Turns a response body into the Response envelope.
 */
public interface IResponseParser<T> {

    Response<T> parse(InputStream in) throws ResponseException;
}
