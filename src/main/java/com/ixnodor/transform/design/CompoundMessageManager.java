/*
 * Combines several diff message managers behind the one DiffMessageManager interface, asking each
 * in the order it was added. Element and location lookups return the first non-null answer, so an
 * earlier manager wins when two know the same element. Yes/no queries return true as soon as any
 * manager answers true, and diff lists are concatenated in manager order. With no managers every
 * lookup gives null, every query false and every list is empty.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Encapsulates multiple DiffMessageManager objects, delegating the method calls to them.
 */
public class CompoundMessageManager implements DiffMessageManager {
    
    /**
     * Insertion order here decides which manager answers first; add appends to the end.
     */
    List diffMessageManagers = new ArrayList();

    public CompoundMessageManager() {
    }

    /**
     * @param diffMessageManagers a list of DiffMessageManager objects
     */
    public CompoundMessageManager(List diffMessageManagers) {
        // Copies the elements into this object's own list, so later changes to the caller's list
        // do not reach it; a null list makes addAll throw NullPointerException.
        this.diffMessageManagers.addAll(diffMessageManagers);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#getMatchingElement(com.ixnodor.transform.design.IDesignElement)
     */
    public IDesignElement getMatchingElement(IDesignElement elm) {
        // For example, with managers M1 and M2 where M1 returns null and M2 returns X, the result
        // is X; M2 is never asked when M1 already returned a match.
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            IDesignElement match = diffMessageManager.getMatchingElement(elm);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#getMatchingFirstElement(com.ixnodor.transform.design.IDesignElement)
     */
    public IDesignElement getMatchingFirstElement(IDesignElement elm) {
        // Same first-non-null rule as getMatchingElement, applied to first-side matches.
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            IDesignElement match = diffMessageManager.getMatchingFirstElement(elm);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#getMatchingSecondElement(com.ixnodor.transform.design.IDesignElement)
     */
    public IDesignElement getMatchingSecondElement(IDesignElement elm) {
        // Same first-non-null rule, applied to second-side matches.
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            IDesignElement match = diffMessageManager.getMatchingSecondElement(elm);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#isFirstElement(com.ixnodor.transform.design.IDesignElement)
     */
    public boolean isFirstElement(IDesignElement elm) {
        // Stops at the first manager answering true; false means no manager claimed the element.
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            boolean found = diffMessageManager.isFirstElement(elm);
            if (found) {
                return found;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#isSecondElement(com.ixnodor.transform.design.IDesignElement)
     */
    public boolean isSecondElement(IDesignElement elm) {
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            boolean found = diffMessageManager.isSecondElement(elm);
            if (found) {
                return found;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#isFirstLocation(java.lang.Object)
     */
    public boolean isFirstLocation(Object location) {
        // Location checks use the same any-true rule, passing location unchanged to each manager.
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            boolean found = diffMessageManager.isFirstLocation(location);
            if (found) {
                return found;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#isSecondLocation(java.lang.Object)
     */
    public boolean isSecondLocation(Object location) {
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            boolean found = diffMessageManager.isSecondLocation(location);
            if (found) {
                return found;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#getMatchingLocation(java.lang.Object)
     */
    public Object getMatchingLocation(Object obj) {
        // Returns the first non-null matched location; managers after a hit are not consulted.
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            Object loc = diffMessageManager.getMatchingLocation(obj);
            if (loc != null) {
                return loc;
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#hasDiffs(com.ixnodor.transform.design.IDesignElement, com.ixnodor.transform.design.IDesignElement)
     */
    public boolean hasDiffs(IDesignElement elm1, IDesignElement elm2) {
        // True when at least one manager reports differences for the pair; each manager judges the
        // pair on its own.
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            boolean found = diffMessageManager.hasDiffs(elm1, elm2);
            if (found) {
                return found;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#hasDiffs(com.ixnodor.transform.design.IDesignElement)
     */
    public boolean hasDiffs(IDesignElement elm) {
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            boolean found = diffMessageManager.hasDiffs(elm);
            if (found) {
                return found;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#getDiffs(com.ixnodor.transform.design.IDesignElement)
     */
    public List getDiffs(IDesignElement elm) {
        // Concatenates every manager's diffs without removing duplicates: [a, b] from the first
        // and [c] from the second give [a, b, c]. Each manager must return a non-null list,
        // because addAll throws NullPointerException on null.
        List allDiffs = new ArrayList();
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            List diffs = diffMessageManager.getDiffs(elm);
            allDiffs.addAll(diffs);
        }
        return allDiffs;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#getDiffs()
     */
    public List getDiffs() {
        // A new list is built on each call, so the caller may change it without touching the
        // managers' own lists.
        List allDiffs = new ArrayList();
        for (int i = 0; i < diffMessageManagers.size(); i++) {
            DiffMessageManager diffMessageManager = (DiffMessageManager) diffMessageManagers.get(i);
            List diffs = diffMessageManager.getDiffs();
            allDiffs.addAll(diffs);
        }
        return allDiffs;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#setFilter(com.ixnodor.transform.design.DiffFilter)
     */
    public void setFilter(DiffFilter filter) {
        // The filter is not passed on to the contained DiffMessageManager objects.
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DiffMessageManager#getDiffCount()
     */
    public int getDiffCount() {
        // Rebuilds the whole concatenated list just to count it, so cost grows with the total
        // number of diffs; in the example above the count is 3.
        return getDiffs().size();
    }
    
    /**
     * A manager added later is consulted only after all earlier ones.
     */
    public void add(DiffMessageManager diffMessageManager) {
        diffMessageManagers.add(diffMessageManager);
    }

}
