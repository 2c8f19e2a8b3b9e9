/*
 * Edits a Send Mail activity through five plain text fields for recipient, sender, host, subject
 * and message body. setFlowElement copies the element's values into the fields and
 * updateFlowElement copies the field text back, so setFlowElement must run first to set the
 * element that updateFlowElement writes to.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.SendMailFlowElement;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SendMailPanel extends FlowElementPanel {
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

	JLabel toLabel = new JLabel("To");
	JTextField toTextField = new JTextField();

	JLabel fromLabel = new JLabel("From");
	JTextField fromTextField = new JTextField();

	JLabel hostLabel = new JLabel("Host");
	JTextField hostTextField = new JTextField();

	JLabel subjectLabel = new JLabel("Subject");
	JTextField subjectTextField = new JTextField();

	JLabel messageLabel = new JLabel("Message");
	JTextArea messageTextField = new JTextAreaExt();
	JScrollPane messageTextFieldScrollPane = new JScrollPane(messageTextField);

	SendMailFlowElement sendMailElm = null;

	public SendMailPanel() {
		super();
		// A layout failure is logged at debug level and does not stop construction.
		try {
			initUI();
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}

	void initUI() {
		// Negative sizes are TableLayout size constants
		double[][] tableLayoutInfo = { { 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 }, { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 12 } };

		this.setLayout(new TableLayout(tableLayoutInfo));
		this.add(toLabel, "1, 1");
		this.add(toTextField, "3, 1");
		this.add(fromLabel, "1, 3");
		this.add(fromTextField, "3, 3");
		this.add(hostLabel, "1, 5");
		this.add(hostTextField, "3, 5");
		this.add(subjectLabel, "1, 7");
		this.add(subjectTextField, "3, 7");
		this.add(messageLabel, "1, 9");
		// The message area spans columns 1 to 3 of row 11, a FILL row, so it takes the full width
		// and all remaining height; the gap of 2 above keeps it close to its label.
		this.add(messageTextFieldScrollPane, "1, 11, 3, 11");

	}

	public String getPanelName() {
		return "Send Mail";
	}

	/**
	 * The cast means any element that is not a SendMailFlowElement throws ClassCastException here.
	 */
	public void setFlowElement(FlowElement elm) {
		this.sendMailElm = (SendMailFlowElement) elm;
		toTextField.setText(sendMailElm.getTo());
		fromTextField.setText(sendMailElm.getFrom());
		hostTextField.setText(sendMailElm.getHost());
		subjectTextField.setText(sendMailElm.getSubject());
		messageTextField.setText(sendMailElm.getMessage());
	}

	/**
	 * Text is written as typed with no checks, so this always returns true and an empty field
	 * stores an empty string.
	 */
	public boolean updateFlowElement() {
		sendMailElm.setTo(toTextField.getText());
		sendMailElm.setFrom(fromTextField.getText());
		sendMailElm.setHost(hostTextField.getText());
		sendMailElm.setSubject(subjectTextField.getText());
		sendMailElm.setMessage(messageTextField.getText());
		return true;
	}
}
