/*
 * Resolves four directories per application (home, user home, config and user config), each under
 * a key made of the application name plus a suffix. Each lookup checks a private Properties cache
 * first and then system properties. Missing values fall back along a chain: user home to home,
 * config to the config folder of the user home, and user config to config. setHomes canonicalizes
 * and stores all four in both places; clearHomes removes them from both.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.File;
import java.util.Properties;

public class HomeUtils {

	public static final String DESIGNER = "designer";

	private static final String VOLANTE_PROJECTS = "Volante Projects";

	public static final String HOME_EXT = ".home";
	public static final String USER_HOME_EXT = ".user.home";
	public static final String CONFIG_EXT = ".config";
	public static final String USER_CONFIG_EXT = ".user.config";

    /**
     * Kept in step with system properties by setValue and clearValue.
     */
    static Properties properties = new Properties();

    public static String getHome(String name) {
        String key = name + HOME_EXT;
        return getValue(key);
    }

    public static String getUserHome(String appName) {
        String userHome = getValue(appName + USER_HOME_EXT);
        if(userHome == null) {
            userHome = getHome(appName);
        }
        return userHome;
    }

    public static String getConfig(String appName) {
        String config = getValue(appName + CONFIG_EXT);
        if(config == null) {
            config = new SafeFile(getUserHome(appName), "config").getPath();
        }
        return config;
    }

    public static String getUserConfig(String appName) {
        String userConfig = getValue(appName + USER_CONFIG_EXT);
        if(userConfig == null) {
            userConfig = getConfig(appName);
        }
        return userConfig;
    }

    /**
     * Reading the properties file first lets its entries supply the home and the other keys.
     */
    public static void setHomes(String appName) {
        ApplicationProps.readApplicationProperties(appName);
        String home = getHome(appName);
        setHomes(appName, home);
    }

    public static void setHomes(String appName, String home) {
        // Order matters: each stored value is read by the next getter, so an unset user home falls
        // back to the already canonical home.
        setValue(appName + HOME_EXT, getCanonicalName(home));
        setValue(appName + USER_HOME_EXT, getCanonicalName(getUserHome(appName)));
        setValue(appName + CONFIG_EXT, getCanonicalName(getConfig(appName)));
        setValue(appName + USER_CONFIG_EXT, getCanonicalName(getUserConfig(appName)));
    }

    public static void clearHomes(String appName) {
        clearValue(appName + HOME_EXT);
        clearValue(appName + USER_HOME_EXT);
        clearValue(appName + CONFIG_EXT);
        clearValue(appName + USER_CONFIG_EXT);
    }

	/**
	 * The JVM normally sets user.dir; the Volante Projects folder is created under it when
	 * missing.
	 */
	public static String getUserProjectsDir(String appName) {
		String userDir = System.getProperty("user.dir");
		if(userDir == null) {
			userDir = getHome(appName);
		}
		File file = new SafeFile(userDir, VOLANTE_PROJECTS);
		if (!file.exists()) {
			FileUtil.mkdirs(file);
		}
		return file.getAbsolutePath();
	}

    /**
     * If canonicalizing throws, the name is returned unchanged.
     */
    private static String getCanonicalName(String fileName) {
        try {
            fileName = IOUtil.canonicalize(fileName);
        }
        catch (Exception e) {
            // ignore
        }
        return fileName;
    }

    private static String getValue(String key){
    	String property = properties.getProperty(key);
    	if(property == null){
    		property = System.getProperty(key);
    	}
    	return property;
    }

    private static void setValue(String key, String value){
    	// A null value clears the key instead, because both Properties and System reject null
    	// values with NullPointerException.
    	if(value != null){
	    	properties.setProperty(key, value);
	    	System.setProperty(key, value);
    	}else{
    		clearValue(key);
    	}
    }

    private static void clearValue(String key){
        properties.remove(key);
    	System.clearProperty(key);
    }

}
