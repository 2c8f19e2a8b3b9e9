/*
 * Generates the Java source and packaging steps for one message mapping. generateCode stores the
 * rule name and package in the DesignSpace, builds a jar manifest marked with the version and type
 * "Mapping", then passes the element's mapping rules to a generator chosen by the rules' runtime
 * type. After that step it calls generateCode0. generateCode0 reads the "MappingRules" class name
 * back from the DesignSpace and writes a wrapper class extending AbstractMessageMapping, whose
 * map0 casts source and destination to the object kinds those rules take. Bean and TPlus output
 * follow when enabled, and the namespaces opened at the start are finished last.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.ExternalToExternalMappingRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputMappingRules;
import com.ixnodor.transform.design.ManyToExternalMappingRules;
import com.ixnodor.transform.design.ManyToInternalMappingRules;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NormalizedObjectMappingRules;
import com.ixnodor.transform.design.OutputMappingRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.MessageMappingBeanCG;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.codegen.java.tplus.MessageMappingTPlusCG;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Java Code generator for Message Mappings
 */
public class MessageMappingCG extends DesignElementCG implements GeneratableFormatCG {
    public static final String MESSAGE_MAPPING_FORMAT = "MessageMapping";
    public static final String MAPPING_PACKAGE_NAME = "mapping";
    /**
     * Property handling comes from the static routine in ExternalMessageCG; this instance is
     * passed in, so any virtual call it makes on the generator reaches the overrides below.
     */
    public void updateProperties(IDesignElement elm, DesignSpace ds) {
        ExternalMessageCG.updatePropertiesImpl(this, elm, ds);
    }

    /**
     * Returns a template that still holds the %e token; nothing here expands it.
     */
    public String getPreferredPackageName(IDesignElement elm) {
        return "com.evsano.mapping.%e";
    }

    /**
     * The cast has no type check, so any element that is not a MessageMapping raises
     * ClassCastException.
     */
    public String getRuleName(IDesignElement elm) {
        MessageMapping infmt = (MessageMapping)elm;
        return infmt.getRuleName();
    }

    public String getDefaultManifestClassPath(IDesignElement elm) {
        return "transformrt.jar";
    }

    /**
     * An empty array means no extra runtime libraries are declared for mappings.
     */
    public String[] getRuntimeLibraries(IDesignElement elm) {
        return new String[0];
    }

    /**
     * BUSINESSTRANSACTION is cleared before the superclass runs, so it sees an empty value and not
     * one left by an earlier element; exception data types are then prepared for both the source
     * and the destination element.
     */
    public void prepareDataTypes(IDesignElement elm, DesignSpace ds) throws CGException {
        ds.setProperty("BUSINESSTRANSACTION", "");
        super.prepareDataTypes(elm, ds);
        MessageMapping nmfmt = (MessageMapping)elm;
        ExceptionFormatCG.prepareDataTypesForException(nmfmt.getSourceElement(), ds);
        ExceptionFormatCG.prepareDataTypesForException(nmfmt.getDestinationElement(), ds);
    }

    /**
     * Factory for the bean counterpart; generateCode below does not call it and creates
     * MessageMappingBeanCG directly.
     */
    public DesignElementBeanCG createBeanCG() {
        return new MessageMappingBeanCG();
    }
    
