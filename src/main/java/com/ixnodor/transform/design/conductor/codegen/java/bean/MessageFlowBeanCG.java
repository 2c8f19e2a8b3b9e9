/*
 * Generates the EJB layer for one message flow: two session bean sources, their ejb-jar
 * descriptors and the packaging commands that gather everything into a jar keyed by the flow's
 * name. generateCode drives the run. It writes the main bean and then the local bean through
 * generateMessageFlow, builds the session descriptor from the main bean's qualified name, and,
 * when the "Generate MDB" property is "true", adds a message-driven bean descriptor and its
 * runtime class. The design space is the shared state: it supplies directories, package and class
 * names, and it collects generated files and jar commands. computeResourceReferences repeats the
 * descriptor's queue and topic deduplication so the resource list matches the deployed references.
 */
package com.ixnodor.transform.design.conductor.codegen.java.bean;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaPackagerContext;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.EJBJarXMLFile;
import com.ixnodor.transform.design.codegen.java.bean.ResourceReference;
import com.ixnodor.transform.design.codegen.java.bean.ResourceReferenceType;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowOutputPort;
import com.ixnodor.transform.design.conductor.MessageFlowPorts;
import com.ixnodor.transform.design.conductor.MessageFlowReferences;
import com.ixnodor.transform.design.conductor.TransactionType;
import com.ixnodor.transform.design.conductor.codegen.java.MessageFlowCG;
import com.ixnodor.transform.design.exception.ExceptionMessage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each message-flow reference resolves to a local EJB reference, so flows call one another through
 * local interfaces.
 */
