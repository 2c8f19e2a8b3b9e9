/*
 * Decides for each cartridge whether its code must be regenerated, walking the reference graph
 * depth first so that referenced cartridges are settled before the cartridge that uses them.
 * checkCartridgeUptodate locks the cartridge, reuses any result already recorded in the shared
 * BuildManager, checks references recursively and then calls shouldGenerateCartridge. That method
 * compares the modification times of the generated assembly files with the cartridge file, the
 * build start time and the referenced cartridges. The outcome is recorded in BuildManager, which
 * later checks use both to skip work and to see that a reference was rebuilt.
 */
package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.CartridgeInfo;
import com.ixnodor.transform.design.ICartridge;
import com.ixnodor.transform.design.ModuleInfo;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.CartridgeBuildXML;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.MessageListener;

import java.io.File;

public class BuildChecker {

    /**
     * Returns true when the cartridge needs no regeneration; a null cartridge is reported as not
     * up to date.
     */
    public static boolean checkCartridgeUptodate(ICartridge cat, String platformName, CodeGenerator codeGenerator,  MessageListener listener,
            boolean checkTimestamp, long buildStartTime, boolean useSavedBuildInfo, BuildManager buildManager, SerializationContext cxt) {

        if(cat == null)
            return false;

        synchronized(cat) {
            // A cartridge already recorded as rebuilt or up to date is reported up to date, so it
            // is not checked a second time.
            if(buildManager.isCartridgeBuilt(cat)) {
                return true;
            }

            boolean success = checkCodeForReferences(cat, platformName, codeGenerator, listener, checkTimestamp,
            		buildStartTime,useSavedBuildInfo, buildManager, cxt);

            // When a reference is not up to date, this returns before anything is recorded, so the
            // cartridge stays unrecorded in the BuildManager.
            if(!success) {
                return false;
            }

            boolean shouldGenerate = true;

            // Timestamps are compared only when checkTimestamp is set or a real start time was
            // given; with neither, shouldGenerate stays true and the cartridge is regenerated.
            if(checkTimestamp || buildStartTime < Long.MAX_VALUE) {
                shouldGenerate = shouldGenerateCartridge(cat, listener,
        				platformName, codeGenerator.getEntityWorkingDirectory(cat.getFileName()),
                        buildManager, checkTimestamp,  buildStartTime, useSavedBuildInfo, cxt);
            }

            // The cartridge is recorded as rebuilt when generation is needed, and the negation is
            // returned, so true means up to date.
            buildManager.onCartridgeBuilt(cat, shouldGenerate);
            return !shouldGenerate;
        }
    }

