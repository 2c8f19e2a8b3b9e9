/*
 * Renders a field reference as a dotted name, with an optional prefix before it and an optional
 * suffix after it.
 */
package com.ixnodor.transform.design;

public class FieldReplacement {
    DataField fld;
    boolean useNormalName;
    String prefix;
    String suffix;

    public FieldReplacement(DataField fld, String prefix) {
        this(fld, prefix, null);
    }

    public FieldReplacement(DataField fld) {
        this(fld, null);
    }

    public FieldReplacement(DataField fld, String prefix, String suffix) {
        this.fld = fld;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public DataField getField() {
        return fld;
    }

    public String toString() {
        return toString(fld);
    }

    /**
     * While useNormalName is false, which is the default, the alias-qualified name is used. For
     * example, prefix "in", alias name "A.B" and suffix "x" give "in.A.B.x".
     */
    public String toString(DataField fld) {
        String name = useNormalName ? fld.getQualifiedName(true) : fld.getQualifiedAliasName();
        if (prefix != null) {
            name = prefix + "." + name;
        }
        if (suffix != null) {
            name += "." + suffix;
        }
        return name;
    }
}
