package com.ixnodor.transform.swing;

/**
 * Implemented by the wizard window itself; WizardDialogDelegate casts its window to this type.
 */
public interface Wizard {

    /**
     * The previous panel needn't be the previously visited wizard panel. It depends on the previous
     * panel of the current panel.
     */
    DialogPanel getPreviousPanel(DialogPanel currentPanel, java.util.List allDialogPanels);

    /**
     * The next panel needn't be the next panel in the order visited.
     */
    DialogPanel getNextPanel(DialogPanel currentPanel, java.util.List allDialogPanels);

    /**
     * The next and finish options depend on this.
     */
    boolean canMoveNext(DialogPanel currentPanel, java.util.List allDialogPanels);

    /**
     * The back option will depend on this.
     */
    boolean canMoveBack(DialogPanel currentPanel, java.util.List allDialogPanels);

    /**
     * Called only after the current panel validates and saves, and before the window is disposed.
     */
    void onOK();
    
}
