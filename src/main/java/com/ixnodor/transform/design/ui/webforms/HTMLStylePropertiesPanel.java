/*
 * Edits one CSS style: a name field, plus a tab holding an HTMLCustomTextPanel for the style's CSS
 * text. Values are loaded by the constructor and read back with getStyleName and
 * getHTMLCustomText.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class HTMLStylePropertiesPanel extends DialogPanel {
    JTabbedPane jTabbedPane = new JTabbedPane();
    JLabel styleNameLabel = new JLabel("Style Name");
    JTextField styleNameTextField = new JTextField(10);
    HTMLCustomTextPanel htmlCustomTextPanel = new HTMLCustomTextPanel();
    
     public HTMLStylePropertiesPanel(String styleName, String htmlCustomText, boolean isModify) {
        // The tab is added before init places the tabbed pane, and the values are set last, once
        // every component exists.
        jTabbedPane.add("Custom Text", htmlCustomTextPanel);
        init();
         setDefaultValues(styleName, htmlCustomText,isModify);
    }

    void init() {
        double[][] tableLayoutInfo =
            {
                {
                    12.0, TableLayout.PREFERRED, 10.0,TableLayout.FILL,
                    12.0
                },
                {
                    12.0, TableLayout.PREFERRED,10.0, TableLayout.FILL,
                    12.0
                }
            };

        setLayout(new TableLayout(tableLayoutInfo));
        add(styleNameLabel, "1,1");
        add(styleNameTextField, "3,1");
        // The tabbed pane spans columns 1 to 3 of row 3 and takes the remaining height.
        add(jTabbedPane, "1,3,3,3");
    }
    void setDefaultValues(String styleName, String htmlCustomText,boolean isModify) {
        styleNameTextField.setText(styleName);
        // An existing style keeps its name; only a new style can be named.
        if(isModify)
            styleNameTextField.setEnabled(false);
        htmlCustomTextPanel.setHTMLCustomText(htmlCustomText);
    }

    @Override
    public boolean checkValid() {
        // Any space, including a leading or trailing one, rejects the name by throwing
        // IllegalStateException.
        if(styleNameTextField.getText().indexOf(" ") != -1)
            throw new IllegalStateException("Style name cannot have spaces in between");
        return true;
    }

    @Override
    public boolean save() {
        return true;
    }

    public String getStyleName() {
        return styleNameTextField.getText().trim();
    }

    public String getHTMLCustomText() {
        return htmlCustomTextPanel.getHTMLCustomText();
    }
}
