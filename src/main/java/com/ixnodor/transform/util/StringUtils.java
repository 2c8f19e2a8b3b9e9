package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SecurityTool;
import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 *
 * A collection of useful string functions.
 *
 */
public final class StringUtils {

	/**
	 * Used here to report decryption failures.
	 */
	protected static Log log = LogFactory.getLog(StringUtils.class);
	
    /**
     * The system dependent line separator.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static final String EMPTY = "";
	
	public static final String[] EMPTY_ARRAY = new String[0];

	/** The prefix of environment variable */
    public static final String ENV_PREFIX      = "env.";
    /**
     * A key or environment variable named with this suffix holds the encrypted form of the base
     * name's value. It is preferred over the plain one.
     */
    public static final String ENCRYPTED_SUFFIX      = "_ENCRYPTED";
    
    /**
     * These are compared against lowercased words in toDisplayName, so entries must be lowercase.
     */
    private static Set commonWords = new HashSet(Arrays.asList(new String[] {
            "and",
            "in",
            "the",
            "of",
            "at",
            "for",
            "to"
            }));

    /**
	 * Splits the lines in the input string and returns as a String array.
	 * The delimiters that will be used for the line are '\r' or '\n'.
	 * For an empty string the returned array will be of zero length. If the
	 * string ends with '\r' or '\n' then no trailing empty line is added. 
	 * @param data - string to split.
	 * @return - array of lines.
	 */
	public static String[] splitLines(String data){
		List lines = new ArrayList();
		int lineStart = 0;
		for (int i = 0; i < data.length(); i++){
			char c = data.charAt(i);
			if (c == '\r' || c == '\n'){
				String line = data.substring(lineStart, i);
				lines.add(line);
				// A "\r\n" pair counts as one break, while "\n\r" or "\r\r" count as two and give
				// an empty line between them. For example, "a\r\nb\n\nc\n" gives "a", "b", "",
				// "c".
				if (c == '\r' && i+1 < data.length() && data.charAt(i+1) == '\n'){
					// skip \n if on DOS format
					i++;
				}
				lineStart = i+1;
			}
		}
		// A trailing line is added only when it is non-empty. A final delimiter therefore yields
		// no empty last line, and "" yields a zero-length array.
		if (data.length() - lineStart > 0){
			String line = data.substring(lineStart, data.length());
			lines.add(line);
		}
		return (String[]) lines.toArray(new String[lines.size()]);
	}
    /**
     * Splits the given string around matches of the given character.
     * The array returned by this method contains each substring of input
     * string that is terminated by the next occurrence of specified character
     * or the end of the string.
     * @param data - the string to split
     * @param ch - delimiter specified by character
     * @return - the array of string computed by splitting the string around matches of ch
     */
    public static String[] split(String data, int ch){
        List elems = new ArrayList();
        int pos = -1;
        int i=0;
        while((pos = data.indexOf(ch, i)) != -1){
            String elem = data.substring(i, pos);
            elems.add(elem);
            i = pos+1;
        }
        // The piece after the last delimiter is always added, so the result is never empty. ""
        // gives one empty element, and "a,,b," gives "a", "", "b", "".
        elems.add(data.substring(i));
        return (String[]) elems.toArray(new String[elems.size()]);
    }
    
    /**
     * Splits the given string around matches of the given string.
     * The array returned by this method contains each substring of input
     * string that is terminated by the next occurrence of specified character
     * or the end of the string.
     * @param data - the string to split
     * @param ch - delimiter specified by String.
     * @return - the array of string computed by splitting the string around matches of str.
     */
    public static String[] split(String data, String ch){
        List elems = new ArrayList();
        int pos = -1;
        int i=0;
        while((pos = data.indexOf(ch, i)) != -1){
            String elem = data.substring(i, pos);
            elems.add(elem);
            // The search resumes after the whole delimiter, so matches do not overlap: "a:::b"
            // split on "::" gives "a" and ":b".
            i = pos+ch.length();
        }
        elems.add(data.substring(i));
        return (String[]) elems.toArray(new String[elems.size()]);
    }
    
