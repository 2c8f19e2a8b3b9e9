package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;

/**
 * Base for code generation settings. The home directories are resolved once, at construction.
 */
public abstract class CodeGenerationSettings
{
	private String homeDir;
	private final String userHomeDir;

	protected CodeGenerationSettings()
	{ 
		  // The installation home can be changed later only by subclasses through this field,
		  // since it is not final.
		  homeDir = HomeUtils.getHome( "designer" );
		  userHomeDir = HomeUtils.getUserHome( "designer" );
		  
	}

	/** Returns the installation directory <br>
	 * 
	 * @return  installation directory
	 *
	 */
	public String getHomeDirectory()
	{
		return this.homeDir;
	}
	/** Returns the user installation directory <br>
	 * 
	 * @return user installation directory
	 *
	 */
	public String getUserHomeDirectory()
	{
		return this.userHomeDir;
	}
	/** Returns the Configuration object <br>
	 * 
	 * @return Configuration
	 *
	 */
	public abstract IConfiguration getConfig();
	/** Reads the settings from the configuration<br>
	 * 
	 * @param config the configuration
	 *
	 */
	public abstract void readProperties(IConfiguration config);
	/** Writes the settings to the configuration<br>
	 * 
	 * @param config the configuration
	 *
	 */
	public abstract void writeProperties(IConfiguration config);
	
	/** Returns whether debug information should be generated; false by default<br>
	 * 
	 * @param ds design space
	 *
	 */
	public boolean isGenerateDebugInfo(DesignSpace ds){
		// This ignores the design space and always returns false unless overridden.
		return false;
	}
	
	/** Returns whether basic information should be generated; true by default<br>
	 * 
	 * @param ds design space
	 *
	 */
	public boolean isGenerateBasicInfo( DesignSpace ds ){
		// This ignores the design space and always returns true unless overridden.
		return true;
	}
	
	/** Returns whether the generated files should be kept<br>
	 *
	 */
	public abstract boolean shouldKeepGeneratedFiles();
}
