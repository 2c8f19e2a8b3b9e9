package com.ixnodor.transform.util;

import com.ixnodor.transform.util.io.FileUtil;

import java.io.File;
import java.util.Properties;

public class HomeUtils {

    public final static String DESIGNER = "designer";
    private static final String VOLANTE_PROJECTS = "Workspace Projects";
    
    public static final String HOME_EXT = ".home";
    public static final String USER_HOME_EXT = ".user.home";
    public static final String CONFIG_EXT = ".config";
    public static final String USER_CONFIG_EXT = ".user.config";

    // properties is used as a backup as system properties can be reset via code
    static Properties properties = new Properties();

    /** Returns the home folder for the given application. For instance, for
     * designer, the return value will be value of ${designer.home}.
     */
    public static String getHome(String name) {
        String key = name + HOME_EXT;
        return getValue( key);
    }

    /** Returns the user home folder for the given application. For instance, for
     * designer, the return value will be value of ${designer.user.home}.
     * If ${designer.user.home} is not set, it would be
     * 1. ${designer.home}
     */
    public static String getUserHome(String appName) {
        // Fallback chain: user home falls back to home, config to "config" under the user home,
        // and user config to config.
        String userHome = getValue( appName + USER_HOME_EXT );
        if (userHome == null) {
            userHome = getHome(appName);
        }
        return userHome;
    }

    /** Returns the config folder for the given application. For instance, for
     * designer, the return value will be value of ${designer.config}.
     * If ${designer.config} is not set, it would be the "config" folder in ${designer.user.home}.
     */
    public static String getConfig(String appName) {
        String config = getValue( appName + CONFIG_EXT );
        if (config == null) {
            // e.g. user home /opt/app gives /opt/app/config. With no home at all this is just
            // "config", relative to the working directory.
            config = new File( getUserHome(appName), "config").getPath();
        }
        return config;
    }

    /** Returns the user config folder for the given application. For instance, for
     * designer, the return value will be value of ${designer.user.config}.
     * If ${designer.user.config} is not set, it would be ${designer.config}.
     */
    public static String getUserConfig(String appName) {
        String userConfig = getValue( appName + USER_CONFIG_EXT );
        if (userConfig == null) {
            userConfig = getConfig(appName);
        }
        return userConfig;
    }

    /**
     * Calculate various directories such as ${designer.home}, ${designer.user.home}, ${designer.config},
     * and ${designer.user.config} and set them as system properties.
     */
    public static void setHomes(String appName) {
        ApplicationProps.readApplicationProperties(appName);
        String home = getHome(appName);
        setHomes(appName, home);
    }
    
    public static void setHomes(String appName, String home) {
        // Order matters: each later value is derived from the ones stored before it, so home must
        // be stored first.
        setValue( appName + HOME_EXT, getCanonicalName(home));
        setValue( appName + USER_HOME_EXT, getCanonicalName(getUserHome(appName)));
        setValue( appName + CONFIG_EXT, getCanonicalName(getConfig(appName)));
        setValue( appName + USER_CONFIG_EXT, getCanonicalName(getUserConfig(appName)));
    }

    /**
     * Clears various directories such as ${designer.home}, ${designer.user.home}, ${designer.config},
     * and ${designer.user.config}
     */
    public static void clearHomes(String appName) {
        clearValue( appName + HOME_EXT );
        clearValue( appName + USER_HOME_EXT );
        clearValue( appName + CONFIG_EXT );
        clearValue( appName + USER_CONFIG_EXT );
    }

    public static String getUserProjectsDir(String appName) {
        // The projects folder lives in the working directory and is created if it is missing.
        String userDir = System.getProperty("user.dir");
        if(userDir == null) {
            userDir = getHome(appName);
        }
        File file = new File(userDir, VOLANTE_PROJECTS);
        if(!file.exists()) {
            FileUtil.mkdirs(file);
        }
        return file.getAbsolutePath();
    }

    private static String getCanonicalName(String fileName) {
        try {
            // Any failure, including a null name, leaves the name unchanged.
            fileName = IOUtil.canonicalize(fileName);
        } catch (Exception e) {}
        return fileName;
    }

    private static String getValue(String key) {
        // The local copy wins, so code that resets System properties does not change the resolved
        // homes.
        String property = properties.getProperty(key);
        if (property == null) {
            property = System.getProperty(key);
        }
        return property;
    }

    private static void setValue(String key, String value) {
        // Properties and System properties both reject null values, so null removes the key from
        // both instead.
        if (value != null) {
            properties.setProperty(key, value);
            System.setProperty(key, value);
        } else {
            clearValue(key);
        }
    }

    private static void clearValue(String key) {
        properties.remove(key);
        System.clearProperty(key);
    }

}
