/*
 * Defines the kinds of validation rule as EnumObject constants, each built from a simple name with
 * a display name derived by StringUtils.toDisplayName. A static map, filled once when the class
 * loads, ties each designer data type to the range or length facets it supports. isAllowedFacet
 * reads that map through getAllowedFacets and then applies fixed rules for enumeration, presence
 * and occurrence rules. getPresenceString turns the four presence rules into their short codes.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;
import com.ixnodor.transform.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Indicates the different types of error validation rule.
 * Examples of validation rule is Pattern, Enumeration, Mandatory etc.
 */
public class ValidationType extends EnumObject{
    private ValidationType(String displayName, int id) { 
    	super(displayName, id); 
    	// the displayName and simpleName are the same.
    }

    /**
     * Constructs a new instance of a validation type.
     * This method is called only during static class initialization
     * of the original constants.
     *
     * @param simpleName the simple name; the display name is derived from it.
     */
    private ValidationType(String simpleName) {
    	// The simple name goes to the superclass, and the display name is computed from that same
    	// simple name.
    	this(simpleName, StringUtils.toDisplayName(simpleName));
    }

    private ValidationType(String simpleName, String displayName) { 
    	super(simpleName); 
    	this.displayName = displayName;
    }

    private String displayName;
    public String getDisplayName() { return displayName; }

    /**
     * String concatenation or logging of a constant therefore shows the display name rather than
     * the simple name.
     */
    public String toString() { return getDisplayName(); }

    public static ValidationType[] values() { return (ValidationType[])objInfo.values(); }

    public static String[] names() { return objInfo.names(); }

    public static ValidationType valueOf(String value) { return (ValidationType)objInfo.valueOf(value); }
    
    public static ValidationType valueOf(int ordinal) { return (ValidationType) objInfo.valueOf(ordinal); }

    @Override
    protected EnumClassObjectInfo getEnumClassObjectInfo() { return objInfo;}

    /** Class specific Enumerated Object Information. */
    private static final EnumClassObjectInfo objInfo = 
    			new EnumClassObjectInfo(ValidationType.class);
    
    /**
     * Static initializers run in textual order, so objInfo above is already assigned when each of
     * these constants is constructed.
     */
    public static final ValidationType FORMULA = new ValidationType("Formula");
    public static final ValidationType CUSTOM_CLASS = new ValidationType("Custom Class");
    public static final ValidationType XPATH = new ValidationType("XPATH");
    
    
    public static final ValidationType Mandatory = new ValidationType("Mandatory");
    public static final ValidationType NotAllowed = new ValidationType("NotAllowed");
    public static final ValidationType NotUsed = new ValidationType("NotUsed");
    public static final ValidationType BD = new ValidationType("Bilaterally Determined");
    public static final ValidationType Guideline = new ValidationType("Guideline");
    public static final ValidationType Pattern = new ValidationType("Pattern");
    public static final ValidationType Enumeration = new ValidationType("Enumeration");
    
    public static final ValidationType Length = new ValidationType("Length");
    public static final ValidationType MinLength = new ValidationType("MinLength");
    public static final ValidationType MaxLength = new ValidationType("MaxLength");
    public static final ValidationType MaxInclusive = new ValidationType("MaxInclusive");
    public static final ValidationType MaxExclusive = new ValidationType("MaxExclusive");
    public static final ValidationType MinExclusive = new ValidationType("MinExclusive");
    public static final ValidationType MinInclusive = new ValidationType("MinInclusive");
    public static final ValidationType MinOccurs = new ValidationType("MinOccurs");
    public static final ValidationType MaxOccurs = new ValidationType("MaxOccurs");

	/**
	 * Short codes returned by getPresenceString for Mandatory, NotUsed, BD and NotAllowed in that
	 * order.
	 */
	public static final String REQUIRED_SHORT_FORM = "R"; 
	public static final String NOT_USED_SHORT_FORM = "NU"; 
	public static final String BD_SHORT_FORM = "BD";
	public static final String NA_SHORT_FORM = "NA";


