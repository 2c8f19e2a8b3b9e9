package org.knopflerfish.service.console;

/*
 * Stand-in for the Knopflerfish console API (not served by any registry here): a group of
 * console commands registered as an OSGi service. Only the members the project uses.
 */
public interface CommandGroup {

    String getGroupName();

    String getShortHelp();

    String getLongHelp();
}
