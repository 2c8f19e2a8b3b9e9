/*
 * Generates the Java source and jar packaging for one external message design element.
 * generateCode sets the RULENAME property, preprocesses the message's aspects, and works out the
 * jar, package and manifest; it then emits data objects, an optional parser, one validator per
 * rule set, an optional writer and aspect code. Last it writes the main message class, registers
 * it for packaging, runs the bean and TPlus generators when they are enabled, and finishes the
 * namespaces. Subclasses supply the parser and writer generators and may fill two empty hooks.
 * Generators share state through the DesignSpace, and the main class reads back the class names
 * stored under the InputParser and OutputWriter keys.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.ExternalMessageBeanCG;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.codegen.java.tplus.ExternalMessageTPlusCG;
import com.ixnodor.transform.util.ArrayUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Generates the code for an external message.
 */
public abstract class ExternalMessageCG extends DesignElementCG implements GeneratableFormatCG {
	/**
	 * Key under which the main class name is stored in the DesignSpace; it is set only after every
	 * other generator for the message has run.
	 */
	public static final String EXTERNAL_MESSAGE = "ExternalFormat";
	/**
	 * Key for the parser class name; generateCode sets it to null when createParserCG returns
	 * null, and the constructor then gets no parser assignment.
	 */
	public static final String INPUT_PARSER_STRING = "InputParser";
	/**
	 * Key for the writer class name; generateCode sets it to null when createWriterCG returns
	 * null, and the constructor then gets no writer assignment.
	 */
	public static final String OUTPUT_WRITER_STRING = "OutputWriter";	
	//The prefered package dir is going to be 
	// 		com\\evsano\\external\\<rulename1>
	//		com\\evsano\\external\\<rulename2>
	//		etc
	private static final String EXTERNAL_MESSAGE_PACKAGE_NAME = "external";

	public void updateProperties(IDesignElement elm, DesignSpace ds) {
		updatePropertiesImpl(this, elm, ds);
	}

	/**
	 * Returns the same package template for every element; the cast still throws
	 * ClassCastException when elm is not an ExternalMessage.
	 */
	public String getPreferredPackageName(IDesignElement elm) {
		ExternalMessage message = (ExternalMessage)elm;
		String packName = "com.evsano.external.%e" ;
		return packName;
	}	
	public String getRuleName(IDesignElement elm){
		ExternalMessage exfmt = (ExternalMessage)elm;
		return exfmt.getRuleName();
	}
	/**
	 * BUSINESSTRANSACTION is reset to empty and RULENAME is set before the fields format prepares
	 * its types, matching what generateCode does. Here the package comes from getPackageName,
	 * while generateCode uses getJavaPackageName.
	 */
	public void prepareDataTypes(IDesignElement elm, DesignSpace ds) throws CGException {
		ExternalMessage infmt = (ExternalMessage)elm;
		ds.setProperty("BUSINESSTRANSACTION", "");
		String ruleName = infmt.getRuleName();
		ds.setProperty("RULENAME", ruleName);
		ds.setPackageName(ruleName, getPackageName(elm, ds));
		createFieldsFormatCG().prepareDataTypes(infmt.getFieldsFormat(), ds);
	}
	
	public DesignElementBeanCG createBeanCG() {
		return new ExternalMessageBeanCG();
	}	
	public DesignElementTPlusCG createTPlusCG() {
		return new ExternalMessageTPlusCG();
	}	
	/**
	 * Declared final, so subclasses change the output only through the create factories and the
	 * two empty hooks.
	 */
	public final boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		ExternalMessage infmt = (ExternalMessage)elm;
		ds.setProperty("BUSINESSTRANSACTION", "");
		
		String ruleName = infmt.getRuleName();
		ds.setProperty("RULENAME", ruleName);

