/*
 * Renders a throwable's printed stack trace, causes included, as a string.
 */
package com.ixnodor.transform.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

	/**
	 * The stack trace that printStackTrace writes, as a string.
	 */
	public static String toTraceString(Throwable e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		// The flush pushes the text through the PrintWriter before the StringWriter is read.
		printWriter.flush();
		return writer.toString();
	}
}
