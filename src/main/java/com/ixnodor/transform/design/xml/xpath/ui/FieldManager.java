/*
 * Builds XPath expressions that locate a field in a DOM document through up to two anchors and a
 * location, and resolves stored expressions back to elements. The setAs methods build each path
 * relative to a reference node: the current field's parent context, its anchor1 element or its
 * anchor2 element. They store the path and the selected node on the current FieldInfo, have the
 * selection listeners clear and redraw highlights, and then notify the value listener. resolve
 * works in the other direction: it evaluates anchor1 against a context, anchor2 against the
 * anchor1 element and the location against the innermost anchor that resolved, and stores the
 * matched elements. The current FieldInfo, the document and the listener list are shared by all
 * these calls.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FieldManager {
	protected static Log log = LogFactory.getLog(FieldManager.class);

	/**
	 * Raw list of FieldSelectionListener objects that is cast on each read; only
	 * addFieldSelectionListener fills it, so each entry has that type. Highlight and clear calls
	 * reach the listeners in the order they were added.
	 */
	List fieldSelectionListeners = new ArrayList();
	FieldValueListener fieldValueListener;
	/**
	 * Fallback context for resolveField and markField when no context or parent context is given;
	 * markField also evaluates column paths against it.
	 */
	Document document;
	
	public FieldManager(){
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public void addFieldSelectionListener(FieldSelectionListener fieldSelectionListener){
		fieldSelectionListeners.add(fieldSelectionListener);
	}
	
	/**
	 * sets the node as anchor 1 
	 * @param selection
	 * @param element
	 * @return generated xpath for the anchor
	 */
	public String setAsAnchor1(Node selection, Node element, AnchorProperties anchorProperties){
		// With no current field, nothing is built and null is returned. Old highlights are cleared
		// before the new path is stored, and only the anchor1 node is then redrawn; the location
		// and anchor2 highlights are not.
		if(currentFieldInfo != null){
			clearField(currentFieldInfo);
			String xpath = setAsAnchor1(currentFieldInfo, selection, element, anchorProperties);
			htmlSetAsAnchor(selection, currentFieldInfo, false);
			onFieldValueChanged();
			return xpath;
		}
		return null;
	}
	
	String setAsAnchor1(FieldInfo fieldInfo, Node selection, Node element, AnchorProperties anchorProperties){
		// Anchor1 is always relative to the field's parent context element, so moving the parent
		// context changes this path.
		Node refNode = getReferenceNodeForAnchor1();
		return setAsAnchor1(fieldInfo, selection, element, refNode, anchorProperties);
	}
	
	/**
	 * Text-matching options turn off node positions in the path, so the anchor matches by text
	 * instead of by index. For example, ANCHOR_MATCHES_TEXT gives useNodePosition false, while the
	 * other options keep positions such as "tr[3]".
	 */
	static String setAsAnchor1(FieldInfo fieldInfo, Node selection, Node element, Node referenceNode, AnchorProperties anchorProperties) {
		int option = anchorProperties.getOption();
		boolean textMatchingNode = isTextMatchingNode(option);
		boolean useNodePosition = !textMatchingNode;
		String selectionPath = XPathUtils.getRelativePath(referenceNode, selection, useNodePosition, false);
		String anchorXPath = getAnchorXPath(selection, element, selectionPath, option);
		fieldInfo.setAnchor1(anchorXPath);
		fieldInfo.setAnchor1Element(selection);
		return anchorXPath;
	}

	// these options match the node by its text (equality, contains, starts-with)
	static boolean isTextMatchingNode(int option) {
		if(option==AnchorProperties.ANCHOR_MATCHES_TEXT 
				|| option==AnchorProperties.ANCHOR_CONTAINS_TEXT 
				|| option==AnchorProperties.ANCHOR_STARTS_WITH_TEXT){
			return true;
		}
		return false;
	}

	/**
	 * textFun is the expression whose text is tested. When element is below selection, the path
	 * from selection to element is prefixed, e.g. relPath "td[2]" gives "td[2]/text()". Returns
	 * null for a non-null text with an option other than the four AnchorProperties options.
	 */
	private static String getAnchorXPath(Node selection, Node element, String nodePath, int option) {
		String text = XPathUtils.getNodeText(element);
		String anchorXPath = null;
		String textFun = (text != null ? "text()" : null);
		if (selection != element) {
			String relPath = getSelectionToElementRelativePath(selection, element);
			if (text != null) {
				textFun = relPath + "/" + textFun;
			} else {
				textFun = relPath;
			}
		}
		// The absolute option ignores nodePath, textFun and the text, and returns the selection's
		// absolute path.
		if(option==AnchorProperties.ANCHOR_ABSOLUTE_PATH){
			anchorXPath = XPathUtils.getAbsoluteNodePath(selection);
		}else if (text==null) {
			// When the element has no text and is the selection itself, textFun is null and the
			// bare nodePath is returned. When the element has no text but lies below the
			// selection, the relative path becomes an existence test, for example "tr[td[2]]".
			anchorXPath = (textFun == null ? nodePath : nodePath + "[" + textFun + "]");
		} else if (option==AnchorProperties.ANCHOR_MATCHES_TEXT) {
			// For example, nodePath "tr" and text "Total" give "tr[text()= 'Total']".
			anchorXPath = nodePath + "[" + textFun  + "= " + quoteLiteral(text) + "]";
		} else if (option==AnchorProperties.ANCHOR_CONTAINS_TEXT) {
			anchorXPath = nodePath + "[contains(" + textFun  + ", " + quoteLiteral(text) + ")]";
		} else if (option==AnchorProperties.ANCHOR_STARTS_WITH_TEXT) {
			anchorXPath = nodePath + "[starts-with(" + textFun  + ", " + quoteLiteral(text) + ")]";
		}
		return anchorXPath;
	}

	// builds an XPath string literal that stays valid when the text contains quotes
	private static String quoteLiteral(String text) {
		// XPath string literals have no escape character, so a quote kind that does not occur in
		// the text is chosen. For example, it's is wrapped in double quotes. When the text
		// contains both kinds, it is split at each single quote and rejoined with concat: a'b"c
		// becomes concat('a', "'", 'b"c').
		if (text.indexOf('\'') == -1) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') == -1) {
			return "\"" + text + "\"";
		}
		return "concat('" + text.replace("'", "', \"'\", '") + "')";
	}

	private static String getSelectionToElementRelativePath(Node selection, Node element) {
		if(selection == element){
			return "";
		}
		// Node positions are kept here, so the step from selection to element stays index-exact
		// even when the selection path itself matches by text.
		String relPath = XPathUtils.getRelativePath(selection, element, true, true);
		return relPath;
	}
	
	/**
	 * The path is relative to anchor1's element, or to the parent context when anchor1 is unset.
	 * Unlike setAsAnchor1, the old highlight is cleared only after the path is computed, and
	 * highlightField then redraws anchor1, anchor2 and the location together.
	 */
	String setAsAnchor2(Node selection, Node element, AnchorProperties anchorProperties){
		if(currentFieldInfo != null){
			checkAndCreateField();
			Node anchor1Element = getReferenceNodeForAnchor2();
			int option = anchorProperties.getOption();
			boolean textMatchingNode = isTextMatchingNode(option);
			boolean useNodePosition = !textMatchingNode;
			String selectionPath = XPathUtils.getRelativePath(anchor1Element, selection, useNodePosition, false);
			String anchorXPath = getAnchorXPath(selection, element, selectionPath, option);
			clearField(currentFieldInfo);
			currentFieldInfo.setAnchor2(anchorXPath);
			currentFieldInfo.setAnchor2Element(selection);
			highlightField();
			onFieldValueChanged();
			return anchorXPath;
		}
		return null;
	}

	/**
	 * The location element is passed to listeners even when it is null, so FieldSelectionListener
	 * implementations must accept a null node in htmlSetAsField.
	 */
	private void highlightField() {
		if(currentFieldInfo.getAnchor1Element() != null){
			htmlSetAsAnchor(currentFieldInfo.getAnchor1Element(), currentFieldInfo, false);
		}
		if(currentFieldInfo.getAnchor2Element() != null){
			htmlSetAsAnchor(currentFieldInfo.getAnchor2Element(), currentFieldInfo, false);
		}
		htmlSetAsField(currentFieldInfo.getLocationElement(), currentFieldInfo, false);
	}

	/**
	 * sets the node as field
	 * @param selection
	 * @param element
	 * @return generated xpath for this field
	 */
	String setAsLocation(Node selection, Node element, FieldProperties fieldProperties){
		if(currentFieldInfo != null){
			String nodePath = null;
			checkAndCreateField();
			// The reference node is the nearest one that is set, checked in this order: anchor2,
			// anchor1, parent context.
			Node anchorElement = getReferenceNodeForLocation();
			int option = fieldProperties.getOption();
			// Relative paths start from the nearest of anchor2, anchor1 and the parent context,
			// and become absolute when none is set. Any other option leaves nodePath null.
			if(option==FieldProperties.LOCATION_RELATIVE_TO_ANCHOR){
				if(anchorElement != null) {
					boolean useNodePosition = true;
					// Location paths always keep node positions, whatever text matching the
					// anchors use.
					nodePath = XPathUtils.getRelativePath(anchorElement, selection, useNodePosition, false);
				}else{
					nodePath = XPathUtils.getAbsoluteNodePath(selection);
				}
			}else if(option==FieldProperties.LOCATION_ABSOLUTE_PATH){
				nodePath = XPathUtils.getAbsoluteNodePath(selection);
			}
			clearField(currentFieldInfo);
			currentFieldInfo.setLocation(nodePath);
			// For a section whose selection is not a table element, the predicate of the last step
			// is removed, so the path matches every same-named sibling. For example, "table/tr[3]"
			// becomes "table/tr".
			if (nodePath != null && currentFieldInfo.isSection() && !FieldInfo.isTableElement(selection)) {
				nodePath = stripLastConstraint(nodePath);
				currentFieldInfo.setLocation(nodePath);
			}
			currentFieldInfo.setLocationElement(selection);
			highlightField();
			onFieldValueChanged();
			return nodePath;
		}
		return null;
	}

	private Node getReferenceNodeForAnchor1() {
		return currentFieldInfo.getParentContextElement();
	}

	private Node getReferenceNodeForAnchor2() {
		Node refNode = currentFieldInfo.getAnchor1Element();
		if(refNode == null){
			refNode = currentFieldInfo.getParentContextElement();
		}
		return refNode;
	}

	private Node getReferenceNodeForLocation() {
		Node anchorElement = currentFieldInfo.getAnchor2Element();
		if(anchorElement==null){
			anchorElement = currentFieldInfo.getAnchor1Element();
		}
		if(anchorElement==null){
			anchorElement = currentFieldInfo.getParentContextElement();
		}
		return anchorElement;
	}
	/**
	 * Cuts the path at the first '[' after the last '/'. For example, "tbody/tr[2]/td[4]" becomes
	 * "tbody/tr[2]/td". With no slash the search starts at 0, so "tr[5]" becomes "tr"; a path with
	 * no bracket in its last step is returned unchanged.
	 */
	private String stripLastConstraint(String nodePath) {
		int lastPathStart = nodePath.lastIndexOf("/");
		if(lastPathStart==-1){
			lastPathStart = 0;
		}
		int bracIndex = nodePath.indexOf('[', lastPathStart);
		if (bracIndex != -1) {
			nodePath = nodePath.substring(0, bracIndex);
		}
		return nodePath;
	}

	/**
	 * resolves the anchor1, anchor2 and location elements of this field
	 * against the given context, or against the document if the context is null
	 * @param fieldInfo
	 * @param context
	 */
	public void resolveField(FieldInfo fieldInfo, Node context) {
		if(context == null){
			context = document;
		}
		resolve(fieldInfo, context);
	}
	
	/**
	 * Only the first match of each path is used, and only when it is an Element; a text or
	 * attribute match, or no match at all, leaves the element previously stored on fieldInfo in
	 * place.
	 */
	static void resolve(FieldInfo fieldInfo, Node context) {
		if(fieldInfo == null)
			return;
		if(context == null){
			return;
		}
		String anchor1 = fieldInfo.getAnchor1();
		String field = fieldInfo.getLocation();
		// if anchor1 and anchor2 resolve, 
		//    then locationElement should be resolved against them otherwise against context
		// if no anchor1 no anchor2 then
		//    locationElement should be resolved against context
		Node anchorNode = null;
		if(StringUtils.isNotEmpty(anchor1)){
			try {
				Node anchor1Node = null;
				XPath xpath = XPathFactory.newInstance().newXPath();
				NodeList nodeList = (NodeList) xpath.evaluate(anchor1, context, XPathConstants.NODESET);
				// item(0) on an empty list returns null, which fails the instanceof test, so
				// anchor1Node and anchorNode stay null.
				Node item = nodeList.item(0);
				if (item instanceof Element) {
					anchor1Node = item;
					anchorNode = anchor1Node;
					fieldInfo.setAnchor1Element(anchor1Node);
				}
				String anchor2 = fieldInfo.getAnchor2();
				if (StringUtils.isNotEmpty(anchor2)) {
					xpath = XPathFactory.newInstance().newXPath();
					// anchor2 is evaluated against anchor1's element, the same reference
					// setAsAnchor2 used to build it.
					NodeList anchor2NodeList = (NodeList) xpath.evaluate(anchor2, anchor1Node, XPathConstants.NODESET);
					if(anchor2NodeList.getLength() > 0) {
						Node anchor2Item = anchor2NodeList.item(0);
						if (anchor2Item instanceof Element) {
							Node anchor2Node = anchor2Item;
							// The innermost resolved anchor becomes the reference for the
							// location, as in getReferenceNodeForLocation.
							anchorNode = anchor2Node;
							fieldInfo.setAnchor2Element(anchor2Node);
						}
					}
				}
			} catch (XPathExpressionException e) {
				log.error("XPath error in "+anchor1, e);
			}
		}
		if(StringUtils.isNotEmpty(field)) {
			try {
				XPath xpath = XPathFactory.newInstance().newXPath();
				Node ref = anchorNode;
				if(ref == null){
					ref = context;
				}
				NodeList nodeList = (NodeList) xpath.evaluate(field, ref, XPathConstants.NODESET);
				if(nodeList.getLength() > 0) {
					Node item = nodeList.item(0);
					if (item instanceof Element) {
						Element element = (Element) item;
						fieldInfo.setLocationElement(element);
					}
				}
			} catch (XPathExpressionException e) {
				log.error("XPath error in "+ field, e);
			}			
		}
	}

	/**
	 * The field is resolved against its parent context, or the document when that is null. Anchors
	 * are highlighted without scrolling; only the location, the column and the fallback anchor1
	 * highlight use the scroll flag.
	 */
	private void markField(FieldInfo fieldInfo, boolean scroll) {
		if(fieldInfo == null){
			return;
		}
		Node parentContextElement = fieldInfo.getParentContextElement();
		if(parentContextElement == null){
			parentContextElement = document;
		}
		resolve(fieldInfo, parentContextElement);
		Node anchor1Node = fieldInfo.getAnchor1Element();
		if(anchor1Node != null){
			htmlSetAsAnchor(anchor1Node, fieldInfo, false);
		}
		Node anchor2Node = fieldInfo.getAnchor2Element();
		if(anchor2Node != null){
			htmlSetAsAnchor(anchor2Node, fieldInfo, false);
		}
		
		Node element = fieldInfo.getLocationElement();
		if(element != null){
			htmlSetAsField(element, fieldInfo, scroll);
		}
		
		// highlight anchor1 (scrolling to it) if no location element was resolved
		// or the location element is a div container
		if((element==null || element.getNodeName().equalsIgnoreCase("div")) && anchor1Node != null){
			htmlSetAsAnchor(anchor1Node, fieldInfo, scroll);
		}

		String column = fieldInfo.getColumn();
			
		if(StringUtils.isNotEmpty(column)) {
			try {
				XPath xpath = XPathFactory.newInstance().newXPath();
				// The column path is evaluated against the whole document, not the parent context
				// or the anchors.
				NodeList nodeList = (NodeList) xpath.evaluate(column, document, XPathConstants.NODESET);
				markAsFieldColumn(fieldInfo, scroll, nodeList);
			} catch (XPathExpressionException e) {
				log.error("XPath error in "+column, e);
			}			
		} 
	}

	private void markAsFieldColumn(FieldInfo fieldInfo, boolean scroll,
			NodeList nodeList) {
		// The first match is used only when it is an Element; it is stored as the column element
		// and highlighted as a field.
		if(nodeList.getLength() > 0) {
			Node item = nodeList.item(0);
			if (item instanceof Element) {
				Element element = (Element) item;
				fieldInfo.setColumnElement(element);
				htmlSetAsField(element, fieldInfo, scroll);
			}
		}
	}

	private void checkAndCreateField() {
	}

	void markFields() {
	}

	public FieldInfo getCurrentFieldInfo() {
		return currentFieldInfo;
	}

	public void setCurrentFieldInfo(FieldInfo currentFieldInfo, boolean scroll) {
		// Listeners remove the outgoing field's highlights before the new field is resolved and
		// marked. Passing null leaves nothing marked, and the setAs methods then return null.
		clearField(this.currentFieldInfo);
		this.currentFieldInfo = currentFieldInfo;
		markField(currentFieldInfo, scroll);
	}
	
	/**
	 * For a section, returns its location element, which is null until setAsLocation or resolve
	 * stores one; for any other field it returns null.
	 */
	public static Node getChildContext(FieldInfo fieldInfo){
		if(fieldInfo.isSection()){
			Node locationElement = fieldInfo.getLocationElement();
			return locationElement;
		}
		return null;
	}
	
	/**
	 * Starts non-null so the setAs methods work before any field is chosen.
	 */
	FieldInfo currentFieldInfo = new FieldInfo("");

	void onFieldViewChanged(){
		if(fieldValueListener != null){
			fieldValueListener.onFieldViewChanged(currentFieldInfo);
		}
	}
	
	/**
	 * This and the other notify methods do nothing when no value listener is set; each of them
	 * reaches only the single listener held here.
	 */
	private void onFieldValueChanged(){
		if(fieldValueListener != null){
			fieldValueListener.onFieldValueChanged(currentFieldInfo);
		}
	}
	
	public void onFieldCreated(FieldInfo fieldInfo){
		if(fieldValueListener != null){
			fieldValueListener.onFieldCreated(fieldInfo);
		}
	}
	
	public void onSubFieldCreated(FieldInfo fieldInfo){
		if(fieldValueListener != null){
			fieldValueListener.onSubFieldCreated(fieldInfo);
		}
	}

	public FieldValueListener getFieldValueListener() {
		return fieldValueListener;
	}

	public void setFieldValueListener(FieldValueListener fieldValueListener) {
		this.fieldValueListener = fieldValueListener;
	}
	
	private void htmlSetAsField(Node element, FieldInfo fieldInfo, boolean scroll) {
		
		for(int i=0; i < fieldSelectionListeners.size(); i++){
			FieldSelectionListener fieldSelectionListener = 
				(FieldSelectionListener) fieldSelectionListeners.get(i);
			fieldSelectionListener.htmlSetAsField(element, fieldInfo, scroll);
		}
	}

	private void htmlSetAsAnchor(Node element, FieldInfo fieldInfo, boolean scroll) {
		for(int i=0; i < fieldSelectionListeners.size(); i++){
			FieldSelectionListener fieldSelectionListener = 
				(FieldSelectionListener) fieldSelectionListeners.get(i);
			fieldSelectionListener.htmlSetAsAnchor(element, fieldInfo, scroll);
		}
	}

	private void clearField(FieldInfo currentFieldInfo) {
		for(int i=0; i < fieldSelectionListeners.size(); i++){
			FieldSelectionListener fieldSelectionListener = 
				(FieldSelectionListener) fieldSelectionListeners.get(i);
			fieldSelectionListener.clearField(currentFieldInfo);
		}
		
	}
}
