package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.ICartridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks, per cartridge, the status reached during one code generation session.
 */
public class BuildManager {

    /**
     * A map of cartridge, and whether build was performed for that cartridge.
     * The build may not be performed for a cartridge if it is already build
     */
    Map<ICartridge, BuildInfo> generatedCartridges = new HashMap<ICartridge, BuildInfo>();

    /**
     * Checks if the cartridge was already built as a part of this session.
     *
     * @param car
     *     Cartridge to search
     * @return
     *     <code>true</code> if the cartridge was built before
     *     or <code>false</code> otherwise
     */
    boolean isCartridgeBuilt(ICartridge car) {
        BuildInfo buildInfo = generatedCartridges.get(car);
        if(buildInfo == null)
            return false;

        int buildStatus = buildInfo.getBuildStatus();

        // Only the statuses set by onCartridgeBuilt count as built; REQUIRES_BUILD and
        // NOT_REQUIRES_BUILD do not.
        if( buildStatus == BuildInfo.BUILD_REBUILD ||
              buildStatus == BuildInfo.BUILD_UPTODATE)
            return true;

        return false;
    }

    boolean shouldGenerateCartridge(ICartridge car) {
        BuildInfo buildInfo = generatedCartridges.get(car);
        // An unknown cartridge needs generating. A known one needs it only while its status is
        // REQUIRES_BUILD.
        if(buildInfo == null)
            return true;

        int buildStatus = buildInfo.getBuildStatus();

        if( buildStatus == BuildInfo.REQUIRES_BUILD)
            return true;

        return false;
    }

    boolean isCartridgeConsidered(ICartridge car) {
        return generatedCartridges.containsKey(car);
    }

    /**
     * Returns true if <code>car</code> got rebuilt or requires a build
     * in this session of code generation, or has not been considered yet.
     */
    boolean isCartridgeForBuild(ICartridge car) {
        BuildInfo info = generatedCartridges.get(car);
        if(info != null) {
            if( info.getBuildStatus() == BuildInfo.BUILD_REBUILD ||
                info.getBuildStatus() == BuildInfo.REQUIRES_BUILD)
                return true;

            return false;
        }
        // An unrecorded cartridge is treated as needing a build, so its dependents regenerate.
        return true;
    }

    /**
     * Records that the cartridge was processed; <code>generated</code>
     * tells whether it was rebuilt or already up to date.
     */
    void onCartridgeBuilt(ICartridge cat,  boolean generated) {
        // Each call replaces the previous entry, so the latest status wins.
        generatedCartridges.put(cat, new BuildInfo(cat, generated ? BuildInfo.BUILD_REBUILD : BuildInfo.BUILD_UPTODATE));
    }


    /**
     * Records whether the cartridge requires a build.
     */
    void onCartridgeRequiresBuild(ICartridge cat, boolean required) {
        generatedCartridges.put(cat, new BuildInfo(cat, required ? BuildInfo.REQUIRES_BUILD : BuildInfo.NOT_REQUIRES_BUILD));
    }

    static class BuildInfo {

        /**
         * Statuses 1 and 2 come from onCartridgeBuilt, and 3 and 4 from onCartridgeRequiresBuild.
         * One field holds either pair, so the values must stay distinct.
         */
        public static final int BUILD_UPTODATE = 1;
        public static final int BUILD_REBUILD  = 2;

        public static final int REQUIRES_BUILD = 3;
        public static final int NOT_REQUIRES_BUILD = 4;

        /**
         * The cartridge
         */
        ICartridge car;

        int buildStatus;

        BuildInfo(ICartridge car, int buildStatus) {
            this.car = car;
            this.buildStatus = buildStatus;
        }
        public int getBuildStatus() {
            return buildStatus;
        }
    }
}
