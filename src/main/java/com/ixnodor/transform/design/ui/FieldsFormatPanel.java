/*
 * Shows a fields format as tabs of DataFormatUIPanel views for header, data and trailer, each
 * built by an overridable factory method. A header or trailer factory may return null to drop that
 * tab, while the data panel is used without null checks. One shared delegator is wired into every
 * panel. It passes selection, type and add events to an outside listener only when they come from
 * the format in the visible tab, and a tab switch is reported as a selection event. Toolbar,
 * read-only and design-element calls fan out to every panel present. The constructor must build
 * the panels and tabs before initHooks wires listeners onto them.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.icon.VerticalTextIcon;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FieldsFormatPanel extends DesignElementUI {
    
    /**
     * Loaded once from classpath resources relative to this class and shared by all instances.
     */
    public static final ImageIcon dataIcon = ImageUtils.getImage ("/images/data.png", FieldsFormatPanel.class);

    public static final ImageIcon headerIcon = ImageUtils.getImage ("/images/header.gif", FieldsFormatPanel.class);

    public static final ImageIcon trailerIcon = ImageUtils.getImage ("/images/trailer.gif", FieldsFormatPanel.class);

    /**
     * Null when the matching factory returns null; every use of headerUI and trailerUI is guarded.
     */
    DataFormatUIPanel headerUI;
    DataFormatUIPanel dataUI;
    DataFormatUIPanel trailerUI;

    JTabbedPane tab;

    /**
     * Created in initHooks and handed to every panel, so an outside listener set once through
     * setFieldsFormatUI's sibling setFieldSelectionListener reaches all tabs.
     */
    private FieldSelectionDelegator fldSelListener;
    /**
     * Target for double-click property display and location-change events; stays null until
     * setFieldsFormatUI is called.
     */
    FieldsFormatUI fieldsFormatUI;


    public FieldsFormatPanel() {
        setOpaque (false);

        headerUI = createHeaderPanel();
        dataUI = createDataPanel();
        trailerUI = createTrailerPanel();

        tab = SmartTabbedPane.createSmall(ComposerUISettings.FORMAT_TAB_PLACEMENT, false);
        tab.setBorder (SwingUtils.EMPTY_BORDER);
        tab.setOpaque (false);
        SwingUtils.setViewPanelProperties (this);

        // The header goes in first, at index 0.
        if (headerUI != null) {
            tab.addTab ("Header", headerIcon, headerUI);
            headerUI.clearBorder ();
        } // end if

        // The trailer is added before the data panel, so it briefly sits right after the header.
        if (trailerUI != null) {
            tab.addTab ("Trailer", trailerIcon, trailerUI);
            trailerUI.clearBorder ();
        } // end if


        dataUI.clearBorder ();
        // Data is inserted at index 1, so with both header and trailer present the order becomes
        // Header, Data, Trailer.
        addDataPanel ();

        // In that three-tab layout, index 1 is the Data tab, which opens first.
        tab.setSelectedIndex (1);

        setLayout (new BorderLayout ());
        add (tab, BorderLayout.CENTER);


        // Must follow tab creation and panel creation, because it attaches listeners to both.
        initHooks ();
        // addFindActions returns early for a null panel, so no guard is needed here.
        addFindActions (headerUI);
        addFindActions (dataUI);
        addFindActions (trailerUI);

    } // end constructor

    /**
     * True only for LEFT or RIGHT placement; TOP and BOTTOM give false.
     */
    private boolean isTabOnSide() {
        if (tab.getTabPlacement () == JTabbedPane.LEFT || tab.getTabPlacement () == JTabbedPane.RIGHT)
            return true;
        return false;
    } // end isTabOnSide

    private VerticalTextIcon createVerticalIcon(String name) {
        VerticalTextIcon textIcon = new VerticalTextIcon(name, false);
        textIcon.setFont (UIManager.getFont ("TabbedPane.font"));
        textIcon.setAntiAliasing (false);
        return textIcon;
    } // end createVerticalIcon


    /**
     * Always index 1; used by both the constructor and setDataPanel.
     */
    private void addDataPanel() {
        tab.insertTab ("Data", dataIcon, dataUI, null, 1);
    } // end addDataPanel

    @SuppressWarnings("serial")
	private void addFindActions(DataFormatUIPanel dataFormatUIPanel) {

        if (dataFormatUIPanel == null) {
            return;
        } // end if
        Action validationAction = new ExtendedAction ("Validation", "/images/validation.gif") {
            public void actionPerformed(ActionEvent event) {
                // Reads the field selected in the visible tab, not necessarily in
                // dataFormatUIPanel; it does nothing when no field is selected.
                DataField fld = getSelectedField();
                if (fld != null){
                    goToFieldValidation(fld);
                }
            }
        };
        dataFormatUIPanel.addContextMenuAction (null);
        // The order of additions sets menu order: usages, validation, destination mappings, source
        // mappings.
        List findActions = new ArrayList ();
        DataFormatPanel table = dataFormatUIPanel.getDataFormatPanel();
        findActions.add (new GoToHelper.FindUsagesAction(this, table));
        findActions.add (validationAction);
        findActions.add (new GoToHelper.FindDestinationMappingsAction(this, table));
        findActions.add (new GoToHelper.FindSourceMappingsAction(this, table));
        dataFormatUIPanel.addContextPopupMenuActions ("Find", EmptyIcon.DEFAULT, findActions, "Navigation Features");
    } // end addFindActions


    /**
     * @param fieldsFormatUI The fieldsFormatUI to set.
     */
    public void setFieldsFormatUI(FieldsFormatUI fieldsFormatUI) {
        this.fieldsFormatUI = fieldsFormatUI;
    } // end setFieldsFormatUI

    public void setReadOnly(boolean readOnly){
        if (headerUI != null){
            headerUI.setReadOnly (readOnly);
        } // end if
        dataUI.setReadOnly (readOnly);
        if (trailerUI != null){
            trailerUI.setReadOnly (readOnly);
        } // end if
    } // end setReadOnly

