/*
 * Lets the user maintain a list of CSS styles, each a name plus custom CSS text, and export them
 * as one stylesheet. The constructor copies the given styles into the panel's own list, which the
 * buttons edit and getUpdatedStylesList returns. The displayed list is rebuilt from that list, so
 * a list index names the style at the same position. Add and Modify open modal
 * HTMLStylePropertiesPanel dialogs, and Remove drops the selected entry. Export writes the text
 * from HTMLStyleManager.emitCSS to a file or to the clipboard.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.html.CSSStyle;
import com.ixnodor.transform.design.html.CSSText;
import com.ixnodor.transform.design.html.HTMLStyleManager;
import com.ixnodor.transform.design.ui.QuickViewPanel;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.list.JListExt;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class HTMLStyleManagerPanel extends DialogPanel {
    JLabel stylesLabel = new JLabel("Styles");
    JList stylesList = new JListExt();
    JPanel optionsPanel = new JPanel();
    JLabel fontLabel = new JLabel("Font");
    JButton addButton = new JButton("Add");
    JButton removeButton = new JButton("Remove");
    JButton modifyButton = new JButton("Modify");
    JScrollPane stylesScrollPane = new JScrollPane();
    /**
     * Working copy of the styles; its order matches the names shown in stylesList.
     */
    List styles = new ArrayList();
    private JButton emitCSSButton = new JButton("Export CSS");

    public HTMLStyleManagerPanel(List styles) {
        // The caller's elements are added one by one to a new list, so adding or removing here
        // does not change the caller's list. The style objects themselves are shared.
        for (int i = 0; i < styles.size(); i++) {
            this.styles.add(styles.get(i));
        }
        setHelpId("Defining a new Style");
        init();
    }

    void init() {

        double[][] tableLayoutInfo =
            {
                {
                    12.0, TableLayout.FILL, 10.0, TableLayout.PREFERRED,
                    12.0
                },
                {
                    12.0, TableLayout.PREFERRED, 2.0, TableLayout.FILL,
                    12.0
                }
            };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        add(stylesLabel, "1,1");
        // The list goes into the scroll pane's viewport, and the pane fills the left column under
        // the label.
        stylesScrollPane.getViewport().add(stylesList, null);
        add(stylesScrollPane, "1,3");
        //Styles options panel
        double[][] panelTableLayoutInfo =
            {
                {
                    12.0, TableLayout.FILL, 12.0
                },
                {
                    0.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0,TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED,
                    12.0
                }
            };
        TableLayout tableLayout1 = new TableLayout(panelTableLayoutInfo);
        optionsPanel.setLayout(tableLayout1);
        optionsPanel.add(addButton, "1,1");
        optionsPanel.add(removeButton, "1,3");
        optionsPanel.add(modifyButton, "1,5");
        optionsPanel.add(emitCSSButton, "1,7");
        // The buttons are stacked in rows 1, 3, 5 and 7 of their own grid, which sits to the right
        // of the list.
        add(optionsPanel, "3,3");
        // Listeners are attached before the list is filled, and filling the list selects the first
        // style.
        initHooks();
        populateStylesList();
    }

    /**
     * Rebuilds the visible names from styles in the same order, so list index i shows
     * styles.get(i). Selects the first entry when there is one.
     */
    void populateStylesList() {
        List styleNames = new ArrayList();
        for (int i = 0; i < styles.size(); i++) {
            CSSStyle cssStyle = (CSSStyle)styles.get(i);
            styleNames.add(cssStyle.getStyleName());
        }
        stylesList.setListData(styleNames.toArray());
        if (styleNames.size() > 0) {
            stylesList.setSelectedIndex(0);
        }

    }

    void initHooks() {
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Starts with the name NewStyle, empty text, and an editable name field.
                HTMLStylePropertiesPanel htmlStylePropertiesPanel =
                        new HTMLStylePropertiesPanel("NewStyle", "",false);
                JVDialog dialog =
                    new JVDialog(HTMLStyleManagerPanel.this, "Defining a new Style", true, htmlStylePropertiesPanel);
                dialog.setSize(450, 400);
                dialog.setVisible(true);
                // A style is added only when the dialog is confirmed. A name that is already
                // present is appended as a second entry.
                if (dialog.isOK()) {
                    String styleName = htmlStylePropertiesPanel.getStyleName();
                    String htmlCustomTextStr = htmlStylePropertiesPanel.getHTMLCustomText();
                    CSSStyle newStyle = new CSSStyle(styleName);
                    CSSText cssText = new CSSText();
                    cssText.setCustomText(htmlCustomTextStr);
                    newStyle.setCSSText(cssText);
                    styles.add(newStyle);
                    populateStylesList();
                    // Selects the new style, which was appended last before populateStylesList
                    // ran.
                    stylesList.setSelectedIndex(styles.size()-1);
                }
            }
        });

        modifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A selected index of -1 means nothing is selected, and the button then does
                // nothing.
                int selectedIndex = stylesList.getSelectedIndex();
                if (selectedIndex != -1) {
                    CSSStyle selectedStyle = (CSSStyle)styles.get(selectedIndex);
                    CSSText selectedStyleCSSText = selectedStyle.getCSSText();
                    // Passing true disables the name field, so only the CSS text can change and
                    // the name shown in the list stays correct.
                    HTMLStylePropertiesPanel htmlStylePropertiesPanel =
                        new HTMLStylePropertiesPanel(selectedStyle.getStyleName(), selectedStyleCSSText
                                .getCustomText(),true);
                    JVDialog dialog =
                        new JVDialog(HTMLStyleManagerPanel.this, "Defining a new Style", true,
                                     htmlStylePropertiesPanel);
                    dialog.setSize(450, 400);
                    dialog.setVisible(true);
                    if (dialog.isOK()) {
                        String styleName = htmlStylePropertiesPanel.getStyleName();
                        String htmlCustomTextStr = htmlStylePropertiesPanel.getHTMLCustomText();
                        // The existing CSSText object is updated and set back on the same style.
                        // The list needs no rebuild because the name cannot change here.
                        selectedStyleCSSText.setCustomText(htmlCustomTextStr);
                        selectedStyle.setCSSText(selectedStyleCSSText);
                        styles.set(selectedIndex,selectedStyle);
                    }


                }
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                int selectedIndex = stylesList.getSelectedIndex();
                if(selectedIndex != -1) {
                    // Rebuilding the list after removal selects the first entry, and then the
                    // entry before the removed one is selected. For example, removing index 2 of 4
                    // styles leaves 3 and selects index 1.
                    styles.remove(selectedIndex);
                    populateStylesList();
                    if(styles.size() > (selectedIndex -1))
                        stylesList.setSelectedIndex((selectedIndex -1));
                }
            }
        });
        this.emitCSSButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // The stylesheet text is built once from the current styles before the file
                // chooser opens.
                String css = HTMLStyleManager.emitCSS(styles);
                String[] types = { "css" };

                FileSelector chooser = FileSelector.getFileSelector(JFileChooser.FILES_ONLY, "Export", types, null);
                chooser.setHelpId("Export/Import a Design Element");
                chooser.setSelectedFile(new File("styles"));
                // The QuickViewPanel accessory is where the user can choose clipboard export
                // instead of a file.
                QuickViewPanel quickViewPanel = new QuickViewPanel(chooser, false);

                if (chooser.showSaveDialog(quickViewPanel, HTMLStyleManagerPanel.this) == JFileChooser.APPROVE_OPTION) {
                    boolean exportToClipboard = quickViewPanel.isExportToClipboard();

                    // Clipboard export ignores the chosen file name.
                    if (exportToClipboard) {
                        Clipboard clipboard = HTMLStyleManagerPanel.this.getToolkit().getSystemClipboard();
                        StringSelection contents = new StringSelection(css);
                        clipboard.setContents(contents, null);
                    } else {
                        File selectedFile = chooser.getSelectedFile();

                        try {
                            //exports css using below code
                            if (StringUtils.isEmpty(IOUtil.getExtension(selectedFile.getPath()))) {
                                // A path without an extension gets ".css" appended, so the default
                                // "styles" is saved as "styles.css".
                                selectedFile = new File(selectedFile.getPath() + ".css");
                            }
                            // Only opening the file can raise IOException here, because
                            // PrintWriter reports write errors through checkError instead of
                            // throwing.
                            PrintWriter fileWriter = new PrintWriter(new FileWriter(selectedFile));
                            fileWriter.print(css);
                            fileWriter.close();
                        } catch (IOException e) {
                            // A failure is shown in an error dialog and is not rethrown.
                            DetailMessagePane.showDetailErrorMessage(HTMLStyleManagerPanel.this, "Error exporting CSS", e);
                        }
                    }
                }

            }
        });

    }

    /**
     * Returns the working list itself, with every edit made through the buttons.
     */
    public List getUpdatedStylesList() {
        return styles;
    }

    @Override
    public boolean checkValid() {
        return true;
    }

    @Override
    public boolean save() {
        
        return true;
    }

    
    @Override
    public void setReadOnly(boolean readOnly) {
        // Applies the flag to the base panel first, then through SwingUtils to this panel.
        super.setReadOnly(readOnly);
        SwingUtils.setReadOnly(this,readOnly);
    }
}
