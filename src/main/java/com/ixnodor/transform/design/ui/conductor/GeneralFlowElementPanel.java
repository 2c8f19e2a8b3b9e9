/*
 * Provides the "General" property tab of a flow element: its instance name shown read-only, an
 * editable label with a live preview, and a description. setFlowElement fills the fields from the
 * element and updateFlowElement writes all three back. The name, label and description fields are
 * registered for modification tracking. The preview shows only for labels containing '%': it sets
 * the label on the element for a moment, reads the display form, and then puts the old label back.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Flow element Panel for 'General' properties.
 *
 * @see com.ixnodor.transform.design.conductor.FlowElement
 */
public class GeneralFlowElementPanel extends FlowElementPanel {

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

    JLabel nameLabel = new JLabel("Name");
    JTextField nameTextField = new JTextField( 25);
    
    JLabel labelLabel = new JLabel("Label");
    JTextField labelTextField = new JTextField( 25);
    /**
     * Holds the read-only preview of the label's display form, shown inside the panel that pairs
     * it with the "Label" caption.
     */
    JTextField labelTextLabel = new JTextField( 25);
    
    JLabel descriptionLabel = new JLabel("Description");
    DescriptionUI descriptionTextField = new DescriptionUI();

    /**
     * Stays null until setFlowElement is called; the preview and updateFlowElement depend on it.
     */
    FlowElement flowElement = null;

    public GeneralFlowElementPanel() {
        try {
            initUI();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
        addModificationListener(nameTextField);
        addModificationListener(labelTextField);
        addModificationListener(descriptionTextField);
    }

    void initUI() {
        // Columns are 12 margin, preferred, 10 gap, fill, 12 margin, and rows alternate between
        // gaps and content. Constraint "1, 3" means column 1, row 3. "1, 11, 3, 11" stretches the
        // description over columns 1 to 3 in row 11, the only fill row. Row 9 holds nothing.
        double size[][] =
            { { 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 }, {
            // Rows
            12, // top gap
            TableLayout.PREFERRED, // name label
            2, TableLayout.PREFERRED, // name text
            10, TableLayout.PREFERRED, // label:
            2, TableLayout.PREFERRED, // label text
            10, TableLayout.PREFERRED, // unused
            2, TableLayout.FILL, // description text
            12 } // bottom gap
            };
        setLayout(new TableLayout(size));
        add( nameLabel, "1, 1");
        add( nameTextField, "1, 3");
        add (SwingUtils.createLabelTextPanel (labelLabel, labelTextLabel), "1, 5");
        labelTextLabel.setOpaque (false);
        add( labelTextField, "1, 7");
        add( descriptionTextField, "1, 11, 3, 11");
        // The name is shown but cannot be typed into or focused.
        nameTextField.setEditable(false);
        nameTextField.setEnabled(false);
        descriptionTextField.setLineWrap( true);
        descriptionTextField.setWrapStyleWord( true);
        labelTextLabel.setBorder (new EmptyBorder (0, 0, 0, 0));
        labelTextLabel.setEditable (false);
        Font font = labelTextLabel.getFont ();
        // Shows the preview one point smaller than the default font, for example 11 instead of 12.
        labelTextLabel.setFont (font.deriveFont (font.getSize () - 1.f));
        // Recomputes the preview on every insert, removal or attribute change in the label field.
        labelTextField.getDocument ().addDocumentListener (new DocumentListener ()
        {
            public void insertUpdate (DocumentEvent e){labelChanged ();}
            public void removeUpdate (DocumentEvent e){labelChanged();}
            public void changedUpdate (DocumentEvent e){labelChanged ();}
        });
    }

    private void labelChanged ()
    {
        String labelSpecified = labelTextField.getText ();
        // Only labels containing '%' get a preview; any other label clears it.
        if (labelSpecified.contains ("%"))  {
        String labelForDisplay = getLabelForDisplay (labelSpecified);
        labelTextLabel.setText (labelForDisplay);
        // Puts the caret at the start so the beginning of a long preview stays in view.
        labelTextLabel.select (0, 0);
        } else
            labelTextLabel.setText ("");
    }
    
    /**
     * Sets the typed label on the element, reads its display form, then restores the saved label.
     * The restore step keeps the element's label unchanged until updateFlowElement writes it.
     */
    private String getLabelForDisplay (String labelSpecified)
    {
        String label = flowElement.getLabel ();
        flowElement.setLabel (labelSpecified);
        String labelForDisplay = flowElement.getLabelForDisplay ();
        flowElement.setLabel (label);
        
        return labelForDisplay;
    }

    public String getPanelName() {
        return "General";
    }

    public void setFlowElement(FlowElement elm) {
        flowElement = elm;
        nameTextField.setText(flowElement.getInstanceName());
        labelTextField.setText(flowElement.getLabel());
        descriptionTextField.setText(flowElement.getDescription());
    }

    public boolean updateFlowElement() {
        // The name is written back too, even though the user cannot change it here. The method
        // always returns true.
        flowElement.setInstanceName(nameTextField.getText());
        flowElement.setLabel(labelTextField.getText());
        flowElement.setDescription(descriptionTextField.getText());
        return true;
    }

    public Icon getIcon() {
        return null;
    }
    
    public String getHeading() {
        return "General Settings";
    }
    
    public String getDescription1() {
        return "Specify the name, label and description for the activity";
    }
    
    public String getDescription2() {
        return null;
    }
}
