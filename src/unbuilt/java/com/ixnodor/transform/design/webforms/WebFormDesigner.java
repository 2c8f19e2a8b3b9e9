/*
 * Design element for a web form that owns a single WebFormUIDesignElement child. The child's
 * UIDataFormat points back to this designer. initSubElements builds that child. Both constructors
 * call it, and setParent calls it again the first time a parent is set, rebuilding the child so
 * its data format takes the parent's name. validate reports a duplicate name among the parent's
 * WebFormDesigner aspects, and getContentName builds code-generation names from the parent's name
 * and this one.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The designer data for Web Forms.
 */
public class WebFormDesigner extends DesignElement
{
	private String description;
	private String name;
    public static final String DEFAULT_NAME = "Default";
	
	private WebFormUIDesignElement uiDesign;
	
    private static final long serialVersionUID = 2940504296380041169L;

    /**
     * No-arg Constructor to enable deferred initialization.
     */
    public WebFormDesigner()
    {
        // With no parent yet, the data format is left unnamed until setParent supplies a parent.
        super(DEFAULT_NAME);
        initSubElements(null);
    }

    /**
     * Constructs a new WebFormDesigner with the given name.
     * @param parent
     * @param name
     */
    public WebFormDesigner(IDesignElement parent, String name)
    {
        super(name);
        initSubElements(parent);
    }

    public String getDisplayName()
    {
        return "WebForms Designer - [" + getName() + "]";
    }
    
    /**
     * Unique Name for each design element
     */
	public String getPathName()
	{
		String pathName = "WebForms " + getName();
		return pathName;
	}

    /**
     * Each call builds a new child and replaces uiDesign, so any child made earlier, and changes
     * to it, are dropped.
     */
    private void initSubElements(IDesignElement parent)
    {
        // Create the UI design sub element and link its data format back to this designer
        uiDesign = new WebFormUIDesignElement("WebForm");
        UIDataFormat uiDataFormat = uiDesign.getUIDataFormat();
        uiDataFormat.setWebFormDesigner(this);
        if(parent != null)
        	uiDataFormat.setName(parent.getName());
        
        assignParent();
    }
    
    public UIDataFormat getUIDataFormat(){
    	return uiDesign.getUIDataFormat();
    }
    public WebFormUIDesignElement getWebFormUIDesignElement(){
    	return uiDesign;
    }
    public void validate(ValidationMessageListener listener)
	{
		
    	IDesignElement de = getParent();
    	if(de instanceof IMessage) {
    		IMessage parent = (IMessage) de;
    		List webForms = parent.getAspects(WebFormDesigner.class);
    		Set names = new HashSet();
	    	for(int i=0;i<webForms.size();i++) {
	    		WebFormDesigner ph = (WebFormDesigner) webForms.get(i);
	    		// Reports only when an earlier sibling already used this name. For example, with
	    		// siblings A then this, both named "X", "X" is already in names when this is
	    		// reached, so the error fires. If this came first, it does not report itself.
	    		if(names.contains(ph.getName()) && ph == this) {
	    			listener.validationError(this,"","Duplicated Web Form Node by name "+this.getName(),null,null);
	    		}
	    		names.add(ph.getName());
	    	}
    	} 
    	   	
		
	}
    
    /**
     * Always one child; index 0 is uiDesign and other indices are left to the superclass.
     */
    public int getChildCount() {
    	return 1;
    }
    
    public IDesignElement getChild(int index) {
    	if(index ==0)
    		return uiDesign;
    	return super.getChild(index);
    }
    
    public void setParent(IDesignElement parent) {
    	// The first parent assignment rebuilds the child so its data format picks up the parent's
    	// name. Later assignments only change the parent.
    	if(getParent() == null) {
    		// initialize
    		super.setParent(parent);
    		initSubElements(parent);
    	} else
    		super.setParent(parent);

    }
    /**
     * get content name for code generation
     * @return
     */
    public String getContentName() {
    	
    	IDesignElement formatElm = this.getParent();
    	if(formatElm!=null) {
    		// With parent "Order", a name "Alt" gives "OrderAltWebFormDesigner" and the default
    		// name gives "OrderWebFormDesigner". With no parent the result is "WebFormDesigner".
    		String name = getName();
    		if(!name.equals(DEFAULT_NAME))
    			return formatElm.getName()+name+"WebFormDesigner";
    	
    		return formatElm.getName()+"WebFormDesigner";
    	}
    	return "WebFormDesigner";
    }

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return this.description;
	}
	/**
	 * @param description The description to set.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		// Both the name and the description are checked against the same find properties, and
		// matches go to the listener.
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		designElementFindHelper.matchName(getName(),this,listener);
		designElementFindHelper.matchDescription(description,this,listener);
		
    }

}
