package com.ixnodor.transform.design.serial.html;

/**
 * Holds three flags for MIG output: codeValues, showDetails and hideUnused. Each flag starts false
 * and has a plain getter and setter.
 */
public class MIGOptions
{
    /**
     * Package-private, so classes in this package can also read and write the flags directly.
     */
    boolean codeValues;
    boolean showDetails;
    boolean hideUnused;

    public boolean isCodeValues()
    {
        return codeValues;
    }

    public void setCodeValues(boolean codeValues)
    {
        this.codeValues = codeValues;
    }

    public boolean isShowDetails()
    {
        return showDetails;
    }

    public void setShowDetails(boolean showDetails)
    {
        this.showDetails = showDetails;
    }

    public boolean isHideUnused()
    {
        return hideUnused;
    }

    public void setHideUnused(boolean hideUnused)
    {
        this.hideUnused = hideUnused;
    }

}
