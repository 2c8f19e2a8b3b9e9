/*
 * Decides whether text matches a search set up from find properties, as a plain substring, a
 * whole-string comparison or a regular expression, with case optionally ignored. The constructor
 * reads every option once, so a helper keeps the properties it was created with. All public
 * isMatch and getMatch overloads lead into the private getMatch, which returns a Location for the
 * first hit or null. matchName and matchDescription add a flag check and report hits to a
 * FindMessageListener, and shouldIgnore lets callers skip optional or disabled fields.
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

public class DesignElementFindHelper extends DesignElementEntity {
	private String searchText  = null;
	
	/**
	 * Option flags, all set in the constructor; only name search is on when its property is
	 * absent.
	 */
	private boolean matchCase = false;
	private boolean shouldSearchName = false;
	private boolean shouldSearchComment = false;
	private boolean shouldSearchAliasName = false;
	private boolean shouldSearchDetailName = false;
	private boolean shouldSearchDesc = false;
	private boolean exact = false;
	private boolean ignoreOptionalFields = false;
	private boolean ignoreDisabledFields = false;
	private boolean shouldSearchFormula = false;
	private boolean shouldSearchDefaultValue = false;
	private boolean shouldSearchOthers = false;
	private boolean regularExpression = false;
	/**
	 * Anchors wrapped around the pattern in exact regex mode so the whole input must match, not
	 * just part of it.
	 */
	private static final String REG_EXP_MATCH_LINE_BEGINNING = "^";
	private static final String REG_EXP_MATCH_LINE_END = "$";
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");

	DesignElementFindProperties findProperties;

	public DesignElementFindHelper(DesignElementFindProperties findProperties) {
		this.findProperties = findProperties;

		searchText = findProperties.getProperty("Search.Text");

		exact = findProperties.getBooleanProperty("Search.Criteria.MatchWord", false);
		matchCase = findProperties.getBooleanProperty("Search.Criteria.MatchCase", false);

		shouldSearchName = findProperties.getBooleanProperty("Search.Name", true);
		shouldSearchAliasName = findProperties.getBooleanProperty("Search.AliasName", false);
		shouldSearchDetailName = findProperties.getBooleanProperty("Search.DetailName", false);
		shouldSearchDesc = findProperties.getBooleanProperty("Search.Description", false);
		ignoreOptionalFields = findProperties.getBooleanProperty("Search.Ignore.Optional", false);
		ignoreDisabledFields = findProperties.getBooleanProperty("Search.Ignore.Disabled", false);
		shouldSearchFormula = findProperties.getBooleanProperty("Search.Formula", false);
		shouldSearchDefaultValue = findProperties.getBooleanProperty("Search.DefaultValue", false);
		regularExpression = findProperties.getBooleanProperty("Search.Criteria.RegularExpression", false);
		shouldSearchOthers = findProperties.getBooleanProperty("Search.Others", false);
		shouldSearchComment = findProperties.getBooleanProperty("Search.Comment", false);
	}

	public boolean isShouldSearchFormula() {
		return shouldSearchFormula;
	}

	public boolean isShouldSearchName() {
		return shouldSearchName;
	}

	/**
	 * Matches against the object's toString form; a null object never matches.
	 */
	public boolean isMatch(Object findIn) {
		if (findIn != null) {
			return isMatch0(findIn.toString(), searchText);
		}
		return false;
	}

	
	public Location getMatch(String findIn) {
		return getMatch(findIn, searchText);
	}

	
	public boolean isMatch(String findIn) {
		return isMatch0(findIn, searchText);
	} 

	/**
	 * When optional fields are ignored, a section is judged by isOptional and any other field by
	 * isNullable; the disabled check applies to both kinds, and a null field is never ignored.
	 */
	public boolean shouldIgnore(DataField fld) {
		if (fld == null)
			return false;
		if (ignoreOptionalFields) {
			if (fld instanceof DataFieldSection) {
				if (fld.isOptional())
					return true;
			}
			else {
				if (fld.isNullable())
					return true;
			}
					
		}	
			
		if (ignoreDisabledFields && !fld.isEnabled())
			return true;
			
		return false;
	}

	public void matchName(String name, FindMessageListener listener) {
		matchName(name, null, listener);
	}	

	public void matchDescription(String name, FindMessageListener listener) {
		matchDescription(name, null, listener);
	}	

	/**
	 * Reports a hit to the listener with the label Name, only when name search is on; the location
	 * is passed through as given and is null when called through the two-argument overload.
	 */
	public void matchName(String name, Object location, FindMessageListener listener) {
		if (shouldSearchName && this.isMatch(name))
			listener.matchFound(name, location, "Name");
	}	

	public void matchDescription(String desc, Object location, FindMessageListener listener) {
		if (shouldSearchDesc && this.isMatch(desc))
			listener.matchFound(desc, location, "Description");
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
		if (getMatch(findIn, search) != null) {
			return true;
		}
		return false;
	} 

	
	/**
	 * Returns null for null input or no hit. Example without case matching: "Order Total" and
	 * "total" become "order total" and "total", indexOf gives 6, and Text.getLocation turns offset
	 * 6 into the returned Location.
	 */
	private Location getMatch(String findIn, String search) {
		if (findIn == null)
			return null;
		
		if (regularExpression == false)
       	{
			if (matchCase == false) {
				findIn = findIn.toLowerCase();
				search = search.toLowerCase();
			}
			// Exact plain mode needs the whole string to equal the search text and reports the hit
			// as Location(1,1) without consulting Text.
			if (exact) {
				if (findIn.equals(search))
					return new Location(1,1);
			} else {
				int matchLocation = findIn.indexOf(search);
				if(matchLocation == -1 && search.length() != 0)
					return null;
            	return toLocation(findIn, matchLocation);
			}
			return null; 
		}		
       	else 	
       	{
			try	{
				// The non-capturing group anchors an alternation as a whole: "a|b" becomes
				// "^(?:a|b)$", whereas "^a|b$" would accept any input starting with a or ending
				// with b.
				if(exact)
					search = REG_EXP_MATCH_LINE_BEGINNING + "(?:" + search + ")" + REG_EXP_MATCH_LINE_END;

				// CASE_INSENSITIVE alone folds only US-ASCII letters, unlike the toLowerCase used
				// in plain mode.
				int flag = 0;
				if(matchCase == false)
					flag = Pattern.CASE_INSENSITIVE;

				// The pattern is compiled anew on each call, and a syntax error reaches the caller
				// from getRegEx as a TransformRuntimeException.
				Pattern pattern = getRegEx(search, flag);

				Matcher m = pattern.matcher(findIn);
				boolean b = m.find();
				if (b == false)
					return null;
	       		// Only the first hit counts; its start offset is converted the same way as in
	       		// plain mode.
	       		int matchLocation = m.start();
            	return toLocation(findIn, matchLocation);		
			}
			catch (PatternSyntaxException e)
			{
				log.debug("Regular Expression Error : " + e.getMessage(), e);
                throw new IllegalArgumentException("Invalid regular expression. " + e.getMessage());
			}
       	}
	}

	private Location toLocation(String findIn, int matchLocation) {
		return Text.getLocation(findIn, matchLocation);
	}
    
    /**
     * Wraps a syntax error in a TransformRuntimeException with code SRT572, formatted with the
     * pattern, and keeps the original exception as its detail.
     */
    private static Pattern getRegEx(String regex, int flag)
	{
		try {
			Pattern p = Pattern.compile(regex, flag);
			return p;
		}
		catch (PatternSyntaxException e)
		{
			TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT572", regex);
			tre.setDetail(e);
			throw tre;			
		}
	}
	
	public boolean isShouldSearchComment() {
		return shouldSearchComment;
	}



	
}
