package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.util.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Class contains global settings for webform generation
 */
public class WebFormGenerationSettings
{
    /**
     * Alternative patterns may be joined with "|"; the first that applies wins.
     */
    String fieldNamePattern = "${detailed-name} (${name})";

    String fieldValueSetPattern = "${name} - ${detailed-name}";

    boolean backTraceWithMapping = true;

    public boolean isBackTraceWithMapping()
    {
        return backTraceWithMapping;
    }

    /**
     * Returns the '|' separated patterns for value set entries, built from
     * the name and detailed-name properties.
     */
    public List getFieldValueSetPatterns()
    {
        // A pattern string without "|" yields a one-element list. Arrays.asList gives a fixed-size
        // list, so callers cannot add to it.
        String[] strings = StringUtils.split(fieldValueSetPattern, "|");
        return Arrays.asList(strings);
    }

    public List getFieldNamePatterns(DataField fld)
    {
        String[] strings = StringUtils.split(fieldNamePattern, "|");
        return Arrays.asList(strings);
    }

    /**
     * Returns the result of the first pattern that can be applied to the properties.
     */
    static String applyPattern(List patterns, Map props)
    {
        String displayLabel = null;
        for (int i = 0; i < patterns.size(); i++) {
            String pattern = (String) patterns.get(i);
            try {
                displayLabel = StringUtils.replacePropertyInString(pattern, props, true);
                break;
            } catch (IllegalArgumentException e) {
                // try the next pattern
            }
        }
        return displayLabel;
    }

}
