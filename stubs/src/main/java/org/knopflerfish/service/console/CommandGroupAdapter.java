package org.knopflerfish.service.console;

/*
 * Stand-in for the Knopflerfish console API (not served by any registry here): the base of a
 * command group, holding its name and short help. Only the members the project uses.
 */
public abstract class CommandGroupAdapter implements CommandGroup {

    private final String groupName;
    private final String shortHelp;

    public CommandGroupAdapter(String groupName, String shortHelp) {
        this.groupName = groupName;
        this.shortHelp = shortHelp;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getShortHelp() {
        return shortHelp;
    }

    /**
     * Only the short help here; Knopflerfish's adapter builds it from the group's commands.
     */
    public String getLongHelp() {
        return getShortHelp();
    }
}
