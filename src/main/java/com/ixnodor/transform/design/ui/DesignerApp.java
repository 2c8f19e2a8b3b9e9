/*
 * Starts the designer desktop application. main checks the Java runtime, fixes the home directory
 * and native library path, checks that the user home exists and is writable, and sets up the temp
 * folder, configuration, logging and exception handling before a splash screen appears. License
 * verification then runs on the event thread while the splash is up. It fills the shared static
 * verifier that most of the static license accessors read; without it they return null, an empty
 * string, zero or false, do nothing, or throw a LicenseException. mainUI then builds the frame on
 * the event thread, opens a file and stops the splash, so the order of steps in main matters.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.license.LicenseException;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.PermManager;
import com.ixnodor.transform.swing.CheckThreadViolationRepaintManager;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JSplashScreen;
import com.ixnodor.transform.swing.JSplashScreenImpl;
import com.ixnodor.transform.swing.JSplashScreenJRE;
import com.ixnodor.transform.swing.JSplashScreenNoOp;
import com.ixnodor.transform.swing.SplashScreenData;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.ApplicationUtils;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ISection;
import com.ixnodor.transform.util.LoggingUtil;
import com.ixnodor.transform.util.io.FileUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.net.ProxySettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
* Entry point and application class for the designer
*/
public class DesignerApp 
{
	/**
	 * Font family used for the version text drawn onto the splash screen in main.
	 */
	public static final String HEADING_FONT = "SansSerif";
	/**
	 * System property holding the install home; initDir sets it when absent and always rewrites it
	 * in canonical form.
	 */
	public static final String DESIGNER_HOME = "designer.home";
	public static final String DESIGNER_USER_HOME="designer.user.home";
	private static final String COMPANY_NAME = DesignerConstants.COMPANY_KEY_NAME;
	private static final String APP_KEY_NAME = DesignerConstants.APP_KEY_NAME;
	public static final String LOG_FOLDER = "log";
	public static final String LOG_CONFIG_XML = "log.xml";
    /**
     * Fill colour painted over a fixed area of the splash image before the version text is drawn
     * there.
     */
    public static final Color PATCH_COLOR = new Color(0x07, 0x08, 0x07);
	/**
	 * Each constructor creates its own host frame; init, openElementByName and openRecent reach
	 * the designer panel through it.
	 */
	private DesignerHostFrame frame;
	static String clientId;
	/**
	 * Assigned only by verifyLicense when license checking is enabled; while it stays null the
	 * license accessors below treat the program as unlicensed.
	 */
	static LicenseVerifier licenseVerifier;
	/**
	 * Created lazily by getLog.
	 */
	static Log log;

	/**
	 * mainUI uses this constructor with the "preferred-screen" value read from the UI section of
	 * the user configuration.
	 */
	public DesignerApp(String prefScreen)
	{
		GraphicsConfiguration screenConfiguration = SwingUtils.getScreenConfiguration(prefScreen);
		frame = new DesignerHostFrame(screenConfiguration);
	}

	public DesignerApp()
	{
		  frame = new DesignerHostFrame();
	}
	public DesignerApp(DesignerPanel designer){
		  frame = new DesignerHostFrame(designer);
	}
	
