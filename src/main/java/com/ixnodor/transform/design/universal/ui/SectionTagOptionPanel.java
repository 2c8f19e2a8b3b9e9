/*
 * Tag option panel for sections that adds a section tag text field to what TagOptionPanel edits;
 * loading and saving first delegate to the superclass, then copy the tag between the field and a
 * SectionTagOption.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.universal.SectionTagOption;
import com.ixnodor.transform.design.universal.TagOption;

import javax.swing.JTextField;

public class SectionTagOptionPanel extends TagOptionPanel {

    private JTextField sectionTagTextField;

    public SectionTagOptionPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
        super(universalFieldsFormatUI);
        setOpaque(false);
    }

    protected void init() {
        super.init();
        sectionTagTextField = new JTextField(20);
        universalFieldsFormatUI.addModificationListener(sectionTagTextField);
    }

    /**
     * The option must be a SectionTagOption, or the cast below throws ClassCastException.
     */
    public void setTagOption(TagOption tagOption, String[] delimiterOptions) {
        super.setTagOption(tagOption, delimiterOptions);
        SectionTagOption sectionTagOption = (SectionTagOption) tagOption;
        sectionTagTextField.setText(sectionTagOption.getSectionTag());
    }

    public void updateTagOption() {
        super.updateTagOption();
        // Uses the inherited tagOption field, cast the same way.
        SectionTagOption sectionTagOption = (SectionTagOption) tagOption;
        sectionTagOption.setSectionTag(sectionTagTextField.getText());

    }

}
