/*
 * Provides the Swing editor for a formula function definition, as two tabs ("General" and
 * "Implementation") that edit the same FormulaFunctionDef. Loading a definition syncs the info
 * panel, hands the definition to both panels and then restores the last selected tab from the UI
 * state manager. Every tab switch writes both panels back into the definition and saves the tab
 * index; switching to the implementation tab also reloads the code panel. The class also builds
 * the formula design context, optionally narrowing generic parameters from the invocation hint. It
 * sends find and select-location requests to whichever panel owns the location, and renders the
 * definition as a Java method signature string.
 */
package com.ixnodor.transform.design.ui.function;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.formula.functions.designer.AnyDesignerType;
import com.ixnodor.transform.design.formula.functions.designer.CartridgeFunction;
import com.ixnodor.transform.design.formula.functions.designer.TokenDesignerType;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.function.FunctionInvocation;
import com.ixnodor.transform.design.function.FunctionType;
import com.ixnodor.transform.design.ui.ComposerUISettings;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.SearchHelper;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.InputStream;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FormulaFunctionDefUI extends DesignElementUI implements FormulaDesignContextProvider {
	FormulaFunctionDef formulaFunctionDef = null;
	
	InfoPanel infoPanel = new InfoPanel(this);
	CodeImplPanel codeImplPanel = new CodeImplPanel(this);
	JTabbedPane tabbedPane = SmartTabbedPane.createSmall(ComposerUISettings.FORMAT_TAB_PLACEMENT);
	/**
	 * Static, so it is shared by every instance; when false, getFormulaDesignContext ignores the
	 * invocation hint and uses the declared parameters.
	 */
	public static boolean useHint = false;
	
    public FormulaFunctionDefUI() {
		SwingUtils.setViewPanelProperties(this);
		tabbedPane.addTab("General", infoPanel);
		tabbedPane.addTab("Implementation", codeImplPanel);
		setLayout(new BorderLayout());
		add(tabbedPane);

        // The panels are written back before the code panel is reloaded, so edits made on the tab
        // being left reach the definition first; index 1 is the implementation tab because it was
        // added second.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateDesignElement();
                if (tabbedPane.getSelectedIndex() == 1) {
                    setDesignElementCodePanelImpl();
                }
            }
        });
        
    }
                
    protected boolean supportsChangeDetection() { return true; }

    /**
     * restoreLocation runs last, after both panels hold the definition; if the restored index
     * differs from the current one, Swing fires the change listener, which writes the panels back
     * and saves the tab again.
     */
    protected void setDesignElement(IDesignElement designElement) {
        final FormulaFunctionDef formulaFunctionDef = (FormulaFunctionDef) designElement;
		infoPanel.sync(formulaFunctionDef);
        setDesignElementImpl(designElement);
        restoreLocation();
		
    }
    
    private void setDesignElementImpl(IDesignElement designElement) {
		formulaFunctionDef = (FormulaFunctionDef) designElement;
		setReadOnly(isReadOnly());
		infoPanel.setDesignElement(formulaFunctionDef);
		codeImplPanel.setDesignElement(formulaFunctionDef);
		showHideCodePanel();
        updateEditComponentExecutable();
    }

    /**
     * The code panel is reloaded with modifications disabled, and the caller's earlier state is
     * put back afterwards.
     */
    private void setDesignElementCodePanelImpl() {
        boolean prevState = enableModifications(false);
        codeImplPanel.setDesignElement(formulaFunctionDef);
        showHideCodePanel();
        updateEditComponentExecutable();
        enableModifications(prevState);
    }
    
    /**
     * Focus goes only to the selected panel; if the selected tab is neither known panel, nothing
     * is focused.
     */
    public void focusComponent() {
        int selIndx = tabbedPane.getSelectedIndex();
        Component selComp = tabbedPane.getSelectedComponent();
        if (selComp == codeImplPanel) {
        	codeImplPanel.focusComponent();
        } else if (selComp == infoPanel) {
        	infoPanel.focusComponent();
		}
    }

    /**
     * Always returns true; the info panel is written before the code panel, then the current tab
     * is saved.
     */
    public boolean updateDesignElement() {
    	infoPanel.updateDesignElement();
		codeImplPanel.updateDesignElement();
        saveLocation();
        return true;
    }
    
    private void showHideCodePanel() {
		codeImplPanel.showHideCodePanel();
    }

    /**
     * The tab index is stored per definition under the key "TabSelection" and only when a context
     * exists; any exception is swallowed, so a failed save never interrupts editing.
     */
    public void saveLocation() {
        try {
            if(getContext() != null)
            	{
                
    			getUIStateManager().setUIState(formulaFunctionDef, "TabSelection", Wrapper.box(tabbedPane.getSelectedIndex()));
    		}
        } catch (final Exception e) {
        }
    }

    /**
     * A stored index that is out of range makes setSelectedIndex throw IndexOutOfBoundsException;
     * that is swallowed here, like a bad cast, and the current tab is kept.
     */
    public void restoreLocation() {
        try {
            Integer tab = (Integer) getUIStateManager().getUIState(formulaFunctionDef, "TabSelection");
            if (tab != null)
                tabbedPane.setSelectedIndex(tab.intValue());
			
        } catch (final Exception e) {
        }
    }
    
    public String getDescriptiveTitle() {
    	if ( formulaFunctionDef != null) {
    		String name = formulaFunctionDef.getName();
    		// For a function named "sum" this gives "Function  - [sum]", with two spaces before
    		// the dash.
    		return new StringBuilder("Function  - [").append(name).append("]").toString();
    	}
    	return super.getDescriptiveTitle();
    }

	private void setReadOnly(boolean readOnly) {
		infoPanel.setReadOnly(readOnly);
		codeImplPanel.setReadOnly(readOnly);
	}

	public String toTypeName(DesignerType typeName) {
		return typeName.toString();
	}
	/**
	 * Without a hint, or with useHint off, the declared parameters go to the context unchanged.
	 * Otherwise it works on clones of both parameter lists. If their counts match, each parameter
	 * with a generic declared type is replaced at its position by the hint's field. A hint field
	 * typed AnyDesignerType whose concrete type is a DataFormat or DataFieldSection is first
	 * wrapped in a section named after the declared parameter. Any other concrete type hits the
	 * break, and the remaining parameters keep their declared form.
	 */
	public FormulaDesignContext getFormulaDesignContext() {
	 	FunctionDef.ParametersDataFormat parameters = formulaFunctionDef.getParameters();
	 	FunctionInvocation invocation = formulaFunctionDef.getInvocationHint();
	 	if(invocation!=null && useHint){
	 		FunctionDef.ParametersDataFormat invocationParams = (FunctionDef.ParametersDataFormat)invocation.getParameters().clone();
	 		FunctionDef.ParametersDataFormat newParameters =  (FunctionDef.ParametersDataFormat)parameters.clone();
		 		// Example: declared (a: generic, b: string) and hint (a: Any over format F, b:
		 		// string) give (a: wrapper section over F, b: string); b is kept because it is not
		 		// generic. If the counts differ, the unchanged clone is used.
		 		if (invocationParams.getFieldCount() == newParameters.getFieldCount()) {
			 		for (int i=0;i< newParameters.getFieldCount();i++)
			 		{	
					 	// use invocationHint only for generic types.
			 			final DataField field = newParameters.getField(i);
			 			DesignerType type = field.getType();
			 			if(FormulaFunctionDef.isGenericType(type)){
							DataField invocationField = invocationParams.getField(i);
							if(invocationField.getType() instanceof AnyDesignerType)
							{
								AnyDesignerType anyDesignerType = (AnyDesignerType)invocationField.getType();
								Object concreteType = anyDesignerType.getConcreteType();
								if(concreteType instanceof DataFormat || concreteType instanceof DataFieldSection ){
									DataFormat dataFormat;
									// A bare DataFormat counts as non-repeating; a section keeps
									// its own repeating flag.
									boolean nonRepeatingMessage =  true;
									if(concreteType instanceof DataFormat){
										dataFormat = (DataFormat)concreteType;
									}
									else {
										final DataFieldSection dataFieldSection = (DataFieldSection)concreteType;
										dataFormat = dataFieldSection.getSectionFormat();
										nonRepeatingMessage = dataFieldSection.isNonRepeatingMessage();
									}
									WrapperDataFieldSection wrapperSection = new WrapperDataFieldSection(field.getName(),dataFormat);
									wrapperSection.setNonRepeatingMessage(nonRepeatingMessage);
									invocationField = wrapperSection;
								}
								else
								break;
							}
							// replace the field at the same position
							newParameters.removeField(field);
							// The field is re-added at index i, so the parameter order stays the
							// same as the declaration.
							newParameters.addField(invocationField, i);
			 			}
			 	}
		 		}
		 		parameters = newParameters;
	 	}
		return new FormulaDesignContext(formulaFunctionDef, parameters);

  	}
	
	/**
	 * A section named after the parameter that shows the given data format, set through
	 * setSectionFormatFaked rather than owning a format of its own.
	 */
	public static class WrapperDataFieldSection extends DataFieldSection {
		public WrapperDataFieldSection(String name, DataFormat df) {
			super(name);
			this.setSectionFormatFaked(df);
		}
	}
	public boolean selectLocation(Object location, String property) {
		// Both properties are shown on the General tab, so selecting that tab is enough.
		if ("Function Name".equals(property) || "Category".equals(property))
		{
	        tabbedPane.setSelectedComponent(infoPanel);
			return true;
		}
		if (location instanceof String) {
			String locationStr = (String) location;
			//try line number.
			if (formulaFunctionDef.getFunctionType() == FunctionType.Formula)
			{
				// For formula functions a numeric string is a 1-based line number, while the code
				// panel counts from 0: "12" selects index 11. Text that is not a number falls
				// through to the steps below.
				String lineStr = (String) location;
				try {
					int line = Integer.parseInt(lineStr);
					if (codeImplPanel.selectLine(line -1)) {
				        tabbedPane.setSelectedComponent(codeImplPanel);
						return true;
					}
				} catch (NumberFormatException ex) {
					//ignore, not line.
				}
			}
			if (formulaFunctionDef.getFunctionType() == FunctionType.Mapping)
			{
				if (codeImplPanel.selectLocation(location, property)) {
			        tabbedPane.setSelectedComponent(codeImplPanel);
					return true;
				}
			}
			// A string not consumed above is resolved first through the parameter format, then,
			// for mapping functions, through the mapping panel. If both fail it stays a String and
			// the method returns false.
			Object locationFromString = infoPanel.functionParametersPanel.getDataFormat().getLocationFromString(locationStr);
			if (locationFromString != null) {
				location = locationFromString;
			} else
			{
				if (formulaFunctionDef.getFunctionType() == FunctionType.Mapping)
				{
					locationFromString = codeImplPanel.getLocationFromString(locationStr);
					if (locationFromString != null) {
						location = locationFromString;
					}
				}				
			}
		}
		if (location instanceof DataField) {
			// The parameter table is tried first; for mapping functions, a failure there falls
			// back to the mapping panel.
			boolean success = infoPanel.functionParametersPanel.selectTopLevelLocation(location, property);
			if (!success &&  formulaFunctionDef.getFunctionType() == FunctionType.Mapping) {
				if (codeImplPanel.selectLocation(location, property)) {
			        tabbedPane.setSelectedComponent(codeImplPanel);
					return true;			
				}					
			}
			return success;
		}
		return false;
	}	
	/**
	 * Mirrors selectLocation: a 0-based formula line of 4 becomes "5"; a negative line falls back
	 * to the superclass. For mapping functions the mapping panel's location is returned, even if
	 * it is null.
	 */
	public Object getCurrentLocation() {
		if (tabbedPane.getSelectedComponent() == codeImplPanel) {
			if (formulaFunctionDef.getFunctionType() == FunctionType.Formula) {
				int line = codeImplPanel.getCurrentLine();
				if (line >= 0) return Integer.toString(line + 1);
			} else if  (formulaFunctionDef.getFunctionType() == FunctionType.Mapping) {
				Object currentLocation = codeImplPanel.getMappingPanel().getCurrentLocation();
				return currentLocation;
			}
		}
		return super.getCurrentLocation();
	}

	void updateEditComponentExecutable() {
		// The signature is refreshed only while the info panel is visible; formula syntax support
		// follows whether the definition's type is known.
		if (infoPanel.isVisible()) {
			codeImplPanel.signatureChanged();
		}
		FormulaEditorHelper.enableFormulaSyntaxSupport(codeImplPanel.codePanel.codeTextArea, formulaFunctionDef.isTypeKnown());
	}
	public static final String FUNCTION_DEF_SEARCH_XML = "FunctionDefSearch.xml";
	public InputStream getFindXML() {
		// Resolved relative to this class's package; getResourceAsStream returns null if the
		// resource is absent.
		return FormulaFunctionDefUI.class.getResourceAsStream(FUNCTION_DEF_SEARCH_XML);
	}

	public boolean find(FindProperties propertiesMap) {
		// Only the first match counts: the editor's own fields are searched before the code panel.
		if (SearchHelper.find(this, propertiesMap)) return true;
		if (codeImplPanel.find(propertiesMap))	return true;
			
		return false;
	}
	/**
	 * Produces "public static <return> <name>(<type> <p>, ...) throws TransformException {"
	 * followed by a newline. Token-typed parameters are skipped, and the first flag keeps a comma
	 * from leading the list: (a, token t, b) renders as "(Ta a', Tb b')".
	 */
	static String prepareMethodSignature(FormulaFunctionDef invocation) {
		StringBuffer methodSign = new StringBuffer();
		String langRetType = FormulaFunctionDefUI.getReturnStr(invocation);
		methodSign.append("public static ");
		methodSign.append(langRetType);
		methodSign.append(" ");
		methodSign.append(invocation.getName());
		methodSign.append("(");

		FunctionDef.ParametersDataFormat  params = invocation.getParameters();
		boolean first = true;
		for (int i = 0; i < params.getFieldCount(); ++i) {
			DataField param = params.getField(i);
			final DesignerType paramType = param.getType();
			if (paramType instanceof TokenDesignerType) continue;
			if (!first) {
				methodSign.append(", ");
			}
			first = false;
			String langParamType = FormulaFunctionDefUI.getLanguageTypeName(param);
			methodSign.append(langParamType);
			methodSign.append(" ");
			methodSign.append(CartridgeFunction.getParameterLanguageName(param));
			
        }        
		methodSign.append(") throws TransformException {");
		methodSign.append("\n");
		return methodSign.toString();
		
	}

	private static String getReturnStr(FormulaFunctionDef invocation) {
		return getJavaLanguageTypeName(invocation.getFunctionReturnType(), invocation.isReturnOptional());
	}

	/**
	 * A section becomes DataObject when it is non-repeating and DataObjectSection otherwise,
	 * without regard to optionality; any other field is mapped from its type and optional flag.
	 */
	private static String getLanguageTypeName(DataField dataField) {
    	if (dataField instanceof DataFieldSection) {
			DataFieldSection dataFieldSection = (DataFieldSection) dataField;
			String langRetType;
			if (dataFieldSection.isNonRepeatingMessage()) {
				langRetType = "DataObject";
			} else {
				langRetType = "DataObjectSection";
			}
			return langRetType;
        }
    	return getJavaLanguageTypeName(dataField.getType(), dataField.isOptional());
    }

	/**
	 * When a type has no language mapping, an empty string is returned instead of null, so the
	 * caller can append it directly.
	 */
	private static String getJavaLanguageTypeName(DesignerType returnType, boolean nullable) {
		String languageType = FormulaFunctionDef.getLanguageType(returnType, nullable);
		if (languageType != null) return languageType;
		return "";
    }
	
	
}
