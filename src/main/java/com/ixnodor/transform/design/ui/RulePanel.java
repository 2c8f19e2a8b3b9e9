/*
 * Base for panels that edit the rule settings of a single DataField. setDataField loads a field
 * through the subclass hook with change tracking paused, and updateDataField writes the edits back
 * through the other hook. Edits to registered components mark both the owning design element UI
 * and the field's root format as modified.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public abstract class RulePanel extends JPanel {

	/**
	 * Category for debugging messages
	 */
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
	private boolean readOnly = false;
	DataField fldset;
	DesignElementUI designElementUI;

	/**
	 * Registered components report edits here, and each edit is forwarded to fireFieldModified.
	 */
	ModificationManager	modificationManager	= new ModificationManager() {
												public void fireElementModified() {
													fireFieldModified();
												}													
											};

	protected RulePanel() {
		setOpaque(false);
	}
	/**
	 * Each target is notified only when it is set: the design element UI, and the root format of
	 * the current field.
	 */
	private void fireFieldModified() {
        if(designElementUI != null)
            designElementUI.fireDesignElementModified();
        if(fldset != null) {
			DataFormat rootFormat = fldset.getRootFormat();
			rootFormat.setNodeModified(true);
		}
	}
	protected void addModificationListener(TextEditComponent cmp) {
		modificationManager.addModificationListener(cmp);
	}

	protected void addModificationListener(JTextComponent cmp) {
		modificationManager.addModificationListener(cmp);
	}

	protected void addModificationListener(JCheckBox cmp) {
		modificationManager.addModificationListener(cmp);
	}

	protected void addModificationListener(JComboBox cmp) {
		modificationManager.addModificationListener(cmp);
	}

	/**
	 * Tracking is paused while widgets are filled, so loading a field is not reported as an edit.
	 * The panel is unlocked before setDataField0 so the subclass can set up its components, and it
	 * is locked afterwards if read-only. A null field disables and clears the panel without
	 * changing the readOnly flag. The finally block restores tracking even if loading fails.
	 */
	public final void setDataField(DataField fldset,boolean readOnly) {
		this.fldset = fldset;
		modificationManager.disableModificationListener();
		try {
			if ( ! readOnly) {	
				setReadOnly(false);
			}
			setDataField0(fldset);
			if (readOnly) {
				setReadOnly(true);
			}
			if (fldset == null) {
				makeReadOnly(true);
				SwingUtils.clearTextFields(this);
		}
		} finally {
			modificationManager.enableModificationListener();
		}
	}

	/**
	 * Returns null, without calling the subclass, when the panel is read-only or has no field.
	 */
	public final DataField updateDataField() {
		if( ! isReadOnly() && fldset != null) {
			return updateDataField0();
		}
		return null;
	}

	protected abstract DataField updateDataField0();
	protected abstract void setDataField0(DataField fldset);
	protected DataField getField() {
		return fldset;
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	private void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		makeReadOnly(readOnly);
	}

	private void makeReadOnly(boolean readOnly) {
		SwingUtils.setReadOnly(this,readOnly);
	}

	/**
	 * Shares the same designElementUI field as setDesignElementUI; getFieldsFormatUI returns null
	 * unless a FieldsFormatUI was set.
	 */
	public void setFieldsFormatUI(FieldsFormatUI fieldsFormatUI) {
		this.designElementUI = fieldsFormatUI;
	}

	public void setDesignElementUI(DesignElementUI designElementUI) {
		this.designElementUI = designElementUI;
	}
	
	public DesignElementUI getDesignElementUI() {
		return designElementUI;
	}
	
	public FieldsFormatUI getFieldsFormatUI() {
		return designElementUI instanceof FieldsFormatUI ? (FieldsFormatUI) designElementUI : null;
	}
}
