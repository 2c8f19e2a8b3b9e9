package com.ixnodor.transform.util.writer.yaml;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.writer.AbstractWriter;

/**
 * A class that write out given string as a YAML string. If needed it single quotes the string. It will ready to be appended to
 * YAML output.
 * 
 *
 */
public class YAMLWriter extends AbstractWriter {

	/**
	 * This function takes in as string and returns a version that is formatted YAML.
	 * 
	 * @param string The string to format
	 * @return formatted string
	 */
	public static String toYAMLString(String string) {
        // Null and empty both become an explicit empty quoted string, never a bare value.
        if (StringUtils.isEmpty(string)) {
            return "''";
        }
 
        char b;
        // Starts at 0 so the first character never counts as following '<'.
        char c = 0;
        String s;
        boolean isFormatted=false;
        int len = string.length();
        StringBuilder sb = new StringBuilder(len + 4);
        String t;

        for (int i = 0; i < len; i++) {
            b = c;
            c = string.charAt(i);
            switch (c) {
            case '\\':
            	sb.append('\\');
            	sb.append(c);
            	isFormatted=true;
            	break;
            case '/':
                // Only the pair "</" is changed, to "<\/"; a lone '/' is copied as is.
                if (b == '<') {
                    sb.append('\\');
                    isFormatted=true;
                }
                sb.append(c);
                break;
            case '\b':
                sb.append("\\b");
            	isFormatted=true;
                break;
            case '\t':
                sb.append("\\t");
            	isFormatted=true;
                break;
            case '\n':
            	sb.append("\\n");
            	isFormatted=true;
                break;
            case '\f':
            	sb.append("\\f");
            	isFormatted=true;
                break;
            case '\r':
                sb.append("\\r");
            	isFormatted=true;
                break;
            default:
                if (c < ' ' || (c >= '\u0080' && c < '\u00a0')
                        || (c >= '\u2000' && c < '\u2100')) {
                    // Padding then taking the last four digits gives fixed width: 0x1 gives
                    // "0001", 0x2028 gives "0002028" and then "2028".
                    t = "000" + Integer.toHexString(c);
                    s = t.substring(t.length() - 4);
                    sb.append("\\u" + s);
                	isFormatted=true;
                } else {
                    sb.append(c);
                }
            }
        }

        // Backslash escapes only work inside double quotes, so any escape forces double quoting.
        // Quotes are not escaped in the loop, so they are handled here: a"b\n becomes "a\"b\n".
        if (isFormatted) {
        	return "\"" + ((string.contains("\"")) ? sb.toString().replaceAll("\\\"", "\\\\\"") : sb) + "\"";
        } else {
        	// Only unescaped strings get here. A leading indicator character or space needs
        	// quoting to stay a plain string.
        	switch (string.charAt(0)) {
        	case ' ': 
        	case '-':
        	case '?':
        	case '|':
        	case '>':
        	case '@':
        	case '%':
        	case '&':
        	case '*':
        	case '!':
        	case '`':
        	case '"':
        	case '\'':
        		return handleSingleQuotes(string);
        	}
        }

        // A trailing space would be dropped from an unquoted value.
        if (string.charAt(string.length() - 1) == ' ') {
        	return handleSingleQuotes(string);
        }
        
        // Any of these characters anywhere in the string forces single quotes, even where an
        // unquoted value would allow it.
        for (int i=0; i<string.length(); ++i) {
        	switch (string.charAt(i)) {
        		case ':':
        		case '#':
        		case '[':
        		case ']':
        		case '{':
        		case '}':
        			return handleSingleQuotes(string);
        		case ',':
        			return handleSingleQuotes(string);
        	}
        }

        // Numeric strings are quoted so they stay strings
        try {
        	// Anything Double.parseDouble accepts, such as "12", "1.5e3" or "NaN", is quoted.
        	// Otherwise a reader would load it as a number.
        	Double.parseDouble(string);
        		return handleSingleQuotes(string);
        } catch (NumberFormatException e) {
        	// Do Nothing
        }

        // Boolean and null keywords are quoted so they stay strings
        if (string.matches("(?i)true|false|yes|no|on|off|y|n|null|~")) {
        	return handleSingleQuotes(string);
        }
        return string;        
    }
	
