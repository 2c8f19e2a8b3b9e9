/*
 * A Swing editor for a set of mapping rules between source and destination data formats. Source
 * fields are listed in SourceTable rows and destination fields in DestinationTable rows. The
 * destination rows carry the mapping rule, which can be typed inline, entered in the formula panel
 * below, built by dropping or mapping a source field, or picked in dialogs. setTables must run
 * before setDesignElement, because the latter indexes the table arrays by format. switchToMode
 * does nothing until initialize has built horSplitPane. Every path that changes which field the
 * formula panel shows calls updateMappingValue first, so the panel's pending text is written back
 * to the field it was showing.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ElementContent;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingFieldsFilter;
import com.ixnodor.transform.design.MappingFilterOptions;
import com.ixnodor.transform.design.MappingHelper;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.design.OneToOneMappingRule;
import com.ixnodor.transform.design.OutputFormat;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.ui.EditFormulaPanel;
import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.graph.VisualMappingUI;
import com.ixnodor.transform.design.ui.table.AbstractDataFormatTableModel;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.DataFormatTableModel;
import com.ixnodor.transform.design.ui.table.FormulaCellRenderer;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.CloseablePanel;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.EditableTableCellEditor;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.HyperLinkLabelBase;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JSplitPaneExt;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.datatransfer.LocalObjectTransferable;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.HTMLCellRenderer;
import com.ixnodor.transform.swing.table.TableAnnotationModel;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * An abstract panel that holds the mapping rules, the source and destination tables, the shared
 * formula panel and the toggle between the table view and the visual mapper. It serves formula
 * design contexts to the table cell editors.
 */
public abstract class  BaseMappingRulesUI extends DesignElementUI implements FormulaDesignContextTableCellProvider {
    /**
     * The positions in these header arrays match the column constants of SourceMappingModelImpl (0
     * to 7) and DestinationMappingModelImpl (0 to 8). For example, "Mapping" sits at index 6,
     * which is MAPPING_COLUMN. The internal and external variants differ only in the header of
     * column 1.
     */
    public static final String[] sourceColumnNames =          { BaseTable.NO_COLUMN_NAME, "Enterprise Element", "Alias", "Type", "Format Type", "Detailed Name", "Description", "Target Fields"};
    public static final String[] sourceExternalColumnNames =  { BaseTable.NO_COLUMN_NAME, "Field Name", "Alias", "Type", "Format Type", "Detailed Name", "Description", "Target Fields"};
    public static final String[] destinationColumnNames =     { BaseTable.NO_COLUMN_NAME, "Enterprise Element", "Alias", "Type", "Format Type", "Detailed Name", "Mapping", "Description", "Source Fields" };
    public static final String[] destinationExternalColumnNames =     { BaseTable.NO_COLUMN_NAME, "Field Name", "Alias", "Type", "Format Type", "Detailed Name", "Mapping", "Description", "Source Fields" };

    /**
     * The formatType passed to the model constructors. INTERNAL_FORMAT selects the "Enterprise
     * Element" headers and marks the model as an enterprise element, which makes initTable remove
     * the platform type column. Any other value selects the "Field Name" headers.
     */
    public static final int INTERNAL_FORMAT = 1;
    public static final int EXTERNAL_FORMAT = 2;

    /**
     * Set by setDesignElement. Nearly every method reads it, so they are meant to run only after a
     * design element has been loaded.
     */
    private BaseMappingRules mappingRules;
    /**
     * Filled once by setTables. Entry i shows getSourceFormats()[i], and the destination array
     * likewise shows getDestinationFormats()[i].
     */
    SourceTable[] sourceTables;
    DestinationTable[] destinationTables;
    /**
     * The formula editor shown in the properties area. It remembers which destination field its
     * text belongs to.
     */
    MappingFormulaPanel mappingCodePanel;
    /**
     * One listener instance is registered on every destination table by hookDestinationSelection.
     */
    DestinationDataFieldSelectionListener destinationDataFieldSelectionListener = new DestinationDataFieldSelectionListener();
    protected AbstractButton mapButton;

    /**
     * Cached by setReadOnly. selectionChanged returns early while this is true, so the Map action
     * stays disabled.
     */
    boolean readOnly = false;
    JLabel destLabel  = new JLabel((Icon)null, JLabel.LEFT);
    JLabel srcLabel  = new JLabel((Icon)null, JLabel.LEFT);
    CloseablePanel bottomPanel;
    /**
     * Visible only while the bottom (source) panel is hidden, so it serves to bring the panel
     * back.
     */
    final ToggleButton closeSourcePanelButton = new ToggleButton();

    /**
     * Recomputed from mappingRules through mappingChanged whenever rules, comments or field
     * mappings change. It is installed on the destination tables only while filtering is enabled.
     */
    MappingFieldsFilter mappingFieldsFilter = new MappingFieldsFilter();
    private ActionToolBar destToolBar = new ActionToolBar();

    /**
     * The graph view. When it is active it takes over the table components, and switchToMode puts
     * them back afterwards.
     */
    VisualMappingUI visualMappingUI = new VisualMappingUI(this);
    /**
     * Holds the destination tables, either in a tab pane or in a single scroll pane, as set by
     * initialize.
     */
    JComponent topComponent;
    /**
     * Holds the source tables, either in a tab pane or in a single scroll pane, as set by
     * initialize.
     */
    JComponent bottomComponent;

    /**
     * True while the graph view is shown. updateDesignElement persists it under the "ViewMode" UI
     * state key, and setDesignElement restores it.
     */
    private boolean visualMode;

    /**
     * The cell value of the destination "Source Fields" column. toString renders the field names
     * as a comma list, and SourceFieldEditableTableCellEditor swaps in an edited list by replacing
     * dataFields on the same wrapper.
     */
    static class DataFieldList {
        private List dataFields;

        public DataFieldList(List dataFields) {
            this.dataFields = dataFields;
        }

        /**
         * @see Object#toString()
         */
        public String toString() {
            return toCSVString(dataFields);
        }
    }

    /**
     * Opens the orphaned-maps dialog. setDesignElement enables it only when the loaded rules
     * report orphans.
     */
    private class OrphanedMapsAction extends ExtendedAction {
        public OrphanedMapsAction() {
            super("Orphaned Maps", "/images/map.gif+/images/errorbadge.gif");
            setHelpId("Orphaned Maps");
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            handleOrphanedMaps();
        }
    }

    /**
     * A checkable toolbar action. applyFilter keeps its selected state equal to the filter-enabled
     * flag.
     */
    private class FilterAction extends ExtendedAction {
        public FilterAction() {
            super("Filter", ImageUtils.getImage("/images/filter.gif", BaseMappingRulesUI.this), (char) 0);
            setChecked(Boolean.FALSE);
            setHelpId("Mapping Filter");
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            toggleFilter();
        }
    }

    /**
     * Edits the filter options in a dialog. The new options take effect only when the dialog is
     * confirmed.
     */
    private class FilterOptionsAction extends ExtendedAction {
        public FilterOptionsAction() {
            super("Filter options", ImageUtils.getImage("/images/properties.gif", BaseMappingRulesUI.this), (char) 0);
            setHelpId("Mapping Filter");
        }

        /**
         * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
         */
        public void actionPerformed(ActionEvent e) {
            showFilterOptions();
        }
    }

    OrphanedMapsAction orphansAction = new OrphanedMapsAction();
    FilterAction filterAction = new FilterAction();
    FilterOptionsAction filterOptionsAction = new FilterOptionsAction();

    /**
     * Enabled by selectionChanged when both active tables have a selection, and disabled by
     * setReadOnly(true).
     */
    ExtendedAction mapAction = new ExtendedAction("Map", "/images/map.gif") {
        {
            setHelpId("Adding a One-to-One Mapping Rule");
        }
        public void actionPerformed(ActionEvent e) {
            onMap();
        }
    };

    /**
     * Opens CustomMappingPanel on the whole rule set instead of on a single selected pair.
     */
    ExtendedAction customMapAction = new ExtendedAction("Custom Mapping", "/images/custommap.gif") {
          {
            setHelpId("Custom Mapping");
        }
        public void actionPerformed(ActionEvent e) {
            onCustomMap();
        }
    };

    /**
     * Its checked state follows visualMode through switchToMode and setDesignElement.
     */
    ExtendedAction flipAction = new ExtendedAction("Toggle View", "/images/treeview.gif") {
        {
            setHelpId("Visual Mapper");
            setChecked(false);
        }
        public void actionPerformed(ActionEvent e) {
            flipView();
        }
    };
    /**
     * Loaded relative to this class by getFindXML.
     */
    public static final String MAPPING_RULES_SEARCH_XML = "MappingRulesSearch.xml";
    JSplitPane horSplitPane;

    /**
     * initButtons runs here because createButtonPanel later adds mapButton. The formula panel is
     * created in the constructor because its own constructor hooks formula support to this
     * instance.
     */
    protected BaseMappingRulesUI() {
        initButtons();
        SwingUtils.setViewPanelProperties(this);
        mappingCodePanel = new MappingFormulaPanel();
    }

