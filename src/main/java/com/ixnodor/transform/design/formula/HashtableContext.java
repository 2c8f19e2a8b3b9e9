package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.FormulaTesterDesignSpace;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

/**
 * A minimal Java code generation context: the formula tester's design space, no fields.
 */
class HashtableContext extends DataFormatCGContext {
    
    /**
     * A context for the Main driver. Its resolver and every overridden method but getLanguageName
     * return null.
     */
    HashtableContext() throws CGException {
        super(new DummyResolver(), new FormulaTesterDesignSpace("Formula"));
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
        return "java";
    }

    public String generateToVariant(Object elmReturnType, String valueCode) throws FormulaException {
        return null;
    }

    public FormulaValidationContext create() {
        return null;
    }
}
