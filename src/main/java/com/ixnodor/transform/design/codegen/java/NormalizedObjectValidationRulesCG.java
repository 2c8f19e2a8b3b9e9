/*
 * Generates the Java source of a validation-rules class for one message normalized format and
 * queues it for packaging. generateCode builds the class name from the BUSINESSTRANSACTION and
 * RULENAME properties plus the ValidationRules suffix. generateCode0 then writes the imports, a
 * constructor, the validate0 method and the members collected in generatedClass, in that order.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;

import java.io.IOException;
import java.io.PrintWriter;

public class NormalizedObjectValidationRulesCG extends DesignElementCG {

	public static final String VALIDATION_RULES = "ValidationRules";

	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException{

		ValidationRules valRules = (ValidationRules)elm;

		String ruleName = ds.getProperty("RULENAME");

		// For example, the properties Order and Check give the class name
		// OrderCheckValidationRules, recorded under the ValidationRules key.
		String prefix = ds.getProperty("BUSINESSTRANSACTION") + ds.getProperty("RULENAME");
		String	className	= prefix + VALIDATION_RULES;
		ds.setClassName(VALIDATION_RULES, className);

		String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
		String fileName = className +".java";

		String workingDir = ds.getWorkingDirectory();

		String packageName = ds.getPackageName(ruleName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		generateCode0(valRules, ds, fileName, className, packageName);

		ds.getPackagerContext().addGeneratedFile(fileName);
		// Only the single class file is packaged; the path has no pattern for nested class files.
		ds.getPackagerContext().addPackagingCommand(ruleName,
			new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className+".class")));

		return true;
	}

	public void generateCode0(ValidationRules valRules, 
		DesignSpace ds, String fileName, String className, String packageName) throws IOException, CGException{

		MessageNormalizedFormat nf = (MessageNormalizedFormat)valRules.getDataFormat(); 

        String inputClassExact = ds.getPackageQualifiedClassName(nf);
		JavaClass generatedClass = new JavaClass(ds);
		PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));

		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
        // No import is written when the format has no qualified class name or sits in the default
        // package, which Java cannot import.
        if(inputClassExact != null && !JavaCGHelper.isDefaultPackageClass(inputClassExact)){
            imports.append("import ").append(inputClassExact).append(";").append(lineSeparator);
        }

		pw.println(imports);

		pw.println("public class " + className + " extends NormalizedObjectValidationRules {");

		StringBuffer consBuffer = new StringBuffer();
		consBuffer.append("public ").append(className).append("(AbstractServiceElement serviceElement) {").append(lineSeparator);
		consBuffer.append("super(serviceElement);").append(lineSeparator);
		consBuffer.append("}").append(lineSeparator);

		pw.print(consBuffer);

		StringBuffer codeBuffer = null;
		codeBuffer = generateValidationCodeWithHeader(valRules, nf, generatedClass, ds);

		pw.println(codeBuffer);

		pw.println();

		generatedClass.write(pw);

		pw.println("}");		

		pw.flush();
		pw.close();
	}

    /**
     * The validation body is generated first, and the method header is inserted in front of it
     * afterwards. With no qualified class name, the parameter itself carries the object name the
     * body uses. Otherwise the parameter is named tempObj and is cast into a typed local with that
     * name. The closing brace is appended last.
     */
    public static StringBuffer generateValidationCodeWithHeader(ValidationRules valRules, MessageNormalizedFormat nf,
            GeneratedClass generatedClass, DesignSpace ds) throws CGException
    {
        String inputClass = "NormalizedObject";
        String inputClassExact = ds.getPackageQualifiedClassName(nf);
        String objName = ds.getDataFormatObjectName(nf);

        StringBuffer validationRulesBuffer = new StringBuffer();
        StringBuffer functions = new StringBuffer();

        FieldsValidationRulesCG fieldsValidationRulesCG = new FieldsValidationRulesCG();
        // nf is passed both as the validated format and as the only input format, so field
        // references resolve against it alone.
        fieldsValidationRulesCG.generateValidationCode(nf, valRules, new DataFormat[]{nf},
            nf, generatedClass, ds, validationRulesBuffer);

        StringBuffer header = new StringBuffer();
        String paramName = inputClassExact == null? objName : "tempObj";

        header.append("protected void validate0(").append(inputClass).append(" ").append(paramName).append(")");
        header.append(" throws TransformException {").append(lineSeparator);
        if(inputClassExact != null){
            header.append(inputClassExact).append(" ").append(objName).append(" = (").append(inputClassExact).append(")").append(paramName).append(";").append(lineSeparator);
        }

        validationRulesBuffer.insert(0, header);

        validationRulesBuffer.append("}").append(lineSeparator);
        validationRulesBuffer.append(functions);
        return validationRulesBuffer;
    }
}
