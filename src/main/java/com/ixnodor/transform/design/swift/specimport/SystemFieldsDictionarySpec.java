/*
 * Reads a system-field dictionary from the HTML table with class "TGROUP" and adds one
 * SystemFieldDef per row to a SwiftSystemFieldManager loaded from its XML file, then saves it.
 * Each row is read as tag, name cell, format cell and comment. Format lines of the form "<name>
 * format" add a parenthesised name and format, while plain lines add only a format. Whole format
 * strings that match a known date/time pattern are swapped for a numeric format, and the original
 * is kept as the additional format.
 */
package com.ixnodor.transform.design.swift.specimport;

import com.ixnodor.transform.design.swift.SwiftSystemFieldManager;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SystemFieldsDictionarySpec {

	private String htmlFile;

	public SystemFieldsDictionarySpec(String htmlFile) throws Exception {
		this.htmlFile = htmlFile;

	}

	/**
	 * Each table row must have at least four cells; the manager is saved once, after all rows are
	 * added.
	 */
	public void read() throws IOException, ParserConfigurationException, SAXException {
		SwiftSystemFieldManager swiftSystemFieldManager = new SwiftSystemFieldManager(
				SwiftSystemFieldManager.getSwiftFieldXMLFileName());

		Document document = SpecHelper.createDocument(htmlFile);

		Element element = document.getDocumentElement();
		Element bodyElm = SpecHelper.getSingleChildElement(element, "body");
		Element formatTable = SpecHelper.getSingleChildElementWithAttrib(bodyElm, "table", "class", "TGROUP");

		List allRows = SpecHelper.parseTable(formatTable);
		for (int i = 0; i < allRows.size(); i++) {

			List rowList = (List) allRows.get(i);
			String tag = (String) rowList.get(0);
			String name = (String) rowList.get(1);
			name = extractFieldname(name);
			String format = (String) rowList.get(2);
			String[] formats = StringUtils.split(format, "\n");
			List formatList = new ArrayList();
			List fileNameList = new ArrayList();
			List formatNameList = new ArrayList();
			String fieldNames = "";
			String formatNames = "";
			for (int j = 0; j < formats.length; j++) {
				String s = formats[j];
				s = s.trim();
				if (s.length() == 0) {
					continue;
				}
				boolean optional = false;
				// A bracketed line is treated as optional: the first and last characters are
				// dropped, and brackets are put back only around the format of a named part. For
				// example, "[<Code> 4!c]" adds "(Code)" and "([4!c])".
				if (s.startsWith("[")) {
					s = s.substring(1, s.length() - 1);
					optional = true;
				}
				if (s.indexOf('>') != -1) {
					String fieldName = extractFieldname(s);
					String formatName = StringUtils.rightStr(s, ">").trim();
					fieldNames = fieldNames + "(" + fieldName + ")";
					if (optional) {
						formatName = "[" + formatName + "]";
					}
					formatNames = formatNames + "(" + formatName + ")";
					fileNameList.add(fieldName);
					formatNameList.add(formatName);
				} else {
					formatNames = formatNames + s;
					fileNameList.add("");
					formatNameList.add(s);
				}
			}
			String comment = (String) rowList.get(3);
			// fileNameList counts named and plain lines alike; with exactly one line, the
			// field-name string becomes the row's own name in parentheses.
			if (fileNameList.size() == 1) {
				fieldNames = "(" + name + ")";
			}
			System.out.println(tag + ":" + name + ":" + fieldNames + " " + formatNames);
			// The lookup is on the whole concatenated format string, so "HHMM" maps to "4!n" with
			// "HHMM" kept as the additional format, but "(x)HHMM" matches nothing.
			String subst = getFormatSubstitutes(formatNames);

			String additionalFormat = null;
			if (subst != null) {
				additionalFormat = formatNames;
				formatNames = subst;
			}
			SystemFieldDef fldDef = new SystemFieldDef(name, tag, formatNames, fieldNames);
			fldDef.setDescription(comment);
			fldDef.setAdditionalFormat(additionalFormat);
			swiftSystemFieldManager.addFieldDef(fldDef);

		}
		SwiftSystemFieldManager.save(swiftSystemFieldManager);
	}

	private String getFormatSubstitutes(String formatNames) {
		return (String) replacements.get(formatNames);
	}

	private String extractFieldname(String field) {
		return StringUtils.rightStr(StringUtils.leftStr(field, ">"), "<").trim();
	}

	private void printList(List allRows) {
		for (int i = 0; i < allRows.size(); i++) {
			List list = (List) allRows.get(i);
			System.out.println(list);
		}
	}

	/**
	 * Sets the designer home and imports one fixed dictionary page.
	 */
	public static void cmtmain(String[] args) throws Exception, ParserConfigurationException, SAXException {
		System.setProperty("designer.home", "E:\\Designer3.1");
		HomeUtils.setHomes("designer");

		SystemFieldsDictionarySpec spec = new SystemFieldsDictionarySpec(
				"M:/transform/GeneralSpecs/Swift/SRG06/SystemMessages/SWIFTNet FIN System Messages-2_files/htframe_files/ufsm0099.htm");
		spec.read();

	}

	/**
	 * Keys are complete date/time format texts; values are SWIFT notation, where "6!n" means
	 * exactly six digits.
	 */
	static Map replacements = new HashMap();

	static {
		replacements.put("YYMMDD", "6!n");
		replacements.put("MMDDMMDD", "8!n");
		replacements.put("DDHHMM", "6!n");
		replacements.put("HH", "2!n");
		replacements.put("HHMM", "4!n");
		replacements.put("YYMMDD-HHMM", "6!n'-'4!n");
		replacements.put("HHMMSS", "6!n");
	}
}
