/*
 * Describes a build module by name, type and group, artifact and version coordinates, with
 * separate lists of project and external dependencies that are themselves ModuleInfo objects.
 * Identity rests on the name alone. The five descriptive fields can be exported to and loaded from
 * a string-keyed property map, or copied onto another instance; the dependency lists move only
 * through merge.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModuleInfo implements PropertyCollection
{
	
	public static final String ASSEMBLY_TYPE = "assembly";
	
	public static final String DEPENDENCY = "DEPENDENCY";
	
	public static final String EXTERNAL_DEPENDENCY = "EXTERNAL_DEPENDENCY";
	
	String name;
	
	String artifactId;
	
	String groupId;
	
	String version;
	
	String type;

	/**
	 * The getters return these lists themselves, so a caller that changes a returned list changes
	 * this module.
	 */
	List projectDependencies = new ArrayList();
	
	List externalDependencies = new ArrayList();
	
	public ModuleInfo()
	{
		
	}
	
	public ModuleInfo(String name, String type)
	{
		this.name = name;
		this.type = type;
	}
	
	public ModuleInfo(String name, String groupId, String artifactId, String version, String type)
	{
		this.name = name;
		this.groupId = groupId;
		this.artifactId = artifactId;
		this.version = version;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getArtifactId()
	{
		return artifactId;
	}

	public void setArtifactId(String artifactId)
	{
		this.artifactId = artifactId;
	}

	public String getGroupId()
	{
		return groupId;
	}

	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}


	public List getProjectDependencies()
	{
		return projectDependencies;
	}

	public List getExternalDependencies()
	{
		return externalDependencies;
	}

	public void addProjectDependency(ModuleInfo moduleInfo)
	{
		this.projectDependencies.add(moduleInfo);
	}

	public void addExternalDependency(ModuleInfo moduleInfo)
	{
		this.externalDependencies.add(moduleInfo);		
	}
	
	/**
	 * Appends the other module's dependencies without removing duplicates, so merging the same
	 * module twice lists each dependency twice. This module's own descriptive fields are kept.
	 */
	public void merge(ModuleInfo projectFile)
	{
		this.projectDependencies.addAll(projectFile.projectDependencies);
		this.externalDependencies.addAll(projectFile.externalDependencies);
	}
	
	public String toString()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}
	
	/**
	 * Equality and hashCode use only the name. Two modules with the same name but different
	 * versions or types are therefore equal and collide in hash-based collections.
	 */
	public boolean equals(Object o)
	{
		if(this == o)
			return true;
		if(o == null || getClass() != o.getClass())
			return false;
		
		ModuleInfo moduleInfo = (ModuleInfo) o;
		
		if(!name.equals(moduleInfo.name))
			return false;
		
		return true;
	}
	
	public int hashCode()
	{
		return name.hashCode();
	}	
	
	public static ModuleInfo[] createArray(String files[], String type)
	{
		ModuleInfo moduleInfos[] = new ModuleInfo[files.length];
		for(int i = 0; i < files.length; i++)
		{
			String file = files[i];
			moduleInfos[i] = new ModuleInfo(file, type);
		}
		return moduleInfos;
	}
	
	public static String[] toStringArray(ModuleInfo moduleInfos[])
	{
		String toRet[] = new String[moduleInfos.length];
		for(int i = 0; i < moduleInfos.length; i++)
		{
			ModuleInfo moduleInfo = moduleInfos[i];
			toRet[i] = moduleInfo.getName(); 
		}
		return toRet;
	}
	
	/**
	 * Names come out in the collection's iteration order.
	 */
	public static String[] toStringArray(Collection moduleInfos)
	{
		String toRet[] = new String[moduleInfos.size()];
		
		int i = 0;
		for(Iterator iterator = moduleInfos.iterator(); iterator.hasNext();)
		{
			ModuleInfo moduleInfo = (ModuleInfo) iterator.next();
			toRet[i] = moduleInfo.getName();
			i++;
		}			
		return toRet;
	}

	public Map getAsProperties() 
	{
		Map props = new HashMap();
		
		props.put("name", name);
		props.put("type", type);
		props.put("groupId", groupId);
		props.put("artifactId", artifactId);
		props.put("version", version);
		
		return props;
	}

	/**
	 * Keys absent from the map set the matching field to null. The dependency lists are untouched.
	 */
	public void setAsProperties(Map props) 
	{
		name = (String)props.get("name");
		type = (String)props.get("type");
		groupId = (String)props.get("groupId");
		artifactId = (String)props.get("artifactId");
		version = (String)props.get("version");
	}
	
	/**
	 * Copies only the five descriptive fields; the target's dependency lists stay as they were.
	 */
	public void copyTo(ModuleInfo cachedModuleInfo) 
	{
		cachedModuleInfo.name = name;
		cachedModuleInfo.type = type;
		cachedModuleInfo.groupId = groupId;
		cachedModuleInfo.artifactId = artifactId;
		cachedModuleInfo.version = version;
	}
	
}
