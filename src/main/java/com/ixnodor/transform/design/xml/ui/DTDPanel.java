/*
 * Wizard page for choosing where the XML schema comes from: a DTD file, a W3C XSD file, or a
 * synthesized DTD, picked through three radio buttons in one ButtonGroup. init builds the layout
 * and wires the listeners through initHooks. setAllowChanges reads the feature flags, and
 * enableDisableOptions then keeps each name field and "..." button enabled only while its option
 * is selected and the features permit it. setDefaultValues loads the names, the selection and a
 * starting path from DTDOptions, and checkValid rejects a missing or nonexistent file.
 * currentDirectory is shared by setDefaultValues, the two chooser buttons and getFilePath, so each
 * file dialog opens near the last path used.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.XMLFeature;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DTDPanel extends BannerDialogPanel {
	JRadioButton useSpecifiedDTDRadioButton = new JRadioButton("Use the specified DTD");
	JRadioButton useSpecifiedXSDRadioButton = new JRadioButton("Use the specified W3C XSD");
	JRadioButton synthesizeDTDRadioButton = new JRadioButton("Synthesize DTD");
	JLabel dtdNameLabel = new JLabel("DTD File Name");
	JTextField dtdNameTextField = new JTextField(25);
	JLabel xsdNameLabel = new JLabel("XSD File Name");
	JTextField xsdNameTextField = new JTextField(25);
	JButton xsdfileChooserButton = new JButton("...");
	ButtonGroup dtdOptionsButtonGroup = new ButtonGroup();
	JButton dtdFileChooserButton = new JButton("...");
	
	/**
	 * Holds a file path or a directory path, not always a directory; getFilePath uses the parent
	 * when the value is not a directory. While it is empty, the chooser keeps its own starting
	 * directory.
	 */
	String currentDirectory = "";
	
	/**
	 * Consulted only inside init, so setDtdSupported and setXsdSupported must be called before
	 * init to have any effect.
	 */
	private boolean dtdSupported = true;
	private boolean xsdSupported = true;
	private boolean allowChanges = true;
	private FeatureSet features;
	/**
	 * allowDTD and allowXSD start false, so until setAllowChanges runs, canChangeDTD and
	 * canChangeXSD return false and enableDisableOptions disables every name field and chooser
	 * button.
	 */
	private boolean allowDTD;
	private boolean allowXSD;
	private boolean synthDTD;

	public DTDPanel() {
		setPreferredSize(new Dimension(640, 450));		
	}
	
	/**
	 * Each radio button needs AllowSchemaChange plus its own import or synthesize feature. For
	 * example, with AllowSchemaChange present and IMPORT_XSD absent, the XSD radio button, field
	 * and button are all disabled.
	 */
	public void setAllowChanges(FeatureSet features) {
		this.features = features;
		allowChanges = features.contains(XMLFeature.AllowSchemaChange);
		allowDTD = features.contains(XMLFeature.IMPORT_DTD);
		allowXSD = features.contains(XMLFeature.IMPORT_XSD);
		synthDTD = features.contains(XMLFeature.SYNTHESIZE_DTD);
		
		useSpecifiedDTDRadioButton.setEnabled(allowChanges && allowDTD);
		useSpecifiedXSDRadioButton.setEnabled(allowChanges && allowXSD);
		synthesizeDTDRadioButton.setEnabled(allowChanges && synthDTD);

		dtdNameTextField.setEnabled(allowChanges && allowDTD);
		xsdNameTextField.setEnabled(allowChanges && allowXSD);
		xsdfileChooserButton.setEnabled(allowChanges && allowXSD);
		dtdFileChooserButton.setEnabled(allowChanges && allowDTD);
		enableDisableOptions();		
	}
	
	/**
	 * Not called by the constructor, so callers must invoke it once before the panel is shown.
	 */
	public void init() {
		double[][] tableLayoutInfo =
			{{12.0,TableLayout.FILL,12.0},
			{12.0,TableLayout.PREFERRED,10.0,TableLayout.PREFERRED,12.0}};
		TableLayout tableLayout = new TableLayout(tableLayoutInfo);
		this.setLayout(tableLayout);
		
		////// Create DTD Options Panel
		JPanel dtdOptionsPanel = new JPanel();
		double[][] p1 = 
			{{12.0,10.0,10.0,TableLayout.PREFERRED,10.0,TableLayout.PREFERRED,2.0,TableLayout.PREFERRED,12.0},
			{12.0,TableLayout.PREFERRED,10.0,TableLayout.PREFERRED,10.0,TableLayout.PREFERRED,10.0,TableLayout.PREFERRED,10.0,TableLayout.PREFERRED,10.0,TableLayout.PREFERRED,12.0}};
		
		TableLayout tableLayout1 = new TableLayout(p1);
		dtdOptionsPanel.setLayout(tableLayout1);

		// Add DTD option
		dtdOptionsPanel.add(useSpecifiedDTDRadioButton, "1,1,7,1");
		dtdOptionsPanel.add(dtdNameLabel, "3,3");
		dtdOptionsPanel.add(dtdNameTextField, "5,3");
		dtdOptionsPanel.add(dtdFileChooserButton, "7,3");
		dtdFileChooserButton.setPreferredSize(new Dimension(20, 20));
		// Only the radio button setting from this block lasts past the enableDisableOptions call
		// at the end of init. That call sets the field and button again from the selection and the
		// feature flags.
		if(!isDtdSupported()) {
			useSpecifiedDTDRadioButton.setEnabled(false);
			dtdNameTextField.setEnabled(false);
			dtdFileChooserButton.setEnabled(false);
		}

		// Add XSD option
		dtdOptionsPanel.add(useSpecifiedXSDRadioButton, "1,5,7,5");
		dtdOptionsPanel.add(xsdNameLabel, "3,7");
		dtdOptionsPanel.add(xsdNameTextField, "5,7");
		dtdOptionsPanel.add(xsdfileChooserButton, "7,7");
		if(!isXsdSupported()) {
			useSpecifiedXSDRadioButton.setEnabled(false);			
			xsdNameTextField.setEnabled(false);
			xsdfileChooserButton.setEnabled(false);		
		}
		xsdfileChooserButton.setPreferredSize(new Dimension(20, 20));

		// Add Synthesize Options
		dtdOptionsPanel.add(synthesizeDTDRadioButton, "1,9,7,9");


		////set border for options panel
		add(dtdOptionsPanel,"1,3");
		TitledBorder border = new TitledBorder("Schema Options");
		dtdOptionsPanel.setBorder(border);
		
		// The listeners are attached before the selection below, so the setSelected call already
		// fires an item event that runs enableDisableOptions.
		initHooks();
		
		useSpecifiedDTDRadioButton.setSelected(true);

		// The DTD button is added to the group while already selected and before the others, so it
		// stays the group's selection.
		dtdOptionsButtonGroup.add(useSpecifiedDTDRadioButton);
		dtdOptionsButtonGroup.add(useSpecifiedXSDRadioButton);
		dtdOptionsButtonGroup.add(synthesizeDTDRadioButton);
		
		setBanner(ImageUtils.getImage("/images/xml.gif", this),
			"Schema Option",
			"Specify a pre-defined schema (DTD or XSD) or choose 'Synthesize DTD' to let the Designer create one");
			
		enableDisableOptions();
	}

	public boolean isDtdSupported() {
		return dtdSupported;
	}

	public void setDtdSupported(boolean dtdSupported) {
		this.dtdSupported = dtdSupported;
	}

	public boolean isXsdSupported() {
		return xsdSupported;
	}

	public void setXsdSupported(boolean xsdSupported) {
		this.xsdSupported = xsdSupported;
	}
	
	/**
	 * There is no listener on the synthesize button. Selecting it makes the group deselect the DTD
	 * or XSD button, and the listener on that button refreshes the enabled states.
	 */
	void initHooks() {
		useSpecifiedDTDRadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ae) {
				enableDisableOptions();
			}
		});

		useSpecifiedXSDRadioButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ae) {
				enableDisableOptions();
			}
		});
		
		dtdFileChooserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String fileName = getFilePath("dtd");
				if ( fileName != null ) {
					// Stores the chosen file's own path. getFilePath later turns it into its
					// parent directory.
					currentDirectory = fileName;
					dtdNameTextField.setText(fileName);
				}
			}
		});

		xsdfileChooserButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String fileName = getFilePath("xsd");
				if ( fileName != null ) {
					currentDirectory = fileName;
					xsdNameTextField.setText(fileName);
				}
			}
		});
	}
	
	/**
	 * Example: with XSD selected and allowChanges and allowXSD both true, the XSD field and button
	 * are enabled while the DTD field and button are disabled.
	 */
	private void enableDisableOptions() {
		dtdNameTextField.setEnabled(useSpecifiedDTDRadioButton.isSelected() && canChangeDTD());
		dtdFileChooserButton.setEnabled(useSpecifiedDTDRadioButton.isSelected() && canChangeDTD());
		xsdNameTextField.setEnabled(useSpecifiedXSDRadioButton.isSelected() && canChangeXSD());
		xsdfileChooserButton.setEnabled(useSpecifiedXSDRadioButton.isSelected()  && canChangeXSD());   
	}
	
	private boolean canChangeXSD() {
		if(allowChanges && allowXSD) return true;
		return false;
	}

	private boolean canChangeDTD() {
		if (allowChanges && allowDTD) return true;
		return false;		
	}
	
	/**
	 * Reports a failure by throwing IllegalStateException with a user-facing message, not by
	 * returning false. Only the selected option is checked; synthesizing needs no input. The empty
	 * test uses the raw text, but the existence test uses the trimmed text.
	 */
	public boolean checkValid() {
		if(useSpecifiedDTDRadioButton.isSelected()) {
			String dtdName = dtdNameTextField.getText();
			if ( (dtdName == null) || (dtdName.equals("")) ) {
				throw new IllegalStateException("Please specify DTD Name.");
			}
			if (!new File(dtdName.trim()).exists()) {
				throw new IllegalStateException("DTD file specified does not exist.");
			}
		}
		if(useSpecifiedXSDRadioButton.isSelected()) {
			String xsdName = xsdNameTextField.getText();
			if ( (xsdName == null) || (xsdName.equals("")) ) {
				throw new IllegalStateException("Please specify XSD file name.");
			}
			if (!new File(xsdName.trim()).exists()) {
				throw new IllegalStateException("XSD file specified does not exist.");
			}
		}
		return true;
	}

	/**
	 * Writes nothing; callers read the result through the getters below.
	 */
	public boolean save() {
		return true;
	}

	public boolean isUseSpecifiedDTD(){
		return useSpecifiedDTDRadioButton.isSelected();
	}
	
	public String getDTDName() {
		// Trimmed the same way as in checkValid, so the name returned is the one whose existence
		// was checked.
		return dtdNameTextField.getText().trim();
	}

	public boolean isUseSpecifiedXSD() {
		return useSpecifiedXSDRadioButton.isSelected();
	}
	
	public String getXSDName() {
		return xsdNameTextField.getText().trim();
	}
	
	public boolean isSynthesizeDTD(){
		return synthesizeDTDRadioButton.isSelected();
	}
	
	public String getDisplayName() {
		return "Schema Option";
	}

	/**
	 * The starting path falls back from the DTD name to the XSD name to cartridgeDir. For example,
	 * with an empty DTD name and an XSD name of /a/b.xsd, the chooser later opens in /a. The
	 * selection prefers DTD over XSD over synthesis, and changing it fires the listeners that
	 * update the enabled states.
	 */
	public void setDefaultValues(DTDOptions dtdOptions, String cartridgeDir) {
		dtdNameTextField.setText(dtdOptions.getDTDName());
		xsdNameTextField.setText(dtdOptions.getXSDName());

		currentDirectory = dtdOptions.getDTDName();
		if(currentDirectory == null || currentDirectory.length() == 0) {
			currentDirectory = dtdOptions.getXSDName();
			if(currentDirectory == null || currentDirectory.length() == 0) 
				currentDirectory = cartridgeDir;
		}

		if ( dtdOptions.isUseSpecifiedDTD() ) {
			useSpecifiedDTDRadioButton.setSelected(true);		
		}
		else if ( dtdOptions.isUseSpecifiedXSD() ) {
			useSpecifiedXSDRadioButton.setSelected(true);		
		}
		else {
			synthesizeDTDRadioButton.setSelected(true);
		}
				
	}

	/**
	 * The selector starts in the JVM's user.dir, and currentDirectory overrides that when it is
	 * set. The filter admits only the given extension. Returns the absolute path of the chosen
	 * file, or null when the dialog is not approved.
	 */
	String getFilePath(String extension)
	{
	  	FileSelector chooser = 
	  		FileSelector.getFileSelector(System.getProperty("user.dir"));
	  	chooser.setDialogTitle("Select File");
	  	chooser.setFileSelectionMode(FileSelector.FILES_ONLY);
	  	ExtensionFileFilter filter = new ExtensionFileFilter(extension);
		chooser.setFileFilter(filter);

		if ( (currentDirectory != null) && (currentDirectory.length() > 0) ) {
			File dir = new File(currentDirectory);
			if ( !dir.isDirectory() ) {
				dir = dir.getParentFile();
			}
			chooser.setCurrentDirectory(dir);
		}

	  	if (chooser.showOpenDialog(this) == FileSelector.APPROVE_OPTION){
			String pathName = chooser.getSelectedFile().getAbsolutePath();
	  		return pathName;
	  	}
	  	return null;
	}
}
