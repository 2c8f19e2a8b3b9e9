/*
 * Sets up the designer environment and hands control to an application class named on the command
 * line. The constructor loads the per-user configuration first. It then drives the controller
 * through application creation, initialisation, perspectives, their UI and addins, in that order.
 * Most DesignerComponent queries delegate to the controller's Designer, so they depend on
 * construction having finished. main applies the theme, builds the designer, loads the named class
 * through it and passes the remaining arguments to that class's main.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ConsoleMessageListenerImpl;
import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.DesignerComponent;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.ext.ApplicationListener;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIDesigner implements DesignerComponent 
{
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
	
	IConfiguration config;
	
	DesignerController controller = new DesignerController();
	ConsoleMessageListenerImpl messageListener = new ConsoleMessageListenerImpl();

    private static final String COMPANY_NAME = DesignerConstants.COMPANY_KEY_NAME;
    private static final String APP_NAME = DesignerConstants.APP_KEY_NAME;
	
	/**
	 * initConfig runs first so config is already set when the controller receives this component
	 * in createApplication.
	 */
	public UIDesigner() {
		initConfig();
		
		controller.createApplication(this);
		controller.init();
		controller.initPerspectives();
		controller.initPerspectivesUI();
		controller.initAddins();
	}
	
	void initConfig() {
		// The settings path is designer.cfg inside the per-user config directory that HomeUtils
		// returns for APP_NAME.
		config = ConfigurationUtil.createUserConfig(COMPANY_NAME, APP_NAME, new File(HomeUtils.getUserConfig(APP_NAME), "designer.cfg").getPath());
	}
	
	
	public IApplication getApplication() {
		return controller.getApplication();
	}

	public void addApplicationListener(ApplicationListener listener) {
	}

	public void removeApplicationListener(ApplicationListener listener) {
	}

	public DesignerTaskList getDesignerTaskList() {
		return null;
	}

	public IAddin getAddin(String name) {
		return controller.getDesigner().getAddin(name);
	}

	public IConfiguration getConfig() {
		return config;
	}

	public Designer getDesigner() {
		return controller.getDesigner();
	}

	public MessageListener getMessageListener() {
		return messageListener;
	}

	public boolean check(String methodName) {
		return controller.getDesigner().checkLicense(methodName);
	}

	public Map getActiveMacros() {
		return new HashMap();
	}

	public DesignPerspective getPerspective(String p_perspectiveCode) {
		return controller.getDesigner().getPerspectiveInstance(p_perspectiveCode);
	}

	public List getPerspectives() {
		return controller.getDesigner().getPerspectiveInstances();
	}

	/**
	 * Points logging at config/log.xml under the user home for the app; when no home directory is
	 * found, null is passed to LoggingUtil instead.
	 */
	static void enableLogging() {
		String configFile = null;
    	String homeDir = HomeUtils.getUserHome(APP_NAME);
    	if (homeDir != null) {
    		File cfgFile = new File(new File(homeDir, "config"), "log.xml");
    		configFile = cfgFile.getPath();
    	}
    	LoggingUtil.enableLogging(configFile);
	}
	
	public static void main(String[] arg) throws Exception 
	{
		try {
			// The first argument is the UIApp class name; anything after it belongs to that app.
			if (arg.length >= 1) {
				Themes.initTheme();
				UIDesigner uiDesigner = new UIDesigner();
				String className = arg[0];
				// The class is resolved through the designer's findClass rather than by
				// Class.forName.
				Class cls = uiDesigner.getDesigner().findClass(className);
				// newInstance needs an accessible no-arg constructor; a class that does not
				// implement UIApp fails this cast, and the catch below reports it.
				UIApp app = (UIApp) cls.newInstance();
				app.init(uiDesigner);
				// Drops the class name, so arguments [Demo, a, b] become newArgs [a, b].
				String[] newArgs = new String[arg.length - 1];
				System.arraycopy(arg, 1, newArgs, 0, arg.length - 1);
				app.main(newArgs);
			} else {
				System.out.println("Syntax: java UIDesigner className ...");
			}
		} catch (Throwable e) {
			// Any failure, including one thrown from the app's main, is printed and not rethrown,
			// so this method never actually throws.
			e.printStackTrace();
		}
	}
}
