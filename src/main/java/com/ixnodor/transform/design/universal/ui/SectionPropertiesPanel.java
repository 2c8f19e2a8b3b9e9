/*
 * Tabbed property editor for one universal data section. setSelectedField pushes the section's
 * repeating, tag, position, length, default field delimiter and choice options into one sub-panel
 * each, and saveRule has every sub-panel write its values back. setFeatures decides which of the
 * Position, Length and Tag tabs appear, while setSelectedField adds or removes the Discriminator
 * and Choice Filler tabs depending on whether the section is a choice or an all section.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.NamedDelimiters;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.swing.JTabbedPaneExt;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class SectionPropertiesPanel extends JPanel {
   RepeatingOptionPanel repeatingOptionPanel;
    FieldPositionInfoPanel fieldPositionInfoPanel;
    SectionTagOptionPanel tagOptionPanel;
    ChoiceDiscriminatorPanel choiceDiscriminatorPanel;
    SectionLengthOptionPanel sectionTypeOptionPanel;
    FieldDelimiterOptionPanel fieldDelimiterOptionPanel; 
    final JTabbedPaneExt sectionTabbedPane = SmartTabbedPane.createSmall(JTabbedPaneExt.TOP, false);

    private UniversalDataSection section;
    private ChoiceSectionOptionPanel choiceSectionPanel;
    /**
     * Tab titles; the section type panel is shown under "Length".
     */
    private static final String POSITION = "Position";
    private static final String SECTION_TYPE = "Length";
    private static final String TAG = "Tag";
    private static final String OCCURRENCE = "Occurrence";
    private static final String DISCRIMINATOR = "Discriminator";
    private static final String CHOICE_FILLER = "Choice Filler";
    
    private UniversalFieldsFormatUI universalFieldsFormatUI;

    SectionPropertiesPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
        setOpaque(false);
    	this.universalFieldsFormatUI = universalFieldsFormatUI;
        choiceSectionPanel = new ChoiceSectionOptionPanel(universalFieldsFormatUI);
        repeatingOptionPanel = new RepeatingOptionPanel(universalFieldsFormatUI);
        fieldPositionInfoPanel = new FieldPositionInfoPanel(universalFieldsFormatUI);
        tagOptionPanel = new SectionTagOptionPanel(universalFieldsFormatUI);
        choiceDiscriminatorPanel = new ChoiceDiscriminatorPanel(universalFieldsFormatUI);
        sectionTypeOptionPanel = new SectionLengthOptionPanel(universalFieldsFormatUI);
        fieldDelimiterOptionPanel = new FieldDelimiterOptionPanel(universalFieldsFormatUI, false);
        
        setLayout(new BorderLayout(8, 0));

        sectionTabbedPane.setOpaque(false);
		// The initial order is Occurrence, Position, Length, Tag, then Field Delimiter;
		// setFeatures later removes and reinserts the middle three.
		sectionTabbedPane.add(OCCURRENCE, repeatingOptionPanel);
		sectionTabbedPane.add(POSITION, fieldPositionInfoPanel);
		sectionTabbedPane.add(SECTION_TYPE, sectionTypeOptionPanel);
		sectionTabbedPane.add(TAG, tagOptionPanel);

        fieldDelimiterOptionPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        sectionTabbedPane.add("Field Delimiter", fieldDelimiterOptionPanel);
        
        add(sectionTabbedPane, BorderLayout.CENTER);
        // Lays out the tabbed pane at once instead of waiting for the next validation pass.
        sectionTabbedPane.getLayout().layoutContainer(sectionTabbedPane);
        // The hint label is placed with a cell constraint string that the field delimiter panel's
        // own layout interprets.
        fieldDelimiterOptionPanel.add(new JTextLabel("These settings apply to delimited fields under this section"), "1,7,7,7");

    }

    public void setReadOnly(boolean readOnly) {
        SwingUtils.setReadOnly(this, readOnly);
    }

    /**
     * The tag panel gets only the parent format's named delimiters (false leaves out the default
     * ones), while the field delimiter panel gets the named ones plus
     * FieldDelimiterOption.delimiterOptions and edits the section's default field delimiter.
     */
    void setSelectedField(UniversalDataSection section) {
    	sectionTabbedPane.getLayout().layoutContainer(sectionTabbedPane);
    	sectionTabbedPane.invalidate();
        repeatingOptionPanel.setRepeatingOption(section.getRepeatingOption(), section.getRootFormat());
        String[] delimiterStrings = FieldTypeOptionPanel.getNamedDelimiterStrings(section.getParentFormat(), false);
        tagOptionPanel.setTagOption(section.getTagOption(), delimiterStrings);
        fieldPositionInfoPanel.setDataField(section);
        sectionTypeOptionPanel.setSelectedField(section);
        UniversalFieldsFormat universalFieldsFormat = getFieldsFormat(section.getParentFormat());
        NamedDelimiters namedDelimiters = universalFieldsFormat.getNamedDelimiters();
        String[] strings = (String[]) ArrayUtils.add(namedDelimiters.getNames(), FieldDelimiterOption.delimiterOptions);
        fieldDelimiterOptionPanel.setFieldDelimiterOption(null, section.getDefaultFieldDelimiter(), strings, FieldDelimiterOption.quoteOptions, FieldDelimiterOption.releaseOptions);
        choiceSectionPanel.setChoiceSectionOption(section.getChoiceSectionOption());
        // Choice and all sections both get a Discriminator tab, added only when absent so repeated
        // selection adds no duplicate; only choice sections also get Choice Filler. For other
        // sections, both tabs are removed, but only when a Discriminator tab is present.
        if (section.isChoice() || section.isAll()) {
            choiceDiscriminatorPanel.setValues(section);
            if (sectionTabbedPane.indexOfComponent(choiceDiscriminatorPanel) == -1) {
                sectionTabbedPane.addTab(DISCRIMINATOR, choiceDiscriminatorPanel);
            }
            if (section.isChoice()){
            	if (sectionTabbedPane.indexOfComponent(choiceSectionPanel) == -1) {
            		sectionTabbedPane.addTab(CHOICE_FILLER, choiceSectionPanel);
            	}
            }else {
            	sectionTabbedPane.remove(choiceSectionPanel);
            }
        } else {
            if (sectionTabbedPane.indexOfComponent(choiceDiscriminatorPanel) != -1) {
                sectionTabbedPane.remove(choiceDiscriminatorPanel);
                sectionTabbedPane.remove(choiceSectionPanel);
            }
        }
        // Tabs may have been added or removed above, so the panel is revalidated and repainted.
        revalidate();
        invalidate();
        repaint();
    }

    /**
     * Writes every sub-panel back into the option objects loaded by the last setSelectedField,
     * including panels whose tab is hidden; called before any load, the length panel has no option
     * object to write into.
     */
    void saveRule() {
        repeatingOptionPanel.updateRepeatingOption();
        tagOptionPanel.updateTagOption();
        fieldPositionInfoPanel.update();
        sectionTypeOptionPanel.updateLengthOption();
        choiceDiscriminatorPanel.updateChoiceOption();
        choiceSectionPanel.updateChoiceSectionOption();
        fieldDelimiterOptionPanel.updateFieldDelimiterOption();
    }

    /**
     * Removes the Position, Tag and Length tabs, then reinserts each one whose feature is present,
     * placed relative to the occurrence panel; the Length tab depends on the Delimited feature.
     * The Occurrence and Field Delimiter tabs are never removed here.
     */
    public void setFeatures(FeatureSet universalFeatures) {
        sectionTabbedPane.remove(fieldPositionInfoPanel);
        sectionTabbedPane.remove(tagOptionPanel);
        sectionTabbedPane.remove(sectionTypeOptionPanel);
       if (universalFeatures.contains(UniversalFeature.Tagged)) {
            sectionTabbedPane.insertTabAfter(TAG, tagOptionPanel, repeatingOptionPanel);               
        }

        if (universalFeatures.contains(UniversalFeature.Delimited)) {
            sectionTabbedPane.insertTabAfter(SECTION_TYPE, sectionTypeOptionPanel, repeatingOptionPanel);
        }

        if (universalFeatures.contains(UniversalFeature.Position)) {
            sectionTabbedPane.insertTabAfter(POSITION, fieldPositionInfoPanel, repeatingOptionPanel);
        }

        repeatingOptionPanel.setFeatures(universalFeatures);
    }
    
    /**
     * The same lookup as SectionLengthOptionPanel.getFieldsFormat: the parent of the root format,
     * cast to UniversalFieldsFormat.
     */
    static UniversalFieldsFormat getFieldsFormat(DataFormat dataFormat) {
        return (UniversalFieldsFormat) dataFormat.getRootFormat().getParent();
    }
	
}
