/*
 * A holder that adds no members and cannot be instantiated, since its constructor is private.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs.raml;

import com.ixnodor.transform.runtime.rest.server.serial.apidocs.AbstractConstant;

/**
 * Constants used in RAML documents; the body and form content types come from AbstractConstant.
 */
public class RAMLConstant extends AbstractConstant {

    private RAMLConstant() {
    }
}
