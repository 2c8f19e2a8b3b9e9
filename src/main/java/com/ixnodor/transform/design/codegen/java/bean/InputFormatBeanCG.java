/*
 * Generates, for an InputFormat design element, Java source for a remote and a local session bean
 * class that wrap a generated input format class. It also builds the ejb-jar descriptor for the
 * session and its platform-specific descriptor, and packaging commands that put the generated
 * classes and a fixed set of runtime classes into the rule's jar. generateCode drives the work. It
 * calls generateInputFormatBean twice, and each call writes source through generateCode0 and
 * registers the file and its compiled class. generateXML then builds the descriptor. Any other
 * element is ignored with a false result.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;

import java.io.IOException;
import java.io.PrintWriter;

public class InputFormatBeanCG extends DesignElementBeanCG
{
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException
	{

		if (elm instanceof InputFormat)
		{
			InputFormat infmt = (InputFormat)elm;
			String ruleName = infmt.getRuleName();

			// Only the first call's qualified name is kept, so the descriptor's bean class is the
			// InputFormatBean-suffixed class; the local bean is generated and packaged but its
			// name is discarded.
			String fullClassName = generateInputFormatBean(ds, INPUT_FORMAT_BEAN, ruleName);
			// generate LocalBean
			generateInputFormatBean(ds, "InputFormatLocalBean", ruleName);

			// The same descriptor object is registered as a generatable jar command and then
			// passed on for the platform-specific descriptor.
			EJBJarXMLFile xmlFile = generateXML(infmt, fullClassName, ds);
			JavaCGHelper.addGeneratableJarCommand(ruleName, xmlFile, ds);
			generatePlatformSpecificXML(elm, ruleName, xmlFile, ds);

			// Runtime support classes are copied from the directory in the redistdir property,
			// while generated classes come from the object directory; each command names one class
			// file by its package-relative path.
			String beanClassesDir = ds.getProperty("redistdir");
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
							"com.ixnodor.transform.runtime.bean", INPUT_FORMAT_BEAN + ".class")));
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
							"com.ixnodor.transform.runtime.bean", "InputFormatHome" + ".class")));
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
							"com.ixnodor.transform.runtime.bean", "InputFormatRemote" + ".class")));
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
							"com.ixnodor.transform.runtime.bean", "InputFormatLocalHome" + ".class")));
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
							"com.ixnodor.transform.runtime.bean", "InputFormatLocal" + ".class")));
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
							"com.ixnodor.transform.runtime", "InputFormat" + ".class")));
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
							"com.ixnodor.transform.runtime", "InputParser" + ".class")));
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
							"com.ixnodor.transform.runtime", "InputObject" + ".class")));
			ds.getPackagerContext().addPackagingCommand(ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
							"com.ixnodor.transform.runtime", "ExternalObject" + ".class")));
			// The transform exception classes are registered last, after all runtime classes.
			packageTransformException(ruleName, ds);
			return true;
		}
		else
		{
			return false;
		}
	}

	// Generates the input format bean class and registers it for packaging.
	private String generateInputFormatBean(DesignSpace ds, String suffix, String ruleName) throws IOException
	{
		String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
		// The class name joins the BUSINESSTRANSACTION property, the rule name and the suffix,
		// e.g. "Order" + "Parse" + "InputFormatBean" gives OrderParseInputFormatBean.
		String className = internalMessageStr + ruleName + suffix;
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		// Both calls store under the INPUT_FORMAT_BEAN key, so after generateCode the key holds
		// the name from the second, local-suffixed call.
		ds.setClassName(INPUT_FORMAT_BEAN, className);
		// The source is written before the file and its compiled class are registered, so a write
		// failure leaves nothing registered.
		generateCode0(fileName, className, packageName, ds);
		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand(ruleName,
				new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper
						.getRelativePackagePath(packageName, className + ".class")));
		String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);
		return fullClassName;

	}

	/**
	 * Serves as the generated classes' superclass name, the remote bean's suffix and the
	 * design-space key for the bean class name.
	 */
	public static final String INPUT_FORMAT_BEAN = "InputFormatBean";

	boolean generateCode0(String fileName, String className, String packageName, DesignSpace ds) throws IOException
	{
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.bean.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		pw.println(imports);
		pw.println();
		// The "InputFormat" class name must already be set in the design space; it becomes the
		// type instantiated in the generated constructor.
		String inputFormatClassName = ds.getClassName("InputFormat");
		pw.println("public class " + className + " extends " + INPUT_FORMAT_BEAN + " {");
		StringBuffer fields = new StringBuffer();
		StringBuffer cons = new StringBuffer();
		StringBuffer handler = new StringBuffer();
		// The generated no-arg constructor only assigns the inherited inputFormat field; the
		// handler and fields buffers stay empty, so they print as blank lines.
		cons.append("public ").append(className).append("() {").append(lineSeparator);
		cons.append("inputFormat = new ").append(inputFormatClassName).append("();").append(lineSeparator);
		cons.append("}").append(lineSeparator);

		pw.println(cons);
		pw.println(handler);
		pw.println(fields);
		// The serial version line comes from generateSerialVersionId for this class name.
		pw.println(generateSerialVersionId(className));
		pw.println("}");
		pw.flush();
		pw.close();
		return true;
	}

	/**
	 * Builds a session bean named after the rule, with fixed InputFormatHome and InputFormatRemote
	 * interfaces and the given bean class, and remote and local enablement read from the design
	 * space. It adds an EJB reference for the internal message and data source references, then
	 * wraps it in a descriptor with a transaction for the rule.
	 */
	EJBJarXMLFile generateXML(InputFormat infmt, String beanClassName, DesignSpace ds) throws IOException
	{
		String ruleName = infmt.getRuleName();
		EJBJarXMLFile.SessionBean session = new EJBJarXMLFile.SessionBean(ruleName,
				JavaCGHelper.getJNDIPrefix(ds), "com.ixnodor.transform.runtime.bean.InputFormatHome",
				"com.ixnodor.transform.runtime.bean.InputFormatRemote", beanClassName,
				JavaCGHelper.isEJBRemoteEnabled(ds), JavaCGHelper.isEJBLocalEnabled(ds));

		InternalMessage internalMessage = infmt.getInternalMessage();
		addEJBReference(session, internalMessage);

		addDataSourceReferences(session, infmt);

		EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(session);
		ejbJarFile.addTransaction(new EJBJarXMLFile.Transaction(ruleName));
		return ejbJarFile;
	}
}
