/*
 * Caches derived parsing data on definition objects through their additional-data slots, building
 * each piece on the first request and returning the stored instance after that. OptionData keeps
 * the full field-name list of a SwiftFieldOptionDef. OptionFormatData is stored on a
 * SwiftParsingFormat; it pairs each top-level format spec of an option with a field name and gives
 * the spec a 1-based index into that full list. SpecAdditionalData is stored on each FormatSpec
 * and records lookahead facts about the spec within a root compound spec. A static table maps
 * charset type codes to CharSet objects.
 */
package com.ixnodor.transform.design.swift.runtime;

import com.ixnodor.transform.design.swift.ParsingHelper;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.fieldformat.CompoundFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.swift.fieldformat.FormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SeparatorFormatSpec;
import com.ixnodor.transform.design.swift.fieldformat.SimpleFormatSpec;
import com.ixnodor.transform.runtime.collection.IntList;
import com.ixnodor.transform.runtime.swift.CharSet;
import com.ixnodor.transform.runtime.swift.SwiftException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.List;

public class GenericSwiftHelper {
    protected static Log log = LogFactory.getLog(GenericSwiftHelper.class);
    public static class OptionFormatData {

	/**
	 * Field names come from the trimmed specification text. The root index is computed only when
	 * prepareSpec succeeds; otherwise mandatoryFieldsList stays null and rootFieldIndex keeps its
	 * default of 0.
	 */
	public OptionFormatData(SwiftFieldOptionDef optionDef,
				SwiftParsingFormat swiftParsingFormat) {
	    fieldNameList = ParsingHelper.parseFieldNames(swiftParsingFormat.getSpecification()
							  .trim());
	    if (prepareSpec(optionDef, swiftParsingFormat)) {
		computeRootFieldIndex(optionDef);
	    }
	}
	/**
	 * rootFieldIndex is -1 unless the format has exactly one spec. In that case it is the 1-based
	 * position of the single field name in the full list: full list [A, B, C] and name B give 2,
	 * while a name not in the list gives 0 because find returns -1.
	 */
	void computeRootFieldIndex(SwiftFieldOptionDef optionDef) {
	    rootFieldIndex = -1;
	    String fieldName = "Dummy";
	    List formats = fieldFormats.getFormats();
	    OptionData optionData = GenericSwiftHelper.getOptionData(optionDef);
	    if (formats.size() == 1) {
		List fieldNameList = getFieldNameList();
		List allFieldNames = optionData.getFieldNameList();
		fieldName = (String)fieldNameList.get(0);
		int allIndex = find(allFieldNames, fieldName);
		rootFieldIndex = allIndex + 1;
	    }
	}

	/**
	 * Returns false when the number of format specs differs from the number of field names,
	 * because the two are paired by position.
	 */
	boolean prepareSpec(SwiftFieldOptionDef optionDef, SwiftParsingFormat swiftParsingFormat) {
	    OptionData optionData = GenericSwiftHelper.getOptionData(optionDef);
	    List allFieldNames = optionData.getFieldNameList();
	    fieldFormats = swiftParsingFormat.getFieldFormats();
	    CompoundFormatSpec spec = fieldFormats.getCompoundFormatSpec();
	    IntList mandatoryFields = new IntList();
	    List formats = fieldFormats.getFormats();
	    if (formats.size() != fieldNameList.size()) {
		log.error("Invalid format/spec for dictionary option "+
			  optionDef.getOption()+", Forrmat ="+
			  fieldFormats.getFormatString()+", Field Names = "+optionDef.getSpecification());
		return false;
	    }
	    for (int i = 0; i < formats.size(); i++) {
		FormatSpec formatSpec = (FormatSpec) formats.get(i);

		String fieldName = (String) fieldNameList.get(i);
		int allIndex = find(allFieldNames, fieldName);
		// Indexes are 1-based, so a found field always has a positive index and the negated
		// entries added below cannot match it; a name missing from the full list gets 0. For
		// example, full list [A, B, C] and option names [C, A] give indexes 3 and 1.
		int varIndex = allIndex + 1;
		formatSpec.setIndex(varIndex);
		formatSpec.setFieldName(fieldName);
		// Continuing the example, if the spec for A is optional the list holds only 3 after this
		// loop, and the loop below appends -2 for B, giving [3, -2].
		if (!spec.isOptionalSpec(formatSpec)) {
		    mandatoryFields.add(varIndex);
		}
	    }
	    // fields absent from this option are recorded with a negative index
	    for (int i = 0; i < allFieldNames.size(); i++) {
		String fieldName = (String) allFieldNames.get(i);
		if (find(fieldNameList, fieldName) == -1) {
		    int varIndex = i + 1;
		    mandatoryFields.add(-varIndex);
		}
	    }
	    mandatoryFieldsList = mandatoryFields;
	    return true;
	}

