package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.collection.StringList;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper class for the formula language functions for operating on text and strings.
 * These functions could also be used in Java code.
 */
public class TextFunctions
{
    /**
     * Returns the length of the string.
     *
     * @param str  the string
     * @return the length
     */
    public static int length(String str)
    {
        return fixNullString(str).length();
    }

    /**
     * Left returns the specified number of characters from the left side of
     * the string parameter. If the length is longer than the length of the
     * string, then the whole string is returned. If the number of characters is
     * negative, empty string is returned. If the string is null, returns
     * empty string.
     *
     * @param str  the string
     * @param num_chars the number of characters
     * @return the specified number of characters
     */
    public static String left(String str, int num_chars)
    {
        if (str == null) return "";
    
        if (num_chars < 0)
            return "";

        int strLength = str.length();
        // The count is capped at the length, and 0 gives "". Example: left("abc", 5) gives "abc".
        return str.substring(0, (num_chars > strLength) ? strLength : num_chars);
    }

    /**
     * Right returns the specified number of characters from the right side of
     * the string parameter. If the length is longer than the length of the
     * string, then the whole string is returned. If the number of characters is
     * negative, empty string is returned. If the string is null, returns
     * empty string.
     *
     * @param str  the string
     * @param num_chars the number of characters
     * @return the specified number of characters
     */
    public static String right(String str, int num_chars)
    {
        if (str == null) return "";
        
        if (num_chars < 0)
            return "";

        int strLength = str.length();
        // Example: right("abcdef", 2) gives start 4 and "ef". A count of 0 gives a start equal to
        // the length, which is "".
        int startIndex = strLength - num_chars;
        // A count at or beyond the length returns the same instance unchanged.
        if (startIndex <= 0)
            return str;
        else
        {
            return str.substring(startIndex);
        }
    }

    /**
     * Returns the part of a string starting at a specified position up to its end.
     * Out-of-range indexes do not throw an exception.
     * If the string is null, returns empty string.
     *
     * @param str  the string
     * @param start_index  the start index
     * @return the substring
     */
    public static String mid(String str, int start_index)
    {
        if (str == null) return "";
        // Passing the full length as the count always reaches the end of the string. Example:
        // mid("abcdef", 2) gives "cdef".
        return mid(str, start_index, str.length());
    }

    /**
     * Returns part of a string, starting at a specified position for a specified number
     * of characters. Out-of-range indexes do not throw an exception.
     * If the string is null, a empty string is returned.
     *
     * @param str  the string
     * @param start_index  the start index
     * @param num_chars the number of characters
     * @return the substring
     */
    public static String mid(String str, int start_index, int num_chars)
    {
        if (str == null) return "";
    
        // Only the start is clamped; num_chars is still counted from 0. Example: mid("abc", -5, 2)
        // gives "ab".
        if (start_index < 0)
            start_index = 0;
        
        if (num_chars < 0)
            return "";
            
        int strLength = str.length();
        // A start at or past the end returns "" rather than throwing from substring.
        if (start_index >= strLength)
            return "";
        
        int endIndex = start_index + num_chars;
        // The end is capped at the string length. Example: mid("abcdef", 2, 10) gives "cdef".
        if (endIndex >= strLength)
            endIndex = strLength;
        
        return str.substring(start_index, endIndex);
    }

    /**
     * Compare equalness using simple rule. Null is considered equal to null.
     */
    public static boolean equal(String str1, String str2)
    {
        // Two nulls are equal. A null never equals a non-null string.
        if (str1 == null)
            return (str2 == null);
        else
            return str1.equals(str2);
    }

    /**
     * Compare inequalness using simple rule. Null is considered equal to null.
     */
    public static boolean notEqual(String str1, String str2)
    {
        return !equal(str1, str2);
    }

    /**
     * Returns the position of the first occurrence of a character within a string, starting
     * at a specified position.
     *
     * @param str1 the string in which the search is performed
     * @param charToFind the char to find
     * @param start_index  the index to start search at
     * @return the index of the first occurrence of the character
     */
    public static int findFirst(String str1, char charToFind, int start_index)
    {
        if (str1 == null)
            return -1;
        else
            return str1.indexOf(charToFind, start_index);
    }
    
    /**
     * Returns the position of the first occurrence of a character in a string.
     *
     * @param str1 the string in which the search is performed
     * @param charToFind the char to find
     * @return the index of the first occurrence of the character
     */
    public static int findFirst(String str1, char charToFind)
    {
        if (str1 == null)
            return -1;
        else
            return str1.indexOf(charToFind);
    }
    
    /**
     * Returns the position of the first occurrence of one string within another, starting
     * search at the beginning.
     *
     * @param withinStr the string in which the search is performed
     * @param strToFind the string to find
     * @return the index of the first occurrence of the string
     */
    public static int findFirst(String withinStr, String strToFind)
    {
        return findFirst(withinStr, strToFind, 0);
    }
        
