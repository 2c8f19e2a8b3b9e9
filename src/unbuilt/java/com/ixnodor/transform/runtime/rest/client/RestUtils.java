/*
 * calcPath returns null for any operation passed in.
 */
package com.ixnodor.transform.runtime.rest.client;

public class RestUtils
{
    public static String calcPath(RestClientOperation operation)
    {
        return null;
    }

}
