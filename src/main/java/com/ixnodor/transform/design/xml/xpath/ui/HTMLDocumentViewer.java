/*
 * Abstract base for the HTML viewers. It stores the field manager and viewer, notifies registered
 * DOM listeners of document changes, and forwards every selection operation to one
 * NodeSelectionManager bound to this viewer. Its static showContextMenu asks an HTMLActionProvider
 * for actions and shows them as a popup.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A document viewer and editor for HTML documents.
 */
public abstract class HTMLDocumentViewer extends DialogPanel implements FieldSelectionListener, DocumentViewer {

	protected final FieldManager fieldManager;

	protected final HTMLViewer htmlViewer;

	/**
	 * Listeners are kept in registration order with no duplicate check, so a listener added twice
	 * is notified twice.
	 */
	List domListeners = new ArrayList();

	/**
	 * Created in a field initializer with this, which runs before the constructor body assigns
	 * fieldManager and htmlViewer.
	 */
	NodeSelectionManager nodeSelectionManager = new NodeSelectionManager(this);

	protected HTMLDocumentViewer(HTMLViewer htmlViewer, FieldManager fieldManager) {
		this.fieldManager = fieldManager;
		this.htmlViewer = htmlViewer;
	}

	void addDOMListener(DOMListener domListener) {
		domListeners.add(domListener);
	}

	protected void fireDOMChanged(Document doc) {

		// Calls each listener in order on the calling thread; fireDOMChanged returns only after
		// every listener has run.
		for (int i = 0; i < domListeners.size(); i++) {
			DOMListener domListener = (DOMListener) domListeners.get(i);
			domListener.domChanged(doc);
		}
	}

	protected void nodeSelected(Node element) {
		nodeSelectionManager.nodeSelected(element);
	}

	protected void emptySelection() {
		nodeSelectionManager.emptySelection();
	}

	/**
	 * Returns whatever node the selection manager settles on for the right-click.
	 */
	protected Node fixSelectionOnRightClick(Node element) {
		return nodeSelectionManager.fixSelectionOnRightClick(element);
	}

	protected void selectNode(Node element, boolean scroll) {
		nodeSelectionManager.selectNode(element, scroll);
	}

	protected void selectParent() {
		nodeSelectionManager.selectParent();
	}

	protected void addSelectedNode(Node element, boolean scroll) {
		nodeSelectionManager.addSelectedNode(element, scroll);
	}

	public void removeSelectedNode(Node node) {
		nodeSelectionManager.removeSelectedNode(node);
	}

	protected void toggleNodeSelected(Node element) {
		nodeSelectionManager.toggleNodeSelected(element);
	}

	public void selectNodes(NodeList nodes, boolean scroll) {
		nodeSelectionManager.selectNodes(nodes, scroll);
	}

	public void addNodeSelectionListener(NodeSelectionListener nodeSelectionListener) {
		nodeSelectionManager.addNodeSelectionListener(nodeSelectionListener);
	}

	protected static void showContextMenu(final HTMLActionProvider htmlActionProvider, final FieldManager fieldManager,
			final Node selection, final Node element, final JComponent component, final Point point) {

		// The point is in the component's coordinates; the action provider uses it to detect
		// pointer movement, and the popup is shown at it, truncated to int.
		List actions = htmlActionProvider.getContextMenuActions(fieldManager, selection, element, component, point);
		JPopupMenu popup = ExtendedAction.createPopupMenu(actions);
		SwingUtils.cleanupMenu(popup);
		popup.show(component, (int) point.getX(), (int) point.getY());
	}

	private void setStatusText(String s) {
		htmlViewer.setStatusText(s);
	}
}
