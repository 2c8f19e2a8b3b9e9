package com.ixnodor.transform.util;

public interface Configuration {
	String getName();

	String toString();

	/**
	 * Reads state from config; this is the counterpart of save.
	 */
	void load(IConfiguration config);
	
	/**Saves all the state that needs to be kept.
	 * @param config target config
	 */
	void save(IConfiguration config);
	
}
