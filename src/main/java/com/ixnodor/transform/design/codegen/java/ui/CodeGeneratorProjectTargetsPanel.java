/*
 * Builds a settings panel where the user picks the Java code-generation targets (OSGi, service
 * bus, WAR and EJB) for a project, and keeps those choices in a JavaCodeGeneratorOptions object.
 * The constructor lays out the checkboxes via init, and setProject then loads the project's
 * options into them. save copies the checkbox states back through updateCodeGenOptions. setProject
 * has to run before save or any Options button, because codeGenOptions is null until then. Option
 * buttons are enabled only while their checkbox is ticked and the panel is editable. The EJB
 * checkbox is kept in step with the platform and EAR checkboxes: ticking a platform or EAR forces
 * EJB on, and unticking EJB clears them all.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.VolanteProject;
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
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class CodeGeneratorProjectTargetsPanel extends BannerDialogPanel{
    public static final String HELP_PROJECT_TARGET_PLATFORM_TAB_JAVA_EJB = "Project Target Platform Tab (Java/EJB)";
    public static final String SERVICE_BUS_GENERIC_APPLICATION = "Service Bus/Generic Application";
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java.ui");
	JCheckBox volante = new JCheckBox("Simple Runtime (needed for Simulator)"); 
	JCheckBox generateWAR = new JCheckBox("WAR");
	JCheckBox generateOSGI = new JCheckBox("OSGi");
	JButton osgiOptions = new JButton("Options");
	JCheckBox generateServiceBus = new JCheckBox(SERVICE_BUS_GENERIC_APPLICATION);
	JButton serviceBusOptions = new JButton("Options");
	JButton warOptions = new JButton("Options");
	JCheckBox ejb = new JCheckBox("Enterprise Java Beans");
	HyperLinkLabel additionalModulesButton = new HyperLinkLabel("Additional Modules");
	JCheckBox generateEAR = new JCheckBox("Generate EJB Application (EAR)");
	/**
	 * Banner text that init passes to setBanner.
	 */
	static String info = "You can generate code for any or all of the platforms below. " +
									  "The generated jars can run under all the selected platforms. " +
									  "Select the appropriate checkbox(es).";
	/**
	 * Null until setProject runs; the Options listeners, showCodeGenOptions and
	 * updateCodeGenOptions all dereference it.
	 */
	JavaCodeGeneratorOptions codeGenOptions;
	/**
	 * Filled by createEJBPanel with one checkbox per supported platform, each named after its
	 * platform so that valueOf can map it back.
	 */
	JCheckBox[] platformCheckBoxes;
	/**
	 * Project handed to the service bus, WAR and additional-modules sub-dialogs.
	 */
	private VolanteProject entity;

	
	public CodeGeneratorProjectTargetsPanel() {
		// A failure in init is only logged at debug level, so the panel can end up partly built
		// while the listeners below are still attached.
		try {
			init();
			setHelpId(HELP_PROJECT_TARGET_PLATFORM_TAB_JAVA_EJB);
		} catch (Exception ex) {
			log.debug("Stack Trace : "+ex.getMessage(), ex);
		}

		serviceBusOptions.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				ServiceBusOptionsPanel serviceBusOptionsPanel = new ServiceBusOptionsPanel(codeGenOptions.getServiceBusOptions(),entity);
				serviceBusOptionsPanel.showDialog(CodeGeneratorProjectTargetsPanel.this,SERVICE_BUS_GENERIC_APPLICATION+" Options");
			}
		});
		warOptions.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				WAROptionsPanel warOptionsPanel = new WAROptionsPanel(codeGenOptions.getWarOptions(),entity);
				warOptionsPanel.showDialog(CodeGeneratorProjectTargetsPanel.this,"WAR Options");
			}
		});
		// Ticking or unticking a target re-evaluates which Options buttons are enabled.
		generateServiceBus.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				enableDisable();
			}
		});
		osgiOptions.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				OSGIOptionsPanel serviceBusOptionsPanel = new OSGIOptionsPanel(codeGenOptions.getOsgiOptions());
				serviceBusOptionsPanel.showDialog(CodeGeneratorProjectTargetsPanel.this,"OSGi Options");
			}
		});
		generateOSGI.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				enableDisable();
			}
		});
		generateWAR.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				enableDisable();
			}
		});
	}
	
	/**
	 * Each Options button needs its checkbox ticked and the panel editable; for example, WAR
	 * ticked in a read-only panel still disables warOptions.
	 */
	private void enableDisable(){
		boolean readOnly = isReadOnly();
		warOptions.setEnabled(generateWAR.isSelected() && !readOnly);
		serviceBusOptions.setEnabled(generateServiceBus.isSelected() && !readOnly);
		osgiOptions.setEnabled(generateOSGI.isSelected()  && ! readOnly);
	}

	/**
	 * Order matters: options must be loaded before showCodeGenOptions reads them, and
	 * enableDisable runs last so the buttons match the loaded checkbox states.
	 */
	public void setProject(VolanteProject project){
		entity = project;
		codeGenOptions = JavaCGHelper.getJavaCodeGeneratorOptions(project);
		showCodeGenOptions();
		enableDisable();
	}
	
	/**
	 * JCheckBox.setSelected fires no ActionEvent, so loading values here does not trigger the EJB
	 * coupling listeners.
	 */
	void showCodeGenOptions() {
		volante.setSelected(codeGenOptions.isVolante());
		generateServiceBus.setSelected(codeGenOptions.isGenerateServiceBus());
		generateOSGI.setSelected(codeGenOptions.isOSGI());
		generateWAR.setSelected(codeGenOptions.isWar());
		ejb.setSelected(codeGenOptions.isEJB());
		for(int i=0;i<platformCheckBoxes.length;i++){
			JCheckBox platformCheckBox = platformCheckBoxes[i];
			// The checkbox name comes from getName() in createEJBPanel, so valueOf must accept
			// that same string.
			EJBPlatformType ejbPlatformType = EJBPlatformType.valueOf(platformCheckBox.getName());
			platformCheckBox.setSelected(codeGenOptions.isPlatformEnabled(ejbPlatformType));
		}
		generateEAR.setSelected(codeGenOptions.isGenerateEAR());
	}		
	
	
	/**
	 * Mirror of showCodeGenOptions; only the platforms that have a checkbox are written, so
	 * options for unsupported platforms keep their stored values.
	 */
	void updateCodeGenOptions() {
		codeGenOptions.setVolante(volante.isSelected());
		codeGenOptions.setOSGI(generateOSGI.isSelected());
		codeGenOptions.setWar(generateWAR.isSelected());
		codeGenOptions.setGenerateServiceBus(generateServiceBus.isSelected());
		codeGenOptions.setEJB(ejb.isSelected());
		for(int i=0;i<platformCheckBoxes.length;i++){
			JCheckBox platformCheckBox = platformCheckBoxes[i];
			EJBPlatformType ejbPlatformType = EJBPlatformType.valueOf(platformCheckBox.getName());
			codeGenOptions.setPlatformEnabled(ejbPlatformType, platformCheckBox.isSelected());
		}
		codeGenOptions.setGenerateEAR(generateEAR.isSelected());
	}
	
	void init() throws Exception {
		ActionListener listener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				enableDisableEJB();
			}
		};
		// Columns are a 24px margin, the checkbox column, a 10px gap, a fill column for the
		// Options buttons and a 12px margin. Rows 1, 3, 5 and 7 hold the targets, row 9 the prefix
		// panel, row 11 the EJB group and row 13 the button bar.
		double[][] tableLayoutInfo = {
				{24, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 },
				{12, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,
				                              5, TableLayout.PREFERRED, 5, 
				                              TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10,
				                              TableLayout.FILL, 10, TableLayout.PREFERRED, 10, 0 } };
		setLayout(new TableLayout(tableLayoutInfo));
		add(generateOSGI,"1,1");
		// "3,1,l,c" places the button in column 3, row 1, left-aligned and vertically centred.
		add(osgiOptions,"3,1,l,c");
		add(generateServiceBus,"1,3");
		add(serviceBusOptions,"3,3,l,c");
		add(generateWAR,"1,5");
		add(warOptions,"3,5,l,c");
		add(ejb,"1,7");
		JPanel ejbBasePanel = createEJBBasePanel(listener);
		add(ejbBasePanel,"1,11");
		
		JPanel buttonPanel = SwingUtils.createButtonPanel(new JComponent[] {additionalModulesButton});
		// Spans columns 1 through 3 of row 13.
		add(SwingUtils.createAlignedComponent(buttonPanel, 2),
				"1, 13, 3, 13");
			
		// The same listener is also attached to every platform checkbox in createEJBPanel, so EAR
		// and platforms share the rule in enableDisableEJB.
		generateEAR.addActionListener(listener);
		ejb.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				enableDisableEJBPlatforms();				
			}
		});
		additionalModulesButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				AdditionalModulesPanel additionalModulesPanel = new AdditionalModulesPanel();
				additionalModulesPanel.setHelpId("Target Platform Tab (Java/EJB)");
				additionalModulesPanel.setCartridge(entity);
				additionalModulesPanel.showDialog(CodeGeneratorProjectTargetsPanel.this,"Additional Modules");				
			}
		});
		
		setBanner(null, "Target Platforms",info);
		
	}
		
	private JPanel createEJBBasePanel(ActionListener listener) {
		JPanel ejbBasePanel = new JPanel(new BorderLayout(0,6));
		JPanel prefixPanel = new JPanel(new MigLayout("ins 0"));
		prefixPanel.setBorder(new EmptyBorder(0, 22, 0, 0));
		// The prefix panel is added straight to this panel at row 9, across columns 1–3, not to
		// ejbBasePanel; it gets no children here.
		add(prefixPanel,"1,9,3,9");
		ejbBasePanel.add(generateEAR,BorderLayout.NORTH);
		// The 22px left inset indents the EAR checkbox and platform list under the EJB checkbox.
		ejbBasePanel.setBorder(new EmptyBorder(0, 22, 0, 0));
		JPanel ejbPanel = createEJBPanel(listener);
		JPanel groupPanel = new JPanel();
		groupPanel.setLayout(new BoxLayout(groupPanel,BoxLayout.X_AXIS));
		groupPanel.add(ejbPanel);
		groupPanel.add(Box.createHorizontalStrut(10));
		ejbBasePanel.add(groupPanel,BorderLayout.CENTER);
		return ejbBasePanel;
	}

	/**
	 * Offers every EJBPlatformType unless the FMD or EVS context is active, in which case WebLogic
	 * is the only choice.
	 */
	public static EJBPlatformType[] getSupportPlatforms(){
		if(!JavaCodeGeneratorOptions.isFMDContext() && !JavaCodeGeneratorOptions.isEVSContext())
			return EJBPlatformType.values();
		else
			return new EJBPlatformType[]{EJBPlatformType.WebLogic};
	}
	
	private JPanel createEJBPanel(ActionListener listener) {
		JPanel ejbPanel = new JPanel();
		ejbPanel.setBorder(new TitledBorder("EJB Platforms"));
		ejbPanel.setLayout(new BoxLayout(ejbPanel,BoxLayout.Y_AXIS));
		EJBPlatformType[] ejbPlatformTypes = getSupportPlatforms(); 
		// The array is sized to the supported platforms, so the show and update loops only ever
		// touch these.
		platformCheckBoxes = new JCheckBox[ejbPlatformTypes.length];
		for (int i=0;i<ejbPlatformTypes.length;i++){
			EJBPlatformType ejbPlatformType = ejbPlatformTypes[i];
			JCheckBox platformCheckBox = new JCheckBox(ejbPlatformType.getName());
			platformCheckBox.setName(ejbPlatformType.getName());
			platformCheckBox.addActionListener(listener);
			ejbPanel.add(platformCheckBox);
			platformCheckBoxes[i] = platformCheckBox;
		}
		return ejbPanel;
	}
	
	/**
	 * Only clears: unticking EJB deselects every platform and EAR, while ticking EJB selects
	 * nothing.
	 */
	void enableDisableEJBPlatforms(){
		if(!ejb.isSelected()){
			for(int i=0;i<platformCheckBoxes.length;i++){
				JCheckBox platformCheckBox = platformCheckBoxes[i];
				platformCheckBox.setSelected(false);
			}
			generateEAR.setSelected(false);
		}
		
	}
	
	/**
	 * If EAR or any platform is ticked, EJB is forced on; the following enableDisableEJBPlatforms
	 * call then does nothing because EJB is selected. Unticking the last platform leaves EJB
	 * ticked.
	 */
	void enableDisableEJB(){
		boolean isPlatformCheckSelected = false;
		for(int i=0;i<platformCheckBoxes.length;i++){
			JCheckBox platformCheckBox = platformCheckBoxes[i];
			if(platformCheckBox.isSelected()){
				isPlatformCheckSelected = true;
				break;
			}
		}
		
		if (generateEAR.isSelected() || isPlatformCheckSelected){
			ejb.setSelected(true);
			enableDisableEJBPlatforms();
		}
	}

	public String getDisplayName() {
		return "Target Platform";
	}

	/**
	 * Copies the UI state into codeGenOptions and always reports success.
	 */
	public boolean save() {
		updateCodeGenOptions();
		return true;
	}

	/**
	 * No checks are made; the panel is always reported valid.
	 */
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
	@Override
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		SwingUtils.setReadOnly(this, readOnly);
		// Runs after the blanket read-only change so each Options button ends up reflecting both
		// the flag and its checkbox.
		enableDisable();
	}	
}
