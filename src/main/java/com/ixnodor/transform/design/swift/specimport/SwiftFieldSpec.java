/*
 * Builds one field definition of a message format from an HTML specification page, or a sequence
 * marker when the page describes a sequence boundary. create parses the page, and extractField
 * reads the field heading, the format-option table and any qualifier table, then merges them with
 * the dictionary definition from SwiftFieldManager. When importValidations is on, handleNVR and
 * handleCode read the rule and code paragraphs, match their English phrases against fixed pattern
 * lists, and attach subfield validations to the field's SwiftFieldDef. Loose subfield names from
 * the text are resolved through SwiftFieldHelper and a table of alternative names. The row list
 * and row index given to the constructor place the field in the message table, and the
 * neighbouring rows supply sequence headings and repeat markers.
 */
package com.ixnodor.transform.design.swift.specimport;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.swift.ParsingHelper;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldHelper;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.swift.SwiftTypeOptions;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.DateValidationPattern;
import com.ixnodor.transform.design.swift.validation.DecimalValidationPattern;
import com.ixnodor.transform.design.swift.validation.PartyIdentificationValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.design.swift.validation.T14ValidationPattern;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.MultiHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance is bound to one page and one row of the message table. Apart from the validation
 * switch it holds only what the constructor sets, and that state is read again on every call to
 * create.
 */
public class SwiftFieldSpec
{
	/**
	 * Keys are the tag plus the option letter, so tag "69" with option "A" gives "69A". For these
	 * keys getSpecToUse keeps the dictionary specification and ignores the page text.
	 */
	static Set specialSpecFields = new HashSet(Arrays.asList(new String[]
	{ "13K", "26C", "26H", "29G", "30G", "32Q", "61", "68B", "68C", "69A", "69B", "69C", "69D", "69E", "69F",
			"69J", "90J", "91A", "91B", "91C", "91D", "91E", "91F", "91G", "91H", "92D", "92L", "98D","98E" }));
	/**
	 * For these keys getFormatToUse takes the format column from the page; for every other key the
	 * dictionary format wins. An entry such as "23" is a tag whose option is the empty string.
	 */
	static Set specialFormatFields = new HashSet(Arrays.asList(new String[]
		{ "23", "44A" }));
	/**
	 * getSpecToUse consults these keys only when the page gives no specification and neither the
	 * preferred-name lookup nor the "reference" test has produced one; the dictionary
	 * specification is then kept.
	 */
	static Set singleFieldSpecialSpecFields = new HashSet(Arrays.asList(new String[]
		{ "17A", "21B", "21N", "22D","22E", "25", "26T", "32Q","37N", "38A", "39B", "50L" ,"71A"}));

	// Alternative subfield names tried when a name taken from the spec text has no match
	static Map replacements = new MultiHashMap();
	/**
	 * The code reads the result of get as a Collection, so one key collects several candidates.
	 * "Date", for example, collects the start and end date names in both spellings. getReplacement
	 * uses only the first candidate the iterator yields, while getActualSubFieldNames0 adds every
	 * candidate.
	 */
	static
	{
		replacements.put("Alternate_ID", "Alternative_ID");

		replacements.put("Country", "Country_Code");
		replacements.put("Country Code", "Country_Code");

		replacements.put("Date", "StartDate");
		replacements.put("Date", "EndDate");

		replacements.put("Date", "Start_Date");
		replacements.put("Date", "End_Date");
		replacements.put("Time", "Start_Time");
		replacements.put("Time", "End_Time");
		replacements.put("Time", "StartTime");
		replacements.put("Time", "EndTime");
		replacements.put("Date_Code", "Start_Date_Code");
		replacements.put("Date_Code", "End_Date_Code");

		replacements.put("Quantity", "Quantity1");
		replacements.put("Quantity", "Quantity2");
		
		replacements.put("Currency", "Currency1");
		replacements.put("Currency", "Currency2");
		replacements.put("Currency_Code", "First_Currency_Code");
		
	}

	/**
	 * Passed to SpecHelper.createDocument and repeated in log messages so that each problem can be
	 * traced to its page.
	 */
	String htmlFile;
	/**
	 * Each element is a List of cell strings. rowIndex - 1 and rowIndex + 1 are read for sequence
	 * headings and repeat markers, so for tags 16R and 15x, and for non-generic fields, a row must
	 * exist before this one.
	 */
	private List allRows;
	private int rowIndex;
	/**
	 * Cell 0 holds the status, where "M" means mandatory. Cell 5 is read as the sequence code when
	 * the field is 16R.
	 */
	private List fieldDefRow;
 
	/**
	 * An inserted div is used as the content root only when its position among its parent's child
	 * nodes, text nodes included, is below 5.
	 */
	private static final int NEAR_TOP = 5;

	protected static Log log = LogFactory.getLog(SwiftFieldSpec.class);
	/**
	 * Each phrase ends the subfield name in a code paragraph, and the text before the phrase names
	 * the subfield. getFieldCodePatternIndex checks the phrases in list order and stops at the
	 * first one present, so the order of the list decides where the name is cut.
	 */
	static List codePatterns = Arrays.asList(new String[]
	{ 
			"must contain (" , 
			"must contain:(", 
			"must contain one of the following", 
			"must contain one of the codes", 
			"must contain one of following code", 
			"must contain the following code", 
			"must have one of the following code", 
			"must be specified using one of the following code",
			"must be one of the following code",
			"must be the following (",
			"specifies the period between interest payments, using one of the following code", 
			"is present, it must contain the following code", 
			"is present, it must contain the code"
	});

	/**
	 * These phrases carry no subfield name, so handleCode applies them to the field's only
	 * subfield, as found by getOnlyField.
	 */
	static List singleFieldcodePatterns = Arrays.asList(new String[]
	{ 
			"One of the following codes must be used", 
			"One of the following code words must be used",
			"The following codes must be used", 
			"The following code must be used", 
	});

	/**
	 * A paragraph containing any of these phrases is kept out of the subfield-name branch even
	 * when it also matches codePatterns.
	 */
	static List ignoreFieldcodePatterns = Arrays.asList(new String[]
	{ 
			"confirmations sent by"
	});

	private static final String[] EMPTY_STRING_ARRAY =
	{};

	/**
	 * When false, extractField builds the structure only and skips handleNVR and handleCode. It
	 * must be set before create is called.
	 */
	boolean importValidations = true;
	
	/**
	 * removeCommonWordsFromFieldName strips these words from the front of a name.
	 * extractNotNullField uses them as stop words when it walks backwards. Stripping tests the
	 * lowercased text with startsWith, so it matches prefixes rather than whole words.
	 */
	static List commonWords = Arrays.asList(new String[]
	{ "when", "if", "present", "then", "the", "and", "or" });

	/**
	 * The group takes the shortest run of word characters after "except " that is followed by a
	 * comma or a space. "For all qualifiers except QQQQ, subfield ..." gives "QQQQ", and the match
	 * ignores case.
	 */
	private static final String EXCEPT_QUALIFIER_PATTERN = "For all qualifiers except ([\\w]+?)[, ]";

	static Pattern exceptQualifier = Pattern.compile(EXCEPT_QUALIFIER_PATTERN, Pattern.CASE_INSENSITIVE);

