/*
 * Starts one shared command processor when the servlet is initialized and stops it when the
 * servlet is destroyed. init works out a home directory and a configuration location, builds the
 * processor in the static cp field, registers the servlet under the name "servlet" and then calls
 * the processor's init. The cpStarted attribute of the servlet context is set only after that call
 * succeeds. It makes later init calls in the same context return early, and it tells destroy
 * whether quit is needed. doPost hands requests to doGet.
 */
package com.ixnodor.transform.runtime.external.servlet;

import com.ixnodor.transform.runtime.external.CommandProcessor;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CommandProcessorServlet extends HttpServlet {
    private static final String CP_DIR = "cp";
    private static final String CP_CONFIG_DIR = "config";
    private static final String CONFIG_FILE = "cp.xml";
    /**
     * Static, so every instance of this servlet class shares the processor made by the first init
     * that gets past the cpStarted check.
     */
    static CommandProcessor cp;
    protected static Log log =
            LogFactory.getLog(CommandProcessorServlet.class);
    private final static String CP_STARTED = "cpStarted";
    private final static String CP_CONFIG = "cp.config";


    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException{
        
    }
    
    public void doPost(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException{
        // POST requests follow the same path as GET requests.
        doGet(req, resp);
    }
  
    public void init() throws ServletException {
        log.info("Init Command processor");
        String cpHome, configFile;
        ServletConfig ctx = getServletConfig();
        ServletContext servletContext = getServletContext();
        // A non-null flag means a processor already started in this servlet context, so no second
        // one is built.
        Boolean cpStarted = (Boolean)servletContext.getAttribute(CP_STARTED);
        if (cpStarted != null){
            return;
        }
        // Prints each init parameter name to standard output before any configuration is read.
        Enumeration enm = ctx.getInitParameterNames();
        while(enm.hasMoreElements()){
            Object o = enm.nextElement();
            System.out.println(o);
        }
        cpHome = ctx.getInitParameter("cp.home");
        boolean homeExists = true;
        // Without a cp.home parameter, the home is the canonical path of the cp directory under
        // the web application root. If that directory is missing, the current working directory is
        // used and homeExists is cleared, so getConfigDir skips the home's config folder. When
        // getRealPath gives null, cpHome stays null and homeExists stays true.
        if (cpHome == null) {
            cpHome = servletContext.getRealPath("/" + CP_DIR);
            try{
                if (cpHome != null) {
                    cpHome = new File(cpHome).getCanonicalFile().getAbsolutePath();
                    if (! (new File(cpHome)).exists()) {
                        homeExists = false;
                        cpHome = new File(".").getAbsolutePath();
                    }
                }
            }catch(Exception e){
                throw new ServletException ("Error initializing command processor servlet", e);
            }
        }
        configFile = getConfigDir(cpHome, homeExists);
        cp = new CommandProcessor(configFile, cpHome);
        cp.putObject("servlet", this);
        try{
            cp.init();
            // Set only after cp.init returns normally, so a failed start leaves the flag unset and
            // destroy will not call quit.
            servletContext.setAttribute(CP_STARTED, Boolean.TRUE);
        }catch(Exception e){
            e.printStackTrace();
            throw new ServletException(e);
        }
    }
    
    /**
     * Chooses the configuration location in this order: the cp.config init parameter as given,
     * without checking that it exists; then config/cp.xml under the home when the home exists,
     * e.g. /srv/app/cp gives /srv/app/cp/config/cp.xml; then cp.xml at the classpath root,
     * returned as a URL string. When none is found the error is logged and the last candidate,
     * possibly null, is still returned.
     */
    private String getConfigDir(String cpHome, boolean homeExists) {
        ServletConfig ctx = getServletConfig();
        String configFile = ctx.getInitParameter(CP_CONFIG);
        boolean configFileExists = (configFile != null);
        if (configFile == null && homeExists) {
            String cpConfigDir = new File(cpHome, CP_CONFIG_DIR).getAbsolutePath();
            configFile = new File(cpConfigDir, CONFIG_FILE).getAbsolutePath();
            configFileExists = new File(configFile).exists();
        }
        if (!configFileExists) {
            URL u = getClass().getResource("/cp.xml");
            if (u != null) {
                configFile = u.toExternalForm();
            } else {
                ServletException se = new ServletException(
                    "Unable to locate cp.xml file. this file needs to be available in the classpath");
                log.error("Error starting Command Processor Servlet." + se.getMessage(), se);
            }
        }
        return configFile;
    }
      
    public void destroy(){
        ServletContext servletContext = getServletContext();
        Boolean cpStarted = (Boolean)servletContext.getAttribute(CP_STARTED);
        if (cpStarted != null){
            cp.quit();
        }
    }
    
}
