package com.ixnodor.transform.runtime;

import java.util.List;

/**
 * Told by a phased parse of each section that is complete, with the errors found in it.
 */
public interface SectionListener {

    /** Returns false to stop the parse. */
    boolean sectionCompleted(String sectionName, DataObject obj, List exceptions) throws TransformException;
}
