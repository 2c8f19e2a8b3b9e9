/*
 * Generates the EJB artifacts for one InternalMessage design element. generateCode writes two Java
 * bean sources, one extending InternalMessageBean and one extending InternalMessageLocalBean, and
 * builds an ejb-jar descriptor for the first. It registers that descriptor and its
 * platform-specific companion with the business transaction's jar, hands any persistence manager
 * to PersistenceManagerBeanCG, and queues the prebuilt runtime classes for packaging. The
 * DesignSpace carries all shared state: the class names and properties it reads, the class name
 * this code records under "InternalMessageBean", and the packager context that collects generated
 * files and jar commands keyed by business transaction name.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.InternalMessageCG;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.persistence.PersistenceManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Code generator for InternalMessage elements; the constants name the runtime base class and the
 * home and remote interfaces written into the deployment descriptor.
 */
public class InternalMessageBeanCG extends DesignElementBeanCG {
    
    private static final String INTERNAL_MESSAGE_BEAN       = "InternalMessageBean";
    public static final String INTERNAL_MESSAGE_BEAN_HOME   = "com.ixnodor.transform.runtime.bean.InternalMessageHome";
    public static final String INTERNAL_MESSAGE_BEAN_REMOTE = "com.ixnodor.transform.runtime.bean.InternalMessageRemote";
    
    public InternalMessageBeanCG() {
    }
    
    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
        // Any element that is not an InternalMessage produces nothing and yields false.
        if (elm instanceof InternalMessage) {
            InternalMessage internalMessage = (InternalMessage) elm; 
            String businessTransactionName = internalMessage.getName();
            
            // The class name returned here is the non-local variant, and only that one is placed
            // in the descriptor. The second call below also records its own name under the same
            // DesignSpace key, so once generateCode has run, that key holds the local variant's
            // name.
            String className = generateBusinessTransactionBean(internalMessage, 
                        INTERNAL_MESSAGE_BEAN, ds);
                        
            // local bean variant
            generateBusinessTransactionBean(internalMessage, 
                        "InternalMessageLocalBean", ds);
            
            // DD takes a fully qualified bean class.
            String packageName = ds.getPackageName(businessTransactionName); 
            // The descriptor needs the package-qualified name of the generated class, built from
            // the package the DesignSpace assigns to this business transaction.
            String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);
            
            // Generate the XML for Business Transaction
            EJBJarXMLFile xmlFile = generateXML(internalMessage, fullClassName, ds);
            
            // Adds the descriptor to the jar keyed by the business transaction name, so it ships
            // with the classes queued below.
            JavaCGHelper.addGeneratableJarCommand(businessTransactionName, xmlFile, ds);
            
            // generate platform specific xml
            generatePlatformSpecificXML(elm, businessTransactionName, xmlFile, ds);
            
            // A persistence manager is optional; when present it is generated as a bean of its
            // own, and generateXML adds an EJB reference to it.
            PersistenceManager pm = internalMessage.getPersistenceManager();
            if (pm != null) {
                PersistenceManagerBeanCG pmcg = new PersistenceManagerBeanCG();
                pmcg.generateCode(pm, ds);
            }
            
