/*
 * Shows one flow link in a graph editor and handles user actions on it. A note text is picked from
 * a variable that the source element produces and the target element consumes: getHTMLNote renders
 * it as HTML for tooltips, and getPreferredNote returns it as plain text for the link comment.
 * createView builds the link view and an optional floating comment note. A listener on that note
 * copies its offset back into the model's LinkComment, and restoreLinkInfo copies it the other
 * way. The view-based methods only do something after createView has set linkView.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.conductor.AbstractFlowElement;
import com.ixnodor.transform.design.conductor.EdgeType;
import com.ixnodor.transform.design.conductor.ExceptionLink;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.LinkComment;
import com.ixnodor.transform.design.conductor.MessageFlowField;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.StartFlowElement;
import com.ixnodor.transform.design.conductor.StopFlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.CustomDirectLink;
import com.ixnodor.transform.design.ui.conductor.monarch.CustomElbowLink;
import com.ixnodor.transform.design.ui.conductor.monarch.CustomLinkNote;
import com.ixnodor.transform.design.ui.conductor.monarch.LinkViewInfo;
import com.ixnodor.transform.lang.IllegalValueException;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.EscapedStringLiteral;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.ViewObjectListener;
import lt.monarch.graph.view.looks.LinkViewBase;
import lt.monarch.graph.view.utils.ArrowLinkConnector;

/**
 * Base for concrete link UIs, which may add their own property panels by overriding getLinkPanels.
 * makeCopy creates instances by reflection, so each concrete subclass needs an accessible
 * no-argument constructor.
 */
public abstract class AbstractLinkUI implements LinkUI {

    /**
     * Model link this UI presents; nearly every method dereferences it, so setLink must be called
     * before use.
     */
    Link link;
    /**
     * Note view added to the graph's top layer by updateLinkNote, or null if no note has been
     * created yet.
     */
    CustomLinkNote linkNote;