    /**
     * Wires the tables supplied by the subclass. Each destination table gets single selection, a
     * drop target and a transfer handler that share one handler instance, and a double-click that
     * opens field properties. Selection listeners are attached next, then the visual mapper's
     * tables are initialised, and finally the data-field selection listener that drives the
     * formula panel is registered.
     */
    protected final void setTables(DestinationTable[] destinationTables, SourceTable[] sourceTables) {
        this.destinationTables = destinationTables;
        this.sourceTables = sourceTables;
        for(int i=0;i<destinationTables.length;i++) {
            DestinationTable destinationTable = destinationTables[i];
            destinationTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The same handler serves drops through the DropTarget and drags out of the table
            // through setTransferHandler.
            DestinationTransferHandler destinationTransferHandler = new DestinationTransferHandler(destinationTable);
            DropTarget target = new DropTarget(destinationTable,
                        new DestinationDropTarget(destinationTable, destinationTransferHandler));
            destinationTable.setDropTarget(target);
            destinationTable.setDragEnabled(true);
            destinationTable.clearBorder();
            destinationTable.setTransferHandler(destinationTransferHandler);
            // Another double-click listener, added by addMappingDoubleClickHandler, also listens
            // on destination tables and opens the formula dialog for the name and type columns.
            destinationTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if(e.getClickCount() == 2) {
                        FieldsFormatUI.showProperties(BaseMappingRulesUI.this);
                    }
                }
            });
        }
        for(int i=0;i<sourceTables.length;i++) {
            SourceTable sourceTable = sourceTables[i];
            sourceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
        hookTableSelectionListeners();
        visualMappingUI.initTables();
        hookDestinationSelection();
    }

    /**
     * Each destination table reports field selection to the shared listener. That listener commits
     * the formula text of the previous field, then loads the newly selected field into the panel.
     */
    void hookDestinationSelection() {
        for(int i=0;i<destinationTables.length;i++) {
            DestinationTable destinationTable = destinationTables[i];
            destinationTable.addDataFieldSelectionListener(destinationDataFieldSelectionListener);
        }
    }

    /**
     * Accepts only a local-object flavor that carries a DataField, so drops of plain text or files
     * are refused.
     */
    class DestinationTransferHandler extends DataFormatTable.DataFieldTransferHandler {
        DestinationTransferHandler(DataFormatTable sourceTable) {
            super(sourceTable);
        }
        public boolean canImport(JComponent c, DataFlavor[] f) {
            DataFlavor temp = LocalObjectTransferable.createLocalObjectFlavor(DataField.class);
            for(DataFlavor d : f) {
                if(d.equals(temp))
                    return true;
            }
            return false;
        }

        /**
         * Maps the dragged source field onto the destination row under the drop point. The panel
         * is committed first so that its old text cannot later overwrite the new rule. The rule is
         * then created, the panel reloaded for the destination field, and the graph refreshed.
         */
        public boolean importData(JComponent comp, Transferable t,
                                  Point p) {
            JTable table = (JTable) comp;
            int row = table.rowAtPoint(p);
            int col = table.columnAtPoint(p);
            TableModel model = table.getModel();

            DataFlavor[] flavors;
            try {
                flavors = t.getTransferDataFlavors();
                DataField srcField = (DataField) t.getTransferData(LocalObjectTransferable.createLocalObjectFlavor(DataField.class));
                // Model column 1 is the name column, whose value is the TableViewDataField
                // wrapping the destination field, whatever column the drop landed on.
                TableViewDataField valueAt = (TableViewDataField) model.getValueAt(row, 1);
                if(valueAt != null) {
                    updateMappingValue();
                    DataField destField = valueAt.getDataField();
                    createMapRefreshUI(srcField, destField, (DestinationTable) table);
                    setMappingValue(destField);
                    mappingChanged(destField);
                }
            } catch (UnsupportedFlavorException e) {
                log.fatal(null, e);
            } catch (IOException e) {
                log.fatal(null, e);
            }

            // true is returned whether or not a rule was created.
            return true;
        }
    }

    /**
     * @return Returns the bottomComponent.
     */
    public JComponent getBottomComponent() {
        return bottomComponent;
    }
    /**
     * @return Returns the topComponent.
     */
    public JComponent getTopComponent() {
        return topComponent;
    }

    @Override
    public Insets getInsets() {
        return DEFAULT_INSETS;
    }

    /**
     * Commits the panel so the orphan computation sees the current text, then shows the orphans in
     * a dialog with only a Close button. If the dialog changed anything, the element is marked
     * modified, the graph is refreshed, and the formula panel is reloaded for the selected
     * destination row, since that row's rule may have been removed.
     */
    private void handleOrphanedMaps() {
        updateMappingValue();
        BaseMappingRules mappingRules = getMappingRules();
        BaseMappingRules.OrphanedMaps orphanedMaps = mappingRules.getOrphanedMaps();
        List orphans = orphanedMaps.getOrphans();
        DestinationTable activeDestinationTable = getActiveDestinationTable();
        OrphanedMapPanel orphanedMapPanel = new OrphanedMapPanel(mappingRules, activeDestinationTable.getDataFormatTableView(), orphans);
        orphanedMapPanel.setReadOnly(isReadOnly());
        JVDialog dlg = new JVDialog(this, "Orphaned Maps", orphanedMapPanel);
        dlg.setOKButtonVisible(false);
        dlg.setCancelButtonText("Close");
        dlg.showDialog();
        orphanedMapPanel.isMappingChanged();
        if(orphanedMapPanel.isModified()) {
            fireDesignElementModified();
            visualMappingUI.getMapGraphPanel().mappingChanged();
            DestinationTable destinationTable = getActiveDestinationTable();
            int row = destinationTable.getSelectedRow();
            if(row != -1) {
                DataField destField = destinationTable.getDataField(row);
                setMappingValue(destField);
                mappingChanged(destField);
            }
        }
    }

    /**
     * Inverts the stored flag and then reapplies it, so the tables and the toolbar follow the new
     * value.
     */
    void toggleFilter() {
        MappingFilterOptions mappingFilterOptions = mappingRules.getMappingFilterOptions();
        mappingFilterOptions.setFilterEnabled(!mappingFilterOptions.isFilterEnabled());
        applyFilter();
    }

    void applyFilter() {
        applyFilter(mappingRules.getMappingFilterOptions().isFilterEnabled());
    }

    /**
     * Rebuilds the filter from the current rules before installing it, so it reflects the latest
     * mappings. Passing false installs null, which shows every row. The flag is also stored, so a
     * caller that passes a value explicitly persists it in the filter options.
     */
    void applyFilter(boolean applyFilter) {
        mappingFieldsFilter.mappingChanged(mappingRules);
        mappingRules.getMappingFilterOptions().setFilterEnabled(applyFilter);
        MappingFieldsFilter newFilter = applyFilter ? mappingFieldsFilter : null;
        for(int i=0; i<destinationTables.length;i++) {
            DestinationTable destinationTable = destinationTables[i];
            destinationTable.setFilter(newFilter);
        }
        filterAction.setSelected(applyFilter);
    }

    /**
     * Edits a clone, so cancelling leaves the stored options untouched. Only on OK is the clone
     * stored and the filter reapplied.
     */
    void showFilterOptions() {
        MappingFilterOptions mappingFilterOptions = (MappingFilterOptions)mappingRules.getMappingFilterOptions().clone();
        MappingFilterOptionsPanel filterOptionsPanel = new MappingFilterOptionsPanel(mappingFilterOptions);
        if(filterOptionsPanel.showDialog(this, "Filter Options")) {
            mappingRules.setMappingFilterOptions(mappingFilterOptions);
            applyFilter();
        }
    }

    /**
     * Each destination table gets two listeners. The shared one re-evaluates the Map action. The
     * per-table one fires a location change, but only when that table is the active one. Source
     * tables get only the shared listener. Adjusting events are skipped, so a drag-selection
     * reports once, when it ends.
     */
    private void hookTableSelectionListeners() {
        ListSelectionListener tableSelListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent le) {
                if(le.getValueIsAdjusting()) return;
                selectionChanged();
            }
        };
        for(int i=0; i<destinationTables.length;i++) {
            destinationTables[i].getSelectionModel().addListSelectionListener(tableSelListener);
            final DataFormatTable destTable = destinationTables[i];
            ListSelectionListener locationListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent le) {
                    if(le.getValueIsAdjusting()) return;
                    if(destTable == getActiveDestinationTable()) {
                        DataField selectedField = destTable.getSelectedField();
                        fireLocationChanged(selectedField);
                    }
                }
            };
            destTable.getSelectionModel().addListSelectionListener(locationListener);
        }
        for(int i=0; i<sourceTables.length;i++) {
            sourceTables[i].getSelectionModel().addListSelectionListener(tableSelListener);
        }
    }


    /**
     * Map is enabled when each active table has at least one selected row. onMap still needs
     * exactly one row on each side, so a multi-row selection enables the button but leads to the
     * warning dialog.
     */
    protected final void selectionChanged() {
        if(readOnly) return;
        JTable sourceTable = getActiveSourceTable();
        JTable destinationTable = getActiveDestinationTable();
        int[] nrows = destinationTable.getSelectedRows();
        int[] inputRows = sourceTable.getSelectedRows();
        boolean mappable = nrows.length > 0 && inputRows.length > 0;
        mapAction.setEnabled(mappable);
    }

    /**
     * The button shows the action's name as text and paints no focus ring.
     */
    private void initButtons() {
        mapButton = mapAction.createButton();
        mapButton.setText(mapAction.getName());
        mapButton.setFocusPainted(false);
    }

    public void focusComponent() {
        DestinationTable activeDestinationTable = getActiveDestinationTable();
        activeDestinationTable.focusComponent();
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    /**
     * Loads a rule set. The rules are fixed and cleaned first, so everything after sees consistent
     * rules. Format i goes to table i, so there must be at least as many tables as formats. The
     * view mode comes from UI state, and a missing value means table mode. Columns are reset to
     * their defaults before switchToMode, because in table mode showAdditionalColumns does not
     * show any column again. Read-only state and the graph are applied after the mode, and the
     * formula panel is placed in the properties area last.
     */
    protected void setDesignElement(IDesignElement designElement) {
        mappingRules = (BaseMappingRules)designElement;
        mappingRules.fixMappingRules();
        mappingRules.cleanupMappingRules();
        orphansAction.setEnabled(mappingRules.getOrphanedMaps().hasOrphans());
        updateLabel();
        DataFormat[] destinationFormats = mappingRules.getDestinationFormats();
        for(int i=0;i<destinationFormats.length;i++) {
            DestinationTable table = destinationTables[i];
            table.setDataFormatMapping(destinationFormats[i], mappingRules, getContext());
        }
        DataFormat[] sourceFormats = mappingRules.getSourceFormats();
        for(int i=0; i<sourceFormats.length; i++) {
            SourceTable table = sourceTables[i];
            table.setDataFormatMapping(sourceFormats[i], mappingRules, getContext());
        }
        UIStateManager uiStateManager = getUIStateManager();
        Boolean visual = (Boolean)uiStateManager.getUIState(mappingRules, "ViewMode");
        boolean visualMode = visual != null && visual.booleanValue();
        toDefaultColumnState();
        flipAction.setSelected(visualMode);
        switchToMode(visualMode);
        mappingFieldsFilter.mappingChanged(mappingRules);
        applyFilter();
        setReadOnly(isReadOnly());
        initGraphPanel();
        FieldsFormatUI.showPropertiesComponent(this, mappingCodePanel);
    }

    /**
     * Each table shows all its columns and then hides its own default set.
     */
    private void toDefaultColumnState() {
        for(int i=0; i< sourceTables.length;i++) {
            SourceTable sourceTable = sourceTables[i];
            sourceTable.toDefaultColumnState();
        }
        for(int i=0; i<destinationTables.length;i++) {
            DestinationTable destinationTable = destinationTables[i];
            destinationTable.toDefaultColumnState();
        }
    }

    /**
     * Disables the Map action and inline editing of destination cells. Source cells are never
     * editable, so they need no change.
     */
    private void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        mapAction.setEnabled(!readOnly);
        for(int i=0;i<destinationTables.length;i++) {
            destinationTables[i].setEditable(!readOnly);
        }
    }

    /**
     * Highlights with a null colour and reports whether the field was found in a table.
     */
    public final boolean selectLocation(Object location, String property) {
        return highlightLocation(location, property, null);
    }

    /**
     * A string location is first resolved through the rules. The result carries the rule text only
     * for a field that has a mapping rule, and is empty in every other case.
     */
    public ElementContent getContentAtLocation(Object location, String property, Color clr) {
        location = fixLocation(location);
        if(location instanceof DataField) {
            DataField fld = (DataField)location;
            MappingRule rule = mappingRules.getMappingRule(fld);
            if(rule != null) {
                ElementContent content = new ElementContent(rule.toString());
                return content;
            }
        }
        return new ElementContent();
    }

    /**
     * Destination tables are searched first, and a hit also selects the first referenced source
     * field. Source tables are searched next, and a hit selects a mapped destination. If a
     * DataField object is in no table, the search is repeated once with its qualified name, which
     * fixLocation resolves through the rules, possibly to another DataField instance. The
     * locationIsString check stops that retry from recursing again, since the retry itself passes
     * a String.
     */
    public boolean highlightLocation(Object location, String property, Color clr) {
        boolean locationIsString = location instanceof String;
        location = fixLocation(location);
        if(location instanceof DataField) {
            DataField fld = (DataField)location;
            for(int i=0;i<destinationTables.length;i++) {
                if(destinationTables[i].highlightField(fld, clr)) {
                    setActiveDestinationTable(destinationTables[i]);
                    locateSourceMapping();
                    return true;
                }
            }
            for(int i=0; i<sourceTables.length;i++) {
                if(sourceTables[i].highlightField(fld, clr)) {
                    setActiveSourceTable(sourceTables[i]);
                    locateDestinationMapping();
                    return true;
                }
            }
            if(!locationIsString)
                return highlightLocation(fld.getQualifiedName(true), property, clr);
        }
        return false;
    }

    /**
     * Only strings are converted, through the rules. Any other object is returned as given.
     */
    private Object fixLocation(Object location) {
        if(location instanceof String) {
            String name = (String) location;
            location = mappingRules.getLocationFromString(name);
        }
        return location;
    }

    /**
     * The selected field of the active destination table. It is null when nothing is selected.
     */
    public Object getCurrentLocation() {
        DestinationTable table = getActiveDestinationTable();
        return table.getSelectedField();
    }

    /**
     * Commits the editor state back into the rules. Editing is finished, the panel is removed, and
     * the shared listener is called with null: it commits the panel text, then clears the panel
     * and its field. The view mode is stored for the next load. The result is always true.
     */
    public final boolean updateDesignElement() {
        saveAllSelections(false);
        FieldsFormatUI.removePropertiesPanel(this, mappingCodePanel);
        destinationDataFieldSelectionListener.selectionChanged(null);
        updateMappingValue();
        getUIStateManager().setUIState(mappingRules, "ViewMode", visualMode);
        return true;
    }


    /**
     * Open cell edits are always committed. Selections are saved only in table mode, or when force
     * is true, which showAdditionalColumns passes just before it hides columns for the graph view.
     */
    public final void saveAllSelections(boolean force) {
        finishEditing();
        if(visualMode&&!force) return;
        for(int i=0; i<destinationTables.length;i++) {
            destinationTables[i].saveSelection();
        }
        for(int i=0; i<sourceTables.length;i++) {
            sourceTables[i].saveSelection();
        }
    }

    /**
     * Mirrors saveAllSelections. showAdditionalColumns forces it when returning to table mode.
     */
    private void restoreSelections(boolean force) {
        if(visualMode&&!force) return;
        for(int i=0; i<destinationTables.length;i++) {
            DestinationTable table = destinationTables[i];
            table.restoreSelection();
        }
        for(int i=0; i<sourceTables.length;i++) {
            SourceTable table = sourceTables[i];
            table.restoreSelection();
        }
    }

    /**
     * While a destination mapping cell is being edited in a text component, a click on a source
     * field inserts the field's qualified alias name at the caret, replacing any selected text. In
     * every other state the click does nothing.
     */
    protected final void inputFieldClicked(DataField fld) {
        DestinationTable destinationTable = getActiveDestinationTable();
        if(destinationTable.isEditing()) {
            int row = destinationTable.getEditingRow();
            int col = destinationTable.getEditingColumn();
            if(col == getMappingColumn()) {
                Component cmp = destinationTable.getEditorComponent();
                if(cmp instanceof JTextComponent) {
                    JTextComponent textCmp = (JTextComponent) cmp;
                    String oldText = textCmp.getText();
                    textCmp.replaceSelection(fld.getQualifiedAliasName());
                    textCmp.requestFocus();
                }
            }
        }
    }

    /**
     * stopCellEditing pushes the editor value into the model. For the mapping column this ends in
     * setMappingColumn.
     */
    protected final void finishEditing() {
        for(int i=0; i<destinationTables.length;i++) {
            if(destinationTables[i].isEditing()) {
                destinationTables[i].getCellEditor().stopCellEditing();
            }
        }
    }

    /**
     * Opens the formula editor for the selected destination row. It returns false when no row is
     * selected or when the editor returns null. A row without a rule starts with empty text. The
     * new text goes through model.setValueAt, which parses and stores it for the mapping column,
     * and then the panel and the graph are refreshed.
     */
    protected final boolean showEditFormulaDialog() {
        updateMappingValue();
        saveAllSelections(false);
        DestinationTable destinationTable = getActiveDestinationTable();
        int row = destinationTable.getSelectedRow();
        if(row != -1) {
            TableModel model = destinationTable.getModel();
            int mappingColumn = getMappingColumn();
            DataField destField = destinationTable.getDataField(row);
            MappingRule rule = (MappingRule) model.getValueAt(row, mappingColumn);
            String formulaText = rule == null ? "" : rule.toString();
            formulaText = TableFormulaHelper.showFormulaEditor(getFrame(), getFormulaDesignContext(), formulaText, readOnly);
            if(formulaText != null) {
                model.setValueAt(formulaText, row, mappingColumn);
                fireDesignElementModified();
                setMappingValue(destField);
                mappingChanged(destField);
                return true;
            }
        }
        return false;
    }

    /**
     * The graph is updated only while it is shown. Table mode picks up changes through the table
     * models.
     */
    private void mappingChanged(DataField destField) {
        if(visualMode)
            visualMappingUI.getMapGraphPanel().mappingChanged(destField);
    }

    /**
     * Same flow as the no-argument form, but for a row chosen by the caller. The formula context
     * is built for that row instead of for the editing or selected row.
     */
    public final boolean showEditFormulaDialog(int row) {
        updateMappingValue();
        saveAllSelections(false);
        DestinationTable destinationTable = getActiveDestinationTable();
        if(row != -1) {
            TableModel model = destinationTable.getModel();
            int mappingColumn = getMappingColumn();
            DataField destField = destinationTable.getDataField(row);
            MappingRule rule = (MappingRule) model.getValueAt(row, mappingColumn);
            String formulaText = rule == null ? "" : rule.toString();
            formulaText = TableFormulaHelper.showFormulaEditor(getFrame(), getFormulaDesignContext(row), formulaText, readOnly);
            if(formulaText != null) {
                model.setValueAt(formulaText, row, mappingColumn);
                fireDesignElementModified();
                setMappingValue(destField);
                mappingChanged(destField);
                return true;
            }
        }
        return false;
    }

    /**
     * Model index 6 by default. Subclasses may return another index, and both formula dialogs and
     * inputFieldClicked use it.
     */
    protected int getMappingColumn() {
        return DestinationMappingModelImpl.MAPPING_COLUMN;
    }

    /**
     * Sends full data-changed events, so rows are rebuilt from the models. repaintTables only
     * repaints and sends no model event.
     */
    protected final void refreshTables() {
        for(int i=0; i<destinationTables.length;i++) {
            destinationTables[i].getDestinationModel().fireTableDataChanged();
        }

        for(int i=0; i<sourceTables.length;i++) {
            sourceTables[i].getSourceModel().fireTableDataChanged();
        }
    }

    protected final void repaintTables() {
        for(int i=0; i<destinationTables.length;i++) {
            destinationTables[i].repaint();
        }

        for(int i=0; i<sourceTables.length;i++) {
            sourceTables[i].repaint();
        }
    }

    public SourceTable[] getSourceTables() {
        return sourceTables;
    }

    public DestinationTable[] getDestinationTables() {
        return destinationTables;
    }

    /**
     * With exactly one source table that table is returned. Any other count throws
     * IllegalArgumentException, so layouts with several tables depend on an override.
     */
    public SourceTable getActiveSourceTable() {
        if(sourceTables.length == 1)
            return sourceTables[0];
        throw new IllegalArgumentException();
    }

    /**
     * Same rule as getActiveSourceTable: exactly one destination table, or
     * IllegalArgumentException.
     */
    public DestinationTable getActiveDestinationTable() {
        if(destinationTables.length == 1)
            return destinationTables[0];
        throw new IllegalArgumentException();
    }

    /**
     * With at most one table there is nothing to switch, so the call returns. Any larger count
     * throws.
     */
    public void setActiveDestinationTable(DestinationTable table) {
        if(destinationTables.length <= 1) return;
        throw new IllegalArgumentException();
    }

    public void setActiveSourceTable(SourceTable table) {
        if(sourceTables.length <= 1) return;
        throw new IllegalArgumentException();
    }

    public DataField getSelectedSourceField() {
        SourceTable sourceTable = getActiveSourceTable();
        return sourceTable.getSelectedField();
    }

    public DataField getSelectedDestinationField() {
        DestinationTable destinationTable = getActiveDestinationTable();
        return destinationTable.getSelectedField();
    }

    /**
     * Takes the destination fields mapped from the selected source field and selects the first one
     * that findMatch finds, searching across the destination tables. It returns false when no
     * source field is selected, when the field maps nowhere, when no match is found, or when
     * selectField fails.
     */
    protected final boolean locateDestinationMapping() {
        DataField sourceField = getSelectedSourceField();
        if(sourceField != null) {
            List fieldList = getMappedDestinationFields(mappingRules, sourceField);
            DataField[] fields = (DataField[])fieldList.toArray(new DataField[fieldList.size()]);
            if(fields.length > 0) {
                DestinationTable activeTable = getActiveDestinationTable();
                Object[] match = findMatch(activeTable, destinationTables, fields);
                DataField matchField = (DataField) match[0];
                if(matchField != null) {
                    DestinationTable matchedTable = (DestinationTable) match[1];
                    if(matchedTable.selectField(matchField)) {
                        setActiveDestinationTable(matchedTable);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public BaseMappingRules getMappingRules() {
        return mappingRules;
    }

    /**
     *
     * @param fld the DataField
     * @return SourceTable
     */
    public SourceTable getSourceTableForField(DataField fld) {
        return (SourceTable)getTableForField(fld, sourceTables);
    }

    /**
     *
     * @param fld the DataField
     * @return DestinationTable
     */
    public DestinationTable getDestinationTableForField(DataField fld) {
        return (DestinationTable)getTableForField(fld, destinationTables);
    }

    /**
     * Picks the table whose data format is the field's root format, compared by identity. null
     * means the field belongs to no shown format.
     */
    private static DataFormatTable getTableForField(DataField fld, DataFormatTable[] tables) {
        DataFormat rootFormat = fld.getRootFormat();
        for(int i=0;i<tables.length;i++) {
            DataFormatTable sourceTable = tables[i];
            if(sourceTable.getDataFormat() == rootFormat)
                return sourceTable;
        }
        return null;
    }

    /**
     * The counterpart of locateDestinationMapping. It looks at the fields referenced by the
     * selected destination field's rule and selects one of them in the source tables. A field with
     * no rule, or a rule that references nothing, gives false.
     */
    protected final boolean locateSourceMapping() {
        DataField field = getSelectedDestinationField();
        MappingRule rule = mappingRules.getMappingRule(field);
        if(rule != null) {
            DataField[] fields = rule.getReferencedFields(getMappingRules());
            if(fields != null && fields.length > 0) {
                SourceTable activeTable = getActiveSourceTable();
                Object[] match = findMatch(activeTable, sourceTables, fields);
                DataField matchField = (DataField) match[0];
                if(matchField != null) {
                    SourceTable matchedTable = (SourceTable) match[1];
                    if(matchedTable.selectField(matchField)) {
                        setActiveSourceTable(matchedTable);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     *
     * @param activeTable the DataFormatTable
     * @param allTables DataFormatTable[]
     * @param fields DataField[]
     * @return Object[]
     */
    Object[] findMatch(DataFormatTable activeTable, DataFormatTable[] allTables, final DataField[] fields) {
        // Matches by object identity against the given fields. It ignores nothing, exposes no
        // properties and has no use for search text.
        IDataFormatTableView.DataFieldMatcher matcher = new IDataFormatTableView.DataFieldMatcher() {
            public boolean shouldIgnore(DataField fld) {
                return false;
            }
            public Object getProperty(String name) {
                return null;
            }

            public void setSearchText(String toFind) {
            }

            public boolean isMatch(DataField fld) {
                for(int i=0;i<fields.length;i++) {
                    DataField dataField = fields[i];
                    if(dataField == fld)
                        return true;
                }
                return false;
            }
        };
        DataField selField = activeTable.getSelectedField();
        DataField match = activeTable.getDataFormatTableView().searchFrom(selField, matcher);
        if(match != null)
            return new Object[] {match, activeTable};
        // If activeTable is missing from allTables, index is -1. The first loop then scans every
        // table and the second loop does nothing.
        int index = Arrays.asList(allTables).indexOf(activeTable);
        for(int i=index+1;i<allTables.length;i++) {
            DataFormatTable sourceTable = allTables[i];
            match = sourceTable.getDataFormatTableView().findNextAll(null, matcher);
            if(match != null)
                return new Object[] {match, sourceTable};
        }
        for(int i=0;i<index;i++) {
            DataFormatTable sourceTable = allTables[i];
            match = sourceTable.getDataFormatTableView().findNextAll(null, matcher);
            if(match != null)
                return new Object[] {match, sourceTable};
        }
        match = activeTable.getDataFormatTableView().searchTill(selField, matcher);
        if(match != null)
            return new Object[] {match, activeTable};
        if(matcher.isMatch(selField))
            return new Object[] {selField, activeTable};
        return new Object[2];
    }

    /**
     * The dialog works on the rule set directly. The element is flagged as modified only when the
     * dialog returns true.
     */
    protected final void onCustomMap() {
        finishEditing();
        CustomMappingPanel customMappingPanel = new CustomMappingPanel(mappingRules);
        customMappingPanel.setReadOnly(readOnly);
        if(customMappingPanel.showDialog(getFrame(), "Custom Mapping")) {
            fireDesignElementModified();
        }
    }

    /**
     * Maps one selected source field onto one selected destination field. On success both
     * selections move down one row, so repeated Map clicks pair consecutive rows. For example,
     * source 3 to destination 5 leaves rows 4 and 6 selected. On the last destination row the
     * destination selection stays put. On the last source row the source selection is left empty.
     */
    protected void onMap() {
        finishEditing();
        SourceTable sourceTable = getActiveSourceTable();
        DestinationTable destinationTable = getActiveDestinationTable();
        int[] nfrows = destinationTable.getSelectedRows();
        int[] inputrows = sourceTable.getSelectedRows();
        if(inputrows.length == 1 && nfrows.length == 1) {
            // Commits the panel text before the rule is replaced, so the old text cannot overwrite
            // the new rule later.
            updateMappingValue();
            DataField destField = destinationTable.getDataField(nfrows[0]);
            DataField inputfield = sourceTable.getDataField(inputrows[0]);
            // null means a section and field mismatch or an impossible type conversion. createMap
            // has already shown the message, so the selections stay as they are.
            if(createMapRefreshUI(inputfield, destField, destinationTable) == null) return;
            setMappingValue(destField);
            int nextIndex = nfrows[0] + 1;
            if(destinationTable.getRowCount() > nextIndex) {
                destinationTable.addRowSelectionInterval(nextIndex, nextIndex);
                destinationTable.makeVisible(nextIndex);
            }
            sourceTable.clearSelection();
            if(sourceTable.getRowCount() > inputrows[0] + 1) {
                sourceTable.addRowSelectionInterval(inputrows[0] + 1, inputrows[0] + 1);
                sourceTable.makeVisible(inputrows[0] + 1);
            }
            mappingChanged(destField);
        } else {
            JOptionPane.showMessageDialog(this,
                    "You need to select a field in the source and destination message to map",
                    "Map Error",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    public void updateMappingValue() {
        mappingCodePanel.updateMappingValue();
    }

    public void setMappingValue(DataField fld) {
        mappingCodePanel.setMappingValue(fld);
    }

    /**
     * A section may be mapped only to a section, and a plain field only to a plain field. By
     * default the formula is the source's qualified alias name. When the destination type cannot
     * accept the source type, MappingHelper is asked for a conversion formula, and a null result
     * reports a type mismatch. The rule is stored in the rules only. Table and modification events
     * are left to createMapRefreshUI.
     */
    public MappingRule createMap(DataField inputField, DataField destField, DestinationTable destinationTable) {
        String formula = inputField.getQualifiedAliasName();
        if(destField instanceof DataFieldSection && !(inputField instanceof  DataFieldSection)) {
            DetailMessagePane.showMessageDialog(this, "Cannot map a field to a section.", "Mapping Error", JOptionPane.ERROR_MESSAGE, null);
            return null;
        } else if(!(destField instanceof DataFieldSection) && inputField instanceof  DataFieldSection) {
            DetailMessagePane.showMessageDialog(this, "Cannot map a section to a field.", "Mapping Error", JOptionPane.ERROR_MESSAGE, null);
            return null;
        }

        DesignerType destType = destField.getType();
        DesignerType srcType = inputField.getType();
        if(!destType.isAssignableFrom(srcType)) {
            formula = MappingHelper.generateMappingFormula(inputField, destField);
            if(formula == null) {
                JOptionPane.showMessageDialog(this, "Type mismatch. Cannot map field of type '" +
                    srcType + "' to '" + destType + "'", "Mapping Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        MappingRule rule = mappingRules.createMappingRule(destField, formula);
        mappingRules.setMappingRule(destField, rule);
        return rule;
    }

    /**
     * Refreshes only when a rule was created. The returned null tells the caller that the map was
     * refused.
     */
    public MappingRule createMapRefreshUI(DataField inputField, DataField destField, DestinationTable destinationTable) {
        MappingRule map = createMap(inputField, destField, destinationTable);
        if(map != null)  refreshUI(destField, destinationTable);
        return map;
    }

    /**
     * Only the row of the changed field is updated, not the whole table.
     */
    private void refreshUI(DataField destField, DestinationTable destinationTable) {
        destinationTable.getMappingModel().fireFieldUpdated(destField);
        fireDesignElementModified();
    }

    /**
     *
     * @return FormulaDesignContext
     */
    public final FormulaDesignContext getFormulaDesignContext() {
        return getFormulaDesignContext(-1);
    }

    /**
     *
     * @param destinationRow the int
     * @return FormulaDesignContext
     */
    public final FormulaDesignContext getFormulaDesignContext(int destinationRow) {
        FormulaDesignContext formulaDesignContext = createFormulaDesignContext();
        updateCurrentFieldContext(formulaDesignContext, destinationRow);

        return formulaDesignContext;
    }

    /**
     *
     * @param row the int
     * @param column the int
     * @return FormulaDesignContext
     */
    public final FormulaDesignContext getFormulaDesignContext(int row, int column) {
        FormulaDesignContext formulaDesignContext = createFormulaDesignContext();
        updateFieldContext(formulaDesignContext, row);
        
        return formulaDesignContext;
    }

    /**
     * All source views are offered to the formula context. The active destination view is "self"
     * and the active source view is "current". A null view is logged but still stored in the
     * array.
     */
    private FormulaDesignContext createFormulaDesignContext() {
        Object[] sourceViews = new Object[sourceTables.length];
        for(int i=0; i<sourceTables.length;i++) {
            sourceViews[i] = sourceTables[i].getSourceModel().getDataFormatTableView();
            if(sourceViews[i] == null) {
                log.error("null view");
            }
        }
        IDataFormatTableView currentView = getActiveSourceTable().getMappingModel().getDataFormatTableView();
        IDataFormatTableView selfView = getActiveDestinationTable().getMappingModel().getDataFormatTableView();
        FormulaDesignContext formulaDesignContext = new FormulaDesignContext(mappingRules, sourceViews, selfView, currentView);
        return formulaDesignContext;
    }

    /**
     * Builds the field context for the editing row, or failing that the selected row.
     */
    private void updateCurrentFieldContext(FormulaDesignContext formulaDesignContext) {
        updateFieldContext(formulaDesignContext, getCurrentFieldRow());
    }

    /**
     *
     * @param formulaDesignContext the FormulaDesignContext
     * @param row the int
     */
    private void updateCurrentFieldContext(FormulaDesignContext formulaDesignContext, int row) {
        if(row == -1) {
            row = getCurrentFieldRow();
        }
        updateFieldContext(formulaDesignContext, row);
    }

    /**
     * The editing row wins, so during an inline edit the context refers to the row being edited
     * even if the selection is elsewhere. -1 means neither an edit nor a selection.
     */
    private int getCurrentFieldRow() {
        int row = getActiveDestinationTable().getEditingRow();
        if(row == -1) {
            row = getActiveDestinationTable().getSelectedRow();
        }
        return row;
    }

    /**
     *
     * @param formulaDesignContext the FormulaDesignContext
     * @param row the int
     */
    private void updateFieldContext(FormulaDesignContext formulaDesignContext, int row) {
        DataField fld = getActiveDestinationTable().getDataField(row);
        updateFieldContext(formulaDesignContext, fld);
    }

    /**
     *
     * @param formulaDesignContext the FormulaDesignContext
     * @param fld the DataField
     */
    private void updateFieldContext(FormulaDesignContext formulaDesignContext, DataField fld) {
        formulaDesignContext.setDefaultField(fld);
        if(fld != null) {
            formulaDesignContext.setSourceTitle("Mapping - '" + IOUtil.getCompressedName(fld.getQualifiedName(), ".", 60, "...") + "'");
        }
        formulaDesignContext.addMessageLocalVariable("$this", mappingRules.getSourceElement());
        formulaDesignContext.addMessageLocalVariable("$that", mappingRules.getDestinationElement());
        DesignerMessage task = getTaskAtLocation(fld);
        if(task != null && task.getSubLocation() != null) {
            formulaDesignContext.setTask(task);
        }
    }

    /**
     * The find dialog layout is a resource next to this class, named by MAPPING_RULES_SEARCH_XML.
     */
    public InputStream getFindXML() {
        return BaseMappingRulesUI.class.getResourceAsStream(MAPPING_RULES_SEARCH_XML);
    }

    /**
     * "Search.Mapping" set to "Search.Source" searches the source table. Any other value, or no
     * value, searches the destination table. Both searches use the same matcher, which can also
     * look at rule and comment text.
     */
    public boolean find(final FindProperties propertiesMap) {
        IDataFormatTableView.DataFieldMatcher matcher = new MappingDataFieldMatcher(propertiesMap);
        String searchMapping = propertiesMap.getProperty("Search.Mapping");
        DestinationTable destinationTable = getActiveDestinationTable();
        SourceTable sourceTable = getActiveSourceTable();
        if(searchMapping != null && searchMapping.equals("Search.Source")) {
            return sourceTable.find(matcher);
        } else {
            return destinationTable.find(matcher);
        }
    }

    /**
     * Tab panes get listeners that forward tab changes. A single scroll pane fixes index 0 at
     * once. The bottom panel must be built before the top panel, because createButtonPanel reads
     * bottomPanel. The vertical split gives the top area 70% of any extra height, and the toolbar
     * line sits above it.
     */
    protected void initialize(JComponent topComponent, JComponent bottomComponent) throws Exception {
        this.topComponent = topComponent;
        this.bottomComponent = bottomComponent;
        if(topComponent instanceof JTabbedPane) {
            hookDestinationTabbedPaneSelection((JTabbedPane)topComponent);
        } else if(topComponent instanceof JScrollPane) {
            hookDestinationTableSelection();
        }
        if(bottomComponent instanceof JTabbedPane) {
            hookSourceTabbedPaneSelection((JTabbedPane)bottomComponent);
        } else if(bottomComponent instanceof JScrollPane) {
            hookSourceTableSelection();
        }


        JComponent bottomPanel = prepareBottomPanel(bottomComponent);

        JPanel topLinePanel = createTopLinePanel();
        JPanel topPanel = createTopPanel(topComponent);
        horSplitPane = new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT, true);
        horSplitPane.setBorder(null);
        horSplitPane.setOpaque(false);
        horSplitPane.setTopComponent(topPanel);
        horSplitPane.setBottomComponent(bottomPanel);
        bottomPanel.setMinimumSize(new Dimension(10, 10));
        horSplitPane.setResizeWeight(.7);
        setLayout(new BorderLayout());
        add(topLinePanel, BorderLayout.NORTH);
        add(horSplitPane, BorderLayout.CENTER);
    }

    /**
     * Lays out the message labels on the left and the toolbar on the right. The order of
     * addToolBarAction calls is the order of the buttons.
     */
    private JPanel createTopLinePanel() {
        JPanel destLabelPanel = createDestinationLabelPanel();
        JPanel topLinePanel = new JPanel(new BorderLayout());
        topLinePanel.setOpaque(false);
        destLabelPanel.setOpaque(false);

        topLinePanel.add(destLabelPanel, BorderLayout.WEST);
        topLinePanel.add(destToolBar, BorderLayout.EAST);
        destToolBar.addToolBarAction(mapAction);
        destToolBar.addToolBarAction(customMapAction);
        destToolBar.addSeparator();
        destToolBar.addToolBarAction(filterAction);
        destToolBar.addToolBarAction(filterOptionsAction);
        destToolBar.addSeparator();
        destToolBar.addToolBarAction(orphansAction);
        destToolBar.addToolBarAction(flipAction);
        destToolBar.initToolbar();

        destToolBar.initTableToolBarBorder();
        destToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        destToolBar.setButtonMargin(new Insets(0, 0, 0, 0));
        destToolBar.setOpaque(false);
        topLinePanel.setBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, SwingUtils.getBorderLineColor()));
        return topLinePanel;
    }

    /**
     * horSplitPane is visible only in table mode, so passing its visibility switches to the
     * opposite mode.
     */
    void flipView() {
        finishEditing();
        boolean visible = horSplitPane.isVisible();
        switchToMode(visible);
    }

    /**
     * In visual mode, populateComponents moves the table components into the graph view, since a
     * Swing component has one parent at a time. Returning to table mode adds them back to their
     * original containers. The center component is swapped, so the panel is invalidated,
     * revalidated and repainted.
     */
    private void switchToMode(boolean visual) {
        if(horSplitPane == null) return;
        visualMode = visual;
        horSplitPane.setVisible(!visualMode);
        visualMappingUI.setVisible(visualMode);
        flipAction.setChecked(visualMode);
        if(visualMode) {
            remove(horSplitPane);
            add(visualMappingUI, BorderLayout.CENTER);
            visualMappingUI.populateComponents();
            prepareComponents(visualMode);
        } else {
            remove(visualMappingUI);
            add(horSplitPane, BorderLayout.CENTER);
            // the table components are moved back from the visual mapper
            bottomWrappedPane.add(bottomComponent, BorderLayout.CENTER);
            topPanel.add(topComponent, BorderLayout.CENTER);
            prepareComponents(visualMode);
        }
        initGraphPanel();
        invalidate();
        validate();
        repaint();
    }

    /**
     * Source scroll panes are right-to-left in visual mode, which puts their vertical scrollbar on
     * the left. Highlights from the other view are cleared on both sides.
     */
    private void prepareComponents(boolean visualMode) {
        showAdditionalColumns(visualMode);
        for(int i=0;i<sourceTables.length;i++) {
            SourceTable sourceTable = sourceTables[i];
            JScrollPane scrollPane = sourceTable.getScrollPane();
            scrollPane.setComponentOrientation(visualMode?ComponentOrientation.RIGHT_TO_LEFT:ComponentOrientation.LEFT_TO_RIGHT);
            resizeScrollbars(scrollPane, visualMode);
            sourceTable.clearHighlights();
        }
        for(int i=0;i<destinationTables.length;i++) {
            DestinationTable destinationTable = destinationTables[i];
            resizeScrollbars(destinationTable.getScrollPane(), visualMode);
            destinationTable.clearHighlights();
        }
    }
    Dimension normalScrollbarSize = new Dimension(20, 200);
    Dimension compressedScrollBarSize = new Dimension(10, 200);
    /**
     * Built by createTopPanel. switchToMode puts topComponent back into it when leaving visual
     * mode.
     */
    JPanel topPanel;
    private void resizeScrollbars(JScrollPane scrollPane, boolean visualMode) {
    }

    /**
     * Graph data is loaded only while the graph is visible, which keeps table mode from doing that
     * work.
     */
    private void initGraphPanel() {
        if(visualMappingUI.isVisible()) {
            visualMappingUI.initData();
        }
    }

    /**
     * In visual mode, selections are saved first and then every column except the name column is
     * hidden, model index 1 on both sides. When visualMode is false the loops change no columns
     * and only the saved selections are restored.
     */
    protected void showAdditionalColumns(boolean visualMode) {
        if(visualMode) saveAllSelections(true);
        for(int i=0;i<sourceTables.length;i++) {
            SourceTable sourceTable = sourceTables[i];
            int columnCount = sourceTable.getModel().getColumnCount();
            for(int j=0;j<columnCount; j++) {
                if(visualMode) {
                    if(j==SourceMappingModelImpl.SOURCE_NAME_COLUMN)
                        sourceTable.showColumn(j);
                    else
                        sourceTable.hideColumn(j);
                }
            }
        }
        for(int i=0;i<destinationTables.length;i++) {
            DestinationTable destinationTable = destinationTables[i];
            int columnCount = destinationTable.getModel().getColumnCount();
            for(int j=0;j<columnCount; j++) {
                if(visualMode) {
                    if (j == DestinationMappingModelImpl.NAME_COLUMN)
                        destinationTable.showColumn(j);
                    else
                        destinationTable.hideColumn(j);
                }
            }
        }
        if(!visualMode) restoreSelections(true);
    }

    /**
     * The destination component fills the center and the button row sits below it.
     */
    protected JPanel createTopPanel(JComponent topComponent) {
        topPanel = new JPanel();
        topPanel.setOpaque(false);
        topPanel.setLayout(new BorderLayout(0, 0));
        topPanel.add(topComponent, BorderLayout.CENTER);

        JPanel buttonPanel = createButtonPanel();
        topPanel.add(buttonPanel, BorderLayout.SOUTH);
        return topPanel;
    }

    JPanel destLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    JLabel sourceMessageLabel = new JLabel();
    JLabel destMessageLabel = new JLabel();
    /**
     * Hidden by updateLabel when both message names are empty.
     */
    JLabel arrowLabel = new JLabel("->");
    HyperLinkLabel sourceMessageLink = new HyperLinkLabel();
    HyperLinkLabel destMessageLink = new HyperLinkLabel();

    JPanel bottomWrappedPane;

    public static final int HEADER_TAB = 0;
    public static final int DATA_TAB = 1;
    public static final int TRAILER_TAB = 2;
    public static final int INDENT_SPACING = 16;
    public static final int ICON_TEXT_GAP = 4;
    public static final int ICON_WIDTH = 16;
    /**
     * 16 + 4 = 20 pixels for an icon and its gap to the text.
     */
    public static final int ICON_SPACING = ICON_WIDTH + ICON_TEXT_GAP;



    /**
     * Each link selects its message in the explorer. Both links share one font, one point larger
     * and bold. The order is source name, source kind, arrow, destination name, destination kind.
     */
    private JPanel createDestinationLabelPanel() {
        sourceMessageLink.setHyperLinkMouseOverColor(HyperLinkLabelBase.MOUSE_OVER_COLOR);
        sourceMessageLink.setShowLinkAlways(true);
        sourceMessageLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getContext().getExplorer().select((IDesignElement) getSourceMessage());
            }
        });
        destMessageLink.setHyperLinkMouseOverColor(HyperLinkLabelBase.MOUSE_OVER_COLOR);
        destMessageLink.setShowLinkAlways(true);
        destMessageLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                getContext().getExplorer().select((IDesignElement) getDestinationMessage());
            }
        });

        Font oldFont = destMessageLink.getFont();
        Font newFont = oldFont.deriveFont(Font.BOLD, oldFont.getSize() + 1);
        destMessageLink.setFont(newFont);
        sourceMessageLink.setFont(newFont);
        destLabelPanel.add(sourceMessageLink);
        destLabelPanel.add(sourceMessageLabel);
        destLabelPanel.add(arrowLabel);
        destLabelPanel.add(destMessageLink);
        destLabelPanel.add(destMessageLabel);
        return destLabelPanel;
    }

    /**
     * The source side depends on the kind of parent that owns the rules. null for any other parent
     * tells updateLabel to fall back to getSourceElement.
     */
    private IMessage getSourceMessage() {
        IDesignElement parent = mappingRules.getParent();
        if(parent instanceof MessageMapping) {
            MessageMapping mapping = (MessageMapping)parent;
            return ((MessageMapping)parent).getSourceMessage();
        } else if(parent instanceof InputFormat) {
            return (InputFormat) parent;
        } else if(parent instanceof OutputFormat) {
            return ((OutputFormat)parent).getInternalMessage();
        } else if(parent instanceof NormalizedObjectMappingFormat) {
            return ((NormalizedObjectMappingFormat)parent).getSourceFormat().getMessage();
        }
        return null;
    }

    /**
     * The structure fallback used by updateLabel when there is no source message.
     */
    private MessageStructure getSourceElement() {
        IDesignElement parent = mappingRules.getParent();
        if(parent instanceof MessageMapping) {
            return ((MessageMapping)parent).getSourceElement();
        } else if(parent instanceof InputFormat) {
            return ((InputFormat) parent).getFieldsFormat();
        } else if(parent instanceof OutputFormat) {
            return ((OutputFormat)parent).getInternalMessage().getNormalizedFormat();
        } else if(parent instanceof NormalizedObjectMappingFormat) {
            return ((NormalizedObjectMappingFormat)parent).getSourceFormat();
        }
        return null;
    }

    /**
     * Mirrors getSourceMessage for the destination side: an InputFormat leads to its internal
     * message, and an OutputFormat is itself the destination.
     */
    private IMessage getDestinationMessage() {
        IDesignElement parent = mappingRules.getParent();
        if(parent instanceof MessageMapping) {
            return ((MessageMapping)parent).getDestinationMessage();
        } else if(parent instanceof InputFormat) {
            return ((InputFormat)parent).getInternalMessage();
        } else if(parent instanceof OutputFormat) {
            return (OutputFormat) parent;
        } else if(parent instanceof NormalizedObjectMappingFormat) {
            return ((NormalizedObjectMappingFormat)parent).getDestinationFormat().getMessage();
        }
        return null;
    }

    /**
     * The structure fallback used by updateLabel when there is no destination message.
     */
    private MessageStructure getDestinationElement() {
        IDesignElement parent = mappingRules.getParent();
        if(parent instanceof MessageMapping) {
            return ((MessageMapping)parent).getDestinationElement();
        } else if(parent instanceof InputFormat) {
            return ((InputFormat)parent).getInternalMessage().getNormalizedFormat();
        } else if(parent instanceof OutputFormat) {
            return ((OutputFormat) parent).getFieldsFormat();
        } else if(parent instanceof NormalizedObjectMappingFormat) {
            return ((NormalizedObjectMappingFormat)parent).getDestinationFormat().getMessage().getMessageStructure();
        }
        return null;
    }

    private String getMessageType(IMessage message) {
        if(message instanceof InternalMessage) return "Internal";
        if(message instanceof ExternalMessage) return "External";
        return null;
    }


    /**
     * A message shows its name as a live link with its kind in brackets. A bare structure shows
     * its name with the link turned off. With neither, both texts are empty.
     */
    void updateLabel() {
        IMessage sourceMessage = getSourceMessage();
        IMessage destinationMessage = getDestinationMessage();
        if (sourceMessage != null) {
            sourceMessageLabel.setText("(" + getMessageType(sourceMessage) + ")");
            sourceMessageLink.setText(getMessageName(sourceMessage));
            sourceMessageLink.setHyperLink(true);
        } else {
            MessageStructure messageStructure = getSourceElement();
            if (messageStructure != null) {
                sourceMessageLabel.setText("");
                sourceMessageLink.setText(messageStructure.getMessageName());
            } else {
                sourceMessageLabel.setText("");
                sourceMessageLink.setText("");
            }
            sourceMessageLink.setHyperLink(false);
        }
        if (destinationMessage != null) {
            destMessageLabel.setText("(" + getMessageType(destinationMessage) + ")");
            destMessageLink.setText(getMessageName(destinationMessage));
            destMessageLink.setHyperLink(true);
        } else {
            MessageStructure messageStructure = getDestinationElement();
            if (messageStructure != null) {
                destMessageLabel.setText("");
                destMessageLink.setText(messageStructure.getMessageName());
            } else {
                destMessageLabel.setText("");
                destMessageLink.setText("");
            }
            destMessageLink.setHyperLink(false);
        }
        if(StringUtils.isEmpty(sourceMessageLink.getText()) && StringUtils.isEmpty(destMessageLink.getText())) {
            arrowLabel.setText("");
        } else {
            arrowLabel.setText("->");
        }
    }

    /**
     * Gives "" for null, so setText never receives null here.
     */
    private String getMessageName(IMessage sourceMessage) {
        return sourceMessage != null ? sourceMessage.getMessageName() : "";
    }

    /**
     * Wraps the source component under srcLabel in a closeable panel. The component listener keeps
     * the reopen button in step whenever the panel is shown or hidden.
     */
    protected JComponent prepareBottomPanel(JComponent bottomComponent) {
        bottomWrappedPane = new JPanel(new BorderLayout(0, 2));
        srcLabel.setBorder(new EmptyBorder(1, 5, 1, 0));
        bottomWrappedPane.add(srcLabel, BorderLayout.NORTH);
        bottomWrappedPane.add(bottomComponent, BorderLayout.CENTER);

        bottomPanel = new CloseablePanel(bottomWrappedPane);
        bottomPanel.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                updateCloseButton();
            }

            public void componentHidden(ComponentEvent e) {
                updateCloseButton();
            }
        });
        return bottomPanel;
    }

    /**
     * The button appears only while the bottom panel is hidden, and it is then shown in its
     * expanded state.
     */
    void updateCloseButton() {
        boolean visible = bottomPanel.isVisible();
        if(visible) {
            closeSourcePanelButton.setVisible(false);
        } else {
            closeSourcePanelButton.setVisible(true);
            closeSourcePanelButton.setExpanded(true);
        }
    }

    /**
     * The button toggles the bottom panel. The final updateCloseButton call sets the starting
     * state, which is why bottomPanel must already exist.
     */
    protected JPanel createButtonPanel() {
        JPanel mainButtonPanel = new JPanel();
        mainButtonPanel.setOpaque(false);
        mainButtonPanel.setBorder(new EmptyBorder(3, 0, 3, 0));
        mainButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 0));
        mainButtonPanel.add(mapButton);
        closeSourcePanelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bottomPanel.setVisible(!bottomPanel.isVisible());
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(mainButtonPanel);
        JPanel closePanel = new JPanel(new BorderLayout());
        closePanel.setOpaque(false);
        closePanel.add(closeSourcePanelButton, BorderLayout.SOUTH);
        buttonPanel.add(closePanel, BorderLayout.EAST);
        updateCloseButton();
        buttonPanel.setBorder(new SimpleLineBorder(SimpleLineBorder.TOP, SwingUtils.getBorderLineColor()));
        return buttonPanel;
    }

    /**
     * In the destination context menu. It shows a message when the selected field's rule
     * references no source field that could be selected.
     */
    class SourceMapSearchAction extends ExtendedAction {
        SourceMapSearchAction() {
            super("Locate Source", "/images/one2onemapping.gif");
            setHelpId("Moving Between Source and Destination Fields in Mapping Rules UI");
        }

        public void actionPerformed(ActionEvent e) {
            if(!locateSourceMapping()) {
                DetailMessagePane.showMessageDialog(BaseMappingRulesUI.this, "No source fields for the selected field");
            }
        }
    }

    /**
     * In the source context menu. It shows a message when no mapped destination field could be
     * selected.
     */
    class DestinationMapSearchAction extends ExtendedAction {
        DestinationMapSearchAction() {
            super("Locate Destination", "/images/one2onemapping.gif");
        }

        public void actionPerformed(ActionEvent e) {
            if( !locateDestinationMapping()) {
                DetailMessagePane.showMessageDialog(BaseMappingRulesUI.this, "No destination field(s) for the selected field");
            }
        }
    }

    /**
     * The columnIndex passed to the superclass is the model index of the name column.
     */
    public abstract class MappingTable extends DataFormatTable {
        MappingTable(int columnIndex) {
            super(columnIndex);
        }

        /**
         * Showing every column first means that columns hidden earlier, for example by the graph
         * view, come back before the default set is hidden again.
         */
        protected void toDefaultColumnState() {
            showAllColumns();
            defaultHideColumn();
        }

        protected abstract void defaultHideColumn();

        private void showAllColumns() {
            int columnCount = getModel().getColumnCount();
            for(int i=0;i<columnCount;i++) {
                showColumn(i);
            }
        }

    	/**
    	 * Rebuilds the model's view for the format, installs a name renderer for it, and adds the
    	 * go-to-definition link on that renderer.
    	 */
    	void setDataFormatMapping(DataFormat format, BaseMappingRules mappingRules, DesignUIContext cxt) {
            MappingModel model = getMappingModel();
            model.setDataFormat(format, mappingRules);
            IndentCellRenderer renderer = updateNameRenderer(format, cxt);

            GoToHelper.enableGoToDefinitionLink(BaseMappingRulesUI.this, this, renderer);
        }

        /**
         *
         * @param format the DataFormat
         * @param cxt the DesignUIContext
         * @return IndentCellRenderer
         */
        protected IndentCellRenderer updateNameRenderer(DataFormat format, DesignUIContext cxt) {
            IndentCellRenderer renderer = FieldsFormatUI.createNameCellRenderer(format, cxt);
            setDefaultRenderer(TableViewDataField.class, renderer);
            return renderer;
        }

        MappingModel getMappingModel() {
            return (MappingModel)getModel();
        }

        protected boolean isEnterpriseElement() {
            return getMappingModel().isEnterpriseElement();
        }

    }

    public interface MappingModel extends DataFormatTableModel {
        void setDataFormat(DataFormat format, BaseMappingRules mappingRules);

        DataField getDataField(int rowIndex);

        boolean isEnterpriseElement();
    }

    public interface SourceMappingModel extends MappingModel {

    }

    public interface DestinationMappingModel extends MappingModel, TableAnnotationModel {

    }

    /**
     * Shared base for both table models. tableView is rebuilt on every setDataFormat. A null
     * format leaves it null and only logs.
     */
    public abstract class MappingModelImpl extends AbstractDataFormatTableModel {
        protected IDataFormatTableView tableView;
        protected BaseMappingRules destMappingRules;
        /**
         * Its length fixes the column count: 8 for source models and 9 for destination models.
         */
        final String[] columnNames;
        final String uiState;
        private boolean enterpriseElement;

        protected MappingModelImpl(String[] columnNames, String uiState, boolean enterpriseElement) {
            this.columnNames = columnNames;
            this.uiState = uiState;
            this.enterpriseElement = enterpriseElement;
        }

        public final void setDataFormat(DataFormat nf, BaseMappingRules mappingRules) {
            tableView = null;
            if(nf != null)
                tableView = new IDataFormatTableView(nf, false, false, uiState, getUIStateManager());
            else log.error("Null format");
            this.destMappingRules = mappingRules;
            fireTableDataChanged();
        }

        public Object getTableObject() {
            return destMappingRules;
        }

        public IDataFormatTableView getDataFormatTableView() {
            return tableView;
        }

        public final int getColumnCount() {
            return columnNames.length;
        }

        public final String getColumnName(int columnIndex) {
            return columnNames[columnIndex];
        }


        public boolean isEnterpriseElement() {
            return enterpriseElement;
        }
    }

    /**
     * A read-only model: no cell is editable, and setValueAt ignores every value.
     */
    public abstract class SourceMappingModelImpl extends MappingModelImpl implements SourceMappingModel {
        public static final int EMPTY_COLUMN = 0;
        public static final int SOURCE_NAME_COLUMN = 1;
        public static final int SOURCE_ALIAS_NAME_COLUMN = 2;
        public static final int SOURCE_TYPE_COLUMN = 3;
        public static final int SOURCE_PLATFORM_TYPE_COLUMN = 4;
        public static final int SOURCE_DETAIL_NAME_COLUMN = 5;
        public static final int SOURCE_DESCRIPTION_COLUMN = 6;
        public static final int SOURCE_DESTINATION_FIELDS_COLUMN = 7;

        protected SourceMappingModelImpl(int formatType, String uiState) {
            super((formatType == INTERNAL_FORMAT? sourceColumnNames: sourceExternalColumnNames), uiState, formatType == INTERNAL_FORMAT);
        }

        public Class getColumnClass(int columnIndex) {
            if(columnIndex == SOURCE_NAME_COLUMN)
                return TableViewDataField.class;
            return String.class;
        }

         public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        }

        /**
         * The name column returns the TableViewDataField for the indent renderer. The
         * destination-fields column builds its comma list on every call. Column 0 and any unknown
         * index give "".
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            TableViewDataField tableField = tableView.getField(rowIndex);
            DataField nfld = tableField.getDataField();

            if(columnIndex == SOURCE_NAME_COLUMN) {
                return tableField;
            }
            if(columnIndex == SOURCE_ALIAS_NAME_COLUMN) return nfld.getAliasName();
            if(columnIndex == SOURCE_TYPE_COLUMN) return nfld.getDisplayType();
            if(columnIndex == SOURCE_PLATFORM_TYPE_COLUMN) return nfld.getPlatformType();
            if(columnIndex == SOURCE_DETAIL_NAME_COLUMN) return nfld.getDetailedName();
            if(columnIndex == SOURCE_DESCRIPTION_COLUMN) return nfld.getDescription();
            if(columnIndex == SOURCE_DESTINATION_FIELDS_COLUMN) return toCSVString(getMappedDestinationFields(destMappingRules, nfld));

            return "";
        }

    }

    public class SourceTable extends MappingTable {

        public SourceTable() {
            super(SourceMappingModelImpl.SOURCE_NAME_COLUMN);
        }

        public SourceTable(int nameColumn) {
            super(nameColumn);
        }

        public SourceTable(SourceMappingModel sourceMappingModel) {
            super(SourceMappingModelImpl.SOURCE_NAME_COLUMN);
            setModel(sourceMappingModel);
        }

        /**
         * Widths are set by model index. For an enterprise element the platform type column is
         * removed outright. Otherwise it is only hidden by default and can be shown again.
         */
        public void initTable() {
            TableHelper.initTable(this, false);
            TableHelper.initKeySearchSupport(this, SourceMappingModelImpl.SOURCE_NAME_COLUMN);
            TableColumnModel model = getColumnModel();
            model.getColumn(SourceMappingModelImpl.EMPTY_COLUMN).setMaxWidth(20);
            model.getColumn(SourceMappingModelImpl.SOURCE_NAME_COLUMN).setPreferredWidth(150);
            model.getColumn(SourceMappingModelImpl.SOURCE_TYPE_COLUMN).setPreferredWidth(70);
            model.getColumn(SourceMappingModelImpl.SOURCE_DESCRIPTION_COLUMN).setCellRenderer(TableHelper.createMultiLineRenderer());
            if(isEnterpriseElement())
                removeColumn(SourceMappingModelImpl.SOURCE_PLATFORM_TYPE_COLUMN);
            defaultHideColumn();
            initMenus();
        }

        protected void defaultHideColumn() {
            if(!isEnterpriseElement())
                hideColumn(SourceMappingModelImpl.SOURCE_PLATFORM_TYPE_COLUMN);
            hideColumn(SourceMappingModelImpl.SOURCE_DETAIL_NAME_COLUMN);
            hideColumn(SourceMappingModelImpl.SOURCE_ALIAS_NAME_COLUMN);
        }

        /**
         * Source rows allow multi-interval selection. The context menu gets Locate Destination.
         */
        public void initMenus() {
            getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            TableHelper.initAutoResizeSupport(this);
            enableContextMenuSupport();
            attachInputDataMouseListener();
            List actions = new ArrayList();
            actions.add(null);
            GoToHelper.enableGoToDefinition(BaseMappingRulesUI.this, this);
            actions.add(new DestinationMapSearchAction());
            addContextMenuActions(actions);
        }

        SourceMappingModel getSourceModel() {
            return (SourceMappingModel)getModel();
        }

        /**
         * A single click on view column 0 of a row passes that field to inputFieldClicked, which
         * inserts its name into an open mapping edit.
         */
        void attachInputDataMouseListener() {
            MouseAdapter listMouseListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    int selCol = columnAtPoint(e.getPoint());
                    int selRow = rowAtPoint(e.getPoint());
                    if(selCol == 0 && (selRow != -1) && (e.getClickCount() == 1)) {
                        SourceMappingModel dModel = (SourceMappingModel) getModel();
                        DataField fld = dModel.getDataField(selRow);
                        inputFieldClicked(fld);
                    }
                }
            };
            addMouseListener(listMouseListener);
        }

    }

    /**
     * The dialog receives the row's current source fields, the defaults from the rules and all
     * source formats. A null result keeps the old list. The same wrapper is returned, so
     * setValueAt receives the edited list.
     */
    public class SourceFieldEditableTableCellEditor extends EditableTableCellEditor {
        public Object editCellValue(Object value, int row, int column) {
            final DestinationTable activeDestinationTable = getActiveDestinationTable();
            DataField fld = activeDestinationTable.getDataField(row);
            List defaultMappings = mappingRules.getDefaultMappingList(fld);
            DataFieldList dataFieldList = (DataFieldList) value;
            FieldListPanel panel = new FieldListPanel(dataFieldList.dataFields, defaultMappings, mappingRules.getSourceFormats());
            List updatedList = panel.showDialog(BaseMappingRulesUI.this);
            if(updatedList != null)
                dataFieldList.dataFields = updatedList;
            return dataFieldList;
        }
    }

    /**
     * A double-click on model column 1 or 3 opens the formula dialog and consumes the event. Those
     * indexes equal the destination NAME_COLUMN and TYPE_COLUMN.
     */
    public void addMappingDoubleClickHandler(final BaseTable table) {
        MouseAdapter dblClickHandler = new MouseAdapter() {
            public void mouseClicked(MouseEvent me) {
                if(me.getClickCount() == 2 && isNonEditableColumn(me)) {
                    me.consume();
                    showEditFormulaDialog();
                }
            }

            boolean isNonEditableColumn(MouseEvent me) {
                int col = table.columnAtPoint(me.getPoint());
                if( col != -1 ) {
                    int modelCol = table.convertColumnIndexToModel(col);
                    if(modelCol == SourceMappingModelImpl.SOURCE_NAME_COLUMN || modelCol == SourceMappingModelImpl.SOURCE_TYPE_COLUMN)
                        return true;
                }
                return false;
            }

        };
        table.addMouseListener(dblClickHandler);
    }

    /**
     * A destination table whose model is a DestinationMappingModel. It adds formula editing,
     * comments and mapping lookups.
     */
    public class DestinationTable extends MappingTable {

        public DestinationTable() {
            super(DestinationMappingModelImpl.NAME_COLUMN);
        }

        public DestinationTable(DestinationMappingModel destinationMappingModel) {
            super(DestinationMappingModelImpl.NAME_COLUMN);
            setModel(destinationMappingModel);
        }

        public DestinationMappingModel getDestinationModel() {
            return (DestinationMappingModel)getModel();
        }

        /**
         * Commits the formula panel before an inline editor starts, so the editor opens on the
         * current rule text.
         */
        public TableCellEditor getCellEditor(int row, int column) {
            updateMappingValue();
            return super.getCellEditor(row, column);
        }

        /**
         * The mapping column gets the formula editor and the rule renderer. The source-fields
         * column gets the list dialog editor. An enterprise element loses the platform type
         * column, as in SourceTable.
         */
        public void initTable() {
            TableHelper.initTable(this, true);
            TableColumnModel model = getColumnModel();
            model.getColumn(DestinationMappingModelImpl.EMPTY_COLUMN).setMaxWidth(20);
            model.getColumn(DestinationMappingModelImpl.DESCRIPTION_COLUMN).setCellRenderer(TableHelper.createMultiLineRenderer());
            model.getColumn(DestinationMappingModelImpl.MAPPING_COLUMN).setCellEditor(TableFormulaHelper.createFormulaCellEditor(BaseMappingRulesUI.this)) ;
            model.getColumn(DestinationMappingModelImpl.MAPPING_COLUMN).setCellRenderer(new MappingRuleRenderer(BaseMappingRulesUI.this));
            model.getColumn(DestinationMappingModelImpl.SOURCE_FIELDS_COLUMN).setCellEditor(new SourceFieldEditableTableCellEditor());
            model.getColumn(DestinationMappingModelImpl.NAME_COLUMN).setPreferredWidth(150);
            model.getColumn(DestinationMappingModelImpl.TYPE_COLUMN).setPreferredWidth(70);
            model.getColumn(DestinationMappingModelImpl.MAPPING_COLUMN).setPreferredWidth(200);            
            getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            if(isEnterpriseElement())
                removeColumn(DestinationMappingModelImpl.PLATFORM_TYPE_COLUMN);
            defaultHideColumn();
            initMenus();
        }

        /**
         * The mapping column stays visible, while the description, detail name, alias and
         * source-fields columns start hidden.
         */
        protected void defaultHideColumn() {
            hideColumn(DestinationMappingModelImpl.DESCRIPTION_COLUMN);
            hideColumn(DestinationMappingModelImpl.DETAIL_NAME_COLUMN);
            hideColumn(DestinationMappingModelImpl.ALIAS_NAME_COLUMN);
            hideColumn(DestinationMappingModelImpl.SOURCE_FIELDS_COLUMN);
            if(!isEnterpriseElement())
                hideColumn(DestinationMappingModelImpl.PLATFORM_TYPE_COLUMN);
        }

        /**
         * Comments are attached to the icon column. The context menu gets Edit Mapping and Locate
         * Source.
         */
        public void initMenus() {
            TableHelper.initKeySearchSupport(this, DestinationMappingModelImpl.NAME_COLUMN);
            TableHelper.initAutoResizeSupport(this);
            enableCommentSupport(DestinationMappingModelImpl.EMPTY_COLUMN);
            enableContextMenuSupport();

            addMappingDoubleClickHandler(this);

            List destinationActions = new ArrayList();
            destinationActions.add(new ExtendedAction("Edit Mapping", "/images/map.gif") {
                public void actionPerformed(ActionEvent e) {
                    showEditFormulaDialog();
                }
            });

            GoToHelper.enableGoToDefinition(BaseMappingRulesUI.this, this);
            destinationActions.add(new SourceMapSearchAction());
            addContextMenuActions(destinationActions);
        }

    }

    /**
     * The destination model. Only the mapping and source-fields columns accept edits, and comments
     * are stored in the rules.
     */
    public abstract class DestinationMappingModelImpl extends MappingModelImpl implements DestinationMappingModel, TableAnnotationModel {
        public static final int EMPTY_COLUMN = 0;
        public static final int NAME_COLUMN = 1;
        public static final int ALIAS_NAME_COLUMN = 2;
        public static final int TYPE_COLUMN = 3;
        public static final int PLATFORM_TYPE_COLUMN = 4;
        public static final int DETAIL_NAME_COLUMN = 5;
        public static final int MAPPING_COLUMN = 6;
        public static final int DESCRIPTION_COLUMN = 7;
        public static final int SOURCE_FIELDS_COLUMN = 8;

        protected DestinationMappingModelImpl(int formatType, String uiState) {
            super((formatType == INTERNAL_FORMAT? destinationColumnNames: destinationExternalColumnNames), uiState, formatType == INTERNAL_FORMAT);
        }

        public Class getColumnClass(int columnIndex) {
            if(columnIndex == EMPTY_COLUMN)
                return Icon.class;
            else if(columnIndex == NAME_COLUMN)
                return TableViewDataField.class;
            else
                return String.class;
        }

        /**
         * Read-only mode blocks these edits at the table level through setEditable(false).
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if(columnIndex == MAPPING_COLUMN)
                return true;
            if(columnIndex == SOURCE_FIELDS_COLUMN)
                return true;
            return false;
        }

        public Object getCommentAt(int rowIndex) {
            DataField nfield = getDataField(rowIndex);
            return destMappingRules.getComment(nfield);
        }

        /**
         * The filter is recomputed because comments count toward it. Then the row is repainted and
         * the element flagged as modified.
         */
        public void setCommentAt(Object comment, int rowIndex) {
            DataField nfield = getDataField(rowIndex);
            destMappingRules.setComment(nfield, CommentInfo.createComment(comment));
            mappingFieldsFilter.mappingChanged(mappingRules);
            fireTableRowsUpdated(rowIndex, rowIndex);
            fireDesignElementModified();
        }

        /**
         * Column 0 shows a task icon with the task message as tooltip, or else the comment icon,
         * or else nothing. The mapping column returns the MappingRule itself, possibly null, for
         * MappingRuleRenderer. Source fields come back in a new unmodifiable wrapper, so edits
         * replace the list instead of changing it.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            TableViewDataField tableField = tableView.getField(rowIndex);
            DataField nfld = tableField.getDataField();

            if(columnIndex == NAME_COLUMN) {
                return tableField;
            }
            if(columnIndex == EMPTY_COLUMN) {
                DesignerMessage task = getTaskAtLocation(nfld);
                if(task != null) {
                    task.getSubLocation();
                    return new ToolTipIcon(getTaskIcon(task), task.getMessage());
                } else
                    return getCommentAt(rowIndex) == null? null: DataFormatTable.commentIcon;
            }
            if(columnIndex == ALIAS_NAME_COLUMN) return nfld.getAliasName();
            if(columnIndex == TYPE_COLUMN) return nfld.getDisplayType();
            if(columnIndex == PLATFORM_TYPE_COLUMN) return nfld.getPlatformType();
            if(columnIndex == DETAIL_NAME_COLUMN) return nfld.getDetailedName();
            if(columnIndex == MAPPING_COLUMN) {
                MappingRule rule = destMappingRules.getMappingRule(nfld);
                return rule;
            }
            if(columnIndex == DESCRIPTION_COLUMN) return nfld.getDescription();
            if(columnIndex == SOURCE_FIELDS_COLUMN) {
                return new DataFieldList(Collections.unmodifiableList(destMappingRules.getFieldMappings(nfld)));
            }

            return "";
        }

        /**
         * For the mapping column the value is the edited text. A true result from setMappingColumn
         * means the text was unchanged, so nothing more happens. The source-fields value is the
         * wrapper returned by SourceFieldEditableTableCellEditor.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            try {
                DataField nfield = getDataField(rowIndex);
                if(columnIndex == MAPPING_COLUMN) {
                    if(setMappingColumn(nfield, (String)aValue))
                        return;
                }
                if(columnIndex == SOURCE_FIELDS_COLUMN) {
                    setSourceFieldsColumn(nfield, aValue, destMappingRules);
                    fireDesignElementModified();
                }
            } catch(Exception e) {
            }
        }

    }

    /**
     * Replaces the field's source list in the rules and rebuilds the filter.
     */
    protected void setSourceFieldsColumn(DataField nfield, Object aValue, BaseMappingRules destMappingRules) {
        DataFieldList dataFieldList = (DataFieldList)aValue;
        mappingFieldsFilter.mappingChanged(mappingRules);
        mappingRules.setFieldMappings(nfield, dataFieldList.dataFields);
    }

    /**
     * Reloads the panel after the change, so it shows the text that was just stored.
     */
    protected boolean setMappingColumn(DataField nfield, String aValue) {
        boolean b = setMappingColumnImpl(nfield, aValue);
        setMappingValue(nfield);
        return b;
    }

    /**
     * Returns true when the trimmed text equals the current rule text. For example, " A.B "
     * against rule "A.B" writes nothing. Otherwise it builds and stores a new rule, repaints,
     * rebuilds the filter, flags the element and refreshes the graph, then returns false. If
     * building the rule throws, the error is logged and shown and nothing is stored.
     */
    protected boolean setMappingColumnImpl(DataField nfield, String mappingValue) {
        BaseMappingRules destMappingRules = getMappingRules();
        MappingRule rule = destMappingRules.getMappingRule(nfield);
        String value = StringUtils.fixEmpty(mappingValue.trim());
        String oldRuleStr = rule != null? rule.toString(): null;
        if(StringUtils.equals(value, oldRuleStr))
            return true;
        try {
        MappingRule newRule = destMappingRules.createMappingRule(nfield, value, true);
        destMappingRules.setMappingRule(nfield, newRule);
        repaintTables();
            mappingFieldsFilter.mappingChanged(mappingRules);
            fireDesignElementModified();
            mappingChanged(nfield);
        } catch(Exception e) {
            log.error(e);
            DetailMessagePane.showDetailErrorMessage(this, e.getMessage(), "Mapping Error", e);
        }

        return false;
    }

    /**
     * Picks the icon from the rule class. Any other value, including null, gets no icon.
     */
    public static class MappingRuleRenderer extends FormulaCellRenderer implements HTMLCellRenderer {
        protected Icon formulaIcon = ImageUtils.getImage("/images/formulaedit16.gif", this);
        protected Icon oneoneicon = ImageUtils.getImage("/images/one2onemapping.gif", this);
        public MappingRuleRenderer(FormulaDesignContextProvider source) {
            super(source);
        }

        protected Icon getDisplayIcon(JTable table, Object value, int row, int column) {
            if(value instanceof FormulaMappingRule ) {
                return formulaIcon;
            } else if(value instanceof OneToOneMappingRule) {
                return oneoneicon;
            }
            return null;
        }

    }

    public static List getMappedDestinationFields(BaseMappingRules mappingRules, DataField sourceField) {
        return mappingRules.getDestinationFieldMappings(sourceField);
    }

    /**
     * Joins field names with ", ". A null list gives "". A null entry leaves an empty slot, so [A,
     * null, C] becomes "A, , C".
     */
    public static String toCSVString(List fields) {
        StringBuffer fieldsCSV = new StringBuffer();

        if(fields != null) {
            for(int i=0; i<fields.size();i++) {
                Object o = fields.get(i);
                boolean z = o instanceof DataField;
                DataField fld = (DataField)o;
                if(i>0)
                    fieldsCSV.append(", ");
                if(fld != null)
                    fieldsCSV.append(fld.getName());
            }
        }

        return fieldsCSV.toString();
    }

    /**
     * Field initialisers run after the super constructor, so super.getProperty already sees the
     * supplied properties. Both flags default to false. When set, rule text and comment text are
     * matched in addition to the default criteria.
     */
    private class MappingDataFieldMatcher extends IDataFormatTableView.DefaultDataFieldMatcher {
        boolean shouldSearchFormula = FindProperties.toBooleanValue(super.getProperty("Search.Formula"), false   );
        boolean shouldSearchComment = FindProperties.toBooleanValue(super.getProperty("Search.Comment"), false);
        public MappingDataFieldMatcher(FindProperties propertiesMap) {
            super(propertiesMap);
        }

        protected boolean isCustomizedMatch(DataField fld) {
            if(shouldSearchFormula) {
                MappingRule rule = mappingRules.getMappingRule(fld);
                if(rule != null && isMatch(rule.toString(), getSearchText()))
                    return true;
            }
            if(shouldSearchComment) {
                CommentInfo commentInfo = mappingRules.getComment(fld);
                if(commentInfo != null && isMatch(commentInfo.toString(), getSearchText()))
                    return true;
            }
            return false;
        }

    }

    /**
     * Checks the flavors with the handler and imports at the drop point. dropComplete(true) is
     * reported in finally, whether or not data was imported.
     */
    private static class DestinationDropTarget extends DropTargetAdapter {
        private final DestinationTable destinationTable;
        private DestinationTransferHandler transferHandler;

        public DestinationDropTarget(DestinationTable destinationTable, DestinationTransferHandler transferHandler) {
            this.destinationTable = destinationTable;
            this.transferHandler = transferHandler;
        }

        public void drop(DropTargetDropEvent dtde) {
            try {
                Point loc = dtde.getLocation();
                Transferable t = dtde.getTransferable();
                DataFlavor[] d = t.getTransferDataFlavors();
                if (!transferHandler.canImport(destinationTable, d)) {
                    return;
                }
                transferHandler.importData(destinationTable, t, loc);
            } finally {
                dtde.dropComplete(true);
            }
        }

    }


    /**
     * Each tab change selects the source table at that index as active for the graph view.
     */
    protected void hookSourceTabbedPaneSelection(final JTabbedPane srcTabbedPane) {
        srcTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setActiveSourceTableIndex(srcTabbedPane.getSelectedIndex());
            }
        });
    }

    /**
     * A single destination scroll pane means table 0 is active from the start.
     */
    protected void hookDestinationTableSelection() {
        setActiveDestinationTableIndex(0);

    }
    protected void hookDestinationTabbedPaneSelection(final JTabbedPane destinationTabbedPane) {

        destinationTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setActiveDestinationTableIndex(destinationTabbedPane.getSelectedIndex());
            }
        });
    }
    protected void hookSourceTableSelection() {
        setActiveSourceTableIndex(0);

    }
    /**
     * Only informs the graph view. getActiveSourceTable is not affected.
     */
    public void setActiveSourceTableIndex(int index) {
        SourceTable sourceTable = sourceTables[index];
        activeSourceTableChanged(sourceTable);
    }

    public void setActiveDestinationTableIndex(int index) {
        DestinationTable destinationTable = destinationTables[index];
        activeDestinationTableChanged(destinationTable);
    }

    /**
     * Forwarded only while the graph view is visible.
     */
    public void activeDestinationTableChanged(DestinationTable table) {
        if(visualMappingUI.isVisible()) {
            visualMappingUI.getMapGraphPanel().setActiveDestinationTable(table);
        }
    }


    public void activeSourceTableChanged(SourceTable table) {
        if(visualMappingUI.isVisible()) {
            visualMappingUI.getMapGraphPanel().setActiveSourceTable(table);
        }
    }


    /**
     * Commits the text of the field the panel was showing, then loads the newly selected field, or
     * clears the panel for null.
     */
    private class DestinationDataFieldSelectionListener implements DataFieldSelectionListener {
        public void selectionChanged(DataField fld) {
            updateMappingValue();
            setMappingValue(fld);
        }
    }

    /**
     * oldField is the destination field whose rule the panel text belongs to. updateMappingValue
     * writes the text back to it, so callers commit before any setMappingValue that switches
     * fields.
     */
    class MappingFormulaPanel extends EditFormulaPanel {
        DataField oldField = null;

        public MappingFormulaPanel() {
            super(null, null, "");
            setShowSourcePanels(false);
            FormulaEditorHelper.enableFormulaSupport((JComponent)getFormulaTextPanel().getEditFormulaField(), BaseMappingRulesUI.this);
        }

        /**
         * Resolves the chosen function through the editor's context.
         */
        protected void selectFunction(FunctionConfig functionConfig) {
            EnhancedFormulaTextArea.selectFunction(functionConfig, BaseMappingRulesUI.this.getContext());
        }

        /**
         * Resolves the chosen field through the editor's context.
         */
        public void selectField(DataField searchField) {
            EnhancedFormulaTextArea.selectField(searchField, BaseMappingRulesUI.this.getContext());
        }

        /**
         * Nothing is written while read-only or when no field is loaded. setMappingColumnImpl
         * itself ignores text that is unchanged.
         */
        public void updateMappingValue() {
            if(BaseMappingRulesUI.this.isReadOnly() || oldField == null) return;
            String newCode = getText();
            setMappingColumnImpl(oldField, newCode);
        }

        /**
         * For a field, the formula context is built from the field's row in the active destination
         * table and the stored mapping is loaded. A missing mapping shows as empty text. null
         * locks and clears the panel. oldField is set last, so the next commit targets this field.
         */
        public void setMappingValue(DataField fld) {
            setReadOnly(BaseMappingRulesUI.this.isReadOnly());
            if(fld != null) {
                DestinationTable activeDestinationTable = getActiveDestinationTable();
                int rowForField = activeDestinationTable.getRowForField(fld);
                setDataFormats(getFormulaDesignContext(rowForField));
                String mapping = getMappingRules().getMapping(fld);
                setText(StringUtils.fixNull(mapping));
            } else {
                setReadOnly(true);
                setText("");
            }
            oldField = fld;
        }

        /**
         * Forgets the field without writing its text back, so the next updateMappingValue does
         * nothing.
         */
        public void clearField() {
            oldField = null;
        }


    }

}
