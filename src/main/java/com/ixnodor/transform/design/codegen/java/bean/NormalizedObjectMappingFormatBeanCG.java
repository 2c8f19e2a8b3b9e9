/*
 * Generates the EJB artifacts for a NormalizedObjectMappingFormat design element: two Java bean
 * classes that extend NormalizedObjectMappingFormatBean, an EJB deployment descriptor, and
 * packaging commands for the jar of the element's rule. generateCode drives the whole process.
 * generateNormalizedObjectMappingFormat names each class, has generateCode0 write its source file,
 * and registers the source and the compiled class with the packager context. generateXML then
 * builds the session-bean descriptor, which goes to JavaCGHelper and the platform-specific step.
 * Any element of another type produces nothing and yields false.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;

import java.io.IOException;
import java.io.PrintWriter;

public class NormalizedObjectMappingFormatBeanCG extends DesignElementBeanCG {
    
    /**
     * Serves as the class-name suffix of the main generated bean and as the key under which the
     * design space records the generated class name.
     */
    public static final String NORMALIZED_OBJECT_MAPPING_FORMAT_BEAN 
        = "NormalizedObjectMappingFormatBean";
    
    /**
     * Home and remote interface names written into the session bean descriptor; they name prebuilt
     * runtime classes, not generated ones.
     */
    public static final String NORMALIZED_OBJECT_MAPPING_FORMAT_HOME 
        = "com.ixnodor.transform.runtime.bean.NormalizedObjectMappingFormatHome";

    public static final String NORMALIZED_OBJECT_MAPPING_FORMAT_REMOTE
        = "com.ixnodor.transform.runtime.bean.NormalizedObjectMappingFormatRemote";
    

    public NormalizedObjectMappingFormatBeanCG() {
        super();
    }
    
    /**
     * Returns true after writing both classes, the descriptor and all packaging commands; returns
     * false with no side effects when elm is not a NormalizedObjectMappingFormat.
     */
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException {
        if (elm instanceof NormalizedObjectMappingFormat) {
            NormalizedObjectMappingFormat nmfmt = (NormalizedObjectMappingFormat) elm;            
            // The rule name feeds the class names and the EJB name, and it is the key that groups
            // every packaging command for this rule's jar.
            String ruleName = nmfmt.getRuleName();
            // Generate the bean class
            String fullClassName = generateNormalizedObjectMappingFormat(ruleName, 
                                                      NORMALIZED_OBJECT_MAPPING_FORMAT_BEAN, ds);
            // Generate the local bean class
            generateNormalizedObjectMappingFormat(ruleName, 
                                         "NormalizedObjectMappingFormatLocalBean", ds);
            // Only the main bean's qualified name goes into the descriptor; the local bean class
            // is written and packaged but is not named there.
            EJBJarXMLFile xmlFile = generateXML(nmfmt, fullClassName, ds);
            JavaCGHelper.addGeneratableJarCommand(ruleName, xmlFile, ds);
            // Must run after generateXML because it takes the descriptor just built.
            generatePlatformSpecificXML(elm, ruleName, xmlFile, ds);
            // Fixed runtime classes are packaged from the redistdir property directory, while the
            // generated classes come from the object directory.
            String beanClassesDir = ds.getProperty("redistdir");
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                                                    "NormalizedObjectMappingFormatBean.class")));     
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                                                    "NormalizedObjectMappingFormatHome.class")));
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                                                    "NormalizedObjectMappingFormatRemote.class")));
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", 
                                                    "NormalizedObjectMappingFormat.class")));
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", 
                                                    "NormalizedObject.class")));
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", 
                                                    "TransformContext.class")));
            packageTransformException(ruleName, ds);
            return true;
        }
        return false;        
    }    
    
    /**
     * Builds the name as BUSINESSTRANSACTION property + rule + suffix; for example, "Bt", "Order"
     * and "NormalizedObjectMappingFormatBean" give BtOrderNormalizedObjectMappingFormatBean.java
     * under the package path of the working directory. Returns the package-qualified class name.
     */
    private String generateNormalizedObjectMappingFormat(String ruleName, String suffix, DesignSpace ds) 
    throws IOException {
        String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
        String className = internalMessageStr + ruleName + suffix;
        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(ruleName);
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        // The key is always the bean constant, whatever the suffix, so the second call in
        // generateCode replaces the name recorded by the first.
        ds.setClassName(NORMALIZED_OBJECT_MAPPING_FORMAT_BEAN, className);       
        generateCode0(fileName, className, packageName, ds);
        ds.getPackagerContext().addGeneratedFile(fileName);
        // Queues the compiled class, relative to the object directory, for the rule's jar.
        ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), 
                         JavaCGHelper.getRelativePackagePath(packageName, className+".class")));
        String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);
        return fullClassName;                
    }
    
    /**
     * Writes a class whose no-arg constructor assigns the inherited normalizedObjectMappingFormat
     * field a new instance of the class recorded in the design space under
     * "NormalizedObjectMappingFormat", so that name has to be registered before this runs.
     */
    boolean generateCode0(String fileName, String className, String packageName, DesignSpace ds) 
        throws IOException {
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        
        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator)
               .append("import com.ixnodor.transform.runtime.bean.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();        
        String mappingFormatClassName = ds.getClassName("NormalizedObjectMappingFormat");
        pw.println("public class " + className + " extends NormalizedObjectMappingFormatBean {");
        
        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer handler = new StringBuffer();

        cons.append("public ").append(className).append("() {").append(lineSeparator)
            .append("normalizedObjectMappingFormat = new ").append(mappingFormatClassName)
            .append("();").append(lineSeparator)
            .append("}").append(lineSeparator);
        pw.println(cons);
        pw.println(handler);        
        pw.println(fields);        
        // Add serialversionuid
        pw.println(generateSerialVersionId(className));        
        pw.println("}"); //Close class
        // The writer is flushed and closed before the caller registers the file as generated.
        pw.flush();
        pw.close();
        return true;   
    }    
    
    /**
     * The EJB name is the rule name unchanged, unlike OutputFormatBeanCG, which passes it through
     * the inherited name mapping.
     */
    public static String getEJBName(NormalizedObjectMappingFormat nmfmt) {
        return nmfmt.getRuleName();
    }
    
    /**
     * Builds one session bean with the JNDI prefix and the remote and local flags from the design
     * space. It adds a local reference to the internal message bean of the destination normalized
     * format, plus data source references, and wraps the bean in a descriptor with one transaction
     * entry.
     */
    EJBJarXMLFile generateXML(NormalizedObjectMappingFormat nmfmt, String beanClassName, DesignSpace ds) 
        throws IOException {
        String ruleName = getEJBName(nmfmt);        
        EJBJarXMLFile.SessionBean sessionBean = new EJBJarXMLFile.SessionBean(ruleName, 
                JavaCGHelper.getJNDIPrefix(ds),
                NORMALIZED_OBJECT_MAPPING_FORMAT_HOME, 
                NORMALIZED_OBJECT_MAPPING_FORMAT_REMOTE,
                beanClassName, JavaCGHelper.isEJBRemoteEnabled(ds), JavaCGHelper.isEJBLocalEnabled(ds));

        // add local reference to Internal messages ejb generated for destination normalized format
        InternalMessage destBT = (InternalMessage) nmfmt.getDestinationNormalizedFormat().getMessage();
        // Uses InternalMessageBeanCG's own naming, so the reference matches the EJB name that
        // generator emits.
        String btName = InternalMessageBeanCG.getEJBName(destBT);
        // create local home & local interface names
        String btLocalHome = EJBJarXMLFile.getLocalHome("com.ixnodor.transform.runtime.bean.InternalMessageHome");
        String btLocal = EJBJarXMLFile.getLocal("com.ixnodor.transform.runtime.bean.InternalMessageRemote");
        // Only a local reference is added
        String localEJBName = EJBJarXMLFile.getLocalEJBName(btName);
        // The local EJB name serves both as the reference name and as its link target.
        sessionBean.addLocalRef(localEJBName, btLocalHome, btLocal, localEJBName);
                
        addDataSourceReferences(sessionBean, nmfmt);
        
        EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(sessionBean);
        ejbJarFile.addTransaction(new EJBJarXMLFile.Transaction(ruleName));
        return ejbJarFile;
    }    
}
