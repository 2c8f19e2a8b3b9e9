/*
 * Generates the Java source file for one business processing rule and registers it for packaging.
 * generateCode works out the class name and file path, then generateCode0 writes the class: a
 * constructor, a process0 method and any instance fields. The body of process0 comes from
 * generateProcessingCode, which first emits the rule-level custom processing call and then hands
 * off to generateFieldsProcessingCode. That method walks the data format and recurses into
 * repeating sections. Each field with a FieldProcessing gets custom-class and formula code from
 * the last two helpers. Two string buffers are threaded through these calls: one for statements
 * inside process0 and one for field declarations at class level, while generatedClass gathers
 * extra members that are written near the end.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.FieldProcessing;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;

import java.io.IOException;
import java.io.PrintWriter;

public class BusinessProcessingRulesCG extends DesignElementCG {
	
	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		BusinessProcessingRule processingRules = (BusinessProcessingRule)elm;
		processingRules.getDataFormat();
		String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
		
		// The class name is built from the BUSINESSTRANSACTION property and the rule name, so the
		// file path and the packaging pattern below must use the same name.
		String className = getProcessingClassName(processingRules,ds);
		String fileName = className+".java";
		
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(internalMessageStr);
		// The file is placed under the working directory in the subdirectory that matches the
		// package of the business transaction.
		fileName = JavaCGHelper.getFilePath(workingDir, packageName,fileName);
		
		generateCode0(processingRules, ds, fileName,className,packageName);
		
		//Add the generated file to the packager context
		ds.getPackagerContext().addGeneratedFile(fileName);
		//Add the generated classes to the packaging commands
    ds.getPackagerContext().addPackagingCommand(internalMessageStr,
        new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(
            packageName, className + "*.class")));
		
		return true;
	}

	/**
	 * For a transaction property "Order", a rule named "Audit" gives
	 * "Order_AuditBusinessProcessingRule" and a rule named "Default" gives
	 * "OrderBusinessProcessingRule". A null rule name throws NullPointerException at the equals
	 * call.
	 */
	public static String getProcessingClassName(BusinessProcessingRule valRules, DesignSpace ds){
		String prefix = ds.getProperty("BUSINESSTRANSACTION");
		String name = valRules.getName();
		if(!name.equals("Default")){
			prefix += "_"+name;
		}
		String className = prefix+"BusinessProcessingRule";
		return className;
	}
	
	public void generateCode0(BusinessProcessingRule processingRules, DesignSpace ds, String fileName, String className, String packageName) throws IOException, CGException{
		    DataFormat nf = processingRules.getDataFormat();
			JavaClass generatedClass = new JavaClass(ds);
			PrintWriter pw = createPrintWriter(fileName);
			
			pw.println(JavaCGHelper.getPackageDirective(packageName));
			StringBuffer imports = new StringBuffer();
			imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
			imports.append("import com.ixnodor.transform.runtime.handler.*;").append(lineSeparator);
			imports.append("import java.io.*;").append(lineSeparator);
			pw.println(imports);
			
			// The emitted class extends the runtime BusinessProcessingRules class and passes its
			// AbstractInternalMessage constructor argument to super.
			pw.println("public class "+className+" extends BusinessProcessingRules {");
			
			StringBuffer consBuffer = new StringBuffer();
			consBuffer.append("public ").append(className).append("(AbstractInternalMessage serviceElement) {").append(lineSeparator);
			consBuffer.append("super(serviceElement);").append(lineSeparator);
			consBuffer.append("}").append(lineSeparator);
			pw.print(consBuffer);
			
			// fldCodeBuffer collects class-level field declarations, which must sit outside
			// process0, so it is kept apart from the method body.
			StringBuffer fldCodeBuffer = new StringBuffer();
			
			String nobjClass = ds.getPackageQualifiedClassName(nf);
			String objName =ds.getDataFormatObjectName(nf);
			
			
			StringBuffer processingBuffer = new StringBuffer();
			// "process" serves as the name of the generated IProcessing field and as the process
			// type handed to the formula context.
			generateProcessingCode(processingRules,nf,"process",generatedClass,ds,processingBuffer, fldCodeBuffer);
		   
			
			
			
			// The method header and closing brace are added only when some statements were
			// generated, so a rule with no processing emits no process0 at all. The header casts
			// nObj to the data format class and binds it to the object name that the generated
			// statements refer to.
			if(processingBuffer.length() > 0){
				StringBuffer header = new StringBuffer(); 
				header.append("protected void process0(NormalizedObject nObj) throws TransformException {").append(lineSeparator);
				header.append("final ").append(nobjClass).append(" ").append(objName).append("= (").append(nobjClass).append(")nObj;").append(lineSeparator);
				
				processingBuffer.insert(0, header);
				
				processingBuffer.append("}").append(lineSeparator);
			}
			StringBuffer codeBuffer = new StringBuffer();
			if(processingBuffer.length() > 0){
				codeBuffer.append(processingBuffer);
			}
			
			pw.println(codeBuffer);
			if(fldCodeBuffer.length() > 0){
			   pw.println(fldCodeBuffer);	
			}
			pw.println();
			// Writes whatever members were added to generatedClass while the formula code was
			// being generated.
			generatedClass.write(pw);
			pw.println("}");
			pw.flush();
			pw.close();
	}
	
	
	public static void generateProcessingCode(BusinessProcessingRule processing,DataFormat nf,String processType,GeneratedClass generatedClass,DesignSpace ds, 
			                       StringBuffer codeBuffer, StringBuffer fldCodeBuffer) throws CGException{
		
		String objName =ds.getDataFormatObjectName(nf);
		
		String processingRef = processing.getProcessingClass();
		String processingClassName = (String)ds.getLanguageBinding(processingRef);
		// A null or blank language binding skips the rule-level call, but field-level processing
		// below is still generated. The emitted code creates the IProcessing instance once, stores
		// it in the field and reuses it on later calls.
		if(processingClassName != null && processingClassName.trim().length() != 0){
			fldCodeBuffer.append("private IProcessing ").append(processType).append("= null;").append(lineSeparator);
			
			codeBuffer.append("if(").append(processType).append("== null) ").append(lineSeparator);
			codeBuffer.append(processType).append(" = (IProcessing)CustomClassSupport.createInstance(").append(getQuotedString(processingClassName, true)).append(", getClass().getClassLoader(), IProcessing.class);").append(lineSeparator);
			codeBuffer.append(processType).append(".process(").append(objName).append(");").append(lineSeparator);
		}
		
		generateFieldsProcessingCode(processing,nf,processType,generatedClass,ds,codeBuffer);
	}
	
	public static void generateFieldsProcessingCode(BusinessProcessingRule processing, DataFormat nf, String processType, GeneratedClass generatedClass, DesignSpace ds, StringBuffer codeBuffer) throws CGException{
		String objName = ds.getDataFormatObjectName(nf);
		int fldCount = nf.getFieldCountAvailable();

		for (int i = 0; i < fldCount; i++) {
			DataField fld = nf.getField(i);
			// Section code is generated first into its own buffer, and the loop is emitted only if
			// that buffer is non-empty, so sections with no processed fields produce no code. The
			// cast to NormalizedFormat throws ClassCastException for any other section format.
			if(fld instanceof DataFieldSection){
				DataFieldSection section = (DataFieldSection)fld;
				NormalizedFormat secFmt = (NormalizedFormat)section.getSectionFormat();
				String secName = ds.getSectionObjectName(section);
				String secDataFormatObjName = ds.getDataFormatObjectName(secFmt);
				
				StringBuffer secCodeBuffer = new StringBuffer();
				generateFieldsProcessingCode(processing,secFmt,processType,generatedClass,ds,secCodeBuffer);
				
				// The suffix gives each section its own loop variable, so the loops for nested
				// sections do not reuse the same name.
				String tempIt = "secIt" + ds.getSectionUniqueSuffix(section);
				if (secCodeBuffer.length() > 0) {
					String sectionFormatClass = ds.getPackageQualifiedClassName(secFmt);
					String secAccessStr = "(DataObjectSection)" + ds.getFieldAccessString(objName,fld);
					codeBuffer.append("final ").append("DataObjectSection ").append(secName).append(" = ").append(secAccessStr).append(";").append(lineSeparator);
					codeBuffer.append("for(int ").append(tempIt).append(" =0; ").append(tempIt).append(" < ").
							   append(secName).append(".getElementCount(); ").
							   append("++").append(tempIt).append(") { ").append(lineSeparator);
					// Inside the loop each element is bound to the section format's object name,
					// so the recursively generated statements, which use that name, act on the
					// current element.
					codeBuffer.append("final ").append(sectionFormatClass).append(" ").append(secDataFormatObjName).append(" = ").append("(") .append(sectionFormatClass).append(")").
							   append(secName).append(".getElement(").append(tempIt).append(");").append(lineSeparator);
							   
					codeBuffer.append(secCodeBuffer).append(lineSeparator);
					codeBuffer.append("}").append(lineSeparator);
				}
			}else{
				// Fields with no FieldProcessing are skipped.
				FieldProcessing fldProcess = processing.getFieldProcessing(fld);
				if(fldProcess != null){
				   generateFieldProcessingCode(nf,fld, fldProcess,generatedClass,processType, ds,codeBuffer);	
				}
			}
			
		}
	}
	
	/**
	 * Custom-class code is appended before formula code. When both are set, the formula's
	 * assignment runs second at runtime and overwrites the custom result.
	 */
	public static void generateFieldProcessingCode(DataFormat nf, DataField fld, FieldProcessing fldProcess,GeneratedClass generatedClass,String processType, DesignSpace ds, StringBuffer code) throws CGException {
		
		String fldProcessingRef = fldProcess.getCustomProcessingClass();
		String fldProcessingClassName = (String)ds.getLanguageBinding(fldProcessingRef);
		if(fldProcessingClassName != null && fldProcessingClassName.trim().length() != 0){
			
			final String customProcCode =  generateCustomFieldProcessing(nf, fld, fldProcessingClassName, ds);
			code.append(customProcCode);
		}
		
		String fldProcessingFormula = fldProcess.getFormula();
		if(fldProcessingFormula != null && fldProcessingFormula.trim().length() != 0) {
			String formulaCode = generateFormulaProcessing(fld, nf,fldProcess,generatedClass,processType, ds);
			code.append(formulaCode);
		}
		
	}
	
	static String generateFormulaProcessing(DataField fld,DataFormat nf,FieldProcessing fldProcessRule,GeneratedClass generatedClass,String processType,DesignSpace ds) throws CGException {
		String formula = fldProcessRule.getFormula();
		if(formula != null && formula.length() > 0){
			try{
				
				// For every field the resolver returns the object name of the format that directly
				// contains it. Field references in the formula therefore resolve to the loop
				// element variable when the field lies inside a section.
				DataFormatCGContext.AbstractDataFieldAccessResolver resolver = new DataFormatCGContext.AbstractDataFieldAccessResolver(nf.getRootFormat(),nf.getRootFormat(),null){
					public String getFieldAccessName(DataField fld, DataFormatContext.FieldContext fieldContext, DesignSpace designSpace){                                      		
							return ds.getParentDataFormatObjectName(fld);
					}
			  };
			  
			  StringBuffer code = new StringBuffer();
			  generateLocationCall(fld,generatedClass,code);
			  
			  DataFormatCGContext cxt = createFormulaContext(resolver, generatedClass, ds) ;
			  cxt.setDefaultField(fld, processType);
			  String[] codeArray = cxt.generateFormulaMapping(formula);
			  boolean isFormulaStatament = DataTypeConstants.isVoidFormulaType(fldProcessRule.getFormulaType());
			  // A void formula type emits every entry as a statement. Otherwise the last entry is
			  // a value expression that is assigned to the field. For example, three entries with
			  // a non-void type give two statements plus one field assignment built from the
			  // third.
			  int endIndex = isFormulaStatament?codeArray.length:codeArray.length-1;
			  for(int i=0; i < endIndex; i++){
				code.append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i]));
			  }
			  if(!isFormulaStatament){
				  String valueCode = codeArray[codeArray.length-1];
				  String fldSetStr = ds.getFieldSetString(ds.getDataFormatObjectName(nf),fld,valueCode);
				  code.append(fldSetStr).append(";").append(lineSeparator);
			  }
			  return code.toString();
			}catch(FormulaException e){
				log.error("Formula error in field processing'"+fld.getName()+"':"+ e.getMessage());
				throw new CGException("Formula error in field processing '"+fld.getQualifiedName()+"':"+ e.getMessage(), e);
			}	
		}
		return null;
	}
	
	static String generateCustomFieldProcessing(DataFormat fmt, DataField fld, String customClassName, DesignSpace ds) throws CGException{
		String dataObjName = ds.getDataFormatObjectName(fmt);
		
		String fldName = fld.getName();
		fldName = ds.toFieldName(fldName);
		
		// For field "amount" the temporary becomes "amount$" + section suffix + "obj_val". The
		// section suffix keeps temporaries for fields of the same name in different sections
		// apart.
		String fldObjValName = (fldName+ "$") + ds.getSectionUniqueSuffix(fmt.getParentSection())+"obj_val";
		
		StringBuffer customClassInvoker = new StringBuffer();
		customClassInvoker.append("Object ").append(fldObjValName).append(" = ").append("customFieldProcessing(").
		append(getQuotedString(customClassName, true)).append(",").append("\"").append(fldName).append("\"").append(",").
		append(dataObjName).append(");").append(lineSeparator);
		
		
		LanguageType fldType = ds.getLanguageType(fld);
		// The Object returned by customFieldProcessing is converted to the field's language type
		// before the setter is called.
		String fldValueStr = ds.objectToPrimitive(fldObjValName,fldType);
		String fldSetStr = ds.getFieldSetString(dataObjName,fld,fldValueStr);
		// A null result from the custom class sets the field to null rather than converting the
		// value, because converting null could fail.
		customClassInvoker.append("if(").append(fldObjValName).append(" != null)").append(lineSeparator);
		customClassInvoker.append(fldSetStr).append(";").append(lineSeparator);
		customClassInvoker.append("else ").append(lineSeparator);
		customClassInvoker.append(ds.getFieldSetNull(dataObjName,fld)).append(";").append(lineSeparator);
		
		return customClassInvoker.toString();
	}
	
		
}
