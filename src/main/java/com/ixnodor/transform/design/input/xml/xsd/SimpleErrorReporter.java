/*
 * Implements a SAX ErrorHandler. It prints each warning, error or fatal error to a stream with its
 * line and system id, and also records it in a list. Errors and fatal errors are counted
 * separately, while warnings are recorded but not counted. getErrorString reformats the recorded
 * list, and clear resets both the list and the counts.
 */
package com.ixnodor.transform.design.input.xml.xsd;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Simple error reporter that prints the error line number as well.
 */
public class SimpleErrorReporter implements ErrorHandler {
	private final PrintStream out;
	/**
	 * Warnings are not counted, so a run with only warnings reports no errors.
	 */
	int errors=0;
	int fatalerrors=0;

	public SimpleErrorReporter(PrintStream o) {
		out = o;
	}

	public SimpleErrorReporter(OutputStream o) {
		this(new PrintStream(o));
	}

	/**
	 * XSDError entries for all three severities, in the order they arrived.
	 */
	List errorList = new ArrayList();
	
	public void warning(SAXParseException e) throws SAXException {
		print("Warning", e);
	}

	public void error(SAXParseException e) throws SAXException {
		errors++;
		print("Error", e);
	}

	public void fatalError(SAXParseException e) throws SAXException {
		fatalerrors++;
		print("Fatal", e);
	}
	
	public void clear()	{
		errorList.clear();
		errors=0;
		fatalerrors=0;
	}

	public List getErrors()	{
		return errorList;
	}
	
	/**
	 * True if at least one error or fatal error has arrived since construction or the last clear.
	 */
	public boolean hasErrors() {
		if(errors>0 || fatalerrors>0)
			return true;
		return false;
	}

	public boolean hasFatalErrors()	{
		if(fatalerrors > 0)
			return true;
		return false;		
	}
	
	private void print(String type, SAXParseException e) {
		out.println("[" + type + "]"
				+ ' ' + e.getMessage());

		// print the source location
		out.println(MessageFormat.format("   line {0} at {1}",
				new Object[] {Integer.toString(e.getLineNumber()), e.getSystemId()}));
		
		errorList.add(new XSDError(type, e.getMessage(), e.getSystemId(), e.getLineNumber()));
	}
	
	String getErrorString()	{
		StringBuffer toRet=new StringBuffer();
		for (int i = 0; i < errorList.size(); i++) {
			XSDError xsdError = (XSDError) errorList.get(i);
			toRet.append("[").append(xsdError.getType()).append("]:");
			toRet.append(xsdError.getFile()).append(":").append(xsdError.getLine());
			toRet.append("\n");
			toRet.append("      ").append(xsdError.getMessage());
			toRet.append("\n");
		}
		
		return toRet.toString();
	}
	
	static class XSDError	{
		String type, message;
		int line;
		String file;

		public XSDError(String type, String message, String file, int line) {
			super();
			this.file = file;
			this.line = line;
			this.message = message;
			this.type = type;
		}

		public String getFile() {
			return file;
		}
		public int getLine() {
			return line;
		}
		public String getMessage() {
			return message;
		}
		public String getType() {
			return type;
		}
		
	}
}
