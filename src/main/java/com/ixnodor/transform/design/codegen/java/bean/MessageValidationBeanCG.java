/*
 * Generates session beans for a stand-alone message validation. Each validation rule it holds gets
 * its own remote-view and local bean class, both extending MessageValidationBean and wrapping the
 * rule's validation class, plus its own EJB jar descriptor. Every output goes under one packaging
 * group named after the validation element, so all rules land in one jar. Once the loop ends, the
 * prebuilt runtime validation classes and the transform exception class are added to that group a
 * single time.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.MessageMappingCG;
import com.ixnodor.transform.design.codegen.java.MessageValidationCG;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class MessageValidationBeanCG extends DesignElementBeanCG{
	/**
	 * Design-space key under which each generated validation bean's class name is recorded.
	 */
	public final static String MESSAGE_VALIDATION_BEAN = "MessageValidationBean";

	public final static String MESSAGE_VALIDATION_FORMAT_HOME = "com.ixnodor.transform.runtime.bean.MessageValidationHome";

	public final static String MESSAGE_VALIDATION_FORMAT_REMOTE = "com.ixnodor.transform.runtime.bean.MessageValidationRemote";

	public MessageValidationBeanCG() {
	}

	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException {
		// The element must be a StandAloneMessageValidation, or the cast throws
		// ClassCastException.
		StandAloneMessageValidation standAloneMessageValidation = (StandAloneMessageValidation)elm;
		// The element's name is the packaging group for every file, jar entry and descriptor
		// produced below.
		String packCommandName = standAloneMessageValidation.getName();
		List validationRuleList = standAloneMessageValidation.getValidationRuleList();
		String messageName = standAloneMessageValidation.getSourceMessage().getMessageName();
		// One pass per validation rule: two bean sources, then one descriptor named after the
		// source message and the rule.
		for (int i = 0;i < validationRuleList.size(); i++) {
			IDesignElement designElement = (IDesignElement)validationRuleList.get(i);
			String validationName = designElement.getName();
			// The base class name depends on both the validation element and the rule's name, so
			// each rule's beans get distinct names.
			String mappingClassBaseName = MessageValidationCG.getMessageValidationClassName(
					standAloneMessageValidation, validationName, ds);
			String fullClassName = generateMessageValidation(mappingClassBaseName, "Bean", packCommandName,
					ds);
			generateMessageValidation(mappingClassBaseName, "LocalBean", packCommandName, ds);
			// A message "Order" with a rule "CheckTotal" yields the bean name "Order__CheckTotal".
			String qualifiedValidationName = getMessageValidationName(messageName, validationName);
			EJBJarXMLFile xmlFile = generateXML(standAloneMessageValidation, qualifiedValidationName,
					fullClassName, ds);
			// Every rule's descriptor is registered under the same group, so one jar collects
			// several session beans.
			JavaCGHelper.addGeneratableJarCommand(packCommandName, xmlFile, ds);
			generatePlatformSpecificXML(elm, packCommandName, xmlFile, ds);
		}
		// The runtime classes are queued after the loop, and this still happens when the rule list
		// is empty; in that case no bean or descriptor is generated, but the group still gets
		// these six entries and the exception class.
		String beanClassesDir = ds.getProperty("redistdir");
		ds
				.getPackagerContext()
				.addPackagingCommand(
						packCommandName,
						new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean", "MessageValidationBean"
										+ ".class")));
		ds
				.getPackagerContext()
				.addPackagingCommand(
						packCommandName,
						new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean", "MessageValidationHome"
										+ ".class")));
		ds
				.getPackagerContext()
				.addPackagingCommand(
						packCommandName,
						new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean", "MessageValidationRemote"
										+ ".class")));
		ds
				.getPackagerContext()
				.addPackagingCommand(
						packCommandName,
						new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean", "MessageValidationLocalHome"
										+ ".class")));
		ds
				.getPackagerContext()
				.addPackagingCommand(
						packCommandName,
						new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime.bean", "MessageValidationLocal"
										+ ".class")));
		ds
				.getPackagerContext()
				.addPackagingCommand(
						packCommandName,
						new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
								"com.ixnodor.transform.runtime", "MessageValidation"
										+ ".class")));
		packageTransformException(packCommandName, ds);
		return true;
	}

	/**
	 * Unlike the mapping generator, the package comes from the group name, and the given prefix is
	 * passed through getMappingClassBaseName before the suffix is appended. The method writes the
	 * source, records it, and queues its compiled class from the object directory. It returns the
	 * package-qualified name.
	 */
	private String generateMessageValidation(String simpleClassPrefix, String suffix, String groupName,
			DesignSpace ds) throws IOException {
		String className = MessageMappingCG.getMappingClassBaseName(simpleClassPrefix, ds) + suffix;
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(groupName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		ds.setClassName(MESSAGE_VALIDATION_BEAN, className);
		generateCode0(fileName, className, packageName, ds);
		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand(
				groupName,
				new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(
						packageName, className + ".class")));
		String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);
		return fullClassName;
	}

	boolean generateCode0(String fileName, String className, String packageName, DesignSpace ds)
			throws IOException {
		// The writer is opened on the full path computed by the caller.
		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.bean.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		pw.println(imports);
		pw.println();
		String mappingFormatClassName = ds.getClassName("MessageValidation");
		pw.println("public class " + className + " extends MessageValidationBean {");
		StringBuffer fields = new StringBuffer();
		StringBuffer cons = new StringBuffer();
		StringBuffer handler = new StringBuffer();
		cons.append("public ").append(className).append("() {").append(lineSeparator);
		// The generated constructor instantiates the class name registered under
		// "MessageValidation" in the design space at the time of the call.
		cons.append("messageValidation = new ").append(mappingFormatClassName).append("();").append(
				lineSeparator);
		cons.append("}").append(lineSeparator);
		pw.println(cons);
		pw.println(handler);
		pw.println(fields);
		pw.println(this.generateSerialVersionId(className));
		pw.println("}");
		pw.flush();
		pw.close();
		return true;
	}

	public static String getEJBName(MessageMapping nmfmt) {
		return getEJBName(nmfmt.getRuleName());
	}

	/**
	 * The bean is named by the message__rule name rather than by the element, so each rule gets
	 * its own session-bean entry and transaction. The other descriptor fields come from the design
	 * space as in the mapping generator.
	 */
	EJBJarXMLFile generateXML(StandAloneMessageValidation standAloneMessageValidation,
			String messageValidationName, String beanClassName, DesignSpace ds) throws IOException {
		EJBJarXMLFile.SessionBean sessionBean = new EJBJarXMLFile.SessionBean(messageValidationName,
				JavaCGHelper.getJNDIPrefix(ds), MESSAGE_VALIDATION_FORMAT_HOME,
				MESSAGE_VALIDATION_FORMAT_REMOTE, beanClassName, JavaCGHelper.isEJBRemoteEnabled(ds),
				JavaCGHelper.isEJBLocalEnabled(ds));
		addDataSourceReferences(sessionBean, standAloneMessageValidation);
		EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(sessionBean);
		ejbJarFile.addTransaction(new EJBJarXMLFile.Transaction(messageValidationName));
		return ejbJarFile;
	}

	/**
	 * Joins the two names with a double underscore.
	 */
	private static String getMessageValidationName(String messageName, String ruleName) {
		return messageName + "__" + ruleName;
	}
}
