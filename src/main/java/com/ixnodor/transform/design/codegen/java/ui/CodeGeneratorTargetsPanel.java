/*
 * Edits the code-generation target choices of a Cartridge. setEntity fetches its
 * JavaCodeGeneratorOptions through JavaCGHelper, showCodeGenOptions copies them into the check
 * boxes and prefix field, and save copies the widgets back through updateCodeGenOptions. Listeners
 * keep the EJB controls consistent: ticking a platform, EAR, Local or Remote forces EJB, Local and
 * Remote on. Clearing EJB clears the platforms and EAR and disables the JNDI prefix and links box.
 * The Service Bus Options button is enabled only while its box is ticked and the panel is
 * writable, and the two links open sub-dialogs on the same cartridge.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaCodeGeneratorOptions;
import com.ixnodor.transform.design.codegen.java.bean.EJBPlatformType;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class CodeGeneratorTargetsPanel extends BannerDialogPanel {
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java.ui");

	JCheckBox volante = new JCheckBox("Simple Runtime (needed for Simulator)");

	JCheckBox generateOSGI = new JCheckBox("OSGi");

	JCheckBox generateWLEVS = new JCheckBox("Oracle CEP");

	JCheckBox generateServiceBus = new JCheckBox("Service Bus/Generic Application");
	JButton serviceBusOptionsButton = new JButton("Options");

	JCheckBox ejb = new JCheckBox("Enterprise Java Beans");
	JCheckBox local = new JCheckBox("Local");
	JCheckBox remote = new JCheckBox("Remote");
	HyperLinkLabel  resourceReferencesButton = new HyperLinkLabel("Resource References");
	HyperLinkLabel  additionalModulesButton = new HyperLinkLabel("Additional Modules");
	JCheckBox generateEAR = new JCheckBox("Generate EJB Application (EAR)");
	
	static String info = "You can generate code for any or all of the platforms below. The generated jars can run under all the selected platforms. Select the appropriate checkbox(es).";
	JavaCodeGeneratorOptions codeGenOptions;
	/**
	 * One check box per platform returned by getSupportPlatforms, in the same order, built during
	 * init; each box is named after its platform so the show and update methods can map it back to
	 * an EJBPlatformType.
	 */
	JCheckBox[] platformCheckBoxes;
	/**
	 * Cartridge last given to setEntity; the Service Bus, Additional Modules and Resource
	 * References dialogs opened from this panel are handed this object.
	 */
	private Cartridge entity;
	private JTextField ejbPrefix = new JTextField(20);
	JCheckBox generateJNDILinksCheckBox = new JCheckBox("Generate JNDI Links");
	
	/**
	 * A failure while building the layout is logged at debug level and swallowed, so construction
	 * does not throw.
	 */
	public CodeGeneratorTargetsPanel() {
		try {
			init();
			setHelpId("Target Platform Tab (Java/EJB)");
		} catch(Exception ex) {
			log.debug("Stack Trace : "+ex.getMessage(), ex);
		}
		serviceBusOptionsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// codeGenOptions and entity are read at click time, so the dialog works on
				// whatever setEntity last supplied.
				ServiceBusOptionsPanel serviceBusOptionsPanel = new ServiceBusOptionsPanel(codeGenOptions.getServiceBusOptions(),  entity);
				serviceBusOptionsPanel.showDialog(CodeGeneratorTargetsPanel.this, "Service Bus/Generic Application Options");
			}
		});
		generateServiceBus.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				enableDisable();
			}
			
		});
		serviceBusOptionsButton.setEnabled(false);
		enableDisable();
	}
	
	/**
	 * Called on each Service Bus toggle, after setEntity and after setReadOnly, so the button
	 * follows both inputs: ticked and writable gives enabled, ticked but read-only gives disabled.
	 */
	private void enableDisable() {
		boolean selected=generateServiceBus.isSelected();
		serviceBusOptionsButton.setEnabled(selected && !isReadOnly());		
	}
	public void setEntity(Cartridge entity) {
		this.entity = entity;
		// The options must be loaded before showCodeGenOptions reads them, and enableDisable is
		// needed afterwards because programmatic setSelected does not fire the Service Bus action
		// listener.
		codeGenOptions = JavaCGHelper.getJavaCodeGeneratorOptions(entity);
		showCodeGenOptions();
		enableDisable();
	}
	
	/**
	 * setSelected fires no ActionEvent, so the EJB consistency listeners do not run here and the
	 * stored combination is shown exactly as saved.
	 */
	void showCodeGenOptions() {
		volante.setSelected(codeGenOptions.isVolante());
		generateServiceBus.setSelected(codeGenOptions.isGenerateServiceBus());
		generateOSGI.setSelected(codeGenOptions.isOSGI());
		generateWLEVS.setSelected(codeGenOptions.isWLEVS());
		ejb.setSelected(codeGenOptions.isEJB());
		ejbPrefix.setText(codeGenOptions.getEJBPrefix());
		for (int i = 0; i < platformCheckBoxes.length; i++) {
			JCheckBox platformCheckBox = platformCheckBoxes[i];
			// This lookup depends on createEJBPanel having set each box's name from its platform.
			EJBPlatformType ejbPlatformType = EJBPlatformType.valueOf(platformCheckBox.getName());
			platformCheckBox.setSelected(codeGenOptions.isPlatformEnabled(ejbPlatformType));
		}
		generateEAR.setSelected(codeGenOptions.isGenerateEAR());
		local.setSelected(codeGenOptions.isLocal());
		remote.setSelected(codeGenOptions.isRemote());
		generateJNDILinksCheckBox.setSelected(codeGenOptions.isGenerateJNDILinks());
		// Local and Remote are display-only; their state is driven by enableDisableEJBPlatforms
		// and enableDisableEJB, not by clicks.
		local.setEnabled(false);
		remote.setEnabled(false);
	}
	
	/**
	 * Field-for-field inverse of showCodeGenOptions, including the disabled Local and Remote
	 * boxes, whose values come from the EJB listeners.
	 */
	void updateCodeGenOptions() {
		codeGenOptions.setVolante(volante.isSelected());
		codeGenOptions.setWLEVS(generateWLEVS.isSelected());
		codeGenOptions.setOSGI(generateOSGI.isSelected());
		codeGenOptions.setGenerateServiceBus(generateServiceBus.isSelected());
		codeGenOptions.setEJB(ejb.isSelected());
		codeGenOptions.setEJBPrefix(ejbPrefix.getText());
		for (int i = 0; i < platformCheckBoxes.length; i++) {
			JCheckBox platformCheckBox = platformCheckBoxes[i];
			EJBPlatformType ejbPlatformType = EJBPlatformType.valueOf(platformCheckBox.getName());
			codeGenOptions.setPlatformEnabled(ejbPlatformType, platformCheckBox.isSelected());
		}
		codeGenOptions.setGenerateEAR(generateEAR.isSelected());
		codeGenOptions.setLocal(local.isSelected());
		codeGenOptions.setRemote(remote.isSelected());
		codeGenOptions.setGenerateJNDILinks(generateJNDILinksCheckBox.isSelected());
	}
	
	void init() throws Exception {
		 // Shared by the platform, EAR, Local and Remote boxes, so ticking any of them turns EJB
		 // on.
		 ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableDisableEJB();
			}
		 };
		
        // Columns are a 24-pixel indent, the check boxes, a 10-pixel gap, a filling column for the
        // Options button and a 12-pixel margin. Rows 1, 3, 5, 7 and 9 hold OSGi, Service Bus,
        // Oracle CEP, EJB and the prefix panel, row 11 fills with the EJB group and row 13 holds
        // the links, with gaps between them.
        double[][] tableLayoutInfo =  { { 24, TableLayout.PREFERRED, 10, TableLayout.FILL, 12}, 
        								{ 12,  TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
        									TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
				 							10, TableLayout.FILL, 10, TableLayout.PREFERRED, 10,
				 							0
        								}
        							  };
        setLayout(new TableLayout(tableLayoutInfo));
        add(generateOSGI, "1,1");
        add(generateServiceBus, "1,3");
        // l,c puts the button left-aligned and vertically centred in its cell, beside the Service
        // Bus box.
        add(serviceBusOptionsButton, "3,3,l,c");
        add(generateWLEVS, "1,5");
        add(ejb, "1,7");
        // Must follow setLayout, since createEJBBasePanel also adds the prefix panel directly to
        // this panel at row 9.
        JPanel ejbBasePanel = createEJBBasePanel(listener);
        add(ejbBasePanel, "1,11");
        JPanel buttonPanel = SwingUtils.createButtonPanel(new JComponent[]{additionalModulesButton, resourceReferencesButton});
        // Spans columns 1 to 3 so the links can line up across the full width.
        add(SwingUtils.createAlignedComponent(buttonPanel, 2), "1, 13, 3, 13");
        local.addActionListener(listener);
        remote.addActionListener(listener);
        generateEAR.addActionListener(listener);
        // Only the EJB box clears its dependants; the shared listener on the other EJB boxes only
        // ever turns things on.
        ejb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableDisableEJBPlatforms();
			}
        });
        additionalModulesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 AdditionalModulesPanel additionalModulesPanel=new AdditionalModulesPanel();
				 additionalModulesPanel.setHelpId("Target Platform Tab (Java/EJB)");
				 additionalModulesPanel.setCartridge(entity);
				 additionalModulesPanel.showDialog(CodeGeneratorTargetsPanel.this, "Additional Modules");
			}
		});
        resourceReferencesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 CodeGeneratorResourceReferencesPanel codeGeneratorResourceReferencesPanel = new CodeGeneratorResourceReferencesPanel();
				 codeGeneratorResourceReferencesPanel.setHelpId("Binding Server Resources");
				 codeGeneratorResourceReferencesPanel.setCartridge(entity);
				 codeGeneratorResourceReferencesPanel.showDialog(CodeGeneratorTargetsPanel.this, "Resource References");
			}
        });
        setBanner(null, "Target Platforms", info);
    }
	
	
	private JPanel createEJBBasePanel(ActionListener listener) {
		JPanel ejbBasePanel = new JPanel(new BorderLayout(0, 6));
		JPanel prefixPanel = new JPanel(new MigLayout("ins 0"));
		prefixPanel.add(new JLabel("EJB JNDI Prefix"));
		prefixPanel.add(ejbPrefix);
		prefixPanel.add(generateJNDILinksCheckBox, "newline, span 2");
		// The 22-pixel left inset indents the prefix controls, like the EJB group below, under the
		// EJB check box.
		prefixPanel.setBorder(new EmptyBorder(0, 22, 0, 0));
		add(prefixPanel, "1,9,3,9");
		ejbBasePanel.add(generateEAR, BorderLayout.NORTH);
		ejbBasePanel.setBorder(new EmptyBorder(0, 22, 0, 0));
		JPanel ejbPanel = createEJBPanel(listener);
		JPanel interfacesPanel = createInterfacesPanel();
		JPanel groupPanel = new JPanel(); 
		groupPanel.setLayout(new BoxLayout(groupPanel, BoxLayout.X_AXIS));
		groupPanel.add(ejbPanel);
		groupPanel.add(Box.createHorizontalStrut(10));
		groupPanel.add(interfacesPanel);
		ejbBasePanel.add(groupPanel, BorderLayout.CENTER);
		return ejbBasePanel;
	}
	
	/**
	 * In FMD or EVS context only WebLogic is offered, otherwise every EJBPlatformType. The result
	 * sizes platformCheckBoxes, so platforms left out here are never shown, read or written by
	 * this panel.
	 */
	public static EJBPlatformType[] getSupportPlatforms() {
		if (JavaCodeGeneratorOptions.isFMDContext() || JavaCodeGeneratorOptions.isEVSContext()) {
			return new EJBPlatformType[]{EJBPlatformType.WebLogic};			
		}
		return EJBPlatformType.values();
	}
	
	private JPanel createEJBPanel(ActionListener listener) {
		JPanel ejbPanel = new JPanel();
		ejbPanel.setBorder(new TitledBorder("EJB Platforms"));
		ejbPanel.setLayout(new BoxLayout(ejbPanel, BoxLayout.Y_AXIS));
		EJBPlatformType[] ejbPlatformTypes = getSupportPlatforms();
		platformCheckBoxes = new JCheckBox[ejbPlatformTypes.length];
		for (int i = 0; i < ejbPlatformTypes.length; i++) {
			EJBPlatformType ejbPlatformType = ejbPlatformTypes[i];
			JCheckBox platformCheckBox = new JCheckBox(ejbPlatformType.getName());
			// The name set here is the string that showCodeGenOptions and updateCodeGenOptions
			// later pass to EJBPlatformType.valueOf.
			platformCheckBox.setName(ejbPlatformType.getName());
			platformCheckBox.addActionListener(listener);
			ejbPanel.add(platformCheckBox);
			platformCheckBoxes[i] = platformCheckBox;
		}
		return ejbPanel;
	}
	
	private JPanel createInterfacesPanel() {
		JPanel interfacesPanel = new JPanel();
		interfacesPanel.setBorder(new TitledBorder("EJB Interface"));
		// One column with 12-pixel side margins; Local sits at row 1 and Remote at row 3 with a
		// 2-pixel gap between them.
		double[][] ejbPanelTableLayoutInfo =  { { 12, TableLayout.PREFERRED, 12}, 
												{ 6,  TableLayout.PREFERRED, 2,
              				 						  TableLayout.PREFERRED, 2,
              				 						  6
              									}
            								};
		interfacesPanel.setLayout(new TableLayout(ejbPanelTableLayoutInfo));
		interfacesPanel.add(local, "1,1");
		interfacesPanel.add(remote, "1,3");
		return interfacesPanel;
	}
	
	
	/**
	 * Unticking EJB deselects every platform and EAR. In both directions Local and Remote copy the
	 * EJB state, and the prefix field and links box are enabled only while EJB is ticked; the
	 * links box keeps its selection when disabled.
	 */
	void enableDisableEJBPlatforms() {
		if(!ejb.isSelected()) {
			for (int i = 0; i < platformCheckBoxes.length; i++) {
				JCheckBox platformCheckBox = platformCheckBoxes[i];
				platformCheckBox.setSelected(false);
			}
			generateEAR.setSelected(false);
		}
		local.setSelected(ejb.isSelected());
		remote.setSelected(ejb.isSelected());
		generateJNDILinksCheckBox.setEnabled(ejb.isSelected());
		ejbPrefix.setEnabled(ejb.isSelected());
	}
	
	/**
	 * Example: with EJB off, ticking WebLogic finds a selected platform, so EJB, Local and Remote
	 * become ticked, and enableDisableEJBPlatforms, seeing EJB on, keeps the platform and enables
	 * the prefix. Unticking the last platform then leaves EJB on, because Local and Remote are
	 * still ticked and the branch runs again.
	 */
	void enableDisableEJB() {
		boolean isPlatformCheckSelected = false;
		for (int i = 0; i < platformCheckBoxes.length; i++) {
			JCheckBox platformCheckBox = platformCheckBoxes[i];
			if (platformCheckBox.isSelected()) {
				isPlatformCheckSelected = true;
				break;
			}
		}
		if(generateEAR.isSelected() || local.isSelected() || remote.isSelected() || isPlatformCheckSelected) {
			ejb.setSelected(true);
			local.setSelected(true);
			remote.setSelected(true);
			enableDisableEJBPlatforms();
		}
	}

	public String getDisplayName() {
		return "Target Platform";
	}


	/**
	 * Always succeeds, writing the widget state into the options object obtained in setEntity.
	 */
	public boolean save() {
		updateCodeGenOptions();
		return true;
	}

	/**
	 * No validation; every combination of targets is accepted.
	 */
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		SwingUtils.setReadOnly(this, readOnly);
		// local/remote always stay disabled, whatever the read-only state
		local.setEnabled(false);
		remote.setEnabled(false);
		// Runs after the generic read-only pass so the Options button again depends on the Service
		// Bus box as well as on the read-only state.
		enableDisable();
	}
}
