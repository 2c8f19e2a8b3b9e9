/*
 * Validates SWIFT party identification text made of "/Code/Value" pairs. getCodeValueSection cuts
 * the text into a section of Code/Value elements. isValidPartyIdentification then parses a
 * metadata string into code groups, picks the group that holds the first code, and checks
 * mandatory codes, per-code formats and duplicate codes, in that order. Separate public checks
 * scan the same section for the first ABIC element and test its value. VerifyPartyIdentifier
 * handles a different shape, a leading '/' followed by a code, and looks it up in paired code and
 * format lists chosen by option letter and the NZ/ZA flags.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.runtime.formula.TextFunctions;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Every member is static. The only shared state is the constant flag and the paired code and
 * format lists, which are read but never assigned after class initialisation.
 */
public class PartyIdentificationValidation {

    
    /**
     * Fixed to true, so validateCodeValue accepts the ABIC value UKWN without a BIC format check.
     */
    private static final boolean SUPPORT_UNKNOWN_CODE = true;
    
    /**
     * Each step can only turn the result to false, and any TransformException also yields false.
     * Example: "/ABIC/UKWN" against metaStr "ABIC*,NAME" gives the group {ABIC=mandatory,
     * NAME=optional}. ABIC is the first code, so that group is chosen and the mandatory ABIC is
     * present. ABIC has no format entry, so the built-in table accepts UKWN. There are no
     * duplicates, so the result is true.
     */
    public static boolean isValidPartyIdentification(String fieldValue, String metaStr) {
        try {

            //extract codes and values from fieldValue
            DataObjectSection codesSection = getCodeValueSection(fieldValue); 
            
            // An empty section is how getCodeValueSection reports text it could not parse, since
            // each successful pass of its loop adds one element. This check also keeps
            // identifyGroup from reading element 0 of an empty section.
            if (codesSection.getElementCount() == 0)
            	return false;
            
            //prepare groups from metaStr
            Map<String, String> formats = new HashMap<String, String>();
            // formats is filled as a side effect and keyed by the four-character code across all
            // groups. If two groups give the same code a format, the later group's put overwrites
            // the earlier one.
            List groups = prepareGroups(metaStr, formats);

            //identify group
            Map identifiedGroup = identifyGroup(codesSection, groups);

            // No group contains the first element's code.
            if (identifiedGroup == null)
                return false;

            // Runs before value checks, so a missing mandatory code rejects the text even when
            // every present value is well formed.
            if(!checkMandatoryValues(codesSection, identifiedGroup))
                return false;

            //verify code and values
            if(!verifyGroupValues(codesSection, identifiedGroup, formats))
            	return false;
            
            //verify duplicate codes
            if(verifyDuplicateCodes(codesSection))
            	return true;
            else
            	return false;
     
        } catch (TransformException e) {
            // Checked failures from parsing or field access surface as an invalid result instead
            // of propagating.
            return false;
        }
       
    } 

