/*
 * Holds the rules that fill a destination database table format from a source message normalized
 * format, and validates them. validate first runs inherited rule maintenance, resolves formula
 * mappings in a context built over both formats and checks the deepest-mapping constraint. It then
 * checks each one-to-one or formula rule for a source element and a compatible type, and finally
 * walks the destination tables recursively to report unmapped columns. The two formats are set in
 * the constructor and exposed as one-element arrays and MessageStructure views for the base class.
 */
package com.ixnodor.transform.design.persistence;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MappingException;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;

import java.util.Iterator;
import java.util.Map;

public class DatabaseFormatMappingRules extends BaseMappingRules {
	protected MessageNormalizedFormat sourceNormalizedFormat;
	protected DatabaseTableFormat destinationDatabaseFormat;
	static final long serialVersionUID = 5053794282503566307L;

	public DatabaseFormatMappingRules(String name, MessageNormalizedFormat sourceNormalizedFormat,
			DatabaseTableFormat destinationDatabaseFormat) {
		super(name);
		this.sourceNormalizedFormat = sourceNormalizedFormat;
		this.destinationDatabaseFormat = destinationDatabaseFormat;
	}

	
	/**
	 * Rebinds each one-to-one rule whose source field object is no longer in srcNF to the srcNF
	 * field with the same qualified name; rules with no such field and all formula rules are left
	 * unchanged.
	 */
	void cleanupMappingRulesSource(NormalizedFormat srcNF) {
		Iterator it = getMappingRules().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			MappingRule rule = (MappingRule) e.getValue();
			if (rule instanceof OneToOneMappingRule) {
				OneToOneMappingRule oneRule = (OneToOneMappingRule) rule;
				DataField sourceField = oneRule.getSourceField();
				// Values are changed in place and no entries are removed, so the live iterator
				// over the map stays usable.
				if (!srcNF.contains(sourceField, true)) {
					DataField newSrcField = srcNF.getQualifiedField(sourceField.getQualifiedName(true), true);
					if (newSrcField != null) {
						oneRule.setSourceField(newSrcField);
					}
				}
			}
		}
	}

	public void validate(ValidationMessageListener listener) {
		DatabaseTableFormat destinationNormalizedFormat = this.getDestinationDatabaseFormat();
		NormalizedFormat sourceNormalizedFormat = this.getSourceNormalizedFormat();

		// The inherited maintenance steps run in this order before the orphan check and before
		// formula resolution, so the checks below see the rule set as it stands after them.
		clearDeepestMapping();
		fixMappingRules();
		cleanupMappingRules();
		clearOrphanedMaps();
		checkMappingOrphans(listener);

		// Formula mappings are preprocessed and then resolved in one context over the source
		// formats and this destination.
		DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, getSourceFormats(),
				destinationNormalizedFormat);
		preprocessFormulaMapping(destinationNormalizedFormat, cxt, listener);
		resolveFormulaMapping(destinationNormalizedFormat, cxt, listener);
		
		try {
			DataField srcfield = checkDeepestMappingIgnoreNonRepeating(destinationNormalizedFormat,
					sourceNormalizedFormat);
			// A non-null field means a top-level destination field is mapped to a nested source
			// field; the error names no element or property.
			if (srcfield != null) {
				listener.validationError("",
						"A top level field in the destination database table is mapped to a nested field in the source Internal format.",
						null, null);
			}
		} catch (MappingException e) {
			// A MappingException is reported against the field it carries.
			listener.validationError("", e.getMessage(), e.getField(), "Mapping");
		}

		// Rules are keyed by destination field, so each entry gives the mapped field and its rule.
		Iterator it = mappingRules.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			DataField mappingField = (DataField) e.getKey();
			MappingRule rule = (MappingRule) e.getValue();

			if (rule instanceof OneToOneMappingRule) {
				OneToOneMappingRule oneRule = (OneToOneMappingRule) rule;

				DataField inFld = oneRule.getSourceField();
				DataField nFld = oneRule.getDestinationField();

				// Check that the source element exists
				if (!sourceNormalizedFormat.contains(inFld, true)) {
					listener.validationError("", "The source Enterprise element '"
							+ inFld.getName() + "' specified in the mapping does not exist.", nFld,
							"Mapping");
				}
				// Assignability is tested with the destination type first and the source type
				// second.
				if (!DataTypeConstants.isAssignableType(nFld.getType(), inFld.getType())) {
					listener.validationError("", "Type mismatch. Cannot map source Enterprise element '"
							+ inFld.getName() + "' to destination database field '" + nFld.getName() + "'.", nFld, "Mapping");
				}
			} else if (rule instanceof FormulaMappingRule) {
				FormulaMappingRule frule = (FormulaMappingRule) rule;

				// 'mappingField' is supposed to be ok DatabaseField..
				DatabaseField dbField = (DatabaseField) mappingField;
				if (dbField.isPrimaryKey() || dbField.isAutoGenerate() || dbField.isForeignKey()) {
					listener.validationError("", 
							"Formula mapping cannot be specified for auto generated fields, primary keys and  foreign key fields - '" + mappingField.getQualifiedName() + "'.", 
							mappingField, "Mapping");
				} else {

					// When the rule converts to a formula rule, that converted rule's formula type
					// is the one checked.
					FormulaMappingRule preProcRule = rule.toFormulaMappingRule();
					if (preProcRule != null) {
						frule = preProcRule;
					}

					String formula = frule.getFormula();
					// Rules without a formula type are skipped, so an unresolved formula produces
					// no type error here.
					if (frule.getFormulaType() != null) {

						try {
							if (frule.getFormulaType() != null) {
								DesignerType designerType = DataTypeConstants.toDesignerType(frule
										.getFormulaType());
								if (!DataTypeConstants.isAssignableType(mappingField.getType(), designerType)) {
					                listener.validationError("",
											"Type mismatch in formula mapping for field '"
											+ mappingField.getQualifiedName() + "'", mappingField,
											"Mapping");
								}
							}
						} catch (DataTypeException e2) {
			                listener.validationError("",
									"Type mismatch in formula mapping for field '" + mappingField.getQualifiedName()
									+ "':" + e2.getMessage(), mappingField, "Mapping");
						}

					}
				}
			}
		}

		// Check if every (Database) field has a mapping
		validateDBMapping(listener);
	}

	void validateDBMapping(ValidationMessageListener listener) {
		DatabaseTableFormat dbf = this.getDestinationDatabaseFormat();
		// Validation starts at the destination root with no mapped section.
		validateDBMapping(dbf, null, listener);
	}

	/**
	 * Works in two passes: the first reports unmapped columns at this level, the second descends
	 * into nested table sections.
	 */
	void validateDBMapping(DatabaseTableFormat dbf, DataFieldSection currentMappedSection,
			ValidationMessageListener listener) {
		NormalizedFormat sourceFormat = this.getSourceNormalizedFormat();
		int fldCount = dbf.getFieldCount();
		for (int i = 0; i < fldCount; i++) {
			DataField fld = dbf.getField(i);
			MappingRule rule = getMappingRule(fld);

			if (fld instanceof DatabaseField) {
				DatabaseField dbField = (DatabaseField) fld;
				if (rule == null && !dbField.isAutoGenerate() && !dbField.isForeignKey()) {
					// Nullable fields and XML fields are not mandatory to
					// have a mapping

					if (dbField.isOptional() || dbField.isXMLField()) {
						if (!dbField.isXMLField()) {
							listener.validationWarning("", "The database field '" + dbField.getQualifiedName()
							+ "' has no mapping", dbField, "Mapping");

						}
					} else {

						listener.validationError("", "The database field '" + dbField.getQualifiedName()
								+ "' has no mapping. This field is not nullable.", dbField,
								"Mapping");
					}
				}

			}
		}

		// Dig into nested sections
		for (int i = 0; i < fldCount; i++) {
			DataField fld = dbf.getField(i);
			MappingRule rule = getMappingRule(fld);

			// Check if nested section and dig in.
			if (fld instanceof DatabaseSection) {
				DatabaseSection section = (DatabaseSection) fld;
				DatabaseTableFormat secFmt = (DatabaseTableFormat) section.getSectionFormat();
				OneToOneMappingRule sectionMappingRule = (OneToOneMappingRule) this.getMappingRule(section);
				DataFieldSection sourceField = null;
				if (sectionMappingRule != null) {
					sourceField = (DataFieldSection) sectionMappingRule.getSourceField();
				}

				DataFieldSection mappedSection = getDeepestMapping(section);
				DataFieldSection deeperSection;

				// The updated section must be a child of current section.
				if (isParent(currentMappedSection, mappedSection)) {
					deeperSection = mappedSection;
				} else {
					deeperSection = currentMappedSection;
				}

				// A section is descended into only if it has a deepest mapping or some child has a
				// mapping, so a wholly unmapped table produces no column messages.
				if (mappedSection != null) {
					validateDBMapping(secFmt, deeperSection, listener);
				} else if (childHasMapping(section)) {
					validateDBMapping(secFmt, deeperSection, listener);
				}
				// if there is no mapping at all below this section in the
				// design tree, no point in doing the checks.
			}
		}
	}

	public MessageNormalizedFormat getSourceNormalizedFormat() {
		return this.sourceNormalizedFormat;
	}

	public DatabaseTableFormat getDestinationDatabaseFormat() {
		return this.destinationDatabaseFormat;
	}

	public MessageStructure getSourceElement() {
		return this.getSourceNormalizedFormat();
	}

	public MessageStructure getDestinationElement() {
		return this.getDestinationDatabaseFormat();
	}

	/**
	 * Looks up a field of the destination database format by its qualified name.
	 */
	public DataField getDestinationField(String name, boolean useAlias) {
		DatabaseTableFormat nf = this.getDestinationDatabaseFormat();
		DataField nfield = nf.getQualifiedField(name, useAlias);
		return nfield;
	}

	public DataField getSourceField(String name, boolean useAlias) {
		NormalizedFormat nf = this.getSourceNormalizedFormat();
		DataField nfield = nf.getQualifiedField(name, useAlias);
		return nfield;
	}

	/**
	 * @return destination DataFormat for the mapping
	 */
	public DataFormat[] getDestinationFormats() {
		// A new one-element array is built on each call.
		return new DataFormat[]{ getDestinationDatabaseFormat() };
	}

	/**
	 * @return source DataFormat for the mapping
	 */
	public DataFormat[] getSourceFormats() {
		return new DataFormat[]{ getSourceNormalizedFormat() };
	}
	
	public String getContentName() {
		IDesignElement formatElm = getParent();
		// Under a PersistenceManager whose content name is Orders, the result is
		// OrdersDatabaseMapping; any other parent gives DatabaseMapping.
		if( formatElm instanceof PersistenceManager ) {
			return ((PersistenceManager)formatElm).getContentName() + "DatabaseMapping";
		}
		return "DatabaseMapping";
	}
	
}