		CGManager cgmanager = ds.getCGManager();
		// Aspects are visited twice: preprocessObjects runs before any jar or directory is set up,
		// and generateCode runs after the message's own classes. Aspects with no registered
		// generator are skipped both times.
		List aspects = infmt.getAspects();
		for (int i = 0; i < aspects.size(); i++) {
			IDesignElement aspectElm = (IDesignElement)aspects.get(i);
			DesignElementCG cg = (DesignElementCG)cgmanager.getDesignElementCG(aspectElm);
			if (cg != null) {
				cg.preprocessObjects(aspectElm, ds);
			}
		}


		String jarName = null;
		jarName = getJarName(elm, ds);
		String manifestClasspath = getMainfestClasspath(elm, ds);
		String packageName = getJavaPackageName(elm, ds);
		// The package is registered under the rule name before the manifest, jar and directories
		// are created.
		ds.setPackageName(ruleName, packageName);
		String workingDir = ds.getWorkingDirectory();
		// The manifest is built before the namespaces and the jar because both take it as an
		// argument.
		JarManifestFile manifestFile = createManifest(infmt, ruleName, manifestClasspath, ds);
		JavaCGHelper.Namespaces namespaces = JavaCGHelper.initNamespaces(manifestFile, ds);
		JavaCGHelper.createJar(jarName,ruleName,manifestFile, ds);
		JavaCGHelper.createPackageDirs(workingDir, packageName);
		FieldsFormat iff = infmt.getFieldsFormat();		
		try {
			//Write DataObject Interfaces first for All data elements
			FieldsFormatCG icg = createFieldsFormatCG();
			icg.generateCode(iff, ds);
			
			//Write a parser for the input format
			DesignElementCG ipg = createParserCG();
			if (ipg != null) {
				ipg.generateCode(iff, ds);
			} else {
				// The null name makes generateExternalMessageCode leave the parser assignment out
				// of the constructor.
				ds.setClassName(INPUT_PARSER_STRING, null);
			}
			List list = infmt.getValidationRulesList();
			for (int i = 0; i < list.size(); i++) {
				FieldsValidationRules fieldsValidationRules = (FieldsValidationRules)list.get(i);				
				// Each validation rule set gets a fresh generator and its own generated validator
				// class.
				FieldsValidationRulesCG ivpg = createValidationCG();
				ivpg.generateCode(fieldsValidationRules, ds);
			}
			// Write Formatters, if any
			DesignElementCG writerCG = createWriterCG(infmt);
			if (writerCG != null) {
				writerCG.generateCode(iff, ds);
			} else {
				// The null name makes generateExternalMessageCode leave the writer assignment out
				// of the constructor.
				ds.setClassName(OUTPUT_WRITER_STRING, null);
			}
			generateOtherNodes();
			//Generate code for aspects, if any of the aspects has code generator
			for (int i = 0; i < aspects.size(); i++) {
				IDesignElement aspectElm = (IDesignElement)aspects.get(i);
				DesignElementCG cg = (DesignElementCG)cgmanager.getDesignElementCG(aspectElm);
				if (cg != null) {
					cg.generateCode(aspectElm, ds);
				}
			}
        } catch (IOException e) {
            log.debug("Stack Trace : " + e.getMessage(), e); 
            throw e;
        }		

