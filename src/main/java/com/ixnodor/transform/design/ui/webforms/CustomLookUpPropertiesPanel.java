/*
 * Edits one custom lookup: its name, whether it displays as a button or a hyperlink, an image or
 * text value, a link, a style and help text. The constructor copies fields from the given lookup
 * into a fresh CustomLookUp owned by the panel, only the name when creating and every field when
 * modifying, then fills the controls from the given lookup. getUpdatedCustomLookUp writes the
 * controls back into that private copy and returns it, so the object passed in is changed only if
 * the caller stores the result.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.CustomLookUp;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class CustomLookUpPropertiesPanel extends DialogPanel {
    JLabel customLookUpNameLabel = new JLabel("Lookup Name");
    JTextField customLookUpNameTextField = new JTextField(10);
    JPanel lookUpOptionsPanel = new JPanel();
    JRadioButton imageRadioButton = new JRadioButton("Image");
    JRadioButton textRadioButton = new JRadioButton("Text");
    JRadioButton buttonRadioButton = new JRadioButton("Button");
    JRadioButton hyperLinkRadioButton = new JRadioButton("Hyperlink");
    JLabel valueLabel = new JLabel("Text/Image");
    JTextField valueTextField = new JTextField(10);
    JLabel linkLabel = new JLabel("Link");
    JTextField linkTextField = new JTextField(10);
    JTextField helpTextField = new JTextField(25);
    /**
     * The panel's own lookup; getUpdatedCustomLookUp fills and returns this object, never the one
     * passed to the constructor.
     */
    CustomLookUp customLookUp = new CustomLookUp("New Custom Lookup");
    JComboBox styleComboBox = new JComboBox();

    public CustomLookUpPropertiesPanel(CustomLookUp customLookUp, boolean isModify, WebFormOptions webFormOptions) {
        // The style model is set before setDefaultValues because JComboBox selects a saved style
        // only when it is one of the listed items.
        init();
        styleComboBox.setModel(new DefaultComboBoxModel(StylePropertiesPanel.getAllStylesWithAuto(webFormOptions)));

        this.customLookUp.setCustomLookUpName(customLookUp.getCustomLookUpName());
        // When creating, only the name carries over, so the remaining fields keep the defaults of
        // a new CustomLookUp.
        if (isModify) {
            this.customLookUp.setImage(customLookUp.isImage());
            this.customLookUp.setValue(customLookUp.getValue());
            this.customLookUp.setLink(customLookUp.getLink());
            this.customLookUp.setHelp(customLookUp.getHelp());
            this.customLookUp.setButton(customLookUp.isButton());
            this.customLookUp.setStyle(customLookUp.getStyle());
        }
        setDefaultValues(customLookUp, isModify);
        setHelpId("Defining a Custom Lookup");
    }

    public String getDisplayName() {
        return "Custom Lookup";
    }

    void init() {
        double tableLayoutInfo[][] = {
            // Columns
            {
                12,
                TableLayout.PREFERRED,
                10,
                TableLayout.FILL,
                12
            },
            // Rows
            {
                12, // top
                TableLayout.PREFERRED, // textfield
                10, // gap
                TableLayout.FILL, // lookup options
                12 // bottom
            }
        };
        setLayout(new TableLayout(tableLayoutInfo));

        add(customLookUpNameLabel, "1,1");
        add(customLookUpNameTextField, "3,1");

        add(lookUpOptionsPanel, "1,3,3,3");

        double customTextPanelTableLayoutInfo[][] = {
            // Columns
            {
                12,
                TableLayout.PREFERRED,
                10,
                TableLayout.FILL,
                12
            },
            // Rows
            {
                8, // top
                TableLayout.PREFERRED, // display as
                10, // gap
                TableLayout.PREFERRED, // text/image value
                2, // gap
                TableLayout.PREFERRED, // image/text choice
                10, // gap
                TableLayout.PREFERRED, // link
                10, // gap
                TableLayout.PREFERRED, // style
                10, // gap
                TableLayout.PREFERRED, // help
                8 // bottom
            }
        };
        lookUpOptionsPanel.setLayout(new TableLayout(customTextPanelTableLayoutInfo));

        // Two separate groups make image/text and button/hyperlink independent choices, with one
        // button selected in each.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(imageRadioButton);
        buttonGroup.add(textRadioButton);

        ButtonGroup buttonGroup2 = new ButtonGroup();
        buttonGroup2.add(buttonRadioButton);
        buttonGroup2.add(hyperLinkRadioButton);

        JPanel lookupStylePanel = SwingUtils.createButtonPanel(new JComponent[] { buttonRadioButton,
                                                                                  hyperLinkRadioButton }, false);

        lookUpOptionsPanel.add(new JLabel("Display as"), "1,1");
        lookUpOptionsPanel.add(lookupStylePanel, "3,1,l,c");

        lookUpOptionsPanel.add(valueLabel, "1,3");
        lookUpOptionsPanel.add(valueTextField, "3,3");

        JPanel buttonPanel = SwingUtils.createButtonPanel(new JComponent[] { imageRadioButton,
                                                                             textRadioButton }, false);
        lookUpOptionsPanel.add(buttonPanel, "3,5,l,c");

        lookUpOptionsPanel.add(linkLabel, "1,7");
        lookUpOptionsPanel.add(linkTextField, "3,7");

        lookUpOptionsPanel.add(new JLabel("Style"), "1,9");
        lookUpOptionsPanel.add(styleComboBox, "3,9");

        lookUpOptionsPanel.add(new JLabel("Help"), "1,11");
        lookUpOptionsPanel.add(helpTextField, "3,11");

        TitledBorder border = new TitledBorder("Lookup Options");
        lookUpOptionsPanel.setBorder(border);

    }

    /**
     * Reads from the argument rather than the panel's copy. Modifying disables the name field so
     * the name stays fixed; a new lookup always starts on Image, while button or hyperlink follows
     * isButton in both cases, hyperlink when it is false.
     */
    void setDefaultValues(CustomLookUp customLookUp, boolean isModify)
    {
        customLookUpNameTextField.setText(customLookUp.getCustomLookUpName());
        if (isModify) {
            customLookUpNameTextField.setEnabled(false);
        }
        boolean image = customLookUp.isImage();
        if (isModify) {
            if (image) {
                imageRadioButton.setSelected(true);
            } else {
                textRadioButton.setSelected(true);
            }
        } else {
            imageRadioButton.setSelected(true);
        }

        boolean button = customLookUp.isButton();
        if (button) {
            buttonRadioButton.setSelected(true);
        } else {
            hyperLinkRadioButton.setSelected(true);
        }

        valueTextField.setText(customLookUp.getValue());
        // Moving the caret to 0 makes a long value show from its beginning instead of its end.
        valueTextField.setCaretPosition(0);

        linkTextField.setText(customLookUp.getLink());
        linkTextField.setCaretPosition(0);

        String style = customLookUp.getStyle();
        // An empty style leaves the combo on its existing selection.
        if (!StringUtils.isEmpty(style)) {
            styleComboBox.setSelectedItem(style);
        }

        helpTextField.setText(customLookUp.getHelp());
    }

    /**
     * The Auto entry maps to null so the lookup stores no explicit style; any other item is
     * returned unchanged.
     */
    public String getSelectedStyle() {
        String selectedLabelStyleItem = (String)styleComboBox.getSelectedItem();
        if (selectedLabelStyleItem.equals("Auto")) {
            return null;
        }
        return selectedLabelStyleItem;
    }

    public boolean checkValid() {
        return true;
    }

    public boolean save() {
        return true;
    }

    /**
     * Trims each text field and takes image and button from the selected radio buttons, so Text
     * and Hyperlink map to false; it overwrites the panel's copy and returns it, so repeated calls
     * return the same object.
     */
    public CustomLookUp getUpdatedCustomLookUp() {
        customLookUp.setCustomLookUpName(customLookUpNameTextField.getText().trim());
        customLookUp.setImage(imageRadioButton.isSelected());
        customLookUp.setValue(valueTextField.getText().trim());
        customLookUp.setLink(linkTextField.getText().trim());
        customLookUp.setHelp(helpTextField.getText().trim());
        customLookUp.setStyle(getSelectedStyle());
        customLookUp.setButton(buttonRadioButton.isSelected());

        return customLookUp;
    }
}
