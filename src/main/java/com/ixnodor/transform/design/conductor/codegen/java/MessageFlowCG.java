/*
 * Generates the Java runtime class for a message flow design, along with its jar, its manifest and
 * its packaging entries. Code generation first runs for each child message definition, and then
 * the flow itself is written out. That flow output is one Java source file holding a constructor,
 * per-element init and invoke code, the run entry points, a command-line main, and nested
 * Variables, InputVariables and OutputVariables classes. Several instance fields carry state
 * between steps: packageName, flowElements and the input and output variable formats. For that
 * reason generateCodeForFlow must set them before the writer methods read them.
 */
package com.ixnodor.transform.design.conductor.codegen.java;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.PropertiesDef;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.codegen.java.DesignElementCG;
import com.ixnodor.transform.design.codegen.java.ExternalMessageCG;
import com.ixnodor.transform.design.codegen.java.GeneratableFormatCG;
import com.ixnodor.transform.design.codegen.java.JarManifestFile;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaClass;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.NormalizedFormatCG;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.conductor.AbstractStructuredFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowField;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.MessageFlowOutputPort;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.VariableScope;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCG;
import com.ixnodor.transform.design.conductor.codegen.FlowElementCGContext;
import com.ixnodor.transform.design.conductor.codegen.ScopeCG;
import com.ixnodor.transform.design.conductor.codegen.java.bean.MessageFlowBeanCG;
import com.ixnodor.transform.design.conductor.codegen.java.tplus.MessageFlowTPlusCG;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Code generator for a MessageFlow design element. Property updates, data type preparation and
 * code generation are each passed to the generators of the flow's message definitions before the
 * flow itself is handled.
 */
public class MessageFlowCG extends DesignElementCG implements GeneratableFormatCG {
	
	/**
	 * Top-level flow element list of the model currently being written. It is assigned in
	 * generateCode and read by getFlowElementIndex.
	 */
	List flowElements = null;
    /**
     * Property key whose value updateProperties sets to "false" unless the user has changed it.
     */
    public static final String MDB_PROPERTY =  "Generate MDB";
    /**
     * Middle segment of the package template returned by getPreferredPackageName.
     */
    static String MESSAGE_FLOW_PACKAGE_NAME = "flow";
    public static final String MESSAGE_FLOW = "MessageFlow";
    /**
     * Package of the generated flow class, set by generateCodeForFlow. The nested format generator
     * reads this field rather than the generateCode parameter of the same name, so it must be set
     * before generateCode runs.
     */
    String packageName;
    
    /**
     * Updates this element's codegen properties, then asks each message definition's generator to
     * update its own properties. Definitions that have no registered generator are skipped.
     */
    public void updateProperties(IDesignElement elm, DesignSpace ds) throws CGException {
        if(elm instanceof MessageFlow) {
            ExternalMessageCG.updatePropertiesImpl(this, elm, ds);
        }
        // A missing codegen.java.properties entry is not an error; the MDB default is simply not
        // applied.
        PropertiesDef props = (PropertiesDef)elm.getProperty("codegen.java.properties");
        if(props != null) {
            // A value the user has set is kept; only an untouched key is reset to "false".
            if(!isPropertyModifiedByUser(props, MDB_PROPERTY)) {
                putProperty(props, MDB_PROPERTY, "false");
            }
        }
        MessageFlow messageFlow = (MessageFlow)elm;
        List messageDefinitions = messageFlow.getMessageDefinitions();
        CGManager cgmanager = ds.getCGManager();
        // Each child is looked up through the design space's CGManager, so a child's generator may
        // be of any DesignElementCG subtype.
        for (int i = 0;i < messageDefinitions.size();i++) {
            IDesignElement childElm = (IDesignElement)messageDefinitions.get(i);
            DesignElementCG designElementCG = (DesignElementCG)(cgmanager.getDesignElementCG(childElm));
            if(designElementCG != null)
                designElementCG.updateProperties(childElm, ds);
        }
    }
    
    /**
     * Prepares data types for each message definition in list order, skipping any definition that
     * has no generator. The flow's own variable types are prepared later, while the nested format
     * classes are generated.
     */
    public void prepareDataTypes(IDesignElement elm,DesignSpace ds) throws CGException{
        MessageFlow messageFlow = (MessageFlow)elm;
        List messageDefinitions = messageFlow.getMessageDefinitions();
        CGManager cgmanager = ds.getCGManager();
        for (int i = 0;i < messageDefinitions.size();i++) {
            IDesignElement childElm = (IDesignElement)messageDefinitions.get(i);
            DesignElementCG designElementCG = (DesignElementCG)(cgmanager.getDesignElementCG(childElm));
            if(designElementCG != null)
                designElementCG.prepareDataTypes(childElm,ds);
        }
    }
    
