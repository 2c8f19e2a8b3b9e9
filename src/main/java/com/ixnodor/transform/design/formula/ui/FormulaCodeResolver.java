/*
 * Produces the text inserted into a formula when a field or function is picked, based on the
 * formula design context. Fields of the context's own data format get a "self." prefix. When the
 * field is not in the context's own format, the default field, or a field inside a default
 * section, is written relative to "$value"; any other field uses its qualified alias name.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.ui.FormulaDesignContext;

public class FormulaCodeResolver implements CodeResolver {

    private static final String DEFAULT_FIELD_NAME = "$value";
    private FormulaDesignContext formulaDesignContext;

    public FormulaCodeResolver(FormulaDesignContext formulaDesignContext) {
        this.formulaDesignContext = formulaDesignContext;
    }

    /**
     * Returns a string which could be directly inserted in code to represent the
     * name of this object.
     * 
     * @param ctrl
     *            Specifies if the ctrl key was pressed when object was selected
     * @return the qualified alias name for the field
     */
    public String getFieldInsertionName(DataField selectedField, boolean ctrl) {
        // The "$value" rewriting applies only outside the context's own format. If the default
        // field is the selected one, the result is "$value". If the default is a section
        // containing the selected field and the names share a prefix, that prefix is replaced:
        // default "order.items" and selected "order.items.qty" give "$value.qty". The ctrl flag is
        // not used.
        boolean isSelf = formulaDesignContext.isSelfDataFormat(selectedField.getRootFormat());

        if (!isSelf) {
            DataField defaultField = formulaDesignContext.getDefaultField();
            if (defaultField != null) {
                if (defaultField == selectedField) {
                    return DEFAULT_FIELD_NAME;
                } else if (defaultField instanceof DataFieldSection) {
                    DataFieldSection dataFieldSection = (DataFieldSection) defaultField;
                    if (selectedField.isAncestor(dataFieldSection.getSectionFormat())) {
                        String qualifiedAliasName = defaultField.getQualifiedAliasName();
                        String selectFieldName = selectedField.getQualifiedAliasName();
                        if (selectFieldName.startsWith(qualifiedAliasName)) {
                            selectFieldName =
                                    DEFAULT_FIELD_NAME
                                            + selectFieldName.substring(qualifiedAliasName.length());
                            return selectFieldName;
                        }
                    }
                }
            }
        }

        String fldName = selectedField.getQualifiedAliasName();
        if (isSelf) {
            fldName = "self." + fldName;
        }
        return fldName;
    }

    /**
     * Functions are inserted by their plain configured name, with no qualification.
     */
    public String getFunctionName(FunctionConfig function) {
        return function.getName();
    }

}
