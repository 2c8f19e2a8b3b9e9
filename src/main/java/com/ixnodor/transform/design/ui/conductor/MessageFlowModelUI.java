/*
 * Keeps the UI side of a MessageFlowModel: hash tables map each FlowElement to its FlowElementUI,
 * each Link to its LinkUI and each NoteElement to its NoteElementUI, and the model's "ModelUI"
 * property points back at this object. A full copy first copies the model, which fills a map from
 * old to new elements and links, and then copies each UI object against its new counterpart. A
 * sub-model built from a chosen set of nodes shares the source UI objects and keeps only links
 * whose two ends were both chosen. clean drops registry entries the model no longer contains, and
 * getBounds merges element bounds and caches a non-empty result in the bounds field as a fallback.
 * Structured elements hold a nested model UI, which recursive lookup, layout and image-map
 * building descend into.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.NoteElement;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lt.monarch.graph.view.ViewObject;

public class MessageFlowModelUI {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.conductor.ui");
	/**
	 * Reports a failed condition at error level only; it never throws, so the caller carries on.
	 */
	protected static void logassert(boolean condition, String message) 
	{
		if( !condition ) {
			log.error("Assertion failed. " + message);
		}
	}
	
	/**
	 * Keyed by FlowElement, though getFlowElementUI(NoteElement) also reads it with a NoteElement
	 * key.
	 */
	Map flowElementRegistry = new Hashtable();
	/**
	 * Holds only note UIs and is filled only by createNoteElementUI; counts, bounds and clean
	 * ignore it.
	 */
	Map visualElementRegistry = new Hashtable();
	Map linkRegistry = new Hashtable();
	MessageFlowModel model;
	
	/**
	 * The last non-empty result of getBounds, or whatever setBounds stored; getBounds falls back
	 * to it when no element contributes, and translate moves it.
	 */
	Rectangle bounds = new Rectangle();
	
	transient FlowElementManager flowElementManager = null;
	public MessageFlowModelUI(FlowElementManager flowElementManager)
	{
		this.flowElementManager = flowElementManager;
	}

	/**
	 * Linear scan comparing views by identity; returns the first match, or null if no registered
	 * element owns the view.
	 */
	public FlowElementUI findFlowElementUI(ViewObject view)
	{
		Iterator it = flowElementRegistry.values().iterator();
		while( it.hasNext() )
		{
			FlowElementUI flowUI = (FlowElementUI)it.next();
			if( flowUI.getView() == view )
				return flowUI;
		}
		return null;
	}

	/**
	 * Deep copy: makeCopy on the model fills elmMap with original-to-copy pairs, which copy()
	 * needs to pair each UI object with its new element or link. The bounds come from getBounds,
	 * so they are recomputed from the source elements, which also refreshes the source's cached
	 * bounds.
	 */
	public MessageFlowModelUI(MessageFlowModelUI srcModelUI)
	{
		flowElementManager = srcModelUI.flowElementManager;
		bounds = new Rectangle(srcModelUI.getBounds());
		
		Map elmMap = new HashMap();
		MessageFlowModel newModel = srcModelUI.getModel().makeCopy(elmMap);
		copy(srcModelUI, newModel, elmMap);
	}
	
	/**
	 * Like the copy constructor, but the caller supplies an already copied model and its map;
	 * elmMap must hold every element and link registered in srcModelUI, otherwise the lookup in
	 * copy() yields null.
	 */
	public MessageFlowModelUI(MessageFlowModelUI srcModelUI, MessageFlowModel newModel, Map elmMap)
	{
		flowElementManager = srcModelUI.flowElementManager;
		bounds = new Rectangle(srcModelUI.getBounds());
		copy(srcModelUI, newModel, elmMap);
	}
			
	/**
	 * Logs if the model no longer points at this UI, resets the property to this anyway, then
	 * prunes the registries with clean.
	 */
	void assertModelLink()
	{
		logassert(model.getProperty("ModelUI") == this, "Model-UI link broken");
		model.setProperty("ModelUI", this);
		clean();
	}

	private void copy(MessageFlowModelUI srcModelUI, MessageFlowModel newModel, Map elmMap)
	{
		// Set before any UI is copied, so the new model already refers to this UI.
		newModel.setProperty("ModelUI", this);
		model = newModel;
		Map uiMap = new HashMap();
		Iterator it = srcModelUI.flowElementRegistry.values().iterator();
		while (it.hasNext())
		{
			FlowElementUI flowUI = (FlowElementUI) it.next();
			FlowElement flowElm = flowUI.getFlowElement();
			// Swaps the source element for its copy from elmMap; the new UI is registered under
			// whatever element it reports.
			flowElm = (FlowElement) elmMap.get(flowElm);
			FlowElementUI newFlowUI = flowUI.makeCopy(flowElm);
			flowElementRegistry.put(newFlowUI.getFlowElement(), newFlowUI);
			uiMap.put(flowUI.getFlowElement(), newFlowUI);
		}
		Iterator linkIt = srcModelUI.linkRegistry.values().iterator();
		while(linkIt.hasNext())
		{
			LinkUI linkUI = (LinkUI) linkIt.next();
			Link link = linkUI.getLink();
			Port inputPort = link.getInputPort();
			Port outputPort = link.getOutputPort();
			FlowElement inp = inputPort.getFlowElement();
			FlowElement outp = outputPort.getFlowElement();
			
			// The copied link from elmMap is both the registry key and the target of the LinkUI
			// copy.
			Link newLink = (Link) elmMap.get(link);
			LinkUI newLinkUI = linkUI.makeCopy(newLink);
			linkRegistry.put(newLink, newLinkUI);
		}
	}

	/**
	 * Builds a sub-model UI from an iterator of FlowElements; links that reach outside the chosen
	 * nodes go into externalLinks when it is not null.
	 */
	public MessageFlowModelUI createMessageFlowModelUI(Iterator nodes, Set externalLinks)
	{
		return new MessageFlowModelUI(nodes, this, externalLinks);
	}
	
	public MessageFlowModelUI makeCopy()
	{
		return new MessageFlowModelUI(this);
	}
	
	/**
	 * The new model starts empty and the UI objects are shared with srcModelUI, not copied. Each
	 * chosen node's links are gathered, skipping with a warning any link that has no UI in the
	 * source. Example: choosing A and B with links A–B and B–C keeps A–B and moves B–C to the
	 * external set.
	 */
	private MessageFlowModelUI(Iterator nodes, MessageFlowModelUI srcModelUI, Set externalLinksUISet)
	{
		flowElementManager = srcModelUI.flowElementManager;
		bounds = new Rectangle(srcModelUI.getBounds());
		model = new MessageFlowModel();
		model.setProperty("ModelUI", this);
		Set flowElementUISet = new HashSet();
		Set linkUISet = new HashSet();
		while (nodes.hasNext())
		{
			FlowElement elm = (FlowElement) nodes.next();
			FlowElementUI flowUI = srcModelUI.getFlowElementUI(elm);
			flowElementUISet.add(flowUI);
			Iterator it = elm.getLinks().iterator();
			while (it.hasNext())
			{
				Link link = (Link) it.next();
				LinkUI linkUI = srcModelUI.getLinkUI(link);
				if (linkUI == null)
				{
					log.warn("UI element for the link " + link + " is missing");
					continue;
				}
				linkUISet.add(linkUI);
			}
		}
		// Links whose both ends are not in the selection are moved to the external set
		Iterator it = linkUISet.iterator();
		while (it.hasNext())
		{
			LinkUI linkUI = (LinkUI) it.next();
			Link link = linkUI.getLink();
			FlowElementUI inputFlowUI = srcModelUI.getFlowElementUI(link.getInputPort().getFlowElement());
			FlowElementUI outputFlowUI = srcModelUI.getFlowElementUI(link.getOutputPort().getFlowElement());
			if (flowElementUISet.contains(inputFlowUI) && flowElementUISet.contains(outputFlowUI))
			{
				continue;
			}
			// Removing through the iterator avoids a ConcurrentModificationException on the
			// HashSet.
			it.remove();
			if (externalLinksUISet != null)
				externalLinksUISet.add(linkUI);
		}
		// Registers the kept UIs here and adds their elements and links to the new model.
		addAll(flowElementUISet.iterator(), linkUISet.iterator());
	}
	/**
	 * Also sets the back-link property, so model and UI refer to each other.
	 */
	public void setModel(MessageFlowModel model)
	{
		this.model = model;
		model.setProperty("ModelUI", this);
	}
	void addAll(MessageFlowModelUI modelUI)
	{
		addAll(modelUI.getFlowUIElements(), modelUI.getLinkUIElements());
	}
	/**
	 * model must already be set; every element is registered and added before any link, so the
	 * ends of each link are in the model first.
	 */
	void addAll(Iterator flowUIIterator, Iterator linkUIIterator)
	{
		Iterator it = flowUIIterator;
		while (it.hasNext())
		{
			FlowElementUI flowUI = (FlowElementUI) it.next();
			flowElementRegistry.put(flowUI.getFlowElement(), flowUI);
			model.addFlowElement(flowUI.getFlowElement());
		}
		for (Iterator linkIt = linkUIIterator; linkIt.hasNext(); ) 
		{
			LinkUI linkUI = (LinkUI)linkIt.next();
			linkRegistry.put(linkUI.getLink(), linkUI);
			model.addLink(linkUI.getLink());
		}
	}
		public NoteElementUI getNoteElementUI(NoteElement elm)
	{
		return (NoteElementUI) visualElementRegistry.get(elm);
	}
	
	public FlowElementUI getFlowElementUI(FlowElement elm)
	{
		return (FlowElementUI) flowElementRegistry.get(elm);
	}
	/**
	 * Looks the NoteElement up in the flow-element registry, not in the note registry.
	 */
	public FlowElementUI getFlowElementUI(NoteElement elm)
	{
		return (FlowElementUI) flowElementRegistry.get(elm);
	}
	/**
	 * With recursive false this is a plain lookup; otherwise, on a miss it searches the nested
	 * model UIs of structured elements depth-first and returns the first hit, or null.
	 */
	public FlowElementUI getFlowElementUI(FlowElement elm, boolean recursive)
	{
		FlowElementUI elmUI = (FlowElementUI) flowElementRegistry.get(elm);
		if (recursive == false || elmUI != null)
		{
			return elmUI;
		}
		
		for (Iterator it = flowElementRegistry.values().iterator(); it.hasNext(); )
		{
			FlowElementUI flowUI = (FlowElementUI) it.next();
			if (flowUI instanceof StructuredFlowElementUI)
			{
				StructuredFlowElementUI sfeUI = (StructuredFlowElementUI) flowUI;
				elmUI = sfeUI.getModelUI().getFlowElementUI(elm, recursive);
				if (elmUI != null)
				{
					return elmUI;
				}
			}
		}
		return elmUI;
	}
	
	public NoteElementUI createNoteElementUI(NoteElement elm)
	{
		NoteElementUIImpl noteElementUI = new NoteElementUIImpl();
		noteElementUI.setNoteElement(elm);
		visualElementRegistry.put(elm, noteElementUI);
		return noteElementUI;
	}

	
	/**
	 * The manager builds the UI object; registering replaces any earlier UI for elm, and the model
	 * itself is left unchanged.
	 */
	public FlowElementUI createFlowElementUI(FlowElement elm)
	{
		FlowElementUI flowUI = getFlowElementManager().createFlowElementUI(elm);
		flowElementRegistry.put(elm, flowUI);
		return flowUI;
	}

	public LinkUI getLinkUI(Link link)
	{
		return (LinkUI)linkRegistry.get(link);
	}
	
	/**
	 * As with createFlowElementUI, any earlier UI for the link is replaced and the model is not
	 * touched.
	 */
	public LinkUI createLinkUI(Link link)
	{
		LinkUI linkUI = getFlowElementManager().createLinkUI(link);
		linkRegistry.put(link, linkUI);
		return linkUI;
	}
	void addFlowElementUI(FlowElementUI flowUI)
	{
		flowElementRegistry.put(flowUI.getFlowElement(), flowUI);
	}

	void addLinkUI(LinkUI linkUI)
	{
		linkRegistry.put(linkUI.getLink(), linkUI);
	}

	FlowElementManager getFlowElementManager()
	{
		return flowElementManager;
	}
	
	/**
	 * Walks the model's nodes and links rather than the registries, so model entries without a UI
	 * are skipped, as are registered UIs whose element is not in the model.
	 */
	void saveNodeInfo()
	{
		for (Iterator it = model.getNodes(); it.hasNext(); )
		{
			FlowElement node = (FlowElement) it.next();
			FlowElementUI flowUI = getFlowElementUI(node);
			if (flowUI != null)
				flowUI.saveNodeInfo();
		}
		for (Iterator it = model.getLinks(); it.hasNext(); )
		{
			Link link = (Link) it.next();
			LinkUI linkUI = getLinkUI(link);
			if (linkUI != null)
			{
				linkUI.saveLinkInfo();
			}
		}
	}
	
	
	/**
	 * Counterpart of saveNodeInfo over the same entries, passing true to each restore call.
	 */
	void restoreNodeInfo()
	{
		for (Iterator it = model.getNodes(); it.hasNext(); )
		{
			FlowElement node = (FlowElement) it.next();
			FlowElementUI flowUI = getFlowElementUI(node);
			if (flowUI != null)
				flowUI.restoreNodeInfo(true);
		}
		for (Iterator it = model.getLinks(); it.hasNext(); )
		{
			Link link = (Link) it.next();
			LinkUI linkUI = getLinkUI(link);
			if (linkUI != null)
			{
				linkUI.restoreLinkInfo(true);
			}
		}
	}
	
	void discardViews()
	{
		for (Iterator it = flowElementRegistry.values().iterator(); it.hasNext(); )
		{

			FlowElementUI flowUI = (FlowElementUI) it.next();
			flowUI.discardView();
		}

		for (Iterator it = linkRegistry.values().iterator(); it.hasNext(); )
		{
			LinkUI linkUI = (LinkUI) it.next();
			linkUI.discardView();
		} 
	}
	
	/**
	 * Moves every element UI by (x, y); the cached bounds move too unless empty, so the getBounds
	 * fallback stays in step. Example: bounds (10,10,50,20) moved by (5,-3) become (15,7,50,20).
	 */
	public void translate(int x, int y)
	{
		 
		for (Iterator it = flowElementRegistry.values().iterator(); it.hasNext(); )
		{

			FlowElementUI flowUI = (FlowElementUI) it.next();
			flowUI.translate(x, y);
		}

		if( !bounds.isEmpty() )
		{
			log.debug("Translating bounds " + bounds + " by " + x + ", " + y);
			bounds.translate( x, y );
			log.debug("Translated bounds " + bounds);
		}
	}
		public int getFlowElementCount()
	{
		return flowElementRegistry.size();
	}
	
	public int getLinkCount()
	{
		return linkRegistry.size();
	}
	public Iterator getFlowUIElements()
	{
		return flowElementRegistry.values().iterator();
	}
		public Iterator getLinkUIElements()
	{
		return linkRegistry.values().iterator();
	}
	public MessageFlowModel getModel()
	{
		return model;
	}
	
	
	/**
	 * Only registered elements get new UIDs; links are not touched.
	 */
	public void regenerateUIDs()
	{
		for (Iterator it = flowElementRegistry.values().iterator(); it.hasNext(); )
		{
			FlowElementUI flowUI = (FlowElementUI) it.next();
			FlowElement flowElm = flowUI.getFlowElement();
			flowElm.regenerateUID();
		} 
	}
	

 	/**
 	 * Returns the live field rather than a copy, unlike getBounds.
 	 */
 	public Rectangle getBoundsInternal()
	{
	    return bounds;
	}

	public Rectangle getBounds()
	{
	    return getBounds(false);
	}
    
	public Rectangle getVisibleBounds()
	{
	    return getBounds(true);
	}
    
	/**
	 * Unions element bounds, counting only elements with visible views when visible is true.
	 * Example: a first element at (0,0,40,20) starts the result and a later (60,10,30,30) grows it
	 * to (0,0,90,40). An element without bounds adds only its position, and only once a rectangle
	 * has been started. A non-empty result is cached, an empty one falls back to the cache, and a
	 * copy is returned either way.
	 */
	public Rectangle getBounds( boolean visible )
	{
		Rectangle bounds = new Rectangle();
		for( Iterator it = flowElementRegistry.values().iterator(); it.hasNext();) 
		{
			FlowElementUI flowUI = (FlowElementUI)it.next();
			FlowElement flowElement = flowUI.getFlowElement();
			if( visible && !flowUI.isViewVisible() )
				continue;
			
		    Rectangle rect = flowUI.getBounds();
		    if( rect != null ) {
		    	if( bounds.getWidth() == 0) 
			  	    bounds = new Rectangle( rect );
		    	else
			  	    bounds.add( rect );
		    } else {
		    	Point pt = flowUI.getPosition();
		    	if( bounds.getWidth() != 0)
		    		bounds.add( pt );
		    }
		}
		// Fall back to the last known bounds when no element contributes
		if( bounds.isEmpty() )
			bounds = this.bounds;
		else
	   	    this.bounds = bounds;
	    return new Rectangle( bounds );
	}
 
	/**
	 * Stores the given rectangle itself, so later translate calls change the caller's object.
	 */
	public void setBounds(Rectangle r)
	{
	    bounds = r;
	}
	/**
	 * Removing through the keySet iterator also removes the map entry; the note registry is left
	 * alone. Views are updated only for the elements that remain.
	 */
	public void clean()
	{

		for (Iterator flowIt = flowElementRegistry.keySet().iterator(); flowIt.hasNext(); )
		{
			FlowElement flowElm = (FlowElement) flowIt.next();
			if (model.contains(flowElm) == false)
				flowIt.remove();
		}
		
		for (Iterator linkIt = linkRegistry.keySet().iterator(); linkIt.hasNext(); )
		{
			Link link = (Link) linkIt.next();
			if (model.contains(link) == false)
				linkIt.remove();
		}
		for (Iterator flowUpdateIt = flowElementRegistry.values().iterator(); flowUpdateIt.hasNext(); )
		{
			FlowElementUI flowElmUI = (FlowElementUI) flowUpdateIt.next();
			flowElmUI.updateView();
		}
	}
	
	/**
	 * Only direct structured children are asked; how deep the layout goes depends on what
	 * layoutGraph does with the flag.
	 */
	public void layoutStructuredChildren(boolean recursive)
	{
	    for (Iterator it = flowElementRegistry.values().iterator(); it.hasNext(); )
	    {
	        FlowElementUI flowUI = (FlowElementUI) it.next();		

	        if (flowUI instanceof StructuredFlowElementUI)
	        {
	            StructuredFlowElementUI sfeUI = (StructuredFlowElementUI) flowUI;
	            sfeUI.layoutGraph(recursive);
	        } 
	    }
	}
	
	/**
	 * Fills imageMap with each element's bounds shifted by offset, recursing into structured
	 * elements with the offset moved by the editor origin and the element's own height cut by the
	 * editor height. Example: offset (100,50), bounds (10,10,200,150), editor (5,30,190,100) give
	 * a nested offset (105,80) and an entry (110,60,200,50). It iterates the model's list, so each
	 * element needs a registered UI.
	 */
	public void prepareImageMap(Map imageMap, Point offset)
	{
	    List elements = model.getFlowElementList();
        for (int i = 0; i < elements.size(); i++)
        {
        	FlowElement flowElement = (FlowElement)elements.get(i);
        	FlowElementUI flowElementUI = getFlowElementUI( flowElement );
                
        	Rectangle realBounds = flowElementUI.getBounds();
            Rectangle bounds = new Rectangle( realBounds );
            bounds.translate(offset.x, offset.y);
       			
            if( flowElementUI instanceof StructuredFlowElementUI ) {
            	StructuredFlowElementUI structuredFlowElementUI = (StructuredFlowElementUI)flowElementUI;
            	Point newOffset = new Point( offset );
                Rectangle editorBounds = structuredFlowElementUI.getBoxedEditorBounds();
                newOffset.translate(editorBounds.x, editorBounds.y);
                structuredFlowElementUI.getModelUI().prepareImageMap(imageMap, newOffset);
                bounds.height -= editorBounds.height;
                imageMap.put( flowElement, bounds );
            } else {
           	    imageMap.put( flowElement, bounds );
            }
        }
	}
    
}