    /**
     * Groups are separated by ';' and codes by ','. A '*' marks a mandatory code,
     * a '%' starts the allowed formats of the code.
     */
    static List prepareGroups(String metaStr, Map<String, String> formatsMap) {
        
        // One map per ';'-separated group, mapping each code to a Boolean mandatory flag.
        List groups = new ArrayList();
        
        // StringTokenizer skips empty tokens, so a doubled or trailing ';' or ',' adds no empty
        // group or code.
        StringTokenizer groupsTokenizer = new StringTokenizer(metaStr, ";");
        while (groupsTokenizer.hasMoreTokens()) {
            Map allowedCodes = new HashMap();
            String group = groupsTokenizer.nextToken();
            StringTokenizer codesTokenizer = new StringTokenizer(group, ",");
            while (codesTokenizer.hasMoreTokens()) {
                String code = codesTokenizer.nextToken();
                
                // Positions of the first '%' and the first '*' decide how the token is split; -1
                // means absent.
                int indexOfFormat = code.indexOf('%');
                int indexOfStar = code.indexOf("*");
                
                String codeSubString = code.substring(0,
                        // The code may be bigger than four digits
                        4);
                if(indexOfFormat!= -1){
                    // A '*' counts as the mandatory mark only when it comes before '%'. Any later
                    // '*' belongs to the format text. So "ACCT*%34x" is mandatory and "ACCT%34x"
                    // is optional, and both get the format "34x".
                    if (indexOfStar == -1 || indexOfStar > indexOfFormat)
                    {
                        allowedCodes.put(codeSubString, Boolean.FALSE);
                        // The format is everything after the first '%' and may hold '|'-separated
                        // alternatives. A '%' at the end stores an empty format, and
                        // validateCodeValue then requires an empty value.
                        formatsMap.put(codeSubString, code.substring(indexOfFormat+1));
                        // Skips the mandatory put below, which is reached only when '*' precedes
                        // '%'.
                        continue;
                    }
                        
                    allowedCodes.put(codeSubString, Boolean.TRUE);
                    
                    formatsMap.put(codeSubString, code.substring(indexOfFormat+1));                    
                }
                else if(indexOfStar == -1){//optional
                    // An optional code without a format is stored unshortened, so a longer token
                    // matches only verbatim.
                    allowedCodes.put(code, Boolean.FALSE);
                }else
                {
                    // '*' without '%' makes the four-character code mandatory.
                    allowedCodes.put(codeSubString, Boolean.TRUE);
                }
                
            }
            groups.add(allowedCodes);
        }
    
        return groups;
    }

    /**
     * Only the first element's code chooses the group. Groups are searched in metadata order, so
     * when a code appears in several groups the earliest one wins. The caller must ensure the
     * section is not empty, because element 0 is read unconditionally.
     */
    @SuppressWarnings("unchecked")
    static Map identifyGroup(DataObjectSection codesSection, List groups) throws FieldNotFoundException {
        
        DataObject firstElement = codesSection.getElement(0);
        String firstCode = (String) firstElement.getField("Code");

        for (int i = 0; i < groups.size(); i++) {
            Map group = (Map) groups.get(i);
            if (group.containsKey(firstCode))
                return group;
        }
        
        return null;
    }

    /**
     * Every code flagged TRUE in the chosen group must occur as some element's Code. Optional
     * codes impose nothing here. The Boolean values come from prepareGroups, which always stores a
     * non-null Boolean.
     */
    static boolean checkMandatoryValues(final DataObjectSection codesSection,final Map identifiedGroup) throws TransformException {
    	Set codes = identifiedGroup.keySet();
    	
    	for (Iterator codesIterator = codes.iterator(); codesIterator.hasNext();){
    		String code = (String) codesIterator.next();
    		Boolean mandatory = (Boolean) identifiedGroup.get(code);
    		
    		if (mandatory){
    			if(!fieldValueExistsInAtLeastOne(codesSection, "Code", code))
    				return false;
    		}
    	}
 
		return true;
	}
    
    /**
     * Linear scan that stops at the first element whose named field equals code. A null field
     * value simply does not match.
     */
    private static boolean fieldValueExistsInAtLeastOne(final DataObjectSection codesSection,final String name,final String code){
    	for(int i=0;i<codesSection.size();i++){
    		DataObject dataObject = codesSection.get(i);

    		if(code.equals(dataObject.getField(name))){
                return true;
    		}
    	}
    	return false;
    }

	/**
	 * Rejects on the first element whose code is outside the chosen group or whose value fails its
	 * format. Example: for the group {ABIC, NAME}, the elements ABIC then ACCT fail at ACCT even
	 * if its value is well formed.
	 */
	@SuppressWarnings("unchecked")
    static boolean verifyGroupValues(final DataObjectSection codesSection, final Map identifiedGroup,Map<String, String> formatMap)
            throws FieldNotFoundException {

        for (int i = 0; i < codesSection.getElementCount(); i++) {
            DataObject element = codesSection.getElement(i);
            String code = (String) element.getField("Code");
            String value = (String) element.getField("Value");

            if (!identifiedGroup.containsKey(code))
                return false;

            if (!validateCodeValue(code, value,formatMap))
                return false;
        }
        
        return true;
    }

