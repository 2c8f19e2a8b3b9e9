package com.ixnodor.transform.util;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code ConfigurationManager} manages a list of {@link Configuration}s.
 */
public class ConfigurationManager {
    private IConfiguration iconfig;

    List configs = new ArrayList();

    /**
     * The shared instance is created when the class loads.
     */
    static ConfigurationManager instance = new ConfigurationManager();

    public static ConfigurationManager getInstance() {
        return instance;
    }

    /**
     * Add a configuration if one with the same name does not exist.
     */
    public void addConfiguration(final Configuration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("Null configuration");
        }
        // A duplicate name is silently ignored, and the first registration stays.
        if (!exists(configuration.getName())) {
            configs.add(configuration);
            // Now immediately load the configuration
            if (iconfig != null) {
                load(iconfig, configuration);
            }
        }
    }

    /**
     * Returns true if a configuration with the specified name exists in the manager.
     */
    private boolean exists(final String name) {
        for (int i = 0; i < configs.size(); i++) {
            Configuration existing = (Configuration) configs.get(i);
            if (existing.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Load all configurations one by one and remember {@code iconfig} for
     * configurations added later.
     */
    public void load(final IConfiguration iconfig) {
        // The source is stored before loading, so addConfiguration uses it from then on.
        this.iconfig = iconfig;
        for (int i = 0; i < configs.size(); i++) {
            Configuration configuration = (Configuration) configs.get(i);
            load(iconfig, configuration);
        }
    }

    public Configuration getConfig(final String name) {
        for (int i = 0; i < configs.size(); i++) {
            Configuration configuration = (Configuration) configs.get(i);
            if (configuration.getName().equals(name)) {
                return configuration;
            }
        }
        return null;
    }

    private void load(IConfiguration iconfig, final Configuration configuration) {
        configuration.load(iconfig);
    }

    /**
     * Store the configurations into the backend.
     */
    public void save(final IConfiguration iconfig) {
        // save writes to the given target but does not change the remembered load source.
        for (int i = 0; i < configs.size(); i++) {
            Configuration configuration = (Configuration) configs.get(i);
            configuration.save(iconfig);
        }
    }

    /**
     * @return Returns the configs.
     */
    public List getConfigs() {
        // The live list is returned, so additions through it bypass the duplicate-name check and
        // the immediate load.
        return configs;
    }

    /**
     * Load all configurations of the shared instance from {@code config}.
     * @return the shared instance
     */
    public static ConfigurationManager create(IConfiguration config) {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        ConfigurationManager manager = instance;
        manager.load(config);
        return manager;
    }
}
