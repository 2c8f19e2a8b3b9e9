/*
 * Sets up the shared configuration manager for a designer: it creates the UI side with the
 * designer's class loader, then the manager around the given configuration, and adds the general,
 * external-tools and variables sections only when no "General" section is registered yet.
 */
package com.ixnodor.transform.design.config;

import com.ixnodor.transform.design.GeneralSettings;
import com.ixnodor.transform.design.app.DesignerImpl;
import com.ixnodor.transform.swing.config.ConfigurationManagerUIImpl;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.IConfiguration;

public class ConfigUtil {

	public static void registerConfig(DesignerImpl designer, IConfiguration config) {
			ClassLoader classLoader = designer.getLoader().getClassLoader();

			// Initialize the UI component first.
			ConfigurationManagerUIImpl.create(classLoader);
			ConfigurationManager.create(config);
			ConfigurationManager cm = ConfigurationManager.getInstance();


			if (cm.getConfig("General") == null) {
				cm.addConfiguration(new GeneralSettings());
				cm.addConfiguration(new ExternalToolsConfiguration());
				cm.addConfiguration(new VariablesConfiguration());
			}
		}
}
