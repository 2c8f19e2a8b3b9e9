/*
 * Cell editor that can also create an editing component for a given object.
 */
package com.ixnodor.transform.swing;

import javax.swing.CellEditor;
import javax.swing.JComponent;

interface CommentEditor extends CellEditor
{
	public abstract JComponent createEditorComponent(boolean isDesignTimeEditor, Object anEditObject);
}
