package com.ixnodor.transform.util;

import com.ixnodor.transform.lang.IllegalValueException;

public interface CharConverter {
	
	public String toLiteral(char val) ;
	public String toLiteral(String javaString) throws IllegalArgumentException;
	public String parseLiteral(String escapedString) throws IllegalValueException;
	
	public String parseLiteral(String escapedString, boolean toLiteral) throws IllegalValueException;
	public static final CharConverter UNICODE_ESCAPE=new CharConverterImpl(true);
	public static final CharConverter NO_UNICODE_ESCAPE=new CharConverterImpl(false);
	/**
	 * Produces no numeric escapes, only the named ones such as \n and \\.
	 */
	public static final CharConverter STANDARD_ESCAPE=new CharConverterImpl(false, false);
	
	
	public static class CharConverterImpl implements CharConverter {

		boolean unicodeEscape = false;
		boolean nonASCIIEscape = true;
		
		private CharConverterImpl(boolean unicodeEscape){
			this.unicodeEscape=unicodeEscape;
		}

		private CharConverterImpl(boolean unicodeEscape, boolean nonASCIIEscape){
			this.unicodeEscape=unicodeEscape;
			this.nonASCIIEscape=nonASCIIEscape;
		}

		private CharConverterImpl(){
			super();
		}
		
		public boolean isUnicodeEscape() {
			return unicodeEscape;
		}

		/**
		 * The instances are shared constants, so calling this on one changes it for every user.
		 */
		public void setUnicodeEscape(boolean unicodeEscape) {
			this.unicodeEscape = unicodeEscape;
		}
		
		/**
		 * Input made only of ASCII letters and digits is returned unchanged. Otherwise each other
		 * character goes through toLiteral(char), so "it's" becomes it\'s while spaces pass
		 * through as they are.
		 */
		public String toLiteral(String javaString) throws IllegalArgumentException {
			if(javaString==null){
				throw new IllegalArgumentException("Null value not allowed");
			}
			
			if(hasNonLiteral(javaString)){
				StringBuffer toRet = new StringBuffer();			
				for(int i=0;i<javaString.length();i++){
					char c = javaString.charAt(i);
					if(!isLetterOrDigit(c)){
						toRet.append(toLiteral(c));
					} else
						toRet.append(c);
				}
				return toRet.toString();
			}else
				return javaString;
		}

		private boolean hasNonLiteral(String javaString) {
			for(int i=0;i<javaString.length();i++){
				char c = javaString.charAt(i);
				if(!isASCIILetterOrDigit(c))
					return true;
			}
			return false;
		}
		
		private boolean isASCIILetterOrDigit(char c){
			return (c>='A' && c<='Z') || (c>='a' && c<='z') ||(c>='0' && c<='9'); 
		}

		/**
		 * Counts control characters below space and anything above 127 as non-ASCII; 127 itself
		 * counts as ASCII.
		 */
		public boolean hasNonASCII(String javaString) throws IllegalArgumentException {
			for(int i=0;i<javaString.length();i++){
				char c = javaString.charAt(i);
				if(c< ' ' || c> 127)
					return true;
			}
			return false;
		}
		
		public String toLiteral(char val) {
			String s = String.valueOf(val);
				if(val>='\u007f' && nonASCIIEscape)
					return "\\u" +padZero(Integer.toString(val, 16), 4) +"";
				switch(val){
				case '\'':
					s = "\\'";
					break;
				case '\"':
					s = "\\\"";
					break;
				case '\\':
					s = "\\\\";
					break;
				case '\b':
					s = "\\b";
					break;
				case '\f':
					s = "\\f";
					break;
				case '\n':
					s = "\\n";
					break;
				case '\r':
					s = "\\r";
					break;
				case '\t':
					s = "\\t";
					break;
				default:
					if(val<'\u0020' && nonASCIIEscape){
						if(unicodeEscape)
							return "\\u" +padZero(Integer.toString(val, 16), 4) +"";
						else{
							return "\\" +padZero(Integer.toString(val, 8), 3);
						}
					}
					break;
				}
			return s;
		}
		
		public String parseLiteral(String escapedString) throws IllegalValueException {
			return parseLiteral(escapedString, false);
		}
		
