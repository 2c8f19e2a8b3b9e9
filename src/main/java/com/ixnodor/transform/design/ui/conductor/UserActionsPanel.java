/*
 * Shows the user activity's actions by reusing a DecisionElementPanel, with its condition column
 * hidden, beneath an explanatory label. Loading and saving are passed straight to that panel,
 * which works on the same user activity element.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.UserActivityFlowElement;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.border.EmptyBorder;

public class UserActionsPanel extends FlowElementPanel {

    JTextLabel label = new JTextLabel(
            "These are the actions that the user can perform. Typically, each of these would be displayed as buttons in the user activity user interface. At least one action (for e.g 'finished') must be available for the user to perform.");

    DecisionElementPanel decisionElementPanel;
    UserActivityFlowElement userActivity;

    /**
     * The decision panel is built and its condition column hidden before initUI adds it to the
     * layout.
     */
    UserActionsPanel(FlowEditor flowEditor) {
        decisionElementPanel = new DecisionElementPanel(flowEditor, "");
        decisionElementPanel.hideConditionColumn();
        initUI();
    }

    void initUI() {
        // One fill column: the label takes row 1 at its preferred height, and the decision panel
        // fills the remaining height in row 3.
        double[][] tableLayoutInfo = { { 12, TableLayout.FILL, 12 },
                { 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 } };

        setLayout(new TableLayout(tableLayoutInfo));

        add(label, "1, 1");
        add(decisionElementPanel, "1, 3");
        // Clears the nested panel's border so it sits flush inside this tab.
        decisionElementPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

    }

    @Override
    public String getPanelName() {
        return "User Actions";
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        userActivity = (UserActivityFlowElement) elm;
        decisionElementPanel.setFlowElement(userActivity);
    }

    @Override
    public boolean updateFlowElement() {
        // The nested panel's result is ignored, so this tab always reports success.
        decisionElementPanel.updateFlowElement();
        return true;
    }
}
