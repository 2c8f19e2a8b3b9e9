/*
 * Holds the shell command used for a terminal, defaulting by platform, and reads or writes it
 * under the "Terminal" section of a configuration.
 */
package com.ixnodor.transform.design.config;

import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.ExecUtil;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;

public class TerminalConfiguration implements Configuration {
    public static final String TERMINAL = "Terminal";
    /**
     * Set from the platform default when the object is constructed, so a command is present even
     * before load is called.
     */
    String shellCommand = getDefaultCommand();

    static String getDefaultCommand() {
        // Windows gets cmd with command echo off; every other platform gets an interactive bash.
        if (ExecUtil.isWindows(true)) {
            return "cmd /q";
        } else {
            return "/bin/bash -i";
        }
    }

    public String getShellCommand() {
        return shellCommand;
    }

    public void setShellCommand(String shell) {
        shellCommand = shell;
    }

    @Override
    public String getName() {
        return TERMINAL;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public void load(IConfiguration iconfig) {
        ISection terminal = iconfig.getSection(TERMINAL);
        // The fallback passed here is the platform default, not the current shellCommand, so a
        // value set earlier is not the one kept.
        shellCommand = terminal.getKeyValue("shellCommand", getDefaultCommand());
    }

    @Override
    public void save(IConfiguration iconfig) {
        ISection terminal = iconfig.getSection(TERMINAL);
        terminal.addKeyValue("shellCommand", getShellCommand());
    }
}
