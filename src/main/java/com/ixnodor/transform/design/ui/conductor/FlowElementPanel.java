/*
 * Base class for the tab panels that edit one flow element. A subclass loads the element's values
 * in setFlowElement and writes them back in updateFlowElement, which save calls. Editing controls
 * registered through addModificationListener report changes to an inner ModificationManager, which
 * calls fireDesignElementModified. A change is passed on to the MessageFlowUI supplied by
 * handleModifications, and the panel is marked modified, only while that UI has modifications
 * enabled.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.ui.ModificationManager;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

public abstract class FlowElementPanel extends BannerDialogPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
    /**
     * Field initializers run before the constructor body, so modificationManager already exists
     * here and listening starts switched on.
     */
    public FlowElementPanel() {
        modificationManager.enableModificationListener();
    }

    public String getDisplayName() {
        return getPanelName();
    }

    public abstract String getPanelName();

    public abstract void setFlowElement(FlowElement elm);
    /**
     * Returns false to signal failure. The properties dialog stops updating at the first panel
     * that returns false.
     */
    public abstract boolean updateFlowElement();

    public Icon getIcon() {
        return null;
    }
    public String getHeading() {
        return null;
    }
    public String getDescription1() {
        return null;
    }
    public String getDescription2() {
        return null;
    }

    public boolean save() {
        return updateFlowElement();
    }
    /**
     * Accepts everything by default; subclasses override this to validate their own fields.
     */
    public boolean checkValid() throws IllegalStateException{
        return true;
    }

    public void handleModifications(MessageFlowUI messageFlowUI)
    {
        this.messageFlowUI = messageFlowUI;
    }
    
    /**
     * Returns the state before the change, so a caller can, for example, turn listening off while
     * filling the fields and then pass the returned value back in to restore it.
     */
    public boolean enableModifications(boolean enable) {
        boolean enabled = modificationManager.isEnabled();
        if (enable) {
            modificationManager.enableModificationListener();
        } else {
            modificationManager.disableModificationListener();
        }
        return enabled;    
    }
    
    /**
     * Does nothing until handleModifications has supplied a MessageFlowUI. Once set, modified is
     * never cleared by this class.
     */
    protected void fireDesignElementModified() {
        if (messageFlowUI != null && messageFlowUI.isModificationEnabled()) {
            messageFlowUI.fireDesignElementModified();
            modified = true;
        }
    }
    
    public boolean isModified() {
        return modified;
    }
    
    public void addModificationListener(JTextComponent cmp) {
        modificationManager.addModificationListener(cmp);
    }
    public void addModificationListener(DescriptionUI cmp) {
        modificationManager.addModificationListener(cmp);
    }
    public void addModificationListener(TextEditComponent cmp) {
        modificationManager.addModificationListener(cmp);
    }
    public void addModificationListener(JCheckBox cmp) {
        modificationManager.addModificationListener(cmp);
    }
    public void addModificationListener(JRadioButton cmp) {
        modificationManager.addModificationListener(cmp);
    }
    public void addModificationListener(JComboBox cmp) {
        modificationManager.addModificationListener(cmp);
    }
    /**
     * Anonymous subclass that routes every change from the registered controls into this panel's
     * fireDesignElementModified.
     */
    ModificationManager modificationManager = new ModificationManager() {
        public void fireElementModified() {
            FlowElementPanel.this.fireDesignElementModified();
        }
    };
    
    private MessageFlowUI messageFlowUI;   
    private boolean modified;
}