    /**
     * A format from the metadata takes precedence over the built-in table in the two-argument
     * overload. Example: the format "8!n|9!n" is split into "8!n" and "9!n", and the value passes
     * if SwiftFormatVerifier accepts either one.
     */
    static boolean validateCodeValue(String code, String value, Map<String, String> formatMap) 
    {
        
        String allFormat;
        String[] formats;
        
        if(formatMap.containsKey(code)) //check formats
        {
        	allFormat = formatMap.get(code);
            // An empty format, as produced by "NETS*%", allows only an empty value.
            if (StringUtils.isEmpty(allFormat))
            	return value.equals("");
            formats =StringUtils.split(allFormat, '|'); 
                    
        	for(String format : formats)
        	{
                                
                if(SwiftFormatVerifier.verifyFormat(value,format))
                    return true;
            }
        	// None of the alternatives matched.
        	return false;
        }
        else
        	return validateCodeValue(code, value);
    }

	/**
	 * Fallback table for codes that have no metadata format. Unlike
	 * isValidBICInPartyIdentification, the ABIC branch checks only BIC format, not isValidBICCode.
	 */
	static boolean validateCodeValue(String code, String value) 
    {
       
        if ( code.equals("ABIC") ){
        	if(value.equals("UKWN")){
        		if(SUPPORT_UNKNOWN_CODE)
        			return true;
        		else
        			return false;
        	}
            // Reached for any ABIC value other than UKWN.
            return SwiftFunctionsShared.isValidBICFormat(value);
       }
        else if ( code.equals("ACCT") )
            return SwiftFormatVerifier.verifyFormat(value, "34x");
        else if ( code.equals("NAME") ){
            // NETS and SSIS further down carry no value, so only an empty value passes for them.
            boolean b = SwiftFormatVerifier.verifyFormat(value, "34x");
            return b;
            
        }
        else if ( code.equals("ADD1") )
            return SwiftFormatVerifier.verifyFormat(value, "35x");
        else if ( code.equals("ADD2") )
            return SwiftFormatVerifier.verifyFormat(value, "35x");
        else if ( code.equals("CITY") )
            return SwiftFormatVerifier.verifyFormat(value, "35x");
        else if ( code.equals("USFW") )
            return SwiftFormatVerifier.verifyFormat(value, "9!n");
        else if ( code.equals("USCH") )
            return SwiftFormatVerifier.verifyFormat(value, "6!n");
        else if ( code.equals("GBSC") )
            return SwiftFormatVerifier.verifyFormat(value, "6!n");
        else if ( code.equals("LEIC") )
            return SwiftFormatVerifier.verifyFormat(value, "18!c2!n");
        else if ( code.equals("CLRC") )
            return SwiftFormatVerifier.verifyFormat(value, "35x");
        else if ( code.equals("NETS") )
            return value.equals("");
        else if ( code.equals("SSIS") )
            return value.equals("");
        
        // Any code not listed above passes with any value.
        return true;//unknown code - allow all
    }
    
	/**
	 * HashSet.add returns false for a code already seen, so "/NAME/A/NAME/B" fails. Codes are
	 * compared exactly as parsed, including case.
	 */
	@SuppressWarnings("unchecked")
	private static boolean verifyDuplicateCodes(final DataObjectSection codesSection){
		Set<String> codes = new HashSet<String>();
		DataObject dataObject;
		String code;
		
		for(int i=0;i<codesSection.size();i++){
			dataObject = codesSection.get(i);
			code = (String) dataObject.getField("Code");
			
			if(!codes.add(code))
				return false;
		}
		return true;
	}

    /**
     * validate that any ABIC code in the party identification has a valid BIC value
     */
    
