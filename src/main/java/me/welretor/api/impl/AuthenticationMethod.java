package me.welretor.api.impl;

/**
 * How requests authenticate: SIMPLE sends the secret key as a query parameter, OAUTH signs every
 * request.
 */
public enum AuthenticationMethod {
    SIMPLE,
    OAUTH
}
