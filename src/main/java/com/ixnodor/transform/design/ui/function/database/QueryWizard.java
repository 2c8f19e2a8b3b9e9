/*
 * Two-step wizard dialog with the query parameters panel first and the connection info panel
 * second. The SQL, the parameter format and the sample values pass straight through to the first
 * panel, so setParameters must be called before setSampleParameterValues. Moving forward is
 * allowed only from the panel at index 0 of allPanels, and moving back is allowed from any later
 * panel.
 */
package com.ixnodor.transform.design.ui.function.database;

import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVWizardDialog;
import com.ixnodor.transform.util.sql.ui.ConnectionInfoPanel;

import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

public class QueryWizard extends JVWizardDialog {
    QueryParametersPanel queryParametersPanel = new QueryParametersPanel();
    ConnectionInfoPanel connectionInfoPanel = new ConnectionInfoPanel();

    public QueryWizard(JFrame parent, String title, boolean modal) {
        super(parent, title, modal);

        addPanel(queryParametersPanel);
        addPanel(connectionInfoPanel);
    }

    public void setSQLString(String sql) {
        queryParametersPanel.setSQLString(sql);
    }

    public void setParameters(FunctionDef.ParametersDataFormat parametersDataFormat) {
        queryParametersPanel.setParameters(parametersDataFormat);
    }

    public void setSampleParameterValues(Map sampleValues) {
        queryParametersPanel.setSampleParameterValues(sampleValues);
    }

    public ConnectionInfoPanel getConnectionInfoPanel() {
        return connectionInfoPanel;
    }

    public QueryParametersPanel getQueryParametersPanel() {
        return queryParametersPanel;
    }

    /**
     * Only the parameters panel has a next step; any other panel maps to itself.
     */
    public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels) {
        if (currentPanel == queryParametersPanel) {
            return connectionInfoPanel;
        }
        return currentPanel;
    }

    public DialogPanel getPreviousPanel(DialogPanel currentPanel, List allPanels) {
        // Any panel past index 0 goes back to the parameters panel, which fits the two-step flow;
        // the first panel stays where it is.
        if (canMoveBack(currentPanel, allPanels)) {
            return queryParametersPanel;
        }
        return currentPanel;
    }

    public boolean canMoveNext(DialogPanel currentPanel, List allPanels) {
        // indexOf returns -1 for a panel that is not in the list, so such a panel can move neither
        // forward nor back.
        if (allPanels.indexOf(currentPanel) == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean canMoveBack(DialogPanel currentPanel, List allPanels) {
        if (allPanels.indexOf(currentPanel) > 0) {
            return true;
        } else {
            return false;
        }
    }

}
