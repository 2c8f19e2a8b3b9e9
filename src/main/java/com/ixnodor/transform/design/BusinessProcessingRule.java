package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.AbstractElementComparator;
import com.ixnodor.transform.util.diff.ListMatcher;
import com.ixnodor.transform.util.diff.ObjectMatch;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds one FieldProcessing rule per DataField key, plus an optional class-level processing class
 * and comment; field keys are expected to belong to dataFormat.
 */
public class BusinessProcessingRule extends DesignElement implements Serializable, Referencing {

	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design");
	// Constants
	public static final String PROCESSING_CLASS = "Processing Class";
	public static final String PROCESSING_COMMENT = "Processing Comment";
	public static final String PROCESSING_RULE = "Processing Rule";
	public static final String PROCESSING_RULE_FORMULA = "Processing Rule Formula";
	public static final String PROCESSING_RULE_FORMULA_TYPE = "Processing Rule Formula Type";
	public static final String PROCESSING_RULE_CLASS = "Processing Rule Class";
	public static final String PROCESSING_RULE_COMMENT = "Processing Rule Comment";

	// Properties
	public String getProcessingClass() {
		return processingClass;
	}

	public void setProcessingClass(String processingClass) {
		this.processingClass = processingClass;
	}

	public void setComment(CommentInfo comment) {
		this.comment = comment;
	}

	public CommentInfo getComment() {
		return comment;
	}

	public Map getProcessingRules() {
		return fieldProcessingRules;
	}

	// Instance variables
	private Hashtable fieldProcessingRules = new Hashtable();
	/**
	 * Set by the two-argument constructor or replaced by setParent; the no-argument constructor
	 * leaves it null until a parent is set.
	 */
	private DataFormat dataFormat;
	private String processingClass;
	private CommentInfo comment;

	private static final long serialVersionUID = -4886652819189422584L;

	public BusinessProcessingRule() {
		super("");
	}

	public BusinessProcessingRule(String name, DataFormat dataFormat) {
		super(name);
		this.dataFormat = dataFormat;
	}

	/**
	 * When attached under an InternalMessage, rules bind to that message's normalized format,
	 * replacing any format passed to the constructor.
	 */
	public void setParent(IDesignElement elm) {
		super.setParent(elm);
		if (elm instanceof InternalMessage) {
			InternalMessage parent = (InternalMessage) elm;
			dataFormat = parent.getNormalizedFormat();
		}
	}

	public String getDisplayName() {
		return "Processing Rules [" + super.getName() + "]";
	}

	public String getContentName() {
		IDesignElement formatElm = getParent();
		if (formatElm instanceof InternalMessage) {
			return ((InternalMessage) formatElm).getName() + "-" + getName() + "-" + "ProcessingRules";
		}
		// Reached only without an InternalMessage parent, so dataFormat must already be set here.
		return dataFormat.getContentName() + "ProcessingRules";
	}

	public void removeAll() {
		fieldProcessingRules.clear();
	}

	public DataFormat getDataFormat() {
		return dataFormat;
	}

	public String toString() {
		return getName();
	}

	/**
	 * Calls fixProcessingRules first, so this query rewrites the rule map; a class-level comment
	 * alone counts as having rules.
	 */
	public boolean hasRules() {
		fixProcessingRules();
		if (fieldProcessingRules.size() > 0 || !StringUtils.isEmpty(processingClass) || comment != null) {
			return true;
		}
		return false;
	}

