/*
 * Collects JDBC connection settings for a named data source and opens a connection from them.
 * setConnectionInfo fills the combo from a ConnectionInfoList, and each combo selection copies the
 * form fields back into the previously selected ConnectionInfo before loading the newly selected
 * one. The loaded entry stays in currentInfo, which updateConnectionInfo, save and getConnection
 * all read. Extra driver properties are kept in otherProperties and shown read-only as one
 * "key=value;key=value" string.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.PropertiesEditor;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.sql.connection.ConnectionInfo;
import com.ixnodor.transform.util.sql.connection.ConnectionInfoList;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ConnectionInfoPanel extends DialogPanel {

	JComboBox databaseCombo = new JComboBox();
	JTextField driverClassTextField = new JTextField(23);
	JTextField connectionURLTextField = new JTextField(23);
	JTextField userNameTextField = new JTextField(23);
	JPasswordField passwordTextField = new JPasswordField(23);
	JTextField propertiesTextField = new JTextField(23);
	JButton otherPropsButton = new JButton( "..." );
	JButton testConnectionButton = new JButton("Test Connection");

	/**
	 * Set by setConnectionInfo; populateCombo and populateConnectionInfo read it without a null
	 * check, so it must be set before the combo fires.
	 */
	ConnectionInfoList infoList = null;
	/**
	 * The entry whose values are in the fields; null until a selection finds a matching
	 * ConnectionInfo.
	 */
	ConnectionInfo currentInfo = null;
	Map otherProperties = new SequencedHashMap();

	public ConnectionInfoPanel(){
		init();
	}

	public void init(){
		int VG = 5;
		double [][] tableLayoutInfo = {{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 12 },
									   {12, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 
									    VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 12}
                                      };
		databaseCombo.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Order matters: the edits still belong to the previous entry, so they are saved
				// before the fields are overwritten with the new selection.
				updateConnectionInfo();
				populateConnectionInfo();
			}
		});

		TableLayout tableLayout = new TableLayout( tableLayoutInfo );
		setLayout( tableLayout );
		add( new JLabel( "Data Source" ), "1, ,1" );
		add( databaseCombo, "3, 1" );
		add( new JLabel( "Driver Class" ), "1, ,3" );
		add( driverClassTextField, "3, 3" );
		add( new JLabel( "Connection URL" ), "1, 5" );
		add( connectionURLTextField, "3, 5" );
		add( new JLabel( "Username" ), "1, 7" );
		add( userNameTextField, "3, 7" );
		add( new JLabel( "Password" ), "1, 9" );
		add( passwordTextField, "3, 9" );
		add( new JLabel( "Custom Properties" ), "1, 11" );
		add( propertiesTextField, "3, 11" );
		add( otherPropsButton, "5, 11" );	
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		buttonPanel.add(testConnectionButton);

		otherPropsButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The field is refreshed from otherProperties only when the dialog returns a
				// non-null map.
				Map props = PropertiesEditor.showPropertiesDialog(ConnectionInfoPanel.this, otherProperties );
				if (props != null) {
					setPropsField();
				}
			}
		});
		// Disabled so the summary can only be changed through the "..." dialog.
		propertiesTextField.setEnabled( false );
	}

	Connection getConnection() throws Exception{
		String driverClass = driverClassTextField.getText();
		String connectionStr = connectionURLTextField.getText();
		Properties props = new Properties();
		// With a loaded entry its driver properties are the base; otherwise only user and password
		// are passed.
		if(currentInfo != null){
			props = currentInfo.getDriverProperties();
		}else{
			props = new Properties();
		}
		String dbuserName = userNameTextField.getText();
		String dbpassword = passwordTextField.getText();
		props.put("user", dbuserName);
		props.put("password", dbpassword);

		// Loads the driver class by name so it can register with DriverManager before the URL is
		// resolved.
		Class.forName(driverClass);
		Connection con = DriverManager.getConnection(connectionStr, props);		
		return con;
	}

	public void setConnectionInfo(ConnectionInfoList infoList, String dataSource){
		this.infoList = infoList;
		populateCombo(dataSource);
	}

	public ConnectionInfo getConnectionInfo(){
		return currentInfo;
	}

	public String getDisplayName(){
		return "Connection Information";
	}

	void saveConnectionInfo(){
		updateConnectionInfo();
	}

	void updateConnectionInfo(){
		if(currentInfo != null){
			currentInfo.setDriver(driverClassTextField.getText());
			currentInfo.setURL(connectionURLTextField.getText());
			currentInfo.setUserName(userNameTextField.getText());
			currentInfo.setPassword(passwordTextField.getText());
			currentInfo.setOtherProperties(otherProperties);
		}
	}

	void setPropsField(){
		StringBuffer text = new StringBuffer();
		// Joins entries in the map's iteration order; for a=1 and b=2 the text is "a=1;b=2", and
		// an empty map gives "".
		for (Iterator it=otherProperties.entrySet().iterator();it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			if (text.length() > 0) {
				text.append(";");
			}
			text.append(entry.getKey());
			text.append("=");
			text.append(entry.getValue());
		}//for
		propertiesTextField.setText( text.toString() );
		// Puts the caret at position 0 with nothing selected.
		propertiesTextField.select( 0, 0 );
	}

	void populateCombo(String selectDataSource){
		String defaultDataSourceName = infoList.getDefaultConnectionName();
		String [] names = infoList.getConnectionNames();
		String defaultName = infoList.getDefaultConnectionName();
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for(int i = 0; i<names.length; i++){
			model.addElement(names[i]);
		}

		databaseCombo.setModel(model);
		// A null or blank name such as "  " falls back to the list's default connection name; if
		// that is also null, no item is selected.
		if(selectDataSource == null || selectDataSource.trim().length() == 0){
			selectDataSource = defaultDataSourceName;
		}
		if(selectDataSource != null){
			// Selecting the item fires the combo's action listener, which fills the fields for it.
			databaseCombo.setSelectedItem(selectDataSource);
		}
	}

	void populateConnectionInfo(){
		String currentConnectionName = (String)databaseCombo.getSelectedItem();
		if(currentConnectionName != null){
			ConnectionInfo info = infoList.getConnectionInfo(currentConnectionName);
			populateConnectionInfo(info);
			// Records the chosen name as the list's default, so a later populateCombo with no name
			// reselects it.
			infoList.setDefaultConnectionName(currentConnectionName);
		}
	}

	public void populateConnectionInfo(ConnectionInfo info){
		// A null entry leaves both the fields and currentInfo as they were.
		if(info != null){
			currentInfo = info;
			driverClassTextField.setText(info.getDriver());
			connectionURLTextField.setText(info.getURL());
			userNameTextField.setText(info.getUserName());
			passwordTextField.setText(info.getPassword());
			otherProperties = info.getOtherProperties();
			setPropsField();
		}
	}

	public boolean checkValid(){
		// Only the driver class and URL must be non-blank; the user name and password may be
		// empty.
		if(isEmptyString(driverClassTextField.getText())
			|| isEmptyString(connectionURLTextField.getText())){
			return false;
		}
		return true;
	}

	public boolean save(){
		updateConnectionInfo();
		// Returns false only when no entry has been loaded, since there is nothing to write the
		// fields into.
		if ( currentInfo != null ) {
				return true;
		}
		return false;
	}

	boolean isEmptyString(String str){
		if(str == null || str.trim().length() == 0){
			return true;
		}else{
		 return false;
		}
	}
}
