/*
 * A designer panel for universal data formats that adds toolbar and popup actions for fillers,
 * Choice and All sections, dictionary fields, and importing or exporting templates. Each insert
 * goes after the selected field, into that field's parent format, or into the panel's top-level
 * format with index -1 when nothing is selected. setDesignElement reads the feature set of the
 * element's parent UniversalFieldsFormat and uses it to show or hide each action, with read-only
 * mode also disabling them. Templates are XML files kept in a "universal/template" folder under
 * the designer config directory.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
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
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FieldDictionaryPanel;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalField;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.serial.xml.UniversalFieldsFormatXML;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class UniversalDataFormatUIPanel extends DataFormatUIPanel {
    
    ExtendedAction addFillerAction;
    ExtendedAction addChoiceAction;
    ExtendedAction addAllAction;
    private ExtendedAction addTemplateAction;
    private ExtendedAction exportTemplateAction;


    public UniversalDataFormatUIPanel(boolean showHiddenColumn, boolean showEnabledColumn) {
        super(showHiddenColumn, showEnabledColumn);
        setDefaultNameRenderer(new UniversalIndentCellRenderer());
    }

    /**
     * Toolbar slots are fixed by index: filler at 1, null at 2, then addIndex counts up from 4, so
     * choice goes at 4, all at 5, null at 6, add template at 7, export at 8 and null at 9.
     */
    protected void addRemoveActions() {
        addFillerAction = new ExtendedAction("Add Filler", getImageIcon("/images/addfiller.png"),
                null, getImageIcon("/images/addfiller.png")) {
            {
                // Instance initializer of the anonymous action, so the help id is set when the
                // action is constructed.
                setHelpId("Adding Fillers and specifying properties");
            }

            public void actionPerformed(ActionEvent e) {
                onAddFiller();
            }
        };
        addToolBarAction(addFillerAction, 1);
        
        
        addChoiceAction = new ExtendedAction("Add Choice", getImageIcon("/images/addchoice.gif"),
                null, getImageIcon("/images/addchoice.png")) {
            {
                setHelpId("Adding a Choice type Section and specifying properties");
            }

            public void actionPerformed(ActionEvent e) {
                onAddChoice();
            }
        };
        
        addToolBarAction(null, 2);
        int addIndex = 4;
        addToolBarAction(addChoiceAction, addIndex++);
        
		addAllAction = new ExtendedAction("Add All (unordered section)",
				getImageIcon("/images/addall.png"), null,
				getImageIcon("/images/addall.png")) {
			{
				setHelpId("Adding an All type Section and specifying properties");
			}

			public void actionPerformed(ActionEvent e) {
				onAddAll();
			}
		};
		addToolBarAction(addAllAction, addIndex++);
        addTemplateAction = new ExtendedAction("Add Template",
                getImageIcon("/images/importtemplate.gif"), null,
                getImageIcon("/images/importtemplate.gif")) {
            {
                setHelpId("Add Template");
            }

            public void actionPerformed(ActionEvent e) {
                onAddTemplate();
            }
        };
        addToolBarAction(null, addIndex++);
        addToolBarAction(addTemplateAction, addIndex++);
        exportTemplateAction = new ExtendedAction("Save Selection As Template",
                getImageIcon("/images/exporttemplate.gif"), null,
                getImageIcon("/images/exporttemplate.gif")) {
            {
                setHelpId("Save As Template");
            }

            public void actionPerformed(ActionEvent e) {
                onExportTemplate();
            }
        };
        addToolBarAction(exportTemplateAction, addIndex++);
        addToolBarAction(null, addIndex++);
        // The inherited section action is renamed, because in this panel it creates Sequence
        // sections, alongside the Choice and All actions.
        addSectionAction.setName("Add Sequence");
        addSectionAction.setHelpId("Adding a Sequence type section and specifying properties");
        addAction.setHelpId("Adding Fields and specifying properties");
        ImageIcon imageIcon = getImageIcon("/images/add.gif");
        // The popup "Add" menu has six entries, with a null placed between the field actions and
        // the section actions.
        addContextPopupMenuActions("Add", imageIcon, Arrays.asList(new Action[]{addAction, addFillerAction, null, addSectionAction, addChoiceAction, addAllAction}));
    }

    
    /**
     * Lets the user pick one or more fields from the field dictionary that matches the message
     * format's standard group and version. The chosen fields are cloned, marked as dictionary
     * fields and inserted after the selection. If no sub-dictionary matches, it shows the
     * dictionaries that are available.
     */
    public void onAddDictionaryField() {
        DataFormat dataFormat = getDataFormat();
        // The MessageFormat is taken to be the grandparent of the root format's parent; the cast
        // fails for any other structure.
        MessageFormat messageFormat = (MessageFormat) dataFormat.getRootFormat().getParent().getParent();
        DesignUIContext uiContext = getContext();
        SerializationContext cxt = uiContext.createSerializationContext();
        IMessageCatalog messageCatalog = getMessageCatalog(messageFormat, cxt);
        FieldDictionary fieldDictionary = messageCatalog.getFieldDictionary();
        try {
            // An empty group or version is passed through fixEmpty, and the sub-dictionary name is
            // always "default".
            FieldDictionaryInfo fieldDictionaryInfo = new FieldDictionaryInfo(StringUtils.fixEmpty(messageFormat.getStandardGroup()), StringUtils.fixEmpty(messageFormat.getStandardVersion()), "default");
            FieldSubDictionary subDictionary = fieldDictionary.getFieldDictionary(fieldDictionaryInfo, cxt);
            if (subDictionary != null) {
                FieldDictionaryPanel panel = new FieldDictionaryPanel(subDictionary.getFields(), null);
                panel.setAllowMultiSelection(true);
                if (panel.showDialog(this, "Select Field")) {
                    DataField fld = getSelectedField();
                    int addIndex = -1;
                    DataFormat toAddFormat = dataFormat;
                    if (fld != null) {
                        toAddFormat = fld.getParentFormat();
                        addIndex = toAddFormat.getFieldIndex(fld) + 1;
                    }
                    DataField lastField = null;
                    DataField[] fields = panel.getSelectedFields();
                    for (int i = 0; i < fields.length; i++) {
                        DataField field = fields[i];
                        // Each field is cloned, so the dictionary's own field objects are never
                        // placed into the format.
                        field = (DataField) field.clone();
                        field.setOptional(false);
                        // Selected fields go to consecutive slots. For example, a selected field
                        // at index 2 gives addIndex 3, so three picks land at 3, 4 and 5. With
                        // nothing selected, addIndex stays -1 and every pick is passed -1.
                        int insertAt = addIndex > 0 ? addIndex + i : -1;
                        // The cast assumes dictionary fields are UniversalField instances; any
                        // other type throws a ClassCastException.
                        UniversalField universalField = (UniversalField) field;
                        universalField.setDictionaryField(true);
                        toAddFormat.addField(field, insertAt);
                        lastField = field;
                    }
                    refreshTable();
                    // lastField stays null if the dialog returned no selected fields, in which
                    // case the selection is left as it was.
                    if (lastField != null) {
                        selectField(lastField);
                    }
                    fireDesignElementModified();
                }
            } else {
                String dictionaryDescription;
                if (StringUtils.isNotEmpty(messageFormat.getStandardGroup())) {
                    dictionaryDescription = StringUtils.fixEmpty(messageFormat.getStandardGroup()) + "-" + StringUtils.fixEmpty(messageFormat.getStandardVersion());
                } else {
                    dictionaryDescription = messageFormat.getStandard() + " Message";
                }
                List fieldDictionaries
                        = fieldDictionary.getFieldDictionaries(cxt);
                // The error text lists the available dictionaries, or says there are none when the
                // list is empty.
                String avail = fieldDictionaries.size() == 0 ? "No dictionary available for the plugin" : "Available dictionaries are " + fieldDictionaries;
                DetailMessagePane.showDetailErrorMessage(this, "Missing field dictionary for " + fieldDictionaryInfo +  ".\n" + avail);
            }
        } catch (SerialException e)  {
            // A failed dictionary lookup is only printed to the stack trace; no dialog is shown to
            // the user.
            e.printStackTrace();
        }
    }
    
    

    
    public static IMessageCatalog getMessageCatalog(MessageFormat universalMessageFormat, SerializationContext cxt) {
        // The context must be a CartridgeSerializationContext; the catalog is looked up by the
        // format's standard.
        CartridgeDesigner cartridgeDesigner = (( CartridgeSerializationContext) cxt).getCartridgeDesigner();
        IMessageCatalog catalog = cartridgeDesigner.getMessageCatalog(universalMessageFormat.getStandard());
        return catalog;
    }

    
    
    protected IDataFormatTableView createTableView(DataFormat df) {
        return new UniversalDataFormatTableView(df, "UIState", this.getUIStateManager());
    }

    private void onAddFiller() {
        DataField toAdd = new UniversalFillerField();
        addFieldAtSelection(toAdd);
    }

    /**
     * Opens a save dialog in the template folder and, if the user approves, writes the selected
     * rows to the chosen path.
     */
    void onExportTemplate() {
        String universalTemplateDir = getTemplateDir();
        FileSelector fileChooser = FileSelector.getFileSelector(universalTemplateDir);
        fileChooser.setHelpId("Save As Template");
        fileChooser.setDialogTitle("Export Selection As Template");
        fileChooser.setFileSelectionMode(FileSelector.FILES_ONLY);
        if (fileChooser.showSaveDialog(this) == FileSelector.APPROVE_OPTION) {
            String fileName = fileChooser.getSelectedFile().getAbsolutePath();
            exportTemplate(fileName);
        }
    }

    /**
     * The selected rows are cloned and wrapped in a temporary fields format before writing. A
     * SerialException is reported to the user in an error message.
     */
    private void exportTemplate(String fileName) {
        try {
            IDataFormatTableView tableView = getDataFormatTableView();
            DataFormat df = tableView.cloneRows(getSelectedRows());
            UniversalFieldsFormatXML xmlWriter = new UniversalFieldsFormatXML();
            // The cloned rows are wrapped because the XML writer takes a UniversalFieldsFormat and
            // not a bare DataFormat.
            UniversalFieldsFormat fieldsFormat = new UniversalFieldsFormat("temp", null, df, null);
            xmlWriter.write(fieldsFormat, fileName, null);
        } catch (SerialException e) {
            DetailMessagePane.showDetailErrorMessage(this, "Could not save template " + fileName + ".\n" + e.getMessage());
        }
    }

    /**
     * Modification is signalled after every approved file choice. insertTemplate returns nothing,
     * so a read that failed is not told apart here.
     */
    void onAddTemplate() {
        String universalTemplateDir = getTemplateDir();
        FileSelector fileChooser = FileSelector.getFileSelector(universalTemplateDir);
        fileChooser.setHelpId("Add Template");
        fileChooser.setDialogTitle("Select Template File");
        fileChooser.setFileSelectionMode(FileSelector.FILES_ONLY);
        if (fileChooser.showOpenDialog(this) == FileSelector.APPROVE_OPTION) {
            insertTemplate(fileChooser.getSelectedFile().getAbsolutePath());
            fireDesignElementModified();
        }
        
    }

    /**
     * Resolves <designer config>/universal/template and makes it canonical when possible. It
     * creates the folder if it is not already a directory, so the file dialogs always open in a
     * real folder.
     */
    private String getTemplateDir() {
        File file = new File(HomeUtils.getConfig("designer"), "universal/template");
        try {
            file = file.getCanonicalFile();
        } catch (IOException e) {
            // keep the non-canonical path
        }
        if (!file.isDirectory()) {
            FileUtil.mkdirs(file);
        }
        String universalConfigDir = file.getPath();
        return universalConfigDir;
    }

    /**
     * Reads the template into a temporary UniversalFieldsFormat and adds each top-level field of
     * its data format at consecutive positions after the selected field. It uses the same index
     * rule as the dictionary insert, and any SerialException leaves the format unchanged.
     */
    private void insertTemplate(String fileName) {
        try {
            DataFormat fmt = getDataFormat();
            DataField fld = getSelectedField();
            int addIndex = -1;
            if (fld != null) {
                fmt = fld.getParentFormat();
                addIndex = fmt.getFieldIndex(fld) + 1;
            }
            UniversalFieldsFormatXML xmlReader = new UniversalFieldsFormatXML();
            UniversalFieldsFormat fieldsFormat = new UniversalFieldsFormat("temp");
            xmlReader.read(fieldsFormat, fileName, null);
            DataFormat fmtAdd = fieldsFormat.getDataFormat();
            for (int i = 0; i < fmtAdd.getFieldCount(); i++) {
                DataField toAddFld = fmtAdd.getField(i);
                // For example, a selection at index 0 gives addIndex 1, so template fields go to
                // 1, 2 and so on; with no selection each one is passed -1.
                int insertAt = addIndex > 0 ? addIndex+i : -1;
                fmt.addField(toAddFld, insertAt);
            }
            refreshTable();
        } catch (SerialException e) {
            // ignored
        }
    }

    /**
     * Unlike the multi-field inserts, addIndex is passed unchanged: it is the index after the
     * selected field, or -1 in the top-level format when nothing is selected.
     */
    void addFieldAtSelection(DataField toAdd)  {
        DataFormat fmt = getDataFormat();
        DataField fld = getSelectedField();
        int addIndex = -1;
        if (fld != null) {
            fmt = fld.getParentFormat();
            addIndex = fmt.getFieldIndex(fld) + 1;
        }
        fmt.addField(toAdd, addIndex);
        // The table is refreshed first, so it already shows the new field when that field is
        // selected.
        refreshTable();
        fireDesignElementModified();
        selectField(toAdd);
    }
    
    private void onAddChoice() {
        DataField toAdd = new UniversalDataSection("New Choice", UniversalDataSection.CHOICE_TYPE);
        addFieldAtSelection(toAdd);
    }
    
    private void onAddAll() {
        DataField toAdd = new UniversalDataSection("New All", UniversalDataSection.ALL_TYPE);
        addFieldAtSelection(toAdd);
    }
    
    protected boolean supportsChangeDetection() {
        return true;
    }
    
    protected void setDesignElement(IDesignElement designElement) {
        super.setDesignElement(designElement);
        // The design element's parent must be a UniversalFieldsFormat; its features decide which
        // actions are shown.
        UniversalFieldsFormat universalFieldsFormat = (UniversalFieldsFormat) designElement.getParent();
        FeatureSet features = universalFieldsFormat.getFeatures();
        showHideAction(addFillerAction, UniversalFeature.Filler, features);
        showHideAction(addSectionAction, UniversalFeature.SequenceSection, features);
        showHideAction(addChoiceAction, UniversalFeature.ChoiceSection, features);
        showHideAction(addAllAction, UniversalFeature.AllSection, features);
        // Both import and export are tied to the single Templates feature, so they are always
        // shown or hidden together.
        showHideAction(addTemplateAction, UniversalFeature.Templates, features);
        showHideAction(exportTemplateAction, UniversalFeature.Templates, features);
        
        // Left and right actions stay visible if any one of the three section kinds is supported;
        // for example, Choice alone is enough.
        boolean sectionSupport = features.contains(UniversalFeature.SequenceSection) 
        || features.contains(UniversalFeature.ChoiceSection)
        || features.contains(UniversalFeature.AllSection);
        showHideAction(leftAction, sectionSupport);
        showHideAction(rightAction, sectionSupport);
        showHideDictionary(universalFieldsFormat.getFeatures().contains(UniversalFeature.Dictionary));
        // Runs after every visibility update.
        selectionChanged();
    }

    
    private void showHideDictionary(boolean show) {
        // The dictionary action belongs to the enclosing UniversalFieldsFormatUI; if the panel is
        // not yet inside one, nothing changes.
        UniversalFieldsFormatUI universalFieldsFormatUI = (UniversalFieldsFormatUI) SwingUtilities.getAncestorOfClass(UniversalFieldsFormatUI.class, this);
        if (universalFieldsFormatUI != null) {
            showHideAction(universalFieldsFormatUI.dictAction, show);
        }
    }
    
    private void showHideAction(Action action, UniversalFeature feature, FeatureSet features) {
        boolean enable = features.contains(feature);
        showHideAction(action, enable);
    }

    private void showHideAction(Action action, boolean enable) {
        // Visibility follows the feature alone, but enabling also requires the panel not to be
        // read-only. For example, with Filler in the features and the panel read-only, the filler
        // button is shown but disabled.
        boolean shouldEnable = enable && !isReadOnly();
        toolBar.showToolBarAction(action, enable);
        action.setEnabled(shouldEnable);
    }

}