            ds.getProperty("redistdir");
            // Both packaging helpers run on every successful call, so the jar always receives the
            // runtime support classes as well as the generated bean.
            packageInternalMessageBeanClasses(businessTransactionName, ds);
            packageTransformException(businessTransactionName, ds);            
            return true;
        }
        return false;
    }
    
    /**
     * Queues eleven precompiled runtime classes into the business transaction's jar: the local
     * home, local and local bean classes, the bean, home and remote classes, and five runtime
     * helpers. Every command is relative to the "redistdir" property rather than the object
     * directory, because these classes are not generated per design. The method is public and
     * static, so it can be called without an instance.
     */
    public static void packageInternalMessageBeanClasses(String businessTransactionName, DesignSpace ds) {
        
        String beanClassesDir = ds.getProperty("redistdir");
        
        // Interfaces
        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
            beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                    "InternalMessageLocalHome.class")));
        ds.getPackagerContext().addPackagingCommand(
                businessTransactionName,
            new JavaPackagerContext.JarPackagingCommand(
                beanClassesDir,
                JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                        "InternalMessageLocal.class")));
        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
            beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                    "InternalMessageLocalBean.class")));

        // Generated classes
        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
            beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", "InternalMessageBean.class")));
        
        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
            beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", "InternalMessageHome.class")));
        
        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
            beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", "InternalMessageRemote.class")));
                        
        // Runtime helper
        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
            beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "Message.class")));
        
        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
            beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "BusinessTransaction.class")));
                
        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
            beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "InternalMessage.class")));

        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
        		beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "PersistenceManager.class")));

        ds.getPackagerContext().addPackagingCommand(
        businessTransactionName,
        new JavaPackagerContext.JarPackagingCommand(
        		beanClassesDir,
            JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", "Result.class")));
            
    }
    
    /**
     * Builds the bean class name by appending baseClass to the message's base name. For example, a
     * base name of "Order" with "InternalMessageBean" gives OrderInternalMessageBean and the
     * source file OrderInternalMessageBean.java under the working directory's package path. The
     * method then writes the source and registers it as a generated file, and queues its compiled
     * .class from the object directory. The package and the jar key both come from the
     * "BUSINESSTRANSACTION" property, not from the message name.
     */
    String generateBusinessTransactionBean(InternalMessage internalMessage, String baseClass, DesignSpace ds) throws IOException {
        String className = InternalMessageCG.getInternalMessageBaseName(internalMessage.getName(), ds) +
                baseClass;
        // Records the name under the fixed key "InternalMessageBean" whatever baseClass is, so
        // each call replaces the previous value.
        ds.setClassName(INTERNAL_MESSAGE_BEAN, className);
        String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION"); 
        
        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(internalMessageStr);
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        
        generateCode0(fileName, className, packageName, internalMessage, baseClass, ds);
        ds.getPackagerContext().addGeneratedFile(fileName);
        ds.getPackagerContext().addPackagingCommand(
                internalMessageStr,
                new JavaPackagerContext.JarPackagingCommand(
                    ds.getObjectDirectory(), 
                    JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));
        return className;
    }
    
    /**
     * Writes one bean source file. The generated class has a no-argument constructor that assigns
     * businessTransaction a new instance of the class recorded under "BUSINESSTRANSACTION". That
     * class name must therefore already be set in the DesignSpace, and baseClass must declare a
     * businessTransaction field. The file ends with a serialVersionUID computed from the class
     * name. The writer is closed before returning true.
     */
    boolean generateCode0(String fileName, String className, String packageName, InternalMessage internalMessage, String baseClass, 
        DesignSpace ds) throws IOException {
        
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        String btClassName = ds.getClassName("BUSINESSTRANSACTION"); 
        
        
        StringBuffer imports = new StringBuffer();
        // Wildcard imports let the generated code use the runtime bean and runtime classes, and
        // java.io, without knowing their exact names.
        imports.append("import com.ixnodor.transform.runtime.bean.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        
        pw.println(imports);
        pw.println();
        
        pw.println("public class " + className + " extends " + baseClass + " {");
        
        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer handler = new StringBuffer();
    
        cons.append("public " + className + "() {" + lineSeparator);
        cons.append("businessTransaction = new " + btClassName + "();" + lineSeparator);
        cons.append("}" + lineSeparator);
                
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
     * The EJB name depends only on the message name, so messages with equal names map to the same
     * descriptor entry.
     */
    public static String getEJBName(InternalMessage internalMessage) {
        return getEJBName(internalMessage.getName());
    }
    
    /**
     * Describes the bean as a session bean with the fixed home and remote interfaces. The JNDI
     * prefix and the remote and local flags come from DesignSpace settings. It adds one EJB
     * reference per output format and per mapping, one for the persistence manager when present,
     * and data source references, then declares a transaction for the bean. Both lists are read
     * with size(), so they must not be null. An element of another type fails the cast with
     * ClassCastException.
     */
    EJBJarXMLFile generateXML(InternalMessage internalMessage, String beanClassName, DesignSpace ds) throws IOException {
        String ejbName = getEJBName(internalMessage);
        EJBJarXMLFile.SessionBean sessionBean = new EJBJarXMLFile.SessionBean(ejbName, 
                                    JavaCGHelper.getJNDIPrefix(ds),
                                    INTERNAL_MESSAGE_BEAN_HOME,
                                    INTERNAL_MESSAGE_BEAN_REMOTE, 
                                    beanClassName, 
                                    JavaCGHelper.isEJBRemoteEnabled(ds),
                                    JavaCGHelper.isEJBLocalEnabled(ds));
          
        // add references to output formats should this class need it.
        
        List outputFormats = internalMessage.getOutputFormats();
        for (int i = 0; i < outputFormats.size(); i++) {
            OutputFormat outputFormat = (OutputFormat) outputFormats.get(i);
            addEJBReference(sessionBean, outputFormat);
        }
        List internalMessageMappings = internalMessage.getInternalMessageMappings();
        for (int i = 0; i < internalMessageMappings.size(); i++) {
            NormalizedObjectMappingFormat normalizedObjectMappingFormat = (NormalizedObjectMappingFormat) internalMessageMappings.get(i);
            addEJBReference(sessionBean, normalizedObjectMappingFormat);
        }
        
        PersistenceManager pm = internalMessage.getPersistenceManager();
        if (pm != null) {
        	// The extra true argument sets addEJBReference's persistence-manager overload apart
        	// from the calls above.
        	addEJBReference(sessionBean, pm, true);
        }
        
        addDataSourceReferences(sessionBean, internalMessage);
        
        EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(sessionBean);
        ejbJarFile.addTransaction(new EJBJarXMLFile.Transaction(ejbName));
        return ejbJarFile;  
    }
}
