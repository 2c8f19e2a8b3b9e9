/*
 * Collects the URLs of plug-in and library archives into two lists, either by resolving fixed
 * relative paths against a server codebase or by scanning local directories. The init and populate
 * methods only append, so calling several of them accumulates entries, duplicates included, in the
 * shared pluginPaths and libPaths lists. Local scans go through the recursive populateJarsInDir,
 * which sorts entries into plug-ins or libraries by folder name. getPluginURLS and getURLS read
 * the lists back as arrays afterwards.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class PluginFilesManager
{
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.app");
    /**
     * Holds URLs of plug-in archives or exploded plug-in directories; libPaths holds their
     * supporting archives.
     */
    List pluginPaths = new ArrayList();
    List libPaths = new ArrayList();

    static String[] relativePluginPaths = {
        "plugin/ascii-plugin.jar",
        "./plugin/intact-plugin.jar",
        "plugin/swift-plugin.jar",
        "plugin/xml-plugin.jar",
        "plugin/sourcecontrol.jar",
        "plugin/fix-plugin.jar",
        "plugin/deployer.jar",
        "plugin/conductor.jar",
        "plugin/simulator.jar",
        "plugin/composer.jar",
        "plugin/repository.jar",
        "plugin/sql-addin.jar"
    };

    static String[] relativeLibPaths = {
        "lib/ext/hsqldb.jar",
        "lib/ext/sqlutils.jar",
        "lib/ext/Readme.txt",
        "lib/ext/jakarta-regexp-1.2.jar",
        "lib/ext/mgraph.jar",
        "lib/ext/vparse.jar",
        "lib/ext/classreader.jar",
        "lib/ext/dtdparser121.jar",
        "lib/ext/formula.jar",
        "lib/ext/mysql-connector-java-2.0.14-bin.jar",
        "lib/ext/jarutils.jar",
        "lib/ext/classes12.zip",
        "plugin/lib/volanteserver.jar"
    };

    void initPluginPathsFromServer(String codebase)
    {
        initPluginPathsFromServer(codebase, relativePluginPaths, relativeLibPaths);
    }

    /**
     * Each relative path is resolved against the codebase by URL resolution, so the codebase needs
     * a trailing slash to keep its last path segment. A bad entry is logged and skipped; a bad
     * codebase is logged and adds nothing.
     */
    void initPluginPathsFromServer(String codebase, String[] relativePluginPaths, String[] relativeLibPaths)
    {
        try {
            URL codeBaseURL = new URL(codebase);
            for (int i = 0; i < relativePluginPaths.length; i++)
            {
                try {
                    pluginPaths.add(new URL(codeBaseURL, relativePluginPaths[i]));
                } catch (MalformedURLException ex) {
                    log.debug("Error converting " + relativePluginPaths[i] + " to url");
                }
            }
            for (int i = 0; i < relativeLibPaths.length; i++)
            {
                try {
                    libPaths.add(new URL(codeBaseURL, relativeLibPaths[i]));
                } catch (MalformedURLException ex) {
                    log.debug("Error converting " + relativeLibPaths[i] + " to url");
                }
            }
        } catch (MalformedURLException ex) {
            log.error("Error converting " + codebase + " to url");
        }
    }

    void initPluginPathsFromLocalFileSystem(String homeDir, String pluginDirName)
    {
        if ( pluginDirName == null )
            pluginDirName = new File(homeDir, "plugin").getPath();
        log.debug("Plug-in directory = " + pluginDirName);
        if ( pluginDirName != null ) {
            // pluginDirName may list several directories joined by the platform path separator,
            // and each is scanned in order.
            StringTokenizer stk = new StringTokenizer(pluginDirName, File.pathSeparator);
            while ( stk.hasMoreTokens() ) {
                String dirName = stk.nextToken();
                // If canonicalization fails, the name is scanned as given.
                try {
                    dirName = new File(dirName).getCanonicalPath();
                } catch (IOException ex) { }
                populatePluginJars(dirName);
            }
        } else {
            log.warn("No plug-in directory specified");
        }
    }
    
    /**
     * Adds the .jar and .zip files under homeDir/lib/ext to libPaths, descending into ordinary
     * subdirectories as well.
     */
    public void populateJarsInDir( String homeDir ) {
    	populateJarsInDir( new File( new File( homeDir, "lib" ), "ext"  ).getPath(), libPaths, libPaths, true );
    }

    /**
     * Each path-separated entry goes to libPaths unless it is a directory holding
     * META-INF/designer.xml, which marks it as an exploded plug-in for pluginPaths. Plain files
     * are added whatever their extension, and an entry whose canonical path or URL conversion
     * fails is dropped without a log message.
     */
    void initPluginLibsFromLocalFileSystem(String pluginLibsName)
    {
        if ( pluginLibsName == null )
            return;
        StringTokenizer stk = new StringTokenizer(pluginLibsName, File.pathSeparator);
        while ( stk.hasMoreTokens() ) {
            String libName = stk.nextToken();
            try {
                libName = new File(libName).getCanonicalPath();
                if ( new File(libName).isDirectory() ) {
                    if ( new File(libName, "META-INF/designer.xml").exists() ) {
                        pluginPaths.add(new File(libName).toURL());
                    } else {
                        libPaths.add(IOUtil.toURL(new File(libName)));
                    }
                } else {
                    libPaths.add(IOUtil.toURL(new File(libName)));
                }
            } catch (IOException ex) {
            }
        }
    }

    private void populatePluginJars(String pluginDirName)
    {
        File pluginDir = new File(pluginDirName);
        if ( pluginDir.exists() && pluginDir.isDirectory() ) {
            populateJarsInDir(pluginDir.getPath(), pluginPaths, libPaths, false);
            // The size check covers everything collected so far, not just this directory, so the
            // warning appears only while no plug-in has been found by this or any earlier call.
            if ( pluginPaths.size()==0)
               log.warn("No plug-ins in plug-in directory");
        } else {
            log.error("Plugin directory "+pluginDirName+" does not exist.");
        }
    }

    /**
     * addTo receives archives found directly, libAddTo receives everything under a lib folder, and
     * onlyJars decides whether an unrecognized subdirectory is added itself as an exploded plug-in
     * (false) or descended into for more archives (true). For a plug-in folder holding foo.jar,
     * lib/bar.jar and tools/, foo.jar and tools/ go to addTo and bar.jar goes to libAddTo.
     */
    private void populateJarsInDir(String dirName, List addTo, List libAddTo, boolean onlyJars)
    {
        File dir = new File(dirName);
        File[] files = dir.listFiles();
        // listFiles returns null when dirName is not a readable directory, so a missing folder
        // adds nothing.
        if( files==null)
            return;
        for (int i = 0; i < files.length; i++)
        {
            File file = files[i];
            if ( file.isDirectory() ) {
                if ( file.getName().equals("lib") ) {
                    String pluginLibDirName = new File(dirName, "lib").getPath();
                    populateJarsInDir(pluginLibDirName, libAddTo, libAddTo, true);
                }
                else if ( file.getName().equals("addin") || file.getName().equals("plugin") ) {
                    String pluginLibDirName = file.getPath();
                    populateJarsInDir(pluginLibDirName, addTo, libAddTo, false);
                }
                else {
                    try {
                        if ( onlyJars ) {
                            populateJarsInDir(file.getAbsolutePath(), libAddTo, libAddTo, true);
                        } else {
                            addTo.add(IOUtil.toURL(file));
                        }
                    } catch (MalformedURLException ex) {
                        log.debug("Error converting " + file + " to url");
                    }
                }
            } else {
                // The suffix test is case-sensitive, so a file named FOO.JAR is skipped along with
                // all other files.
                if ( file.getPath().endsWith(".jar") ||
                     file.getPath().endsWith(".zip") ) {
                    try {
                        addTo.add(IOUtil.toURL(file));
                    } catch (MalformedURLException ex) {
                        log.debug("Error converting " + file + " to url");
                    }
                }
            }
        }
    }

    URL[] getPluginURLS()
    {
        return (URL[])pluginPaths.toArray(new URL[pluginPaths.size()]);
    }

    /**
     * Plug-in URLs come before library URLs in the combined array, and duplicates are kept.
     */
    URL[] getURLS()
    {
        List urls = new ArrayList();
        urls.addAll(pluginPaths);
        urls.addAll(libPaths);
        return (URL[])urls.toArray(new URL[urls.size()]);

    }
}
