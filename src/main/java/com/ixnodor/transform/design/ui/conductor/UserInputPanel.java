/*
 * Tab that edits who performs a user activity, the text shown to them, and the input data carried
 * on the activity's output ports. setFlowElement loads the user name and display text and shows
 * the data of the first output port. updateFlowElement writes the text fields back and then lets
 * the port data panel save. The port data panel is subclassed so that saving applies the edited
 * data to every output port, not just one.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.AbstractPort;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.UserActivityFlowElement;
import com.ixnodor.transform.swing.TableLayout;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class UserInputPanel extends FlowElementPanel {

    JLabel userNameLabel = new JLabel("User Name");
    JTextField userNameTextField = new JTextField(25);
    JLabel userDisplayLabel = new JLabel("Display Text");
    JTextField userDisplayTextField = new JTextField(25);
    JLabel userDataLabel = new JLabel("User Data");
    /**
     * The override reads the enclosing userActivity field, so it works only after setFlowElement
     * has set it.
     */
    PortDataPanel portDataPanel = new PortDataPanel("User INPUT Data") {
        @Override
        public void updateFlowElementPort() {
            List outputPorts = userActivity.getOutputPorts();
            // Every port gets the same data. For an activity with two output ports, both receive
            // the values that were loaded from the first.
            for (int i = 0; i < outputPorts.size(); i++) {
                AbstractPort nextPort = (AbstractPort) outputPorts.get(i);

                super.updateFlowElementPort(nextPort);
            }
        }
    };

    UserActivityFlowElement userActivity;

    UserInputPanel() {
        initUI();
    }

    void initUI() {
        double[][] tableLayoutInfo = { { 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 },
                { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2,
                        TableLayout.FILL, 12 } };

        setLayout(new TableLayout(tableLayoutInfo));

        add(userNameLabel, "1, 1");
        add(userNameTextField, "3, 1");
        add(userDisplayLabel, "1, 3");
        add(userDisplayTextField, "3, 3");
        add(userDataLabel, "1, 5");
        // Spans columns 1 to 3 of row 7, the fill row, so the port data panel takes the remaining
        // height.
        add(portDataPanel, "1, 7, 3, 7");
        portDataPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

    }

    @Override
    public String getPanelName() {
        return "User INPUT";
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        userActivity = (UserActivityFlowElement) elm;
        userDisplayTextField.setText(userActivity.getDisplayText());
        userNameTextField.setText(userActivity.getUser());
        portDataPanel.setFlowElement(elm);
        // Show the data of the first output port
        AbstractPort firstOutputPort = null;
        List outputPorts = userActivity.getOutputPorts();
        // An activity with no output ports leaves firstOutputPort null, and that null is passed on
        // to the port data panel.
        if (outputPorts.size() > 0) {
            firstOutputPort = (AbstractPort) outputPorts.get(0);
        }
        portDataPanel.setFlowElementPort(firstOutputPort);
    }

    @Override
    public boolean updateFlowElement() {
        userActivity.setDisplayText(userDisplayTextField.getText());
        userActivity.setUser(userNameTextField.getText());
        // The text fields are saved before the port data.
        portDataPanel.updateFlowElement();
        return true;
    }
}