	/**
	 * Helper function will single quote given string.
	 * 
	 * @param string String to quote
	 * @return Single quoted version
	 */
	private static String handleSingleQuotes(String string) {
		// Inside single quotes a quote is written twice, so it's becomes 'it''s'.
		if (string.contains("'")) {
			return "'" + string.replaceAll("\\'",  "\\'\\'") + "'";
		} else {
			return  "'" + string + "'";
		}
	}
	
	/**
	 * Calls the static method to format the string to be YAML compliant
	 */
	@Override
	public void write(String srcString, StringBuilder rs) {
		// Names go through the same quoting as values.
		String yamlValue = toYAMLString(srcString);
		rs.append(yamlValue);
	}

	/**
	 * Write the '\n' or ',' or '\n,' depending on the subclass.
	 * @param toRet String to write to
	 */
	@Override
	public void writeFieldTerminator(StringBuilder toRet) {
		toRet.append(LF);
	}

	/**
	 * Write given field to StringBuilder
	 *  @param name Name of the field to write
	 * @param value Value of the field
	 * @param toRet String to write to
	 */
	@Override
	public void writeField(String name, boolean value, StringBuilder toRet) {
		insertIndent(toRet);
		write(name, toRet);
		toRet.append(": ");
		// The boolean is written bare as true or false.
		toRet.append(value); 		
		writeFieldTerminator(toRet);
	}

	/**
	 * Write integer value field in yaml to given string
	 * @param name Name of the field to write
	 * @param value Value of the field
	 * @param toRet String to write to
	 */
	@Override
	public void writeField(String name, int value, StringBuilder toRet) {
		insertIndent(toRet);
		write(name, toRet);
		toRet.append(": ");
		toRet.append(value); 		
		writeFieldTerminator(toRet);
	}
	
	/**
	 * This function writes out a given value as a string field
	 * 
	 * @param name Name of the field
	 * @param value Value of the field
	 * @param toRet String to write to
	 */
	@Override
	public void writeField(String name, String value, StringBuilder toRet) {
		insertIndent(toRet);
		write(name, toRet);
		toRet.append(": ");
		write(value, toRet);
		writeFieldTerminator(toRet);
	}
	
	/**
	 * Writes out a value without treating it as a string.
	 * @param name Name of the field to write
	 * @param value Value of the field
	 * @param toRet String to write to
	 */
	public void writeFieldAsNumeric(String name, String value, StringBuilder toRet) {
		insertIndent(toRet);
		write(name, toRet);
		toRet.append(": ");
		// The value is appended unescaped and unquoted, so the caller must pass valid YAML.
		toRet.append(value);
		writeFieldTerminator(toRet);
	}
	
	/**
	 * This function will write out the string if it is not empty.
	 * 
	 * @param name Name of the field
	 * @param value Value of the field
	 * @param toRet String to write to
	 */
	public void writeOptionalField(String name, String value, StringBuilder toRet) {
		// A null or empty value writes nothing at all, not even the key.
		if(StringUtils.isEmpty(value)) {
			return;
		} 
		
		writeField(name, value, toRet);
	}
	
	/**
	 * This function wraps the given field in single quotes
	 * 
	 * @param name Name of the field
	 * @param value Value of the field
	 * @param toRet String to write to
	 * @param toQuote Single Quote the value if possible
	 */
	@Override
	public void writeField(String name, String value, StringBuilder toRet, boolean toQuote) {
		insertIndent(toRet);
		write(name, toRet);
		toRet.append(": ");
		
		if (toQuote) {
			// This skips the escaping in toYAMLString, so control characters are written raw.
			toRet.append(handleSingleQuotes(value));
		} else {
			write(value, toRet);
		}
		
		writeFieldTerminator(toRet);
	}
	
