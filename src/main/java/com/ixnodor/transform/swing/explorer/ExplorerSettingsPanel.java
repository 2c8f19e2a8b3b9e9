/*
 * Dialog panel for editing the explorer's filter: two mutually exclusive radio buttons pick the
 * accept-list or ignore-list mode, and each has a text field of extensions. setData loads the
 * widgets, save copies the widget state into plain fields, and the getters return those copies, so
 * they reflect only the last save. updateStates enables only the text field that belongs to the
 * selected radio.
 */
package com.ixnodor.transform.swing.explorer;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ExplorerSettingsPanel extends DialogPanel
{
	JRadioButton			jShowRadio	= new JRadioButton();

	JTextField				jShowText	= new JTextField(30);

	JRadioButton			jHideRadio	= new JRadioButton();

	JTextField				jHideText	= new JTextField(30);

	/**
	 * Snapshot fields written only by save; they stay null until save runs.
	 */
	String showText;

	String hideText;

	boolean showSelected;

	public ExplorerSettingsPanel()
	{
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Both radios are set explicitly and updateStates is called directly, because no item event
	 * fires when the selection does not change.
	 */
	void setData(String showText, String hideText, boolean showSelected)
	{
		jShowText.setText(showText);
		jHideText.setText(hideText);
		jShowRadio.setSelected(showSelected);
		jHideRadio.setSelected(!showSelected);
		updateStates();
	}

	void jbInit() throws Exception
	{
		// Columns are a 12 margin, a 15 indent, a 10 gap, the preferred width, 10, preferred, 10
		// and a 12 margin; rows alternate radio and field, with a 20 gap between the two groups.
		double[][] tableLayoutInfo = { { 12, 15, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, 12 },
				{ 12, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, 12 } };
		TableLayout tableLayout = new TableLayout(tableLayoutInfo);
		this.setLayout(tableLayout);
		jShowRadio.setText("Show files with extension");
		jShowRadio.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				jShowRadio_itemStateChanged(e);
			}
		});
		jHideRadio.setText("Hide files with extension");
		jHideRadio.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				jHideRadio_itemStateChanged(e);
			}
		});
		// The group makes selecting one radio deselect the other, which fires item events on both,
		// so updateStates runs for each.
		ButtonGroup group = new ButtonGroup();
		group.add(jShowRadio);
		group.add(jHideRadio);
		// Each radio spans columns 1 to 5, and its field sits in column 3, indented 25 pixels
		// under it by the 15 and 10 columns.
		add(jShowRadio, "1,1,5,1");
		add(jShowText, "3,3");
		add(jHideRadio, "1,5,5,5");
		add(jHideText, "3,7");
	}

	/**
	 * Always returns true; copies the two texts and whether show mode is selected.
	 */
	public boolean save()
	{
		showText = jShowText.getText();
		hideText = jHideText.getText();
		showSelected = jShowRadio.isSelected();
		return true;
	}

	/**
	 * Accepts every input.
	 */
	public boolean checkValid() throws IllegalStateException
	{

		return true;
	}

	void jHideRadio_itemStateChanged(ItemEvent e)
	{
		updateStates();
	}

	void jShowRadio_itemStateChanged(ItemEvent e)
	{
		updateStates();
	}

	void updateStates()
	{
		if (jHideRadio.isSelected())
		{
			jHideText.setEnabled(true);
		}
		else
		{
			jHideText.setEnabled(false);
		}
		if (jShowRadio.isSelected())
		{
			jShowText.setEnabled(true);
		}
		else
		{
			jShowText.setEnabled(false);
		}

	}
	
	String getAcceptedExtensions()
	{
		return showText;
	}
	
	String getIgnoredExtensions()
	{
		return hideText;
	}
	
	boolean isAcceptListEnabled()
	{
		return showSelected;
	}
}
