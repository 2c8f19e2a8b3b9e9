/*
 * Modal dialog for editing a query finder against a database table format, hosting a
 * PersistenceFinderPanel inside a DialogPanel. The constructor installs the panel and then creates
 * and initializes a FormulaSupport bound to this dialog. While focus is anywhere inside the finder
 * panel, F4 opens formula editing. setFinder loads the finder into the panel before the dialog is
 * shown. save writes the panel's edits back through updateFinder, and both save and dispose call
 * formulaSupport.exit.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;
import com.ixnodor.transform.design.persistence.QueryManager;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FormulaSupport;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

class QueryFinderDialog extends JVDialog {

    QueriesPanel rootPanel = new QueriesPanel();

    /**
     * Created in the constructor after the root panel exists, so the F4 handler registered earlier
     * only dereferences it when the key is pressed.
     */
    FormulaSupport formulaSupport;

    public QueryFinderDialog( Frame frame, String title ) {
        super(frame, title, true);
        setRootPanel(rootPanel);
        formulaSupport = new FormulaSupport(this, null, FunctionManagerFactory.getFunctionManager());
        formulaSupport.init();
    }

    public void dispose() {
        // Runs before the superclass dispose; after a save, exit has already been called once.
        formulaSupport.exit();
        super.dispose();
    }

    public void setFinder( QueryManager.QueryFinder finder, DatabaseTableFormat tableFormat, DesignUIContext cxt ) {
        rootPanel.setFinder(finder, tableFormat, cxt);
    }

    class QueriesPanel extends DialogPanel {

        PersistenceFinderPanel finderPanel = new PersistenceFinderPanel();

        public QueriesPanel() {
            init();
        }

        void init() {
            setLayout(new BorderLayout(0, 10));
            add(finderPanel, BorderLayout.CENTER);
            handleKeys();
        }

        void handleKeys() {
            finderPanel.registerKeyboardAction(new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    formulaSupport.onEditFormula(false);
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }

        public void setFinder( QueryManager.QueryFinder finder, DatabaseTableFormat tableFormat, DesignUIContext cxt ) {
            finderPanel.setFinder(finder, tableFormat, cxt);
        }

        /**
         * Returns the finder produced by the panel; save ignores the return value.
         */
        public QueryManager.QueryFinder updateFinder() {
            return finderPanel.updateFinder();
        }

        public boolean checkValid() {
            // Always reports valid, so save is never blocked here.
            return true;
        }

        public boolean save() {
            updateFinder();
            // Returns true after exiting formula support.
            formulaSupport.exit();
            return true;
        }

    }
}
