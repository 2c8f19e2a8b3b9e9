/*
 * Generates the Java sources, jar entry and packaging steps for an output format design element,
 * working through a shared DesignSpace that carries properties, package names and class names
 * between generators. In generateCode it sets the rule name, resolves the jar, manifest and
 * package, and runs the fields format, validation, mapping rules and writer generators in that
 * order. Only then does it write the OutputFormat class, which looks up the writer, mapping rules
 * and validation class names from the DesignSpace. Subclasses choose the generated class's base
 * class and the writer generator, and can swap the other sub-generators through the protected
 * factory methods.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.OutputFormatBeanCG;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.codegen.java.tplus.OutputFormatTPlusCG;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Generates the common code for output formats.
 */
public abstract class OutputFormatCG extends DesignElementCG implements GeneratableFormatCG {
	/**
	 * Key for the DesignSpace class-name table under which generateCode stores the generated
	 * format class name.
	 */
	public static final String OUTPUT_FORMAT = "OutputFormat";
	/**
	 * Key looked up in the DesignSpace to find the writer class that the generated constructor
	 * instantiates.
	 */
	public static final String OUTPUT_WRITER_STRING = "OutputWriter";
    
	@Override
	public void updateProperties(IDesignElement elm, DesignSpace ds) {
		// Elements that are not OutputFormat instances are ignored without error.
		if( elm instanceof OutputFormat ) {
			ExternalMessageCG.updatePropertiesImpl( this, elm, ds);
		}
	}

	@Override
	public void prepareDataTypes(IDesignElement elm, DesignSpace ds)
		throws CGException {
		// The cast throws ClassCastException for elements that are not ExternalMessage; only the
		// fields format part is prepared here, not the validation or mapping rules.
		ExternalMessage externalMessage = (ExternalMessage) elm;
		String ruleName = externalMessage.getRuleName();
		ds.setProperty("RULENAME", ruleName);
		ds.setPackageName(ruleName, getPackageName(elm, ds));
		createFieldsFormatCG().prepareDataTypes( externalMessage.getFieldsFormat(), ds);
	}

	/**
	 * With internal message "Trade" and suffix "CSV", the result is "com.evsano.trade."
	 * followed by fixPackageComponent applied to "csv". This throws ClassCastException for
	 * anything that is not an OutputFormat.
	 */
	public String getPreferredPackageName(IDesignElement element) {
		OutputFormat outfmt = (OutputFormat) element;
		InternalMessage internalMessage = outfmt.getInternalMessage();
		// toLowerCase() without a Locale uses the JVM default locale, so the package name can
		// change with the platform locale.
		String btpack = internalMessage.getName().toLowerCase();
		String fmtname = outfmt.getFormatSuffix().toLowerCase();
		fmtname = ExternalMessageCG.fixPackageComponent( fmtname);
		String packName = new StringBuilder( "com.evsano.").append( btpack).append('.').append( fmtname).toString();
		
		return packName;
	}

	public String getRuleName(IDesignElement elm) {
		OutputFormat outputFormat = (OutputFormat) elm;
		return outputFormat.getRuleName();
	}
	
	@Override
	public final boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		// Returns false without touching the DesignSpace, so a caller can tell that this generator
		// did not handle the element.
		if( !(elm instanceof OutputFormat)) return false;
		
		OutputFormat outfmt = (OutputFormat) elm;
		String ruleName = outfmt.getRuleName();
		// RULENAME is set before the jar name, manifest classpath and Java package name are
		// resolved.
		ds.setProperty("RULENAME", ruleName);
		String jarName = getJarName(elm, ds);
		String manifestClasspath = getMainfestClasspath(elm, ds);

		String packageName = getJavaPackageName(elm, ds);
		ds.setPackageName(ruleName, packageName);
		String workingDir = ds.getWorkingDirectory();

		// The manifest is built first because the jar is created with it and the namespaces are
		// initialised from it.
		JarManifestFile manifestFile = ExternalMessageCG.createManifest( outfmt, ruleName, manifestClasspath, ds);
		JavaCGHelper.Namespaces namespaces = JavaCGHelper.initNamespaces(manifestFile, ds);

