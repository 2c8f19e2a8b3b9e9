/*
 * Edits the section properties of a web form field group through three tabs: General, Styles and
 * Positioning. setDataField0 loads a group into the tabs, passing them the image and style name
 * lists from the web form options. updateDataField0 writes the tab values back into that same
 * group object and returns it. setWebFormOptions must be called before setDataField0 receives a
 * non-null group, because loading reads the options' image and style managers.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.webforms.UIFieldGroupBase;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.swing.SmartTabbedPane;

import java.awt.GridLayout;

import javax.swing.JTabbedPane;

public class WebFormSectionRulesPanel extends RulePanel {

	/**
	 * The group currently being edited; while it is null, updateDataField0 writes nothing and
	 * returns null.
	 */
	protected UIFieldGroupBase uiDataSection;
	
	WebFormOptions webFormOptions;

	// Tabs and their panels
	JTabbedPane jTabbedPane = SmartTabbedPane.createSmall(
											JTabbedPane.TOP, false);
	SectionGeneralPropertiesPanel sectionGeneralPropertiesPanel;
	SectionStylePropertiesPanel sectionStylePropertiesPanel;
	SectionPositioningPropertiesPanel sectionPositioningPropertiesPanel;

	/**
	 * All three tab panels are built before initUI runs, because initUI adds them to the tabbed
	 * pane and would otherwise add null components.
	 */
	WebFormSectionRulesPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
		setOpaque(false);

		sectionGeneralPropertiesPanel = 
				new SectionGeneralPropertiesPanel(webFormsTableFormatUI);
		sectionStylePropertiesPanel = 
				new SectionStylePropertiesPanel(webFormsTableFormatUI);
		sectionPositioningPropertiesPanel = 
				new SectionPositioningPropertiesPanel(webFormsTableFormatUI);

		initUI();
	}
	
	public void setWebFormOptions(WebFormOptions webFormOptions) {
		this.webFormOptions = webFormOptions;
	}

	void initUI() {
		// A 1x1 grid makes the single tabbed pane fill the whole panel.
		setLayout(new GridLayout(1, 1));

		jTabbedPane.add("General", sectionGeneralPropertiesPanel);
		jTabbedPane.add("Styles", sectionStylePropertiesPanel);
		jTabbedPane.add("Positioning", sectionPositioningPropertiesPanel);
		add(jTabbedPane);
	}

	public void setDataField0(DataField fldset) {
		// Any non-null field passed here must be a UIFieldGroupBase, or the cast throws
		// ClassCastException.
		uiDataSection = (UIFieldGroupBase) fldset;
		if (uiDataSection != null) {
			sectionGeneralPropertiesPanel.setValues(uiDataSection, 
					webFormOptions.getHTMLImageManager().getImageNames());
			sectionStylePropertiesPanel.setValues(
					webFormOptions.getHTMLStyleManager().getStyleNames(),
					uiDataSection);
			sectionPositioningPropertiesPanel.setValues(uiDataSection);
		}
	}

	public DataField updateDataField0() {
		if (uiDataSection != null) {
			uiDataSection.setShowSectionHeader(
					sectionGeneralPropertiesPanel.isShowSectionHeader());
			uiDataSection.setSectionHeaderLabel(
					sectionGeneralPropertiesPanel.getSectionHeaderLabel());
			uiDataSection.setImageName(
					sectionGeneralPropertiesPanel.getImageName());
			uiDataSection.setSpecifiedCollapsibleOption(
					sectionGeneralPropertiesPanel.getCollapsibleOption());
			uiDataSection.setSpecifiedSectionInstanceSeparator(
					sectionGeneralPropertiesPanel.geSectionInstanceSeparator());

			uiDataSection.setSpecifiedBackgroundStyle(
					sectionStylePropertiesPanel.getBackgroundStyle());
			uiDataSection.setSpecifiedLabelStyle(
					sectionStylePropertiesPanel.getLabelStyle());

			// Positioning values are written only when that tab validates. Otherwise indent,
			// layout and column widths keep their previous values, while the general and style
			// values above are still saved.
			if (sectionPositioningPropertiesPanel.checkValid()) {

				uiDataSection.setSpecifiedIndentSubFields(
						sectionPositioningPropertiesPanel.
									getSpecifiedIndentSubFields());
				boolean customSectionLayout = 
						sectionPositioningPropertiesPanel.isCustomSectionLayout();
				uiDataSection.setCustomSectionLayout(customSectionLayout);

				// The column count is stored only for a custom layout; when the layout is not
				// custom, the previously specified count is left unchanged.
				if (customSectionLayout) {
					uiDataSection.setSpecifiedNoOfSectionColumns(
							sectionPositioningPropertiesPanel.getNoOfColumns());
				}

				uiDataSection.setCustomLayoutStyle(
						sectionPositioningPropertiesPanel.getCustomLayoutStyle());

				uiDataSection.getColumnInfo().setColumnWidths(
						sectionPositioningPropertiesPanel.getColumnWidths());
			}
		}
		return uiDataSection;
	}
}