	/**
	 * Loaded once from subfieldname.properties beside this class. An IOException is only printed,
	 * which leaves the table empty, so getPreferredSubFieldname then returns null for every key.
	 */
	static Properties singleSubFieldNames = new Properties();
	static
	{
		try
		{
			InputStream asStream = SwiftFieldSpec.class.getResourceAsStream("subfieldname.properties");
			singleSubFieldNames.load(asStream);
			asStream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The message name. It forms the prefix of the keys looked up in singleSubFieldNames.
	 */
	private String message;

	/**
	 * Only stores the arguments and picks this field's row at once, so rowIndex must be a valid
	 * index into allRows. The page itself is read later, in create.
	 */
	public SwiftFieldSpec(String htmlFile, String message,List allRows, int rowIndex) throws IOException,
			ParserConfigurationException, SAXException
	{
		this.message = message;
		this.htmlFile = htmlFile;
		this.allRows = allRows;
		this.rowIndex = rowIndex;
		this.fieldDefRow = (List) allRows.get(rowIndex);
	}

	public boolean isImportValidations()
	{
		return importValidations;
	}

	public void setImportValidations(boolean importValidations)
	{
		this.importValidations = importValidations;
	}

	/**
	 * A failure while building the document comes from createDocument before the try block, so it
	 * is not logged here. Errors thrown by extractField are logged with the page name and then
	 * rethrown unchanged.
	 */
	public DataField create() throws Exception, ParserConfigurationException, SAXException
	{
		Document document = SpecHelper.createDocument(htmlFile);
		try
		{
			return extractField(document);
		}
		catch (Exception e)
		{
			log.error("    [Unexpected Error field spec] " + htmlFile);
			throw e;
		}
	}

	/**
	 * Reads the heading, returns early for sequence tags, then builds one option definition per
	 * format-table row. A qualifier table, when present, makes the field generic; without one the
	 * field is non-generic and takes its mandatory and repeating flags from the message table. The
	 * validations are added last. It returns null when the page has no h3 heading.
	 */
	DataField extractField(Document doc) throws Exception
	{
		SwiftFieldManager swiftFieldManager = SpecHelper.getSwiftFieldDictionary();

		DataField toRet = null;
		Element element = doc.getDocumentElement();
		Element bodyElm = SpecHelper.getSingleChildElement(element, "body");
		// The field content may be wrapped in an ins element or in an inserted div, and every
		// later lookup is made relative to the element returned here.
		bodyElm = skipToInsertTag(bodyElm);
		Element fieldNameTag = SpecHelper.getSingleChildElement(bodyElm, "h3");
		if (fieldNameTag == null)
		{
			log.error("    [Missing fieldNameTag ] " + htmlFile);
			return null;
		}
		// Splitting at the first occurrence, a heading "Field 98A: Date/Time: Trade Date" gives
		// name "98A", desc "Date/Time: Trade Date", simpleDesc "Date/Time" and detailedDesc "Trade
		// Date".
		String fieldNameText = SpecHelper.getElementTextWithInner(fieldNameTag);
		String nameDesc = StringUtils.rightStr(fieldNameText, "Field");
		String name = StringUtils.leftStr(nameDesc, ":").trim();
		String desc = StringUtils.rightStr(nameDesc, ":").trim();
		String detailedDesc = StringUtils.rightStr(desc, ":").trim();
		String simpleDesc = StringUtils.leftStr(desc, ":").trim();

		log.debug("  [Field] :" + name + " : " + fieldDefRow);
		log.debug("    [File] :" + htmlFile + " : ");

		// The first two characters are the tag, and any letter after them is an option, so "98A"
		// gives tag "98". A name shorter than two characters makes substring throw.
		String tag = name.substring(0, 2);
		// The sequence tags are tested before the format table is read, so their pages need no
		// format section.
		if (name.equals("16R"))
		{
			return processBlockDelimitedSequence();
		}
		else if (name.equals("16S"))
		{
			return SwiftFieldsFormatSpec.SEQUENCE_END;
		}
		else if (name.startsWith("15"))
		{
			return processNewSequenceStart(name);
		}
		SwiftFieldDef swiftFieldDef = new SwiftFieldDef(tag);
		Element fieldFmtTag = SpecHelper.getSingleChildElementWithAttrib(bodyElm, "h4", "class", "fldfmt");
		Element formatTableElm = SpecHelper.getNextSiblingWithTag(fieldFmtTag, "table");
		// Each row is either [option, format, spec] or [format, spec], and the spec cell may be
		// missing.
		List formatList = SpecHelper.parseTable(formatTableElm);
		// Null when the tag is not in the dictionary. Every option is then built from the page
		// text alone, in the else branch below.
		SwiftFieldDef dicFieldDef = swiftFieldManager.getFieldDef(tag);
		for (int i = 0; i < formatList.size(); i++)
		{
			List formatRow = (List) formatList.get(i);
			String option = "";
			int nextIndex = 0;
			String optionText = (String) formatRow.get(nextIndex);
			// A first cell mentioning "option" shifts the columns by one. A row ["Option A", fmt,
			// spec] gives option "A", format from cell 1 and spec from cell 2. A row without such
			// a cell keeps option "" and takes the format from cell 0.
			if (optionText.toLowerCase().indexOf("option") != -1)
			{
				option = StringUtils.rightStr(optionText, "Option ");
				option = SpecHelper.trim(option);
				// The phrase "No letter option" is mapped to "", the same key as a row with no
				// option cell, so both forms look up the dictionary's letterless option.
				if (isNoLetterOption(option))
				{
					option = "";
				}
				nextIndex += 1;
				// A multi-letter option is only warned about; it is still looked up and added as
				// it stands.
				if (option.length() > 1)
				{
					log.warn("    [Illegal format option] :" + option + ": ");
				}
			}
			String format = (String) formatRow.get(nextIndex);
			nextIndex += 1;
			String spec = "";
			if (formatRow.size() > nextIndex)
			{
				spec = ((String) formatRow.get(nextIndex)).trim();
			}

			SwiftFieldOptionDef dicOption = dicFieldDef == null ? null : dicFieldDef.getOption(option);
			SwiftFieldOptionDef toAddOption;
			if (dicOption != null)
			{
				// The setters below act on the clone and not on the option object held by the
				// dictionary. getSpecToUse and getFormatToUse read the clone's dictionary values
				// before those values are overwritten.
				toAddOption = (SwiftFieldOptionDef) dicOption.clone();
				String toSetSpec = getSpecToUse(spec, toAddOption, tag, detailedDesc);
				String toSetformat = getFormatToUse(format, toAddOption, tag);
				toAddOption.setSpecification(toSetSpec);
				toAddOption.setFormat(toSetformat);
				toAddOption.setDescription(simpleDesc);
			}
			else
			{
				log.error("    [Missing format option in dictionary] : " + name + option + "', format = " + format
						+ ", spec = " + spec + " : " + htmlFile);
				// Built from the raw page strings, without the spec rewriting that getSpecToUse
				// performs.
				toAddOption = new SwiftFieldOptionDef(option, format, spec);
			}
			// When two rows give the same option, the later row replaces the earlier one.
			if (swiftFieldDef.getOption(toAddOption.getOption()) != null)
			{
				swiftFieldDef.removeOption(toAddOption.getOption());
				log.warn("     [Duplicate option] : " + toAddOption.getOption() + " : ");
			}
			swiftFieldDef.addOption(toAddOption);
		}
		// A qualifier heading decides three things: the description used (simple or detailed),
		// whether the field is generic, and where presence and repetition come from.
		Element qualifierTag = SpecHelper.getSingleChildElementWithAttrib(bodyElm, "h4", "class", "fldqlfr");
		if (qualifierTag != null)
		{
			swiftFieldDef.setDescription(simpleDesc);
		}
		else
		{
			swiftFieldDef.setDescription(detailedDesc);
		}
		SwiftFieldInstance swiftFieldInstance = new SwiftFieldInstance(swiftFieldDef);

		// Stays true for generic fields. Only the non-generic branch changes it, from the status
		// cell.
		boolean mandatory = true;
		if (qualifierTag != null)
		{
			swiftFieldDef.setGeneric(true);
			Element qualifierTableElm = SpecHelper.getNextSiblingWithTag(qualifierTag, "table");
			List list = SpecHelper.parseTable(qualifierTableElm);
			// Columns used: 0 order, 1 presence, 2 qualifier, 3 R or N, 5 options, 6 description;
			// column 4 is not read. A row with fewer than seven cells makes get throw. When the
			// order cell is "or", the presence becomes "OR".
			for (int i = 0; i < list.size(); i++)
			{
				List qRow = (List) list.get(i);
				String order = (String) qRow.get(0);
				String presence = (String) qRow.get(1);
				presence = presence.toUpperCase();
				if (order.equalsIgnoreCase("or"))
				{
					presence = "OR";
				}
				String qualifier = (String) qRow.get(2);
				String RN = SpecHelper.trim((String) qRow.get(3));
				// Any value other than R or N is logged and then treated as not repeating.
				if (!RN.equals("R") && !RN.equals("N"))
				{
					log.error("    [Unknown R/N] : '" + RN + "' for qualifier " + qualifier + " : ");
				}
				boolean repeating = RN.equals("R");
				String optionStr = ((String) qRow.get(5)).trim();
				List options = prepareQualifierOptions(optionStr);
				String qDesc = (String) qRow.get(6);
				swiftFieldInstance.addQualifier(presence, qualifier, options, qDesc, repeating);
			}
		}
		else
		{
			swiftFieldDef.setGeneric(false);
			String status = (String) fieldDefRow.get(0);
			// The comparison ignores case, so "M" or "m" makes the field mandatory and any other
			// status makes it optional.
			mandatory = status.equalsIgnoreCase("M");
			List names = swiftFieldDef.getOptionNames();
			// Adds every option of the field, because a non-generic field has no qualifiers that
			// could narrow them down.
			for (int i = 0; i < names.size(); i++)
			{
				String s = (String) names.get(i);
				swiftFieldInstance.addOption(s, false, true);
			}
			SwiftFieldQualifierDef qualifierDef = swiftFieldInstance.getNonGenericFieldOptions();
			qualifierDef.setMandatory(mandatory);
			// The field repeats only when the row directly above starts a repeat block and the row
			// directly below ends one.
			boolean repeating = isRepeatingNonGenericField();
			qualifierDef.setRepeating(repeating);
		}

		boolean doItAgain = false;

		SwiftField swiftField = new SwiftField(name, swiftFieldInstance, SwiftTypeOptions.DEFAULT);
		toRet = swiftField;
		// Both handlers write into the SwiftFieldValidation held by swiftFieldDef, so the
		// validations travel with the returned field.
		if (importValidations)
		{
			handleNVR(swiftField, bodyElm);
			handleCode(swiftField, bodyElm);
		}
		if (doItAgain)
		{
			extractField(doc);
		}
		return toRet;
	}

	/**
	 * Accepts only these two exact phrasings, ignoring case.
	 */
	private boolean isNoLetterOption(String option)
	{
		if (option.equalsIgnoreCase("No letter option") || option.equalsIgnoreCase("No option letter"))
			return true;
		return false;
	}

	/**
	 * Every "or" becomes a comma before the CSV split, then pieces are trimmed and empty ones
	 * dropped. "A, B or C" gives ["A", "B", "C"].
	 */
	private List prepareQualifierOptions(String optionStr)
	{
		optionStr = StringUtils.replace(optionStr, "or", ",");
		List optionsExtracted = ListUtil.fromCSV(optionStr);
		List options = new ArrayList();
		for (int j = 0; j < optionsExtracted.size(); j++)
		{
			String opt = (String) optionsExtracted.get(j);
			opt = SpecHelper.trim(opt);
			if (opt.length() > 0)
			{
				options.add(opt);
			}
		}
		return options;
	}

	/**
	 * Reads the neighbouring rows through SwiftFieldsFormatSpec, so this field's row must not be
	 * the first in allRows.
	 */
	private boolean isRepeatingNonGenericField()
	{
		if (SwiftFieldsFormatSpec.isRepeatBlockStart(allRows, rowIndex - 1)
				&& SwiftFieldsFormatSpec.isRepeatBlockEnd(allRows, rowIndex + 1))
			return true;
		return false;
	}

	/**
	 * The dictionary format wins unless tag plus option is in specialFormatFields; for tag "23"
	 * with option "" the key is "23".
	 */
	private String getFormatToUse(String specFormat, SwiftFieldOptionDef dicOption, String tag)
	{
		String tagOption = tag + dicOption.getOption();
		if (isSpecialFormatField(tagOption))
		{
			return specFormat;
		}
		return dicOption.getFormat();
	}

	/**
	 * Picks the specification text in this order: special fields keep the dictionary text; an
	 * empty page spec is replaced by a preferred name, "(Reference)", the dictionary text, or the
	 * detailed description in parentheses; a dictionary text without '|' or a quote yields to the
	 * page text; otherwise the dictionary text is kept, with its BIC wording aligned to the page.
	 */
	private String getSpecToUse(String specifiedSpec, SwiftFieldOptionDef dicOption, String tag, String detailedDesc)
	{
		String dictSpec = dicOption.getSpecification().trim();
		String tagOption = tag + dicOption.getOption();
		if (isSpecialSpecField(tagOption))
		{
			return dictSpec;
		}
		if (specifiedSpec.length() == 0)
		{
			// The key is message + "." + tag plus option. For message "X" and tag option "20C"
			// that is "X.20C", and a hit is wrapped as "(name)".
			String preferredSubFieldname = getPreferredSubFieldname(message, tagOption);
			if (preferredSubFieldname != null)
				return "(" + preferredSubFieldname + ")";
			if (detailedDesc.toLowerCase().indexOf("reference") != -1)
			{
				return "(Reference)";
			}
			if (isSingleFieldSpecialSpecField(tagOption))
			{
				return dictSpec;
			}
			// A detailed description "Trade Date" becomes "(Trade Date)".
			return "(" + detailedDesc + ")";
		}
		// A plain dictionary spec gives way to the page text once that text is joined onto one
		// line and ")/" is turned into ")". "(Qualifier)/\n(Date)" becomes "(Qualifier) (Date)".
		if (dictSpec.indexOf('|') == -1 && dictSpec.indexOf('\'') == -1)
		{
			specifiedSpec = StringUtils.replace(specifiedSpec, "\n", " ");
			specifiedSpec = StringUtils.replace(specifiedSpec, ")/", ")");
			return specifiedSpec;
		}
		// If the page says "BIC/BEI" and the dictionary does not, each "BIC" in the dictionary
		// text becomes "BIC/BEI". If the page has "(BIC" and the dictionary says "BIC/BEI", the
		// change goes the other way.
		if (specifiedSpec.indexOf("BIC/BEI") != -1)
		{
			if (dictSpec.indexOf("BIC/BEI") == -1)
				dictSpec = StringUtils.replace(dictSpec, "BIC", "BIC/BEI");
		}
		else if (specifiedSpec.indexOf("(BIC") != -1 && dictSpec.indexOf("BIC/BEI") != -1)
		{
			dictSpec = StringUtils.replace(dictSpec, "BIC/BEI", "BIC");

		}
		return dictSpec;
	}

	private boolean isSpecialSpecField(String s)
	{
		return specialSpecFields.contains(s);
	}

	private boolean isSingleFieldSpecialSpecField(String s)
	{
		return singleFieldSpecialSpecFields.contains(s);
	}

	private boolean isSpecialFormatField(String s)
	{
		return specialFormatFields.contains(s);
	}

	/**
	 * The row above a 15-series field holds the heading text of the sequence it opens.
	 */
	private SwiftSequence processNewSequenceStart(String blockStartField)
	{
		List prevRow = (List) allRows.get(rowIndex - 1);
		return createNewSequence(prevRow, blockStartField, htmlFile);
	}

	public static SwiftSequence createNewSequence(List prevRow, String blockStartField, String htmlFile)
	{
		String seqDefStr = (String) prevRow.get(0);
		return createNewSequence(seqDefStr, blockStartField, htmlFile);
	}

	/**
	 * The heading is lowercased before the tests. "mandatory", or neither keyword, makes the
	 * sequence mandatory, and "repetitive" or "--->" makes it repeat. Name and description follow
	 * "equence ". "Optional Repetitive Sequence B1 Linked Transactions" gives optional, repeating,
	 * name "B1" and description "Linked Transactions".
	 */
	public static SwiftSequence createNewSequence(String seqDefStr, String blockStartField, String htmlFile)
	{
		String lowerSeq = seqDefStr.toLowerCase();
		boolean foundMandatory = lowerSeq.indexOf("mandatory") != -1;
		boolean foundOptional = lowerSeq.indexOf("optional") != -1;
		boolean mandatory = foundMandatory || !foundOptional;
		if (!foundMandatory && !foundOptional)
		{
			log.debug("    [Missing optional/mandatory] : " + seqDefStr + " : " + htmlFile);
			mandatory = true;
		}

		boolean foundRepetitive = lowerSeq.indexOf("repetitive") != -1;
		boolean foundRepeatIndicator = lowerSeq.indexOf("--->") != -1;
		boolean repeating = foundRepetitive || foundRepeatIndicator;
		String mainPart = StringUtils.rightStr(seqDefStr, "equence ");
		String seqName = StringUtils.leftStr(mainPart, " ");
		String seqDesc = StringUtils.rightStr(mainPart, " ");
		SwiftSequenceDef seqDef = new SwiftSequenceDef();
		seqDef.setDescription(seqDesc);
		seqDef.setName(seqName);
		// A new-sequence start has no end field and no field formats; only the start tag is
		// recorded.
		seqDef.setBlockDelimited(false);
		seqDef.setNewSequenceStart(true);
		seqDef.setStartBlockField(blockStartField);
		seqDef.setStartFieldFormat("");
		seqDef.setEndBlockField("");
		seqDef.setEndFieldFormat("");
		seqDef.setMandatory(mandatory);
		seqDef.setRepeating(repeating);
		return new SwiftSequence(seqDef);
	}

	/**
	 * Unlike createNewSequence, the keyword tests are case sensitive and have no default, so a
	 * heading naming neither "Mandatory" nor "Repetitive" gives an optional sequence that does not
	 * repeat. The sequence code comes from cell 5 of the 16R row.
	 */
	private DataField processBlockDelimitedSequence()
	{
		List prevRow = (List) allRows.get(rowIndex - 1);

		String seqDefStr = (String) prevRow.get(0);
		boolean mandatory = seqDefStr.indexOf("Mandatory") != -1;
		boolean repeating = seqDefStr.indexOf("Repetitive") != -1;
		String mainPart = StringUtils.rightStr(seqDefStr, "equence ");
		String seqName = StringUtils.leftStr(mainPart, " ");
		String seqDesc = StringUtils.rightStr(mainPart, " ");
		String code = (String) fieldDefRow.get(5);
		SwiftSequenceDef seqDef = new SwiftSequenceDef();
		seqDef.setDescription(seqDesc);
		seqDef.setName(seqName);
		seqDef.setCode(code);
		seqDef.setBlockDelimited(true);
		seqDef.setMandatory(mandatory);
		seqDef.setRepeating(repeating);
		return new SwiftSequence(seqDef);
	}

	/**
	 * Reads every code heading, but only the first paragraph after each, so each such heading must
	 * be followed by at least one paragraph. The paragraph goes to one of three branches: party
	 * identification in option J, a phrase that names a subfield, or a phrase for a field with one
	 * subfield. The code table that follows supplies the codes.
	 */
	private void handleCode(SwiftField swiftField, Element bodyElm)
	{
		NodeList codeNodes = SpecHelper.getChildElementsWithAttrib(bodyElm, "h4", "class", "fldcodes");
		for (int k = 0; k < codeNodes.getLength(); k++)
		{
			Element codeTag = (Element) codeNodes.item(k);
			List paraElements = SpecHelper.getNextParas(codeTag);
			for (int i = 0; i < 1; i++)
			{
				Element pElm = (Element) paraElements.get(i);
				String validationDesc = SpecHelper.getElementTextWithInner(pElm, true);
				String normalizedValidationDec = normalizeNVR(validationDesc);
				// "... codes (Error code(s): K24):" gives "K24". When the text has no error code,
				// "T12" is used.
				String errorCode = getErrorCode(validationDesc, "T12");
				Element codeTable = SpecHelper.getNextSiblingWithTag(pElm, "table", "h4");
				if (codeTable == null)
				{
					log.warn("    [Missing codes table] " + validationDesc);
					// The inner loop runs once, so continue moves on to the next code heading.
					continue;

				}
				List codeList = SpecHelper.parseTable(codeTable);
				boolean handled = false;

				// This branch always targets the subfield Party_Identification, and each code row
				// may open a new group of alternatives.
				if ((validationDesc.indexOf("the following codes must be used") != -1 || validationDesc
						.indexOf("the following qualifier codes must be used") != -1)
						&& validationDesc.indexOf("option J") != -1)
				{
					String subFieldName = "Party_Identification";
					SwiftFieldDef swiftFieldDef = swiftField.getSwiftFieldInstance().getSwiftFieldDef();
					SwiftFieldValidation validations = swiftFieldDef.getValidations();
					subFieldName = ParsingHelper.fixSpacesInFieldName(subFieldName);
					String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
					String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
					SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
					if (hasOptions(options, swiftField, subFieldName))
					{
						handled = true;
						SwiftSubFieldValidation validation = fldVals
								.addValidation(SubFieldValidationType.PARTY_IDENTIFICATION);
						validation.setErrorCode(errorCode);
						validation.setOptions(options);
						validation.setQualifiers(qualifiers);
						validation.setComment(validationDesc);

						PartyIdentificationValidationPattern validationPattern = (PartyIdentificationValidationPattern) validation
								.getValidationPattern();
						// The first code is passed true. After that, each code receives the hasOr
						// of the row before it: rows "AAAA or", "BBBB", "CCCC" pass true, true and
						// false.
						boolean startNewgroup = true;
						for (int j = 0; j < codeList.size(); j++)
						{
							List codeRow = (List) codeList.get(j);
							String code = (String) codeRow.get(0);
							// Single-cell rows that contain "Mandatory " act as table headings and
							// are skipped.
							if (codeRow.size() == 1 && code.indexOf("Mandatory ") != -1)
								continue;
							boolean hasOr = false;
							// Any "or" in the cell counts, and the code is cut before its last
							// occurrence, so "AAAA or" becomes "AAAA".
							if (code.indexOf("or") != -1)
							{
								code = StringUtils.lastLeftStr(code, "or").trim();
								hasOr = true;
							}

							// Leading and trailing slashes are dropped, so "/AAAA/" becomes
							// "AAAA".
							if (code.startsWith("/"))
							{
								code = code.substring(1);
							}
							if (code.endsWith("/"))
							{
								code = code.substring(0, code.length() - 1);
							}
							String madatoryStr = (String) codeRow.get(1);
							// Only an exact "M" marks the code as mandatory.
							boolean madatory = madatoryStr.equals("M");

							String desc = "";
							if (codeRow.size() > 2)
							{
								desc = (String) codeRow.get(2);
							}
							String format = "";
							if (codeRow.size() > 3)
							{
								format = (String) codeRow.get(3);
								// Each "or" in the format cell is turned into "|".
								format = StringUtils.replace(format, "or", "|");
							}
							validationPattern.addCode(code, startNewgroup, madatory, format, desc);
							startNewgroup = hasOr;
						}
					}
				}
				else if (isFieldCodePattern(validationDesc) && !isIgnoreFieldCodePattern(validationDesc))
				{
					int fieldEndIndex = getFieldCodePatternIndex(validationDesc);
					if (fieldEndIndex == -1)
						continue;
					// For "If Qualifier is PEND and Data Source Scheme is not present, Reason Code
					// must contain one of the following codes", the text before the phrase is cut
					// after its last comma, leaving "Reason Code". For "Narrative, when present,
					// must contain ..." the cut at ", when present" leaves "Narrative".
					String subFieldNameStr = validationDesc.substring(0, fieldEndIndex).trim();
					if (subFieldNameStr.indexOf("when present") != -1)
					{
						subFieldNameStr = StringUtils.leftStr(subFieldNameStr, ", when present").trim();
					}
					else
						subFieldNameStr = StringUtils.lastRightStr(subFieldNameStr, ",").trim();
					subFieldNameStr = removeCommonWordsFromFieldName(subFieldNameStr);

					// A name joined with "and" or commas can yield several subfields, and each one
					// gets its own code validation.
					String[] subFieldNames = getActualSubFieldNames(swiftField, subFieldNameStr);
					for (int j = 0; j < subFieldNames.length; j++)
					{
						String subFieldName = subFieldNames[j];
						if (subFieldName == null)
							continue;
						handled = true;
						// These use the normalised text, where "When" reads "If", so that
						// qualifiers, the not-present field and format options are found by the
						// same phrases as in "If" sentences.
						String[] qualifiers = guessQualifiers(normalizedValidationDec, swiftField, subFieldName);
						String notNullField = guessNotNullField(normalizedValidationDec, swiftField);
						String[] options = guessOptions(normalizedValidationDec, swiftField, qualifiers, subFieldName);
						createCodeValidation(codeList, swiftField, subFieldName, options, qualifiers, notNullField,
								errorCode, validationDesc);
					}

				}
				else if (isSingleFieldCodePattern(validationDesc)
						&& validationDesc.indexOf("must be used in") == -1)
				{
					String subFieldNameStr = getOnlyField(swiftField);
					// When no single field is found, the array is empty, so the paragraph stays
					// unhandled.
					String[] subFieldNames = subFieldNameStr == null ? EMPTY_STRING_ARRAY : getActualSubFieldNames(
							swiftField, subFieldNameStr);
					for (int j = 0; j < subFieldNames.length; j++)
					{
						handled = true;
						String subFieldName = subFieldNames[j];
						String[] qualifiers = guessQualifiers(normalizedValidationDec, swiftField, subFieldName);
						String notNullField = guessNotNullField(normalizedValidationDec, swiftField);
						String[] options = guessOptions(normalizedValidationDec, swiftField, qualifiers, subFieldName);
						createCodeValidation(codeList, swiftField, subFieldName, options, qualifiers, notNullField,
								errorCode, validationDesc);
					}
				}
				// Unhandled paragraphs are only logged: info when they match an ignorable phrase,
				// otherwise a warning.
				if (!handled)
				{
					if (isIgnorableValidation(validationDesc))
					{
						log.info("    [Ignore Codes] " + validationDesc);
					}
					else
					{
						log.warn("    [Unrecognized Codes] " + validationDesc);
					}
				}
				else
				{
					log.info("    [Codes] " + validationDesc);
				}
			}
		}
	}

	/**
	 * Only the capitalised "When" is replaced; a lowercase "when" stays as it is.
	 */
	private static String normalizeNVR(String validationDesc)
	{
		String normalizedValidationDec = StringUtils.replace(validationDesc, "When", "If");
		return normalizedValidationDec;
	}

	/**
	 * Takes the text after "Error code(s):" up to the next ")". "(Error code(s): T27, T28)" gives
	 * "T27, T28" as one string.
	 */
	private String getErrorCode(String validationDesc, String defaultCode)
	{
		String s = "Error code(s):";
		if (validationDesc.indexOf(s) != -1)
		{
			String errorCode = StringUtils.rightStr(validationDesc, s);
			errorCode = StringUtils.leftStr(errorCode, ")").trim();
			return errorCode;
		}
		return defaultCode;
	}

	/**
	 * Returns true when the text has any of these permissive or informational phrases. "with
	 * option" counts only at the very start of the text.
	 */
	private boolean isIgnorableValidation(String validationDesc)
	{
		if (validationDesc.indexOf("may be") == -1 && validationDesc.indexOf("may also be") == -1
				&& validationDesc.indexOf("may contain") == -1 && validationDesc.indexOf("can be used") == -1
				&& validationDesc.indexOf("available for use") == -1 && !validationDesc.startsWith("with option")
				&& validationDesc.indexOf("codes are published") == -1
				&& validationDesc.indexOf("should be used to indicate") == -1
				&& validationDesc.indexOf("must contain a numerical value") == -1
				&& validationDesc.indexOf("bilateral") == -1)
			return false;
		return true;
	}

	/**
	 * Makes a single pass in list order. "Then the Rate Type Code" loses "then" and then "the",
	 * leaving "Rate Type Code", but a word can be stripped only once, and only if it comes later
	 * in the list than the word already removed.
	 */
	private String removeCommonWordsFromFieldName(String subFieldName)
	{
		String s = subFieldName.toLowerCase();
		for (int i = 0; i < commonWords.size(); i++)
		{
			String word = (String) commonWords.get(i);
			if (s.startsWith(word))
			{
				subFieldName = subFieldName.substring(word.length());
				subFieldName = subFieldName.trim();
				s = subFieldName.toLowerCase();
			}
		}
		return subFieldName;
	}

	private boolean isSingleFieldCodePattern(String validationDesc)
	{
		for (int i = 0; i < singleFieldcodePatterns.size(); i++)
		{
			String pattern = (String) singleFieldcodePatterns.get(i);
			if (validationDesc.indexOf(pattern) != -1)
				return true;
		}
		return false;
	}

	private boolean isIgnoreFieldCodePattern(String validationDesc)
	{
		for (int i = 0; i < ignoreFieldcodePatterns.size(); i++)
		{
			String pattern = (String) ignoreFieldcodePatterns.get(i);
			if (validationDesc.indexOf(pattern) != -1)
				return true;
		}
		return false;
	}

	private boolean isFieldCodePattern(String validationDesc)
	{
		for (int i = 0; i < codePatterns.size(); i++)
		{
			String pattern = (String) codePatterns.get(i);
			if (validationDesc.indexOf(pattern) != -1)
				return true;
		}
		return false;
	}

	/**
	 * Returns the position of the first pattern in list order that occurs, not the earliest
	 * position in the text.
	 */
	private int getFieldCodePatternIndex(String validationDesc)
	{
		for (int i = 0; i < codePatterns.size(); i++)
		{
			String pattern = (String) codePatterns.get(i);
			int index = validationDesc.indexOf(pattern);
			if (index != -1)
				return index;
		}
		return -1;
	}

	/**
	 * subFieldName1 serves only as an existence check; the validations are keyed by subFieldName
	 * as passed. The first loop decides for the whole table whether column 1 holds short names,
	 * and the second loop adds the codes.
	 */
	private void createCodeValidation(List codeList, SwiftField swiftField, String subFieldName, String[] options,
			String[] qualifiers, String notNullField, String errorCode, String validationDesc)
	{
		if (subFieldName == null)
			return;

		String subFieldName1 = getActualSubFieldName(swiftField, subFieldName);
		if (subFieldName1 == null)
			return;
		SwiftFieldDef swiftFieldDef = swiftField.getSwiftFieldInstance().getSwiftFieldDef();
		SwiftFieldValidation validations = swiftFieldDef.getValidations();
		SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
		if (hasOptions(options, swiftField, subFieldName))
		{
			SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.CODE);
			validation.setErrorCode(errorCode);
			validation.setOptions(options);
			validation.setQualifiers(qualifiers);
			validation.setComment(validationDesc);
			validation.setNullField(notNullField);

			CodeValidationPattern validationPattern = (CodeValidationPattern) validation.getValidationPattern();

			// A single-cell row, or any column-1 text longer than four words, makes column 1 a
			// description for every row. "Delivery Against Payment" has three words and stays a
			// name.
			boolean secondColumnIsDetName = true;
			for (int j = 0; j < codeList.size(); j++)
			{
				List codeRow = (List) codeList.get(j);
				if (codeRow.size() > 1)
				{
					String detailedName = (String) codeRow.get(1);
					if (coundWords(detailedName) > 4)
						secondColumnIsDetName = false;
					if (codeRow.size() > 2)
					{
					}
				}
				else
					secondColumnIsDetName = false;
			}

			for (int j = 0; j < codeList.size(); j++)
			{
				List codeRow = (List) codeList.get(j);
				String code = (String) codeRow.get(0);

				String detailedName = "";
				if (codeRow.size() > 1)
				{
					detailedName = (String) codeRow.get(1);
				}
				
				String desc = "";
				if (codeRow.size() > 2)
				{
					desc = (String) codeRow.get(2);
				}
				// Column 1 moves into the description only when column 2 is empty.
				if (desc.length() == 0 && !secondColumnIsDetName)
				{
					desc = detailedName;
					detailedName = "";
				}
				// Rows whose code cell mentions "usage rules" carry notes, not codes, and are
				// skipped.
				if (code.indexOf("usage rules") == -1)
				{
					validationPattern.addCode(code, detailedName, desc);
				}
			}
		}
	}

	/**
	 * Options named in the text win. Otherwise the options of the given qualifiers that contain
	 * the subfield are used.
	 */
	private String[] guessOptions(String validationDesc, SwiftField swiftField, String[] qualifiers,
			String subFieldName)
	{
		String[] options = extractFormatOption(validationDesc);
		if (options.length == 0)
		{
			options = getOptionsWithSubField(swiftField, qualifiers, subFieldName);
		}
		return options;
	}

	/**
	 * Returns null when the text has no "is not present", or when the extracted name does not
	 * resolve.
	 */
	private String guessNotNullField(String validationDesc, SwiftField swiftField)
	{
		String notNullField = extractNotNullField(validationDesc);
		if (notNullField != null)
		{
			notNullField = getActualSubFieldName(swiftField, notNullField);
		}
		return notNullField;
	}

	/**
	 * For "If Qualifier is QQQB or QQQA and ...", extractQualifiers gives [QQQB, QQQA], and those
	 * are used. Otherwise any qualifiers after "except" are removed from all the qualifiers that
	 * have the subfield. With neither, all of them are returned.
	 */
	private String[] guessQualifiers(String validationDesc, SwiftField swiftField, String subFieldName)
	{
		String[] matchQualifiers = extractQualifiers(validationDesc);
		String[] exceptQualifiers = exceptQualifier(validationDesc);
		String[] allQualifiers = getQualifiersWithSubField(swiftField, subFieldName);
		String[] toRet = allQualifiers;
		if (matchQualifiers.length > 0)
			toRet = matchQualifiers;
		else if (exceptQualifiers.length > 0)
		{
			List all = new ArrayList(Arrays.asList(allQualifiers));
			all.removeAll(Arrays.asList(exceptQualifiers));
			toRet = (String[]) all.toArray(new String[all.size()]);
		}
		return toRet;
	}

	/**
	 * Splits on single spaces, so repeated spaces count extra words and an empty string counts as
	 * one word.
	 */
	private int coundWords(String detailedName)
	{
		return detailedName.split(" ").length;
	}

	/**
	 * Handles each paragraph after the rules heading, and the first phrase test that matches wins,
	 * so the order of the branches matters. The HHMMSS test must come before HHMM, because "valid
	 * time expressed as HHMM" is also part of the HHMMSS text. For the same reason the "UTC
	 * Indicator" sign rule is caught before the general "must not be used when" test.
	 */
	private void handleNVR(SwiftField swiftField, Element bodyElm)
	{
		Element nvrTag = SpecHelper.getSingleChildElementWithAttrib(bodyElm, "h4", "class", "fldvalrls");
		if (nvrTag != null)
		{
			SwiftFieldDef swiftFieldDef = swiftField.getSwiftFieldInstance().getSwiftFieldDef();
			SwiftFieldValidation validations = swiftFieldDef.getValidations();
			List paraElements = SpecHelper.getNextParas(nvrTag);
			for (int i = 0; i < paraElements.size(); i++)
			{
				Element element = (Element) paraElements.get(i);
				String text = SpecHelper.getElementTextWithInner(element, true).trim();
				boolean notHandled = false;
				// The subfield name is the text before "must be", and there may be several names
				// joined by "and" or commas.
				if (text.indexOf("valid ISO 4217") != -1 || text.indexOf("valid ISO4217") != -1)
				{
					String subFieldNameStr = StringUtils.leftStr(text, "must be").trim();
					String[] subFieldNames = getActualSubFieldNames(swiftField, subFieldNameStr);
					createCurrencyCodeValidation(swiftField, subFieldNames, validations, text);
				}
				else if (text.indexOf("must be a valid ISO country code") != -1)
				{
					String subFieldNameStr = StringUtils.leftStr(text, "must be a valid ISO country code").trim();
					String[] subFieldNames = getActualSubFieldNames(swiftField, subFieldNameStr);
					createCountryCodeValidation(swiftField, subFieldNames, validations, text);
				}
				else if (text.indexOf("must contain a valid ISO country code") != -1)
				{
					String subFieldNameStr = StringUtils.leftStr(text, "must contain a valid ISO country code")
							.trim();
					String[] subFieldNames = getActualSubFieldNames(swiftField, subFieldNameStr);
					createCountryCodeValidation(swiftField, subFieldNames, validations, text);
				}
				else if (text.indexOf("must not start or end with a slash") != -1)
				{
					String fieldNameStr = StringUtils.leftStr(text, "must not start or end with a slash").trim();
					List names = splitFieldNames(fieldNameStr);
					for (int j = 0; j < names.size(); j++)
					{
						String nameWithOption = (String) names.get(j);
						String subFieldName = nameWithOption;
						String formatOption = null;
						int bracIndex = nameWithOption.indexOf('(');
						if (bracIndex != -1)
						{
							subFieldName = StringUtils.leftStr(nameWithOption, "(").trim();
							formatOption = StringUtils.leftStr(StringUtils.rightStr(nameWithOption, "("), ")");
							formatOption = StringUtils.rightStr(formatOption, "ption").trim();
						}
						if (subFieldName.equalsIgnoreCase("This field"))
						{
							subFieldName = getOnlyField(swiftField);
						}
						subFieldName = getActualSubFieldName(swiftField, subFieldName);
						String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
						String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
						if (formatOption != null)
							options = new String[]
							{ formatOption };
						if (hasOptions(options, swiftField, subFieldName))
						{
							SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
							SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.T26);
							validation.setErrorCode("T26");
							validation.setOptions(options);
							validation.setQualifiers(qualifiers);
							validation.setComment(text);
						}
					}
				}
				else if (text.indexOf("must be a SWIFT registered address") != -1
						|| text.indexOf("must be a registered BIC") != -1
						|| text.indexOf("BIC must be a BEI") != -1)
				{
					// The subfield is the first of "BIC/BEI", "BIC", "BEI" or "Identifier Code"
					// that resolves. When the text gives no error code, the default list string is
					// used.
					String errorCode = getErrorCode(text, "T27, T28, T29, T45");
					String subFieldName = getActualSubFieldName(swiftField, "BIC/BEI", "BIC", "BEI", "Identifier Code");
					String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
					String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
					if (hasOptions(options, swiftField, subFieldName))
					{
						SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
						SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.BIC);
						validation.setErrorCode(errorCode);
						validation.setOptions(options);
						validation.setQualifiers(qualifiers);
						validation.setComment(text);
					}
				}
				else if (text.indexOf("must not be a BEI") != -1)
				{
					String subFieldName = getActualSubFieldName(swiftField, "BIC/BEI", "BIC", "BEI", "Identifier Code");
					// Unlike the BIC rule above, qualifiers are read from the text, and the
					// options are narrowed to those the qualifiers allow.
					String[] qualifiers = guessQualifiers(text, swiftField, subFieldName);
					String[] options = getOptionsWithSubField(swiftField, qualifiers, subFieldName);
					if (hasOptions(options, swiftField, subFieldName))
					{
						SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
						SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.BIC_NO_BEI);
						validation.setErrorCode("C05");
						validation.setOptions(options);
						validation.setQualifiers(qualifiers);
						validation.setComment(text);
					}
				}
				else if (text.indexOf("must be a valid date expressed as YYYYMMDD") != -1)
				{
					String subFieldNameStr = StringUtils.leftStr(text, "must be a valid date expressed as YYYYMMDD")
							.trim();
					// The last argument is a java.text date pattern, so the spec's YYYYMMDD is
					// written as yyyyMMdd.
					addDateValidation(text, swiftField, subFieldNameStr, validations, text, "T50", "yyyyMMdd");
				}
				else if (text.indexOf("must be valid dates expressed as YYYYMMDD") != -1)
				{
					String subFieldNameStr = StringUtils.leftStr(text, "must be valid dates expressed as YYYYMMDD")
							.trim();
					addDateValidation(text, swiftField, subFieldNameStr, validations, text, "T50", "yyyyMMdd");
				}
				else if (text.indexOf("valid date expressed as YYMMDD") != -1)
				{
					// The subfield is the text before the first "must", further cut after its last
					// comma by addDateValidation.
					String subFieldNameStr = StringUtils.leftStr(text, "must").trim();
					addDateValidation(text, swiftField, subFieldNameStr, validations, text, "T50", "yyMMdd");
				}
				else if (text.indexOf("must be valid dates expressed as YYMMDD") != -1)
				{
					String subFieldNameStr = StringUtils.leftStr(text, "must").trim();
					addDateValidation(text, swiftField, subFieldNameStr, validations, text, "T50", "yyMMdd");
				}
				else if (text.indexOf("valid time expressed as HHMMSS") != -1)
				{
					String subFieldNameStr = StringUtils.leftStr(text,"must").trim();
					addDateValidation(text, swiftField, subFieldNameStr, validations, text, "T38", "HHmmss");
				}
				else if (text.indexOf("valid time expressed as HHMM") != -1)
				{
					String subFieldNameStr = StringUtils.leftStr(text, "must be").trim();
					addDateValidation(text, swiftField, subFieldNameStr, validations, text, "T38", "HHmm");
				}
				else if (text.indexOf("Time offset is expressed as") != -1)
				{
					// The rule goes to whichever of "Time offset" or "Offset" resolves first.
					String subFieldName = getActualSubFieldName(swiftField, "Time offset", "Offset");
					String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
					String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
					if (hasOptions(options, swiftField, subFieldName))
					{
						SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
						SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.TIME_OFFSET);
						validation.setErrorCode("T16");
						validation.setOptions(options);
						validation.setQualifiers(qualifiers);
						validation.setComment(text);
					}
				}
				else if (text.indexOf("UTC Indicator must be a valid time") != -1)
				{
					String subFieldName = getActualSubFieldName(swiftField, "UTC Indicator");
					String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
					String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
					if (hasOptions(options, swiftField, subFieldName))
					{
						SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
						SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.UTC_OFFSET);
						validation.setErrorCode("T39");
						validation.setOptions(options);
						validation.setQualifiers(qualifiers);
						validation.setComment(text);
					}
				}
				else if (text.indexOf("Sign must not be used when UTC Indicator") != -1)
				{
					String subFieldName = getActualSubFieldName(swiftField, "UTC Indicator");
					String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
					String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
					if (hasOptions(options, swiftField, subFieldName))
					{
						SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
						SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.UTC_SIGN);
						validation.setErrorCode("T14");
						validation.setOptions(options);
						validation.setQualifiers(qualifiers);
						validation.setComment(text);
					}
				}
				else if (text.indexOf("The number of digits following the comma") != -1)
				{
					// The subfield is the single word before "must contain", so text without "must
					// contain" makes substring throw. Text saying "specified in field" adds no
					// validation but is still logged as handled.
					String subFieldName = getPreviousWord(text, text.indexOf("must contain"));
					if (text.indexOf("specified in field") == -1)
					{
						subFieldName = getActualSubFieldName(swiftField, subFieldName);
						String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
						String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
						if (hasOptions(options, swiftField, subFieldName))
						{
							SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
							SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.DECIMAL);
							validation.setErrorCode("C03");
							validation.setOptions(options);
							validation.setQualifiers(qualifiers);
							// Keeps the comment from the rule phrase onward and drops any lead-in
							// before it.
							validation.setComment(text.substring(text.indexOf("The number of digits following the comma")));
							DecimalValidationPattern validationPattern = (DecimalValidationPattern) validation
									.getValidationPattern();
							// The currency subfield is stored on the pattern, and if none resolves
							// an error is logged.
							String curFieldName = getActualSubFieldName(swiftField, "Currency_Code", "Currency");
							if (curFieldName != null)
								validationPattern.setCurrencyField(curFieldName);
							else
								log.error("    Missing Currency Code field in " + text);
						}
					}
				}
				else if (text.indexOf("must not be zero") != -1)
				{
					// "When Sign is present, Quantity must not be zero" gives "Quantity".
					String subFieldName = StringUtils.rightStr(StringUtils.leftStr(text, "must not be zero"),
							"When Sign is present,").trim();
					subFieldName = getActualSubFieldName(swiftField, subFieldName);
					addT14SignValidation(swiftField, subFieldName, validations, text);
				}
				else if (text.indexOf("must not be used when") != -1)
				{
					// "Sign must not be used when Rate is equal to zero" gives "Rate".
					String subFieldName = StringUtils.leftStr(StringUtils.rightStr(text, "must not be used when"),
							"is equal to").trim();
					subFieldName = getActualSubFieldName(swiftField, subFieldName);
					addT14SignValidation(swiftField, subFieldName, validations, text);
				}
				else if (text.indexOf("must not be used if") != -1)
				{
					String subFieldName = StringUtils
							.leftStr(StringUtils.rightStr(text, "must not be used if"), "is zero").trim();
					subFieldName = getActualSubFieldName(swiftField, subFieldName);
					addT14SignValidation(swiftField, subFieldName, validations, text);
				}
				else if (text.indexOf("must not be present when") != -1)
				{
					String v = StringUtils.rightStr(text, "must not be present when");
					// "is '0'" is tried first. When that yields an empty name, the name is taken
					// up to "is zero" instead.
					String subFieldName = StringUtils.leftStrExact(v, "is '0'").trim();
					if (StringUtils.isEmpty(subFieldName))
						subFieldName = StringUtils.leftStr(v, "is zero").trim();
					subFieldName = getActualSubFieldName(swiftField, subFieldName);

					addT14SignValidation(swiftField, subFieldName, validations, text);
				}
				else if (text.indexOf("Sign is either") != -1)
				{
					// Uses the literal name "Sign" without resolving it, and adds the validation
					// without the hasOptions check, so the codes "+" and "-" are always recorded.
					String subFieldName = "Sign";
					SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
					SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.CODE);
					String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
					String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
					validation.setErrorCode("T15");
					validation.setOptions(options);
					validation.setQualifiers(qualifiers);
					validation.setComment(text);
					CodeValidationPattern validationPattern = (CodeValidationPattern) validation.getValidationPattern();
					validationPattern.addCode("+", "", "");
					validationPattern.addCode("-", "", "");
				}
				else
				{
					notHandled = true;
				}

				// Non-empty paragraphs that match no phrase are only logged, at debug level.
				if (notHandled)
				{
					if (text.trim().length() > 0)
					{
						log.debug("    [Ignore NVR] " + text);
					}
				}
				else
					log.debug("    [NVR] " + text);
			}
		}
	}

	/**
	 * Adds one currency validation for each name that has options, and names without options are
	 * skipped.
	 */
	private void createCurrencyCodeValidation(SwiftField swiftField, String[] subFieldNames,
			SwiftFieldValidation validations, String text)
	{
		if (subFieldNames.length > 0)
		{
			for (int j = 0; j < subFieldNames.length; j++)
			{
				String subFieldName = subFieldNames[j];
				String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
				String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
				if (hasOptions(options, swiftField, subFieldName))
				{
					SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
					SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.CURRENCY_CODE);
					validation.setErrorCode("T52");
					validation.setOptions(options);
					validation.setQualifiers(qualifiers);
					validation.setComment(text);
				}
			}

			return;
		}
	}

	private void createCountryCodeValidation(SwiftField swiftField, String[] subFieldNames,
			SwiftFieldValidation validations, String text)
	{
		for (int i = 0; i < subFieldNames.length; i++)
		{
			String subFieldName = subFieldNames[i];
			String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
			String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
			if (hasOptions(options, swiftField, subFieldName))
			{
				SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
				SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.COUNTRY_CODE);
				validation.setErrorCode("T73");
				validation.setOptions(options);
				validation.setQualifiers(qualifiers);
				validation.setComment(text);
			}
		}
	}

	/**
	 * Needs a subfield that resolves from "Sign". When there is none, it logs an error and adds
	 * nothing, and the name it finds is stored on the T14 pattern.
	 */
	private void addT14SignValidation(SwiftField swiftField, String subFieldName, SwiftFieldValidation validations,
			String text)
	{
		String[] options = getAllOptionsWithSubField(swiftField, subFieldName);
		String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
		String signFieldName = getActualSubFieldName(swiftField, "Sign");
		if (signFieldName == null)
		{
			log.error("    [Missing sign field]");
			return;
		}

		if (hasOptions(options, swiftField, subFieldName))
		{
			SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
			SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.T14);
			validation.setErrorCode("T14");
			validation.setOptions(options);
			validation.setQualifiers(qualifiers);
			validation.setComment(text);

			T14ValidationPattern t14ValidationPattern = (T14ValidationPattern) validation.getValidationPattern();
			t14ValidationPattern.setSignField(signFieldName);

		}
	}

	/**
	 * Keeps only the text after the last comma and strips leading common words before resolving.
	 * Every caller passes the paragraph as both validationDesc and text.
	 */
	private void addDateValidation(String validationDesc,SwiftField swiftField, String subFieldNameStr,
			SwiftFieldValidation validations, String text, String err, String format)
	{
		subFieldNameStr = StringUtils.lastRightStr(subFieldNameStr, ",").trim();
		subFieldNameStr = removeCommonWordsFromFieldName(subFieldNameStr);
		String[] subFieldNames = getActualSubFieldNames(swiftField, subFieldNameStr);

		for (int i = 0; i < subFieldNames.length; i++)
		{
			String subFieldName = subFieldNames[i];
			String[] qualifiers = getQualifiersWithSubField(swiftField, subFieldName);
			String[] options = guessOptions(validationDesc, swiftField, qualifiers, subFieldName);
			if (hasOptions(options, swiftField, subFieldName))
			{
				SwiftSubFieldValidations fldVals = getSubFieldValidations(validations, subFieldName);
				SwiftSubFieldValidation validation = fldVals.addValidation(SubFieldValidationType.DATE);
				validation.setErrorCode(err);
				validation.setOptions(options);
				validation.setQualifiers(qualifiers);
				validation.setComment(text);
				DateValidationPattern dateValidationPattern = (DateValidationPattern) validation
						.getValidationPattern();
				dateValidationPattern.setFormat(format);
			}

		}
	}

	public static String[] extractQualifiers(String input)
	{
		String MATCH_STR = "qualifier is";
		return extractQualifiers(input, MATCH_STR);
	}

	/**
	 * The match string must be lowercase, because it is searched in the lowercased input.
	 * Collecting stops at the first word that is not "or" and is not four uppercase characters.
	 */
	public static String[] extractQualifiers(String input, String MATCH_STR)
	{
		String lower = input.toLowerCase();

		int index = lower.indexOf(MATCH_STR);
		if (index != -1)
		{
			List qualifiers = new ArrayList();
			String rightStr = input.substring(index + MATCH_STR.length()).trim();
			String[] strings = getWords(rightStr);
			for (int i = 0; i < strings.length; i++)
			{
				String string = strings[i];
				if (string.equalsIgnoreCase("or"))
					continue;
				if (string.length() == 4 && string.toUpperCase().equals(string))
				{
					qualifiers.add(string);
				}
				else
					break;
			}
			return (String[]) qualifiers.toArray(new String[qualifiers.size()]);
		}
		return EMPTY_STRING_ARRAY;
	}

	/**
	 * Splits on whitespace, commas and semicolons, so "QQQB or QQQA, and" gives [QQQB, or, QQQA,
	 * and].
	 */
	private static String[] getWords(String rightStr)
	{
		StringTokenizer stk = new StringTokenizer(rightStr, " \t\n\r\f,;");
		int count = stk.countTokens();
		String[] toRet = new String[count];
		for (int i = 0; i < count; i++)
		{
			toRet[i] = stk.nextToken();
		}
		return toRet;
	}

	/**
	 * The regex needs a comma or space after the qualifier, so "except QQQQ" at the very end of
	 * the text falls through to the "qualifier is not" form.
	 */
	public static String[] exceptQualifier(String input)
	{
		Matcher m = exceptQualifier.matcher(input);
		if (m.find())
		{
			String qualifier = m.group(1);
			return new String[]
			{ qualifier };
		}

		return extractQualifiers(input, "qualifier is not");
	}

	/**
	 * "format option is E or J" gives [E, J]. When that phrase is absent, "In option B, when ..."
	 * gives [B], because words are collected up to the first one that is not a single uppercase
	 * character.
	 */
	public static String[] extractFormatOption(String input)
	{
		String[] options = extractOption(input, "format option is");
		if (options.length == 0)
			options = extractOption(input, "in option");
		return options;
	}

	private static String[] extractOption(String input, String MATCH_STR)
	{
		String lower = input.toLowerCase();

		int index = lower.indexOf(MATCH_STR);
		if (index != -1)
		{
			List options = new ArrayList();
			String rightStr = input.substring(index + MATCH_STR.length()).trim();
			String[] strings = getWords(rightStr);
			for (int i = 0; i < strings.length; i++)
			{
				String string = strings[i];
				if (string.equalsIgnoreCase("or"))
					continue;
				if (string.length() == 1 && string.toUpperCase().equals(string))
				{
					options.add(string);
				}
				else
					break;
			}
			return (String[]) options.toArray(new String[options.size()]);
		}
		return EMPTY_STRING_ARRAY;
	}

	/**
	 * Walks backwards from "is not present" and stops at the first common word. "If Qualifier is
	 * PEND and Data Source Scheme is not present" gives "Data Source Scheme". It returns "" when
	 * the word directly before is a common word, and null when the phrase is absent.
	 */
	public static String extractNotNullField(String input)
	{
		String lower = input.toLowerCase();
		String MATCH_STR = "is not present";
		int index = lower.indexOf(MATCH_STR);
		if (index != -1)
		{
			String leftStr = input.substring(0, index).trim();
			String[] strings = getWords(leftStr);
			String notNullField = "";
			for (int i = strings.length - 1; i >= 0; i--)
			{
				String string = strings[i];
				if (commonWords.contains(string.toLowerCase()))
					break;
				if (notNullField.length() > 0)
				{
					notNullField = string + " " + notNullField;
				}
				else
				{
					notNullField = string;
				}

			}
			return notNullField;
		}
		return null;
	}

	/**
	 * A generic field counts only when its first qualifier section holds exactly one field. A
	 * non-generic field returns its first field even when it has more than one.
	 */
	private String getOnlyField(SwiftField swiftField)
	{
		boolean generic = swiftField.isGeneric();
		DataFormat sectionFormat = swiftField.getSectionFormat();
		if (generic)
		{
			DataFieldSection firstQual = (DataFieldSection) sectionFormat.getField(0);
			DataFormat qFmt = firstQual.getSectionFormat();
			if (qFmt.getFieldCount() != 1)
				return null;
			return qFmt.getField(0).getName();
		}
		else
		{
			if (sectionFormat.getFieldCount() == 0)
			{
				log.error("    [Missing single field] : " + swiftField.getQualifiedName() + " : " + htmlFile);
				return null;
			}
			sectionFormat.getFieldCount();
			String name = sectionFormat.getField(0).getName();
			return name;
		}

	}

	/**
	 * A null name means no options. A name beginning "Curr" is accepted only with explicit
	 * options; other names also pass when the field defines options for them.
	 */
	private boolean hasOptions(String[] options, SwiftField swiftField, String subFieldName)
	{
		if (subFieldName == null)
			return false;
		if (options.length > 0)
			return true;
		if (subFieldName.startsWith("Curr"))
			return false;
		String[] strings = SwiftFieldHelper.getFieldOptions(swiftField, subFieldName);
		if (strings.length > 0)
			return true;
		return false;
	}

	/**
	 * Returns the last space-separated word before position i, so i must not be -1.
	 */
	private String getPreviousWord(String text, int i)
	{
		text = text.substring(0, i).trim();
		int lastSpace = text.lastIndexOf(' ');
		return text.substring(lastSpace + 1);
	}

	/**
	 * Splits on the substring "and" and then on commas, so "Currency, Amount and Date" gives
	 * Currency, Amount and Date. Letters "and" inside a word split it too.
	 */
	private String[] getActualSubFieldNames(SwiftField swiftField, String subFieldName)
	{
		String[] strings;
		if (subFieldName.indexOf("and") != -1 || subFieldName.indexOf(",") != -1)
		{
			List allSplits = new ArrayList();
			String[] firstSplits = subFieldName.split("and");
			for (int i = 0; i < firstSplits.length; i++)
			{
				firstSplits[i] = firstSplits[i].trim();
				String[] secondsplits = firstSplits[i].split(",");
				for (int j = 0; j < secondsplits.length; j++)
				{
					String secondsplit = secondsplits[j];
					allSplits.add(secondsplit.trim());
				}
			}
			strings = (String[]) allSplits.toArray(new String[allSplits.size()]);
		}
		else
		{
			strings = new String[]
			{ subFieldName };
		}

		List toRet = new ArrayList();
		for (int i = 0; i < strings.length; i++)
		{
			String string = strings[i];
			getActualSubFieldNames(swiftField, string, toRet);
		}
		return (String[]) toRet.toArray(new String[toRet.size()]);
	}

	/**
	 * The shared list gathers results across calls, so the missing-subfield error is logged only
	 * while it is still empty.
	 */
	private void getActualSubFieldNames(SwiftField swiftField, String subFieldName, List toRet)
	{
		if (subFieldName.equalsIgnoreCase("This field"))
		{
			subFieldName = getOnlyField(swiftField);
			if (subFieldName == null)
			{
				return;
			}

		}
		getActualSubFieldNames0(swiftField, subFieldName, toRet);
		if (toRet == null || toRet.size() == 0)
		{
			log.error("    [Missing subfield] : " + subFieldName + " : " + htmlFile);
		}
	}

	/**
	 * Takes the first subfield match, or else adds every replacement candidate without checking it
	 * against the field.
	 */
	private void getActualSubFieldNames0(SwiftField swiftField, String subFieldName, List toRet)
	{
		subFieldName = ParsingHelper.fixSpacesInFieldName(subFieldName);
		List list = SwiftFieldHelper.getSubFields(swiftField, subFieldName, true);
		if (list.size() > 0)
		{
			toRet.add(((SwiftSubField) list.get(0)).getName());
		}
		else
		{
			Collection replaceList = getReplacements(swiftField, subFieldName);
			if (replaceList.size() > 0)
			{
				toRet.addAll(replaceList);
			}
		}
	}

	/**
	 * Never returns null, which lets callers test the size directly.
	 */
	private Collection getReplacements(SwiftField swiftField, String subFieldName)
	{
		Collection replaceList = (Collection) replacements.get(subFieldName);
		if (replaceList != null)
		{
			return replaceList;
		}
		return Collections.EMPTY_LIST;

	}

	private String getReplacement(SwiftField swiftField, String subFieldName)
	{
		Collection replaceList = (Collection) replacements.get(subFieldName);
		if (replaceList != null)
		{
			return (String) replaceList.iterator().next();
		}
		return null;
	}

	private String getActualSubFieldName(SwiftField swiftField, String subFieldName)
	{
		if (subFieldName == null)
			return null;
		if (subFieldName.equalsIgnoreCase("This field"))
		{
			subFieldName = getOnlyField(swiftField);
		}
		String toRet = getActualSubFieldName0(swiftField, subFieldName);
		if (toRet == null)
		{
			log.error("    [Missing subfield] : " + subFieldName + " : " + htmlFile);
		}
		return toRet;
	}

	/**
	 * The names are tried in order, and only the first is named in the error log.
	 */
	private String getActualSubFieldName(SwiftField swiftField, String subFieldName1, String subFieldName2)
	{
		String toRet = getActualSubFieldName0(swiftField, subFieldName1);
		if (toRet == null)
			toRet = getActualSubFieldName0(swiftField, subFieldName2);
		if (toRet == null)
			log.error("    [Missing subfield] : " + subFieldName1 + " : " + htmlFile);
		return toRet;
	}

	private String getActualSubFieldName(SwiftField swiftField, String subFieldName1, String subFieldName2,
			String subFieldName3)
	{
		String toRet = getActualSubFieldName0(swiftField, subFieldName1);
		if (toRet == null)
			toRet = getActualSubFieldName0(swiftField, subFieldName2);
		if (toRet == null)
			toRet = getActualSubFieldName0(swiftField, subFieldName3);
		if (toRet == null)
			log.error("    [Missing subfield] : " + subFieldName1 + " : " + htmlFile);
		return toRet;
	}

	private String getActualSubFieldName(SwiftField swiftField, String subFieldName1, String subFieldName2,
			String subFieldName3, String subFieldName4)
	{
		String toRet = getActualSubFieldName0(swiftField, subFieldName1);
		if (toRet == null)
			toRet = getActualSubFieldName0(swiftField, subFieldName2);
		if (toRet == null)
			toRet = getActualSubFieldName0(swiftField, subFieldName3);
		if (toRet == null)
			toRet = getActualSubFieldName0(swiftField, subFieldName4);
		if (toRet == null)
			log.error("    [Missing subfield] : " + subFieldName1 + " : " + htmlFile);
		return toRet;
	}

	/**
	 * On a miss it retries with the first replacement candidate. The recursion ends once a
	 * candidate resolves or has no entry of its own in the table.
	 */
	private String getActualSubFieldName0(SwiftField swiftField, String subFieldName)
	{
		subFieldName = ParsingHelper.fixSpacesInFieldName(subFieldName);
		List list = SwiftFieldHelper.getSubFields(swiftField, subFieldName, true);
		if (list.size() > 0)
		{
			return ((SwiftSubField) list.get(0)).getName();
		}
		else
		{
			String replacement = getReplacement(swiftField, subFieldName);
			if (replacement != null)
				return getActualSubFieldName0(swiftField, replacement);
		}
		return null;
	}

	private String[] getQualifiersWithSubField(SwiftField swiftField, String subFieldName)
	{
		return SwiftFieldHelper.getQualifiers(swiftField, subFieldName, true);
	}

	private String[] getAllOptionsWithSubField(SwiftField swiftField, String subFieldName)
	{
		return SwiftFieldHelper.getFieldOptions(swiftField, subFieldName, true);
	}

	/**
	 * The field's options are narrowed to those allowed by the listed qualifiers. Qualifiers
	 * unknown to the instance add nothing, so a list of unknown qualifiers alone yields an empty
	 * array.
	 */
	private String[] getOptionsWithSubField(SwiftField swiftField, String[] qualifiers, String subFieldName)
	{
		String[] fieldOptions = SwiftFieldHelper.getFieldOptions(swiftField, subFieldName, true);
		if (qualifiers.length > 0)
		{
			List allQualifierOptions = new ArrayList();
			for (int i = 0; i < qualifiers.length; i++)
			{
				String qualifier = qualifiers[i];
				SwiftFieldQualifierDef fieldQualifierDef = swiftField.getSwiftFieldInstance().getQualifier(qualifier);
				if (fieldQualifierDef != null)
				{
					String[] options = fieldQualifierDef.getOptions();
					allQualifierOptions.addAll(Arrays.asList(options));
				}
			}
			List allOptions = new ArrayList(Arrays.asList(fieldOptions));
			allOptions.retainAll(allQualifierOptions);
			fieldOptions = (String[]) allOptions.toArray(new String[allOptions.size()]);
			return fieldOptions;
		}

		return fieldOptions;
	}

	/**
	 * Splits on commas and then on "and", trimming each piece. "Account (option B) and Reference"
	 * gives "Account (option B)" and "Reference".
	 */
	private List splitFieldNames(String fieldNameStr)
	{
		List toRet = new ArrayList();
		String[] names = StringUtils.split(fieldNameStr, ",");
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i];

			int andIndex = name.indexOf("and");
			if (andIndex != -1)
			{
				String[] andStrings = StringUtils.split(name, "and");
				for (int j = 0; j < andStrings.length; j++)
				{
					String andString = andStrings[j];
					toRet.add(andString.trim());
				}
			}
			else
				toRet.add(name.trim());
		}
		return toRet;
	}

	/**
	 * Creates the holder on first use and always stores it back, so validations added through the
	 * returned object stay with the field definition.
	 */
	private SwiftSubFieldValidations getSubFieldValidations(SwiftFieldValidation validation, String fieldName)
	{
		SwiftSubFieldValidations fieldValidations = validation.getSubFieldValidations(fieldName);
		if (fieldValidations == null)
		{
			fieldValidations = new SwiftSubFieldValidations(fieldName);
		}
		validation.setSubFieldValidations(fieldName, fieldValidations);
		return fieldValidations;
	}

	/**
	 * An ins child becomes the root first. An inserted div inside that root replaces it only when
	 * isDivNearTop accepts it.
	 */
	private Element skipToInsertTag(Element bodyElm)
	{
		Element insElm = XMLUtils.getSingleChildElement(bodyElm, "ins");
		if (insElm != null)
			bodyElm = insElm;

		Element divElm = XMLUtils.getSingleChildElementWithAttrib(bodyElm, "div", "class", "inserted");
		if (divElm == null)
			return bodyElm;
		if (isDivNearTop(divElm))
			return divElm;
		return bodyElm;

	}

	private boolean isDivNearTop(Element divElm)
	{
		Node parentNode = divElm.getParentNode();
		NodeList list = parentNode.getChildNodes();
		for (int i = 0; i < list.getLength(); i++)
		{
			if (list.item(i) == divElm)
			{
				if (i < NEAR_TOP)
					return true;
				return false;
			}
		}
		return false;
	}

	/**
	 * For message "X" and tag "20C" the key is "X.20C", and the result is null when the key is
	 * absent.
	 */
	static String getPreferredSubFieldname(String message, String fieldTag)
	{
		return singleSubFieldNames.getProperty(message + "." + fieldTag);
	}

	/**
	 * Runs the phrase extractors on sample sentences and prints what each finds. It needs no page
	 * or instance.
	 */
	public static void cmtmain(String[] args)
	{
		test("subfield must contain one of the following codes");
		test("If Qualifier is QQQQ and subfieldX is not present, subfieldY must contain one of the following codes");
		test("If subfieldX is not present and Qualifier is QQQQ, subfieldY must contain one of the following codes");
		test("When subfieldX is not present, subfieldY must contain one of the following codes");
		test("For all qualifiers except QQQQ, subfield must contain one of the following codes");
		test("If Qualifier is QQQB or QQQA and subfieldX is not present, subfieldY must contain one of the following codes");

		test("If format option is option and if Qualifier is QQQQ, subfield must contain one of the following codes");
		test("If Qualifier is PEND and Data Source Scheme is not present, Reason Code must contain one of the following codes (Error code(s): K24):    ");
		test("In option B, when Data Source Scheme is not present, Date Code must contain one of the following codes (Error code(s): K98):");
		test("If Qualifier is OSTA and Data Source Scheme is not present, Indicator must contain one of the following codes(Error code(s): K22):");
		test("If Qualifier is GRSS and format option is K, then the Rate Type Code must contain one of the following codes (Error code(s): K92):");
		test("In option B, when Data Source Scheme is not present, Account Type Code must contain one of  the following codes (Error code(s): K97):]");
		test("If qualifier is TRAD, when Data Source Scheme is not present, Place Code must contain one of the following codes (Error code(s): K94):");
		test("In option B, when Data Source Scheme is not present, Place Code must contain one of the following codes (Error code(s): K94):");
		test("If Qualifier is TAXC and format option is E or J, Rate Type Code must contain one of the following codes (Error code(s): K92):");
		test("If Qualifier is ACCW or PAYE, the BIC must not be a BEI. Please refer to the latest version of the BIC Directory - Corporations for more information about BEIs. This error code applies to all types of BICs referenced in a FIN message including SWIFT BICs, non-SWIFT BICs, Masters, Synonyms, Live destinations and Test & Training destinations (Error code(s): C05) .");
	}

	private static void test(String s)
	{
		// Also replaces lowercase "when", which normalizeNVR leaves alone.
		String s2 = normalizeNVR(s);
		s2 = StringUtils.replace(s2, "when", "if");
		System.out.println("Input            :" + s);
		System.out.println("  NotNull        :" + SwiftFieldSpec.extractNotNullField(s2));
		System.out.println("  Qualifier      :" + Arrays.asList(SwiftFieldSpec.extractQualifiers(s2)));
		System.out.println("  Ex Qualifier   :" + Arrays.asList(SwiftFieldSpec.exceptQualifier(s2)));
		System.out.println("  Format options :" + Arrays.asList(SwiftFieldSpec.extractFormatOption(s2)));
	}

	/**
	 * Returns the third capture group of the first match, so the regex must define at least three
	 * groups, and null when nothing matches.
	 */
	static String extract(String regex, String input)
	{
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(input);
		if (m.find())
		{
			return m.group(3);
		}
		return null;
	}
}
