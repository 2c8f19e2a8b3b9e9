/*
 * Keeps a list of environment variables and copies it to and from the "Variables" section of a
 * configuration, one key per variable name.
 */
package com.ixnodor.transform.design.config;

import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;

import java.util.ArrayList;
import java.util.List;

public class VariablesConfiguration implements Configuration {
    public static final String VARIABLES = "Variables";
    public static final String NAME = VARIABLES;
    /**
     * Raw list; save casts every element to EnvironmentVariable, so adding any other type makes
     * save throw ClassCastException.
     */
    List variables = new ArrayList();

    public List getVariables() {
        return variables;
    }

    public String getName() {
        return NAME;
    }

    public String toString() {
        return NAME;
    }

    public void load(IConfiguration iconfig) {
        ISection variableSec = iconfig.getSection(VARIABLES);
        // Cleared first so that repeated loads replace the list instead of adding to it.
        variables.clear();
        String[] keys = variableSec.getKeys();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            variables.add(new EnvironmentVariable(key, variableSec.getKeyValue(key, null)));
        }
    }

    public void save(IConfiguration iconfig) {
        ISection variableSec = iconfig.getSection(VARIABLES);
        // Emptied before writing so that variables removed from the list do not stay in the
        // section.
        variableSec.removeAllKeys();
        for (int i = 0; i < variables.size(); i++) {
            EnvironmentVariable environmentVariable = (EnvironmentVariable) variables.get(i);
            variableSec.addKeyValue(environmentVariable.getName(), environmentVariable.getValue());
        }
    }
}
