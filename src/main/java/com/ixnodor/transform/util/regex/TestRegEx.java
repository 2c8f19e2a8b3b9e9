/*
 * Console check that prints, for each sample string, whether it holds any character outside the
 * allowed set.
 */
package com.ixnodor.transform.util.regex;

import java.util.regex.Pattern;

public class TestRegEx {

    private static final String invaidXcharsetRegex = "[^a-zA-Z0-9/ \\-?:()\\.,'+\r\n]";

    static String[] input = {"1","2","A","B","@","_","*","Something @Corp","Something_else","Some*Asterisk"};

	public static void cmtmain(String[] args) {
        System.out.println("******* Testing JRE Reg Ex ********** ");
        for (String s : input) {
            testJRERegEx(s);
        }
        System.out.println();
        System.out.println("******  Testing RegExp ******** ");
        for (String s : input) {
        }

    }

    private static void testJRERegEx(String s) {
        // The pattern is compiled again on every call. find is true if a single disallowed
        // character occurs anywhere, e.g. "@" in "Something @Corp", while "1" gives false.
        Pattern pattern = Pattern.compile(invaidXcharsetRegex);
        boolean matched = pattern.matcher(s).find();

        System.out.println("Matches(\"" + s + "\"):" + matched);
    }
}
