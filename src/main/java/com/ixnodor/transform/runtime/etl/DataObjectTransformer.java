/*
 * Returns Object rather than DataObject, so the type of the output element is left to the
 * implementation.
 */
package com.ixnodor.transform.runtime.etl;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.TransformException;

/**
 * Reformats one element of a section into the element of the output section.
 */
public interface DataObjectTransformer {
	public Object transform(DataObject object) throws TransformException;
}
