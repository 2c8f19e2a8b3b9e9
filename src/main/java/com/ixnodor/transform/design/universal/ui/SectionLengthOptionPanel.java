/*
 * Swing panel where the user picks how a data section's length is found: auto, preceded by a named
 * length field, or delimited. setLengthOption (or setSelectedField) loads a SectionTypeOption into
 * the three radio buttons, the length field combo, the trailing-null-fields combo and the nested
 * DelimiterOptionPanel, and keeps that option object. updateLengthOption later writes the controls
 * back into the same object, so it must follow a load. The radio buttons' item listeners and
 * setLengthOption both run enableDisableOptions, so only the inputs of the selected mode can be
 * edited, and setFeatures hides the panels of modes the feature set lacks.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.ui.DataFormatCombo;
import com.ixnodor.transform.design.ui.FormulaComboBox;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.universal.DelimiterOption;
import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.NamedDelimiters;
import com.ixnodor.transform.design.universal.SectionTypeOption;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.swing.DefaultValueListCellRenderer;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class SectionLengthOptionPanel extends JPanel {
	JRadioButton autoLengthRadioButton;
    JRadioButton variableLengthRadioButton;
    JRadioButton delimitedRadioButton;

    JLabel lengthFieldNameLabel;
    /**
     * Its four entries map onto the two LengthPrecededOption flags ignoreTrailingFields and
     * retainDelimiterForNonNullFields; updateTrailing and setTrailingOptions convert between the
     * two forms.
     */
    JComboBox trailingFields;
    DataFormatCombo lenghPrecededCombo;
    DelimiterOptionPanel fieldDelimiterOptionPanel;
   /**
    * The option object being edited; it stays null until setLengthOption runs, and
    * updateLengthOption dereferences it.
    */
   SectionTypeOption fieldTypeOption;
    private JPanel delimiterPanel;
    private JPanel variableLengthPanel;
    private JPanel fixedLengthPanel;
    private UniversalFieldsFormatUI universalFieldsFormatUI;


    public SectionLengthOptionPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
    	autoLengthRadioButton = new JRadioButton("Auto");
    	variableLengthRadioButton = new JRadioButton("Length Preceded");
    	delimitedRadioButton = new JRadioButton("Delimited");
        lengthFieldNameLabel = new JLabel("Length Field");
        // the null entry stands for "Do not trim" and is rendered as such
        trailingFields = new JComboBox(
        		new String[] { null, "Do not trim (retain last delimiter)",
                                         "Trim", "Trim (retain last delimiter)"});

        // Every formula context requested by the length field combo gets a local variable $record
        // of type Object added, so formulas typed there can refer to it.
        lenghPrecededCombo = new DataFormatCombo() {
            public FormulaDesignContext getFormulaDesignContext() {
                FormulaDesignContext context = super.getFormulaDesignContext();
                context.addLocalVariable("$record", Object.class);
                return context;
            }
        };
        this.universalFieldsFormatUI = universalFieldsFormatUI;
        setOpaque(false);
        fieldDelimiterOptionPanel = new DelimiterOptionPanel(universalFieldsFormatUI, DelimiterOption.getDelimiterOptions()); 
        init();
        initHooks();
        // The preferred size is measured only after init has added every component; 16 pixels of
        // height are then removed and the result is fixed with setPreferredSize.
        Dimension preferredSize = super.getPreferredSize();
        preferredSize.height -= 16;
        setPreferredSize(preferredSize);
        universalFieldsFormatUI.addModificationListener(autoLengthRadioButton);
        universalFieldsFormatUI.addModificationListener(variableLengthRadioButton);
        universalFieldsFormatUI.addModificationListener(delimitedRadioButton);
        universalFieldsFormatUI.addModificationListener(trailingFields);
        universalFieldsFormatUI.addModificationListener(lenghPrecededCombo);
    }


    /**
     * Returns the superclass value unchanged; once the constructor has called setPreferredSize,
     * JComponent returns that fixed size here.
     */
    public Dimension getPreferredSize(){
    	Dimension preferredSize = super.getPreferredSize();
    	return preferredSize;
    }

    /**
     * Builds the three mode panels, makes them transparent, lays them out and puts the radio
     * buttons in one group so selecting one deselects the others.
     */
    protected void init() {
        fixedLengthPanel = createFixedLengthPanel();
        
        variableLengthPanel = createVariableLengthPanel();
        // A left line border plus a 10-pixel inset sets this panel off from the one before it.
        variableLengthPanel.setBorder(new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.LEFT, UIManager.getColor("Line.color")), new EmptyBorder(0, 10, 0, 0)));

        delimiterPanel = new JPanel();
        delimiterPanel.setLayout(new BorderLayout(0, 5));
        delimiterPanel.add(delimitedRadioButton, BorderLayout.NORTH);
        delimiterPanel.add(fieldDelimiterOptionPanel, BorderLayout.CENTER);
        delimiterPanel.setBorder(new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.LEFT, UIManager.getColor("Line.color")), new EmptyBorder(0, 10, 0, 0)));
        delimiterPanel.setOpaque(false);
        fixedLengthPanel.setOpaque(false);
        variableLengthPanel.setOpaque(false);
        autoLengthRadioButton.setOpaque(false);
        variableLengthRadioButton.setOpaque(false);
        delimitedRadioButton.setOpaque(false);
        addComponents();

        // The exclusive selection this group gives is what setLengthOption and updateLengthOption
        // rely on to see exactly one mode.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(autoLengthRadioButton);
        buttonGroup.add(variableLengthRadioButton);
        buttonGroup.add(delimitedRadioButton);
    }


	private void addComponents() {
        // hidemode 3 makes invisible panels take no space, which setFeatures relies on when it
        // hides unsupported modes; each panel is top aligned with a 100-pixel minimum width.
        MigLayout migLayout = new MigLayout("hidemode 3, filly");
        setLayout(migLayout);
        add(fixedLengthPanel, "aligny top, wmin 100");
		add(variableLengthPanel, "aligny top, wmin 100");
		add(delimiterPanel, "aligny top, wmin 100");
		
		// The null item has no text of its own, so the renderer shows it as "Do not trim".
		trailingFields.setRenderer(new DefaultValueListCellRenderer("Do not trim"));

	}


    private JPanel createVariableLengthPanel() {
        // Rows 1, 3 and 5 hold the radio button, the length field and the trailing field choice,
        // separated by 5- and 10-pixel gaps; labels go in column 1, inputs in the filling column
        // 3, and the radio button spans columns 1 to 3.
        double[][] tableLayoutInfo = new double[][] {
        	    //Columns
        		{0, TableLayout.PREFERRED, 10, TableLayout.FILL, 0},
        		//Rows 
        		{0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}
        	};
        JPanel variableLengthPanel = new JPanel();
        variableLengthPanel.setLayout(new TableLayout(tableLayoutInfo));
        variableLengthPanel.add(variableLengthRadioButton, "1,1,3,1");
        // The combo is editable, so a typed length field name is accepted as well as a listed one.
        lenghPrecededCombo.setEditable(true);
        lenghPrecededCombo.setMaximumWidth(250);
		variableLengthPanel.add(lengthFieldNameLabel, "1,3");
        variableLengthPanel.add(lenghPrecededCombo, "3,3");
        variableLengthPanel.add(new JLabel("Trailing Null Fields"), "1,5");
        variableLengthPanel.add(trailingFields, "3,5");
        FormulaComboBox.initFormulaSupport(lenghPrecededCombo, lenghPrecededCombo, false);
        variableLengthPanel.setBorder(new SimpleLineBorder(SimpleLineBorder.LEFT, UIManager.getColor("Line.color")));
        return variableLengthPanel;
    }

    /**
     * Uses the same grid as the length-preceded panel but holds only the Auto radio button,
     * spanning columns 1 to 3 of row 1.
     */
    private JPanel createFixedLengthPanel() {
        double[][] tableLayoutInfo = new double[][] {
        	    //Columns
        		{0, TableLayout.PREFERRED, 10, TableLayout.FILL, 0},
        		//Rows 
        		{0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}
        	};
        JPanel fixedLengthPanel = new JPanel();
        fixedLengthPanel.setLayout(new TableLayout(tableLayoutInfo));
        fixedLengthPanel.add(autoLengthRadioButton, "1,1,3,1");
        return fixedLengthPanel;
    }


    
    /**
     * Writes the selected mode back into fieldTypeOption. Auto maps to setVariableLength. Length
     * preceded stores the combo's selected text as the length field name, then the trailing flags.
     * Every other state, including no selection, falls to the delimited branch, which also has the
     * delimiter panel write its values.
     */
    public void updateLengthOption() {
        boolean autoLength = autoLengthRadioButton.isSelected();
        boolean lengthPreceeded = variableLengthRadioButton.isSelected();
        boolean delimited = delimitedRadioButton.isSelected();
        if (autoLength) {
            fieldTypeOption.setVariableLength();
        }
        else if (lengthPreceeded){
            fieldTypeOption.setLengthPreceded();
            SectionTypeOption.LengthPrecededOption lengthPrecededOption = fieldTypeOption.getLengthPrecededOption();
            lengthPrecededOption.setLengthFieldName(JComboBoxExt.getSelectedText(lenghPrecededCombo));
            updateTrailing();
        }
        else {
            fieldTypeOption.setDelimited();
            fieldDelimiterOptionPanel.updateDelimiterOption();
        }

    }

    /**
     * Maps the combo selection onto the two flags (ignore trailing, retain delimiter): null gives
     * false/false, "Do not trim (retain last delimiter)" false/true, "Trim" true/false, "Trim
     * (retain last delimiter)" true/true.
     */
    private void updateTrailing() {
        String trailingFieldItem = (String) trailingFields.getSelectedItem();
        SectionTypeOption.LengthPrecededOption delimiterOption = fieldTypeOption.getLengthPrecededOption();
        if (trailingFieldItem ==null) {
            delimiterOption.setIgnoreTrailingFields(false);
            delimiterOption.setRetainDelimiterForNonNullFields(false);
        }
        else  {
            if (trailingFieldItem.equals("Do not trim (retain last delimiter)")) {
                delimiterOption.setIgnoreTrailingFields(false);
                delimiterOption.setRetainDelimiterForNonNullFields(true);
            } else if (trailingFieldItem.equals("Trim")) {
                delimiterOption.setIgnoreTrailingFields(true);
                delimiterOption.setRetainDelimiterForNonNullFields(false);
            } else if (trailingFieldItem.equals("Trim (retain last delimiter)")) {
                delimiterOption.setIgnoreTrailingFields(true);
                delimiterOption.setRetainDelimiterForNonNullFields(true);
            }
        }
    }
    /**
     * Inside the ButtonGroup, setSelected(false) leaves a selected button as it is, so only the
     * call passing true changes the selection; if all three flags are false, the previous
     * selection stays. Auto clears the length field combo to an empty string, while a delimited
     * option leaves the combo and the trailing choice as they were.
     */
    public void setLengthOption(SectionTypeOption fieldTypeOption, DataFormat dataFormat) {
        this.fieldTypeOption = fieldTypeOption;
        boolean fixedLength = fieldTypeOption.isVariableLength();
        boolean lengthPreceded = fieldTypeOption.isLengthPreceded();
        boolean delimited = fieldTypeOption.isDelimited();
        autoLengthRadioButton.setSelected(fixedLength);
        variableLengthRadioButton.setSelected(lengthPreceded);
        delimitedRadioButton.setSelected(delimited);
        lenghPrecededCombo.setDataFormat(dataFormat);
        if (fixedLength) {
            lenghPrecededCombo.setSelectedItem("");
        }
        else if (lengthPreceded) {
            SectionTypeOption.LengthPrecededOption lengthPrecededOption = fieldTypeOption.getLengthPrecededOption();
            lenghPrecededCombo.setSelectedItem(lengthPrecededOption.getLengthFieldName());
            setTrailingOptions(lengthPrecededOption);
        }
        // The delimiter panel gets the named delimiters of the UniversalFieldsFormat above the
        // root format, together with the option's delimiter option.
        UniversalFieldsFormat universalFieldsFormat = getFieldsFormat(dataFormat);
        NamedDelimiters namedDelimiters = universalFieldsFormat.getNamedDelimiters();
        String[] namedDelimiterStrings = getNamedDelimiterStrings(dataFormat, true);
        fieldDelimiterOptionPanel.setDelimiterOption(fieldTypeOption.getDelimiterOption(), namedDelimiters);
        // This is called directly because the item listeners fire only when the selection actually
        // changes.
        enableDisableOptions();
        validate();
    }

    /**
     * Selects "Trim" or the null entry from the ignore flag, then replaces it with the matching
     * retain-last-delimiter entry when that flag is also set; for example, true/true ends on "Trim
     * (retain last delimiter)", the inverse of updateTrailing.
     */
    private void setTrailingOptions(SectionTypeOption.LengthPrecededOption delimiterOption) {
        if(delimiterOption.isIgnoreTrailingFields()) {
            trailingFields.setSelectedItem("Trim");
            if(delimiterOption.isRetainDelimiterForNonNullFields()) {
                trailingFields.setSelectedItem("Trim (retain last delimiter)");
            }
        } else {
            trailingFields.setSelectedItem(null);
            if(delimiterOption.isRetainDelimiterForNonNullFields()) {
                trailingFields.setSelectedItem("Do not trim (retain last delimiter)");
            }
        }
    }

    /**
     * Returns the names of the enclosing format's named delimiters; when addDefaultDelimis is
     * true, they are combined with FieldDelimiterOption.delimiterOptions through ArrayUtils.add,
     * named ones passed first, and the result is cast to String[].
     */
    public static String[] getNamedDelimiterStrings(DataFormat dataFormat, boolean addDefaultDelimis) {
        String[] strings;
        UniversalFieldsFormat universalFieldsFormat = getFieldsFormat(dataFormat);
        NamedDelimiters namedDelimiters = universalFieldsFormat.getNamedDelimiters();
        if (addDefaultDelimis) {
            strings = (String[]) ArrayUtils.add(namedDelimiters.getNames(), FieldDelimiterOption.delimiterOptions);
        } else {
            strings = namedDelimiters.getNames();
        }
        return strings;
    }

    /**
     * Casts the parent of the format's root to UniversalFieldsFormat; a parent of another type
     * throws ClassCastException.
     */
    public static UniversalFieldsFormat getFieldsFormat(DataFormat dataFormat) {
        return (UniversalFieldsFormat) dataFormat.getRootFormat().getParent();
    }

	/**
	 * Each listener reacts only to SELECTED, so a switch between buttons, which also fires
	 * DESELECTED on the old one, refreshes the enabled state once.
	 */
	private void initHooks() {
		autoLengthRadioButton.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					enableDisableOptions();
				}
			}});
		
		variableLengthRadioButton.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					enableDisableOptions();
				}
			}});

		
		delimitedRadioButton.addItemListener(new ItemListener(){

			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					enableDisableOptions();
				}
			}});
	}
	
	/**
	 * Disables every mode-specific input, then re-enables those of the selected mode; with Auto
	 * selected they all stay disabled.
	 */
	private void enableDisableOptions(){
		lenghPrecededCombo.setEnabled(false);
		trailingFields.setEnabled(false);
		fieldDelimiterOptionPanel.setPanelEnabled(false);
		
		if (delimitedRadioButton.isSelected()){
			fieldDelimiterOptionPanel.setPanelEnabled(true);
		}
		
		if (variableLengthRadioButton.isSelected()){
			lenghPrecededCombo.setEnabled(true);
			trailingFields.setEnabled(true);
		}
	}
	
	
    /**
     * Sets each mode panel's visibility from its feature, then removes and re-adds all panels so
     * MigLayout lays them out again, with hidden ones taking no space.
     */
    public void setFeatures(FeatureSet universalFeatures) {
    	
    	boolean delimited = universalFeatures.contains(UniversalFeature.Delimited);
    	delimiterPanel.setVisible(delimited);
        variableLengthPanel.setVisible(universalFeatures.contains(UniversalFeature.LengthPreceded));
        fixedLengthPanel.setVisible(universalFeatures.contains(UniversalFeature.Fixed));
        delimiterPanel.invalidate();
    	removeAll();
		addComponents();
    	
	}
    
    /**
     * Loads the section's type option and passes the section's root format for the length field
     * combo and the delimiter lookups.
     */
    public void setSelectedField(UniversalDataSection section) {
        setLengthOption(section.getSectionTypeOption(), section.getRootFormat());
    }
}
