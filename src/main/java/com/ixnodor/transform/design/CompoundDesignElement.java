package com.ixnodor.transform.design;

import com.ixnodor.transform.util.Version;

/**
 * A design element that owns leaf elements and carries file version information.
 */
public abstract class CompoundDesignElement extends DesignElement{

    private VersionInfo fileVersionInfo;
    private static final long serialVersionUID = -7754124792442204614L;

    public CompoundDesignElement(String name) {
        super(name);
    }
    

    public VersionInfo getVersionInfo() {
        return fileVersionInfo;
    }

    public void setVersionInfo(VersionInfo version) {
        this.fileVersionInfo = version;
    }
    
    /**
     * A suffix that is added to the name of leaf elements, so they are easily distinguishable
     * among like elements of other compound owners.
     * Sub-classes should override this.
     */
    public String getChildElementSuffix() {
        return null;
    }
    
    /**
     * A version that fails validation is reported to the listener as DG1110 with the exception
     * message, and nothing is thrown to the caller.
     */
    public static void validateVersion(Version version, ValidationMessageListener listener) {
        try {
            version.validate();
        } catch (Exception e) {
            listener.validationError("DG1110", e.getMessage(), null, "Version");
        }
    }
    
    /**
     * Get a name that is based on the context of the given element,
     * i.e., a suffix is added to its name based on that of its parent.
     */
    public static String getContextBasedName(IDesignElement elm) {
        // Only a non-compound element whose parent is compound and gives a non-null suffix is
        // renamed. For example, "Amount" under a parent with suffix "Order" becomes "Amount -
        // Order".
        String name = elm.getName();
        if (!(elm instanceof CompoundDesignElement)) {
            IDesignElement parentElement = elm.getParent();
            if (parentElement instanceof CompoundDesignElement) {
                String suffix = ((CompoundDesignElement) parentElement).getChildElementSuffix();
                if (suffix != null) {
                    name += " - " + suffix;
                }
            }
        }
        return name;
    }
}
