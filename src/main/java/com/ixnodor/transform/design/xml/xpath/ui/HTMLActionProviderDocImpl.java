/*
 * Builds the right-click menu for a node in an HTML document view. Each entry is an anonymous
 * ExtendedAction that captures the field manager, the clicked nodes, the component and the menu's
 * point. The three property actions start from a shared static default and can open a properties
 * dialog first. The field-creation and copy actions work on the selection's text. Both default
 * property objects are static, so a default saved from one menu applies to every later menu of any
 * instance.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.swing.ExtendedAction;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

public class HTMLActionProviderDocImpl extends HTMLActionProvider {

	/**
	 * Shared by the Anchor 1 and Anchor 2 actions and by both create actions; it is replaced only
	 * when a dialog is confirmed with "set as default".
	 */
	static AnchorProperties defaultAnchorProperties = new AnchorProperties();

	/**
	 * Default properties for the Location action, replaced the same way as the anchor default.
	 */
	static FieldProperties defaultLocationProperties = new FieldProperties();

	/**
	 * 
	 * @see com.ixnodor.transform.design.xml.xpath.ui.HTMLActionProvider#getContextMenuActions(com.ixnodor.transform.design.xml.xpath.ui.FieldManager,
	 *      org.w3c.dom.Node, org.w3c.dom.Node, javax.swing.JComponent,
	 *      java.awt.Point)
	 */
	public List getContextMenuActions(final FieldManager fieldManager, final Node selection, final Node element,
			final JComponent component, final Point point) {
		// Holds the menu entries in display order, with null entries between groups;
		// HTMLDocumentViewer.showContextMenu turns this list into the popup.
		ArrayList actions = new ArrayList();
		ExtendedAction anchor1Action = new ExtendedAction("Anchor 1              | ...", "/images/anchor.gif") {
			{
				setHelpId("Anchor Properties");
			}

			public void actionPerformed(ActionEvent e) {
				// Clones the default so that dialog edits change only this copy. If isCustomize
				// says the pointer moved right, the dialog opens, and Cancel returns without
				// setting any anchor. Otherwise the default values are applied as they are.
				AnchorProperties anchorProperties = (AnchorProperties) defaultAnchorProperties.clone();
				if (isCustomize(component, point)) {
					AnchorPropertiesPanel anchorPropertiesPanel = new AnchorPropertiesPanel(anchorProperties);
					if (anchorPropertiesPanel.showDialog(component, "Anchor Properties")) {
						if (anchorPropertiesPanel.isSetAsDefault()) {
							// Clones again so later edits to this copy cannot change the stored
							// default.
							defaultAnchorProperties = (AnchorProperties) anchorProperties.clone();
						}
					} else {
						return;
					}
				}
				fieldManager.setAsAnchor1(selection, element, anchorProperties);
			}
		};

		ExtendedAction anchor2Action = new ExtendedAction("Anchor 2              | ...", "/images/anchor.gif") {
			{
				setHelpId("Anchor Properties");
			}

			public void actionPerformed(ActionEvent e) {
				// Same flow as Anchor 1, but the result is passed to setAsAnchor2.
				AnchorProperties anchorProperties = (AnchorProperties) defaultAnchorProperties.clone();
				if (isCustomize(component, point)) {
					AnchorPropertiesPanel anchorPropertiesPanel = new AnchorPropertiesPanel(anchorProperties);
					if (anchorPropertiesPanel.showDialog(component, "Anchor Properties")) {
						if (anchorPropertiesPanel.isSetAsDefault()) {
							defaultAnchorProperties = (AnchorProperties) anchorProperties.clone();
						}
					} else {
						return;
					}
				}
				fieldManager.setAsAnchor2(selection, element, anchorProperties);
			}
		};
		ExtendedAction fieldAction = new ExtendedAction("Location                | ...", "/images/xpath-axis.gif") {
			{
				setHelpId("Location Properties");
			}

			public void actionPerformed(ActionEvent e) {
				// Same clone, dialog and cancel flow as the anchor actions, using the location
				// default and FieldPropertiesPanel.
				FieldProperties fieldProperties = (FieldProperties) defaultLocationProperties.clone();
				if (isCustomize(component, point)) {
					FieldPropertiesPanel fieldPropertiesPanel = new FieldPropertiesPanel(fieldProperties);
					if (fieldPropertiesPanel.showDialog(component, "Location Properties")) {
						if (fieldPropertiesPanel.isSetAsDefault()) {
							defaultLocationProperties = (FieldProperties) fieldProperties.clone();
						}
					} else {
						return;
					}
				}
				fieldManager.setAsLocation(selection, element, fieldProperties);
			}
		};

		ExtendedAction createFieldAction = new ExtendedAction("Create New Field", "/images/addfaded.gif") {
			{
				setHelpId("Create New Field");
			}

			public void actionPerformed(ActionEvent e) {
				if (selection != null) {
					// The cleaned element text becomes the field name; for example "Total: $5.00"
					// yields "Total 500". The anchor is built from the shared default directly,
					// not from a clone.
					String elementText = XPathUtils.getElementText(selection);
					if (elementText != null) {
						elementText = removeSpecialCharacters(elementText);
						FieldInfo fieldInfo = new FieldInfo(elementText);
						Node referenceNode = null;
						FieldManager.setAsAnchor1(fieldInfo, selection, element, referenceNode,
								defaultAnchorProperties);
						fieldManager.onFieldCreated(fieldInfo);
					}
				}

			}
		};

		ExtendedAction createSubFieldAction = new ExtendedAction("Create Sub Field", "/images/addfaded.gif") {
			{
				setHelpId("Create Sub Field");
			}

			public void actionPerformed(ActionEvent e) {
				// Same as Create New Field except that the new field is reported through
				// onSubFieldCreated.
				String elementText = XPathUtils.getElementText(selection);
				if (elementText != null) {
					elementText = removeSpecialCharacters(elementText);
					FieldInfo fieldInfo = new FieldInfo(elementText);
					Node referenceNode = null;
					FieldManager.setAsAnchor1(fieldInfo, selection, element, referenceNode, defaultAnchorProperties);
					fieldManager.onSubFieldCreated(fieldInfo);
				}
			}
		};

		ExtendedAction copyTextAction = new ExtendedAction("Copy Text", "/images/copy.gif") {
			{
				setHelpId("Copy Text");
			}

			public void actionPerformed(ActionEvent e) {
				if (selection != null) {
					String elementText = XPathUtils.getElementText(selection);
					// Puts the selection's element text on the system clipboard with no ownership
					// callback.
					Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					clipboard.setContents(new StringSelection(elementText), null);
				}

			}
		};

		actions.add(anchor1Action);
		actions.add(anchor2Action);
		actions.add(null);
		actions.add(fieldAction);
		actions.add(null);
		actions.add(createFieldAction);
		actions.add(createSubFieldAction);
		actions.add(null);
		actions.add(copyTextAction);
		return actions;
	}

	/**
	 * Keeps only letters, digits, '_', '-' and spaces, then trims the ends, so " a.b c! " becomes
	 * "ab c". Null input gives "".
	 */
	private static String removeSpecialCharacters(String elementText) {
		StringBuffer toRet = new StringBuffer();
		if (elementText != null) {
			for (int i = 0; i < elementText.length(); i++) {
				char c = elementText.charAt(i);
				if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == ' ') {
					toRet.append(c);
				}
			}
		}
		String s = toRet.toString();
		s = s.trim();
		return s;
	}

	/**
	 * Reads the current pointer position through reflection on java.awt.MouseInfo and converts it
	 * into the component's coordinates. It returns true only when the pointer is more than 140
	 * pixels right of the menu's opening point: with point.x 100, a pointer x of 250 is past 240
	 * and returns true. Any of the four reflection exceptions is printed and gives false.
	 */
	private static boolean isCustomize(JComponent component, Point point) {
		try {
			Class mouseInfoClass = Class.forName("java.awt.MouseInfo");
			Object pointerInfo = mouseInfoClass.getMethod("getPointerInfo").invoke(null);
			Point location = (Point) pointerInfo.getClass().getMethod("getLocation").invoke(pointerInfo);

			SwingUtilities.convertPointFromScreen(location, component);

			// See if the mouse is well to the right of where the menu was opened.
			if (location.getX() > (point.getX() + 140)) {
				return true;
			}

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return false;

	}

}
