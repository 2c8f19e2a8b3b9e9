/*
 * Resolves a machine identifier when the object is built. It asks MachInfo for one that matches
 * the preferred value and uses the GENERIC0212 constant when the result is null. A failing native
 * library is logged, and outside Windows it yields a fixed identifier instead.
 */
package com.ixnodor.license;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class ParserInfo {

    protected static Log log = LogFactory.getLog(ParserInfo.class);
    String mach = GENERIC0212;
    public static final String GENERIC0212 = "GENERIC0212";

    public ParserInfo(String preferred) throws LicenseException {
        try{
            mach = GENERIC0212;
            mach = MachInfo.getMachInfo().getMachineInfo(preferred);
            if (mach == null){
                mach = GENERIC0212;
            }
        }catch (Error err){
            // Any Error ends up here. For kinds other than UnsatisfiedLinkError, mach keeps
            // GENERIC0212, because the assignment from the call never completed.
            log.error("LIC Error", err);
            log.error("java.library.path=" + System.getProperty("java.library.path"));
            if (err instanceof UnsatisfiedLinkError){
                // On Windows this is an error; elsewhere fall back to a fixed machine id.
                String osName = System.getProperty("os.name");
                if (osName != null && osName.toLowerCase().indexOf("windows") != -1){
                    LicenseMessage.throwError(LicenseMessage.LIBRARY_IS_MISSING);
                }else{
                    mach = "20122345";
                }
            }
        }
    }

    public String toString(){
        return getMach();
    }

    public String getMach() {
        return mach;
    }
}