    private static boolean checkCodeForReferences(
            ICartridge car, String platformName, CodeGenerator codeGenerator, MessageListener listener, boolean checkTimestamp, long buildStartTime, boolean useSavedBuildInfo,
            BuildManager generatedCartridges, SerializationContext cxt) {

        // The first referenced cartridge that is not up to date stops the loop and makes the
        // result false.
        ICartridge[] cats = car.getDirectReferencedICartridges();
        for(int i = 0; i < cats.length; i++) {
            ICartridge cat = cats[i];
            if(!checkCartridgeUptodate(cat, platformName, codeGenerator, listener, checkTimestamp, buildStartTime,useSavedBuildInfo, generatedCartridges, cxt)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when code must be generated, at the first reason found.
     */
    public static boolean shouldGenerateCartridge(ICartridge cat,  MessageListener listener,
            String platformName, String workingDir, BuildManager generatedCartridges, boolean checkTimestamp, long buildStartTime, boolean useSavedBuildInfo, SerializationContext cxt) {

        // do not check build info, just generate code
        if(!useSavedBuildInfo)
            return true;

        String cartridgeFileName = cat.getFileName();
        CartridgeInfo cartridgeInfo = cat.getCartridgeInfo();

        // get assemblies
        // check if any assembly or referenced car is generated
        // if not - check if any is modified

        ModuleInfo[] allDependenciesByCategory = CartridgeInfo.getAllDependenciesByCategory(cat,
        		platformName, "DEPENDENCY");
        // A missing dependency module file forces generation.
        if(!checkExistsAll(allDependenciesByCategory)) {
            return true;
        }

        ModuleInfo[] generatedAssemblies = cartridgeInfo.getGeneratedAssemblies(platformName);
        ModuleInfo[] generatedAuxiliaryAssemblies = cartridgeInfo.getGeneratedAuxiliaryAssemblies(platformName);
        // With no generated assemblies known in memory, the saved build info is read from
        // workingDir and the list is fetched again; if it is still empty, generation is needed.
        if(generatedAssemblies.length == 0) {
            readBuildInfo(cat, platformName,workingDir, cxt);
            generatedAssemblies = cartridgeInfo.getGeneratedAssemblies(platformName);
        }

        if(generatedAssemblies.length == 0)
            return true;

        ModuleInfo[] allAssemblies = (ModuleInfo[]) ArrayUtils.add(generatedAssemblies, generatedAuxiliaryAssemblies);

        // This ends as the newest assembly time, for example 150 for assemblies dated 100 and 150,
        // and serves below as the cartridge's last build time.
        long carLastBuildTime = 0;
        long carTime = new File(cartridgeFileName).lastModified();
        for(int i = 0; i < allAssemblies.length; i++) {
            ModuleInfo generatedAssembly = allAssemblies[i];
            File assemblyFile = new File(generatedAssembly.getName());
            if(!assemblyFile.exists()) {
                logRebuiltReason(listener, " --- regenerating " + generatedAssembly + " for " +cartridgeFileName);
                return true;
            }

            long assemblyTime = assemblyFile.lastModified();

            // With checkTimestamp, an assembly older than the cartridge file forces generation;
            // otherwise one older than buildStartTime does, so a start time of 200 against an
            // assembly time of 150 returns true.
            if(checkTimestamp) {
                if(carTime > assemblyTime) {
                    logRebuiltReason(listener, cat.getFileName() + " assembly  out of date");
                    return true;
                }
            } else {
                if(buildStartTime > assemblyTime) {
                    logRebuiltReason(listener, cat.getFileName() + " assembly  out of date - rebuild");
                    return true;
                }
            }

            if(assemblyTime > carLastBuildTime) {
                carLastBuildTime = assemblyTime;
            }
        }

        ICartridge[] referencedCartridges = cat.getDirectReferencedICartridges();
        for(int i = 0; i < referencedCartridges.length; i++) {
            ICartridge referencedCartridge = referencedCartridges[i];

            // A reference that was rebuilt, requires a build or has not been recorded at all
            // forces generation.
            if(generatedCartridges.isCartridgeForBuild(referencedCartridge)) {
                logRebuiltReason(listener, referencedCartridge.getFileName() + " rebuilt");

                return true;
            }

            long refCarTime = (new File(referencedCartridge.getFileName())).lastModified();
            // A referenced cartridge file changed after the newest assembly, for example at 160
            // against 150, forces generation.
            if(refCarTime > carLastBuildTime) {

                logRebuiltReason(listener, referencedCartridge.getFileName() + " modified");

                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for an empty array.
     */
    private static boolean checkExistsAll(ModuleInfo[] allDependenciesByCategory) {
        for(int i = 0; i < allDependenciesByCategory.length; i++) {
            ModuleInfo moduleInfo = allDependenciesByCategory[i];
            File assemblyFile = new File(moduleInfo.getName());
            if(!assemblyFile.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The body is empty, so the rebuild reasons passed in are not reported anywhere.
     */
    public static void logRebuiltReason(MessageListener listener, String text) {
    }
    
    public static boolean readBuildInfo(ICartridge cat, String platformName, String workingDir, SerializationContext cxt) {
        return  CartridgeBuildXML.readBuildInfo(cat, platformName, workingDir, cxt);
    }

    public static void writeBuildInfo(ICartridge cat, String platformName, String workingDir, SerializationContext cxt) {
        CartridgeBuildXML.writeBuildInfo(cat, platformName, workingDir, cxt);

    }

}
