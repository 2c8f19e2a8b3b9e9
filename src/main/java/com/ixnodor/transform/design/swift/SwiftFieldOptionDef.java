/*
 * Describes one option of a field definition: its option name, a format and a specification that
 * can each hold several alternatives separated by "|", and a description. The two strings are
 * split and paired by position into a transient list of SwiftParsingFormat objects. The stored
 * format is then rebuilt from the display formats of that list, and subfield definitions are
 * merged from it. Accessors that read the list first call initCompatability, which rebuilds the
 * list when it is missing or empty and turns a legacy FieldFormat into a format string. Options
 * sort by option name and can be diffed property by property.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class SwiftFieldOptionDef implements Serializable, Comparable, Cloneable {
    public static final String FORMAT = "Format";

    public static final String SPECIFICATION = "Specification";

    public static final String OPTION = "Option";

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.swift");

    String option;

    String format;

    String specification;

    String description;

    private Object additionalData;

    /**
     * Handed to every SwiftParsingFormat when getSubFieldList builds subfield definitions.
     */
    SwiftTypeOptions swiftTypeOptions = SwiftTypeOptions.DEFAULT;

    public SwiftFieldOptionDef(String option, String format, String specification) {
        this(option, format, specification, null);
    }

    public SwiftFieldOptionDef(String option, String format, String specification, String description) {
        this.option = option;
        this.specification = specification;
        this.description = description;

        setFormat(format);
    }

    public SwiftTypeOptions getSwiftTypeOptions() {
        return swiftTypeOptions;
    }

    public void setSwiftTypeOptions(SwiftTypeOptions swiftTypeOptions) {
        this.swiftTypeOptions = swiftTypeOptions;
    }

    /**
     * Must run before the parsing list is read: after deserialization the transient list is null
     * and is recreated here. A non-null legacy fieldFormat is cleared before setFormat is called,
     * because setFormat calls back into this method and would otherwise convert it again without
     * end. With no legacy format and an empty list, the list is rebuilt from the stored format.
     */
    void initCompatability() {
        if (swiftParsingFormatList == null) {
            swiftParsingFormatList = new Vector();
        }
        if (fieldFormat != null) {
            FieldFormat tempfieldFormat = fieldFormat;
            fieldFormat = null;
            setFormat(tempfieldFormat.getMappedFormatString());
        } else if (swiftParsingFormatList.size() == 0) {
            setFormat0(format);
        }
    }

    /**
     * Compares only option, format, specification and description, with null-safe checks; type
     * options, legacy format and additional data do not count as changes.
     */
    boolean isModified(SwiftFieldOptionDef copyFrom) {
        if (!equals(option, copyFrom.option))
            return true;
        if (!equals(format, copyFrom.format))
            return true;
        if (!equals(specification, copyFrom.specification))
            return true;
        if (!equals(description, copyFrom.description))
            return true;
        return false;
    }

    private static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        return obj1.equals(obj2);
    }

    void assign(SwiftFieldOptionDef copyFrom) {
        this.option = copyFrom.option;
        this.specification = copyFrom.specification;
        // Specification is assigned before setFormat so that the rebuilt parsing list pairs the
        // new format tokens with the new specification tokens.
        setFormat(copyFrom.format);
        this.description = copyFrom.description;
        // A legacy format on the source is adopted and converted by initCompatability, which
        // replaces the format copied just above.
        if (copyFrom.fieldFormat != null) {
            this.fieldFormat = copyFrom.fieldFormat;
            initCompatability();
        }

    }

    public String getOption() {
        return option;
    }

    /**
     * Returns the format as rebuilt from display formats, which can differ from the string passed
     * to setFormat.
     */
    public String getFormat() {
        initCompatability();
        return format;
    }

    public String getDescription() {
        return description;
    }

    public String getSpecification() {
        return specification;
    }

    /**
     * Gathers the field names of all alternative formats in first-seen order.
     */
    public List getFieldNames() {
        List names = new Vector();
        for (int i = 0; i < swiftParsingFormatList.size(); i++) {
            SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(i);
            List toAddNames = swiftParsingFormat.getFieldNames();
            mergeWithList(names, toAddNames);
        }
        return names;
    }

    /**
     * Only the names present when the call begins are searched, so a name repeated within
     * toAddNames is appended once per repetition.
     */
    private void mergeWithList(List subFieldNames, List toAddNames) {
        int length = subFieldNames.size();
        for (int j = 0; j < toAddNames.size(); j++) {
            String toAdd = (String) toAddNames.get(j);
            boolean found = false;
            for (int i = 0; i < length; i++) {
                String name = (String) subFieldNames.get(i);
                if (name.equals(toAdd)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                // name not found in subFieldNames
                subFieldNames.add(toAdd);
            }
        }
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * updateSwiftParsingFormatList ends by overwriting format with the joined display formats, so
     * the raw value stored here does not last.
     */
    private void setFormat0(String format) {
        this.format = format;
        updateSwiftParsingFormatList();
    }

    /**
     * Splits format and specification on "|" and pairs the tokens by index, with null on the
     * shorter side. For format "A | B" and specification "X" the list becomes two entries, (A, X)
     * and (B, null). Existing entries are updated in place rather than replaced.
     */
    void updateSwiftParsingFormatList() {
        String[] formatStrings = tokenizeMultiFormatString(format);
        String[] specificationStrings = tokenizeMultiFormatString(specification);
        int maxSize = Math.max(formatStrings.length, specificationStrings.length);
        // Drops surplus entries or pads with nulls, which the loop then fills with new
        // SwiftParsingFormat objects.
        swiftParsingFormatList.setSize(maxSize);
        for (int i = 0; i < maxSize; i++) {
            SwiftParsingFormat parsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(i);
            String formatStr = i < formatStrings.length ? formatStrings[i] : null;
            String specStr = i < specificationStrings.length ? specificationStrings[i] : null;
            if (parsingFormat == null) {
                parsingFormat = new SwiftParsingFormat(formatStr, specStr);

                swiftParsingFormatList.set(i, parsingFormat);
            } else {
                parsingFormat.setFormatSpecification(formatStr, specStr);
            }
        }
        updateFormat();
    }

    public void setSpecification(String specification) {
        // Ensures the list exists before it is updated, since it is null after deserialization.
        initCompatability();
        this.specification = specification;
        updateSwiftParsingFormatList();
    }

    /**
     * The argument is stored first so that initCompatability, if it rebuilds from the stored
     * format, uses the new value; setFormat0 then rebuilds from the argument in every case, even
     * after a legacy format has been converted.
     */
    public void setFormat(String format) {
        this.format = format;
        initCompatability();

        setFormat0(format);
    }

    /**
     * Joins the display formats with " | " and skips null ones; format stays null when the list is
     * empty or every display format is null. For display formats [null, "x", "y"] the result is "x
     * | y".
     */
    void updateFormat() {
        format = null;
        for (int i = 0; i < swiftParsingFormatList.size(); i++) {
            SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(i);
            String dispFormat = swiftParsingFormat.getDisplayFormat();
            if (format == null) {
                format = dispFormat;
            } else {
                format = format + (dispFormat != null ? " | " + dispFormat : "");
            }
        }

    }

    /**
     * Joined the same way as updateFormat but from each entry's getFormat instead of its display
     * format, and not stored; diff compares this value.
     */
    public String getMappedFormat() {
        initCompatability();
        String mappedFormat = null;
        for (int i = 0; i < swiftParsingFormatList.size(); i++) {
            SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(i);
            String dispFormat = swiftParsingFormat.getFormat();
            if (mappedFormat == null) {
                mappedFormat = dispFormat;
            } else {
                mappedFormat = mappedFormat + (dispFormat != null ? " | " + dispFormat : "");
            }
        }

        return mappedFormat;
    }

    /**
     * A name not found among the merged subfields is treated as optional.
     */
    public boolean isOptional(String subFieldName) {
        SubFieldDef[] defs = getSubFieldList();
        for (int i = 0; i < defs.length; i++) {
            SubFieldDef def = defs[i];
            if (def.getName().equals(subFieldName)) {
                return def.isOptional();
            }
        }
        return true;
    }

    /**
     * Merges the subfields of every alternative format and counts how many formats hold each name.
     * With two formats where subfield a occurs in both and b only in the first, the counts are 2
     * and 1, so b is marked optional.
     */
    public SubFieldDef[] getSubFieldList() {
        initCompatability();
        ArrayList subFieldList = new ArrayList();
        ArrayList countList = new ArrayList();
        int nFormats = swiftParsingFormatList.size();
        for (int i = 0; i < nFormats; i++) {
            SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat) swiftParsingFormatList.get(i);
            SubFieldDef[] subFldArray = swiftParsingFormat.getSubFieldList(option, this.swiftTypeOptions);
            mergeWithList(subFieldList, subFldArray, countList);
        }

        // subfields that do not appear in every format are optional
        for (int k = 0, length = subFieldList.size(); k < length; k++) {
            SubFieldDef def = (SubFieldDef) subFieldList.get(k);
            Integer count = (Integer) countList.get(k);
            if (count.intValue() < nFormats) {
                def.setOptional(true);
            }
        }
        return (SubFieldDef[]) subFieldList.toArray(new SubFieldDef[subFieldList.size()]);
    }

    /**
     * Appends subfields that are not yet present and increments the matching count for names
     * already present, so subFieldList and countList must stay the same length. A subfield that is
     * optional in any format makes the kept definition optional. Only entries present when the
     * call began are searched, so duplicates within subFldArray are appended separately.
     */
    public static void mergeWithList(List subFieldList, SubFieldDef[] subFldArray, List countList) {
        int length = subFieldList.size();

        /*
         * countList entry -> number of times the subfield appears in the list
         */
        for (int j = 0; j < subFldArray.length; j++) {
            SubFieldDef toAdd = subFldArray[j];
            boolean found = false;
            for (int i = 0; i < length; i++) {
                SubFieldDef def = (SubFieldDef) subFieldList.get(i);
                if (def.getName().equals(toAdd.getName())) {
                    Integer count = (Integer) countList.get(i);
                    countList.set(i, new Integer(count.intValue() + 1));

                    if (toAdd.isOptional()) {
                        def.setOptional(true);
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                // name not found in subFieldList
                countList.add(new Integer(1));
                subFieldList.add(toAdd);
            }
        }
    }

    /**
     * Null yields an empty array; tokens are trimmed and empty ones dropped, so "  a | | b " gives
     * [a, b].
     */
    public static String[] tokenizeMultiFormatString(String str) {

        List tokens = new ArrayList();
        if (str != null) {
            str = str.trim();
            StringTokenizer stk = new StringTokenizer(str, "|");
            while (stk.hasMoreTokens()) {
                String token = stk.nextToken().trim();
                if (token.length() > 0) {
                    tokens.add(token);
                }
            }
        }

        return (String[]) tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Only the first alternative format decides; with no formats the answer is false.
     */
    public boolean isGenericOption() {
        initCompatability();
        if (swiftParsingFormatList.size() > 0) {
            return ((SwiftParsingFormat) swiftParsingFormatList.get(0)).isGenericOption();
        }
        return false;
    }

    /**
     * Same rule as isGenericOption, except that an empty list is also logged as a warning.
     */
    public boolean isGenericQualifierFormat() {
        initCompatability();
        if (swiftParsingFormatList.size() > 0) {
            return ((SwiftParsingFormat) swiftParsingFormatList.get(0)).isGenericQualifierFormat();
        }
        log.warn("No swiftParsingFormatList for option " + option);
        return false;
    }

    public List getSwiftParsingFormatList() {
        initCompatability();
        return swiftParsingFormatList;
    }

    /**
     * Goes through getSwiftParsingFormatList so the list is rebuilt first if needed.
     */
    public boolean hasMultipleFormats() {
        return getSwiftParsingFormatList().size() > 1;
    }

    /**
     * Orders by option name only.
     */
    @Override
    public int compareTo(Object other) {
        SwiftFieldOptionDef otherOption = (SwiftFieldOptionDef) other;
        return this.option.compareTo(otherOption.option);
    }

    /**
     * Formats are compared in their mapped form from getMappedFormat; option, specification and
     * description are compared as plain strings.
     */
    public void diff(SwiftFieldOptionDef other, Object location1, Object location2, DiffMessageListener listener) {
        DiffHelper.diffString(getOption(), other.getOption(), location1, location2, "Name - Option '" + getOption()
                + "'", listener, false);
        DiffHelper.diffString(getMappedFormat(), other.getMappedFormat(), location1, location2, "Format - Option '"
                + getOption() + "'", listener, false);
        DiffHelper.diffString(getSpecification(), other.getSpecification(), location1, location2,
                "Specification - Option '" + getOption() + "'", listener, false);
        DiffHelper.diffString(getDescription(), other.getDescription(), location1, location2, "Description - Option '"
                + getOption() + "'", listener, false);
    }

    /**
     * The parsing list is not rebuilt here, so it keeps the specification tokens from before the
     * change.
     */
    public void normalize() {

        specification = specification.replace('\n', ' ');
    }

    /**
     * Shallow copy from Object.clone: the copy shares the swiftParsingFormatList Vector, the type
     * options and the additional data with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    public Object getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Object additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * Serialized legacy format; when present, initCompatability converts it to a format string and
     * clears it.
     */
    private FieldFormat fieldFormat = null; // For forward compatibility.
    /**
     * Transient, so it is null after deserialization until initCompatability recreates it; entry i
     * pairs the i-th format token with the i-th specification token.
     */
    private transient Vector swiftParsingFormatList = new Vector(); // multiple format list
    private static final long serialVersionUID = 4504295977356796024L;
}