    /**
     * Returns the position of the first occurrence of one string within another, starting
     * at a specified position.
     *
     * @param withinStr the string in which the search is performed
     * @param strToFind the string to find
     * @param start_index  the index to start search at
     * @return the index of the first occurrence of the string
     */
    public static int findFirst(String withinStr, String strToFind, int start_index)
    {
        if (withinStr == null)
            return -1;

        if (strToFind == null) 
            return -1;
        
        // An empty strToFind is found at start_index itself when that lies within the string.
        return withinStr.indexOf(strToFind, start_index);
    }
        
    /**
     * Returns the position of the first occurrence of any of the given character
     * sequences within another string, starting
     * search at the beginning.
     *
     * @param withinStr the string in which the search is performed
     * @param strToFind the strings to find
     * @return the index of the first occurrence or -1 if not found
     */
    public static int findFirst(String withinStr, StringList strToFind)
    {
        return findFirst(withinStr, strToFind, 0);
    }
        
    /**
     * Returns the position of the first occurrence of any of the given character
     * sequences within another string, starting
     * at a specified position.
     *
     * @param withinStr the string in which the search is performed
     * @param strToFind the strings to find
     * @param start_index  the index to start search at
     * @return the index of the first occurrence or -1 if not found
     */
    public static int findFirst(String withinStr, StringList strToFind, int start_index)
    {
        if (withinStr == null)
            return -1;
            
        if (strToFind == null)
            return -1;
        
        return indexOf(withinStr, strToFind, start_index);
    }
        
    //
    // Finds the first index at which any of the non-empty sequences matches.
    //
    private static int indexOf(String str1, StringList sequences, int start_index)
    {
        int length = str1.length();
        // A negative start is treated as 0. A start at or past the end skips the loop and yields
        // -1.
        start_index = Math.max(start_index, 0);
        
        for (int i=start_index; i<length; i++)
        {
            char c = str1.charAt(i);
            
            for (int j=0; j<sequences.size(); j++)
            {
                String sequence = sequences.getValue(j);
                // Comparing the first character before calling isSequenceMatch avoids the full
                // comparison at most positions.
                if (sequence != null &&
                    sequence.length() > 0 && 
                    c == sequence.charAt(0) &&
                    isSequenceMatch(str1, i, sequence))
                {
                    return i;
                }
            }
        }

        return -1;
    }
        
