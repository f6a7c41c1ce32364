package me.welretor.api;

/**
 * Wire formats a service provider can be created for. Only JSON has service implementations;
 * ServiceFactory rejects any other configured format.
 */
public enum ServiceFormat {
    JSON,
    XML
}
