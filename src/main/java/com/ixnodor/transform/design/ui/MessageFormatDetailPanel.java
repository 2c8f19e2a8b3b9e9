/*
 * Shows the name, group, version, detailed name, category and description of a message format as
 * one column of labels above fields, fills them from a MessageFormatInfo and writes them back into
 * another one. setMessageFormatInfo fills the fields, save copies the current text out, clear
 * empties them and isInvalidInput checks the required ones. hideVersionInfo and hideGroupInfo take
 * a row out of view and clear its mandatory flag. After addChangeListener, one ChangeListener is
 * told of every edit to the name field.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.StringUtils;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class MessageFormatDetailPanel extends JPanel {

    JLabel formatNameLabel = new JLabel("Name");
    JTextField formatNameTextField = new JTextField();
    JLabel detailedNameLabel= new JLabel("Detailed Name");

    JTextField detailedNameTextField= new JTextField();
    JLabel descLabel = new JLabel("Description");
    JTextArea descriptionTextArea = new JTextAreaExt();
    JLabel categoryLabel = new JLabel("Category");
    JTextField categoryTextField = new JTextField();

    private ChangeListener changeListener;
    JLabel versionLabel = new JLabel("Version");
    private JTextField versionTextField = new JTextField();

    JLabel groupLabel = new JLabel("Message group");
    private JTextField groupTextField = new JTextField();

    /**
     * Category starts optional and version and group start required; hideVersionInfo and
     * hideGroupInfo set their flags to false.
     */
    private boolean categoryMandatory = false;
    private boolean versionMandatory = true;
    private boolean groupMandatory = true;

    public MessageFormatDetailPanel(){
        init();
    }

    private void init() {
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setLineWrap(true);
        JScrollPane descTextAreaScrollPane = new JScrollPane(descriptionTextArea);
        // hidemode 3 makes a hidden component give up its space, so hiding a row closes the gap.
        // The single [fill] column stretches every component to the panel width, and ins 0 removes
        // the outer inset.
        MigLayout migLayout = new MigLayout ("hidemode 3, fill, ins 0", "[fill]");
        setLayout(migLayout);
        // Each label ends its row with a 2-pixel wrap so it sits just above its field, and each
        // field ends with a 10-pixel wrap that separates it from the next label.
        add(formatNameLabel, "wrap 2");
        add(formatNameTextField, "wrap 10");
        add(groupLabel, "wrap 2");
        add(groupTextField, "wrap 10");
        add(versionLabel, "wrap 2");
        add(versionTextField, "wrap 10");
        add(detailedNameLabel, "wrap 2");
        add(detailedNameTextField, "wrap 10");
        add(categoryLabel, "wrap 2");
        add(categoryTextField, "wrap 10");
        add(descLabel, "wrap 2");
        // Only the description scroll pane grows vertically, so it takes any extra height.
        add(descTextAreaScrollPane, "wrap, growx, growy");
    }

    public void setMessageFormatInfo(MessageFormatInfo formatInfo){
        formatNameTextField.setText(formatInfo.getStandardName());
        // Putting the caret back at the start after setText keeps the beginning of a long value in
        // view; the detailed name, category and description get the same treatment below.
        formatNameTextField.select(0,0);
        groupTextField.setText(formatInfo.getGroup());
        versionTextField.setText(formatInfo.getStandardVersion());
        String standardVersionQualifier = formatInfo.getStandardReleaseQualifier();
        // The release qualifier appears only as a tooltip on the version field, so qualifier "b"
        // gives "Release - b"; otherwise the tooltip is set to an empty string so one left from a
        // previously shown format does not linger.
        if (StringUtils.isNotEmpty(standardVersionQualifier)) {
            versionTextField.setToolTipText(
                    "Release - "+standardVersionQualifier);
        } else {
            versionTextField.setToolTipText("");
        }
        detailedNameTextField.setText(formatInfo.getStandardDetailedName());
        detailedNameTextField.select(0,0);

        categoryTextField.setText(formatInfo.getStandardCategory());
        categoryTextField.select(0,0);

        descriptionTextArea.setText(formatInfo.getDescription());
        descriptionTextArea.select(0,0);
    }

    /**
     * Copies every field into toSave, including the version and group fields when they are hidden.
     * The text goes out as typed, with no trimming or check; completeness is left to
     * isInvalidInput.
     */
    public void save(MessageFormatInfo toSave){
        toSave.setFormatName(formatNameTextField.getText());
        toSave.setVersionName(versionTextField.getText());
        toSave.setGroup(groupTextField.getText());
        toSave.setDetailedName(detailedNameTextField.getText());
        toSave.setCategory(categoryTextField.getText());
        toSave.setDescription(descriptionTextArea.getText());
    }

    /**
     * Empties all six fields but leaves tooltips, editability and the mandatory flags unchanged.
     */
    public void clear(){
        formatNameTextField.setText("");
        detailedNameTextField.setText("");
        categoryTextField.setText("");
        descriptionTextArea.setText("");
        versionTextField.setText("");
        groupTextField.setText("");
    }

    /**
     * True when the name or detailed name is empty, when the category is empty while
     * categoryMandatory is set, or when the version is empty while versionMandatory is set.
     * Example: name "A", detailed name "B", category and version empty gives true by default, but
     * false after hideVersionInfo. Group text is not examined.
     */
    public boolean isInvalidInput(){
        return !(formatNameTextField.getText().length()!=0 && detailedNameTextField.getText().length()!=0 &&
                 !(categoryMandatory && categoryTextField.getText().length()==0) &&
                 !(versionMandatory && versionTextField.getText().length()==0));
    }

    public void setEditable(boolean editable){
        descriptionTextArea.setEditable(editable);
        formatNameTextField.setEditable(editable);
        detailedNameTextField.setEditable(editable);
        categoryTextField.setEditable(editable);
        versionTextField.setEditable(editable);
        groupTextField.setEditable(editable);
    }

    /**
     * Keeps the listener in the single changeListener field and attaches a document listener to
     * the name field only. Each insert, removal or attribute change there produces a ChangeEvent
     * whose source is this panel, while edits to the other fields are not reported.
     */
    public void addChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
        DocumentListener docListener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                stateChanged(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                stateChanged(e);
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                stateChanged(e);
            }
        };
        formatNameTextField.getDocument().addDocumentListener(docListener);
    }

    /**
     * changeListener is assigned before the document listener is attached, so it is already set
     * whenever this runs.
     */
    private void stateChanged(DocumentEvent e) {
        changeListener.stateChanged(new ChangeEvent(this));
    }


    /**
     * The components stay in the panel but, with hidemode 3, the row collapses; invalidate marks
     * the layout for recomputation, and an empty version no longer makes isInvalidInput return
     * true.
     */
    public void hideVersionInfo() {
        versionLabel.setVisible(false);
        versionTextField.setVisible(false);
        invalidate();
        versionMandatory = false;
    }

    /**
     * Same as hideVersionInfo, for the group row and groupMandatory.
     */
    public void hideGroupInfo() {
        groupLabel.setVisible(false);
        groupTextField.setVisible(false);
        invalidate();
        groupMandatory = false;
    }

    void setKnownVersions(String[] versions) {
          
    }
}
