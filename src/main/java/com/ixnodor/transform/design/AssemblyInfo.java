/*
 * Module info whose kind is set to "assembly" by the named constructors, which can also set group,
 * artifact and version.
 */
package com.ixnodor.transform.design;

public class AssemblyInfo extends ModuleInfo {
	public AssemblyInfo() {
	}
	
	public AssemblyInfo(String name) {
		super(name, "assembly");
	}

	public AssemblyInfo(String name, String groupId, String artifactId, 
            String version) {
        super(name, "assembly");
        setGroupId(groupId);
        setArtifactId(artifactId);
        setVersion(version);
	}
}
