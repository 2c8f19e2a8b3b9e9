/*
 * Builds parsing metadata for SWIFT field option definitions, parsing formats and format specs.
 * Each kind is built on first request and stored in that object's additional-data slot, so later
 * calls reuse it. OptionData holds the option's full dictionary of field names. OptionFormatData
 * maps one format's fields onto that dictionary, giving each spec a 1-based variable index and
 * recording which fields are mandatory and which are absent. SpecAdditionalData precomputes facts
 * about one spec's place in its root spec, and a static table maps charset type characters to
 * CharSet instances.
 */
package com.ixnodor.transform.design.swift.runtime.common;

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

public class GenericSwiftHelper
{
    protected static Log log = LogFactory.getLog (GenericSwiftHelper.class);    

	/**
	 * Indexed by a CharSet's type character; codes with no registered CharSet stay null.
	 */
	static CharSet [] charSetLookup;
	
	static
	{
		// Each CharSet type must be below 128 or the loop throws ArrayIndexOutOfBoundsException;
		// if two share a type, the later one in allCharSets wins.
		charSetLookup = new CharSet [128];
		CharSet [] allCharSets = CharSet.allCharSets;
		for (int i = 0; i < allCharSets.length; i++)
		{
			CharSet charSet = allCharSets[i];
			charSetLookup[charSet.getType ()] = charSet;
		}
	}

	/**
	 * The cast assumes the definition's additional-data slot holds only an OptionData or null.
	 */
	public static OptionData getOptionData (SwiftFieldOptionDef optionDef) 
	{
		OptionData optionData = (OptionData)optionDef.getAdditionalData ();

		if (optionData == null)
		{
			List fieldNameList = optionDef.getFieldNames ();
			optionData = new OptionData (fieldNameList);
			optionDef.setAdditionalData (optionData);
		}
	
		return optionData;
	}

	/**
	 * The cache lives on the parsing format, not on the option, so optionDef only matters on the
	 * first call for a given format.
	 */
	public static OptionFormatData getOptionFormatData (SwiftFieldOptionDef optionDef, SwiftParsingFormat swiftParsingFormat) 
	{
		OptionFormatData optionFormatData = (OptionFormatData)swiftParsingFormat.getAdditionalData ();
		if (optionFormatData == null)
		{
			optionFormatData = new OptionFormatData (optionDef, swiftParsingFormat);
			swiftParsingFormat.setAdditionalData (optionFormatData);
		}

		return optionFormatData;
	}

	/**
	 * Cached per spec, so whichever rootSpec is passed first fixes the derived data for every
	 * later call.
	 */
	public static SpecAdditionalData getSpecAdditionalData (CompoundFormatSpec rootSpec, FormatSpec spec) 
	{
		SpecAdditionalData specAdditionalData = (SpecAdditionalData)spec.getAdditionalData ();
		if (specAdditionalData == null)
		{
			specAdditionalData = new SpecAdditionalData (rootSpec, spec);
			spec.setAdditionalData (specAdditionalData);
		}
		return specAdditionalData;
	}
	
    /**
     * Compares with equals on each element in order and returns the first matching position, or -1
     * when nothing matches, including for an empty list.
     */
    public static int find (List list, Object toFind)
    {
        for (int i = 0; i < list.size (); i++)
        {
            if (list.get (i).equals (toFind))
                return i;
        }
        
        return -1;
    }

	/**
	 * Returns null for a type character that has no registered CharSet.
	 */
	static CharSet getCharSet (char type) throws SwiftException
	{
		return charSetLookup[type];
	}
	   
	/**
	 * Every value is computed once, in the constructor, from the spec's position within the root
	 * compound spec, and is only read afterwards.
	 */
	public static class SpecAdditionalData
	{
	    FormatSpec nextSpec;
	    /**
	     * True when whatever follows this spec in the root delimits it; see the static
	     * isSpecTerminated.
	     */
	    boolean specTerminated;
	    /**
	     * Literal strings of the separators the root reports as able to follow this spec, in the
	     * root's order.
	     */
	    String [] separators;
	    boolean autoGeneratable;
	    private boolean specOrParentOptional;
	    /**
	     * 1-based dictionary variable indexes reachable from this spec.
	     */
	    private IntList formatSpecVariables;
	    private SeparatorFormatSpec [] leadingSeparators;
	    private SeparatorFormatSpec [] trailingSeparators;
	    // might be null
	    private SimpleFormatSpec singleSimpleFormatSpec;
	
