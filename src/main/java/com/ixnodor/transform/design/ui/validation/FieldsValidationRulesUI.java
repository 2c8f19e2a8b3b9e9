/*
 * Design-element editor that splits a FieldsValidationRules object into header, data and trailer
 * parts, each shown in its own ValidationRulesUI tab. setDesignElement hands each pane its part
 * and the read-only flag, updateDesignElement pushes edits back from all three, and editing state,
 * location, focus and find requests go to whichever tab is selected. Switching tabs turns
 * validation display on only for the selected pane.
 */
package com.ixnodor.transform.design.ui.validation;

import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ui.ComposerUISettings;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.FieldsFormatPanel;
import com.ixnodor.transform.design.ui.GoToHelper;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.GridLayout;
import java.awt.Insets;
import java.io.InputStream;

import javax.swing.Action;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FieldsValidationRulesUI extends DesignElementUI
{

    JTabbedPane validationTpn = SmartTabbedPane.createSmall(ComposerUISettings.FORMAT_TAB_PLACEMENT);
    FieldsValidationRules fieldsValidationRules = null;
    private ValidationRulesUI headerPane;
    private ValidationRulesUI dataPane;
    private ValidationRulesUI trailerPane;
    public static final String VALIDATION_SEARCH_XML = "ValidationSearch.xml";


    public FieldsValidationRulesUI()
    {
        try
        {
            // jbInit runs before the change listener is added, so the tab selection it makes does
            // not call tabChanged; a failure in either step is logged at debug level and the
            // constructor returns normally.
            jbInit();
            validationTpn.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    tabChanged();
                }
            });
        }
        catch (Exception ex)
        {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    private void tabChanged()
    {
        // The cast holds because the three panes are the only tabs added in jbInit.
        ValidationRulesUI selectedComponent = (ValidationRulesUI) validationTpn.getSelectedComponent();
        headerPane.setValidationVisible(headerPane == selectedComponent);
        dataPane.setValidationVisible(dataPane == selectedComponent);
        trailerPane.setValidationVisible(trailerPane == selectedComponent);
    }

    public Action[] getContextMenuActions()
    {
        Action[] actions = new Action[]{};
        return (Action[]) ArrayUtils.add(super.getContextMenuActions(), actions);
    }

    protected boolean isEditing()
    {
         ValidationRulesUI selectedValidationPane = (ValidationRulesUI) validationTpn.getSelectedComponent();
          return selectedValidationPane.isEditing();
    }

    public Insets getInsets()
    {
        return DEFAULT_INSETS;
    }

    public Object getCurrentLocation()
    {
        ValidationRulesUI selectedValidationPane = (ValidationRulesUI) validationTpn.getSelectedComponent();
        return selectedValidationPane.getCurrentLocation();
    }

    public boolean selectLocation(Object location, String property)
    {
        // A String location is resolved through fieldsValidationRules, which is set only in
        // setDesignElement, so that call must come first.
        if (location instanceof String)
        {
            location = fieldsValidationRules.getLocationFromString((String) location);
        }

        // Panes are asked in header, data, trailer order and the first that accepts the location
        // becomes the selected tab; false means none did.
        if (headerPane.selectLocation(location,property))
        {
            validationTpn.setSelectedComponent(headerPane);
            return true;
        }

        if (dataPane.selectLocation(location,property))
        {
            validationTpn.setSelectedComponent(dataPane);
            return true;
        }

        if (trailerPane.selectLocation(location,property))
        {
            validationTpn.setSelectedComponent(trailerPane);
            return true;
        }

        return false;
    }

    void jbInit() throws Exception
    {
        setLayout(new GridLayout(1, 1));
        headerPane = new ValidationRulesUI(this);
        dataPane = new ValidationRulesUI(this);
        trailerPane = new ValidationRulesUI(this);
        // JTabbedPane selects the first tab added; setSelectedIndex(1) below then makes Data the
        // opening tab.
        validationTpn.addTab("Header", FieldsFormatPanel.headerIcon, headerPane);
        validationTpn.addTab("Data", FieldsFormatPanel.dataIcon, dataPane);
        validationTpn.addTab("Trailer", FieldsFormatPanel.trailerIcon, trailerPane);
        // Each pane's data format table gets go-to-definition support tied to this component.
        GoToHelper.enableGoToDefinition(this, headerPane.getDataFormatTable());
        GoToHelper.enableGoToDefinition(this, dataPane.getDataFormatTable());
        GoToHelper.enableGoToDefinition(this, trailerPane.getDataFormatTable());
        validationTpn.setSelectedIndex(1);
        add(validationTpn);

    }

    protected boolean supportsChangeDetection()
    {
        return true;
    }

    protected void setDesignElement(IDesignElement designElement)
    {
        // The read-only flag is applied to the panes before they receive their rule sets.
        boolean readOnly = isReadOnly();
        headerPane.setReadOnly(readOnly);
        dataPane.setReadOnly(readOnly);
        trailerPane.setReadOnly(readOnly);
        fieldsValidationRules = (FieldsValidationRules) designElement;

        headerPane.setDesignElement(fieldsValidationRules.getHeaderValidationRules(), getContext());

        dataPane.setDesignElement(fieldsValidationRules.getDataValidationRules(), getContext());

        trailerPane.setDesignElement(fieldsValidationRules.getTrailerValidationRules(), getContext());
    }

    public boolean updateDesignElement()
    {
        // All three panes are updated whatever tab is selected, and the result is always true.
        headerPane.updateDesignElement();
        dataPane.updateDesignElement();
        trailerPane.updateDesignElement();
        
        return true;
    }

    public void focusComponent()
    {
        ValidationRulesUI validationRulesUI = (ValidationRulesUI) validationTpn.getSelectedComponent();
        validationRulesUI.focusComponent();
    }

     public InputStream getFindXML()
    {
        // Resolved relative to this class's package by Class.getResourceAsStream, which returns
        // null when the resource is absent.
        return FieldsValidationRulesUI.class.getResourceAsStream(VALIDATION_SEARCH_XML);
    }

     public boolean find(FindProperties propertiesMap)
     {
         int index = validationTpn.getSelectedIndex();
         // getSelectedIndex gives -1 when no tab is selected, and then nothing is searched;
         // otherwise only the selected tab is searched.
         if (index != -1)
         {
             ValidationRulesUI selectedValidationPane = (ValidationRulesUI) validationTpn.getComponentAt(index);
             return selectedValidationPane.find(propertiesMap);
         }
         return false;
     }

}
