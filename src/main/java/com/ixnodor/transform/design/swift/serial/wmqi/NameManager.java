/*
 * Creates NameInfo entries that pair a plain name with an identifier mangled from the qualified
 * name, recording each in usedNames under its identifier. The field overloads take names from the
 * field; the prefix overload uses prefix plus suffix for both.
 */
package com.ixnodor.transform.design.swift.serial.wmqi;

import com.ixnodor.transform.design.DataField;

import java.util.HashMap;
import java.util.Map;

class NameManager {
    NameInfo getName(DataField fld) {
        return getName(fld, "");
    }

    NameInfo getName(DataField fld, String suffix) {
        // A null field leaves just the suffix.
        String name = (fld != null ? fld.getName() : "") +suffix;
        String qualifiedName = (fld != null ? fld.getQualifiedName() : "") + suffix;
        String mangledName = computeMangledName(qualifiedName);
        return getName0(name, mangledName);
    }

    NameInfo getName(String prefix, String suffix) {
        String name = (prefix != null ? prefix : "") +suffix;
        String qualifiedName = (prefix != null ? prefix : "") + suffix;
        String mangledName = computeMangledName(qualifiedName);
        return getName0(name, mangledName);
    }

    /**
     * A later name with the same identifier replaces the earlier map entry.
     */
    NameInfo getName0(String name, String mangledName) {
        NameInfo nameInfo = new NameInfo(name, mangledName);
        usedNames.put(nameInfo.getIdentification(), nameInfo);
        return nameInfo;
    }

    /**
     * Each character not allowed in a Java identifier becomes '_', and runs of underscores
     * collapse to one: "a.b-c__d" gives "a_b_c_d".
     */
    private static String computeMangledName(String fldName) {
        StringBuffer out = new StringBuffer();
        boolean lastUnderscore = false;
        for (int i = 0; i < fldName.length(); i++) {
            char c = fldName.charAt(i);
            if (!Character.isJavaIdentifierPart(c)) {
                c = '_';
            }
            if (lastUnderscore && c == '_')
                continue;
            lastUnderscore = c == '_';
            out.append(c);
        }
        return out.toString();
    }

    Map usedNames = new HashMap();
}