	// Validation method
	public void validate(ValidationMessageListener listener) {

		// Validate processing rule name
		ValidationHelper.checkJavaIdentifier(getName(), listener, PROCESSING_RULE, null, "Name");

		// Fix rules
		fixProcessingRules();
		// Source and target are the same format, so formulas resolve only against the format the
		// rules apply to.
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(dataFormat, dataFormat);

		// For each field, check with the dataformat types and format
		for (Iterator it = fieldProcessingRules.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();

			// Check if field exists
			DataField processingField = (DataField) entry.getKey();
			// Validation also prunes rules whose field left the format; removal goes through the
			// iterator so the loop stays valid.
			if (!dataFormat.contains(processingField, true)) {
				it.remove();
				continue;
			}

			// Check the formula type
			FieldProcessing rule = (FieldProcessing) entry.getValue();
			String formula = rule.getFormula();
			String customClass = rule.getCustomProcessingClass();
			if (formula != null && formula.length() > 0) {
				try {
					// Reset for each rule so the type and accessed fields of the previous formula
					// do not carry over.
					cxt.reset();
					cxt.setDefaultField(processingField);
					Object type = cxt.getFormulaType(formula);

					// Populate the formula type in the FieldProcessing object
					rule.setFormulaType(type);

					// Generate validation error if type mismatch
					try {
						// A void formula type assigns no value, so its type is not checked against
						// the field.
						if (!DataTypeConstants.isVoidFormulaType(type)) {
							DesignerType designerType = DataTypeConstants.toDesignerType(type);

							// Check if the types match
							if (!DataTypeConstants.isAssignableType(processingField.getType(), designerType))
								listener.validationError(
										"DP1014",
										"Type mismatch in processing formula for field '"
												+ processingField.getQualifiedName() + "'", processingField,
										PROCESSING_RULE);
						}
					} catch (DataTypeException e) {
						listener.validationError("DP1014", "Type mismatch in processing formula for field '"
								+ processingField.getQualifiedName() + "'" + ":" + e.getMessage(), processingField,
								PROCESSING_RULE);
					}

					// Check the formula fields
					DataField[] fields = cxt.getAccessedFields();
					for (int i = 0; i < fields.length; i++) {
						// A formula may read only fields in the processing field's hierarchy;
						// unrelated, sibling and child fields are reported.
						if (!DataFormat.isFieldInHierarchy(processingField, fields[i]))
							listener.validationError(
									"DP1015",
									"Processing formula for field '" + processingField.getQualifiedName()
											+ " accesses a field '" + fields[i].getQualifiedName()
											+ "' which is not accessible (unrelated, sibling or child)", processingField, PROCESSING_RULE);
					}

				} catch (FormulaException e) {
					listener.validationError("DPF1002", "Processing formula error in field '"
							+ processingField.getQualifiedName() + "':" + e.getMessage(), processingField,
							PROCESSING_RULE);
				}

				// The conflict is reported only when a non-empty formula exists; a custom class
				// alone passes.
				if (customClass != null && customClass.trim().length() > 0) {
					listener.validationError("DP1001",
							"A custom processing class and a formula are specified for the Enterprise Element "
									+ processingField.getName(), processingField, PROCESSING_RULE);
				}
			}
		}
	}

	/**
	 * Get the field processing rule for the field
	 * 
	 * @param fld
	 * @return FieldProcessing - rule for the given field
	 */
	public FieldProcessing getFieldProcessing(DataField fld) {
		// Returns null when the field has no rule.
		FieldProcessing processing = (FieldProcessing) fieldProcessingRules.get(fld);
		return processing;
	}

	/**
	 * Get the field from given processing rule
	 * 
	 * @param toFind
	 * @return DataField - field of the given rule, or null if not found
	 */
	public DataField getField(FieldProcessing toFind) {
		for (Iterator it = fieldProcessingRules.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			FieldProcessing rule = (FieldProcessing) entry.getValue();
			// Matches by identity, not equals; returns the first hit in Hashtable order.
			if (toFind == rule) {
				DataField processingField = (DataField) entry.getKey();
				return processingField;
			}
		}
		return null;
	}

	/**
	 * Set the processing rule for the field
	 * 
	 * @param fld
	 * @param processing
	 */
	public void setFieldProcessing(DataField fld, FieldProcessing processing) {
		// A null rule removes the entry; otherwise the rule's own field is set too, so map key and
		// rule agree. Hashtable rejects a null key, so fld must be non-null either way.
		if (processing == null)
			fieldProcessingRules.remove(fld);
		else {
			fieldProcessingRules.put(fld, processing);
			processing.setField(fld);
		}
	}

