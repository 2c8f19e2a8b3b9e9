/*
 * Generates Java classes for a stand-alone message validation, one wrapper per entry in its
 * validation rule list. generateCode uses the element's name as the rule and group name, creates a
 * manifest marked "Validation" and the jar, then loops over the entries. For each entry it sets
 * BUSINESSTRANSACTION to the message name and runs a rules generator chosen by type. It then
 * writes a class extending AbstractMessageValidation that reads the "Validation" class name from
 * the DesignSpace, and adds that class to the jar. Bean and TPlus output and namespace finishing
 * run once after the loop.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.MessageValidationBeanCG;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.codegen.java.tplus.MessageValidationTPlusCG;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Java Code generator for StandAloneMessageValidation
 */
public class MessageValidationCG extends DesignElementCG implements GeneratableFormatCG {
    public static final String MESSAGE_VALIDATION_FORMAT = "MessageValidation";
    public static final String MAPPING_PACKAGE_NAME = "validation";
    public void updateProperties(IDesignElement elm, DesignSpace ds) {
        ExternalMessageCG.updatePropertiesImpl(this, elm, ds);
    }

    public String getPreferredPackageName(IDesignElement elm) {
        return "com.evsano.validation.%e";
    }

    /**
     * The rule name is the element's own name; the mapping generator uses a separate rule name
     * instead.
     */
    public String getRuleName(IDesignElement elm) {
        StandAloneMessageValidation infmt = (StandAloneMessageValidation)elm;
        return infmt.getName();
    }

    public String getDefaultManifestClassPath(IDesignElement elm) {
        return "transformrt.jar";
    }

    public String[] getRuntimeLibraries(IDesignElement elm) {
        return new String[0];
    }

    public void prepareDataTypes(IDesignElement elm, DesignSpace ds) throws CGException {
        ds.setProperty("BUSINESSTRANSACTION", "");  //validation messages always start empty.
        super.prepareDataTypes(elm, ds);
        StandAloneMessageValidation nmfmt = (StandAloneMessageValidation)elm;
        ExceptionFormatCG.prepareDataTypesForException(nmfmt.getSourceElement(), ds);
    }

    /**
     * Returns null, so this factory supplies no bean generator.
     */
    public DesignElementBeanCG createBeanCG() {
        return null;
    }
    
    public DesignElementTPlusCG createTPlusCG() {
        return new MessageValidationTPlusCG();
    }
    
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
        ds.setProperty("BUSINESSTRANSACTION", ""); // validation messages always start empty.
        StandAloneMessageValidation standAloneMessageValidation = (StandAloneMessageValidation)elm;
        // This name keys the package, the manifest section and every packaging command below.
        String groupName = standAloneMessageValidation.getName();        
        ds.setProperty("RULENAME", groupName);
        
        String jarName = getJarName(elm, ds);
        String manifestClasspath = getMainfestClasspath(elm, ds);
        String packageName = getJavaPackageName(elm, ds);
        ds.setPackageName(groupName, packageName);
        String workingDir = ds.getWorkingDirectory();
        
        JarManifestFile manifestFile = JavaCGHelper.createManifest(manifestClasspath, ds);
        JavaCGHelper.Namespaces namespaces = JavaCGHelper.initNamespaces(manifestFile, ds);
        
        // A null version would throw NullPointerException here, before the try block.
        manifestFile.addNamedProperty(groupName, "Version", standAloneMessageValidation.getVersion().toString());
        manifestFile.addNamedProperty(groupName, "Type", "Validation");
        JavaCGHelper.createJar(jarName, groupName, manifestFile, ds);
        