	/**
	 * This function writes out an array of strings.
	 * 
	 * @param name Name of the field
	 * @param values Strings to add to array.
	 * @param toRet String to write to
	 */
	@Override
	public void writeField(String name, String[] values, StringBuilder toRet) {
		insertIndent(toRet);
		write(name, toRet);
		toRet.append(":");
		
		// Null and empty both give the flow form "name: []".
		if (values == null || values.length == 0) {
			toRet.append(" []");
			writeFieldTerminator(toRet);
			return;
		}
		
		writeFieldTerminator(toRet);
		// Items sit one level deeper than their key.
		incrementIndent();
		for (int i=0; i<values.length; ++i) {
			String value = values[i];
			insertIndent(toRet);
			toRet.append("- ");
			write(value, toRet);
			writeFieldTerminator(toRet);
		}
		decrementIndent();
	}
	
	/**
	 * Insert indent
	 * @param toRet String to write to
	 */
	@Override
	public void insertIndent(StringBuilder toRet) {
		// A negative level writes nothing, which keeps output flat.
		if(indent<0) {   // Means Don't introduce pretty printing (indentation into the meta data)
			return;
		}
		for(int i=0; i<indent; i++) {
			toRet.append(INDENT_SPACE);
		}
	}
	
	
	/**
	 * Increments indent by one level.
	 * 
	 */
	@Override
	public void incrementIndent(){
		indent++;
	}
	
	
	/**
	 * Decrements indent by one level.
	 * 
	 */
	@Override
	public void decrementIndent(){
		// The level can drop to -1, but no lower.
		if(indent>=0) {
			indent--;
		}
	}
	
	/**
	 * Write beginning of a block inside an array
	 * @param name Name of the first field
	 * @param value Value of the first field
	 * @param toRet String to write to
	 */
	@Override
	public void startBlockInArray(String name, String value, StringBuilder toRet){
		insertIndent(toRet);
		// "- " is as wide as one indent level. After the increment below, the next fields line up
		// under this first field's name.
		toRet.append("- ");
		write(name, toRet);
		toRet.append(": ");
		write(value, toRet);
		
		writeFieldTerminator(toRet);
		incrementIndent();
	}
	
	
	/**
	 * Write end of a block inside an array
	 * @param toRet String to write to
	 */
	@Override
	public void endBlockInArray(StringBuilder toRet){
		// Writes nothing; it only undoes the indent from startBlockInArray.
		decrementIndent();
	}
	

	/**
	 * Write beginning of a named block
	 * @param name Name of the block
	 * @param toRet String to write to
	 */
	@Override
	public void startBlock(String name, StringBuilder toRet){
		insertIndent(toRet);
		write(name, toRet);
		toRet.append(":");
		writeFieldTerminator(toRet);
		incrementIndent();
	}
	
	/**
	 * Write end of a named block, writing {} if the block is empty
	 * @param name Name of the block
	 * @param toRet String to write to
	 */

	@Override
	public void endBlock(String name, StringBuilder toRet){
		int last = toRet.length() - 1;
		
		// A buffer ending in ":\n" means nothing was written since startBlock. Only the newline is
		// replaced, so "foo:\n" becomes "foo: {}\n". The buffer must hold at least two characters.
		if (toRet.charAt(last-1) == ':' && toRet.charAt(last) == '\n') {
			toRet.replace(last, last + 1, " {}");
			writeFieldTerminator(toRet);
		}
		
		decrementIndent();
	}
	
	/**
	 * Write beginning of an array with given name
	 * @param name Name of the array to start
	 * @param toRet String to write to
	 */
	@Override
	public void startArray(String name, StringBuilder toRet){
		insertIndent(toRet);
		write(name, toRet);
		toRet.append(":");
		writeFieldTerminator(toRet);
		incrementIndent();
	}
	
	
	/**
	 * Write end of an array, writing [] if the array is empty
	 * @param toRet String to write to
	 */
	@Override
	public void endArray(String name, StringBuilder toRet){
		int last = toRet.length() - 1;
		
		// Same empty check as endBlock: "tags:\n" becomes "tags: []\n". The buffer must hold at
		// least two characters.
		if (toRet.charAt(last-1) == ':' && toRet.charAt(last) == '\n') {
			toRet.replace(last, last + 1, " []");
			writeFieldTerminator(toRet);
		}
		
		decrementIndent();
	}
}
