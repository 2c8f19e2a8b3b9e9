/*
 * Holds the mapping rules from one external field format to another and checks them against both
 * formats. validate() runs a fixed sequence: it tidies the stored rules, prepares and then
 * resolves formula mappings, checks how deep the mappings nest, and finally checks each rule
 * against the input and output fields. Each check runs on the header, data and trailer sections of
 * the output format. Field lookups and the Referencing methods all go through the input format
 * (source side) and the output format (destination side).
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.formula.transform.DataFormatContext;

/**
 * This class represents the mapping rules between external formats to
 * external format.  External refers to messages from Enterprise.
 *
 */
public class ExternalToExternalMappingRules extends BaseMappingRules implements Referencing {

    /**
     * Source side of every rule; getSourceField, getSourceFormats and getSourceElement all resolve
     * through it.
     */
    protected FieldsFormat inputFormat;

    /**
     * Destination side; the fields whose rules validate() walks come from its header, data and
     * trailer formats.
     */
    protected FieldsFormat outputFormat;

    private static final long serialVersionUID = -8087809532704668754L;

    /**
     * Creates the mapping rules.
     *
     * @param  name         The name of the mapping rules
     * @param  inputFormat  The input format.
     * @param  outputFormat The output format.
     */
    public ExternalToExternalMappingRules(String name, FieldsFormat inputFormat, FieldsFormat outputFormat) {
        super(name);
        this.inputFormat = inputFormat;
        this.outputFormat = outputFormat;
    }

    /**
     * Returns the output format
     *
     * @return FieldsFormat. The output format
     */
    public FieldsFormat getOutputFormat() {
        return outputFormat;
    }

    /**
     * returns the input format.
     *
     * @return FieldsFormat  The input format.
     */
    public FieldsFormat getInputFormat() {
        return inputFormat;
    }

