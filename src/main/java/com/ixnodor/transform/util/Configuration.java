package com.ixnodor.transform.util;

/**
 * ConfigurationManager identifies entries by getName, compared with equals, so it must be non-null
 * and stay the same.
 */
public interface Configuration {

    /**
     * Unique name for this configuration element. Should be unique for the
     * {@link ConfigurationManager}'s configuration list.
     */
    public String getName();
    
    
    public String toString();
    /**
     * Load configuration object from IConfig. This is part of a initialize
     * step for the whole configuration list.
     */
    public void load(IConfiguration iconfig);

    /**
     * Persist all the information into iconfig.
     */
    public void save(IConfiguration iconfig);

}
