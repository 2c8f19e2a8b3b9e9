/*
 * Generates the Java artifacts for an internal message design element. prepareDataTypes records
 * the message's package and name in the shared DesignSpace. generateCode then lets each aspect
 * preprocess, creates the manifest and jar entry, and runs the generators for the normalized
 * format, triggers, aspects and input/output formats before writing the wrapper class.
 * generateCode0 writes that wrapper as a subclass of AbstractInternalMessage whose constructor
 * registers triggers, validators, processing rules and aspect initializers, then calls init(). The
 * INTERNAL_MESSAGE property carries the current message name between these steps, so the wrapper
 * generation relies on generateCode having set it first.
 */
package com.ixnodor.transform.design.codegen.java;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.DummyFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.Triggers;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.java.bean.DesignElementBeanCG;
import com.ixnodor.transform.design.codegen.java.bean.InternalMessageBeanCG;
import com.ixnodor.transform.design.codegen.java.tplus.DesignElementTPlusCG;
import com.ixnodor.transform.design.codegen.java.tplus.InternalMessageTPlusCG;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Code Generator class for In-Memory Transaction.
 *
 */
public class InternalMessageCG extends DesignElementCG implements GeneratableFormatCG
  {
	/**
	 * DesignSpace key that holds the current message's name as a property; the wrapper class name
	 * is also registered under it, and getInternalMessageBaseName(DesignSpace) reads the name
	 * back.
	 */
	public static final String INTERNAL_MESSAGE ="BUSINESSTRANSACTION";

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.codegen.java.DesignElementCG#updateProperties(com.ixnodor.transform.design.IDesignElement, com.ixnodor.transform.design.codegen.DesignSpace)
     */
    public void updateProperties(IDesignElement elm, DesignSpace ds)
    	throws CGException
      {
        // Reuses the property-update logic of ExternalMessageCG before applying the base-class
        // updates.
        ExternalMessageCG.updatePropertiesImpl(this, elm, ds);
        super.updateProperties(elm, ds);
      }

	public String getPreferredPackageName(IDesignElement elm)
	  {
		InternalMessage message = (InternalMessage)elm;
		// Returns a fixed pattern that still contains the %e placeholder; the element passed in
		// does not change the result.
		return "com.evsano.internal.%e";
	  }

	public String getRuleName(IDesignElement elm)
	  {
	    // The element must be a MessageMapping, or the cast throws ClassCastException.
	    MessageMapping infmt = (MessageMapping) elm;
	    return infmt.getRuleName();
	  }

	public String getDefaultManifestClassPath(IDesignElement elm)
	  {
	    return "transformrt.jar";
	  }

	public String[] getRuntimeLibraries(IDesignElement elm)
	  {
		// An empty array rather than null, so callers can iterate over the result directly.
		return new String[0];
	  }

    public void prepareDataTypes(IDesignElement elm, DesignSpace ds) throws CGException
      {
    	// Elements of any other type are ignored, and the superclass step is skipped for them too.
    	if(elm instanceof InternalMessage)
    	  {
          InternalMessage internalMessage = (InternalMessage)elm;
          String internalMessageStr = internalMessage.getName();
          String packageName = getJavaPackageName(elm, ds);
          ds.setPackageName(internalMessageStr, packageName);
          // Registers the package under the message name and records the name as the current
          // message, so later generators sharing this DesignSpace can resolve both.
          ds.setProperty(INTERNAL_MESSAGE, internalMessageStr);
          super.prepareDataTypes(elm, ds);
    	  }
      }
    public boolean generateCode(IDesignElement elm, DesignSpace ds) throws IOException, CGException
      {
        CGManager cgmanager = ds.getCGManager();
        if(elm instanceof InternalMessage)
          {
            InternalMessage internalMessage = (InternalMessage)elm;
            List aspects = internalMessage.getAspects();
            // Each aspect that has a registered generator is preprocessed before any code is
            // written for this message; aspects without a generator are skipped here and again in
            // the generation loop below.
            for(int i=0; i<aspects.size(); i++)
              {
                IDesignElement aspectElm = (IDesignElement)aspects.get(i);
                DesignElementCG cg = (DesignElementCG)cgmanager.getDesignElementCG(aspectElm);
                if(cg != null)
                    cg.preprocessObjects(aspectElm, ds);
              }
            String internalMessageStr = internalMessage.getName();
            String jarName = getJarName(elm, ds);
            String manifestClasspath = getMainfestClasspath(elm, ds);
            String packageName = getJavaPackageName(elm, ds);
            // Registers the package again here, so the mapping exists even when prepareDataTypes
            // has not run for this element.
            ds.setPackageName(internalMessageStr, packageName);
            String workingDir = ds.getWorkingDirectory();
            String businessTransactionDir = internalMessageStr;

            JarManifestFile manifestFile = JavaCGHelper.createManifest(manifestClasspath, ds);
            JavaCGHelper.Namespaces namespaces = JavaCGHelper.initNamespaces(manifestFile, ds);

            // Adds a Version attribute in a section named after the message; JarManifestFile.write
            // emits named sections as Name: blocks after the main attributes.
            manifestFile.addNamedProperty(internalMessageStr, "Version", internalMessage.getVersion().toString());

            // The jar content directory is simply the message name, and the jar and its manifest
            // are set up before any source is generated.
            JavaCGHelper.createJar(jarName, businessTransactionDir, manifestFile, ds);
            JavaCGHelper.createPackageDirs(workingDir, packageName);

            // Set again just before the generators run, because generateBusinessTransactionWrapper
            // reads the message name back from this property.
            ds.setProperty(INTERNAL_MESSAGE, internalMessageStr);
            NormalizedFormat nf = internalMessage.getNormalizedFormat();
            // The normalized format is generated first; the wrapper written later looks up the
            // normalized format's qualified class name in the DesignSpace.
            generateCodeForNormalizedFormat(nf,ds);
            generateCodeForOtherNodes(internalMessage, ds);
            for(int i=0; i<aspects.size(); i++)
              {
                IDesignElement aspectElm = (IDesignElement)aspects.get(i);
                DesignElementCG cg = (DesignElementCG)cgmanager.getDesignElementCG(aspectElm);
                if(cg != null)
                    cg.generateCode(aspectElm, ds);
              }
            /* Yield the thread to other threads */
            Thread.yield();

            // Throws CGException if any input/output format other than a DummyFormat has no
            // generator.
            generateCodeForIOFormats(internalMessage, ds);
            /* Yield the thread to other threads */
            Thread.yield();
            generateBusinessTransactionWrapper(internalMessage, ds);

            // Optional bean output, built through the overridable createBeanCG factory.
            if (DesignElementBeanCG.isBeanEnabled(ds))
              {
                DesignElementBeanCG tbcg = createBeanCG();
                tbcg.generateCode(internalMessage, ds);
              }

            // Optional TPlus output, built through the overridable createTPlusCG factory.
            if (DesignElementTPlusCG.isTplusEnabled(ds))
              {
                DesignElementTPlusCG tbcg = createTPlusCG();
                tbcg.generateCode(internalMessage, ds);
              }

    	    // Completes the namespace handling started by initNamespaces, after all generators for
    	    // this message have run.
    	    JavaCGHelper.finishNamespaces(namespaces, ds);
            return true;
          }
        // false signals that the element was not an InternalMessage and nothing was generated.
        return false;
      }

	@Override
    public DesignElementBeanCG createBeanCG()
      {
        return new InternalMessageBeanCG();
      }

	@Override
    public DesignElementTPlusCG createTPlusCG()
      {
        return new InternalMessageTPlusCG();
      }

    /**
     * Only triggers are handled here; a message without triggers produces nothing from this
     * method. Being protected, subclasses can override it to generate further nodes.
     */
    protected void generateCodeForOtherNodes(InternalMessage internalMessage, DesignSpace ds) throws IOException, CGException
      {
    	Triggers triggers = internalMessage.getTriggers();
        if (triggers != null)
          {
            TriggersCG tcg = new TriggersCG();
            tcg.generateCode(triggers, ds);
          }
      }

    protected void generateCodeForNormalizedFormat(NormalizedFormat nf, DesignSpace ds) throws IOException, CGException
      {
        NormalizedFormatCG nfcg = new NormalizedFormatCG();
        nfcg.generateCode(nf, ds);
      }


	/**
	 * The class name is the field-style form of the message name produced by ds.toFieldName,
	 * followed by InternalMessage; for a base name X the source file is XInternalMessage.java in
	 * the message's package directory.
	 */
	void generateBusinessTransactionWrapper(InternalMessage internalMessage, DesignSpace ds) throws IOException
      {
        String className = getInternalMessageBaseName(internalMessage.getName(), ds)+"InternalMessage";

        // The wrapper class name is registered under the INTERNAL_MESSAGE key, not under the
        // message name.
        ds.setClassName(INTERNAL_MESSAGE, className);
        String internalMessageStr = ds.getProperty(INTERNAL_MESSAGE);
        String fileName = className + ".java";
        String workingDir = ds.getWorkingDirectory();
        String packageName = ds.getPackageName(internalMessageStr);
        fileName = JavaCGHelper.getFilePath(workingDir, packageName, fileName);

        generateCode0(fileName, className, packageName, internalMessage, ds);

        // After the source is written, it is recorded as generated, and a command is queued to
        // pack the compiled .class from the object directory into the jar keyed by the message
        // name.
        ds.getPackagerContext().addGeneratedFile(fileName);
        ds.getPackagerContext().addPackagingCommand(
                internalMessageStr,
                new JavaPackagerContext.JarPackagingCommand(
                        ds.getObjectDirectory(),
                        JavaCGHelper.getRelativePackagePath(
                                packageName,
                                className + ".class")));
        JavaCGHelper.addExternalClasses(internalMessage, internalMessageStr, ds);


      }

	/**
	 * Writes the full wrapper class. The constructor and createNormalizedObject are built up in
	 * cons and printed after the package directive, the imports and the class header.
	 */
	boolean generateCode0(String fileName, String className, String packageName, InternalMessage internalMessage, DesignSpace ds) throws IOException
      {
        CGManager cgmanager = ds.getCGManager();
        PrintWriter pw = createPrintWriter(fileName);
        pw.println(JavaCGHelper.getPackageDirective(packageName));

        StringBuffer imports = new StringBuffer();
        imports.append("import com.ixnodor.transform.runtime.*;").append(lineSeparator);
        imports.append("import java.io.*;").append(lineSeparator);
        pw.println(imports);
        pw.println();
		String normalizedObjectClassName = ds.getPackageQualifiedClassName(internalMessage.getNormalizedFormat());
        pw.println("public class "+className+" extends AbstractInternalMessage {");

        StringBuffer fields = new StringBuffer();
        StringBuffer cons = new StringBuffer();
        StringBuffer createNO = new StringBuffer();

        cons.append("public ").append(className).append("() {").append(lineSeparator);
        // The super(...) call must be the first statement of the generated constructor, so it is
        // appended before anything else.
        cons.append("super(").append(getQuotedString(internalMessage.getName(), true)).append(");").append(lineSeparator);
        if (internalMessage.getTriggers() != null)
          {
            // Uses the class name registered under Triggers, which must already be set;
            // generateCode runs the triggers generator before this method.
            String triggersClassName = ds.getClassName("Triggers");
            cons.append("setTriggers(new ").append(triggersClassName).append("());").append(lineSeparator);
          }


    	List valList = internalMessage.getValidationRulesList();
        for(int i=0; i<valList.size(); i++)
	      {
            ValidationRules validationRules = (ValidationRules)valList.get(i);
			String customValidatorClassName = ValidationRulesCG.getValidatorClassName(validationRules, ds);
			// The rule set named exactly Default (case-sensitive) is also stored in the
			// defaultValidator field before being registered; every other set is registered
			// directly. Each validator is constructed with the message instance.
			if(validationRules.getName().equals("Default"))
              {
                cons.append("defaultValidator = new ").append(customValidatorClassName).append("(this);").append(lineSeparator);
                cons.append("super.addValidator(").append(getQuotedString(validationRules.getName(), true)).append(", defaultValidator);").append(lineSeparator);
              }
            else
              {
                cons.append("super.addValidator(").append(getQuotedString(validationRules.getName(), true)).append(", new ").append(customValidatorClassName).append("(this));").append(lineSeparator);
    	      }
          }

    	List procList = internalMessage.getProcessingRulesList();
        for(int i=0; i<procList.size(); i++)
	      {
	        // Each processing rule is registered by its name with a new instance of its generated
	        // class, built on the message instance.
	        BusinessProcessingRule  fieldsValidationRules = (BusinessProcessingRule)procList.get(i);
			String customProcessingClassName = BusinessProcessingRulesCG.getProcessingClassName(fieldsValidationRules, ds);
            cons.append("super.addProcessing(").append(getQuotedString(fieldsValidationRules.getName(), true)).append(", new ").append(customProcessingClassName).append("(this));").append(lineSeparator);
          }

    	List aspects = internalMessage.getAspects();
        for(int i=0; i<aspects.size(); i++)
          {
            IDesignElement aspectElm = (IDesignElement)aspects.get(i);
            DesignElementCG cg = (DesignElementCG)cgmanager.getDesignElementCG(aspectElm);
            if(cg != null)
            {
            	// Aspect generators contribute raw constructor statements, spliced in after
            	// validators and processing rules and before init().
            	StringBuffer initializer = cg.generateInitializer(aspectElm, ds);
            	cons.append(initializer);
            }
          }

    	// init() is emitted last, so it runs after triggers, validators, processors and aspect
    	// initializers are all registered.
    	cons.append("init();").append(lineSeparator);
        cons.append("}").append(lineSeparator);
        // The generated factory method returns a new instance of the normalized format's generated
        // class.
        cons.append("public NormalizedObject createNormalizedObject() throws java.rmi.RemoteException {").append(lineSeparator);
        cons.append(" return new ").append(normalizedObjectClassName).append("();").append(lineSeparator);
        cons.append("}").append(lineSeparator);
        pw.println(cons);
        pw.println(createNO);
		pw.println(fields);
        pw.println("}");
        pw.flush();
        pw.close();
        return true;
      }


    void generateCodeForIOFormats(InternalMessage internalMessage, DesignSpace ds) throws IOException, CGException
      {
        CGManager cgmanager = ds.getCGManager();
    	List fmts = internalMessage.getInputOutputFormats();
        for(int i=0; i<fmts.size(); i++)
          {
            /* Yield the thread to other threads */
            Thread.yield();
            IDesignElement iofmt = (IDesignElement)fmts.get(i);
            // DummyFormat entries are skipped and need no generator.
            if (iofmt instanceof DummyFormat)
            	continue;
            DesignElementCG dcg = (DesignElementCG)cgmanager.getDesignElementCG(iofmt);
            if (dcg!=null)
              {
                dcg.generateCode(iofmt, ds);
              }
            else
              {
                throw new CGException("Code Generator for I/O format '"+iofmt.getName()+"' not available.");
              }
          }
      }

    /**
     * Both overloads convert a name with ds.toFieldName. This one uses the name stored under
     * INTERNAL_MESSAGE, so it reflects the current message only after that property is set.
     */
    public static String getInternalMessageBaseName(DesignSpace ds)
      {
    	return ds.toFieldName(ds.getProperty(INTERNAL_MESSAGE));
      }
    /**
     * generateBusinessTransactionWrapper passes the message's own name here.
     */
    public static String getInternalMessageBaseName(String ruleName, DesignSpace ds)
      {
    	return ds.toFieldName(ruleName);
      }
  }
