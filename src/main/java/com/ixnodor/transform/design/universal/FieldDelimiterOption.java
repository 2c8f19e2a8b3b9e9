/*
 * Holds one field's delimiter, quote and release settings, plus a quote option and an
 * exclude-delimiter flag. A value equal to the shared "Default" placeholder is filled in by merge
 * from another option. The validate methods pass delimiter checks to DelimiterOption, and
 * checkQuoteRelease checks the quote and release settings. The AsQuotedLiteral methods render the
 * settings as quoted literals, and diff reports differences through DiffHelper.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.text.QuoteOption;
import com.ixnodor.transform.util.EscapedStringLiteral;

import java.io.Serializable;

/**
 * This class contains information about delimiter properties of a field. 
 */
public class FieldDelimiterOption implements Serializable, Cloneable {
    public static final String DELIMITER = "Delimiter";
    public static final String QUOTE = "Quote";
    public static final String RELEASE = "Release";
    public static final String DEFAULT_DELIMITER = "Default";
    public static final String DEFAULT_QUOTE = "Default";
    public static final String DEFAULT_RELEASE = "Default";
    public static final String END_OF_RECORD_DELIMITER = "End of Record";
    /**
     * The first entry is the "Default" placeholder that merge replaces; the
     * END_OF_RECORD_DELIMITER entry is rendered as an empty string literal by
     * getDelimiterAsQuotedLiteral.
     */
    public static final String[] delimiterOptions = { DEFAULT_DELIMITER, ",", ";", END_OF_RECORD_DELIMITER};
    public static final String[] quoteOptions = { DEFAULT_QUOTE, "\"", "'"};
    public static final String[] releaseOptions = { DEFAULT_RELEASE, "\\"};

    private String delimiter;
    private String quoteChar;
    private String releaseChar;
    
    public FieldDelimiterOption() {
        this(DEFAULT_DELIMITER, DEFAULT_QUOTE, DEFAULT_RELEASE, QuoteOption.QUOTE_DEFAULT);
    }

    /**
     * Stores the values as given, with no checks, so nulls and empty strings are kept.
     */
    public FieldDelimiterOption(String delimiter, String quoteChar, String releaseChar, QuoteOption quoteOption) {
        this.delimiter = delimiter;
        this.quoteChar = quoteChar;
        this.releaseChar = releaseChar;
        this.quoteOption=quoteOption;
    }

    /**
     * The delimiter is trimmed first, so " " gives false while the "Default" placeholder gives
     * true.
     */
    public boolean isDelimited() {
        if (delimiter == null || delimiter.trim().length() == 0) {
        	return false;
        }
        return true;
    }

