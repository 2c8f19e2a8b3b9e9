/*
 * Turns a DTD, read through the wutka DTD library, into a tree of Element and Field objects for
 * one chosen root element, and answers structural questions about the DTD. Either parse, or
 * getRootElements followed by setRootElementName, stores the parsed DTD in dtd and builds
 * rootElement through prepareRootElement. In that build, createAttributeFields adds attributes,
 * createItemTree walks content models and createTree builds each referenced element. createTree
 * uses elementStack to turn repeated declarations into reference elements, and groupIndex names
 * the generated groups. prepareMode then assigns header, body, record and trailer from the built
 * root. The reachable-element queries need dtd.rootElement to be set, and getElementByName needs
 * rootElement to be built.
 */
package com.ixnodor.transform.design.input.xml.dtd;

import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDAny;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDCardinal;
import com.wutka.dtd.DTDChoice;
import com.wutka.dtd.DTDContainer;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDElement;
import com.wutka.dtd.DTDEmpty;
import com.wutka.dtd.DTDEntity;
import com.wutka.dtd.DTDEnumeration;
import com.wutka.dtd.DTDItem;
import com.wutka.dtd.DTDMixed;
import com.wutka.dtd.DTDName;
import com.wutka.dtd.DTDPCData;
import com.wutka.dtd.DTDParseException;
import com.wutka.dtd.DTDSequence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

public class DTDParser {
	private static Log log = LogFactory.getLog("com.ixnodor.transform.input.dtd");
	
	/**
	 * Root of the built tree; each call of prepareRootElement replaces it.
	 */
	private Element rootElement;
	/**
	 * Roles filled by prepareMode from the top-level fields of rootElement; any of them may stay
	 * null.
	 */
	private Element header;
	private Element record;
	private Element trailer;
	private Element body;
	
	/**
	 * Last parsed DTD, set by parse and getRootElements0; every element and entity lookup goes
	 * through it.
	 */
	DTD dtd;
	NameInfo rootElementNameInfo;

	boolean ignoreFixedAttributes = false;
	boolean ignoreFixedElements = false ;
	public boolean isIgnoreFixedAttributes() {
		return ignoreFixedAttributes;
	}
	public void setIgnoreFixedAttributes(boolean ignoreFixedAttributes) {
		this.ignoreFixedAttributes = ignoreFixedAttributes;
	}
	public boolean isIgnoreFixedElements() {
		return ignoreFixedElements;
	}
	public void setIgnoreFixedElements(boolean ignoreFixedElements) {
		this.ignoreFixedElements = ignoreFixedElements;
	}
	/**
	 * Counter for the generated Group names; prepareRootElement resets it to 0, so numbering
	 * restarts with each built tree.
	 */
	int groupIndex = 0;

	/**
	 * Before any parse only the name is stored, and parse uses it when the parsed DTD yields no
	 * root of its own. After a parse it also sets dtd.rootElement, which the reachable-element
	 * queries read, and rebuilds the tree for that element, throwing if the DTD declares no
	 * element of that name.
	 */
	public void setRootElementName(NameInfo rootElementNameInfo) throws Exception {
		this.rootElementNameInfo = rootElementNameInfo;
		if (dtd != null){
			String name = rootElementNameInfo.getName();
			dtd.rootElement = (DTDElement) dtd.elements.get(name);
			 if (dtd.rootElement==null)
             	throw new DTDParseException("Missing root element '" + name + "'. This specified element is not present in the DTD");
            	 prepareRootElement(dtd.rootElement);
		} 
	}

