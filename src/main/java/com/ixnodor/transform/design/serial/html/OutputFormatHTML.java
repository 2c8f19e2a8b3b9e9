/*
 * Renders like the external-message report but labels the node as output.
 */
package com.ixnodor.transform.design.serial.html;

public class OutputFormatHTML extends ExternalMessageHTML {

    @Override
    protected String getNodeName() {
        return "External Message (Output)";
    }
}