public class MessageFlowBeanCG extends DesignElementBeanCG {
    /**
     * Does two jobs: the class-name key this generator writes into the design space, and both the
     * suffix and the base class of the main generated bean.
     */
    public static final String MESSAGE_FLOW_BEAN = "MessageFlowBean";
    /**
     * Home interface written into the session descriptor; the local home used for flow-to-flow
     * references is derived from it.
     */
    public static final String MESSAGE_FLOW_HOME = "com.ixnodor.transform.runtime.bean.MessageFlowHome";
    public static final String MESSAGE_FLOW_REMOTE = "com.ixnodor.transform.runtime.bean.MessageFlowRemote";
    /**
     * A prebuilt runtime class, not a generated one; it is named in the MDB descriptor and copied
     * from the redistribution directory.
     */
    public static final String MESSAGE_FLOW_MDB_CLASS_NAME = "com.ixnodor.transform.runtime.bean.MessageFlowMDB";
    /**
     * Generate the java file, class file, XML file for a MessageFlow and collate them all together into a Jar
     * @param elm
     *            the MessageFlow to generate for
     * @param ds
     *            the design space context
     * @return true if the generation was successful
     */
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException {

        // The caller must pass a MessageFlow; any other element fails here with a
        // ClassCastException.
        MessageFlow messageFlow = (MessageFlow) elm;

        // Generate the main java file
        String ruleName = messageFlow.getMessageFlowName();
        // For a base name B, the file is BMessageFlowBean.java and it extends MessageFlowBean.
        // Only this qualified name goes into the session descriptor; the local bean's name is
        // discarded.
        String fullClassName = generateMessageFlow(messageFlow, ruleName, MESSAGE_FLOW_BEAN, MESSAGE_FLOW_BEAN, ds);

        // Generate the local java file
        generateMessageFlow(messageFlow, ruleName, "MessageFlowLocalBean", "MessageFlowLocalBean", ds);

        // Generate all the XML files
        EJBJarXMLFile xmlFile = generateXML(messageFlow, fullClassName, ds);
        // The descriptor is registered under ruleName, the same key as every packaging command
        // below, so all of them end up in one jar.
        JavaCGHelper.addGeneratableJarCommand(ruleName, xmlFile, ds);

        // Generate XML files based on the platform for which this jar is to be generated.
        generatePlatformSpecificXML(elm, ruleName, xmlFile, ds);

        // Read once so that the MDB descriptor and the MDB class packaging further down always
        // agree.
        boolean shoudGenerateMDB = shouldGenerateMDB(messageFlow);
        if (shoudGenerateMDB){
        	 EJBJarXMLFile mdbxmlFile = generateMDBXML(messageFlow, fullClassName, ds);
        	 JavaCGHelper.addGeneratableJarCommand(ruleName, mdbxmlFile, ds);
        	 
        	// Generate XML files based on the platform for which this jar is to be generated.
            generatePlatformSpecificXML(elm, ruleName, mdbxmlFile, ds);
        }

        // Runtime support classes come from the "redistdir" directory, while the generated beans
        // are packaged from the object directory.
        String beanClassesDir = ds.getProperty("redistdir");
        // Add the class file also to be packaged in the JAR
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                        "com.ixnodor.transform.runtime.bean", "MessageFlowBean.class")));
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                        "com.ixnodor.transform.runtime.bean", "MessageFlowHome.class")));
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                        "com.ixnodor.transform.runtime.bean", "MessageFlowRemote.class")));
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                        "com.ixnodor.transform.runtime.bean", "MessageFlowLocalHome.class")));
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                        "com.ixnodor.transform.runtime.bean", "MessageFlowLocal.class")));
        // Core runtime types that the generated code reaches through its wildcard imports are
        // packaged with the bean interfaces.
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                        "com.ixnodor.transform.runtime", "MessageFlow.class")));
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                        "com.ixnodor.transform.runtime", "DataObject.class")));
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                        "com.ixnodor.transform.runtime", "TransformContext.class")));
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                        "com.ixnodor.transform.runtime", "Result.class")));
        
        // Packages the MDB class only when its descriptor was also produced, so the jar never
        // holds one without the other.
        if (shoudGenerateMDB){
        	  ds.getPackagerContext().addPackagingCommand(
                      ruleName,
                      new JavaPackagerContext.JarPackagingCommand(beanClassesDir, JavaCGHelper.getRelativePackagePath(
                              "com.ixnodor.transform.runtime.bean", "MessageFlowMDB.class")));
        }

        // Always returns true once every step has run; failures surface only as IOException or
        // CGException.
        packageTransformException(ruleName, ds);
        return true;
    }
    /**
     * Add the class names of all the service elements accessed by the message flow and of its message flow
     * references.
     */
    void addEJBReferenceClasses(String ruleName, MessageFlow messageFlow, DesignSpace ds) throws CGException {

        // Names that do not resolve in the project scope are skipped without error. System
        // exception messages are skipped too, the same filter generateXML uses, so the classes
        // added here track the references in the descriptor.
        String[] serviceElementNames = messageFlow.getAccessedServiceElementNames();

        ProjectScope scope = messageFlow.getProjectScope();
        for (int i = 0; i < serviceElementNames.length; i++) {
            String serviceElementName = serviceElementNames[i];
            ServiceElement serviceElement = scope.getServiceElement(serviceElementName);
            if (serviceElement != null) {
                if (serviceElement instanceof ExceptionMessage) {
                    ExceptionMessage exceptionMessage = (ExceptionMessage) serviceElement;
                    if (exceptionMessage.isSystemException()) {
                        // Skip System Exception messages
                        continue;
                    }
                }
                this.addEJBReferenceClasses(ruleName, serviceElement, ds);
            }
        }

        // Referenced flows are added by type alone; their names play no part in which classes get
        // added.
        MessageFlowReferences messageFlowReferences = messageFlow.getModel().getMessageFlowReferences();
        List references = messageFlowReferences.getReferences();
        for (int i = 0; i < references.size(); i++) {
            MessageFlowReferences.MessageFlowReference messageFlowReference = (MessageFlowReferences.MessageFlowReference) references
                    .get(i);
            ServiceElementType type = messageFlowReference.getType();
            messageFlowReference.getName();
            this.addEJBReferenceClasses(ruleName, type, ds);
        }
    }
    /**
     * Should MDB for the class be generated. A property.
     * 
     * @param messageFlow
     * @return true if the "Generate MDB" property is "true"
     */
    private boolean shouldGenerateMDB(MessageFlow messageFlow) {
        // Case-insensitive, and a missing property counts as false: "TRUE" gives true, while "yes"
        // or null gives false.
        String mdb = getPropertyValue(messageFlow, "Generate MDB");
        if (mdb != null && mdb.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }
    private String generateMessageFlow(MessageFlow messageFlow, String ruleName, String suffix, String baseClass,
            DesignSpace ds) throws IOException {
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(ruleName);
        // The class name is the flow's base class name plus the suffix, so the main bean and the
        // local bean stay distinct.
        String className = MessageFlowCG.getMessageFlowBaseClassName(ruleName, ds) + suffix;
        String fileName = className + ".java";
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);

        // Overwrites the same design-space key on every call, so after generateCode the key holds
        // the local bean's name because that call runs last.
        ds.setClassName(MESSAGE_FLOW_BEAN, className);

        // The source is written first; after that the file is queued for compilation and its
        // compiled class is queued for the jar under ruleName.
        generateCode0(messageFlow, fileName, className, packageName, baseClass, ds);

        // Add this file as a file to be compiled
        ds.getPackagerContext().addGeneratedFile(fileName);
        // Add the class file also to be packaged in the JAR
        ds.getPackagerContext().addPackagingCommand(
                ruleName,
                new JavaPackagerContext.JarPackagingCommand(ds.getObjectDirectory(), JavaCGHelper.getRelativePackagePath(
                        packageName, className + ".class")));

        String fullClassName = JavaCGHelper.getQualifiedClassName(packageName, className);
        return fullClassName;
    }
    /**
     * The main method to generate the bean source file
     *
     * @param messageFlow
     *            the MessageFlow to use as model
     * @param fileName
     *            the name of the file to create
     * @param className
     *            the class name to create
     * @param packageName
     *            the package name to put the class in
     * @param baseClass
     *            the class the generated class extends
     * @param ds
     *            the design space
     * @return true for successful code generation
     */
    boolean generateCode0(MessageFlow messageFlow, String fileName, String className, String packageName,
            String baseClass, DesignSpace ds) throws IOException {
        // The writer is flushed and closed at the end of this method; an IOException thrown in
        // between leaves it open.
        PrintWriter pw = createPrintWriter(fileName);

        // the package statement for the generated java file
        pw.println(JavaCGHelper.getPackageDirective(packageName));

        // construct and store the imports
        StringBuffer imports = new StringBuffer();
        // Wildcard imports let the generated source name runtime and bean classes without
        // qualification.
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import com.ixnodor.transform.runtime.bean.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();

        // Reads the flow class registered under "MessageFlow". The generated constructor
        // instantiates it into the inherited messageFlow field, so that name must already be in
        // the design space.
        String mappingFlowClassName = ds.getClassName("MessageFlow");
        pw.println("public class " + className + " extends " + baseClass + " {");

        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer handler = new StringBuffer();

        // Bean needs a constructor
        cons.append("public ").append(className).append("() {").append(lineSeparator);
        cons.append("messageFlow = new ").append(mappingFlowClassName).append("();").append(lineSeparator);
        TransactionType transactionType = messageFlow.getModel().getTransactionType();
        // The transaction type is baked into the generated class as an ordinal int; the descriptor
        // at the end of generateXML records the same type by its EJB name.
        int transactionTypeNumber = TransactionType.getTransactionTypeOrdinal(transactionType);
        cons.append("transactionType = ").append(transactionTypeNumber).append(";").append(lineSeparator);
        cons.append("}").append(lineSeparator);

        // let's write out the class body
        pw.println(cons);
        pw.println(handler);
        pw.println(fields);
        // Emits the class's serialVersionUID, built by the inherited helper from the class name.
        pw.println(generateSerialVersionId(className));
        pw.println("}");
        pw.flush();
        pw.close();
        return true;
    }
    /**
     * The EJB name comes only from the flow's name, so the session descriptor, the MDB env entry
     * and flow-to-flow references all resolve to the same bean.
     */
    public static String getEJBName(MessageFlow messageFlow) {
        return getEJBName(messageFlow.getMessageFlowName());
    }
    EJBJarXMLFile generateXML(MessageFlow messageFlow, String beanClassName, DesignSpace ds) throws IOException,
            CGException {

        String ejbName = getEJBName(messageFlow);
        // The remote and local flags both come from design-space settings; the JNDI prefix is
        // applied to the bean's lookup names.
        EJBJarXMLFile.SessionBean sessionBean = new EJBJarXMLFile.SessionBean(ejbName, JavaCGHelper.getJNDIPrefix(ds), MESSAGE_FLOW_HOME,
                MESSAGE_FLOW_REMOTE, beanClassName, JavaCGHelper.isEJBRemoteEnabled(ds), JavaCGHelper.isEJBLocalEnabled(ds));
        sessionBean.setLocal(JavaCGHelper.isEJBLocalEnabled(ds));
        
        // The same filtering as addEJBReferenceClasses: unresolved names and system exception
        // messages produce no reference.
        String[] serviceElementNames = messageFlow.getAccessedServiceElementNames();
        ProjectScope scope = messageFlow.getProjectScope();
        for (int i = 0; i < serviceElementNames.length; i++) {
            String serviceElementName = serviceElementNames[i];
            ServiceElement serviceElement = scope.getServiceElement(serviceElementName);
            if (serviceElement != null) {
                if (serviceElement instanceof ExceptionMessage) {
                    ExceptionMessage exceptionMessage = (ExceptionMessage) serviceElement;
                    if (exceptionMessage.isSystemException()) {
                        // Skip System Exception messages
                        continue;
                    }
                }
                this.addEJBReference(sessionBean, serviceElement);
            }
        }

        MessageFlowReferences messageFlowReferences = messageFlow.getModel().getMessageFlowReferences();
        List references = messageFlowReferences.getReferences();
        for (int i = 0; i < references.size(); i++) {
            MessageFlowReferences.MessageFlowReference messageFlowReference = (MessageFlowReferences.MessageFlowReference) references
                    .get(i);
            ServiceElementType type = messageFlowReference.getType();
            String name = messageFlowReference.getName();
            // Routed through the override below, so a reference of type MESSAGE_FLOW becomes a
            // local reference and every other type is left to the superclass.
            this.addEJBReference(sessionBean, name, type);
        }

        MessageFlowPorts messageFlowPorts = messageFlow.getModel().getMessageFlowPorts();
        List ports = messageFlowPorts.getPorts();
        // Tracks output devices already handled. With two queue ports on one device, the first
        // adds the reference pair and the second is skipped, which keeps names in the descriptor
        // unique.
        Set uniqueQueuePorts = new HashSet();
        for (int i = 0; i < ports.size(); i++) {
            // Every entry in the port list is cast to an output port, so the list must hold only
            // that type.
            MessageFlowOutputPort messageFlowPort = (MessageFlowOutputPort) ports.get(i);
            String protocol = messageFlowPort.getOutputProtocol();
            // Ports whose protocol starts with neither "queue" nor "topic" add no resource
            // reference.
            if (isQueueOrTopicProtocol(protocol)) {
                String outputDevice = messageFlowPort.getOutputDevice();
                if (!uniqueQueuePorts.contains(outputDevice)) {
                    if (isQueueProtocol(protocol)) {
                        addQueueReference(sessionBean, getQueueReferenceName(outputDevice),
                                getQueueConnectionFactoryReferenceName(outputDevice), messageFlow);
                    } else {
                        addTopicReference(sessionBean, getQueueReferenceName(outputDevice), getQueueConnectionFactoryReferenceName(outputDevice),
                        		messageFlow);
                    }
                    uniqueQueuePorts.add(outputDevice);
                }
            }
        }
        
    	// Data-source references are added after the queue and topic references, right before the
    	// descriptor is wrapped.
    	addDataSourceReferences(sessionBean, messageFlow);

        EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(sessionBean);

        TransactionType transactionType = messageFlow.getModel().getTransactionType();
        // The container transaction attribute for the bean comes from the flow model's transaction
        // type.
        ejbJarFile.addTransaction(new EJBJarXMLFile.Transaction(ejbName, transactionType.getEJBTransactionName()));

        return ejbJarFile;
    }
    private EJBJarXMLFile generateMDBXML(MessageFlow messageFlow, String fullClassName, DesignSpace ds){
    	
        // Despite the variable name, this holds the session bean's EJB name; it becomes the MDB's
        // "messageflow" env entry below.
        String ruleName = getEJBName(messageFlow);
        
       String mdbEJBName = getMDBEJBName(messageFlow);
        
        // Define the MDB
        EJBJarXMLFile.MessageDrivenBean mdb = new EJBJarXMLFile.MessageDrivenBean(mdbEJBName,JavaCGHelper.getJNDIPrefix(ds),
                MESSAGE_FLOW_MDB_CLASS_NAME);
        
        // Resolves to the MessageFlow overload, which gives the MDB a local reference to this
        // flow's own session bean.
        addEJBReference(mdb, messageFlow);
        mdb.addEnvEntry("messageflow","java.lang.String",ruleName);
        
        EJBJarXMLFile ejbJarFile = new EJBJarXMLFile(mdb);
        
        return ejbJarFile;
    }
	/**
	 * The MDB name is the flow's EJB name plus "MDB", so EJB name X gives XMDB. The descriptor and
	 * computeResourceReferences both build it here so the two stay the same.
	 */
	private static String getMDBEJBName(MessageFlow messageFlow) {
		String ruleName = getEJBName(messageFlow);
        String mdbEJBName = ruleName+"MDB";
		return mdbEJBName;
	}
	/**
	 * Shared by generateXML and computeResourceReferences so that both classify ports the same
	 * way.
	 */
	private boolean isQueueOrTopicProtocol(String protocol) {
        if (isQueueProtocol(protocol) || isTopicProtocol(protocol)) {
            return true;
        } else {
            return false;
        }
    }
    private boolean isQueueProtocol(String protocol) {
        // A case-sensitive prefix test: "queueIn" matches, "QueueIn" does not.
        return protocol.startsWith("queue");
    }
    private boolean isTopicProtocol(String protocol) {
        return protocol.startsWith("topic");
    }
    
    /**
     * Only the MESSAGE_FLOW type is intercepted; every other service type keeps the superclass
     * behaviour.
     */
    @Override
    protected void addEJBReference(EJBJarXMLFile.EnterpriseBean sessionBean, String name, ServiceElementType type) {
        if (type == ServiceElementType.MESSAGE_FLOW) {
            addMessageFlowEJBReference(sessionBean, name);
        } else {
            super.addEJBReference(sessionBean, name, type);
        }
    }
    /**
     * The runtime type decides the route: flows become local references and other service elements
     * go to the superclass.
     */
    @Override
    protected void addEJBReference(EJBJarXMLFile.EnterpriseBean sessionBean, ServiceElement elm)
            throws CGException {
        if (elm instanceof MessageFlow) {
            addEJBReference(sessionBean, (MessageFlow) elm);
        } else {
            super.addEJBReference(sessionBean, elm);
        }
    }
    protected void addEJBReference(EJBJarXMLFile.EnterpriseBean sessionBean, MessageFlow messageFlow) {

        String pmName = getEJBName(messageFlow);
        addMessageFlowEJBReference(sessionBean, pmName);
    }
    /**
     * Local home and local interface names come from the remote home and remote interface names.
     * The local EJB name serves as both the reference name and the link target.
     */
    private void addMessageFlowEJBReference(EJBJarXMLFile.EnterpriseBean sessionBean, String pmName) {
        String pmLocalHome = EJBJarXMLFile.getLocalHome(MESSAGE_FLOW_HOME);
        String pmLocal = EJBJarXMLFile.getLocal(MESSAGE_FLOW_REMOTE);
        String localEJBName = EJBJarXMLFile.getLocalEJBName(pmName);
        sessionBean.addLocalRef(localEJBName, pmLocalHome, pmLocal, localEJBName);
    }
	/**
	 * Begins with the superclass's references and then adds two entries, destination and
	 * connection factory, for each distinct queue or topic device. Deduplication follows
	 * generateXML, and each entry is owned by the session bean's EJB name.
	 */
	@Override
	public List computeResourceReferences(IDesignElement elm) {
		List toRet = new ArrayList();
		toRet.addAll(super.computeResourceReferences(elm));
		MessageFlow messageFlow = (MessageFlow) elm;
		MessageFlowPorts messageFlowPorts = messageFlow.getModel().getMessageFlowPorts();
        List ports = messageFlowPorts.getPorts();
        Set uniqueQueuePorts = new HashSet();
        for (int i = 0; i < ports.size(); i++) {
            MessageFlowOutputPort messageFlowPort = (MessageFlowOutputPort) ports.get(i);
            String protocol = messageFlowPort.getOutputProtocol();
            if (isQueueOrTopicProtocol(protocol)) {
                String outputDevice = messageFlowPort.getOutputDevice();
                if (!uniqueQueuePorts.contains(outputDevice)) {
                	ResourceReferenceType destinationType;
                	ResourceReferenceType destinationFactoryType;
                	if (isQueueProtocol(protocol)) {
                		destinationType = ResourceReferenceType.QUEUE;
                		// Queue ports pair a queue with a queue connection factory; every other
                		// port accepted above is a topic and pairs with a topic connection
                		// factory.
                		destinationFactoryType = ResourceReferenceType.QUEUE_CONNECTION_FACTORY;
                	}else{
                		destinationType = ResourceReferenceType.TOPIC;
                		destinationFactoryType = ResourceReferenceType.TOPIC_CONNECTION_FACTORY;
                	}
                	 ResourceReference queueReference = new ResourceReference(getEJBName(messageFlow), destinationType, getQueueReferenceName(outputDevice), null);
                	 ResourceReference queueConnectionReference = new ResourceReference(getEJBName(messageFlow), destinationFactoryType, getQueueConnectionFactoryReferenceName(outputDevice), null);
                	 toRet.add(queueReference);
                	 toRet.add(queueConnectionReference);
                    uniqueQueuePorts.add(outputDevice);
                }
            }
        }
        if (shouldGenerateMDB(messageFlow)){
        	String mdbName = getMDBEJBName(messageFlow);
        	// The source queue belongs to the MDB name, not the session bean, and it is listed
        	// only when the MDB is generated.
        	ResourceReference sourceQueueReference = new ResourceReference(mdbName, ResourceReferenceType.SOURCE_QUEUE, "", null);
        	toRet.add(sourceQueueReference);
        }
		// Order of the list: the superclass entries, then the pairs in port order, then the MDB's
		// source queue if there is one.
		return toRet;
	}

}
