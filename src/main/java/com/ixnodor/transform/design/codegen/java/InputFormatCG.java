/*
 * Abstract generator for input formats. generateCode records the rule name and package, creates
 * the manifest and jar, and makes the package directories. It then runs the fields-format, parser,
 * validation and mapping-rules generators in that order and writes the input format class. Finally
 * it registers that class for packaging, runs optional bean and TPlus generators and finishes
 * namespaces. Subclasses supply the parser through createParserCG; the other factory methods can
 * be overridden.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.InputFormatBeanCG;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.codegen.java.tplus.InputFormatTPlusCG;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class InputFormatCG extends DesignElementCG 
			implements GeneratableFormatCG {
	public static final String INPUT_FORMAT = "InputFormat";
	public static final String INPUT_PARSER_STRING = "InputParser";

	public void updateProperties(IDesignElement elm,
			DesignSpace ds) {
		// The if governs only the next statement, so elements that are not an InputFormat are
		// ignored.
		if(elm instanceof InputFormat)
		ExternalMessageCG.updatePropertiesImpl(this,elm, ds);
	}
	
	public void prepareDataTypes(IDesignElement elm, DesignSpace ds)
	throws CGException {

		// Casts to the wider ExternalMessage type, which is enough to read the rule name and
		// fields format.
		ExternalMessage infmt = (ExternalMessage) elm ;
		
		String ruleName = infmt.getRuleName();
		ds.setProperty("RULENAME", ruleName);
		// Maps the rule name to this element's package so later lookups by rule name find it.
		ds.setPackageName(ruleName, getPackageName(elm, ds)) ;

		// Uses the same factory as generateCode, so a subclass override of createFieldsFormatCG
		// applies to both type preparation and code generation.
		createFieldsFormatCG().prepareDataTypes(infmt.getFieldsFormat(), ds);

	}

	/**
	 * Needs an InputFormat with an internal message; for example, message "Trade" and suffix "FIX"
	 * give "com.evsano.trade.fix" before fixPackageComponent changes the suffix.
	 */
	public String getPreferredPackageName(IDesignElement exFmt) {
		InputFormat infmt = (InputFormat) exFmt;
		InternalMessage bt = infmt.getInternalMessage();
		String btpack = bt.getName().toLowerCase();
		String fmtname = infmt.getFormatSuffix().toLowerCase();
		fmtname = ExternalMessageCG.fixPackageComponent(fmtname);
		String packName =  "com.evsano."+btpack +"." + fmtname;

		return packName;
	}

	public String getRuleName(IDesignElement elm) {
		InputFormat infmt = (InputFormat) elm ;
		return  infmt.getRuleName();
	}


	/**
	 * Final, so subclasses change behaviour only through the factory methods and
	 * generateInputFormatCode.
	 */
	public final boolean generateCode(IDesignElement elm, DesignSpace ds)
			throws IOException, CGException {

		InputFormat infmt = (InputFormat) elm ;
		
		String ruleName = infmt.getRuleName();
		ds.setProperty("RULENAME", ruleName);
		// The jar name, manifest classpath and package are computed before any sources are
		// written; the package is registered under the rule name.
		String jarName = getJarName(elm,  ds);
		String manifestClasspath = getMainfestClasspath(elm,  ds);
		String packageName = getJavaPackageName(elm, ds);
		ds.setPackageName(ruleName, packageName);
		String workingDir = ds.getWorkingDirectory();

		// The manifest must exist before namespaces are initialised from it. The matching
		// finishNamespaces call runs only after every generator, including the bean and TPlus
		// ones, has finished.
		JarManifestFile manifestFile = ExternalMessageCG.createManifest(infmt, ruleName, manifestClasspath, ds);
		JavaCGHelper.Namespaces namespaces = JavaCGHelper.initNamespaces(manifestFile, ds);  
		JavaCGHelper.createJar(jarName, ruleName, manifestFile, ds);

		// Package directories are created under the working directory before the generators write
		// their sources.
		JavaCGHelper.createPackageDirs(workingDir, packageName);

		FieldsFormat iff = infmt.getFieldsFormat();
		try {

			// The input format class is written after these generators and reads the parser,
			// mapping-rules and validation class names back from the design space.
			FieldsFormatCG icg = createFieldsFormatCG();
			icg.generateCode(iff, ds);

			DesignElementCG ipg = createParserCG();
			ipg.generateCode(iff, ds);


			FieldsValidationRulesCG ivpg = createValidationCG();
			FieldsValidationRules ivrules = infmt.getValidationRules();
			ivpg.generateCode(ivrules, ds);

			InputMappingRulesCG mpg = createMappingRulesCG();
			MappingRules rules = infmt.getMappingRules();
			mpg.generateCode(rules, ds);

		} catch (IOException e) {
			// IOExceptions are logged at debug level and rethrown unchanged; CGExceptions pass
			// through without logging.
			log.debug("Stack Trace : " + e.getMessage(), e);
			throw e;
		}

		String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
		// For example, business transaction "Trade" and rule "Fix" give class TradeFixInputFormat,
		// written to TradeFixInputFormat.java in the package directory.
		String className = internalMessageStr + ruleName + INPUT_FORMAT;

		String fileName = className + ".java";
		ds.getPackageName(internalMessageStr);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		// Registered under "InputFormat" so other generators can look the class up by that key.
		ds.setClassName(INPUT_FORMAT, className);
		String parserClassName = ds.getClassName(INPUT_PARSER_STRING);
		generateInputFormatCode(infmt, fileName, className, packageName, parserClassName, ds);
		// The source file is recorded, and a jar command packages the compiled class from the
		// object directory under the rule name.
		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));
		ds.getPackageQualifiedClassName(infmt.getInternalMessage().getNormalizedFormat());

		JavaCGHelper.addExternalClasses(elm, ruleName, ds);
		
		// Each optional generator runs only when its design-space check enables it.
		if(DesignElementBeanCG.isBeanEnabled(ds)){
			InputFormatBeanCG ifcg = new InputFormatBeanCG(); 
			ifcg.generateCode(elm,ds);
		}	

		if( DesignElementTPlusCG.isTplusEnabled(ds)) {
			InputFormatTPlusCG ifcg = new InputFormatTPlusCG();
			ifcg.generateCode(elm, ds);
		}		
		JavaCGHelper.finishNamespaces(namespaces, ds);  
		return true;
	}

	/**
	 * Called twice: once to generate the parser sources and again while writing the input format
	 * class to get the parser instantiation expression.
	 */
	protected abstract ParserCG createParserCG();

	protected FieldsFormatCG createFieldsFormatCG() {
		return new FieldsFormatCG();
	}

	protected FieldsValidationRulesCG createValidationCG() {
		return new FieldsValidationRulesCG();
	}

	protected InputMappingRulesCG createMappingRulesCG() {
		return new InputMappingRulesCG();
	}

	/**
	 * Writes the input format source: package, runtime and java.io imports, and a class extending
	 * AbstractInputFormat. The class has a constructor wiring the parser, mapping rules and
	 * validator, plus a createNormalizedObject factory.
	 */
	public boolean generateInputFormatCode(
			InputFormat infmt,
			String fileName,
			String className,
			String packageName,
			String parserClassName,
			DesignSpace ds)
	throws IOException {

		PrintWriter pw = createPrintWriter(fileName);
		StringBuffer imports = new StringBuffer();
		pw.println(JavaCGHelper.getPackageDirective(packageName));

		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		pw.println(imports);
		pw.println();

		String mappingRulesClassName = ds.getClassName("MappingRules");
		String validatorClassName = ds.getClassName("ValidationRules");

		String businessTransactionlookupName = ds.getProperty("BUSINESSTRANSACTION");
		ds.getProperty("BUSINESSTRANSACTION");
		// Uses the package-qualified name of the internal message's normalized format, so the
		// generated factory compiles without an extra import.
		String normalizedObjectClassName = ds.getPackageQualifiedClassName(infmt.getInternalMessage().getNormalizedFormat());

		pw.println("public class " + className + " extends " + "AbstractInputFormat" + " {");

		StringBuffer fields = new StringBuffer();
		StringBuffer cons = new StringBuffer();
		StringBuffer handler = new StringBuffer();

		cons.append("public ").append(className).append("() {").append(lineSeparator);
		cons.append("super.btLookupName = ").append(getQuotedString(businessTransactionlookupName, true)).append(";").append(lineSeparator);

		// The batch flag is emitted only when set; otherwise the base class value stands.
		if (infmt.isBatchMode()) {
			cons.append("super.batchMode = true;").append(lineSeparator);
		}

		ParserCG parserCG = createParserCG(); 
		// The parser generator decides how its parser class is constructed.
		cons.append("parser = ").append(parserCG.instantiateParser(parserClassName))
		.append(";").append(lineSeparator);
		// The generated mapping rules and validator both receive the input format instance itself.
		cons.append("mappingRules = new ").append(mappingRulesClassName).append("(this);").append(lineSeparator);

		cons.append("validator = new ").append(validatorClassName).append("(this);").append(lineSeparator);
		cons.append("}").append(lineSeparator);

		handler.append("protected NormalizedObject createNormalizedObject() {").append(lineSeparator);
		handler.append("return new ").append(normalizedObjectClassName).append("();").append(lineSeparator);
		handler.append("}").append(lineSeparator);


		pw.println(cons);
		pw.println(handler);
		pw.println(fields);

		StringBuffer main = new StringBuffer();
		main.append("public static void main(String arg[]) throws Exception {").append(lineSeparator);
		main.append("FileInputStream fis = new FileInputStream(arg[0]);").append(lineSeparator);
		main.append(className).append(" inputHandler = new ").append(className).append("();").append(lineSeparator);
		main.append("NormalizedObject[] nobjects = inputHandler.handleInput(fis);").append(lineSeparator);
		main.append("for(int i=0; i<nobjects.length; ++i) {").append(lineSeparator);
		main.append("System.out.println(nobjects[i]);").append(lineSeparator);
		main.append("}").append(lineSeparator);
		main.append("}").append(lineSeparator);
		pw.println("}");
		// Flushed and closed here, so the file is complete once this method returns.
		pw.flush();
		pw.close();
		return true;
	}

	public String getDefaultManifestClassPath(IDesignElement elm) {
		// The runtime libraries come from the subclass's getRuntimeLibraries and are joined into a
		// manifest Class-Path value.
		String[] libs = getRuntimeLibraries(elm);
		return ExternalMessageCG.prepareManifestClasspath(libs);
	}
}
