/*
 * Edits a RepeatingOption through three mutually exclusive modes: a fixed count, a count taken
 * from a field picked in a data-format combo with min and max occurs, or a discriminator formula
 * with its own min and max occurs. setRepeatingOption loads an option and its data format into the
 * controls, and updateRepeatingOption writes the selected mode's controls back into that same
 * option, so a load must come before any update. Each radio button's item listener reruns
 * enableDisableOccurenceType, which leaves only the selected mode's inputs enabled. Every input is
 * registered with the owning UniversalFieldsFormatUI for modification tracking, and setFeatures
 * can hide the variable and discriminated sections.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.ui.DataFormatCombo;
import com.ixnodor.transform.design.ui.FormulaComboBox;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.table.FormulaTextField;
import com.ixnodor.transform.design.universal.DiscriminatorOption;
import com.ixnodor.transform.design.universal.RepeatingOption;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class RepeatingOptionPanel extends JPanel implements FormulaDesignContextProvider {
    /**
     * The three radio buttons join one ButtonGroup in init, so at most one is selected at a time.
     */
    JRadioButton fixedInstancesRadioButton = new JRadioButton("Fixed Instances");
    JRadioButton variableInstancesRadioButton = new JRadioButton("Variable Instances");
    JRadioButton discriminatedInstancesRadioButton = new JRadioButton("Discriminated");
    
    JLabel fixedInstancesLabel = new JLabel("Count");
    JTextField fixedInstancesTextField = new JTextField(6);
    
    /**
     * Passes this panel as the formula context provider, so the field's formulas see the context
     * built by getFormulaDesignContext.
     */
    FormulaTextField discriminatorTextField = new FormulaTextField(1, 30, this);
    
    JLabel variableInstancesLabel = new JLabel("Count Field");
    /**
     * Adds the $record local variable to the combo's own formula context, matching what
     * getFormulaDesignContext builds for the discriminator field.
     */
    DataFormatCombo dataFormatCombo = new DataFormatCombo() {
        @Override
        public FormulaDesignContext getFormulaDesignContext() {
            FormulaDesignContext childContext = super.getFormulaDesignContext();
            // add local variables
            childContext.addLocalVariable("$record", Object.class);
            return childContext;
        }
    };

    /**
     * The preset choices can be overridden by typing, since the combos are made editable when the
     * panels are built; their text is converted with DataFieldSection.getOccursInt on update.
     */
    JComboBox minOccursComboBox = new JComboBox<>(new String[] {"0", "1"});
    JComboBox maxOccursComboBox = new JComboBox<>(new String[] {"1", "Unbounded"});

    JComboBox discriminatorMinOccursComboBox = new JComboBox<>(new String[] {"0", "1"});
    JComboBox discriminatorMaxOccursComboBox = new JComboBox<>(new String[] {"1", "Unbounded"});
    /**
     * Set by setRepeatingOption and changed in place by updateRepeatingOption, which fails with a
     * NullPointerException if no option was loaded and a mode is selected.
     */
    RepeatingOption repeatingOption;
    
    private JPanel fixedInstancesPanel;
    private JPanel variableInstancesPanel;
    private JPanel discriminatedPanel;

    private UniversalFieldsFormatUI universalFieldsFormatUI; 
    
    public RepeatingOptionPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {

        setOpaque(false);
        
        this.universalFieldsFormatUI = universalFieldsFormatUI;
        // Builds the panels and the button group before formula support, item listeners and
        // modification listeners are attached to the same components.
        init();

        FormulaComboBox.initFormulaSupport(dataFormatCombo, dataFormatCombo, false);
        initHooks();
        
        // hook up mark modified on action.
        universalFieldsFormatUI.addModificationListener(fixedInstancesRadioButton);
        universalFieldsFormatUI.addModificationListener(variableInstancesRadioButton);
        universalFieldsFormatUI.addModificationListener(discriminatedInstancesRadioButton);

        universalFieldsFormatUI.addModificationListener(fixedInstancesTextField);
        universalFieldsFormatUI.addModificationListener(discriminatorTextField);
        universalFieldsFormatUI.addModificationListener(dataFormatCombo);
        
        universalFieldsFormatUI.addModificationListener(minOccursComboBox);
        universalFieldsFormatUI.addModificationListener(maxOccursComboBox);
        
        universalFieldsFormatUI.addModificationListener(discriminatorMinOccursComboBox);
        universalFieldsFormatUI.addModificationListener(discriminatorMaxOccursComboBox);
    }
    
    protected void init() {
        
        // The panels are built first because the following lines set opacity and borders on them.
        fixedInstancesPanel = prepareFixedInstancesPanel();
        variableInstancesPanel = prepareVariableInstancesPanel();
        discriminatedPanel = prepareDiscriminatedPanel();
        
        // ensure that transparent look.
        fixedInstancesRadioButton.setOpaque(false);
        variableInstancesRadioButton.setOpaque(false);
        discriminatedInstancesRadioButton.setOpaque(false);
        fixedInstancesPanel.setOpaque(false);
        variableInstancesPanel.setOpaque(false);
        discriminatedPanel.setOpaque(false);
        
        // setup line border for extra options.
        variableInstancesPanel.setBorder(new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.LEFT, UIManager.getColor("Line.color")), new EmptyBorder(0, 10, 0, 0)));
        discriminatedPanel.setBorder(new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.LEFT, UIManager.getColor("Line.color")), new EmptyBorder(0, 10, 0, 0)));
        
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(fixedInstancesRadioButton);
        buttonGroup.add(variableInstancesRadioButton);
        buttonGroup.add(discriminatedInstancesRadioButton);
        
        addComponents();
    }
    
    private void addComponents() {
        
        // hidemode 3 makes invisible components take no space, so hiding a section in setFeatures
        // closes its gap.
        MigLayout migLayout = new MigLayout("hidemode 3, filly");
        setLayout(migLayout);
        add(fixedInstancesPanel, "aligny top, wmin 100");
        add(variableInstancesPanel, "aligny top, wmin 100");
        add(discriminatedPanel, "aligny top, wmin 100");
    }
    
    private JPanel prepareFixedInstancesPanel() {
        JPanel fixedInstancePanel = new JPanel();
        // Columns are cell 1, a 10-pixel gap, cell 3; rows 1, 3, 5 and 7 are separated by 10-pixel
        // gaps, and "1,1,3,1" spans the radio button across both columns of row 1. This panel
        // leaves rows 5 and 7 empty, keeping the same grid as the other two sections.
        double panelTableLayoutInfo[][] = {
            {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0},
            {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0}};
        fixedInstancePanel.setLayout(new TableLayout(panelTableLayoutInfo));

        fixedInstancePanel.add(fixedInstancesRadioButton, "1,1,3,1");
        
        fixedInstancePanel.add(fixedInstancesLabel, "1,3");
        fixedInstancePanel.add(fixedInstancesTextField, "3,3");
        
        return fixedInstancePanel;
    }
    
    private JPanel prepareVariableInstancesPanel() {
        
        JPanel variableInstancesPanel = new JPanel();
        double panelTableLayoutInfo[][] = {
                {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0},
                {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0}};
        variableInstancesPanel.setLayout(new TableLayout(panelTableLayoutInfo));

        variableInstancesPanel.add(variableInstancesRadioButton, "1,1,3,1");
        
        variableInstancesPanel.add(variableInstancesLabel, "1,3");
        variableInstancesPanel.add(dataFormatCombo, "3,3");
        
        variableInstancesPanel.add(new JLabel("Min Occurs"), "1, 5");
        variableInstancesPanel.add(minOccursComboBox, "3, 5");

        variableInstancesPanel.add(new JLabel("Max Occurs"), "1, 7");
        variableInstancesPanel.add(maxOccursComboBox, "3, 7");
        minOccursComboBox.setEditable(true);
        maxOccursComboBox.setEditable(true);
        
        dataFormatCombo.setEditable(true);
        
        return variableInstancesPanel;
    }
    
    private JPanel prepareDiscriminatedPanel() {
        
        JPanel discriminatedPanel = new JPanel();
        double panelTableLayoutInfo[][] = {
                {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0},
                {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0}};
        discriminatedPanel.setLayout(new TableLayout(panelTableLayoutInfo));

        discriminatedPanel.add(discriminatedInstancesRadioButton, "1,1,3,1");
        
        discriminatedPanel.add(new JLabel("Discriminator"), "1,3");
        discriminatedPanel.add(discriminatorTextField, "3,3");
        
        discriminatedPanel.add(new JLabel("Min Occurs"), "1, 5");
        discriminatedPanel.add(discriminatorMinOccursComboBox, "3, 5");

        discriminatedPanel.add(new JLabel("Max Occurs"), "1, 7");
        discriminatedPanel.add(discriminatorMaxOccursComboBox, "3, 7");
        discriminatorMinOccursComboBox.setEditable(true);
        discriminatorMaxOccursComboBox.setEditable(true);
        
        return discriminatedPanel;
    }

    /**
     * Set given RepeatingOption to UI for editing.
     */
    public void setRepeatingOption(RepeatingOption repeatingOption, DataFormat dataFormat) {
        this.repeatingOption = repeatingOption;
        // Set before the branches so the discriminator's formula context, built from this combo's
        // data format, reflects the new format.
        dataFormatCombo.setDataFormat(dataFormat);
        
        // Exactly one branch runs, checked in this order; if none of the three predicates is true
        // no radio button is selected and every input ends up disabled.
        if (repeatingOption.isFixedInstances()) {
            fixedInstancesRadioButton.setSelected(true);
            String countStr = "";
            int count = repeatingOption.getCount();
            // A count of zero or below shows as a blank field: 0 gives "", 5 gives "5".
            if (count > 0) {
                countStr = String.valueOf(count);
            }
            fixedInstancesTextField.setText(countStr);
            // Clears the other modes' text inputs so stale values are not shown; the occurs combos
            // of the inactive modes keep what they last showed.
            dataFormatCombo.setSelectedItem("");
            discriminatorTextField.setText("");
        } else if (repeatingOption.isVariableInstances()) {
            variableInstancesRadioButton.setSelected(true);
            String countFieldName = repeatingOption.getCountFieldName();
            dataFormatCombo.setSelectedItem(countFieldName);
            fixedInstancesTextField.setText("");
            discriminatorTextField.setText("");
            minOccursComboBox.setSelectedItem(DataFieldSection.getOccursText(repeatingOption.getMinOccurs()));
            maxOccursComboBox.setSelectedItem(DataFieldSection.getOccursText(repeatingOption.getMaxOccurs()));
        } else if (repeatingOption.isDiscriminated()) {
            discriminatedInstancesRadioButton.setSelected(true);
            DiscriminatorOption discriminatorOpt = repeatingOption.getDiscriminatorOption();
            // A missing discriminator option shows as empty text.
            String discriminator = discriminatorOpt == null ? "" : discriminatorOpt.getParseConstraint();
            discriminatorTextField.setText(discriminator);
            discriminatorTextField.setFormulaDesignContext(getFormulaDesignContext());
            fixedInstancesTextField.setText("");
            discriminatorMinOccursComboBox.setSelectedItem(DataFieldSection.getOccursText(repeatingOption.getMinOccurs()));
            discriminatorMaxOccursComboBox.setSelectedItem(DataFieldSection.getOccursText(repeatingOption.getMaxOccurs()));
        }
        // Called directly because setSelected on a button that is already selected fires no
        // SELECTED item event, so the listener would not refresh the enabled state.
        enableDisableOccurenceType();
    }
    
    public void updateRepeatingOption() {
        // Only the selected mode's values are written; settings the option holds for other modes
        // are left as they were.
        if (fixedInstancesRadioButton.isSelected()) {
            repeatingOption.setFixedInstances();
            String countStr = fixedInstancesTextField.getText().trim();
            // A blank field or unparsable text keeps the previous count: "12" sets 12, while ""
            // and "abc" leave it unchanged.
            if (!countStr.equals("")) {
                try {
                    repeatingOption.setCount(Integer.parseInt(countStr));
                } catch (NumberFormatException e) {
                    // keep the previous count
                }
            }
        } else if (variableInstancesRadioButton.isSelected()) {
            repeatingOption.setVariableInstances();
            // Reads the combo's selected or typed text, since the combo is editable.
            repeatingOption.setCountFieldName(JComboBoxExt.getSelectedText(dataFormatCombo));
            repeatingOption.setMinOccurs(DataFieldSection.getOccursInt(getSelectedText(minOccursComboBox), 0));
            // Min occurs uses 0 and max occurs uses UNBOUNDED as the second argument to
            // getOccursInt. The discriminated branch passes the same pair.
            repeatingOption.setMaxOccurs(DataFieldSection.getOccursInt(getSelectedText(maxOccursComboBox), DataFieldSection.UNBOUNDED));
        } else if (discriminatedInstancesRadioButton.isSelected()) {
            repeatingOption.setDiscriminated();
            // Each update replaces the discriminator option with a new one built only from the
            // text field, with its other two constructor arguments null.
            String parseConstraint = discriminatorTextField.getText();
            repeatingOption.setDiscriminatorOption(new DiscriminatorOption(null, parseConstraint, null));
            repeatingOption.setMinOccurs(DataFieldSection.getOccursInt(getSelectedText(discriminatorMinOccursComboBox), 0));
            repeatingOption.setMaxOccurs(DataFieldSection.getOccursInt(getSelectedText(discriminatorMaxOccursComboBox), DataFieldSection.UNBOUNDED));
        }
    }
    

    /**
     * Gives the four occurs combos one accessor for their selected or typed text.
     */
    public String getSelectedText(JComboBox combo) {
        return JComboBoxExt.getSelectedText(combo);
    }

    private void initHooks() {

        ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Acts only on SELECTED, not on DESELECTED, so switching from one radio button to
                // another refreshes the enabled state once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    enableDisableOccurenceType();
                }
            }
        };

        fixedInstancesRadioButton.addItemListener(itemListener);
        variableInstancesRadioButton.addItemListener(itemListener);
        discriminatedInstancesRadioButton.addItemListener(itemListener);
    }

    void enableDisableOccurenceType() {
        // Disabling every input before enabling the selected mode's inputs means nothing stays
        // enabled from an earlier selection.
        fixedInstancesTextField.setEnabled(false);
        dataFormatCombo.setEnabled(false);
        discriminatorTextField.setEnabled(false);

        minOccursComboBox.setEnabled(false);
        maxOccursComboBox.setEnabled(false);

        discriminatorMinOccursComboBox.setEnabled(false);
        discriminatorMaxOccursComboBox.setEnabled(false);
        
        if (fixedInstancesRadioButton.isSelected()) {
            fixedInstancesTextField.setEnabled(true);
        } else if (variableInstancesRadioButton.isSelected()) {
            dataFormatCombo.setEnabled(true);
            minOccursComboBox.setEnabled(true);
            maxOccursComboBox.setEnabled(true);
        } else if (discriminatedInstancesRadioButton.isSelected()) {
            discriminatorTextField.setEnabled(true);
            discriminatorMinOccursComboBox.setEnabled(true);
            discriminatorMaxOccursComboBox.setEnabled(true);
        }
    }
    
    public FormulaDesignContext getFormulaDesignContext() {
        // Builds a new context on each call from the combo's current data format, passed in both
        // constructor positions, and adds the $record local variable.
        FormulaDesignContext childContext = new FormulaDesignContext(dataFormatCombo.getDataFormat(), dataFormatCombo.getDataFormat());
        // add local variables
        childContext.addLocalVariable("$record", Object.class);
        return childContext;
    }
    
    public void setFeatures(FeatureSet universalFeatures) {
        // The fixed section is always visible; hiding a section does not change which radio button
        // is selected.
        discriminatedPanel.setVisible(universalFeatures.contains(UniversalFeature.DiscriminatedInstances));
        variableInstancesPanel.setVisible(universalFeatures.contains(UniversalFeature.VariableInstances));
    }
}