	/**
	 * Create a rule for the given formula and handler
	 * 
	 * @param formulaStr , if formula string is null, we create it without parsing the formula
	 */
	public FieldProcessing createFieldProcessingRule(String formulaStr, String handlerClass) {
		// A null formula string yields a rule without a Formula; a non-null one needs dataFormat
		// to parse against, otherwise IllegalArgumentException.
		Formula formula = null;
		if (formulaStr != null) {
			if (dataFormat == null) {
				throw new IllegalArgumentException("Processing Rule not initialized. "
						+ "It needs to be child of Internal Message");
			}
			formula = new Formula(formulaStr, new AccessibleDataFormats(dataFormat));
		}
		FieldProcessing rule = new FieldProcessing(formula, handlerClass);
		return rule;
	}

	/**
	 * Update the rule for the given formula and handler
	 * 
	 * @param formulaStr , if formula string is null, we create it without parsing the formula
	 */
	public FieldProcessing updateFieldProcessingRule(FieldProcessing rule, String formulaStr, String handlerClass) {
		Formula formula = null;
		if (formulaStr != null) {
			// The formula text is parsed again against the current dataFormat, so field references
			// follow that format.
			formula = new Formula(formulaStr, new AccessibleDataFormats(dataFormat));
		}
		rule.update(formula, handlerClass);
		return rule;
	}

	/**
	 * Update the rule for the given formula
	 * 
	 * @param formulaStr , if formula string is null, we create it without parsing the formula
	 */
	public void setFormula(FieldProcessing rule, String formulaStr) {
		Formula formula = null;
		if (formulaStr != null) {
			formula = new Formula(formulaStr, new AccessibleDataFormats(dataFormat));
		}
		rule.setFormula(formula);
	}

	public void clearProcessingRules() {
		fieldProcessingRules.clear();
	}

	/**
	 * Get all platform references in this object
	 * 
	 * @return - The platform names
	 */
	public String[] getPlatformReferences() {
		// Per-rule custom classes come first, in Hashtable order, then the class-level one; blank
		// names are skipped and duplicates are kept.
		List refs = new ArrayList();
		for (Iterator it = fieldProcessingRules.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			DataField key = (DataField) entry.getKey();
			FieldProcessing processing = (FieldProcessing) entry.getValue();

			String custom = processing.getCustomProcessingClass();
			if (custom != null && custom.trim().length() > 0)
				refs.add(custom);
		}

		// Processing Class
		if (processingClass != null && processingClass.trim().length() > 0)
			refs.add(processingClass);
		return (String[]) refs.toArray(new String[refs.size()]);
	}

	/**
	 * A rule keyed on fld whose formula also uses fld adds two messages; returns true only if
	 * something was added.
	 */
	public boolean getDependencies(IDesignElement elm, DataField fld, List dependencies) {
		int oldSize = dependencies.size();

		// Find in processing rules for this field
		for (Iterator it = fieldProcessingRules.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			DataField processingField = (DataField) entry.getKey();
			FieldProcessing rule = (FieldProcessing) entry.getValue();

			if (processingField == fld) {
				dependencies.add(new FindMessage(elm, fld.getQualifiedName(), null, rule, PROCESSING_RULE));
			}

			// Check formula
			Formula formula = rule.getFormulaObject();
			if (formula != null && formula.uses(fld)) {
				dependencies.add(new FindMessage(elm, fld.getQualifiedName(), null, rule, PROCESSING_RULE));
			}
		}

		// Have new messages
		if (dependencies.size() > oldSize)
			return true;
		return false;
	}

