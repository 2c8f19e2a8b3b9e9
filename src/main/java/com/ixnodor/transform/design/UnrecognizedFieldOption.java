/*
 * The ways a format can handle fields it does not recognize, each with its display text.
 */
package com.ixnodor.transform.design;

public enum UnrecognizedFieldOption {
    DEFAULT("Default"),
    REPORT_ERROR("Report Error"),
    INCLUDE("Include"),
    IGNORE("Ignore");

    String name;

    UnrecognizedFieldOption(String s) {
        name = s;
    }

    /**
     * Lists the choices other than DEFAULT, in a fixed order.
     */
    public static UnrecognizedFieldOption[] valuesWithoutDefault() {
        return new UnrecognizedFieldOption[]{REPORT_ERROR, INCLUDE, IGNORE};
    }

    /**
     * Returns the display text, for example "Report Error", which the format diff compares.
     */
    public String toString() {
        return name;
    }
}
