/*
 * Parses the coverage option once, in the constructor, into an agent location, a destination file
 * and an append flag, which the getters then return unchanged. A default holds wherever the option
 * has no colon or leaves a setting out.
 */
package com.ixnodor.transform.util.test;

import com.ixnodor.transform.util.StringUtils;

/**
 * Code coverage settings, read from a command-line option of the form
 * -coverage[:agent=jacocoagent.jar][,destfile=file.exec][,append=false]. The run is then forked
 * with the coverage agent; its execution data goes to destfile (a name with a time stamp when not
 * given), appended to what the file already holds unless append is false.
 */
public class CoverageConfig {

    public static final String DEFAULT_AGENT = "jacocoagent.jar";

    private String agentLocation = DEFAULT_AGENT;
    /**
     * Null unless a destfile setting is given.
     */
    private String destFile;
    private boolean append = true;

    public CoverageConfig(String option) {
        // An option with no colon, such as plain -coverage, keeps every default: the default
        // agent, no destfile and append true.
        int colon = option.indexOf(':');
        if (colon == -1) {
            return;
        }
        // Each comma-separated setting is trimmed, and its key and value are trimmed again around
        // '='. Keys match in any case, so "-coverage: Agent=a.jar , append=false" gives agent
        // a.jar and append false.
        String[] settings = StringUtils.split(option.substring(colon + 1), ",");
        for (int i = 0; i < settings.length; i++) {
            String setting = settings[i].trim();
            int eq = setting.indexOf('=');
            if (eq == -1) {
                throw new IllegalArgumentException("Coverage setting without a value: " + setting);
            }
            String key = setting.substring(0, eq).trim();
            String value = setting.substring(eq + 1).trim();
            if (key.equalsIgnoreCase("agent")) {
                agentLocation = value;
            } else if (key.equalsIgnoreCase("destfile")) {
                destFile = value;
            } else if (key.equalsIgnoreCase("append")) {
                // Anything but "true" in any letter case gives false, a misspelling included.
                append = Boolean.valueOf(value).booleanValue();
            } else {
                throw new IllegalArgumentException("Unknown coverage setting: " + key);
            }
        }
    }

    public String getAgentLocation() {
        return agentLocation;
    }

    public String getDestFile() {
        return destFile;
    }

    public boolean isAppend() {
        return append;
    }
}