/**
 * Opens the child at index 1 of the current element's parent in the main window, passing the field
 * as the location. Returns whether the window reports success.
 */
boolean goToFieldValidation(DataField fld){
    DesignUIContext cxt = getContext ();
    IDesignElement elm = cxt.getCurrentElement ().getParent ().getChild (1);
    boolean success = cxt.getApplication ().getMainWindow ().openDesignElement (elm, fld, null);
    return success;
} // end goToFieldValidation

/**
 * Asks header, then data, then trailer. The first panel that accepts the location is brought to
 * the front, and later panels are not asked. Returns false when none accepts.
 */
public boolean selectLocation(Object location, String property){
    if (headerUI != null) {
        if (headerUI.selectLocation (location, property)){
            tab.setSelectedComponent (headerUI);
            return true;
        } // end if
    } // end if
    if ((dataUI).selectLocation (location, property)){
        tab.setSelectedComponent (dataUI);
        return true;
    } // end if
    if (trailerUI != null) {
        if (trailerUI.selectLocation (location, property)){
            tab.setSelectedComponent (trailerUI);
            return true;
        } // end if
    } // end if
    return false;
} // end selectLocation

public Object getCurrentLocation(){
    // Casts the visible tab and depends on a tab being selected.
    DataFormatUIPanel dataFormatUIPanel = (DataFormatUIPanel)tab.getSelectedComponent ();
    return dataFormatUIPanel.getCurrentLocation ();
} // end getCurrentLocation

   /**
    * These run from the constructor, so an override runs before the subclass's own field
    * initializers. Returning null from the header or trailer factory leaves that tab out.
    */
   protected DataFormatUIPanel createHeaderPanel(){
        return new DataFormatUIPanel (false, false);
    } // end createHeaderPanel

    protected DataFormatUIPanel createDataPanel(){
        return new DataFormatUIPanel (false, false);
    } // end createDataPanel

    protected DataFormatUIPanel createTrailerPanel(){
        return new DataFormatUIPanel (false, false);
    } // end createTrailerPanel

    public DataFormatUIPanel getHeaderPanel(){
        return headerUI;
    } // end getHeaderPanel

    public DataFormatUIPanel getDataPanel(){
        return dataUI;
    } // end getDataPanel

    /**
     * Takes out the old Data tab, gives the new panel the shared delegator, and reinserts it at
     * index 1.
     */
    public void setDataPanel(DataFormatUIPanel dataUI) {
        tab.remove (this.dataUI);
        this.dataUI = dataUI;
        dataUI.setFieldSelectionListener (fldSelListener);
        addDataPanel ();
    } // end setDataPanel

    /**
     * Swaps the trailer tab; the new panel gets the shared delegator so its events go through the
     * same format filter.
     */
    public void setTrailerPanel(DataFormatUIPanel trailerUI) {
        tab.remove (this.trailerUI);
        this.trailerUI = trailerUI;
        trailerUI.setFieldSelectionListener (fldSelListener);
        // The trailer goes in right after the Data tab. No icon is set here, unlike the
        // constructor.
        tab.insertTab ("Trailer", null, trailerUI, null, tab.indexOfComponent (dataUI) + 1);
    } // end setTrailerPanel

    public DataFormatUIPanel getTrailerPanel(){
        return trailerUI;
    } // end getTrailerPanel

    /**
     * The same action goes to each present panel in header, data, trailer order.
     */
    public void addToolBarAction(Action action) {
        if (headerUI != null)
            headerUI.addToolBarAction (action);
        dataUI.addToolBarAction (action);
        if (trailerUI != null)
            trailerUI.addToolBarAction (action);
    } // end addToolBarAction

    public void addToolBarSeparator() {
        if (headerUI != null)
            headerUI.addToolBarSeparator ();
        dataUI.addToolBarSeparator ();
        if (trailerUI != null)
            trailerUI.addToolBarSeparator ();
    } // end addToolBarSeparator

    /**
     * Each panel places the action relative to after within its own toolbar.
     */
    public void addToolBarAction(Action action, Action after) {
        if (headerUI != null)
            headerUI.addToolBarAction (action, after);
        dataUI.addToolBarAction (action, after);
        if (trailerUI != null)
            trailerUI.addToolBarAction (action, after);
    } // end addToolBarAction

    /**
     * The index is applied separately within each panel's toolbar.
     */
    public void addToolBarAction(Action action, int index) {
        if (headerUI != null)
            headerUI.addToolBarAction (action, index);
        dataUI.addToolBarAction (action, index);
        if (trailerUI != null)
            trailerUI.addToolBarAction (action, index);
    } // end addToolBarAction

    public void removeToolBarAction(Action action) {
        if (headerUI != null)
            headerUI.removeToolBarAction (action);
        dataUI.removeToolBarAction (action);
        if (trailerUI != null)
            trailerUI.removeToolBarAction (action);
    } // end removeToolBarAction

    /**
     * Only the visible tab's panel is cleared; other tabs keep their selection.
     */
    public void clearSelection() {
        DataFormatUIPanel selectedDataFormatUIPanel = getSelectedDataFormatUIPanel();
        selectedDataFormatUIPanel.clearSelection ();
    } // end clearSelection

    /**
     * Wraps an optional outside listener. Event callbacks are forwarded only when the event's
     * format is the same instance the subclass reports as selected. Permission queries are
     * forwarded for any field and answer true when no outside listener is set. fieldDoubleClicked
     * is left to subclasses.
     */
    public abstract static class FieldSelectionDelegator implements FieldSelectionListener {
        /**
         * May be null; every method checks before use and replacing it drops the previous
         * listener.
         */
        FieldSelectionListener fieldSelectionListener;

        public FieldSelectionDelegator() {
        } // end constructor

        public void setFieldSelectionListener(FieldSelectionListener fieldSelectionListener) {
            this.fieldSelectionListener = fieldSelectionListener;
        } // end setFieldSelectionListener

        public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
            if (fieldSelectionListener == null)
                return;
            // Example: while the Data tab is visible, a selection event raised by the trailer
            // panel is dropped here.
            if (isSelectedFormat (fieldDataFormat))
                fieldSelectionListener.fieldSelectionChanged (fld, fieldDataFormat);
        } // end fieldSelectionChanged

        public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
            if (fieldSelectionListener == null)
                return;
            if (isSelectedFormat (fieldDataFormat))
                fieldSelectionListener.fieldTypeChanged (fld, fieldDataFormat);
        } // end fieldTypeChanged
        
        public void fieldAdded(DataField fld, DataFormat fieldDataFormat) {
            if (fieldSelectionListener == null)
                return;
            if (isSelectedFormat (fieldDataFormat))
                fieldSelectionListener.fieldAdded (fld, fieldDataFormat);
        } // end fieldAdded

        /**
         * With no outside listener, editing is allowed.
         */
        public boolean canEdit(DataField fld) {
            if (fieldSelectionListener != null)
                return fieldSelectionListener.canEdit (fld);
            return true;
        } // end canEdit

        public boolean canEditType(DataField fld) {
            if (fieldSelectionListener != null)
                return fieldSelectionListener.canEditType (fld);
            return true;
        } // end canEditType

        public boolean canDelete(DataField fld) {
            if (fieldSelectionListener != null)
                return fieldSelectionListener.canDelete (fld);
            return true;
        } // end canDelete

        /**
         * Gives the outside listener's answer, or true when none is set, the same as canEdit.
         */
        public boolean canMoveUp(DataField fld) {
            if (fieldSelectionListener != null) {
                if (!fieldSelectionListener.canMoveUp (fld))
                    return false;
            } // end if
            return true;
        } // end canMoveUp

        public boolean canMoveDown(DataField fld) {
            if (fieldSelectionListener != null) {
                if (!fieldSelectionListener.canMoveDown (fld))
                    return false;
            } // end if
            return true;
        } // end canMoveDown

        public boolean canMoveLeft(DataField fld) {
            if (fieldSelectionListener != null) {
                if (!fieldSelectionListener.canMoveLeft (fld))
                    return false;
            } // end if
            return true;
        } // end canMoveLeft

        public boolean canMoveRight(DataField fld) {
            if (fieldSelectionListener != null) {
                if (!fieldSelectionListener.canMoveRight (fld))
                    return false;
            } // end if
            return true;
        } // end canMoveRight

        public boolean canEnableDisable(DataField fld) {
            if (fieldSelectionListener != null) {
                if (!fieldSelectionListener.canEnableDisable (fld))
                    return false;
            } // end if
            return true;
        } // end canEnableDisable

        private boolean isSelectedFormat(DataFormat fmt) {
            // Compares by identity, not equals. When no tab is selected both sides can be null,
            // and the event still passes.
            if (fmt == getSelectedDataFormat ())
                return true;
            return false;
        } // end isSelectedFormat

        private boolean isSelectedFormat(DataField fld) {
            DataFormat fmt = fld == null ? null : fld.getRootFormat ();
            if (fmt == getSelectedDataFormat ())
                return true;
            return false;
        } // end isSelectedFormat

        /**
         * Supplies the format shown in the visible tab, which the event filter compares against.
         */
        protected abstract DataFormat getSelectedDataFormat();
    } // end inner class FieldSelectionDelegator

    void initHooks() {
        // Bridges the delegator to this panel's visible tab and its fieldsFormatUI.
        fldSelListener = new FieldSelectionDelegator () {
            protected DataFormat getSelectedDataFormat() {
                return FieldsFormatPanel.this.getSelectedDataFormat ();
            } // end getSelectedDataFormat

            public void fieldDoubleClicked(DataField fld, DataFormat fieldDataFormat) {
                // Runs for a double-click from any panel, without the format filter.
                FieldsFormatUI.showProperties (fieldsFormatUI);

            } // end fieldDoubleClicked

            public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
                // super applies the format filter to the outside listener only.
                super.fieldSelectionChanged (fld, fieldDataFormat);
                if (fieldsFormatUI != null) {
                    // Fires for every selection event from any panel, even one the filter dropped
                    // for the outside listener.
                    fieldsFormatUI.fireLocationChanged (fld);
                } // end if
            } // end fieldSelectionChanged

        };

        if (headerUI != null) {
            headerUI.setFieldSelectionListener (fldSelListener);
        } // end if

        dataUI.setFieldSelectionListener (fldSelListener);

        if (trailerUI != null) {
            trailerUI.setFieldSelectionListener (fldSelListener);
        } // end if

        // A tab switch is reported as a selection event carrying the new tab's field and format.
        // That format matches getSelectedDataFormat, so the filter passes it on. With no tab
        // selected, both values are null and null matches null.
        tab.addChangeListener (new ChangeListener () {

            public void stateChanged(ChangeEvent e) {
                DataField selField = null;
                DataFormat selFormat = null;
                int index = tab.getSelectedIndex ();
                if (index != -1) {
                    DataFormatUIPanel nf = (DataFormatUIPanel) tab.getComponentAt (index);
                    selField = nf.getSelectedField ();
                    selFormat = nf.getDataFormat ();
                }
                if (fldSelListener != null)
                    fldSelListener.fieldSelectionChanged (selField, selFormat);
            }});
    } // end initHooks

    /**
     * Returns null when no tab is selected; otherwise the visible panel's format.
     */
    public DataFormat getSelectedDataFormat() {
        int index = tab.getSelectedIndex ();
        if (index != -1) {
            DataFormatUIPanel nf = (DataFormatUIPanel) tab.getComponentAt (index);
            return nf.getDataFormat ();
        }
        return null;
    } // end getSelectedDataFormat

    /**
     * Returns null when no tab is selected.
     */
    public DataFormatUIPanel getSelectedDataFormatUIPanel() {
        int index = tab.getSelectedIndex ();
        if (index != -1) {
            DataFormatUIPanel nf = (DataFormatUIPanel) tab.getComponentAt (index);
            return nf;
        } // end if
        return null;
    } // end getSelectedDataFormatUIPanel

    public DataField getSelectedField() {
        // Depends on a tab being selected.
        DataFormatUIPanel panel = getSelectedDataFormatUIPanel ();
        return panel.getSelectedField ();
    } // end getSelectedField

    public void focusComponent() {
        DataFormatUIPanel dataFormatUIPanel = (DataFormatUIPanel)tab.getSelectedComponent ();
        dataFormatUIPanel.focusComponent ();
    } // end focusComponent

    /**
     * @see com.ixnodor.transform.design.ui.DesignElementUI#setDesignElement(com.ixnodor.transform.design.IDesignElement)
     */
    protected void setDesignElement(IDesignElement designElement) {
        // The cast requires a FieldsFormat. Each present panel gets its matching sub-format
        // together with this panel's context.
        FieldsFormat fmt = (FieldsFormat) designElement;
        if (headerUI != null)
            headerUI.setDesignElement (fmt.getHeaderFormat (), getContext ());
        dataUI.setDesignElement (fmt.getDataFormat (), getContext ());
        if (trailerUI != null)
            trailerUI.setDesignElement (fmt.getTrailerFormat (), getContext ());
    } // end setDesignElement

    public boolean updateDesignElement() {
        tab.getSelectedIndex ();

        // A missing header or trailer counts as a success.
        boolean updated1 = true;
        if (headerUI != null) {
            updated1 = headerUI.updateDesignElement ();
        } // end if
        // Every panel is updated, with no short-circuit. If the header returns false, data and
        // trailer are still updated, and the overall result is false.
        boolean updated2 = dataUI.updateDesignElement ();
        boolean updated3 = true;
        if (trailerUI != null) {
            updated3 = trailerUI.updateDesignElement ();
        } // end if
        if (updated1 == true && updated2 == true && updated3 == true) {
            return true;
        } // end if
        return false;
    } // end updateDesignElement

    /**
     * Replaces the outside listener on the shared delegator, so all tabs switch to it at once.
     */
    public void setFieldSelectionListener(FieldSelectionListener fieldSelectionListener) {
        fldSelListener.setFieldSelectionListener (fieldSelectionListener);
    } // end setFieldSelectionListener

} // end class FieldsFormatPanel
