/*
 * Maps numeric HTTP status codes to a description and a response category, and offers static
 * lookups by code, by code plus allowed categories, and by category. Each lookup scans values() in
 * declaration order. A code with no constant gives CUSTOM, or "" for the description lookup. The
 * category lookups sort the caller's array in place so they can binary-search it. toString yields
 * the numeric code rather than the constant name.
 */
package com.ixnodor.transform.runtime.rest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum HttpStatusCode {
    /**
     * Every code in this table is distinct, so a scan matches at most one constant; 999 finds
     * DEFAULT, whose category is FIXED.
     */
    DEFAULT(999, "Default", HttpResponseCategory.FIXED),
    CONTINUE(100, "Continue", HttpResponseCategory.INFORMATIONAL),
    SWITCHING_PROTOCOL(101, "Switching Protocols", HttpResponseCategory.INFORMATIONAL),
    PROCESSING(102, "Processing", HttpResponseCategory.INFORMATIONAL),
    OK(200, "OK", HttpResponseCategory.SUCCESSFUL),
    CREATED(201, "Created", HttpResponseCategory.SUCCESSFUL),
    ACCEPTED(202, "Accepted", HttpResponseCategory.SUCCESSFUL),
    NON_AUTHORITATIVE_INFORMATION(203, "Non-Authoritative Information", HttpResponseCategory.SUCCESSFUL),
    NO_CONTENT(204, "No Content", HttpResponseCategory.SUCCESSFUL),
    RESET_CONTENT(205, "Reset Content", HttpResponseCategory.SUCCESSFUL),
    PARTIAL_CONTENT(206, "Partial Content", HttpResponseCategory.SUCCESSFUL),
    MULTI_STATUS(207, "Multi-Status (WebDAV; RFC 4918)", HttpResponseCategory.SUCCESSFUL),
    ALREADY_REPORTED(208, "Already Reported (WebDAV; RFC 5842)", HttpResponseCategory.SUCCESSFUL),
    IM_USED(226, "IM Used (RFC 3229)", HttpResponseCategory.SUCCESSFUL),
    MULTIPLE_CHOICES(300, "Multiple Choices", HttpResponseCategory.REDIRECTION),
    MOVED_PERMANENTLY(301, "Moved Permanently", HttpResponseCategory.REDIRECTION),
    FOUND(302, "Found", HttpResponseCategory.REDIRECTION),
    SEE_OTHER(303, "See Other (since HTTP/1.1)", HttpResponseCategory.REDIRECTION),
    NOT_MODIFIED(304, "Not Modified", HttpResponseCategory.REDIRECTION),
    USE_PROXY(305, "Use Proxy (since HTTP/1.1)", HttpResponseCategory.REDIRECTION),
    SWITCH_PROXY(306, "Switch Proxy", HttpResponseCategory.REDIRECTION),
    TEMPORARY_REDIRECT(307, "Temporary Redirect (since HTTP/1.1)", HttpResponseCategory.REDIRECTION),
    PERMANENT_REDIRECT(308, "Permanent Redirect (RFC 7538)", HttpResponseCategory.REDIRECTION),
    BAD_REQUEST(400, "Bad Request", HttpResponseCategory.CLIENT_ERROR),
    UNAUTHORIZED(401, "Unauthorized", HttpResponseCategory.CLIENT_ERROR),
    PAYMENT_REQUIRED(402, "Payment Required", HttpResponseCategory.CLIENT_ERROR),
    FORBIDDEN(403, "Forbidden", HttpResponseCategory.CLIENT_ERROR),
    NOT_FOUND(404, "Not Found", HttpResponseCategory.CLIENT_ERROR),
    METHOD_NOT_ALLOWED(405, "Method Not Allowed", HttpResponseCategory.CLIENT_ERROR),
    NOT_ACCEPTABLE(406, "Not Acceptable", HttpResponseCategory.CLIENT_ERROR),
    PROXY_AUTHENTICATION_REQUIRED(407, "Proxy Authentication Required", HttpResponseCategory.CLIENT_ERROR),
    REQUEST_TIMEOUT(408, "Request Timeout", HttpResponseCategory.CLIENT_ERROR),
    CONFLICT(409, "Conflict", HttpResponseCategory.CLIENT_ERROR),
    GONE(410, "Gone", HttpResponseCategory.CLIENT_ERROR),
    LENGTH_REQUIRED(411, "Length Required", HttpResponseCategory.CLIENT_ERROR),
    PRECONDITION_FAILED(412, "Precondition Failed", HttpResponseCategory.CLIENT_ERROR),
    REQUEST_ENTITY_TOO_LARGE(413, "Request Entity Too Large", HttpResponseCategory.CLIENT_ERROR),
    REQUEST_URI_TOO_LONG(414, "Request-URI Too Long", HttpResponseCategory.CLIENT_ERROR),
    UNSUPPORTED_MEDIA_TYPE(415, "Unsupported Media Type", HttpResponseCategory.CLIENT_ERROR),
    REQUESTED_RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable", HttpResponseCategory.CLIENT_ERROR),
    EXPECTATION_FAILED(417, "Expectation Failed", HttpResponseCategory.CLIENT_ERROR),
    INTERNAL_SERVER_ERROR(500, "Internal Server Error", HttpResponseCategory.SERVER_ERROR),
    NOT_IMPLEMENTED(501, "Not Implemented", HttpResponseCategory.SERVER_ERROR),
    BAD_GATEWAY(502, "Bad Gateway", HttpResponseCategory.SERVER_ERROR),
    SERVICE_UNAVAILABLE(503, "Service Unavailable", HttpResponseCategory.SERVER_ERROR),
    GATEWAY_TIMEOUT(504, "Gateway Timeout", HttpResponseCategory.SERVER_ERROR),
    HTTP_VERSION_NOT_SUPPORTED(505, "HTTP Version Not Supported", HttpResponseCategory.SERVER_ERROR),
    VARIANT_ALSO_NEGOTIATES(506, "Variant Also Negotiates (RFC 2295)", HttpResponseCategory.SERVER_ERROR),
    INSUFFICIENT_STORAGE(507, "Insufficient Storage (WebDAV; RFC 4918)", HttpResponseCategory.SERVER_ERROR),
    LOOP_DETECTED(508, "Loop Detected (WebDAV; RFC 5842)", HttpResponseCategory.SERVER_ERROR),
    BANDWIDTH_LIMIT_EXCEEDED(509, "Bandwidth Limit Exceeded (Apache bw/limited extension)", HttpResponseCategory.SERVER_ERROR),
    NOT_EXTEND(510, "Not Extended (RFC 2774)", HttpResponseCategory.SERVER_ERROR),
    NETWORK_AUTHENTICATION_REQUIRED(511, "Network Authentication Required (RFC 6585)", HttpResponseCategory.SERVER_ERROR),
    CONNECTION_TIMED_OUT(522,"Connection timed out",HttpResponseCategory.SERVER_ERROR),
    PROXY_DECLINED_REQUEST(523,"Proxy Declined Request",HttpResponseCategory.SERVER_ERROR),
    TIMEOUT_OCCURRED(524,"A timeout occurred",HttpResponseCategory.SERVER_ERROR),
    /**
     * CUSTOM's code 0 is also the fallback, so getHttpStatusCodes(0) and getHttpStatusCodes(418)
     * both return CUSTOM and a caller cannot tell them apart.
     */
    CUSTOM(0, "Custom", HttpResponseCategory.CUSTOM);
    /**
     * Stored as a short; all listed codes fit in its range, and getCode widens it back to int for
     * comparison.
     */
    private short code;
    private String description;
    private HttpResponseCategory category;

    HttpStatusCode(int code, String description, HttpResponseCategory category) {
        // The narrowing cast wraps values outside -32768..32767, so an argument such as 65536 can
        // never equal a stored code.
        this.code = (short) code;
        this.description = description;
        this.category = category;
    }

    /**
     * Returns the first constant's description whose code equals the argument, e.g. 404 gives "Not
     * Found" and 418 gives "".
     */
    public static String getDescription(int code) {
        for (HttpStatusCode statusCode : values()) {
            if (statusCode.getCode() == code) {
                return statusCode.getDescription();
            }
        }
        return "";
    }

    /**
     * Unlike getDescription, an unknown code falls back to CUSTOM instead of an empty result.
     */
    public static HttpStatusCode getHttpStatusCodes(int code) {
        for (HttpStatusCode statusCode : values()) {
            if (statusCode.getCode() == code) {
                return statusCode;
            }
        }
        return CUSTOM;
    }

    /**
     * Wraps the single category in a one-element array so both overloads share one search.
     */
    public static HttpStatusCode getHttpStatusCode(int code, HttpResponseCategory category) {
        return getHttpStatusCode(code, new HttpResponseCategory[]{category});
    }

    /**
     * Both code and category must match, e.g. (404, {CLIENT_ERROR}) gives NOT_FOUND but (404,
     * {SERVER_ERROR}) gives CUSTOM.
     */
    public static HttpStatusCode getHttpStatusCode(int code, HttpResponseCategory[] category) {
        // binarySearch needs a sorted array; the sort reorders the caller's array in place, by
        // enum declaration order.
        Arrays.sort(category);
        for (HttpStatusCode statusCode : values()) {
            // binarySearch returns an index of 0 or more when found and a negative insertion
            // marker otherwise, so > -1 means the category is present.
            if (statusCode.getCode() == code && Arrays.binarySearch(category, statusCode.getCategory()) > -1) {
                return statusCode;
            }
        }
        return CUSTOM;
    }

    public static HttpStatusCode[] getHttpStatusCodes(HttpResponseCategory category) {
        return getHttpStatusCodes(new HttpResponseCategory[]{category});
    }

    /**
     * Collects every constant whose category is in the array, in declaration order, e.g.
     * {INFORMATIONAL} gives 100, 101, 102; no match gives an empty array.
     */
    public static HttpStatusCode[] getHttpStatusCodes(HttpResponseCategory[] category) {
        Arrays.sort(category);
        java.util.List<HttpStatusCode> codeList = new ArrayList<>();
        for (HttpStatusCode statusCode : values()) {
            if (Arrays.binarySearch(category, statusCode.getCategory()) > -1) {
                codeList.add(statusCode);
            }
        }
        return codeList.toArray(new HttpStatusCode[0]);
    }

    public int getCode() {
        return code;
    }

    public HttpResponseCategory getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Prints only the number, e.g. NOT_FOUND becomes "404", while valueOf still expects the
     * constant name.
     */
    @Override
    public String toString() {
        return String.valueOf(code);
    }
}
