/*
 * Tabbed dialog that gathers the Java/EJB code generation settings panels for one cartridge. The
 * constructor adds tabs in a fixed order: general, code generation, environment bindings and
 * external sources, then every panel from each code generator addin, with targets last.
 * setCartridge must be called afterwards to load the cartridge into each panel and to pass the
 * read-only flag to some of them.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.codegen.java.CodeGeneratorAddin;
import com.ixnodor.transform.design.codegen.java.JavaCodeGenerationSettings;
import com.ixnodor.transform.design.codegen.ui.ExternalSourcesPanel;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.JVTabbedDialog;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.log.Log;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

public class CodeGenerationSettingsDialog extends JVTabbedDialog {

    public static final String TITLE = "Java/EJB Code Generation Settings"; //NOI18n
    static Log log = com.ixnodor.transform.util.log.LogFactory.getLog( "com.ixnodor.transform.design.codegen.java.ui"); //NOI18n

    GeneralSettingsPanel generalSettingsPanel = new GeneralSettingsPanel();
    CodeGenerationSettingsPanel codeGenerationSettingsPanel = new CodeGenerationSettingsPanel();
    EnvironmentBindingsPanel environmentBindingsPanel = new EnvironmentBindingsPanel();
    CodeGeneratorTargetsPanel codeGeneratorTargetsPanel = new CodeGeneratorTargetsPanel();
    ExternalSourcesPanel externalSourcesPanel = new ExternalSourcesPanel();
    /**
     * Holds only the addin-supplied panels, so that setCartridge can hand them the cartridge
     * through the generic setValue call.
     */
    List allPanels = new ArrayList();

    public CodeGenerationSettingsDialog(com.ixnodor.transform.design.app.Designer designer , Frame frame) {
        this(designer, frame, TITLE, true);
    }

    /**
     * Any exception while building the tabs is logged at debug level and swallowed, so the dialog
     * keeps whatever tabs were added before the failure.
     */
    public CodeGenerationSettingsDialog(Designer designer, Frame frame,
            String title, boolean modal) {
        super(frame, title, modal);
        setHelpId("Code Generation Settings Dialog", HelpManager.getHelpManager()); //NOI18n
        try {
            initExternalSourcesPanel();
            addPanel(generalSettingsPanel);
            addPanel(codeGenerationSettingsPanel);
            addPanel(environmentBindingsPanel);
            addPanel(externalSourcesPanel);
            // The designer must also be a DesignerUI; otherwise the cast throws and the catch
            // below absorbs it, so no addin or targets tabs get added.
            codeGenerationSettingsPanel.setDesigner((com.ixnodor.transform.design.ui.DesignerUI) designer);

       		List addins = com.ixnodor.transform.design.codegen.java.CartridgeCG.getCodeGeneratorAddins();
            for (int i = 0; i < addins.size(); i++) {
                CodeGeneratorAddin codeGeneratorAddin = (CodeGeneratorAddin) addins.get(i);
                List panels = codeGeneratorAddin.getCodeGeneratorSettingPanels();
                for (int j = 0; j < panels.size(); j++) {
					DialogPanel dialogPanel = (DialogPanel) panels.get(j);
		            addPanel(dialogPanel);
		            allPanels.add(dialogPanel);
	            }
            }

            addPanel(codeGeneratorTargetsPanel);
            setSize(700, 600);
            setLocationRelativeTo(getParent());

        } catch (Exception ex) {
            log.debug ( "Stack Trace : " + ex.getMessage(), ex); //NOI18n
        }
    }

	/**
	 * Sets the external sources tab's label, Java source filter and help topic; the constructor
	 * calls this before the tab is added.
	 */
	private void initExternalSourcesPanel() {
        String externalSourcesLabelText = "Specify a list of external source files(or resources) or " //NOI18n
            + "directories. Included source files will be compiled " //NOI18n
            + "along with the generated source files. You can also " //NOI18n
            + "mark one or more of these files as 'Main', in which " //NOI18n
            + "case batch file(s) are generated to execute them."; //NOI18n

        externalSourcesPanel.setLabelText( externalSourcesLabelText );
        externalSourcesPanel.setFilter(new ExtensionFileFilter("java", "Java Source Files")); //NOI18n
        externalSourcesPanel.setHelpId("External Sources Tab (Java/EJB)"); //NOI18n
    }





    /**
     * The cartridge name is appended to the title in parentheses. The read-only flag goes only to
     * the environment bindings, code generation and targets panels, not to the general, external
     * sources or addin panels. External sources are stored under the codegen.java.externalsources
     * key.
     */
    public void setCartridge(Cartridge cart) {
        setTitle("Java/EJB Code Generation Settings ("	+ cart.getName() //NOI18n
				+ ")"); //NOI18n
        generalSettingsPanel.setCartridge(cart);
        codeGenerationSettingsPanel.setCartridge(cart);
        environmentBindingsPanel.setCartridge(cart);
        codeGeneratorTargetsPanel.setEntity(cart);
        for (int i = 0; i < allPanels.size(); i++) {
			DialogPanel dialogPanel = (DialogPanel) allPanels.get(i);
			dialogPanel.setValue(cart);
		}
        externalSourcesPanel.setCartridge(cart,"codegen.java.externalsources"); //NOI18n
        boolean readOnly = cart.isReadOnly();
        environmentBindingsPanel.setReadOnly(readOnly);
        codeGenerationSettingsPanel.setReadOnly(readOnly);
        codeGeneratorTargetsPanel.setReadOnly(readOnly);
    }

    /**
     * Only the general panel receives the settings object.
     */
    public void setCodeGenerationSettings(JavaCodeGenerationSettings settings) {
        generalSettingsPanel.setCodeGenerationSettings(settings);
    }

    /**
     * Loads an image resource relative to this class through ImageUtils.
     */
    public static ImageIcon getImage(String name) {
        return com.ixnodor.transform.swing.ImageUtils.getImage(name, CodeGenerationSettingsDialog.class);
    }


}
