/*
 * Dockable window that hosts a single-process shell console. The constructor builds the console
 * from the application config, sets the shell command from the "Terminal" configuration, starts
 * the console and fills the window with it. A listener on the application points the shell's
 * current directory at the folder of the root file element each time a design element is opened.
 * The dock lifecycle forwards becoming visible to the console and disposes the console on dispose.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.ApplicationEvent;
import com.ixnodor.transform.design.app.ext.ApplicationListener;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.config.TerminalConfiguration;
import com.ixnodor.transform.swing.DockableComponentLifeCycle;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.console.SingleProcessShellConsole;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.ConfigurationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.Icon;

public class TerminalWindow extends AbstractWindow implements DockableComponentLifeCycle {
    SingleProcessShellConsole shellConsole;
    public TerminalWindow(final IApplication application) {
        HelpManager.setHelpIdString(this, "Terminal");
        
        shellConsole = new SingleProcessShellConsole(application.getConfig());
        // Assumes the configuration registered under "Terminal" is a TerminalConfiguration,
        // because the cast throws otherwise.
        TerminalConfiguration terminalConfiguration = 
            (TerminalConfiguration)ConfigurationManager.getInstance().getConfig("Terminal");
        shellConsole.setShellCommand(terminalConfiguration.getShellCommand());
        // The shell starts at construction, before the window is ever shown.
        shellConsole.start();
        
        setLayout(new BorderLayout());
        add(shellConsole);
        application.addApplicationListener(new ApplicationListener() {
            public void onDesignElementStateChanged(ApplicationEvent e) {
                // follow the directory of the newly opened project
                if(e.getId() == ApplicationEvent.DESIGN_ELEMENT_OPENED) {
                    // Uses the explorer's root element rather than the event's element, so the
                    // directory follows the opened project's root file. For example,
                    // "/work/proj/main.car" sets the directory to "/work/proj".
                    IDesignElement rootElement = application.getMainWindow().getExplorerWindow().getRootElement();
                    if (rootElement instanceof FileElement) {
                        String fileName = ((FileElement)rootElement).getFileName();
                        if (fileName != null) {
                            shellConsole.setCurrentDirectory(new File(fileName).getParent());
                        }
                    }
                }
            }
        });
    }
    
    public void onVisible(boolean value) {
        // Only becoming visible is forwarded to the console. Hiding the window does nothing.
        if (value) {
            shellConsole.onVisible();
        }
    }
    
    public void onDispose() {
        shellConsole.dispose();
    }

    public String getWindowName() {
        return "Terminal";
    }

    /**
     * returns the icon for the title bar
     */
    public Icon getIcon() {
        return ImageUtils.getImage("/images/terminal.png", this);
    }
    
    /**
     * The console's text pane is returned as the component that receives focus.
     */
    public Component getPrimaryComponent() {
        return shellConsole.getConsole().getTextPane();
    }
}