	List fieldNameList;

	IntList mandatoryFieldsList;

	private FieldFormat fieldFormats;

	private int rootFieldIndex;

	public List getFieldNameList() {
	    return fieldNameList;
	}

	public IntList getMandatoryFieldsList() {
	    return mandatoryFieldsList;
	}

	public FieldFormat getFieldFormats() {
	    return fieldFormats;
	}

	public int getRootFieldIndex() {
	    return rootFieldIndex;
	}
    }

    public static class OptionData {

	public OptionData(List fieldNameList) {
	    super();
	    this.fieldNameList = fieldNameList;
	}

	List fieldNameList;

	public List getFieldNameList() {
	    return fieldNameList;
	}
    }

    /**
     * The first call stores the option's field names on the definition; later calls return that
     * same OptionData.
     */
    public static OptionData getOptionData(SwiftFieldOptionDef optionDef) {
	OptionData optionData = (OptionData) optionDef.getAdditionalData();
	if (optionData == null) {
	    List fieldNameList = optionDef.getFieldNames();
	    optionData = new OptionData(fieldNameList);
	    optionDef.setAdditionalData(optionData);
	}
	return optionData;
    }

    /**
     * The result is cached on the parsing format alone, so once it is stored, the optionDef passed
     * on later calls is not consulted.
     */
    public static OptionFormatData getOptionFormatData(SwiftFieldOptionDef optionDef,
	    SwiftParsingFormat swiftParsingFormat) {
	OptionFormatData optionFormatData = (OptionFormatData) swiftParsingFormat.getAdditionalData();
	if (optionFormatData == null) {
	    optionFormatData = new OptionFormatData(optionDef,swiftParsingFormat);
	    swiftParsingFormat.setAdditionalData(optionFormatData);
	}
	return optionFormatData;
    }
    public static class SpecAdditionalData {	

	/**
	 * nextSpec, separators and the optional flag are all judged relative to rootSpec. A compound
	 * spec also records its own leading and trailing separators and its single simple spec, and is
	 * scanned for a qualifier. Any other spec uses the shared empty defSepc array for both
	 * separator fields.
	 */
	public SpecAdditionalData(CompoundFormatSpec rootSpec, FormatSpec spec) {
	    nextSpec = rootSpec.getNextSpec(spec);
	    specTerminated = isSpecTerminated(nextSpec);
	    separators = getNextSeparatorsLiteral(rootSpec, spec);
	    formatSpecVariables = computeFormatSpecVariables(spec);
	    autoGeneratable = SwiftParsingFormat.isAutoGeneratableSpec(spec);
	    specOrParentOptional = rootSpec.isOptionalSpec(spec);
	    if (spec instanceof CompoundFormatSpec) {
		CompoundFormatSpec compoundFormatSpec = (CompoundFormatSpec) spec;
		leadingSeparators = compoundFormatSpec.getLeadingSeparators();
		trailingSeparators = compoundFormatSpec
			.getTrailingSeparators();
		singleSimpleFormatSpec = compoundFormatSpec.getSingleSimpleFormatSpec();
		scanForQualifier(spec);
	    } else {
		leadingSeparators = defSepc;
		trailingSeparators = defSepc;
	    }
	}


