/*
 * Builds the plugin class loader from jars and plugin directories found either on a remote code
 * base or under the designer home, and derives each plugin's META-INF/designer.xml descriptor URL.
 * load runs once and fills PluginFilesManager from system properties. It then creates a
 * VolanteHomeClassLoader over the collected URLs, with this class's loader as parent, or reuses
 * that parent when no URLs were found. findClass resolves only through this class's own loader
 * until load has run. addToClasspath later extends the plugin loader at run time.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads designer plugins from the designer home directory or from a code base.
 */
public class DesignerHomeLoader implements  DesignerLoader {
    static Log log=LogFactory.getLog("com.ixnodor.transform.design.app");

    public Class findClass(String name) throws ClassNotFoundException {
        return  Class.forName(name, true, pluginClassLoader);
    }

    public  ClassLoader getClassLoader()
    {
        return pluginClassLoader;
    }

    /**
     * Return the  classLoader for plugins, if any
     */
    public  ClassLoader getPluginClassLoader()
    {
        return pluginClassLoader;
    }
    
    public void load() {
        // The loaded flag turns repeated calls into no-ops, so the class loader is built once and
        // later calls do not discard URLs added by addToClasspath.
        if(!loaded) {
            loaded = true;
            String homeDirName = HomeUtils.getHome("designer");
            String pluginDirName = System.getProperty("designer.plugin");
            String pluginLibs = System.getProperty("designer.plugin.libs");
            String designerCodeBase = System.getProperty("designer.codebase");
            // When designer.codebase is set, it wins: the home directory and the designer.plugin
            // and designer.plugin.libs properties are not consulted.
            if (designerCodeBase != null) {
                pluginFilesManager.initPluginPathsFromServer(designerCodeBase);
            } else {
                pluginFilesManager.populateJarsInDir(homeDirName);
                pluginFilesManager.initPluginPathsFromLocalFileSystem(homeDirName, pluginDirName);

                String userHomeDirName = HomeUtils.getUserHome("designer");
                userHomeDirName.equals(homeDirName);
                pluginFilesManager.initPluginLibsFromLocalFileSystem(pluginLibs);
            }
            URL[] urls = pluginFilesManager.getURLS();
            // With no URLs, no child loader is created and plugins resolve through the parent
            // alone.
            if (urls.length > 0) {
                pluginClassLoader = new VolanteHomeClassLoader(this,urls, this.getClass().getClassLoader());
            } else {
                pluginClassLoader = this.getClass().getClassLoader();
            }
        }
    }
    public List getDesignerXMLURLS() {
        List designerXMLURLS = new ArrayList();
        URL[] pluginURLS = pluginFilesManager.getPluginURLS();
        for (int i = 0 ; i < pluginURLS.length ; i++) {
            URL pluginURL = pluginURLS[i];
            String urlString = pluginURL.toString();
            URL url = null;
            try {
                // A URL ending in a slash is treated as a directory and the descriptor path is
                // appended directly. Any other URL is treated as a jar and wrapped in jar: syntax,
                // so file:/p/a.jar becomes jar:file:/p/a.jar!/META-INF/designer.xml.
                if (urlString.endsWith("/")) {
                    urlString = urlString + "META-INF/designer.xml";
                    url = new URL(urlString);
                    designerXMLURLS.add(url);
                } else {
                    String urlName = "jar:" + urlString+
                                        "!/" + "META-INF/"+ "designer.xml";
                    url = new URL(urlName);
                    designerXMLURLS.add(url);
                }
            } catch (MalformedURLException e) {
                // A malformed entry is logged and skipped, so the remaining plugins still get
                // descriptor URLs.
                logError("Error creating URL for "+urlString, e);
            }

        }
        return designerXMLURLS;
    }
    public void addToClasspath(String path) {
        VolanteHomeClassLoader pluginClassLoader =
            (VolanteHomeClassLoader)this.pluginClassLoader;
        String absPath = path;
        File pathFile = new File(path);
        // Relative paths are resolved against the designer home, not the working directory.
        if (!pathFile.isAbsolute()) {
            String homeDirName = HomeUtils.getHome("designer");
            File pluginDirName = new File(homeDirName, path);
            absPath = pluginDirName.getAbsolutePath();
        }
        try {

            File file = new File(absPath);
            // A directory contributes the jar files that IOUtil.getAllFiles returns for it. A
            // single file is added as is, whether or not it is a jar.
            if (file.isDirectory()) {
                List jars = IOUtil.getAllFiles(file.getAbsolutePath(), true, "jar");
                for (int i = 0 ; i < jars.size() ; i++) {
                    String jar = (String)jars.get(i);
                    URL url = IOUtil.toURL(new File(jar));
                    pluginClassLoader.addURL(url);
                }

            } else {
                URL url = IOUtil.toURL(file);
                pluginClassLoader.addURL(url);
            }
        } catch (MalformedURLException e) {
            // On a bad URL, the error is printed and the path is not added.
            e.printStackTrace();
        }
    }

    /**
     * The error line carries the exception class and message, while the full stack trace goes only
     * to debug level.
     */
    protected void logError(String message, Throwable t) {

        log.error(message + " Error Message : "
                  + t.getClass().getName() + (t.getMessage() == null ? "" : ":"+t.getMessage()));
        log.debug("Stack Trace:", t);
    }
  private boolean loaded;
  private ClassLoader  pluginClassLoader =  this.getClass().getClassLoader();
  private PluginFilesManager pluginFilesManager = new PluginFilesManager();

  /**
   * URLClassLoader that remembers the DesignerHomeLoader that created it and lets that loader
   * append URLs after construction.
   */
  public static class VolanteHomeClassLoader extends URLClassLoader {
	  final DesignerHomeLoader homeLoader;

	  public VolanteHomeClassLoader (DesignerHomeLoader loader, URL[] urls, ClassLoader parent) {
		  super(urls, parent);
		  homeLoader = loader;
	  }

	  public VolanteHomeClassLoader(DesignerHomeLoader loader, URL[] urls) {
		  super(urls);
		  homeLoader = loader;
	  }

	  public VolanteHomeClassLoader (DesignerHomeLoader loader, URL[] urls, ClassLoader parent, URLStreamHandlerFactory factory) {
		  super(urls, parent, factory);
		  homeLoader = loader;
	  }


	  /**
	   * Overriding with the same protected modifier makes the method reachable from this package,
	   * so DesignerHomeLoader can call it to grow the class path.
	   */
	  protected void addURL(URL url) {
	        super.addURL(url);
	  }

  }

}
