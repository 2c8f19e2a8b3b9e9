/*
 * Generates the Java source and packaging setup for a normalized object mapping format element.
 * generateCode records the rule name and package in the shared DesignSpace, builds the manifest
 * and jar entry, and runs the validation-rules and mapping-rules generators. It then writes the
 * format class through generateCode0, which reads the class names stored under "MappingRules" and
 * "ValidationRules" in the DesignSpace. Optional bean and TPlus generators run after that, and the
 * namespaces opened from the manifest are finished last.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.design.NormalizedObjectMappingRules;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.NormalizedObjectMappingFormatBeanCG;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.codegen.java.tplus.NormalizedObjectMappingFormatTPlusCG;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * This class implements the code generator for Normalized Object Map Format for Java.
 */
public class NormalizedObjectMappingFormatCG extends DesignElementCG implements GeneratableFormatCG {
	@Override
	public void updateProperties(IDesignElement elm, DesignSpace ds) {
		// Other element types are ignored; matching ones are updated through ExternalMessageCG's
		// shared implementation.
		if (elm instanceof NormalizedObjectMappingFormat) {
			ExternalMessageCG.updatePropertiesImpl(this, elm, ds);
		}
	}
	static final String PREFERRED_PACKAGE_NAME = "com.evsano.mapping";
	/**
	 * The same fixed package name is returned whatever element is passed.
	 */
	public String getPreferredPackageName(IDesignElement elm) {
		return PREFERRED_PACKAGE_NAME;
	}
	public String getDefaultManifestClassPath(IDesignElement elm) {
		return "transformrt.jar";
	}
	public String[] getRuntimeLibraries(IDesignElement elm) {
		// An empty array means no extra runtime libraries are added for this format.
		return new String[] { };
	}
	public static final String NORMALIZED_OBJECT_MAPPING_FORMAT = "NormalizedObjectMappingFormat";
	public String getRuleName(IDesignElement elm) {
		// The cast is unchecked, so any other element type raises ClassCastException here.
		NormalizedObjectMappingFormat normalizedObjectMappingFormat = (NormalizedObjectMappingFormat)elm;
        return normalizedObjectMappingFormat.getRuleName();
	}
	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
		// Non-matching elements generate nothing and make the method return false.
		if (elm instanceof NormalizedObjectMappingFormat) {
			NormalizedObjectMappingFormat format = (NormalizedObjectMappingFormat)elm;
			String ruleName = format.getRuleName();
			// Stored as a DesignSpace property so later steps sharing this DesignSpace can read
			// the rule name.
			ds.setProperty("RULENAME", ruleName);
			String jarName = getJarName(elm, ds);

			String manifestClasspath = getMainfestClasspath(elm, ds);
			String packageName = getJavaPackageName(elm, ds);
			ds.setPackageName(ruleName, packageName);
			String workingDir = ds.getWorkingDirectory();

			// The namespaces are initialised from this manifest and closed by finishNamespaces at
			// the end of generation.
			JarManifestFile manifestFile = JavaCGHelper.createManifest(manifestClasspath, ds);
			JavaCGHelper.Namespaces namespaces = JavaCGHelper.initNamespaces(manifestFile, ds);
			// The version attribute is added under the rule name, the same name used for the jar
			// and its packaging command.
			manifestFile.addNamedProperty(ruleName, "Version", format.getVersion().toString());

			JavaCGHelper.createJar(jarName, ruleName, manifestFile, ds);
			JavaCGHelper.createPackageDirs(workingDir, packageName);
			// An IOException from either rule generator is logged and rethrown, so the
			// format class below is not written. If the validation generator fails, the mapping
			// rules generator is skipped.
			try {
				NormalizedObjectValidationRulesCG validationRulesCG = new NormalizedObjectValidationRulesCG();
				ValidationRules vrules = format.getValidationRules();
				validationRulesCG.generateCode(vrules, ds);
				NormalizedObjectMappingRulesCG mappingRulesCG = new NormalizedObjectMappingRulesCG();
				NormalizedObjectMappingRules rules = format.getMappingRules();
				mappingRulesCG.generateCode(rules, ds);
			} catch (IOException e) {
				log.debug("Stack Trace : "+ e.getMessage(),e);
				throw e;
			}
			/* Construct the component file path */
        	String version = format.getRuleName();
			String businessTransaction = ds.getProperty("BUSINESSTRANSACTION");
			// The class name joins the business transaction, the rule name and the constant; for
			// example "Order" and "V1" give "OrderV1NormalizedObjectMappingFormat". A missing
			// BUSINESSTRANSACTION property is concatenated as "null".
			String schClassName = businessTransaction + version + NORMALIZED_OBJECT_MAPPING_FORMAT;
			ds.setClassName(NORMALIZED_OBJECT_MAPPING_FORMAT, schClassName);
			String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
			String fileName = schClassName + ".java";
			ds.getPackageName(internalMessageStr);
			fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
			generateCode0(format, fileName, schClassName, packageName, ds);
			ds.getPackagerContext().addGeneratedFile(fileName);

			// The compiled class is packed into the rule's jar from the object directory, using a
			// path relative to the package.
			ds.getPackagerContext().addPackagingCommand(ruleName,
				new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),
					JavaCGHelper.getRelativePackagePath(packageName, (schClassName + ".class"))));

			JavaCGHelper.addExternalClasses(elm, ruleName, ds);

			// The bean and TPlus outputs are produced only when their DesignSpace flags are
			// enabled.
			if (DesignElementBeanCG.isBeanEnabled(ds)) {
				NormalizedObjectMappingFormatBeanCG beanCG = new NormalizedObjectMappingFormatBeanCG();
				beanCG.generateCode(elm, ds);
			}
			if (DesignElementTPlusCG.isTplusEnabled(ds)) {
				NormalizedObjectMappingFormatTPlusCG tplusCG = new NormalizedObjectMappingFormatTPlusCG();
				tplusCG.generateCode(elm, ds);
			}
			JavaCGHelper.finishNamespaces(namespaces, ds);
			return true;
		}
		else {
			return false;
		}
	}
    /**
     * Writes the package directive, imports, class header, constructor, map method and fields, in
     * that order. It returns true whenever it finishes, and an IOException from opening the file
     * propagates.
     */
    boolean generateCode0(NormalizedObjectMappingFormat format, String fileName, String className, String packageName, DesignSpace ds) throws IOException {
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));

        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);

        pw.println(imports);
		pw.println();
		String mappingRulesClassName = ds.getClassName("MappingRules");
		String validatorClassName = ds.getClassName("ValidationRules");

		// Gives the generated map method the fully qualified type to instantiate for its output
		// object.
		String outNormalizedObjectClassName = ds.getPackageQualifiedClassName(format.getDestinationNormalizedFormat());
		pw.println("public class " + className + " extends AbstractNormalizedObjectMappingFormat{");

        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer handler = new StringBuffer();

        fields.append("private NormalizedObjectMappingRules mappingRules;").append(lineSeparator);
		fields.append("private NormalizedObjectValidationRules validator;").append(lineSeparator);
		cons.append("public " + className + "() {").append(lineSeparator);
        // The quoted source and destination message names are passed to the
        // AbstractNormalizedObjectMappingFormat constructor.
        cons.append("super(").append(getQuotedString(format.getSourceFormat().getMessageName(), true))
            .append(",").append(getQuotedString(format.getDestinationFormat().getMessageName(), true)).append(");").append(lineSeparator);
        // The generated constructor passes itself to both the mapping rules and the validator.
        cons.append("mappingRules = new " + mappingRulesClassName + "(this);").append(lineSeparator);        
		cons.append("validator = new " + validatorClassName + "(this);").append(lineSeparator);
        cons.append("}").append(lineSeparator);

        // The generated map method validates the input before creating the output object, and only
        // then copies fields with mapFields.
        handler.append("public NormalizedObject map(NormalizedObject inNObj, TransformContext cxt) throws TransformException {").append(lineSeparator);
        handler.append("validator.validate(inNObj);").append(lineSeparator);
        handler.append(outNormalizedObjectClassName).append(" outNObj = new " + outNormalizedObjectClassName + "();").append(lineSeparator);
        handler.append("mappingRules.mapFields(inNObj, outNObj, cxt);").append(lineSeparator);
        handler.append("return outNObj;").append(lineSeparator);
        handler.append("}").append(lineSeparator);

        pw.println(cons);
        pw.println(handler);
        // The field declarations are printed after the methods, which Java accepts inside a class
        // body.
        pw.println(fields);
        pw.println("}");
		// The writer is flushed and closed only after the closing brace has been printed.
		pw.flush();
		pw.close();
		return true;
	}
}