		/**
		 * A null input returns an empty string rather than throwing. The index i advances past
		 * each escape sequence, so the loop's own increment lands on the next plain character.
		 */
		public String parseLiteral(String escapedString, boolean toLiteral) throws IllegalValueException {
			if (escapedString==null){
				return "";
			}
			StringBuffer toRet = new StringBuffer();
			for(int i=0;i<escapedString.length();i++){
				char c = escapedString.charAt(i);
				if(c=='\\'){
					if(i==escapedString.length()-1)
						throw new IllegalValueException("Incomplete escape sequence (\\) in literal "+escapedString);
					char nChar = escapedString.charAt(++i);
					switch(nChar){
					case '\'':
						c = '\'';
						break;
					case 'b':
						c = '\b';
						break;
					case 't':
						c = '\t';
						break;
					case 'n':
						c = '\n';
						break;
					case 'f':
						c = '\f';
						break;
					case 'r':
						c = '\r';
						break;
					case '"':
						c = '\"';
						break;
					case '\\':
						c = '\\';
						break;
					case 'u':
						if(i+4 >=escapedString.length())
							throw new IllegalValueException("Illegal unicode escape sequence in "+escapedString);
						char c1 = escapedString.charAt(++i);
						char c2 = escapedString.charAt(++i);
						char c3 = escapedString.charAt(++i);
						char c4 = escapedString.charAt(++i);
						
						if(isHexDigit(c1) && isHexDigit(c2) && isHexDigit(c3) & isHexDigit(c4)){
							int val = getHexValue(c1)*4096+getHexValue(c2)*256+getHexValue(c3)*16+getHexValue(c4)*1;
							c = (char) val;									
						}
						else
							throw new IllegalValueException("Illegal unicode escape sequence in "+escapedString);
						break;					
					// The # must be followed by x and one hex digit, and a second hex digit is
					// used only if present. So \#x41 gives 65 ('A'), and \#x9z gives a tab
					// followed by a literal z. Any IllegalValueException raised in this branch is
					// rethrown with a single general message.
					case '#':
						try{
							if(i>escapedString.length()-2)
								throw new IllegalValueException("Illegal escape sequence (\\x) in "+escapedString);								
							nChar = escapedString.charAt(++i);
							if(nChar!='x')
								throw new IllegalValueException("Illegal escape sequence for delimiter "+escapedString);
							int value = 0;
							c1 = escapedString.charAt(++i);
							c2 = (i==escapedString.length()-1)?0:
							escapedString.charAt(i+1);
							if(isHexDigit(c2)){
								value = (16*getHexValue(c1)+getHexValue(c2));
								i++;
							}else
								value = getHexValue(c1);
							c = (char) value;									
							break;
						}catch(IllegalValueException e){
							throw new IllegalValueException("Unrecognized escape sequence (\\#x) in "+escapedString);
						}
					default:									
						// Reads at most three octal digits. \101 gives 65 ('A'), and \18 gives
						// char 1 followed by a literal 8. Three digits can reach 511, which is
						// above 0xff.
						if(nChar >='0' && nChar <='7'){
							int j = i;
							for(;j<i+3 && j<escapedString.length();j++){
								char ch = escapedString.charAt(j);
								if(ch< '0' || ch> '7'){
									break;
								}
							}
							String octalSequence = escapedString.substring(i,j);
							c = (char) Integer.parseInt(octalSequence, 8);
							i = j-1;
						}else
							throw new IllegalValueException("Unrecognized escape sequence '\\"+nChar+"'"+" in "+escapedString);
					}
				}
				// When toLiteral is true, each decoded character is escaped again with this
				// instance's flags, so the result is normalized literal text.
				if(toLiteral)
					toRet.append(toLiteral(c));
				else
					toRet.append(c);
			}
			return toRet.toString();
		}

		/**
		 * Only pads; a longer string is left as is.
		 */
		private static String padZero(String str, int maxLength){
			while(str.length()<maxLength){
				str = "0"+str;
			}
			return str;
		}

		/**
		 * Only chars from space to 127 count, so non-ASCII letters are escaped by
		 * toLiteral(String).
		 */
		private static boolean isLetterOrDigit(char c){
			return (c>=' ' && c<=127) && Character.isLetterOrDigit(c);
		}

		private static boolean isHexDigit(char c){
			return (c>='A' && c<='F') || (c>='a' && c<='f') ||(c>='0' && c<='9'); 
		}

		private static int getHexValue(char c) throws IllegalValueException{
			if(c>='A' && c<='F')
				return ((c-'A'+10));
			else if(c>='a' && c<='f')
				return ((c-'a'+10));
			else if(c>='0' && c<='9')
				return (c-'0');
			else
				throw new IllegalValueException("Unexpected hex char "+( int) c);		
		}
	}
}
