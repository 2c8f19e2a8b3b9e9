/*
 * Edits the field layout of a SWIFT data format in a table, replacing the generic add-item flow
 * with dialogs for SWIFT fields, sequences and one "Copy of Fields" entry. Toolbar actions open a
 * dialog; on OK the code fires a design-element change, builds the new SWIFT item and hands it to
 * the inner SwiftDataTableModel, whose view inserts it and returns the row that editing then
 * starts on. Every selection change reruns updateToolbarState, which gates each action on the
 * selected rows and on the shared modifiable flag. setDesignElement derives modifiable and
 * customizable from the format's properties before the base class takes the element.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.swift.CopyOfFieldsDef;
import com.ixnodor.transform.design.swift.SwiftCopyOfFields;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageCatalog;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSequenceDef;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.ui.AbstractDataFormatColumn;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.table.BooleanRenderer;

import java.awt.event.ActionEvent;

public class SwiftDataFormatUIPanel extends DataFormatUIPanel {
    /**
     * Dialog title used both when creating and when editing a copy-of-fields entry.
     */
    public static final String COPY_OF_FIELDS = "Copy of Fields";
    public static final String SWIFT_SEQUENCE = "Swift Sequence";
    /**
     * When true the enabled column is shown, so optional sequences, fields and copy-of-fields
     * entries can be switched on or off; only setCustomizable changes it.
     */
    boolean customizable;
    /**
     * Starts true so a format without the no-modification property stays editable; when false
     * every editing action is forced off.
     */
    boolean modifiable = true;

    /**
     * These three actions are assigned in addRemoveActions, not at declaration; the constructor
     * dereferences them right after super returns.
     */
    protected ExtendedAction addCopyOfFieldsAction;
    protected ExtendedAction addSequenceAction;
    protected ExtendedAction modifyFieldAction;


    public SwiftDataFormatUIPanel(boolean showEnabledColumn) {
        super(false, showEnabledColumn);

        addAction.setHelpId("Adding a SWIFT Field");
        addSequenceAction.setHelpId("Adding a SWIFT Sequence");
        addCopyOfFieldsAction.setHelpId("Adding Copy of Fields");

        modifyFieldAction.setHelpId("Updating a SWIFT Field");

        setDefaultNameRenderer(new SwiftIndentCellRenderer());
        // Boolean cells use BooleanRenderer; the following lines make name, data type and
        // description read-only, so SWIFT items change only through the modify dialogs.
        getDataFormatTable().setDefaultRenderer(Boolean.class, new BooleanRenderer());

        ((AbstractDataFormatColumn) (Object) nameColumn).setEditable(false);
        ((AbstractDataFormatColumn) dataTypeColumn).setEditable(false);
        ((AbstractDataFormatColumn) (Object) descriptionColumn).setEditable(false);
    }

    @Override
    protected DataFormatTable createTable() {
        return new SwiftDataFormatTable(1);
    }

    @Override
    protected DataTableModel createModel() {
        return new SwiftDataTableModel();
    }

    /**
     * The cast relies on getModel returning the model built by createModel, which is always a
     * SwiftDataTableModel.
     */
    public SwiftDataTableModel getSwiftModel() {
        return (SwiftDataTableModel) super.getModel();
    }

    /**
     * Acts only on a real change; the enabled column is shown exactly when the format is
     * customizable.
     */
    void setCustomizable(boolean customizable) {
        if (this.customizable != customizable) {
            this.customizable = customizable;
            setShowEnabledColumn(customizable);
        }
    }

    /**
     * Turning modification off disables all nine editing actions outright; turning it back on
     * defers to updateToolbarState, which re-evaluates each one against the current selection.
     */
    void setModifiable(boolean modifiable) {
        if (this.modifiable != modifiable) {
            this.modifiable = modifiable;
            if (!modifiable) {
                leftAction.setEnabled(false);
                rightAction.setEnabled(false);
                upAction.setEnabled(false);
                downAction.setEnabled(false);
                addAction.setEnabled(false);
                addSequenceAction.setEnabled(false);
                addCopyOfFieldsAction.setEnabled(false);
                removeAction.setEnabled(false);
                modifyFieldAction.setEnabled(false);
            } else {
                updateToolbarState();
            }
        }
    }

    boolean isCustomizable() {
        return customizable;
    }

    /**
     * Extends the toolbar set-up with the three SWIFT actions: add-sequence goes to position 0,
     * copy-of-fields right after the add action and modify right after copy-of-fields, while the
     * generic add-section action is removed.
     */
    @Override
    protected void addRemoveActions() {
        addAction.setName("Add New Swift Field");
        addAction.setHelpId("Adding a SWIFT Field");

        modifyFieldAction = new ExtendedAction("Modify Swift Field", "/images/modifyfield.gif",
                "/images/modifyfielddisabled.gif", "/images/modifyfield.gif") {
            {
                setHelpId("Updating a SWIFT Field");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                onModifyField();
            }
        };
        // Stays disabled until a selection makes canModifyField true.
        modifyFieldAction.setEnabled(false);

        addCopyOfFieldsAction = new ExtendedAction("Add New 'Copy of Fields'", "/images/addcopyofmsg.gif",
                "/images/addcopyofmsg_disabled.gif", "/images/addcopyofmsg.gif") {
            {
                setHelpId("Adding Copy of Fields");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                showCopyOfFieldsDialog();
            }
        };

        addSequenceAction = new ExtendedAction("Add New Sequence", "/images/addseq.gif") {
            {
                setHelpId("Adding a SWIFT Sequence");
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                showSeqDlg(true);
            }
        };

        super.addToolBarAction(addSequenceAction, 0);
        super.addToolBarAction(addCopyOfFieldsAction, addAction);
        super.addToolBarAction(modifyFieldAction, addCopyOfFieldsAction);
        super.removeToolBarAction(addSectionAction);
    }

    @Override
    protected void selectionChanged() {
        // After the base selection handling, every action is recomputed for the new rows.
        super.selectionChanged();
        updateToolbarState();
    }

    @Override
    protected EnabledColumn createEnabledColumn() {
        return new EnabledColumn(this) {
            @Override
            public Object getValue(TableViewDataField fld) {
                DataField nfld = fld.getDataField();
                if (nfld instanceof DataFieldSection) {
                    return nfld.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
                } else if (nfld instanceof SwiftCopyOfFields) {
                    return nfld.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
                }
                return null;
            }

            @Override
            public boolean isEditable(TableViewDataField fld) {
                DataField nfld = fld.getDataField();
                if (nfld instanceof SwiftSubField) {
                    return false;
                } else if (nfld instanceof DataFieldSection) {
                    if (!nfld.isOptional())
                        return false;
                } else if (nfld instanceof SwiftCopyOfFields) {
                    if (!nfld.isOptional())
                        return false;
                }
                return super.isEditable(fld);
            }
        };
    }

    void updateToolbarState() {
        // In read-only mode the actions are left exactly as they are.
        if (isReadOnly())
            return;

        int[] rows = getSelectedRows();
        IDataFormatTableView tableView = getModel().getDataFormatTableView();

        // Moving needs a non-empty selection made only of independent items; e.g. rows {3, 4}
        // where row 4 is a subfield turns all four move actions off.
        if ((isFieldsIndependent(rows))) {
            leftAction.setEnabled(tableView.canMoveLeft(rows) && modifiable);
            rightAction.setEnabled(tableView.canMoveRight(rows) && modifiable);
            upAction.setEnabled(tableView.canMoveUp(rows) && modifiable);
            downAction.setEnabled(tableView.canMoveDown(rows) && modifiable);
        } else {
            leftAction.setEnabled(false);
            rightAction.setEnabled(false);
            upAction.setEnabled(false);
            downAction.setEnabled(false);
        }
        removeAction.setEnabled(isFieldsIndependent(rows) && modifiable);
        // Modify needs exactly one independent row, add and add-sequence accept zero or one
        // selected row, and copy-of-fields is allowed only while none exists; each also requires
        // modifiable.
        modifyFieldAction.setEnabled(canModifyField() && modifiable);

        addAction.setEnabled(canAddField() && modifiable);
        addCopyOfFieldsAction.setEnabled(canAddCopyOfFields() && modifiable);
        addSequenceAction.setEnabled(canAddField() && modifiable);
    }

    /**
     * True only when rows is non-empty and each row is a SwiftField, SwiftSequence or
     * SwiftCopyOfFields; an empty selection gives false, so moving and removing need something
     * selected.
     */
    boolean isFieldsIndependent(int[] rows) {
        DataTableModel dataTableModel = getModel();
        for (int i = 0; i < rows.length; i++) {
            DataField fld = dataTableModel.getDataField(rows[i]);
            if (!isIndependentField(fld))
                return false;
        }
        if (rows.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Top-level SWIFT items; subfields and any other rows are never moved, removed or modified on
     * their own.
     */
    boolean isIndependentField(DataField fld) {
        if ((fld instanceof SwiftField) || (fld instanceof SwiftSequence) || (fld instanceof SwiftCopyOfFields)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean canDelete(DataField fld) {
        //Independent SWIFT items can be removed only when the format is modifiable.
        if (!isReadOnly() && (isIndependentField(fld)) && modifiable) {
            return true;
        } else {
            return false;
        }
    }

    // Generic items cannot be added.
    @Override
    protected boolean canAddNewItems() {
        return false;
    }

    /**
     * Exactly one row must be selected, and it must be an independent item.
     */
    public boolean canModifyField() {
        int[] rows = getSelectedRows();
        if (rows.length == 1) {
            DataTableModel dataTableModel = getModel();
            DataField fld = dataTableModel.getDataField(rows[0]);
            return isIndependentField(fld);
        } else {
            return false;
        }
    }

    /**
     * With zero rows selected adding is still allowed; findInsertIndex then yields -1 as the
     * anchor.
     */
    public boolean canAddField() {
        int[] rows = getSelectedRows();
        if (rows.length > 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Scans every model row and refuses as soon as a copy-of-fields entry is found, so this action
     * can add at most one.
     */
    public boolean canAddCopyOfFields() {
        SwiftDataTableModel swiftDataFormatModel = getSwiftModel();
        for (int i = 0; i < swiftDataFormatModel.getRowCount(); i++) {
            DataField fld = swiftDataFormatModel.getDataField(i);
            if (fld instanceof SwiftCopyOfFields) {
                return false;
            }
        }
        return true;
    }

    /**
     * The sequence is created only when the dialog is confirmed; the element is flagged modified
     * first, then the sequence is inserted relative to the current selection.
     */
    void showSeqDlg(boolean insert) {
        SwiftSequencePanel seqDlg = new SwiftSequencePanel(null);
        if (seqDlg.showDialog(getFrame(), SWIFT_SEQUENCE)) {
            fireDesignElementModified();
            SwiftSequenceDef sequenceDef = seqDlg.getSequenceDef();
            onAddSequence(true, sequenceDef);
        }
    }

    // / ADDING COPY OF FIELDS.

    void showCopyOfFieldsDialog() {
        // A null definition opens an empty panel; a confirmed definition is handed to
        // onAddCopyOfFields.
        CopyOfFieldsPanel copyOfFieldsPanel = new CopyOfFieldsPanel(null);
        if (copyOfFieldsPanel.showDialog(getFrame(), COPY_OF_FIELDS)) {
            fireDesignElementModified();
            CopyOfFieldsDef copyOfFieldsDef = copyOfFieldsPanel.getCopyOfFieldsDef();
            onAddCopyOfFields(copyOfFieldsDef);
        }
    }

    /**
     * Dispatches on the selected item's type; any other selection does nothing.
     */
    private void onModifyField() {
        DataField selectedField = getSelectedField();
        if (selectedField instanceof SwiftField) {
            onModifySwiftField((SwiftField)selectedField);
        }
        if (selectedField instanceof SwiftSequence) {
            onModifySwiftSequence((SwiftSequence)selectedField);
        }
        if (selectedField instanceof SwiftCopyOfFields) {
            onModifyCopyOfFields((SwiftCopyOfFields)selectedField);
        }
    }

    /**
     * The panel starts from the entry's current definition; on OK the new definition replaces it,
     * the table is refreshed and the entry reselected, while cancel leaves it untouched.
     */
    void onModifyCopyOfFields(SwiftCopyOfFields swiftCopyOfFields) {
        CopyOfFieldsDef copyOfFieldsDef = swiftCopyOfFields.getCopyOfFieldsDef();
        CopyOfFieldsPanel copyOfFieldsPanel = new CopyOfFieldsPanel(copyOfFieldsDef);
        if (copyOfFieldsPanel.showDialog(getFrame(), COPY_OF_FIELDS)) {
            fireDesignElementModified();
            copyOfFieldsDef = copyOfFieldsPanel.getCopyOfFieldsDef();
            swiftCopyOfFields.setCopyOfFieldsDef(copyOfFieldsDef);
            refreshTable();
            selectField(swiftCopyOfFields);
        }
    }

    /**
     * Same pattern for sequences: the edited definition replaces the old one and the sequence is
     * reselected.
     */
    private void onModifySwiftSequence(SwiftSequence swiftSequence) {
        SwiftSequenceDef swiftSequenceDef = swiftSequence.getSwiftSequenceDef();
        SwiftSequencePanel seqDlg = new SwiftSequencePanel(swiftSequenceDef);
        if (seqDlg.showDialog(getFrame(), SWIFT_SEQUENCE)) {
            fireDesignElementModified();
            SwiftSequenceDef sequenceDef = seqDlg.getSequenceDef();
            swiftSequence.setSwiftSequenceDef(sequenceDef);
            selectField(swiftSequence);
        }
    }

    /**
     * The dialog is seeded with the field's current instance and the catalog for the message's
     * standard; only when it reports OK is the returned instance stored and the table refreshed.
     */
    private void onModifySwiftField(SwiftField swiftField) {
        SwiftFieldInstance swiftFieldInstance = swiftField.getSwiftFieldInstance();
        SwiftFieldDialog sfdlg = new SwiftFieldDialog(getFrame(), "Modify Field ", true, getMessageCatalog(),
                swiftFieldInstance);
        if (sfdlg.ok()) {
            fireDesignElementModified();
            swiftFieldInstance = sfdlg.getSwiftFieldInstance();
            log.debug("Updating " + swiftFieldInstance.getFieldName());
            swiftField.setSwiftFieldInstance(swiftFieldInstance);
            refreshTable();
            selectField(swiftField);
        }
    }

    /**
     * Walks from the model's data format to its root, then up to the enclosing IMessage, whose
     * standard selects the catalog from the CartridgeDesigner of a new serialization context; the
     * result is cast to SwiftMessageCatalog.
     */
    private SwiftMessageCatalog getMessageCatalog() {
        SwiftDataTableModel swiftDataFormatModel = getSwiftModel();
        DataFormat dataFormat = swiftDataFormatModel.getDataFormat();
        IMessage message = (IMessage) dataFormat.getRootFormat().getAncestorElement(IMessage.class);
        CartridgeSerializationContext cxt = (CartridgeSerializationContext) getContext()
                .createSerializationContext();
        CartridgeDesigner cartridgeDesigner = cxt.getCartridgeDesigner();
        IMessageCatalog catalog = cartridgeDesigner.getMessageCatalog(message.getStandard());
        return (SwiftMessageCatalog) catalog;
    }

    /**
     * Uses -1 as the anchor regardless of selection, unlike fields and sequences, which go through
     * findInsertIndex.
     */
    void onAddCopyOfFields(CopyOfFieldsDef copyOfFieldsDef) {
        SwiftDataTableModel swiftDataFormatModel = getSwiftModel();
        SwiftCopyOfFields swiftCopyOfFields = new SwiftCopyOfFields(copyOfFieldsDef);
        int row = swiftDataFormatModel.addNewField(-1, swiftCopyOfFields);
        updateAfterInsert(row);
    }

    private void onAddSequence(boolean insert, SwiftSequenceDef swiftSequenceDef) {
        SwiftDataTableModel swiftDataFormatModel = getSwiftModel();
        SwiftSequence swiftSequence = new SwiftSequence(swiftSequenceDef);
        int insertAfter = findInsertIndex(insert);
        int row = swiftDataFormatModel.addNewSection(insertAfter, swiftSequence);
        updateAfterInsert(row);
    }

    private void onAddSwiftField(boolean insert, SwiftFieldInstance swiftFieldInstance) {
        SwiftDataTableModel swiftDataFormatModel = getSwiftModel();
        DataFormat dataFormat = swiftDataFormatModel.getDataFormat();
        // The data format's parent must be the SwiftFieldsFormat, whose type options the new field
        // receives.
        SwiftFieldsFormat swiftFieldsFormat = (SwiftFieldsFormat) dataFormat.getParent();
        SwiftField swiftField = new SwiftField(swiftFieldInstance.getFieldName(), swiftFieldInstance,
                swiftFieldsFormat.getSwiftTypeOptions());
        int insertAfter = findInsertIndex(insert);
        int row = swiftDataFormatModel.addNewSection(insertAfter, swiftField);
        updateAfterInsert(row);
    }

    /**
     * Ends any cell edit first, then picks the anchor: -1 unless inserting with exactly one
     * selected row. A selected subfield is replaced by the row of its owning section, e.g. a
     * subfield at row 7 under the field at row 5 gives 5, so new items never land inside a field's
     * subfields.
     */
    private int findInsertIndex(boolean insert) {
        stopEditing();
        int insertAfter = -1;
        int[] selrows = getSelectedRows();
        if (insert) {
            if (selrows.length == 1) {
                insertAfter = selrows[0];
                DataField dataField = getDataField(insertAfter);
                if (dataField instanceof SwiftSubField) {
                    insertAfter = getDataFormatTableView().getDataFieldIndex(dataField.getParentFormat().getParentSection());
                }
            }
        }
        return insertAfter;
    }

    private void updateAfterInsert(int row) {
        // Listeners learn of the format change before the new row is opened for editing.
        fireDataFormatChanged();
        startEditing(row);
    }

    @Override
    protected void onAddItem(boolean insert, boolean section) {
        stopEditing();
        SwiftFieldDialog sfdlg = new SwiftFieldDialog(getFrame(), "Create Field ", true, getMessageCatalog(), null);
        if (sfdlg.ok()) {
            fireDesignElementModified();
            SwiftFieldInstance fldIns = sfdlg.getSwiftFieldInstance();
            onAddSwiftField(true, fldIns);
        }
    }

    @Override
    protected boolean supportsChangeDetection() {
        return true;
    }

    @Override
    protected void setDesignElement(IDesignElement designElement) {
        DataFormat df = (DataFormat) designElement;

        // A missing customization flag means not customizable and a missing no-modification flag
        // means modifiable; e.g. DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION = TRUE gives modifiable
        // false and every editing action disabled.
        Boolean bl = (Boolean) df.getProperties().get("ALLOW_SWIFT_FORMAT_CUSTOMIZATION");
        boolean customizable = bl == null ? false : bl.booleanValue();

        Boolean nmod = (Boolean) df.getProperties().get("DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION");
        boolean modifiable = nmod == null ? true : !nmod.booleanValue();

        // Both flags are applied before the base class takes the element.
        setModifiable(modifiable);
        setCustomizable(customizable);
        super.setDesignElement(designElement);
    }

    @Override
    protected IDataFormatTableView createTableView(DataFormat df) {
        // Persists table UI state under the "UIState" key through the state manager;
        // SwiftDataTableModel casts back to this type to insert items.
        SwiftDataFormatTableView tableView = new SwiftDataFormatTableView(df, "UIState", getUIStateManager());
        return tableView;
    }

    /**
     * Adds insertion of top-level SWIFT items; both methods delegate to the view's addFieldAfter2,
     * fire a full table data change and return the row the view reports.
     */
    class SwiftDataTableModel extends DataTableModel {

        SwiftDataTableModel() {
            super(SwiftDataFormatUIPanel.this);
        }

        int addNewSection(int index, DataFieldSection section) {
            SwiftDataFormatTableView tableView = (SwiftDataFormatTableView) getDataFormatTableView();
            int retVal = tableView.addFieldAfter2(index, section);
            fireTableDataChanged();
            return retVal;
        }

        int addNewField(int index, DataField field) {
            SwiftDataFormatTableView tableView = (SwiftDataFormatTableView) getDataFormatTableView();
            int retVal = tableView.addFieldAfter2(index, field);
            fireTableDataChanged();
            return retVal;
        }

    }
}
