/*
 * Collects the element names for laying out a message as XML: a root element name, plus either a
 * single record or a header, record and trailer layout. The constructor builds the widgets with
 * default names and then attaches item listeners that enable or disable dependent fields.
 * setDefaultValues later loads names and choices from a DTDOptions, and those listeners run as its
 * selections change. checkValid rejects incomplete input by throwing, and the getters return the
 * trimmed names as NameInfo values.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.MessageModeProperties;
import com.ixnodor.transform.design.xml.ModeProperties;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class MessageModePanel extends BannerDialogPanel {

	JLabel rootElementNameLabel = new JLabel( "Root Element Name" );
	JTextField rootElementNameTextField = new JTextField( 20 );

	JCheckBox headerCheckBox = new JCheckBox( "Header" );
	JLabel headerElementNameLabel = new JLabel( "     Header Element Name" );
	JTextField headerElementNameTextField = new JTextField( 20 );

	JCheckBox trailerCheckBox = new JCheckBox( "Trailer" );
	JLabel trailerElementNameLabel = new JLabel( "     Trailer Element Name" );
	JTextField trailerElementNameTextField = new JTextField( 20 );
	/**
	 * Enabled only while the header, record and trailer radio button is selected.
	 */
	JTextField recordElementNameTextField = new JTextField( 20 );
	JRadioButton messageComprisesHeaderRadioButton = new JRadioButton( "Message comprises header, record and trailer" );
	JRadioButton messageRepresentsRecordRadioButton = new JRadioButton( "Message represents record (no header and trailer)" );
	/**
	 * Both radio buttons join this group in init, so exactly one of them is selected from then on.
	 */
	ButtonGroup messageModeButtonGroup = new ButtonGroup();
	JLabel messageModeLabel1 = new JLabel( "Record Element Name" );

	public MessageModePanel() {
		init();
	}

	void init() {
		// Components are placed only at odd indices; the even entries are fixed gaps. Columns 1
		// and 2 are 10 wide each, so an item starting at column 3 sits 20 units right of one
		// starting at column 1. This nests the record, header and trailer options under the radio
		// buttons.
		double messageModePropertiesPanelLayoutInfo[][] = {
			{ 12, 10, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
			{ 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}};
		TableLayout tableLayout = new TableLayout( messageModePropertiesPanelLayoutInfo );
		this.setLayout( tableLayout );

		add( rootElementNameLabel, "1,1,3,1" );
		add( rootElementNameTextField, "5,1" );
		rootElementNameTextField.setText( "Message" );
		this.add( new SimpleLine( UIManager.getColor( "Line.color" ) ), "1,3,7,3" );

		add( messageRepresentsRecordRadioButton, "1,5,7,5" );
		add( messageComprisesHeaderRadioButton, "1,7,5,7" );

		add( messageModeLabel1, "3,9" );
		recordElementNameTextField.setText( "FileRecord" );
		add( recordElementNameTextField, "5,9" );

		messageModeButtonGroup.add( messageRepresentsRecordRadioButton );
		messageModeButtonGroup.add( messageComprisesHeaderRadioButton );

		add( headerCheckBox, "3,11,7,11" );

		add( headerElementNameLabel, "3,13,3,13" );
		add( headerElementNameTextField, "5,13,7,13" );

		add( trailerCheckBox, "3,15,7,15" );
		add( trailerElementNameLabel, "3,17,3,17" );
		add( trailerElementNameTextField, "5,17,7,17" );

		// The header and trailer name fields start disabled because their checkboxes start
		// unchecked, and no listener is attached yet to sync them.
		headerElementNameTextField.setEnabled( false );
		trailerElementNameTextField.setEnabled( false );

		// This is set before initHooks, so no listener fires. The record field and both checkboxes
		// keep their default enabled state, which matches this choice.
		messageComprisesHeaderRadioButton.setSelected( true );
		headerElementNameTextField.setText( "FileHeader" );
		trailerElementNameTextField.setText( "FileTrailer" );

		setBanner( ImageUtils.getImage( "/images/xml.gif", this ), "Message Mode", "Select or accept root element" );
		// Hooks are attached last, so none of the defaults above trigger them; every later change
		// does.
		initHooks();
	}

	void initHooks() {
		headerCheckBox.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent ae ) {
				if ( headerCheckBox.isSelected() ) {
					headerElementNameTextField.setEnabled( true );
				}
				else {
					headerElementNameTextField.setEnabled( false );
				}
			}
		} );

		trailerCheckBox.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent ae ) {
				if ( trailerCheckBox.isSelected() ) {
					trailerElementNameTextField.setEnabled( true );
				}
				else {
					trailerElementNameTextField.setEnabled( false );
				}
			}
		} );
		// Only this radio button has a listener. Because the two buttons share a group, selecting
		// the record-only button deselects this one and fires this listener too.
		messageComprisesHeaderRadioButton.addItemListener( new ItemListener() {
			public void itemStateChanged( ItemEvent ae ) {
				if ( messageComprisesHeaderRadioButton.isSelected() ) {
					recordElementNameTextField.setEnabled( true );
					trailerCheckBox.setEnabled( true );
					headerCheckBox.setEnabled( true );
				}
				else {
					recordElementNameTextField.setEnabled( false );
					trailerCheckBox.setEnabled( false );
					headerCheckBox.setEnabled( false );
				}
			}
		} );

	}


	/**
	 * Reports a problem by throwing IllegalStateException with a message and otherwise returns
	 * true. The root name is always required. The record name is required only in header, record
	 * and trailer mode, and the header and trailer names only when their checkbox is also checked.
	 * For example, that mode with Header checked and an empty header field throws "Header element
	 * not specified". The check compares raw text to the empty string without trimming.
	 */
	public boolean checkValid() {
		if ( rootElementNameTextField.getText().equals( "" ) ) {
			throw new IllegalStateException( "Root element not specified" );
		}
		if ( messageComprisesHeaderRadioButton.isSelected() ) {
			if ( recordElementNameTextField.getText().equals( "" ) ) {
				throw new IllegalStateException( "Record element not specified" );
			}
			if ( headerCheckBox.isSelected() ) {
				if ( headerElementNameTextField.getText().equals( "" ) ) {
					throw new IllegalStateException( "Header element not specified" );
				}
			}
			if ( trailerCheckBox.isSelected() ) {
				if ( trailerElementNameTextField.getText().equals( "" ) ) {
					throw new IllegalStateException( "Trailer element not specified" );
				}
			}
		}
		return true;
	}

	/**
	 * Stores nothing; callers read the entered values through the getters below.
	 */
	public boolean save() {
		return true;
	}

	/**
	 * Whitespace is trimmed before conversion, so " Message " becomes "Message".
	 */
	public NameInfo getRootElementName() {
		return NameInfo.valueOf( rootElementNameTextField.getText().trim() );
	}

	/**
	 * Reports the checkbox state even in record-only mode, where the checkbox is disabled but may
	 * still be checked.
	 */
	public boolean isHeaderSelected() {
		return headerCheckBox.isSelected();
	}

	public boolean isTrailerSelected() {
		return trailerCheckBox.isSelected();
	}

	public NameInfo getHeaderElementName() {
		return NameInfo.valueOf( headerElementNameTextField.getText().trim() );
	}

	public NameInfo getTrailerElementName() {
		return NameInfo.valueOf( trailerElementNameTextField.getText().trim() );
	}

	public NameInfo getRecordElementName() {
		return NameInfo.valueOf( recordElementNameTextField.getText().trim() );
	}

	public boolean isMessageRepresentsRecord() {
		return messageRepresentsRecordRadioButton.isSelected();
	}

	public String getDisplayName() {
		return "Message Mode Tags";
	}

	/**
	 * The radio choice is touched only when the mode properties are MessageModeProperties. Passing
	 * false leaves the current radio in place, because a grouped button cannot be deselected on
	 * its own. The checkboxes are set after the text fields, and their listeners then enable or
	 * disable the matching fields.
	 */
	public void setDefaultValues( DTDOptions dtdOptions ) {
		rootElementNameTextField.setText( NameInfo.toString( dtdOptions.getRootElement() ) );
		ModeProperties props = dtdOptions.getModeProperties();
		if ( props instanceof MessageModeProperties ) {
			MessageModeProperties messageModeProps = (MessageModeProperties)props;
			messageRepresentsRecordRadioButton.setSelected( messageModeProps.isMessageRepresentsRecord() );
		}
		trailerElementNameTextField.setText( NameInfo.toString( dtdOptions.getTrailerElement() ) );
		headerElementNameTextField.setText( NameInfo.toString( dtdOptions.getHeaderElement() ) );
		recordElementNameTextField.setText( NameInfo.toString( dtdOptions.getRecordElement() ) );
		headerCheckBox.setSelected( dtdOptions.getHeaderElement() != null );
		trailerCheckBox.setSelected( dtdOptions.getTrailerElement() != null );
	}
}
