package com.ixnodor.transform.runtime;

/**
 * Options for unrecognized fields in a data object during runtime.
 *
 */
public enum UnrecognizedFieldOption {
    /**
     * Use the option associated with the data object.
     */
    DEFAULT("Default"),
    /**
     * Report error when parsing unrecognized fields
     */
    REPORT_ERROR("Report Error"),
    /**
     * Include unrecognized fields
     */
    INCLUDE("Include"),
    /**
     * Ignore unrecognized fields
     */
    IGNORE("Ignore")
    ;

    /**
     * Display label returned by toString. valueOf matches constant names such as REPORT_ERROR, not
     * this label.
     */
    String name;

    private UnrecognizedFieldOption(String name) {
        this.name = name;
    }

    /**
     * The three concrete choices, leaving out DEFAULT, which defers to the data object.
     */
    public static UnrecognizedFieldOption[] valuesWithoutDefault() {
        return new UnrecognizedFieldOption[]{REPORT_ERROR, INCLUDE, IGNORE};
    }

    public String toString() {
        return name;
    }
}
