/*
 * Manages a working list of CustomLookUp entries, shown by name in a list with Add, Remove and
 * Modify buttons. The constructor copies the given entries into its own list, so adds and removals
 * leave the caller's list untouched, though the entry objects are shared. Add and Modify open
 * CustomLookUpPropertiesPanel in a dialog and store what it returns; after each change the name
 * list is rebuilt from customLookUps and a row is reselected, keeping list row i matched to entry
 * i. getUpdatedCustomLookUpsList hands back the edited list.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.CustomLookUp;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.list.JListExt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CustomLookUpManagerPanel extends DialogPanel {
    JLabel customLookUpsLabel = new JLabel("Custom Lookups");
    JList customLookUpsList = new JListExt();
    JPanel optionsPanel = new JPanel();
    JLabel fontLabel = new JLabel("Font");
    JButton addButton = new JButton("Add");
    JButton removeButton = new JButton("Remove");
    JButton modifyButton = new JButton("Modify");
    JScrollPane stylesScrollPane =  new JScrollPane();

    /**
     * Working copy in display order; its positions equal the rows of customLookUpsList, which the
     * index-based Modify and Remove handlers rely on.
     */
    List customLookUps = new ArrayList();

    private WebFormOptions webFormOptions;

    public CustomLookUpManagerPanel(List customLookUps, WebFormOptions webFormOptions) {
        this.webFormOptions = webFormOptions;
        for (int i = 0; i < customLookUps.size(); i++) {
            this.customLookUps.add(((CustomLookUp)customLookUps.get(i)));
        }
        init();
    }

    /**
     * The left column holds the label and the list, whose row fills the remaining height; the
     * right column holds the button panel beside the list.
     */
    void init() {
        double tableLayoutInfo[][] = {
            // Columns
            {
                12,
                TableLayout.FILL,
                10,
                TableLayout.PREFERRED,
                12
            },
            // Rows
            {
                12, // top
                TableLayout.PREFERRED, // lookups label
                2,  // gap between label and scroll pane
                TableLayout.FILL, // lookups list
                12 // bottom
            }
        };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);

        add(customLookUpsLabel, "1,1");

        stylesScrollPane.getViewport().add(customLookUpsList, null);

        add(stylesScrollPane, "1,3");

        double tableLayoutInfo1[][] = {
            // Columns
            {
                12,
                TableLayout.FILL,
                12
            },
            // Rows
            {
                0, // top
                TableLayout.PREFERRED, // button
                10,
                TableLayout.PREFERRED, // button
                10,
                TableLayout.PREFERRED, // button
                12 // bottom
            }
        };

        TableLayout tableLayout1 = new TableLayout(tableLayoutInfo1);
        optionsPanel.setLayout(tableLayout1);

        optionsPanel.add(addButton, "1,1");
        optionsPanel.add(removeButton, "1,3");
        optionsPanel.add(modifyButton, "1,5");
        add(optionsPanel, "3, 3" );

        // Buttons are wired and the names loaded before select(0), since selection needs a filled
        // list model; with no entries select(0) leaves nothing selected.
        initHooks();

        populateStylesList();
        select(0);
    }

    /**
     * Rebuilds the list data from scratch in customLookUps order; setting new list data clears the
     * selection, which is why every caller reselects afterwards.
     */
    void populateStylesList() {
        java.util.List customLookUpNames = new ArrayList();
        for (int i = 0; i < customLookUps.size(); i++) {
            CustomLookUp customLookUp = ((CustomLookUp)customLookUps.get(i));
            customLookUpNames.add(customLookUp.getCustomLookUpName());
        }

        customLookUpsList.setListData(customLookUpNames.toArray());
    }

    /**
     * Returns the panel's updated lookup when the dialog is confirmed and null when it is not;
     * modify is passed on so the panel locks the name and carries over the existing settings.
     */
    CustomLookUp showCustomLookupDialog(CustomLookUp selectedCustomLookUp, boolean modify) {
        CustomLookUpPropertiesPanel customLookUpPropertiesPanel = new CustomLookUpPropertiesPanel(selectedCustomLookUp, modify, webFormOptions);
        JVDialog dialog = new JVDialog(this, "Custom Lookup", true, customLookUpPropertiesPanel);
        dialog.setHelpId("Defining a Custom Lookup");
        if (dialog.showDialog()) {
            return customLookUpPropertiesPanel.getUpdatedCustomLookUp();
        } else {
            return null;
        }
    }

    void initHooks() {
        addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // A new lookup starts with a placeholder name and joins the list only if the
                    // dialog returns a result.
                    CustomLookUp newCustomLookUp = new CustomLookUp("New Custom Lookup");
                    newCustomLookUp = showCustomLookupDialog(newCustomLookUp, false);
                    if (newCustomLookUp != null) {
                        customLookUps.add(newCustomLookUp);
                        populateStylesList();
                        select(newCustomLookUp);
                    }
                }
            });

        modifyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    int selectedIndex = customLookUpsList.getSelectedIndex();
                    if (selectedIndex != -1) {
                        CustomLookUp selectedCustomLookUp =  (CustomLookUp)customLookUps.get(selectedIndex);
                        selectedCustomLookUp = showCustomLookupDialog(selectedCustomLookUp, true);
                        if (selectedCustomLookUp != null) {
                            // The returned object replaces the entry at the same index, so its
                            // position in the list is kept.
                            customLookUps.set(selectedIndex, selectedCustomLookUp);
                            populateStylesList();
                            select(selectedCustomLookUp);
                        }
                    }
                }
            });

        removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    int selectedIndex = customLookUpsList.getSelectedIndex();
                    if (selectedIndex != -1) {
                        customLookUps.remove(selectedIndex);
                        populateStylesList();
                        // Selects the row above the removed one: removing row 2 of 4 selects row
                        // 1, and removing row 0 gives -1, which select turns into 0, the new first
                        // entry if any remain.
                        select(selectedIndex - 1);
                    }
                }
            });

    }

    /**
     * -1 is treated as 0, and any index at or past the end, including 0 on an empty list, is
     * ignored.
     */
    private void select(int index) {
        if (index == -1) {
            index = 0;
        }

        if (index < customLookUpsList.getModel().getSize()) {
            customLookUpsList.setSelectedIndex(index);
        }
    }

    /**
     * indexOf finds the first entry equal to the argument; if none matches it returns -1, which
     * selects row 0.
     */
    private void select(CustomLookUp newCustomLookUp) {
        select(customLookUps.indexOf(newCustomLookUp));
    }

    public List getUpdatedCustomLookUpsList() {
        return customLookUps;
    }

    public boolean checkValid() {
        return true;
    }

    public boolean save() {
        return true;
    }

    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        SwingUtils.setReadOnly(this, readOnly);
    }

}
