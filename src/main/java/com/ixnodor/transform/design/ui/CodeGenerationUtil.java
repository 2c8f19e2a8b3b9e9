package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.ProjectInfo;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.CodeGenerator;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves code generators by language name and runs their build-info loading from the UI, showing
 * an error dialog when a generator is missing.
 */
public class CodeGenerationUtil {
	protected static Log log = LogFactory.getLog(CodeGenerationUtil.class);
	IApplication app;
	IMainWindow mainWindow;
	final CartridgeDesigner designer;
	Map codegenerators = new HashMap();
	IConfiguration config;
	
	public CodeGenerationUtil(IApplication app) {
		this.app = app;
		// The "Cartridge" perspective must be a CartridgePerspective, or this cast throws.
		CartridgePerspective perspective = (CartridgePerspective)app.getPerspective("Cartridge");//$NON-NLS-1$
		designer =  perspective.getCartridgeDesigner();
		
		this.mainWindow = app.getMainWindow();
		this.config = app.getConfig();
	}
	
	/**
	 * read the pre build information for the selected cartridge or project 
	 * the Code generator reads generated information for cartridge or assembly for each service
	 * @param languageName language for which pre build is done
	 */
	public void readBuildInfo(TopLevelEntity project,String  languageName) {
		// Two separate checks rather than else-if; an entity that is neither type is ignored.
		if (project instanceof VolanteProject){
			readBuildInfo((VolanteProject) project,languageName) ;
		}
		if (project instanceof Cartridge){
			readBuildInfo((Cartridge) project,languageName);
		}
	}
	
	/**
	 * read the pre build information for the selected project 
	 * the Code generator reads the generated information for all cartridges and generated assemblies present in the project
	 * @param languageName language for which pre build is done
	 */

	public void readBuildInfo(VolanteProject project,String languageName) {
		if (project == null)
			return;
		ProjectInfo info = project.getProjectInfo();
		
		String [] modules = ModuleInfo.toStringArray(info.getGeneratedAssemblies(languageName));
		// Build info is loaded only when the project has no generated assemblies for this
		// language.
		if (modules.length==0){
			CodeGenerator codeGenerator = getCodeGeneratorWithUI(languageName);
			if (codeGenerator == null)
				return;
			try {
				// The finally block resets the wait cursor even when loading throws.
				app.getMainWindow().showWaitCursor(true);
				codeGenerator.loadBuildInfo(project);
			} catch (CGException e) {
				e.printStackTrace();
			}finally{
				app.getMainWindow().showWaitCursor(false);
			}
		}
		
	}
	
	/**
	 * read the pre build information for the selected cartridge
	 * the Code generator reads generated information for all the services present in the cartridge
	 * @param languageName language for which pre build is done
	 */
	public void readBuildInfo(Cartridge cartridge,String languageName) {
		if (cartridge == null)
			return;
		// Build info is loaded only when the cartridge has no generated code for this language.
		if (!CodeGenerator.isCodeGenerated(cartridge, languageName)){
			CodeGenerator codeGenerator = getCodeGeneratorWithUI(languageName);
			if (codeGenerator == null)
				return;
			try {
				codeGenerator.loadBuildInfo(cartridge);
			} catch (CGException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	/**
	 * Returns null after showing an error dialog; the readBuildInfo callers then return without
	 * doing anything.
	 */
	CodeGenerator getCodeGeneratorWithUI(String codeGeneratorPlatform) {
		try {
			CodeGenerator codeGenerator = getCodeGenerator(codeGeneratorPlatform);
			if (codeGenerator != null) {
				return codeGenerator;
			}else {
				DetailMessagePane.showDetailErrorMessage(mainWindow.getFrameWindow(), "Build Cartridge Failed: Code Generator not found for language '" + codeGeneratorPlatform + "'","Build Error");
			}
		} catch (ClassNotFoundException e) {
			DetailMessagePane.showDetailErrorMessage(mainWindow.getFrameWindow(), "Build Cartridge Failed: Code Generator not found for language '" + codeGeneratorPlatform + "'","Build Error",e);
			log.debug("Build Cartridge Failed", e);

		}
		return null;
	}
	
	CodeGenerator getCodeGenerator(String name) throws ClassNotFoundException {
        CodeGenerator codeGen = (CodeGenerator) codegenerators.get(name);
        if (codeGen == null) {
			CGManager cgmanager = designer.getCGManager(name);
			if (cgmanager != null) {
				codeGen = cgmanager.getCodeGenerator();
				if (codeGen != null) {
					// init runs only for a generator just obtained from the CGManager, not for one
					// found in the map.
					codeGen.init(designer,app);
				}
			}
        }
        // Every lookup rereads the configuration and clears the stop flag, so a generator stopped
        // earlier can run again.
        if (codeGen != null){
        	codeGen.readProperties(config);
			codeGen.setStop(false);
		}
		return codeGen;
	}
}
