/*
 * Shows a two-choice radio panel for picking batch or message mode, fills it from DTDOptions, and
 * exposes the choice through isBatchMode. The two buttons share one ButtonGroup, so selecting one
 * clears the other, and message mode starts selected. save and checkValid do no work, so a caller
 * reads the mode from isBatchMode rather than from a save step.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Select the mode of operation.
 * * Message Mode * Batch Mode
 */

public class SelectModesPanel extends BannerDialogPanel {
	JRadioButton batchModeRadioButton = new JRadioButton("Batch Mode");

	JRadioButton messageModeRadioButton = new JRadioButton("Message Mode");

	/**
	 * Holds both radio buttons so that at most one of them is selected at a time.
	 */
	ButtonGroup modesButtonGroup = new ButtonGroup();

	public SelectModesPanel() {
		init();
	} // constructor SelectModesPanel

	public void init() {
		double rowSize[][] = { { 12, TableLayout.PREFERRED, 10,
				TableLayout.FILL, 12 },
				{ 36, TableLayout.PREFERRED, 50, TableLayout.PREFERRED, 12 } };

		double columnSize[][] = { { 12, 10, 10, TableLayout.PREFERRED, 12 },
				{ 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 } };
		TableLayout tableLayout = new TableLayout(rowSize);
		setLayout(tableLayout);

		JPanel modeSelectionPanel = new JPanel();
		add(modeSelectionPanel, "1,3,3,3");
		TableLayout panelTableLayout = new TableLayout(columnSize);
		modeSelectionPanel.setLayout(panelTableLayout);
		modeSelectionPanel.add(batchModeRadioButton, "3,1");
		TitledBorder border = new TitledBorder("Batch/Message Mode");
		modeSelectionPanel.setBorder(border);

		modeSelectionPanel.add(messageModeRadioButton, "3,3");
		modesButtonGroup.add(batchModeRadioButton);
		modesButtonGroup.add(messageModeRadioButton);
		// Without this default neither button would be selected, and isBatchMode would report
		// false with no visible choice on screen.
		messageModeRadioButton.setSelected(true);
		setBanner(ImageUtils.getImage("/images/xml.gif", this),
				"Mode of Operation",
				"Select any one of the two modes. Batch mode allows you to send/receive multiple messages (records) in a single XML. In case of Message mode, each XML represents a message.");

	} // init

	/**
	 * True only when the batch button is selected; because the group allows a single selection,
	 * false means message mode.
	 */
	public boolean isBatchMode() {
		return batchModeRadioButton.isSelected();
	}

	/**
	 * Always valid.
	 * 
	 */
	public boolean checkValid() {
		return true;
	} // checkValid

	/**
	 * Success
	 * 
	 */
	public boolean save() {
		return true;
	} // save

	/**
	 * name to show
	 * 
	 */
	public String getDisplayName() {
		return "Mode of Operation";
	} // getDisplayName

	/**
	 * This method should set the panel's properties from the given option
	 */
	public void setDefaultValues(DTDOptions dtdOptions) {
		// Both buttons are set from the same flag, so an option value of true selects batch and
		// false selects message.
		batchModeRadioButton.setSelected(dtdOptions.isBatchMode());
		messageModeRadioButton.setSelected(!dtdOptions.isBatchMode());
	} // setDefaultValues
} // class SelectModesPanel
