/*
 * Extends ElementEntry with mutable state for one entry: a current and a previous indent, both
 * starting at 0, and a first-field flag starting true; each has a plain getter and setter that
 * stores the value without checks.
 */
package com.ixnodor.transform.runtime.json;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ElementEntry;
import com.ixnodor.transform.util.xml.QName;

/**
 * An object of this class gets associated with the field events.
 *
 * @tag runtime.impl.json.core
 */
public class JSONElementEntry
		extends ElementEntry {

	private int indent = 0;
	private int oldIndent = 0;
	private boolean isFirstField = true;

	/**
	 * Passes all arguments unchanged to ElementEntry.
	 */
	public JSONElementEntry(DataObject obj, QName qname, String batchId) {
		super(obj, qname, batchId);
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getOldIndent() {
		return oldIndent;
	}

	public void setOldIndent(int oldIndent) {
		this.oldIndent = oldIndent;
	}

	public boolean isFirstField() {
		return isFirstField;
	}

	public void setFirstField(boolean firstField) {
		isFirstField = firstField;
	}
}
