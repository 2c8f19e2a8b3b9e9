/*
 * Renders one or more ValidationRules sets over a message's data format as an HTML message
 * implementation guide. The output is a message header table followed by summary, detail and
 * code-list sections, and each section is written only when isVisible reports its table name.
 * Before anything is written, every rule set that has rules is validated against its message
 * structure with the messages discarded, and only then do the tables read each field's applied
 * rules. ValidationDataFormatHTML builds the columns and writes the tables, while
 * DataFormatValidationTableDecorator supplies each field's cell values by indexing the rule-set
 * array by column position. The migOptions object is handed by reference to every helper built
 * after it is set, so writeHTMLFragment replaces it before writing.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FacetSupport;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.config.ReportConfiguration;
import com.ixnodor.transform.design.config.ReportTableConfiguration;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.html.renderer.CartridgeDataFormatTableDecorator;
import com.ixnodor.transform.design.serial.html.renderer.PlatformTypeProvider;
import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.io.NullOutputStream;
import com.ixnodor.transform.lang.ObjectUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.SequencedHashSet;
import com.ixnodor.transform.util.StringUtils;
import com.volante.util.html.Decorator;
import com.volante.util.html.HTMLTable;
import com.volante.util.html.LinkGenerator;
import com.volante.util.html.PageContext;
import com.volante.util.html.TableColumn;
import com.volante.util.html.TableColumnCreator;
import com.volante.util.html.TableDecorator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValidationRulesMIG extends DesignElementHTML {
	public static final String NOT_USED = "NU";
	public static final String NOT_ALLOWED = "NA";
	/**
	 * Presence text given to an optional field with no rule-based presence whose parent section is
	 * a choice.
	 */
	public static final String XOR = "xor";
	public static final String REQUIRED = "R";
	public static final String TICK = "\u221A";

	public static final String CODE_LISTS = "Code Lists";

	/**
	 * Shared with each ValidationDataFormatHTML and decorator built from this instance, so the
	 * hide-unused flag set here decides whether unused rows are HIDDEN or COLLAPSED.
	 */
	private MIGOptions migOptions = new MIGOptions(); 

	protected LinkGenerator createLinkGenerator() {
		return new MIGLinkGenerator();
	}

	/**
	 * Each fragment starts from fresh options with hide-unused on, so rows ruled NotUsed or
	 * NotAllowed, directly or through an ancestor, are HIDDEN. The element must be a
	 * ValidationRules, or the cast throws.
	 */
	public void writeHTMLFragment(IDesignElement elm, PageContext pw, SerializationContext cxt)
			throws SerialException {
		migOptions = new MIGOptions();
		migOptions.setHideUnused(true);
		writeValidationRules((ValidationRules) elm, pw, cxt);
	}

	/**
	 * The three table names given here are the same names that writeMIGDetails and
	 * getSummaryColumns pass to isVisible.
	 */
	public ReportConfiguration computeReportConfiguration() {
		ReportConfiguration config = new ReportConfiguration(getReportName());
		config.addItem(prepareSummaryTableConfiguration());
		config.addItem(prepareDetailTableConfiguration());
		config.addItem(prepareCodeListTableConfiguration());
		return config;
	}

 	public ReportTableConfiguration prepareSummaryTableConfiguration() {
		// A null rule array makes getSummaryColumns add a single generic Presence column instead
		// of one column per rule set.
		ValidationDataFormatHTML validationDataFormatHTML = new ValidationDataFormatHTML(null, migOptions);
		return toTableConfiguration("Summary Table", validationDataFormatHTML.prepareSummaryColumns());
	}

	public ReportTableConfiguration prepareDetailTableConfiguration() {
		ValidationDataFormatHTML validationDataFormatHTML = new ValidationDataFormatHTML(null, migOptions);
		return toTableConfiguration("Details Table", validationDataFormatHTML.prepareDetailColumns());
	}

	public ReportTableConfiguration prepareCodeListTableConfiguration() {
		ValidationDataFormatHTML validationDataFormatHTML = new ValidationDataFormatHTML(null, migOptions);
		return toTableConfiguration("Code Lists", validationDataFormatHTML.prepareCodeListColumns());
	}

	/**
	 * Every set is validated first, but the message name and the rendered data format come only
	 * from the first set. The other sets contribute only presence columns and condition text, and
	 * an empty array fails on elm[0].
	 */
	public void writeValidationRules(ValidationRules[] elm, PageContext pageCxt, SerializationContext cxt)
			throws SerialException {
		try {
			applyValidations(elm);
			isHTML(pageCxt);

			String messageName = ValidationDataFormatHTML.getMessageName(elm[0]);
			ValidationDataFormatHTML validationDataFormatHTML = new ValidationDataFormatHTML(elm, migOptions);

			writeMIGDetails(elm[0].getDataFormat(), pageCxt, messageName, validationDataFormatHTML, cxt);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void applyValidations(ValidationRules[] elm) {
		// Apply validation
		for (int i = 0; i < elm.length; i++) {
			ValidationRules validationRules = elm[i];
			applyValidations(validationRules);
		}
	}

	/**
	 * Sets with no rules are skipped. The listener writes both of its outputs to a PrintWriter
	 * over a NullOutputStream, so every validation message is discarded.
	 */
	private void applyValidations(ValidationRules validationRules) {
		// Apply validations
		if (validationRules.getAllValidationRules().size() > 0) {
			PrintWriter dummyWriter = new PrintWriter(new NullOutputStream());
			validationRules.validate(ValidationDataFormatHTML.getMessageStructure(validationRules),
					new ValidationMessageListenerImpl(validationRules, dummyWriter, dummyWriter));
		}
	}

	/**
	 * Wrapping the set in a one-element array sends the decorator down its single-set paths; for
	 * example, getCondition returns set 0's text unprefixed.
	 */
	public void writeValidationRules(ValidationRules elm, PageContext pageCxt, SerializationContext cxt)
			throws SerialException {
		try {
			applyValidations(elm);

			ValidationDataFormatHTML validationDataFormatHTML = new ValidationDataFormatHTML(new ValidationRules[] { elm },
					migOptions);
			writeMIGDetails(elm.getDataFormat(), pageCxt, ValidationDataFormatHTML.getMessageName(elm),
					validationDataFormatHTML, cxt);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sections are numbered by visibility: the message header is always 1, and a hidden section
	 * uses no number. For example, with the summary hidden, Details is 2 and Code Lists is 3. The
	 * report name is set and init(cxt) is called on the helper before any table is written.
	 */
	public void writeMIGDetails(DataFormat elm, PageContext pageCxt, String title,
			ValidationDataFormatHTML validationDataFormatHTML, SerializationContext cxt)
			throws SerialException, IOException {
		// The message is resolved through a FieldsFormat parent when there is one, otherwise from
		// the format's own parent.
		IMessage message = ValidationDataFormatHTML.getMessage(elm);
		String standardDetailedName = message.getStandardDetailedName();

		int index = 1;
		validationDataFormatHTML.setReportName(getReportName());
		validationDataFormatHTML.init(cxt);

		pageCxt.println("<h1 id='Message'>" + (index++) + ".  Message </h1>");

		pageCxt.println("<table>");
		{
			pageCxt.println("<tr>");
			pageCxt.println("<td><p class='paratext'>Standard:</p></td>");
			pageCxt.println("<td><p class='paratext'>" + message.getStandard() + "</p></td>");
			pageCxt.println("</tr>");

			pageCxt.println("<tr>");
			pageCxt.println("<td><p class='paratext'>Name:</p></td>");
			pageCxt.println("<td><p class='paratext'>" + message.getStandardName() + "</p></td>");
			pageCxt.println("</tr>");

			// The Detailed Name row is written only when that name is non-empty.
			if (StringUtils.isNotEmpty(standardDetailedName)) {
				pageCxt.println("<tr>");
				pageCxt.println("<td><p class='paratext'>Detailed Name:</p></td>");
				pageCxt.println("<td><p class='paratext'>" + standardDetailedName + "</p></td>");
				pageCxt.println("</tr>");
			}

			pageCxt.println("<tr>");
			pageCxt.println("<td><p class='paratext'>Description:</p></td>");
			pageCxt.println("<td><p class='paratext'>" + message.getDescription() + "</p></td>");
			pageCxt.println("</tr>");
		}
		pageCxt.println("</table>");

		if (isVisible("Summary Table")) {
			pageCxt.println("<h1 id='MessageStructure'>" + (index++) + ".  Message Implementation Guide</h1>");
			pageCxt.println("<p class='paratext'>This section contains the " + standardDetailedName
					+ " implementation guide, the structure and presence of all contained elements, their cardinality, and special instructions.</p>");
			validationDataFormatHTML.writeDataFormatTable(elm, pageCxt, title, cxt);
		}

		if (isVisible("Details Table")) {
			pageCxt.println("<h1 id='MessageDetails'>" + (index++) + ".  Detailed </h1>");
			pageCxt.println("<p class='paratext'>This section contains the details for elements in " + standardDetailedName + ".</p>");
			validationDataFormatHTML.writeDataFormatDetails(elm, pageCxt, cxt);
		}

		if (isVisible("Code Lists")) {
			// The index is used before it is incremented because writeCodeListDetails numbers
			// subsections from it, for example 3.1 and 3.2.
			pageCxt.println("<h1 id='CodeList'>" + index + ". Code Lists</h1>");
			pageCxt.println("<p class='paratext'>This section explains the code lists used by the message.</p>");
			validationDataFormatHTML.writeCodeListDetails(elm, pageCxt, index, cxt);
			index++;
		}
	}

	/**
	 * Each row's object is a DataField reached through getObject. An index i passed to the getters
	 * is the position of a rule set in validationRules, which matches the presence{i} column
	 * created for that set in getSummaryColumns.
	 */
	public static class DataFormatValidationTableDecorator extends CartridgeDataFormatTableDecorator {
		ValidationRules[] validationRules;
		private MIGOptions migOptions;
		boolean useDetailedName;

		public DataFormatValidationTableDecorator(ValidationRules[] validationRules, MIGOptions migOptions) {
			this.validationRules = validationRules;
			this.migOptions = migOptions;
			// Only the first set decides whether detailed names are shown, even when several sets
			// are rendered.
			useDetailedName = ValidationDataFormatHTML.shouldUseDetailedName(validationRules[0]);
		}

		/**
		 * Only set 0's NotUsed or NotAllowed result can hide a row, and any later set without such
		 * a rule on the field or its ancestors forces NORMAL. For example, if set 0 marks a
		 * section NotUsed and set 1 has no such rule, the row is NORMAL. If both mark it, the row
		 * is HIDDEN with hide-unused on, otherwise COLLAPSED.
		 */
		protected Object getElementState(DataField dataField) {
			ValidationType notValidation = null;

			for (int i = 0; i < validationRules.length; i++) {
				ValidationType thisValidation = getNotValidation(dataField, i);

				if (i == 0) {
					notValidation = thisValidation;
				} else {
					if (thisValidation == null) {
						return NORMAL;
					}
				}
			}

			boolean notUsed = (notValidation == ValidationType.NotAllowed) || (notValidation == ValidationType.NotUsed);

			if (notUsed) {
				return migOptions.isHideUnused() ? HIDDEN : COLLAPSED;
			}

			return NORMAL;
		}

		/**
		 * Returns exactly what ancestorNotValidation returns, so the nearest NotUsed or NotAllowed
		 * from the field upward, or null.
		 */
		private ValidationType getNotValidation(DataField dataField, int valIndex) {
			ValidationType validationType = ancestorNotValidation(dataField, valIndex);
			if (validationType != null) {
				return validationType;
			}

			return null;
		}

		/**
		 * Standards in detailNamesStandards show the detailed name and all others show the
		 * description. When the chosen text is empty, null is returned with no fallback to the
		 * other text.
		 */
		public String getShortDescription() {
			DataField fld = (DataField) getObject();
			if (useDetailedName) {
				String detailedName = fld.getDetailedName();
				if (StringUtils.isNotEmpty(detailedName)) {
					return detailedName;
				}
			} else {
				String description = fld.getDescription();
				if (StringUtils.isNotEmpty(description)) {
					return description;
				}
			}

			return null;
		}
		public String getMultiplicity() {
			DataField fld = (DataField) getObject();
			int minOccurs = fld.getMinOccurs();
			int maxOccurs = fld.getMaxOccurs();
			// An UNBOUNDED maxOccurs is shown as n. For example, 0 and -1 give "[0..n]", and 1 and 3
			// give "[1..3]".
			return "[" + minOccurs + ".." + (maxOccurs == DataFieldSection.UNBOUNDED ? "n" : Integer.toString(maxOccurs)) + "]";
		}

		/**
		 * Fixed getters for the condition columns of sets 0 to 5, each delegating to
		 * getCondition(int).
		 */
		public Object getCondition0() {
			return getCondition(0);
		}

		public Object getCondition1() {
			return getCondition(1);
		}

		public Object getCondition2() {
			return getCondition(2);
		}

		public Object getCondition3() {
			return getCondition(3);
		}

		public Object getCondition4() {
			return getCondition(4);
		}

		public Object getCondition5() {
			return getCondition(5);
		}

		/**
		 * Getters backing the presence0 to presence15 columns, one per rule set, each delegating
		 * to getPresence(int).
		 */
		public Object getPresence0() {
			return getPresence(0);
		}

		public Object getPresence1() {
			return getPresence(1);
		}

		public Object getPresence2() {
			return getPresence(2);
		}

		public Object getPresence3() {
			return getPresence(3);
		}

		public Object getPresence4() {
			return getPresence(4);
		}

		public Object getPresence5() {
			return getPresence(5);
		}

		public Object getPresence6() {
			return getPresence(6);
		}

		public Object getPresence7() {
			return getPresence(7);
		}

		public Object getPresence8() {
			return getPresence(8);
		}

		public Object getPresence9() {
			return getPresence(9);
		}

		public Object getPresence10() {
			return getPresence(10);
		}

		public Object getPresence11() {
			return getPresence(11);
		}

		public Object getPresence12() {
			return getPresence(12);
		}

		public Object getPresence13() {
			return getPresence(13);
		}

		public Object getPresence14() {
			return getPresence(14);
		}

		public Object getPresence15() {
			return getPresence(15);
		}

		/**
		 * With one set, that set's text is returned as is. Otherwise non-empty conditions are
		 * keyed by validation name, and sets that share a name overwrite each other's entry. The
		 * result is an empty string when no set has a condition.
		 */
		public String getCondition() {
			if (validationRules.length == 1) {
				return getCondition(0);
			}

			StringBuffer toRet = new StringBuffer();
			Map rules = new SequencedHashMap();
			for (int i = 0; i < validationRules.length; i++) {
				ValidationRules validationRule = validationRules[i];
				String condition = getCondition(i);
				if (StringUtils.isNotEmpty(condition)) {
					rules.put(ValidationDataFormatHTML.getValidationName(validationRule), condition);
				}

			}

			// If two different validation have the same set of rules, write the rule only once
			if (rules.size() > 0) {
				// Distinct condition texts. If every set has a condition and all the texts are
				// equal, the text is written once with no prefix. Otherwise each distinct text
				// gets one line, prefixed by the CSV of the names that share it. For example, sets
				// A and B with "x" and set C with none give two entries for three sets, so the
				// output is the CSV of A and B, then ": x" and a newline.
				Set values = new SequencedHashSet(rules.values());
				if ((rules.size() == validationRules.length) && (values.size() == 1)) {
					toRet.append(values.iterator().next());
				} else {
					for (Iterator iterator = values.iterator(); iterator.hasNext();) {
						String rule = (String) iterator.next();
						List keys = getKeys(rules, rule);
						toRet.append(ListUtil.toCSV(keys)).append(": ");
						toRet.append(rule);
						toRet.append("\n");
					}
				}
			}
			return toRet.toString();
		}

		/**
		 * Collects the map keys whose value equals the given text, in the map's iteration order,
		 * using ObjectUtil.equals for the comparison.
		 */
		private List getKeys(Map rules, String value) {
			List toRet = new ArrayList();
			for (Iterator iterator = rules.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				Object key = entry.getKey();
				Object mapValue = entry.getValue();
				if (ObjectUtil.equals(mapValue, value)) {
					toRet.add(key);
				}
			}
			return toRet;
		}

		/**
		 * Facet summaries from the field's applied rules are written first and rule condition
		 * summaries after them, all in one buffer.
		 */
		public String getCondition(int valIndex) {
			DataField fld = (DataField) getObject();
			List validations = getValidationList(fld, valIndex);

			StringBuffer toRet = new StringBuffer();
			getOtherFacetSummary(validations, toRet);
			getRuleConditionSummary(validations, toRet);
			return toRet.toString();
		}

		/**
		 * A newline is added only when the buffer is non-empty and does not already end with one,
		 * so a facet summary that ends with a newline is not followed by a blank line.
		 */
		private void getRuleConditionSummary(List validations, StringBuffer toRet) {
			for (int i = 0; i < validations.size(); i++) {
				FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);
				String conditionSummary = fieldValidationRule.getRuleConditionSummary();
				if (StringUtils.isNotEmpty(conditionSummary)) {
					if ((toRet.length() > 0) && !toRet.toString().endsWith("\n")) {
						toRet.append("\n");
					}
					toRet.append(conditionSummary);
				}
			}
		}

		/**
		 * Unlike the rule summaries, a newline is inserted before every entry after the first one,
		 * whatever the buffer ends with.
		 */
		private void getOtherFacetSummary(List validations, StringBuffer toRet) {
			for (int i = 0; i < validations.size(); i++) {
				FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);
				Object requiredSummary = fieldValidationRule.getOtherFacetSummary();
				if (requiredSummary != null) {
					if (toRet.length() > 0) {
						toRet.append("\n");
					}
					toRet.append(requiredSummary);
				}
			}
		}

		/**
		 * The first step that yields text wins. The order is: a NotUsed or NotAllowed rule on the
		 * field or any ancestor, then the first non-null required summary among the field's rules,
		 * then Mandatory if the field is required, then xor when the parent section is a choice,
		 * and otherwise an empty string. For example, an optional field in a choice section with
		 * no rules gives xor.
		 */
		public Object getPresence(int valIndex) {
			DataField fld = (DataField) getObject();
			List validations = getValidationList(fld, valIndex);

			StringBuffer toRet = new StringBuffer();

			ValidationType validationType = ancestorNotValidation(fld, valIndex);
			if (validationType != null) {
				toRet.append(ValidationType.getPresenceString(validationType));
			} 
			
			if (toRet.length() == 0) {
				for (int i = 0; i < validations.size(); i++) {
					FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);

					Object requiredSummary = fieldValidationRule.getRequiredSummary();
					if (requiredSummary != null) {
						toRet.append(requiredSummary);
						break;
					}
				}
			}

			if (toRet.length() == 0) {
				if (fld.isRequired()) {
					toRet.append(ValidationType.getPresenceString(ValidationType.Mandatory));
				} else {
					DataFieldSection parentSection = fld.getParentSection();
					if ((parentSection != null) && parentSection.isChoice()) {
						toRet.append(XOR);
					}
				}
			}

			return toRet.toString();
		}

		/**
		 * Walks from the field up through getParentSection until null, so a rule on an enclosing
		 * section also applies to every field inside it. The nearest level that has such a rule
		 * wins.
		 */
		private ValidationType ancestorNotValidation(DataField fld, int valIndex) {
			for (; fld != null; fld = fld.getParentSection()) {
				List validations = getValidationList(fld, valIndex);
				ValidationType notUsed = getNotUsed(validations);
				if (notUsed != null) {
					return notUsed;
				}
			}

			return null;
		}

		/**
		 * Returns the type of the first rule in list order that is NotUsed or NotAllowed, or null
		 * when there is none.
		 */
		private ValidationType getNotUsed(List validations) {
			for (int i = 0; i < validations.size(); i++) {
				FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);
				if (fieldValidationRule.getRuleType() == ValidationType.NotUsed) {
					return fieldValidationRule.getRuleType();
				}
				if (fieldValidationRule.getRuleType() == ValidationType.NotAllowed) {
					return fieldValidationRule.getRuleType();
				}
			}
			return null;
		}

		/**
		 * A ruleIndex at or beyond the array length throws ArrayIndexOutOfBoundsException, which
		 * is what happens when a presence getter runs for a set that does not exist.
		 */
		private List getValidationList(DataField fld, int ruleIndex) {
			ValidationRules validationRule = validationRules[ruleIndex];

			return validationRule.getAppliedFieldValidationRules(fld);
		}
	}

	/**
	 * Adds MIG column sets, code-list tables and static lookups to DataFormatHTML. Each lookup
	 * resolves a message, structure or name from a rule set's parent, and a FieldsValidationRules
	 * parent redirects the lookup to its FieldsFormat.
	 */
	private static class ValidationDataFormatHTML extends DataFormatHTML {
		private final ValidationRules[] validationRules;
		private MIGOptions migOptions;

		private String reportName;

		public ValidationDataFormatHTML(ValidationRules[] validationRules, MIGOptions migOptions) {
			this.validationRules = validationRules;
			this.migOptions = migOptions;
		}

		protected List prepareCodeListColumns() {
			List columns = new ArrayList();
			getCodeListColumns(columns);
			return columns;
		}

		/**
		 * Copies the fields into a new list, casting each one, so a non-DataField entry throws
		 * ClassCastException.
		 */
		protected List getAllFields(DataFormat elm) {
			List list = elm.getAllFields();
			List toRet = new ArrayList();
			for (int i = 0; i < list.size(); i++) {
				DataField dataField = (DataField) list.get(i);
				toRet.add(dataField);
			}

			return toRet;
		}

		/**
		 * Tables are written in the order they were collected, with subheadings numbered index.1,
		 * index.2 and so on. An IOException while rendering one table is printed, and the loop
		 * continues with the next table.
		 */
		private void writeCodeListDetails(DataFormat elm, PageContext pageCxt, int index, SerializationContext cxt) throws IOException {
			ArrayList tables = new ArrayList();
			prepareCodeValuesTables(elm, tables);

			for (int i = 0; i < tables.size(); i++) {
				CodeTable codeTable = (CodeTable) tables.get(i);

				pageCxt.println("<h2 id='CodeList'>" + index + "." + (i + 1) + "  " + codeTable.getName() + "</h2>");
				String description = codeTable.getDescription();
				if (description != null) {
					description = StringUtils.rightStr(description, codeTable.getName() + " :").trim();
					pageCxt.println("<p class='paratext'>" + description + "</p>");
				}

				HTMLTable table = Decorator.prepareCustomTable(pageCxt.getOut(), pageCxt);
				table.setName("Code Lists");
				table.addColumn(new TableColumn("code"));
				table.addColumn(new TableColumn("detailedName"));
				table.addColumn(new TableColumn("description"));
				table.setStyleClass("subTable");
				table.setList(codeTable.codes);
				try {
					renderTable(table);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * @param reportName
		 *            the reportName to set
		 */
		public void setReportName(String reportName) {
			this.reportName = reportName;
		}

		/**
		 * @return the reportName
		 */
		public String getReportName() {
			return reportName;
		}

		/**
		 * A code list named by a platform type; codes holds its CodeValue rows in facet order.
		 */
		public static class CodeTable {
			String name;
			String description;

			public CodeTable(String name) {
				this.name = name;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getDescription() {
				return description;
			}

			public void setDescription(String description) {
				this.description = description;
			}

			public void addRow(CodeValue codeValue) {
				codes.add(codeValue);
			}

			List codes = new ArrayList();

			/**
			 * One row of a code list; its three getters feed the code, detailedName and
			 * description columns.
			 */
			public static class CodeValue {
				String code;
				String detailedName;
				String description;

				CodeValue(String code, String detailedName, String description) {
					this.code = code;
					this.detailedName = detailedName;
					this.description = description;
				}

				public String getCode() {
					return code;
				}

				public String getDetailedName() {
					return detailedName;
				}

				public String getDescription() {
					return description;
				}
			}
		}

		/**
		 * Walks the fields depth-first and recurses into every section format, whether or not the
		 * section has facets. The first field with enumeration facets for a platform type creates
		 * that type's table, and later fields of the same type are skipped even if their
		 * enumerations differ.
		 */
		void prepareCodeValuesTables(DataFormat elm, List tables) {
			for (int i = 0; i < elm.getFieldCountAvailable(); i++) {
				DataField field = elm.getField(i);
				if (field instanceof FacetSupport) {
					Facets facets = ((FacetSupport) field).getFacets();
					if (facets.hasFacets()) {
						List facetList = facets.getFacets("enumeration");

						if (facetList.size() > 0) {
							String platformType = PlatformTypeProvider.getPlatformType(field);
							// The lookup is by name, so the first field's description and codes
							// become the table for its type.
							if (getCodeTable(tables, platformType) == null) {
								CodeTable codeTable = new CodeTable(platformType);
								String description = field.getDescription();
								codeTable.setDescription(description);

								for (int j = 0; j < facetList.size(); j++) {
									Facet facet = (Facet) facetList.get(j);
									CodeTable.CodeValue codeValue = new CodeTable.CodeValue(facet.getValue(), facet.getDetailedName(),
											facet.getDescription());
									codeTable.addRow(codeValue);
								}

								tables.add(codeTable);
							}
						}
					}
				}

				if (field instanceof DataFieldSection) {
					prepareCodeValuesTables(((DataFieldSection) field).getSectionFormat(), tables);
				}
			}
		}

		private CodeTable getCodeTable(List tables, String platformType) {
			for (int i = 0; i < tables.size(); i++) {
				CodeTable codeTable = (CodeTable) tables.get(i);
				if (codeTable.getName().equals(platformType)) {
					return codeTable;
				}
			}
			return null;
		}

		/**
		 * Each table gets a decorator built from this helper's rule sets and shared options.
		 */
		protected TableDecorator getTableDecoratorInstance() {
			return new DataFormatValidationTableDecorator(validationRules, migOptions);
		}

		protected void getCodeListColumns(List columns) {
			columns.add(TableColumnCreator.createColumn("<display:column property='code' nowrap='true'/>"));
			columns.add(TableColumnCreator.createColumn("<display:column property='detailedName' title='Detailed Name' />"));
			columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description'/>"));
		}

		/**
		 * The name column uses the linking decorator only when the Details Table is visible, and
		 * the no-link variant otherwise.
		 */
		protected void getSummaryColumns(List columns) {
			String className = isVisible("Details Table") ? "com.ixnodor.transform.design.serial.html.renderer.SpaceIndentCellDecorator"
					: "com.ixnodor.transform.design.serial.html.renderer.SpaceIndentCellDecoratorNoLink";
			columns.add(TableColumnCreator.createColumn("<display:column property='name' nowrap='true' decorator='" + className+ "'/>"));
			columns.add(TableColumnCreator.createColumn("<display:column property='shortDescription' title='Detail' />"));
			columns.add(TableColumnCreator.createColumn("<display:column property='description' title='Description'/>"));
			columns.add(TableColumnCreator.createColumn("<display:column property='multiplicity' title='Mult.'/>"));
			// Adds one presence column per set, with property presence plus the set's index and
			// the validation name as its title.
			if (validationRules != null) {
				for (int i = 0; i < validationRules.length; i++) {
					String name = getValidationName(validationRules[i]);
					columns.add(TableColumnCreator
							.createColumn("<display:column  property='presence"
									+ i
									+ "' align='center' decorator='com.ixnodor.transform.design.serial.html.PresenceCellDecorator' title='"
									+ name + "'/>"));

				}
			} else {
				columns.add(TableColumnCreator
						.createColumn("<display:column property='presence' align='center' decorator='com.ixnodor.transform.design.serial.html.PresenceCellDecorator' title='Presence'/>"));
			}

			// The property 'condition' maps to the decorator's getCondition(), which merges the
			// text of every set.
			columns.add(TableColumnCreator
					.createColumn("<display:column ignoreIfNoExist='true' property='condition' title='Rules' decorator='com.ixnodor.transform.design.serial.html.renderer.FormulaDecorator'/>"));
		}

		protected void getDetailColumns(List columns) {
			columns.add(TableColumnCreator.createColumn("<display:column property='name' />"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='parentFormat.parentSection' title='Parent Section' ignoreIfNoExist='true' decorator='com.ixnodor.transform.design.serial.html.renderer.DataFieldDecorator'/>"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='platformType'  title='Type' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.renderer.PlatformTypeProvider'/>"));
			columns.add(TableColumnCreator.createColumn("<display:column property='defaultValue' title='Default Value'/>"));
			columns.add(TableColumnCreator.createColumn("<display:column property='maximumLengthObject' title='Max Length' ignoreIfNoExist='true'/>"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='maxOccurs' title='Multiplicity' ignoreIfNoExist='true' valueProvider='com.ixnodor.transform.design.serial.html.renderer.MultiplicityValueProvider' />"));
			columns.add(TableColumnCreator.createColumn("<display:column property='description'/>"));
			columns.add(TableColumnCreator
					.createColumn("<display:column property='format' title='Format' ignoreIfNoExist='true'/>"));
			columns
					.add(TableColumnCreator
							.createColumn("<display:column property='facets' title='Facets' decorator='com.ixnodor.transform.design.serial.html.renderer.FacetsColumnDecorator' ignoreIfNoExist='true'/>"));
		}

		/**
		 * A FieldsValidationRules parent yields its FieldsFormat; any other set's data format is
		 * cast to MessageStructure.
		 */
		public static MessageStructure getMessageStructure(ValidationRules validationRule) {
			IDesignElement parent = validationRule.getParent();
			if (parent instanceof FieldsValidationRules) {
				return ((FieldsValidationRules) parent).getFieldsFormat();
			}
			return (MessageStructure) validationRule.getDataFormat();
		}

		/**
		 * Standards whose summary rows show detailed names instead of descriptions, matched by
		 * exact string.
		 */
		static Set detailNamesStandards = new HashSet(Arrays.asList(new String[] { "XML", "SWIFT MX", "ISO 20022", "CGI", "CDM", "SEPA" }));

		/**
		 * Only sets whose parent is a FieldsValidationRules can qualify; every other set gets
		 * false.
		 */
		public static boolean shouldUseDetailedName(ValidationRules validationRule) {
			IDesignElement parent = validationRule.getParent();
			if (parent instanceof FieldsValidationRules) {
				FieldsFormat fieldsFormat = ((FieldsValidationRules) parent).getFieldsFormat();
				IMessage message = (IMessage) fieldsFormat.getParent();
				String standard = message.getStandard();
				if (detailNamesStandards.contains(standard)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Under a FieldsValidationRules the name comes from the FieldsFormat's parent, otherwise
		 * from the set's own parent.
		 */
		public static String getMessageName(ValidationRules validationRule) {
			IDesignElement parent = validationRule.getParent();
			if (parent instanceof FieldsValidationRules) {
				FieldsFormat fieldsFormat = ((FieldsValidationRules) parent).getFieldsFormat();
				return fieldsFormat.getParent().getName();
			}

			return validationRule.getParent().getName();
		}

		/**
		 * Through a FieldsFormat parent, the message is that format's parent; otherwise the
		 * format's parent is cast to IMessage.
		 */
		public static IMessage getMessage(DataFormat validationRule) {
			IDesignElement parent = validationRule.getParent();
			if (parent instanceof FieldsFormat) {
				FieldsFormat fieldsFormat = (FieldsFormat) parent;
				return (IMessage) fieldsFormat.getParent();
			}

			return (IMessage) validationRule.getParent();
		}

		/**
		 * Column titles and condition prefixes use the FieldsValidationRules parent's name when
		 * there is one, otherwise the set's own name.
		 */
		public static String getValidationName(ValidationRules validationRule) {
			IDesignElement parent = validationRule.getParent();
			if (parent instanceof FieldsValidationRules) {
				return parent.getName();
			}

			return validationRule.getName();
		}

		public void writeHTMLFragment(IDesignElement designElement, PageContext pageContext,
				SerializationContext cxt) throws SerialException, IOException {
		}
	}
}
