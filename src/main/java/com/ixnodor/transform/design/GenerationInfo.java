package com.ixnodor.transform.design;

import java.util.Set;

/**
 * Interface to hold the information about the generated artifacts of the project.
 */
public interface GenerationInfo {
    /**
     * Type and subtype keys. Spelling mixes case, hyphens and underscores (see
     * TEST_EXTERNAL_DEPENDENCY), so use the constants rather than retyping the strings.
     */
    String ASSEMBLY_TYPE = "assembly";
    String DEPENDENCY = "DEPENDENCY";
    String EXTERNAL_DEPENDENCY = "EXTERNAL_DEPENDENCY";
    String TEST_ASSEMBLY_TYPE = "test-assembly";
    String TEST_DEPENDENCY = "TEST-DEPENDENCY";
    String TEST_EXTERNAL_DEPENDENCY = "TEST-EXTERNAL_DEPENDENCY";
    String AUXILIARY_ASSEMBLY_TYPE = "auxiliary-assembly";



    /**
     * Add generated auxiliary assembly details (JAR files) generated during code generation.
     */
    void addGeneratedAuxiliaryAssembly(String type, ModuleInfo moduleInfo);

    /**
     * Records one module under the given type key.
     */
    void addGeneratedAssembly(String type, ModuleInfo moduleInfo);

    void addGeneratedAssemblies(String type, ModuleInfo[] moduleInfoArray);

    void addGeneratedAssemblies(String type, String subTypePrefix, ModuleInfo[] moduleInfoArray);

    /**
     * Files are recorded under both a type and a subtype.
     */
    void addGeneratedFiles(String type, String subType, ModuleInfo[] moduleInfoArray);

    void addGeneratedFile(String type, String subType, ModuleInfo moduleInfo);

    /**
     * @return <code>Set</code> where each item is a dependent module name (<code>String</code>).
     */
    Set getAllDependencyNamesByCategory(TopLevelEntity tle, String type, String subType);

    ModuleInfo[] getAllDependenciesByCategory(TopLevelEntity tle, String type, String subType);

    /**
     * Looks up what was recorded for a type, scoped to the top-level entity.
     */
    ModuleInfo[] getAllGeneratedAssemblies(String type,
                                           TopLevelEntity tle);

    ModuleInfo[] getAllGeneratedAssemblies(String type, String subType, TopLevelEntity tle);

}