    public static boolean isValidBICInPartyIdentification(String fieldValue) {
        // Uses the full check: BIC format plus isValidBICCode.
        return isValidBICInPartyIdentification(fieldValue, false);
    }
    
    /**
     * Only the first ABIC element decides the result. Text without ABIC, text that fails to parse
     * (an empty section) and a TransformException all return true. The value UKWN is accepted as
     * is.
     */
    public static boolean isValidBICInPartyIdentification(String fieldValue, boolean copyOfFieldsCheck) {
        
        try {
            //extract codes and values from fieldValue
            DataObjectSection codesSection = getCodeValueSection(fieldValue); 
            
            //check if any ABIC exists, if yes then verify its value
            for (int i = 0; i < codesSection.getElementCount(); i++) {
                DataObject element = codesSection.getElement(i);
                String code = (String) element.getField("Code");
                
                if (code.equals("ABIC")) {
                    String value = (String) element.getField("Value");
                    
                    if(value.equals("UKWN")) {
                        return true;
                    }
                    
                    boolean toRet = false;
                    // The copy-of-message variant uses its own shared check. Otherwise both checks
                    // must pass, and && skips isValidBICCode when the format is already wrong.
                    if(copyOfFieldsCheck) {
                        toRet = SwiftFunctionsShared.isValidBICFormatCopyOfMessage(value);
                    } else {
                        toRet = 
                            SwiftFunctionsShared.isValidBICFormat(value)  
                                && SwiftFunctionsShared.isValidBICCode(value);
                    }
                    // Returning here means a second ABIC element is never examined.
                    return toRet;
                }
                
            }
        } catch (TransformException e) {
            //return true for invalid format
            return true;
        }

        //if reached here that means non ABIC is being used. return true
        return true;
    }
    
    /**
     * validate that party identifiers do not use BEI
     */
    
    public static boolean isBICNotBEIInPartyIdentification(String fieldValue) {
        
        // Mirrors isValidBICInPartyIdentification, but only an ABIC value that passes both the
        // format and the code check gets the isBICNotBEI test. An invalid BIC, UKWN, no ABIC, or
        // unparseable text all return true.
        try {
            //extract codes and values from fieldValue
            DataObjectSection codesSection = getCodeValueSection(fieldValue); 
            
            //check if any ABIC exists, if yes then verify its value
            for (int i = 0; i < codesSection.getElementCount(); i++) {
                DataObject element = codesSection.getElement(i);
                String code = (String) element.getField("Code");
                
                if (code.equals("ABIC")) {
                    String value = (String) element.getField("Value");
                    
                    if(value.equals("UKWN")) {
                        return true;
                    }
                    
                    boolean toRet = false;
                    
                    toRet = 
                        SwiftFunctionsShared.isValidBICFormat(value)  
                            && SwiftFunctionsShared.isValidBICCode(value);
                                            
                    if(toRet) {
                        return SwiftFunctionsShared.isBICNotBEI(value);
                    } else {
                        return true;
                    }
                }
                
            }
        } catch (TransformException e) {
            //return true for invalid format
            return true;
        }
 
        //if reached here that means non ABIC is being used. return true
        return true;
    }
    
