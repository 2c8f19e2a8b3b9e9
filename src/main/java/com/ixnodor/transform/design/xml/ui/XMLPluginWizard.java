/*
 * Runs a multi-step wizard dialog that collects settings for reading XML messages or batches into
 * a plugin, and records them in a DTDOptions object. getNextPanel picks each following step from
 * the current panel and the user's choices, dispatching to helpers that validate or parse the
 * chosen DTD or XSD, load root and reachable elements into later panels, or build a preview text
 * for finishPanel. The two parsers and the remembered previous DTD name, XSD name and root element
 * carry state between steps so that going back and forward does not reparse unchanged input. onOK
 * copies panel values into the options through fillDTDOptions, and getDTDOptions hands that object
 * back.
 */
package com.ixnodor.transform.design.xml.ui;

import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSType;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.input.xml.dtd.DTDParser;
import com.ixnodor.transform.design.input.xml.util.SchemaValidator;
import com.ixnodor.transform.design.input.xml.xsd.XSDParser;
import com.ixnodor.transform.design.xml.BatchModeProperties;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.MessageModeProperties;
import com.ixnodor.transform.design.xml.ModeProperties;
import com.ixnodor.transform.design.xml.XMLFeature;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVWizardDialog;

import java.awt.Frame;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This class <i><b>XMLPluginWizard</b></i> provides a wizard interface to
 * configure a plugin that can be used for parsing basic XML messages or DTD
 * oriented XML messages/batches into valid plugin. <br>
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class XMLPluginWizard extends JVWizardDialog
{

	// declaring all the panels required for the wizard
	DTDPanel dtdPanel = new DTDPanel();

	// Keeps parse state across steps: root elements are read from it after the mode step, and the
	// chosen root is set on it before reachable elements are queried.
	DTDParser dtdParser = new DTDParser();
	// Holds the last parsed schema; later steps query its roots, type substitutions and reachable
	// elements, and its fatal-error flag forces a reparse.
	XSDParser xsdParser = new XSDParser();

	SelectModesPanel selectModesPanel = new SelectModesPanel();
	// Public as well as returned by getFinishPanel; its text is replaced by each step that leads
	// to it.
	public FinishPanel finishPanel = new FinishPanel();
	DTDRootElementsPanel dtdRootElementsPanel = new DTDRootElementsPanel();
	ReachableElementsPanel reachableElementsPanel = new ReachableElementsPanel();
	BatchModePanel batchModePanel = new BatchModePanel();
	UserDTDBatchModePanel userBatchModePanel = new UserDTDBatchModePanel();
	MessageModePanel messageModePanel = new MessageModePanel();
	SchemaImportOptionsPanel schemaImportOptionsPanel = new SchemaImportOptionsPanel();
	TypeMappingOptionsPanel typeMappingOptionsPanel = new TypeMappingOptionsPanel();
	TypeSubstitutionPanel typeSubstitutionPanel = new TypeSubstitutionPanel();

	// Name of the last DTD whose parse found roots; a different current name causes a new parse.
	String previousDTDName = "";
	// Name of the last XSD whose parse found roots; a different name, or fatal errors in the
	// parser, causes a new parse.
	String previousXSDName = "";
	// Null until a root has been set on dtdParser; compared with the current choice so the parser
	// is reset only when the root changes.
	NameInfo previousSelectedRootElement = null;

	// Prefix of every declaration line in the preview texts built for finishPanel.
	public static final String ELEMENT = "<!ELEMENT";

	// Set from clone() of the options passed to the constructor; fillDTDOptions writes user
	// entries into this object and getDTDOptions returns it.
	DTDOptions dtdOptions;
	private String cartridgeDir;

	private IApplication app;

	/**
	 * construct a XMLPluginWizard object with default values passed from the
	 * designer.
	 */
	public XMLPluginWizard(Frame parent, DTDOptions dtdOptions,
			String cartridgeDir, IApplication app, FeatureSet features)
	{
		super(parent, "XML Plugin Configuration Wizard", true);
		this.cartridgeDir = cartridgeDir;
		this.app = app;

		// Support flags reach dtdPanel before its init call; with a null app no flags are set at
		// all.
		addPanel(dtdPanel);
		checkLicense(app);
		dtdPanel.init();
		dtdPanel.setAllowChanges(features);
		addPanel(selectModesPanel);
		addPanel(dtdRootElementsPanel);

		addPanel(schemaImportOptionsPanel);
		addPanel(typeSubstitutionPanel);
		addPanel(typeMappingOptionsPanel);

		addPanel(reachableElementsPanel);
		addPanel(userBatchModePanel);
		addPanel(batchModePanel);
		addPanel(messageModePanel);
		addPanel(finishPanel);
		
		// Must precede setDefaultValues, which reads this field; calling it earlier would pass
		// null to every panel.
		this.dtdOptions = (DTDOptions)dtdOptions.clone();
		setDefaultValues();
	}

	// Static, so the class lookup in isXSD runs once and is reused by later wizards.
	static Class xmlFieldClass;
	
	// Class.getResource with a relative name resolves against the class's package, so this returns
	// true only when an "xsd" resource sits beside XMLField; a missing XMLField class becomes a
	// NoClassDefFoundError.
	boolean isXSD() {
		Class c = xmlFieldClass;
		if (c==null) {
			try {
				c = Class.forName("com.ixnodor.transform.design.xml.XMLField");
			}
			catch(ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			xmlFieldClass = c;
		}
		if (c.getResource("xsd")!=null) {
			return true;
		}
		return false;
	}
    
	// XSD support needs both the feature check and isXSD; for example a passing feature check with
	// isXSD false still turns XSD off.
	private void checkLicense(IApplication app) {
		if (app != null)
		{
			boolean xsdSupported =  app.check("volante.composer.xml.xsd");
			boolean dtdSupported = app.check("volante.composer.xml.dtd");
			xsdSupported &= isXSD();
			dtdPanel.setXsdSupported(xsdSupported);
			dtdPanel.setDtdSupported(dtdSupported);
		}
	}
	/**
	 * Set default values for panels to ones if passed in from the designer
	 */
	void setDefaultValues()
	{
	    // Each panel reads its initial state from the cloned options; only dtdPanel also gets
	    // cartridgeDir, and finishPanel gets nothing.
	    dtdPanel.setDefaultValues(dtdOptions, cartridgeDir);
	    selectModesPanel.setDefaultValues(dtdOptions);
	    dtdRootElementsPanel.setDefaultValues(dtdOptions);
	    schemaImportOptionsPanel.setDefaultValues(dtdOptions);
	    typeMappingOptionsPanel.setDefaultValues(dtdOptions);
	    typeSubstitutionPanel.setDefaultValues(dtdOptions);
	    reachableElementsPanel.setDefaultValues(dtdOptions);
	    userBatchModePanel.setDefaultValues(dtdOptions);
	    batchModePanel.setDefaultValues(dtdOptions);
	    messageModePanel.setDefaultValues(dtdOptions);
	}

	public void onOK()
	{
		// The confirm action is the only place the options are filled, so panel entries reach the
		// options only on OK.
		fillDTDOptions();
	}

	/**
	 * Returns <code>DTDOptions</code> object constructed based on the user
	 * entries.
	 */
	public DTDOptions getDTDOptions()
	{
		// Clears the old-option flag on each call and returns the same object every time, so the
		// caller sees later fills too.
		dtdOptions.setOldOption(false);
		return dtdOptions;
	}

	/**
	 * Fills the DTDOptions object based on the user entries.
	 */
	void fillDTDOptions()
	{
		boolean isUseSpecifiedDTD = dtdPanel.isUseSpecifiedDTD();
		boolean isUseSpecifiedXSD = dtdPanel.isUseSpecifiedXSD();

		dtdOptions.setUseSpecifiedDTD(isUseSpecifiedDTD);
		dtdOptions.setUseSpecifiedXSD(isUseSpecifiedXSD);

		boolean batchMode = selectModesPanel.isBatchMode();

		// The concrete class is chosen here from the mode; the casts below depend on it matching
		// batchMode.
		ModeProperties modeProperties = batchMode ? new BatchModeProperties()
				: new MessageModeProperties();

		// Names are written only for the specified kind; the other name keeps whatever value the
		// options already held.
		if (isUseSpecifiedDTD)
		{
			dtdOptions.setDTDName(dtdPanel.getDTDName());
		}

		if (isUseSpecifiedXSD)
		{
			dtdOptions.setXSDName(dtdPanel.getXSDName());
		}

		// With a specified schema, the root comes from dtdRootElementsPanel; batch mode reads
		// userBatchModePanel and message mode reads reachableElementsPanel, which sets no record
		// element.
		if (isUseSpecifiedDTD || isUseSpecifiedXSD)
		{
			NameInfo selectedRootElement = dtdRootElementsPanel
					.getSelectedRootElement();
			modeProperties.setRootElement(selectedRootElement);
			if (batchMode)
			{
				BatchModeProperties batchModeProperties = (BatchModeProperties) modeProperties;
				// An unchecked header or trailer is stored as null, and the body element is set
				// only when a separate body is chosen.
				batchModeProperties.setHeaderElement(
						(userBatchModePanel.isHeaderSelected()) ? userBatchModePanel
								.getHeaderElementName() : null);
				batchModeProperties.setTrailerElement(
						(userBatchModePanel.isTrailerSelected()) ? userBatchModePanel
								.getTrailerElementName() : null);
				batchModeProperties
						.setRecordElement(userBatchModePanel.getRecordElementName());
				batchModeProperties.setBodyElement((userBatchModePanel.isSeparateBodyElement())? userBatchModePanel.getSeparateBodyElementName() : null);
				batchModeProperties.setSeparateBodyElement(userBatchModePanel.isSeparateBodyElement());
			}
			else
			{
				MessageModeProperties messageModeProperties = (MessageModeProperties) modeProperties;
				messageModeProperties.setHeaderElement((reachableElementsPanel.isHeaderSelected())?reachableElementsPanel.getSelectedHeaderElement() : null);
				messageModeProperties.setTrailerElement((reachableElementsPanel.isTrailerSelected() ? reachableElementsPanel.getSelectedTrailerElement() : null));
			}
		}
		else
		{
			// Synthesized case: every element name comes from batchModePanel or messageModePanel
			// instead of a parsed schema.
			dtdOptions.setDTDName(null);
			if (batchMode)
			{
				BatchModeProperties batchModeProperties = (BatchModeProperties) modeProperties;
				batchModeProperties.setRootElement(batchModePanel
						.getRootElementName());
				batchModeProperties.setHeaderElement(batchModePanel.isHeaderSelected() ? batchModePanel.getHeaderElementName() : null);
				batchModeProperties.setTrailerElement(batchModePanel.isTrailerSelected() ? batchModePanel.getTrailerElementName(): null);
				batchModeProperties
						.setRecordElement(batchModePanel.getRecordElementName());
				batchModeProperties.setBodyElement((batchModePanel
						.isSeparateBodyElement()) ? batchModePanel
						.getSeparateBodyElementName() : null);
				batchModeProperties.setSeparateBodyElement(batchModePanel.isSeparateBodyElement());
			}
			else
			{
				MessageModeProperties messageModeProperties = (MessageModeProperties) modeProperties;
				messageModeProperties.setRootElement(messageModePanel
						.getRootElementName());
				// When the message is itself the record, header, trailer and record are all
				// cleared to null.
				if (messageModePanel.isMessageRepresentsRecord())
				{
					messageModeProperties.setHeaderElement(null);
					messageModeProperties.setTrailerElement(null);
					messageModeProperties.setRecordElement(null);
				}
				else
				{
					messageModeProperties
							.setHeaderElement(messageModePanel
									.isHeaderSelected() ? messageModePanel
									.getHeaderElementName() : null);
					messageModeProperties
							.setTrailerElement(messageModePanel
									.isTrailerSelected() ? messageModePanel
									.getTrailerElementName() : null);
					messageModeProperties
							.setRecordElement(messageModePanel
									.getRecordElementName());
				}
			}
		}
		// Runs for every branch; the two option panels then save their own settings into the same
		// object.
		dtdOptions.setModeProperties(modeProperties);
		dtdOptions.setBatchMode(batchMode);
		schemaImportOptionsPanel.saveValues(dtdOptions);
		typeMappingOptionsPanel.saveValues(dtdOptions);
	}

	/**
	 * Returns next panel based on the current panel and if user choice is batch
	 * mode or message mode.
	 */
	public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels)
	{
		// Acts as the navigation table of the wizard; a panel not matched below, such as
		// finishPanel, returns itself.
		if (currentPanel == dtdPanel)
		{
			return getPanelAfterDTDPanel();
		}

		else if (currentPanel == selectModesPanel)
		{
			return getPanelAfterSelectModesPanel();
		}

		else if (currentPanel == batchModePanel
				|| currentPanel == messageModePanel)
		{

			// Preview prefix for the synthesized case; the generated declarations are appended
			// below it.
			String finishText = "You have chosen to let the Designer synthesize the DTD."
					+ "\n"
					+ "The top-level structure of the DTD would be,"
					+ "\n" + "\n";
			String generatedText = "";

			if (currentPanel == batchModePanel)
			{
				generatedText = generateBatchModeText(batchModePanel
						.isSeparateBodyElement());
				finishText += generatedText;
				finishPanel.setFinishText(finishText);
				return finishPanel;
			}
			else if (currentPanel == messageModePanel)
			{
				generatedText = generateMessageModeText(messageModePanel
						.isMessageRepresentsRecord());
				finishText += generatedText;
				finishPanel.setFinishText(finishText);
				return finishPanel;
			}
		}
		else if(currentPanel == dtdRootElementsPanel)
		{
		    // After a root is chosen the import options step always follows.
		    return schemaImportOptionsPanel;
		}
		else if(currentPanel == schemaImportOptionsPanel)
		{
		    return getPanelAfterSchemaImportOptionsPanel();
		}
		else if(currentPanel == typeSubstitutionPanel)
		{
		    // Type substitutions are always followed by type mappings, whose successor is computed
		    // from the parsed XSD.
		    return typeMappingOptionsPanel;
		}
		else if(currentPanel == typeMappingOptionsPanel)
		{
		    return getPanelAfterTypeMappingsPanel();
		}
		else if (currentPanel == reachableElementsPanel)
		{
			// These stay null when unchecked, and string concatenation then prints them as "null"
			// in the message.
			NameInfo headerElement = null;
			NameInfo trailerElement = null;
			String message = "";

			if (reachableElementsPanel.isHeaderSelected())
			{
				headerElement = reachableElementsPanel.getSelectedHeaderElement();
			}
			if (reachableElementsPanel.isTrailerSelected())
			{
				trailerElement = reachableElementsPanel.getSelectedTrailerElement();
			}

			// Shows the DTD file name when a DTD is specified, otherwise the XSD file name;
			// File.getName drops the directory part.
			if (dtdPanel.isUseSpecifiedDTD())
			{
				message = "The DTD you chose is "
						+ new File(dtdPanel.getDTDName()).getName()
						+ "\n" + "\n"
						+ "Header Element : " + headerElement
						+ "\n" + "\n"
						+ "Trailer Element : " + trailerElement;
			}
			else
			{
				message = "The XSD you chose is "
						+ new File(dtdPanel.getXSDName()).getName()
						+ "\n" + "\n"
						+ "Header Element : " + headerElement
						+ "\n" + "\n"
						+ "Trailer Element : " + trailerElement;
			}
			finishPanel.setFinishText(message);
			return finishPanel;
		}
		if (currentPanel == userBatchModePanel)
		{
			// Default text for the user-batch summary when header or trailer is not selected.
			String headerElement = "none";
			String trailerElement = "none";
			String message = "";

			if (userBatchModePanel.isHeaderSelected())
			{
				headerElement = userBatchModePanel.getHeaderElementName()
						.toString();
			}
			if (userBatchModePanel.isTrailerSelected())
			{
				trailerElement = userBatchModePanel.getTrailerElementName()
						.toString();
			}

			if (dtdPanel.isUseSpecifiedDTD())
			{

				message = "The DTD you chose is "
						+ new File(dtdPanel.getDTDName()).getName()
						+ "\n"
						+ "\n"
						+ "Header Element : "
						+ headerElement
						+ "\n"
						+ "\n" + "Trailer Element : "
						+ trailerElement;
			}
			else
			{
				message = "The XSD you chose is "
						+ new File(dtdPanel.getXSDName()).getName()
						+ "\n" + "\n"
						+ "Header Element : " + headerElement
						+ "\n" + "\n"
						+ "Trailer Element : " + trailerElement;
			}
			finishPanel.setFinishText(message);
			return finishPanel;
		}
		return currentPanel;
	}

    private DialogPanel getPanelAfterSchemaImportOptionsPanel()
    {
    	NameInfo currentRootElement = dtdRootElementsPanel.getSelectedRootElement();
    	if(dtdPanel.isUseSpecifiedXSD())
    	{
    	    // Substitutions are computed for the currently chosen root and loaded as the defaults
    	    // of typeSubstitutionPanel, which is the next step on the XSD path.
    	    Map typeSubtitutions = xsdParser.getTypeSubstitutions(currentRootElement);

    	    Iterator it = typeSubtitutions.entrySet().iterator();
    	    while(it.hasNext()) {
    	    	Map.Entry entry = (Map.Entry)it.next();
    	    	XSType key = (XSType)entry.getKey();
    	    	List value = (List)entry.getValue();
    	    }
            typeSubstitutionPanel.setDefaultTypeSubstitutions(typeSubtitutions);
            
            Map elmSubtitutions = xsdParser.getElementSubstitutionGroups(currentRootElement);
            
            Iterator elmIt = elmSubtitutions.entrySet().iterator();
    	    while(elmIt.hasNext()) {
    	    	Map.Entry entry = (Map.Entry)elmIt.next();
    	    	XSElementDecl key = (XSElementDecl)entry.getKey();
    	    	List value = (List)entry.getValue();
    	    }
            
            return typeSubstitutionPanel;
    	}

    	if(dtdPanel.isUseSpecifiedDTD())
    	{
            // The root is set on dtdParser only when it differs from the last one set
            // successfully.
            if(!currentRootElement.equals(previousSelectedRootElement))
            {
                try
                {
                    dtdParser.setRootElementName(currentRootElement);
                    // Recorded only after success, so a failed attempt is retried the next time
                    // this step is left.
                    previousSelectedRootElement = currentRootElement;
                }
                catch(Exception e)
                {
                    DetailMessagePane
                    .showDetailErrorMessage(
                            this,
                            "Error validating DTD '"
                                    + dtdPanel
                                            .getDTDName()
                                    + "'. "
                                    + e
                                            .getMessage(),
                            "DTD Error", e);
                    // On failure the wizard stays on the import options step.
                    return schemaImportOptionsPanel;
                }
            }
		    // Batch mode gets these as the first list and an empty list as the second; message
		    // mode gets only these.
		    Collection nonRepeatingElements = dtdParser.getReachableNonRepeatingElementsWithChild();
		    boolean isBatchMode = selectModesPanel.isBatchMode();

		    if (isBatchMode)
		    {
		        userBatchModePanel.setReachableElements(nonRepeatingElements, Collections.EMPTY_LIST, dtdOptions);
		        return userBatchModePanel;
		    }
		    else
		    {
		        reachableElementsPanel.setReachableElements(nonRepeatingElements, dtdOptions);
		        return reachableElementsPanel;
		    }
    	}
    	// Neither a DTD nor an XSD is specified, so the element panels receive empty lists.
    	return getNextBatchPanel();
    }
    
    private DialogPanel getPanelAfterTypeMappingsPanel()
    {
    	return getNextBatchPanelForXSD();
    }

	/**
	 * Returns the Panels which come after the DTDPanel based on the user entry
	 * in DTDPanel
	 */
	private DialogPanel getPanelAfterDTDPanel()
	{
	    // Validates whichever schema is specified, the XSD taking precedence when both flags are
	    // set; problems only produce a warning, and the method moves to selectModesPanel even
	    // after errors or an exception.
	    if (dtdPanel.isUseSpecifiedXSD() || dtdPanel.isUseSpecifiedDTD()) {
		    try {
		    	SchemaValidator validator = new SchemaValidator();
		    	SchemaValidator.SchemaOptions options = new SchemaValidator.SchemaOptions();

		    	if (dtdPanel.isUseSpecifiedXSD()) {
	                String currentXSDName = dtdPanel.getXSDName();
	                options.addSchema(currentXSDName);
		    	} else {
		    		String currentDTDName = dtdPanel.getDTDName();
		    		options.addDTD(currentDTDName);
		    	}

		    	// The validator writes its diagnostics here, and they are shown as the detail text
		    	// of the warning.
		    	StringWriter errorOutput = new StringWriter();
		    	if (!validator.validate(options, new PrintWriter(errorOutput))) {
		    		DetailMessagePane
		            .showDetailErrorMessage(
		                    this,
		                    "The schema validator encountered errors while parsing the schema document. " +
		                    "Though it is possible to continue, we recommend that you fix the problems " +
		                    "with the schema before proceeding.\n\n" +
		                    "If the errors are fatal, you may not be able to import the schema (may fail " +
		                    "during later stages). Even if you do successfully import the schema, it may not work correctly.",
		                    "Schema parsing/validation errors",
		                    errorOutput.toString(),
		                    true);
		    	}
		    } catch(Exception e) {
		    	DetailMessagePane
                .showDetailErrorMessage(
	                  this,
	                  "Errors parsing schema",
	                  "Schema parsing/validation errors.",
	                  e);

		    }
	    }
		return selectModesPanel;
	}

	/**
	 * Returns the Panels which come after the SelectModesPanel based on the
	 * user entry on DTD type and the mode selection
	 */
	private DialogPanel getPanelAfterSelectModesPanel()
	{
		// Synthesizing skips parsing and goes straight to the batch or message layout panel.
		if (dtdPanel.isSynthesizeDTD())
		{
			boolean isBatchMode = selectModesPanel.isBatchMode();
			if (isBatchMode)
			{
				return batchModePanel;
			}
			else
			{
				return messageModePanel;
			}
		}

		else if (dtdPanel.isUseSpecifiedDTD())
		{
			String currentDTDName = dtdPanel.getDTDName();
			// The DTD is parsed only when its name differs from the one recorded after the last
			// parse that found roots. Returning to this step with the same DTD reuses the root list
			// already loaded into dtdRootElementsPanel.
			if (!currentDTDName.equals(previousDTDName))
			{
				try
				{
					Collection roots = dtdParser
					.getRootElements(currentDTDName);
					// With no roots an error is shown and previousDTDName is left unchanged, so
					// the same DTD is parsed again next time.
					if (roots.size() == 0)
					{
						DetailMessagePane.showMessageDialog(this,
								"There are no root elements for the dtd "
								+ currentDTDName, "Root Element Error",
								JOptionPane.ERROR_MESSAGE, null);
						return selectModesPanel;
					}
					else
					{
						// The roots become the choices of the root step before the name is
						// remembered.
						dtdRootElementsPanel.addLabelOrList(roots);
						previousDTDName = currentDTDName;
					}
				}
				catch (Exception e)
				{
					DetailMessagePane.showDetailErrorMessage(this,
							"Error parsing DTD '" + currentDTDName + "'",
							"DTD Error", e);
					return selectModesPanel;
				}
			}
			return dtdRootElementsPanel;
		}
		else if(dtdPanel.isUseSpecifiedXSD())
		{
		    String currentXSDName = dtdPanel.getXSDName();

		    // An XSD is parsed again when its name changes or when the last parse left fatal
		    // errors, found no roots or threw. A failed schema is therefore retried even if the
		    // name is the same.
		    if (!currentXSDName.equals(previousXSDName) || xsdParser.hasFatalErrors())
		    {
		    	try
		    	{
		    		// A false result means fatal parse errors; the parser's error text is shown
		    		// and the wizard stays on the mode step.
		    		if(!xsdParser.parse(currentXSDName)) {
		    			String errorStr = xsdParser.getErrorString();
		    	    	DetailMessagePane.showDetailErrorMessage(this, "Error parsing schema. There were some fatal errors will parsing the schema.\nUnable to import the schema specified.", "Parsing Error", errorStr, true);
		    	    	return selectModesPanel;
		    		}
		    		Collection roots =  xsdParser.getRootElementNameInfos();
		    		if(roots.size() == 0)
		    		{
		    			DetailMessagePane.showMessageDialog(this, "There are no root elements for the XSD " + currentXSDName, "Root Element Error", JOptionPane.ERROR_MESSAGE, null);
		    			return selectModesPanel;
		    		}
		    		else
		    		{
		    			dtdRootElementsPanel.addLabelOrList(roots);
		    			// Remembered only once roots were found, so a schema without roots is
		    			// reparsed on the next attempt.
		    			previousXSDName = currentXSDName;
		    		}
		    	}
		    	catch (Exception e)
		    	{
		    		DetailMessagePane.showDetailErrorMessage(this, "Error parsing XSD '" + currentXSDName + "'", "XSD Error", e);
		    		return selectModesPanel;
		    	}
		    }
		    return dtdRootElementsPanel;
		}
		else
		{
			// No DTD option chosen, so the wizard stays on the mode step.
			return selectModesPanel;
		}
	}
	// Queries the parser twice for the chosen root: the result with false goes to the element
	// panels as the first list and, in batch mode only, the result with true as the second.
	private DialogPanel getNextBatchPanelForXSD()
	{
		NameInfo selectedRootElement = dtdRootElementsPanel.getSelectedRootElement();
		Collection nonRepeatingElements = xsdParser.getReachableElementsWithChild(selectedRootElement, false);

		boolean isBatchMode = selectModesPanel.isBatchMode();

		if (isBatchMode)
		{
			Collection repeatingElements = xsdParser.getReachableElementsWithChild(selectedRootElement, true);
			userBatchModePanel.setReachableElements(nonRepeatingElements, repeatingElements, dtdOptions);
			return userBatchModePanel;
		}
		else
		{
			reachableElementsPanel.setReachableElements(nonRepeatingElements, dtdOptions);
			return reachableElementsPanel;
		}
	}

    // Path with no parsed schema: both element panels are fed empty collections.
    private DialogPanel getNextBatchPanel() {
    	Collection reachableElements = Collections.EMPTY_LIST;
        boolean isBatchMode = selectModesPanel.isBatchMode();

        if (isBatchMode)
        {
            userBatchModePanel.setReachableElements(reachableElements, Collections.EMPTY_LIST, dtdOptions);
            return userBatchModePanel;
        }
        else
        {
            reachableElementsPanel.setReachableElements(reachableElements, dtdOptions);
            return reachableElementsPanel;
        }
    }

	/**
	 * Generates a string representing the structure of the message mode DTD
	 * based on user entry in its panel
	 */
	String generateMessageModeText(boolean messageRepresentsRecords)
	{
		// Builds the message layout preview; names print through their toString, so root R, header
		// H, record C and trailer T give "<!ELEMENT R (H , C , T)>", then "<!ELEMENT C (....)>",
		// "<!ELEMENT H(....)>" and "<!ELEMENT T(....)>", one per line.
		StringBuffer messageModeBuffer = new StringBuffer();
		messageModeBuffer.append(ELEMENT);
		NameInfo rootElement = messageModePanel.getRootElementName();
		messageModeBuffer.append(" " + rootElement + " (");
		if (messageRepresentsRecords)
		{
			// A message that is its own record yields one line, such as "<!ELEMENT R (....)>".
			messageModeBuffer.append("....)>");
		}
		else
		{
			NameInfo recordElementName = null;
			NameInfo headerElement = null;
			NameInfo trailerElement = null;
			boolean isHeaderSelected = messageModePanel.isHeaderSelected();
			boolean isTrailerSelected = messageModePanel.isTrailerSelected();

			if (isHeaderSelected)
			{
				headerElement = messageModePanel.getHeaderElementName();
				messageModeBuffer.append(headerElement + " , ");
			}
			recordElementName = messageModePanel.getRecordElementName();
			messageModeBuffer.append(recordElementName);
			if (isTrailerSelected)
			{
				trailerElement = messageModePanel.getTrailerElementName();
				messageModeBuffer.append(" , " + trailerElement);
			}
			// Closes the root declaration; the record line follows with a space before its
			// content, while header and trailer lines have none.
			messageModeBuffer.append(")>" + "\n");

			messageModeBuffer.append(ELEMENT + " " + recordElementName + " ");
			messageModeBuffer.append("(....)>" + "\n");

			if (isHeaderSelected)
			{
				messageModeBuffer.append(ELEMENT + " " + headerElement + "");
				messageModeBuffer.append("(....)>" + "\n");
			}

			if (isTrailerSelected)
			{
				messageModeBuffer.append(ELEMENT + " " + trailerElement + "");
				// The trailer line is last and carries no newline.
				messageModeBuffer.append("(....)>");
			}
		}
		return messageModeBuffer.toString();
	}

	/**
	 * Generates a string representing the structure of the batch mode DTD based
	 * on user entry in its panel
	 */
	String generateBatchModeText(boolean isSeparateBodyElement)
	{
		// Builds the batch layout preview; with root R, record C and no separate body the first
		// line is "<!ELEMENT R (C*)>", and adding header H and trailer T gives "<!ELEMENT R (H ,
		// C* , T)>".
		StringBuffer batchModeBuffer = new StringBuffer();
		batchModeBuffer.append(ELEMENT);
		NameInfo rootElement = batchModePanel.getRootElementName();
		batchModeBuffer.append(" " + rootElement + " (");

		NameInfo headerElement = null, trailerElement = null, bodyElementName = null, recordElementName = null;
		recordElementName = batchModePanel.getRecordElementName();
		boolean isHeaderSelected = batchModePanel.isHeaderSelected();
		boolean isTrailerSelected = batchModePanel.isTrailerSelected();

		if (isHeaderSelected)
		{
			headerElement = batchModePanel.getHeaderElementName();
			batchModeBuffer.append(headerElement + " , ");
		}

		// With a separate body B the root lists B once without "*", and B is declared as "(C*)",
		// so the repetition moves inside the body.
		if (isSeparateBodyElement)
		{
			bodyElementName = batchModePanel.getSeparateBodyElementName();
		}
		else
		{
			bodyElementName = batchModePanel.getRecordElementName();
		}
		batchModeBuffer.append(bodyElementName);
		if (!isSeparateBodyElement)
		{
			// Without a separate body the record itself repeats directly in the root.
			batchModeBuffer.append("*");
		}

		if (isTrailerSelected)
		{
			trailerElement = batchModePanel.getTrailerElementName();
			batchModeBuffer.append(" , " + trailerElement);
		}
		batchModeBuffer.append(")>" + "\n");

		batchModeBuffer.append(ELEMENT + " " + bodyElementName + " ");

		if (isSeparateBodyElement)
		{
			// For body B and record C this appends "(C*)>" and then "<!ELEMENT C(....)>".
			batchModeBuffer.append("(" + recordElementName + "*)>"
					+ "\n");
			batchModeBuffer.append(ELEMENT + " " + recordElementName + "(....)>"
					+ "\n");
		}
		else
		{
			batchModeBuffer.append("(" + "...." + ")>"
					+ "\n");
		}

		if (isHeaderSelected)
		{
			batchModeBuffer.append(ELEMENT + " " + headerElement + "");
			batchModeBuffer.append("(....)>" + "\n");
		}
		if (isTrailerSelected)
		{
			batchModeBuffer.append(ELEMENT + " " + trailerElement + "");
			// Like the message preview, the final trailer line ends without a newline.
			batchModeBuffer.append("(....)>");
		}

		return batchModeBuffer.toString();
	}

	public DTDPanel getDTDPanel()
	{
		return dtdPanel;
	}

	public SelectModesPanel getSelectModesPanel()
	{
		return selectModesPanel;
	}

	public BatchModePanel getBatchModePanel()
	{
		return batchModePanel;
	}

	public MessageModePanel getMessageModePanel()
	{
		return messageModePanel;
	}

	public FinishPanel getFinishPanel()
	{
		return finishPanel;
	}

    // Exposes the shared XSD parser, including whatever schema was last parsed.
    public XSDParser getXSDParser()
    {
        return xsdParser;
    }

    /*
	 * Used for testing the wizard outside of the designer.
	 */
	public static void main(String[] args)
	{
		// Builds options that point at a specified DTD file and opens the wizard with no parent,
		// cartridge directory or application, and with every XML feature enabled.
		DTDOptions dtdOptions = new DTDOptions();
		dtdOptions.setUseSpecifiedDTD(true);
		dtdOptions
				.setDTDName("C:\\XMLPluginWizard\\sampledtds\\ICSNewAccountsFile.dtd");
		// A null app skips the feature checks, so dtdPanel receives no support flags.
		XMLPluginWizard xmlPluginWizard = new XMLPluginWizard(null, dtdOptions, null, null, new FeatureSet(XMLFeature.values()));
		xmlPluginWizard.showDialog();
		xmlPluginWizard.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Ends the JVM with status 1 once showDialog returns.
		System.exit(1);
	}
}
