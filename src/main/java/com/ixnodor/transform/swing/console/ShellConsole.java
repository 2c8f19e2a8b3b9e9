/*
 * Panel holding a ConsoleImpl that is driven by a ShellConsoleController built from the given
 * configuration. Directory and shell command changes go to the controller.
 */
package com.ixnodor.transform.swing.console;

import com.ixnodor.transform.util.IConfiguration;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ShellConsole extends JPanel {
    ConsoleImpl console;
    ShellConsoleController controller;

    public ShellConsole(IConfiguration config) {
        controller = new ShellConsoleController(config);
        console = new ConsoleImpl(controller);
        setLayout(new BorderLayout());
        add(console);
    }

    /**
     * The prompt text comes from the controller's directory, so the console is cleared and redrawn
     * after the change.
     */
    public void setCurrentDirectory(String dir) {
        controller.setCurrentDirectory(dir);
        console.clear();
        console.displayPrompt();
    }

    public ConsoleImpl getConsole() {
        return console;
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    public void setShellCommand(String shellCommand) {
        controller.setShellCommand(shellCommand);

    }
}
