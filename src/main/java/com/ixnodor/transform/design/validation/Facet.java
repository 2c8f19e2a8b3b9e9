/*
 * Defines validation facets: named constraints with a string value, a description and a detailed
 * name, which can also be read and written as a map. AbstractFacet stores the description and
 * detailed name, compares facets by class and value, and maps the keys "name", "value",
 * "description" and "detailed-name" to the getters and setters. Each nested class fixes its name
 * through a NAME constant and decides how the string value is held: Length and its subclasses
 * parse it to an int, WhiteSpace turns it into a Whitespace, and Pattern, Enumeration and the
 * Range classes keep the raw string. Facets.createFacet and FacetForDesignerType both look classes
 * up by these NAME constants.
 */
package com.ixnodor.transform.design.validation;

import com.ixnodor.transform.design.CodeMap;

import java.util.Map;

/**
 * getValue and setValue always use the string form, even for facets that hold a number internally.
 */
public interface Facet extends Map {
	public String getName();
	public String getValue();
	public void setValue(String value);	
	
	public String getDetailedName();
	public void setDetailedName(String descriptiveName);
	public String getDescription();
	public void setDescription(String description);
	

	/**
	 * Concrete subclasses supply only getName, getValue and setValue.
	 */
	public abstract class AbstractFacet extends CodeMap implements Facet{
		private String detailedName;
		private String description;

		public String getDetailedName() {
			return detailedName;
		}

		public void setDetailedName(String descriptiveName) {
			this.detailedName = descriptiveName;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
		
		/**
		 * Description and detailed name play no part. A MinLength "5" and a MaxLength "5" are not
		 * equal, since their classes differ even though both store the int 5.
		 */
		public boolean equals(Object obj) {
			if (getClass() != obj.getClass())
				return false;
			Facet facet = (Facet) obj;
			if (!getValue().equals(facet.getValue()))
				return false;
			return true;
		}
		
		/**
		 * Key-based read access for the four known keys; any other key gives null. The key must
		 * not be null, because key.equals is called on it.
		 */
		public Object getValue(Object key) {			
			if(key.equals("name")) return getName();
			if(key.equals("value")) return getValue();
			if(key.equals("description")) return getDescription();
			if(key.equals("detailed-name")) return getDetailedName();
			return null;
		}

		/**
		 * Keys other than the three listed are ignored. The value is cast to String, so a
		 * non-String value for a known key throws ClassCastException.
		 */
		public void putValue(Object key, Object value) {			
			// the name is fixed by the facet class and cannot be set
			if(key.equals("value")) setValue((String)value);
			if(key.equals("description")) setDescription((String)value);
			if(key.equals("detailed-name")) setDetailedName((String)value);				
		}	
		
		
	}


	/**
	 * Holds the value as an int, so getValue returns the canonical form: setValue("007") then
	 * getValue() gives "7".
	 */
	class Length extends AbstractFacet {
		public final static String NAME = "length";
		int length;

		public String getName() {
			return NAME;
		}

		public String getValue() {
			return Integer.toString(length);
		}

		public void setValue(String value) {
			// Throws NumberFormatException for "", non-digits or values outside int range;
			// Facets.createFacet turns that into IllegalArgumentException.
			length = Integer.parseInt(value);
		}

		/**
		 * @return Returns the length.
		 */
		public int getLength() {
			return length;
		}

		/**
		 * @param length
		 *            The length to set.
		 */
		public void setLength(int length) {
			this.length = length;
		}
	}

	/**
	 * Keeps Length's integer storage and changes only the name. equals then tells the two apart by
	 * class.
	 */
	class MinLength extends Length {
		public final static String NAME = "minLength";

		public String getName() {
			return NAME;
		}

	}

	class MaxLength extends Length {
		public final static String NAME = "maxLength";

		public String getName() {
			return NAME;
		}

	}

	/**
	 * Holds the regex as typed and does not compile it here; Facets.validate checks its syntax.
	 */
	class Pattern extends AbstractFacet {
		public final static String NAME = "pattern";
		String pattern;	

		public String getName() {	
			return NAME;
		}

		public String getValue() {
			return pattern;
		}
		
		public String getPattern() {
			return pattern;
		}

