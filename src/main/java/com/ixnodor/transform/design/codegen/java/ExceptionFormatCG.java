/*
 * Generates Java source for exception formats, reusing the normalized-format generator it extends.
 * System exceptions are mapped to a class of the same name in the runtime package and produce no
 * source. Other exceptions get a class in the package of the BUSINESSTRANSACTION property,
 * extending the base exception format's class when there is one. Each class name the generator
 * reports is then queued for packaging into the jar for that property.
 * prepareDataTypesForException lets callers run the data-type preparation step only for message
 * structures that are exception formats.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.exception.ExceptionFormat;
import com.ixnodor.transform.design.exception.ExceptionMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class ExceptionFormatCG extends NormalizedFormatCG {

    /**
     * Prepares the data types of the given message structure if it is an exception format.
     * @param messageStructure
     * @param ds
     */
    public static void prepareDataTypesForException(MessageStructure messageStructure, DesignSpace ds) throws CGException {
        if (messageStructure instanceof ExceptionFormat){
            CGManager cgmanager = ds.getCGManager();

            IDesignElement childElm = (IDesignElement) messageStructure;
            // The element's code generator is looked up through the CG manager; when none is
            // registered, preparation is silently skipped.
            DesignElementCG designElementCG =(DesignElementCG) cgmanager.getDesignElementCG(childElm);
            if ( designElementCG != null)
                designElementCG.prepareDataTypes(childElm, ds);
        }
    }


    @Override
    public void prepareDataTypes(IDesignElement elm, DesignSpace ds) throws CGException {
        ExceptionFormat nf = (ExceptionFormat) elm;

        // skip the system exceptions
        if ( ((ExceptionMessage) nf.getMessage()).isSystemException() ) {
            String packageName = "com.ixnodor.transform.runtime";
            String className = nf.getMessageName();

            setClassName(nf, new QualifiedName(null, className), packageName, ds);
            return ;
        }
        super.prepareDataTypes(elm, ds);
    }

    @Override
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
        ExceptionFormat nf = (ExceptionFormat) elm;

        // skip the system exceptions
        if ( ((ExceptionMessage) nf.getMessage()).isSystemException() )
            return true;

        // Get the internal message name
        String internalMessageStr = ds.getProperty("BUSINESSTRANSACTION");
        String packageName = ds.getPackageName(internalMessageStr);
        String className = ds.calculateClassName(nf);

        setClassName(nf,new QualifiedName(null,className), packageName, ds);

        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();

        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);

        PrintWriter pw = createPrintWriter(fileName);

        pw.println(JavaCGHelper.getPackageDirective(packageName));

        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        pw.println(imports);


        Vector generatedClasses = new Vector();
        // With no base exception format the base class name stays null, and
        // generateDataFormatClass receives AbstractExceptionObject and NormalizedObject as its
        // other supertype arguments.
        ExceptionFormat baseException = nf.getBaseExceptionFormat();
        String baseExceptionClassName = null;
        if (baseException != null) {
            baseExceptionClassName = ds.getQualifiedClassName(baseException);
        }

        // generate the content for this class
        generateDataFormatClass(nf, baseException, baseExceptionClassName,
                className, "AbstractExceptionObject", "NormalizedObject",
                packageName, ds, false, null, generatedClasses, pw);

        pw.flush();
        pw.close();

        // The source file is registered for the build only after the writer is flushed and closed,
        // so it is complete on disk.
        ds.getPackagerContext().addGeneratedFile(fileName);

        // commands to rebuild the jar (that does not exist yet)
        for (int i = 0; i < generatedClasses.size(); i++) {
            // Each class name collected during generation is added as packageName-relative path
            // plus .class, taken from the object directory.
            String generatedClassName = (String) generatedClasses.get(i);
            ds.getPackagerContext().addPackagingCommand(internalMessageStr,
                    new JavaPackagerContext.JarPackagingCommand(
                            ds.getObjectDirectory(),
                            JavaCGHelper.getRelativePackagePath(packageName, generatedClassName + ".class")));
        }

        return true;
    }

}