    /**
     * A null delimiter is replaced by "" and written back to the field, so later reads of it,
     * including diff, see "" rather than null.
     */
    public String getDelimiter() {
        if (delimiter == null) {
            delimiter = "";
        }
        return delimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getQuoteChar() {
        return quoteChar;
    }

    public void setQuoteChar(String quoteChar) {
        this.quoteChar = quoteChar;
    }

    public String getReleaseChar() {
        return releaseChar;
    }

    public void setReleaseChar(String releaseChar) {
        this.releaseChar = releaseChar;
    }
    
    /**
     * Unlike isDelimited, nothing is trimmed here, so a quote of " " counts as present.
     */
    public boolean hasQuoteChar() {
    	if (quoteChar != null && quoteChar.length() > 0) {
    		return true;
    	}
    	return false;
    }
    
    public boolean hasReleaseChar() {
    	if (releaseChar != null && releaseChar.length() > 0) {
    		return true;
    	}
    	return false;
    }
   
    public QuoteOption getQuoteOption() {
		return quoteOption;
	}

	public void setQuoteOption(QuoteOption quoteOption) {
		this.quoteOption = quoteOption;
	}
	
	/**
	 * True when either a quote or a release character is set.
	 */
	public boolean hasQuoteRelease() {
		if( ! hasQuoteChar() && ! hasReleaseChar()) {
			return false;
		}
		return true;
	}
	
	private static boolean isEmpty(String value) {
		if(value==null || value.length()==0) {
			return true;
		}
		return false;
	}

	/**
	 * The receiver is left unchanged; the clone is a shallow copy that keeps this object's
	 * excludeDelimiter. Only values equal to the "Default" placeholder are replaced, and null or
	 * empty values stay. Example: delimiter "Default" and quote "'" merged with delimiter "," and
	 * quote "\"" give delimiter "," and quote "'". If toMerge also holds "Default", the
	 * placeholder remains. toMerge must not be null.
	 */
	public FieldDelimiterOption merge(FieldDelimiterOption toMerge) {
		FieldDelimiterOption toRet = (FieldDelimiterOption) clone();
		
		if (! isEmpty(toRet.delimiter) && toRet.delimiter.equals(DEFAULT_DELIMITER)) {
			toRet.delimiter = toMerge.delimiter;
		}
    	
		if (! isEmpty(toRet.quoteChar) && toRet.quoteChar.equals(DEFAULT_QUOTE)) {
			toRet.quoteChar = toMerge.quoteChar;
		}
    	
    	if (! isEmpty(toRet.releaseChar)  && toRet.releaseChar.equals(DEFAULT_RELEASE)) {
    		toRet.releaseChar = toMerge.releaseChar;
    	}
		
		// Compared by identity, so only the QUOTE_DEFAULT constant itself is replaced.
		if(toRet.quoteOption==QuoteOption.QUOTE_DEFAULT) {
			toRet.quoteOption=toMerge.quoteOption;
		}
		
		return toRet;
	}

    /**
     * Looks up the fields format for the field through FieldTypeOption, then checks only the
     * delimiter.
     */
    public void validate(DataField field, ValidationMessageListener listener) {
        validate(field, FieldTypeOption.getUniversalFieldsFormat(field), listener);
    }
    
    public void validate(DataField field, UniversalFieldsFormat universalFieldsFormat, ValidationMessageListener listener) {
        DelimiterOption.validateDelimiter(delimiter, field, universalFieldsFormat, listener, DELIMITER);
    }
    
    /**
     * Same check, but problems are reported under the caller's property name instead of DELIMITER.
     */
    public void validate(DataField field, UniversalFieldsFormat universalFieldsFormat, ValidationMessageListener listener, String propertyName) {
        DelimiterOption.validateDelimiter(delimiter, field, universalFieldsFormat, listener, propertyName);
    }
    public void validateQuoteRelease(DataField field, ValidationMessageListener listener) {
        checkQuoteRelease(field, listener);
    }
    /**
     * The string from EscapedStringLiteral.toString must be at most one character long. An
     * exception from that call is reported with its message instead, and this option, not the
     * field, is the error's location. Both checks run, so one call may report two errors.
     */
    public void checkQuoteRelease(DataField field, ValidationMessageListener listener) {
        if (hasQuoteChar()) {
            try {
                String quote = getQuoteChar();
                String s = EscapedStringLiteral.toString(quote);
                if(s.length() > 1) {
                    listener.validationError("UNV161", "Multi-character '"+QUOTE+"' is not allowed", field, QUOTE);
                }
            } catch (Exception e) {
                listener.validationError("UNV161", "Invalid quote character. "+e.getMessage(), this, QUOTE);
            }
        }
        if (hasReleaseChar()) {
            try {
                String release = getReleaseChar();
                String s = EscapedStringLiteral.toString(release);
                if(s.length() > 1) {
                    listener.validationError("UNV161", "Multi-character '"+RELEASE+"' is not allowed", field, RELEASE);
                }
            } catch (Exception e) {
                listener.validationError("UNV161", "Invalid release character. "+e.getMessage(), this, RELEASE);
            }
        }
    }

    /**
     * Shallow copy: strings and the QuoteOption are shared with the original.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
    /**
     * END_OF_RECORD_DELIMITER has no literal character, so it renders as an empty string literal;
     * any other delimiter is wrapped in double quotes.
     */
    public String getDelimiterAsQuotedLiteral(boolean useUnicodeEscape) throws IllegalArgumentException {
        if (END_OF_RECORD_DELIMITER.equals(delimiter)) {
            return "\"\"";
        }
        return '"' + EscapedStringLiteral.toStringLiteral(delimiter, useUnicodeEscape) + '"';
    }
    /**
     * With no quote character, the char literal '\0' is returned instead.
     */
    public String getQuoteCharAsQuotedLiteral(boolean useUnicodeEscape) throws IllegalArgumentException {
        if (hasQuoteChar()) {
            String quoteJavaStr = EscapedStringLiteral.toStringLiteral(quoteChar, useUnicodeEscape);
            return '\'' + quoteJavaStr + '\'';
        }
        return "'\\0'";
    }
    public String getReleaseCharAsQuotedLiteral(boolean useUnicodeEscape) throws IllegalArgumentException {
        if (hasReleaseChar()) {
            String releaseJavaStr = EscapedStringLiteral.toStringLiteral(releaseChar, useUnicodeEscape);
            return '\'' + releaseJavaStr + '\'';
        }
        return "'\\0'";
    }

    /**
     * The delimiter is always compared, and null becomes "" on both sides. Quote and release are
     * compared only when at least one side has them. propertySuffix is appended to each reported
     * property name.
     */
    public void diff(FieldDelimiterOption other, Object location1, Object location2, String propertySuffix, DiffMessageListener listener) {
        DiffHelper.diffString(getDelimiter(), other.getDelimiter(), location1, location2, DELIMITER+propertySuffix, listener, false);
        if (hasQuoteChar() || other.hasQuoteChar()) {
            DiffHelper.diffString(getQuoteChar(), other.getQuoteChar(), location1, location2, QUOTE+propertySuffix, listener, false);
        }
        if (hasReleaseChar() || other.hasReleaseChar()) {
            DiffHelper.diffString(getReleaseChar(), other.getReleaseChar(), location1, location2, RELEASE+propertySuffix, listener, false);
        }
    }
    
    /**
     * Starts as the QUOTE_DEFAULT placeholder that merge replaces; both constructors overwrite it.
     */
    QuoteOption quoteOption=QuoteOption.QUOTE_DEFAULT;

    /**
     * Copied by clone and merge from the receiver only, never taken from the merged option.
     */
    boolean excludeDelimiter;

	public boolean isExcludeDelimiter() {
		return excludeDelimiter;
	}

	public void setExcludeDelimiter(boolean excludeDelimiter) {
		this.excludeDelimiter = excludeDelimiter;
	}
}
