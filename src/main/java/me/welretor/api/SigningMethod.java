package me.welretor.api;

/**
 * Which credentials RequestExecutor adds as the OAuth token when it signs a request.
 */
public enum SigningMethod {
    /** The user id and password token set on the executor with setCredentials. */
    USER_PASSWORD_TOKEN,
    /** The global (v2) user stored by StateManager. */
    GLOBAL_USER_PASSWORD_TOKEN
}
