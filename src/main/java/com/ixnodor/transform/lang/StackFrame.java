/*
 * Parses one line of a printed stack trace, such as "        at pkg.Cls.meth(File.java:25)", into
 * its class, method, file and line parts, and renders it in the short form "Cls.meth(25)".
 */
package com.ixnodor.transform.lang;

public class StackFrame {
    String methName;
    String fileName;
    String className;
    private String simpleName;
    private String line;

    StackFrame (String dumpStr) {
        // The input must contain '(' with a '.' before it, or the substring calls throw.
        int brac = dumpStr.lastIndexOf('(');
        methName = dumpStr.substring(0,brac);
        fileName = dumpStr.substring(brac+1,dumpStr.length()-1);
        // A frame without ":N", such as "(Native Method)", leaves line empty.
        int colon = fileName.indexOf(':');
        if (colon != -1) {
            line = fileName.substring(colon + 1);
            fileName = fileName.substring(0,colon);
        } else {
            line = "";
        }

        int dot = methName.lastIndexOf('.');
        className = methName.substring(0,dot);
        methName = methName.substring(dot+1);
        // Skips past the first "at" and the space after it, dropping the indentation.
        className = className.substring(className.indexOf("at")+3);
        dot = className.lastIndexOf(".");
        if (dot != -1) {
            this.simpleName = className.substring(dot + 1);
        }
        else {
            this.simpleName = className;
        }
    }

    public String toString() {
        return this.simpleName+"."+methName+"("+line+")";
    }

    public String getSimpleClassName() {
        return this.simpleName;
    }

    public static void cmtmain(String[] args) {
        String str = new StackFrame ("        at sun.reflect.DelegatingMethodAccessorImpl.invoke(DelegatingMethodAccessorImpl.java:25)").toString ();
        System.out.println(str);
    }
}
