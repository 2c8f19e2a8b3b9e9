/*
 * Sets up data generation for a three-part fields format by holding one DataFormatDataGenSpec each
 * for its header, data and trailer formats. The generate-all-fields and field-name-as-value
 * setters and validateDataPatterns pass each call on to the three child specs in header, data,
 * trailer order. onInitDataGeneration matches the comma-separated validation names on this spec
 * against the owning message's rules, splits each matched rule set into its header, data and
 * trailer parts, hands each part list to its child spec, and then initializes the children. The
 * format reference is transient, so after deserialization it is null until setFieldsFormat
 * supplies it again.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.AbstractMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FieldsFormatDataGenSpec extends DataGenSpec {
    private DataFormatDataGenSpec headerSpec;
    private DataFormatDataGenSpec dataSpec;
    private DataFormatDataGenSpec trailerSpec;
    private transient FieldsFormat fieldsFormat;
    private static final long serialVersionUID = 4436977951485996723L;

    /**
     * fieldsFormat must be non-null, because its three part getters are called here; each child
     * spec gets a fixed name ("header", "data" or "trailer") and the matching part.
     */
    public FieldsFormatDataGenSpec(String name, FieldsFormat fieldsFormat) {
        super(name);
        this.fieldsFormat = fieldsFormat;
        headerSpec = new DataFormatDataGenSpec("header", fieldsFormat.getHeaderFormat());
        dataSpec = new DataFormatDataGenSpec("data", fieldsFormat.getDataFormat());
        trailerSpec = new DataFormatDataGenSpec("trailer", fieldsFormat.getTrailerFormat());
    }
    public void onInitDataGeneration() {
        // If message, get validations
        IDesignElement parent = fieldsFormat.getParent();
        List headerValidations = new ArrayList();
        List dataValidations = new ArrayList();
        List trailerValidations = new ArrayList();
        // Rules are gathered only when the format's parent is an AbstractMessage; for any other
        // parent the three lists stay empty, but they are still passed to the children below.
        if (parent instanceof AbstractMessage) {
            IMessage message = (AbstractMessage) parent;
            List validationRulesList = message.getValidationRulesList();
            // Rule names come from the inherited validations string, split on commas; for example
            // "r1,r2" gives the names r1 and r2, which getValidationRulesByName looks up in the
            // message's rules.
            if (StringUtils.isNotEmpty(this.validations)) {
                String[] names = StringUtils.split(this.validations, ",");
                List subList = DataFormatDataGenSpec.getValidationRulesByName(
                        validationRulesList, names);
                for (int i = 0; i < subList.size(); i++) {
                    // Each matched rule set must be a FieldsValidationRules; its three parts go
                    // into parallel lists, so index i refers to the same rule set in the header,
                    // data and trailer lists.
                    FieldsValidationRules validationRules = (FieldsValidationRules) subList.get(i);
                    headerValidations.add(validationRules.getHeaderValidationRules());
                    dataValidations.add(validationRules.getDataValidationRules());
                    trailerValidations.add(validationRules.getTrailerValidationRules());
                }
            }
        }
        // Validation nodes are set on every child before any child's onInitDataGeneration runs.
        headerSpec.setValidationNodes(headerValidations);
        dataSpec.setValidationNodes(dataValidations);
        trailerSpec.setValidationNodes(trailerValidations);
        headerSpec.onInitDataGeneration();
        dataSpec.onInitDataGeneration();
        trailerSpec.onInitDataGeneration();
    }

    public FieldsFormat getFieldsFormat() {
        return fieldsFormat;
    }
    /**
     * @param fieldsFormat The fieldsFormat to set.
     */
    public void setFieldsFormat(FieldsFormat fieldsFormat) {
        // The child specs keep their names and are re-pointed at the parts of the new format.
        this.fieldsFormat= fieldsFormat;
        headerSpec.setDataFormat(fieldsFormat.getHeaderFormat());
        dataSpec.setDataFormat(fieldsFormat.getDataFormat());
        trailerSpec.setDataFormat(fieldsFormat.getTrailerFormat());
    }

    public DataFormatDataGenSpec getHeaderSpec() {
        return headerSpec;
    }

    public DataFormatDataGenSpec getDataSpec() {
        return dataSpec;
    }

    public DataFormatDataGenSpec getTrailerSpec() {
        return trailerSpec;
    }
    
    /**
     * This flag and the next one are stored both on this spec and on all three children, so the
     * parent and its parts agree.
     */
    public void setGenerateAllFields(boolean generateAllFields) {
        super.setGenerateAllFields(generateAllFields);
        headerSpec.setGenerateAllFields(generateAllFields);
        dataSpec.setGenerateAllFields(generateAllFields);
        trailerSpec.setGenerateAllFields(generateAllFields);
    }
    public void setUseFieldNameAsValue(boolean useFieldNameAsValue) {
        super.setUseFieldNameAsValue(useFieldNameAsValue);
        headerSpec.setUseFieldNameAsValue(useFieldNameAsValue);
        dataSpec.setUseFieldNameAsValue(useFieldNameAsValue);
        trailerSpec.setUseFieldNameAsValue(useFieldNameAsValue);
    }
    public void validate(ValidationMessageListener listener) {
        
    }
    /**
     * Checks run header first; if one throws DataGenException, the later parts are not checked.
     */
    public void validateDataPatterns() throws DataGenException {
        headerSpec.validateDataPatterns();
        dataSpec.validateDataPatterns();
        trailerSpec.validateDataPatterns();
    }
    /**
     * Each child's own string is placed under a heading, with LINE_SEPARATOR between blocks, as in
     * "Header Spec : ", a newline, the header spec's text, a newline, then "Data Spec : ".
     */
    public String toString() {
        String retVal = "Header Spec : " + LINE_SEPARATOR;
        retVal += headerSpec;
        retVal += LINE_SEPARATOR + "Data Spec : " + LINE_SEPARATOR;
        retVal += dataSpec;
        retVal += LINE_SEPARATOR + "Trailer Spec : " + LINE_SEPARATOR;
        retVal += trailerSpec;
        return retVal;
    }
}
