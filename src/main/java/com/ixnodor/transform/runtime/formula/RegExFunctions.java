/*
 * Wraps java.util.regex for formula use. Each function compiles its pattern afresh through
 * getRegEx and applies one Matcher or Pattern operation to the input, returning a boolean, a
 * position, a string or a StringList.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.collection.StringList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegExFunctions
{
    /**
     * Requires the whole string to match, whereas matches succeeds on any substring.
     */
    public static boolean matchesExact(String regex, String str)
    {
        Pattern p = getRegEx(regex);
        Matcher m = p.matcher(str);

        return m.matches();
    }

    public static boolean matches(String regex, String str)
    {
        Pattern p = getRegEx(regex);
        Matcher m = p.matcher(str);

        return m.find();
    }

    public static boolean matches(String regex, String str, int index)
    {
        // A negative start is clamped to 0; a start past the string length still makes
        // Matcher.find throw IndexOutOfBoundsException.
        index = Math.max(index, 0);

        Pattern p = getRegEx(regex);
        Matcher m = p.matcher(str);

        return m.find(index);
    }


    /**
     * Collects every non-overlapping match in order; for \d+ on "a1b22" the list is ["1", "22"].
     */
    public static StringList matchAll(String regex, String str)
    {
        Pattern p = getRegEx(regex);
        Matcher m = p.matcher(str);

        StringList toRet = new StringList();
        while (m.find())
            toRet.add(m.group(0));

        return toRet;
    }

    //matches group - if matched then add all groups to the list
    public static StringList matchGroup(String regex, String str)
    {
        Pattern p = getRegEx(regex);
        Matcher m = p.matcher(str);

        boolean b = m.find();

        StringList toRet = new StringList();

        if (b)
        {
            // Group 0, the whole match, is skipped; an optional group that took no part in the
            // match adds null.
            for (int i = 1; i <= m.groupCount(); i++)
                toRet.add(m.group(i));
        }

        return toRet;
    }

    //returns the start of the first match, or -1
    public static int findFirstEx(String regex, String str)
    {
        Pattern p = getRegEx(regex);
        Matcher m = p.matcher(str);

        boolean b = m.find();

        if (b)
        {
            return m.start();
        }

        return -1;
    }

    public static StringList split(String regex, String str)
    {
        Pattern p = getRegEx(regex);

        // Pattern.split drops trailing empty strings, so "," on "a,b,," gives ["a", "b"].
        String[] splits = p.split(str);

        return new StringList(splits);
    }

    public static String splitFirst(String regex, String str)
    {
        Pattern p = getRegEx(regex);
        // A limit of 2 splits at the first match only, so "," on "a,b,c" gives "a"; with no match,
        // the whole string comes back.
        String[] splits = p.split(str, 2);

        if (splits != null && splits.length > 0)
        {
            return splits[0];
        }

        return "";
    }


    public static String splitLast(String regex, String str)
    {
        Pattern p = getRegEx(regex);
        String[] splits = p.split(str);

        // Trailing empty parts are already removed, so "a,b," yields "b"; input made only of
        // separators gives an empty array and so "".
        if (splits != null && splits.length > 0)
        {
            return splits[splits.length - 1];
        }

        return "";
    }

    public static String subst(String regex, String str, String with)
    {
        Pattern p = getRegEx(regex);
        Matcher m = p.matcher(str);


        // In the replacement, $n refers to a group and a backslash escapes, as Matcher.replaceAll
        // defines.
        return m.replaceAll(with);
    }


    public static String substFirst(String regex, String str, String with)
    {
        Pattern p = getRegEx(regex);
        Matcher m = p.matcher(str);

        return m.replaceFirst(with);
    }

    /**
     * Compiles on every call; a syntax error becomes SRT572 carrying the regex, with the
     * PatternSyntaxException as detail.
     */
    private static Pattern getRegEx(String regex)
    {
        try
        {
            return Pattern.compile(regex);
        }
        catch (PatternSyntaxException e)
        {
            TransformRuntimeException tre =
                TransformRuntimeException.createFormatted("SRT572", regex);

            tre.setDetail(e);
            throw tre;
        }
    }
}
