/*
 * Holds one separator string placed between field formats and renders it in several forms: display
 * text, a numeric type code, a quoted literal and the raw string. The parser builds these from
 * separator tokens, including the two-character CR LF pair.
 */
package com.ixnodor.transform.design.swift.fieldformat;

public class SeparatorFormatSpec extends FormatSpec {
	String separator;
	private static final long serialVersionUID = 4502225977356796024L;
	public SeparatorFormatSpec(String p_separator) {
		separator = p_separator;
	}
	public String getSeparator() {
		return separator;
	}
	public String getFormatText() {
		// The CR LF pair is shown as the word CRLF, because its raw characters would not be
		// visible in format text.
		if ( separator.equals("\r\n") ) {
			return "CRLF";
		} else {
			return separator;		
		}
	}
	/**
	 * A separator offers no alternative formats, so the array is empty, unlike SimpleFormatSpec
	 * and SignFormatSpec, which return themselves.
	 */
	public FormatSpec[] getValidFormats() {
		return new FormatSpec[0];
	}
	public int getSeparatorType() {
		// Only the four exact strings below are recognised; any other separator yields -1.
		if(separator.equals(":")){
			return SeparatorFormatSpec.COLON_SEPARATOR;
		}
		if(separator.equals("/")) {
			return SeparatorFormatSpec.SLASH_SEPARATOR;
		}
		if(separator.equals("//")) {
			return SeparatorFormatSpec.DOUBLE_SLASH_SEPARATOR;
		}
		if(separator.equals("\r\n")) {
			return SeparatorFormatSpec.CRLF_SEPARATOR;
		}
		return -1;
	}

	public String getSeparatorStringLiteral() {
		// Only the CR LF pair is escaped. For example, ':' gives the three characters quote,
		// colon, quote, and CR LF gives a quoted backslash-r backslash-n, six characters in all.
		if( separator.equals("\r\n")){
			return "\"\\r\\n\"";
		} else {
			return "\""+separator+"\"";		
		}
	}

	public String getSeparatorString() {
		if(separator.equals("\r\n")) {
			return "\r\n";
		} else {
			return separator;
		}
	}
	public static final String COLON_SEPARATOR_STR = ":";
	public static final String SLASH_SEPARATOR_STR = "/";
	public static final String DOUBLE_SLASH_SEPARATOR_STR = "//";
	public static final String CRLF_SEPARATOR_STR = "\r\n";
	
	public static final int COLON_SEPARATOR = 1;
	public static final int SLASH_SEPARATOR = 2;
	public static final int DOUBLE_SLASH_SEPARATOR = 3;
	public static final int CRLF_SEPARATOR = 4;
}
