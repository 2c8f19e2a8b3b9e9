/*
 * Decides whether text from design elements matches a search set up in a
 * DesignElementFindProperties table, and reports hits to a FindMessageListener. The constructor
 * copies every search option into fields once, so later edits to the table do not change this
 * helper's behaviour. Every public match method funnels into getMatch. That method does either a
 * plain substring or whole-string comparison, or a regular-expression search, depending on the
 * options, and turns the match offset into a Location through Text.getLocation. shouldIgnore
 * separately filters DataFields by their optional, nullable and enabled state.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.Text;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class is used for search/find in properties of DesignElement.
 */
public class DesignElementFindHelper extends DesignElementEntity {
    /**
     * Read from Search.Text with no default, so it is null when the key is absent; it is the
     * pattern used by every public match method.
     */
    private String searchText = null;
    private boolean matchCase = false;
    private boolean shouldSearchName = false;
    private boolean shouldSearchComment = false;
    private boolean shouldSearchAliasName = false;
    private boolean shouldSearchDetailName = false;
    private boolean shouldSearchDesc = false;
    /**
     * From Search.Criteria.MatchWord, but it means whole-input equality in plain mode or a fully
     * anchored pattern in regex mode, not word-boundary matching.
     */
    private boolean exact = false;
    private boolean ignoreOptionalFields = false;
    private boolean ignoreDisabledFields = false;
    private boolean shouldSearchFormula = false;
    private boolean shouldSearchDefaultValue = false;
    private boolean shouldSearchOthers = false;
    private boolean regularExpression = false;
    /**
     * Wrapped around the pattern only when exact is set in regex mode.
     */
    private static final String REG_EXP_MATCH_LINE_BEGINNING = "^";
    private static final String REG_EXP_MATCH_LINE_END = "$";
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");

    DesignElementFindProperties findProperties;

    /**
     * Search.Name defaults to true and every other boolean option to false, so a table holding
     * only Search.Text searches names alone.
     */
    public DesignElementFindHelper(DesignElementFindProperties findProperties) {
        this.findProperties = findProperties;
        this.searchText = findProperties.getProperty("Search.Text");
        this.exact = findProperties.getBooleanProperty(
            "Search.Criteria.MatchWord", false);
        this.matchCase = findProperties.getBooleanProperty(
            "Search.Criteria.MatchCase", false);
        this.shouldSearchName
            = findProperties.getBooleanProperty("Search.Name", true);
        this.shouldSearchAliasName
            = findProperties.getBooleanProperty("Search.AliasName",
                false);
        this.shouldSearchDetailName
            = findProperties.getBooleanProperty("Search.DetailName",
                false);
        this.shouldSearchDesc
            = findProperties.getBooleanProperty("Search.Description",
                false);
        this.ignoreOptionalFields
            = findProperties.getBooleanProperty("Search.Ignore.Optional",
                false);
        this.ignoreDisabledFields
            = findProperties.getBooleanProperty("Search.Ignore.Disabled",
                false);
        this.shouldSearchFormula
            = findProperties.getBooleanProperty("Search.Formula", false);
        this.shouldSearchDefaultValue
            = findProperties
                .getBooleanProperty("Search.DefaultValue", false);
        this.regularExpression
            = findProperties.getBooleanProperty(
                "Search.Criteria.RegularExpression", false);
        this.shouldSearchOthers
            = findProperties.getBooleanProperty("Search.Others", false);
        this.shouldSearchComment
            = findProperties.getBooleanProperty("Search.Comment", false);
    }

    public DesignElementFindProperties getFindProperties() {
        return this.findProperties;
    }

    public boolean isShouldSearchFormula() {
        return shouldSearchFormula;
    }

    public boolean isShouldSearchName() {
        return shouldSearchName;
    }

    /**
     * Any non-null object is matched through its toString; null never matches.
     */
    public boolean isMatch(Object findIn) {
        return findIn != null
            && isMatch0(findIn.toString(), searchText);
    }

    /**
     * Returns the position of the first match, or null when there is none or findIn is null.
     */
    public Location getMatch(String findIn) {
        return getMatch(findIn, searchText);
    }

    public boolean isMatch(String findIn) {
        return isMatch0(findIn, searchText);
    }

