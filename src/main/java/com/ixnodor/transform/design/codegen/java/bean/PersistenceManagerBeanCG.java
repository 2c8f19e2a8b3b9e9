/*
 * Generates and packages the session bean for a PersistenceManager design element. generateCode
 * writes two small Java subclasses, one of PersistenceManagerBean and one of
 * PersistenceManagerLocalBean, whose constructors create the generated persistence manager. It
 * then builds the ejb-jar descriptor for the first of them and registers it and its
 * platform-specific XML for jarring. Finally it queues the runtime support classes from the
 * redistdir directory into the jar named by the BUSINESSTRANSACTION property. Any other element
 * type is left untouched and reported with false. Every packaging command accumulates in the
 * design space's packager context.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.codegen.AbstractDesignSpace;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.PersistenceManagerCG;
import com.ixnodor.transform.design.persistence.PersistenceManager;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Code generator for PersistenceManager Bean
 * <br><br>
 * Contains methods to generate persistence manager code.
 *
 */
public class PersistenceManagerBeanCG extends DesignElementBeanCG {

	/**
	 * Constructor for PersistenceManagerBeanCG.
	 */
	public PersistenceManagerBeanCG() {
		super();
	}

	public boolean generateCode(IDesignElement elm, DesignSpace ds)
		throws IOException, CGException {
		// Only PersistenceManager elements are handled; anything else returns false with no files
		// written and no commands added.
		if (elm instanceof PersistenceManager) {
			PersistenceManager pm = (PersistenceManager) elm;
			// The business transaction name drives the generated class names, the Java package and
			// the jar that every packaging command below targets.
			String businessTransactionName = ds.getProperty("BUSINESSTRANSACTION");
			// Only the qualified name of the bean built on PersistenceManagerBean is kept; it
			// becomes the bean class in the ejb-jar descriptor, while the local bean is generated
			// and packaged alongside it.
			String fullClassName = generatePersistenceManagerBean(businessTransactionName, PERSISTENCE_MANAGER_BEAN, ds);
			generatePersistenceManagerBean(businessTransactionName, "PersistenceManagerLocalBean", ds);
			// The descriptor is built in memory and registered as a generatable jar entry, and the
			// same object is passed on so the platform-specific XML can be derived from it.
			EJBJarXMLFile xmlFile = generateXML(pm, fullClassName, ds);
			JavaCGHelper.addGeneratableJarCommand(businessTransactionName, xmlFile, ds);

			JavaCGHelper.getLookupName(pm);
			PersistenceManagerCG.getDataSourceName(this, pm);

			generatePlatformSpecificXML(elm, businessTransactionName, xmlFile, ds);

			
			// Runtime classes are taken from the redistribution directory, not from the object
			// directory that the generated bean classes are packaged from.
			String beanClassesDir = ds.getProperty("redistdir");
			

			// Each command pairs the source directory with a class file path relative to it,
			// derived from the package name and the class file name.
			ds.getPackagerContext().addPackagingCommand(businessTransactionName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
					JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "DataObject.class")));		

