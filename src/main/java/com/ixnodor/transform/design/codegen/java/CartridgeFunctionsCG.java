/*
 * Writes the per-cartridge functions Java source. generateCode builds the file path inside the
 * package directory. generateCode0 writes the class only when the current cartridge has function
 * definitions or the design space has recorded function invocations; on success, the file and a
 * packaging pattern for its classes are registered. generateFunctions turns cartridge function
 * definitions into invocations, filters out functions that belong elsewhere, and emits code in
 * sorted order. It then repeats, because emitting code can add further invocations to the design
 * space's set.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.StandAloneElementHelper;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.functions.designer.CartridgeFunction;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionInvocation;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.Predicate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The CartridgeFunctionsCG class is a code generator for a cartridge functions java file.
 * The file is generated once per cartridge if the cartridge has functions or
 * function invocations.
 * 
 * 
 */
public class CartridgeFunctionsCG extends DesignElementCG
{
    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException        
	{
		Cartridge cart = (Cartridge) elm;

		ds.toFieldName(cart.getName());
		String className = ds.getFunctionsClassName();
        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        String packageName = getPackageName(cart, ds);
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        
        // Registration happens only when a file was written. The "className*.class" pattern also
        // picks up nested classes; for example "MyFuncs*.class" matches MyFuncs.class and
        // MyFuncs$1.class.
        if (generateCode0(cart, ds, fileName, className, packageName))
        {
            ds.getPackagerContext().addGeneratedFile(fileName);
            ds.getPackagerContext().addAllPackagingCommand(new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className + "*.class")));
        }
    	// Returns true even when no file was written.
    	return true;
    }
    
    private boolean generateCode0(Cartridge cart, DesignSpace ds, String fileName, String className, String packageName) throws IOException, CGException
    {

        JavaClass generatedClass = new JavaClass(ds);

        if( ds.isGenerateDebugInfo() )
        {
			generatedClass.createEntity("Functions", "Functions", className );
        }
		Cartridge currentCartridge = ds.getCartridge();
		// The check uses the design space's current cartridge, not the cart argument.
		if ( hasFunctions(currentCartridge,ds))
		{
            String workingDir = ds.getWorkingDirectory();
            
            JavaCGHelper.createPackageDirs(workingDir, packageName);
            
            PrintWriter pw = createPrintWriter(fileName);
    
            pw.println(JavaCGHelper.getPackageDirective(packageName));
            
            StringBuffer imports = new StringBuffer();
            imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
            imports.append("import java.io.*;").append(lineSeparator);
            pw.println(imports);

        // Output order is: package, imports, class header, function bodies, members of
        // generatedClass, the custom external class support, and finally the closing brace.
        pw.println("public class " + className + " extends Functions {");
	        generateFunctions(className, generatedClass, pw, ds);
	        
            // The functions package is registered as an export namespace with no version.
            addExportNamespace(null, packageName, NO_VERSION, ds);
            
            
            generatedClass.write(pw);

            // to have custom java class support            
            StringBuffer customClassCode = new StringBuffer();
            // Emits a static helper that forwards to a static ThreadSafeCustomExternalClassSupport
            // created for the generated class.
            customClassCode.append("static Object invokeCustomExternalClass(String className, Object[] args, Class cls, TransformContext cxt) throws TransformException {").
            append(lineSeparator);
            customClassCode.append("        return customExternalClassSupport.invoke(className, args, cxt);").
            append(lineSeparator);
            customClassCode.append("}").
            append(lineSeparator);
            customClassCode.append("static ThreadSafeCustomExternalClassSupport customExternalClassSupport = new ThreadSafeCustomExternalClassSupport(" + className + ".class);").
            append(lineSeparator);
            pw.println(customClassCode.toString());
            pw.println("}"); // end of class
            
            pw.flush();
            
            pw.close();
            return true;
		}
       return false;
    }
    
    /**
     * True when the cartridge has its own FormulaFunctionDef children (references ignored) or the
     * design space already holds at least one function invocation.
     */
    private boolean hasFunctions(Cartridge currentCartridge, DesignSpace ds)
    {
	    if (currentCartridge != null) 
	    {
		    List cartFunctions;
            cartFunctions = currentCartridge.getChildElementsIgnoreReferences(FormulaFunctionDef.class);
            if (cartFunctions.size() > 0)
                return true;
	    }
 		if (ds.getFunctionInvocations().size() > 0)
		    return true;
		return false;
    }

    public static void generateFunctions(String className, GeneratedClass generatedClass, PrintWriter allFunctionsCode, DesignSpace ds) throws IOException, CGException        
	{
    		Set functionInvocations = ds.getFunctionInvocations();
		Cartridge currentCartridge = ds.getCartridge();
	    // When functions are generated in the cartridge, each non-excluded, non-template
	    // definition becomes an invocation and is added directly to the design space's shared set.
	    if (ds.isGenerateFunctionsInCartridge() && currentCartridge != null)
	    {
	        List cartFunctions = currentCartridge.getChildElementsIgnoreReferences(FormulaFunctionDef.class);
	        
			for (int i=0; i<cartFunctions.size(); i++ ) {
				FormulaFunctionDef functionDef = (FormulaFunctionDef) cartFunctions.get(i);
				if (StandAloneElementHelper.isExcluded(functionDef))
					continue;
				// skip function if it is a template/generic function
				if (functionDef.isTemplateGenericFunction()) {
					continue;
				}			
				// generate non generic function
				FunctionInvocation inv = CartridgeFunction.createNonGenericFunctionInvocation(functionDef);
				functionInvocations.add(inv);
			}
	    }
	    // A copy is filtered and then sorted with FunctionInvocation.COMPARATOR, so the emission
	    // order does not depend on the set's iteration order.
	    List invocations = new ArrayList(functionInvocations);
	    removeExternalFunctions(currentCartridge, invocations, ds);
	    Collections.sort(invocations, FunctionInvocation.COMPARATOR);
    		generateFunctions(invocations, className, allFunctionsCode, generatedClass, ds);

    		// Repeats until the set stops growing. For example, with 5 invocations generated, if
    		// emitting them adds 2 to the set, the size is 7, so those 2 are generated and the
    		// remembered list becomes 7 long; the next pass sees 7 == 7 and stops. Entries removed
    		// as external on the first pass reappear as new, are removed again, and generate
    		// nothing.
    		while (true) 
    		{
    			Set newSet = ds.getFunctionInvocations();
    			if ( newSet.size() == invocations.size() ) // no new functions.
    				break;
    			
    			List newInvocations = new ArrayList(newSet);
    			List newFuncs = new ArrayList(newInvocations);
    			newFuncs.removeAll(invocations);
    		    removeExternalFunctions(currentCartridge, newFuncs, ds);

    			// There are new functions. Lets generate them.
    			generateFunctions(newFuncs, className, allFunctionsCode, generatedClass, ds);
    			// The remembered list includes filtered-out entries, so they are not counted as
    			// new on later passes.
    			invocations = newInvocations; // lets remember to prevent regenerating the functions again.
    		}

	}

    /**
     * Only when functions are generated in the cartridge does this keep just template generic
     * functions and functions defined in the current cartridge; otherwise the list is left
     * unchanged.
     */
    private static void removeExternalFunctions(final Cartridge currentCartridge, List invocations, DesignSpace ds)
    {
        if (ds.isGenerateFunctionsInCartridge())
        {
	        ListUtil.removeIf(invocations, new Predicate()
	        {
	            public boolean evaluate(Object obj)
	            {
	                FunctionInvocation functionInvocation = (FunctionInvocation) obj;
	                FormulaFunctionDef formulaFunctionDef = functionInvocation.getFormulaFunctionDef();
	                boolean toBeGenerated = formulaFunctionDef.isTemplateGenericFunction() || formulaFunctionDef.getAncestorElement(Cartridge.class) == currentCartridge;
	                return !toBeGenerated;
	            }
	        });
        }
    }
    
    /**
     * Each invocation gets a fresh FormulaFunctionDefCG, and its code is printed in list order.
     */
    private static void generateFunctions(List invocations, String className, PrintWriter allFunctionsCode, GeneratedClass generatedClass, DesignSpace ds) throws IOException, CGException        
	{
		for (int i = 0; i < invocations.size(); i++)
		{
			FunctionInvocation funtionInvocation = (FunctionInvocation) invocations.get(i);
			FormulaFunctionDefCG formulaFunctionDefCG = new FormulaFunctionDefCG();
			StringBuffer functionCode = formulaFunctionDefCG.generateFunctionCode(funtionInvocation, className, generatedClass, ds);
			allFunctionsCode.print(functionCode);
		}
    }
}