		JavaCGHelper.createJar(jarName, ruleName, manifestFile, ds);

		JavaCGHelper.createPackageDirs(workingDir, packageName);

		FieldsFormat fieldsFormat = outfmt.getFieldsFormat();

		// Generate the fields format, validation rules, mapping rules and writer

		try {
			// Sub-generators run before the format class is written. The writer generator receives
			// the fields format rather than the output format.
			FieldsFormatCG fieldsFormatCG = createFieldsFormatCG();
			fieldsFormatCG.generateCode( fieldsFormat, ds);
			FieldsValidationRulesCG validationCG = createValidationCG();
			FieldsValidationRules validationRules = outfmt.getValidationRules();
			validationCG.generateCode( validationRules, ds);
			OutputMappingRulesCG mappingRulesCG = createMappingRulesCG();
			MappingRules rules = outfmt.getMappingRules();
			mappingRulesCG.generateCode( rules, ds);
			DesignElementCG writerCG = createWriterCG( outfmt);
			writerCG.generateCode( fieldsFormat, ds);
		} catch (IOException e) {
			// Only IOException is logged before being rethrown; a CGException from a sub-generator
			// propagates without logging.
			log.error("Code generation error ", e);
			throw e;
		}


		///////////////////////
		/// start OutputFormat

		String version = outfmt.getRuleName();
		String businessTransaction = ds.getProperty("BUSINESSTRANSACTION");
		// With BUSINESSTRANSACTION "Trade" and rule name "V2" this yields "TradeV2OutputFormat";
		// if the property is absent the string concatenation inserts "null" as the prefix.
		String className = "" + businessTransaction + version + "OutputFormat";
		ds.setClassName(OUTPUT_FORMAT, className);
		String transactionName = ds.getProperty("BUSINESSTRANSACTION");

		// Generate OUTPUT_FORMAT

		String fileName = "" + className + ".java";

		ds.getPackageName(transactionName);