	/**
	 * Checks the per-type facet table first, then the fixed rules below. For example, STRING with
	 * Pattern is found in the table and gives true, while INT with Pattern matches no rule and
	 * reaches the final false.
	 */
	public static boolean isAllowedFacet(DesignerType dataType, ValidationType facetType) {
		ValidationType[] allowed = getAllowedFacets(dataType);
		// Constants are compared by reference, since each facet kind is a single static instance.
		for(int i=0; allowed !=null && i<allowed.length; i++) {
			ValidationType at = allowed[i];
			if (at == facetType) {
				return true;
			}
		}
		// for non-section types, enumeration is a valid validation.
		if ((facetType == Enumeration) && !(dataType.isSectionType())) {
			return true;
		}
		
		// Mandatory, NotAllowed, NotUsed, BD and Guideline are accepted for every data type,
		// section or not.
		if ((facetType == Mandatory)) {
			return true;
		}
		if ((facetType == NotAllowed)) {
			return true;
		}		
		if ((facetType == ValidationType.NotUsed)) {
			return true;
		}		
		if ((facetType == ValidationType.BD)) {
			return true;
		}		
		if ((facetType == Guideline)) {
			return true;
		}
		// Occurrence rules apply only to section types.
		if ((facetType == MinOccurs || facetType == MaxOccurs))
		{
			// Occurrence facets depend only on whether the type is a section, so MinOccurs on a
			// string type gives false.
			return dataType.isSectionType();
		}
		return false;
	}
	
	/**
	 * Given DataType, get the facet types supported by that data type.
	 * @param dataType: simple DataType format.
	 * @return the supported facet types; an empty array if none are registered.
	 */
	public static ValidationType[] getAllowedFacets(DesignerType dataType) {
		// Returns the table's own array, so a caller that writes into it changes the answer for
		// later calls.
		ValidationType[] types = (ValidationType[])allowedFacets.get(dataType);
		if(types == null){
			// A type that was never registered, such as a section type, yields an empty array, so
			// isAllowedFacet falls through to its fixed rules.
			types = new ValidationType[0];
		}
		return types;
	}
	
	/**
	 * Raw map from DesignerType to ValidationType[], filled only through addFacets in the static
	 * block below.
	 */
	static Map allowedFacets = new HashMap(); 
	
	static{
		// This block follows the constant declarations, so Length, Pattern and the other constants
		// are already non-null when these arrays are built.
		addFacets(DataTypeConstants.DESIGNER_STRING_TYPE, 
				new ValidationType[]{Length, MaxLength, MinLength, Pattern}
		);
		addFacets( DataTypeConstants.DESIGNER_CHAR_TYPE,	
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_BINARY_TYPE,
				new ValidationType[]{Length, MaxLength, MinLength}
		);		
		addFacets(DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE,
				new ValidationType[]{Length, MaxLength, MinLength}
		);
		addFacets( DataTypeConstants.DESIGNER_INT_TYPE,
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_LONG_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_BIG_INT_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_DOUBLE_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE,
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets(DataTypeConstants.DESIGNER_FLOAT_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_DATE_TIME_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets(DataTypeConstants.DESIGNER_ISO_DATE_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		addFacets( DataTypeConstants.DESIGNER_ISO_TIME_TYPE, 
				new ValidationType[]{MaxExclusive, MinExclusive, MaxInclusive, MinInclusive}
		);
		// Registering an empty array gives the same result as an unregistered type: only the fixed
		// rules in isAllowedFacet apply.
		addFacets( DataTypeConstants.DESIGNER_BOOLEAN_TYPE, 
				// no facets are supported
				new ValidationType[0]
		);
	}
	private static void addFacets(DesignerType xmlType, ValidationType[] facets) {		
		// A second call for the same type replaces the earlier array rather than merging with it.
		allowedFacets.put(xmlType, facets);
	}

	/**
	 * Returns null for any other rule type, including Guideline and every range or length facet.
	 */
	public static String getPresenceString(ValidationType ruleType)
	{
		if (ruleType == Mandatory)
		{
			return REQUIRED_SHORT_FORM;
		}
		else if (ruleType == NotUsed)
		{
			return NOT_USED_SHORT_FORM;
		}
		else if (ruleType == BD)
		{
			return BD_SHORT_FORM;
		}
		else if (ruleType == NotAllowed)
		{
			return NA_SHORT_FORM;
		}
		return null;
	}

}
