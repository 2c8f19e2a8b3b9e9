/*
 * Builds the nested field and sequence tree of a SwiftFieldsFormat from an HTML spec page whose
 * table has class "formatspec". The table rows are first normalised by preprocessRows. extractSpec
 * then walks them while keeping parentFormat as the current nesting level: single-cell rows open a
 * pending sequence, close an anonymous one, or are rewritten as a sequence start and its end; rows
 * of more than two cells name a per-field file that SwiftFieldSpec turns into a field. Each
 * created field closes the current sequence, opens a new one through addSequence, or is added at
 * the current level. Finally fixFieldNames gives repeated names within one level a letter suffix.
 */
package com.ixnodor.transform.design.swift.specimport;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.swift.SwiftExternalMessage;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SwiftFieldsFormatSpec {

	/**
	 * Spec path; the per-field file names are derived from it, and it is quoted in every log
	 * message.
	 */
	String htmlFile;

	protected static Log log = LogFactory.getLog(SwiftFieldsFormatSpec.class);

	/**
	 * Sentinel compared by reference in extractSpec, so only this exact instance returned from
	 * SwiftFieldSpec.create ends the current sequence.
	 */
	static final DataField SEQUENCE_END = new DataField("SEQEUNCE_END", DataTypeConstants.DESIGNER_BOOLEAN_TYPE);

	/**
	 * Both markers are matched with indexOf anywhere in a single-cell row, so the rewritten start
	 * text "---->" still counts as a block start.
	 */
	private static final String REPEAT_BLOCK_START = "-->";
	private static final String REPEAT_BLOCK_END = "---|";

	/**
	 * Set to true by the constructor and handed to every SwiftFieldSpec created while reading.
	 */
	boolean importValidations;

	public SwiftFieldsFormatSpec(String htmlFile) throws Exception, ParserConfigurationException, SAXException {
		importValidations = true;
		this.htmlFile = htmlFile;
	}

	public boolean isImportValidations() {
		return importValidations;
	}

	public void setImportValidations(boolean importValidations) {
		this.importValidations = importValidations;
	}

	public void read(SwiftFieldsFormat swiftFieldsFormat) throws Exception {
		Document document = SpecHelper.createDocument(htmlFile);
		extractSpec(document, swiftFieldsFormat);
	}

	/**
	 * The format's parent must be an IMessage, because its standard name is passed to each
	 * SwiftFieldSpec.
	 */
	private void extractSpec(Document document, SwiftFieldsFormat swiftFieldsFormat)
			throws Exception, ParserConfigurationException, SAXException {
		DataFormat dataFormat = swiftFieldsFormat.getDataFormat();
		// dataFormat stays the root for fixFieldNames, while parentFormat moves down and up as
		// sequences open and close.
		DataFormat parentFormat = dataFormat;
		IMessage messageFormat = (IMessage) swiftFieldsFormat.getParent();

		String message = messageFormat.getStandardName();

		Element element = document.getDocumentElement();
		Element bodyElm = SpecHelper.getSingleChildElement(element, "body");
		Element formatTable = SpecHelper.getSingleChildElementWithAttrib(bodyElm, "table", "class", "formatspec");

		List allRows = SpecHelper.parseTable(formatTable);
		// A sequence-start row is only remembered here; the sequence is created when the next
		// ordinary field arrives, and any non-null field clears it.
		boolean sequenceStart = false;
		String sequenceStartRowText = null;
		preprocessRows(allRows);

		for (int i = 0; i < allRows.size(); i++) {
			List row = (List) allRows.get(i);
			if (row.size() == 1) {
				String rowText = (String) row.get(0);
				String lower = rowText.toLowerCase();
				// Rows mentioning "sequence" without "end" are pending starts. End rows close a
				// level only when they also say "anonymous"; other end rows are skipped.
				if (lower.indexOf("sequence") != -1) {
					if (lower.indexOf("end") == -1) {
						sequenceStart = true;
						sequenceStartRowText = rowText;
						continue;
					} else {
						if (lower.indexOf("anonymous") != -1) {
							// anonymous sequence
							parentFormat = parentFormat.getParentSection().getParentFormat();
							continue;
						}
					}
				} else if (isRepeatBlockStart(allRows, i) && !isRepeatBlockEnd(allRows, i + 2)) {
					// save as a new sequence
					int end = findRepeatEnd(allRows, i + 1);
					// A repeat block start counts only if the row two ahead is not already an end.
					// Its matching end is searched from the next row so that nested starts are
					// balanced.
					String name = getChildAnonymousSequenceName(parentFormat);
					log.info("Adding anonymous sequence " + name + " in " + htmlFile);
					// At top level the first free name might be "A". The start row becomes "---->
					// Repetitive Mandatory Sequence A", which later reads as a pending start. The
					// end row becomes "---| Anonymous End SequenceA", which contains "sequence",
					// "end" and "anonymous", so reaching it climbs one level.
					String startSeq = "---->" + " Repetitive Mandatory Sequence " + name;
					((List) allRows.get(i)).set(0, startSeq);
					sequenceStart = true;
					sequenceStartRowText = startSeq;
					// With no end row found, the sequence stays open until some later row or
					// returned field closes it.
					if (end == -1) {
						log.warn("End of repeating sequence " + startSeq + " not found in " + htmlFile);
						continue;
					} else {
						String endSeq = "---|" + " Anonymous End Sequence" + name;
						((List) allRows.get(end)).set(0, endSeq);
						continue;
					}
				}
			}
			// The first word of the last cell is taken as a numeric field index; rows where that
			// word is empty carry no field.
			if (row.size() > 2) {
				// Trying to find an index field
				String linkRow = (String) row.get(row.size() - 1);
				String indexStr = SpecHelper.trim(StringUtils.leftStr(linkRow.trim(), " "));
				if (indexStr.length() == 0) {
					continue;
				}

				// A non-numeric word throws NumberFormatException, which is outside the try and
				// leaves extractSpec. Index 17 becomes suffix "017" for the field file name.
				int index = Integer.parseInt(indexStr);
				String indexFileSuffix = zeroPadString(index, 3);
				String fieldFile = SpecHelper.getFieldFileName(htmlFile, indexFileSuffix);
				try {
					SwiftFieldSpec swiftFieldSpec = new SwiftFieldSpec(fieldFile, message, allRows, i);
					swiftFieldSpec.setImportValidations(importValidations);
					DataField fld = swiftFieldSpec.create();
					if (fld != null) {
						// Closing goes to the format that owns the current section, one level up.
						if (fld == SEQUENCE_END) {
							parentFormat = parentFormat.getParentSection().getParentFormat();
						} else if (fld instanceof SwiftSequence) {
							parentFormat = addSequence(fld, parentFormat);
						} else {
							// The pending start row is turned into a real sequence, and the field
							// is then added inside it.
							if (sequenceStart) {
								SwiftSequence swiftSequence = SwiftFieldSpec.createNewSequence(sequenceStartRowText, "",
										htmlFile);
								swiftSequence.getSwiftSequenceDef().setNewSequenceStart(false);
								parentFormat = addSequence(swiftSequence, parentFormat);
							}
							parentFormat.addField(fld);
						}
						sequenceStart = false;
					}
				} catch (Exception e) {
					// Logs which field file failed before rethrowing, because the exception itself
					// does not carry that path.
					log.error("Error importing " + fieldFile);
					throw e;
				}
			}
		}

		// Renaming runs only after the whole tree is built, so that every sibling at each level
		// has been seen.
		fixFieldNames(dataFormat);

	}

	/**
	 * Each recursive call uses its own name set, so duplicates are resolved only among siblings of
	 * one level. For a repeated field with tag "20", the suffixes 'a', 'b' and so on are tried
	 * against the names seen so far; the first free one becomes the instance's preferred suffix,
	 * and the field takes the name the instance then reports.
	 */
	private void fixFieldNames(DataFormat dataFormat) {
		Set allNames = new HashSet();
		for (int i = 0; i < dataFormat.getFieldCount(); i++) {
			DataField dataField = dataFormat.getField(i);
			if (dataField instanceof SwiftSequence) {
				SwiftSequence seq = (SwiftSequence) dataField;
				fixFieldNames(seq.getSectionFormat());
			} else {
				if (dataField instanceof SwiftField) {
					SwiftField swiftField = (SwiftField) dataField;
					SwiftFieldInstance fieldInstance = swiftField.getSwiftFieldInstance();
					String name = swiftField.getName();
					if (allNames.contains(name)) {
						String tag = fieldInstance.getSwiftFieldDef().getTag();
						for (char p = 'a'; true; p++) {
							String newName = tag + p;
							if (!allNames.contains(newName)) {
								fieldInstance.setPreferredSuffix(p + "");
								swiftField.setName(fieldInstance.getFieldName());
								break;
							}
						}
					}
					allNames.add(swiftField.getName());
				}
			}
		}

	}

	/**
	 * Splits single-cell rows holding several lines into one row per non-blank line. A line
	 * without letters is joined to a neighbouring line that has letters, so "----->\nMandatory
	 * Sequence A" becomes "-----> Mandatory Sequence A", and "End of Sequence A\n-----|" becomes
	 * "-----| End of Sequence A". The inserted rows hold no newlines, so revisiting them changes
	 * nothing.
	 */
	private void preprocessRows(List allRows) {
		for (int i = 0; i < allRows.size(); i++) {
			List row = (List) allRows.get(i);
			if (row.size() == 1) {
				String rowText = (String) row.get(0);
				String[] multiRows = StringUtils.split(rowText, "\n");
				if (multiRows.length > 1) {
					List multiList = new ArrayList();
					for (int j = 0; j < multiRows.length; j++) {
						String rowValue = multiRows[j].trim();
						if (rowValue.length() > 0) {

							if (multiList.size() > 0) {
								List prevList = (List) multiList.get(multiList.size() - 1);
								String prev = (String) prevList.get(0);
								if (!hasText(prev) && hasText(rowValue)) {
									prev = prev + " " + rowValue;
									prevList.set(0, prev);
									continue;
								} else if (hasText(prev) && !hasText(rowValue)) {
									prev = rowValue + " " + prev;
									prevList.set(0, prev);
									continue;
								}
							}
							ArrayList rowList = new ArrayList();
							rowList.add(rowValue);
							multiList.add(rowList);
						}
					}

					if (multiList.size() > 1) {
						allRows.remove(i);
						allRows.addAll(i, multiList);
					} else if (multiList.size() == 1) {
						allRows.remove(i);
						allRows.addAll(i, multiList);
					}
				}
			}
		}
	}

	/**
	 * True as soon as any letter is found; an empty or purely symbolic string gives false.
	 */
	private boolean hasText(String prev) {
		for (int i = 0; i < prev.length(); i++) {
			char c = prev.charAt(i);
			if (Character.isLetter(c)) {
				return true;
			}
		}
		return false;
	}

	private void printList(List allRows) {
		for (int i = 0; i < allRows.size(); i++) {
			List list = (List) allRows.get(i);
			System.out.println(list);
		}
	}

	/**
	 * At top level (no parent section), the name is the first single letter from 'A' not already
	 * used as a field. Inside a section, the numbered variant is used.
	 */
	private String getChildAnonymousSequenceName(DataFormat parentFormat) {
		DataFieldSection section = parentFormat.getParentSection();
		if (section != null) {
			String parentName = section.getName();
			return getChildAnonymousSequenceName(parentName, parentFormat);
		} else {
			for (char c = 'A'; true; c++) {
				String childName = c + "";
				if (parentFormat.getField(childName) == null) {
					return childName;
				}
			}
		}
	}

	/**
	 * Appends 1, 2, … to the section name, so inside "B" with "B1" taken the result is "B2".
	 */
	private String getChildAnonymousSequenceName(String parentName, DataFormat parentFormat) {
		int i = 1;
		while (true) {
			String childName = parentName + i;
			if (parentFormat.getField(childName) == null) {
				return childName;
			}
			i++;
		}

	}

	/**
	 * Counts nested starts and returns the first end at depth zero, or -1 if the rows run out.
	 */
	private int findRepeatEnd(List allRow, int start) {
		int blockStart = 0;
		for (int i = start; i < allRow.size(); i++) {
			if (isRepeatBlockStart(allRow, i)) {
				blockStart++;
			} else if (isRepeatBlockEnd(allRow, i)) {
				if (blockStart == 0) {
					return i;
				} else {
					blockStart--;
				}
			}
		}
		return -1;
	}

	/**
	 * A sequence that is not block-delimited is attached to the nearest enclosing section whose
	 * name prefixes its own. For example, a new "A2" while inside "A1" climbs to "A" and is added
	 * there, while "B" climbs to the root. The new sequence's own format is returned as the new
	 * current level.
	 */
	private DataFormat addSequence(DataField fld, DataFormat parentFormat) {
		SwiftSequence swiftSequence = (SwiftSequence) fld;
		SwiftSequenceDef swiftSequenceDef = swiftSequence.getSwiftSequenceDef();
		if (!swiftSequenceDef.isBlockDelimited()) {
			String name = swiftSequence.getName();
			DataFormat currentFormat = parentFormat;
			DataFieldSection section = parentFormat.getParentSection();
			// climb up to the enclosing section whose name prefixes the sequence name
			while (section != null) {
				if (name.startsWith(section.getName())) {
					break;
				} else {
					currentFormat = section.getParentFormat();
					section = currentFormat.getParentSection();
				}
			}
			currentFormat.addField(swiftSequence);
		} else {
			parentFormat.addField(swiftSequence);
		}
		parentFormat = swiftSequence.getSectionFormat();
		return parentFormat;
	}

	/**
	 * Left-pads with zeros: (7, 3) gives "007"; (1234, 3) stays "1234".
	 */
	private String zeroPadString(int index, int len) {
		String s = Integer.toString(index);
		while (s.length() < len) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * An out-of-range index simply gives false, so callers may probe i + 2 past the last row.
	 */
	public static boolean isRepeatBlockEnd(List allRows, int rowIndex) {
		if (rowIndex < allRows.size() && rowIndex >= 0) {
			List nextRow = (List) allRows.get(rowIndex);
			if (nextRow.size() == 1) {
				String endRowContent = (String) nextRow.get(0);
				if (endRowContent.indexOf(REPEAT_BLOCK_END) != -1) {
					return true;
				}
			}
		}
		return false;

	}

	public static boolean isRepeatBlockStart(List allRows, int rowIndex) {
		if (rowIndex < allRows.size() && rowIndex >= 0) {
			List nextRow = (List) allRows.get(rowIndex);
			if (nextRow.size() == 1) {
				String endRowContent = (String) nextRow.get(0);
				if (endRowContent.indexOf(REPEAT_BLOCK_START) != -1) {
					return true;
				}
			}
		}
		return false;

	}

	
	/**
	 * Sets the designer home, builds an external message with an output header and trailer, and
	 * reads a fixed spec file into its fields format.
	 */
	public static void cmtmain(String[] args) throws Exception, ParserConfigurationException, SAXException {
		System.setProperty("designer.home", "E:\\Designer3.1");
		HomeUtils.setHomes("designer");
		
		SwiftExternalMessage ex = new SwiftExternalMessage();
		SwiftFieldsFormat fieldsFormat = (SwiftFieldsFormat) ex.getFieldsFormat();
		fieldsFormat.setHeaderAndTrailerType(SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER);
		fieldsFormat.initializeHeaderTrailer(true);
		
		SwiftFieldsFormatSpec swiftFieldsFormatSpec = new SwiftFieldsFormatSpec(
				"M:/transform/GeneralSpecs/Swift/SRG06/FINAL/US5MA/DOC/AMAC.HTM");
		swiftFieldsFormatSpec.read(fieldsFormat);
	}
}
