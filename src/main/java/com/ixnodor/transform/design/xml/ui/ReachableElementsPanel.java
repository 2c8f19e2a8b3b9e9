/*
 * Lets the user pick optional header and trailer elements from a set of reachable schema elements,
 * with one combo box each. Each combo box is enabled only while its checkbox is checked. The
 * constructor builds the widgets with both checkboxes cleared. setReachableElements fills both
 * combo boxes and then applies defaults from a DTDOptions. The choices are read back through the
 * getters; save stores nothing.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class ReachableElementsPanel extends BannerDialogPanel {
	JCheckBox headerCheckBox = new JCheckBox( "Header" );
	JCheckBox trailerCheckBox = new JCheckBox( "Trailer" );
	DefaultComboBoxModel headerElementsComboBoxModel = null;
	JComboBox headerElementsComboBox = new JComboBox();
	DefaultComboBoxModel trailerElementsComboBoxModel = null;
	JComboBox trailerElementsComboBox = new JComboBox();

	public ReachableElementsPanel() {
		init();
	}

	/**
	 * resetHeaderTrailer runs before initHooks, so clearing the checkboxes fires no listener;
	 * updateState is called at the end to disable both combo boxes to match.
	 */
	public void init() {
		double tableLayoutInfo[][] = {{12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12}, {12, TableLayout.PREFERRED, 50, TableLayout.PREFERRED, 12}};
		TableLayout tableLayout = new TableLayout( tableLayoutInfo );
		this.setLayout( tableLayout );

		double tableLayoutInfo1[][] = {
			{12, 20, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
			{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}};

		JPanel elementsPanel = new JPanel();
		TableLayout tableLayout1 = new TableLayout( tableLayoutInfo1 );
		elementsPanel.setLayout( tableLayout1 );
		this.add( elementsPanel, "3,3,3,3" );
		elementsPanel.add( headerCheckBox, "1,1,5,1" );
		elementsPanel.add( headerElementsComboBox, "3,3,5,3" );
		elementsPanel.add( trailerCheckBox, "1,5,5,5" );
		elementsPanel.add( trailerElementsComboBox, "3,7,5,7" );

		resetHeaderTrailer();

		TitledBorder border = new TitledBorder( "Header/Trailer Elements" );
		elementsPanel.setBorder( border );
		this.setBanner( ImageUtils.getImage( "/images/xml.gif", this ), "Header & Trailer", "Select Header/Trailer elements for the specified schema. The Header and Trailer elements and its children should not be repeating." );
		initHooks();
		updateState();
	}

	/**
	 * Reads both checkboxes every time, so one method serves both listeners and the initial sync.
	 */
	void updateState() {
		if ( headerCheckBox.isSelected() ) {
			headerElementsComboBox.setEnabled( true );
		}
		else {
			headerElementsComboBox.setEnabled( false );
		}

		if ( trailerCheckBox.isSelected() ) {
			trailerElementsComboBox.setEnabled( true );
		}
		else {
			trailerElementsComboBox.setEnabled( false );
		}
	}

	void initHooks() {
		headerCheckBox.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent ae ) {
				updateState();
			}
		} );
		trailerCheckBox.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent ae ) {
				updateState();
			}
		} );
	}

	/**
	 * Each combo box gets its own model so their selections stay independent. A
	 * DefaultComboBoxModel built from a non-empty array selects its first item, so each box shows
	 * the first element until defaults change it. An empty collection leaves nothing selected.
	 */
	public void setReachableElements( Collection reachableElements, DTDOptions options ) {
		headerElementsComboBoxModel = new DefaultComboBoxModel( reachableElements.toArray() );
		trailerElementsComboBoxModel = new DefaultComboBoxModel( reachableElements.toArray() );
		headerElementsComboBox.setModel( headerElementsComboBoxModel );
		trailerElementsComboBox.setModel( trailerElementsComboBoxModel );

		setDefaultValues( options );
	}

	/**
	 * Checking a box fires its listener, which enables the matching combo box. For a non-editable
	 * combo box, setSelectedItem keeps the current selection when the element is not among its
	 * items (matched by equals). A null element clears the checkbox and leaves the combo box as it
	 * was.
	 */
	public void setDefaultValues( DTDOptions dtdOptions ) {
		headerCheckBox.setSelected( dtdOptions.getHeaderElement() != null );
		if ( dtdOptions.getHeaderElement() != null )
			headerElementsComboBox.setSelectedItem( dtdOptions.getHeaderElement() );
		if ( dtdOptions.getTrailerElement() != null )
			trailerElementsComboBox.setSelectedItem( dtdOptions.getTrailerElement() );
		trailerCheckBox.setSelected( dtdOptions.getTrailerElement() != null );
	}

	public boolean checkValid() {
		return true;
	}

	public boolean save() {
		return true;
	}

	public boolean isHeaderSelected() {
		return headerCheckBox.isSelected();
	}

	/**
	 * The items must be NameInfo objects or this cast fails. The value is returned whatever the
	 * checkbox state, and is null when the model is empty.
	 */
	public NameInfo getSelectedHeaderElement() {
		return ( NameInfo )headerElementsComboBox.getSelectedItem();
	}

	public NameInfo getSelectedTrailerElement() {
		return ( NameInfo )trailerElementsComboBox.getSelectedItem();

	}

	public boolean isTrailerSelected() {
		return trailerCheckBox.isSelected();
	}

	/**
	 * Once hooks are attached, clearing a checked box fires updateState and disables its combo
	 * box; the combo selections themselves are kept.
	 */
	public void resetHeaderTrailer() {
		headerCheckBox.setSelected( false );
		trailerCheckBox.setSelected( false );
	}

	public String getDisplayName() {
		return "Header & Trailer";
	}
}
