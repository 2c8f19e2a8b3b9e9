package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

/**
 * A minimal code generation context whose methods all return null.
 */
class HashtableContext extends DataFormatCGContext {
    
    /**
     * A context for the Main driver. Its resolver and every overridden method return null, and
     * null is passed as the second superclass argument.
     */
    HashtableContext() {
        super(new DummyResolver(), null);
    }

    public String getLanguageTypeName(Object formulaType) throws FormulaException {
        return null;
    }

    /**
     * Resolver that yields null for every field access name and passes null to its own superclass.
     */
    static class DummyResolver extends AbstractDataFieldAccessResolver {
        public DummyResolver() {
            super(null);
        }
        public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace ds) {
            return null;
        }
    }

    public String getLanguageName() {
        return null;
    }

    public String generateToVariant(Object elmReturnType, String valueCode) throws FormulaException {
        return null;
    }

    public FormulaValidationContext create() {
        return null;
    }
}
