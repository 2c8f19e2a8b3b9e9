package com.ixnodor.transform.runtime.simple.web;

import com.ixnodor.transform.runtime.VolanteServerFactory;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * ServletContextListener to shutdown the VolanteServer when 
 * the web application is destroyed ("contextDestroyed" is called).
 */
public class SimpleServerShutdownListener implements ServletContextListener {

    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        // Stops the server when the web application is destroyed.
        VolanteServerFactory.getInstance().stop();
    }

    /**
     * Nothing is started here. Only shutdown is tied to the web application's lifecycle.
     */
    public void contextInitialized(ServletContextEvent servletContextEvent) {
    }
}
