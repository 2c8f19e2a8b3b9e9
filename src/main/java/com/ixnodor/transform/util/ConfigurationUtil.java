package com.ixnodor.transform.util;

import java.io.IOException;

/**
 * Holds the configuration of the user and the system configuration of the running program.
 */
public class ConfigurationUtil {

    private static IConfiguration userConfig;

    private static IConfiguration systemConfig;

    /**
     * Opens the user's configuration file, or starts an empty one that the first save creates, and
     * makes it the user configuration. Where the file cannot be read, the user's preferences under
     * companyName/appName hold the settings instead.
     */
    public static synchronized IConfiguration createUserConfig(String companyName, String appName, String fileName) {
        IConfiguration config;
        try {
            config = new IConfigurationImpl(fileName);
        } catch (IOException e) {
            config = new ConfigurationPreferenceImpl(companyName + "/" + appName, true);
        }
        userConfig = config;
        return config;
    }

    public static synchronized IConfiguration getUserConfig() {
        return userConfig;
    }

    public static synchronized void setSystemConfig(IConfiguration config) {
        systemConfig = config;
    }
}