	/**
	 * The parent directory of the file's absolute path is passed as the base location, so relative
	 * external entities are looked up next to the DTD file; the reader is closed even when parsing
	 * throws.
	 */
	public void parse(String fileName) throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		File file = new File(fileName);
		try {
			parse(reader, file.getAbsoluteFile().getParent());
		} finally {
			reader.close();
		}
	}

	public void parse(Reader reader, final String location) throws Exception{
		com.wutka.dtd.DTDParser dtdParser = (com.wutka.dtd.DTDParser)createParser(reader, location);
		dtd = dtdParser.parse(true);
		
		// A root found in the parsed DTD wins over one set earlier by setRootElementName; without
		// either, the placeholder name is used and no tree is built unless the DTD declares an
		// element by that name.
		if (dtd.rootElement != null)
			rootElementNameInfo = new NameInfo(dtd.rootElement.name);
		else if (rootElementNameInfo == null)
			rootElementNameInfo = new NameInfo("NOROOT"); 
		DTDElement el = (DTDElement) dtd.elements.get(rootElementNameInfo.getName());
		if (el == null && rootElementNameInfo != null)
			el = (DTDElement) dtd.elements.get(rootElementNameInfo.getName());
		// When no declared element matches, rootElement keeps whatever an earlier build left
		// there, possibly null.
		if (el != null){
			prepareRootElement(el);
		}
	}

	/**
	 * Used only by getRootElements; unlike the Reader variant it sets no base location.
	 */
	private Object createParser(String fileName) throws IOException {
		com.wutka.dtd.DTDParser dtdParser = new com.wutka.dtd.DTDParser(new File(fileName));
		return dtdParser;
	}

	/**
	 * Both creators return Object, and callers cast the result back to the library's parser type.
	 */
	private Object createParser(Reader reader, final String location) {
		final com.wutka.dtd.DTDParser dtdParser = new com.wutka.dtd.DTDParser(reader, false) {
			{
				// the base location for resolving external entities is only reachable from a subclass
				if (location != null)
					super.defaultLocation = new File(location);
			}
		};
		
		return dtdParser;
	}

	/**
	 * Resets elementStack and groupIndex so each build starts fresh, then fills the root with
	 * attribute fields first and then its content model. rootOfContent is true, so an unmarked
	 * sequence or choice is inlined rather than wrapped in a group. Fixed attributes set aside by
	 * createAttributeFields go into a list that is not kept, so the root gets none of them.
	 */
	private void prepareRootElement(DTDElement el) throws Exception {
		rootElement = new Element(el.name,true);
		elementStack.clear();
		groupIndex = 0;
		List list = new Vector();
		createAttributeFields(el, list,  new ArrayList());
		createItemTree(el.content,el,rootElement,list,true );
		rootElement.addFields(list);
	}


	/**
	 * Needs a built rootElement.
	 */
	public void prepareMode(boolean isBatchMode) throws Exception{
		if (isBatchMode)
			prepareBatchMode();
		else	
			prepareRecordMode();		
	}
		  
	  /**
	   * The whole root is the record; header, body and trailer are left as they are.
	   */
	  void prepareRecordMode() throws Exception{	
	  	record = rootElement;	
	  }	  
	  
	  /**
	   * Attributes and Value fields are plain Fields and give null; an index past the end throws,
	   * as List.get does.
	   */
	  private static Element getElementOrNull(List l, int index){
		  Field fld = (Field) l.get(index);
		  if (fld instanceof Element)
			  return (Element) fld;
		 return null;		  
	  }
	        
	  /**
	   * Splits the root's top-level fields, of which there may be one to three; an empty root
	   * fails at the first lookup. If the first field is an unbounded collection it becomes the
	   * body, and a second field becomes the trailer; a third field is then not assigned.
	   * Otherwise a single field is the record, and two or three fields are header, body and
	   * optional trailer. For example, fields [Hdr, Items, Trl], with Items wrapping one repeating
	   * Item, give header Hdr, body Items, trailer Trl and record Item.
	   */
	  void prepareBatchMode() throws Exception {
		  
		  String rootName = rootElement.getName();
		  List l = rootElement.getFields();
		  int size = l.size();
		  if (size >3 )
			  throw new Exception("The root element '"+rootName+"' should contain not more than 3 fields");
	    
		  Element elm = getElementOrNull(l,0) ; 
	    if (isUnBoundedCollection(elm)){
	    	body = elm;
	    	if (size == 2)
	    		trailer = getElementOrNull(l,1); 
	    } else {
	    	if (size == 1)
	    		record = getElementOrNull(l,0);
	    	else {
		    	//size >= 2 
		    	header = elm;
		    	body = getElementOrNull(l,1);
		    	isUnBoundedCollection(body);
		    	if (size == 3)
		    		trailer = getElementOrNull(l,2);
	    	}	
	    }	
	  
	  
	   // A body with exactly one field yields that field as the record; any other body becomes the
	   // record itself and body is cleared.
	   if (body != null ) {
	    	l = body.getFields();
	    	if (l.size() != 1 ) {
	    	   record = body;
	    	   body = null;
	    	} else
	    		record = getElementOrNull(l,0);		    	
	   }
	    	
	
	  }
	
	
	  /**
	   * Removes from h every element name referenced anywhere inside aDTDItem, descending through
	   * nested sequences, choices and mixed content; dtd is passed along but not read.
	   */
	  private void removeElements (Map h, DTD dtd, DTDItem aDTDItem) {
		    if (aDTDItem instanceof DTDName) {
		      DTDName itemName = (DTDName)aDTDItem;
		    	    	
		      h.remove ( itemName.value );
		      
		    } else if (aDTDItem instanceof DTDContainer) {
		      DTDContainer container = (DTDContainer)aDTDItem;
		      for (Enumeration e = container.getItemsVec().elements(); e.hasMoreElements();) {
		        removeElements(h, dtd, (DTDItem)e.nextElement() );
		      }
		    }
	  }

	  /**
	   * Starts the walk at elm's content; content that is not a container, such as EMPTY or ANY,
	   * adds nothing. elm must not be null, so dtd.rootElement has to be set before the reachable
	   * queries.
	   */
	  private void addElements (Map h, DTD dtd, DTDElement elm , boolean addOnlyNonRepeating) {
			if (elm.content instanceof DTDContainer ) {
				 DTDContainer container = (DTDContainer)elm.content;
				 for (Enumeration items = container.getItemsVec().elements(); items.hasMoreElements();) {
					 Object item = items.nextElement();
					 if (item instanceof DTDItem)
						 addElements(h, dtd ,(DTDItem) item , addOnlyNonRepeating) ;
				 }	 
			}
	  }
	    
	
	
	/**
	 * Adds each referenced element once, in first-visit order, and recurses into its content; the
	 * containsKey check also stops endless recursion on self-referencing DTDs. With
	 * addOnlyNonRepeating, a name marked + or * is skipped together with everything reached only
	 * through it. Only the name's own marker counts, so b in (b|c)* is still added.
	 */
	private void addElements (Map h, DTD dtd, DTDItem aDTDItem, boolean addOnlyNonRepeating) {
		    if (aDTDItem instanceof DTDName) {
		      DTDName itemName = (DTDName)aDTDItem;
		    	String name = itemName.value;    	
		    	if (addOnlyNonRepeating) {
		    		if (aDTDItem.cardinal == DTDCardinal.ONEMANY ||  aDTDItem.cardinal == DTDCardinal.ZEROMANY) 
		    			return;
		    	}
			    
		    	DTDElement elm = (DTDElement) dtd.elements.get(name);
		    	if (elm != null && !h.containsKey(name)){
		    		h.put(name,elm);
		    		addElements(h, dtd,elm,addOnlyNonRepeating);
		    	} 
		    } else if (aDTDItem instanceof DTDContainer) {
		      DTDContainer container = (DTDContainer)aDTDItem;
		      for (Enumeration e = container.getItemsVec().elements(); e.hasMoreElements();) {
		        addElements(h, dtd, (DTDItem)e.nextElement() ,addOnlyNonRepeating);
		      }
		    }
	  }
	  
	  
		/**
		 * Candidate roots are declared elements that no content model references. For <!ELEMENT a
		 * (b,c)>, <!ELEMENT b (#PCDATA)> and <!ELEMENT c (b)> only a remains, and an element
		 * referenced only by itself is dropped too. The parsed DTD is kept in dtd, so
		 * setRootElementName can build the tree afterwards.
		 */
		public  Collection getRootElements(String fileName)throws Exception{
			com.wutka.dtd.DTDParser dtdParser = (com.wutka.dtd.DTDParser)createParser(fileName);
			return getRootElements0(dtdParser);
		}
	  
		private  Collection getRootElements0(Object parser)throws Exception{
			com.wutka.dtd.DTDParser dtdParser = (com.wutka.dtd.DTDParser)parser;
			dtd = dtdParser.parse(true);
			Map roots = new SequencedHashMap () ;
			for (Enumeration e = dtd.elements.elements(); e.hasMoreElements();) {
				DTDElement el =  (DTDElement ) e.nextElement();
				roots.put(el.name,el);
			}
			for (Enumeration e = dtd.elements.elements(); e.hasMoreElements();) {
				DTDElement el =  (DTDElement ) e.nextElement();
				if (el.content instanceof DTDContainer ) {
					 DTDContainer container = (DTDContainer)el.content;
					 for (Enumeration items = container.getItemsVec().elements(); items.hasMoreElements();) {
						 DTDItem item = (DTDItem)items.nextElement();
						 removeElements(roots, dtd,item) ;
					 }	 
				}  
			}	
			return toNameInfos(roots.keySet());
			
		}  
	  
	  /**
	   * Keeps the iteration order of the given set.
	   */
	  private List toNameInfos(Set names){
		  List nameInfos = new ArrayList();
		  String s; 
		  for (Iterator iterator = names.iterator(); iterator.hasNext();) {
			s = (String) iterator.next();
			nameInfos.add(NameInfo.valueOf(s));  
		}
		   
		  return nameInfos;
	  }
	  
	  
	  
	  /**
	   * The root itself is listed only if some descendant references it, since the walk starts at
	   * its content.
	   */
	  private  Map getReachableElementMap() {
		 Map reachableElements = new SequencedHashMap();
		 DTDElement rootElement = dtd.rootElement;
		 addElements(reachableElements, dtd, rootElement ,false);
		 return reachableElements;
	  }
	  
	  public  List getReachableElements() {
		 Map reachableElements = getReachableElementMap();
		 return toNameInfos(reachableElements.keySet());
	  }
	  
	  public List getReachableNonRepeatingElements(){
		    Map reachableElements = new SequencedHashMap();
		    DTDElement rootElement = dtd.rootElement;
		    addElements(reachableElements, dtd, rootElement, true);    
		    return toNameInfos(reachableElements.keySet());
	  }
	  
	  /**
	   * Keeps only names that exist as Element objects in the built tree, so the plain fields made
	   * by createTree for PCDATA-only elements without attributes are dropped. Needs rootElement
	   * to be built.
	   */
	  public List getReachableNonRepeatingElementsWithChild(){
		    Map reachableElements = new SequencedHashMap();
		    DTDElement rootElement = dtd.rootElement;
		    addElements(reachableElements, dtd, rootElement, true);    
		    Element e;
		    for (Iterator iterator = reachableElements.keySet().iterator(); iterator.hasNext();) {
		    	String key = (String) iterator.next();
		    	e = getElementByName(key);
		    	if (e==null)
		    		iterator.remove();
		    }	
		    return toNameInfos(reachableElements.keySet());
	  }
	  
	  /**
	   * True only for an element with exactly one field that is itself an Element with maxOccurs
	   * -1, such as a wrapper around a single repeating child; null gives false.
	   */
	  boolean isUnBoundedCollection(Element elm) {
		  if (elm != null && elm.getFieldCount() == 1) {
			 Field fld =  elm.getField(0);
			 if (fld instanceof Element) 
				 return  ((Element) fld).isUnBounded();
		  }	 
		  
		  return false;
	  }



	public Element getHeader(){
		return header;
	}
	
	public Element getRecord(){
		return record;
	}
	
	public Element getTrailer(){
		return trailer;
	}

	public Element getRoot() {
		return rootElement;
	}
	
	public Element getBody() {
		return body;
	}
	
	/**
	 * Names come from every nested Element, including generated groups and any; the set drops
	 * duplicates and keeps no order.
	 */
	public String[] getElementNames() {
		Set s = new HashSet();
		getElementNames(rootElement, s);
		return (String[]) s.toArray(new String[s.size()]);
	}

	/**
	 * The root is matched by name first, then the tree is searched depth-first, so an ancestor is
	 * found before a reference element of the same name beneath it.
	 */
	public Element getElementByName(String name) {
		if (name == null)
			return null;
		if (name.equals(rootElement.getName()))
			return rootElement;
		return rootElement.getElementByName(name, true);
	}	

	/**
	 * With recursive DTDs the recursion ends at reference elements, because they carry no fields.
	 */
	private void getElementNames (Element elm, Set s) {			
		s.add (elm.getName());
		for (int i = 0; i < elm.getFieldCount(); i++) {
			Field fld = elm.getField(i);
			if (fld instanceof Element)  {
				getElementNames((Element) fld, s);
			}
		}
	}
	
	/*
	 * Processes the dtd tree recursively, depth first. The created nodes are added to the list passed as an arg.
	 * The return value is true if the parent has PCDATA.
	 * parentElement and parent are two representations of the parent: the internal Element
	 * and the DTD element of the wutka DTD parser.
	 */
	private  boolean createItemTree(DTDItem item, DTDElement parent, Element parentElement, 
			                        List to_add, boolean rootOfContent) throws Exception{
		boolean hasPCData = false;
		if (item == null)
			return false;
		boolean required = false;
		boolean repeating = false;
		// Cardinality maps as follows: no marker gives required and single, ? optional and single,
		// + required and repeating, * optional and repeating. PCDATA found in nested groups is
		// ORed into the result, so it reaches the owning element.
		if ((item.cardinal != DTDCardinal.OPTIONAL) && (item.cardinal != DTDCardinal.ZEROMANY)) {
			required = true;
		}
		if ((item.cardinal == DTDCardinal.ONEMANY) || (item.cardinal == DTDCardinal.ZEROMANY)) 
			repeating = true;
		if (item instanceof DTDName) {
			DTDName itemName = (DTDName)item;
				String name = itemName.value;
				DTDElement el = (DTDElement) dtd.elements.get(name);
				// A name with no element declaration is skipped only when it has the form %name;
				// and is declared as an entity; any other undeclared name throws.
				if (el == null) { 
					DTDEntity entity = (DTDEntity) dtd.entities.get(name);
					if (entity !=null) {
						// unresolved parameter entity references are skipped
						if (name.startsWith("%") && name.endsWith(";") ) {
							name = name.substring(0,name.length()-1);
							 entity = (DTDEntity) dtd.entities.get(name);
							return false;
						}
						else
							throw new DTDParseException("Definition for element with name '"+name+"' not specified in the dtd");
					}else	
						throw new DTDParseException("Definition for element with name '"+name+"' not specified in the dtd");
				}
				createTree(el,item,to_add );
		} else if (item instanceof DTDPCData) { 
			hasPCData = true;
		}  else if (item instanceof DTDSequence) {
			// Sequence children go straight into to_add only when the sequence is the element's
			// own content with no marker; otherwise they are wrapped in a group. So (b,c) puts b
			// and c directly into the element, while (b,c)* with groupIndex 0 adds an optional
			// repeating Group0 holding them.
			DTDItem [] items = ((DTDSequence)item).getItems();
			List elements = new ArrayList();
			for( int i = 0 ;i < items.length; i++) {
				boolean pc = createItemTree(items[i], parent, parentElement, elements, false);
				hasPCData |= pc;
			}
			if (rootOfContent && !repeating && required) {
			  to_add.addAll(elements); 
			} else {
				Element groupElement = new Element("Group"+ groupIndex++, required,FieldType.GROUP);
				groupElement.setRepeating(repeating);
				groupElement.addFields(elements);
				to_add.add(groupElement);
			}	
		} else if (item instanceof DTDChoice)  {
			// Inlined under the same condition as a sequence, in which case the owning element
			// itself is marked as a choice; otherwise the wrapping group is the choice, with
			// maxOccurs -1 under + or *.
			DTDItem [] items = ((DTDChoice)item).getItems();
			List elements = new ArrayList();
			for( int i = 0 ;i < items.length; i++) {
				boolean pc = createItemTree(items[i], parent, parentElement, elements,false);
				hasPCData |= pc;
			}
			int maxOccurs = 1; // 1 or -1;
			if ((item.cardinal == DTDCardinal.ONEMANY) || (item.cardinal == DTDCardinal.ZEROMANY))   {
				maxOccurs = -1;
			}	
			if (rootOfContent && !repeating && required) {
				to_add.addAll(elements); 
				parentElement.setChoice(true);
			} else {				
			Element groupElement = new Element("Group"+ groupIndex++, required, FieldType.GROUP );
			groupElement.setMaxOccurs(maxOccurs);
			groupElement.addFields(elements);
			to_add.add(groupElement);
			groupElement.setChoice(true);
			}
		}else if (item instanceof DTDMixed) {
			// Children are always inlined and PCDATA is reported; createTree wraps them in a
			// repeating choice group.
			DTDItem [] items = ((DTDMixed)item).getItems();
			List elements = new ArrayList();
			for( int i = 0 ;i < items.length; i++) {
				createItemTree(items[i], parent, parentElement, elements,false);
			}
			to_add.addAll(elements);
			hasPCData = true;
		}else if (item instanceof DTDEmpty) {
		   // do nothing
		}else if (item instanceof DTDAny) {  //TODO: This element should be implemented as wildcard!! 
					                         // We just set repeating to true
			Element groupElement = new Element("any",false,FieldType.ANY );
			// ANY becomes one optional field named any, of type ANY, marked repeating, and counts
			// as PCDATA.
			groupElement.setRepeating(true);
			to_add.add(groupElement);
			hasPCData = true;
    	 }	
		else log.error("Unrecognized DTD item " + item);
		 return hasPCData;
	}
	
	/**
	 * Same cardinality rule as createItemTree, read from the name that references the element.
	 */
	private void createTree(DTDElement el,DTDItem parentItem,List to_add) throws Exception {
		boolean required = false;
		boolean repeating = false;
		if ((parentItem.cardinal != DTDCardinal.OPTIONAL) && (parentItem.cardinal != DTDCardinal.ZEROMANY)) {
			required = true;
		}
		if ((parentItem.cardinal == DTDCardinal.ONEMANY) || (parentItem.cardinal == DTDCardinal.ZEROMANY)) 
			repeating = true;
		createTree(el, required, repeating, to_add);
	}
	
	/**
	 * ElementVisited entries compared by their DTD declaration; prepareRootElement clears it.
	 */
	Stack elementStack = new Stack();	

	private void createTree(DTDElement namedElement,boolean required, boolean repeating,List to_add) throws Exception{
		String name = namedElement.getName();
		
		ElementVisited visited = new ElementVisited(namedElement);
		// A declaration already on elementStack becomes a reference element with the same name, no
		// fields and a link to the Element built earlier, so <!ELEMENT node (node*)> ends instead
		// of recursing forever.
		int index = elementStack.indexOf(visited);
		if (index != -1) {
			 ElementVisited oldElmVisited = (ElementVisited) elementStack.get(index);
			 Element elm = new Element(name,required);
			 elm.setRepeating(repeating);
			 elm.setElementReference(oldElmVisited.getElement());
			 to_add.add(elm);
		  
	    	return;
		}
		// Only the plain-field branch pops this entry. Elements built by the other branches stay
		// on the stack until the next prepareRootElement, so later uses of them anywhere in the
		// tree also become references.
		elementStack.push(visited);

		Element elm = new Element(name,required);
		// Set before the content is walked, so reference elements created in nested calls already
		// point at this Element.
		visited.setElement(elm);
		List childlist = new ArrayList();
		List childAttribs = new ArrayList();
		List fixedFields = new ArrayList();
		
		DTDItem item = namedElement.content;
		createAttributeFields(namedElement, childAttribs , fixedFields);
		boolean hasPCDATA = createItemTree(namedElement.content, namedElement,elm,childlist,true);
		// For example <!ELEMENT b (#PCDATA)> with no kept attributes becomes a plain field b, and
		// its set-aside fixed attributes travel with it as fixed-type fields.
		if (childlist.size() == 0 && childAttribs.size() == 0 && hasPCDATA) {
			// The DTD element has no child elements and no attributes,
			// only PCDATA, so instead of an Element object a plain
			// field of the parent Element is created.
			Field field = new Field(name,required,repeating,FieldType.ELEMENT);
			field.setFixedTypeFields(fixedFields);
			to_add.add(field);
			visited.setElement(elm);
			elementStack.pop();
		} else if (item instanceof DTDMixed && childlist.size() > 0  ) {
			// Post-increment here, so with groupIndex 0 this group is named Group0 and the counter
			// becomes 1.
			String groupName = "Group" + groupIndex++; 
			// Mixed content such as (#PCDATA|b|c)* gives the element its attributes, a required
			// Value field and an optional repeating choice group holding b and c.
			Element groupElement = new Element(groupName, false, FieldType.GROUP);
			groupElement.addFields(childlist);
			groupElement.setChoice(true);
			groupElement.setRepeating(true);
			elm.addFields(childAttribs);
			elm.addField(new Field("Value",true,false,FieldType.VALUE));
			elm.addField(groupElement);
			to_add.add(elm);
		}else {	
			// All other content, including EMPTY elements, which end up with no fields, takes this
			// branch. Occurrence limits follow the reference's marker, and fields are ordered
			// attributes, then Value if PCDATA was seen, then children.
			elm.setMinOccurs(required ? 1 : 0);
			elm.setMaxOccurs(repeating ?-1: 1);
			elm.addFields(childAttribs);
			if (hasPCDATA)
				elm.addField(new Field("Value",true,false,FieldType.VALUE));
			elm.addFields(childlist);
			elm.setFixedTypeFields(fixedFields);
			to_add.add(elm);
		}
	}
	
	
	
	
	// fixed attributes go to 'fixedFields' instead of 'toAdd' when ignoreFixedAttributes is set
	private void createAttributeFields(DTDElement dtdElem,
			List toAdd, List fixedFields) throws Exception {
		// Each attribute becomes one ATTRIBUTE field; a null declaration leaves it optional and
		// not fixed. A FIXED attribute, when fixed ones are ignored, goes to fixedFields with only
		// its default value and is never marked required.
		if (dtdElem.attributes.size() > 0) {
			Iterator attrs = dtdElem.attributes.values().iterator();
			while (attrs.hasNext()) {
				DTDAttribute attr = (DTDAttribute) attrs.next();
				boolean required = false;
				boolean fixed = false;
				if (attr.decl != null) {
					DTDDecl decl = attr.getDecl();
					fixed = decl.equals(DTDDecl.FIXED);
					if (fixed && ignoreFixedAttributes) {
						Field fld = new Field(attr.name,required,false,FieldType.ATTRIBUTE);
						fixedFields.add(fld);
						fld.setDefaultValue(attr.getDefaultValue());
						continue;
					}	
					if (decl.equals(DTDDecl.REQUIRED))
			    		required = true;
				} 
		    	
		    	// Only enumerated attribute types get allowed values; for the others the value
		    	// stays null.
		    	String [] allowedValues = null;
		    	if (attr.getType() instanceof DTDEnumeration) {            	           	
		    		DTDEnumeration enumValues = (DTDEnumeration)attr.getType();
		    		allowedValues = enumValues.getItems();
		    	}   
		    	Field fld = new Field(attr.name, required, false,FieldType.ATTRIBUTE);
		    	fld.setAllowedValues(allowedValues);
		    	fld.setDefaultValue(attr.getDefaultValue());
		    	fld.setFixedValue(fixed);
		    	toAdd.add(fld);
			}
		}
	}

	/**
	 * Prints the candidate roots of the DTD file named by args[0], takes the first as root and
	 * prints the elements reachable from it; a DTD without candidates makes iterator().next()
	 * throw.
	 */
	public static void cmtmain(String []args) throws Exception {
		DTDParser parser = new DTDParser(); 
		Collection roots = parser.getRootElements(args[0]);
		System.out.println("********  ROOTS *********** ");
		for (Iterator iterator = roots.iterator(); iterator.hasNext();) {
			System.out.println ( iterator.next());
		}
		parser.setRootElementName((NameInfo) roots.iterator().next());
		Collection reachableElements = parser.getReachableElements(); 
		for (Iterator iterator = reachableElements.iterator(); iterator.hasNext();) {
			System.out.println ( iterator.next());
		}
	} 
	
	/**
	 * Stack entry for createTree. Equality delegates to the DTD declaration, so indexOf finds the
	 * entry for the same element even though each visit creates a new wrapper; element holds the
	 * Element built for it.
	 */
	static class ElementVisited {
		private Element element;
		DTDElement decl;
		public ElementVisited(DTDElement decl) {
			this.decl = decl;
		}
		
		public boolean equals(Object elementVisited){
			if (elementVisited instanceof  ElementVisited)
				return equals((ElementVisited) elementVisited);
			return false;
		}
		
		public boolean equals(ElementVisited elementVisited){
			if (decl.equals(elementVisited.decl))
				return true;
			return false;
		}
		
		public Element getElement() {
			return element;
		}
		public void setElement(Element element) {
			this.element = element;
		}	
		
		
	}
	
	/**
	 * For each entity with an external ID whose defaultLocation is a File, resolves the entity's
	 * external id string against that location into an absolute path; other entities are skipped.
	 * Needs a prior parse.
	 */
	public List getReferencedFiles() {
		List files = new ArrayList();
		
		Map entities = dtd.entities;
		for (Iterator iterator = entities.values().iterator(); iterator.hasNext();) {
			DTDEntity dtdEntity = (DTDEntity) iterator.next();
			if (dtdEntity.getExternalID() != null) {
				String entityName = dtdEntity.getExternalId();
				Object defaultLocationObj = dtdEntity.defaultLocation;
				if (defaultLocationObj instanceof File) {
					File loc = (File) defaultLocationObj;
					files.add(new File(loc, entityName).getAbsolutePath());					
				}
			}
		}
		return files;
	}
}