	/**
	 * Only index 0 is examined, and the match must start with a colon separator. Then comes an
	 * exact 4-character alphanumeric spec ("4!c"), then a slash or double-slash separator. Those give
	 * qualifierType 1 or 2, and endOfQualifierSpecIndex becomes 2. With no match, both stay 0.
	 */
	private void scanForQualifier(FormatSpec spec) {
	    CompoundFormatSpec cmpSpec = (CompoundFormatSpec)spec;
	    int specCount = cmpSpec.getFormatSpecCount();
	    
	    for (int i = 0; i < specCount; i++) {
		FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
		if (nextSpec instanceof SeparatorFormatSpec && i == 0) {
		    SeparatorFormatSpec sep = (SeparatorFormatSpec)nextSpec;
		    if (sep.getSeparatorType() == SeparatorFormatSpec.COLON_SEPARATOR) { // check for
								   // qualifier

			if (cmpSpec.getFormatSpecCount() >= 3) {

			    FormatSpec qualifierSpec = cmpSpec.getFormatSpec(1);
			    if (qualifierSpec instanceof SimpleFormatSpec) {
				SimpleFormatSpec simpleSpec = (SimpleFormatSpec)qualifierSpec;
				if (simpleSpec.getType() == SimpleFormatSpec.ALPHANUMERIC && simpleSpec.isExact() && 
				    simpleSpec.getLength() == 4) {
				    FormatSpec slashSpec = cmpSpec.getFormatSpec(2);
				    if (slashSpec instanceof SeparatorFormatSpec) {
					SeparatorFormatSpec slashSep = (SeparatorFormatSpec)slashSpec;
					if (slashSep.getSeparatorType() == SeparatorFormatSpec.SLASH_SEPARATOR ||
					    slashSep.getSeparatorType() == SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR) {
					    i+=2;
					    if (slashSep.getSeparatorType() == SeparatorFormatSpec.SLASH_SEPARATOR) {
						qualifierType = 1;
					    } else {
						qualifierType = 2;
					    }
					    endOfQualifierSpecIndex = i;
					    return;
					}
				    }

				}
			    }
			}
		    }
		}
	    }
	}

	public FormatSpec getNextSpec() {
	    return nextSpec;
	}

	public boolean isSpecTerminated() {
	    return specTerminated;
	}

	public String[] getSeparators() {
	    return separators;
	}

	/**
	 * This zero-length array is shared, so every non-compound spec returns the same instance from
	 * both separator getters.
	 */
	static SeparatorFormatSpec[] defSepc = new SeparatorFormatSpec[0];

	FormatSpec nextSpec;

	boolean specTerminated;

	String[] separators;

	private boolean specOrParentOptional;

	private IntList formatSpecVariables;

	boolean autoGeneratable;

	private SeparatorFormatSpec[] leadingSeparators;

	private SeparatorFormatSpec[] trailingSeparators;

	private SimpleFormatSpec singleSimpleFormatSpec;

	/**
	 * True when nothing follows in the root, when a separator follows, or when the following
	 * compound spec starts with at least one leading separator. A following simple spec, or a
	 * compound without leading separators, gives false.
	 */
	private static boolean isSpecTerminated(FormatSpec nextSpecInRoot) {
	    boolean isLastSpec = false;
	    if (nextSpecInRoot == null || (nextSpecInRoot instanceof SeparatorFormatSpec)) {
		isLastSpec = true;
	    } else if (nextSpecInRoot instanceof CompoundFormatSpec) {
		CompoundFormatSpec nextSpec = (CompoundFormatSpec) nextSpecInRoot;
		isLastSpec = nextSpec.getLeadingSeparators().length > 0;
	    }
	    return isLastSpec;
	}

	private String[] getNextSeparatorsLiteral(CompoundFormatSpec rootSpec, FormatSpec spec) {
	    return getSeparatorsLiteral(rootSpec.getNextSeparators(spec));
	}