		public void setValue(String value) {
			this.pattern = value;
		}
		/**
		 * Fragments offered as suggestions in the pattern column's combo box in PatternPanel. Each
		 * is a piece of a pattern rather than a full pattern, and the chosen string becomes the
		 * whole cell value.
		 */
		public static final String[] patterns = {
			"|","()","[]",		
	        "&#XXXX;"	,
	        "&#xYYYY;",	        
	        "?"			,
	        "*"			,
	        "+"			,
	        "{n,m}"		,
	        ".",	
	        
	        "\\s","\\S",
	        "\\i","\\I",
	        "\\c","\\C",
	        "\\d","\\D",
	        "\\w","\\W",
			
	        "\\n","\\r","\\t","\\\\","\\|","\\.","\\-","\\^","\\?","\\*","\\+","\\{","\\}","\\(","\\)","\\[","\\]",	        
	        
	        "\\p{L}",
			"\\p{Lu}",
			"\\p{Ll}",
			"\\p{Lt}",
			"\\p{Lm}",
			"\\p{Lo}",
			"\\p{M}",
			"\\p{Mn}",
			"\\p{Mc}",
			"\\p{Me}",
			"\\p{N}",
			"\\p{Nd}",
			"\\p{Nl}",
			"\\p{No}",
			"\\p{P}",
			"\\p{Pc}",
			"\\p{Pd}",
			"\\p{Ps}",
			"\\p{Pe}",
			"\\p{Pi}",
			"\\p{Pf}",
			"\\p{Po}",
			"\\p{Z}",
			"\\p{Zs}",
			"\\p{Zl}",
			"\\p{Zp}",
			"\\p{S}",
			"\\p{Sm}",
			"\\p{Sc}",
			"\\p{Sk}",
			"\\p{So}",
			"\\p{C}",
			"\\p{Cc}",
			"\\p{Cf}",
			"\\p{Cs}",
			"\\p{Co}",
			"\\p{Cn}",
			"\\P{L}",
			"\\P{Lu}",
			"\\P{Ll}",
			"\\P{Lt}",
			"\\P{Lm}",
			"\\P{Lo}",
			"\\P{M}",
			"\\P{Mn}",
			"\\P{Mc}",
			"\\P{Me}",
			"\\P{N}",
			"\\P{Nd}",
			"\\P{Nl}",
			"\\P{No}",
			"\\P{P}",
			"\\P{Pc}",
			"\\P{Pd}",
			"\\P{Ps}",
			"\\P{Pe}",
			"\\P{Pi}",
			"\\P{Pf}",
			"\\P{Po}",
			"\\P{Z}",
			"\\P{Zs}",
			"\\P{Zl}",
			"\\P{Zp}",
			"\\P{S}",
			"\\P{Sm}",
			"\\P{Sc}",
			"\\P{Sk}",
			"\\P{So}",
			"\\P{C}",
			"\\P{Cc}",
			"\\P{Cf}",
			"\\P{Cs}",
			"\\P{Co}",	
			"\\P{Cn}",
	        "\\p{IsXXXX}",
			
	        "{I\\p{IsBasicLatin}",
			"{\\p{IsLatin-1Supplement}",
			"{\\p{IsLatinExtended-A}",
			"{\\p{IsLatinExtended-B}",
			"{\\p{IsIPAExtensions}",
			"{\\p{IsSpacingModifierLetters",
			"\\p{IsCombiningDiacriticalMarks}",
			"\\p{IsGreek}",
			"\\p{IsCyrillic}",
			"\\p{IsArmenian}",
			"\\p{IsHebrew}",
			"\\p{IsArabic}",
			"\\p{IsSyriac}",
			"\\p{IsThaana}",
			"\\p{IsDevanagari}",
			"\\p{IsBengali}",
			"\\p{IsGurmukhi}",
			"\\p{IsGujarati}",
			"\\p{IsOriya}",
			"\\p{IsTamil}",
			"\\p{IsTelugu}",
			"\\p{IsKannada}",
			"\\p{IsMalayalam}",
			"\\p{IsSinhala}",
			"\\p{IsThai}",
			"\\p{IsLao}",
			"\\p{IsTibetian}",
			"\\p{IsMyanmar}",
			"\\p{IsGeorgian}",
			"\\p{Is}",
			"\\p{IsHangulJamo}",
			"\\p{IsEthiopic}",
			"\\p{IsCherokee}",
			"\\p{IsUnifiedCanadianAboriginalSyllabics}",
			"\\p{IsOgham}",
			"\\p{IsRunic}",
			"\\p{IsKhemer}",
			"\\p{IsMangolian}",
			"\\p{IsLatinExtendedAdditional}",
			"\\p{IsGreekExtended}",
			"\\p{IsGeneralPunctuation}",
			"\\p{IsSuperscriptsandSubscripts}",
			"\\p{IsCurrencySymbols}",
			"\\p{IsCombiningMarksforSymbols}",
			"\\p{IsLetterlikeSymbols}",
			"\\p{IsNumberForms}",
			"\\p{IsArrows}",
			"\\p{IsMathematicalOperators}",
			"\\p{IsMiscellaneousTechnical}",
			"\\p{IsControlPictures}",
			"\\p{IsOpticalCharacterRecognition}",
			"\\p{IsEnclosedAlphanumerics}",
			"\\p{IsBoxDrawing}",
			"\\p{IsBlockElements}",
			"\\p{IsGeometricShapes}",
			"\\p{IsMiscellaneousSymbols}",
			"\\p{IsDingbats}",
			"\\p{IsBraillePatterns}",
			"\\p{IsCJKRadicalsSupplement}",
			"\\p{IsKangxiRadicals}",
			"\\p{IsIdeographicDescriptionCharacters}",
			"\\p{IsCJKSymbolsandPunctuation}",
			"\\p{IsHiragana}",
			"\\p{IsKatakana}",
			"\\p{IsBopomofo}",
			"\\p{IsHangulCompatibilityJamo}",
			"\\p{IsKanbun}",
			"\\p{IsBopomofoExtended}",
			"\\p{IsEnclosedCJKLettersandMonths}",
			"\\p{IsCJKCompatibility}",
			"\\p{IsCJKUnifiedIdeographsExtensionA}",
			"\\p{IsCJKUnifiedIdeographs}",
			"\\p{IsYiSyllables}",
			"\\p{IsYiRadicals}",
			"\\p{IsHangulSyllables}",
			"\\p{IsHighSurrogates}",
			"\\p{IsHighPrivateUseSurrogagtes}",
			"\\p{IsLowSurrogates}",
			"\\p{IsPrivateUse}",
			"\\p{IsCJKCompatibilityIdeographs}",
			"\\p{IsAlphabeticPresentationForms}",
			"\\p{IsArabicPresentationForms-A}",
			"\\p{IsCombiningHalfMarks}",
			"\\p{IsCJKCompatibilityForms}",
			"\\p{IsSmallFormVariants}",
			"\\p{IsArabicPresentationForms-B}",
			"\\p{IsSpecials}",
			"\\p{IsHalfwidthandFullwidthForms}",
			"\\p{IsSpecials}",
			"\\P{IsXXXX}",	 
	        

	       };		
	}

