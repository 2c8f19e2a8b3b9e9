/*
 * Generates the EJB artifacts for an OutputFormat design element: a bean and a local bean class
 * extending OutputFormatBean, a session-bean descriptor, and packaging commands for the rule's
 * jar. generateCode calls generateBeanClass twice, and each call has generateCode0 write a source
 * file and registers it. generateXML then builds a descriptor that references each output protocol
 * bean in outputProtocols. The runtime classes packaged here include the local home and local
 * interfaces as well as the remote ones.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;

import java.io.IOException;
import java.io.PrintWriter;

public class OutputFormatBeanCG extends DesignElementBeanCG {
    
    public static final String OUTPUT_FORMAT_BEAN = "OutputFormatBean";
    
    public static final String OUTPUT_FORMAT_BEAN_HOME = 
        "com.ixnodor.transform.runtime.bean.OutputFormatHome";
    
    public static final String OUTPUT_FORMAT_BEAN_REMOTE = 
        "com.ixnodor.transform.runtime.bean.OutputFormatRemote";
    
    static final String OUTPUT_PROTOCOL_BEAN_HOME
        = "com.ixnodor.transform.runtime.bean.OutputProtocolHome";

    static final String OUTPUT_PROTOCOL_BEAN_REMOTE
        = "com.ixnodor.transform.runtime.bean.OutputProtocolRemote";
    
    /**
     * Each entry is passed as an EJB name to addEJBReference, so adding one here adds a reference
     * to it in every output format descriptor.
     */
    static String[]  outputProtocols = {"rmiprotocol", "nullprotocol", "contextprotocol", "queueprotocol"};
    
    public OutputFormatBeanCG() {
        super();
    }
    
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException {
        if (elm instanceof OutputFormat) {
            OutputFormat outfmt = (OutputFormat) elm;            
            String ruleName = outfmt.getRuleName();
            // The property is read once and shared by both class names, so the two classes differ
            // only in their suffix.
            String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
            String fullClassName = generateBeanClass(ds, ruleName, OUTPUT_FORMAT_BEAN, internalMessageStr);
            // Local bean class is always generated as well
            generateBeanClass(ds, ruleName, "OutputFormatLocalBean", internalMessageStr);
            // The descriptor names only the main bean class returned by the first call.
            EJBJarXMLFile xmlFile = generateXML(outfmt, fullClassName, ds);
            JavaCGHelper.addGeneratableJarCommand(ruleName, xmlFile, ds);
            generatePlatformSpecificXML(elm, ruleName, xmlFile, ds);            
            // Runtime classes are packaged from the redistdir directory; the generated classes
            // come from the object directory.
            String beanClassesDir = ds.getProperty("redistdir");
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                                                    "OutputFormatBean.class")));     
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                                                    "OutputFormatHome.class")));
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                                                    "OutputFormatRemote.class")));
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                                                    "OutputFormatLocalHome.class")));            
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime.bean", 
                                                    "OutputFormatLocal.class")));
            ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(beanClassesDir, 
                             JavaCGHelper.getRelativePackagePath("com.ixnodor.transform.runtime", 
                                                    "OutputFormat.class")));                                                     
            // Inherited step that queues the exception classes for the same rule's jar.
            packageTransformException(ruleName, ds);
            return true;
        }
        return false;        
    }    
    
    /**
     * For example, property "Bt", rule "Ship" and suffix "OutputFormatBean" give
     * BtShipOutputFormatBean.java under the working directory's package path; the method returns
     * the package-qualified name.
     */
    private String generateBeanClass(DesignSpace ds, String ruleName, String suffix, 
                                                  String internalMessageStr) throws IOException {        
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(ruleName);        
        String className = internalMessageStr + ruleName + suffix;
        String fileName = className + ".java";
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        // The key is fixed, so the local-bean call made second in generateCode replaces the name
        // recorded by the first.
        ds.setClassName(OUTPUT_FORMAT_BEAN, className);
        generateCode0(fileName, className, packageName, ds);
        ds.getPackagerContext().addGeneratedFile(fileName);
        ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), 
                         JavaCGHelper.getRelativePackagePath(packageName, className+".class")));        
        String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);
        return fullClassName;
    }    
    
    /**
     * Maps the rule name through the inherited getEJBName(String) rather than using it directly.
     */
    public static String getEJBName(OutputFormat outputFormat) {
       return getEJBName(outputFormat.getRuleName());
    }
    
    /**
     * The generated no-arg constructor assigns the inherited outputFormat field a new instance of
     * the class recorded under "OutputFormat", which must already be in the design space.
     */
    boolean generateCode0(String fileName, String className, String packageName, DesignSpace ds) 
        throws IOException {
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        
        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.bean.*;").append(lineSeparator)
               .append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();        
        String outputFormatClassName = ds.getClassName("OutputFormat");
        pw.println("public class " + className + " extends OutputFormatBean {");
        
        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer handler = new StringBuffer();

        cons.append("public ").append(className).append("() {").append(lineSeparator)
            .append("outputFormat = new ").append(outputFormatClassName)
            .append("();").append(lineSeparator)
            .append("}").append(lineSeparator);        
                     
        pw.println(cons);        
        pw.println(handler);        
        pw.println(fields);        
        // Add serialversionuid
        pw.println(generateSerialVersionId(className));        
        pw.println("}"); //Close class
        // The writer is closed before the caller registers the file as generated.
        pw.flush();
        pw.close();
        return true;   
    }    
    
    /**
     * Builds one session bean from the remote and local settings of the design space, adds a
     * reference to each output protocol bean and the data source references, and wraps it in a
     * descriptor with a single transaction for this EJB name.
     */
    EJBJarXMLFile generateXML(OutputFormat outfmt, String beanClassName, DesignSpace ds) 
        throws IOException {
        String ejbName = getEJBName(outfmt);        
        EJBJarXMLFile.SessionBean sessionBean = new EJBJarXMLFile.SessionBean(ejbName, 
                JavaCGHelper.getJNDIPrefix(ds),
                OUTPUT_FORMAT_BEAN_HOME, 
                OUTPUT_FORMAT_BEAN_REMOTE,
                beanClassName, JavaCGHelper.isEJBRemoteEnabled(ds),
                JavaCGHelper.isEJBLocalEnabled(ds));
        
        // add refs to all output protocols
        for (int i = 0; i < outputProtocols.length; i++) {
            String outputProtocolEJBName = outputProtocols[i];
            addEJBReference(sessionBean,  outputProtocolEJBName);
        }
        addDataSourceReferences(sessionBean, outfmt);
        
        EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(sessionBean);
        // The transaction entry uses the mapped EJB name, so it matches the session bean's own
        // name.
        ejbJarFile.addTransaction(new EJBJarXMLFile.Transaction(ejbName));
        return ejbJarFile;
    }
}