		//Write Main Class
		String className = FieldsFormatCG.getExternalMessageClassBaseName(ds)+ "ExternalMessage";
		String fileName =  className + ".java";
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);			
		ds.setClassName(EXTERNAL_MESSAGE, className);		
		// Read only after the parser and writer generators have run; each holds null when its
		// generator was absent.
		String parserClassName = ds.getClassName(INPUT_PARSER_STRING);
		String writerClassName = ds.getClassName(OUTPUT_WRITER_STRING);
		generateExternalMessageCode(infmt, fileName, className, packageName, parserClassName, writerClassName, ds);
		// The source is recorded as a generated file, and a jar command adds the compiled class,
		// relative to the object directory, to the rule's jar.
		ds.getPackagerContext().addGeneratedFile(fileName);		
		ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
					JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));
		
		JavaCGHelper.addExternalClasses(elm, ruleName, ds);
		// The bean and TPlus generators run only when the design space enables them, after the
		// main class exists.
		if (DesignElementBeanCG.isBeanEnabled(ds)) {
			ExternalMessageBeanCG ifcg = new ExternalMessageBeanCG();
			ifcg.generateCode(elm, ds);
		}
		if (DesignElementTPlusCG.isTplusEnabled(ds)) {
			ExternalMessageTPlusCG ifcg = new ExternalMessageTPlusCG();
			ifcg.generateCode(elm, ds);
		}		
		
		// The namespaces opened from the manifest are finished last, after every generator has
		// run.
		JavaCGHelper.finishNamespaces(namespaces, ds);		
						
		// Always returns true; failures surface only as exceptions.
		return true;
	}	
	
	/**
	 * The manifest comes from the ancestor Cartridge. A section named after the rule always gets
	 * Version, Type and Plug-in, and gets Plug-in-Version only when the design space has version
	 * info. Standard messages also get Standard-Name, and get Standard-Version only when it is
	 * non-empty.
	 */
	public static JarManifestFile createManifest(ExternalMessage exfmt, String ruleName, String manifestClasspath, DesignSpace ds) throws IOException {
		Cartridge cart = (Cartridge)exfmt.getAncestorElement(Cartridge.class);
		JarManifestFile manifestFile = JavaCGHelper.createManifest(cart, manifestClasspath, ds);
		manifestFile.addNamedProperty(ruleName, "Version", exfmt.getVersion().toString());
		manifestFile.addNamedProperty(ruleName, "Type", getMessageType(exfmt));
		manifestFile.addNamedProperty(ruleName, "Plug-in", exfmt.getStandard());
		VersionInfo versionInfo = ds.getVersionInfo(exfmt);
		if (versionInfo != null) {
			manifestFile.addNamedProperty(ruleName, "Plug-in-Version", versionInfo.toString());		
		}
		if (exfmt.isStandardMessage()) {
			manifestFile.addNamedProperty(ruleName, "Standard-Name", exfmt.getStandardName());
			if (exfmt.getStandardVersion().length() > 0) {
				manifestFile.addNamedProperty(ruleName, "Standard-Version", exfmt.getStandardVersion());
			}
		}
		return manifestFile;
	}
	/**
	 * InputFormat maps to "Input", OutputFormat maps to "Output", and any other ExternalMessage
	 * stays "External".
	 */
	private static String getMessageType(ExternalMessage exfmt) {
		String type = "External";
		if (exfmt instanceof InputFormat) {
			type = "Input";
		} else if (exfmt instanceof OutputFormat) {
			type = "Output";
		}
		return type;
	}	
	
	/**
	 * Empty hook, called after the writer and before aspect code generation.
	 */
	protected void generateOtherNodes() {
		
	}
	/**
	 * May return null, in which case generateCode stores a null parser class name.
	 */
	abstract public ParserCG createParserCG();
	abstract public DesignElementCG createWriterCG(ExternalMessage externalMessage);
	
	public FieldsFormatCG createFieldsFormatCG() {
		return new FieldsFormatCG();
	}	
	public FieldsValidationRulesCG createValidationCG() {
		return new FieldsValidationRulesCG();
	}
	/**
	 * Example: writer class "OrderWriter" yields "new OrderWriter(this)", passing the message
	 * instance to the writer.
	 */
	public String instantiateWriter(String writerClassName) {
		return "new " + writerClassName + "(this)";
	}	
	/**
	 * The constructor and the methods are buffered separately and printed after the class header.
	 * Subclass additions follow them, and then the closing brace.
	 */
	public boolean generateExternalMessageCode(ExternalMessage externalMessage, String fileName, String className, String packageName,
			String parserClassName, String writerClassName, DesignSpace ds) throws IOException {
		PrintWriter pw = createPrintWriter(fileName);
		StringBuffer imports = new StringBuffer();
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		
		pw.println(imports);
		pw.println();
		ParserCG parserCG = createParserCG();
		String baseClassName = getBaseClassName(externalMessage);
		pw.println("public class " + className + " extends " + baseClassName + " {");
		StringBuffer cons = new StringBuffer();
		StringBuffer methods = new StringBuffer();
		cons.append("public ").append(className).append("() {").append(lineSeparator);
		//super(<NAME>);
		cons.append("super(").append(getQuotedString(externalMessage.getName(), true)).append(");").append(lineSeparator);	
		if (parserClassName != null) {
			cons.append("parser = ").append(parserCG.instantiateParser(parserClassName)).append(";").append(lineSeparator); 			
		}
		//Only generated when there is a writer
		if (writerClassName != null) {		
			cons.append("writer  = ").append(instantiateWriter(writerClassName)).append(";").append(lineSeparator);
		}
		// The rule set named "Default" uses the class named from getValidationRules(), is kept in
		// the defaultValidator field and is also registered. Every other set is registered under
		// its own name with a new instance of its own validator class.
		String validatorClassName = FieldsValidationRulesCG.getValidatorClassName(externalMessage.getValidationRules(), ds);
		List list = externalMessage.getValidationRulesList();
		for (int i = 0; i < list.size(); i++) {
			FieldsValidationRules fieldsValidationRules = (FieldsValidationRules)list.get(i);	
			String customValidatorClassName = FieldsValidationRulesCG.getValidatorClassName(fieldsValidationRules, ds);
			if (fieldsValidationRules.getName().equals("Default")) {
				cons.append("defaultValidator = new ").append(validatorClassName).append("(this);").append(lineSeparator);
				cons.append("super.addValidator(").append(getQuotedString(fieldsValidationRules.getName(), true)).append(", defaultValidator);").append(lineSeparator);
			} else {
				cons.append("super.addValidator(").append(getQuotedString(fieldsValidationRules.getName(), true)).append(", new ").append(customValidatorClassName).append("(this));").append(lineSeparator);
			}
		}
		// init() and setMessageInfo run only after the parser, writer and validators are assigned.
		cons.append("init();").append(lineSeparator);
		cons.append("super.setMessageInfo(MESSAGE_INFO);").append(lineSeparator);
		cons.append("}").append(lineSeparator);			
		methods.append("public ExternalObject createExternalObject() {").append(lineSeparator);
		FieldsFormat fieldsFormat = externalMessage.getFieldsFormat();		
		// Data objects for the header, data and trailer formats are passed in that order.
		methods.append(" return createExternalObject(").append(ds.getDataObjectNew(fieldsFormat.getHeaderFormat())).append(",").
		append(ds.getDataObjectNew(fieldsFormat.getDataFormat())).append(",").append(ds.getDataObjectNew(fieldsFormat.getTrailerFormat())).append(");").append(lineSeparator);
		methods.append("}").append(lineSeparator);
		if (parserCG != null) {
			// The parser generator may append its own createExternalObject variant after the
			// default one.
			parserCG.generateCreateExternalObject(fieldsFormat, methods, ds);
		}
		// The static field is initialised by the private static method appended on the next line.
		methods.append("static MessageInfo MESSAGE_INFO = createMessageInfo();").append(lineSeparator);
		methods.append(createMessageInfo(externalMessage));
		pw.println(cons);
		pw.println(methods);
		writeAdditionalMethods(externalMessage, pw);		
		pw.println("}");
		pw.flush();
		// The file is complete only once the writer is flushed and closed.
		pw.close();

		return true;		
	}
	
	/**
	 * Create method to return a MessageInfo
	 * @return the source of the createMessageInfo method
	 */
	public String createMessageInfo(IMessage message){
		// The method body is built as text and returned; generateExternalMessageCode appends it to
		// the generated class.
		StringBuffer method = new StringBuffer();
		method.append("private static MessageInfo createMessageInfo() {").append(lineSeparator);
		method.append("MessageInfo messageInfo = new MessageInfo();").append(lineSeparator);
		populateMessageInfoFields(message, method);
		method.append("return messageInfo;").append(lineSeparator);
		method.append("}").append(lineSeparator);
		return method.toString();	
	}
	
	/**
	 * Each setter call receives a quoted value taken from the message. Subclasses can override
	 * this to add fields before the return statement.
	 */
	protected void populateMessageInfoFields(IMessage message, StringBuffer method) {
		method.append("messageInfo.setName(").append(getQuotedString(message.getMessageName(), true)).append(");").append(lineSeparator);
		method.append("messageInfo.setVersion(").append(getQuotedString(message.getStandardVersion(), true)).append(");").append(lineSeparator);
		method.append("messageInfo.setStandard(").append(getQuotedString(message.getStandard(), true)).append(");").append(lineSeparator);
		method.append("messageInfo.setStandardName(").append(getQuotedString(message.getStandardName(), true)).append(");").append(lineSeparator);
		method.append("messageInfo.setStandardVersion(").append(getQuotedString(message.getStandardVersion(), true)).append(");").append(lineSeparator);
		method.append("messageInfo.setDetailedName(").append(getQuotedString(message.getStandardDetailedName(), true)).append(");").append(lineSeparator);		
	}
	
	private static String getBaseClassName(ExternalMessage externalMessage) {
		String baseClass;
		// Batched messages extend AbstractBatchMessage, and all others extend
		// AbstractExternalMessage.
		if (externalMessage.isBatchedMessage()) {
			baseClass = "AbstractBatchMessage";
		} else {
			baseClass = "AbstractExternalMessage";
		}
		return baseClass;
	}		
	
	protected void writeAdditionalMethods(ExternalMessage externalMessage, PrintWriter pw) {
		
	}
	
	/**
	 * The classpath holds transformrt.jar followed by the libraries that getRuntimeLibraries
	 * reports for the element.
	 */
	public String getDefaultManifestClassPath(IDesignElement elm) {
		String[] libs = getRuntimeLibraries(elm);
		return prepareManifestClasspath(libs);
	}		
	public String[] getRuntimeLibraries(IDesignElement elm) {
		MessageFormat externalMessage = (MessageFormat)elm;
		FieldsValidationRules fieldsValidationRules = externalMessage.getValidationRules(); 
		
		String[] libs = {};		
		// Only the data validation rules of the set returned by getValidationRules are checked. A
		// single XPATH rule adds the three saxon9 jars.
		if (hasXPathRules(fieldsValidationRules)) {
			libs = new String[] {"saxon9.jar", "saxon9-dom.jar", "saxon9-xpath.jar"};
		}
		return (String[])ArrayUtils.add(libs, getRuntimeLibraries());
	}	
	/**
	 * Empty by default; subclasses list extra runtime jars here.
	 */
	public String[] getRuntimeLibraries() {
		return new String[]{};
	}	
	private boolean hasXPathRules(FieldsValidationRules fieldsValidationRules) {
		return hasXPathRules(fieldsValidationRules.getDataValidationRules());
	}
	/**
	 * Returns true at the first XPATH rule and false for an empty list.
	 */
	private boolean hasXPathRules(ValidationRules validationRules) {
		List list = validationRules.getAllValidationRules();
		for (int i = 0; i < list.size(); i++) {
			FieldValidationRule fieldValidationRule = (FieldValidationRule)list.get(i);
			if (fieldValidationRule.getRuleType() == ValidationType.XPATH) {
				return true;
			}
		}
		return false;
	}	
	public static String prepareManifestClasspath(String[] libs) {
		// transformrt.jar always comes first, and the libraries follow in array order, each after
		// one space. Example: {"saxon9.jar"} gives "transformrt.jar saxon9.jar".
		String toRet = "transformrt.jar";
		for(int i = 0; i < libs.length; i++) {
			String lib = libs[i];
			if (lineSeparator.indexOf("/") != -1 || lineSeparator.indexOf("\\") != -1) {
				lib = new File(lib).getName();
			}
			toRet += " " + lib;
		}
		return toRet;
	}	
	public boolean shouldAlwaysPool(IDesignElement elm) {
		// External messages are never forced into pooling by this generator.
		return false;
	}
	
}
