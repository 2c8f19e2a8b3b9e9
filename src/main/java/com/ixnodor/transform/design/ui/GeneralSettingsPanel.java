/*
 * Edits the application-wide GeneralSettings in a settings dialog: the default project location,
 * whether the last file is reopened on startup, and which help system is preferred.
 * init(Configuration) loads the fields from a settings object, and save writes them back; save
 * also applies the help choice to HelpManager at once. checkValid always accepts, and the browse
 * button opens a directory chooser whose choice replaces the location text.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.GeneralSettings;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.config.ConfigurationPanel;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The general settings panel having general settings of the application.
 */
public class GeneralSettingsPanel extends BannerDialogPanel implements ConfigurationPanel {

	JTextField defaultLocation = new JTextField( 25 );
	JCheckBox openRecentFileCheckBox = new JCheckBox( "Reopen last file on startup" );
	
	/**
	 * Only these two values can be chosen; a stored preference that is not in the list leaves the
	 * combo's current selection unchanged when loaded.
	 */
	JComboBox helpPreference = new JComboBox( new Object[]{"chm", "web"} );
	
	GeneralSettings generalSettings;

	public GeneralSettingsPanel() {
		setBanner( null, "General Settings", "Specify application-wide behavior, location etc. in this pane" );
		setHelpId("General");
		init();
	}

	/**
	 * @see com.ixnodor.transform.swing.config.ConfigurationPanel#getDisplayName()
	 */
	public String getDisplayName() {
		return "General";
	}

	private void init() {
		this.setLayout( new MigLayout() );
		addSeparator( this, "General" );
		add( new JLabel( "Default Location" ), "" );
		add( this.defaultLocation, "growx" );
		JButton browseButton = new JButton( "..." );
		browseButton.addActionListener(
			new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					// A cancelled dialog returns null and leaves the text as it was.
					String filePath = getFilePath( defaultLocation.getText() );
					if( filePath != null )
						defaultLocation.setText( filePath );
				} }
		);
		add( browseButton, "wrap" );
		add( openRecentFileCheckBox, "wrap, span" );
		addSeparator(this, "Help System");
		add(new JLabel("Help System"), "");
		add(helpPreference, "growx");
		
	}
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.swing.config.ConfigurationPanel#init(com.ixnodor.transform.util.Configuration)
	 */
	public void init(Configuration config) {
		// The cast throws ClassCastException for any other Configuration type.
		setValues( (GeneralSettings) config );
		
	}

	
	public void stopEditing() {
		
	}

	/**
	 * Sets the general settings to edit.
	 * @param generalSettings the general settings of the application.
	 */
	public void setValues(GeneralSettings generalSettings) {
		this.generalSettings = generalSettings;
		this.defaultLocation.setText( generalSettings.getDefaultProjectLocation() );
		this.openRecentFileCheckBox.setSelected( generalSettings.isReopenLastFile() );
		this.helpPreference.setSelectedItem(generalSettings.getHelpPreference());
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.swing.config.ConfigurationPanel#save()
	 */
	public boolean save() {
		// Requires an earlier setValues or init, since generalSettings is null until then.
		generalSettings.setReopenLastFile( this.openRecentFileCheckBox.isSelected() );
		generalSettings.setDefaultProjectLocation(this.defaultLocation.getText());
		String helpPref = (String)this.helpPreference.getSelectedItem();
		generalSettings.setHelpPreference(helpPref);
		// The preference goes to HelpManager as well as being stored, so the chosen help system is
		// used in the running session.
		HelpManager.setHelpPreference(helpPref);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.swing.config.ConfigurationPanel#checkValid()
	 */
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
	String getFilePath( String path ) {   
		String title = "Select Default Project/Cartridge Location";
		FileSelector chooser = FileSelector.getFileSelector(JFileChooser.OPEN_DIALOG, title, new String[]{}, "");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// An empty or null path leaves the chooser at its default directory.
		if( StringUtils.isNotEmpty(path)) {
			chooser.setCurrentDirectory( new File(path) );
		}
		chooser.setMultiSelectionEnabled(false);
		int returnVal = chooser.showOpenDialog( this );
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Absolute path of the chosen directory; closing or cancelling the dialog falls
			// through to null.
			return chooser.getSelectedFile().getAbsolutePath();
		}
		return null;
	}


}