    /**
     * extract codes and correspending values from fieldValue in below format into returned section
     * /Code/Value 
     */ 
    public static DataObjectSection getCodeValueSection(String fieldValue) throws TransformException{
        
        // Line breaks are normalised by the shared helper before any '/' is searched, so positions
        // refer to the normalised text.
        fieldValue 
            = SwiftHelperFunctions.fixMultiLineCRLFIssues(fieldValue);
        
        //prepare meta info
        DataObjectMetaInfo codesElementMetaInfo = 
            new DataObjectMetaInfoImpl("Codes", 
                    new FieldMetaInfo[]{
                            new FieldMetaInfoImpl("Code", "String", false),
                            new FieldMetaInfoImpl("Value", "String", true)
                    });
        
        // Each element has exactly two fields, Code at index 0 and Value at index 1, which
        // addNextCodesElement sets by index.
        SectionMetaInfo codesSectionMetaInfo =
            new SectionMetaInfoImpl(codesElementMetaInfo, "Codes", 0, -1);
        
        // The section needs a parent data object, and this one declares the section meta info as
        // its only field.
        DataObject codesParentDataObject = 
            new SimpleGenericDataObject(null,new DataObjectMetaInfoImpl
                    ("CodesParentDataObject",new FieldMetaInfo[]{
                            (FieldMetaInfo) codesSectionMetaInfo}));
        
        //create Codes section        
        DataObjectSectionImpl codesSection = 
            new DataObjectSectionImpl(codesParentDataObject, codesSectionMetaInfo);
        
        
        try {
            // Each pass takes the text from the current start up to the '/' that opens the next
            // pair. Example: "/ACCT/123/NAME/X" gives end 9 and the pair "/ACCT/123". The next
            // pass starts at 9, gets end -1 and takes "/NAME/X" to the end of the text, and the -1
            // stops the loop. A '/' inside a value breaks this: in "/ACCT/12/34" the second pair
            // "/34" has no closing '/', so parsing fails.
            int nextCodeValuePairStartIndex = 0; 
            int nextCodeValuePairEndIndex;
            while(nextCodeValuePairStartIndex != -1) {
                //extract next code value pair
                nextCodeValuePairEndIndex = 
                    getNextCodeValuePairEndIndex(fieldValue, nextCodeValuePairStartIndex);
                String nextCodeValuePair = "";
                if(nextCodeValuePairEndIndex == -1) {
                    // The last pair runs to the end of the text.
                    nextCodeValuePair = fieldValue.substring(nextCodeValuePairStartIndex);
                } else {
                    nextCodeValuePair = 
                        fieldValue.substring(nextCodeValuePairStartIndex, nextCodeValuePairEndIndex);                   
                }
                
                //add next code
                addNextCodesElement(codesSection,nextCodeValuePair);
                
                
                //for next iteration
                nextCodeValuePairStartIndex = nextCodeValuePairEndIndex;
            }
        } catch (TransformRuntimeException e) {
            // Any parse failure drops the elements already added, so callers see an empty section
            // rather than a partial one.
            codesSection.clear();
            return codesSection;
        }
        
        return codesSection;
    }


    private static void addNextCodesElement(DataObjectSectionImpl codesSection,
            String nextCodeValuePair) throws TransformRuntimeException {
        
        // Text before the first '/', as in "X/ACCT/1", fails here because the first pair is always
        // cut from index 0.
        if(!nextCodeValuePair.startsWith("/")) {
            throw TransformRuntimeException.createFormatted("SRT550");
        }
        
        // A second '/' always exists inside the pair, because getNextCodeValuePairEndIndex
        // required it and the pair extends past it.
        int codeEndSeparatorIndex = nextCodeValuePair.indexOf("/", 1);
        
        // The code lies between the first and second '/'. A line break inside the code is rejected
        // below, while line breaks in the value are removed instead.
        String code = nextCodeValuePair.substring(1, codeEndSeparatorIndex);
        String value = nextCodeValuePair.substring(codeEndSeparatorIndex + 1);
        
        //validate code, if it contains \r\n
        
        if(code.indexOf("\r\n") != -1) {
            throw TransformRuntimeException.createFormatted("SRT551");                
        } 
        
        //check if value has \r\n remove them
        value = removeLineFeeds(value);
        
        //get empty code element and add to codes section
        DataObject codesElement = codesSection.createElement();
        // The element is added before its fields are set. If setting fails, the exception reaches
        // getCodeValueSection, which clears the whole section.
        codesSection.addElement(codesElement);

        try {
            //set code and value fields
            codesElement.setField(0, code);
            codesElement.setField(1, value);
        } catch (Exception e) {
            // Any failure is wrapped as a TransformRuntimeException that keeps the original
            // exception as detail, so the single catch in getCodeValueSection handles it.
            TransformRuntimeException tre = TransformRuntimeException.createFormatted("SRT552", e.getMessage());
            tre.setDetail(e);
            throw tre;
        }
        
    }
                

