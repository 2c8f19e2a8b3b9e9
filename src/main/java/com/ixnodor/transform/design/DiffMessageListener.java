/*
 * Receives the differences that DiffHelper reports, and tracks pairs of design elements under
 * comparison on top of the single-element tracking of DesignerMessageListener.
 */
package com.ixnodor.transform.design;

/**
 * Listener interface that receives the differences found while comparing two design elements.
 * 
 */
public interface DiffMessageListener extends DesignerMessageListener {
    /**
     * DiffHelper calls this overload from diffInt and the boolean diffString, and the
     * seven-argument one from its other diff methods.
     */
    void diffFound(DiffType diffType, Object obj1, Object obj2, Object location1,
            Object location2, String entityName);

    void diffFound(DiffType diffType, Object obj1, Object obj2, Object location1,
            Object location2, String entityName, String property);

    void setCurrentElement(IDesignElement element1, IDesignElement element2);

    void setCurrentElement(IDesignElement element1, IDesignElement element2,
            boolean diffChildren);

    void unsetCurrentElement(IDesignElement element1, IDesignElement element2);

    void matchLocations(Object location1, Object location2);

    Object getMatchingLocation(Object location);

    void matchElements(IDesignElement element1, IDesignElement element2);

    DiffType getDiffType(Object obj1, Object obj2);

    boolean isPhase2();

    void diffLater(IDesignElement element1, IDesignElement element2);

    void diffElements(IDesignElement element1, IDesignElement element2);
}