    public DesignElementTPlusCG createTPlusCG() {
        return new MessageMappingTPlusCG();
    }
    
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {
        // Cleared again here because generateCode may run without prepareDataTypes having just run
        // for this element.
        ds.setProperty("BUSINESSTRANSACTION", "");
        MessageMapping nmfmt = (MessageMapping)elm;
        String ruleName = nmfmt.getRuleName();
        // Stored so the one-argument getMappingClassBaseName can later join it with
        // BUSINESSTRANSACTION.
        ds.setProperty("RULENAME", ruleName);
        String jarName = getJarName(elm, ds);
        String manifestClasspath = getMainfestClasspath(elm, ds);
        String packageName = getJavaPackageName(elm, ds);
        // Registers the package under the rule name, so later lookups by rule name resolve to this
        // package.
        ds.setPackageName(ruleName, packageName);
        String workingDir = ds.getWorkingDirectory();
        
        JarManifestFile manifestFile = JavaCGHelper.createManifest(manifestClasspath, ds);
        // Namespaces opened here stay open through all generation below and are closed by
        // finishNamespaces at the end.
        JavaCGHelper.Namespaces namespaces = JavaCGHelper.initNamespaces(manifestFile, ds);
        
        // Both entries go into the manifest section named after the rule; a null version would
        // throw NullPointerException here.
        manifestFile.addNamedProperty(ruleName, "Version", nmfmt.getVersion().toString());
        manifestFile.addNamedProperty(ruleName, "Type", "Mapping");
        JavaCGHelper.createJar(jarName, ruleName, manifestFile, ds);
        
        //Write the message mapping java code
        JavaCGHelper.createPackageDirs(workingDir, packageName);
        try {

            // The first matching instanceof wins, so a rules class that extends another listed
            // type gets the generator of whichever check comes first; any type not listed ends in
            // CGException.
            BaseMappingRules rules = nmfmt.getMappingRules();
            DesignElementCG mappingCG;
            if(rules instanceof InputMappingRules) {
                mappingCG = new InputMappingRulesCG();
            }
            else if(rules instanceof OutputMappingRules) {
                mappingCG = new OutputMappingRulesCG();
            }
            else if(rules instanceof ManyToExternalMappingRules) {
                mappingCG = new ManyToExternalMappingRulesCG();
            }
            else if(rules instanceof ManyToInternalMappingRules) {
                mappingCG = new ManyToInternalMappingRulesCG();
            }
            else if(rules instanceof ManyToManyMappingRules) {
                mappingCG = new ManyToManyMappingRulesCG();
            }
            else if(rules instanceof NormalizedObjectMappingRules) {
                mappingCG = new NormalizedObjectMappingRulesCG();
            }
            else if(rules instanceof ExternalToExternalMappingRules) {
                mappingCG = new ExternalToExternalMappingRulesCG();
            }
            else {
                throw new CGException("No code generator for mapping node");
            }
            
            mappingCG.generateCode(rules, ds);
        }
        catch(IOException exp) {
            log.error("Stack Trace : " + exp.getMessage(), exp);
            throw new CGException("Error generating mapping code", exp);
        }
        // The base name is the rule name passed through toFieldName; if that returned "OrderIn",
        // the class would be OrderInMessageMapping.
        String className = getMappingClassBaseName(ruleName, ds) + "MessageMapping";
        // Stored under "MessageMapping" so other steps can look up the wrapper class name.
        ds.setClassName("MessageMapping", className);
        String fileName = className + ".java";
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        generateCode0(nmfmt, fileName, className, packageName, ds);
        ds.getPackagerContext().addGeneratedFile(fileName);
        // The jar command takes the compiled .class from the object directory, not the .java
        // recorded above, and files it under the rule name.
        ds.getPackagerContext().addPackagingCommand(ruleName, 
            new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(packageName, className + ".class")));

        //Add the external classes that are used by this element
        JavaCGHelper.addExternalClasses(elm, ruleName, ds);

        // Bean and TPlus output are each written only when their flag in the DesignSpace is on.
        if(DesignElementBeanCG.isBeanEnabled(ds)) {
            MessageMappingBeanCG ifcg = new MessageMappingBeanCG();
            ifcg.generateCode(elm, ds);
        }
        
        if(DesignElementTPlusCG.isTplusEnabled(ds)) {
            MessageMappingTPlusCG ifcg = new MessageMappingTPlusCG();
            ifcg.generateCode(elm, ds);
        }
        