    /**
     * The element is not consulted, so every message flow gets the same package template, built
     * from a fixed prefix, the flow segment and the literal %e token.
     */
    public String getPreferredPackageName(IDesignElement elm) {
        return "com.evsano." + MESSAGE_FLOW_PACKAGE_NAME +"."+"%e";
    }
    
    /**
     * The manifest class path default is a single fixed jar name for every flow.
     */
    public String getDefaultManifestClassPath(IDesignElement elm) {
        return "transformrt.jar";
    }
    
    /**
     * An empty array means the flow declares no extra runtime libraries of its own.
     */
    public String[] getRuntimeLibraries(IDesignElement elm) {
        return new String[0];
    }
    
    /**
     * The rule name is the flow name. It keys the package, the jar, the manifest section and the
     * packaging command.
     */
    public String getRuleName(IDesignElement elm) {
        MessageFlow messageFlow = (MessageFlow)elm;
        return messageFlow.getMessageFlowName();
    }
    
    /**
     * Factory for the bean-variant generator. generateCodeForFlow creates its own instance
     * directly when bean output is enabled.
     */
    public DesignElementBeanCG createBeanCG() {
        return new MessageFlowBeanCG();
    }
    
    /**
     * Factory for the TPlus-variant generator, which is handled the same way as the bean
     * generator.
     */
    public DesignElementTPlusCG createTPlusCG() {
        return new MessageFlowTPlusCG();
    }
    
    /**
     * The message definitions are generated first, in list order, so that their output exists
     * before the flow class that uses them. The return value is whatever generateCodeForFlow
     * returns; the children's results are ignored.
     */
    public boolean generateCode(IDesignElement elm,DesignSpace ds) throws IOException, CGException {
        MessageFlow messageFlow = (MessageFlow)elm;
        List messageDefinitions = messageFlow.getMessageDefinitions();
        CGManager cgmanager = ds.getCGManager();
        for (int i = 0;i < messageDefinitions.size();i++) {
            IDesignElement childElm = (IDesignElement)messageDefinitions.get(i);
            DesignElementCG designElementCG = (DesignElementCG)(cgmanager.getDesignElementCG(childElm));
            if(designElementCG != null)
                designElementCG.generateCode(childElm,ds);
        }
        return generateCodeForFlow(elm, ds);
    }   
    
    /**
     * Order matters here. The package name is stored on both this generator and the design space,
     * and the manifest, namespaces, jar and package directories are set up before the source file
     * is written. Only then are the packaging command, the optional bean and TPlus outputs, the
     * external classes and the namespace finish added.
     */
    public boolean generateCodeForFlow(IDesignElement elm,DesignSpace ds) throws IOException, CGException {
        MessageFlow messageFlow = (MessageFlow) elm;
        String ruleName = messageFlow.getMessageFlowName();
        String jarName = getJarName(elm,ds);
        String manifestClasspath = getMainfestClasspath(elm, ds);
        // Must come before the generateCode call below, because the nested format generator reads
        // this field.
        packageName = getPackageName(elm, ds);
        ds.setPackageName(ruleName, packageName);
        
        String workingDir = ds.getWorkingDirectory();
        
        
        JarManifestFile manifestFile = createManifest(messageFlow, ruleName, manifestClasspath, ds);    
        // The namespaces returned here are held and passed to finishNamespaces at the end of this
        // method.
        JavaCGHelper.Namespaces namespaces = JavaCGHelper.initNamespaces(manifestFile, ds);  
        JavaCGHelper.createJar(jarName, ruleName, manifestFile, ds);
        JavaCGHelper.createPackageDirs(workingDir, packageName);
        messageFlow.getModel();
        // Stored under the MESSAGE_FLOW key so that other generators in the same design space can
        // find the flow's class name.
        String className = getMessageFlowBaseClassName(messageFlow.getMessageFlowName(), ds);
        ds.setClassName(MESSAGE_FLOW, className);
        String fileName = className + ".java";
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);
        generateCode(ruleName, messageFlow, className, packageName, fileName, ds);
        ds.getPackagerContext().addGeneratedFile(fileName);
        // The wildcard pattern also picks up the nested classes. For example, a class OrderFlow
        // gives OrderFlow*.class under its package path, which also matches
        // OrderFlow$Variables.class and OrderFlow$InputVariables.class.
        ds.getPackagerContext().addPackagingCommand(ruleName, new JavaPackagerContext.JarPackagingCommand(
            ds.getObjectDirectory(), 
            JavaCGHelper.getRelativePackagePath(packageName, className + "*.class")));
        // Bean output is optional and driven by the design space. A new generator instance is used
        // here, not createBeanCG.
        if(DesignElementBeanCG.isBeanEnabled(ds)) {
            MessageFlowBeanCG ifcg = new MessageFlowBeanCG();
            ifcg.generateCode(elm, ds);
        }
        if(DesignElementTPlusCG.isTplusEnabled(ds)) {
            MessageFlowTPlusCG ifcg = new MessageFlowTPlusCG();
            ifcg.generateCode(elm, ds);
        }
        // External classes are added after all generated sources so they join the same rule's
        // output.
        JavaCGHelper.addExternalClasses(elm, ruleName, ds);
        JavaCGHelper.finishNamespaces(namespaces, ds);
        