	/**
	 * Holds a single permitted value. Several values mean several facets with this name, which
	 * Facets.getFacets(NAME) returns together.
	 */
	class Enumeration extends AbstractFacet {
		public final static String NAME = "enumeration";
		String enumValue;		

		public String getName() {
			return NAME;
		}

		public String getValue() {
			return enumValue;
		}

		public void setValue(String value) {
			this.enumValue = value;
		}
	}

	class WhiteSpace extends AbstractFacet {
		public final static String NAME = "whiteSpace";
		Whitespace whitespace;

		public String getName() {
			return NAME;
		}

		public String getValue() {
			return whitespace.toString();		
		}

		public void setValue(String value) {			
			// Lower-cases the input before the lookup, so "Preserve" and "preserve" resolve to the
			// same Whitespace.
			whitespace = Whitespace.valueOf(value.toLowerCase());			
		}

		/**
		 * @return Returns the whitespace.
		 */
		public Whitespace getWhitespace() {
			return whitespace;
		}

		/**
		 * @param whitespace
		 *            The whitespace to set.
		 */
		public void setWhitespace(Whitespace whitespace) {
			this.whitespace = whitespace;
		}
	}

	/**
	 * Keeps the limit as a raw string because it may be a number or a date or time, depending on
	 * the field. Facets.validate checks it against the field's own type.
	 */
	abstract class Range extends AbstractFacet {
		String limit;

		public String getValue() {
			return limit;
		}

		public void setValue(String value) {
			this.limit = value;
		}

	}

	/**
	 * Range subclasses differ only in name. Which bound applies and whether it is inclusive is
	 * carried by NAME alone.
	 */
	class MaxInclusive extends Range {
		public final static String NAME = "maxInclusive";

		public String getName() {
			return NAME;
		}
	}

	class MaxExclusive extends Range {
		public final static String NAME = "maxExclusive";

		public String getName() {
			return NAME;
		}
	}

	class MinInclusive extends Range {
		public final static String NAME = "minInclusive";

		public String getName() {
			return NAME;
		}
	}

	class MinExclusive extends Range {
		public final static String NAME = "minExclusive";

		public String getName() {
			return NAME;
		}
	}
	
	/**
	 * Reuses Length's int parsing, so a non-integer digit count fails in setValue.
	 */
	class TotalDigits extends Length {
		public final static String NAME = "totalDigits";
		
		public String getName() {
			return NAME;
		}

	}
	
	class FractionDigits extends Length {
		public final static String NAME = "fractionDigits";

		public String getName() {
			return NAME;
		}

	}
	


}