    private static boolean isSequenceMatch(String str1, int index, String sequence)
    {
        int length = str1.length();
        // A sequence that runs past the end of str1 is a non-match, not an index error.
        for (int i=index; i<index+sequence.length(); i++)
        {
            if (i >= length)
                return false;
        
            if (str1.charAt(i) != sequence.charAt(i-index))
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Returns the position of the last occurrence of one string within another, starting
     * search at the end.
     * If the string is null, return -1.
     *
     * @param withinStr the string in which the search is performed
     * @param strToFind the string to find
     * @return the index of the last occurrence of the string
     */
    public static int findLast(String withinStr, String strToFind)
    {
        if (withinStr == null)
            return -1;
        
        if (strToFind == null)
            return -1;
        
        return withinStr.lastIndexOf(strToFind);
    }
        
    /**
     * Returns the position of the last occurrence of one string within another, searching
     * backwards from a specified position.
     *
     * @param withinStr the string in which the search is performed
     * @param strToFind the atring to find
     * @param start_index  the index to start searching backwards at
     * @return the index of the last occurrence of the string
     */
    public static int findLast(String withinStr, String strToFind, int start_index)
    {
        if (withinStr == null)
            return -1;
            
        if (strToFind == null)
            return -1;

        // Searches backwards from start_index. A negative start_index gives -1.
        return withinStr.lastIndexOf(strToFind, start_index);
    }
        
    /**
     * Gets the index of the last occurrence of the character.
     *
     * @param str1 the string in which the search is performed
     * @param charToFind the char to find
     * @return the index of the last occurrence of the character
     */
    public static int findLast(String str1, char charToFind)
    {
        if (str1 == null)
            return -1;
        else
            return str1.lastIndexOf(charToFind);
    }
    
    /**
     * Gets the index of the last occurrence of the character,
     * before the given index.
     *
     * @param str1 the string in which the search is performed
     * @param charToFind the char to find
     * @param start_index the index to start searching backwards at
     * @return the index of the last occurrence of the character
     */
    public static int findLast(String str1, char charToFind, int start_index)
    {
        if (str1 == null)
            return -1;
        else
            return str1.lastIndexOf(charToFind, start_index);
    }
    
    /**
     * Concatenates several strings. Nulls are considered as empty string.
     */
    public static String concat(String str1, String str2)
    {
        return fixNullString(str1) + fixNullString(str2);
    }
        
    /**
     * Concatenates several strings. Nulls are considered as empty string.
     */
    public static String concat(String str1, String str2, String str3)
    {
        return fixNullString(str1) + fixNullString(str2) + fixNullString(str3);
    }
        
    /**
     * Concatenates several strings. Nulls are considered as empty string.
     */
    public static String concat(String str1, String str2, String str3, String str4)
    {
        return fixNullString(str1) + fixNullString(str2) + fixNullString(str3) + 
               fixNullString(str4);
    }
        
    /**
     * Concatenates several strings. Nulls are considered as empty string.
     */
    public static String concat(
        String str1, 
        String str2, 
        String str3, 
        String str4, 
        String str5)
    {
        return fixNullString(str1) + fixNullString(str2) + fixNullString(str3) + 
               fixNullString(str4) + fixNullString(str5);
    }
            
    /**
     * Concatenates several strings. Nulls are considered as empty string.
     */
    public static String concat(
        String str1, 
        String str2, 
        String str3, 
        String str4, 
        String str5, 
        String str6)
    {
        return fixNullString(str1) + fixNullString(str2) + fixNullString(str3) + 
               fixNullString(str4) + fixNullString(str5) + fixNullString(str6);
    }
    
    /**
     * The String operand makes + a concatenation. The number is converted with Java's default
     * string form.
     */
    public static String concat(int val, String str)
    {
        return val + fixNullString(str);
    }
            
    public static String concat(String str, int val)
    {
        return fixNullString(str) + val;
    }
            
    public static String concat(float val, String str)
    {
        return val + fixNullString(str);
    }
            
    public static String concat(String str, float val)
    {
        return fixNullString(str) + val;
    }
            
    public static String concat(double val, String str)
    {
        return val + fixNullString(str);
    }
            
    public static String concat(String str, double val)
    {
        return fixNullString(str) + val;
    }
            
    public static String concat(long val, String str)
    {
        return val + fixNullString(str);
    }
            
    public static String concat(String str, long val)
    {
        return fixNullString(str) + val;
    }
            
    public static String concat(String str, BigDecimal val)
    {
        // Decimal and integer objects go through Parsing.toString, not Java's default string
        // conversion.
        return fixNullString(str) + Parsing.toString(val);
    }
            
    public static String concat(BigDecimal val, String str)
    {
        return Parsing.toString(val) + fixNullString(str);
    }
            
    public static String concat(String str, ScaledDecimal val)
    {
        return fixNullString(str) + Parsing.toString(val);
    }
            
    public static String concat(ScaledDecimal val, String str)
    {
        return Parsing.toString(val) + fixNullString(str);
    }
            
    public static String concat(String str, BigInteger val)
    {
        return fixNullString(str) + Parsing.toString(val);
    }
            
    public static String concat(BigInteger val, String str)
    {
        return Parsing.toString(val) + fixNullString(str);
    }
            
    public static String concat(String str, Date val)
    {
        // A null Date contributes "", like a null string. Otherwise Date.toString is used.
        return fixNullString(str) + ((val == null) ? "" : val.toString());
    }
    
    public static String concat(Date val, String str)
    {
        return ((val == null) ? "" : val.toString()) + fixNullString(str);
    }
            
    public static String concat(String str, char c)
    {
        return fixNullString(str) + c;
    }
            
    /**
     * Because fixNullString returns a String, this is concatenation; two char operands would add
     * numerically instead.
     */
    public static String concat(char c, String str)
    {
        return c + fixNullString(str);
    }
            
    public static String concat(String str, boolean b)
    {
        return fixNullString(str) + b;
    }
    
    public static String concat(boolean b, String str)
    {
        return b + fixNullString(str);
    }
    
    /**
     * Gets the character at the given index. Null handled as empty string.
     */
    public static char charAt(String str, int index)
    {
        try
        {
            // A null string is treated as "", so every index on it fails here.
            return fixNullString(str).charAt(index);
        }
        catch (IndexOutOfBoundsException e)
        {
            // An out-of-range index surfaces as a TransformRuntimeException. The original
            // exception is kept as its detail.
            TransformRuntimeException tre = TransformRuntimeException.createFormatted(
                "SRT564", new Object[] {"charAt", e.getMessage()});
            tre.setDetail(e);
            throw tre;
        }
    }
    
    /**
     * Converts the string to lower case.
     * if the string is null, then null will be returned.
     *
     * @param str  the string
     * @return the lowercase string
     */
    public static String lower(String str)
    {
        if (str == null) return null;
        // The no-argument toLowerCase uses the JVM default locale, so results can vary with that
        // setting.
        return str.toLowerCase();
    }

    /**
     * Converts the string to upper case.
     * if the string is null, then null will be returned.
     *
     * @param str  the string
     * @return the uppercase string
     */
    public static String upper(String str)
    {
        if (str == null)
            return null;
        else
            return str.toUpperCase();
    }
    
    /**
     * Returns true if the string starts with the given contents.
     * Case-sensitive matching is used.
     *
     * @param str  the string
     * @param start_text the expected text
     * @return true if the string starts with the text
     */
    public static boolean startsWith(String str, String start_text)
    {
        // Both null counts as a match. A null start_text never matches a non-null string.
        if (str == null)
            return (start_text == null);
        else
            return (start_text != null) && str.startsWith(start_text);
    }

    /**
     * Returns true if the string starts with the given contents.
     * Case-insensitive matching is used.
     *
     * @param str  the string
     * @param start_text the expected text
     * @return true if the string starts with the text
     */
    public static boolean startsWithIgnoreCase(String str, String start_text)
    {
        if (str == null)
            return (start_text == null);
        else
            return (start_text != null) && str.toLowerCase().startsWith(start_text.toLowerCase());
    }

    /**
     * Returns true if the string starts with the given contents.
     * Case-sensitive matching is used.
     *
     * @param str  the string
     * @param start_text the expected text
     * @param start_index the index from which to match
     * @return true if the string contains the text at the index
     */
    public static boolean startsWith(String str, String start_text, int start_index)
    {
        if (str == null)
        {
            return (start_text == null);
        }
        else
        {
            if (start_text == null)
                return false;
        
            // A negative start is clamped to 0. A start at or beyond the length returns false,
            // even for an empty start_text. Example: startsWith("abc", "", 3) is false.
            int strLength = str.length();
            if (start_index < 0)
                start_index = 0;
            return (start_index < strLength) && str.startsWith(start_text, start_index);
        }
    }

    /**
     * Returns true if the string starts with the given contents.
     * Case-insensitive matching is used.
     *
     * @param str  the string
     * @param start_text the expected text
     * @param start_index the index from which to match
     * @return true if the string contains the text at the index
     */
    public static boolean startsWithIgnoreCase(String str, String start_text, int start_index)
    {
        if (str == null)
            return (start_text == null);
        else
        {
            if (start_text == null)
                return false;
        
            int strLength = str.length();
            if (start_index < 0)
                start_index = 0;
            // Both strings are lowercased before matching, and the index applies to the lowercased
            // str.
            return (start_index < strLength) && 
                str.toLowerCase().startsWith(start_text.toLowerCase(), start_index);
        }
    }

    /**
     * Returns true if the string ends with the given contents.
     * Case-sensitive matching is used.
     *
     * @param str  the string
     * @param end_text the expected text
     * @return true if the string ends with the text
     */
    public static boolean endsWith(String str, String end_text)
    {
        // Both null counts as a match. A null end_text never matches a non-null string.
        if (str == null)
            return (end_text == null);
        else
            return (end_text != null) && str.endsWith(end_text);
    }

    /**
     * Returns true if the string ends with the given contents.
     * Case-insensitive matching is used.
     *
     * @param str  the string
     * @param end_text the expected text
     * @return true if the string ends with the text
     */
    public static boolean endsWithIgnoreCase(String str, String end_text)
    {
        if (str == null)
            return (end_text == null);
        else
            return (end_text != null) && str.toLowerCase().endsWith(end_text.toLowerCase());
    }

    /**
     * Replaces all occurrences of character within a string.
     *
     * @param str  the string
     * @param oldchar the char to replace
     * @param newchar the char to replace it with
     * @return the string with characters replaced
     */
    public static String replace(String str, char oldchar, char newchar)
    {
        if (str == null)
            return null;
        else
            return str.replace(oldchar, newchar);
    }
    
    /**
     * Replace a given set of consecutive characters.
     *
     * @param str  the string
     * @param start_index the index of first char
     * @param num_chars the number of chars to replace
     * @param newstr the new string
     * @return the string with characters replaced
     */
    public static String replace(String str, int start_index, int num_chars, String newstr)
    {
        if (str == null) return null;
        FastStringBuffer buff = new FastStringBuffer(str);
        int strLength = buff.length();
    
        // An invalid start, a negative count or a null replacement leaves the string unchanged
        // instead of throwing.
        if ((start_index < 0) ||
            (start_index >= strLength) || 
            (num_chars < 0) ||
            (newstr == null))
        {
            return str;
        }
    
        int endIndex = start_index + num_chars;
        // Characters past the end are not replaced. Example: replace("abcdef", 4, 10, "X") gives
        // "abcdX".
        if (endIndex >= strLength)
            endIndex = strLength;
        
        return buff.replace(start_index, endIndex, newstr).toString();
    }
    
    /**
     * Replaces all occurrences of the old string within a string.
     *
     * @param str  the string
     * @param oldstr the string to replace
     * @param newstr the string to replace it with
     * @return the string with characters replaced
     */
    public static String replace(String str, String oldstr, String newstr)
    {
        if (str == null)
            return null;
            
        // An empty oldstr must be rejected here. indexOf("") matches at every position without
        // advancing lastMatchIndex, so the loop below would never end.
        if ((oldstr == null) || (oldstr.length() == 0))
            return str;

        if (newstr == null)
            return str;

        // Matches never overlap: the search resumes after the end of the previous match. Example:
        // replace("aaa", "aa", "b") gives "ba".
        int lastMatchIndex = 0;
        int index = str.indexOf(oldstr);
    
        if (index != -1)
        {
            FastStringBuffer sb = new FastStringBuffer(str.length());
            while (index != -1)
            {
                // Copies the unmatched text between the end of the previous match and the start of
                // this one.
                sb.append(str, lastMatchIndex, index - lastMatchIndex);
                sb.append(newstr);
                lastMatchIndex = index + oldstr.length();
                index = str.indexOf(oldstr, lastMatchIndex);
            }
            // Copies whatever follows the last match, possibly nothing.
            sb.append(str, lastMatchIndex, str.length() - lastMatchIndex);
            return sb.toString();
        }
        else
        {
            // With no match the same instance is returned, so no buffer is built.
            return str;
        }
    }
        
    /**
     * Removes leading and trailing whitespace (chars <= ' ') from the string.
     *
     * @param str  the string to trim
     * @return the string with leading/trailing whitespace removed
     */
    public static String trim(String str)
    {
        if (str == null)
            return null;
        else
            return str.trim();
    }

    /**
     * Removes leading whitespace (chars <= ' ') from the string.
     *
     * @param str  the string to trim
     * @return the string with leading whitespace removed
     */
    public static String trimLeft(String str)
    {
        if (str == null) return null;
        
        int len = str.length();
        int st = 0;
        // The loop stops at the first character above ' ', so control characters count as
        // whitespace, as in String.trim.
        while ((st < len) && (str.charAt(st) <= ' '))
        {
            st++;
        }
        // The same instance is returned when nothing is removed.
        return (st > 0) ? str.substring(st) : str;
    }
    
    /**
     * Removes trailing whitespace (chars <= ' ') from the string.
     *
     * @param str  the string to trim
     * @return the string with trailing whitespace removed
     */
    public static String trimRight(String str)
    {
        if (str == null) return null;
        int len = str.length();
        int st = 0;
        // Shrinks len while the last remaining character is <= ' '. An all-whitespace string ends
        // at len 0, giving "".
        while ((st < len) && (str.charAt(len-1) <= ' '))
        {
            len--;
        }
        // The same instance is returned when nothing is removed.
        return (st <= 0 && len >= str.length()) ? str : str.substring(0, len);
    }
    
    public static boolean less(String str1, String str2)
    {
        return compare(str1, str2) < 0;
    }
    
    public static boolean greater(String str1, String str2)
    {
        return compare(str1, str2) > 0;
    }
    
    public static boolean lessEqual(String str1, String str2)
    {
        return compare(str1, str2) <= 0;
    }
    
    public static boolean greaterEqual(String str1, String str2)
    {
        return compare(str1, str2) >= 0;
    }
    
    public static int compareWhereLettersPrecedeNumbers(String str1, String str2)
    {
        // Null ordering matches compare(): null equals null, and null is less than any non-null
        // string.
        if (str1 == null)
        {
            if (str2 == null)
            {
                return 0;
            }
            else
            {
                return -1;
            }
        }
        else
        {
            if (str2 == null)
                return 1;
            
            return compareToWhereLettersPrecedeNumbers(str1, str2);
        }
    }
        
    /**
     * Compares two strings lexicographically, where any digits have a greater
     * value than letters.
     */
    private static int compareToWhereLettersPrecedeNumbers(String aString, String anotherString)
    {
        int len1 = aString.length();
        int len2 = anotherString.length();
        int n = Math.min(len1, len2);
        char v1[] = aString.toCharArray();
        char v2[] = anotherString.toCharArray();
    
        for (int k = 0; k < n; k++)
        {
            char c1 = increaseDigitValue(v1[k]);
            char c2 = increaseDigitValue(v2[k]);

            if (c1 != c2)
            {
                // Example: "UBSW30" against "UBSWZ0" differs at index 4. That gives '3' + 128 =
                // 179 against 'Z' = 90, so 89 is returned and the digit sorts after the letter.
                return c1 - c2;
            }
        }
        return len1 - len2;
    }
    
    /*
     * This is a test for the compareToWhereLettersPrecedeNumbers function
     */
    public static void cmtmain(String[] args)
    {
        // Expected output is 89, a positive value: the digit at index 4 outranks 'Z' under this
        // ordering.
        int val = compareWhereLettersPrecedeNumbers("UBSW30", "UBSWZ0");
        System.out.println(val);
    }
    
    /*
     * Increases the "value" of character, where digits have greater values 
     * than letters.
     */
    private static char increaseDigitValue(char ch)
    {
        // Only ASCII digits are shifted up by 128, so '0'..'9' become 176..185 and sort after
        // every ASCII letter. Letters and all other characters keep their own values.
        return (ch >= '0' && ch <= '9') ? (char)(ch + 128) : ch;
    }
    
    /**
     * Compares the string to another string, using lexicographical comparison.
     * Returns a negative value if str1 is less than str2, 0 if they are equal
     * and a positive value if str1 is greater than str2.
     * Null is considered less than any non-null string.
     */
    public static int compare(String str1, String str2)
    {
        // Null is less than any non-null string, and two nulls compare equal.
        if (str1 == null)
        {
            if (str2 == null)
            {
                return 0;
            }
            else
            {
                return -1;
            }
        }
        else
        {
            if (str2 == null)
                return +1;
            else
                return str1.compareTo(str2);
        }
    }
    
    /**
     * Compares the string to another string, using case-insensitive
     * lexicographical comparison.
     * Returns a negative value if str1 is less than str2, 0 if they are equal
     * and a positive value if str1 is greater than str2.
     * Null is considered less than any non-null string.
     */
    public static int compareIgnoreCase(String str1, String str2)
    {
        // Null is less than any non-null string, and two nulls compare equal.
        if (str1 == null)
        {
            if (str2 == null)
            {
                return 0;
            }
            else
            {
                return -1;
            }
        }
        else
        {
            if (str2 == null)
                return +1;
            else
                return str1.compareToIgnoreCase(str2);
        }
    }
    
    /**
     * Reverses the order of the characters in the string.
     *
     * @param str  the string
     * @return the reversed string
     */
    public static String reverse(String str)
    {
        if (str == null)
            return null;
            
        StringBuffer buff = new StringBuffer(str);
        // StringBuffer.reverse keeps surrogate pairs together, so supplementary characters are not
        // split.
        return buff.reverse().toString();
    }
        
    /**
     * Compare equalness using 'ignore case' rule. Null is considered equal to null.
     */
    public static boolean equalIgnoreCase(String str1, String str2)
    {
        // Two nulls are equal. A null never equals a non-null string.
        if (str1 == null)
            return (str2 == null);
        else
            return str1.equalsIgnoreCase(str2);
    }

    /**
     * Compare inequalness using 'ignore case' rule. Null is considered equal to null.
     */
    public static boolean notEqualIgnoreCase(String str1, String str2)
    {
        return !equalIgnoreCase(str1, str2);
    }
        
    /**
     * Replaces the character at the given index.
     *
     * @param str  the string
     * @param index the index of the char
     * @param newchar the char to replace it with
     * @return the string with the character replaced
     */
    public static String replace(String str, int index, char newchar)
    {
        // This works because a count of 1 replaces exactly one character. An out-of-range index
        // leaves the string unchanged.
        return replace(str, index, 1, String.valueOf(newchar));
    }
            
    /**
     * Replaces all occurrences of the old string within a string
     * with the given character.
     *
     * @param str  the string
     * @param oldstr the string to replace
     * @param newchar the char to replace it with
     * @return the string with characters replaced
     */
    public static String replace(String str, String oldstr, char newchar)
    {
        return replace(str, oldstr, String.valueOf(newchar));
    }
            
    /**
     * Replaces all occurrences of the old character within a string
     * with the given string.
     *
     * @param str  the string
     * @param oldchar the char to replace
     * @param newstr the string to replace it with
     * @return the string with characters replaced
     */
    public static String replace(String str, char oldchar, String newstr)
    {
        return replace(str, String.valueOf(oldchar), newstr);
    }
                
    /**
     * Inserts the text at the given index. The index is clamped to the
     * bounds of the string.
     */
    public static String insert(String withinStr, int index, String insert_text)
    {
        if (withinStr == null) return null;
        
        // The index is clamped to 0..length, so out-of-range positions prepend or append. Example:
        // insert("abc", 10, "x") gives "abcx".
        if (index < 0)
            index = 0;
            
        if (index > withinStr.length())
            index = withinStr.length();
            
        StringBuffer buff = new StringBuffer(withinStr);
        // StringBuffer.insert writes the text "null" for a null insert_text.
        return buff.insert(index, insert_text).toString();
    }
        
    /**
     * Same clamping as insert(String, int, String). The value is inserted in StringBuffer's
     * decimal form.
     */
    public static String insert(String withinStr, int index, int insert_val)
    {
        if (withinStr == null) return null;
        
        if (index < 0)
            index = 0;
            
        if (index > withinStr.length())
            index = withinStr.length();
            
        StringBuffer buff = new StringBuffer(withinStr);
        return buff.insert(index, insert_val).toString();
    }
        
    public static String insert(String withinStr, int index, float insert_val)
    {
        if (withinStr == null) return null;
        
        if (index < 0)
            index = 0;
            
        if (index > withinStr.length())
            index = withinStr.length();
            
        StringBuffer buff = new StringBuffer(withinStr);
        return buff.insert(index, insert_val).toString();
    }
        
    public static String insert(String withinStr, int index, double insert_val)
    {
        if (withinStr == null) return null;
        
        if (index < 0)
            index = 0;
            
        if (index > withinStr.length())
            index = withinStr.length();
            
        StringBuffer buff = new StringBuffer(withinStr);
        return buff.insert(index, insert_val).toString();
    }
        
    public static String insert(String withinStr, int index, char insert_char)
    {
        if (withinStr == null) return null;
        
        if (index < 0)
            index = 0;
            
        if (index > withinStr.length())
            index = withinStr.length();
            
        StringBuffer buff = new StringBuffer(withinStr);
        return buff.insert(index, insert_char).toString();
    }
        
    /**
     * Deletes a character at a given index. The index should be valid, else it
     * is simply ignored.
     */
    public static String deleteCharAt(String str, int index)
    {
        if (str == null) return null;
        // An out-of-range index returns the string unchanged instead of throwing.
        if (index < 0 || index >= str.length())
            return str;
            
        StringBuffer buff = new StringBuffer(str);
        return buff.deleteCharAt(index).toString();
    }
                
    /**
     * Deletes a range of chars, defined by the start index and the number
     * of chars to delete. An invalid start index or a negative number of chars
     * leaves the string unchanged.
     */
    public static String deleteStr(String str, int start_index, int num_chars)
    {
        if (str == null) return null;
        StringBuffer buff = new StringBuffer(str);
        int strLength = buff.length();
    
        if ((start_index < 0) ||
            (start_index >= strLength) || 
            (num_chars < 0))
        {
            return str;
        }
    
        int endIndex = start_index + num_chars;
        // The range is capped at the end of the string. Example: deleteStr("abcdef", 2, 10) gives
        // "ab".
        if (endIndex >= strLength)
            endIndex = strLength;

        return buff.delete(start_index, endIndex).toString();
    }
        
    /**
     * Returns the part of the string before the first occurrence of the delimiter,
     * or the whole string if the delimiter is not found.
     */
    public static String leftStr(String str, String delimiterStr)
    {
        if (str == null) return null;
        if (delimiterStr == null) return str;

        // An empty delimiter is found at 0, so the result is "".
        int index = str.indexOf(delimiterStr);
        if (index != -1)
            return str.substring(0, index);
        else
            return str;
    }
    
    /**
     * Returns the part of the string after the first occurrence of the delimiter,
     * or the whole string if the delimiter is not found.
     */
    public static String rightStr(String str, String delimiterStr)
    {
        if (str == null) return null;
        if (delimiterStr == null) return str;

        // Skips the delimiter itself. Example: rightStr("key=val", "=") gives "val". An empty
        // delimiter returns the whole string.
        int index = str.indexOf(delimiterStr);
        if (index != -1)
            return str.substring(index + delimiterStr.length());
        else
            return str;
    }
        
    /**
     * Splits the string by the given delimiter.
     */
    public static StringList split(String delimiterStr, String str)
    {
        // Integer.MAX_VALUE acts as "no limit" on the number of entries.
        return split(delimiterStr, str, Integer.MAX_VALUE);
    }
        
    /**
     * Splits the string by the given delimiter, stopping once the given
     * number of entries has been collected.
     */
    public static StringList split(String delimiterStr, String str, int count)
    {
        StringList stringList = new StringList();
        
        // An empty input gives an empty list, not a list holding one empty string.
        if (str == null || str.length() == 0)
            return stringList;
        
        // With no usable delimiter the whole string is the only entry.
        if (delimiterStr == null || delimiterStr.length() == 0)
        {
            stringList.add(str);
            return stringList;
        }

        int lastIndex = 0;
        
        // Each round adds at least one entry. Once count entries are collected, the rest of the
        // string is dropped rather than appended as a final entry. Example: split(",", "a,b,c", 2)
        // gives ["a", "b"].
        while (lastIndex < str.length() && stringList.size() < count)
        {
            int index = str.indexOf(delimiterStr, lastIndex);
            
            if (index != -1)
            {
                // Adjacent delimiters, or a delimiter at the start, produce empty entries.
                // Example: split(",", "a,,b,") gives ["a", "", "b", ""].
                stringList.add(str.substring(lastIndex, index));
                lastIndex = index + delimiterStr.length();

                // Without this, a delimiter at the very end would end the loop with lastIndex ==
                // length, and the trailing empty entry would be lost.
                if (lastIndex == str.length() && stringList.size() < count)
                {
                    // if the delimiter is the last character,
                    // then a trailing empty string exists
                    stringList.add("");
                }

            }
            else
            {
                stringList.add(str.substring(lastIndex, str.length()));
                lastIndex = str.length();
            }
        }
        
        return stringList;
    }
    
    /*
     * This is a test for the split and replace functions
     */
    public static void cmtmain2(String[] args)
    {
        // Each line is expected to print true.
        System.out.println(replace("ABCDEF", "DE", "X").equals("ABCXF"));
        System.out.println(replace("ABCDEF", "DE", "XYZ").equals("ABCXYZF"));
        System.out.println(replace("ABCDEFDEF", "DE", "X").equals("ABCXFXF"));
        System.out.println(replace("ABCDEFDEF", "DE", "XYZ").equals("ABCXYZFXYZF"));
        System.out.println(replace("ABCDEFDEF", "EE", "XYZ").equals("ABCDEFDEF"));
        
        // Expected output is ["", "AB", "BC", "", "A", ""]. The leading, doubled and trailing
        // delimiters each yield an empty entry.
        String str = "\r\nAB\r\nBC\r\n\r\nA\r\n";
        System.out.println(split("\r\n", str));
    }
    
    /**
     * Replicates the string a given number of times.
     * If count is invalid (0 or less) or the string is null, empty string
     * is returned.
     *
     * @param str  the string
     * @param count the number of times to replicate
     * @return the replicated string
     */
    public static String repeat(String str, int count)
    {
        StringBuffer newstr = new StringBuffer();
        
        // A count of 0 or less, or a null string, gives "". Example: repeat("ab", 3) gives
        // "ababab".
        if ((count <= 0) || (str == null))
            return "";
        
        for (; count > 0; count--)
        {
            newstr.append(str);
        }
        
        return newstr.toString();
    }
    
    /**
     * Rpad pads a string to the right with the specified pad character
     * up to the passed max length. A longer string is truncated to the max length.
     * If the string is null, a padded string
     * contining just the pad character up to the given number of characters
     * is returned.
     *
     * @param str  the string
     * @param pad_char the padding character
     * @param max_chars the maximum number of characters
     * @return the padded string
     */
    public static String rpad(String str, char pad_char, int max_chars)
    {
        str = fixNullString(str);
        
        // A negative max returns the string as is, which is "" for a null input.
        if (max_chars < 0)
            return str;
        
        if (max_chars < str.length())
        {
            // Truncation keeps the first max_chars characters. Example: rpad("abcdef", '*', 3)
            // gives "abc".
            return str.substring(0, max_chars);
        }
        else
        if (max_chars == str.length())
        {
            return str;
        }
        else
        {
            // Example: rpad("ab", '*', 5) builds 3 pad characters and gives "ab***".
            char[] chars = new char[max_chars - str.length()];
            Arrays.fill(chars, pad_char);
            return str + new String(chars);
        }
    }
    
    /**
     * Lpad pads a string to the left with the specified pad character
     * up to the passed max length. A longer string is truncated to the max length.
     * If the string is null, a padded string
     * contining just the pad character up to the given number of characters
     * is returned.
     *
     * @param str  the string
     * @param pad_char the padding character
     * @param max_chars the maximum number of characters
     * @return the padded string
     */
    public static String lpad(String str, char pad_char, int max_chars)
    {
        str = fixNullString(str);
        
        if (max_chars < 0)
            return str;
        
        if (max_chars < str.length())
        {
            // Truncation keeps the leading characters, as in rpad. Example: lpad("12345", '0', 3)
            // gives "123".
            return str.substring(0, max_chars);
        }
        else
        if (max_chars == str.length())
        {
            return str;
        }
        else
        {
            // Example: lpad("7", '0', 3) builds two '0's and gives "007". A null string gives
            // "000".
            char[] chars = new char[max_chars - str.length()];
            Arrays.fill(chars, pad_char);
            return new String(chars) + str;
        }
    }
    
    /**
     * Lets the functions treat null as "", so length(null) is 0 and concat ignores nulls.
     */
    private static final String fixNullString(String str)
    {
        return (str == null) ? "" : str;
    }
    
    /**
     * Returns true if the character is alphabetical upper case.
     */
    public static boolean isAlphaUpper(char c)
    {
        return c >= 'A' && c <= 'Z';
    }

    /**
     * Returns true if the string contains only alphabetical upper case characters.
     * Non-alphabetical characters (e.g. numbers) make this method return false.
     */
    public static boolean isAlphaUpper(String str)
    {
        // str must not be null. An empty string returns true.
        for (int i = 0; i < str.length(); i++)
        {
            if (!isAlphaUpper(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the character is alphabetical.
     */
    public static boolean isAlpha(char c)
    {
        // Only ASCII letters count. Accented and other Unicode letters return false.
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    /**
     * Returns true if the string contains only alphabetical characters.
     * Non-alphabetical characters (e.g. numbers) make this method return false.
     */
    public static boolean isAlpha(String str)
    {
        // str must not be null. An empty string returns true.
        for (int i = 0; i < str.length(); i++)
        {
            if (!isAlpha(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the character is numeric.
     */
    public static boolean isNum(char c)
    {
        return c >= '0' && c <= '9';
    }


    /**
     * Returns true if the string contains only numeric characters.
     * Non-numeric characters (e.g. minus sign, decimal point) make this method return false.
     */
    public static boolean isNum(String str)
    {
        // str must not be null. An empty string returns true.
        for (int i = 0; i < str.length(); i++)
        {
            if (!isNum(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the character is alphabetical or numeric.
     */
    public static boolean isAlphaNum(char c)
    {
        return isAlpha(c) || isNum(c);
    }

    /**
     * Returns true if the string contains only alphanumerical characters.
     * Non-alphanumeric characters (e.g. minus sign, decimal point, root)
     * make this method return false.
     */
    public static boolean isAlphaNum(String str)
    {
        // str must not be null. An empty string returns true.
        for (int i = 0; i < str.length(); i++)
        {
            if (!isAlphaNum(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the character is alphabetical upper case, or if it is a number.
     */
    public static boolean isAlphaUpperNum(char c)
    {
        return isAlphaUpper(c) || isNum(c);
    }

    /**
     * Returns true if the string contains only numerical or alphabetical upper case characters.
     * Non alphanumeric characters make this method return false.
     */
    public static boolean isAlphaUpperNum(String str)
    {
        // str must not be null. An empty string returns true.
        for (int i = 0; i < str.length(); i++)
        {
            if (!isAlphaUpperNum(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Allows to append a character sequence to a StringBuffer.
     */
    public static StringBuffer append(StringBuffer buffer, String val)
    {
        // StringBuffer.append writes the text "null" for a null String.
        return buffer.append(val);
    }
    
    public static StringBuffer append(StringBuffer buffer, int val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, long val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, double val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, float val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, char val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, boolean val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, Date val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, Calendar val)
    {
        // Calendars are appended in the form produced by Parsing.formatISODate, not through
        // Parsing.toString.
        return buffer.append(Parsing.formatISODate(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, byte[] val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, BigDecimal val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, ScaledDecimal val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, BigInteger val)
    {
        return buffer.append(Parsing.toString(val));
    }
    
    public static StringBuffer append(StringBuffer buffer, StringBuffer val)
    {
        // val must not be null; its current contents are copied into buffer.
        return buffer.append(val.toString());
    }
    
    public static StringBuffer createStringBuffer(int capacity)
    {
        return new StringBuffer(capacity);
    }
    
    public static StringBuffer createStringBuffer()
    {
        return new StringBuffer();
    }
}