	    /**
	     * A shared empty array, so a non-compound spec reports no leading or trailing separators
	     * instead of null.
	     */
	    static SeparatorFormatSpec [] defSepc = new SeparatorFormatSpec [0];
	
	    /**
	     * 0 means no qualifier, 1 a qualifier closed by a slash, and 2 one closed by a double
	     * slash.
	     */
	    int qualifierType = 0;
	    /**
	     * Stays 0 unless scanForQualifier matches, when it becomes 2, the position of the closing
	     * separator.
	     */
	    private int endOfQualifierSpecIndex;
	    
	    public SpecAdditionalData (CompoundFormatSpec rootSpec, FormatSpec spec)
	    {
	        nextSpec = rootSpec.getNextSpec (spec);
	        specTerminated = isSpecTerminated (nextSpec);
	        separators = getNextSeparatorsLiteral (rootSpec, spec);
	        formatSpecVariables = computeFormatSpecVariables (spec);
	        autoGeneratable = SwiftParsingFormat.isAutoGeneratableSpec (spec);
	        specOrParentOptional = rootSpec.isOptionalSpec (spec);
	        if (spec instanceof CompoundFormatSpec)
	        {
	            CompoundFormatSpec compoundFormatSpec = (CompoundFormatSpec)spec;
	            leadingSeparators = compoundFormatSpec.getLeadingSeparators ();
	            trailingSeparators = compoundFormatSpec.getTrailingSeparators ();
	            singleSimpleFormatSpec = compoundFormatSpec.getSingleSimpleFormatSpec ();
	            // Qualifier scanning casts to CompoundFormatSpec, so it runs only here; a simple
	            // spec keeps qualifierType 0 and a null singleSimpleFormatSpec.
	            scanForQualifier (spec);
	        }
	        else
	        {
	            leadingSeparators = defSepc;
	            trailingSeparators = defSepc;
	        }
	  }