	/**
	 * Routes uncaught exceptions on any thread to UIExceptionHandler, and also names that class in
	 * the sun.awt.exception.handler property, which AWT event dispatch reads to handle exceptions
	 * thrown during events. The Class object is looked up by name once and cached in
	 * uiExceptionHandlerClass; if the class is missing, the lookup failure becomes a
	 * NoClassDefFoundError.
	 */
	static void initEventExceptionHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new UIExceptionHandler());
		Class handlerClass = uiExceptionHandlerClass;
		if ( handlerClass == null ){
			try {
				handlerClass = Class.forName("com.ixnodor.transform.design.ui.UIExceptionHandler");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			uiExceptionHandlerClass = handlerClass;
		}
		System.setProperty("sun.awt.exception.handler", handlerClass.getName());
	}

	/**
	 * Sets the application name with version, then the permissions, then calls the panel's own
	 * init. Permissions come from the license verifier when one exists, or else from a default
	 * PermManager, so runs without license checking still get a permission set. Showing the frame
	 * is queued with invokeLater, so it happens after the current event; the "done" log line is
	 * written before the frame is actually visible.
	 */
	void init()
	{
		getLog().info("Initializing " + DesignerConstants.APPLICATION_NAME +".");
		DesignerPanel designer = frame.getDesignerPanel();
		designer.setApplicationName(DesignerConstants.APPLICATION_NAME + " " + DesignerConstants.VERSION_STR);
		PermManager perms;
		if ( licenseVerifier != null ){
			perms = licenseVerifier.getPermManager();
		} else { 
			perms = new PermManager();
		}
		designer.setPermissions(perms);
		designer.init();
		SwingUtilities.invokeLater(new Runnable(){
        	public void run(){
        		frame.setVisible(true);
        	}
        });
		getLog().info("Initializing " + DesignerConstants.APPLICATION_NAME +" done.");
	}
	
	/**
	 * mainUI passes only the first command-line argument here.
	 */
	void openElementByName(String name){
		getLog().info("Opening command line file - " + name);
		frame.getDesignerPanel().openElementByName(name);
	}

	/**
	 * initDir treats a null result as the home not being configured.
	 */
	public static String getDesignerHome(){
		return HomeUtils.getHome("designer");
	}

	/**
	 * Yields and sleeps briefly on the calling thread, then queues the reopening of the last
	 * active file on the event thread. It therefore runs after the frame display that init queued
	 * earlier. An interruption during the sleep is only printed; the reopen still happens.
	 */
	void openRecent(){
    	Thread.yield();
    	try{
    		Thread.sleep(100);
    	}catch(InterruptedException interEx){
    		interEx.printStackTrace();
    	}
        SwingUtilities.invokeLater( new Runnable(){ 
        	public void run(){
        		getLog().info("Opening recent file");
				frame.getDesignerPanel().openLastActive();
        	}
        });
    }

    /**
     * Makes sure designer.home is set and canonical, then derives the other homes from it through
     * HomeUtils.setHomes. When the property is unset, the parent of the working directory is used;
     * for example, a working directory of /opt/app/bin gives /opt/app. Returns the warning text
     * gathered along the way, which is empty if the property was already set. main logs it later
     * because logging is not set up yet.
     */
    static String initDir()
    {	
    	String designerHome = getDesignerHome();
    	String messages = "";
        if ( designerHome == null ){
            messages += "The system property '" + DESIGNER_HOME + "' was not set.";
			
        	String dir = System.getProperty("user.dir");
        	designerHome = new File(dir).getParentFile().getAbsolutePath();
        	messages += "Using '" + designerHome +"' as the designer home directory";
        	System.setProperty(DESIGNER_HOME, designerHome);
        }
    	designerHome = IOUtil.canonicalize(designerHome);
    	// Set again after canonicalizing, so both branches leave the canonical path in the
    	// property.
    	System.setProperty(DESIGNER_HOME,  designerHome);
    	HomeUtils.setHomes(APP_KEY_NAME);
        return messages;

    }
    
    /* 
     * Shows the given text on the splash screen in the given area, font and colour.
     */
    static void showLicenseText(String text, Rectangle licRect, Font licfont, Color licColor){
    	SplashScreenData scdata = new SplashScreenData(text, licRect, licfont, licColor);
    	screen.setSplashText(scdata);
    }
    
    /**
     * Returns licenseVerifier.getClientId,null if license verifier is null means license invalid
     */
    public static String getClientId(){
    	if ( licenseVerifier != null ){
    		return licenseVerifier.getClientId();
    	}
    	return null;
    }
    
    /**
     * Returns the perm manager of the license verifier.
     */
    public static PermManager getPermManager(){
    	return licenseVerifier.getPermManager();
    }

    /**
     * Returns Licensed to message, null if license verifier is null means license is invalid
     */
    public static String getLicensedToMessage(){
    	if ( licenseVerifier != null ){
    		return "Licensed to : " + licenseVerifier.getClientId();
    	}
    	return null;
    }

    /**
     * Returns license expiry date message
     * if validTill is null returns a message that it never expires
     * null if license is invalid
     */
    public static String getLicenseValidTillMessage(){
    	if ( licenseVerifier != null ){
    		String validTill = licenseVerifier.getValidTill();
    		if ( validTill != null ){
    			return "Expiration : " + validTill;
    		}
    		return "Expiration : Never";
    	}
    	return null;
    }
    
    /**
     * Falls back to an empty string, never null, when there is no verifier or it reports no key.
     */
    public static String getProductKey(){
        if ( licenseVerifier != null ){
        	String productKey = licenseVerifier.getProductKey();
            if ( productKey != null ){
               return productKey;
            }
        }
        return "";
     }
    
    /**
     * Returns 0 when there is no verifier.
     */
    public static long getLicenseId(){
        if ( licenseVerifier != null ){
        	long  licenseId = licenseVerifier.getLicenseId();
            return  licenseId;
        }
        return 0;
     }
    
    /**
     * Uses the same empty-string fallback as getProductKey.
     */
    public static String getLicenseIdString(){
        if ( licenseVerifier != null ){
        	String licenseId = licenseVerifier.getLicenseIdString();
            if ( licenseId != null ){
               return licenseId;
            }
        }
        return "";
     }
    
    /**
     * Without a verifier it returns false and throws nothing.
     */
    public static boolean revokeLicense() throws LicenseException, IOException{
        if ( licenseVerifier != null ){
        	return licenseVerifier.revokeLicense();
        }
        return false;
     }
    
    /**
     * Without a verifier it silently does nothing, unlike the two query methods below, which
     * throw.
     */
    public static void verifyServerLicense() throws LicenseException, IOException {
        if ( licenseVerifier != null ){
        	licenseVerifier.verifyLicense();
        }
    }

    /**
     * Without a verifier it throws a LicenseException instead of returning an empty list, so
     * callers can tell an unverified state from a result with no components.
     */
    public static List getProductComponentsForProductKey(String productKey, String platform, String type, String qualifier) throws LicenseException, IOException{
           if ( licenseVerifier != null ){
               return licenseVerifier.getProductComponentsForProductKey(productKey, platform, type, qualifier);
           }
           throw new LicenseException("License verification could not be completed");

    }
    
    /**
     * Throws a LicenseException without a verifier, the same way getProductComponentsForProductKey
     * does.
     */
    public static List getNotifications(String productKey, long licenseId, long since) throws LicenseException, IOException{
    	if ( licenseVerifier != null ){
    		return licenseVerifier.getNotifications(productKey, licenseId, since);
    	}
    	throw new LicenseException("License verification could not be completed");
    }
    
    /**
     * Does nothing when there is no verifier.
     */
    public static void updateUsageInfo(String productKey, long licenseId, String version, String details) throws LicenseException, IOException{
        if ( licenseVerifier != null ){
           licenseVerifier.updateUsageInfo(productKey, licenseId, version, details);
        }
    }

    /**
     * Copying the properties into a TreeMap sorts the keys, so the debug dump lists system
     * properties alphabetically.
     */
    static void logSystemDetails(){
    	Properties sysprops = System.getProperties();
    	getLog().debug(" ***************** System Information **************");
    	Map props = new TreeMap(sysprops);
    	for (Iterator it = props.keySet().iterator(); it.hasNext();){
    		String key = (String)it.next();
    		getLog().debug(key + "=" + props.get(key));
    	}
    	getLog().debug(" ************** End System Information *************"); 
    }

    /**
     * Build metadata from DesignerConstants; main formats the build date into its startup log
     * line.
     */
    public static Date getBuildDate(){
        return DesignerConstants.BUILD_DATE;
    }

    public static String getBuildNumber(){
        return DesignerConstants.BUILD_NUMBER;
    }

    public static String getVersionString(){
        return DesignerConstants.VERSION_STR;
    }
    
    public static String getVersion(){
        return DesignerConstants.VERSION;
    }

    public static boolean isSnapshot(){
    	return DesignerConstants.SNAPSHOT;
    }

    /**
     * Does nothing unless DesignerConstants.shouldVerifyLicense is set. If the verifier cannot be
     * created, an error dialog is shown and the process exits with -1. The verifier's error check
     * then runs through SwingUtils.invokeAndWait, and the process exits with -1 when
     * checkDisplayError returns false. On success the client id is published as the Client-Id
     * system property, and the combined license text is shown as splash status and logged.
     */
    protected static void verifyLicense(){
    	if ( DesignerConstants.shouldVerifyLicense ){
    		getLog().info("Verifying license");
    		licenseVerifier = createLicenseVerifier();
    		if ( licenseVerifier == null ){
    			JOptionPane.showMessageDialog(null, "Unable to verify license", "License Error", JOptionPane.ERROR_MESSAGE);
    			System.exit(-1);
    		}
    		SwingUtils.invokeAndWait(new Runnable(){
    			public void run(){
    				licenseVerifier.setCheckStatus(false);
    				if ( licenseVerifier.checkDisplayError() == false ){
    					System.exit(-1);
    				}
    			}
    		});
    		String clientId = licenseVerifier.getClientId();
    		if ( clientId != null ){
    			System.setProperty("Client-Id", clientId);
    		}
    		// With client id X1 and no expiry, the status reads "Licensed to : X1     Expiration :
    		// Never", as built by getLicenseText.
    		screen.setStatusText(getLicenseText());
            String licenseMessage = getLicensedToMessage() + ". ";
    		getLog().info(licenseMessage);
    		getLog().info(getLicenseValidTillMessage());
            
    	}
    }

       
			//Combines licensedTo and licenseValidTillDate messages
       public static String getLicenseText(){
        // Both parts come from methods that return null without a verifier, so in that case each
        // null is concatenated as text.
        String licenseMessage = getLicensedToMessage() + "     ";
        licenseMessage += getLicenseValidTillMessage();
        return licenseMessage;
        
    }
    
    /**
     * Loads /app.properties from the classpath and creates the class named by its "lic" key
     * through its no-argument constructor; that class must implement LicenseVerifier. Any failure
     * is printed and yields null, which verifyLicense treats as fatal. Failures include a missing
     * resource or key, where Class.forName receives null, an unknown class, or the wrong type. The
     * DesignerApp Class object is cached in designerAppClass for later lookups.
     */
    private static LicenseVerifier createLicenseVerifier() {
		try {
			Properties props = new Properties();
			Class appClass = designerAppClass;
			if ( appClass == null ){
				try {
					appClass = Class.forName("com.ixnodor.transform.design.ui.DesignerApp");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				designerAppClass = appClass;
			}
			InputStream asStream = appClass.getResourceAsStream("/app.properties");
			if ( asStream != null ){
				props.load(asStream);
			}
			String className = props.getProperty("lic");
			Class aClass = Class.forName(className);
			LicenseVerifier verfiier = (LicenseVerifier)aClass.newInstance();
			return verfiier;
		} catch ( Exception e ){
			e.printStackTrace();
			return null;
		}
	}

    /**
     * Builds the user configuration backed by <user config dir>/<APP_KEY_NAME>.cfg and also
     * installs it as the system configuration. main's later ConfigurationUtil.getUserConfig call
     * reads the preferred screen from it.
     */
    private static void initConfig(){        
        String userconfig_home = HomeUtils.getUserConfig(APP_KEY_NAME);
        File cfgFile = new File(userconfig_home, APP_KEY_NAME+".cfg");
        String path = cfgFile.getPath();
        ConfigurationUtil.createUserConfig(COMPANY_NAME, APP_KEY_NAME, path);
        ConfigurationUtil.setSystemConfig(ConfigurationUtil.getUserConfig());        
    }

    /**
     * Creates the log folder under the user home and configures logging from log.xml in the user
     * config folder. If no user home is found, a null config file is passed and new File(null,
     * LOG_FOLDER) resolves to a relative "log" folder. It then raises the user permission on the
     * three known log files.
     */
    static void enableLogging()
    {
        String configFile = null;
		String userHomeDir = HomeUtils.getUserHome(APP_KEY_NAME);
		File logFolder = new File(userHomeDir, LOG_FOLDER);
        FileUtil.mkdirs(logFolder);
        
        if ( userHomeDir != null )
        {
            String userConfig = HomeUtils.getUserConfig(APP_KEY_NAME);
            File cfgFile = new File(userConfig, LOG_CONFIG_XML);
            configFile = cfgFile.getPath();
        }
        LoggingUtil.enableLogging(configFile);
        FileUtil.elevateFileUserPermission(new File(logFolder, "designer.log"));
        FileUtil.elevateFileUserPermission(new File(logFolder, "runtime.log"));
        FileUtil.elevateFileUserPermission(new File(logFolder, "tomcat.log"));
    }

	static Log getLog(){
	    if ( log == null ){
	        log = LogFactory.getLog("com.ixnodor.transform.design.ui");
        }
	    return log;
	}
	
	/**
	 * Shared by main, verifyLicense, showLicenseText and mainUI. It is created in main and set to
	 * null by the last task that mainUI queues, so splash calls belong to startup only.
	 */
	private static JSplashScreen screen = null;
	
    /**
     * Date form of the expiry; null when there is no verifier.
     */
    public static Date getLicenseValidTill() {
        if ( licenseVerifier != null ){
            return licenseVerifier.getValidTillTime();
        }
        return null;
    }
    /**
     * Class objects cached after their first Class.forName lookup, so later uses skip the lookup.
     */
    static Class uiExceptionHandlerClass;
    static Class designerAppClass;
    
    public static void main(final String[] arg)
    {
    	// Exits with -1 after a dialog when the runtime is older than the required version, before
    	// anything else is touched.
    	if ( !ExecUtil.isJREGreaterThanEqual("1.6") ){
			JOptionPane.showMessageDialog(null, "This application requires JRE 1.6 or above. Attempting to run it with version " + ExecUtil.getVersion() + " failed", "Incompatible Java Version", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
    	// Must run before anything else that uses HomeUtils, since every home path below depends
    	// on the homes it sets; its messages are held until logging exists.
    	String logMessages = initDir();
    	fixLibPath();
        // Both this check and the exists check below test the same user home folder, and each
        // failure exits with -1.
        if ( !verifyConfigFolder() ){
        	System.exit(-1);
        }
        String userHome = HomeUtils.getUserHome(APP_KEY_NAME);
    	File userHomeFile = new File(userHome);
        if ( !userHomeFile.exists() ){
        	JOptionPane.showMessageDialog(null, "User Home folder '" + userHome + "' does not exist. Check whether Designer has been installed correctly.");
        	System.exit(-1);
        }
        // Probes real write access with a test file, since installs into folders restricted by the
        // operating system fail here.
        if ( !canWriteToFolder(userHome) ){
        	JOptionPane.showMessageDialog(null, "User Home folder '" + userHome + "' does not have write permission.\n"
        			+ "This can happen if you have installed Designer in a folder (such as Program Files) for which the O/S restricts write access.\n"
        			+ "Use 'Install Application Data under separate folder' option during installation or provide write permission for the installed folder.");
        	System.exit(-1);
        }
        // Work files go to <user home>/temp/work, which is created if needed and registered with
        // ApplicationUtils.
        File temp = new File(userHome, IOUtil.fixPath("temp/work"));
        FileUtil.mkdirs(temp);
        ApplicationUtils.setTempDirectory(temp.getAbsolutePath());
        // Configuration comes before logging, and logging comes before the exception handler and
        // the deferred initDir warnings, so that each step can use the one before it.
        initConfig();
        enableLogging();
        initEventExceptionHandler();
        if ( logMessages.length() > 0 ){
        	getLog().warn(logMessages);
        }
        logSystemDetails();
        // The pattern gives an abbreviated month, a two-digit day and a four-digit year in the
        // default locale.
        SimpleDateFormat df = (SimpleDateFormat)DateFormat.getDateInstance();
        df.applyPattern("MMM dd yyyy");
        getLog().info(DesignerConstants.APPLICATION_NAME + " " + "[Version=" + getVersionString() 
        		+", Build=" + getBuildNumber()
        		+", Build Date=" + df.format(getBuildDate())
        		+"] started.");

        // The result is discarded; the call only triggers font enumeration at this point in
        // startup.
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        
        Themes.initTheme();

        IConfiguration config = ConfigurationUtil.getUserConfig();
        ISection ui = config.getSection("UI");
        final String prefScreen = ui.getKeyValue("preferred-screen", null);

        UIManager.getFont("Splash.font");
        
        // The argument is always true, so a splash is always created; createSplash prefers the
        // runtime's native splash when one is present.
        screen = createSplash(true, "/images/designersplash.gif");
        // Position of the status text on the splash screen, read from the message bundle
        try{
        	// The value is expected as "x,y"; for example, "20, 300" places the status at x=20,
        	// y=300. A missing bundle or key, or malformed numbers, are swallowed, and the splash
        	// keeps its default status position.
        	ResourceBundle rsrc = ResourceBundle.getBundle("messages.designer", Locale.getDefault());
        	
        	String location = rsrc.getString("designer.splash.status.location");
        	if ( location != null ){
        		String[] strings = location.split(",");
        		int x = Integer.parseInt(strings[0].trim());
        		int y = Integer.parseInt(strings[1].trim());
        		screen.setStatusLocation(x, y);
        	}
        } catch ( Exception e ){}
        
        try{
            com.ixnodor.transform.util.ConfigurationManager.getInstance().addConfiguration(new ProxySettings());
        	// invokeAndWait blocks main until the version text is drawn and license verification
        	// finishes, so mainUI is queued only afterwards. An exception from the runnable
        	// arrives wrapped and is only printed, so startup continues.
        	SwingUtilities.invokeAndWait(new Runnable(){
        		public void run(){
        			if (screen != null){
        	            // The coordinates match the layout of the splash image: the area is
        	            // patched first, then the version string is drawn in bold 18-point white.
        	            screen.fill(new Rectangle(247, 184, 44, 20), PATCH_COLOR);
	        			screen.setSplashText(DesignerConstants.VERSION_STR, new Rectangle(252, 202, 100, 20), new Font(HEADING_FONT, Font.BOLD, 18), Color.white);
        			}
        			verifyLicense();
        		}
        	});
        } catch (Exception e){
        	e.printStackTrace();
        }
        
        try{
        	// The final argument array is captured by the queued task, which builds the main
        	// window on the event thread.
        	SwingUtilities.invokeLater(new Runnable(){
        		public void run(){
		        	mainUI(arg, prefScreen);
        		}
        	});
        } catch(Exception e){
        	e.printStackTrace();
        }
    }
        
    /**
     * Puts <home>/bin ahead of the existing java.library.path; on Unix, for example,
     * "/opt/app/bin" + ":" + the old value.
     */
    private static void fixLibPath() {
		String libPath = System.getProperty("java.library.path");
		String binPath = new File(HomeUtils.getHome(APP_KEY_NAME), "bin").getAbsolutePath();
		libPath = binPath + File.pathSeparator + libPath;
		System.setProperty("java.library.path", libPath);
	}

	/**
	 * Checks that the folder is writable, then creates, checks and deletes dummy.txt. An existing
	 * dummy.txt is not an error: the false result of createNewFile is ignored and that file is
	 * deleted too. An IOException counts as not writable.
	 */
	private static boolean canWriteToFolder(String userHome) {
		try {
			File file = new File(userHome, "dummy.txt");
			if ( new File(userHome).canWrite() == false ){
				return false;
			}
			file.createNewFile();
			if ( file.canWrite() == false ){
				return false;
			}
			file.delete();
			return true;
		} catch (IOException e){
			return false;
		}
	}

	/**
	 * The error dialog is shown through SwingUtils.invokeAndWait, and false is returned so that
	 * main exits.
	 */
	private static boolean verifyConfigFolder() {
		final String userHomeDir = HomeUtils.getUserHome(APP_KEY_NAME);
		boolean configExists = new File(userHomeDir).exists();
		if ( configExists == false ){
			SwingUtils.invokeAndWait(new Runnable(){
				public void run(){
					JOptionPane.showMessageDialog(null, "Missing user home folder '" + userHomeDir +  "' or its contents.\nCheck whether " + DesignerConstants.APPLICATION_NAME + " has been installed correctly.", "Missing config folder", JOptionPane.ERROR_MESSAGE);
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * Installs, on the event thread, a repaint manager that checks for Swing access from the wrong
	 * thread, with complete checking enabled. Interruption or a failure inside the runnable is
	 * only printed.
	 */
	private static void enableSwingThreadCheck(){
        try
        {
            SwingUtilities.invokeAndWait(new Runnable(){
        	public void run(){
        		 
			        CheckThreadViolationRepaintManager repaintManager = new CheckThreadViolationRepaintManager();
			        repaintManager.setCompleteCheck(true);
			        RepaintManager.setCurrentManager(repaintManager);
        		}
        	});
        } catch(InterruptedException ex){
        	ex.printStackTrace();
        } catch(InvocationTargetException ex){
        	ex.printStackTrace();
        }
    }

	/**
	 * With showSplashOnStartup false, returns a no-op splash so callers need no null checks.
	 * Otherwise it uses the runtime's own splash when hasSplash reports one, and builds a window
	 * from the icon when it does not.
	 */
	private static JSplashScreen createSplash(boolean showSplashOnStartup, String iconPath) {
		if ( showSplashOnStartup == false ){
			return new JSplashScreenNoOp();
		}
		if ( JSplashScreenJRE.hasSplash() ){
			return new JSplashScreenJRE();
		} else {
			return createVolanteSplash(showSplashOnStartup, iconPath);
		}
	}
	
	/**
	 * Builds the splash window on the event thread through invokeAndWait. The one-element array
	 * carries the result out of the anonymous class, and on failure the slot stays empty, so null
	 * is returned. The icon is resolved relative to the cached DesignerApp class.
	 */
	private static JSplashScreen createVolanteSplash(final boolean showSplashOnStartup, String iconPath) {
		final JSplashScreen[] toRet = new JSplashScreen[1];
		try {
			Class appClass = designerAppClass;
			if ( appClass == null ){
				try {
					appClass = Class.forName("com.ixnodor.transform.design.ui.DesignerApp");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				designerAppClass = appClass;
			}
			final ImageIcon icon = ImageUtils.getImage(iconPath, appClass);
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run(){
					toRet[0] = new JSplashScreenImpl(showSplashOnStartup?icon:null);
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return toRet[0];
	}

    /**
     * Runs on the event thread. The splash is refreshed around init so its status stays painted.
     * Stopping and clearing the splash is queued last, after the frame display and any recent-file
     * reopen queued before it.
     */
    static void mainUI(String[] arg, String prefScreen){
		DesignerApp app = new DesignerApp(prefScreen);
        screen.refresh();

        app.init();

        screen.refresh();
        // Only the first argument is used; any further arguments are ignored.
        if ( arg.length > 0 )
            app.openElementByName(arg[0]);
        else
            app.openRecent();

        SwingUtilities.invokeLater(new Runnable()
            {
                public void run(){
            		screen.stop();
            		screen = null;
                }
            });
    }

}