		// Turns the bare file name into a path under the working directory, following the
		// package's directory layout.
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);

		String writerClassName = ds.getClassName(OUTPUT_WRITER_STRING);

		// The base class comes from the concrete subclass via getOutputFormatBaseClass.
		generateOutputFormatCode(outfmt, fileName, className, packageName, getOutputFormatBaseClass( outfmt), writerClassName, ds); 

		ds.getPackagerContext().addGeneratedFile(fileName);

		ds.getPackageQualifiedClassName(
			outfmt.getInternalMessage().getNormalizedFormat());

		// Registers the compiled class, given by its package-relative .class path under the object
		// directory, for inclusion in the jar named by the rule.
		ds.getPackagerContext().addPackagingCommand(
			ruleName, 
			new JavaPackagerContext.JarPackagingCommand( ds.getObjectDirectory(), 
					JavaCGHelper.getRelativePackagePath( packageName, className + ".class")));

		// add external classes to the manifest classpath
		JavaCGHelper.addExternalClasses(elm, ruleName, ds);

		// Bean and TPlus generation are independent switches read from the DesignSpace; either,
		// both or neither may run.
		if (DesignElementBeanCG.isBeanEnabled(ds)) {
			// Bean Map
			OutputFormatBeanCG ofcg = new OutputFormatBeanCG();
			ofcg.generateCode(elm, ds);
		}
		
		if (DesignElementTPlusCG.isTplusEnabled(ds)) {
			OutputFormatTPlusCG ofcg = new OutputFormatTPlusCG();
			ofcg.generateCode(elm, ds);
		}
		
		// Closes the namespaces opened right after the manifest was created; it runs last so every
		// generator above works inside them.
		JavaCGHelper.finishNamespaces(namespaces, ds);

		return true;
	}

	/**
	 * Fully qualified or simple name of the class the generated format extends; it goes straight
	 * into the extends clause.
	 */
	protected abstract String getOutputFormatBaseClass(OutputFormat outputFormat);
	
	/**
	 * Supplies the generator for the writer class; generateCode calls it with the fields format.
	 */
	protected abstract DesignElementCG createWriterCG(OutputFormat outputFormat);

	/**
	 * Overridable factory, so a subclass can plug in a specialised fields format generator;
	 * prepareDataTypes uses it too.
	 */
	protected FieldsFormatCG createFieldsFormatCG() {
		return new FieldsFormatCG();
	}

	protected FieldsValidationRulesCG createValidationCG() {
		return new FieldsValidationRulesCG();
	}

	protected OutputMappingRulesCG createMappingRulesCG() {
		return new OutputMappingRulesCG();
	}

	/**
	 * Builds the default manifest Class-Path from the runtime libraries reported for this element.
	 */
	public String getDefaultManifestClassPath(IDesignElement elm) {
		String[] libs = getRuntimeLibraries(elm);
		return ExternalMessageCG.prepareManifestClasspath( libs);
	}

	public boolean generateOutputFormatCode(OutputFormat outfmt, String fileName, String className, String packageName, 
		String formatBaseClass, String writerClassName,
		DesignSpace ds)
		throws IOException {
		// Writes a package directive, two wildcard imports, and a class with a constructor and
		// three factory methods.
		PrintWriter pw = createPrintWriter(fileName);

		pw.println(JavaCGHelper.getPackageDirective(packageName));

		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);

		pw.println(imports);
		pw.println();

		// get classname of the reference rule classes
		String mappingRulesClassName = ds.getClassName("MappingRules");
		String validatorClassName = ds.getClassName("ValidationRules");

		FieldsFormat outputFieldsFormat = outfmt.getFieldsFormat();
		ds.getPackageQualifiedClassName(outputFieldsFormat.getHeaderFormat());
		ds.getPackageQualifiedClassName(outputFieldsFormat.getDataFormat());
		ds.getPackageQualifiedClassName(outputFieldsFormat.getTrailerFormat());

		pw.println("public class " + className + " extends " + formatBaseClass + " {");

		StringBuffer fields = new StringBuffer();
		StringBuffer cons = new StringBuffer();
		StringBuffer handler = new StringBuffer();

		// Constructor
		cons.append("public ").append(className).append("() {").append(lineSeparator);
		// The generated constructor assigns mappingRules, validator and writer without declaring
		// them, so the generated class compiles only if formatBaseClass provides these fields.
		cons.append("mappingRules = new ").append(mappingRulesClassName).append("(this);").append(lineSeparator);
		cons.append("validator = new ").append(validatorClassName).append("(this);").append(lineSeparator);
		cons.append("writer = new ").append(writerClassName).append("(this);").append(lineSeparator);
		cons.append("}").append(lineSeparator);

		// Handlers
		handler.append("public DataObject createHeader() {").append(lineSeparator);
		// Each handler embeds the DesignSpace's creation code for one record format and returns
		// that object's variable name; the same pattern repeats for header, data and trailer.
		handler.append(ds.getDataObjectCreation(outputFieldsFormat.getHeaderFormat()));
		handler.append("return ").append(
			ds.getDataFormatObjectName(outputFieldsFormat.getHeaderFormat())).append(";").append(lineSeparator);
		handler.append("}").append(lineSeparator);

		handler.append("public DataObject createRecordData() {").append(lineSeparator);
		handler.append(ds.getDataObjectCreation(outputFieldsFormat.getDataFormat()));
		handler.append("return ").append(ds.getDataFormatObjectName(outputFieldsFormat.getDataFormat())).append(";")
			.append(lineSeparator);
		handler.append("}").append(lineSeparator);

		handler.append("public DataObject createTrailer() {").append(lineSeparator);
		handler.append(ds.getDataObjectCreation(outputFieldsFormat.getTrailerFormat()));
		handler.append("return ").append(ds.getDataFormatObjectName(outputFieldsFormat.getTrailerFormat())).append(";")
			.append(lineSeparator);
		handler.append("}").append(lineSeparator);

		pw.println(cons);
		pw.println(handler);
		pw.println(fields);
		pw.println("}");

		// Flushing and closing here completes the file before generateCode registers it with the
		// packager.
		pw.flush();
		pw.close();

		return true;
	}

}
