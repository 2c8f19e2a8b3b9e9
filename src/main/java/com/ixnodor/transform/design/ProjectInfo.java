/*
 * Records the modules produced by code generation per platform and per type, and reads them back
 * as ModuleInfo arrays. Storage is a two-level map: platform name to a SequencedHashMap of type to
 * a list of modules, with both levels created on first use. Writers append through
 * addGeneratedFile, and readers go through getGeneratedFiles(String, String). The static helpers
 * reach a project's instance through getProjectInfo and pass results through a SequencedHashSet so
 * duplicates collapse.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.SequencedHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProjectInfo implements GenerationInfo {

    public void clearGeneratedFiles() {
        // Drops every platform at once; later reads or writes recreate the platform maps as
        // needed.
        getGeneratedFiles().clear();
    }

    public void clearGeneratedFiles(String platform) {
        // Fetching the map first creates an empty one for an unknown platform, so clearing a new
        // platform name does not fail.
        getGeneratedFiles(platform).clear();
    }


    public void addGeneratedAuxiliaryAssembly(String platform, ModuleInfo module) {
        // "auxiliary-assembly" is a separate type key from "assembly", so
        // getGeneratedAssemblies(platform) does not return these modules.
        addGeneratedFile(platform, "auxiliary-assembly", module);
    }
	
	public void addGeneratedAssembly(String platform, ModuleInfo module) {
	    addGeneratedFile(platform, "assembly", module);
	}	

	public void addGeneratedAssemblies(String platform, ModuleInfo[] assemblies) {
	    addGeneratedFiles(platform, "assembly", assemblies);
	}

	public void addGeneratedAssemblies(String platform, String type, ModuleInfo[] assemblies) {
	    addGeneratedFiles(platform, type, assemblies);
	}

	public void addGeneratedFiles(String platform, String type, ModuleInfo[] files) {
	    for (int i = 0; i < files.length; i++) {
            ModuleInfo module = files[i];
            addGeneratedFile(platform, type, module);
        }
	}

	public void addGeneratedFile(String platform, String type, ModuleInfo module) {	   	    
	    Map codeGenFiles = getGeneratedFiles(platform);
	    // The type list is created on first use; adding the same module twice keeps both entries
	    // here.
	    List codeGenTypeFiles = (List)codeGenFiles.get(type);
	    if (codeGenTypeFiles == null) {
	        codeGenTypeFiles = new ArrayList();
	        codeGenFiles.put(type, codeGenTypeFiles);
	    }
        codeGenTypeFiles.add(module);
    }

    public Set getAllDependencyNamesByCategory(TopLevelEntity entity, String cgName, String categoryName) {
	    // The cast requires the entity to be a VolanteProject, otherwise ClassCastException; the
	    // same holds for the three wrappers below.
	    return ProjectInfo.getAllDependencyNamesByCategory((VolanteProject)entity, cgName, categoryName);	    
    }

    public ModuleInfo[] getAllDependenciesByCategory(TopLevelEntity entity, String cgName, String categoryName) {
	    return ProjectInfo.getAllDependenciesByCategory((VolanteProject)entity, cgName, categoryName);	    
    }

    public ModuleInfo[] getAllGeneratedAssemblies(String platform, TopLevelEntity car) {
    	return ProjectInfo.getAllGeneratedAssemblies(platform, (VolanteProject)car);
    }
	
    public ModuleInfo[] getAllGeneratedAssemblies(String platform, String type, TopLevelEntity car) {
        return ProjectInfo.getAllGeneratedAssemblies(platform, type, (VolanteProject)car);
    }

	private Map getGeneratedFiles(String platform) {
    	Map files = getGeneratedFiles();
		// Missing platform entries are inserted even on reads, so every platform name ever asked
		// for gets an empty map.
		Map codeGenFiles = (Map)files.get(platform);
		if (codeGenFiles == null) {
			codeGenFiles = new SequencedHashMap();
			files.put(platform, codeGenFiles);
		}
        return codeGenFiles;
	}

    public static ModuleInfo[] getAllGeneratedAssemblies(String platform, VolanteProject car) {
        ProjectInfo projectInfo = car.getProjectInfo();
        Set allAssemblies = new SequencedHashSet();
        // Passing the array through the set removes duplicates that the stored list may hold.
        allAssemblies.addAll(Arrays.asList(projectInfo.getGeneratedAssemblies(platform)));
        return (ModuleInfo[]) allAssemblies.toArray(new ModuleInfo[allAssemblies.size()]);
    }

    public static ModuleInfo[] getAllGeneratedAssemblies(String platform, String type, VolanteProject car) {
        ProjectInfo projectInfo = car.getProjectInfo();
        Set allAssemblies = new SequencedHashSet();
        allAssemblies.addAll(Arrays.asList(projectInfo.getGeneratedAssemblies(platform, type)));
        return (ModuleInfo[]) allAssemblies.toArray(new ModuleInfo[allAssemblies.size()]);
    }
    
    public static Set getAllDependencyNamesByCategory(VolanteProject cart, String cgName, String categoryName) {
        Set allLibraries = new SequencedHashSet();
        // Modules are turned into strings by ModuleInfo.toStringArray before entering the set, so
        // the set holds names rather than modules.
        allLibraries.addAll(Arrays.asList(ModuleInfo.toStringArray(ProjectInfo.getAllDependenciesByCategory(cart, cgName, categoryName))));
        return allLibraries;        
    }

    public static ModuleInfo[] getAllDependenciesByCategory(VolanteProject cart, String cgName, String categoryName) {
        Set allLibraries = new SequencedHashSet();
        // cgName is used as the platform key and categoryName as the type key of the
        // generated-files map.
        ModuleInfo[] dependentJars = cart.getProjectInfo().getGeneratedFiles(cgName, categoryName);
        allLibraries.addAll(Arrays.asList(dependentJars));
        return (ModuleInfo[]) allLibraries.toArray(new ModuleInfo[allLibraries.size()]);
    }

    public ModuleInfo[] getGeneratedAssemblies(String platform) {
        return getGeneratedFiles(platform, "assembly");
    }
    
    public ModuleInfo[] getGeneratedAssemblies(String platform, String type) {
        return getGeneratedFiles(platform, type);
    }

    public ModuleInfo[] getGeneratedFiles(String codeGenName, String type) {
        List codeGenTypeFiles = getGeneratedFiles0(codeGenName, type);        
        return getAsModuleInfoArray(codeGenTypeFiles);
    }

    private ModuleInfo[] getAsModuleInfoArray(List codeGenTypeFiles) {
        List toRet = new ArrayList();
        // Entries that are not ModuleInfo are skipped rather than breaking the array cast, since
        // the raw map is public through getGeneratedFiles().
        for (int i = 0; i < codeGenTypeFiles.size(); i++) {
            Object o = codeGenTypeFiles.get(i);
            if (o instanceof ModuleInfo) {
                toRet.add(o);
            }
        }
        
        return (ModuleInfo[])toRet.toArray(new ModuleInfo[toRet.size()]);
    }

    private List getGeneratedFiles0(String codeGenName, String type) {
        Map codeGenFiles = getGeneratedFiles(codeGenName);
        List codeGenTypeFiles = (List)codeGenFiles.get(type);
        if (codeGenTypeFiles == null) {
            // An unknown type yields a fresh empty list that is not stored, so reading a missing
            // type leaves the type map unchanged.
            codeGenTypeFiles = new ArrayList();
        }
        return codeGenTypeFiles;
    }
    
    public Map getGeneratedFiles() {
        // Recreates the map if the field has become null, even though it is also initialised at
        // its declaration.
        if (generatedFiles == null) {
            generatedFiles = new HashMap();
        }
        return generatedFiles;
    }
    
    /**
     * Outer map keyed by platform name; its values are per-type maps built by
     * getGeneratedFiles(String).
     */
    Map generatedFiles = new HashMap();

}
