/*
 * Adds a "Diff" entry to the main window's context menu. Once the application is set, a context
 * action provider is registered. It offers the action only when exactly two explorer elements of
 * the same runtime class are selected, and running it passes both to diffElementsShowUI.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.ui.DesignerUI;
import com.ixnodor.transform.design.ui.IDesignElementUI;
import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class DiffAddin extends DiffUtility {
    public void setApplication(IApplication app, DesignerUI designerUI) {
        super.setApplication(app, designerUI);
        // Runs after the superclass has been given the application. Each call to setApplication
        // registers one more provider, so a second call adds a second provider.
        initAddin();
    }
    
    void initAddin() {
        mainWindow.addContextActionProvider(
            new IMainWindow.ContextActionProvider() {
                public Action[] getContextMenuActions(IDesignElement selElm, IDesignElementUI selElmUI) {
                    final IDesignElement[] elements = explorer.getSelectedElements();
                    if (elements.length == 2) {
                        // Compares exact classes, so a subclass and its parent are not offered for
                        // diffing.
                        if (elements[0].getClass() == elements[1].getClass()) {
                            return new Action[]{
                                new ExtendedAction("Diff", null) {
                                    public void actionPerformed(ActionEvent e) {
                                        diffElementsShowUI(elements[0], elements[1]);
                                    }
                                }
                            };
                        }
                    }
                    // No entries for any other selection count or for elements of different
                    // classes.
                    return new Action[0];
                }
                
            });
    }

}