	// Find methods
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);

		// Search all the processing rules
		for (Iterator it = fieldProcessingRules.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			DataField processingField = (DataField) entry.getKey();
			FieldProcessing rule = (FieldProcessing) entry.getValue();

			// Check if field should be ignored
			if (designElementFindHelper.shouldIgnore(processingField)) continue;

			// Search formula
			String formula = rule.getFormula();
			// The formula is reported as the match text, located at the field.
			if (designElementFindHelper.isShouldSearchFormula() && designElementFindHelper.isMatch(formula)) {
				listener.matchFound(formula, processingField, PROCESSING_RULE);
			}

			// Search custom processing class
			if (designElementFindHelper.isShouldSearchOthers()
					&& designElementFindHelper.isMatch(rule.getCustomProcessingClass())) {
				listener.matchFound(rule.getCustomProcessingClass(), processingField, PROCESSING_RULE);
			}

			// Search rule comment
			if (designElementFindHelper.isShouldSearchComment()
					&& designElementFindHelper.isMatch(rule.getComment())) {
				// The comment is tested by isMatch before toString is called on it.
				listener.matchFound(rule.getComment().toString(), processingField, PROCESSING_RULE_COMMENT);
			}
		}

		// Match the business processing : comment
		if (designElementFindHelper.isShouldSearchComment() && designElementFindHelper.isMatch(getComment())) {
			listener.matchFound(getComment().toString(), this, PROCESSING_COMMENT);
		}

		// Match the business processing: custom processing class
		if (designElementFindHelper.isShouldSearchOthers() && designElementFindHelper.isMatch(getProcessingClass())) {
			listener.matchFound(getProcessingClass(), this, PROCESSING_CLASS);
		}
	}

	// Diff methods
	public void diff(IDesignElement otherElm, DiffMessageListener listener) {
		// Get the other object
		BusinessProcessingRule other = (BusinessProcessingRule) otherElm;

		// Get the data formats
		DataFormat destFormat1 = getDataFormat();
		DataFormat destFormat2 = other.getDataFormat();

		// Check for field processing
		diffFieldProcessing(destFormat1, destFormat2, this, other, listener);

		// Check for processing class
		DiffHelper.diffString(getProcessingClass(), other.getProcessingClass(), this, other, PROCESSING_CLASS, listener,
				false);

		// Check for root comment
		DiffHelper.diffObject(getComment(), other.getComment(), this, other, PROCESSING_COMMENT, listener, false);
	}

	/**
	 * Pairs fields of the two formats by name for diffing; similarity 0 means same name and -1
	 * means no match.
	 */
	static class FieldProcessingComparator extends AbstractElementComparator {
		private DiffMessageListener listener;
		private BusinessProcessingRule processingRule1;
		private BusinessProcessingRule processingRule2;

		public FieldProcessingComparator(DiffMessageListener listener, BusinessProcessingRule processingRule1,
				BusinessProcessingRule processingRule2) {
			this.listener = listener;
			this.processingRule1 = processingRule1;
			this.processingRule2 = processingRule2;
		}

		public int getSimilarityIndex(Object obj1, Object obj2) {
			DataField fld1 = (DataField) obj1;
			DataField fld2 = (DataField) obj2;

			int retVal = fld1.getName().equals(fld2.getName()) ? 0 : -1;
			return retVal;
		}

		public void applyMatch(ObjectMatch match) {
			DataField fld1 = (DataField) match.getElement1();
			DataField fld2 = (DataField) match.getElement2();
			// Fields present on one side only are skipped here, so their rules produce no diff
			// entry.
			if (fld1 == null || fld2 == null) return;

			//
			// Check
			// 1. For a normal field compare the field process rule
			// 2. For a field section, compare the sub-fields also
			//
			if (fld1 instanceof DataFieldSection && fld2 instanceof DataFieldSection) {
				DataFieldSection sec1 = (DataFieldSection) fld1;
				DataFieldSection sec2 = (DataFieldSection) fld2;

				// Diff processing rules in the sub-format
				diffFieldProcessing(sec1.getSectionFormat(), sec2.getSectionFormat(), processingRule1, processingRule2, listener);
			} else {
				FieldProcessing fieldProcessing1 = processingRule1.getFieldProcessing(fld1);
				FieldProcessing fieldProcessing2 = processingRule2.getFieldProcessing(fld2);

				// If both are null, skip
				if (fieldProcessing1 == null && fieldProcessing2 == null)
					return;

				// Trigger the match locations call
				listener.matchLocations(fieldProcessing1, fieldProcessing2);

				// If both are not null, diff formula
				if (fieldProcessing1 != null && fieldProcessing2 != null)
					fieldProcessing1.diff(fieldProcessing2, listener);

				// If processing rule is new
				if (fieldProcessing1 == null && fieldProcessing2 != null) {
					listener.diffFound(DiffType.NEW, null, null, null, fieldProcessing2, PROCESSING_RULE);
				}

				// If processing rule is deleted
				if (fieldProcessing1 != null && fieldProcessing2 == null) {
					listener.diffFound(DiffType.DELETED, null, null, fieldProcessing1, null, PROCESSING_RULE);
				}
			}
		}
	}

	/**
	 * Diff helper for field processing rules
	 * 
	 * @param destFormat1
	 * @param destFormat2
	 * @param processingRule1
	 * @param processingRule2
	 * @param listener
	 */
	private static void diffFieldProcessing(DataFormat destFormat1, DataFormat destFormat2,
			BusinessProcessingRule processingRule1, BusinessProcessingRule processingRule2, DiffMessageListener listener) {
		// List of fields
		List fields1 = new ArrayList(destFormat1.getFields());
		List fields2 = new ArrayList(destFormat2.getFields());
		new ListMatcher(new FieldProcessingComparator(listener, processingRule1, processingRule2)).match(fields1, fields2);
	}

	/**
	 * Fix the rules to refer to the fields of the current data format
	 */
	public void fixProcessingRules() {
		// List of rules
		List newRules = new ArrayList();

		// Scan all rules
		for (Iterator it = fieldProcessingRules.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();

			// Check if field exists
			DataField processingField = (DataField) entry.getKey();
			FieldProcessing rule = (FieldProcessing) entry.getValue();
			DataField newDestField = processingField;

			// Check if the field is in current format
			if (!isValidField(processingField)) {
				DataField matchedField = getValidField(processingField.getQualifiedName(true));
				if (matchedField != null)
					newDestField = matchedField;
				else
					log.error("Dest field " + processingField.getQualifiedName() + "has been deleted");
			}

			// Get the field mapping from the rule
			String formulaMapping = rule.getFormula();
			if (formulaMapping != null || rule.getCustomProcessingClass() != null || rule.getComment() != null) {
				FieldProcessing newRule = updateFieldProcessingRule(rule, formulaMapping, rule.getCustomProcessingClass());
				newRule.setComment(rule.getComment());
				// Pairs are stored flat: field at even index, rule at the next odd one. Keys
				// cannot change while iterating the map.
				newRules.add(newDestField);
				newRules.add(newRule);
			}
		}

		// Clear all current rules
		fieldProcessingRules.clear();

		// Now set the new ones
		for (int i = 0; i < newRules.size(); i += 2) {
			DataField field = (DataField) newRules.get(i);
			FieldProcessing newRule = (FieldProcessing) newRules.get(i + 1);
			// If two rules end up on the same field, the later one wins.
			setFieldProcessing(field, newRule);
		}
	}

	private DataField getValidField(String qualifiedName) {
		return getDataFormat().getQualifiedField(qualifiedName, true);
	}

	private boolean isValidField(DataField fld) {
		return getDataFormat().contains(fld, true);
	}

	/**
	 * Inverse of getStringFromLocation: qualified name to field.
	 */
	@Override
	public Object getLocationFromString(String str) {
		return dataFormat.getQualifiedField(str, true);
	}

	@Override
	public String getStringFromLocation(Object location) {
		// Only DataField locations have a string form; anything else gives null.
		if (location instanceof DataField) {
			return ((DataField) location).getQualifiedName();
		}
		return null;
	}

}
