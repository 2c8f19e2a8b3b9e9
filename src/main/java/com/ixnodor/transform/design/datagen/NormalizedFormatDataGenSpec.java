/*
 * Sets up data generation for a normalized format. It selects the validation rules named on this
 * spec from the owning message and sets them as validation nodes before the inherited
 * initialization runs. Unlike the three-part fields variant, each rule set is passed whole, and
 * any IMessage parent qualifies.
 */
package com.ixnodor.transform.design.datagen;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NormalizedFormatDataGenSpec extends DataFormatDataGenSpec {
    private static final long serialVersionUID = -8536457765066250421L;

    public NormalizedFormatDataGenSpec(String name, NormalizedFormat normalizedFormat) {
        super(name, normalizedFormat);
    }
    public NormalizedFormat getNormalizedFormat() {
        return (NormalizedFormat)getDataFormat();
    }
    public void onInitDataGeneration() {
        // If message, get validations
        IDesignElement parent = getNormalizedFormat().getParent();
        List dataValidations = new ArrayList();
        // When the parent is not an IMessage, or no names are given, an empty list is still set as
        // the validation nodes.
        if (parent instanceof IMessage) {
            IMessage message = (IMessage) parent;
            List validationRulesList = message.getValidationRulesList();
            if (StringUtils.isNotEmpty(this.validations)) {
                String[] names = StringUtils.split(this.validations, ",");
                List subList = DataFormatDataGenSpec.getValidationRulesByName(
                        validationRulesList, names);
                for (int i = 0; i < subList.size(); i++) {
                    // Each selected entry must be a ValidationRules and is kept whole, not split
                    // into parts.
                    ValidationRules validationRules = (ValidationRules) subList.get(i);
                    dataValidations.add(validationRules);
                }
            }
        }
        // The validation nodes must be set before the inherited onInitDataGeneration is called.
        super.setValidationNodes(dataValidations);
        super.onInitDataGeneration();
    }

}
