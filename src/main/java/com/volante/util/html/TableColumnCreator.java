/*
 * Parses one display:column tag into a TableColumn. createColumn first matches the whole string
 * against TAG, then scans the text between the tag name and the closing bracket with ATTRIBUTE.
 * Each name and its unquoted value go to setAttribute, which calls the matching setter. Attributes
 * are applied in the order they appear, so a repeated attribute keeps its last value, and an
 * unknown name ends the parse with an IllegalArgumentException.
 */
package com.volante.util.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes a TableColumn from its tag, such as
 * {@code <display:column property='name' title='Name' decorator='a.b.Decorator'/>}.
 * Attribute values may be in single or double quotes.
 */
public class TableColumnCreator {
    /**
     * Group 1 is everything after "display:column" up to an optional "/" and the ">". Because .*?
     * is lazy, the trailing "/" falls to /? and not into group 1; for example "<display:column
     * title='N'/>" gives group 1 " title='N'". The \b keeps "display:columns" from matching, and
     * DOTALL lets attributes span lines.
     */
    private static final Pattern TAG = Pattern.compile("^\\s*<\\s*display:column\\b(.*?)/?\\s*>\\s*$", Pattern.DOTALL);
    /**
     * The name may hold word characters, colon, dot and hyphen. A single-quoted value lands in
     * group 2 and a double-quoted one in group 3, and a value cannot contain its own quote
     * character. Text that is not a name=value pair is skipped by find.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")");

    public static TableColumn createColumn(String tag) {
        Matcher tagMatcher = TAG.matcher(tag);
        if (!tagMatcher.matches()) {
            throw new IllegalArgumentException("Not a display:column tag: " + tag);
        }
        TableColumn column = new TableColumn();
        Matcher matcher = ATTRIBUTE.matcher(tagMatcher.group(1));
        while (matcher.find()) {
            // Only one of groups 2 and 3 takes part in a match; an empty quoted value gives "",
            // not null.
            String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
            setAttribute(column, matcher.group(1), value);
        }
        return column;
    }

    private static void setAttribute(TableColumn column, String name, String value) {
        if (name.equals("property")) {
            column.setProperty(value);
        } else if (name.equals("title")) {
            column.setTitle(value);
        } else if (name.equals("decorator")) {
            column.setDecorator(value);
        } else if (name.equals("valueProvider")) {
            column.setValueProvider(value);
        } else if (name.equals("ignoreIfNoExist")) {
            // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" set
            // false.
            column.setIgnoreIfNoExist(Boolean.valueOf(value).booleanValue());
        } else if (name.equals("nulls")) {
            column.setNulls(Boolean.valueOf(value).booleanValue());
        } else if (name.equals("visible")) {
            column.setVisible(Boolean.valueOf(value).booleanValue());
        } else if (name.equals("nowrap")) {
            column.setNowrap(Boolean.valueOf(value).booleanValue());
        } else if (name.equals("align")) {
            column.setAlign(value);
        } else if (name.equals("valign")) {
            column.setValign(value);
        } else if (name.equals("width")) {
            column.setWidth(value);
        } else if (name.equals("preferredLength")) {
            // The trim allows spaces inside the quotes, as in ' 20 '; a value that is not a number
            // throws NumberFormatException.
            column.setPreferredLength(Integer.parseInt(value.trim()));
        } else if (name.equals("styleClass") || name.equals("class")) {
            column.setStyleClass(value);
        } else {
            throw new IllegalArgumentException("Unknown display:column attribute " + name);
        }
    }
}
