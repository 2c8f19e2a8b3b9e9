package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.EscapedStringLiteral;

/**
 * This is a subclass from {@link DelimiterOption} and additionally it
 * contains the section delimiter of that universal section.
 */
public class SectionDelimiterOption extends DelimiterOption {

    public static final String SECTION_DELIMITER = "Section Delimiter";
    private String sectionDelimiter;

    public String getSectionDelimiter() {
        return sectionDelimiter;
    }

    public void setSectionDelimiter(String sectionDelimiter) {
        this.sectionDelimiter = sectionDelimiter;
    }

    /**
     * Convenience method by converting the escape sequences present in the
     * section delimiter into a String Literal.
     * 
     * @see com.ixnodor.transform.util.EscapedStringLiteral
     * 
     * @return The section delimiter represented as a String Literal.
     * @throws IllegalArgumentException if the section delimiter contains
     *         invalid escape sequences.
     */
    public String getSectionDelimiterAsLiteral(boolean useUnicodeEscape) throws IllegalArgumentException {
        return EscapedStringLiteral.toStringLiteral(sectionDelimiter, useUnicodeEscape);
    }

    /**
     * The parent merge runs first. Both the result and toMerge must be SectionDelimiterOption
     * instances, otherwise the casts throw ClassCastException.
     */
    public DelimiterOption merge(DelimiterOption toMerge) {
        SectionDelimiterOption toRet = (SectionDelimiterOption) super.merge(toMerge);
        SectionDelimiterOption with = (SectionDelimiterOption) toMerge;
        // Only the exact text "Default" is replaced by the merged-in value; null or empty values
        // are kept as they are.
        if ("Default".equals(toRet.sectionDelimiter)) {
            toRet.sectionDelimiter = with.sectionDelimiter;
        }
        return toRet;
    }

    public void diff(DelimiterOption other, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
        // The base delimiter properties are compared first. propertySuffix is appended to each
        // property name so that the same comparison can label different contexts.
        super.diff(other, location1, location2, propertySuffix, listener);
        SectionDelimiterOption otherSectionDelimiterOption = (SectionDelimiterOption) other;
        DiffHelper
                .diffString(getSectionDelimiter(), otherSectionDelimiterOption.getSectionDelimiter(), location1, location2, SECTION_DELIMITER + propertySuffix, listener, false);
    }

    public void validate(DataField field, UniversalFieldsFormat universalFieldsFormat, ValidationMessageListener listener) {
        super.validate(field, universalFieldsFormat, listener);
        // Checked after the base validation and reported under the "Section Delimiter" property
        // name.
        validateDelimiter(getSectionDelimiter(), field, universalFieldsFormat, listener, SECTION_DELIMITER);
    }
}