        JavaCGHelper.finishNamespaces(namespaces, ds);
        return true;
    }
    
    /**
     * Uses the rule name alone; BUSINESSTRANSACTION plays no part.
     */
    public static String getMappingClassBaseName(String ruleName, DesignSpace ds) {
        return ds.toFieldName(ruleName);
    }
    
    /**
     * Joins BUSINESSTRANSACTION and RULENAME before conversion; if getProperty returns the empty
     * value generateCode stores, the result matches the one-argument form for the same rule name.
     */
    public static String getMappingClassBaseName(DesignSpace ds) {
        String prefix = ds.getProperty("BUSINESSTRANSACTION") + ds.getProperty("RULENAME");
        prefix = ds.toFieldName(prefix);
        return prefix;
    }
    /**
     * The wrapper's constructor names the mapping, sets both message names, creates the rules
     * object with the wrapper as argument, then calls init. map0 runs the rules and returns dest.
     */
    boolean generateCode0(MessageMapping messageMapping, String fileName, String className, String packageName, DesignSpace ds) throws IOException{
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));
        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();
        // Read only after the rules generator has run in generateCode, which is the call order
        // generateCode keeps.
        String mappingRulesClassName = ds.getClassName("MappingRules");
        pw.println("public class " + className + " extends AbstractMessageMapping {");
        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer handler = new StringBuffer();

        fields.append("private ").append(mappingRulesClassName).append(" mappingRules;").append(lineSeparator);
        cons.append("public ").append(className).append("() {").append(lineSeparator);
        // getQuotedString with true produces Java string literals for the mapping and message
        // names in the generated source.
        cons.append("super(").append(getQuotedString(messageMapping.getName(), true)).append(");").append(lineSeparator);
        cons.append("setSourceMessageName(").append(getQuotedString(messageMapping.getSourceFormat().getMessageName(), true)).append(");").append(lineSeparator);
        cons.append("setDestinationMessageName(").append(getQuotedString(messageMapping.getDestinationFormat().getMessageName(), true)).append(");").append(lineSeparator);
        cons.append("mappingRules = new ").append(mappingRulesClassName).append("(this);").append(lineSeparator);
        cons.append("init();").append(lineSeparator);
        cons.append("}").append(lineSeparator);

        handler.append("protected MappingRules getMappingRules() {").append(lineSeparator);
        handler.append("return mappingRules;").append(lineSeparator);
        handler.append("}").append(lineSeparator);

        handler.append("protected DataObject map0(DataObject src, DataObject dest, TransformContext cxt) throws TransformException {").append(lineSeparator);         
        BaseMappingRules rules = messageMapping.getMappingRules();

        // These checks are independent ifs, not else-ifs, so a rules object matching several types
        // would emit several mapFields calls, and one matching none would emit none.
        if(rules instanceof InputMappingRules) {
            handler.append("mappingRules.mapFields((ExternalObject)src, (NormalizedObject)dest, cxt);").append(lineSeparator);
        }

        if(rules instanceof NormalizedObjectMappingRules) {
            handler.append("mappingRules.mapFields((NormalizedObject)src, (NormalizedObject)dest, cxt);").append(lineSeparator);
        }

        if(rules instanceof OutputMappingRules) {
            handler.append("mappingRules.mapFields((NormalizedObject)src, (ExternalObject)dest, cxt);").append(lineSeparator);
        }

        if(rules instanceof ExternalToExternalMappingRules) {
            handler.append("mappingRules.mapFields((ExternalObject)src, (ExternalObject)dest, cxt);").append(lineSeparator);
        }
       
        if(rules instanceof ManyToExternalMappingRules) {
            // When dest is an InvocationObject, the rules fill its field at index 0; otherwise
            // dest itself is filled.
            handler.append("if(dest instanceof InvocationObject) {").append(lineSeparator);
            handler.append("mappingRules.mapFields((NormalizedObject)src, (ExternalObject)dest.getField(0), cxt);").append(lineSeparator);
            handler.append("}").append(lineSeparator);            
            // The else is followed by a line break and a single statement, which is still valid
            // Java in the generated code.
            handler.append("else ").append(lineSeparator);            
            handler.append("mappingRules.mapFields((NormalizedObject)src, (ExternalObject)dest, cxt);").append(lineSeparator);
        }
        
        if(rules instanceof ManyToInternalMappingRules) {
            handler.append("if(dest instanceof InvocationObject) {").append(lineSeparator);
            handler.append("mappingRules.mapFields((NormalizedObject)src, (NormalizedObject)dest.getField(0), cxt);").append(lineSeparator);
            handler.append("}").append(lineSeparator);            
            handler.append("else ").append(lineSeparator);            
            handler.append("mappingRules.mapFields((NormalizedObject)src, (NormalizedObject)dest, cxt);").append(lineSeparator);
        }

        if(rules instanceof ManyToManyMappingRules) {
            handler.append("mappingRules.mapFields((NormalizedObject)src, (NormalizedObject)dest, cxt);").append(lineSeparator);
        }
        // Mapping fills dest in place, so the same reference is returned.
        handler.append("return dest;").append(lineSeparator);
        handler.append("}").append(lineSeparator);
        
        handler.append("public MappingInfo getMappingInfo() {").append(lineSeparator);
        handler.append("return mappingRules.getMappingInfo();").append(lineSeparator);
        handler.append("}").append(lineSeparator);
        
        pw.println(cons);
        pw.println(handler);
        
        // The field declaration is printed after the methods; Java allows members in any order.
        pw.println(fields);
        pw.println("}");
        pw.flush();
        // The generated file is complete only after the writer is closed.
        pw.close();
        return true;
    }    
 
    
}