        return true;
    }

    /**
     * The class name is the flow name converted by the design space's field-name rule, so it
     * follows whatever identifier conversion toFieldName applies.
     */
    public static String getMessageFlowBaseClassName(String ruleName, DesignSpace ds) {
        return ds.toFieldName(ruleName);
    }


    /**
     * Builds the shared base manifest and then tags the section named after the rule with
     * Type=MessageFlow and the flow's version string.
     */
    public static JarManifestFile createManifest(MessageFlow messageFlow, String ruleName, String manifestClasspath, DesignSpace ds) throws IOException {
        JarManifestFile mf = JavaCGHelper.createManifest(manifestClasspath, ds);
        mf.addNamedProperty(ruleName, "Type", "MessageFlow");
        mf.addNamedProperty(ruleName, "Version", messageFlow.getVersion().toString());
        return mf;        
    }
          
    
    
    int getFlowElementIndex(FlowElement elm) {
    	/* One-based index; 0 when the element is not in the list. */
    	return flowElements.indexOf(elm)+1;
    }
    
   

    
    /**
     * Writes the whole flow source file. It emits the package and import header, then the class
     * header and constructor, the element init and invoke code, the run and main methods, the
     * nested variable classes, the _variables field and its accessors, and finally any members
     * collected in javaClass, before the closing brace.
     */
    public void generateCode(String ruleName, MessageFlow messageFlow, String className, String packageName, String fileName, DesignSpace ds) throws IOException, CGException {
		ProcessMessageFlowModel model = messageFlow.getModel();
        // Assigned before any element code is generated, so that getFlowElementIndex sees this
        // model's list.
        flowElements = model.getFlowElementList();
        PrintWriter pw = createPrintWriter(fileName); 
    	// Both formats must exist before generateProcessVariablesFormat and generateCallCode run,
    	// because the nested generator and the DataObject run methods read them by field index.
    	inputVariablesFormat = model.getVariables().createInputDataFormat();
        outputVariablesFormat = model.getVariables().createOutputDataFormat();  
        
        // Collects extra members that the element generators add through the context. They are
        // written just before the class closes.
        JavaClass javaClass = new JavaClass(ds);
        try {
            StringBuffer imports = new StringBuffer();
            imports.append("package ").append(packageName).append(";").append(lineSeparator);
            imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
            imports.append("import javax.naming.NamingException;").append(lineSeparator);
            imports.append("import java.rmi.RemoteException;").append(lineSeparator);
            pw.println(imports);
            pw.println();        
	        
            // Generated before the class header is printed, because this step also registers
            // import namespaces. Its text is held and printed later inside the class body.
            StringBuffer nfClass = generateProcessVariablesFormat(ruleName, model, ds);
            pw.println("public class " + className + " extends AbstractMessageFlow {");
            pw.println("public " + className + "() {");
            String messageFlowName = messageFlow.getMessageFlowName();
            // The flow name is passed to the AbstractMessageFlow constructor as a quoted Java
            // string literal.
            pw.println("super(" + getQuotedString(messageFlowName, true)  + ");" );
            List ports = model.getMessageFlowPorts().getPorts();
            // Each port is registered in model order with its name, protocol and device, all
            // quoted. An empty port list produces a constructor that only calls super.
            for(int i=0;i<ports.size();++i) {
                MessageFlowOutputPort messageFlowPort = (MessageFlowOutputPort)ports.get(i);
                pw.println("super.addOutputPort(" + getQuotedString(messageFlowPort.getName(), true) + "," 
                                                  + getQuotedString(messageFlowPort.getOutputProtocol(), true) + ", " 
                                                  + getQuotedString(messageFlowPort.getOutputDevice(), true) + ");"
                                                  );
            }
            pw.println("}");
         	MessageFlowCode code = new MessageFlowCode();
         	FlowElementCGContext cxt = new JavaFlowElementCGContext(model, javaClass, ds); 
         	// Fills code with each element's init code and invoke methods, recursing into
         	// structured elements.
         	generateMessageFlowCode(model, code, cxt);
         	
         	// The run entry points, executeInternal and main are appended after the element invoke
         	// methods, so they appear last in that section.
         	code.addInvokeMethods(generateCallCode(model, className, cxt, ds ).toString());
         	
            code.writeTo(pw);
             
            pw.println();
            pw.println();
            pw.println(nfClass);
            // The single Variables instance holds the flow state; the run methods reset and fill
            // it.
            pw.println("Variables _variables = new Variables();");
            pw.println("public DataObject getVariables() {");
            pw.println("return _variables;");
            pw.println("}");
            // Input and output DataObjects are fresh instances of the nested InputVariables and
            // OutputVariables classes.
            pw.println("public DataObject createInputDataObject() {");
            pw.println("return new InputVariables();");
            pw.println("}");
            pw.println("public DataObject createOutputDataObject() {");
            pw.println("return new OutputVariables();");
            pw.println("}");
            javaClass.write(pw);
            
            pw.println("}");
        }
        finally {
	        // The finally block flushes and closes the writer even when generation throws, so
	        // whatever was printed so far reaches the file.
	        pw.flush();
	        pw.close();
        }   
    }
    
	
    /**
     * Registers import namespaces for the variables format, then uses a local NormalizedFormatCG
     * subclass to render the Variables, InputVariables and OutputVariables classes as one text
     * block.
     */
    private StringBuffer generateProcessVariablesFormat(String ruleName, ProcessMessageFlowModel model, DesignSpace ds) throws CGException {
        MessageFlowVariablesFormat nf = model.getVariables();
        addManyImportNamespace(ruleName, nf, ds);
        // The local subclass adds a scope property to field and section meta info. It also takes
        // the package name and the input and output formats from the enclosing generator.
        class MessageNormalizedFormatCG extends NormalizedFormatCG {
            /**
             * Each class is prefixed with "static " so that it compiles as a static nested class
             * of the flow class.
             */
            StringBuffer generateAllFormatClasses(MessageFlowVariablesFormat nf, DesignSpace ds) throws CGException {
                StringBuffer toRet = new StringBuffer();
                toRet.append("static ");
                toRet.append(generateDataFormatClass(nf, ds));
                toRet.append("static ");
                toRet.append(generateInputDataFormatClass(nf, ds));
                toRet.append("static ");
                toRet.append(generateOutputDataFormatClass(nf, ds));
                return toRet;
            }
            /**
             * Every field is cast to MessageFlowField, and its scope name is appended as a chained
             * setProperty("scope", ...) call on the meta info expression.
             */
            protected String createFieldMetaInfoObject(DataField fld, DesignSpace ds) {
                String toRet = super.createFieldMetaInfoObject(fld, ds);
                MessageFlowField messageFlowField = (MessageFlowField)fld;
                VariableScope scope = messageFlowField.getFieldScope();
                toRet += ".setProperty(\"scope\", " + getQuotedString(scope.getName(), true) + ")" ;
                return toRet;
            }
            
            /**
             * Forwards to the overload with true as the extra flag for every field of these
             * formats.
             */
            protected void generateResetForField(DataField fld, int fieldIndex, String fldName, StringBuffer resetMethod, DesignSpace ds) throws CGException {
                generateResetForField(fld, fieldIndex, fldName, true, resetMethod, ds);
            }
            
            /**
             * Sections get the same scope property as fields; the section is cast to
             * MessageFlowField in the same way.
             */
            protected String createSectionMetaInfoObject(String sectionMetaInfoCode, DataFieldSection sec, DesignSpace ds) {
                String toRet = super.createSectionMetaInfoObject(sectionMetaInfoCode, sec, ds);
                MessageFlowField messageFlowField = (MessageFlowField)sec;
                VariableScope scope = messageFlowField.getFieldScope();
                toRet += ".setProperty(\"scope\", " + getQuotedString(scope.getName(), true) + ")" ;
                return toRet;
            }
            String generateDataFormatClass(MessageFlowVariablesFormat nf, DesignSpace ds)  throws CGException {
                StringWriter stringWriter = new StringWriter();
                PrintWriter pw = new PrintWriter(stringWriter);
                // Types are prepared under the class name Variables before that class is generated
                // from the full variables format.
                prepareDataTypes0(nf, "Variables", MessageFlowCG.this.packageName, ds);
                generateDataFormatClass(nf, "Variables", "AbstractNormalizedObject", "NormalizedObject", MessageFlowCG.this.packageName, ds, new ArrayList(), pw);
                pw.flush();
                return stringWriter.toString();
            }   
            
            String generateInputDataFormatClass(MessageFlowVariablesFormat nf, DesignSpace ds)  throws CGException {
        		StringWriter stringWriter = new StringWriter();
                PrintWriter pw = new PrintWriter(stringWriter);
                // The input format is given the same parent as the full format before its types
                // are prepared, so it resolves against the same context.
                MessageFlowCG.this.inputVariablesFormat.setParent(nf.getParent());
                prepareDataTypes0(MessageFlowCG.this.inputVariablesFormat, "InputVariables", MessageFlowCG.this.packageName, ds);
                generateDataFormatClass(MessageFlowCG.this.inputVariablesFormat, "InputVariables", "AbstractNormalizedObject", "NormalizedObject", MessageFlowCG.this.packageName, ds, new ArrayList(), pw);            	
                pw.flush();
                return stringWriter.toString();
            }
            
            /**
             * Mirrors the input case for the output variables, under the class name
             * OutputVariables.
             */
            String generateOutputDataFormatClass(MessageFlowVariablesFormat nf, DesignSpace ds)  throws CGException {
        		StringWriter stringWriter = new StringWriter();
                PrintWriter pw = new PrintWriter(stringWriter);
                MessageFlowCG.this.outputVariablesFormat.setParent(nf.getParent());
                prepareDataTypes0(MessageFlowCG.this.outputVariablesFormat, "OutputVariables", MessageFlowCG.this.packageName, ds);   
                generateDataFormatClass(MessageFlowCG.this.outputVariablesFormat, "OutputVariables", "AbstractNormalizedObject", "NormalizedObject", MessageFlowCG.this.packageName, ds, new ArrayList(), pw);            	
                pw.flush();
                return stringWriter.toString();
            }

        }
        StringBuffer nfClass = new MessageNormalizedFormatCG().generateAllFormatClasses(nf, ds);
        return nfClass;
    }
    /**
     * Input-only and output-only views of the variables, created in generateCode and paired by
     * index with the model's input and output fields.
     */
    MessageFlowVariablesFormat inputVariablesFormat, outputVariablesFormat;
    
	/**
	 * Walks the element list in order. A structured element's inner model is generated before that
	 * element's own init and invoke code, so nested elements come first in the output.
	 */
	void generateMessageFlowCode(MessageFlowModel model, MessageFlowCode code, FlowElementCGContext cxt) throws CGException {
        List flowElements = model.getFlowElementList();
        for(int i=0; i<flowElements.size(); ++i) {
            FlowElement elm = (FlowElement)flowElements.get(i);  
            if(elm instanceof AbstractStructuredFlowElement) {
                AbstractStructuredFlowElement structElm = (AbstractStructuredFlowElement)elm;
                MessageFlowModel structuredMessageFlowModel = structElm.getStructuredFlowModel();
                generateMessageFlowCode(structuredMessageFlowModel, code, cxt);
            }
            FlowElementCG flowElmCG = cxt.getFlowElementCG(elm);
            String initCode = flowElmCG.generateInitFlowElementCode(elm, cxt);
            code.addInit(initCode);
            
            StringBuffer actCode = new StringBuffer();
            // A location call for the element's instance name is placed before its execute code
            // inside the invoke wrapper.
            DesignElementCG.generateLocationCall(elm.getInstanceName(), cxt.getGeneratedClass(), actCode);
            String invokeCode = flowElmCG.generateExecuteFlowElementCode(elm, cxt);
            actCode.append(invokeCode);
            
            String invokeMethod = cxt.generateFlowElementInvokeWrapperCode(elm, actCode.toString());
            code.addInvokeMethods(invokeMethod);
            // Helper methods produced while generating this element are appended right after its
            // invoke method. The list is then cleared so the next element does not emit them
            // again.
            List helpers = cxt.getHelperMethods();
            for(int j=0; j<helpers.size(); ++j) {
                String helperMethod = (String)helpers.get(j);
                code.addInvokeMethods(helperMethod);
            }
            cxt.clearHelperMethods();
        }
    }
    
	/**
	 * Name of the argument variable in the generated run0 methods. The DataObject input mapping
	 * reads fields from it.
	 */
	public static final String PROCESS_ARGS = "processArgs";
   
    /**
     * Buffers for init code and invoke methods. writeTo prints all init code before all invoke
     * methods, whatever order they were added in.
     */
    class MessageFlowCode {
    	StringBuffer imports = new StringBuffer();
    	StringBuffer init = new StringBuffer();
    	StringBuffer invokeMethods = new StringBuffer();
    	
        void addInit(String initCode) {
            init.append(initCode);
        }
        
        void addInvokeMethods(String invokeMethodCode) {
            invokeMethods.append(invokeMethodCode);
        }
        
        public void writeTo(PrintWriter pw) {
        	pw.print(init);
         	pw.print(invokeMethods);
        }
    }
    
    /**
     * Builds the generated clearVariables method, two run0 overloads (Object[] and DataObject),
     * the typed runFlow, the _stopped and _resume fields, executeInternal and a static main. Each
     * entry point fills _variables, calls executeInternal and returns the outputs.
     */
    StringBuffer generateCallCode(ProcessMessageFlowModel model, String className, FlowElementCGContext cxt, DesignSpace ds) throws CGException {
        StringBuffer args = new StringBuffer();
        StringBuffer inFieldsTypedSet = new StringBuffer();
        StringBuffer callArgs = new StringBuffer();        
        // Fills three buffers in one pass over the input fields: typed parameters for runFlow, the
        // statements that store them, and the main method's parsed arguments.
        getInputFieldsFromTypedArgs(model, args, inFieldsTypedSet, callArgs, ds, cxt);
    	
        List inputFields = model.getVariables().getInputFields();        	        
        StringBuffer runMethodWithArgs = new StringBuffer();
        StringBuffer runMethod = new StringBuffer();
        runMethodWithArgs.append("protected void clearVariables() {").append(lineSeparator);
        runMethodWithArgs.append("_variables").append(".reset();").append(lineSeparator);
        runMethodWithArgs.append("}").append(lineSeparator);
        
        StringBuffer inFieldsObjectSet = getInputFieldsAsObjectList(model, ds, cxt);
        String outFieldsAsObjectListGet = getOutputFieldsAsObjectList(model, ds, cxt);
        runMethodWithArgs.append("protected Object[] run0(Object[] processArgs, TransformContext cxt) throws TransformException, RemoteException {").append(lineSeparator);
        // The expected count is the number of input fields. For example, with three inputs the
        // generated call is ensureVariableCount(processArgs,3).
        runMethodWithArgs.append("ensureVariableCount(").append("processArgs").append(",").append(inputFields.size()).append(");").append(lineSeparator);
        runMethodWithArgs.append(inFieldsObjectSet.toString());
        runMethodWithArgs.append("executeInternal();").append(lineSeparator);
        // The same output text is reused by runFlow. It runs the required-output checks and then
        // returns the output values as an object list.
        runMethodWithArgs.append(outFieldsAsObjectListGet).append(lineSeparator);
        runMethodWithArgs.append("}").append(lineSeparator);
        
        StringBuffer inFieldsAsDataObjectGet = getInputFieldsAsDataObject(model,inputVariablesFormat,  ds, cxt);
        StringBuffer outFieldsAsDataObjectGet = getOutputFieldsAsDataObject(model, ds, cxt);
        // This variant reads input fields by index from any DataObject and returns a new
        // OutputVariables object.
        runMethodWithArgs.append("protected DataObject run0(DataObject processArgs, TransformContext cxt) throws TransformException, RemoteException {").append(lineSeparator);
        runMethodWithArgs.append(inFieldsAsDataObjectGet.toString());
        runMethodWithArgs.append("executeInternal();").append(lineSeparator);
        runMethodWithArgs.append(outFieldsAsDataObjectGet.toString()).append(lineSeparator);
        runMethodWithArgs.append("}").append(lineSeparator);
        
        // Only runFlow calls clearVariables before storing its inputs.
        runMethodWithArgs.append("public Object[] runFlow(").append(args.toString()).append(") throws TransformException, RemoteException {").append(lineSeparator);
        runMethodWithArgs.append("clearVariables();").append(lineSeparator);
        runMethodWithArgs.append(inFieldsTypedSet.toString());
        runMethodWithArgs.append("executeInternal();").append(lineSeparator);
        runMethodWithArgs.append(outFieldsAsObjectListGet).append(lineSeparator);
        runMethodWithArgs.append("}").append(lineSeparator);   
        runMethodWithArgs.append("boolean _stopped;").append(lineSeparator);
        runMethodWithArgs.append("boolean _resume;").append(lineSeparator);
        
        // super.init() runs before the flags are reset and the flow body executes. Any exception
        // in the body goes to handleException.
        runMethodWithArgs.append("private void executeInternal() throws TransformException, RemoteException {").append(lineSeparator);
        runMethodWithArgs.append("super.init();").append(lineSeparator);
        runMethodWithArgs.append("try {").append(lineSeparator);
        runMethodWithArgs.append("_stopped = false;").append(lineSeparator);
        runMethodWithArgs.append("_resume= false;").append(lineSeparator);        
        // Emits the scope and root-element sequence code inside the try block.
        generateCodeForFlowModel(model, runMethodWithArgs, cxt);
        runMethodWithArgs.append("}").append(lineSeparator);
        runMethodWithArgs.append("catch(Exception e) {").append(lineSeparator);
        runMethodWithArgs.append("handleException(e);").append(lineSeparator);
        runMethodWithArgs.append("}").append(lineSeparator);             
        runMethodWithArgs.append("}").append(lineSeparator);             
        
        StringBuffer mainMethod = new StringBuffer();                
        mainMethod.append("public static void main(String[] args) throws Exception {").append(lineSeparator);
        mainMethod.append("com.ixnodor.transform.util.LoggingUtil.enableLogging(\"log.xml\");").append(lineSeparator);
        // main requires exactly one command-line argument per input field and prints a message and
        // returns otherwise.
        mainMethod.append("if(args.length != ").append(inputFields.size()).append(") { ").append(lineSeparator);
        mainMethod.append("System.out.println(\"Invalid number of arguments\");").append(lineSeparator);
        mainMethod.append("return;").append(lineSeparator);
        mainMethod.append("} ").append(lineSeparator);
        mainMethod.append(className).append(" flow = ").append("new ").append(className).append("();").append(lineSeparator);
        // The call arguments come from getInputFieldsFromTypedArgs: file contents for binary
        // inputs, a file source for raw messages, a null object for sections, and parsed strings
        // for other types.
        mainMethod.append("Object[] ret = flow.runFlow(").append(callArgs.toString()).append(");").append(lineSeparator);
        mainMethod.append("for(int i=0; i<ret.length; ++i) {").append(lineSeparator);
        // Byte-array results are written raw to standard output, followed by a newline. Other
        // results are printed through println.
        mainMethod.append("if(ret[i] instanceof byte[]) {").append(lineSeparator);
        mainMethod.append("System.out.write((byte[])ret[i]);").append(lineSeparator);
        mainMethod.append("System.out.println();").append(lineSeparator);
        mainMethod.append("}").append(lineSeparator);
        mainMethod.append("else {").append(lineSeparator);
        mainMethod.append("System.out.println(ret[i]);").append(lineSeparator);
        mainMethod.append("}").append(lineSeparator);
        mainMethod.append("}").append(lineSeparator);
        mainMethod.append("}").append(lineSeparator);           
		// runMethod is empty, so the result is the run methods followed by main.
		return runMethod.append(runMethodWithArgs.toString()).append(mainMethod.toString());        	
    }

	/**
	 * Pairs model input field i with field i of the input-only format. It reads the value from
	 * processArgs using the format field and stores it into _variables using the model field,
	 * followed by a required check.
	 */
	private static StringBuffer getInputFieldsAsDataObject(ProcessMessageFlowModel model, MessageFlowVariablesFormat inputVariablesFormat, DesignSpace ds, FlowElementCGContext cxt) throws CGException {
        MessageFlowVariablesFormat variables = model.getVariables();
        List inputFields = variables.getInputFields();
        StringBuffer inFieldsObjectSet = new StringBuffer();
        for(int i=0; i<inputFields.size(); ++i) {
        	DataField inputField = inputVariablesFormat.getField(i);
        	DataField fld = (DataField)inputFields.get(i);
            // processArgs is any DataObject, so its fields are read by index, as the sample flows do.
            ds.ignoreNullCheck(true);
            String genericSet = ds.getFieldObjectSetString("_variables", fld, ds.getFieldAccessStringGeneric(PROCESS_ARGS, inputField));
            ds.ignoreNullCheck(false);
            inFieldsObjectSet.append(genericSet).append(";").append(FlowElementCGContext.lineSeparator);
            ensureVariableNonNull(fld, true, inFieldsObjectSet);
        }
		return inFieldsObjectSet;
	}
	
	/**
	 * Emits an ensureInputVariableNotNull or ensureOutputVariableNotNull call only for required
	 * fields. The index is the field's position in its parent format; for example, a required
	 * output at position 2 gives ensureOutputVariableNotNull(2);.
	 */
	private static void ensureVariableNonNull(DataField fld, boolean input, StringBuffer inFieldsObjectSet) {
		DataFormat format = fld.getParentFormat();
		if(fld.isRequired()) {
			int fieldIndex = format.getFieldIndex(fld);
			String methodName = "ensure" + (input ? "Input" : "Output") + "VariableNotNull";
			inFieldsObjectSet.append(methodName).append("(").append(fieldIndex).append(");").append(lineSeparator);			
		}
	}

	/**
	 * Stores each processArgs element into _variables in input order. For example, a binary field
	 * at position 0 reads Parsing.toBinaryTypeObject(processArgs[0]).
	 */
	private StringBuffer getInputFieldsAsObjectList(ProcessMessageFlowModel model, DesignSpace ds, FlowElementCGContext cxt) throws CGException {
        List inputFields = model.getVariables().getInputFields();
        StringBuffer inFieldsObjectSet = new StringBuffer();
        for(int i=0; i<inputFields.size(); ++i) {
            DataField fld = (DataField)inputFields.get(i);                      
        	String arg = "processArgs[" + i + "]";
        	arg = applyTypeConversion(arg, fld.getType());
            String genericSet = ds.getFieldObjectSetString("_variables", fld, arg);
            inFieldsObjectSet.append(genericSet).append(";").append(FlowElementCGContext.lineSeparator);
            ensureVariableNonNull(fld, true, inFieldsObjectSet);
        }
		return inFieldsObjectSet;
	}

	/**
	 * Types are compared by identity. Any type that is not listed, such as a number or date type,
	 * leaves the argument expression unchanged.
	 */
	private String applyTypeConversion(String arg, DesignerType type) {
		if(type == DataTypeConstants.DESIGNER_BINARY_TYPE)
			arg = "Parsing.toBinaryTypeObject(" + arg + ")";
		else if(type == DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE)
			arg = "Parsing.toRawMessageTypeObject(" + arg + ")"; 
		else if(type == DataTypeConstants.DESIGNER_STRING_TYPE)
			arg = "Parsing.toStringTypeObject(" + arg + ")";
		else if(type == DataTypeConstants.DESIGNER_OBJECT_TYPE)
			arg = "Parsing.toObjectTypeObject(" + arg + ")";
		else if(type == DataTypeConstants.DESIGNER_MAP_TYPE) 
			arg = "Parsing.toMapTypeObject(" + arg + ")";
		return arg;
	}
	
	/**
	 * For two inputs, say a binary field and an int field, args becomes the two typed parameters.
	 * callArgs becomes new FileInputSource(args[0]).getAsBytes() followed by a parsed args[1], and
	 * each field gets one set statement.
	 */
	private static void getInputFieldsFromTypedArgs(ProcessMessageFlowModel model, StringBuffer args, StringBuffer inFieldsTypedSet, StringBuffer callArgs, DesignSpace ds, FlowElementCGContext cxt) throws CGException {
        List inputFields = model.getVariables().getInputFields();           
        for(int i=0; i<inputFields.size(); ++i) {
            DataField fld = (DataField)inputFields.get(i);
            DesignerType designerType = fld.getType();
            LanguageType langType = ds.getLanguageType(fld); 
            // Separators are added before every item except the first, so one input produces no
            // comma.
            if(i > 0) {
            	args.append(", ");
            	callArgs.append(", ");
            }
            String langFieldname = ds.getLanguageFieldName(fld);
            args.append(langType).append(" ").append(langFieldname);
            if (designerType.equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
                callArgs.append("new FileInputSource(args[" ).append(i+"]).getAsBytes()");
            }
            else if (designerType.equals(DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE)) {
                callArgs.append("new FileInputSource(args[" ).append(i+"]" ).append(")");
            }            
            else if(designerType.isSectionType()) {
                callArgs.append(cxt.getNullObject());
            }
            else {
                // Only date and time types pass their default format to the parser; all other
                // types pass null.
                String defaultFormat = DataTypeConstants.isDateOrTimeType(designerType) ? designerType.getDefaultFormat() :  null;
                callArgs.append(ds.generateParserString("args[" + i + "]", langType, defaultFormat));
            }
            // The typed parameter is stored into _variables under its language field name.
            inFieldsTypedSet.append(ds.getFieldSetString("_variables", fld, langFieldname)).append(";").append(FlowElementCGContext.lineSeparator);
        }
	}
	

	/**
	 * Required-output checks are emitted before the return, so a missing required output is
	 * detected before the values are collected into the object list.
	 */
	private static String getOutputFieldsAsObjectList(ProcessMessageFlowModel model, DesignSpace ds, FlowElementCGContext cxt) throws CGException {
        StringBuffer outFieldsGet = new StringBuffer();
        List outputFields = model.getVariables().getOuputFields();
        List returnArgs = new ArrayList();
        for(int i=0; i<outputFields.size(); ++i) {
            DataField fld = (DataField)outputFields.get(i);
            returnArgs.add(ds.getFieldAsObjectString("_variables", fld));         
            ensureVariableNonNull(fld, false, outFieldsGet);       
        }
        // The StringBuffer is converted to text by string concatenation, so the result is a plain
        // String.
        return outFieldsGet + "return " + cxt.createObjectList(returnArgs) + ";";
	}
	
	
	/**
	 * Creates an output object through createOutputDataObject and copies each model output field
	 * into the matching-index field of the output-only format, checking required outputs along the
	 * way.
	 */
	private StringBuffer getOutputFieldsAsDataObject(ProcessMessageFlowModel model, DesignSpace ds, FlowElementCGContext cxt) throws CGException {
        StringBuffer outFieldsGet = new StringBuffer();
        outFieldsGet.append(cxt.getDataObjectDeclClassName()).append(" outputObj = createOutputDataObject();").append(lineSeparator);
        List outputFields = model.getVariables().getOuputFields();        
        for(int i=0; i<outputFields.size(); ++i) {
            DataField fld = (DataField)outputFields.get(i);

        	DataField outputField = outputVariablesFormat.getField(i);
        	outFieldsGet.append(ds.getFieldObjectSetString("outputObj", outputField, ds.getFieldAsObjectString("_variables", fld))).append(';').append(lineSeparator);
            ensureVariableNonNull(fld, false, outFieldsGet);       
        }
        outFieldsGet.append("return outputObj;");
        return outFieldsGet;
	}
	
	/**
	 * The scope hooks run in the order beforeStart, scopeStart and onFirst. Then the sequence code
	 * starting at the first root element is added, and scopeEnd closes the scope.
	 */
	private void generateCodeForFlowModel(MessageFlowModel model, StringBuffer code, FlowElementCGContext cxt) throws CGException {
        ScopeCG scopeCG = new ScopeCG(model, null, cxt);
        scopeCG.beforeStart(code);
        scopeCG.scopeStart(code);
        scopeCG.onFirst(code);
        // Only the first root element is used. An empty root list makes get(0) throw
        // IndexOutOfBoundsException.
        FlowElement rootElm = (FlowElement)model.getRootFlowElements().get(0);
        FlowElementCG flowElmCG = cxt.getFlowElementCG(rootElm);
        code.append(flowElmCG.generateSequenceCodeAfter(rootElm, cxt));
        scopeCG.scopeEnd(code);
	}    
}