			ds.getPackagerContext().addPackagingCommand(businessTransactionName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
					JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "NormalizedObject.class")));		

			ds.getPackagerContext().addPackagingCommand(businessTransactionName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
					JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "TransformContext.class")));		

			ds.getPackagerContext().addPackagingCommand(businessTransactionName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
					JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "Result.class")));		
		
			// Exception and persistence runtime classes are queued after the core data classes,
			// into the same business transaction jar.
			packageTransformException(businessTransactionName, ds);
			
			packagePersistenceClasses(businessTransactionName, ds);
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Queues the runtime persistence manager, key generator, EJB interface and bean, and query
	 * classes from redistdir into the jar keyed by packageName. It is static and reads only the
	 * design space, so it needs no generator instance.
	 */
	public  static void packagePersistenceClasses(String packageName, DesignSpace ds) {
		String beanClassesDir = ds.getProperty("redistdir");
		
		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "PersistenceManager.class")));		

		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.keygen", "KeyGeneratorRemote.class")));		
		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.keygen", "KeyGenerator.class")));		
		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.keygen", "KeyGeneratorInfo.class")));		


		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", "PersistenceManagerBean.class")));		
		
		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", "PersistenceManagerHome.class")));		

		
		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", "PersistenceManagerRemote.class")));		

		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", "PersistenceManagerLocalHome.class")));		

		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", "PersistenceManagerLocal.class")));		

		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", "PersistenceManagerLocalBean.class")));		
		
		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "QueryDef.class")));		

		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "Query.class")));		

		ds.getPackagerContext().addPackagingCommand(packageName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
				JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "NormalizedObjectCollection.class")));		

	}
	/**
	 * Builds the class name by appending baseClass to the business transaction name and passing
	 * the result through toIdentifier, e.g. Order plus PersistenceManagerBean gives
	 * OrderPersistenceManagerBean before identifier conversion. It writes the source under the
	 * working directory's package path, records it as a generated file and queues its class from
	 * the object directory for the business transaction jar. Returns the package-qualified class
	 * name.
	 */
	private String generatePersistenceManagerBean(String businessTransactionName, String baseClass, DesignSpace ds)
		throws IOException {
		String className = businessTransactionName + baseClass;
		className = ((AbstractDesignSpace)ds).toIdentifier(className);
		String fileName = className + ".java";
		String workingDir = ds.getWorkingDirectory();
		String packageName = ds.getPackageName(businessTransactionName);
		fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
		// Both calls from generateCode store under the PERSISTENCE_MANAGER_BEAN key, so after
		// generateCode the key holds the name from the later call.
		ds.setClassName(PERSISTENCE_MANAGER_BEAN, className);
		generateCode0(fileName, className, packageName, baseClass, ds);
		ds.getPackagerContext().addGeneratedFile(fileName);
		ds.getPackagerContext().addPackagingCommand(businessTransactionName,
			new JavaPackagerContext.JarPackagingCommand(
				ds.getObjectDirectory(),
				JavaCGHelper.getRelativePackagePath(packageName,className+".class")));
		String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);
		return fullClassName;

	}

	/**
	 * Writes the whole source in one pass: the package directive, wildcard imports of the two
	 * runtime packages and java.io, then a class extending baseClass. Its no-argument constructor
	 * assigns pm, which the class declares nowhere and so must inherit from baseClass, a new
	 * instance of the class registered under PersistenceManager in the design space. That name
	 * must be set before this runs, or the constructor text reads new null(). Returns true.
	 */
	boolean generateCode0(String fileName, String className, String packageName, String baseClass, DesignSpace ds) throws IOException {
		PrintWriter pw = createPrintWriter(fileName);

		pw.println(JavaCGHelper.getPackageDirective(packageName));
	
		StringBuffer imports = new StringBuffer();
		imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
		imports.append("import com.ixnodor.transform.runtime.bean.*;").append(lineSeparator);
		imports.append("import java.io.*;").append(lineSeparator);

		pw.println(imports);

		pw.println();
		String pmClassName = ds.getClassName("PersistenceManager");
		pw.println("public class "+className+" extends "+baseClass+" {");

		StringBuffer cons = new StringBuffer();
		cons.append("public ").append(className).append("() {").append(lineSeparator);
		cons.append("pm = new ").append(pmClassName).append("();").append(lineSeparator);
		cons.append("}").append(lineSeparator);
		pw.println(cons);
		
		// The serial version text goes after the constructor and before the closing brace, so it
		// lands inside the class body.
		pw.println(generateSerialVersionId(className));

		
		pw.println("}");
		pw.flush();
		pw.close();

		return true;
	}

	/**
	 * Casts without checking, so any other element throws ClassCastException; the name comes from
	 * the element's internal message.
	 */
	public String getEJBName(IDesignElement elm) {
		PersistenceManager pm = (PersistenceManager)elm;
		return getPersistenceManagerEJBName(pm.getInternalMessage().getName());
	}
	
	public static String getEJBName(PersistenceManager pm) {
		return getPersistenceManagerEJBName(pm.getInternalMessage().getName());
	}
	/**
	 * Suffixes the common bean name with PM, so a base name Order becomes OrderPM.
	 */
	public static String getPersistenceManagerEJBName(String internalMessageName) {
		return DesignElementBeanCG.getEJBName(internalMessageName)+"PM";
	}
	
	

	/**
	 * Describes one session bean, named by the lookup name, with the fixed PersistenceManager home
	 * and remote interfaces, the generated bean class, the design space's JNDI prefix and its
	 * remote and local switches, plus a data source reference for the element. Two transaction
	 * entries follow: a default one for the whole bean and a RequiresNew one for the three key
	 * generator methods.
	 */
	EJBJarXMLFile generateXML(PersistenceManager pm, String beanClassName, DesignSpace ds) throws IOException, CGException {
		String pmName = JavaCGHelper.getLookupName(pm);
		EJBJarXMLFile.SessionBean session = new EJBJarXMLFile.SessionBean(pmName, JavaCGHelper.getJNDIPrefix(ds), PERSISENCE_MANAGER_HOME, PERSISENCE_MANAGER_REMOTE, beanClassName, JavaCGHelper.isEJBRemoteEnabled(ds), JavaCGHelper.isEJBLocalEnabled(ds));
		session.addDataSourceRef(PersistenceManagerCG.getDataSourceName(this, pm));
		EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(session);
		ejbJarFile.addTransaction(new EJBJarXMLFile.Transaction(pmName));
		// RequiresNew is the EJB attribute that runs each listed method in a new transaction,
		// separate from any transaction the caller has open.
		EJBJarXMLFile.Transaction transaction = new EJBJarXMLFile.Transaction(pmName, "RequiresNew");
		transaction.addMethod(new EJBJarXMLFile.MethodDef("getNextString"));
		transaction.addMethod(new EJBJarXMLFile.MethodDef("getNextLong"));
		transaction.addMethod(new EJBJarXMLFile.MethodDef("getNextInt"));
		ejbJarFile.addTransaction(transaction);
		return ejbJarFile;
	}

	/**
	 * Base class of the first generated bean, and also the key under which generated bean class
	 * names are stored in the design space.
	 */
	public static final String PERSISTENCE_MANAGER_BEAN = "PersistenceManagerBean";
	/**
	 * Interface names written into the session bean descriptor; the generated bean must match
	 * these runtime interfaces.
	 */
	public static final String PERSISENCE_MANAGER_REMOTE = "com.ixnodor.transform.runtime.bean.PersistenceManagerRemote";
	public static final String PERSISENCE_MANAGER_HOME = "com.ixnodor.transform.runtime.bean.PersistenceManagerHome";
}
