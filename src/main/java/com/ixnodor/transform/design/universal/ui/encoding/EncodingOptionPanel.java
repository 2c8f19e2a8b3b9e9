/*
 * Base for the panels that edit one encoding's options inside the universal fields format editor.
 * Setting the editor reference triggers initParent, where subclasses hook their controls to the
 * editor's modification listeners. Read-only mode is applied to the panel's child controls as well
 * as the panel.
 */
package com.ixnodor.transform.design.universal.ui.encoding;

import com.ixnodor.transform.design.universal.ui.UniversalFieldsFormatUI;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;

public abstract class EncodingOptionPanel extends DialogPanel {
	protected UniversalFieldsFormatUI universalFieldsFormatUI;

	protected EncodingOptionPanel() {
		setOpaque(false);
	}

	public UniversalFieldsFormatUI getUniversalFieldsFormatUI() {
		return universalFieldsFormatUI;
	}

	public void setUniversalFieldsFormatUI(
			UniversalFieldsFormatUI universalFieldsFormatUI) {
		// The reference is stored first because the initParent overrides dereference it.
		this.universalFieldsFormatUI = universalFieldsFormatUI;
		initParent();
	}

	public void initParent(){
	}
	public void setReadOnly(boolean readOnly){
		super.setReadOnly(readOnly);
		SwingUtils.setReadOnly(this, readOnly);
	}
	
	/**
	 * By default every state is accepted; subclasses may override this.
	 */
	public boolean checkValid() throws IllegalStateException{
		return true;
	}

}
