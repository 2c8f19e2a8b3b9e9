/*
 * Builds property maps for a cartridge or project and uses them to expand property references in
 * path names. Each map is a SequencedHashMap filled with keys carrying the entity's prefix, then
 * the designer and Java home locations, then each variable from the "Variables" configuration.
 * Variables are put last, so one with the same name as an earlier key replaces its value.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.config.EnvironmentVariable;
import com.ixnodor.transform.design.config.VariablesConfiguration;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;

import java.util.List;
import java.util.Map;

public class ComposerCoreUtils {
	
	public static String replacePropertiesInPath(String pathName, TopLevelEntity cart) {
		Map props = ComposerCoreUtils.prepareProperties(cart);
		// The path is canonicalized before substitution, so the replacement runs on the canonical
		// form.
		pathName = IOUtil.canonicalize(pathName);
		pathName =  StringUtils.replaceStringWithProperty(pathName, props);
		return pathName;
	}

	
	public static Map prepareProperties(TopLevelEntity topLevelEntity) {
		
		Map cgProperties = new SequencedHashMap();
		String prefix = getPropertyPrefix(topLevelEntity);
		// Only this overload adds the .path key; the String-based overloads never write it.
		cgProperties.put(new StringBuilder().append(prefix).append(".path").toString(), topLevelEntity.getFileName());
		
		String cartridgeDirectory = topLevelEntity.getDirectory();
		prepareProperties(prefix, topLevelEntity.getName(), cartridgeDirectory, cgProperties, false);
		return cgProperties;
	
	}	
	
	public static String getPropertyPrefix(TopLevelEntity topLevelEntity) {
		// Example: a VolanteProject gets project.path, project.home and project.name; any other
		// entity gets the cartridge.* keys.
		return (topLevelEntity instanceof VolanteProject) ? "project" : "cartridge";
	}

	public static Map prepareProperties(String cartridgeDirectory) {
		// A null name means no cartridge.name entry is written.
		return prepareProperties(null, cartridgeDirectory);
	}

	public static Map prepareProperties(String name, String cartridgeDirectory) {
		Map cgProperties = new SequencedHashMap();
		prepareProperties("cartridge", name, cartridgeDirectory, cgProperties, false);
		return cgProperties;
	}
	
	/**
	 * Both callers in this class pass false for includeSystemProps, so JVM system properties are
	 * not copied in.
	 */
	private static void prepareProperties(String prefix, String name, String cartridgeDirectory, Map cgProperties, boolean includeSystemProps) {
		cgProperties.put(new StringBuilder().append(prefix).append(".home").toString(), cartridgeDirectory);
		if(name != null) {
			cgProperties.put(new StringBuilder().append(prefix).append(".name").toString(), name);
		}
		cgProperties.put("designer.home", HomeUtils.getHome("designer"));
		cgProperties.put("designer.user.home", HomeUtils.getUserHome("designer"));
		cgProperties.put("java.home", System.getProperty("java.home"));
		// jre.home holds the same java.home value under a second key.
		cgProperties.put("jre.home", System.getProperty("java.home"));
		if(includeSystemProps) {
			cgProperties.putAll(System.getProperties());
		}
		
		addEnvironmentVariables(cgProperties);
	}

	private static void addEnvironmentVariables(Map properties) {
		// If getConfig returns null, the following getVariables call throws a
		// NullPointerException.
		VariablesConfiguration variablesConfiguration = (VariablesConfiguration)ConfigurationManager.getInstance().getConfig("Variables");
		List variables = variablesConfiguration.getVariables();
		for (int i = 0; i < variables.size(); i++) {
			EnvironmentVariable environmentVariable = (EnvironmentVariable)variables.get(i);
			properties.put(environmentVariable.getName(), environmentVariable.getValue());
		}
	}
}
