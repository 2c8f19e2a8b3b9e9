/*
 * Joins an output port of one flow element to an input port of another and keeps both ports' link
 * lists in step with its own two port fields. Ports decide whether a link is incoming or outgoing
 * by comparing it with the link's current port fields. Every attach and detach therefore has to
 * happen while those fields point at the port in question. The link also carries a note and an
 * edge type. It takes part in searching by its note and exposes bean-style get and set by property
 * name.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.FindMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

public class AbstractLink implements Link {

    /**
     * Logs a failed condition instead of throwing, so processing continues after the error is
     * recorded.
     */
    protected static void logassert(boolean condition, String msg){
        if (!condition) {
            log.error("Assertion failed. "+msg);
        }
    }    
    
    /**
     * The fields are assigned before addLink because each port classifies the link by reading
     * getInputPort() and getOutputPort(). Called earlier, addLink would find neither end and throw
     * IllegalArgumentException.
     */
    public AbstractLink(Port outputPort, Port inputPort) {
        super();
        this.outputPort = outputPort;
        this.inputPort = inputPort;
        this.outputPort.addLink(this);
        this.inputPort.addLink(this);
    }
    
    public AbstractLink() {
        super();
    }
    
    /**
     * The old port is detached while inputPort still refers to it. Its removeLink identifies the
     * list to edit through that field, and reassigning first would make it throw.
     */
    public void setInputPort(Port inputPort) {
        if (this.inputPort != null) {
            this.inputPort.removeLink(this);
        }
        this.inputPort = inputPort;
        this.inputPort.addLink(this);
    }
    
    public void setOutputPort(Port outputPort) {
        if (this.outputPort != null) {
            this.outputPort.removeLink(this);
        }
        this.outputPort = outputPort;
        this.outputPort.addLink(this);
    }
    
    public Port getInputPort() {
        return inputPort;
    }
    
    public Port getOutputPort() {
        return outputPort;
    }
    
    public FlowElement getInputFlowElement(){
        return inputPort.getFlowElement();
    }

    public FlowElement getOutputFlowElement(){
        return outputPort.getFlowElement();
    }

    /**
     * Both ports are detached before the fields are cleared, for the same reason as in
     * setInputPort. After this the port getters, getInputFlowElement and getOutputFlowElement
     * return null or throw.
     */
    public void remove() {
        inputPort.removeLink(this);
        outputPort.removeLink(this);
        this.inputPort = null;
        this.outputPort = null;
    }
    
    public String getDataType() {
        return null;
    }
    
    
    /**
     * Creates an instance of the runtime class through its no-argument constructor and attaches it
     * to the same two ports, so both ports gain a second link. The note and edge type are not
     * carried over, which copyFrom does. A failure is logged, and the method returns null.
     */
    public Link makeCopy() {
        DefaultLink elm;
        try{
            elm = (DefaultLink)this.getClass().newInstance();
            elm.setInputPort(inputPort);
            elm.setOutputPort(outputPort);
            return elm;
        }catch(Exception e){
            log.error("Error creating component: "+this.getClass().getName());
            log.debug("Stack Trace ", e);
        }
        return null;
    }
    
    public void verify(){
        logassert(inputPort != null, "inputPort != null");
        logassert(outputPort != null, "outputPort != null");
        ((AbstractPort)inputPort).verify();
        ((AbstractPort)outputPort).verify();
    }
    
    public LinkComment getLinkComment(){
        return linkComment;
    }
    
    public void setLinkComment(LinkComment comment){
        this.linkComment = comment;
    }
    
    /**
     * Clones the note so later edits to one link's comment do not show in the other. A link whose
     * comment is null makes this throw.
     */
    public void copyFrom(Link link) {
        this.linkComment = (LinkComment)link.getLinkComment().clone();
        this.edgeType = link.getEdgeType();
    }
    
    public EdgeType getEdgeType(){
        return edgeType;
    }
    
    public void setEdgeType(EdgeType edgeType){
        this.edgeType = edgeType;
    }

    public void validate(MessageFlow messageFlow, ValidationMessageListener validationMessageListener){
    }
    
    /**
     * Yields "source-->target", built from the flow elements' own strings. A detached end is left
     * blank, for example "-->B" when only the input port is set.
     */
    public String toString(){
        StringBuffer toRet = new StringBuffer();
        if(outputPort!=null){
            toRet.append(outputPort.getFlowElement().toString());
        }
        toRet.append("-->");
        if(inputPort!=null){
            toRet.append(inputPort.getFlowElement().toString());
        }
        return toRet.toString();
    }
    
    public void find(DesignElementFindHelper designElementFindHelper, FindMessageListener listener){
        //Search in note
        String linkNote = linkComment.getComment();
        if(designElementFindHelper.isMatch(linkNote)){
            listener.matchFound(linkNote, this, "Note");
        }        
    }
    
    /**
     * The location name and the unique identifier both come from toString, so they change whenever
     * either end's element text changes.
     */
    public String getLocationName(){
        return toString();
    }

    public String getUniqueIdentifierString(){
        return getLocationName();
    }

    /**
     * A link keeps no reference to the model that holds it, so it names no parent.
     */
    public Object getParent(){
        return null;
    }

    /**
     * Sets a bean property of this link by name; false when it has no such writable property.
     */
    public boolean set(String name, Object value){
        try {
            org.apache.commons.beanutils.PropertyUtils.setProperty(this, name, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a bean property of this link by name; null when it has no such readable property.
     */
    public Object get(String name){
        try {
            return org.apache.commons.beanutils.PropertyUtils.getProperty(this, name);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Package-visible, so classes in this package can read these fields directly without the
     * accessors.
     */
    LinkComment linkComment = new LinkComment();
    EdgeType edgeType = EdgeType.DIRECT;
    
    Port inputPort;
    Port outputPort;
}
