/*
 * Defines the design node for one web form. It owns a single child, a WebFormUIDesignElement,
 * whose UIDataFormat links back to this designer and takes its name from the schema design, when
 * one is known. Sub-elements are built in the constructor. They are built again the first time
 * setParent runs, so that the UI format can take the parent's name. validate checks this
 * designer's name against its sibling designers in the parent message. find matches on name and
 * description, and getContentName builds a name from the parent's name and this designer's name.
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

public class WebFormDesigner extends DesignElement {

    private String description;
    private String name;
    public static final String DEFAULT_NAME="Default";
    /**
     * The one child node, returned by getChild(0). It is replaced by a new element each time
     * initSubElements runs.
     */
    private WebFormUIDesignElement uiDesign;
    private static final long serialVersionUID = 2940504296380041169L;

    /**
     * With no schema, the UI format keeps whatever name its own constructor gives it, and the
     * designer is named DEFAULT_NAME.
     */
    public WebFormDesigner() {
        super(DEFAULT_NAME);
        initSubElements(null);
    }

    public WebFormDesigner(IDesignElement schemaDesign, String name) {
        super(name);
        initSubElements(schemaDesign);
    }

    @Override
	public String getDisplayName() {
    	// For a designer named "Orders" this gives "WebForms Designer - [Orders]".
    	return new StringBuffer("WebForms Designer - [").
    	          append(getName()).append("]").toString();
    }

    @Override
	public String getPathName() {
    	// For a designer named "Orders" this gives "WebForms Orders", with no brackets.
    	return new StringBuffer("WebForms ").
        append(getName()).toString();

    }

    /**
     * Builds a new UI element on every call, so anything set on the previous uiDesign is lost. The
     * format is pointed back at this designer before assignParent runs.
     */
    private void initSubElements(IDesignElement schemaDesign) {
        uiDesign = new WebFormUIDesignElement("WebForm");
        UIDataFormat uiDesignFormat = uiDesign.getUIDataFormat();
        uiDesignFormat.setWebFormDesigner(this);
        // With no schema, the format keeps its default name.
        if (schemaDesign != null) {
            uiDesignFormat.setName(schemaDesign.getName());
        }
        assignParent();
    }

    public UIDataFormat getUIDataFormat() {
        return uiDesign.getUIDataFormat();
    }

    public WebFormUIDesignElement getWebFormUIDesignElement(){
        return uiDesign;
    }

    @Override
	public void validate(ValidationMessageListener listener) {
        // Only a designer whose parent is an IMessage has siblings to compare against. Any other
        // parent, or no parent, skips the check.
        IDesignElement parent = getParent();
        if(!(parent instanceof IMessage)) {
            // Root element
            return;
        }

        IMessage designMessage = (IMessage)parent;
        // Each entry is cast to WebFormDesigner, so the list must hold only designers. Names are
        // collected in list order.
        List dummyDataFormats = designMessage.getAspects(WebFormDesigner.class);
        Set names = new HashSet();
        for(int i = 0; i < dummyDataFormats.size(); i++) {
            WebFormDesigner dummyDataFormat = (WebFormDesigner) dummyDataFormats.get(i);
            // Reported only by the later designer carrying an already seen name
            if(names.contains(dummyDataFormat.getName()) && dummyDataFormat == this){
            listener.validationError(this, "", "Duplicated Web Form Node by name " + getName(), null, null);
            }
            names.add(dummyDataFormat.getName());
        }
        
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignElement#getChildCount()
     */
    @Override
	public int getChildCount() {
        // Fixed at one, matching the single uiDesign child.
        return 1;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignElement#getChild(int)
     */
    @Override
	public IDesignElement getChild(int index) {
        if (index == 0) return uiDesign;
        return super.getChild(index);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.DesignElement#setParent(com.ixnodor.transform.design.IDesignElement)
     */
    @Override
	public void setParent(IDesignElement parent) {
        // On the first parent assignment the sub-elements are rebuilt with the parent passed as
        // the schema, so the UI format takes the parent's name. Later calls only change the parent
        // and leave uiDesign as it is.
        if (getParent() == null) {
            super.setParent(parent);
            // The schemaDesign becomes ready once a parent is set
            initSubElements(parent);
        }else{
            super.setParent(parent);
        }
    }

    /**
     * With parent "Order": name "Default" gives "OrderWebFormDesigner", and name "Edit" gives
     * "OrderEditWebFormDesigner". With no parent the result is "WebFormDesigner". A null parent
     * name becomes "null" through String.valueOf, but getName() must not be null here.
     */
    public String getContentName() {
        IDesignElement parent = getParent();
        if (parent != null) {
            String name = getName();
            if (!name.equals(DEFAULT_NAME)) {
              return new StringBuffer(
                  String.valueOf(parent.getName()))
                  .append(name).
                      append("WebFormDesigner").toString();
            } else {
              return new StringBuffer(
                  String.valueOf(parent.getName())).
                      append("WebFormDesigner").toString();
            }
        } else {
            return "WebFormDesigner";
        }
    }


    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * Lets the design element populate the given search results based on the specified
     * search criteria.
     *
     * @param findProperties
     *            The criteria based on which search must be performed.
     * @param scanResults
     *            The search results.
     */
    @Override
	public void find(DesignElementFindProperties findProperties, FindMessageListener scanResults) {
        // The name and the description are matched separately, so one designer can add two results
        // to scanResults.
        DesignElementFindHelper finder = new DesignElementFindHelper(findProperties);
        finder.matchName(getName(), this, scanResults);
        finder.matchDescription(description, this, scanResults);
    }
}