    /**
     * Checks the formulas of the output and verifies if it is valid.
     *
     * @param  data         The DataFormat
     * @param  listener     The listener
     */
    private void resolveFormulaMapping(DataFormat data, ValidationMessageListener listener) {
        // Builds the formula context from all source formats together with the destination
        // section, so a formula can refer to any input section.
        DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, getSourceFormats(), data);
        resolveFormulaMapping(data, cxt, listener);
    }

    /**
     * Same context as resolveFormulaMapping, but for the preparation pass that validate() runs on
     * every section before any resolve pass.
     */
    private void preprocessFormulaMapping(DataFormat data, ValidationMessageListener listener) {
        DataFormatContext cxt = DataFormatContext.getDataFormatContext(this, getSourceFormats(), data);
        preprocessFormulaMapping(data, cxt, listener);
    }

    /**
     * Validates the mapping rules.
     *
     * @param  listener The validation message listener.
     */
    public void validate(ValidationMessageListener listener) {
        // Reads the formats through the getters rather than the fields, so a subclass that
        // overrides getInputFormat or getOutputFormat controls what is validated.
        FieldsFormat inputFormat = getInputFormat();

        FieldsFormat outFmt = getOutputFormat();

        // Stored rules are reset, repaired and pruned before any check, so the later checks see
        // only rules whose fields still exist.
        clearDeepestMapping();
        fixMappingRules();
        //remove old Mapping rules, whose fields no longer exist.
        cleanupMappingRules();
        //Check for any mapping rule orphans.
        checkMappingOrphans(listener);

        // All three sections are prepared before any is resolved, so a formula in the header can
        // rely on preparation already done for the data and trailer.
        preprocessFormulaMapping(outFmt.getHeaderFormat(), listener);
        preprocessFormulaMapping(outFmt.getDataFormat(), listener);
        preprocessFormulaMapping(outFmt.getTrailerFormat(), listener);

        //Check formula mappings
        resolveFormulaMapping(outFmt.getHeaderFormat(), listener);
        resolveFormulaMapping(outFmt.getDataFormat(), listener);
        resolveFormulaMapping(outFmt.getTrailerFormat(), listener);

        // One MappingException ends all three nesting checks. If the header check throws, the
        // trailer and data checks are skipped, and only a single DM1108 error is reported.
        try {

            // Holds the section returned by each check; a non-null result means a top-level output
            // field draws from a field nested inside that section.
            DataFieldSection rootDeep = null;
            if ((rootDeep = checkDeepestMappingIgnoreNonRepeating(outFmt.getHeaderFormat(), inputFormat.getHeaderFormat())) != null) {

                listener.validationError("DM1109", "A top level field in the header is mapped to a nested field in the section " + rootDeep.getQualifiedName(), null, null);
            }

            if ((rootDeep = checkDeepestMappingIgnoreNonRepeating(outFmt.getTrailerFormat(), inputFormat.getTrailerFormat())) != null) {

                listener.validationError("DM1109", "A top level field in the trailer is mapped to a nested field in the section " + rootDeep.getQualifiedName(), null, null);

            }

            if ((rootDeep = checkDeepestMappingIgnoreNonRepeating(outFmt.getDataFormat(), inputFormat.getDataFormat())) != null) {
                listener.validationError("DM1109", "A top level field in the data is mapped to a nested field in the section " + rootDeep.getQualifiedName(), null, null);
            }

        } catch (MappingException e) {
            listener.validationError("DM1108", e.getMessage(), e.getField(), null);
        }

        // Rule checks run only after cleanup and formula resolution, so rules dropped by cleanup
        // produce no DM1110 or DM1111 errors.
        validateMapping(outFmt.getHeaderFormat(), listener);
        validateMapping(outFmt.getDataFormat(), listener);
        validateMapping(outFmt.getTrailerFormat(), listener);

        validateMappingExistence(outFmt.getHeaderFormat(), null, listener);
        validateMappingExistence(outFmt.getDataFormat(), null, listener);
        validateMappingExistence(outFmt.getTrailerFormat(), null, listener);

    }

    /**
     * Walks a destination format depth first, descending into a section's own format before
     * checking the rule on the section itself. One-to-one rules get a source-existence check and a
     * type check; formula rules get a type check.
     */
    private void validateMapping(DataFormat data, ValidationMessageListener listener) {
        //cannot find Source field
        //hide source field in mapping rule

        DataFormatContext.getDataFormatContext(this, getSourceFormats(), data);

        for (int i = 0; i < data.getFieldCountAvailable(); i++) {
            DataField destinationField = data.getField(i);
            MappingRule rule = getMappingRule(destinationField);
            if (destinationField instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection) destinationField;
                validateMapping(section.getSectionFormat(), listener);
            }
            if (rule instanceof OneToOneMappingRule) {
                OneToOneMappingRule oneRule = (OneToOneMappingRule) rule;
                DataField sourceField = oneRule.getSourceField();
                DataField destFld = oneRule.getDestinationField();
                // A missing source is reported as DM1110, but the type check below still runs for
                // that rule.
                if (!getInputFormat().contains(sourceField, true)) {
                    listener.validationError("DM1110", "The enterprise  element '" + sourceField.getName() + "' specified in the mapping does not exist.", destFld, null);
                } else if (sourceField.isHidden()) {
                    setMappingRule(destFld, null);
                    continue;
                }

                // Compares the destination type against the source type; the two are passed in
                // that order.
                if (!DataTypeConstants.isAssignableType(destFld.getType(), sourceField.getType())) {
                    listener.validationError("DM1111", "Type mismatch. Cannot map enterprise element '" + sourceField.getQualifiedName() + "' to output field '" + destFld.getQualifiedName() + "'.", destFld, null);
                    log.warn("Type mismatch. Cannot map enterprise element '" + sourceField.getType() + "' to output field '" + destFld.getType() + "'.");
                }
            } else if (rule instanceof FormulaMappingRule) {
                FormulaMappingRule frule = (FormulaMappingRule) rule;
                checkAndReportMappingTypeProblem(destinationField, frule, listener);
            }
        }
    }

    @Override
    public DataField getSourceField(String name, boolean useAlias) {
        // Names are resolved only against the input format, so a name that exists only in the
        // output resolves through getDestinationField instead.
        DataField normalizedField = getInputFormat().getQualifiedField(name, useAlias);
        return normalizedField;
    }

    @Override
    public DataField getDestinationField(String name, boolean useAlias) {
        FieldsFormat outputFieldsFormat = getOutputFormat();
        return outputFieldsFormat.getQualifiedField(name, useAlias);
    }


    // Referencing
    @Override
    public MessageStructure getSourceElement() {
        return getInputFormat();
    }

    @Override
    public MessageStructure getDestinationElement() {
        return getOutputFormat();
    }

    @Override
    public DataFormat[] getSourceFormats() {
        return getInputFormat().getFormats();
    }

    @Override
    public DataFormat[] getDestinationFormats() {
        return getOutputFormat().getFormats();
    }

}
