/*
 * Generates the session bean for an external message rule and queues everything needed to jar it.
 * generateCode picks the batch or plain bean class info and writes two small Java sources, a bean
 * class and a local bean class, both extending the runtime class named by that info's bean suffix.
 * It then builds the ejb-jar descriptor for the bean class, registers it with the rule's jar and
 * adds platform-specific descriptors. Last, it queues packaging commands that copy prebuilt
 * runtime classes from the redistdir directory into the same jar, keyed by the rule name.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.FieldsFormatCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;

import java.io.IOException;
import java.io.PrintWriter;

public class ExternalMessageBeanCG extends DesignElementBeanCG {
	
	/**
	 * Supplies the beanSuffix, localBeanSuffix, homeClass and remoteClass values read in
	 * generateCode and generateXML.
	 */
	public static BeanClassInfo EXTERNAL_MESSAGE_BEAN_CLASS_INFO = new BeanClassInfo(
			"ExternalMessageBean",
			"ExternalMessageLocalBean",
			"com.ixnodor.transform.runtime.bean.ExternalMessageHome",
			"com.ixnodor.transform.runtime.bean.ExternalMessageRemote");

	public static BeanClassInfo BATCH_MESSAGE_BEAN_CLASS_INFO = new BeanClassInfo(
			"BatchMessageBean",
			"BatchMessageLocalBean",
			"com.ixnodor.transform.runtime.bean.BatchMessageHome",
			"com.ixnodor.transform.runtime.bean.BatchMessageRemote");
	
	public ExternalMessageBeanCG() {
	}

	public boolean generateCode(IDesignElement elm, DesignSpace ds)
			throws IOException {		
		ExternalMessage exfmt = (ExternalMessage) elm;
		String ruleName = exfmt.getRuleName();

		// The bean suffix doubles as the superclass name: with isBatchMode true both generated
		// classes extend BatchMessageBean, otherwise ExternalMessageBean.
		BeanClassInfo beanClassInfo = exfmt.isBatchMode() ? BATCH_MESSAGE_BEAN_CLASS_INFO
				: EXTERNAL_MESSAGE_BEAN_CLASS_INFO;

		// Only the first call's qualified name is kept, because the descriptor names the bean
		// class. The local bean class is generated and packaged but is not referenced in the
		// descriptor here.
		String fullClassName = generateExternalMessageBean(ds, beanClassInfo.beanSuffix,
				beanClassInfo.beanSuffix, ruleName);
		generateExternalMessageBean(ds, beanClassInfo.localBeanSuffix,
				beanClassInfo.beanSuffix, ruleName);

		EJBJarXMLFile xmlFile = generateXML(exfmt, fullClassName, beanClassInfo,
				ds);
		JavaCGHelper.addGeneratableJarCommand(ruleName, xmlFile, ds);

		// This step takes the descriptor built above, so it has to come after generateXML.
		generatePlatformSpecificXML(elm, ruleName, xmlFile, ds);

		String beanClassesDir = ds.getProperty("redistdir");

		// This uses isBatchedMessage, a separate check from the isBatchMode choice of bean class
		// info above; when it is true, five batch runtime classes join the jar.
		if (exfmt.isBatchedMessage()) {
			ds.getPackagerContext().addPackagingCommand(
					ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
							JavaCGHelper.getRelativePackagePath(
									"com.ixnodor.transform.runtime.bean",
									"BatchMessageBean.class")));
			ds.getPackagerContext().addPackagingCommand(
					ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
							JavaCGHelper.getRelativePackagePath(
									"com.ixnodor.transform.runtime.bean",
									"BatchMessageHome.class")));
			ds.getPackagerContext().addPackagingCommand(
					ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
							JavaCGHelper.getRelativePackagePath(
									"com.ixnodor.transform.runtime.bean",
									"BatchMessageRemote.class")));
			ds.getPackagerContext().addPackagingCommand(
					ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
							JavaCGHelper.getRelativePackagePath(
									"com.ixnodor.transform.runtime.bean",
									"BatchMessageLocalHome.class")));
			ds.getPackagerContext().addPackagingCommand(
					ruleName,
					new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
							JavaCGHelper.getRelativePackagePath(
									"com.ixnodor.transform.runtime.bean",
									"BatchMessageLocal.class")));
		}

		// The plain external message runtime classes and the transform exception are packaged for
		// every rule, batch or not.
		packageExternalMessageClasses(ruleName, ds);
		packageTransformException(ruleName, ds);

		return true;
	}

	/**
	 * Needs only the rule name and the design space, so it can be called without an instance. It
	 * queues the external message bean classes, ExternalMessage itself and the base data object
	 * classes.
	 */
	public static void packageExternalMessageClasses(String ruleName,
			DesignSpace ds) {
		String beanClassesDir = ds.getProperty("redistdir");

		packageExternalMessageBeanClasses(ruleName, ds);

		ds.getPackagerContext().addPackagingCommand(
				ruleName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime",
								"ExternalMessage.class")));
		packageExternalObject(ruleName, ds);
	}

	private static void packageExternalMessageBeanClasses(String ruleName,
			DesignSpace ds) {
		String beanClassesDir = ds.getProperty("redistdir");

		ds.getPackagerContext().addPackagingCommand(
				ruleName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean",
								"ExternalMessageBean.class")));
		ds.getPackagerContext().addPackagingCommand(
				ruleName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean",
								"ExternalMessageHome.class")));
		ds.getPackagerContext().addPackagingCommand(
				ruleName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean",
								"ExternalMessageRemote.class")));
		ds.getPackagerContext().addPackagingCommand(
				ruleName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean",
								"ExternalMessageLocalHome.class")));
		ds.getPackagerContext().addPackagingCommand(
				ruleName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean",
								"ExternalMessageLocal.class")));
	}

	/**
	 * packageName here is the jar key, the same value callers pass as ruleName, not a Java
	 * package.
	 */
	private static void packageExternalObject(String packageName, DesignSpace ds) {
		String beanClassesDir = ds.getProperty("redistdir");
		ds.getPackagerContext().addPackagingCommand(
				packageName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime",
								"AbstractDataObject.class")));
		ds.getPackagerContext().addPackagingCommand(
				packageName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime",
								"AbstractDataObjectBase.class")));
		ds.getPackagerContext().addPackagingCommand(
				packageName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime",
								"ExternalObject.class")));
		ds.getPackagerContext().addPackagingCommand(
				packageName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime",
								"InputObject.class")));
		ds.getPackagerContext().addPackagingCommand(
				packageName,
				new JavaPackagerContext.JarPackagingCommand(beanClassesDir,
						JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime", "Result.class")));
	}

	public static String getEJBName(ExternalMessage externalMessage) {
		return getEJBName(externalMessage.getRuleName());
	}

	/**
	 * Forms the class name as the design space's external message base name plus the suffix; for
	 * example, base name Order with suffix ExternalMessageLocalBean gives
	 * OrderExternalMessageLocalBean. It writes the source under the working directory in the
	 * rule's package and queues the compiled .class from the object directory into the rule's jar.
	 * It returns the fully qualified name.
	 */
	private String generateExternalMessageBean(DesignSpace ds, String suffix,
			String base, String ruleName) throws IOException {
		String className = FieldsFormatCG.getExternalMessageClassBaseName(ds)
				+ suffix;
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		generateCode0(fileName, className, packageName, base, ds);
		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand(
				ruleName,
				new JavaPackagerContext.JarPackagingCommand(ds
						.getObjectDirectory(), JavaCGHelper
						.getRelativePackagePath(packageName, className
								+ ".class")));
		String fullClassName = JavaCGHelper.getQualifiedClassName(packageName,
				className);
		return fullClassName;
	}

	/**
	 * The superclass is written unqualified and resolved through the generated imports. The
	 * generated constructor assigns message a new instance of whatever class the design space maps
	 * to ExternalFormat. The class body ends with the output of generateSerialVersionId for the
	 * class name.
	 */
	boolean generateCode0(String fileName, String className, String packageName,
			String baseClass, DesignSpace ds) throws IOException {
		PrintWriter pw = createPrintWriter(fileName);

		pw.println(JavaCGHelper.getPackageDirective(packageName));

		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;")
				.append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.bean.*;")
				.append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		pw.println(imports);
		pw.println();

		String externalFormatClassName = ds.getClassName("ExternalFormat");

		pw.println("public class " + className + " extends " + baseClass + "{");

		StringBuffer fields = new StringBuffer();
		StringBuffer cons = new StringBuffer();
		StringBuffer handler = new StringBuffer();

		cons.append("public ").append(className).append("() {").append(
				lineSeparator);
		cons.append("message = new ").append(externalFormatClassName)
				.append("();").append(lineSeparator);
		cons.append("}").append(lineSeparator);
		pw.println(cons);

		pw.println(handler);
		pw.println(fields);
		pw.println(generateSerialVersionId(className));

		pw.println("}");
		pw.flush();

		pw.close();

		return true;
	}

	/**
	 * The session bean's remote and local views follow the design-space flags read through
	 * JavaCGHelper. Its name is the rule name, the same key used for the transaction entry and the
	 * jar.
	 */
	EJBJarXMLFile generateXML(ExternalMessage infmt, String beanClassName,
			BeanClassInfo beanClassInfo, DesignSpace ds) throws IOException {
		String ruleName = infmt.getRuleName();

		EJBJarXMLFile.SessionBean session = new EJBJarXMLFile.SessionBean(
				ruleName, JavaCGHelper.getJNDIPrefix(ds), beanClassInfo.homeClass,
				beanClassInfo.remoteClass, beanClassName, JavaCGHelper
						.isEJBRemoteEnabled(ds), JavaCGHelper
						.isEJBLocalEnabled(ds));
		addDataSourceReferences(session, infmt);
		
		EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(session);
		ejbJarFile.addTransaction(new EJBJarXMLFile.Transaction(ruleName));

		return ejbJarFile;
	}
}
