package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.looks.LinkViewBase;

/**
 * Implementations are Serializable, so their non-transient fields must be serializable too.
 */
public interface LinkUI extends Serializable {

	/**
	 * Fields of an interface are implicitly public static final, so implementations share this
	 * logger.
	 */
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor");

	/**
	 * Link style defining a straight line.
	 */
	public static final int DIRECT_LINK = 1;

	/**
	 * Link style defining right angled link.
	 */
	public static final int ELBOW_LINK = 2;

	/**
	 * Associates this UI with given link.
	 */
	void setLink(Link link);

	/**
	 * Returns the link to be visualized.
	 */
	Link getLink();

	boolean intersects(Rectangle rc);

	LinkViewBase createView(GraphView graphView);

	void discardView();

	String getToolTipText(FlowEditor flowEditor);

	/**
	 * Two overloads: one with no arguments, and one that takes the Link to use for the copy.
	 */
	LinkUI makeCopy();
	LinkUI makeCopy(Link link);

	/**
	 * This method is invoked when any of its view is double clicked.
	 */
	void onDoubleClicked(FlowEditor flowEditor);

	/**
	 * This method is invoked when a context menu is requested on any of
	 * its views.
	 */
	void onContextMenu(FlowEditor flowEditor, Point pntWhereToShow);

	/**
	 * Shows the properties of this link.
	 */
	boolean showProperties(FlowEditor flowEditor);

	/**
	 * Restores all the changes since last call to saveLinkInfo().
	 */
	void restoreLinkInfo(boolean restoreFormula);
	/**
	 * Saves the infomation of the link.
	 */
	void saveLinkInfo();

	Point getStartPoint();
	Point getEndPoint();

	/**
	 * Shows or hides the link's comment note.
	 */
	void showNotes(FlowEditor editor, boolean show);

}
