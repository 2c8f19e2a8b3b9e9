/*
 * Turns formula text into Java source fragments for a generated class, using a code-generation
 * context bound to one data field. The context's resolver writes field references as navigation
 * expressions that start from that field's format object. generateCode returns terminated
 * statements followed by one final bare expression. generateCodeAsIf wraps that expression in an
 * if header, while appendCodeToMethod appends the statements to a buffer and returns the
 * expression. The return type of the most recent formula is kept for callers.
 */
package com.ixnodor.transform.design.universal.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.util.IOUtil;

public class FormulaCodeHelper {

    DataFormatCGContext cxt;
    DesignSpace ds;
    DataField field;
    static String lineSeparator = IOUtil.LINE_SEPARATOR;
    /**
     * Set by each successful generateCode call and null before the first one.
     */
    private Object returnType;
    
    
    public FormulaCodeHelper(DataField field, GeneratedClass generatedClass, DesignSpace ds) {
        this.field = field;
        cxt = createContext(field, generatedClass, ds);
        cxt.setIgnoreDebugInfo(true);
    }
    
    public void addTemporaryVariable(String name, Object type, String value) {        
        cxt.addTemporaryVariable(name, type, value);
    }
    /**
     * Every fragment except the last gets the context's statement terminator, so the last stays a
     * bare expression the caller can embed. Example: ["int a = 1", "a > 0"] becomes ["int a = 1"
     * plus terminator, "a > 0"]. A FormulaException is rethrown as CGException naming the formula.
     */
    public String[] generateCode(String formula) throws CGException {
        String[] codeArray;
        try {
            GeneratedCode generatedCode = cxt.generateCodeWithType(formula);
            this.returnType = generatedCode.getReturnType();
            codeArray = generatedCode.getCode();            
            for (int i = 0; i < codeArray.length - 1; i++) {
                    codeArray[i] += cxt.getStatementLineTerminator(codeArray[i]) ;
            }
        } catch (FormulaException e) {
            throw new CGException("Formula error - " + formula , e);
        }
        return codeArray;
    }
    
    public Object getReturnType(){
        return returnType;
    }
 
    /**
     * Preceding statements are emitted first and the final expression becomes the if condition.
     * With no generated code only an opening brace is written, giving a bare block.
     */
    public String generateCodeAsIf(String formula) throws CGException {        
        StringBuffer code = new StringBuffer();
        String[] condition = generateCode(formula);
        if (condition.length > 0) {            
            for(int i = 0; i < condition.length - 1 ; i++) {                
                code.append(condition[i]);
            }
            code.append("if(").append(condition[condition.length - 1]).append(") {").append(lineSeparator);
        }
        else{        
            code.append(" {").append(lineSeparator);  
        }
        
        return code.toString();
    }
    /**
     * Appends all fragments but the last to code and returns the last one; an empty result throws
     * ArrayIndexOutOfBoundsException.
     */
    public String appendCodeToMethod(String formula, StringBuffer code) throws CGException {
        String[] condition = generateCode(formula);
        
        for (int i = 0; i < condition.length - 1; i++ ) {                
            code.append(condition[i]);            
        }
        return condition[condition.length - 1];        
        
    }
    
    
    /**
     * The field's root format is the only input format. "$entity" and "$record" are bound to
     * "this" and "record" in the generated code, and refField becomes the context's default field.
     */
    public static DataFormatCGContext createContext(DataField refField, GeneratedClass generatedClass, DesignSpace ds) {
        DataFormat[] inputFormats = new DataFormat[] { refField.getRootFormat()};
        DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new UniversalDataFieldAccessResolver(refField, inputFormats, ds);

        DataFormatCGContext cxt = DesignElementCG.createFormulaContext(
                 resolver, generatedClass, ds);
        cxt.setIgnoreDebugInfo(true);
        cxt.addTemporaryVariable("$entity", Object.class, "this");
        cxt.addTemporaryVariable("$record", Object.class, "record");
        cxt.setDefaultField(refField);
 
        return cxt;
    }
    protected static final String getParentDataFormatObjectName(DataField inputField, DesignSpace ds) {
        
        return ds.getDataFormatObjectName(inputField.getParentFormat());
    }

    public static class UniversalDataFieldAccessResolver extends DataFormatCGContext.AbstractDataFieldAccessResolver {
        
        public UniversalDataFieldAccessResolver(DataField refField, DataFormat[] inputFormats, DesignSpace ds) {
            
            super(refField.getRootFormat(), inputFormats, null);            
            this.refField = refField;
            this.ds = ds;
        }

        /**
         * Example: a section whose format resolves to "x" yields "(x.getElementIndex())".
         */
        public String getSectionIteratorAccessName(DataFieldSection sec,
                DesignSpace ds) {
            
            String fieldAccessName = getFieldAccessName(sec.getSectionFormat(), ds);
            return "(" + fieldAccessName + ".getElementIndex())";
        }
        
        public String getFieldAccessName(DataField fld,
                DataFormatContext.FieldContext fieldContext, DesignSpace ds) {
            return getFieldAccessName(fld, ds);
        }
        private String getFieldAccessName(DataField fld, DesignSpace ds) {
            DataFormat targetFormat = fld.getParentFormat();
            return getFieldAccessName(targetFormat, ds);            
        }
        private String getFieldAccessName(DataFormat targetFormat, DesignSpace ds) {
            return FormulaCodeHelper.getFieldAccessName(targetFormat, refField, ds);
        }
        private DataField refField;
        private final DesignSpace ds;
        
    }   
    /**
     * Climbs from refField's parent format to its common ancestor with the target, adding
     * ".getParentSection().getParent()" for each level, then casts to that ancestor's class. The
     * expression therefore points at the common ancestor, not necessarily the target format
     * itself. Example: an ancestor two levels up gives
     * "((pkg.A)obj.getParentSection().getParent().getParentSection().getParent())". Without a
     * common ancestor, the target's own object name is returned.
     */
    public static String getFieldAccessName(DataFormat targetFormat, DataField refField, DesignSpace ds) {
        
        String currentDataFormatObjectName = ds.getParentDataFormatObjectName(refField);
        DataFormat currentFormat = refField.getParentFormat();
        DataFormat commonFormat = DataFormat.getCommonAncestor(targetFormat, currentFormat);
        if (commonFormat == null) {
            return ds.getDataFormatObjectName(targetFormat);
        }
        while (currentFormat != null && currentFormat != commonFormat) {
            currentDataFormatObjectName += ".getParentSection().getParent()";
            currentFormat = currentFormat.getParentFormat();
        }
        currentDataFormatObjectName = "((" + ds.getPackageQualifiedClassName(currentFormat) + ")"
                + currentDataFormatObjectName + ")";
        return currentDataFormatObjectName;
    }
}
