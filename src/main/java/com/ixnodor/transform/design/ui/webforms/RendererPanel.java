/*
 * Chooses how a data field is rendered. setRenderer fills a combo with the renderers permitted for
 * the field's type, adds one Custom (name) entry per custom component, and then selects the
 * field's current renderer. Selecting an item forwards its text to the single registered
 * RendererChangeListener, if any. setWebFormOptions must run before setRenderer and
 * getCustomComponent, since both read the custom component manager from those options. The
 * renderer-property, save and validity methods here do nothing and report success.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.CustomComponent;
import com.ixnodor.transform.design.webforms.CustomComponentManager;
import com.ixnodor.transform.design.webforms.RendererTypes;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class RendererPanel extends DialogPanel {
	/**
	 * Replaced on each setRenderer call; null until the first one.
	 */
	DefaultComboBoxModel rendererComboBoxModel = null;
	JComboBox rendererComboBox = new JComboBox();
    JLabel rendererLabel = new JLabel("Renderer");
	/**
	 * Only one listener is kept, so adding another replaces the previous one.
	 */
	RendererChangeListener rendererChangeListener;
	
	UIDataField uiDataField;
	
	WebFormOptions webFormOptions;
	boolean readOnly = false;
	
	protected WebFormsTableFormatUI webFormsTableFormatUI;
    
	public RendererPanel(WebFormsTableFormatUI webFormsTableFormatUI){
		setOpaque(false);
		this.webFormsTableFormatUI = webFormsTableFormatUI;
	
		rendererComboBox.addItemListener(new ItemListener(){
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED events are forwarded, so the DESELECTED event fired for the
				// previously chosen item is ignored.
				if(e.getStateChange() == ItemEvent.SELECTED){
					onRendererChanged(rendererComboBox.getSelectedItem());
				}
			}
		});
		webFormsTableFormatUI.addModificationListener(rendererComboBox);
	}
	
	public void setRenderer(UIDataField uiDataField){
		this.uiDataField = uiDataField;
		String[] permissibleRenderers = RendererTypes.getPermissibleRenderers(uiDataField.getType());

		permissibleRenderers = addCustomRenderers(permissibleRenderers);
		
		rendererComboBoxModel = new DefaultComboBoxModel(permissibleRenderers);
		rendererComboBox.setModel(rendererComboBoxModel);
		// A selection change made here goes through the same item listener as a user choice, so an
		// attached listener also hears it.
		rendererComboBox.setSelectedItem(uiDataField.getRenderer());
	}
	
	private String[] addCustomRenderers(String[] permissibleRenderers) {
		CustomComponentManager customComponentManager = webFormOptions.getCustomComponentManager();
		
		List customComponents = customComponentManager.getCustomComponents();
		for(int i=0; i<customComponents.size(); ++i){
			CustomComponent customComponent = (CustomComponent)customComponents.get(i);
			
			// Each custom component adds an entry of the form Custom (name); for example, a
			// component named Map gives "Custom (Map)". getCustomComponent later cuts the name
			// back out between these same delimiters, so the two formats must match.
			permissibleRenderers = (String[])ArrayUtils.addArrayAndObject(permissibleRenderers, "Custom (" + customComponent.getCustomComponentName() + ")");
		}
		
		return permissibleRenderers;
	}

	CustomComponent getCustomComponent(){
		// Reads the renderer stored on the field, not the combo's current selection.
		String rendererName = uiDataField.getRenderer();
		
		// For "Custom (Map)" this yields "Map", which is then looked up by name in the manager.
		String customName = StringUtils.midStr(rendererName, "Custom (", ")");
		
		CustomComponentManager customComponentManager = webFormOptions.getCustomComponentManager();
		CustomComponent customComponent = customComponentManager.getCustomComponent(customName);
		return customComponent;
	}

	public void setWebFormOptions(WebFormOptions webFormOptions) {
		this.webFormOptions = webFormOptions;
	}

	public void setRendererProperties(){
	
	}
	
	/** If there is a problem it should display some message and return false,
	 * else it returns true and the values are set correctly */
	public boolean updateRendererProperties() {
		return true;
	}
	
	public void addRendererChangeListener(RendererChangeListener rendererChangeListener){
		this.rendererChangeListener = rendererChangeListener;
	}
	
	public void removeRendererChangeListener(){
		this.rendererChangeListener = null;
	}
	
	void onRendererChanged(Object selectedRenderer){
		if(rendererChangeListener != null){
			rendererChangeListener.rendererChanged((String)selectedRenderer);
		}
	}
	
	public boolean save(){
		boolean result = true;
		
		return result;
	}
	
	public boolean checkValid(){
		boolean result = true;
		
		return result;
	}	
	
	public void setReadOnly(boolean readOnly) {
		// The flag is also kept here so isReadOnly reports the last value set through this method.
		super.setReadOnly(readOnly);
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

}
