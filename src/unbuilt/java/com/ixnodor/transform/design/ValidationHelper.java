package com.ixnodor.transform.design;

import com.ixnodor.transform.util.StringUtils;

/**
 * This class provide simple utility/helper methods for validations
 */
public class ValidationHelper {
	
	private ValidationHelper(){
		
	}
	

	// this function returns the size of the pattern so that
	// we can skip ahead that many characters
	public static int skipChar(String s, int start, char repeatChar) {
		// Returns the length of the run of repeatChar starting at start, e.g. skipChar("yyyy-MM",
		// 0, 'y') is 4; it returns 0 when start is past the end or holds another character.
		int i = start;
		int count = 0;
		for (; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == repeatChar) {
				count++;
			} else {
				// I am done processing the sequence
				break;
			}
		}
		return count;
	}
	
	
	public static boolean isISOPattern(String s) {
		// A single '%' anywhere marks the whole pattern as ISO.
		if(s.indexOf('%')!=-1){
			return true;
		}
		return false;
	} 

	
	/**
	 * Valid pattern characters and their definitions
	 * 
	 * y - year M - month d - day H - hour m - minute s - second S -
	 * milliseconds (always last) , - comma . - period : - colon - dash _ - underscore
	 * <p>
	 * This also allows ISO time formats specified as patterns containing %.
	 * 
	 * @param s
	 *            the pattern string
	 */
	public static void validateDatePattern(String s) {
		// Empty patterns are rejected before the ISO check, so an empty string never counts as
		// ISO.
		if(StringUtils.isEmpty(s))
			throw new IllegalArgumentException("Date/Time format cannot be empty.");
		// ISO patterns skip every letter and run length check below.
		if(ValidationHelper.isISOPattern(s)){
			return;
		}
		int i = 0;
		int count = 0;
		for (; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case 'y':
				count = ValidationHelper.skipChar(s, i, c);
				// Year runs must be 2 to 4 long, so both "y" and "yyyyy" are rejected.
				if (count != 2 && count != 3 && count != 4) {
					throw new IllegalArgumentException("Invalid years pattern  '" + s.substring(i, i + count)
							+ "'  in data/time '" + s + "'.");
				} else {
					// Moves i to the last character of the run so the loop's i++ lands just past
					// it, e.g. "yyyy-MM" gives i = 3 and then '-' at 4.
					i = i + count - 1;
				}

				break;
			case 'M':
				count = ValidationHelper.skipChar(s, i, c);
				// Month runs may be 1 to 4 long.
				if (count != 1 && count != 2 && count != 3 && count != 4) {
					throw new IllegalArgumentException("Invalid months pattern  '" + s.substring(i, i + count)
							+ "'  in data/time '" + s + "'.");
				} else {
					i = i + count - 1;
				}
				break;
			case 'd':
				count = ValidationHelper.skipChar(s, i, c);
				if (count != 1 && count != 2) {
					throw new IllegalArgumentException("Invalid days pattern  '" + s.substring(i, i + count)
							+ "'  in data/time '" + s + "'.");
				} else {
					i = i + count - 1;
				}
				break;
			case 'H':
				count = ValidationHelper.skipChar(s, i, c);
				// Hours, minutes and seconds each need exactly two letters.
				if (count != 2) {
					throw new IllegalArgumentException("Invalid hours pattern  '" + s.substring(i, i + count)
							+ "'  in data/time '" + s + "'.");
				} else {
					i = i + count - 1;
				}
				break;
			case 'm':
				count = ValidationHelper.skipChar(s, i, c);
				if (count != 2) {
					throw new IllegalArgumentException("Invalid minutes pattern  '" + s.substring(i, i + count)
							+ "'  in data/time '" + s + "'.");
				} else {
					i = i + count - 1;
				}
				break;
			case 's':
				count = ValidationHelper.skipChar(s, i, c);
				if (count != 2) {
					throw new IllegalArgumentException("Invalid seconds pattern  '" + s.substring(i, i + count)
							+ "'  in data/time '" + s + "'.");
				} else {
					i = i + count - 1;
				}
				break;
			case 'S':
				count = ValidationHelper.skipChar(s, i, c);
				// The run is at least one character here, so S, SS and SSS are accepted.
				if (count > 3) {
					throw new IllegalArgumentException("Invalid date/time pattern '" + s
							+ "'. Unsupported pattern character set 'SSSS'");
				} else {
					i = i + count - 1;
				}
				break;
			case 'T': // this is for ISO date and time like 2008-02-25T10:31:11 
			case 't': // this is same as 'T' but allow lower case also.
			case '_':
			case '-':
			case '.':
			case ';':
			case ',':
			case '/':
			case '\\':
			case '@':
			case '$':
			case '%':
			// A quote is accepted only as a separator, so letters between quotes are still checked
			// and most of them are rejected.
			case '\'':
			case ' ':
			case ':':
				// these are valid
				break;
			default:
				throw new IllegalArgumentException("Invalid date/time pattern '" + s
						+ "'. Unsupported pattern character '" + c + "'");
			}

		}

	}


	public static boolean checkValidServiceName(String name, ValidationMessageListener listener, String entityName, Object location, String propertyName) {
		// Reports DN1003 and returns false so the caller can decide whether to continue.
		if (!isServiceName(name)) {
			listener.validationError("DN1003", entityName+" ("+ name +") does not conform to service name (no dot, should not start with numeric value etc.)", location, propertyName);
			return false;
		}
		return true;
	}
	
	private static boolean isServiceName(String javaIdentifier) {
		// The only rule applied is the absence of a dot.
		if (javaIdentifier.indexOf(".") == -1) {
			return true;
		}
		return false;
	}
    /**
     * Check java Identifier. If its correct then just return true. If its not correct
     * then produce a validation message and return false.
     *
     * @param name the simple java identifier
     * @param listener validation message listener
     * @param entityName the entity name for which this name is being validated. This is used
     *   in the error message, if there is an error.
     * @param propertyName the property to associate with the validation message.
     * @return true if its correct; false if its not correct.
     */
	public static boolean checkJavaIdentifier(String name, ValidationMessageListener listener, String entityName, String propertyName) {
		// Same check with no location attached to the message.
		return checkJavaIdentifier(name, listener, entityName, null, propertyName);
	}
	
	/**
	 * This method is same as the above one except that it also accepts the location
	 * to associate with the validation message.
	 * 
	 * @param name
	 * @param listener
	 * @param entityName
	 * @param location
	 * @param propertyName
	 * @return true if its correct; false if its not correct.
	 */
	public static boolean checkJavaIdentifier(String name, ValidationMessageListener listener, String entityName, Object location, String propertyName) {
		if (!isJavaIdentifier(name)) {
			listener.validationError("DN1003", entityName+" ("+ name +") does not conform to identifier rules (no spaces, should not start with numeric value etc.)", location, propertyName);
			return false;
		}
		return true;
	}
	
    public static boolean isJavaIdentifier(String str) 
    {

    	// Null and empty strings are never identifiers.
    	if ((str == null) || (str.length() == 0))
        {
            return false;
        }

        // Uses Java's own identifier rules, so "_a1" and "$x" pass and "1abc" fails.
        if (!Character.isJavaIdentifierStart(str.charAt(0)))
        {
            return false;
        }

        for (int i = 1; i < str.length(); i++)
        {
            if (!Character.isJavaIdentifierPart(str.charAt(i)))
            {
                return false;
            }
          }

        return true;
    }

}
