/*
 * Lets the user choose between multiple-record and single-record mode and, in multiple-record
 * mode, whether each record or the whole input/output is one message. The two choices are two
 * separate button groups. An item listener on the multiple-records button enables the two message
 * radios only while that button is selected. isRecordGroup reports true only for multiple-record
 * mode with the whole-input option chosen.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class MessageOptionsPanel extends JPanel{

	JRadioButton batchModeRadioButton = new JRadioButton("Multiple Records Mode",true);
	JRadioButton singleRecordModeRadioButton = new JRadioButton("Single Record Mode");
	JRadioButton recordIsMessageRadio = new JRadioButton("Treat each record as a separate message (batched)", true);
	JRadioButton fileIsMessageRadio = new JRadioButton("Treat entire input/output as a single message");

	public MessageOptionsPanel(){
		init();
		// Hooks are installed after the initial selection already exists, so the message radios
		// start enabled without any event.
		initHooks();
	
		setPreferredSize(new Dimension(425,200));
		// Selecting this clears the record-per-message radio, which was created selected, because
		// both share a button group.
		fileIsMessageRadio.setSelected(true);
	}

	public void init(){
		double[][] tableLayoutInfoMessaeOptionPanel = {{12, 10, 10, TableLayout.FILL, 10},
			{8,TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10,TableLayout.PREFERRED, 10,TableLayout.PREFERRED, 8}};

		ButtonGroup messageButtonGroup = new ButtonGroup();
		setLayout(new TableLayout(tableLayoutInfoMessaeOptionPanel));
		add(batchModeRadioButton, "1,1,3,1");
		
		add(recordIsMessageRadio,"3,3");
		add(fileIsMessageRadio,"3,5");
		add(singleRecordModeRadioButton, "1,7,3,7");
		messageButtonGroup.add(recordIsMessageRadio);
		messageButtonGroup.add(fileIsMessageRadio);
		ButtonGroup messageModeButtonGroup = new ButtonGroup();
		messageModeButtonGroup.add(batchModeRadioButton);
		messageModeButtonGroup.add(singleRecordModeRadioButton);
	}
	public boolean isRecordGroup(){
		if(batchModeRadioButton.isSelected()){
			if(fileIsMessageRadio.isSelected())
				return true;
		}
		return false;
	}
	
	public boolean isBatchMode(){
		return batchModeRadioButton.isSelected();
	}
	/**
	 * In both setters the setSelected(false) call leaves a grouped button unchanged, so the switch
	 * comes from selecting the opposite radio.
	 */
	public void setRecordGroup(boolean recordGroup){
		fileIsMessageRadio.setSelected(recordGroup);
		recordIsMessageRadio.setSelected(!recordGroup);
	}
	
	public void setBatchMode(boolean batchMode){
		batchModeRadioButton.setSelected(batchMode);
		singleRecordModeRadioButton.setSelected(!batchMode);
	}

	/**
	 * Unlocking re-enables the message radios even in single-record mode; the public no-argument
	 * overload instead derives their state from the current mode.
	 */
	public void setReadOnly(boolean readOnly){
		batchModeRadioButton.setEnabled(!readOnly);
		singleRecordModeRadioButton.setEnabled(!readOnly);
		enableDisableBatchModeOptions(!readOnly);
	}
	
	private void initHooks(){
		batchModeRadioButton.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e){
				if(e.getStateChange()==ItemEvent.SELECTED){
					enableDisableBatchModeOptions(true);
				}else{
					enableDisableBatchModeOptions(false);
				}
			}
		});
	}
	
	public void enableDisableBatchModeOptions(){
		enableDisableBatchModeOptions(!singleRecordModeRadioButton.isSelected());
	}
	private void enableDisableBatchModeOptions(boolean enable){
		fileIsMessageRadio.setEnabled(enable);
		recordIsMessageRadio.setEnabled(enable);	
	}
}
