/*
 * Turns HTML files, streams or strings into tidied XML-style text using JTidy. Each path parses
 * the input into a DOM with a Tidy configured by initTIDY, then pretty-prints that DOM back to a
 * UTF-8 string with a second, identically configured Tidy. File input that contains an XML
 * declaration is cut down before parsing.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.util.BinaryUtils;
import com.ixnodor.transform.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.tidy.Tidy;
import org.xml.sax.SAXException;

public class HTMLContentProvider extends FileContentProvider {

	private static final String HTM = "htm";

	private static final String HTML = "html";

	public String getDescriptiveName() {
		return "HTML";
	}

	public String[] getExtensions() {
		return new String[] { "html", "htm" };
	}

	/**
	 * The suffix test ignores case and does not require a dot, so "PAGE.HTML" and "xhtm" both
	 * match.
	 */
	public boolean isMatch(String fileName) {
		String lowerPath = fileName.toLowerCase();
		if (lowerPath.endsWith(HTML) || lowerPath.endsWith(HTM)) {
			return true;
		}
		return false;
	}

	/**
	 * The options argument is not used by either content method.
	 */
	public String getContent(String fileName, Object options) throws IOException, SAXException,
			ParserConfigurationException {
		return tidy(fileName);
	}

	public String getContentFromString(String content, Object options) throws IOException, SAXException,
			ParserConfigurationException {
		return tidy(new StringReader(content));
	}

	public Object getOptions() {
		return new Object();
	}




	/**
	 * @return tidy pretty printed version of given html file.
	 */
	public static String tidy(String fileName) throws SAXException, IOException, ParserConfigurationException {
		// Parses the file into a DOM and then prints it back, so the output is Tidy's normalized
		// form and not the original text.
		Document document = createTidiedDocument(fileName);
		String tidiedHTML = pprint(document);
		return tidiedHTML;
	}

	public static String tidy(InputStream inputStream) throws SAXException, IOException, ParserConfigurationException {
		Document document = createTidiedDocument(inputStream);
		String tidiedHTML = pprint(document);
		return tidiedHTML;
	}
	
	public static String tidy(Reader inputStream) throws SAXException, IOException, ParserConfigurationException {
		Document document = createTidiedDocument(inputStream);
		String tidiedHTML = pprint(document);
		return tidiedHTML;
	}

	public static Document createTidiedDocument(String fileName) throws SAXException, IOException,
			ParserConfigurationException {
		byte[] content = IOUtil.readFile(fileName);
		// Looks for the declaration anywhere in the bytes and drops everything through the first
		// "?>", where +2 skips those two characters.
		if (BinaryUtils.findFirst(content, "<?xml version") != -1) {
			int endIndex = BinaryUtils.findFirst(content, "?>");
			content = BinaryUtils.mid(content, endIndex + 2);
			// Disable the first xmlns declaration by renaming it.
	        int xmlNSLoc = BinaryUtils.findFirst(content, "xmlns");
	        if (xmlNSLoc != -1)
	          content[xmlNSLoc] = 'y';
		}
		return createTidiedDocument(new ByteArrayInputStream(content));
	}

	public static Document createTidiedDocument(InputStream is) throws SAXException, IOException,
			ParserConfigurationException {
		Tidy tidy = initTIDY();
		// No output stream is passed; the parsed DOM is the only result.
		Document doc = tidy.parseDOM(is, null);
		return doc;
	}
	
	
	public static Document createTidiedDocument(Reader is) throws SAXException, IOException,
	ParserConfigurationException {
        Tidy tidy = initTIDY();
        Document doc = tidy.parseDOM(is, null);
        return doc;
	}
	

	/**
	 * Pretty prints given dom document.
	 */
	public static String pprint(Document document) {
		// Every call makes a new Tidy with the same settings and writes into an in-memory byte
		// stream.
		Tidy tidy = initTIDY();
		StringWriter strWriter = new StringWriter();
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		tidy.pprint(document, byteArrayOutputStream);
		try {
			// UTF-8 is required on every Java platform, so the empty-string fallback is not
			// expected to be reached.
			return byteArrayOutputStream.toString("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Settings: 500-column wrap, no doctype, numeric entities, repaired and hidden comments, no
	 * indentation, no Tidy marker and XML output. Error output goes to an in-memory buffer that is
	 * then dropped, so Tidy diagnostics reach no console.
	 */
	private static Tidy initTIDY() {
		Tidy tidy = new Tidy();
		tidy.setQuiet(true);
		tidy.setWraplen(500);
		tidy.setQuiet(true);
		tidy.setDocType("omit");
		tidy.setNumEntities(true);
		tidy.setFixComments(true);
		tidy.setHideComments(true);
		tidy.setIndentContent(false);
		tidy.setTidyMark(false);
		tidy.setXmlOut(true);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintWriter ps = new PrintWriter(stream);
		tidy.setErrout(ps);
		return tidy;
	}

}
