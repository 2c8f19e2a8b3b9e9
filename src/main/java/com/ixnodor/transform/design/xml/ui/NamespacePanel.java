/*
 * Edits the schema location settings and a table of namespace and prefix entries held by an
 * XMLFieldsFormat. The constructor copies both locations into text fields. It also hands the
 * format's namespace list to a ModifiableListPanel through a ListTableModel whose three columns
 * read and write NamespaceInfo items. save writes the text fields back to the same format object
 * and then delegates to the table's own save.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NamespacePanel extends BannerDialogPanel {
	JLabel namespacesLabel = new JLabel( "Preferred Namespace Prefixes (for output)" );
	ModifiableListPanel namespacesListPanel;

	private JTextField schemaLocationField = new JTextField( 35 );
	private JTextField noNSschemaLocationField = new JTextField( 35 );

	/**
	 * This is the object that save writes to; the same object supplied the initial values.
	 */
	XMLFieldsFormat fieldsFormat;
	private boolean readOnly;

	public NamespacePanel( XMLFieldsFormat fieldsFormat ) {
		this.fieldsFormat = fieldsFormat;

		// The columns cast every entry to NamespaceInfo, so this list is expected to hold only
		// that type.
		List namespaces = fieldsFormat.getNamespaces();

		ListTableModel model = createNamespaceModel();
		model.setList( namespaces );
		namespacesListPanel = new ModifiableListPanel( model );
		schemaLocationField.setText( fieldsFormat.getSchemaLocation() );
		noNSschemaLocationField.setText( fieldsFormat.getNoNamespaceSchemaLocation() );

		// There is a single fill column. The last component row is FILL, so the namespace table
		// takes whatever height remains after the labels and text fields.
		double tableLayoutInfo[][] = {{0, TableLayout.FILL, 0}, {0, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 0}};
		setLayout( new TableLayout( tableLayoutInfo ) );
		add( new JLabel( "Schema Location" ), "1,1" );
		add( schemaLocationField, "1,3, l, c" );
		add( new JLabel( "No Namespace Schema Location" ), "1,5" );
		add( noNSschemaLocationField, "1,7, l, c" );
		add( namespacesLabel, "1,9" );
		add( namespacesListPanel, "1,11" );
		setBanner( ImageUtils.getImage( "/images/xml.gif", this ), "Schema/Namespace Info", "Enter the namespaces you have used and the prefix to use while writing the XML" );
		setBorder( new EmptyBorder( 20, 15, 20, 15 ) );
		namespacesListPanel.setPreferredSize( new Dimension( 300, 200 ) );
	}

	/**
	 * Each column casts the row object to NamespaceInfo and reads or writes one property. A row
	 * added through the table starts with namespace "New Namespace" and an empty prefix.
	 */
	ListTableModel createNamespaceModel() {
		ListTableModel listModel = new ListTableModel() {
			protected Object createNewItem() {
				return new NamespaceInfo( "New Namespace", "" );
			}
		};
		listModel.addColumn( new AbstractListTableColumn( "Namespace" ) {
			public Object getValue( Object fld ) {
				return ( (NamespaceInfo)fld ).getNamespace();
			}

			public void setValue( Object fld, Object value ) {
				( (NamespaceInfo)fld ).setNamespace( (String)value );
			}
		} );

		listModel.addColumn( new AbstractListTableColumn( "Prefix" ) {
			public Object getValue( Object fld ) {
				return ( (NamespaceInfo)fld ).getPrefix();
			}

			public void setValue( Object fld, Object value ) {
				( (NamespaceInfo)fld ).setPrefix( (String)value );
			}
		} );
		// This column is declared with Boolean values: getValue boxes the flag and setValue
		// unboxes the edited value back to a primitive.
		listModel.addColumn( new AbstractListTableColumn( "Specify At Root", Boolean.class ) {
			public Object getValue( Object fld ) {
				return ( (NamespaceInfo)fld ).isSpecifyAtRoot() ? Boolean.TRUE : Boolean.FALSE;
			}

			public void setValue( Object fld, Object value ) {
				( (NamespaceInfo)fld ).setSpecifyAtRoot( ( (Boolean)value ).booleanValue() );
			}
		} );

		return listModel;
	}

	/**
	 * The two locations are written before the table saves, so they are stored even when the
	 * table's save returns false; the return value is the table's result alone.
	 */
	public boolean save() {
		fieldsFormat.setNoNamespaceSchemaLocation( noNSschemaLocationField.getText() );
		fieldsFormat.setSchemaLocation( schemaLocationField.getText() );
		return namespacesListPanel.save();
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	/**
	 * Read-only mode is applied three ways: through the superclass, through a walk over this
	 * panel's components, and through the list panel's own mode.
	 */
	public void setReadOnly( boolean readOnly ) {
		super.setReadOnly( readOnly );
		this.readOnly = readOnly;
		SwingUtils.setReadOnly( this, readOnly );
		namespacesListPanel.setReadOnly( readOnly );
	}

	public String getDisplayName() {
		return "Namespaces";
	}
}
