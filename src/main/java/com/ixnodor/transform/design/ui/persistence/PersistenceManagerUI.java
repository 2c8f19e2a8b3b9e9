/*
 * Swing view for a persistence manager design element that adds two context-menu actions, one to
 * update and one to reinitialize the element's mapping from the internal message. Each action
 * notifies a modification, changes the mapping through the cached PersistenceManager, and then
 * selects the element's first child in the explorer window.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class PersistenceManagerUI extends DesignElementUI {
    /**
     * Assigned only in setDesignElement; both actions dereference it, so it must be set before
     * either fires.
     */
    PersistenceManager persistenceManager;
    
    protected boolean supportsChangeDetection() {
        return true;
    }

    public PersistenceManagerUI() {
        SwingUtils.setViewPanelProperties(this);
    }

    protected void setDesignElement( IDesignElement designElement ) {
        // Throws ClassCastException if the element is not a PersistenceManager.
        persistenceManager = (PersistenceManager) designElement;
    }
    
    private void showDatabaseTableDesignElement() {
        // The first child is the one selected; if it is null, the selection is left unchanged.
        IDesignElement databaseDesign = getDesignElement().getChild(0);
        if (databaseDesign != null) {
            getContext().getApplication().getMainWindow().getExplorerWindow().select(databaseDesign);
        }
    }

    public Action[] getContextMenuActions() {

        ExtendedAction updateAction = new ExtendedAction("Update from Internal Message", EmptyIcon.DEFAULT, '\0') {
            {
                setHelpId("Updating Persistence Designer");
            }

            public void actionPerformed(ActionEvent e) {
                // The modification event goes out before the mapping changes, and the explorer
                // then shows the resulting child.
                fireDesignElementModified();
                persistenceManager.updateMapping();
                showDatabaseTableDesignElement();
            }
        };
        
        ExtendedAction reinitializeAction = new ExtendedAction("Reinitialize from Internal Message", EmptyIcon.DEFAULT, '\0') {
            {
                setHelpId("Reinitializing Persistence Designer");
            }

            public void actionPerformed(ActionEvent e) {
            	// Any answer other than Yes, including closing the dialog, returns with nothing
            	// changed; the null parent gives the dialog no owner window.
            	if (JOptionPane.showConfirmDialog(null, 
            			"Do you want to Reinitialize the Persistence Designer?", 
            			"Persistence Designer", 
            			JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            		return;
            	}
                fireDesignElementModified();
                persistenceManager.initializeMapping();
                showDatabaseTableDesignElement();
           }
        };
        // Read once so both actions share one enabled state; they are still built when read-only,
        // so they appear disabled rather than missing.
        boolean readOnly = isReadOnly();
        updateAction.setEnabled(!readOnly);
        reinitializeAction.setEnabled(!readOnly);
        Action[] actions = { updateAction, reinitializeAction};
        // The two new actions come after the inherited ones.
        return (Action[]) ArrayUtils.add(super.getContextMenuActions(), actions );
    }
}
