/*
 * Starts a designer without a GUI and launches command-line apps on it. The constructor resolves
 * the home directory, turns on logging, checks the config directory, builds a DesignerImpl with
 * permissions, loads the user configuration, creates the application and then the perspectives and
 * addins that depend on it. Static entry points share one lazily built instance: run loads a
 * ConsoleApp class by name through the designer, passes the remaining arguments and returns its
 * exit code, and main exits the JVM with that code.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.ConsoleMessageListenerImpl;
import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.ApplicationListener;
import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.impl.IApplicationImpl;
import com.ixnodor.transform.design.config.ConfigUtil;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsoleDesigner implements DesignerComponent {

	public ConsoleDesigner() {
		init();
	}

	public void setMessageListener(MessageListener listener) {
		this.messageListener = listener;
	}

	public IApplication getApplication() {
		return application;
	}

	public void addApplicationListener(ApplicationListener listener) {
	}

	public void removeApplicationListener(ApplicationListener listener) {

	}

	public DesignerTaskList getDesignerTaskList() {
		return null;
	}

	public IAddin getAddin(String name) {
		return designer.getAddin(name);
	}

	/**
	 * Order matters: the home must be known before HomeUtils.setHomes, logging must be enabled
	 * before log is used, and the application must exist before perspectives and addins are
	 * initialised with it.
	 */
	void init() {
		String homeDir = HomeUtils.getHome(APP_NAME);
		if (homeDir == null) {
			System.out.println("Warning:The system property 'designer.home' was not set.");
			homeDir = System.getProperty("user.dir");
			// Falls back to the parent of the working directory, e.g. a working directory of
			// /opt/designer/bin gives /opt/designer, and publishes it as designer.home.
			homeDir = new File(homeDir).getParentFile().getAbsolutePath();
			System.out.println("Using '" + homeDir + "' as the designer home directory");
			System.setProperty("designer.home", homeDir);
		}
		HomeUtils.setHomes(APP_NAME);
		enableLogging();

		String configDir = HomeUtils.getConfig(APP_NAME);
		File configFileDir = new File(configDir);
		if (!configFileDir.exists()) {
			log.error("Error: The config directory " + configFileDir.getPath() + " does not exist.");
			// A missing config directory ends the JVM with status -1.
			System.exit(-1);
		}

		designer = createDesigner();
		PermManager permManager = new PermManager();
		// additionalData is filled only when verifyLicense ran a check; otherwise a default
		// permission pattern is used.
		if (additionalData == null) {
		additionalData = "volante.composer.*";
		}
		permManager.addPermissions(additionalData, null);
		designer.setPermManager(permManager);

		configDir = configFileDir.getPath();
		System.setProperty("designer.config", configDir);
		designer.init();

		initConfig();
		application = IApplicationImpl.create(this);

		designer.initPerspectives(application);
		designer.initAddins(application);

		ConfigUtil.registerConfig(designer, config);

	}

	void initConfig() {
		// On failure the error is logged and config stays null, so getConfig then returns null.
		try {
			config =
				ConfigurationUtil.createUserConfig(
					COMPANY_NAME,
					APP_NAME,
					new File(HomeUtils.getUserConfig(APP_NAME), "designer.cfg").getPath());
		} catch (Exception e) {
			log.error("Error initializing designer (config). " + e.getMessage(), e);
		}
	}

	public IConfiguration getConfig() {
		return config;
	}

	public Designer getDesigner() {
		return designer;
	}

	public MessageListener getMessageListener() {
		return messageListener;
	}

	public boolean check(String command) {
		return designer.checkLicense(command);
	}

	public Map getActiveMacros() {
		return null;
	}

	DesignerImpl createDesigner() {
		DesignerImpl designer = new DesignerImpl() {
			public SerializationContext createSerializationContext(IDesignElement root) {
				// A perspective registered as "Cartridge" builds the context; otherwise the
				// default context writes to the current listener's writers, read at call time so a
				// listener set later by run is used.
				DesignPerspective currentPerspective = getPerspectiveInstance("Cartridge");
				if (currentPerspective != null) {
					return currentPerspective.createSerializationContext(root);
				}
				SerializationContextImpl cxt = new SerializationContextImpl( this, ConsoleDesigner.this.messageListener.getOutputWriter(), ConsoleDesigner.this.messageListener.getErrorWriter());
				return cxt;
			}
		};
		return designer;
	}

	public DesignPerspective getPerspective(String instance) {
		return designer.getPerspectiveInstance(instance);
	}
	
	public List getPerspectives() {
		return designer.getPerspectiveInstances();
	}
	
	
	static void enableLogging() {
		String config = HomeUtils.getUserConfig(APP_NAME);

		if (config != null) {
			File cfgFile = new File(config, "log.xml");
			String configFile = cfgFile.getPath();
			LoggingUtil.enableLogging(configFile);
		}
		log = LogFactory.getLog("com.ixnodor.transform.design.app");
	}

	DesignerImpl designer;
	MessageListener messageListener = new ConsoleMessageListenerImpl();
	IConfiguration config;
	IApplicationImpl application;
	private static String additionalData;
	
	private static final String APP_NAME = "designer";
	private static final String COMPANY_NAME = "volante";
	
	static ConsoleDesigner consoleDesigner;
	static Log log;

	static void initializeDesigner() {
		// Only the first call builds the instance; later calls reuse it with its earlier listener
		// and state.
		if( consoleDesigner == null ) {
			consoleDesigner = new ConsoleDesigner();
		}
	}
	
	static public void main(String[] arg) throws Exception {
		
		int toRet = run(arg);
		System.exit( toRet );
	}
	
	static public void initialize() throws Exception {
		// The system property is set before the designer instance is built.
		System.setProperty("consoleapp", "true");
		checkAndVerifyLicense(new String[0]);
		ConsoleDesigner.initializeDesigner();	
		
	}

	static public Object create(String className) throws Exception {
		
		initialize();
		
		// Unlike run, the object is neither cast to ConsoleApp nor given init, so the caller gets
		// a bare instance.
		Class cls = consoleDesigner.designer.findClass(className); 
		Object app = cls.newInstance();
		return app;
	}
	
	public static int run( String arg[]) throws Exception {
		return run( arg,null );
	}

	public static int run( String arg[],MessageListener messageListener) throws Exception {
		return run( arg, messageListener, new HashMap());
	}
	
	/**
	 * arg[0] names the app class and the rest become its arguments, e.g. {"X", "a.xml"} runs
	 * X.main({"a.xml"}); any Throwable, including a class that is not a ConsoleApp, is printed and
	 * yields 1.
	 */
	public static int run( String arg[],MessageListener messageListener,Map exchange) throws Exception {
		try {
			if (arg.length < 1) {
				System.out.println("Syntax: java ConsoleDesigner className <cartridgefile>");
				return 1;
			}

			initialize();
			
			if (messageListener != null) {
				// The listener is set on the shared instance and stays in place for later runs.
				consoleDesigner.setMessageListener(messageListener);
			}

			String className = arg[0];
			Class cls = consoleDesigner.designer.findClass(className);

			ConsoleApp app = (ConsoleApp) cls.newInstance();
			// The exchange map reaches the app before init, and only when the app implements
			// Exchange.
			if( app instanceof Exchange ) {
				((Exchange) app).setExchange(exchange);
			}
			app.init(consoleDesigner);
			String newArgs[] = new String[arg.length - 1];
			System.arraycopy(arg, 1, newArgs, 0, arg.length - 1);
			return app.main(newArgs);
		} catch (Throwable e) {
			e.printStackTrace();
			return 1;
		}
	}

	private static boolean checkAndVerifyLicense(String[] args) {
		// initialize passes an empty array, so the "-k" test does not match there; the flag is
		// cleared before true is returned.
		if (!DesignerConstants.shouldVerifyLicense && Arrays.asList(args).contains("-k")) {
            
            if(!verifyLicense(false))
                return false;
        }
        DesignerConstants.shouldVerifyLicense = false;
        return true;
     }
    
    private static boolean verifyLicense(boolean checkStatus) {		
        // When the flag is set, the license for the designer's major and minor version is checked;
        // on success the client id becomes a system property and the additional data becomes the
        // permission pattern init uses.
        if( DesignerConstants.shouldVerifyLicense ) {
            DesignerLicense l = DesignerLicense.createInstance(DesignerConstants.MAJOR_VERSION, DesignerConstants.MINOR_VERSION);
            if(!l.checkLicense(checkStatus)) {
                return false;
            }
            System.setProperty("Client-Id", l.clientId);
            additionalData = l.getAdditionalData();
        }
        return true;
    }
    
	public static DesignerComponent getConsoleDesigner() throws Exception {
		if( consoleDesigner == null) {
			initialize();
		}
		return consoleDesigner;
	}
	
	public static Object createComposer() throws Exception {
		return create("com.ixnodor.transform.design.composer.VolanteComposerConsoleImpl");
	}
}