    /**
     * Returns true , if the field can be ignored for search/replace operations, based on the
     * search/replace properties.
     */
    public boolean shouldIgnore(DataField fld) {
        // A null field is never ignored.
        if (fld == null) {
            return false;
        }
        if (ignoreOptionalFields) {
            // Section fields are judged by isOptional and all other fields by isNullable, and only
            // when Search.Ignore.Optional is set.
            if (fld instanceof DataFieldSection) {
                if (fld.isOptional()) {
                    return true;
                }
            } else if (fld.isNullable()) {
                return true;
            }
        }
        // Checked independently of the optional test, so a required but disabled field is still
        // ignored when Search.Ignore.Disabled is set.
        if (ignoreDisabledFields) {
            if (!fld.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    public void matchName(String name, FindMessageListener listener) {
        matchName(name, null, listener);
    }

    public void matchDescription(String name, FindMessageListener listener) {
        matchDescription(name, null, listener);
    }

    /**
     * Reports a hit under the label Name only when name searching is enabled; location is passed
     * through unchanged and is null from the two-argument overload.
     */
    public void matchName(String name, Object location, FindMessageListener listener) {
        if (shouldSearchName && isMatch(name)) {
            listener.matchFound(name, location, "Name");
        }
    }

    /**
     * Same as matchName, but gated by Search.Description and labelled Description.
     */
    public void matchDescription(String desc, Object location, FindMessageListener listener) {
        if (shouldSearchDesc && isMatch(desc)) {
            listener.matchFound(desc, location, "Description");
        }
    }

    public boolean isShouldSearchAliasName() {
        return shouldSearchAliasName;
    }

    public boolean isShouldSearchDetailName() {
        return shouldSearchDetailName;
    }

    public boolean isShouldSearchDefaultValue() {
        return shouldSearchDefaultValue;
    }

    public boolean isShouldSearchOthers() {
        return shouldSearchOthers;
    }

    private boolean isMatch0(String findIn, String search) {
        return (getMatch(findIn, search) != null);
    }

    private Location getMatch(String findIn, String search) {
        if (findIn == null) {
            return null;
        }

        // In plain mode with matchCase off, both sides are lowercased. For example, findIn
        // "Customer Name" and search "name" become "customer name" and "name", and indexOf yields
        // offset 9.
        if (!regularExpression) {
            if (!matchCase) {
                findIn = findIn.toLowerCase();
                search = search.toLowerCase();
            }
            // An exact plain match needs the whole strings to be equal after case folding, so
            // "Name" matches "name" but "Name1" does not. The result is the fixed Location(1, 1),
            // not one computed from an offset.
            if (exact) {
                // match whole string
                if (findIn.equals(search)) {
                    return new Location(1, 1);
                } else {
                    return null;
                }
            }
            int matchLocation = findIn.indexOf(search);
            // An empty search gives indexOf 0 and so matches at the start of any non-null input.
            if (matchLocation == -1 && search.length() != 0) {
                return null;
            } else {
                return toLocation(findIn, matchLocation);
            }
        } else {
            try {
                if (exact) {
                    // Anchors the whole pattern to the whole input, for example "a|b" becomes
                    // "^(?:a|b)$". Without MULTILINE these anchors match only at the start and end
                    // of the input.
                    search = REG_EXP_MATCH_LINE_BEGINNING + "(?:" + search + ")" + REG_EXP_MATCH_LINE_END;
                }
                // Case-insensitive by default; CASE_INSENSITIVE on its own folds only US-ASCII
                // letters.
                int flags = 0;
                if (!matchCase) {
                    flags = Pattern.CASE_INSENSITIVE;
                }
                // The pattern is compiled again on every call; a bad pattern surfaces from
                // getRegEx as a TransformRuntimeException built with the SRT572 code.
                Pattern pattern = getRegEx(search, flags);
                Matcher m = pattern.matcher(findIn);
                // Uses find rather than matches, so without exact any substring hit counts, and
                // the start offset of the first one is reported.
                boolean b = m.find();
                if (!b) {
                    return null;
                }
                int matchLocation = m.start();
                return toLocation(findIn, matchLocation);
            } catch (PatternSyntaxException e) {
                log.debug("Regular Expression Error : " + e.getMessage(), e);
                throw new IllegalArgumentException("Invalid regular expression. " + e.getMessage());
            }
        }
    }

    /**
     * Delegates the conversion from character offset to Location entirely to Text.getLocation.
     */
    private Location toLocation(String findIn, int matchLocation) {
        Location loc = Text.getLocation(findIn, matchLocation);
        return loc;
    }

    /**
     * Wraps PatternSyntaxException in a formatted TransformRuntimeException, with the regex as its
     * argument and the original exception as its detail.
     */
    private static Pattern getRegEx(String regex, int flags) {
        try {
            return Pattern.compile(regex, flags);
        } catch (PatternSyntaxException e) {
            TransformRuntimeException tre
                = TransformRuntimeException.createFormatted("SRT572", regex);
            tre.setDetail(e);
            throw tre;
        }
    }

    public boolean isShouldSearchComment() {
        return shouldSearchComment;
    }

}
