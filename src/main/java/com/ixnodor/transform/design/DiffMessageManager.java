package com.ixnodor.transform.design;

import java.util.List;

public interface DiffMessageManager {

    public IDesignElement getMatchingElement(IDesignElement elm);

    public IDesignElement getMatchingFirstElement(IDesignElement elm);

    public IDesignElement getMatchingSecondElement(IDesignElement elm);

    public boolean isFirstElement(IDesignElement elm);

    public boolean isSecondElement(IDesignElement elm);

    public boolean isFirstLocation(Object location);

    public boolean isSecondLocation(Object location);

    public Object getMatchingLocation(Object location);

    /**
     * Compares elements by identity against getDiffs(), so any filter in effect hides messages
     * from this check.
     */
    public boolean hasDiffs(IDesignElement elm1, IDesignElement elm2);

    public boolean hasDiffs(IDesignElement elm);

    /**
     * Returns list of DiffMessage related to the element.
     * If filter is on, then the list returned is a filtered list
     * @param elm
     * @return list of DiffMessage
     */
    public List getDiffs(IDesignElement elm);

    /**
     * Returns list of DiffMessage.
     * If filter is on, then the list returned is a filtered list
     * @return the list of DiffMessage objects
     */
    public List getDiffs();

    /**
     * Sets a filter that selectively enables the DiffMessages returned in
     * getDiffs() methods
     * @param filter the DiffFilter
     */
    public void setFilter(DiffFilter filter);

    /**
     * In DiffMessageListenerImpl this count does not pass through the filter.
     */
    public int getDiffCount();

}
