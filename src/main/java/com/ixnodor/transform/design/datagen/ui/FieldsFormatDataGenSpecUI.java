/*
 * Combines the data generation editors for a fields-format spec into two tabs. General holds the
 * shared settings, and Message holds Header, Data and Trailer tabs, each a DataFormatDataGenSpecUI
 * bound to the matching sub-spec. Every operation passes to the children in a fixed order, with
 * the general settings first. Results are stored in variables before they are combined, so each
 * child is saved or validated even after another child fails.
 */
package com.ixnodor.transform.design.datagen.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.datagen.FieldsFormatDataGenSpec;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

public class FieldsFormatDataGenSpecUI extends DataGenSpecUI {

    DataFormatDataGenSpecUI headerUI;
    DataFormatDataGenSpecUI dataUI;
    DataFormatDataGenSpecUI trailerUI;
    JTabbedPane headerDataTab = new JTabbedPane();
    JTabbedPane tab = new JTabbedPane();
    
    GeneralDataGenSettingsUI generalDataGenSettingsUI = new GeneralDataGenSettingsUI();
    
    public FieldsFormatDataGenSpecUI() {
        headerUI = new DataFormatDataGenSpecUI();
        dataUI = new DataFormatDataGenSpecUI();
        trailerUI = new DataFormatDataGenSpecUI();
        headerDataTab.add("Header", headerUI);
        headerDataTab.add("Data", dataUI);
        headerDataTab.add("Trailer", trailerUI);
        // Index 1 opens the Message tab on Data rather than Header.
        headerDataTab.setSelectedIndex(1);
        setLayout(new BorderLayout());
        
        tab.add("General", generalDataGenSettingsUI);
        tab.add("Message", headerDataTab);
        
        add(tab, BorderLayout.CENTER);
    }

    public void setDesignElement(IDesignElement designElement) {
        // The cast requires a FieldsFormatDataGenSpec. The general settings are bound to the whole
        // spec, and each table editor is bound to one sub-spec.
        FieldsFormatDataGenSpec fieldsFormatSpec = (FieldsFormatDataGenSpec) designElement;
        generalDataGenSettingsUI.setDesignElement(fieldsFormatSpec);
        headerUI.setDesignElement(fieldsFormatSpec.getHeaderSpec());
        dataUI.setDesignElement(fieldsFormatSpec.getDataSpec());
        trailerUI.setDesignElement(fieldsFormatSpec.getTrailerSpec());
    }

    public boolean updateDesignElement() {
        boolean updated = generalDataGenSettingsUI.updateDesignElement();
        boolean updated1 = headerUI.updateDesignElement();
        boolean updated2 = dataUI.updateDesignElement();
        boolean updated3 = trailerUI.updateDesignElement();
        // True only when all four children report success.
        if(updated && updated1 && updated2 && updated3) {
            return true;
        }
        return false;
    }

    public void saveElementPattern() {
        
        generalDataGenSettingsUI.saveElementPattern();
        headerUI.saveElementPattern();
        dataUI.saveElementPattern();
        trailerUI.saveElementPattern();
    }

    public void saveElementPatternAndReset() {
        generalDataGenSettingsUI.saveElementPatternAndReset();
        headerUI.saveElementPatternAndReset();
        dataUI.saveElementPatternAndReset();
        trailerUI.saveElementPatternAndReset();
    }

    /**
     * The general settings take no part in validation; their own check always returns true.
     */
    public boolean validateDataPatterns() {
        boolean validated1 = headerUI.validateDataPatterns();
        boolean validated2 = dataUI.validateDataPatterns();
        boolean validated3 = trailerUI.validateDataPatterns();
        if(validated1 && validated2 && validated3) {
            return true;
        }
        return false;
    }

}
