/*
 * Hosts a fields format editor panel and wires it to the shared properties window and to
 * platform-specific dialogs. The constructor installs the given FieldsFormatPanel as the only
 * child and registers this UI with it, and most selection, location and field-update calls are
 * forwarded to that panel or to its selected DataFormatUIPanel. A subclass supplies its properties
 * pane through setPropertiesPanel, which also builds the toolbar actions. Any dialog that reports
 * a change leads to fireDesignElementModified.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.app.ext.IWindowGroup;
import com.ixnodor.transform.design.formula.ui.PrefixesPanel;
import com.ixnodor.transform.design.ui.platform.PlatformPropertiesUI;
import com.ixnodor.transform.design.ui.platform.XMLRootPropertiesPane;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class FieldsFormatUI extends DesignElementUI
implements DataFormatTreeView{

    protected FieldsFormatPanel inputFieldsFormatPanel;
    private ExtendedAction togglePropertiesAction;
    protected ExtendedAction platformPropertiesAction;
    private ExtendedAction platformFormatPropertiesAction;
    protected ExtendedAction multiUpdateAction;
    protected ExtendedAction validationAction;
    private ExtendedAction namespacePrefixesPropertiesAction;
    private ExtendedAction platformAction;
    private JPanel propertiesPanel;


    /**
     * The panel is told about this UI before being added, and the 1x1 grid makes it fill the whole
     * view.
     */
    protected FieldsFormatUI(FieldsFormatPanel inputFieldsFormatPanel){
        SwingUtils.setViewPanelProperties(this);
        this.inputFieldsFormatPanel = inputFieldsFormatPanel;
        inputFieldsFormatPanel.setFieldsFormatUI(this);
        setLayout(new GridLayout(1,1));
        add( inputFieldsFormatPanel );
    }

    public void focusComponent() {
        inputFieldsFormatPanel.focusComponent();
    }

    /**
     * Must run before setDesignElement, updateDesignElement or enablePlatformActions, because
     * those use propertiesPanel or platformAction, which stay null until this runs; calling
     * enablePlatformActions first throws a NullPointerException.
     */
    protected void setPropertiesPanel(JPanel propertiesPanel) {
        this.propertiesPanel = propertiesPanel;
        updatePropertyHelpId();

        Dimension preferredSize = propertiesPanel.getPreferredSize();
        // The minimum height is capped at 170 while the preferred width is kept: a pane preferring
        // 300 pixels of height gets a minimum of 170, and one preferring 120 keeps 120.
        preferredSize.height = Math.min(preferredSize.height, 170);

        propertiesPanel.setMinimumSize(preferredSize);
        multiUpdateAction = new ExtendedAction("multifieldupdate"){
            @Override
            public void actionPerformed(ActionEvent e) {
                onMultiSelectOptions();
            }
        };

        validationAction = new ExtendedAction("showvalidations"){
            @Override
            public void actionPerformed(ActionEvent e) {
                onShowValidations();
            }
        };
        togglePropertiesAction = getPropertiesAction(this);
        platformPropertiesAction = new ExtendedAction("platformprops") {
            @Override
            public void actionPerformed(ActionEvent e) {
                FieldsFormatUI.this.showPlatformProperties();
            }
        };
        platformFormatPropertiesAction = new ExtendedAction("platformformatprops") {

            public void actionPerformed(ActionEvent e) {
                FieldsFormatUI.this.showFormatPlatformProperties();
            }
        };

        namespacePrefixesPropertiesAction = new ExtendedAction("namespaceprefixes") {
            @Override
            public void actionPerformed(ActionEvent e) {
                FieldsFormatUI.this.showNamespacePrefixes();
            }

        };

        // The three platform actions are collected so that one toolbar entry can carry them all.
        List platformActions = Arrays.asList(new javax.swing.Action[] {
            platformPropertiesAction,
            platformFormatPropertiesAction,
            namespacePrefixesPropertiesAction
        });

        // A plain click on this combined entry runs the field-level platform properties action,
        // and the list holding all three actions is attached to it.
        platformAction = new ExtendedAction("platformprops") {

            public void actionPerformed(ActionEvent event) {
                platformPropertiesAction.actionPerformed(event);
            }
        };
        platformAction.setActions(platformActions);


        // Toolbar order is validations, multi-field update, a null entry, the properties toggle,
        // then the combined platform entry.
        inputFieldsFormatPanel.addToolBarAction(validationAction);
        inputFieldsFormatPanel.addToolBarAction(multiUpdateAction);
        inputFieldsFormatPanel.addToolBarAction(null);
        inputFieldsFormatPanel.addToolBarAction(togglePropertiesAction);
        inputFieldsFormatPanel.addToolBarAction(platformAction);
    }

    private void updatePropertyHelpId() {
        if (propertiesPanel != null) {
            String helpID = getHelpID();
            HelpManager.setHelpIdString(propertiesPanel, helpID);
        }
    }

    /**
     * Returns a toolbar action that starts checked and forwards to the properties window's own
     * "Properties" action. It binds to that action only once a context exists; until then clicks
     * do nothing and binding is retried on the next call.
     */
    public static ExtendedAction getPropertiesAction(final IDesignElementUI designElementUI) {
        ExtendedAction action = new ExtendedAction("Properties", "/images/propertywindow.gif") {

            {setChecked(true);}

            volatile ExtendedAction propertiesAction;

            @Override
            public void actionPerformed(ActionEvent e) {
                syncPropertiesAction();
                if (propertiesAction != null) {
                    propertiesAction.actionPerformed(e);
                }
            }

            @Override
            public Object getValue(String key) {
                // Binding is attempted on every value lookup, so label, icon and checked state can
                // come from the window action as soon as a context is reachable.
                syncPropertiesAction();
                return super.getValue(key);
            }

            // Lazily binds to the properties window action and mirrors its property changes.
            private synchronized void syncPropertiesAction() {
                if (propertiesAction == null) {
                    DesignUIContext context = designElementUI.getContext();
                    if (context != null) {
                        propertiesAction = getPropertiesAction(context);
                        if (propertiesAction != null) {
                            // Once bound, each property change of the window action is copied onto
                            // this action with putValue, keeping both in step.
                            propertiesAction.addPropertyChangeListener(new PropertyChangeListener() {
                               public void propertyChange(PropertyChangeEvent evt) {
                                   copyPropertiesFrom(evt);
                               }
                            });
                        }
                    }
                }
            }

            final void copyPropertiesFrom(PropertyChangeEvent evt) {
                putValue(evt.getPropertyName(), evt.getNewValue());
            }

        };

        return action;
    }

    /**
     * Yields the "Properties" component action only when the properties window belongs to an
     * AbstractWindowGroup, and null otherwise.
     */
    private static ExtendedAction getPropertiesAction(DesignUIContext designUIContext) {
        PropertiesWindow propertiesWindow = designUIContext.getPropertiesWindow();

        IWindowGroup windowGroup = propertiesWindow.getWindowGroup();
        if (windowGroup instanceof AbstractWindowGroup) {
            AbstractWindowGroup group = (AbstractWindowGroup) windowGroup;
            ExtendedAction componentAction = group.getComponentAction("Properties");
            return componentAction;

        }

        return null;
    }

    protected void enablePlatformActions() {
        platformAction.setEnabled(true);
    }

    /**
     * The document is marked modified only when the prefixes dialog reports a change.
     */
    private void showNamespacePrefixes() {
        if (PrefixesPanel.onNamespacePrefix(
                getFieldsFormat().getXpathNamespaceManager(),
                this, isReadOnly())) {

            fireDesignElementModified();
        }

    }



    /**
     * Delegates to whichever data format panel is selected, so a selected panel is required here.
     */
    public void onMultiSelectOptions() {
        DataFormatUIPanel panel = getSelectedDataFormatUIPanel();
        panel.onMultiSelectOptionsImpl();
    }


    /**
     * Refreshes the help id for the new element, then shows this UI's properties pane in the
     * properties window.
     */
    protected void setDesignElement(IDesignElement designElement) {
        updatePropertyHelpId();

        togglePropertiesAction.isChecked();
        showPropertiesComponent(this, propertiesPanel);
    }

    @Override
    public boolean updateDesignElement() {
        // The pane is taken out of the properties window before the base class updates the
        // element.
        removePropertiesPanel(this, propertiesPanel);
        return super.updateDesignElement();
    }

    public static void showProperties(IDesignElementUI designElementUI) {
        DesignUIContext context = designElementUI.getContext();
        if (context != null) {
            PropertiesWindow propertiesWindow = context.getPropertiesWindow();
            propertiesWindow.showWindow(true);
        }

    }


    /**
     * Skips both the dialog case and the case where the UI already sits inside the properties
     * window, to avoid placing the pane into that window from itself.
     */
    public static void showPropertiesComponent(IDesignElementUI designElementUI, JComponent propertiesPanel) {
        if (isDialog(designElementUI) || isPropertyWindow(designElementUI)) {
            return;
        }

        showPropertiesComponent(designElementUI, propertiesPanel, null);
    }

    private static boolean isDialog(IDesignElementUI designElementUI) {
        // The cast requires every IDesignElementUI passed here to be a JComponent; otherwise a
        // ClassCastException is thrown.
        if (SwingUtils.getAncestorOfClassInclusive(Dialog.class, (JComponent) designElementUI) != null) {

            return true;
        }

        return false;
    }

    private static boolean isPropertyWindow(IDesignElementUI designElementUI) {
        if (SwingUtils.getAncestorOfClassInclusive(PropertiesWindow.class, (JComponent) designElementUI) != null) {

            return true;
        }

        return false;
    }

    /**
     * Unlike the two-argument form, this only skips the dialog case, and the name is passed to the
     * window along with the pane.
     */
    public static void showPropertiesComponent(IDesignElementUI designElementUI, JComponent propertiesPanel, String name) {
        if (isDialog(designElementUI)) {
            return;
        }

        DesignUIContext context = designElementUI.getContext();
        if (context != null) {
            PropertiesWindow propertiesWindow = context.getPropertiesWindow();
            propertiesWindow.setPropertyPane(propertiesPanel, name);
        }
    }

    public static void removePropertiesPanel(IDesignElementUI designElementUI, JComponent propertiesPanel) {
        if (isDialog(designElementUI)) {
            return;
        }

        DesignUIContext context = designElementUI.getContext();
        if (context != null) {
            PropertiesWindow propertiesWindow = context.getPropertiesWindow();
            propertiesWindow.removePropertyPane(propertiesPanel);
        }
    }

    /**
     * Does nothing when no field is selected.
     */
    public void onShowValidations() {
        DataField selectedField = getSelectedField();
        if (selectedField != null) {
            inputFieldsFormatPanel.goToFieldValidation(selectedField);
        }
    }

    /**
     * The selected field, which may be null, goes straight to the platform properties dialog, and
     * only a true result marks the element modified.
     */
    void showPlatformProperties() {
        DataField field = getSelectedField();
        if (
                PlatformPropertiesUI.showProperties(field, this, isReadOnly())
                ) {
            fireDesignElementModified();
        }
    }

    /**
     * Edits platform attributes of the whole format rather than one field, respecting the
     * read-only state.
     */
    void showFormatPlatformProperties() {
        XMLRootPropertiesPane pane = new XMLRootPropertiesPane(getFieldsFormat());
        pane.setReadOnly(isReadOnly());
        if (pane.showDialog(this, "Platform Specific Attributes")) {
            fireDesignElementModified();
        }
    }

    /**
     * Assumes the edited element is always a FieldsFormat; any other element type causes a
     * ClassCastException.
     */
    private FieldsFormat getFieldsFormat() {
        return (FieldsFormat) getDesignElement();
    }


    protected boolean isEditing() {
        return inputFieldsFormatPanel.getSelectedDataFormatUIPanel().isEditing();
    }

    public void fireFieldUpdated(DataField fld) {
        inputFieldsFormatPanel.getSelectedDataFormatUIPanel().fireFieldUpdated(fld);
    }

    /**
     * The instance form always returns a plain indenting renderer; the static form below delegates
     * here when the root format's parent is a FieldsFormat.
     */
    @Override
    public IndentCellRenderer createNameCellRenderer(DataFormat df) {
        return new IndentCellRenderer();
    }

    /**
     * Creates an appropriate cell renderer based on the root format of the provided data format.
     */
    public static IndentCellRenderer createNameCellRenderer(DataFormat df, DesignUIContext cxt) {

      DataFormat root = df.getRootFormat(); //get the root data format
      IDesignElement pElm = root.getParent();

      // Three cases, in order: the root's parent is a FieldsFormat, so that format's UI decides;
      // the root is a NestedDataFormat, which gets its own renderer; otherwise the root's own UI
      // decides. A UI that is not a DataFormatTreeView falls through to the plain renderer.
      if (pElm instanceof FieldsFormat) {

          FieldsFormat fieldsFormat = (FieldsFormat) pElm;
          IDesignElementUI ui = cxt.getDesigner().getUIManager().getDesignElementUI(fieldsFormat);
          if (ui instanceof DataFormatTreeView) {
               DataFormatTreeView tree = (DataFormatTreeView) ui;
               return tree.createNameCellRenderer(df);
          }

      } else if (root instanceof NestedDataFormat) {
          NestedDataFormat format = (NestedDataFormat) root;
          return new MesageVariablesIndentCellRenderer();

      } else {
          IDesignElementUI ui = cxt.getDesigner().getUIManager().getDesignElementUI(root);
          if (ui instanceof DataFormatTreeView) {
               DataFormatTreeView tree = (DataFormatTreeView) ui;
               return tree.createNameCellRenderer(df);
          }
      }

      return new IndentCellRenderer();
 }

    /**
     * selectProperty runs only when the panel actually moved to the location, so subclasses can
     * then focus the matching property.
     */
    public boolean selectLocation(Object location, String property) {
        boolean selected = inputFieldsFormatPanel.selectLocation(location, property);
        if (selected) {
            selectProperty(location, property);
        }
        return selected;
    }

    @Override
    public Object getCurrentLocation() {
        return inputFieldsFormatPanel.getCurrentLocation();
    }

    /**
     * Called after a location has been selected; does nothing by default.
     */

    protected void selectProperty(Object location, String property) {    }

    public DataFormat getSelectedDataFormat() {
        return inputFieldsFormatPanel.getSelectedDataFormat();
    }

    public DataFormatUIPanel getSelectedDataFormatUIPanel() {
        return inputFieldsFormatPanel.getSelectedDataFormatUIPanel();
    }

    public DataField getSelectedField() {
        return inputFieldsFormatPanel.getSelectedField();
    }

    /**
     * @param fld the updated field.
     */
    public void selectedFieldUpdated(DataField fld) {
        getSelectedDataFormatUIPanel().fireFieldUpdated(fld);
    }

    public void selectedFieldStructureChanged(DataField fld) {
        getSelectedDataFormatUIPanel().fireFieldStructureChanged(fld);
    }


}
