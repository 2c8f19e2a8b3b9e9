/*
 * Modal dialog that shows the project code generation settings as two panels: general settings
 * first, then code generator targets. Callers pass in the settings and the project through the two
 * setters, which forward them to the panels. The settings reach only the general panel, while the
 * project goes to both panels. The designer argument is accepted by the constructor but not used
 * by it.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.codegen.java.JavaCodeGenerationSettings;
import com.ixnodor.transform.swing.JVTabbedDialog;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Frame;

public class ProjectCodeGenerationSettingsDialog extends JVTabbedDialog {
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java.ui");
	GeneralSettingsPanel generalSettingsPanel = new GeneralSettingsPanel(); 
	CodeGeneratorProjectTargetsPanel codeGeneratorTargetsPanel = new CodeGeneratorProjectTargetsPanel();
	
	public ProjectCodeGenerationSettingsDialog(Designer designer, Frame f) {
		super(f, "Project Code Generation Settings", true);
		setHelpId("Project Code Generation Settings Dialog", HelpManager.getHelpManager());
		addPanel(generalSettingsPanel);
		addPanel(codeGeneratorTargetsPanel);
		// The size is set before centring because setLocationRelativeTo positions the window using
		// its current size.
		setSize (700, 600);
		this.setLocationRelativeTo(getParent());
	}
	
	public void setCodeGenerationSettings(JavaCodeGenerationSettings settings) {
		generalSettingsPanel.setCodeGenerationSettings(settings);
	}
	
	/**
	 * Both panels receive the same project object; the general panel gets it through setCartridge.
	 */
	public void setProject(VolanteProject cart) {
		generalSettingsPanel.setCartridge(cart);		
		codeGeneratorTargetsPanel.setProject(cart);
	}
	
	
}
