/*
 * Prepares the environment the command-line tools need before they load cartridges. initTestBench
 * points the designer.config system property at the config folder under the designer home, then
 * enables logging from a log.xml under designer.home.
 */
package com.ixnodor.transform.design.utils;

import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.LoggingUtil;

import java.io.File;

/**
 * This class has helper methods for all other command line tools
 * in this package.
 *
 */

public class TestBench {
    public static void initTestBench() {
    	String configFolder = new File(HomeUtils.getHome("designer"),"config").getPath();
        System.setProperty("designer.config",configFolder);
        enableLogging();
    }
    
    public static void enableLogging() {
        String designerHome = System.getProperty("designer.home");
        String configFile = null;
        // If the designer.home property is unset, LoggingUtil receives null instead of a log.xml
        // path.
        if(designerHome!=null) {
            configFile = new File(new File(designerHome,"config"),"log.xml").getPath();
        }
        LoggingUtil.enableLogging(configFile);
    }

}
