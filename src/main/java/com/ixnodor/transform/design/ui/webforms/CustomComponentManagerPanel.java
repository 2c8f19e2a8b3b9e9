/*
 * Lists custom components by name and lets the user add, modify or remove them through a modal
 * CustomComponentPropertiesPanel dialog. The constructor copies the given list's elements into its
 * own list, so adds, replacements and removals touch only that copy, which
 * getUpdatedCustomComponentsList returns. The JList shows names by position, so its selected index
 * is also the index into customComponents. After each change the names are rebuilt from the list
 * and an item is reselected.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.CustomComponent;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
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

public class CustomComponentManagerPanel extends DialogPanel {

    JLabel customComponentsLabel = new JLabel("Custom Components");
    JList customComponentsList = new JListExt();
    JPanel optionsPanel = new JPanel();
    JButton addButton = new JButton("Add");
    JButton removeButton = new JButton("Remove");
    JButton modifyButton = new JButton("Modify");
    JScrollPane stylesScrollPane = new JScrollPane();
    /**
     * Working copy of the components. Its order matches the rows of customComponentsList.
     */
    List customComponents = new ArrayList();
    private WebFormOptions webFormOptions;
    private WebFormUIDesignElement webFormUIDesignElement;

    public CustomComponentManagerPanel(List customComponents, WebFormOptions webFormOptions, WebFormUIDesignElement webFormUIDesignElement) {
        this.webFormOptions = webFormOptions;
        this.webFormUIDesignElement = webFormUIDesignElement;
        for (int i = 0; i < customComponents.size(); i++) {
            this.customComponents.add(customComponents.get(i));
        }
        init();
    }

    /**
     * Lays out the label and list in the left column with a fixed-width button column on the
     * right, inside 12-pixel margins. TableLayout constraints are "column,row" indexes into the
     * size arrays.
     */
    void init() {
        double[][] tableLayoutInfo =
        {
            {12, TableLayout.FILL, 10, TableLayout.PREFERRED, 12},
            {12, TableLayout.PREFERRED, 2, TableLayout.FILL, 12}
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        this.setLayout(tableLayout);

        this.add(customComponentsLabel, "1,1");

        stylesScrollPane.getViewport().add(customComponentsList, null);
        this.add(stylesScrollPane, "1,3");

        double[][] panelTableLayoutInfo =
        {
            {12, TableLayout.FILL, 12},
            {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
        };
        TableLayout tableLayout1 = new TableLayout(panelTableLayoutInfo);
        optionsPanel.setLayout(tableLayout1);

        optionsPanel.add(addButton, "1,1");
        optionsPanel.add(removeButton, "1,3");
        optionsPanel.add(modifyButton, "1,5");

        this.add(optionsPanel, "3, 3");

        initHooks();
        populateComponentsList();
        // Selects the first component if there is one. An empty list leaves nothing selected.
        select(0);
    }

    void populateComponentsList() {
        List customComponentNames = new ArrayList();
        for (int i = 0; i < customComponents.size(); i++) {
            CustomComponent customComponent = (CustomComponent) customComponents.get(i);
            customComponentNames.add(customComponent.getCustomComponentName());
        }
        // setListData replaces the whole list model, which drops the selection, so every caller
        // reselects afterwards.
        customComponentsList.setListData(customComponentNames.toArray());
    }

    /**
     * Returns the edited copy built by the properties panel if the dialog is confirmed, or null if
     * it is cancelled. Passing modify as true locks the name field and preloads the component's
     * scripts.
     */
    CustomComponent showCustomComponentDialog(CustomComponent selectedCustomComponent, boolean modify) {
        CustomComponentPropertiesPanel customComponentPropertiesPanel
                = new CustomComponentPropertiesPanel(selectedCustomComponent, modify, webFormOptions, webFormUIDesignElement);

        JVDialog dialog = new JVDialog(
                this, "Custom Component", true, customComponentPropertiesPanel);
        dialog.setHelpId("Defining a Custom Component");

        if (dialog.showDialog()) {
            return customComponentPropertiesPanel.getUpdatedCustomComponent();
        }

        return null;
    }

    void initHooks() {
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // A new component starts with a default name. Modify is false, so the dialog does
                // not copy any scripts from it.
                CustomComponent newCustomComponent = new CustomComponent("New Custom Component");
                newCustomComponent = showCustomComponentDialog(newCustomComponent, false);

                if (newCustomComponent != null) {
                    customComponents.add(newCustomComponent);
                    populateComponentsList();
                    select(newCustomComponent);
                }
            }
        });

        modifyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                int selectedIndex = customComponentsList.getSelectedIndex();

                if (selectedIndex != -1) {
                    CustomComponent selectedCustomComponent = (CustomComponent) customComponents.get(selectedIndex);

                    selectedCustomComponent = showCustomComponentDialog(selectedCustomComponent, true);

                    if (selectedCustomComponent != null) {
                        // Replaces the entry with the copy returned by the dialog, keeping its
                        // position.
                        customComponents.set(selectedIndex, selectedCustomComponent);
                        populateComponentsList();
                        select(selectedCustomComponent);
                    }
                }
            }
        });

        removeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                int selectedIndex = customComponentsList.getSelectedIndex();

                if (selectedIndex != -1) {
                    customComponents.remove(selectedIndex);
                    populateComponentsList();
                    // Selects the item before the removed one. For example, removing index 2
                    // selects 1, and removing index 0 gives -1, which select turns into 0.
                    select(selectedIndex - 1);
                }
            }
        });
    }

    /**
     * Maps -1 to 0 and ignores any index beyond the list's size, so an empty list ends with no
     * selection.
     */
    private void select(int index) {
        if (index == -1) {
            index = 0;
        }

        if (index < customComponentsList.getModel().getSize()) {
            customComponentsList.setSelectedIndex(index);
        }
    }

    /**
     * Finds the component with indexOf, which uses equals. If it is not found, the -1 result
     * selects the first item.
     */
    private void select(CustomComponent newCustomComponent) {
        select(customComponents.indexOf(newCustomComponent));
    }

    public List getUpdatedCustomComponentsList() {
        return customComponents;
    }

    public boolean checkValid() {
        return true;
    }

    public boolean save() {
        return true;
    }

    /**
     * Also applies read-only state to the child components through SwingUtils.
     */
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        SwingUtils.setReadOnly(this, readOnly);
    }
}
