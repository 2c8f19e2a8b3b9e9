/*
 * Generates and registers a Java wrapper class for a persistence manager. generateCode reads the
 * business transaction name from the design space's BUSINESSTRANSACTION property, which fixes both
 * the package and the jar the output is packed into. So that property must be set before this
 * runs. It writes a PersistenceManagerVolante subclass source file through generateCode0. It then
 * records the file and its compiled class for packaging and adds one runtime descriptor named by
 * the manager's lookup name. Namespace and version are taken from the owning internal message.
 */
package com.ixnodor.transform.design.codegen.java.tplus;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.codegen.AbstractDesignSpace;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.PersistenceManagerCG;
import com.ixnodor.transform.design.persistence.PersistenceManager;

import java.io.IOException;
import java.io.PrintWriter;

public class PersistenceManagerTPlusCG extends DesignElementTPlusCG {
    
    public static final String PERSISTENCE_MANAGER_BEAN = "PersistenceManagerBean";
    
    private static final String PersistenceManagerInterface = "com.ixnodor.transform.runtime.PersistenceManager";
    
    public PersistenceManagerTPlusCG(){
        super();
    }

    /**
     * Unlike its siblings this override declares only IOException, so no CGException can escape
     * it.
     */
    public boolean generateCode(IDesignElement elm, DesignSpace ds)
            throws IOException {
        if (elm instanceof PersistenceManager) {
            
            String businessTransactionName = ds.getProperty("BUSINESSTRANSACTION");
            String packageName = ds.getPackageName(businessTransactionName);
            
            String pmClassName = ds.getClassName("PersistenceManager");
            
            // Requires the design space to be an AbstractDesignSpace; any other implementation
            // raises ClassCastException here.
            AbstractDesignSpace abstractDesignSpace = (AbstractDesignSpace) ds;
            pmClassName = abstractDesignSpace.toIdentifier(pmClassName);
            JavaCGHelper.getQualifiedClassName(packageName, pmClassName);
            
            String workingDir = ds.getWorkingDirectory();
            
            TPlusJarXMLFile tPlusJarXMLFile = new TPlusJarXMLFile();
            
            PersistenceManager pm  = (PersistenceManager) elm;
            // The wrapper name appends "Volante" to the identifier form, e.g. "OrderPM" becomes
            // class OrderPMVolante in file OrderPMVolante.java under the working directory's
            // package path.
            String className = pmClassName + "Volante";  
            String fileName = className + ".java";
            fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
            
            String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);
            
            // The source is written before it is registered, so the packager context never lists a
            // file that was not produced.
            generateCode0(pm, fileName, className, packageName, ds);
            String pmlookupName = PersistenceManagerCG.getLookupName(pm);
            ds.getPackagerContext().addGeneratedFile(fileName);
            // The compiled .class path, relative to the object directory, is added to the same jar
            // that the business-transaction descriptor targets.
            ds.getPackagerContext().addPackagingCommand(businessTransactionName, new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));
            
            // getInternalMessage must be non-null, since its namespace and version are read
            // unguarded.
            InternalMessage internalMessage = pm.getInternalMessage();
            tPlusJarXMLFile.addRunTimeElement(new TPlusJarXMLFile.RunTimeElement(pmlookupName,fullClassName,PersistenceManagerInterface, internalMessage.getNamespace(),internalMessage.getVersion().toString()));
            JavaCGHelper.addGeneratableJarCommand(businessTransactionName, tPlusJarXMLFile, ds);
            
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Writes a package line, three wildcard imports and a class extending
     * PersistenceManagerVolante. The class has a no-argument constructor that passes a new
     * instance of the configured persistence manager class to super. It always returns true; write
     * failures surface only as IOException from opening the writer.
     */
    boolean generateCode0(PersistenceManager persistenceManager, String fileName, String className, String packageName, DesignSpace ds) throws IOException {
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.volante.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();
        
        // This raw class name, not the identifier-converted one used for the wrapper, is
        // instantiated in the generated constructor.
        String pmClassName = ds.getClassName("PersistenceManager");
        pw.println("public class " + className + " extends PersistenceManagerVolante {");
        
        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer handler = new StringBuffer();
        
        cons.append("public ").append(className).append("() {").append(lineSeparator);
        
        // For wrapper OrderPMVolante and class name X the constructor reads "public
        // OrderPMVolante() {", "super(new X());", "}".
        cons.append("super(new ").append(pmClassName).append("()").append(");").append(lineSeparator); 
        
        cons.append("}").append(lineSeparator);
        pw.println(cons);
        pw.println(handler);
        pw.println(fields);
        pw.println("}");
        // Flushing and closing ensure the whole file is on disk before it is compiled and packed.
        pw.flush();
        pw.close();

        return true;
    }
}
