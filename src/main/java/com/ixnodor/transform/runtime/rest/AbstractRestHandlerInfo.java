/*
 * Empty type; a service definition set stores one instance of it as its handler information.
 */
package com.ixnodor.transform.runtime.rest;

public class AbstractRestHandlerInfo {
}
