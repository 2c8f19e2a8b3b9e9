/*
 * Supplies the Java pieces a formula test needs to generate and print function code. A caller
 * obtains a JavaClass from createGeneratedClass and passes it to createFormulaContext, which wraps
 * it in a context over a FormulaTesterDesignSpace. generateFunctions then renders the cartridge
 * functions for that context into a string, and write prints the class source. Field access in
 * generated formulas goes through DummyResolver.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.design.formula.transform.java.DataFormatJavaCGContext;
import com.ixnodor.transform.design.formula.ui.FormulaTestCodeGenerator;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FormulaTestCodeGeneratorJavaImpl implements FormulaTestCodeGenerator {

    private String className;
    
    public FormulaTestCodeGeneratorJavaImpl(String className) {
        this.className = className;
    }
    
    public DataFormatCGContext createFormulaContext(IDesignElement reference, DataFormat df, GeneratedClass generatedClass) throws CGException {
        FormulaTesterDesignSpace ds = new FormulaTesterDesignSpace(className);
        // The resolver gets the reference element and data format, and the context shares the
        // design space built just above, which carries this generator's class name.
        DataFormatJavaCGContext dataFormatCGContext = new DataFormatJavaCGContext(new DummyResolver(reference, df), generatedClass, ds);
        return dataFormatCGContext;
    }
    
    public String generateFunctions(DataFormatCGContext cxt) 
                    throws IOException, CGException
    {
        // The writer targets an in-memory buffer, so the generated functions come back as a string
        // rather than going to a file.
        StringWriter out = new StringWriter();
        PrintWriter allFunctionsCode = new PrintWriter(out);
        CartridgeFunctionsCG.generateFunctions(className, cxt.getGeneratedClass(), allFunctionsCode, cxt.getDesignSpace());
        return out.toString();
    }
    
    public GeneratedClass createGeneratedClass(DesignSpace ds) throws IOException, CGException {
        return new JavaClass(ds);
    }
    
    public void write(PrintWriter writer, GeneratedClass generatedClass) throws IOException, CGException {
        // The class must be a JavaClass, such as one from createGeneratedClass; any other
        // GeneratedClass fails here with a ClassCastException.
        JavaClass javaClass = (JavaClass) generatedClass;
        javaClass.write(writer);
    }

    class DummyResolver extends DataFormatCGContext.AbstractDataFieldAccessResolver {

        DummyResolver(IDesignElement reference, DataFormat df) {
            super(reference, df, null);
        }

        public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext,
                DesignSpace ds) {
            // Every field, whatever its context, resolves to the same variable name "dobj".
            return "dobj";
        }
    }
}
