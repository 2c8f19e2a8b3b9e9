/*
 * Generates the top-level bean class for an external message, a subclass of ExternalMessageBean
 * that wraps header, data and trailer format objects taken from an ExternalObject. generateCode
 * writes the file, adds getters for all three formats into that single class through the inherited
 * contents step, then registers the source file and one jar packaging command per generated class.
 * getQualifiedClassName rebuilds the class name so other generators, such as the event repository,
 * can refer to it.
 */
package com.ixnodor.transform.design.codegen.java.wrapper;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class FieldsFormatBeanCG extends DataFormatBeanCG {

	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		FieldsFormat fieldsFormat = (FieldsFormat)elm;
		// The RULENAME property picks both the output package and the key under which packaging
		// commands are registered.
		String ruleName = ds.getProperty("RULENAME");
		String className = FieldsFormatCG.getExternalMessageClassBaseName(ds)+DataFormatBeanCG.BEAN_SUFFIX;
		String fileName = className+".java";
		
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		
		// Collects binary names of nested section classes during generation and, last, this
		// class's own name; each becomes a .class entry to package.
		List generatedClasses = new ArrayList(); 
		
     	PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer imports = new StringBuffer();
		List importList = new ArrayList();
		getImports(importList);
		for (int i =0;i<importList.size(); i++) {
			String importStr = (String) importList.get(i);
			imports.append("import ").append(importStr).append(";").append(lineSeparator);
		}
		
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
	 
		pw.println(imports);
		
		pw.println();
		StringBuffer fieldsFormatClass = new StringBuffer();
		
		fieldsFormatClass.append("public class ");
		fieldsFormatClass.append(className);
		fieldsFormatClass.append(" extends com.ixnodor.transform.runtime.pojo.ExternalMessageBean {").append(lineSeparator);
		pw.print(fieldsFormatClass);
		
		StringBuffer cons = new StringBuffer();
		DataFormat header = fieldsFormat.getHeaderFormat();
		DataFormat data = fieldsFormat.getDataFormat();
		DataFormat trailer = fieldsFormat.getTrailerFormat();

		// One delegate field per part plus the ExternalObject; the constructor fills each part by
		// casting the result of getHeader, getData or getTrailer to that part's format class.
		cons.append("ExternalObject externalObject;").append(lineSeparator);

		cons.append(ds.getQualifiedClassName(header)).append(" ").append(ds.getDataFormatObjectName(header)).append(";").append(lineSeparator);
		cons.append(ds.getQualifiedClassName(data)).append(" ").append(ds.getDataFormatObjectName(data)).append(";").append(lineSeparator);
		cons.append(ds.getQualifiedClassName(trailer)).append(" ").append(ds.getDataFormatObjectName(trailer)).append(";").append(lineSeparator);
		cons.append("public ").append(className).append("(ExternalObject externalObject) {").append(lineSeparator);
		cons.append("super(externalObject);").append(lineSeparator);

		cons.append("this.externalObject = externalObject;").append(lineSeparator);
		getFromExternalObject(header, "Header", cons, ds);
		getFromExternalObject(data, "Data", cons, ds);
		getFromExternalObject(trailer, "Trailer", cons, ds);
		cons.append("}").append(lineSeparator);
		pw.println(cons.toString());
		
		String javaQualifiedClassName = className;
		// All three parts print their getters and nested classes into the same class body, so a
		// getter or section class name used in two parts would appear twice in one class.
		generateDataFormatClassContents(header, className, packageName, ds, generatedClasses, pw, javaQualifiedClassName);
		generateDataFormatClassContents(data, className, packageName, ds, generatedClasses, pw, javaQualifiedClassName);
		generateDataFormatClassContents(trailer, className, packageName, ds, generatedClasses, pw, javaQualifiedClassName);
		
		
		pw.println("}");
		
		// A top-level name has no dots, so className is added unchanged, after the nested names.
		String javaMangledClassName = javaQualifiedClassName.replace('.','$');		
		generatedClasses.add(javaMangledClassName); 		
    	
		pw.flush();    	
		pw.close();
			
    	ds.getPackagerContext().addGeneratedFile(fileName);
    	// Each generated class, nested ones included, gets its own packaging entry pairing the
    	// object directory with the .class path relative to the package, e.g. TradeBean$Legs.class
    	// for a nested Legs section.
    	for(int i=0; i < generatedClasses.size(); i++){
    		String generatedClassName = (String) generatedClasses.get(i);
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), 
														JavaCGHelper.getRelativePackagePath(packageName, generatedClassName+".class")));
    		
    	}

		return true;
	}

	public String getQualifiedClassName(IDesignElement elm, DesignSpace ds) {
		// The element's parent must be an ExternalMessage. The package comes from that message's
		// name while the base class name comes from the design space, so the result matches
		// generateCode only when the RULENAME property equals the message name.
		ExternalMessage externalMessage = (ExternalMessage)elm.getParent();
		String ruleName = externalMessage.getName();
		String className = FieldsFormatCG.getExternalMessageClassBaseName(ds)+DataFormatBeanCG.BEAN_SUFFIX;
		String packageName = ds.getPackageName(ruleName);
		return packageName+"."+className;
	}
	/**
	 * Appends one constructor statement, e.g. this.hdr=(HdrFormat)externalObject.getHeader(); the
	 * suffix chooses which accessor is called.
	 */
	private void getFromExternalObject(DataFormat header, String suffix, StringBuffer cons, DesignSpace ds) {
		cons.append("this.").append(ds.getDataFormatObjectName(header)).append("=(")
		.append(ds.getQualifiedClassName(header)).append(")externalObject.get"+suffix+"()").append(";").append(lineSeparator);
		
	}
	/**
	 * Hook for subclasses to add imports; each entry becomes one import statement at the top of
	 * the file.
	 */
	protected void getImports(List imports) {
		imports.add("com.ixnodor.transform.runtime.*");
	}
	
}
