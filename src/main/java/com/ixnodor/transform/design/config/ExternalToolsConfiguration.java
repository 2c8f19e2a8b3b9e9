/*
 * Keeps a list of external tool definitions and moves it to and from the "Tools" section of a
 * configuration as flat keys such as tool0.name and tool0.executable. load rebuilds the list from
 * numbered keys until a name is missing. save wipes the section and writes the list back with
 * indices counted from zero in list order.
 */
package com.ixnodor.transform.design.config;

import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.ISection;

import java.util.ArrayList;
import java.util.List;

public class ExternalToolsConfiguration implements Configuration {

	/**
	 * Holds ExternalToolDef objects; getTools returns this live list, so changes made through it
	 * are what save writes.
	 */
	List tools = new ArrayList();

	public static final String NAME = "External Tools";
	public static final String EXTERNAL_TOOLS = "External Tools";
	private static final String TOOLS = "Tools";

	public static final String NAME_PROPERTY = "name";
	public static final String DESCRIPTION = "description";
	public static final String EXECUTABLE = "executable";
	public static final String PARAMETERS = "parameters";
	public static final String INITIAL_DIRECTORY = "initialDirectory";

	public String getName() {
		return EXTERNAL_TOOLS;
	}

	public List getTools() {
		return tools;
	}

	public void load(IConfiguration iconfig) {
		ISection toolsSec = iconfig.getSection(TOOLS);
		tools.clear();

		// Reads at most 100 tools and stops at the first index whose name key is absent, so keys
		// tool0 and tool2 yield only tool0; the other four keys may be absent and stay null.
		for (int i = 0; i < 100; i++) {
			String prefix = new StringBuffer("tool").append(i).append(".").toString();
			String name = toolsSec.getKeyValue(new StringBuffer(prefix).append(NAME_PROPERTY).toString(), null);
			if (name == null) break;
			String description = toolsSec.getKeyValue(new StringBuffer(prefix).append(DESCRIPTION).toString(), null);
			String executable = toolsSec.getKeyValue(new StringBuffer(prefix).append(EXECUTABLE).toString(), null);
			String parameters = toolsSec.getKeyValue(new StringBuffer(prefix).append(PARAMETERS).toString(), null);
			String initialDirectory = toolsSec.getKeyValue(new StringBuffer(prefix).append(INITIAL_DIRECTORY).toString(), null);

			ExternalToolDef externalToolDef = new ExternalToolDef(name);
			externalToolDef.setDescription(description);
			externalToolDef.setExecutable(executable);
			externalToolDef.setParameters(parameters);
			externalToolDef.setInitialDirectory(initialDirectory);

			tools.add(externalToolDef);
		}
	}

	public void save(IConfiguration iconfig) {
		ISection variableSec = iconfig.getSection(TOOLS);
		// All keys are removed first so tools deleted from the list, or shifted to lower indices,
		// leave no stale entries behind.
		variableSec.removeAllKeys();
		for (int i = 0; i < tools.size(); i++) {
			ExternalToolDef externalToolDef = (ExternalToolDef)tools.get(i);
			String prefix = new StringBuffer("tool").append(i).append(".").toString();
			variableSec.addKeyValue(new StringBuffer(prefix).append(NAME_PROPERTY).toString(), externalToolDef.getName());
			variableSec.addKeyValue(new StringBuffer(prefix).append(DESCRIPTION).toString(), externalToolDef.getDescription());
			variableSec.addKeyValue(new StringBuffer(prefix).append(EXECUTABLE).toString(), externalToolDef.getExecutable());
			variableSec.addKeyValue(new StringBuffer(prefix).append(PARAMETERS).toString(), externalToolDef.getParameters());
			variableSec.addKeyValue(new StringBuffer(prefix).append(INITIAL_DIRECTORY).toString(), externalToolDef.getInitialDirectory());
		}
	}
}