        // A leading colon, an exact 4 character 'c' field and a slash or double slash form a qualifier
        private void scanForQualifier (FormatSpec spec)
        {
            // Only position 0 can start a qualifier, so the loop matches on its first pass or not
            // at all. [colon, exact 'c' length 4, slash] gives qualifierType 1 and end index 2. A
            // double slash gives qualifierType 2. Any other shape leaves both at 0.
            CompoundFormatSpec cmpSpec = (CompoundFormatSpec)spec;
                
            int specCount = cmpSpec.getFormatSpecCount ();
            for (int i = 0; i < specCount; i++)
            {
                FormatSpec nextSpec = cmpSpec.getFormatSpec (i);
                if (nextSpec instanceof SeparatorFormatSpec && i == 0)
                {
                    SeparatorFormatSpec sep = (SeparatorFormatSpec)nextSpec;
                    if (sep.getSeparatorType () == SeparatorFormatSpec.COLON_SEPARATOR)
                    {
                        // Guarantees positions 1 and 2 exist before they are read.
                        if (cmpSpec.getFormatSpecCount () >= 3)
                        {
                            FormatSpec qualifierSpec = cmpSpec.getFormatSpec (1);
                            if (qualifierSpec instanceof SimpleFormatSpec)
                            {
                                SimpleFormatSpec simpleSpec = (SimpleFormatSpec)qualifierSpec;
                                if (simpleSpec.getType () == 'c' && simpleSpec.isExact () && simpleSpec.getLength () == 4)
                                {
                                    FormatSpec slashSpec = cmpSpec.getFormatSpec (2);
                                    if (slashSpec instanceof SeparatorFormatSpec)
                                    {
                                        SeparatorFormatSpec slashSep = (SeparatorFormatSpec)slashSpec;
                                        if (slashSep.getSeparatorType () == SeparatorFormatSpec.SLASH_SEPARATOR || 
                                                slashSep.getSeparatorType () == SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR)
                                        {
                                            i += 2;
                                            if (slashSep.getSeparatorType () == SeparatorFormatSpec.SLASH_SEPARATOR)
                                                qualifierType = 1;
                                            else
                                                qualifierType = 2;
                                                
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
	    
	    
	    public FormatSpec getNextSpec ()
	    {
	        return nextSpec;
	    }
	    
	    public boolean isSpecTerminated ()
	    {
	        return specTerminated;
	    }
	    
	    public String [] getSeparators ()
	    {
	        return separators;
	    }
	    
	    /**
	     * Example: a null next spec (end of root) or a separator gives true; a compound spec gives
	     * true only if it has at least one leading separator; a simple spec gives false.
	     */
	    private static boolean isSpecTerminated (FormatSpec nextSpecInRoot)
	    {
	        boolean isLastSpec = false;
	        if (nextSpecInRoot == null || nextSpecInRoot instanceof SeparatorFormatSpec)
	            isLastSpec = true;
	        else if (nextSpecInRoot instanceof CompoundFormatSpec)
	        {
	            CompoundFormatSpec nextSpec = (CompoundFormatSpec)nextSpecInRoot;
	            isLastSpec = (nextSpec.getLeadingSeparators ().length > 0); 
	        }
	        	        
	        return isLastSpec;
	    }
	    
	    
	    private String [] getNextSeparatorsLiteral (CompoundFormatSpec rootSpec, FormatSpec spec)
	    {
	        return getSeparatorsLiteral (rootSpec.getNextSeparators (spec));
	    }
	    
	    
	    /**
	     * The result has the same length and order as the list, so an empty list yields an empty
	     * array.
	     */
	    private String [] getSeparatorsLiteral (List nextSeparators)
	    {
	        String [] toRet = new String [nextSeparators.size ()];
	        for (int i = 0; i < nextSeparators.size (); i++)
	        {
	            SeparatorFormatSpec separatorFormatSpec = (SeparatorFormatSpec)nextSeparators.get (i);
	            toRet[i] = separatorFormatSpec.getSeparatorString ();
	        }
	        return toRet;
	    }
	    
	    
	    IntList computeFormatSpecVariables (FormatSpec spec)
	    {
	        IntList vars = new IntList ();
	        computeFormatSpecVariables (spec, vars);
	        return vars;
	    }
	    
	    /**
	     * Recursion descends only into compound specs without an index, so an indexed compound
	     * spec contributes only its own index. Example: an unindexed compound with children
	     * indexed 2 and 3 yields [2, 3]; an unindexed simple spec adds nothing.
	     */
	    void computeFormatSpecVariables (FormatSpec spec, IntList list)
	    {
	        int index = spec.getIndex ();
	        if (index != -1)
	            list.add (index);
	        
	        if (index == -1 && spec instanceof CompoundFormatSpec)
	        {
	            CompoundFormatSpec cmpSpec = (CompoundFormatSpec)spec;
	            for (int i = 0; i < cmpSpec.getFormatSpecCount (); i++)
	            {
	                FormatSpec nextSpec = cmpSpec.getFormatSpec (i);
	                computeFormatSpecVariables (nextSpec, list);
	            }
	        }
	    }
	
	    public IntList getFormatSpecVariables ()
	    {
	        return formatSpecVariables;
	    }
	
	    public boolean isAutoGeneratableSpec ()
	    {
	        return autoGeneratable;
	    }
	
	    public boolean isSpecOrParentOptional ()
	    {
	        return specOrParentOptional;
	    }
	
	
	    public SeparatorFormatSpec[] getLeadingSeparators ()
	    {
	        return leadingSeparators;
	    }
	
	
	    public SeparatorFormatSpec[] getTrailingSeparators ()
	    {
	        return trailingSeparators;
	    }
	
	
	    SimpleFormatSpec getSingleSimpleFormatSpec ()
	    {
	        return singleSimpleFormatSpec;
	    }
	
        public int getQualifierType ()
        {
            return qualifierType;
        }
        
        public int getEndOfQualifierSpecIndex ()
        {
            return endOfQualifierSpecIndex;
        }
        
    
	}


	/**
	 * List positions in this dictionary order, plus one, are the variable indexes used by
	 * OptionFormatData.
	 */
	public static class OptionData
    {
		List fieldNameList;

		public OptionData (List fieldNameList)
		{
			this.fieldNameList = fieldNameList;
		}

		public List getFieldNameList ()
		{
			return fieldNameList;
		}
	}



	/**
	 * Binds one parsing format to its option's dictionary; the constructor does all the work, and
	 * prepareSpec must succeed before computeRootFieldIndex can run, since the latter reads
	 * fieldFormats.
	 */
	public static class OptionFormatData
	{
		List fieldNameList;
		IntList mandatoryFieldsList;
		/**
		 * Stays 0 when prepareSpec fails, because computeRootFieldIndex is then skipped.
		 */
		private int rootFieldIndex;
		private FieldFormat fieldFormats;
		
		public OptionFormatData(SwiftFieldOptionDef optionDef, SwiftParsingFormat swiftParsingFormat)
		{
			// Field names of this format in spec order, expected to match the FieldFormat's
			// formats one-to-one.
			fieldNameList = ParsingHelper.parseFieldNames (swiftParsingFormat.getSpecification ().trim ());
			
			// On a count mismatch, mandatoryFieldsList stays null, although fieldFormats has
			// already been assigned.
			if (prepareSpec (optionDef, swiftParsingFormat))
			{
				computeRootFieldIndex (optionDef);
			}
		}
		
		void computeRootFieldIndex (SwiftFieldOptionDef optionDef)
		{
			rootFieldIndex = -1;
			String fieldName = "Dummy";
			List formats = fieldFormats.getFormats ();
			OptionData optionData = getOptionData (optionDef);
			
			// Only a single-field format gets a root index. Example: its field at dictionary
			// position 2 gives 3, and a name missing from the dictionary gives -1 + 1 = 0.
			if (formats.size () == 1) // formats.size () != fieldNameList.size () already checked in prepareSpec
			{
				List fieldNameList = getFieldNameList ();
				List allFieldNames = optionData.getFieldNameList ();
				fieldName = (String)fieldNameList.get (0);
				int allIndex = find (allFieldNames, fieldName);
				rootFieldIndex = allIndex + 1;// Variables are index 1 based
			}
		}
		
        /**
         * Writes the variable index and field name onto each format spec, so the specs held by the
         * FieldFormat are changed in place.
         */
        boolean prepareSpec (SwiftFieldOptionDef optionDef, SwiftParsingFormat swiftParsingFormat)
        {
            OptionData optionData = getOptionData (optionDef); 	
			List allFieldNames = optionData.getFieldNameList ();

            fieldFormats = swiftParsingFormat.getFieldFormats ();
            CompoundFormatSpec spec = fieldFormats.getCompoundFormatSpec ();
    
            IntList mandatoryFields = new IntList ();
            List formats = fieldFormats.getFormats ();
            // Names and formats are paired by position, so differing counts make the pairing
            // meaningless and the format is rejected.
            if (formats.size () != fieldNameList.size ())
            {
                log.error ("Invalid format/spec for dictionary option "+ optionDef.getOption () + ", " +
                                       "Forrmat ="+fieldFormats.getFormatString ()+", " +
                                       "Field Names = " + optionDef.getSpecification ());
                                
                return false; // Invalid format/spec  
            }
                
            for (int i = 0; i < formats.size (); i++)
            {
                FormatSpec formatSpec = (FormatSpec)formats.get(i);
                String fieldName = (String)fieldNameList.get (i);
                // A name not found in the dictionary gives -1, so its spec receives variable index
                // 0.
                int allIndex = find (allFieldNames, fieldName);
                int varIndex = allIndex + 1;// Variables are index 1 based
                formatSpec.setIndex (varIndex);
                formatSpec.setFieldName (fieldName);
                // Optionality is judged within the root compound spec, so a spec under an optional
                // parent is not added as mandatory.
                if (!spec.isOptionalSpec (formatSpec))
                    mandatoryFields.add (varIndex);
            }
    
            // Mark bit 31 to indicate that this field is not present in current format, but it is present in dictionary
            for (int i = 0; i < allFieldNames.size (); i++)
            {
                String fieldName = (String)allFieldNames.get (i);
                if (find (fieldNameList, fieldName) == -1)
                {
                    int varIndex = i + 1; // Variables are index 1 based;
                    // Example: the dictionary field at position 4 is absent from this format, so
                    // -5 is added.
                    mandatoryFields.add (-varIndex);
                }
            }

            // The list holds the positive mandatory indexes in format order, followed by the
            // negative absent-field entries in dictionary order.
            mandatoryFieldsList = mandatoryFields;
            return true;
        }

        public List getFieldNameList ()
        {
            return fieldNameList;
        }
        public IntList getMandatoryFieldsList ()
        {
            return mandatoryFieldsList;
        }
        public FieldFormat getFieldFormats ()
        {
            return fieldFormats;
        }

		public int getRootFieldIndex ()
		{
			return rootFieldIndex;
		}
	
	
    }

}
