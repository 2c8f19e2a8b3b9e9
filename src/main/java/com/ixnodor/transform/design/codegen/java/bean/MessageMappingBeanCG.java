/*
 * Generates the session-bean layer for a message mapping rule. For each rule it writes two Java
 * sources, a remote-view bean and a local bean, and each extends MessageMappingBean and wraps the
 * rule's generated mapping class. It then builds an EJB jar descriptor naming the remote bean,
 * registers it and any platform-specific descriptor with the design space, and queues jar entries.
 * Those entries cover the generated classes and the prebuilt runtime bean classes taken from the
 * "redistdir" directory. All output is grouped under the rule name, which serves as the packaging
 * key.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.MessageMappingCG;

import java.io.IOException;
import java.io.PrintWriter;

public class MessageMappingBeanCG extends DesignElementBeanCG {
	/**
	 * Suffix for the remote-view bean's class name, and also the design-space key under which each
	 * generated bean's class name is recorded.
	 */
	public final static String NORMALIZED_OBJECT_MAPPING_FORMAT_BEAN 
						   = "MessageMappingBean";

							  
	/**
	 * Fully qualified home interface written into the session-bean descriptor; the generated bean
	 * classes do not declare it themselves.
	 */
	public final static String MESSAGE_MAPPING_FORMAT_HOME
							   = "com.ixnodor.transform.runtime.bean.MessageMappingHome";
	
	public final static String MESSAGE_MAPPING_FORMAT_REMOTE
		   					   = "com.ixnodor.transform.runtime.bean.MessageMappingRemote";
	

	public MessageMappingBeanCG() {
	}
	
	@Override
	public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException {
		// The element must be a MessageMapping, or the cast throws ClassCastException before
		// anything is written.
		MessageMapping nmfmt = (MessageMapping) elm;
		String ruleName = nmfmt.getRuleName();
		// Only the remote-view bean's qualified name goes into the descriptor; the local bean is
		// generated for its source file and its jar entry alone.
		String fullClassName = generateMessageMapping(ruleName,NORMALIZED_OBJECT_MAPPING_FORMAT_BEAN, ds);
		generateMessageMapping(ruleName,"MessageMappingLocalBean",ds);
		// get the ejb specific data for normalized format
		EJBJarXMLFile xmlFile = generateXML(nmfmt,fullClassName, ds);
		JavaCGHelper.addGeneratableJarCommand(ruleName,xmlFile,ds);		
		generatePlatformSpecificXML(elm, ruleName, xmlFile, ds);
		ds.getProperty("redistdir");		
			
		// Runtime support classes are queued after the generated ones, under the same rule name,
		// so they end up in the same jar group.
		packageMessageMappingBeanClasses(ruleName,ds);
		packageTransformException(ruleName, ds);
		return true;
	}
	

	/**
	 * Queues six prebuilt runtime classes (bean, home, remote, local home, local and the core
	 * MessageMapping) from the "redistdir" directory. Each entry's path comes from its package and
	 * class file name, such as com.ixnodor.transform.runtime.bean plus "MessageMappingHome.class".
	 */
	public static void packageMessageMappingBeanClasses(String ruleName,DesignSpace ds)
	{
		String beanClassesDir = ds.getProperty("redistdir");
		ds.getPackagerContext().addPackagingCommand(ruleName,new JavaPackagerContext.JarPackagingCommand(beanClassesDir,JavaCGHelper.getRelativePackagePath(
				 "com.ixnodor.transform.runtime.bean", "MessageMappingBean"+
				 ".class")));
		
		
		ds.getPackagerContext().addPackagingCommand(ruleName,new JavaPackagerContext.JarPackagingCommand(beanClassesDir,JavaCGHelper.getRelativePackagePath(
				 "com.ixnodor.transform.runtime.bean", "MessageMappingHome"+
				 ".class")));
		

		ds.getPackagerContext().addPackagingCommand(ruleName,new JavaPackagerContext.JarPackagingCommand(beanClassesDir,JavaCGHelper.getRelativePackagePath(
		 "com.ixnodor.transform.runtime.bean", "MessageMappingRemote"+
		 ".class")));
		

		ds.getPackagerContext().addPackagingCommand(ruleName,new JavaPackagerContext.JarPackagingCommand(beanClassesDir,JavaCGHelper.getRelativePackagePath(
				 "com.ixnodor.transform.runtime.bean", "MessageMappingLocalHome"+
				 ".class")));
				

		ds.getPackagerContext().addPackagingCommand(ruleName,new JavaPackagerContext.JarPackagingCommand(beanClassesDir,JavaCGHelper.getRelativePackagePath(
		 "com.ixnodor.transform.runtime.bean", "MessageMappingLocal"+
		 ".class")));
				
		ds.getPackagerContext().addPackagingCommand(ruleName,new JavaPackagerContext.JarPackagingCommand(beanClassesDir,JavaCGHelper.getRelativePackagePath(
				 "com.ixnodor.transform.runtime", "MessageMapping"+
				 ".class")));
	}

	/**
	 * Builds the class name from the rule's mapping base name plus the suffix; a base "Order" with
	 * "MessageMappingLocalBean" gives "OrderMessageMappingLocalBean". It writes that source under
	 * the working directory, records the file, and queues the compiled class from the object
	 * directory. It returns the package-qualified class name.
	 */
	private String generateMessageMapping(String ruleName,String suffix, DesignSpace ds) throws IOException {
		String className = MessageMappingCG.getMappingClassBaseName(ruleName,ds)+suffix;
		String fileName = className+".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(ruleName);
		
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		
		ds.setClassName(NORMALIZED_OBJECT_MAPPING_FORMAT_BEAN,className);
		generateCode0(fileName, className, packageName,ds);
		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand(ruleName,new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(),JavaCGHelper.getRelativePackagePath(
						packageName, className+".class")));
		
		String fullClassName = JavaCGHelper.getQualifiedClassName(packageName,className);
		return fullClassName;
	}

	/**
	 * Emits the bean source: package directive, wildcard imports, a class extending
	 * MessageMappingBean, a no-arg constructor, a serial version id and the closing brace.
	 */
	boolean generateCode0(String fileName, String className,
			String packageName,DesignSpace ds)
			throws IOException {

		PrintWriter pw = createPrintWriter(fileName);
		pw.println(JavaCGHelper.getPackageDirective(packageName));
		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.bean.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);
		pw.println(imports);
		pw.println();
		String mappingFormatClassName = ds.getClassName("MessageMapping");

		pw.println("public class " + className + " extends MessageMappingBean {");
		StringBuffer fields = new StringBuffer();
		StringBuffer cons = new StringBuffer();
		StringBuffer handler = new StringBuffer();
		cons.append("public ").append(className).append("() {").append(lineSeparator);
		cons.append("messageMapping = new ").append(mappingFormatClassName).append("();").append(lineSeparator);
		cons.append("}").append(lineSeparator);
		
		pw.println(cons);
		pw.println(handler);
		pw.println(fields);
		pw.println(this.generateSerialVersionId(className));
		pw.println("}");
		// Flushing and closing here means the source file is complete on disk when the method
		// returns.
		pw.flush();
		pw.close();

		return true;
	}
	
	/**
	 * Derives the bean name from the rule name alone, through the inherited String overload.
	 */
	public static String getEJBName(MessageMapping nmfmt) {
		return getEJBName(nmfmt.getRuleName());
	}
		
	/**
	 * The session bean takes its name from the rule, plus the JNDI prefix, the fixed home and
	 * remote interfaces, the generated bean class, and the remote and local flags read from the
	 * design space. Data source references are attached before the descriptor is created, and a
	 * transaction entry is added under the same bean name.
	 */
	EJBJarXMLFile generateXML(MessageMapping mmfmt, String beanClassName,DesignSpace ds)
	throws IOException {

		String ruleName = getEJBName(mmfmt);
		
		EJBJarXMLFile.SessionBean sessionBean = new EJBJarXMLFile.SessionBean(ruleName,
				JavaCGHelper.getJNDIPrefix(ds),MESSAGE_MAPPING_FORMAT_HOME, 
   			 	MESSAGE_MAPPING_FORMAT_REMOTE, beanClassName,JavaCGHelper.isEJBRemoteEnabled(ds),JavaCGHelper.isEJBLocalEnabled(ds));
		addDataSourceReferences(sessionBean,mmfmt);
		EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(sessionBean);
		ejbJarFile.addTransaction(new EJBJarXMLFile.Transaction(ruleName)); 
		return ejbJarFile;
	}
		
}
