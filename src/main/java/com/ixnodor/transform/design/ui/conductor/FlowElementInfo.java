/*
 * Describes one flow element type for the palette: its type name, display name, image, element
 * class and UI class, plus a template instance, serializers keyed by file type, and free-form
 * string properties. The constructors check that the element class implements FlowElement and that
 * any given UI class implements FlowElementUI. When no template is supplied, they create one from
 * the element class. The constructors that take class names load the element class at once but
 * keep only the UI class name, which getFlowElementUIClass resolves on first use. The icon is
 * likewise loaded from the image path only when first requested.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.serial.xml.conductor.FlowElementXML;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.util.StringUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Icon;

public class FlowElementInfo {

    public String type;
    private String displayName;
    String description;
    String category;

    public String image;
    private Class  elmCls;    
    private String elmUIClsName;
    private Class  elmUICls;
    boolean displayInPalette;
    private FlowElement flowElementTemplate;
    boolean userDefined;
    public Icon icon;
    
    /**
     * Passes a null UI class to the main constructor and then records the name, so the UI class is
     * loaded only when first requested.
     */
    public FlowElementInfo(String type, String displayName, String image, String elmClsName, String elmUIClsName, boolean display)
    	throws Exception {
        this(type, displayName, image, Class.forName(elmClsName), null, display, null);
        this.elmUIClsName = elmUIClsName;
    }

    public FlowElementInfo(String type, String displayName, String image, String elmClsName, String elmUIClsName, boolean display, FlowElement flowElementTemplate)
    	throws Exception {
        this(type, displayName, image, Class.forName(elmClsName), null, display, flowElementTemplate);
        this.elmUIClsName = elmUIClsName;
    }

    /**
     * A null display name falls back to the type. Without a template, one is built with the
     * no-argument constructor and given the type, plus the display name as both label and display
     * name; any failure there becomes an IllegalArgumentException.
     */
    public FlowElementInfo(String type, String displayName, String image, Class elmCls, Class elmUICls, boolean display, FlowElement template) {
        this.type = type;
        if (displayName == null)
            displayName = type;
        this.displayName = displayName;
        this.displayInPalette = display;
        this.image = image;
        
        this.elmCls = elmCls;
        this.elmUICls = elmUICls;
        if (! FlowElement.class.isAssignableFrom(elmCls))
        	throw new IllegalArgumentException("Not a flow element class");
        if (elmUICls != null && ! FlowElementUI.class.isAssignableFrom(elmUICls))
        	throw new IllegalArgumentException("Not a flow element UI class");
        
        try {
            this.flowElementTemplate = template;
            if (flowElementTemplate == null) {
	            flowElementTemplate = (FlowElement) elmCls.newInstance();
                flowElementTemplate.setType(type);
                flowElementTemplate.setLabel(getDisplayName());
                flowElementTemplate.setDisplayName(getDisplayName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("Error instantiating flow element of type "+type);
        }
    }

    public Class getFlowElementClass() {
        return elmCls;
    }
    public Class getFlowElementUIClass() {
        // Loaded on first call and kept afterwards. If the name cannot be resolved, the stack
        // trace is printed and null is returned, and the load is tried again on the next call.
        if (elmUICls == null) {
            try {
                elmUICls = Class.forName(elmUIClsName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return elmUICls;
    }
    /**
     * Prefers the stored name, so instances built from names need no class loading here.
     */
    public String getUIClassName() {
    	if (elmUIClsName != null)
    		return elmUIClsName;
    	return elmUICls.getName();
    }
    public String getClassName() {
        return elmCls.getName();
    }
    public String getType() {
    	return type;
    }
    public String getDisplayName() {
    	return displayName;
    }
    public String getImageName() {
    	return image;
    }
	public Icon getIcon() {
		// Loaded once on first call; with no image path, null is returned.
		if (icon == null && image != null) {
			icon = ImageUtils.getImage(image, this);
		}
		return icon;
	}
    public boolean shouldDisplay() {
    	return displayInPalette;
    }
    public boolean isUserDefined() {
    	return userDefined;
    }
    public void setUserDefined(boolean b) {
    	this.userDefined = b;
    }
    public FlowElement getFlowElementTemplate() {
        return flowElementTemplate;
    }
    /**
     * Creates the serializer with its no-argument constructor and stores it under the interned
     * type name, replacing any earlier serializer for that type.
     */
    public void addSerializer(String type, String serializerClassName) throws Exception {
    	Class cls = Class.forName(serializerClassName);
    	type = StringUtils.intern(type);
    	serializers.put(type, (FlowElementXML) cls.newInstance());
    }
    /**
     * Returns null when no serializer was registered for this file type.
     */
    public FlowElementXML getFlowElementSerializer(String fileType) {
    	return (FlowElementXML) serializers.get(fileType);
    }
    public void setProperty(String name, String value) {
    	properties.put(name, value);
    }
    public String getProperty(String name) {
    	return (String) properties.get(name);
    }
    /**
     * Returns the map itself, so changes made through it affect this object.
     */
    public Map getProperties() {
        return properties;
    }
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getCategory() {
    	return category;
    }
    
    public void setCategory(String category) {
    	this.category = category;
    }
    
    /**
     * Although declared after the constructors, these fields are initialised before any
     * constructor body runs, so the maps exist in every constructor.
     */
    Map properties = new HashMap();

    /**
     * A Hashtable rejects null keys and values, so a null type passed to addSerializer throws.
     */
    Map serializers = new Hashtable();
}
