/*
 * Provides the Swing editor for a universal fields format, with a field table panel and a
 * properties panel that switches between field, section and empty views. Selecting a row in the
 * fields panel reaches the listener set up in the constructor, which loads the properties panel
 * through setSelectedField. Toolbar actions open the format options dialog and run the dictionary
 * operations: add a dictionary field, replace dictionary-marked fields with dictionary copies, and
 * save the message as a dictionary. For COBOL imports, copybook settings are gathered in a dialog
 * and written into the serialization context. The readOnly flag and the feature set are shared by
 * the outer class and its inner panels.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.AbstractFieldDictionary;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.FieldDictionary;
import com.ixnodor.transform.design.FieldDictionaryInfo;
import com.ixnodor.transform.design.FieldSubDictionary;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.universal.CCBSettings;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalField;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class UniversalFieldsFormatUI extends FieldsFormatUI {

    UniversalParserPanel parsingRulesPanel = new UniversalParserPanel();
    UniversalFieldsFormat universalFieldsFormat;
    
    boolean readOnly = false;
    ExtendedAction formatPropertiesAction;
    
    /**
     * Holds every UniversalFeature value, so an editor with no design element yet treats all
     * features as on.
     */
    private static FeatureSet DEFAULT_FEATURES = new FeatureSet(UniversalFeature.values());

    /**
     * Replaced by the format's own feature set in setDesignElement and pushed from there into the
     * field and section property panels.
     */
    private FeatureSet universalFeatures = DEFAULT_FEATURES;
    

	public UniversalFieldsFormatUI() {
		super(new UniversalFieldsFormatPanel());
		setPropertiesPanel(parsingRulesPanel);
		
        formatPropertiesAction = new ExtendedAction("Format Options", getImageIcon("/images/properties.gif"), null, getImageIcon("/images/properties.gif")) {
        	{
        		setHelpId("Universal Format Options");
        	}
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			onFormatOptions();
    		}
        };
        
        // Casts the selected data format panel to UniversalDataFormatUIPanel, so it needs that
        // panel type to be selected.
        ExtendedAction addDictionaryFieldAction = new ExtendedAction("Add Dictionary Field", getImageIcon("/images/importtemplate.gif"), null, getImageIcon("/images/importtemplate.gif")) {
        	{
        		setHelpId("Add Dictionary Field");
        	}
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			UniversalDataFormatUIPanel selectedDataFormatUIPanel = (UniversalDataFormatUIPanel) getSelectedDataFormatUIPanel();
    			selectedDataFormatUIPanel.onAddDictionaryField();
    		}
        };

        ExtendedAction syncDictionaryAction = new ExtendedAction("Synchronize with Dictionary", getImageIcon("/images/dictionary.png"), null, getImageIcon("/images/dictionary.png")) {
        	{
        		setHelpId("Synchronize with Dictionary");
        	}
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			syncWithDictionary();
    		}
        };

        ExtendedAction exportAsDictionaryAction = new ExtendedAction("Export Message as Dictionary", getImageIcon("/images/dictionary.png"), null, getImageIcon("/images/dictionary.png")) {
        	{
        		setHelpId("Export Message as Dictionary");
        	}
    		@Override
    		public void actionPerformed(ActionEvent e) {
    			exportAsDictionary();
    		}
        };

        List dictActions = Arrays.asList(new Action[]{addDictionaryFieldAction, syncDictionaryAction, exportAsDictionaryAction});        
        
        // A plain click on the Dictionary button runs the add-field action, and the three
        // dictionary actions are attached as its sub-actions.
        dictAction = new ExtendedAction("Dictionary", getImageIcon("/images/dictionary.png"), null, getImageIcon("/images/dictionary.png")){
			@Override
			public void actionPerformed(ActionEvent event) {
				addDictionaryFieldAction.actionPerformed(event);
			}
        };
        dictAction.setActions(dictActions);
        
        inputFieldsFormatPanel.addToolBarAction(formatPropertiesAction);
        inputFieldsFormatPanel.addToolBarAction(dictAction);
        
        // Every field may be modified and moved, but filler fields may not have their type edited.
        inputFieldsFormatPanel.setFieldSelectionListener(new AbstractFieldSelectionListener(){

			public void fieldSelectionChanged(
							DataField fld,
							DataFormat fieldDataFormat) {
				setSelectedField(fld);
			}

			public void fieldTypeChanged(
							DataField fld,
							DataFormat fieldDataFormat) {
				onFieldTypeChanged(fld);
			}

			public boolean canModify(DataField fld) {
				return true;
			}

			public boolean canMoveLeft(DataField fld) {
				return true;
			}

			public boolean canMoveRight(DataField fld) {
				return true;
			}

			public boolean canEditType(DataField fld) {
				if (fld instanceof UniversalFillerField){
					return false;
				}
				return true;
			}
        });
        // Starts with nothing selected, so the properties area shows the empty panel.
        setSelectedField(null);
	}

    /**
     * enableModifications(false) returns the prior state while the rules panel is repopulated, and
     * the finally block restores it so an exception cannot leave modifications switched off.
     */
    private void setSelectedField(DataField fld) {
    	boolean prevState = enableModifications(false);
    	try {
            parsingRulesPanel.setSelectedField(fld);
		} finally {
			enableModifications(prevState);
		}
    }
    
    ExtendedAction dictAction;
    
	public static final String SEARCH_XML = "UniversalSearch.xml";    

	/**
	 * Finds the message catalog for the format's standard and saves the whole format as that
	 * catalog's field dictionary. The context must be a CartridgeSerializationContext and the
	 * dictionary an AbstractFieldDictionary, or the casts fail. A SerialException is only printed.
	 */
	void exportAsDictionary(){
		DesignUIContext uiContext = getContext();
		SerializationContext cxt = uiContext.createSerializationContext();
		
		CartridgeDesigner cartridgeDesigner;
		try {
			cartridgeDesigner = ((CartridgeSerializationContext) cxt).getCartridgeDesigner();
			IMessageCatalog catalog = cartridgeDesigner.getMessageCatalog(universalFieldsFormat.getMessage().getStandard());
			FieldDictionary fieldDictionary = catalog.getFieldDictionary();
			AbstractFieldDictionary abstractFieldDictionary =  (AbstractFieldDictionary) fieldDictionary;
			abstractFieldDictionary.saveAsFieldDictionary(universalFieldsFormat, cxt);
		} catch (SerialException e1) {
			e1.printStackTrace();
		}
				
	}
	
    void syncWithDictionary(){
    	// Goes on only when the confirm dialog returns OK_OPTION, so No, Cancel or closing the
    	// dialog leaves the format as it is.
    	if (JOptionPane.showConfirmDialog(this, "Are you sure you want to make the fields in this message as the dictionary? Existing dictionary, if any, would be replaced by the fields defined here.") != JOptionPane.OK_OPTION){
    		return;
    	}
    	MessageFormat messageFormat = (MessageFormat) universalFieldsFormat.getMessage();
    	DesignUIContext uiContext = getContext();
    	SerializationContext cxt = uiContext.createSerializationContext();
    	IMessageCatalog messageCatalog = UniversalDataFormatUIPanel.getMessageCatalog(messageFormat, cxt);
    	FieldDictionary fieldDictionary = messageCatalog.getFieldDictionary();
    	try {
			// The sub-dictionary is keyed by the message's standard group and version, each passed
			// through fixEmpty, plus "default". When it is null nothing changes and no
			// modification event fires.
			FieldSubDictionary subDictionary = fieldDictionary.getFieldDictionary(new FieldDictionaryInfo(StringUtils.fixEmpty(messageFormat.getStandardGroup()), StringUtils.fixEmpty(messageFormat.getStandardVersion()), "default"), cxt);
			if (subDictionary != null){
				// Clears the selection before fields are swapped, so no selected row refers to a
				// field that is about to be replaced.
				inputFieldsFormatPanel.clearSelection();
				List syncedFields = new ArrayList();
		    	syncWithDictionary(universalFieldsFormat.getDataFormat(), subDictionary, syncedFields);
		    	inputFieldsFormatPanel.getSelectedDataFormatUIPanel().refreshTable();
		    	fireDesignElementModified();
			}
		} catch (SerialException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Walks the fields in place and recurses into sections. Each field must be a UniversalField. A
     * field marked as a dictionary field whose name matches entries in the sub-dictionary is
     * replaced by a clone of the first match. That clone keeps the old field's optional flag and,
     * for sections, its occurrence bounds. Each replacement is added to syncedFields.
     */
    private void syncWithDictionary(DataFormat dataFormat, FieldSubDictionary subDictionary, List syncedFields){
    	for (int i =0; i< dataFormat.getFieldCount(); i++){
    		DataField field = dataFormat.getField(i);
    		UniversalField fld = (UniversalField) field;
			boolean dictField = fld.isDictionaryField();
			if (dictField){
        		List fieldsByName = subDictionary.getFieldsByName(field.getName());
        		// An empty match list clears dictField, so an unmatched section is still searched
        		// below.
        		dictField = fieldsByName.size()>0;
        		if (dictField){
        			DataField matchField = (DataField) fieldsByName.get(0);
        			matchField = (DataField) matchField.clone();
    				// Inserting at i moves the old field to i+1, which removeField(i+1) then
    				// drops. For fields [A, B] with A matched, A' is inserted giving [A', A, B],
    				// and after the removal it is [A', B], so the count is unchanged.
    				dataFormat.addField(matchField, i);
    				UniversalField universalField = (UniversalField)matchField;
    				universalField.setDictionaryField(true);
					matchField.setOptional(field.isOptional());
    				// Occurrence bounds are copied only when the clone is a section; for plain
    				// fields only the optional flag carries over.
    				if (matchField instanceof DataFieldSection){
    					((DataFieldSection) matchField).setMaxOccurs(field.getMaxOccurs());
    					((DataFieldSection) matchField).setMinOccurs(field.getMinOccurs());
    				}
    				dataFormat.removeField(i+1);
    				syncedFields.add(matchField);
    				// A replaced section is not recursed into, so its contents come wholly from
    				// the dictionary.
    				continue;
        		}
			}
			// Sections that are not replaced are searched, so dictionary fields nested at any
			// depth are synchronized.
			if (!dictField && fld instanceof DataFieldSection){
				DataFieldSection dataFieldSection = (DataFieldSection)fld;
				syncWithDictionary(dataFieldSection.getSectionFormat(), subDictionary, syncedFields);
			}
    	}
    }
    
    public boolean updateSerializationContextForImport(IDesignElement selElm, String type, SerializationContext cxt) {
    	// Only COBOL types prompt for copybook settings, and cancelling that dialog returns false.
    	// Every other type returns true and leaves the context untouched.
    	if (UniversalFieldsFormat.isCOBOLType(type)){
        	if(!showCCBImportSettings(selElm, null, false, cxt, this)){
        		return false;
        	}
    	}
    	return true;
	}
	
	/**
	 * A null ccbSettings is replaced by a new CCBSettings before the dialog is built. The context
	 * is filled only when the dialog is accepted, and the return value reports whether it was.
	 */
	protected static boolean showCCBImportSettings(IDesignElement selElm, CCBSettings ccbSettings, boolean getFile, SerializationContext cxt, Component parent){
		if (ccbSettings == null){
			ccbSettings = new CCBSettings();
		}
		CCBImportPanel panel = new CCBImportPanel(selElm, ccbSettings, getFile);
		if(panel.showDialog(parent, "COBOL Copybook Import Settings")){
			fillContext(ccbSettings, cxt);
			return true;
		}
		return false;
	}

	/**
	 * Margins are stored as strings and the redefines option by its name. The replacement map is
	 * stored only when it has entries, so an empty map leaves no cbl.replacement value in the
	 * context.
	 */
	private static void fillContext(CCBSettings ccbSettings, SerializationContext cxt) {
		cxt.setProperty("cbl.column.start", Wrapper.toString(ccbSettings.getMarginStart()));
		cxt.setProperty("cbl.column.end", Wrapper.toString(ccbSettings.getMarginEnd()));
		cxt.setProperty("cbl.redefines", ccbSettings.getRedefines().getName());
		Map replacements = ccbSettings.getReplacements();
		if (replacements.size() >0){
			cxt.setValue("cbl.replacement", replacements);
		}
	}
    
    public IndentCellRenderer createNameCellRenderer(DataFormat df) {
        return new UniversalIndentCellRenderer();
    }
    
    /**
     * Whether the UI supports detection of changes in the data format.
     */
    protected boolean supportsChangeDetection(){
    	return true;
    }
    
    @Override
    protected void setDesignElement(IDesignElement designElement) {
        // The feature set must be read before parsingRulesPanel.setDesignElement, which copies
        // universalFeatures into the property panels. The Dictionary action's enabled state is set
        // from the set held before that read.
        super.setDesignElement(designElement);
        universalFieldsFormat = (UniversalFieldsFormat) designElement;
        dictAction.setEnabled(universalFeatures.contains(UniversalFeature.Dictionary));
        // Copies the inherited read-only state into this class and the fields panel, so later
        // selections and the options dialog follow it.
        setReadOnly(isReadOnly());
        universalFeatures = universalFieldsFormat.getFeatures();
        parsingRulesPanel.setDesignElement(designElement);
        inputFieldsFormatPanel.setDesignElement(designElement, getContext());
        formatPropertiesAction.setEnabled(true);
    }

    public boolean updateDesignElement() {
    	// The result comes only from the rules panel, whose updateDesignElement saves the open
    	// rule and returns true. This runs after the superclass and the fields panel have been
    	// updated.
    	super.updateDesignElement();
        inputFieldsFormatPanel.updateDesignElement();
        return parsingRulesPanel.updateDesignElement();
        
    }
    
    private void setReadOnly(boolean readOnly){
    	this.readOnly = readOnly;
    	inputFieldsFormatPanel.setReadOnly(readOnly);
    }

    @Override
    public Insets getInsets() {
        return DEFAULT_INSETS;
    }

    public InputStream getFindXML() {
        // The name has no leading slash, so the resource is looked up in this class's package.
        return UniversalFieldsFormatUI.class.getResourceAsStream(SEARCH_XML);
    }

    public boolean find(FindProperties findProperties) {
        DataFormatUIPanel selectedPanel = inputFieldsFormatPanel.getSelectedDataFormatUIPanel();
        return selectedPanel.find(findProperties);
    }

    /**
     * Returns false with no format set or when the dialog is not accepted. On acceptance it fires
     * a modification event and passes changeProperty a Runnable that swaps in the dialog's updated
     * format. With a standard named S the dialog title reads "S Format Options".
     */
    public boolean onFormatOptions(){
    	if (universalFieldsFormat != null){
    		String standard = universalFieldsFormat.getMessage().getStandard();
    		final UniversalFormatOptionsDialog dlg = new UniversalFormatOptionsDialog(getFrame(), standard + " Format Options" , universalFieldsFormat);
    		dlg.setReadOnly(readOnly);
    		dlg.setSize(720, 620);
    		if (dlg.showDialog()){
    			fireDesignElementModified();
    			changeProperty(new Runnable(){
					public void run() {
						universalFieldsFormat = dlg.getUpdatedUniversalFieldsFormat();
					}            		
            	});
    			return true;
    		}
    	}
    	return false;
    }

    private void onFieldTypeChanged(DataField fld){
    	// keep the field's encoding options across the type change, switching encoding if required
    	UniversalDataField universalDataField = (UniversalDataField)fld;
    	
    	// Encoding is adjusted only when the field's encoding no longer suits its new type, but
    	// the selection is reloaded either way.
    	if (!universalDataField.isValidEncoding()){
	    	// The old option is kept so its settings can be copied onto the option created for the
	    	// new type.
	    	EncodingOption oldEncodingOption = universalDataField.getEncodingOption();
	    	EncodingType oldEncodingType = universalDataField.getEncoding();
	    	
	    	if (!isAllowedEncoding(fld, oldEncodingType)){
	    		// if encoding is not compatible with the new type
	    		universalDataField.resetToDefaultEncoding();
	    	}
	    	
	    	universalDataField.initializeEncodingOption();
	    	EncodingOption newFieldOption = universalDataField.getEncodingOption();
	    	
	    	DesignerType type = universalDataField.getType();
	    	// Copies the old option's settings into the new one, using the field's new type.
	    	newFieldOption.copyFrom(oldEncodingOption, type);    	
    	}
    	setSelectedField(fld);
    }

	private boolean isAllowedEncoding(DataField fld, EncodingType encodingType) {
		return EncodingOption.isValidEncodingForType(fld.getType(), encodingType);
	}
    
    /**
     * Shows one of three panels in the CENTER slot: field properties, section properties, or the
     * empty panel when nothing is selected.
     */
    class UniversalParserPanel extends JPanel {
        FieldPropertiesPanel fieldPropertiesPanel;
        SectionPropertiesPanel sectionPropertiesPanel;
        UniversalEmptyPanel universalEmptyPanel;

    	UniversalParserPanel() {
            fieldPropertiesPanel = new FieldPropertiesPanel(UniversalFieldsFormatUI.this);
            sectionPropertiesPanel = new SectionPropertiesPanel(UniversalFieldsFormatUI.this);
            universalEmptyPanel = new UniversalEmptyPanel();
            setOpaque(false);
            setLayout(new BorderLayout(8,0));
            add(fieldPropertiesPanel, BorderLayout.CENTER);
    	}
    	
    	/**
    	 * Clears the selection first, which saves any open rule, then hands the current feature
    	 * set to both property panels.
    	 */
    	void setDesignElement(IDesignElement designElement) {
    		setSelectedField(null);
    		fieldPropertiesPanel.setFeatures(universalFeatures);
    		sectionPropertiesPanel.setFeatures(universalFeatures);
    	}
    	
    	public java.awt.Dimension getPreferredSize() {
    		Dimension preferredSize = super.getPreferredSize();
			return preferredSize;
    	}

        /**
         * At most one of fld and section is non-null, and saveRule writes back through whichever
         * is set.
         */
        private UniversalDataField fld;
        private UniversalDataSection section;

    	void setSelectedField(DataField fldset){
    		// Saves the previous selection's edits before fld and section are overwritten, or they
    		// would be lost.
    		saveRule();
    		if (fldset != null){
    			if (fldset instanceof DataFieldSection){
    				section = (UniversalDataSection)fldset;
    				fld = null;
    				// An editable state is set before the field loads and a read-only state after
    				// it, so when readOnly is set the lock is the last thing the panel receives.
    				if (!readOnly){
    					sectionPropertiesPanel.setReadOnly(readOnly);
    				}
    				sectionPropertiesPanel.setSelectedField(section);
    				if (readOnly){
    					sectionPropertiesPanel.setReadOnly(readOnly);
    				}
    				// Removes both other panels before adding this one, so only one view holds the
    				// CENTER slot.
    				remove(fieldPropertiesPanel);
    				remove(universalEmptyPanel);
    				add(sectionPropertiesPanel, BorderLayout.CENTER);
    			}else{
    				fld = (UniversalDataField)fldset;
    				section = null;
    				if (!readOnly){
    					fieldPropertiesPanel.setReadOnly(readOnly);
    				}
    				fieldPropertiesPanel.setSelectedField(fld);
    				if (readOnly){
    					fieldPropertiesPanel.setReadOnly(readOnly);
    				}
    				remove(sectionPropertiesPanel);
    				remove(universalEmptyPanel);
    				add(fieldPropertiesPanel, BorderLayout.CENTER);
    			}
    		}else{
				remove(fieldPropertiesPanel);
				remove(sectionPropertiesPanel);
				add(universalEmptyPanel, BorderLayout.CENTER);
				fld = null;
				section = null;
    		}
    		// The child panel was swapped, so the layout is recomputed and the area repainted.
    		revalidate();
    		invalidate();
    		repaint();
    	}
    	
        void saveRule() {
        	if (fld != null) {
        		fieldPropertiesPanel.saveRule();
        	} else if (section != null){
        		sectionPropertiesPanel.saveRule();
        	}
        }
        
        public boolean updateDesignElement(){
        	saveRule();
        	return true;
        }
        
        public void clearDesignElement() {
            fieldPropertiesPanel.clearDesignElement();
        }
    }

    /**
     * Placeholder rule panel for an empty selection; it stores the given field and returns it
     * unchanged on update.
     */
    class UniversalEmptyPanel extends RulePanel{
    	protected DataField fld;
    	
    	UniversalEmptyPanel(){
    		setOpaque(false);
    		setPreferredSize(new Dimension(200, 60));
    	}
    	
    	public void setDataField0(DataField fldset){
    		fld = fldset;
    	}
    	
    	public DataField updateDataField0(){
    		return fld;
    	}
    }
}
