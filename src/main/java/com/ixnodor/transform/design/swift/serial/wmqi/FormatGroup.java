/*
 * Builds a tree of the pieces of one SWIFT field format and then flattens it. addFormatSpec
 * appends named specs and records separators, keeping at most two direct entries by pushing
 * further ones into a nested group; callers must continue with the group it returns. merge then
 * inlines nested groups that share a separator and fixed-length flag, and collapses everything
 * from a sign spec onward into one simple spec. Group names are lazily built from field names and
 * registered with the shared NameManager under groupId.
 */
package com.ixnodor.transform.design.swift.serial.wmqi;

import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SignFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;

import java.util.ArrayList;
import java.util.List;

class FormatGroup {
    /**
     * Text of the last SeparatorFormatSpec added to this group; null until one arrives.
     */
    String separator;
    NameInfo names;
    NameManager nm;
    String groupId;

    FormatGroup(NameManager nm, String groupId) {
        this.nm = nm;
        this.groupId = groupId;
    }

    public String getSeparator() {
        return separator;
    }

    /**
     * sep must not be null; this is false while no separator has been recorded.
     */
    public boolean isSeparator(String sep) {
        return sep.equals(separator);
    }

    public List getFormats() {
        return formats;
    }

    void setGroupName(String groupName) {
        names = nm.getName(groupId, groupName);
    }

    /**
     * The name is built once and cached: field names are concatenated in order, with "Group" for
     * each nested-group entry, e.g. Date plus a nested group gives "DateGroup". setGroupName
     * registers it as groupId followed by that text.
     */
    String getGroupName() {
        if (names == null) {
            String groupName = "";
            for (int i = 0; i < fieldNames.size(); i++) {
                String fldName = (String) fieldNames.get(i);
                if (fldName != null) {
                    groupName += fldName;
                } else {
                    groupName += "Group";
                }

            }
            setGroupName(groupName);
        }
        return names.getName();
    }

    /**
     * getGroupName is called first only to make sure names is set.
     */
    String getElementIdentification() {
        getGroupName();
        return names.getElementName();
    }

    String  getTypeIdentification() {
        getGroupName();
        return names.getTypeName();
    }

    public String getGroupIdentification() {
        getGroupName();
        return names.getIdentification();
    }

    /**
     * A null field name adds nothing. The first field sets the flag; afterwards it only changes
     * while false, so it ends true if any added field is fixed. Example: not exact, exact, not
     * exact gives true.
     */
    private void addFormatSpec0(String fieldName, FormatSpec formatSpec, boolean fixed) {
        if (fieldName != null) {
            formats.add(formatSpec);
            fieldNames.add(fieldName);
            if (fieldNames.size() == 1) {
                hasFixedLenFields = fixed;
            } else if (! hasFixedLenFields) {
                hasFixedLenFields = fixed;
            }
        }

    }