    /**
     * Joins a multi-line value into one line. After the shared normalisation every "\r\n" is
     * removed, so "AB\r\nCD" becomes "ABCD".
     */
    private static String removeLineFeeds(String value) throws TransformRuntimeException {
        
        value = SwiftHelperFunctions.fixMultiLineCRLFIssues(value);
        
        value = StringUtils.replace(value, "\r\n", "");
        
        return value;
    }


    
    /**
     * returns the index of the '/' starting the pair after the one at startIndex, or -1 if it is the last pair
     */
    
	private static int getNextCodeValuePairEndIndex(String fieldValue, int startIndex) 
            throws TransformRuntimeException {
        
        // The pair must have an opening '/' and a closing '/' after the code, or parsing fails.
        // The returned '/' after the code starts the next pair.
        int codeStartSeparatorIndex = fieldValue.indexOf("/", startIndex);
        
        if(codeStartSeparatorIndex == -1) {
            throw TransformRuntimeException.createFormatted("SRT550");
        }
        
        int codeEndSeparatorIndex = fieldValue.indexOf("/", codeStartSeparatorIndex + 1);

        if(codeEndSeparatorIndex == -1) {
            throw TransformRuntimeException.createFormatted("SRT550");
        }
        
        int nextCodeValuePairEndIndex = fieldValue.indexOf("/", codeEndSeparatorIndex + 1);

        return nextCodeValuePairEndIndex;
    }

    
    //party identifier codes and their formats; an empty format is not verified, '|' separates alternative formats
    static final StringList plainCODES_A = new StringList(new String[]{"AT" ,"AU" ,"BL" ,"CC" ,"ES" ,"FW" ,"GR" ,"HK" ,"IE" ,"IN" ,"IT" ,"PL" ,"PT" ,"SC" });
    /**
     * Formats pair with codes by index, so each format list must keep the length and order of its
     * code list. In the A lists FW has the empty format, so any FW value passes.
     */
    static final StringList plainFORMATS_A = new StringList(new String[]{"5!n","6!n" ,"8!n","9!n","8!n|9!n","","7!n","3!n","6!n","11!c","10!n","8!n","8!n","6!n" });
    
    /**
     * The NZ, ZA and combined variants append NZ and/or ZA to the end of the code list and "6!n"
     * at the same position in the format list.
     */
    static final StringList NZCODES_A = new StringList(new String[]{"AT" ,"AU" ,"BL" ,"CC" ,"ES" ,"FW" ,"GR" ,"HK" ,"IE" ,"IN" ,"IT" ,"PL" ,"PT" ,"SC" ,"NZ" });
    static final StringList NZFORMATS_A = new StringList(new String[]{"5!n","6!n" ,"8!n","9!n","8!n|9!n","","7!n","3!n","6!n","11!c","10!n","8!n","8!n","6!n","6!n" });
    
    static final StringList ZACODES_A = new StringList(new String[]{"AT" ,"AU" ,"BL" ,"CC" ,"ES" ,"FW" ,"GR" ,"HK" ,"IE" ,"IN" ,"IT" ,"PL" ,"PT" ,"SC" ,"ZA" });
    static final StringList ZAFORMATS_A = new StringList(new String[]{"5!n","6!n" ,"8!n","9!n","8!n|9!n","","7!n","3!n","6!n","11!c","10!n","8!n","8!n","6!n","6!n" });    

    static final StringList NZZACODES_A = new StringList(new String[]{"AT" ,"AU" ,"BL" ,"CC" ,"ES" ,"FW" ,"GR" ,"HK" ,"IE" ,"IN" ,"IT" ,"PL" ,"PT" ,"SC" ,"ZA","NZ" });
    static final StringList NZZAFORMATS_A = new StringList(new String[]{"5!n","6!n" ,"8!n","9!n","8!n|9!n","","7!n","3!n","6!n","11!c","10!n","8!n","8!n","6!n","6!n","6!n" });