	/**
	 * Keeps the separators in their order; an empty list yields an empty array.
	 */
	private String[] getSeparatorsLiteral(List nextSeparators) {
	    String[] toRet = new String[nextSeparators.size()];
	    for (int i = 0; i < nextSeparators.size(); i++) {
		SeparatorFormatSpec separatorFormatSpec = (SeparatorFormatSpec) nextSeparators
			.get(i);
		toRet[i] = separatorFormatSpec.getSeparatorString();
	    }
	    return toRet;
	}

	IntList computeFormatSpecVariables(FormatSpec spec) {
	    IntList vars = new IntList();
	    computeFormatSpecVariables(spec, vars);
	    return vars;
	}

	/**
	 * A spec whose index is not -1 adds that index, and its children are not visited. Only a
	 * compound at -1 is descended into, depth first. For example, a compound at -1 holding specs
	 * indexed 2 and 5 plus a non-compound child at -1 yields [2, 5].
	 */
	void computeFormatSpecVariables(FormatSpec spec, IntList list) {
	    int index = spec.getIndex();
	    if (index != -1) {
		list.add(index);
	    }
	    if (index == -1) {
		if (spec instanceof CompoundFormatSpec) {
		    CompoundFormatSpec cmpSpec = (CompoundFormatSpec) spec;
		    for (int i = 0; i < cmpSpec.getFormatSpecCount(); i++) {
			FormatSpec nextSpec = cmpSpec.getFormatSpec(i);
			computeFormatSpecVariables(nextSpec, list);
		    }
		}
	    }
	}

	public IntList getFormatSpecVariables() {
	    return formatSpecVariables;
	}

	public boolean isAutoGeneratableSpec() {
	    return autoGeneratable;
	}

	public boolean isSpecOrParentOptional() {
	    return specOrParentOptional;
	}

	public SeparatorFormatSpec[] getLeadingSeparators() {
	    return leadingSeparators;
	}

	public SeparatorFormatSpec[] getTrailingSeparators() {
	    return trailingSeparators;
	}

	SimpleFormatSpec getSingleSimpleFormatSpec() {
	    return singleSimpleFormatSpec;
	}

	public int getQualifierType() {
	    return qualifierType;
	}


	int qualifierType = 0;
        private int endOfQualifierSpecIndex;


	public int getEndOfQualifierSpecIndex() {
	    return endOfQualifierSpecIndex;
	}
    }

    /**
     * The data is cached on the spec itself, so the rootSpec given on the first call fixes the
     * stored data for every later call.
     */
    public static SpecAdditionalData getSpecAdditionalData(CompoundFormatSpec rootSpec, FormatSpec spec) {
	SpecAdditionalData specAdditionalData = (SpecAdditionalData) spec.getAdditionalData();
	if (specAdditionalData == null) {
	    specAdditionalData = new SpecAdditionalData(rootSpec, spec);
	    spec.setAdditionalData(specAdditionalData);
	}
	return specAdditionalData;
    }

    /**
     * Compares with equals and returns the first matching position, or -1 when there is none.
     */
    public static int find(List list, Object toFind) {
	for (int i = 0; i < list.size(); i++) {
	    if (list.get(i).equals(toFind)) {
		return i;
	    }
	}
	return -1;
    }
    

    /**
     * Indexed by each CharSet's type code; if two sets share a code, the later one in allCharSets
     * wins.
     */
    static CharSet[] charSetLookup = new CharSet[128];
    
    static {
	CharSet[] allCharSets = CharSet.allCharSets;
	for (int i = 0; i < allCharSets.length; i++) {
	    CharSet charSet = allCharSets[i];
	    charSetLookup[charSet.getType()] = charSet;
	}
    }
    /**
     * Returns null for a type code with no registered set; a code of 128 or above lies outside the
     * table and throws ArrayIndexOutOfBoundsException.
     */
    static CharSet getCharSet(char type) throws SwiftException {
	
	return charSetLookup[type];
	
    }
}
