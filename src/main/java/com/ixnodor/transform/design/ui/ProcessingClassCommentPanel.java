package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The <code>ProcessingClassCommentPanel</code> class supports the editing of a comment for the Java processing rule.
 */
public class ProcessingClassCommentPanel extends DialogPanel {

	JTextArea commentTextArea = new JTextAreaExt(5, 25);
	JLabel commentLabel = new JLabel("Comment");

	BusinessProcessingRule processingRule;
	/**
	 * Constructor to initialize the <code>ProcessingClassCommentPanel</code> with the Java processing rule.
	 * @param _processingRule Java processing rule
	 */
	public ProcessingClassCommentPanel(BusinessProcessingRule _processingRule) {
		// The rule is assigned after init and before setValues, which reads it.
		init();
		setHelpId("Custom Message Processing");
		processingRule = _processingRule;
		setValues();
	}

	/**
	 * Set whether the panel should be read only.
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		SwingUtils.setReadOnly(this, readOnly);
	}

	/**
	 * Initializes the panel with its inner components.
	 */
	private void init() {
		double[][] tableLayoutInfo = {{12, TableLayout.FILL, 12}, {12, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 12} };
		setLayout(new TableLayout(tableLayoutInfo));
		add(commentLabel, "1,1");
		add(new JScrollPane(commentTextArea), "1,3");
		commentTextArea.setLineWrap(true);
		commentTextArea.setWrapStyleWord(true);
	}

	/**
	 * Sets the panel with the values of the Java processing rule.
	 */
	private void setValues() {
		CommentInfo commentInfo = processingRule.getComment();
		// With no comment the text area stays empty.
		if (commentInfo != null) {
			commentTextArea.setText(commentInfo.toString());
			// Moves the caret to the start so a long comment is shown from the top.
			commentTextArea.setCaretPosition(0);
		}
	}

	/**
	 * Save changes made to this panel and update the processing rule.
	 * @return <code>true</code> even if there is no change made to the panel.
	 */
	public boolean save() {
		// Writes the comment back on every save, even when it is unchanged.
		update();
		return true;
	}

	/**
	 * Checks whether the data in the panel is valid.
	 * @return <code>true</code> always as of now.
	 * @exception IllegalStateException if data is not valid
	 */
	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	/**
	 * Update the Java processing rule with the comment in the text area.
	 */
	private void update() {
		String comment = commentTextArea.getText();
		// Blank or whitespace-only text removes the comment; otherwise the trimmed text is stored.
		if (comment == null || comment.trim().equals("")) {
			processingRule.setComment(null);
		} else {
			processingRule.setComment(CommentInfo.createComment(comment.trim()));
		}
	}

}
