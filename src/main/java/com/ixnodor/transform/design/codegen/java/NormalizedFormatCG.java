/*
 * Generates the Java class for a normalized data format, placed in the package registered for the
 * current BUSINESSTRANSACTION value, so the caller must set that property first. prepareDataTypes
 * works out the class name and package and registers them. generateCode repeats that work, records
 * import and export namespaces, and writes the source through generateDataFormatClass with
 * AbstractNormalizedObject as the base. It then adds one packaging command for each class name
 * that call reports.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.wrapper.NormalizedFormatBeanCG;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Java Code generator for Normalized Format.
 */
public class NormalizedFormatCG extends DataFormatCG {

    public void prepareDataTypes(IDesignElement elm, DesignSpace ds) throws CGException {
        NormalizedFormat nf = (NormalizedFormat)elm;
        String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
        // The package comes from the business transaction name, not from the format itself.
        String packageName = ds.getPackageName(internalMessageStr);
        String className = ds.calculateClassName(nf);
        this.setClassName(nf, new QualifiedName(null, className), packageName, ds);
        super.prepareDataTypes0(nf, className, packageName, ds);
    }

    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
        NormalizedFormat nf = (NormalizedFormat)elm;
        String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
        String className = ds.calculateClassName(nf);
        String packageName = ds.getPackageName(internalMessageStr);
        
        List importList = new ArrayList();
        this.getImports(importList);
        // Imports are declared with the fixed version string shown, and the export is declared
        // without a version.
        addImportNamespaces(internalMessageStr, importList, "5.2.1", ds);
        addExportNamespace(internalMessageStr, packageName, NO_VERSION, ds);
        // Registered again here, so the name and package are set even if prepareDataTypes did not
        // run first.
        this.setClassName(nf, new QualifiedName(null, className), packageName, ds);

        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);

        pw.println(imports);
        // Filled by generateDataFormatClass with class names that get ".class" appended below, so
        // one source file can yield several jar entries.
        List generatedClasses = new ArrayList();
        generateDataFormatClass(nf, className, "AbstractNormalizedObject", "NormalizedObject", packageName, ds, generatedClasses, pw);
        pw.flush();
        pw.close();

        ds.getPackagerContext().addGeneratedFile(fileName);
        for(int i=0; i < generatedClasses.size(); ++i) {
            String generatedClassName = (String)generatedClasses.get(i);
            ds.getPackagerContext().addPackagingCommand(internalMessageStr, 
                new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, generatedClassName + ".class")));
        }
        
        // Bean output for the format is written only when the WLEVS flag is enabled in the
        // DesignSpace.
        if(DesignElementCG.isWLEVSEnabled(ds)) {
            NormalizedFormatBeanCG normalizedFormatBeanCG = new NormalizedFormatBeanCG();
            normalizedFormatBeanCG.generateCode(nf, ds);
        }        
        
        return true;
    }

    protected void getImports(List imports) {
        imports.add("com.ixnodor.transform.runtime.*");
    }
}
