/*
 * Builds a property map for the designer from fixed home paths, optional system properties and the
 * configured variables, in that order, so each later source replaces same-named entries from the
 * earlier ones.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.config.EnvironmentVariable;
import com.ixnodor.transform.design.config.VariablesConfiguration;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.HomeUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesignerUtil {

	public static Map prepareProperties(boolean includeSystemProps) {
		Map props = new HashMap();
		props.put("designer.home", HomeUtils.getHome("designer"));
		props.put("designer.user.home", HomeUtils.getUserHome("designer"));
		props.put("java.home", System.getProperty("java.home"));
		// jre.home is given the same value as java.home.
		props.put("jre.home", System.getProperty("java.home"));

		if (includeSystemProps) {
			props.putAll(System.getProperties());
		}
		// Added last, so a variable named, for example, java.home replaces both the fixed value
		// and the system property.
		addEnvironmentVariables(props);
		return props;
	}

	private static void addEnvironmentVariables(Map properties) {
		// The Variables configuration must exist and be a VariablesConfiguration, and each
		// variable's name and value are put into the map.
		VariablesConfiguration vc = (VariablesConfiguration) ConfigurationManager.getInstance()
				.getConfig("Variables");
		List variables = vc.getVariables();
		for (int i=0; i<variables.size(); i++) {
			EnvironmentVariable defaultVar = (EnvironmentVariable) variables.get(i);
			properties.put(defaultVar.getName(), defaultVar.getValue());
		}
	}
}