    /**
     * Transient, so it is not serialized; createView sets it, and discardView clears it.
     */
    transient LinkViewBase linkView;

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#setLink(com.ixnodor.transform.design.conductor.Link)
     */
    public void setLink(Link link) {
        this.link = link;
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#getLink()
     */
    public Link getLink() {
        return link;
    }

    /**
     * Returns the first name of the first array that is also contained in the
     * second array. The comparison is case sensitive. Returns null if no
     * match is found.
     */
    String getIntersection(String[] anArray1, String[] anArray2) {
        // The outer loop runs over the first array, so its order decides the result: with
        // {"a","b"} and {"b","a"} the answer is "a". Null entries in the first array never match,
        // and a null array throws.
        for ( int i = 0; i < anArray1.length; i++ ) {
            String strToLookFor = anArray1[i];
            for ( int j = 0; j < anArray2.length; j++ ) {
                String matchWith = anArray2[j];
                if ( strToLookFor != null && strToLookFor.equals(matchWith) ) {
                    return strToLookFor;
                }
            }
        }
        return null;
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#getHTMLNote(com.ixnodor.transform.design.ui.conductor.FlowEditor)
     */
    public String getHTMLNote(FlowEditor flowEditor) {
        // The input element is where the link enters (its target), and the output element is where
        // it leaves (its source).
        FlowElement inElm = link.getInputFlowElement();
        FlowElement outElm = link.getOutputFlowElement();
        // An exception link carries its own variable name, so the variable matching below is
        // skipped for it.
        if ( link instanceof ExceptionLink ) {
            ExceptionLink exLink = (ExceptionLink) link;
            String name = exLink.getOutputVariableName();
            String dispText = getDisplayTextForVariable(name, flowEditor);
            return dispText;
        }
        // Prefers a variable produced by the source and consumed by the target. Failing that, a
        // Start source falls back to the target's first input, and a Stop target to the source's
        // first output.
        if ( inElm instanceof AbstractFlowElement && outElm instanceof AbstractFlowElement ) {
            AbstractFlowElement inAbs = (AbstractFlowElement) inElm;
            AbstractFlowElement outAbs = (AbstractFlowElement) outElm;
            String[] outVars = outAbs.getOutputVariableNames(flowEditor.getRootModel());
            String[] inVars = inAbs.getInputVariableNames(flowEditor.getRootModel());
            String foundSuitableVar = getIntersection(inVars, outVars);
            if ( foundSuitableVar != null ) {
                String dispText = getDisplayTextForVariable(foundSuitableVar, flowEditor);
                return dispText;
            } else if ( outElm instanceof StartFlowElement ) {
                if ( inVars.length > 0 ) {
                    foundSuitableVar = inVars[0];
                    String dispText = getDisplayTextForVariable(foundSuitableVar, flowEditor);
                    return dispText;
                }
            } else if ( inElm instanceof StopFlowElement ) {
                if ( outVars.length > 0 ) {
                    foundSuitableVar = outVars[0];
                    String dispText = getDisplayTextForVariable(foundSuitableVar, flowEditor);
                    return dispText;
                }
            }
        }
        // Used when no variable can be chosen, including when either end is not an
        // AbstractFlowElement.
        String noteText = link.getDataType();
        return noteText;
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#getPreferredNote(com.ixnodor.transform.design.ui.conductor.FlowEditor)
     */
    public String getPreferredNote(FlowEditor flowEditor) {
        // Applies the same selection rules as getHTMLNote, but returns plain text and returns null
        // instead of falling back to the data type.
        FlowElement inElm = link.getInputFlowElement();
        FlowElement outElm = link.getOutputFlowElement();
        if ( link instanceof ExceptionLink ) {
            ExceptionLink exLink = (ExceptionLink) link;
            String name = exLink.getOutputVariableName();
            return name;
        }
        if ( inElm instanceof AbstractFlowElement && outElm instanceof AbstractFlowElement ) {
            AbstractFlowElement inAbs = (AbstractFlowElement) inElm;
            AbstractFlowElement outAbs = (AbstractFlowElement) outElm;
            // Unlike getHTMLNote, the variable names here are requested with a null model.
            String[] outVars = outAbs.getOutputVariableNames(null);
            String[] inVars = inAbs.getInputVariableNames(null);
            String foundSuitableVar = getIntersection(inVars, outVars);
            if ( foundSuitableVar != null ) {
                String dispText = getNoteTextForVariable(foundSuitableVar, flowEditor);
                return dispText;
            } else if ( outElm instanceof StartFlowElement ) {
                if ( inVars.length > 0 ) {
                    foundSuitableVar = inVars[0];
                    String dispText = getNoteTextForVariable(foundSuitableVar, flowEditor);
                    return dispText;
                }
            } else if ( inElm instanceof StopFlowElement ) {
                if ( outVars.length > 0 ) {
                    foundSuitableVar = outVars[0];
                    String dispText = getNoteTextForVariable(foundSuitableVar, flowEditor);
                    return dispText;
                }
            }
        }
        // Null means there is nothing to suggest; addPreferredNote and onContextMenu both skip the
        // note in that case.
        return null;
    }

    /**
     * Returns the variable name unchanged, so the preferred note is the bare name.
     */
    private String getNoteTextForVariable(String aVarName, FlowEditor flowEditor) {
        return aVarName;
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#getToolTipText(com.ixnodor.transform.design.ui.conductor.FlowEditor)
     */
    public String getToolTipText(FlowEditor flowEditor) {
        return getHTMLNote(flowEditor);
    }

    /**
     * Builds a small HTML label. If the variable resolves to a MessageFlowField, its detailed type
     * is shown in blue before the name. Otherwise, including when getVariable returns null, the
     * name alone is shown in red.
     */
    String getDisplayTextForVariable(String aVarName, FlowEditor flowEditor) {
        StringBuffer toRet = new StringBuffer();
        toRet.append("<html>");
        ProcessMessageFlowModel model = flowEditor.getRootModel();
        DataField fld = model.getVariable(aVarName);
        if ( fld instanceof MessageFlowField ) {
            MessageFlowField mfFld = (MessageFlowField) fld;
            String type = mfFld.getDetailedFieldType();
            toRet.append("<font color='blue'>" + type + "</font></b>");
            toRet.append(" ");
            toRet.append(aVarName);
        } else {
            toRet.append("<font color='red'>" + aVarName + "</font></b>");
        }
        toRet.append("</html>");
        return toRet.toString();
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#getLinkView()
     */
    public LinkViewBase getLinkView() {
        return linkView;
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#discardView()
     */
    public void discardView() {
        this.linkView = null;
    }

    /**
     * Hit testing works only for LinkViewInfo views, so with no view (before createView or after
     * discardView) this returns false.
     */
    @Override
    public boolean intersects(Rectangle rect) {
        if ( linkView instanceof LinkViewInfo ) {
            return ( (LinkViewInfo) linkView ).intersects(rect);
        }
        return false;
    }

    /**
     * Returns null whenever the current view is absent or is not a LinkViewInfo; the same holds
     * for getEndPoint.
     */
    @Override
    public Point getStartPoint() {
        if ( linkView instanceof LinkViewInfo ) {
            return ( (LinkViewInfo) linkView ).getStartPoint();
        }
        return null;
    }

    @Override
    public Point getEndPoint() {
        if ( linkView instanceof LinkViewInfo ) {
            return ( (LinkViewInfo) linkView ).getEndPoint();
        }
        return null;
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#createView(lt.monarch.graph.GraphView)
     */
    public LinkViewBase createView(GraphView graphView) {
        // Finds the pin views for both ports in the graph's pin registry, since the link view is
        // anchored to those pins.
        Port output = link.getOutputPort();
        Port input = link.getInputPort();
        EdgeType edgeType = link.getEdgeType();
        PinView outputView = (PinView) graphView.pinRegistry.getViewFor(output);
        PinView inputView = (PinView) graphView.pinRegistry.getViewFor(input);
        // DIRECT gives a straight line; any other edge type, including null, gives an elbow route.
        if ( edgeType == EdgeType.DIRECT ) {
            linkView = new CustomDirectLink(outputView, inputView);
        } else {
            linkView = new CustomElbowLink(outputView, inputView);
        }
        // Dot at the output end and arrow at the input end, so the arrow points toward the element
        // the data flows into.
        linkView.setStartConnector(new FlowDotLinkConnector(3));
        linkView.setEndConnector(new ArrowLinkConnector());
        // Must follow the assignment of linkView, because the new note is attached to that view.
        updateLinkNote(getLink().getLinkComment (), graphView);
        return linkView;
    }

    /**
     * Updates the link view comment
     */
    private void updateLinkNote(LinkComment linkComment, GraphView graphView) {
        // Takes the previous note off the layer so that repeated createView calls do not stack
        // duplicate notes.
        if ( linkNote != null ) {
            graphView.topLayer.removeView(linkNote);
            linkNote.getPosition();
        }

        // A note is drawn only when the comment has text and its visible flag is set.
        if ( linkComment != null && linkComment.getComment() != null && linkComment.isLinkVisible()) {
            String comment = linkComment.getComment();
            try {
                // The stored comment is an escaped literal; it is converted to real characters
                // here, and text with invalid escapes is shown as stored.
                comment = EscapedStringLiteral.toJavaString(comment);
            } catch ( IllegalValueException iev ) {
                // keep the comment as it is
            }
            linkNote = new CustomLinkNote(linkView, comment);
            linkNote.setForeground(new Color(128, 128, 128));
            graphView.topLayer.addView(linkNote);

            // Places the note at the offset saved in the model, so it reappears where the user
            // last left it.
            linkNote.setOffsetPosition(new Point(linkComment.getxOffset(),linkComment.getyOffset()));
            // store the note position in the link comment whenever the note changes
            linkNote.addViewListener(new ViewObjectListener() {
				
		@Override
		public void viewInvalidated(ViewObject view, Rectangle dirty) {
			// Repaints, changes and disposal all copy the note's current offset into the
			// LinkComment, so dragging the note is persisted; layout invalidation alone is
			// ignored.
			saveLinkInfo ();
		}
		
		@Override
		public void viewLayoutInvalidated(ViewObject viewObject) {
		}
		
		@Override
		public void viewChanged(ViewObject view) {
			saveLinkInfo ();
		}

		@Override
		public void viewDisposed(ViewObject view) {
			saveLinkInfo ();
		}
	    });
        }
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#makeCopy()
     */
    public LinkUI makeCopy() {
        // Copies the model link first, so the copy does not share the link with this UI.
        return makeCopy(getLink().makeCopy());
    }

    /**
     * Stores the suggested note as the link comment and notifies the editor so the link is
     * redrawn; does nothing when there is no suggestion.
     */
    public void addPreferredNote (final FlowEditor editor) {
        String preferredNote = getPreferredNote(editor);
        if ( preferredNote != null ) {
            link.getLinkComment ().setComment(preferredNote);
            editor.linkChanged(link);
        }
    }
    
    /**
     * The visibility flag is changed only when comment text exists, so a link with no comment is
     * never marked as showing a note.
     */
    @Override
    public void showNotes(FlowEditor editor, boolean show) {
        LinkComment linkComment = link.getLinkComment();
        if (linkComment.getComment() != null) {
            linkComment.setLinkVisible(show);
            editor.linkChanged(link);
        }
    }
    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#makeCopy(com.ixnodor.transform.design.conductor.Link)
     */
    public LinkUI makeCopy(Link newLink) {
        // Only the link is set on the new instance; linkView and linkNote start out null until
        // createView is called on the copy. Any reflection failure is logged, and null is
        // returned.
        try {
            AbstractLinkUI linkUI = (AbstractLinkUI) this.getClass().newInstance();
            linkUI.setLink(newLink);
            return linkUI;
        } catch ( Exception e ) {
            log.error("Error creating component: " + getClass().getName());
            log.debug("Stack Trace ", e);
            return null;
        }
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#onDoubleClicked(com.ixnodor.transform.design.ui.conductor.FlowEditor)
     */
    public void onDoubleClicked(FlowEditor editor) {
        // A double click does the same as the Properties menu entry.
        showProperties(editor);
    }

    /* (non-JavaDoc)
     * @see com.ixnodor.transform.design.ui.conductor.LinkUI#onContextMenu(com.ixnodor.transform.design.ui.conductor.FlowEditor, java.awt.Point)
     */
    public void onContextMenu(final FlowEditor editor, Point pt) {
        // Create a popup menu
        JPopupMenu menu = new JPopupMenu();
        ExtendedAction propertiesAction = new ExtendedAction("Properties", "/images/properties.gif") {
            {
                setHelpId("Link Properties");
            }

            public void actionPerformed(ActionEvent e) {
                showProperties(editor);
            }
        };
        // Computed once, when the menu opens; the Add Default Note action later writes this
        // captured value.
        final String preferredNote = getPreferredNote(editor);
        ExtendedAction addNoteAction = new ExtendedAction("Add Default Note", "/images/addnote.gif") {
            {
                setHelpId("Adding a Note to a Link");
            }

            public void actionPerformed(ActionEvent e) {
                link.getLinkComment ().setComment(preferredNote);
                editor.linkChanged(link);
            }
        };
        // In read-only editors the model-changing items are disabled, but they still appear in the
        // menu.
        addNoteAction.setEnabled(!editor.isReadOnly());

        ExtendedAction directLinkAction = new ExtendedAction("Direct", null, (char) 0) {
            {
                setHelpId("Link Representations");
            }

            public void actionPerformed(ActionEvent e) {
                link.setEdgeType(EdgeType.DIRECT);
                editor.linkChanged(link);
            }
        };
        directLinkAction.setChecked(true);
        JCheckBoxMenuItem directEdgeMenuItem = (JCheckBoxMenuItem) directLinkAction.createMenuItem();
        directEdgeMenuItem.setEnabled(!editor.isReadOnly());
        ExtendedAction elbowAction = new ExtendedAction("Elbow", null, (char) 0) {
            {
                setHelpId("Link Representations");
            }

            public void actionPerformed(ActionEvent e) {
                link.setEdgeType(EdgeType.ELBOW);
                editor.linkChanged(link);
            }
        };
        elbowAction.setChecked(true);
        JCheckBoxMenuItem elbowEdgeMenuItem = (JCheckBoxMenuItem) elbowAction.createMenuItem();
        elbowEdgeMenuItem.setEnabled(!editor.isReadOnly());

        directEdgeMenuItem.setSelected(link.getEdgeType() == EdgeType.DIRECT);
        elbowEdgeMenuItem.setSelected(link.getEdgeType() == EdgeType.ELBOW);

        menu.add(directEdgeMenuItem);
        menu.add(elbowEdgeMenuItem);
        menu.addSeparator();

        // The Add Default Note entry appears only when a suggestion exists.
        if ( preferredNote != null ) {
            menu.add(addNoteAction.createMenuItem());
        }

        ExtendedAction deleteAction = new ExtendedAction("Delete", null, (char) 0) {
            {
                setHelpId("Delete Link");
            }

            public void actionPerformed(ActionEvent e) {
                editor.delete(link);
            }
        };

        menu.addSeparator();

        menu.add(deleteAction.createMenuItem());

        menu.addSeparator();

        menu.add(propertiesAction.createMenuItem());
        SwingUtils.cleanupMenu(menu);
        menu.addSeparator();
        SwingUtils.cleanupMenu(menu);
        // pt is interpreted in the coordinates of the editor's graph panel.
        menu.show(editor.getGraphPanel(), pt.x, pt.y);
    }

    @Override
    public boolean showProperties(final FlowEditor editor) {
        // Null or empty means that only the general panel is shown.
        LinkPanel[] panels = getLinkPanels(editor);
        GeneralLinkPanel generalLinkPanel = new GeneralLinkPanel();
        generalLinkPanel.setHelpId("Link - General Properties");
        // In read-only editors the general panel is also set read-only, so the dialog can be
        // viewed but not used to edit.
        if ( editor.isReadOnly() ) {
            SwingUtils.setReadOnly(generalLinkPanel, true);
        }
        final LinkPropertiesDialog dlg = new LinkPropertiesDialog(AbstractFlowElementUI.getFrame(editor));
        dlg.setHelpId("Link Properties");
        dlg.setTitle("Link Properties");
        dlg.addPanel(generalLinkPanel);
        if ( panels != null && panels.length > 0 ) {
            for ( int i = 0; i < panels.length; i++ ) {
                dlg.addPanel(panels[i]);
            }
        }
        // When subclass panels exist, the first of them is made the active panel.
        if ( panels != null && panels.length > 0 ) {
            dlg.setActivePanel(panels[0]);
        }
        dlg.setLink(this.getLink());
        dlg.setVisible(true);
        if ( dlg.isOK() ) {
            log.debug("Flow element props changed");
            // The editor is notified on a later event-queue turn, after the current event handling
            // finishes.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    editor.linkChanged(link);
                }
            });
            // Returns true only when the dialog was confirmed; cancelling leaves the editor
            // unnotified.
            return true;
        }
        return false;
    }

    /** Returns the LinkPanels associated with this UI, or null if there are none */
    protected LinkPanel[] getLinkPanels(FlowEditor flowEditor) {
        // Default of no extra panels; subclasses override this to add their own.
        return null;
    }

	@Override
	public void restoreLinkInfo (boolean checkPresence) {
		// Copies the stored offset back onto the note, but only when a view and a note exist and
		// the comment has text.
		if ( linkView != null && linkNote != null ) {
			LinkComment linkComment = link.getLinkComment();
			if (linkComment.getComment() != null) {
				linkNote.setOffsetPosition(new Point(linkComment.getxOffset(),linkComment.getyOffset()));				
			}
		}
	}

	@Override
	public void saveLinkInfo () {
		// Inverse of restoreLinkInfo, and called from the note listener; it does nothing until
		// createView has made a note. The coordinates are truncated to int.
		if ( linkView != null && linkNote != null ) {
			Point notePosition = linkNote.getOffsetPosition ();
			LinkComment linkComment = link.getLinkComment();
			linkComment.setxOffset((int)notePosition.getX());
			linkComment.setyOffset((int)notePosition.getY());
		}		
	}
}
