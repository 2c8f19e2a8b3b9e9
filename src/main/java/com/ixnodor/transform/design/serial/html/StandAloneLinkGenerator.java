/*
 * Builds links between design elements for stand-alone HTML pages, each named contentName.html.
 * getLink(Object, Object) sends validation rules to the rule overload and all other targets to the
 * superclass. The rule overload finds the page of the owning validation rules and appends the rule
 * name as an anchor.
 */
package com.ixnodor.transform.design.serial.html;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.function.FormulaFunctionDef;

public class StandAloneLinkGenerator extends AbstractLinkGenerator {
    public String getLink(Object from, Object to) {
        if (to instanceof FieldValidationRule) {
            return getLink(from, (FieldValidationRule) to);
        }
        return super.getLink(from, to);
    }

    public String getLink(IDesignElement from, IDesignElement elm) {
        String contentName = elm.getContentName();
        // Mapping rules whose parent is a FormulaFunctionDef take the parent's content name, so
        // they link to the function's page.
        if (elm instanceof BaseMappingRules && elm.getParent() instanceof FormulaFunctionDef) {
            contentName = elm.getParent().getContentName();
        }
        return contentName + ".html";
    }
    public String getLink(Object from, FieldValidationRule rule) {
        DataFormat df = rule.getRootFormat();
        IDesignElement elm;
        // For a rule in a NormalizedFormat, the parent InternalMessage supplies the validation
        // rules, giving a link like rulesContentName.html#ruleName. Otherwise the format's parent
        // FieldsFormat and that format's parent ExternalMessage supply them. The casts depend on
        // that nesting.
        if (df instanceof NormalizedFormat) {
            InternalMessage bt = (InternalMessage) df.getParent();
            elm = bt.getValidationRules();
        } else {
            FieldsFormat ff = (FieldsFormat) df.getParent();
            ExternalMessage ef = (ExternalMessage) ff.getParent();
            elm = ef.getValidationRules();
        }
        return getLink(from, elm) + "#" + rule.getName();
    }
}
