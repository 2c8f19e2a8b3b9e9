/*
 * Dialog panel that edits the custom mapping class and the comment of a BaseMappingRules object.
 * The constructor builds the layout and then loads the current values from the rules. Edits stay
 * in the Swing components until save copies them back into the same rules object. The comment is
 * read and written with a null key.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CustomMappingPanel extends DialogPanel {

    JTextField mappingClassTextField = new JTextField(30);
    JTextArea commentTextArea = new JTextAreaExt(5,30) ;
    JLabel mappingClassLabel = new JLabel("Custom Mapping Class");
    JLabel commentLabel = new JLabel("Comment");
    /**
     * Read by setValues and changed in place by update; no copy is kept, so save alters the
     * caller's object.
     */
    BaseMappingRules mappingRules;

    public CustomMappingPanel(BaseMappingRules mappingRules) {
        // init only builds components, so it can run before mappingRules is set; setValues must
        // come after the assignment.
        init();
        setHelpId("Custom Mapping");
        this.mappingRules = mappingRules;
        setValues();
    }

     public String getDisplayName() {
         return "Custom Mapping";
     }
    public void setReadOnly(boolean ro) {
        super.setReadOnly(ro);
        SwingUtils.setReadOnly(this, ro);
    }

    private void init() {
        // Twelve-pixel margins surround one filling column; rows alternate label, 2 px gap, field
        // and 10 px gap, so the cells "1,1" to "1,7" stack the four components.
        double[][] panelTableLayoutInfo = {
                { 12, TableLayout.FILL, 12},
                { 12, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}};
        this.setLayout(new TableLayout(panelTableLayoutInfo));
        add(mappingClassLabel, "1,1");
        add(mappingClassTextField, "1,3");
        add(commentLabel, "1,5");
        add(new JScrollPane(commentTextArea), "1,7");
        commentTextArea.setLineWrap(true);
        commentTextArea.setWrapStyleWord(true);

    }

    private void setValues() {
        mappingClassTextField.setText(mappingRules.getMappingClass());
        CommentInfo commentInfo = mappingRules.getComment(null);
        if( commentInfo != null) {
            commentTextArea.setText(commentInfo.toString());
            // Resetting the caret shows a long comment from its start instead of scrolled to its
            // end.
            commentTextArea.setCaretPosition(0);
        }
    }
    private void update() {
        String cls = mappingClassTextField.getText();
        // Text that is blank after trimming clears the class to null rather than storing an empty
        // string.
        if( cls != null ) {
            cls = cls.trim();
            if( cls.length() > 0) {
                mappingRules.setMappingClass(cls);
            } else {
                mappingRules.setMappingClass(null);
            }
        }
        // The trimmed comment is written back on every save, even when the text area is empty.
        CommentInfo commentInfo = CommentInfo.createComment(commentTextArea.getText().trim());
        mappingRules.setComment(null, commentInfo);
    }
    public boolean save() {
        update();
        return true;
    }

    /**
     * Performs no validation, so any entered text is accepted.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }
}
