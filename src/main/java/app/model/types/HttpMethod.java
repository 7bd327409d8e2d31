/*
 * Lists the eight standard HTTP request methods as plain constants.
 */
package app.model.types;

public enum HttpMethod {

    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE
}
