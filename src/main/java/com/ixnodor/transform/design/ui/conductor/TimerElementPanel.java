/*
 * Edits a timer flow element: an initial delay, a repeat flag and a repeat frequency, with both
 * times in milliseconds as the labels show. setFlowElement copies the element's values into the
 * fields, and updateFlowElement writes them back, so setFlowElement must run first to set the
 * timer field. The frequency field is enabled only while the Repeating box is ticked. The check
 * box listener and setFlowElement both keep that state in step.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.TimerFlowElement;
import com.ixnodor.transform.swing.ActionListenerProxy;
import com.ixnodor.transform.swing.JIntegerTextField;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class TimerElementPanel extends FlowElementPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

    JLabel initialDelayLabel = new JLabel("Initial Delay");
    JIntegerTextField initialDelayTextField = new JIntegerTextField();
    JCheckBox jRepeatedCheckBox = new JCheckBox("Repeating");
    JLabel frequencyLabel = new JLabel("Frequency");
    JIntegerTextField frequencyTextField = new JIntegerTextField();

    TimerFlowElement timer = null;

    /**
     * Any failure while building the controls is logged at debug level only, so the panel is still
     * created, possibly with parts missing.
     */
    public TimerElementPanel() {
        try {
            initUI();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    void initUI() {
        // Nine columns and seven rows. Constraint "1, 1, 3, 1" spans columns 1 to 3 of row 1, and
        // the frequency label in column 3 lines up under it, with the fields in column 5 and the
        // "ms" units in column 7.
        double[][] tableLayoutInfo = { { 12, 15, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2,
                TableLayout.PREFERRED, 12 }, { 12, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED, 12 } };
        initialDelayTextField.setColumns(15);
        frequencyTextField.setColumns(10);
        setLayout(new TableLayout(tableLayoutInfo));
        add(initialDelayLabel, "1, 1, 3, 1");
        add(initialDelayTextField, "5, 1");
        add(new JLabel("ms"), "7, 1");
        add(jRepeatedCheckBox, "1, 3, 3, 3");
        add(frequencyLabel, "3, 5");
        add(frequencyTextField, "5, 5");
        add(new JLabel("ms"), "7, 5");
        // The listener names its target method as a string, so renaming enableFrequencyTextField
        // means changing this string too.
        jRepeatedCheckBox.addActionListener(new ActionListenerProxy(this, "enableFrequencyTextField"));
    }

    @Override
    public String getPanelName() {
        return "Timer";
    }

    public void enableFrequencyTextField() {
        frequencyTextField.setEnabled(jRepeatedCheckBox.isSelected());
    }

    @Override
    public void setFlowElement(FlowElement elm) {
        timer = (TimerFlowElement) elm;
        // The stored delay and frequency are narrowed to int for the integer fields, so a value
        // outside the int range would not show as stored.
        initialDelayTextField.setIntegerValue((int) timer.getInitialDelay());
        frequencyTextField.setIntegerValue((int) timer.getFrequency());
        // setSelected does not fire an action event, so the next line refreshes the frequency
        // field's enabled state by hand.
        jRepeatedCheckBox.setSelected(timer.isRepeated());
        enableFrequencyTextField();
    }

    @Override
    public boolean updateFlowElement() {
        timer.setInitialDelay(initialDelayTextField.getIntegerValue());
        // The frequency is saved even while its field is disabled, so a non-repeating timer keeps
        // its last frequency.
        timer.setFrequency(frequencyTextField.getIntegerValue());
        timer.setRepeated(jRepeatedCheckBox.isSelected());
        return true;
    }

}