        //Write the message validation java code
        JavaCGHelper.createPackageDirs(workingDir, packageName);
        try {
            List validationRuleList = standAloneMessageValidation.getValidationRuleList();
            // An empty list produces no wrapper classes, but the jar, external classes and
            // namespace finishing still run.
            for(int i=0 ; i<validationRuleList.size() ; ++i){
                IDesignElement validationRules = (IDesignElement)validationRuleList.get(i);
                // Replaces the empty value set on entry; after a non-empty loop it still holds the
                // message name during bean and TPlus generation.
                ds.setProperty("BUSINESSTRANSACTION",
                        standAloneMessageValidation.getMessageName());
                
                DesignElementCG validationCG;
                // Each entry is cast to IDesignElement; an entry that is neither rules type raises
                // CGException and stops the loop.
                if(validationRules instanceof ValidationRules){
                    validationCG = new StandAloneValidationRulesCG();
                }
                else if(validationRules instanceof FieldsValidationRules){
                    validationCG = new FieldsValidationRulesCG();
                }
                else {
                    throw new CGException("No code generator for mapping node");
                }
                
                validationCG.generateCode(validationRules, ds);
                
                String validationName = validationRules.getName();
                // Only the entry name goes through toFieldName. With message name "Order", element
                // name "Chk" and toFieldName giving "Amount", the class is
                // OrderChk_AmountMessageValidation.
                String className =getMessageValidationClassName(standAloneMessageValidation,validationName,ds);
                // Overwritten on each pass, so after the loop this key holds the last entry's
                // class name.
                ds.setClassName("MessageValidation", className);
                String fileName = className + ".java";
                fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
                // Runs right after this entry's rules generator, so the "Validation" class name
                // read inside belongs to this entry.
                generateCode0(validationName, fileName, className, packageName, ds);
                ds.getPackagerContext().addGeneratedFile(fileName);
                ds.getPackagerContext().addPackagingCommand(groupName,
                        new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));

            }
        //Add the external classes that are used by this element
        JavaCGHelper.addExternalClasses(elm, groupName, ds);

        if(DesignElementBeanCG.isBeanEnabled(ds)) {
            MessageValidationBeanCG ifcg = new MessageValidationBeanCG();
            ifcg.generateCode(elm, ds);
        }
        
        if(DesignElementTPlusCG.isTplusEnabled(ds)) {
            MessageValidationTPlusCG ifcg = new MessageValidationTPlusCG();
            ifcg.generateCode(elm, ds);
        }        
        
        JavaCGHelper.finishNamespaces(namespaces, ds);
        return true;
        } catch(IOException exp) {
            log.error("Stack Trace : " + exp.getMessage(), exp);
            throw new CGException("Error generating mapping code", exp);
        }
    }
    
    public static String getMessageValidationClassName(StandAloneMessageValidation standAloneMessageValidation,
            String  validationName,
            DesignSpace ds) {
        // Message name and element name are joined raw, without toFieldName.
        return standAloneMessageValidation.getMessageName()+standAloneMessageValidation.getName()+"_"+ ds.toFieldName(validationName)+"MessageValidation";
    }  
    
    /**
     * The wrapper's constructor passes the entry name to super, creates the rules object with the
     * wrapper as argument, then calls init.
     */
    boolean generateCode0(String validationName, String fileName, String className, String packageName, DesignSpace ds ) throws IOException{
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();
        pw.println("public class " + className + " extends AbstractMessageValidation {");
        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer handler = new StringBuffer();
        
        String validationRulesClassName = ds.getClassName("Validation");
        
        fields.append("private ").append(validationRulesClassName).append(" validationRules;").append(lineSeparator);
        cons.append("public ").append(className).append("() {").append(lineSeparator);
        cons.append("super(").append(getQuotedString(validationName, true)).append(");").append(lineSeparator);
        
        cons.append("validationRules = new ").append(validationRulesClassName).append("(this);").append(lineSeparator);
        cons.append("init();").append(lineSeparator);
        cons.append("}").append(lineSeparator);
        
        // The generated getter is public and declares the AbstractValidationRules type, not the
        // concrete class held in the field.
        handler.append("public AbstractValidationRules getValidationRules() {").append(lineSeparator);
        handler.append("return validationRules;").append(lineSeparator);
        handler.append("}").append(lineSeparator);
        
        pw.println(cons);
        pw.println(handler);
        pw.println(fields);
        pw.println("}");
        pw.flush();
        pw.close();
        return true;
    }
    
}