    /**
     * Returns this group, or a new nested group once this group already holds two fields.
     */
    FormatGroup addFormatSpec(String fieldName, FormatSpec formatSpec) {
        FormatGroup toRet = this;

        // CreditDebit (any case) is skipped entirely and this group is returned unchanged.
        if ("CreditDebit".equalsIgnoreCase(fieldName)) {
            return toRet;
        }
        // The size counts nested-group entries too. Example: [A, B] plus C becomes [A, G] with G
        // holding [B, C], and G is returned for the next addition.
        if (fieldNames.size() == 2) {
            toRet = new FormatGroup(nm, groupId);
            // already two fields: move the last one into the nested group and add that group here.
            FormatSpec lastFormat = (FormatSpec) formats.get(formats.size() -1);
            String lastField = (String) fieldNames.get(fieldNames.size() -1);
            formats.remove(formats.size() -1);
            fieldNames.remove(fieldNames.size() -1);
            toRet.addFormatSpec(lastField, lastFormat);
            formats.add(toRet);
            fieldNames.add(null);
        }
        // A separator is not stored in the lists; it only sets the target group's separator,
        // though it can still trigger nesting above.
        if (formatSpec instanceof SeparatorFormatSpec) {
            SeparatorFormatSpec separatorSpec = (SeparatorFormatSpec) formatSpec;
            toRet.separator =  separatorSpec.getSeparator();
        }
        else  {  // only sign, simple and compound specs are added.
            if (formatSpec instanceof SignFormatSpec) {
                SignFormatSpec simpleSpec = (SignFormatSpec) formatSpec;
                toRet.addFormatSpec0(fieldName, simpleSpec, false);
            }
            else if (formatSpec instanceof SimpleFormatSpec) {
                SimpleFormatSpec simpleSpec = (SimpleFormatSpec) formatSpec;
                toRet.addFormatSpec0(fieldName, simpleSpec, simpleSpec.isExact());
            }
            else if (formatSpec instanceof CompoundFormatSpec) {
                CompoundFormatSpec cmpSpec = (CompoundFormatSpec) formatSpec;
                // Only the first leading separator is used; adding it may nest, so the compound
                // spec goes into whichever group that call returns.
                SeparatorFormatSpec [] seps = cmpSpec.getLeadingSeparators();
                if (seps.length > 0) {
                    toRet = toRet.addFormatSpec(null, seps[0]);
                }
                toRet.addFormatSpec0(fieldName, cmpSpec, false);
            }
            else if (formatSpec instanceof SignFormatSpec) {
                SignFormatSpec spec = (SignFormatSpec) formatSpec;
                toRet.addFormatSpec0(fieldName, formatSpec, false);
            }
        }
        return toRet;
    }

    void merge() {
        // A CRLF separator is stored as the literal text <CR><LF>, before the children merge and
        // are compared with it.
        if ("\r\n".equals(separator)) {
            separator = "<CR><LF>";
        }
        for (int i = 0; i < formats.size(); i++) {
            Object obj = formats.get(i);
            if (obj instanceof  FormatGroup) {
                FormatGroup fg = (FormatGroup) obj;
                fg.merge();
                // The child is merged first, so flattening runs bottom-up. Children are spliced in
                // at i, the group shifts to i+n and is removed, and i-- lets the loop resume after
                // the spliced entries. Example: [A, G(B,C)] at i=1 becomes [A,B,C] with the next
                // visit at 3.
                if ((separator == fg.separator || separator != null && separator.equals(fg.separator)) && hasFixedLenFields == fg.hasFixedLenFields) {
                    for (int j = 0; j < fg.formats.size(); j++) {
                        Object fgObj = fg.formats.get(j);
                        Object fgfldName = fg.fieldNames.get(j);
                        formats.add(i + j, fgObj);
                        fieldNames.add(i + j, fgfldName);
                    }
                    i += fg.formats.size();
                    formats.remove(i);
                    fieldNames.remove(i);
                    i--;
                }
            } else {
                FormatSpec spec = (FormatSpec) obj;
                // From the sign onward every entry is replaced by one SimpleFormatSpec('x', 35,
                // false), named after the entries following the sign. Example: [Date, Sign,
                // Amount] becomes [Date, that spec named Amount].
                if (spec instanceof SignFormatSpec) {
                    String mergedName = getFieldNames(i);
                    for (int j = formats.size() - 1; j >= i; j--) {
                        formats.remove(j);
                        fieldNames.remove(j);
                    }
                    formats.add(new SimpleFormatSpec('x', 35, false));
                    fieldNames.add(mergedName);
                }
            }
        }
    }

    /**
     * Concatenates the names of entries after start; a nested group recurses with 0, so its own
     * first entry is skipped too.
     */
    private String getFieldNames(int start) {
        String fieldNameStr = "";
        for (int i = start + 1; i < formats.size(); i++) {
            Object obj = formats.get(i);
            if (obj instanceof FormatGroup) {
                FormatGroup fg = (FormatGroup) obj;
                fieldNameStr += fg.getFieldNames(0);
            } else {
                fieldNameStr += (String) fieldNames.get(i);
            }
        }
        return fieldNameStr;

    }

    public String getFieldName(int i) {
        return (String) fieldNames.get(i);
    }

    /**
     * Parallel to fieldNames: index i refers to the same entry in both lists, and a null name
     * marks a nested FormatGroup.
     */
    List formats = new ArrayList();
    List fieldNames = new ArrayList();
    boolean hasFixedLenFields = true;
}
