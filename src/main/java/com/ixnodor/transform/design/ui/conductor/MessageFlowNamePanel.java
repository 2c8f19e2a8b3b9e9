/*
 * Dialog panel that asks for a message flow name, using a label and a text field in a TableLayout
 * grid under a banner. The name is read trimmed; checkValid accepts only a non-blank name, and
 * save always succeeds without doing anything.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class MessageFlowNamePanel extends BannerDialogPanel {
    JTextField messageFlowNameTextField = new JTextField(15);
    JLabel      messageFlowNameLabel = new JLabel("Message Flow Name");
    public MessageFlowNamePanel() {
        // Columns are margin, label, 5 px gap, field, margin, and rows are margin, content,
        // margin, so cells "1, 1" and "3, 1" hold the label and the field.
        double layoutInfo[][] = { { 12, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 12 } , 
                { 12, TableLayout.PREFERRED, 12 } };

        setHelpId("Creating a Message Flow Based on an Existing Template");
        setLayout(new TableLayout(layoutInfo));
        add(messageFlowNameLabel, "1, 1");
        add(messageFlowNameTextField, "3, 1");
        setBanner(ImageUtils.getImage("/images/messageflow.gif", this),  "Message Flow Name", "Enter the name of the message flow.");

    }

    public String getMessageFlowName() {
        return messageFlowNameTextField.getText().trim();
    }
    
    public boolean save() {
        return true;
    }
    
	public boolean checkValid() throws IllegalStateException 
    {
        // Input made only of whitespace counts as empty; for example "  " fails.
        String name = messageFlowNameTextField.getText().trim();
        if(name.length() > 0) {
        	return true;
        } else {
	        return false; 
        }
	}
}
