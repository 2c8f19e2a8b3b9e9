/*
 * A Swing panel that edits the tag text and separator of a TagOption, using a text field and an
 * editable combo box laid out with MigLayout. setTagOption must run before updateTagOption or
 * save, because those write into the tagOption it stores. setTagOption rebuilds the separator
 * choices from the given delimiter options and only then selects the option's current separator.
 * init registers both editors with the owning UniversalFieldsFormatUI as modification listeners.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.universal.TagOption;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class TagOptionPanel extends JPanel {
    JTextField tagTextField = new JTextField(20);
    
    private JComboBoxExt separatorTextField = new JComboBoxExt();
        
    DefaultComboBoxModel separatorTextFieldComboBoxModel;

    JLabel tagLabel = new JLabel("Tag");
    
    TagOption tagOption;
    
    protected UniversalFieldsFormatUI universalFieldsFormatUI;

	public TagOptionPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
		super();
        setOpaque(false);
        // The owner is assigned before init(), because init calls addModificationListener on it;
        // with the order reversed, the field would still be null and init would throw a
        // NullPointerException.
        this.universalFieldsFormatUI = universalFieldsFormatUI;
		init();

	}

    public void setReadOnly(boolean readOnly) {
        SwingUtils.setReadOnly(this, readOnly);
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

            
    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        return preferredSize;
    }

    public void setTagOption(TagOption tagOption, String[] delimiterOptions) {
    	// The combo model is replaced first, so the stored separator is selected against the new
    	// delimiter list and not the previous one.
    	initDelimiters(delimiterOptions);
        this.tagOption = tagOption;
        tagTextField.setText(tagOption.getTag());
        separatorTextField.setSelectedItem(tagOption.getSeparator());
    }
    
    /**
     * Copies both editors back into the TagOption given to setTagOption, so it fails if that
     * method was never called.
     */
    public void updateTagOption() {
    	tagOption.setTag(tagTextField.getText());
    	tagOption.setSeparator(separatorTextField.getSelectedText());
    }

    protected void init() {
        setLayout(new MigLayout());
        add(tagLabel, "");
        add(tagTextField, "wrap");
        add(new JLabel("Separator"), "");
        add(separatorTextField, "wrap");
        separatorTextField.setEditable(true);
        universalFieldsFormatUI.addModificationListener(tagTextField);
        universalFieldsFormatUI.addModificationListener(separatorTextField);
    }


    /**
     * Each call builds a new model from the array, so choices from an earlier setTagOption call do
     * not carry over.
     */
    private void initDelimiters(String[] delimiterOptions) {
        separatorTextFieldComboBoxModel = new DefaultComboBoxModel(delimiterOptions);
        separatorTextField.setModel(separatorTextFieldComboBoxModel);
        // Editability is set again after setModel, so the user can still type a separator that is
        // not in the list.
        separatorTextField.setEditable(true);
    }

	/**
	 * Always reports success; no check is made on the values.
	 */
	public boolean save() {
		updateTagOption();
		return true;
	}

}
