/*
 * Generates the top-level bean class for an internal message, a subclass of InternalMessageBean
 * that wraps one normalized format object passed in as a NormalizedObject. The flow mirrors the
 * external-message generator: write package and imports, a delegate field and constructor, the
 * inherited getters and nested section classes, then register the file and one jar packaging
 * command per generated class.
 */
package com.ixnodor.transform.design.codegen.java.wrapper;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class NormalizedFormatBeanCG extends DataFormatBeanCG {

	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		NormalizedFormat nf = (NormalizedFormat)elm;
		// The BUSINESSTRANSACTION property names the class, chooses the package and keys the
		// packaging commands; Payment gives PaymentBean in the package the design space assigns to
		// Payment.
		String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
		String className = internalMessageStr + BEAN_SUFFIX;
		String fileName = className+".java";
		
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(internalMessageStr);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		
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
		fieldsFormatClass.append(" extends com.ixnodor.transform.runtime.pojo.InternalMessageBean {").append(lineSeparator);
		pw.print(fieldsFormatClass);
		
		StringBuffer cons = new StringBuffer();
		

		cons.append(ds.getQualifiedClassName(nf)).append(" ").append(ds.getDataFormatObjectName(nf)).append(";").append(lineSeparator);
		cons.append("public ").append(className).append("(NormalizedObject nobj) {").append(lineSeparator);
		cons.append("super(nobj);").append(lineSeparator);
		// The constructor stores the same object twice: once through the superclass and once, cast
		// to the format's own class, in the delegate field the getters read.
		cons.append("this.").append(ds.getDataFormatObjectName(nf)).append("=(")
			.append(ds.getQualifiedClassName(nf)).append(")nobj;").append(lineSeparator);
		cons.append("}").append(lineSeparator);
		pw.println(cons.toString());
		
		String javaQualifiedClassName = className;
		// The class name doubles as the qualifier for nested section classes, e.g.
		// PaymentBean.Item.
		generateDataFormatClassContents(nf, className, packageName, ds, generatedClasses, pw, javaQualifiedClassName);
		
		
		pw.println("}");
		
		String javaMangledClassName = javaQualifiedClassName.replace('.','$');		
		generatedClasses.add(javaMangledClassName); 		
    	
		pw.flush();    	
		pw.close();
			
    	ds.getPackagerContext().addGeneratedFile(fileName);
    	// Nested classes come first in this list and the top-level class last; each yields a
    	// .class packaging entry under the same key.
    	for(int i=0; i < generatedClasses.size(); i++){
    		String generatedClassName = (String) generatedClasses.get(i);
			ds.getPackagerContext().addPackagingCommand(internalMessageStr,
					new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), 
														JavaCGHelper.getRelativePackagePath(packageName, generatedClassName+".class")));
    		
    	}

		return true;
	}

	protected void getImports(List imports) {
		imports.add("com.ixnodor.transform.runtime.*");
	}
	public String getQualifiedClassName(IDesignElement elm, DesignSpace ds) {
		// The parent must be an InternalMessage; the result names the class generateCode writes
		// only when the BUSINESSTRANSACTION property equals that message's name.
		InternalMessage externalMessage = (InternalMessage)elm.getParent();
		String ruleName = externalMessage.getName();
		String className = ruleName + DataFormatBeanCG.BEAN_SUFFIX;
		String packageName = ds.getPackageName(ruleName);
		return packageName+"."+className;
	}
	
}
