/*
 * Represents one connection point on a flow element. It holds the links that end here apart from
 * the links that start here, and keeps an ordered list of named, typed port data entries. Links
 * register themselves through addLink and removeLink, which use the link's own port fields to pick
 * the list. The successor and predecessor queries walk those lists to reach neighbouring ports.
 * createLinkTo lets the target port supply a link first and otherwise builds a default one.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AbstractPort implements Port {
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.conductor");

    protected static void logassert(boolean condition, String msg){
        if (!condition) {
            log.error("Assertion failed. "+msg);
        }
    }
    
    public AbstractPort(FlowElement elm, String label){
        this.elm = elm;
        this.label = label;
    }
    
    public FlowElement getFlowElement(){
        return elm;
    }
    
    public String getLabel(){
        return label;
    }
    
    public String toString(){
        return label;
    }
    
    public void setLabel(String label){
        this.label = label;
    }

    /**
     * Returns a new list with outgoing links first and incoming links after, so callers may modify
     * it freely. The two single-direction getters below hand out the live internal lists instead.
     */
    public List getLinks(){
        ArrayList toRet = new ArrayList();
        toRet.addAll(outgoingLinks);
        toRet.addAll(incomingLinks);
        return toRet;
    }

    public List getOutgoingLinks() {
        return outgoingLinks;
    }

    public List getIncomingLinks() {
        return incomingLinks;
    }    

    /**
     * Returns the first outgoing link whose input port is the given port by identity, or null when
     * there is none.
     */
    public Link getLinkTo(Port port) {
        Link elm;
        Iterator it = outgoingLinks.iterator();
        while (it.hasNext())
        {
            elm = (Link)it.next();
            if(elm.getInputPort()==port){
                return elm;
            }
        }
        return null;
    }
    
    public List getSuccessorPorts() {
        Link elm;
        ArrayList succesors = new ArrayList();
        Iterator it = outgoingLinks.iterator();
        while (it.hasNext())
        {
            elm = (Link)it.next();
            logassert(elm.getOutputPort()==this, "link.getOutputPort() == this");
            succesors.add(elm.getInputPort());
        }
        return succesors;
    }
    
    public List getPredecessorPorts() {
        Link elm;
        ArrayList predecesors = new ArrayList();
        Iterator it = incomingLinks.iterator();
        while (it.hasNext())
        {
            elm = (Link)it.next();
            logassert(elm.getInputPort()==this, "link.getInputPort() == this");
            predecesors.add(elm.getOutputPort());
        }
        return predecesors;
    }
    
    public boolean isInputPort() {
        return elm.isInputPort(this);
    }
    
    public boolean isOutputPort() {
        return elm.isOutputPort(this);
    }
    
    public boolean isValidTargetPort(Port targetport) {
        return true;
    }

    public boolean isValidSourcePort(Port sourcePort) {
        return true;
    }

    public void addLink(Link newlink) {
        // The direction is decided by identity against the link's own port fields, so the link
        // must already point at this port. A duplicate only logs an error and is added again.
        if (newlink.getInputPort()==this) { // incoming links
            logassert(!incomingLinks.contains(newlink), "Port "+this+" already contains the link "+ newlink);
            incomingLinks.add(newlink);
        }
        else if (newlink.getOutputPort()==this) { // outgoing links
            logassert(!outgoingLinks.contains(newlink), "Port "+this+" already contains the link "+ newlink);
            outgoingLinks.add(newlink);
        }
        else
        {
            throw new IllegalArgumentException("Link " + newlink + " cannot be added to the port " + this);
        }
    }
    
    public void removeLink(Link newlink) {
        // Removing a link the port does not hold only logs, and the list is left unchanged. A link
        // pointing at neither side throws.
        if (newlink.getInputPort()==this) { // incoming links
            logassert(incomingLinks.contains(newlink), "Port "+this+" does not contain the link "+ newlink);
            incomingLinks.remove(newlink);
        }
        else if (newlink.getOutputPort()==this) { // outgoing links
            logassert(outgoingLinks.contains(newlink), "Port "+this+" does not contain the link "+ newlink);
            outgoingLinks.remove(newlink);
        }
        else
        {
            throw new IllegalArgumentException("Link " + newlink + " cannot be removed from the port " + this);
        }
    }
    
    public void removeAllLinks(){
        // Iterate over copies, since removing a link also detaches it from this port's lists
        ArrayList incoming = new ArrayList(incomingLinks);
        for (int i=0; i<incoming.size(); i++) {
            Link lnk = (Link)incoming.get(i);
            lnk.remove();
        }
        ArrayList outgoing = new ArrayList(outgoingLinks);
        for (int i=0; i<outgoing.size(); i++) {
            Link lnk = (Link)outgoing.get(i);
            lnk.remove();
        }
    }
    
    /**
     * The target port gets the first chance to build the link, and this default createLinkFrom
     * declines. The fallback default link gets elbow edges when the source element is an if or
     * decision element.
     */
    public Link createLinkTo(Port targetPort)
    {
        Link lnk = targetPort.createLinkFrom(this);
        if (lnk==null) {
            lnk = new DefaultLink(this, targetPort);
            
            FlowElement fromElement = this.getFlowElement();
            if(fromElement instanceof IfFlowElement || fromElement instanceof DecisionFlowElement){
                lnk.setEdgeType(EdgeType.ELBOW);
            }
        }
        return lnk;
    }
    
    public Link createLinkFrom(Port sourcePort)
    {
        return null;
    }
    
    public int getPortIndex() {
        return elm.getPortIndex(this);
    }
    
    void assertValid(){
        Link link;
        Iterator it = incomingLinks.iterator();
        while (it.hasNext()) {
            link = (Link)it.next();
            logassert(link.getOutputPort()==this, "link.getOutputPort() == this");
        }
    }
    
    public void verify(){
        logassert(getFlowElement().isPort(this), "port does not belong to its parent");
        
    }
    
    public List getPortDataList(){
        return dataList;
    }
    
    public void addPortData(PortData data) {
        dataList.add(data);        
    }    

    public static class AbstractPortData implements PortData{
        public AbstractPortData(String name, String type){
            this.name = name;
            this.type = type;
        }
        public String getType(){
            return type;
        }
        public String getName(){
            return name;
        }
        public void setName(String name){
            this.name = name;
        }
        public void setType(String type){
            this.type = type;
        }
        String name;
        String type;
    }
    
    /**
     * Inserts at index and shifts later entries right. An index outside 0 to size throws
     * IndexOutOfBoundsException.
     */
    public void insertPortData(int index, String portName, String portType){
        PortData data = new AbstractPortData(portName, portType);
        dataList.add(index, data);
    }

    public void addPortData(String portName, String portType){
        PortData data = new AbstractPortData(portName, portType);
        dataList.add(data);
    }
    
    public void removePortData(int index){
        AbstractPortData data = (AbstractPortData)dataList.get(index);
        dataList.remove(index);
        
    }
    
    public int getPortDataCount(){
        return dataList.size();
    }
    
    public AbstractPortData getPortData(int index){
        return (AbstractPortData)dataList.get(index);
    }
    
    /**
     * Returns the first entry whose name equals name, or null. Duplicate names are not rejected
     * when entries are added.
     */
    public AbstractPortData getPortData(String name){
        for (int index = 0; index < dataList.size(); index++) {
            AbstractPortData portData = (AbstractPortData)dataList.get(index);
            if(portData.getName().equals(name)){
                return portData;
            }
        }
        return null;
    }
    
    public int getPortDataIndex(PortData portData) {
        return dataList.indexOf(portData);
    }
    /**
     * Only id2 is bounds-checked. For example, with three entries, swapPortData(0, 3) returns
     * false and changes nothing, while an out-of-range id1 throws from the list.
     */
    public boolean swapPortData(int id1, int id2)
    {
        if (id2 < 0)
        {
            return false;
        }
        if (id2 >= dataList.size())
        {
            return false;
        }
        Object temp = dataList.get(id2);
        dataList.set(id2, dataList.get(id1));
        dataList.set(id1, temp);
        return true;    
    }        
    FlowElement elm;
    String label;
    /**
     * Links whose input port is this port, kept in insertion order.
     */
    ArrayList incomingLinks = new ArrayList();
    /**
     * Links whose output port is this port.
     */
    ArrayList outgoingLinks = new ArrayList();
    /**
     * Port data entries in display order. Index-based methods assume the entries are
     * AbstractPortData instances.
     */
    ArrayList dataList = new ArrayList();
}