    /**
     * Returns a string that is a concatenation of the strings array separated by sepreator
     * @param separator - the seperator to add between array elements
     * @param strings - array of string to concatnate
     * @return - the concatnated string
     */
    public static String join(String separator, String[] strings){
        int length = strings.length;
        if (length == 0) return EMPTY;
        // The first element's length sizes the buffer, so it must not be null; an empty array
        // returns EMPTY before this.
        StringBuffer buf = new StringBuffer(length * strings[0].length())
            .append(strings[0]);
        for (int i = 1; i < length; i++) {
            buf.append(separator).append(strings[i]);
        }
        return buf.toString();
    }
    /**
     * Replaces all occurrences of strings in the source string provided.
     * @param str - source string
     * @param oldstr - string to be replaced
     * @param newstr - string to be replaced with
     * @return
     */
    public static String replaceString(String str, String oldstr, String newstr) {
		return replace(str, oldstr, newstr);
	}
    /**
     * Replaces all occurrences of strings in the source string provided.
     * @param str - source string
     * @param oldstr - string to be replaced
     * @param newstr - string to be replaced with
     * @return
     */
    public static String replace(String str, String oldstr, String newstr) {
        if (str == null) return null;
        else if (oldstr == null || oldstr.length() == 0 || newstr == null) return str;
        else{
            int lastMatchIndex = 0;
            // Matches are non-overlapping and found left to right, and replaced text is never
            // searched again, so replace("aaa", "aa", "b") gives "ba". With no match, the same
            // string is returned.
            int index = str.indexOf(oldstr);
            if (index == -1) return str;
            else{
                FastStringBuffer sb = new FastStringBuffer(str.length());
                while (index != -1){
                    // The third argument passed here is a count of characters, not an end index.
                    sb.append(str, lastMatchIndex, index - lastMatchIndex);
                    sb.append(newstr);
                    lastMatchIndex = index + oldstr.length();
                    index = str.indexOf(oldstr, lastMatchIndex);
                }
                sb.append(str, lastMatchIndex, str.length() - lastMatchIndex);
                return sb.toString();
            }
        }
	}
    /**
     * Returns the stack trace of exception
     * @param t
     * @return
     */
	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		t.printStackTrace(pw);
		pw.flush();
		pw.close();
		return sw.toString();
	}
    /**
     * Replace the property value in the string, if a property exist
     * @param str
     * @param props
     * @return
     */
   public static String replaceStringWithProperty(String str, Map props){
        Map arrangedMap = new LinkedHashMap();
        List list = new ArrayList(props.entrySet());
        // Entries are ordered by value length, longest first, so a value that contains a shorter
        // one is substituted whole. With home="/opt" and dir="/opt/app", "/opt/app/x" becomes
        // "${dir}/x", not "${home}/app/x". Every value must be a String or the cast fails. The
        // sort runs even when str is null.
        Collections.sort(list, new Comparator(){
            public int compare(Object o1, Object o2) {
               Map.Entry entry1 = (Map.Entry) o1;
               Map.Entry entry2 = (Map.Entry) o2;
               return -(((String) entry1.getValue()).length() - ((String) entry2.getValue()).length());
            }});
        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            arrangedMap.put(entry.getKey(), entry.getValue());
        }
        if (str == null){
            return null;
        }
        int i=0;
        // Each pass replaces the first occurrence of the first matching value in that order, then
        // starts over from the longest value. i counts substitutions, so at most 100 are made and
        // any further occurrences stay unchanged.
        while (i < 100){
            Iterator iterator = arrangedMap.entrySet().iterator();
            boolean replaced = false;
            while(iterator.hasNext()){
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                int match = str.indexOf(value);
                if (match == -1){
                    continue;
                } else{
                    str = str.substring(0,match) + "${" +key + "}" + str.substring(match+ value.length());
                    replaced = true;
                    i++;
                    break;
                }
            }
            if (!replaced){
               break; 
            }
        }
        
        return str;
       
    }
	public static String replacePropertyInString(String str, Map props){
	    return replacePropertyInString(str, props, false);
	}
	
	public static String replaceExternalPropertiesInString(String src)
	{
		return replaceExternalPropertiesInString(src, false);
	}
	
	public static String replaceExternalPropertiesInString(String src, boolean strict)
	{
		return replaceExternalPropertiesInString(src, true, true, strict);
	}
	public static String replaceExternalPropertiesInString(String src,
			boolean includeJavaProperties, boolean includeEnvironmentalSupport,boolean strict) {
		// Environment support wins over includeJavaProperties, and its lookup also resolves system
		// properties. includeJavaProperties therefore only has an effect when
		// includeEnvironmentalSupport is false. The two-argument overload always takes this path.
		if (includeEnvironmentalSupport)
		{
			return replaceEnvVariableInString(src, System.getProperties(),strict);
		}
		else if (includeJavaProperties)
		{
			return replaceSystemPropertyInString(src,strict);
		}
		else
			return src;
	}
	public static String replacePropertyInString(String str, Map props, boolean strict){
	    if (str == null){
            return null;
        }
        int start = 0;
	    while (true){
	        int startIndex = str.indexOf("${", start);
	        if (startIndex == -1){
	            // In non-strict mode an unresolved name stays in the text as written, and so does
	            // a "${" with no closing brace. Scanning carries on past that "${".
	            return str;
	        }
	        start = startIndex + 2;
	        int endIndex = str.indexOf('}', start);
	        if (endIndex != -1){
	            String propName = str.substring(start, endIndex);
	            String value = getProperty(props, propName);
	            if (value != null){
	                String toRet = str.substring(0, startIndex);
	                toRet += value; 
	                // The scan restarts just after the inserted value, so a value that itself
	                // contains "${...}" is left as written and never expanded.
	                start = toRet.length();
	                toRet += str.substring(endIndex+1);
	                str = toRet;
	            }
	            else if (strict)
	            {
	            	throw new IllegalArgumentException("Unrecognized property '" + propName + "' in " + str);
	            }
	        }
	    }
	}
    static public String replaceEnvVariableInString(String str, Map props, boolean strict) {
        if (str == null){
            return null;
        }
        StringBuilder toRet = new StringBuilder(str);
        int start = 0;
	    while (true){
	        int startIndex = toRet.indexOf("${", start);
	        if (startIndex == -1){
	            return toRet.toString();
	        }
	        // The search resumes two characters into the replaced reference, or just after a
	        // shorter value. Text inserted from a value is therefore scanned again, and any
	        // "${...}" inside it after its first two characters is expanded as well.
	        start = startIndex + 2;
	        int endIndex = toRet.indexOf("}", start);
	        if (endIndex != -1){
	            String propName = toRet.substring(start, endIndex);
	            // A name starting with "env." is read from the process environment with the prefix
	            // removed, so "${env.HOME}" looks up HOME, or a decrypted HOME_ENCRYPTED. Every
	            // other name is looked up in props, which replaceExternalPropertiesInString fills
	            // with the system properties.
	            String value = propName.startsWith(ENV_PREFIX) ? getEnvProperty(propName.substring(ENV_PREFIX.length())) : getProperty(props, propName);
	            if (value != null){
	                toRet.replace(startIndex,endIndex+ + 1,value);
	                start = startIndex + Math.min(2, value.length());
	            }
	            else if (strict)
	            {
	            	throw new IllegalArgumentException("Unrecognized property '" + propName + "' in " + str);
	            }
	        }
	    }
	}
	
    /**
     * Reads environment variable Value from env itself or from decripted env Value key
     * decription of value happens if encrypted Value for same env variable available,
     *   if decription fails, env Value is returned itself
	 */
    private static String getEnvProperty(String propName)
    {
        String encryptedEnvName = propName + ENCRYPTED_SUFFIX;
        String encryptedValue = System.getenv (encryptedEnvName);    	
        // Uses the same precedence as getProperty: NAME_ENCRYPTED is decrypted when present. A
        // decryption failure falls back to the plain variable NAME, or null if it is not set.
        if (encryptedValue != null)
        {
        	try
        	{
        		return SecurityTool.decrypt(encryptedValue);
        	}
        	catch (Exception e)
        	{
        		log.error("Error decrypting '" + encryptedEnvName + "' environment variable.\n" + encryptedValue, e);
        	}
        }
    	return System.getenv(propName);
	}
    
    /**
     * Reads property from argument props, 
     * @return decription is done for identifier with suffix {@value #ENCRYPTED_SUFFIX} and it's value without decription is returned in case of failure in decription
     * if failure occurs in decription and key value is already available in map, it returns that. 
     */
    private static String getProperty(Map props, String propName){
        String encryptedPropertyKey = propName + ENCRYPTED_SUFFIX;
        String encryptedValue = (String) props.get (encryptedPropertyKey);    	
        // A key with the "_ENCRYPTED" suffix takes precedence over the plain key. If decryption
        // throws, the error is logged and the plain value is returned instead, which may be null.
        if (encryptedValue != null)
        {
        	try
        	{
        		return SecurityTool.decrypt(encryptedValue);
        	}
        	catch (Exception e)
        	{
        		log.error("Error decrypting '" + encryptedPropertyKey + "' property.\n" + encryptedValue, e);
        	}
        }
        return (String) props.get (propName);
    }
    
	public static String replaceSystemPropertyInString(String str) {
	    return replaceSystemPropertyInString(str, false);
	}

	public static String replaceSystemPropertyInString(String str, boolean strict) {
	    Properties properties = System.getProperties();
        return replacePropertyInString(str, properties, strict);
	}
	public static String getString(char c, int count){
		StringBuffer stringBuffer = new StringBuffer();
		for(int i=0; i<count; i++){
			stringBuffer.append(c);
		}
		return stringBuffer.toString();
	}
	/**
	 * Implement SHA-256 Algorithm to get string digest	
	 * 
	 * @param propertyStr
	 * @return Digest String
	 * 
	 */
	public static String getDigestString(String propertyStr) throws NoSuchAlgorithmException {
	
	   // implementation of SHA-256
	   StringBuilder str = new StringBuilder();
	   	
	   MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
	   // getBytes() uses the platform default charset, so a string with non-ASCII characters can
	   // give different digests under different defaults.
	   byte[] digest = messageDigest.digest(propertyStr.getBytes());
	   	
	   for(byte digestByte : digest) {
		   // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1. This
		   // leaves two lowercase digits with any leading zero kept: byte 0x0a becomes "10a", then
		   // "0a". The result is always 64 characters long.
		   str.append(Integer.toString((digestByte & 0xff) + 0x100, 16).substring(1));
	   }	       	
	   return str.toString();
	}
	
    /**
     * Returns everything between the leftmost startStr and the leftmost endStr after startStr.
     * @param str
     * @param startStr
     * @param endStr
     * @return
     */
                        
    public static String midStr(String str, String startStr, String endStr) {

           // If startStr is missing, the whole string is kept. midStr("a[b]c", "[", "]") gives
           // "b", and midStr("abc", "[", "]") gives "abc".
           str = rightStr(str, startStr); //everything to the right of startStr
           str = leftStr(str, endStr); //everything to the left of the leftStr of the str minus start
           return str;

    }
    /**
     * Returns everything between the leftmost startStr and the leftmost endStr after startStr.
     * @param str
     * @param startStr
     * @param endStr
     * @return the enclosed string, or an empty string if a delimiter is not found
     */
    public static String midStrExact(String str, String startStr, String endStr) {
        // Here a missing delimiter gives "", so midStrExact("abc", "[", "]") gives "".
        str = rightStrExact(str, startStr); //everything to the right of startStr
        str = leftStrExact(str, endStr); //everything to the left of the leftStr of the str minus start
        return str;
    }
    /**
    * Returns everything to the left of the leftmost delimiterStr.
    * If delimiterStr is null, returns the original str.
    * If delimiterStr is not found, returns the original str.
    */
    public static String leftStr(String str, String delimiterStr) {
           if (str == null) return null;
           if (delimiterStr == null) return str;
           int index = str.indexOf(delimiterStr);
           if (index != -1)
               return str.substring(0, index);
           else
               return str;
    }
    /**
     * Returns everything to the left of the leftmost delimiterStr.
     * If delimiterStr is null, returns the original str.
     * If delimiterStr is not found, returns an empty string.
     */
     public static String leftStrExact(String str, String delimiterStr) {
            if (str == null) return null;
            if (delimiterStr == null) return str;
            int index = str.indexOf(delimiterStr);
            if (index != -1)
                return str.substring(0, index);
            else
                return "";
     }
    /**
    * Returns everything to the left of the rightmost delimiterStr.
    * If delimiterStr is null, returns the original str.
    * If delimiterStr is not found, returns the original str.
    */
    public static String lastLeftStr(String str, String delimiterStr) {
           if (str == null) return null;
           if (delimiterStr == null) return str;
           int index = str.lastIndexOf(delimiterStr);
           if (index != -1)
                return str.substring(0, index);
           else
                return str;
    }
    /**
    * Returns everything to the right of the leftmost delimiterStr.
    * If delimiterStr is null, returns the original str.
    * If delimiterStr is not found, returns the original str.
    */
    public static String rightStr(String str, String delimiterStr) {
           if (str == null) return null;
           if (delimiterStr == null) return str;
           int index = str.indexOf(delimiterStr);
           if (index != -1)
                return str.substring(index + delimiterStr.length());
           else
                return str;
    }
    /**
     * Returns everything to the right of the leftmost delimiterStr.
     * If delimiterStr is null, returns the original str.
     * If delimiterStr is not found, returns an empty string.
     */
     public static String rightStrExact(String str, String delimiterStr) {
            if (str == null) return null;
            if (delimiterStr == null) return str;
            int index = str.indexOf(delimiterStr);
            if (index != -1)
                return str.substring(index + delimiterStr.length());
            else
                return "";
     }
    /**
    * Returns everything to the right of the rightmost delimiterStr.
    * If delimiterStr is null, returns the original str.
    * If delimiterStr is not found, returns the original str.
    */
    public static String lastRightStr(String str, String delimiterStr) {
           if (str == null) return null;
           if (delimiterStr == null) return str;
           int index = str.lastIndexOf(delimiterStr);
           if (index != -1)
                return str.substring(index + delimiterStr.length());
           else
                return str;
    }
	/**
	 * Capitalizes the first letter of a string.
     * If string has zero length the original string is returned.
	 * @param str string to capitalize.
	 * @return original string with first letter capitalized.
	 */
    public static String capitalizeFirst(String str) {
        // Only the first character changes; a null string throws NullPointerException.
        if (str.length() > 0) {
        StringBuffer upFldBuffer = new StringBuffer(str);
            upFldBuffer.setCharAt(0, Character.toUpperCase(str.charAt(0)));
            return upFldBuffer.toString();
        }
        else {
            return str;
        }
    }

	/**
	 * Lowercases the first letter of a string.
     * If string has zero length the original string is returned.
	 * @param str string to lowercase.
	 * @return original string with first letter lowercase.
	 */
    public static String lowercaseFirst(String str) {
        if (str.length() > 0) {
            StringBuffer upFldBuffer = new StringBuffer(str);
            upFldBuffer.setCharAt(0, Character.toLowerCase(str.charAt(0)));
            return upFldBuffer.toString();
        }
        else {
            return str;
        }
    }

    /**
     * Returns string or empty string if string is null.
     * If string is not null then it is returned untouched.
     * @param str - string to be fixed.
     * @return - string or empty string if string null.
     */
    public static String fixNull(String str){
        if (str == null){
            return "";
        }
        else {
            return str;
        }
    }
    
    /**
     * Returns string or null string if string is empty.
     * If string is not null then it is returned untouched.
     * @param str - string to be fixed.
     * @return - string or null string if string empty.
     */
    public static String fixEmpty(String str){
        // Only the exact empty string becomes null; strings of spaces are returned as they are.
        if ("".equals(str)){
            return null;
        }
        else {
            return str;
        }
    }
    
    /**
     * Compares to strings to detwrmine if they have the same value.
     * Null strings are treated as empty strings.
     * @param str1 - first string to compare.
     * @param str2 - second string to compare.
     * @return - true if both strings values are same, false otherwise.
     */
    public static boolean valueEquals(String str1, String str2){
        // Null and "" compare equal here, unlike equals below, where null only equals null.
        str1 = fixNull(str1);
        str2 = fixNull(str2);
        return str1.equals(str2);
    }
    
    /**
     * Converts field name to valid Java identifier. If the first character of the field name
     * is not a valid first character of a Java identifier then it is prepended with letter F.
     * All other characters in the field name are checked for validity and if they are not digits 
     * or letters then they are replaced with the underscore symbol (_). This symbol is also used
     * instead of invalid first character.
     * @param fldName - field name that should be converted to a valid Java identifier
     * @return
     */
    public static String toIdentifier(String fldName){
        return toIdentifier(fldName, false);
    }
    /**
     * Converts field name to valid Java identifier. If the first character of the field name
     * is not a valid first character of a Java identifier then it is prepended with letter F.
     * All other characters in the field name are checked for validity and if they are not digits 
     * or letters then they are replaced with the underscore symbol (_). This symbol is also used
     * instead of invalid first character.
     * @param fldName - field name that should be converted to a valid Java identifier
     * @param allowHypen - allow hypen if true
     * @return
     */
    public static String toIdentifier(String fldName, boolean allowHypen){
        StringBuffer out = new StringBuffer();
        
        // The "F" is prepended, not substituted, so the first character is still kept or replaced
        // by '_' in the loop below. "1a-b" becomes "F1a_b", and "$x" becomes "F_x".
        if (fldName.length() > 0){
            char ch = fldName.charAt(0);
            if (!isIdentifierStart(ch)){
                out.append("F");
            }
        }

        for (int i = 0; i < fldName.length(); i ++){
            char ch = fldName.charAt(i);
            if (!isIdentifierPart(ch)){
                if (ch != '-' || !allowHypen){
                    ch = '_';
                }
            }
            out.append(ch);
        }
        
        return out.toString();
    }

    /**
     * Returns true for valid first character of a Java identifier. The only
     * difference with Character.isJavaIdentifierStart method is that it 
     * filters out $ symbol, which is valid first char of Java identifier.  
     * @param ch - character to check
     * @return - true if ch is a valid character
     */
    public static boolean isIdentifierStart(char ch){
        return Character.isJavaIdentifierStart(ch) && ch != '$';
    }
    
    /**
     * Returns true for valid following characters of a Java identifier. The only
     * difference with Character.isJavaIdentifierPart method is that it 
     * filters out $ symbol, which is valid Java identifier char but is used 
     * differently in our framework. 
     * @param ch - character to check
     * @return - true if ch is a valid character
     */
    public static boolean isIdentifierPart(char ch){
        return Character.isJavaIdentifierPart(ch) && ch != '$';
    }

    public static String toUpperCaseAt(String oldString, int index) 
    	throws NullPointerException, StringIndexOutOfBoundsException {
	        int length = oldString.length();
			String newString = "";
			if ((index >= length) || (index < 0)) {
				throw new StringIndexOutOfBoundsException("Index " + index
						+ " is out of bounds for string length " + length);
	        } else {
				String upper = String
						.valueOf(oldString.charAt(index)).toUpperCase();
				// The trailing space and the final substring(0, length) keep the result exactly as
				// long as the input.
				String paddedString =  oldString + " ";
				String beforeIndex = paddedString.substring(0, index);
				String afterIndex = paddedString.substring(index + 1);
				newString = ((beforeIndex + upper) + afterIndex).substring(0,
						length);
			}
			return newString;
    }
	public static String  intern(String str){
		return str != null ? str.intern() : null;
	}

	public static boolean isEmpty(String str){
		return	str == null || isBlank(str);
	}

	static boolean isBlank(String str){
		for (int i = 0; i < str.length(); i++){
			// Only the space character counts as blank; a string of tabs or line breaks is not
			// empty.
			if (str.charAt(i) != 32){
				return false;
			}
		}
		return true;
	}

	public static boolean isNotEmpty(String str){
		return !isEmpty(str);
	}
	
	/**
	 * Words written in all capitals keep their case. Listed common words are lowercased, even when
	 * they come first, and all other words are capitalized. For example, "firstName_of_the_ID"
	 * becomes "First Name of the ID".
	 */
	public static String toDisplayName(String varName){
	    List words = splitWords(varName);
	    String toRet = "";
	    for (Iterator iterator = words.iterator(); iterator.hasNext();) {
            String word = (String) iterator.next();
            if (toRet.length() > 0){
                toRet += " ";
            }
            if (isAllCaps(word)){
                toRet += word;
            } else{
                String str = word.toLowerCase();
                if (isCommonWord(str)){
                    toRet += str;
                } else{
                    toRet += capitalizeFirst(str);
                }
            }
        }
	    return toRet;
	}
	
	private static boolean isAllCaps(String str){
	    for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLetter(c) && !Character.isUpperCase(c)){
                return false;
            }
        }
	    return true;
	}
	
	private static boolean isCommonWord(String str){
	    return commonWords.contains(str);
	}
	
	public static List splitWords(String varName){
	    List words = new ArrayList();
	    boolean currentSmallCase = false;
	    int wordStart = 0;
	    // A word break falls before an uppercase letter that follows a lowercase one, and at '_',
	    // '-' or ' '. The first character of a word is not counted as lowercase, and runs of
	    // capitals do not split. "parseXMLFile" gives "parse" and "XMLFile", and "aB" stays one
	    // word. Empty pieces from repeated delimiters are dropped.
	    for (int i = 0; i < varName.length(); i++) {
            char c = varName.charAt(i);
            if (c == '_' || c == '-' || c == ' '){
                String word = varName.substring(wordStart, i);
                if (word.length() > 0){
                    words.add(word);
                }
                wordStart = i + 1;
                currentSmallCase = false;
            }
            if (i > wordStart && Character.isLetter(c)){
                boolean upper = Character.isUpperCase(c);
                if (upper){
                    if (currentSmallCase){
                        String word = varName.substring(wordStart, i);
                        if (word.length() > 0){
                            words.add(word);
                        }
                        wordStart = i;
                    }
                    currentSmallCase = false;
                } else{
                    currentSmallCase = true;
                }
            } 
        }
	    String word = varName.substring(wordStart, varName.length());
        if (word.length() > 0){
            words.add(word);
        }
	    return words;
	}
	
    /**
     * '$' is rejected at any position, as in toIdentifier, and an empty name is not an identifier.
     */
    public static boolean isIdentifier(String name) {
        if (name.length() == 0) return false;
        if (!isIdentifierStart(name.charAt(0))) return false;
        for (int i = 1; i < name.length(); i++){
            if (!isIdentifierPart(name.charAt(i))) return false;
        }
        return true;
    }
    
    public static int indexOneOf(String findIn, String chars){
        return indexOneOf(findIn, chars, 0);
    }

    public static int indexOneOf(String findIn, String chars, int fromIndex){
        return indexOneOf(findIn, chars.toCharArray(), fromIndex);
    }
    
    public static int indexOneOf(String findIn, char[] chars, int fromIndex){
        int max = findIn.length();
        // A negative fromIndex is treated as 0, and one at or past the end returns -1.
        if (fromIndex < 0){
            fromIndex = 0;
        } else if (fromIndex >= findIn.length()){
            return -1;
        }
        for (int i = fromIndex; i < max; i++) {
            for (int j = 0; j < chars.length; j++) {
                char ch = chars[j];
                if (findIn.charAt(i) == ch){
                    return i;
                }
            }
        }
        return -1;
        
    }
      
    public static boolean wildcardMatch(String name, String wildcard){
        return wildcardMatch(name, wildcard, '\0');
    }
    
    /**
     * match wildcard with name
     * * matches any number of characters until first character of matched string and is preceeded by sentinel 
     *       and succeeded by that first character.
     * ? matches only one character. If there is java identifier part for end of both wildcard and name then they shoulde be equal
     * All other characters are matched exactly.
     * @param name - String to test
     * @param wildcard - String having wildcards
     * @param sentinel - character that a single * does not match past
     * @return - true in case of match, false otherwise
     */
    public static boolean wildcardMatch(String name, String wildcard, char sentinel){
        if (name == null && wildcard == null) return true;
        if (name == null || wildcard == null) return false;
        // Quick rejection: when the wildcard ends in an identifier character other than '_', the
        // name must end in that same character. A wildcard ending in '*' or '?' skips this check.
        if (wildcard.length() > 0 && name.length() > 0){
            char ch = name.charAt(name.length() - 1);
            char ch2 = wildcard.charAt(wildcard.length() - 1);
            if (Character.isJavaIdentifierPart(ch2)){
                if (ch2 != '_' && ch2 != ch){
                    return false;
                }
            }
        }
        return match(name, 0, wildcard, 0, sentinel);
    }

    static boolean match(String name, int nameStart, String wildcard, int wildcardStart, char sentinel){
        
        int nameIndex = nameStart;
        int nameLength = name.length();
        
        for (int wildcardIndex = wildcardStart; wildcardIndex < wildcard.length(); wildcardIndex++) {
            char w = wildcard.charAt(wildcardIndex);
            char ch;
            switch (w){
            case '*':
                // A single '*' never consumes a sentinel character: when the scan reaches one, the
                // result of matching the rest from that position is final. A doubled "**" clears
                // the sentinel for the first star. With '.' as sentinel, "H*" does not match
                // "Hello.world" but "H**" does.
                char sentinelChar = sentinel;
                if (wildcardIndex+1 < wildcard.length() && wildcard.charAt(wildcardIndex+1) == '*'){
                    sentinelChar = '\0';
                }
                for (int i = nameIndex; i <= nameLength; i++){
                    // Every split point is tried, including the end of the name, and the rest of
                    // the wildcard is matched recursively. The cost grows with each additional
                    // star.
                    boolean match = match(name, i, wildcard, wildcardIndex+1, sentinel);
                    if (i != nameLength && name.charAt(i) == sentinelChar){
                        return match;
                    } else if (match){
                        return match;
                    }
                }
                return false;
            case '?':
                // '?' consumes one character unless the name is exhausted or the next character is
                // the sentinel. In that case it consumes nothing and matching still continues, so
                // '?' can match an empty position.
                if (nameLength > nameIndex && name.charAt(nameIndex) != sentinel){
                    nameIndex++;
                }
                break;
                
            default:
                if (nameLength > nameIndex){
                    ch = name.charAt(nameIndex);
                    if (ch == w){
                        nameIndex++;
                        break;
                    } else if (w == '_' && !Character.isJavaIdentifierPart(ch)){
                        nameIndex++;
                        break;
                    }
                }
                return false;
            }
        }
        // The whole name must be consumed; unmatched trailing characters make the match fail.
        return nameIndex == nameLength;
    }

    
    /**
     * Checks whether the specified character is a part of a word that is defined 
     * by being java identifier part or a hypen symbol.
     * @param c - character to check
     * @return
     */
    public static boolean isPartOfWord(char c) {
        // except java identifier part and hypen, all the characters are not part of the word
        return Character.isJavaIdentifierPart(c) || c == '-';
    }
    
    public static String lpad(String str, char pad_char, int max_chars){
        str = str == null ? "" : str;
        
        if (max_chars < 0){
            return str;
        } else if (max_chars < str.length()){
            return str.substring(0, max_chars);
        } else if (max_chars == str.length()){
            return str;
        }else{
            char[] chars =  new char[max_chars - str.length()];
            Arrays.fill(chars, pad_char);
            return new String(chars) + str;
        }
    }
    
    public static String rpad(String str, char pad_char, int max_chars){
        str = str == null ? "" : str;
        
        if (max_chars < 0){
            return str;
        } else if (max_chars < str.length()){
            return str.substring(0, max_chars);
        } else if (max_chars == str.length()){
            return str;
        }else{
            char[] chars =  new char[max_chars - str.length()];
            Arrays.fill(chars, pad_char);
            return str +  new String(chars) ;
        }
    }
    
     /**
     * @param str
     * @param actualStr
     * @param pad_char
     * @param isLeftPad
     * @param max_chars
     */
    public static void pad(StringBuilder str, CharSequence actualStr,  char pad_char, boolean isLeftPad, int max_chars){
    	if(str == null || max_chars < 0){
    		return;
    	}
    	int length = actualStr.length();
   
    	// Input longer than max_chars is cut to its first max_chars characters, whichever side is
    	// padded. A null builder or a negative max_chars appends nothing.
    	if (max_chars < length){
    		str.append(actualStr.subSequence(0, max_chars));
    	}else if (max_chars == length){
    		str.append(actualStr);
		}else{
			char[] chars =  new char[max_chars - length];
			Arrays.fill(chars, pad_char);
			if (isLeftPad){
				str.append(chars).append(actualStr);
			}else{
				str.append(actualStr).append(chars);
			}
		}
    }
    
    /**
     * @param str
     * @param actualStr
     * @param pad_char
     * @param isLeftPad
     * @param max_chars
     */
    public static void pad(StringBuilder str, String actualStr,  char pad_char[], boolean isLeftPad, int max_chars){
    	if(str == null || max_chars < 0){
    		return;
    	}
    	int length = actualStr.length();
   
    	if (max_chars < length){
    		str.append(actualStr.substring(0, max_chars));
    	}else if (max_chars == length){
    		str.append(actualStr);
		}else if(pad_char.length >= max_chars - length){
			int maxCharLength = max_chars - length;
			if (isLeftPad){
				str.append(pad_char, 0 , maxCharLength).append(actualStr);
			}else{
				str.append(actualStr).append(pad_char, 0 , maxCharLength);
			}
		}
    }

	public static String trim(String name) {
		if (name != null){
		    name = name.trim();
		}
		return name;
	}
	
    public static void testWild(String[] args) {
        System.out.println(wildcardMatch("Hello.world", "Hello.world*", '.'));
        System.out.println(wildcardMatch("Hello.world", "H*o.*", '.'));
        System.out.println(wildcardMatch("Hello.world", "Hel*o.*d", '.'));
        System.out.println(wildcardMatch("Hello.world", "Hel*o.*d*", '.'));
        System.out.println(wildcardMatch("Hello.world", "*.*", '.'));
        System.out.println(wildcardMatch("Hello.world", "*o.*", '.'));
        System.out.println(wildcardMatch("Hello.world", "H*", '.'));
        System.out.println(wildcardMatch("Hello.world", "*.*.*", '.'));
        System.out.println(wildcardMatch("M:\\transform\\GeneralSpecs\\Swift\\SWIFMX-SRG2007\\Samples\\Sample9\\setr.057.001.01.xi", "*setr.057.001.01*"));
    }
    
    public static void cmtmain(String[] args) {
        testWild(args);
	}
    
    public static  void main2(String[] args){
	}
	
    public static boolean equals(String str1, String str2){
        // Two nulls are equal; a null and any string are not.
        if (str1 == str2) return true;
        return str1 != null && str2 != null && str1.equals(str2);
    }

    public static boolean isInt(String value){
        try {
            // Null, blank and out-of-range values all give false.
            Integer.parseInt(value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public static char[] union(char[] c1, char[] c2){
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < c1.length; i++) {
            char c = c1[i];
            if (!contains(sb, c)){
                sb.append(c);
            }
        }
        for (int i = 0; i < c2.length; i++) {
            char c = c2[i];
            if (!contains(sb, c)){
                sb.append(c);
            }
        } 
        // The result holds each character once, sorted in ascending order.
        char[] c3 = new char[sb.length()];
        sb.getChars(0, sb.length(), c3, 0);
        Arrays.sort(c3);
        return c3;
    }

    public static boolean contains(StringBuffer haystack, char c){
        for (int i = 0; i < haystack.length(); i++) {
            if (haystack.charAt(i) == c){
                return true;
            }
        }
        return false;
    }
    
    public static void append(StringBuilder stringBuilder, String fixed, String toWrite, boolean positon, boolean autoLineFeed ) {
    	// Nothing is appended when toWrite is null or only spaces. With positon true, fixed comes
    	// before toWrite, preceded by a newline when autoLineFeed is set and the builder already
    	// has content. With positon false, fixed comes after toWrite and autoLineFeed is ignored.
    	if (StringUtils.isNotEmpty(toWrite)){
    		if (positon){
    			if (autoLineFeed){
    				stringBuilder.append(stringBuilder.toString().length() > 0 ? "\n" : "");
    			}
    			stringBuilder.append(fixed);
    			stringBuilder.append(toWrite);
    		}else{
    			stringBuilder.append(toWrite);
    			stringBuilder.append(fixed);
    		}
    	}
    	
    }
    
    public static void append(StringBuilder stringBuilder, String str){
        // Strings made only of spaces are skipped as well as null.
        if (StringUtils.isNotEmpty(str)){
            stringBuilder.append(str);
        }
    }
    
    public static int getLineCount(String str){
        // "" has 0 lines and "a\n" has 1.
        return splitLines(str).length;
    }
    public static void main(String[] args) {
    	String str = "ftp://downloads.vendor.example/Releases/R400B1100\\Bloomberg\\Bloomberg-20130408.jaz";
		System.out.println( str.replace("\\", "/"));
	}
    
	public static String getQuotedString(String string)
	{
		return "\"" + string + "\"";
	}    
}
