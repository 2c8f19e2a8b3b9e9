package com.ixnodor.transform.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of configuration objects. We need a generic interface
 * to load and save configurations from.
 */

public class ConfigurationManager
{
	/**
	 * Configurations are kept in the order they were added. Names are unique within the list.
	 */
	List configs = new ArrayList();
	private IConfiguration iconfig;
	
	public ConfigurationManager()
	{
	}
	
	/** Add a configuration to the manager. If a configuration with
	 * the same name has previously been added, the new configuration
	 * is ignored and the old one is kept.
	 * @param config
	 */
	public void addConfiguration(Configuration config)
	{
		if (config == null)
		{
			throw new IllegalArgumentException("Null configuration");
		}
		
		// A second configuration with an existing name is dropped silently. The name check calls
		// equals on each stored configuration's name.
		if (!exists(config.getName()))
		{
			configs.add(config);
			
			// After load(IConfiguration) has run, a configuration added later is filled from the
			// same source right away.
			if (iconfig !=null)
			{
				load(iconfig, config);
			}
		}
	}

	/** Check if a configuration with the same name exists, 
	 * 
	 * @param name
	 * @return boolean
	 */
	private boolean exists(String name) {
		boolean exists = false;
		
		for (Iterator iterator = configs.iterator(); iterator.hasNext();) {
			Configuration conf = (Configuration) iterator.next();
			if (conf.getName().equals(name)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	/** Load all configurations from the given source and remember it
	 * for configurations added later.
	 * @param iconfig
	 */
	public void load(IConfiguration iconfig)
	{
		// The source is stored before the loop so that configurations added later are loaded from
		// it too.
		this.iconfig = iconfig;
		
		for (Iterator iterator = configs.iterator(); iterator.hasNext();)
		{
			Configuration config = (Configuration) iterator.next();
			load(iconfig, config);
		}
	}
	
	/** Get a configuration with the given name.
	 * @param name
	 * @return Configuration
	 */
	public Configuration getConfig(String name)
	{
		for (Iterator iterator = configs.iterator(); iterator.hasNext();)
		{
			Configuration config = (Configuration) iterator.next();
			if (config.getName().equals(name))
			{
				return config;
			}
		}
		return null;
	}
	
	private void load(IConfiguration iconfig, Configuration config) {
		config.load(iconfig);
	}
	
	/**  Save configuration in all objects. 
	 * @param iconfig
	 */
	public void save(IConfiguration iconfig)
	{
		for (Iterator iterator = configs.iterator(); iterator.hasNext();)
		{
			Configuration config = (Configuration) iterator.next();
			config.save(iconfig);
		}
	}

	/**
	 * Returns the live list. Anything added through it skips the duplicate-name check and the
	 * immediate load.
	 */
	public List getConfigs() {
		return configs;
	}
	
	/**
	 * Always returns the shared instance. Each call reloads every registered configuration from
	 * the given source and makes it the remembered source.
	 */
	public static ConfigurationManager create(IConfiguration config)
	{
		if (instance == null) {
			instance = new ConfigurationManager();
		}
		
		instance.load(config);
		
		return instance;
	}
	
	static ConfigurationManager instance = new ConfigurationManager();	
	public static ConfigurationManager getInstance()
	{
		return instance;
	}

}