    /**
     * The D lists add CH, CP, RU and SW and give FW the format "9!n" instead of the empty format
     * used in the A lists.
     */
    static final StringList plainCODES_D = new StringList(new String[]{"AT" ,"AU" ,"BL" ,"CC" ,"CH" ,"CP" ,"ES" ,"FW" ,"GR" ,"HK" ,"IE" ,"IN" ,"IT" ,"PL" ,"PT" ,"RU" ,"SC" ,"SW"});
    static final StringList plainFORMATS_D = new StringList(new String[]{"5!n","6!n" ,"8!n" ,"9!n","6!n" ,"4!n","8!n|9!n","9!n","7!n" ,"3!n" ,"6!n" ,"11!c" ,"10!n" ,"8!n" ,"8!n" ,"9!n" ,"6!n" ,"3!n|4!n|5!n|6!n" });
    
    static final StringList NZCODES_D = new StringList(new String[]{"AT" ,"AU" ,"BL" ,"CC" ,"CH" ,"CP" ,"ES" ,"FW" ,"GR" ,"HK" ,"IE" ,"IN" ,"IT" ,"PL" ,"PT" ,"RU" ,"SC" ,"SW" ,"NZ"});
    static final StringList NZFORMATS_D = new StringList(new String[]{"5!n","6!n" ,"8!n" ,"9!n","6!n" ,"4!n","8!n|9!n","9!n","7!n" ,"3!n" ,"6!n" ,"11!c" ,"10!n" ,"8!n" ,"8!n" ,"9!n" ,"6!n" ,"3!n|4!n|5!n|6!n" ,"6!n" });
    
    static final StringList ZACODES_D = new StringList(new String[]{"AT" ,"AU" ,"BL" ,"CC" ,"CH" ,"CP" ,"ES" ,"FW" ,"GR" ,"HK" ,"IE" ,"IN" ,"IT" ,"PL" ,"PT" ,"RU" ,"SC" ,"SW" ,"ZA"});
    static final StringList ZAFORMATS_D = new StringList(new String[]{"5!n","6!n" ,"8!n" ,"9!n","6!n" ,"4!n","8!n|9!n","9!n","7!n" ,"3!n" ,"6!n" ,"11!c" ,"10!n" ,"8!n" ,"8!n" ,"9!n" ,"6!n" ,"3!n|4!n|5!n|6!n" ,"6!n"});
    
    static final StringList NZZACODES_D = new StringList(new String[]{"AT" ,"AU" ,"BL" ,"CC" ,"CH" ,"CP" ,"ES" ,"FW" ,"GR" ,"HK" ,"IE" ,"IN" ,"IT" ,"PL" ,"PT" ,"RU" ,"SC" ,"SW" ,"ZA" ,"NZ"});
    static final StringList NZZAFORMATS_D = new StringList(new String[]{"5!n","6!n" ,"8!n" ,"9!n","6!n" ,"4!n","8!n|9!n","9!n","7!n" ,"3!n" ,"6!n" ,"11!c" ,"10!n" ,"8!n" ,"8!n" ,"9!n" ,"6!n" ,"3!n|4!n|5!n|6!n" ,"6!n","6!n" });

    
    /**
     * Verifies party identifier against the codes and formats of the format option.
     * Options C and D share the same codes. Any other option is accepted.
     * 
     * @param _partyId
     * @param _formatOption
     */
    public static boolean VerifyPartyIdentifier(String _partyId, char _formatOption) throws TransformException{
        // Option A uses the A lists, options C and D share the D lists, and any other letter
        // returns true without examining the identifier.
        if(_formatOption == 'A')
            return VerifyPartyId(_partyId, plainCODES_A, plainFORMATS_A);
        else if(_formatOption == 'C' || _formatOption == 'D')
            return VerifyPartyId(_partyId, plainCODES_D, plainFORMATS_D);
        else
            return true; //unknown
    }
    
