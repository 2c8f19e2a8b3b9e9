/*
 * Generates the Java source of a validation-rules class for a ValidationRules design element and
 * registers that file and its class files for jar packaging. generateCode works out the class name
 * and package, writes the source through generateCode0, then records the file and a packaging
 * command keyed by the business transaction. generateCode0 writes a constructor that sets up
 * namespace mappings and XPath validations, then the field validation code, then the members
 * collected in a JavaClass. For the rules named "Default" only, it adds a checkNotNull method.
 * generateNotNullCheckMethod builds that method, and generateNotNullCheck fills it by walking the
 * format recursively.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;

import java.io.IOException;
import java.io.PrintWriter;

public class ValidationRulesCG extends DesignElementCG {
	/**
	 * Key under which generateCode0 records the class name; generateCode also records the same
	 * name under "ValidationRules".
	 */
	public static final String VALIDATION = "Validation";

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.codegen.CodeGenerator#generateCode(com.ixnodor.transform.design.IDesignElement, com.ixnodor.transform.design.codegen.DesignSpace)
	 */
	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		ValidationRules valRules = (ValidationRules) elm;
		String className = getValidatorClassName(valRules, ds);
		// The BUSINESSTRANSACTION property selects the package through getPackageName and names
		// the jar target of the packaging command.
		String ruleName = ds.getProperty("BUSINESSTRANSACTION");
		ds.setClassName("ValidationRules", className);
		String fileName = className + ".java";
		fileName = JavaCGHelper.getFilePath(ds.getWorkingDirectory(), ds.getPackageName(ruleName), fileName);
		generateCode0(valRules, ds, fileName, className, ds.getPackageName(ruleName));

		ds.getPackagerContext().addGeneratedFile(fileName);
		// The pattern className + "*.class" matches the class itself plus any class file whose
		// name starts with it, such as nested classes, all taken from the object directory.
		ds.getPackagerContext().addPackagingCommand(ruleName,
			new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
				JavaCGHelper.getRelativePackagePath(ds.getPackageName(ruleName), className + "*.class")));
		
		// Always true; failures reach the caller as IOException or CGException instead.
		return true;
	}

	public void generateCode0(ValidationRules inputValRules,
							  DesignSpace ds,
							  String fileName,
				  			  String className,
				  			  String packageName)	throws IOException, CGException {		 
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);	
		imports.append("import java.io.*;").append(lineSeparator);
		pw.println(imports);	
		// Collects extra members added by the generators below; it is written after the validation
		// code and just before the closing brace.
		JavaClass generatedClass = new JavaClass(ds);
		ds.setClassName(VALIDATION, className);
		pw.println("public class " + className + " " + "extends com.ixnodor.transform.runtime.InternalMessageValidationRules" + " {");		
		StringBuffer consBuffer = new StringBuffer();
		consBuffer.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
		consBuffer.append("super(serviceElement);").append(lineSeparator);
		// Namespace mappings go into the constructor body ahead of the XPath validations.
		FieldsValidationRulesCG.emitNamespaceMapping(inputValRules, consBuffer);
		FieldsValidationRulesCG.generateXPathValidations(inputValRules, generatedClass, ds, consBuffer);
		consBuffer.append("}").append(lineSeparator);
		pw.print(consBuffer);
		DataFormat dataFormat = inputValRules.getDataFormat();
		FieldsValidationRulesCG generator = new FieldsValidationRulesCG();
		// The one data format is cast to MessageNormalizedFormat and passed both as the only
		// element of the formats array and as the root format.
		StringBuffer codeBuffer = generator.generateValidationCodeWithHeader((MessageNormalizedFormat)dataFormat,
																	  	      inputValRules,																	  				
																	  				new DataFormat[] {dataFormat},
																	  				inputValRules.getDataFormat(),
																	  					"",
																	  					generatedClass,
																	  					ds);
		// The name match is exact and case-sensitive, so only the rules named "Default" get
		// not-null checks.
		if(inputValRules.getName().equals("Default")){
			StringBuffer stringBuffer = ValidationRulesCG.generateNotNullCheckMethod((NormalizedFormat)dataFormat, ds);
			if(stringBuffer.length() > 0){
				pw.println(stringBuffer);
				String executeNotNullCheck = "checkNotNull((NormalizedObject)tempObj0);" + lineSeparator;
				// Puts the call before the last three characters of the generated validation code,
				// inside the method that ends there; the inserted text refers to tempObj0, so that
				// code must declare it.
				codeBuffer.insert(codeBuffer.length()-3, executeNotNullCheck);
			}
		}
		
		pw.println(codeBuffer);
		generatedClass.write(pw);		
		pw.println();
		pw.println("}");		
		pw.flush();
		pw.close();				
	}
	
	
	/**
	 * Returns an empty buffer when no field or section needs checking, because section helpers are
	 * only produced together with a call in the main body; generateCode0 uses that emptiness to
	 * skip the call.
	 */
	public static StringBuffer generateNotNullCheckMethod(NormalizedFormat nf, DesignSpace ds) throws CGException{
		StringBuffer notNullBuffer = new StringBuffer();
		StringBuffer otherMethodsBuffer = new StringBuffer();
		generateNotNullCheck(nf, ds, notNullBuffer, otherMethodsBuffer);
		String nobjClass = ds.getPackageQualifiedClassName(nf);		
		String objName = ds.getDataFormatObjectName(nf);
		if(notNullBuffer.length() > 0){
			StringBuffer header = new StringBuffer();
			header.append("protected void checkNotNull(NormalizedObject nObj) throws TransformException {").append(lineSeparator);
			// The cast local gets the same name that generateNotNullCheck used in its
			// assertNotNull statements, so those statements compile inside this method.
			header.append("final ").append(nobjClass).append(" ").append(objName).append("= (").
			append(nobjClass).append(")nObj;").append(lineSeparator);
			notNullBuffer.insert(0, header);
			notNullBuffer.append("}").append(lineSeparator);
		}
		// Section helper methods follow the closing brace, so they become sibling methods of
		// checkNotNull.
		notNullBuffer.append(otherMethodsBuffer);
		return notNullBuffer;
	}
	
	
	/**
	 * Appends statements for the current object to codeBuffer and complete helper methods to
	 * otherMethodsBuffer, recursing into each section's format.
	 */
	public static void generateNotNullCheck(NormalizedFormat nf, DesignSpace ds, StringBuffer codeBuffer, StringBuffer otherMethodsBuffer) throws CGException{
		String objName = ds.getDataFormatObjectName(nf);		
		int fldCount = nf.getFieldCountAvailable();
		for(int i=0;i<fldCount;i++){
			DataField fld = nf.getField(i);		
			if(fld instanceof DataFieldSection){
				DataFieldSection section = (DataFieldSection)fld;
				NormalizedFormat secFmt = (NormalizedFormat)section.getSectionFormat();
				String secName = ds.getSectionObjectName(section);
				String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
				StringBuffer secCodeBuffer = new StringBuffer();
				StringBuffer newOtherMethodsBuffer = new StringBuffer();
				// Fresh buffers keep the section's statements apart so they can be wrapped in the
				// per-element loop below.
				generateNotNullCheck(secFmt, ds, secCodeBuffer, newOtherMethodsBuffer);
				boolean hasSecFieldChecks = (secCodeBuffer.length() > 0);
				// A section with minOccurs 0, maxOccurs UNBOUNDED and no non-nullable fields
				// inside gets no helper method and no call.
				boolean hasSecConstraintCheck = (section.getMinOccurs() > 0 || section.getMaxOccurs() != DataFieldSection.UNBOUNDED);
				if(hasSecFieldChecks  || hasSecConstraintCheck){
					//Has Field check code generate sec check method
					StringBuffer newMethodBuffer = new StringBuffer();
					// The same unique suffix also names the loop variable, so nested loops in
					// different helpers do not share names.
					String sectionCheckMethodName = "checkNotNull" + ds.getSectionUniqueSuffix(section);
					String secAccessStr = "(DataObjectSection)" + ds.getFieldAccessString(objName, fld);

					codeBuffer.append(sectionCheckMethodName).append("(").append(secAccessStr).append(");").append(lineSeparator);
					newMethodBuffer.append("void ").append(sectionCheckMethodName).append("(final DataObjectSection ").append(secName).append(") throws TransformException {").append(lineSeparator);
					if(hasSecConstraintCheck){
						newMethodBuffer.append("assertConstraints(").append(secName).append(");").append(lineSeparator);
					}
					if(hasSecFieldChecks){
						String tempIt = "secIt" + ds.getSectionUniqueSuffix(section);
						String sectionFormatClass = ds.getPackageQualifiedClassName(secFmt);
						newMethodBuffer.append("for(int ").append(tempIt).append(" =0; ").append(tempIt).append(" < ").append(secName).append(".getElementCount(); ").
						append("++").append(tempIt).append(") { ").append(lineSeparator);
						// Each element is cast and bound to the name the recursive call used as
						// its object name, which makes secCodeBuffer valid inside the loop.
						newMethodBuffer.append("final ").append(sectionFormatClass).append(" ").append(secDataFormatObjName).append(" = (").append(sectionFormatClass).
						append(")").append(secName).append(".getElement(").append(tempIt).append(");").append(lineSeparator);
						newMethodBuffer.append(secCodeBuffer).append(lineSeparator);
						newMethodBuffer.append("}").append(lineSeparator);		
					}
					newMethodBuffer.append("}").append(lineSeparator);				
					otherMethodsBuffer.append(newMethodBuffer);
				}				
				// Helpers for deeper sections go after this section's helper and are appended even
				// when this section produced no helper of its own.
				otherMethodsBuffer.append(newOtherMethodsBuffer);
			}else if(!fld.isNullable()){
				// The field's index i is what identifies the field at runtime; for example, a
				// non-nullable third field emits assertNotNull(obj, 2).
				codeBuffer.append("assertNotNull(").append(objName).append(", ").append(i).append(");").append(lineSeparator);
			}
		}
	}	
	

	/**
	 * With base name "Order", rules named "Strict" give "Order_StrictValidationRules", and
	 * "Default" gives "OrderValidationRules".
	 */
	public static String getValidatorClassName(ValidationRules valRules, DesignSpace ds) {
		String prefix = InternalMessageCG.getInternalMessageBaseName(ds);
		String name = valRules.getName();
		if (!name.equals("Default")) {
			prefix += "_" + name;
		}
		String className = prefix + "ValidationRules";
		return className;
	}


}
