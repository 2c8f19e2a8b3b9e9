/*
 * Describes one test input or output as a value plus a format string. The is* predicates classify
 * the format without regard to case. The name and the default-output flag are set after
 * construction by whoever builds the test case, and instances are cloneable so that a parameter
 * can be copied.
 */
package com.ixnodor.transform.util.test;

import java.io.Serializable;

/**
 * An input or output of a test case: a value and the format that says how to read it. "file": the
 * value is a file path; "path(...)": a path handed on as text; "binary": Base64 data; "null": no
 * value; "inherit": a place filled by the parameter of the same position in the enclosing group;
 * anything else: the value is the text itself.
 */
public class Parameter implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public static final String FILE = "file";
    public static final String PATH = "path";
    public static final String BINARY = "binary";
    public static final String NULL = "null";
    public static final String INHERIT = "inherit";

    /**
     * Null until setName is called; an unnamed parameter prints without a "name=" prefix.
     */
    private String name;
    private String value;
    private String format;
    private boolean defaultOutput;

    public Parameter(String value, String format) {
        this.value = value;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getFormat() {
        return format;
    }

    public boolean isFile() {
        return FILE.equalsIgnoreCase(format);
    }

    public boolean isPath() {
        // This is a prefix match, so "path(out)" and "PATH(x)" both count. A null format is none
        // of the kinds, because equalsIgnoreCase returns false for a null argument.
        return format != null && format.toLowerCase().startsWith(PATH);
    }

    public boolean isBinary() {
        return BINARY.equalsIgnoreCase(format);
    }

    public boolean isNull() {
        return NULL.equalsIgnoreCase(format);
    }

    public boolean isInherit() {
        return INHERIT.equalsIgnoreCase(format);
    }

    /**
     * Whether this output is the entity's default output rather than a named one.
     */
    public boolean isDefaultOutput() {
        return defaultOutput;
    }

    public void setDefaultOutput(boolean defaultOutput) {
        this.defaultOutput = defaultOutput;
    }

    public Object clone() {
        try {
            // Makes a shallow copy. The fields are immutable strings or a boolean, so the copy can
            // take a new name without touching the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    public String toString() {
        // For example, name "in", value "a.xml" and format "file" print as in=a.xml (file).
        return (name == null ? "" : name + "=") + value + " (" + format + ")";
    }
}