    /**
     * Verifies party identifier, adding the NZ and/or ZA codes when available.
     * @param _partyId
     * @param _formatOption
     * @param _isAvailNZ
     * @param _isAvailZA
     * @return
     * @throws TransformException
     */
    public static boolean VerifyPartyIdentifier(String _partyId, char _formatOption, boolean _isAvailNZ, boolean _isAvailZA) throws TransformException{
        // The NZ and ZA flags select one of four list pairs per option, with both flags set
        // selecting the combined lists.
        StringList codes = null, formats = null;
        if(_formatOption == 'A'){
            if(_isAvailNZ == true && _isAvailZA == true){
                codes = NZZACODES_A;
                formats = NZZAFORMATS_A;   
            }
            else if(_isAvailNZ == true){
                codes = NZCODES_A;
                formats = NZFORMATS_A;
            }
            else if(_isAvailZA == true){
                codes = ZACODES_A;
                formats = ZAFORMATS_A;
            }
            else{
                codes = plainCODES_A;
                formats = plainFORMATS_A;
            }
        }
        else if(_formatOption == 'C' || _formatOption == 'D'){
            if(_isAvailNZ == true && _isAvailZA == true){
                codes = NZZACODES_D;
                formats = NZZAFORMATS_D;   
            }
            else if(_isAvailNZ == true){
                codes = NZCODES_D;
                formats = NZFORMATS_D;
            }
            else if(_isAvailZA == true){
                codes = ZACODES_D;
                formats = ZAFORMATS_D;
            }
            else{
                codes = plainCODES_D;
                formats = plainFORMATS_D;
            }
        }
        else{
            // Option letters other than A, C and D are not checked.
            return true; //unknown
        }
        
        return VerifyPartyId(_partyId, codes, formats);
    }
    
    /**
     * 
     * @param _partyId
     * @param _CODES_A allowed codes
     * @param _FORMATS_A formats of the allowed codes
     * @return
     */
    private static boolean VerifyPartyId(String _partyId, StringList _CODES_A, StringList _FORMATS_A) throws TransformException{
        // Identifiers that do not start with '/' pass unchecked. Otherwise the code is read with
        // TextFunctions.mid from position 1 for two characters, matching the two-letter entries of
        // the lists, and the value is the rest from position 3.
        boolean retValue = false;
        
        
        String id = _partyId;

        char firstChar = TextFunctions.charAt(id, 0);
        if(firstChar != '/')
            retValue = true;
        else{       //'/' - account
            String code = TextFunctions.mid(id, 1, 2);
            String value = TextFunctions.mid(id, 3);

            // The first list entry equal to the code decides the result. An entry with an empty
            // format falls through, and because the codes in each list are distinct the method
            // ends with true.
            for(int i=0; i < _CODES_A.size(); i++){
                String CODE = _CODES_A.getValue(i);
                if(TextFunctions.equal(code, CODE)){
                    String format = _FORMATS_A.getValue(i);
                    if(TextFunctions.length(format) > 0){//i.e. there is a format
                        // A single format is verified directly.
                        if(TextFunctions.findFirst(format, '|') == -1){ //only 1 format
                            retValue = SwiftFormatVerifier.verifyFormat(value, format);
                        	return retValue;
                        }
                        else{   //multiple formats; split and compare
                        	// Alternatives are tried in list order, and the first one that
                        	// verifies returns true.
                        	StringList formats = TextFunctions.split("|", format);
                            StringList formatList = formats;

                            for(int j=0; j < formatList.size(); j++){
                                String f = formatList.getValue(j);
                                if(SwiftFormatVerifier.verifyFormat(value, f) == true){
                                    retValue = true;
                                	return retValue;
                                }
                            }
                            retValue = false;
                            return retValue;
                        }
                    }
                    
                }
            }
            //not found in the CODE list, or no format to verify
            retValue = true;
        }
        
        // True here means no leading '/', a code missing from the list, or an empty format.
        return retValue;
    }

    
}
