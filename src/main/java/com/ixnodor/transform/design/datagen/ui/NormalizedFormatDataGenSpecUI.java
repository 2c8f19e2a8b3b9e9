/*
 * Shows a data-generation spec's settings in two Swing tabs, "General" and "Message", and binds
 * the same design element to both child panels. setDesignElement must run first so that each child
 * panel holds the element when updateDesignElement later asks it to write back.
 */
package com.ixnodor.transform.design.datagen.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.datagen.NormalizedFormatDataGenSpec;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

public class NormalizedFormatDataGenSpecUI extends DataFormatDataGenSpecUI {
    JTabbedPane tab = new JTabbedPane();
    GeneralDataGenSettingsUI generalDataGenSettingsUI = new GeneralDataGenSettingsUI();
    DataFormatDataGenSpecUI dataUI = new DataFormatDataGenSpecUI();
    
    public NormalizedFormatDataGenSpecUI() {
        tab.add("General", generalDataGenSettingsUI);
        tab.add("Message", dataUI);
        
        setLayout(new BorderLayout());
        add(tab, BorderLayout.CENTER);
    }
    

    public void setDesignElement(IDesignElement designElement) {
        super.setDesignElement(designElement);
        
        // The cast throws ClassCastException if the element is not a NormalizedFormatDataGenSpec,
        // and it runs after super.setDesignElement has already received the element.
        NormalizedFormatDataGenSpec normalizedFormatDataGenSpec = (NormalizedFormatDataGenSpec)designElement;
        generalDataGenSettingsUI.setDesignElement(normalizedFormatDataGenSpec);
        dataUI.setDesignElement(normalizedFormatDataGenSpec);
    }
    
    public boolean updateDesignElement() {
        // Only the general panel's flag is returned. The message panel is still asked to update,
        // but its result is dropped.
        boolean updated = generalDataGenSettingsUI.updateDesignElement();
        dataUI.updateDesignElement();
        
        return updated;
    }
}
