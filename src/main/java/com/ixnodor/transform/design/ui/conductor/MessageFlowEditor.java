package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignElementFindHelper;
import com.ixnodor.transform.design.DesignElementFindProperties;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.FindMessageListenerImpl;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.conductor.AbstractFlowElement;
import com.ixnodor.transform.design.conductor.AbstractLink;
import com.ixnodor.transform.design.conductor.AbstractServiceFlowElement;
import com.ixnodor.transform.design.conductor.AbstractStructuredFlowElement;
import com.ixnodor.transform.design.conductor.BoxedCompositeFlowElement;
import com.ixnodor.transform.design.conductor.CompositeFlowElement;
import com.ixnodor.transform.design.conductor.CreateMessageFlowElement;
import com.ixnodor.transform.design.conductor.CustomFlowElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MapFlowElement;
import com.ixnodor.transform.design.conductor.MappedPort;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowField;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.NoteElement;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.PersistInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.Port;
import com.ixnodor.transform.design.conductor.ProcessInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.QueryInternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.SerializeFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElement;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.conductor.ValidateFlowElement;
import com.ixnodor.transform.design.conductor.VariableScope;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.persistence.QueryManager;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.conductor.monarch.ComponentImageCopier;
import com.ixnodor.transform.design.ui.conductor.monarch.CustomLayouter;
import com.ixnodor.transform.design.ui.conductor.monarch.CustomLinkDragger;
import com.ixnodor.transform.design.ui.conductor.monarch.CustomNodeSelector;
import com.ixnodor.transform.design.ui.conductor.monarch.CustomNoteDragger;
import com.ixnodor.transform.design.ui.conductor.monarch.CustomSelectedNodeEmphasizer;
import com.ixnodor.transform.design.ui.conductor.monarch.DirectedRectangularNode;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.io.NullOutputStream;
import com.ixnodor.transform.swing.CustomToolTip;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JVTabbedDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.imageio.JPEGWriter;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TooManyListenersException;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.GraphViewContainer;
import lt.monarch.graph.plugins.MouseEventDistributor;
import lt.monarch.graph.plugins.NodeBoxSelector;
import lt.monarch.graph.plugins.NodeDragger;
import lt.monarch.graph.plugins.NodeSelectionManager;
import lt.monarch.graph.swing.GraphPanel;
import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.LinkViewFactory;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.NodeViewFactory;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.VisualObjectViewFactory;
import lt.monarch.graph.view.looks.LinkViewBase;
import lt.monarch.graph.view.looks.NodeViewBase;
import lt.monarch.graph.zoom.DefaultZoomFactorChangingStrategy;

/**
 * Editor for viewing and manipulating a ProcessMessageFlowModel.
 */
public class MessageFlowEditor extends JPanel implements DropTargetListener, FlowEditor {

	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.conductor.ui");
	GraphPanel graphPanel;
	/**
	 * Only stored and read back through setDirectLinks and isDirectLinks; no drawing code here
	 * consults it.
	 */
	boolean directEdge = true;
	/**
	 * Created in setModel for the current model; also drives the exception-handler visibility
	 * toggle and repaints through fireFilterChanged.
	 */
	FlowElementFilter filter;
	GraphView graphView;
	/**
	 * Graph plugin that routes mouse events to the per-view handlers registered in
	 * flowElementAdded and linkAdded; it is a field so it exists before setModel adds it to the
	 * view.
	 */
	MouseEventDistributor eventForwarder = new MouseEventDistributor();
	/**
	 * Selection state for this editor's own model only; each nested editor has its own manager, so
	 * hierarchy-wide operations must visit every editor.
	 */
	NodeSelectionManager selectionManager;
	CustomNodeSelector customNodeSelector;
	MessageFlowModelUI modelUI;
	MessageFlowModel model;
	/**
	 * Built in setModel and handed to the link dragger; it needs the model and this editor, so
	 * draggers cannot be created before setModel.
	 */
	MessageFlowLinkDragStrategy linkDragStrategy = null;
	CustomLayouter layouter;
	StructuredFlowElementUI parentFlowElementUI; // If this editor is the
													// subeditor on a composite
													// flow element, this
													// variable will point to
													// the flow element UI.
													// Otherwise null.
	private MessageFlowUI messageFlowUI;
	/**
	 * Supplied by setModel; paste uses it to create the serialization context for clipboard XML.
	 */
	private DesignUIContext cxt;
	private MessageFlowSettings settings;
	/**
	 * When true, the drag, link and box-selection plugins are removed and delete, drop, paste and
	 * add are blocked or disabled.
	 */
	boolean readOnly = false;
	NodeBoxSelector nodeBoxSelector;
	/**
	 * Set from outside; showPropertyPane and find use it without a null check, while
	 * updatePropertyPane skips the update when it is null.
	 */
	GraphBasePanel graphBasePanel;

	/**
	 * Constructor for an editor nested inside a structured activity; the settings constructor
	 * builds the layouter before the parent UI is recorded.
	 */
	public MessageFlowEditor(MessageFlowSettings settings, StructuredFlowElementUI parentFlowElementUI) {

		this(settings);

		this.parentFlowElementUI = parentFlowElementUI;
		setRequestFocusEnabled(true);

	}

	/**
	 * Only stores the settings and builds a layouter; the graph, model and selection manager stay
	 * null until setModel is called.
	 */
	public MessageFlowEditor(MessageFlowSettings settings) {
		this.settings = settings;
		createLayouter(settings);
	}

	public GraphBasePanel getGraphBasePanel() {
		return graphBasePanel;
	}

	public void setGraphBasePanel(GraphBasePanel graphBasePanel) {
		this.graphBasePanel = graphBasePanel;
	}

	/*
	 * Preferences
	 */

	public void setMessageFlowSettings(MessageFlowSettings settings) {
		// Requires setModel to have run, because propagateSettings reads modelUI; the new layouter
		// replaces the old one on the live graph view.
		this.settings = settings;
		createLayouter(settings);
		setLayouter(layouter);
		propagateSettings();
	}

	/**
	 * Pushes the same settings object into the boxed editor of every structured element, which in
	 * turn recurses into its own children.
	 */
	void propagateSettings() {
		Iterator it = modelUI.getFlowUIElements();
		while (it.hasNext()) {
			FlowElementUI ui = (FlowElementUI) it.next();
			if (ui instanceof StructuredFlowElementUI) {
				StructuredFlowElementUI compositeUI = (StructuredFlowElementUI) ui;
				MessageFlowEditor editor = compositeUI.getBoxedEditor();
				editor.setMessageFlowSettings(settings);
			}
		}
	}

	public void fireDesignElementModified() {
		// Then forwards the change to the owning MessageFlowUI, if one was given in setModel; with
		// no MessageFlowUI, the change is not reported.
		cxt.getCurrentElement();
		if (messageFlowUI != null) {
			messageFlowUI.fireDesignElementModified();
		}
	}

	public MessageFlowUI getMessageFlowUI() {
		return messageFlowUI;
	}

	public void delete(Link link) {
		// Removes the link from the model only; unlike most other edits, this does not call
		// fireDesignElementModified.
		model.removeLink(link);
	}

	/**
	 * Creates the layouter from the layout separations of the settings.
	 */
	private void createLayouter(MessageFlowSettings settings) {
		// The layouter is rebuilt from the separations. setMessageFlowSettings hands the new one
		// to the graph view through setLayouter.
		layouter = new CustomLayouter(settings.getLayoutHorizontalSeparation(), settings.getLayoutVerticalSeparation());
	}

	public MessageFlowSettings getSettings() {
		return settings;
	}

	public DesignUIContext getContext() {
		return cxt;
	}

	FlowElementManager getFlowElementManager() {
		// Returns the shared FlowElementManager that creates activities and their UIs by type
		// name.
		return FlowElementManager.getFlowElementManager();
	}

	void setLayouter(CustomLayouter layouter) {
		// Before setModel, graphView is null, so the layouter is only kept; setModel installs it
		// on the new view.
		this.layouter = layouter;
		if (graphView != null)
			graphView.setLayouter(layouter);
	}

	/*
	 * Events
	 */

	private void noteElementAdded(NoteElement elm, NoteElementUI ui) {
		ui.getView();
	}

	private void flowElementAdded(FlowElement elm, FlowElementUI ui) {
		// Asking the UI for its view, then registering a handler on the event forwarder, is what
		// connects hover, click and context-menu behaviour to this node.
		NodeViewBase view = ui.getView();
		eventForwarder.addMouseListener(view, new FlowElementEventHandler(ui, view));
	}

	private void linkAdded(LinkViewBase line, LinkUI linkUI) {
		// If registration throws, the exception is swallowed and the link is still shown, but
		// without hover highlighting or menus.
		try {
			eventForwarder.addMouseListener(line, new LinkEventHandler(linkUI, line));
		} catch (Exception e) {
			// ignored
		}
	}

	public void flowElementChanged(FlowElement elm) {
		// Lets the model react to an edited element first, then marks the enclosing design element
		// as modified.
		model.flowElementChanged(elm);
		fireDesignElementModified();
	}

	public void linkChanged(Link link) {
		model.linkChanged(link);
		fireDesignElementModified();
	}

	public GraphView getGraphView() {
		return graphView;
	}

	public MessageFlowModel getModel() {
		return model;
	}

	public MessageFlowModelUI getModelUI() {
		return modelUI;
	}

	public GraphPanel getGraphPanel() {
		return graphPanel;
	}

	public JPanel getEditorPanel() {
		return this;
	}

	void saveUI() {
		// clean runs before saveNodeInfo, so only elements still present in the model have their
		// layout saved.
		modelUI.clean();
		modelUI.saveNodeInfo();
	}

	void restoreUI() {
		// Puts saved node info back onto the views, then revalidates the graph so the restored
		// positions are laid out again.
		modelUI.restoreNodeInfo();
		graphView.revalidate();
	}

	public void setModel(MessageFlowModel model, MessageFlowUI messageFlowUI, DesignUIContext cxt) {
		// Opens the model at 100 percent zoom.
		setModel(model, messageFlowUI, cxt, 100);
	}

	/**
	 * This method initializes the editor with the specified model.
	 */
	public void setModel(MessageFlowModel model, MessageFlowUI messageFlowUI, DesignUIContext cxt, int zoomfactor) {

		this.model = model;
		this.messageFlowUI = messageFlowUI;
		this.cxt = cxt;
		boolean uiExists = true;
		// The UI model is cached on the model under the "ModelUI" property. Reopening the same
		// model therefore reuses the stored node UIs and positions, and uiExists records whether
		// they should be restored at the end.
		modelUI = (MessageFlowModelUI) model.getProperty("ModelUI");
		if (modelUI == null) {
			modelUI = new MessageFlowModelUI(getFlowElementManager());
			modelUI.setModel(model);
			model.setProperty("ModelUI", modelUI);
			uiExists = false;
		}

		linkDragStrategy = new MessageFlowLinkDragStrategy(model, this);
		graphView = new GraphView();
		// The anonymous subclass fixes the insets, supplies CustomToolTip for tooltips, and paints
		// child components with plain source-over compositing.
		graphPanel = new GraphPanel(graphView) {

			{
				// This strategy is replaced on the panel right after construction, so zooming
				// steps follow the second list of percentages.
				setZoomFactorChangingStrategy(new DefaultZoomFactorChangingStrategy(new int[] { 10, 25, 50, 75, 100, 125, 150, 175, 200, 250, 300,
						350, 400, 500, 600, 700, 800 }));
			}

			public Insets getInsets() {
				return new Insets(6, 6, 2, 2);
			}

			public JToolTip createToolTip() {
				JToolTip tip = new CustomToolTip();
				tip.setComponent(this);
				return tip;
			}

			protected void paintChildren(Graphics g) {
				Graphics2D g2 = (Graphics2D) g;
				Composite old = g2.getComposite();
				// Child components are painted with opaque source-over compositing; the previous
				// composite is restored afterwards so the caller's Graphics state is unchanged.
				g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
				super.paintChildren(g);
				g2.setComposite(old);
			}
		};
		
		
		graphPanel.setBackground(GRAPH_PANEL_BACKGROUND); 
		// These are the zoom steps, in percent, that zoomIn and zoomOut move between through the
		// panel's zoom strategy.
		graphPanel.setZoomFactorChangingStrategy(new DefaultZoomFactorChangingStrategy(new int[] { 10, 25, 40, 50, 60, 80, 100, 112, 125, 150,
				200, 400, 800 }));

		// Registering key sourcs action map for the panel.
		ActionMap map = graphPanel.getActionMap();
		// Action names here are the keys that the WHEN_FOCUSED input map, set up further down,
		// binds keystrokes to; a name missing from either map breaks that shortcut.
		map.put("copy", copyAction);
		map.put("paste", pasteAction);
		map.put("delete", deleteAction);
		map.put("selectall", selectAllAction);
		map.put("up", selectionUpAction);
		map.put("down", selectionDownAction);
		map.put("showpropertiesforselection", showPropertiesForSelectionAction);

		// Filter makes it easy to show and hide elements
		filter = new FlowElementFilter(model);
		graphView.setFilter(filter);
		// The event forwarder must be a plugin of the view, or the handlers registered per node
		// and per link would never receive events.
		graphView.addPlugin(eventForwarder);

		// Select a node.
		selectionManager = new NodeSelectionManager(model);
		graphView.addPlugin(new CustomSelectedNodeEmphasizer(selectionManager));
		// The node selector reports selection changes through the listener set below, which feeds
		// onNodeSelectionChanged.
		customNodeSelector = new CustomNodeSelector(this, selectionManager);
		graphView.addPlugin(customNodeSelector);

		graphView.setLayouter(layouter);
		customNodeSelector.setNodeSelectionChangeListener(new NodeSelectionChangeListener() {

			public void onNodeSelectionChanged() {
				MessageFlowEditor.this.onNodeSelectionChanged();
			}

		});

		// Runs only after graphView, selectionManager and linkDragStrategy exist, since the
		// draggers are built from them; in read-only mode none are added.
		createOrRemoveDraggers(readOnly);

		graphView.setVisualObjectViewFactory(new VisualObjectViewFactory() {
			// Only NoteElement objects get a visual view; for any other object the factory returns
			// null. The note UI is reused from the cache or created on first use.
			public ViewObject createViewFor(Object object) {
				if (object instanceof NoteElement) {
					NoteElement elm = (NoteElement) object;
					elm.getText();
					NoteElementUI ui = modelUI.getNoteElementUI(elm);
					if (ui == null) {
						ui = modelUI.createNoteElementUI(elm);
					}

					ui.setParentEditor(MessageFlowEditor.this);
					ViewObject view = ui.createView(MessageFlowEditor.this);
					noteElementAdded(elm, ui);

					return view;
				} else {
					return null;
				}
			}
		});

		graphView.setNodeViewFactory(new NodeViewFactory() {
			// Every node must be a FlowElement. Its UI is reused from modelUI when present, so
			// positions survive a rebuild, and it is told which editor owns it before its view is
			// made.
			public NodeView createViewFor(Object object) {
				FlowElement elm = (FlowElement) object;
				FlowElementUI ui = modelUI.getFlowElementUI(elm);
				if (ui == null) {
					ui = modelUI.createFlowElementUI(elm);
				}

				ui.setParentEditor(MessageFlowEditor.this);
				NodeView view = ui.createView(MessageFlowEditor.this);
				flowElementAdded(elm, ui);

				return view;
			}
		});
		graphView.setLinkViewFactory(new LinkViewFactory() {

			// The graph hands over the two end ports; the Link itself is looked up from the output
			// port, and its UI is cached in modelUI in the same way as for nodes.
			public LinkView createViewFor(Object outputPortO, Object inputPortO) {
				Port outputPort = (Port) outputPortO;
				Link link = outputPort.getLinkTo((Port) inputPortO);
				LinkUI linkUI = modelUI.getLinkUI(link);
				if (linkUI == null) {
					linkUI = modelUI.createLinkUI(link);
				}

				LinkViewBase linkView = linkUI.createView(graphView);

				linkAdded(linkView, linkUI);

				return linkView;
			}

		});

		graphView.zoom(zoomfactor);
		// Attaching the model makes the graph request views from the three factories above, which
		// in turn register the mouse handlers.
		graphView.setModel(model);

		setLayout(new BorderLayout());

		boolean useScrolling = true;

		// useScrolling is always true, so the panel always sits in a JScrollPane; the zoom-to-fit
		// and wheel-zoom code rely on that scroll pane and viewport.
		if (useScrolling) {
			JScrollPane scroller = new JScrollPane(graphPanel);
			if (parentFlowElementUI != null) {
				scroller.setBorder(new EmptyBorder(0, 0, 0, 0));

			} else {
				scroller.setBorder(new EmptyBorder(0, 0, 0, 0));
			}
			add(BorderLayout.CENTER, scroller);
		} else {
			add(BorderLayout.CENTER, graphPanel);
		}

		try {
			// If the panel already has a drop listener, the exception is ignored and this editor
			// gets no drag-and-drop callbacks.
			graphPanel.addDropTargetListener(this);
		} catch (TooManyListenersException e) {
			// ignore
		}

		// Pressing anywhere in the view container may move keyboard focus to this editor, which
		// the WHEN_FOCUSED bindings below need.
		graphPanel.getGraphViewContainer().addMouseListener(3, new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				switchFocus(e);
			}
		});
		// WHEN_FOCUSED bindings fire only while graphPanel owns the focus, which is why clicks and
		// selections call requestFocus on it.
		InputMap inputMap = graphPanel.getInputMap(JComponent.WHEN_FOCUSED);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, SwingUtils.CTRL_MASK), "copy");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, SwingUtils.CTRL_MASK), "paste");

		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "showpropertiesforselection");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, SwingUtils.CTRL_MASK), "selectall");
		// Must come after the panel is added to the scroll pane, because enableMouseResize looks
		// for a JScrollPane ancestor to attach the wheel listener.
		installMouseListener();

		if (uiExists) {
			// Restores saved layout only for a cached UI model; a fresh one keeps whatever
			// positions its views start with.
			modelUI.restoreNodeInfo();
		}

		// Events received by the view container are re-sent to graphPanel itself, so listeners on
		// the panel such as the tooltip manager see them too.
		MouseEventRedispatcher redispatcher = new MouseEventRedispatcher(graphPanel);
		GraphViewContainer viewContainer = graphPanel.getGraphViewContainer();
		viewContainer.addMouseListener(0, redispatcher);
		viewContainer.addMouseMotionListener(0, redispatcher);

		ToolTipManager.sharedInstance().registerComponent(graphPanel);
	}

	private void addViewObjectDraggers() {
		// Before setModel there is no view, so nothing is added and the dragger fields stay null.
		if (graphView != null) {
			noteDragger = new CustomNoteDragger();
			graphView.addPlugin(noteDragger);
			linkDragger = new CustomLinkDragger(linkDragStrategy);
			// The link dragger gets an input modifier mask of 0.
			linkDragger.setInputModifierMask(0);
			graphView.addPlugin(linkDragger);
			nodeDragger = new CustomNodeDragger(selectionManager);
			graphView.addPlugin(nodeDragger);
			nodeBoxSelector = new NodeBoxSelector(selectionManager);
			graphView.addPlugin(nodeBoxSelector);
		}
	}

	void onNodeSelectionChanged() {
		// Tells the enclosing editors up the nesting chain first, then this editor's own
		// listeners, so listeners on the root editor also hear about selections made in nested
		// editors.
		notifyParentOfNodeSelectionChange(parentFlowElementUI);
		fireNodeSelectionChanged();
	}

	private void fireNodeSelectionChanged() {
		// Listeners are called in registration order; the size is read on every pass, so a
		// listener added during dispatch is called in the same pass.
		for (int i = 0; i < nodeSelectionListeners.size(); i++) {
			NodeSelectionChangeListener nodeSelectionChangeListener = (NodeSelectionChangeListener) nodeSelectionListeners.get(i);
			nodeSelectionChangeListener.onNodeSelectionChanged();
		}
	}

	private void onNodeSelectionChanged(StructuredFlowElementUI parentFlowElementUI) {
		notifyParentOfNodeSelectionChange(parentFlowElementUI);
		fireNodeSelectionChanged();
	}

	private void notifyParentOfNodeSelectionChange(StructuredFlowElementUI parentFlowElementUI) {
		// Does nothing for a root editor. Otherwise it calls onNodeSelectionChanged on the editor
		// that owns the given structured UI, which repeats the step one level higher.
		if (this.parentFlowElementUI != null) {
			MessageFlowEditor parentEditor = (MessageFlowEditor) parentFlowElementUI.getParentEditor();
			parentEditor.onNodeSelectionChanged(this.parentFlowElementUI);
		}
	}

	/**
	 * A helper class which redispatches mouse events to the graph panel.
	 */
	class MouseEventRedispatcher implements MouseListener, MouseMotionListener {
		private GraphPanel graphPanel;

		public MouseEventRedispatcher(GraphPanel graphPanel) {
			this.graphPanel = graphPanel;
		}

		public void mousePressed(MouseEvent e) {
			forwardMouseEvent(e);
		}

		public void mouseReleased(MouseEvent e) {
			forwardMouseEvent(e);
		}

		public void mouseEntered(MouseEvent e) {
			forwardMouseEvent(e);

		}

		public void mouseClicked(MouseEvent e) {
			forwardMouseEvent(e);
		}

		public void mouseExited(MouseEvent e) {
			forwardMouseEvent(e);
		}

		public void mouseMoved(MouseEvent e) {
			forwardMouseEvent(e);
		}

		public void mouseDragged(MouseEvent e) {
			forwardMouseEvent(e);
		}

		private void forwardMouseEvent(MouseEvent e) {
			MouseEvent redirected = changeSource(e);
			graphPanel.dispatchEvent(redirected);
		}

		private MouseEvent changeSource(MouseEvent e) {
			// Id, time, modifiers, point, click count and popup flag are copied. The point is not
			// converted, so it keeps the coordinates it had in the original component.
			return new MouseEvent(graphPanel, // newSource
					e.getID(), e.getWhen(), e.getModifiers(), e.getPoint().x, e.getPoint().y, e.getClickCount(), e.isPopupTrigger());

		}
	}

	public void setReadOnly(boolean readOnly) {
		// Acts only on a real change, so repeated calls with the same flag do no work; the new
		// state is pushed into every boxed editor, which recurses further.
		if (this.readOnly != readOnly) {
			this.readOnly = readOnly;
			createOrRemoveDraggers(readOnly);
			if (modelUI != null) {
				Iterator it = modelUI.getFlowUIElements();
				while (it.hasNext()) {
					FlowElementUI ui = (FlowElementUI) it.next();
					if (ui instanceof StructuredFlowElementUI) {
						StructuredFlowElementUI compositeUI = (StructuredFlowElementUI) ui;
						MessageFlowEditor subEditor = compositeUI.getBoxedEditor();
						subEditor.setReadOnly(readOnly);
					}
				}
			}
		}
	}

	private void createOrRemoveDraggers(boolean readOnly) {
		// true removes the drag, link and box-selection plugins; false creates fresh ones.
		if (readOnly) {
			removeViewObjectDraggers();
		} else {
			addViewObjectDraggers();
		}
	}

	private void removeViewObjectDraggers() {
		// The three dragger fields are set to null after removal, so a later addViewObjectDraggers
		// creates new instances instead of adding stale ones.
		if (graphView != null) {
			if (nodeDragger != null) {
				graphView.removePlugin(nodeDragger);
				nodeDragger = null;
			}
			if (linkDragger != null) {
				graphView.removePlugin(linkDragger);
				linkDragger = null;
			}
			if (noteDragger != null) {
				graphView.removePlugin(noteDragger);
				noteDragger = null;
			}
			if (nodeBoxSelector != null) {
				graphView.removePlugin(nodeBoxSelector);
			}
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void updateDesignerMessage() {
		// Refreshes the designer message on each UI in this editor and recurses into the boxed
		// editor of every structured element.
		Iterator it = modelUI.getFlowUIElements();
		while (it.hasNext()) {
			FlowElementUI ui = (FlowElementUI) it.next();
			ui.updateDesignerMessage();
			if (ui instanceof StructuredFlowElementUI) {
				StructuredFlowElementUI compositeUI = (StructuredFlowElementUI) ui;
				MessageFlowEditor subEditor = compositeUI.getBoxedEditor();
				subEditor.updateDesignerMessage();
			}
		}
	}

	public void focusComponent() {
		graphPanel.requestFocus();
	}

	public static final Color GRAPH_PANEL_BACKGROUND = new Color(255, 255, 255);

	/**
	 * Raw list of NodeSelectionChangeListener objects notified by fireNodeSelectionChanged;
	 * listeners are never removed here.
	 */
	List nodeSelectionListeners = new ArrayList();

	public void addNodeSelectionChangeListener(NodeSelectionChangeListener nodeSelectionListener) {
		nodeSelectionListeners.add(nodeSelectionListener);
	}

	public void acquireFocus() {
		graphPanel.requestFocus();
	}

	/**
	 * Node dragger that also marks the document modified on every drag event while any node is
	 * selected, so a single drag reports many modifications.
	 */
	class CustomNodeDragger extends NodeDragger {

		private NodeSelectionManager nodeSelectionManager;

		public CustomNodeDragger(NodeSelectionManager nodeSelectionManager) {
			super(nodeSelectionManager);
			this.nodeSelectionManager = nodeSelectionManager;
		}

		public void mouseDragged(MouseEvent mouseEvent) {
			super.mouseDragged(mouseEvent);
			if (nodeSelectionManager.isAnyNodeSelected()) {
				fireDesignElementModified();
			}
		}

	}

	/*
	 * Viewers
	 */

	/**
	 * Plugin used to move the nodes in the flow panel.
	 */
	CustomNodeDragger nodeDragger;

	/**
	 * Plugin used to move the links in the flow panel.
	 */
	CustomLinkDragger linkDragger;

	/**
	 * Plugin used to move the NoteElements in the flow panel.
	 */
	CustomNoteDragger noteDragger;

	/*
	 * Mouse and keyboard
	 */

	private class LinkEventHandler extends MouseAdapter {
		Stroke originalStroke;
		Color originalColor;

		private final LinkUI ui;

		private final LinkViewBase linkView;

		public LinkEventHandler(LinkUI ui, LinkViewBase view) {
			this.ui = ui;
			this.linkView = view;
		}

		public void mouseClicked(MouseEvent e) {
			if (SwingUtils.isPopupTrigger(e)) {
				if (e.getClickCount() == 1) {
					ui.onContextMenu(MessageFlowEditor.this, e.getPoint());
				}
				return;
			}
			if (e.getClickCount() == 2) {

				ui.onDoubleClicked(MessageFlowEditor.this);
				return;
			}
		}

		public void mouseEntered(MouseEvent e) {
			String tooltip = ui.getToolTipText(MessageFlowEditor.this);
			setRootToolTipText(tooltip, e.getPoint());
			// The stroke is saved on enter so that exit can put it back; exit relies on enter
			// having run first.
			originalStroke = linkView.getStroke();
			linkView.setStroke(new BasicStroke(3.0f));
			linkView.invalidate();
		}

		public void mouseExited(MouseEvent e) {
			setRootToolTipText(null, e.getPoint());
			linkView.setStroke(originalStroke);
			linkView.invalidate();
		}

	}

	/**
	 * Per-node mouse handler for context menus, clicks, double clicks and a hover background
	 * colour.
	 */
	private class FlowElementEventHandler extends MouseAdapter {
		Color oldBackground;
		private final FlowElementUI ui;

		private final NodeViewBase nodeView;

		public FlowElementEventHandler(FlowElementUI ui, NodeViewBase nodeView) {
			this.ui = ui;
			this.nodeView = nodeView;
		}

		public void mousePressed(MouseEvent e) {
			if (SwingUtils.isPopupTrigger(e)) {
				if (e.getClickCount() == 1) {
					// Consuming the popup press makes the editor-level mousePressed handler return
					// early, so the press is not treated as a background press.
					e.consume();
				}
				return;
			}
		}

		public void mouseClicked(MouseEvent e) {
			if (SwingUtils.isPopupTrigger(e)) {
				if (e.getClickCount() == 1) {
					ui.onContextMenu(MessageFlowEditor.this, e.getPoint());
					e.consume();
				}
				return;
			}

			// A double click arrives as two events: the first, with click count 1, calls
			// onMouseClicked, and the second, with count 2, calls onDoubleClicked. A
			// double-clicked node therefore gets both callbacks.
			if (e.getClickCount() == 1) {
				ui.onMouseClicked(MessageFlowEditor.this, e.getPoint());
			}

			if (e.getClickCount() == 2) {

				ui.onDoubleClicked(MessageFlowEditor.this);
				return;
			}
		}

		public void mouseEntered(MouseEvent e) {
			String tooltip = ui.getToolTipText();
			setRootToolTipText(tooltip, e.getPoint());
			// The current background is saved before the mouse-over colour is applied; mouseExited
			// restores it.
			oldBackground = nodeView.getBackground();
			nodeView.setBackground(DirectedRectangularNode.mouseOverColor);
			nodeView.invalidate();
		}

		public void mouseExited(MouseEvent e) {

			setRootToolTipText(null, e.getPoint());
			nodeView.setBackground(oldBackground);
			nodeView.invalidate();
		}
	}

	void installMouseListener() {
		// The context-menu key opens the menu at 10 pixels in from the top-left corner of the
		// selected element, or at (10,10) when nothing is selected. Example: an element whose
		// bounds start at (120,40) gets its menu at (130,50).
		graphView.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
					FlowElement element = getSelectedFlowElement();
					Point pt = null;
					if (element != null) {
						FlowElementUI elementUI = modelUI.getFlowElementUI(element, true);
						Rectangle bounds = elementUI.getBounds();
						pt = new Point(bounds.x + 10, bounds.y + 10);
					} else {
						pt = new Point(10, 10);
					}
					onContextMenu(pt);
				}
			}

			public void keyTyped(KeyEvent e) {
			}
		});
		// Registered at index 0 and handles only clicks on empty background: it returns if the
		// event was consumed or if any view lies under the pointer, so node and link handlers take
		// precedence.
		graphView.addMouseListener(0, new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				if (e.isConsumed()) {
					return;
				}
				ViewObject view = getGraphView().getViewAt(e.getPoint());
				if (view != null) {
					return;
				}
				if (SwingUtils.isPopupTrigger(e)) {
					if (e.getClickCount() == 1) {
						onContextMenu(e.getPoint());
						e.consume();
					}
					return;
				}
				if (e.getClickCount() == 2) {
					onDoubleClicked();
					return;
				}
			}

			public void mousePressed(MouseEvent e) {
				if (e.isConsumed()) {
					return;
				}
				switchFocus(e);
				if (SwingUtils.isPopupTrigger(e)) {
					if (e.getClickCount() == 1) {
						e.consume();
					}
					return;
				}

			}

		});
		enableMouseResize();

	}

	/**
	 * Enable ctrl + mouse wheel resizing.
	 */
	void enableMouseResize() {
		JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, graphPanel);
		if (scroller != null) {
			scroller.addMouseWheelListener(new MouseWheelListener() {
				public void mouseWheelMoved(MouseWheelEvent e) {
					if (e.isControlDown()) {
						int increment;
						if (e.getWheelRotation() > 0) {
							increment = SwingUtils.WHEEL_DOWN_FONT_INCREMENT;
						} else {
							increment = SwingUtils.WHEEL_UP_FONT_INCREMENT;
						}
						if (increment > 0) {
							zoomIn();
						} else {
							zoomOut();
						}
						e.consume();
					}
				}
			});
		}

	}

	/**
	 * True only when the point falls on a structured element and inside that element's inner
	 * editor area; a point on the element's own frame outside the inner editor gives false.
	 */
	public boolean isPointInSubGraph(Point point) {
		FlowElementUI ui = getFlowElementUIAt(point);
		if (ui instanceof StructuredFlowElementUI) {
			StructuredFlowElementUI compositeUI = (StructuredFlowElementUI) ui;
			Rectangle bounds = compositeUI.getBoxedEditorBounds();
			if (bounds.contains(point)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If the click is on this editor and the point in this editor doesn't
	 * contain a subgraph, gain focus.
	 */
	private void switchFocus(MouseEvent e) {
		// Does nothing if the panel already has focus, or if the click lands inside a nested
		// editor, which then takes focus itself.
		if (graphPanel.hasFocus()) {
			return;
		}
		Point point = e.getPoint();
		if (isPointInSubGraph(point)) {
			return;
		}

		graphPanel.requestFocus();
	}

	/*
	 * Editor interfaces
	 */

	public ProcessMessageFlowModel getRootModel() {
		// Climbs through parent UIs until it reaches the root editor, whose model must be a
		// ProcessMessageFlowModel for the cast to succeed.
		if (parentFlowElementUI != null) {
			return parentFlowElementUI.getRootModel();
		} else {
			return (ProcessMessageFlowModel) getModel();
		}
	}

	public boolean showProcessProperties() {
		// Edits the root process model, even when called from a nested editor.
		ProcessMessageFlowModel model = getRootModel();
		// Transaction
		TransactionPanel transactionPanel = new TransactionPanel();
		transactionPanel.setProcessModel(model);

		MessageFlowPortsPanel messageFlowPortsPanel = new MessageFlowPortsPanel(readOnly);
		messageFlowPortsPanel.setMessageFlowPorts(model.getMessageFlowPorts());

		MessageFlowReferencesPanel messageFlowReferencesPanel = new MessageFlowReferencesPanel(readOnly);
		messageFlowReferencesPanel.setMessageFlowReferences(model.getMessageFlowReferences());
		// The references panel is scoped to the Cartridge that encloses the model's parent.
		messageFlowReferencesPanel.setProjectScope((ProjectScope) model.getParent().getAncestorElement(Cartridge.class));

		JVTabbedDialog dlg = new JVTabbedDialog(getGraphPanel(), "Message Flow Properties", true);
		dlg.addPanel(transactionPanel);
		dlg.addPanel(messageFlowPortsPanel);
		dlg.addPanel(messageFlowReferencesPanel);
		dlg.setHelpId("Message Flow Properties");
		// Only the transaction panel is switched to read-only here; the other two panels get the
		// flag through their constructors.
		if (readOnly) {
			SwingUtils.setReadOnly(transactionPanel, true);
		}
		dlg.setSize(500, 400);
		dlg.setLocationRelativeTo(dlg.getParent());
		// Only a confirmed dialog marks the design as modified and returns true; cancelling
		// returns false and reports nothing.
		if (dlg.showDialog()) {
			fireDesignElementModified();
			return true;
		}
		return false;
	}

	public void onContextMenu(final Point pt) {
		// The property pane is refreshed first so it matches the root model before the menu
		// appears.
		updatePropertyPane();
		JPopupMenu menu = new JPopupMenu();

		FlowElementManager manager = FlowElementManager.getFlowElementManager();
		FlowElementManager.Category[] categories = ComponentDragBar.getCategories(manager);

		JMenu addMenu = new JMenu("Add Activity");
		addMenu.setIcon(EmptyIcon.DEFAULT);
		// Builds an Add Activity submenu for each category, with its entries sorted and entries
		// that should not be displayed skipped; each entry adds its activity type at the clicked
		// point.
		for (int i = 0; i < categories.length; i++) {
			FlowElementManager.Category category = categories[i];
			JMenu categoryMenu = new JMenu(category.getName());
			addMenu.add(categoryMenu);
			FlowElementInfo[] flowElmInfos = category.getFlowElementInfoList();
			ComponentDragBar.sort(flowElmInfos);
			for (int j = 0; j < flowElmInfos.length; j++) {
				FlowElementInfo flowElmInfo = flowElmInfos[j];

				if (!flowElmInfo.shouldDisplay()) {
					continue;
				}
				// Local action class capturing the activity type and the click point, so choosing
				// a menu item adds that activity where the menu was opened.
				class AddFlowElementAction extends ExtendedAction {
					String activityName;
					private Point pt;
					private String activityType;

					public AddFlowElementAction(String activityType, String activityName, Icon image, Point pt) {
						super(activityName, image, '\0');
						this.activityName = activityName;
						this.activityType = activityType;
						setHelpId(activityName + " Activity");
						this.pt = pt;
					}

					public AddFlowElementAction(FlowElementInfo flowElmInfo, Point pt) {
						this(flowElmInfo.getType(), flowElmInfo.getDisplayName(), flowElmInfo.getIcon(), pt);
					}

					public void actionPerformed(ActionEvent event) {
						onAddFlowElement(activityType, pt);
					}
				}
				AddFlowElementAction addAction = new AddFlowElementAction(flowElmInfo, pt);
				categoryMenu.add(addAction.createMenuItem());
			}
		}

		JMenu wrapMenu = new JMenu("Wrap Selection In");
		wrapMenu.setIcon(EmptyIcon.DEFAULT);
		// The names "Sequence" and "Loop" are passed on as container types to structureSelection.
		wrapMenu.add(new WrapInStructuredAction(this, "Sequence").createMenuItem());
		wrapMenu.add(new WrapInStructuredAction(this, "Loop").createMenuItem());

		Iterator nodesIt = selectionManager.getSelectedNodes();
		List nodes = toList(nodesIt);

		ExtendedAction unwrapAction = null;
		// Unwrap is offered only when exactly one node is selected and it is a structured
		// activity.
		if (nodes.size() == 1 && nodes.get(0) instanceof AbstractStructuredFlowElement) {
			unwrapAction = new UnWrapStructureAction(this, (AbstractStructuredFlowElement) nodes.get(0));
		}

		ExtendedAction propertiesAction = new ExtendedAction("Properties", "/images/properties.gif") {
			{
				// Inside a nested editor, Properties opens the enclosing structured activity's
				// properties in its parent editor; at the top level it opens the process
				// properties dialog.
				if (parentFlowElementUI != null) {
					setHelpId("Activity Properties");
				} else {
					setHelpId("Message Flow Properties");
				}
			}

			public void actionPerformed(ActionEvent e) {
				if (parentFlowElementUI != null) {
					parentFlowElementUI.showProperties(parentFlowElementUI.getParentEditor());
				} else {
					showProcessProperties();
				}
			}
		};

		ExtendedAction pasteAtAction = new ExtendedAction("Paste", "/images/paste.gif") {

			{
				setDescription("Paste nodes from clipboard");
				setAccelerator("ctrl V");
				setHelpId("Copying and Pasting Activities");
			}

			public void actionPerformed(ActionEvent e) {
				// Pastes with the clicked point as the top-left corner of the pasted selection.
				paste(pt);
			}
		};

		// Set read only status.
		deleteAction.setEnabled(!readOnly);
		pasteAtAction.setEnabled(!readOnly);
		layoutAction.setEnabled(!readOnly);

		addMenu.setEnabled(!readOnly);
		wrapMenu.setEnabled(!readOnly);

		boolean hasSelection = (nodes.size() > 0);
		copyAction.setEnabled(true);
		if (!hasSelection) {

			copyAction.setEnabled(false);
			deleteAction.setEnabled(false);
		}

		menu.add(addMenu);
		menu.addSeparator();
		menu.add(layoutAction.createMenuItem());

		menu.addSeparator();
		menu.add(copyAction.createMenuItem());
		menu.add(pasteAtAction.createMenuItem());
		menu.addSeparator();
		menu.add(selectAllAction.createMenuItem());
		menu.addSeparator();
		menu.add(deleteAction.createMenuItem());
		menu.addSeparator();
		if (unwrapAction != null) {
			menu.add(unwrapAction);
		}
		menu.add(propertiesAction.createMenuItem()); 

		if (parentFlowElementUI != null) {
			ExtendedAction autoSizeAction = new ExtendedAction("Size to Fit", EmptyIcon.DEFAULT, '\0') {
				{
					setHelpId("Size To Fit Structured Activities");
				}

				public void actionPerformed(ActionEvent e) {
					parentFlowElementUI.onEditorSizeChanged();
				}
			};
			menu.add(autoSizeAction.createMenuItem());
		}
		// The point is in graphPanel coordinates, which is where the menu is shown.
		menu.show(getGraphPanel(), pt.x, pt.y);
	}

	public void onDoubleClicked() {
		return;
	}

	/*
	 * FlowEditor interfaces
	 */

	public boolean selectFlowElement(FlowElement elm) {
		// Clears selection in the whole editor tree, through the root editor, before selecting.
		unselectAll();

		FlowElementUI ui = modelUI.getFlowElementUI(elm, true);
		if (ui != null) {
			// The UI found may belong to a nested editor, so that UI's own parent editor does the
			// selecting before the view is scrolled to it through every enclosing editor.
			MessageFlowEditor parentEditor = (MessageFlowEditor) ui.getParentEditor();
			boolean selected = parentEditor.selectElementImpl(elm);
			scrollToView(ui, null);
			return selected;
		}
		return false;
	}

	public FlowElement getSelectedFlowElement() {

		// Check if a node in this editor is selected. If not, ask for the
		// subeditors to check
		Iterator nodes = selectionManager.getSelectedNodes();
		// Returns the first selected node of this editor, if any; otherwise it searches the boxed
		// editors depth-first in modelUI's iteration order. Returns null if nothing is selected
		// anywhere below.
		if (nodes.hasNext()) {
			FlowElement selNode = (FlowElement) nodes.next();
			return selNode;
		} else {
			// check the subeditors
			Iterator it = modelUI.getFlowUIElements();
			while (it.hasNext()) {
				FlowElementUI ui = (FlowElementUI) it.next();
				if (ui instanceof StructuredFlowElementUI) {
					StructuredFlowElementUI compositeUI = (StructuredFlowElementUI) ui;
					MessageFlowEditor subEditor = compositeUI.getBoxedEditor();
					FlowElement elm = subEditor.getSelectedFlowElement();
					if (elm != null) {
						return elm;
					}
				}
			}
		}

		return null;
	}

	public FlowElementUI getSelectedFlowElementUI() {

		// Check if a node in this editor is selected. If not, ask for the
		// subeditors to check
		Iterator nodes = selectionManager.getSelectedNodes();
		// Same search as getSelectedFlowElement, but returns the UI of the first selected element
		// found.
		if (nodes.hasNext()) {
			FlowElement selNode = (FlowElement) nodes.next();
			return modelUI.getFlowElementUI(selNode);
		} else {
			// check the subeditors
			Iterator it = modelUI.getFlowUIElements();
			while (it.hasNext()) {
				FlowElementUI ui = (FlowElementUI) it.next();
				if (ui instanceof StructuredFlowElementUI) {
					StructuredFlowElementUI compositeUI = (StructuredFlowElementUI) ui;
					MessageFlowEditor subEditor = compositeUI.getBoxedEditor();
					FlowElementUI elm = subEditor.getSelectedFlowElementUI();
					if (elm != null) {
						return elm;
					}
				}
			}
		}

		return null;
	}

	/**
	 * If the flow element UI is inside a composite, scroll into its parent
	 * first. The bounds is the visible bounds passed by the subEditor.
	 */
	private void scrollToView(FlowElementUI ui, Rectangle bounds) {
		// Worked example: an element at (20,30) inside a structured activity whose UI sits at
		// (200,100). The nested editor first scrolls to (20,30); the rectangle is then shifted to
		// (220,130) and the parent editor scrolls to it, and so on up to the root.
		MessageFlowEditor parentEditor = (MessageFlowEditor) ui.getParentEditor();

		if (bounds == null) {
			bounds = ui.getBounds();
		} else {
			// modify visibility bounds by translation value
			Rectangle top = ui.getBounds();
			bounds.translate(top.x, top.y);
		}

		parentEditor.scrollToViewImpl(bounds);
		if (parentEditor.parentFlowElementUI != null) {
			scrollToView(parentEditor.parentFlowElementUI, bounds);
		}
	}

	public StructuredFlowElementUI getParentFlowElementUI() {
		return parentFlowElementUI;
	}

	private void scrollToViewImpl(Rectangle bounds) {
		graphPanel.scrollRectToVisible(bounds);
	}

	public boolean selectLink(Link link) {
		// Always returns false; links are not selected through this method.
		return false;
	}

	public void selectAll() {
		// Selects only the top-level elements of this editor's own model, not those inside nested
		// editors.
		unselectAll(); // unselect everything in the node hierarchy
		Iterator nodes = model.getFlowElementList().iterator();
		selectionManager.selectNodes(nodes);
		fireNodeSelectionChanged();
	}

	/**
	 * Unselect everything in the hierarchy
	 */
	public void unselectAll() {
		// Clearing starts at the root editor so that no nested editor keeps a stale selection.
		MessageFlowEditor rootEditor = getRootEditor();
		rootEditor.unselectAllExcept(null);
	}

	public boolean hasSelection() {
		// Before setModel there is no selection manager, so the result is false.
		if (selectionManager != null) {
			return selectionManager.isAnyNodeSelected();
		} else {
			return false;
		}
	}

	void showProperties() {

	}

	public void unselectAllOtherEditorNodes() {

		MessageFlowEditor rootEditor = getRootEditor();
		// This editor's selection is kept while every other editor in the tree is cleared; the
		// change is then reported.
		rootEditor.unselectAllExcept(this);
		onSelectionChanged();
	}

	private void onSelectionChanged() {
		// Deferred to a later event-queue pass. The enclosing DesignElementUI is told which
		// element the root editor's selection search finds.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DesignElementUI designElementUI = (DesignElementUI) SwingUtils.getAncestorOfClassInclusive(DesignElementUI.class,
						MessageFlowEditor.this);
				MessageFlowEditor rootEditor = getRootEditor();
				designElementUI.fireLocationChanged(rootEditor.getSelectedFlowElement());
			}
		});
	}

	public void unselectAllExcept(MessageFlowEditor editor) {
		// Passing null clears every editor in the subtree; passing an editor spares only that one.
		if (this != editor) {
			selectionManager.unselectAll();
		}
		Iterator it = modelUI.getFlowUIElements();
		while (it.hasNext()) {
			FlowElementUI ui = (FlowElementUI) it.next();
			if (ui instanceof StructuredFlowElementUI) {
				StructuredFlowElementUI compositeUI = (StructuredFlowElementUI) ui;
				MessageFlowEditor subEditor = compositeUI.getBoxedEditor();
				subEditor.unselectAllExcept(editor);
			}
		}
	}

	public void deleteSelectionInActiveEditor() {
		// Deletes in whichever editor holds keyboard focus, which may be a nested one, rather than
		// in this editor.
		MessageFlowEditor focusedEditor = getActiveMessageFlowEditor();
		if (focusedEditor != null) {
			focusedEditor.deleteSelection();
			fireDesignElementModified();
		}
	}

	private MessageFlowEditor getActiveMessageFlowEditor() {
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
		Component focusOwner = frame.getFocusOwner();
		if (focusOwner != null) {
			// The nearest MessageFlowEditor ancestor of the focus owner is returned, which is the
			// innermost editor containing the focused component.
			MessageFlowEditor focusedEditor = (MessageFlowEditor) SwingUtilities.getAncestorOfClass(MessageFlowEditor.class, focusOwner);
			return focusedEditor;
		}
		return null;
	}

	public void showPropertiesForSelection() {
		Iterator nodes = selectionManager.getSelectedNodes();
		List selectedNodes = toList(nodes);
		// With no selection the process properties dialog opens. With exactly one selected element
		// its properties open, wrapped in an undo edit that captures state before the dialog and
		// records changes after it. With two or more selected, nothing happens.
		if (selectedNodes.size() == 0) {
			showProcessProperties();
		} else if (selectedNodes.size() == 1) {
			FlowElement elm = (FlowElement) selectedNodes.get(0);
			FlowElementUI ui = modelUI.getFlowElementUI(elm);
			if (ui != null) {
				FlowElementUndoEdit flowElementUndoEdit = new FlowElementUndoEdit(getRootModel(), elm, ui);
				ui.showProperties(this);
				flowElementUndoEdit.changed();
				messageFlowUI.addEdit(flowElementUndoEdit);
			}
		}
	}

	public void selectionUp() {
		ProcessMessageFlowModel model = getRootModel();
		List allElements = model.getAllFlowElementListInOrder();
		Iterator nodes = selectionManager.getSelectedNodes();
		List selectedNodes = toList(nodes);
		// Order comes from the whole root model, while the current selection comes from this
		// editor only. Example: with order [A,B,C], no selection picks C, and A selected wraps
		// round to C.
		FlowElement toSel = (FlowElement) (allElements.size() > 0 ? allElements.get(allElements.size() - 1) : null);
		if (selectedNodes.size() > 0) {
			FlowElement lastSel = (FlowElement) selectedNodes.get(selectedNodes.size() - 1);
			int index = allElements.indexOf(lastSel);
			if (index == 0) {
				index = allElements.size() - 1;
			} else {
				index--;
			}
			toSel = (FlowElement) allElements.get(index);
		}

		if (toSel != null) {
			MessageFlowEditor rootEditor = getRootEditor();
			rootEditor.selectFlowElement(toSel);
		}
	}

	public void selectionDown() {
		ProcessMessageFlowModel model = getRootModel();
		List allElements = model.getAllFlowElementListInOrder();
		Iterator nodes = selectionManager.getSelectedNodes();
		List selectedNodes = toList(nodes);
		// Example: with order [A,B,C], no selection picks A, and C selected reaches index 3, which
		// equals the size, so it wraps to A.
		FlowElement toSel = (FlowElement) (allElements.size() > 0 ? allElements.get(0) : null);
		if (selectedNodes.size() > 0) {
			FlowElement lastSel = (FlowElement) selectedNodes.get(selectedNodes.size() - 1);
			int index = allElements.indexOf(lastSel);
			index++;
			if (index == allElements.size()) {
				index = 0;
			}
			toSel = (FlowElement) allElements.get(index);
		}

		if (toSel != null) {
			MessageFlowEditor rootEditor = getRootEditor();
			rootEditor.selectFlowElement(toSel);
		}
	}

	public void deleteSelection() {
		if (readOnly) {
			return;
		}

		Iterator nodes = selectionManager.getSelectedNodes();
		List selectedNodes = toList(nodes);
		if (selectedNodes.size() > 0) {
			// Each selected node's toString value is added on its own indented line of the
			// confirmation text.
			StringBuffer names = new StringBuffer();
			for (int i = 0; i < selectedNodes.size(); i++) {
				Object node = selectedNodes.get(i);
				names.append("\n   ").append(node);
			}
			String delMessage;
			if (selectedNodes.size() == 1) {
				delMessage = "Do you want to delete the selected activity?\n" + "The following activity will be deleted:";
			} else {
				delMessage = "Do you want to delete the selected activities?\n" + "The following activities will be deleted:";
			}
			// Only the Yes answer proceeds. No or closing the dialog leaves the model
			// untouched. Node names come from toString.
			if (JOptionPane.showConfirmDialog(this, delMessage + names, "Delete Selection?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}

			// After deletion, clean removes UIs of deleted elements, then the design is marked
			// modified and selection listeners are notified.
			delete(selectedNodes);
			modelUI.clean();
			fireDesignElementModified();
			onNodeSelectionChanged();
		} // End if( selectedNodes.size() > 0 )

	}

	public void delete(FlowElement elm) {
		// Unlike delete(List), this variant also marks the design as modified.
		delete(toList(elm));
		fireDesignElementModified();
	}

	public void delete(List nodes) {
		// Deletes each element from the model only; callers are responsible for cleaning the UI
		// and reporting the change.
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			model.deleteFlowElement((FlowElement) it.next());
		}
	}

	/**
	 * Unboxes all the elements in the current selection. The unboxed flownodes
	 * are retained in the main model, and are selected.
	 * 
	 * @return list of FlowElements that had previously been inside composites.
	 */
	public List unboxSelection() {
		Iterator nodes = selectionManager.getSelectedNodes();
		return unbox(toList(nodes));
	}

	/**
	 * Unboxes the element, retaining it as a subnode of the main model.
	 * 
	 * @return list of FlowElements that had previously been inside composites.
	 */
	public List unbox(FlowElement elm) {
		return unbox(toList(elm));
	}

	public List unbox(List nodes) {
		ArrayList newNodes = new ArrayList();
		Iterator it = nodes.iterator();
		while (it.hasNext()) {
			FlowElement elm = (FlowElement) it.next();
			// Elements that are not CompositeFlowElements are skipped and contribute nothing to
			// the returned list.
			if (elm instanceof CompositeFlowElement) {
				CompositeFlowElement flowElm = (CompositeFlowElement) elm;
				CompositeFlowElementUI flowElmUI = (CompositeFlowElementUI) modelUI.getFlowElementUI(flowElm);
				MessageFlowModelUI toUnBoxModelUI = flowElmUI.getModelUI();

				if (elm instanceof BoxedCompositeFlowElement) {
					// A boxed composite is unboxed with its inner graph centred in the box.
					// Example: box bounds (100,50,200,120) and inner bounds 80 wide and 40 high
					// move the box corner by (60,40) to (160,90), and the inner model is
					// translated by (160,90).
					Rectangle boxedBounds = new Rectangle(flowElmUI.getBounds());
					Rectangle modelBounds = toUnBoxModelUI.getBounds();
					log.debug("Calculating unbox position - boxedBounds" + boxedBounds + " modelBounds " + modelBounds);
					boxedBounds.translate((int) (boxedBounds.getWidth() - modelBounds.getWidth()) / 2, (int) (boxedBounds.getHeight() - modelBounds
							.getHeight()) / 2);
					toUnBoxModelUI.discardViews();
					toUnBoxModelUI.translate(boxedBounds.x, boxedBounds.y);
				} else {
					// Unwrap
					toUnBoxModelUI.discardViews();
					// A wrapped composite's inner graph is moved so that its centre matches the
					// composite's centre. Example: a composite at (100,50,200,120) has centre
					// (200,110); inner bounds (10,10,80,40) have centre (50,30), so the
					// translation is (150,80).
					Rectangle boxedBounds = new Rectangle(flowElmUI.getBounds());
					Rectangle modelBounds = toUnBoxModelUI.getBounds();
					log.debug("Calculating unwrap position - boxedBounds " + boxedBounds + " modelBounds " + modelBounds);
					Point boxCenter = new Point(boxedBounds.x + (int) boxedBounds.getWidth() / 2, boxedBounds.y + (int) boxedBounds.getHeight() / 2);
					Point modelCenter = new Point(modelBounds.x + (int) modelBounds.getWidth() / 2, modelBounds.y + (int) modelBounds.getHeight() / 2);
					toUnBoxModelUI.translate(boxCenter.x - modelCenter.x, boxCenter.y - modelCenter.y);
				}

				newNodes.addAll(toUnBoxModelUI.getModel().getFlowElementList());
				// The inner elements and their UIs are moved into this editor's model UI.
				modelUI.addAll(toUnBoxModelUI);
				fireDesignElementModified();

				List links = flowElm.getLinks();
				ArrayList linksToAdd = new ArrayList();
				// Each link of the composite is copied, and the side that touched the composite's
				// mapped port is re-pointed to the original inner port. The copies are made before
				// the composite is deleted below.
				for (int i = 0; i < links.size(); i++) {
					Link link = (Link) links.get(i);
					Link newLink = link.makeCopy();
					Port inputPort = link.getInputPort();
					Port outputPort = link.getOutputPort();
					if (inputPort.getFlowElement() == flowElm) {
						MappedPort mappedPort = (MappedPort) inputPort;
						Port originalPort = mappedPort.getOriginalPort();
						newLink.setInputPort(originalPort);
						newLink.setOutputPort(outputPort);
					}

					if (outputPort.getFlowElement() == flowElm) {
						MappedPort mappedPort = (MappedPort) outputPort;
						Port originalPort = mappedPort.getOriginalPort();
						newLink.setInputPort(inputPort);
						newLink.setOutputPort(originalPort);
					}
					linksToAdd.add(newLink);
				}

				// delete the composite flow element from the main model
				model.deleteFlowElement(flowElm);

				// add the other links back to the main model.
				for (Iterator nit = linksToAdd.iterator(); nit.hasNext();) {
					Link link = (Link) nit.next();
					model.addLink(link);
				}
			}
		}
		modelUI.clean();
		// The unboxed elements become the new selection.
		selectionManager.selectNodes(newNodes.iterator());
		fireNodeSelectionChanged();
		return newNodes;
	}

	public FlowElement wrapBox(FlowElement elm) {
		// Turns a boxed composite into a wrapped one: unbox, save the layout, then wrap the freed
		// elements.
		List unboxedNodes = unbox(elm);
		saveUI();
		return wrap(unboxedNodes);
	}

	public FlowElement boxWrap(FlowElement elm) {
		// Turns a composite into a boxed one in the same way: unbox, save the layout, then box the
		// freed elements.
		List unboxedNodes = unbox(elm);
		saveUI();
		return box(unboxedNodes);
	}

	void addSelectionToRepository() {
		modelUI.saveNodeInfo();
		Iterator nodes = selectionManager.getSelectedNodes();
		List selNodes = toList(nodes);

		// Works only when exactly one element is selected. It is registered under "User" plus a
		// random number from 0 to 999, for example "User42".
		if (selNodes.size() == 1) {
			FlowElement elm = (FlowElement) selNodes.get(0);
			getFlowElementManager().addUserDefinedFlowElement(elm, "User" + new Random().nextInt(1000));
		}
	}

	public FlowElement wrapSelection() {
		modelUI.saveNodeInfo();
		Iterator nodes = selectionManager.getSelectedNodes();
		return wrap(toList(nodes));
	}

	public FlowElement wrap(List nodes) {
		// A single boxed composite is converted to a wrapped one; any other selection is wrapped
		// with box(nodes, false).
		if (nodes.size() == 1) {
			FlowElement elm = (FlowElement) nodes.get(0);
			if (elm instanceof BoxedCompositeFlowElement) {
				return wrapBox(elm);
			}
		}
		return box(nodes, false);
	}

	public FlowElement boxSelection() {
		modelUI.saveNodeInfo();
		Iterator nodes = selectionManager.getSelectedNodes();
		return box(toList(nodes));
	}

	public FlowElement box(List nodes) {
		// A single composite of either kind is unboxed and then boxed again; any other selection
		// is boxed directly.
		if (nodes.size() == 1) {
			FlowElement elm = (FlowElement) nodes.get(0);
			if (elm instanceof CompositeFlowElement) {
				return boxWrap(elm);
			}
		}

		return box(nodes, true);
	}

	/**
	 * Boxes or wraps the selection. In case of boxing, a
	 * BoxedCompositeFlowElement is inserted in the main model. In case of
	 * wrapping, a CompositeFlowElement is inserted in the main model.<br>
	 * All given elements are transferred to the composite which acts as a
	 * container, and links crossing the selection are reconnected to it.
	 * 
	 * @param nodes
	 *            the list of FlowElements to be boxed
	 * @param box
	 *            true for boxing, false for wrapping
	 * @return the created FlowElement
	 */
	public FlowElement box(List nodes, boolean box) {
		Set externalLinkUIs = new HashSet();
		// Builds a separate UI model from the chosen nodes and fills externalLinkUIs with the link
		// UIs that the helper reports for the selection.
		MessageFlowModelUI selection = modelUI.createMessageFlowModelUI(nodes.iterator(), externalLinkUIs);
		MessageFlowModel selectionModel = selection.getModel();

		Rectangle oldBounds = selection.getBounds();
		if (oldBounds.isEmpty()) {
			log.debug("Bounds during is empty ");
		}
		log.debug("Bounds before boxing " + oldBounds);
		Set externalPorts = new HashSet();
		// Collects the inside end of every crossing link; these ports become the composite's
		// mapped ports.
		for (Iterator it = externalLinkUIs.iterator(); it.hasNext();) {
			LinkUI linkUI = (LinkUI) it.next();
			Link link = linkUI.getLink();
			Port outputPort = link.getOutputPort();
			Port inputPort = link.getInputPort();
			FlowElement outputElm = outputPort.getFlowElement();
			FlowElement inputElm = inputPort.getFlowElement();
			if (selectionModel.contains(outputElm)) {
				externalPorts.add(outputPort);
			}
			if (selectionModel.contains(inputElm)) {
				externalPorts.add(inputPort);
			}
		}
		/*
		 * externalPorts now contains all external ports that are linked
		 * internally
		 */

		// now create the composite
		CompositeFlowElement flowElement;
		CompositeFlowElementUI flowElementUI;
		if (box) {
			flowElement = new BoxedCompositeFlowElement(selectionModel, externalPorts.iterator());
			flowElementUI = new BoxedCompositeFlowElementUI(selection, flowElement);
		} else {
			flowElement = new CompositeFlowElement(selectionModel, externalPorts.iterator());
			flowElementUI = new CompositeFlowElementUI(selection, flowElement);
		}

		// Now create external links to the compositeFlowELement.
		ArrayList linksToAdd = new ArrayList();
		// Each crossing link is copied, with its inside end replaced by the composite's mapped
		// port for that inner port, so outside elements attach to the composite.
		for (Iterator it = externalLinkUIs.iterator(); it.hasNext();) {
			LinkUI linkUI = (LinkUI) it.next();
			Link link = linkUI.getLink();
			Port outputPort = link.getOutputPort();
			Port inputPort = link.getInputPort();

			// Now see which side is internal and which one is external
			FlowElement outputElm = outputPort.getFlowElement();
			FlowElement inputElm = inputPort.getFlowElement();
			if (selectionModel.contains(outputElm)) {
				/* the output is from an internal port */
				MappedPort port = flowElement.getMappedPort(outputPort);
				// The output is inside, input is outside.
				Link newLink = link.makeCopy();
				newLink.setInputPort(inputPort);
				newLink.setOutputPort(port);
				linksToAdd.add(newLink);
			}

			if (selectionModel.contains(inputElm)) {
				/* the input port is from an internal port */
				MappedPort port = flowElement.getMappedPort(inputPort);
				// The input is inside, output is outside.
				Link newLink = link.makeCopy();
				newLink.setInputPort(port);
				newLink.setOutputPort(outputPort);
				linksToAdd.add(newLink);
			}

		}

		// data refactoring

		model.extractSubModel(selectionModel);
		modelUI.addFlowElementUI(flowElementUI);
		// It's time to translate the UI to wherever the elements were
		// selected.
		Point center = new Point(oldBounds.x + (int) oldBounds.getWidth() / 2, oldBounds.y + (int) oldBounds.getHeight() / 2);
		flowElementUI.setPosition(center);

		flowElementUI.getModelUI().discardViews(); // so that the view
														// positions change
		log.debug("Bounds of model after before translation " + flowElementUI.getModelUI().getBounds());
		// Inner positions are shifted by minus the old bounds' corner, for example by (-40,-60),
		// so the inner graph starts at the composite's origin.
		flowElementUI.getModelUI().translate(-oldBounds.x, -oldBounds.y);
		log.debug("Bounds of model after boxing " + flowElementUI.getModelUI().getBounds());

		// re-add the links
		model.addFlowElement(flowElementUI.getFlowElement());
		for (Iterator it = linksToAdd.iterator(); it.hasNext();) {
			Link link = (Link) it.next();
			model.addLink(link);
		}

		// The new composite becomes the only selected node.
		selectionManager.selectSingleNode(flowElement);
		modelUI.clean();
		fireDesignElementModified();
		return flowElement;
	}

	public FlowElement structureSelection(String activityName) {
		modelUI.saveNodeInfo();
		Iterator nodes = selectionManager.getSelectedNodes();
		return structure(toList(nodes), activityName);
	}

	/**
	 * Wraps the given elements in a newly created structured flow element of
	 * the given type and reconnects the links crossing the selection to it.
	 * 
	 * @param nodes
	 *            the list of FlowElements to be wrapped
	 * @param containerType
	 *            the type of the structured flow element to create
	 * @return the created FlowElement
	 */
	public FlowElement structure(List nodes, String containerType) {
		Set externalLinkUIs = new HashSet();
		MessageFlowModelUI selection = modelUI.createMessageFlowModelUI(nodes.iterator(), externalLinkUIs);
		MessageFlowModel selectionModel = selection.getModel();

		Rectangle oldBounds = selection.getBounds();
		if (oldBounds.isEmpty()) {
			log.debug("Bounds during is empty ");
		}
		log.debug("Bounds before boxing " + oldBounds);

		Set externalPorts = new HashSet();
		for (Iterator it = externalLinkUIs.iterator(); it.hasNext();) {
			LinkUI linkUI = (LinkUI) it.next();
			Link link = linkUI.getLink();
			Port outputPort = link.getOutputPort();
			Port inputPort = link.getInputPort();

			// Now see which side is internal and which one is external
			FlowElement outputElm = outputPort.getFlowElement();
			FlowElement inputElm = inputPort.getFlowElement();
			if (selectionModel.contains(outputElm)) {
				externalPorts.add(outputPort);
			}
			if (selectionModel.contains(inputElm)) {
				externalPorts.add(inputPort);
			}

		}

		AbstractStructuredFlowElement flowElement = null;
		StructuredFlowElementUI flowElementUI = null;

		// The container is created by type name through the FlowElementManager, for example
		// "Sequence" or "Loop", and receives the selection as its inner model.
		flowElement = (AbstractStructuredFlowElement) getFlowElementManager().createFlowElement(containerType);
		flowElement.setStructuredFlowModel(selectionModel);

		flowElementUI = (StructuredFlowElementUI) getFlowElementManager().createFlowElementUI(flowElement);
		flowElementUI.setModelUI(selection, flowElement);

		// Now create external links to the flowElement.
		ArrayList linksToAdd = new ArrayList();
		// Unlike box, every crossing link is attached to the container's single input or output
		// port. Two incoming links from outside therefore both end on the one input port.
		for (Iterator it = externalLinkUIs.iterator(); it.hasNext();) {
			LinkUI linkUI = (LinkUI) it.next();
			Link link = linkUI.getLink();
			Port outputPort = link.getOutputPort();
			Port inputPort = link.getInputPort();

			// Now see which side is internal and which one is external
			FlowElement outputElm = outputPort.getFlowElement();
			FlowElement inputElm = inputPort.getFlowElement();
			if (selectionModel.contains(outputElm)) {
				/* the output is from an internal port */
				Port port = flowElement.getOutputPort();
				// The output is inside, input is outside.
				Link newLink = link.makeCopy();
				newLink.setInputPort(inputPort);
				newLink.setOutputPort(port);
				linksToAdd.add(newLink);
			}

			if (selectionModel.contains(inputElm)) {
				/* the input port is from an internal port */
				Port port = flowElement.getInputPort();
				// The input is inside, output is outside.
				Link newLink = link.makeCopy();
				newLink.setInputPort(port);
				newLink.setOutputPort(outputPort);
				linksToAdd.add(newLink);
			}

		}

		// data refactoring

		model.extractSubModel(selectionModel);
		modelUI.addFlowElementUI(flowElementUI);
		// It's time to translate the UI to wherever the elements were
		// selected.
		Point center = new Point(oldBounds.x + (int) oldBounds.getWidth() / 2, oldBounds.y + (int) oldBounds.getHeight() / 2);
		flowElementUI.setPosition(center);

		flowElementUI.getModelUI().discardViews(); // so that the view
														// positions change
		log.debug("Bounds of model after before translation " + flowElementUI.getModelUI().getBounds());
		flowElementUI.getModelUI().translate(-oldBounds.x, -oldBounds.y);
		log.debug("Bounds of model after boxing " + flowElementUI.getModelUI().getBounds());

		// re-add the links
		model.addFlowElement(flowElementUI.getFlowElement());
		for (Iterator it = linksToAdd.iterator(); it.hasNext();) {
			Link link = (Link) it.next();
			model.addLink(link);
		}

		selectionManager.selectSingleNode(flowElement);
		modelUI.clean();
		fireDesignElementModified();

		return flowElement;
	}

	public List unStructureElement(AbstractStructuredFlowElement elm) {
		return unStructure(toList(elm));
	}

	public List unStructure(List nodes) {

		ArrayList newNodes = new ArrayList();
		Iterator it = nodes.iterator();
		while (it.hasNext()) {
			FlowElement elm = (FlowElement) it.next();
			if (elm instanceof AbstractStructuredFlowElement) {

				AbstractStructuredFlowElement flowElm = (AbstractStructuredFlowElement) elm;
				// Look at root flow elements count
				int rootElmCount = flowElm.getStructuredFlowModel().getRootFlowElements().size();
				StructuredFlowElementUI flowElmUI = (StructuredFlowElementUI) modelUI.getFlowElementUI(flowElm);
				MessageFlowModelUI toUnBoxModelUI = flowElmUI.getModelUI();

				if (elm instanceof BoxedCompositeFlowElement) {
					Rectangle boxedBounds = new Rectangle(flowElmUI.getBounds());
					Rectangle modelBounds = toUnBoxModelUI.getBounds();
					log.debug("Calculating unbox position - boxedBounds" + boxedBounds + " modelBounds " + modelBounds);
					boxedBounds.translate((int) (boxedBounds.getWidth() - modelBounds.getWidth()) / 2, (int) (boxedBounds.getHeight() - modelBounds
							.getHeight()) / 2);
					toUnBoxModelUI.discardViews();
					toUnBoxModelUI.translate(boxedBounds.x, boxedBounds.y);
				} else {
					// Unwrap
					toUnBoxModelUI.discardViews();
					Rectangle boxedBounds = new Rectangle(flowElmUI.getBounds());
					Rectangle modelBounds = toUnBoxModelUI.getBounds();
					log.debug("Calculating unwrap position - boxedBounds " + boxedBounds + " modelBounds " + modelBounds);
					Point boxCenter = new Point(boxedBounds.x + (int) boxedBounds.getWidth() / 2, boxedBounds.y + (int) boxedBounds.getHeight() / 2);
					Point modelCenter = new Point(modelBounds.x + (int) modelBounds.getWidth() / 2, modelBounds.y + (int) modelBounds.getHeight() / 2);
					toUnBoxModelUI.translate(boxCenter.x - modelCenter.x, boxCenter.y - modelCenter.y);
				}

				newNodes.addAll(toUnBoxModelUI.getModel().getFlowElementList());
				modelUI.addAll(toUnBoxModelUI);
				fireDesignElementModified();

				List links = flowElm.getLinks();
				ArrayList linksToAdd = new ArrayList();

				boolean skipByPass = rootElmCount > 0;

				for (int i = 0; i < links.size(); i++) {
					Link link = (Link) links.get(i);
					Link newLink = link.makeCopy();
					Port inputPort = link.getInputPort();
					Port outputPort = link.getOutputPort();
					// Links into the structured element are redirected to the first input port of
					// its first root element, and links out of it to the first output port of its
					// first leaf element. If no such port exists, the copy keeps its original
					// ports.
					if (inputPort.getFlowElement() == flowElm) {
						List elms = flowElm.getStructuredFlowModel().getRootFlowElements();
						if (elms.size() > 0) {
							FlowElement firstElement = (FlowElement) elms.get(0);
							List inputPorts = firstElement.getInputPorts();

							if (inputPorts.size() > 0) {
								Port firstPort = (Port) inputPorts.get(0);
								newLink.setInputPort(firstPort);
								newLink.setOutputPort(outputPort);
							}
						}
					}

					if (outputPort.getFlowElement() == flowElm) {
						List elms = flowElm.getStructuredFlowModel().getLeafFlowElements();
						if (elms.size() > 0) {
							FlowElement firstElement = (FlowElement) elms.get(0);
							List outputPorts = firstElement.getOutputPorts();

							if (outputPorts.size() > 0) {
								Port firstPort = (Port) outputPorts.get(0);
								newLink.setInputPort(inputPort);
								newLink.setOutputPort(firstPort);
							}
						}
					}

					linksToAdd.add(newLink);

					// Links are removed only if there are no elements inside
					// the structured flow element
					if (rootElmCount == 0) {
						newLink.remove();
					}
				}

				// delete the structured flow element from the main model
				model.deleteFlowElement(flowElm, skipByPass);

				// add the other links back to the main model.
				for (Iterator nit = linksToAdd.iterator(); nit.hasNext();) {
					Link link = (Link) nit.next();
					// Copies whose input and output ports are both null are skipped and not added
					// back to the model.
					if ((link.getInputPort() == null) && (link.getOutputPort() == null)) {
						continue;
					}
					model.addLink(link);
				}
			}
		}
		modelUI.clean();
		selectionManager.selectNodes(newNodes.iterator());
		fireNodeSelectionChanged();
		return newNodes;
	}

	/*
	 * Copy/Paste support
	 */

	/**
	 * Copies the element to the clipboard.
	 */
	public void copy(FlowElement elm) {
		copy(toList(elm));
	}

	public void copySelection() {
		Iterator nodes = selectionManager.getSelectedNodes();
		copy(toList(nodes));
	}

	public void copy(List nodes) {
		// Layout is saved first so that the serialized XML carries current positions. The
		// selection goes onto the system clipboard as plain text.
		modelUI.saveNodeInfo();
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		MessageFlowModelUI selection = modelUI.createMessageFlowModelUI(nodes.iterator(), null);
		String xmlText = TransferableSelection.toXML(selection);
		StringSelection contents = new StringSelection(xmlText);
		clipboard.setContents(contents, null);
	}

	public void paste() {
		paste(null);
	}

	public void paste(Point pt) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable content = clipboard.getContents(this);
		if (content != null) {
			try {
				MessageFlowModelUI selection = null;
				// Only string clipboard content is read; any other content is ignored.
				if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					String selectionStr = (String) content.getTransferData(DataFlavor.stringFlavor);
					ProcessMessageFlowModel rootModel = getRootModel();

					if (selectionStr != null) {
						SerializationContext serialCxt = cxt.createSerializationContext();
						selection = TransferableSelection.fromXML(selectionStr, rootModel, serialCxt);
					}
					if (selection != null) {
						// Regenerate all UIDs for the pasted selection.
						selection.regenerateUIDs();
						selection.getModel().fixInstanceNames(rootModel);
						// Without a point, the paste is shifted by 15 pixels, so an element at
						// (100,40) lands at (115,55). With a point such as (300,200) and selection
						// bounds starting at (100,40), the shift is (200,160), which puts the
						// corner on the point.
						if (pt == null) {
							selection.translate(15, 15);
						} else {
							Rectangle selBounds = selection.getBoundsInternal();
							selection.translate(pt.x - selBounds.x, pt.y - selBounds.y);
						}
						List toAddList = selection.getModel().getFlowElementList();
						// Every element is checked before anything is added, so one rejected
						// element cancels the whole paste.
						for (int i = 0; i < toAddList.size(); i++) {
							FlowElement flowElement = (FlowElement) toAddList.get(i);
							if (!canAdd(flowElement)) {
								DetailMessagePane.showMessageDialog(this, "Cannot add '" + flowElement.getType()
										+ "' activity. This activity is not appropriate in this context.");
								return;
							}
						}
						modelUI.addAll(selection);
						fireDesignElementModified();
						selectionManager.selectNodes(selection.getModel().getNodes());
						onNodeSelectionChanged();
					}
				}
			} catch (Exception e) {
				// Any failure while reading or parsing the clipboard is logged, and the model is
				// left unchanged.
				log.error("Paste format error ", e);
			}
		}
	}

	/**
	 * Adds the default notes to all links.
	 */
	void addDefaultNoteToLinks() {
		// Each link's stored info is restored with the flag true, and link UIs that are
		// AbstractLinkUIs get their preferred note. The same is then done in every boxed editor.
		Iterator it = model.getLinks();
		while (it.hasNext()) {
			Link link = (Link) it.next();
			LinkUI linkUI = modelUI.getLinkUI(link);
			if (linkUI != null) {
				linkUI.restoreLinkInfo(true);
			}
			if (linkUI instanceof AbstractLinkUI) {
				AbstractLinkUI abstractLinkUI = (AbstractLinkUI) linkUI;
				abstractLinkUI.addPreferredNote(this);
			}
		}

		Iterator it1 = model.getNodes();
		while (it1.hasNext()) {
			Object node = it1.next();
			FlowElementUI ui = modelUI.getFlowElementUI((FlowElement) node);
			if (ui != null && ui instanceof StructuredFlowElementUI) {
				StructuredFlowElementUI sfUI = (StructuredFlowElementUI) ui;
				MessageFlowEditor boxedEditor = sfUI.getBoxedEditor();
				boxedEditor.addDefaultNoteToLinks();
			}
		}
		fireDesignElementModified();
		return;
	}

	/**
	 * Shows / hides the notes of all links.
	 */
	void showNotes(boolean show) {
		// Shows or hides link notes in this editor, then recurses into the boxed editor of every
		// structured element.
		Iterator it = model.getLinks();
		while (it.hasNext()) {
			Link link = (Link) it.next();
			LinkUI linkUI = modelUI.getLinkUI(link);
			if (linkUI instanceof AbstractLinkUI) {
				AbstractLinkUI abstractLinkUI = (AbstractLinkUI) linkUI;
				abstractLinkUI.showNotes(this, show);
			}
		}

		Iterator it1 = model.getNodes();
		while (it1.hasNext()) {
			Object node = it1.next();
			FlowElementUI ui = modelUI.getFlowElementUI((FlowElement) node);
			if (ui != null && ui instanceof StructuredFlowElementUI) {
				StructuredFlowElementUI sfUI = (StructuredFlowElementUI) ui;
				MessageFlowEditor boxedEditor = sfUI.getBoxedEditor();
				boxedEditor.showNotes(show);
			}
		}

	}
	
	
		
	

	/**
	 * Exclude visually from the editor: FlowElement objects in the selection.
	 */
	public void hideSelection() {
		Iterator nodes = selectionManager.getSelectedNodes();
		hide(toList(nodes));
	}

	/**
	 * Exclude visually from the editor: FlowElement objects .
	 */
	public void hide(FlowElement elm) {
		hide(toList(elm));
	}

	/**
	 * Exclude visually from the editor: FlowElement objects in the list.
	 */
	public void hide(List nodes) {
		FlowElement toHide = null;
		// A single element is hidden directly; several are first boxed into one composite, which
		// is then hidden.
		if (nodes.size() == 1) {
			toHide = (FlowElement) nodes.get(0);
		} else {
			toHide = box(nodes);
		}

		FlowElementUI ui = modelUI.getFlowElementUI(toHide);
		ui.setVisible(false);
		fireFilterChanged();

	}

	/**
	 * Restore all hidden FlowElement objects in the presentation.
	 */
	public void unhide() {
		// Makes visible again only the hidden elements of this editor; nested editors are not
		// visited.
		Iterator it = modelUI.getFlowUIElements();
		while (it.hasNext()) {
			FlowElementUI ui = (FlowElementUI) it.next();
			if (!ui.isVisible()) {
				ui.setVisible(true);
			}
		}
		fireFilterChanged();
	}

	/*
	 * Layout and zoom
	 */

	public void layoutGraph() {
		// Layout is switched on before the graph is laid out; afterwards the graph is centred, and
		// an enclosing structured activity is told that its editor's size may have changed.
		layouter.setLayoutEnabled(true);
		getGraphView().layoutGraph();

		centerGraph();
		if (parentFlowElementUI instanceof StructuredFlowElementUI) {
			parentFlowElementUI.onEditorSizeChanged();
		}
	}

	
	
	public void centerGraph() {
		// Centres horizontally only. Example: a panel 800 wide with the graph at x=50 and 300 wide
		// gives px=250 and a shift of 200. A graph as wide as the panel or wider is shifted so
		// that it starts at x=0.
		modelUI.clean();
		getGraphView().revalidate();
		getGraphView().revalidate();
		Rectangle bounds = modelUI.getBounds(true);

		int panelWidth = getWidth();
		getHeight();
		int occupiedWidth = (int) bounds.getWidth();
		if (occupiedWidth < panelWidth) {
			int px = (panelWidth - occupiedWidth) / 2;
			modelUI.translate(px - bounds.x, 0);
		} else {
			modelUI.translate(-bounds.x, 0);
		}

		fireDesignElementModified();

		revalidate();

	}

	public void layoutAllGraph() {
		// Nested structured activities are laid out first so that their sizes are known before the
		// outer graph is laid out.
		modelUI.clean();
		// layout children
		modelUI.layoutStructuredChildren(true);
		getGraphView().revalidate();
		getGraphView().revalidate();

		// layout the entire graph again
		layoutGraph();

		fireDesignElementModified();
	}

	public void zoomIn() {
		int currentZoomFactor = getZoomFactor();
		// The next step up is taken from the panel's zoom-step strategy, then applied through
		// setZoomFactor so nested editors follow.
		int newZoomFactor = graphPanel.getZoomFactorChangingStrategy().increase(currentZoomFactor);
		setZoomFactor(newZoomFactor);
	}

	public void zoomOut() {
		int currentZoomFactor = getZoomFactor();
		int newZoomFactor = graphPanel.getZoomFactorChangingStrategy().decrease(currentZoomFactor);
		setZoomFactor(newZoomFactor);
	}

	public int getZoomFactor() {
		return graphView.getZoomFactor();
	}

	public void setZoomFactor(int percent) {
		MessageFlowModelUI ui = getModelUI();
		// zoom any contained editors
		for (Iterator it = ui.getFlowUIElements(); it.hasNext();) {
			FlowElementUI uiElm = (FlowElementUI) it.next();
			if (uiElm instanceof StructuredFlowElementUI) {
				StructuredFlowElementUI structElm = (StructuredFlowElementUI) uiElm;
				structElm.getBoxedEditor().setZoomFactor(percent);
			}
		}

		graphView.zoom(percent);
		// The zoom that the view actually reports is what gets stored in the settings.
		settings.setZoomFactor(graphPanel.getView().getZoomFactor());

	}

	public void zoomToFit() {
		MessageFlowModelUI ui = getModelUI();
		Rectangle bounds = ui.getVisibleBounds();

		JViewport viewPort = (JViewport) graphPanel.getParent();
		Dimension viewSize = viewPort.getSize();
		// Width is compared directly, but height uses y plus height, so space above the graph
		// counts. Example: width 1600 and y+height 900 in an 800 by 600 viewport give ratios 2.0
		// and 1.5; 2.0 wins, so zoom 100 becomes 50.
		double xratio = (double) bounds.width / (double) viewSize.width;
		double yratio = (double) (bounds.y + bounds.height) / (double) viewSize.height;
		double ratio = Math.max(xratio, yratio);
		if (ratio == 0) {
			ratio = 1.0;
		}

		// The ratio is kept between 0.05 and 20, so from 100 percent the result stays between 5
		// and 2000 percent. A zero ratio is treated as 1, which leaves the zoom unchanged.
		ratio = Math.min(ratio, 20.0);
		ratio = Math.max(ratio, 0.05);
		int newZoom = (int) (getZoomFactor() / ratio);
		setZoomFactor(newZoom);
		centerGraph();
	}

	public void setLinkVisible(boolean visible) {
		graphView.linkLayer.setVisible(visible);
	}

	public boolean isLinkVisible() {
		return graphView.linkLayer.isVisible();
	}

	public void setDirectLinks(boolean direct) {
		this.directEdge = direct;
	}

	public boolean isDirectLinks() {
		return directEdge;
	}

	public void setExceptionsVisible(boolean visible) {
		// Layout is saved before the filter changes visibility, and the new choice is stored in
		// the settings.
		modelUI.saveNodeInfo();
		filter.setExceptionsVisible(visible);
		settings.setShowExceptionHandlers(visible);
	}

	public boolean isExceptionsVisible() {
		return filter.getExceptionsVisible();
	}

	/*
	 * Utilities
	 */

	public void dumpModel() {
		log.info(model.toString());
	}

	/*
	 * Static utilities
	 */

	static List toList(Object obj) {
		// Wraps a single object in a new one-element list.
		List list = new ArrayList();
		list.add(obj);
		return list;
	}

	static List toList(Iterator it) {
		// Drains the iterator into a new list, so selections can be counted and indexed.
		List list = new ArrayList();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	public void fireFilterChanged() {
		filter.fireFilterChanged();
	}

	/*
	 * Drag and drop
	 */

	public void dragEnter(DropTargetDragEvent e) {
		// Accepts the drag only when one of the offered flavors is supported and the editor is not
		// read-only.
		if (isAcceptableFlavorSupported(e) && !readOnly) {
			e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
		} else {
			e.rejectDrag();
		}
	}

	public void dragExit(DropTargetEvent event) {
	}

	public void dragOver(DropTargetDragEvent event) {
	}

	public void dropActionChanged(DropTargetDragEvent event) {
	}

	boolean isAcceptableFlavorSupported(DropTargetDragEvent e) {
		DataFlavor[] flavors = e.getCurrentDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			// A flavor qualifies if its representation class is a flow element class the manager
			// supports, or any IDesignElement type.
			Class cls = flavors[i].getRepresentationClass();
			if (getFlowElementManager().isSupportedFlowElementClass(cls)) {
				return true;
			} else if (IDesignElement.class.isAssignableFrom(cls)) {
				return true;
			}
		}
		return false;
	}

	DataFlavor getAcceptableFlavor(DropTargetDropEvent e) {
		// Returns the first qualifying flavor in the order the drop offers them, or null.
		DataFlavor[] flavors = e.getCurrentDataFlavors();
		for (int i = 0; i < flavors.length; i++) {
			Class cls = flavors[i].getRepresentationClass();
			if (getFlowElementManager().isSupportedFlowElementClass(cls)) {
				return flavors[i];
			} else if (IDesignElement.class.isAssignableFrom(cls)) {
				return flavors[i];
			}

		}
		return null;
	}

	public FlowElementUI getFlowElementUIAt(Point pt) {
		// Only the node layer is searched, so links and notes under the point are not found.
		ViewObject view = getGraphView().nodeLayer.getViewAt(pt);
		if (view != null) {
			FlowElementUI flowUI = modelUI.findFlowElementUI(view);
			return flowUI;
		}
		return null;
	}

	private DataFlavor createLocalObjectFlavor() throws ClassNotFoundException {
		// Builds a JVM-local object flavor whose class parameter is IDesignElement.
		String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + IDesignElement.class.getName() + "\"";
		DataFlavor nodesFlavor = new DataFlavor(mimeType);
		return nodesFlavor;
	}

	public void drop(DropTargetDropEvent e) {
		if (readOnly) {
			return;
		}
		int dropAction = e.getDropAction();
		Transferable t = e.getTransferable();

		DataFlavor flavor = getAcceptableFlavor(e);
		if (flavor != null) {
			Point location = e.getLocation();
			String flowElementName = null;
			FlowElementUI flowElementUI = null;

			try {
				e.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
				// Flavors whose class is exactly IDesignElement are read as design elements; any
				// other accepted flavor is read as an activity-name string through the string
				// flavor.
				if (flavor.getRepresentationClass() == IDesignElement.class) {
					Object transferData = t.getTransferData(flavor);
					if (transferData != null && transferData instanceof IDesignElement) {
						IDesignElement designElement = (IDesignElement) transferData;
						flowElementUI = createFlowElement(designElement, location);
					}
				} else {
					flowElementName = (String) t.getTransferData(DataFlavor.stringFlavor);
					flowElementUI = createFlowElement(flowElementName, location);
				}

				// The drop is completed before auto-linking, which is deferred to a later
				// event-queue pass. Any exception reports the drop as failed.
				e.dropComplete(true);

				final FlowElementUI newFlowElmUI = flowElementUI;
				createAutoLinkUI(newFlowElmUI, dropAction);
			} catch (Exception ex) {
				ex.printStackTrace();
				e.dropComplete(false);
			}
		} else {
			e.rejectDrop();
		}
	}

	private void createAutoLinkUI(final FlowElementUI newFlowElmUI, final int dropAction) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (newFlowElmUI != null) {
					// Auto-linking runs in the editor that actually received the element, which
					// may be nested. Variables are filled only for a copy drop, and the new
					// element is then selected.
					MessageFlowEditor editor = (MessageFlowEditor) newFlowElmUI.getParentEditor();
					editor.createAutoLink(newFlowElmUI);
					if (dropAction == DnDConstants.ACTION_COPY) {
						autoFillVariables(newFlowElmUI);
					}
					selectFlowElement(newFlowElmUI.getFlowElement());
				}
			}
		});
	}

	private void autoFillVariables(FlowElementUI flowElementUI) {
		FlowElement flowElement = flowElementUI.getFlowElement();
		ProcessMessageFlowModel rootModel = getRootModel();
		// Only service elements with a non-empty service name that is not a formula service get
		// variables.
		if (flowElement instanceof ServiceFlowElement) {
			ServiceFlowElement serviceFlowElement = (ServiceFlowElement) flowElement;
			String serviceName = serviceFlowElement.getServiceName();
			if (StringUtils.isEmpty(serviceName)) {
				return;
			}
			if (ServiceFlowElementHelper.isFormulaServiceElement(serviceName)) {
				return;
			}
			ServiceFlowElementHelper serviceFlowElementHelper = new ServiceFlowElementHelper(rootModel);
			// A mapping's output is bound to a variable of its destination message and its input
			// to a variable of its source message, each written as a formula.
			if (flowElement instanceof MapFlowElement) {
				MapFlowElement mapFlowElement = (MapFlowElement) flowElement;
				MessageMapping messageMapping = serviceFlowElementHelper.getMessageMapping(mapFlowElement.getMessageMappingName());
				if (messageMapping != null) {
					IMessage destinationMessage = messageMapping.getDestinationMessage();
					IMessage sourceMessage = messageMapping.getSourceMessage();
					if (destinationMessage != null) {
						String[] messageVariableNames = MessageFlowVariablesHelper.getMessageVariableNames(rootModel, destinationMessage, true);
						MessageFlowField outName = pickOrCreateObjectVariable(rootModel, messageVariableNames, destinationMessage, false);
						if (outName != null) {
							mapFlowElement.setOutput(rootModel.toFormula(outName.getName()));
						}
					}
					if (sourceMessage != null) {
						String[] messageVariableNames = MessageFlowVariablesHelper.getMessageVariableNames(rootModel, sourceMessage, true);
						MessageFlowField inName = pickOrCreateObjectVariable(rootModel, messageVariableNames, sourceMessage, false);
						if (inName != null) {
							mapFlowElement.setInput(rootModel.toFormula(inName.getName()));
						}
					}
				}

			} else if (flowElement instanceof MessageFlowElement) {
				MessageFlowField inName = null;
				MessageFlowField outName = null;
				MessageFlowElement messageFlowElement = (MessageFlowElement) flowElement;
				IMessage expectedMessage = serviceFlowElementHelper.getMessage(messageFlowElement.getMessageName());
				if (expectedMessage == null) {
					return;
				}
				String[] messageVariableNames = MessageFlowVariablesHelper.getMessageVariableNames(rootModel, expectedMessage, true);
				// Parse reads a raw variable ending in "in" and writes a message object; Serialize
				// does the reverse with "out". Query output and Process input use collection
				// variables, and the other types bind only one side.
				if (flowElement instanceof ParseFlowElement) {

					String[] rawVariables = MessageFlowVariablesHelper.getVariableNamesOfType(ServiceFlowElementHelper.RAW_TYPES, rootModel);

					inName = pickOrCreateRawVariable(rootModel, rawVariables, "rawIn", "in", VariableScope.INPUT);
					outName = pickOrCreateObjectVariable(rootModel, messageVariableNames, expectedMessage, false);
				} else if (flowElement instanceof SerializeFlowElement) {
					String[] rawVariables = MessageFlowVariablesHelper.getVariableNamesOfType(ServiceFlowElementHelper.RAW_TYPES, rootModel);
					outName = pickOrCreateRawVariable(rootModel, rawVariables, "rawOut", "out", VariableScope.OUTPUT);
					inName = pickOrCreateObjectVariable(rootModel, messageVariableNames, expectedMessage, false);
				} else if (flowElement instanceof ValidateFlowElement) {
					inName = pickOrCreateObjectVariable(rootModel, messageVariableNames, expectedMessage, false);
				} else if (flowElement instanceof CreateMessageFlowElement) {
					outName = pickOrCreateObjectVariable(rootModel, messageVariableNames, expectedMessage, false);
				} else if (flowElement instanceof PersistInternalMessageFlowElement) {
					inName = pickOrCreateObjectVariable(rootModel, messageVariableNames, expectedMessage, false);
				} else if (flowElement instanceof QueryInternalMessageFlowElement) {
					outName = pickOrCreateObjectVariable(rootModel, messageVariableNames, expectedMessage, true);
				} else if (flowElement instanceof ProcessInternalMessageFlowElement) {
					inName = pickOrCreateObjectVariable(rootModel, messageVariableNames, expectedMessage, true);
				}
				if (inName != null) {
					messageFlowElement.setInput(rootModel.toFormula(inName.getName()));
				}
				if (outName != null) {
					messageFlowElement.setOutput(rootModel.toFormula(outName.getName()));
				}
			}
		}
	}

	private MessageFlowField pickOrCreateObjectVariable(ProcessMessageFlowModel rootModel, String[] messageVariableNames, IMessage expectedMessage,
			boolean collection) {
		// Pick first object variable or create one
		if (messageVariableNames.length > 0) {
			// The loop body runs at most once, so the first matching variable name is always used.
			for (int i = 0; i < 1; i++) {
				String messageVariableName = messageVariableNames[i];
				return (MessageFlowField) rootModel.getVariable(messageVariableName);
			}

		}
		DataFormat messageType = MessageFlowVariablesHelper.getMessageType(expectedMessage);
		String messageName = messageType.getName();
		// Example: a message type named Order gets a new variable "OrderObj", created as a
		// collection when requested.
		String preferredName = messageName + "Obj";
		MessageFlowField messageFlowField = rootModel.addVariable(preferredName, messageType, collection);
		return messageFlowField;
	}

	private MessageFlowField pickOrCreateRawVariable(ProcessMessageFlowModel rootModel, String[] rawVariables, String preferredName, String suffix,
			VariableScope scope) {
		if (rawVariables.length > 0) {
			for (int i = 0; i < rawVariables.length; i++) {
				String rawVariable = rawVariables[i];
				// The match is case-insensitive on the end of the name, so "rawIn" satisfies the
				// suffix "in". Without a match, a raw-type variable with the preferred name is
				// created and given the scope.
				if (rawVariable.toLowerCase().endsWith(suffix)) {
					return (MessageFlowField) rootModel.getVariable(rawVariable);
				}
			}
		}
		MessageFlowField messageFlowField = rootModel.addVariable(preferredName, DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE);
		messageFlowField.setFieldScope(scope);
		return messageFlowField;
	}

	private void createAutoLink(FlowElementUI autoLinkFlowElementUI) {
		// Uses this editor's UI model and settings to link the new element automatically.
		AutoLinkCreator autoLinkCreator = new AutoLinkCreator(modelUI, settings);
		autoLinkCreator.createAutoLink(autoLinkFlowElementUI);
	}

	private FlowElementUI createFlowElement(String flowElementName, Point location) {
		FlowElementUI flowUI = getFlowElementUIAt(location);

		MessageFlowEditor droppedEditor = MessageFlowEditor.this;
		// A drop onto a structured activity is handed to its nested editor, with the point
		// translated into that editor's coordinates. The caller's Point is modified in place.
		if (flowUI instanceof StructuredFlowElementUI) {
			StructuredFlowElementUI structuredElmUI = (StructuredFlowElementUI) flowUI;
			structuredElmUI.getModelUI();
			droppedEditor = structuredElmUI.getBoxedEditor();

			Rectangle bounds = structuredElmUI.getBoxedEditorBounds();
			location.translate(-bounds.x, -bounds.y);
		}
		FlowElementUI flowElement = droppedEditor.onAddFlowElement(flowElementName, location);
		return flowElement;
	}

	private FlowElementUI createFlowElement(IDesignElement elm, Point location) {
		FlowElementUI flowUI = getFlowElementUIAt(location);

		MessageFlowEditor droppedEditor = MessageFlowEditor.this;
		if (flowUI instanceof StructuredFlowElementUI) {
			StructuredFlowElementUI structuredElmUI = (StructuredFlowElementUI) flowUI;
			structuredElmUI.getModelUI();
			droppedEditor = structuredElmUI.getBoxedEditor();

			Rectangle bounds = structuredElmUI.getBoxedEditorBounds();
			location.translate(-bounds.x, -bounds.y);
		}
		return droppedEditor.createFlowElementAt(elm, location);
	}

	/**
	 * Creates an activity suitable for the dropped design element.
	 * 
	 * @return created FlowElementUI
	 */
	private FlowElementUI createFlowElementAt(IDesignElement elm, Point location) {
		// Chooses the activity type from the kind of design element and sets its service name.
		// Returns null when the user cancels the option popup or no matching kind or service
		// ancestor is found.
		MessageFlowEditor droppedEditor = MessageFlowEditor.this;

		FlowElementUI flowElementUI = null;

		if ((elm instanceof ExternalMessage) || (elm instanceof InternalMessage) || (elm instanceof FieldsFormat) || (elm instanceof NormalizedFormat)) {
			// Messages and formats can become several activity types, so the user picks one from a
			// popup.
			String[] strings = { "Parse", "Serialize", "Create", "PhasedParse", "PhasedSerialize", "BatchParse", "BatchSerialize" };
			String selectionOption = showCreateOptions(strings, location);
			if (selectionOption == null) {
				return null;
			}
			flowElementUI = droppedEditor.onAddFlowElement(selectionOption, location);
			FlowElement flowElement = flowElementUI.getFlowElement();
			if (flowElement instanceof ServiceFlowElement) {
				ServiceFlowElement serviceFlowElement = (ServiceFlowElement) flowElement;
				setServiceName(elm, serviceFlowElement);
			}
		} else if ((elm instanceof FieldsValidationRules) || (elm instanceof ValidationRules)) {
			flowElementUI = droppedEditor.onAddFlowElement("Validate", location);
			setServiceName(elm, (AbstractServiceFlowElement) flowElementUI.getFlowElement());
			if (!InternalMessage.isDefaultValidationName(elm)) {
				ValidateFlowElement validateFlowElement = (ValidateFlowElement) flowElementUI.getFlowElement();
				if (elm.getParent() instanceof StandAloneMessageValidation) {
					// A validation under a stand-alone message validation is stored as a quoted
					// formula string: a name V becomes ="V". Other names are stored as they are,
					// and default validation names are not set.
					validateFlowElement.setValidationName("=\"" + elm.getName() + "\"");
				} else {
					validateFlowElement.setValidationName(elm.getName());
				}
			}

		} else if (elm instanceof MessageFlow) {
			flowElementUI = droppedEditor.onAddFlowElement("Invoke", location);
			setServiceName(elm, (AbstractServiceFlowElement) flowElementUI.getFlowElement());
		} else if (elm instanceof FunctionDef) {
			FunctionDef formulaFunctionDef = (FunctionDef) elm;
			FlowElementUI customUI = droppedEditor.onAddFlowElement("Custom", location);
			CustomFlowElement customFlowElement = (CustomFlowElement) customUI.getFlowElement();
			// Builds a call such as "name(a, b)" from the function's parameter names, then wraps
			// it with the root model's toFormula as the custom activity's code.
			StringBuffer toRet = new StringBuffer();
			toRet.append(formulaFunctionDef.getName()).append("(");
			FunctionDef.ParametersDataFormat parameters = formulaFunctionDef.getParameters();
			for (int i = 0; i < parameters.getFieldCount(); i++) {
				if (i > 0) {
					toRet.append(", ");
				}
				DataField field = parameters.getField(i);
				toRet.append(field.getName());
			}
			toRet.append(")");
			ProcessMessageFlowModel model = getRootModel();
			customFlowElement.setCode(model.toFormula(toRet.toString()));
			return customUI;

		} else if (elm instanceof Resources) {
			flowElementUI = droppedEditor.onAddFlowElement("Custom", location);
		} else if ((elm instanceof MessageMapping) || (elm instanceof MappingRules)) {
			flowElementUI = droppedEditor.onAddFlowElement("Mapping", location);
			setServiceName(elm, (AbstractServiceFlowElement) flowElementUI.getFlowElement());
		} else if (elm instanceof BusinessProcessingRule) {
			flowElementUI = droppedEditor.onAddFlowElement("Process", location);
			setServiceName(elm, (AbstractServiceFlowElement) flowElementUI.getFlowElement());
		} else if (elm instanceof PersistenceManager) {
			flowElementUI = droppedEditor.onAddFlowElement("Persist", location);
			// The service name comes from the persistence manager's parent, and for queries from
			// the query manager's grandparent.
			setServiceName(elm.getParent(), (AbstractServiceFlowElement) flowElementUI.getFlowElement());
		} else if (elm instanceof QueryManager) {
			flowElementUI = droppedEditor.onAddFlowElement("Query", location);
			setServiceName(elm.getParent().getParent(), (AbstractServiceFlowElement) flowElementUI.getFlowElement());

		} else if (elm.getClass().getName().equals("com.ixnodor.transform.design.report.Report")) {
			flowElementUI = droppedEditor.onAddFlowElement("Report", location);
			setServiceName(elm, (AbstractServiceFlowElement) flowElementUI.getFlowElement());
		} else if (elm.getClass().getName().equals("com.ixnodor.transform.design.ws.WebServiceClient")) {
			flowElementUI = droppedEditor.onAddFlowElement("WebService", location);
			setServiceName(elm, (AbstractServiceFlowElement) flowElementUI.getFlowElement());
		} else {
			// Fall back to the enclosing service element
			ServiceElement serviceElement = (ServiceElement) elm.getAncestorElement(ServiceElement.class);
			if (serviceElement != null && serviceElement != elm) {
				flowElementUI = createFlowElementAt(serviceElement, location);
			}
		}

		return flowElementUI;
	}

	private String showCreateOptions(String[] types, Point location) {
		FlowElementManager flowElementManager = FlowElementManager.getFlowElementManager();
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			String type = types[i];
			// Types are shown by display name when the manager knows them, and by raw type
			// otherwise.
			FlowElementInfo flowElementInfo = flowElementManager.getFlowElementInfo(type);
			if (flowElementInfo != null) {
				names[i] = flowElementInfo.getDisplayName();
			} else {
				names[i] = type;
			}
		}
		PopupPanel popupPanel = new PopupPanel("Options", names);
		JFrame frame = getFrame();
		// The popup appears 30 pixels up and left of the drop point, in frame coordinates.
		Point point = SwingUtilities.convertPoint(graphPanel, location, frame);
		point.x -= 30;
		point.y -= 30;
		Object ret = popupPanel.showPopup(frame, point);
		if (popupPanel.selectOnClose) {
			String name = (String) ret;
			if (name != null) {
				// The chosen display name is mapped back to its type by position; if two types
				// share a display name, the first one is returned.
				return Arrays.asList(types).get(Arrays.asList(names).indexOf(name));
			}
			return name;
		}
		return null;
	}

	@SuppressWarnings("serial")
	private String showCreateOptions2(String[] strings, Point location) {

		JPopupMenu jPopupMenu = new JPopupMenu();
		for (int i = 0; i < strings.length; i++) {
			String string = strings[i];
			if (string != null) {
				jPopupMenu.addSeparator();
			} else {
				new ExtendedAction(string, (Icon) null, '\0') {

					public void actionPerformed(ActionEvent e) {

					}

				};
			}

		}
		return null;
	}

	private void setServiceName(IDesignElement elm, ServiceFlowElement serviceFlowElement) {
		boolean modified = false;
		// A stand-alone validation sets the message name first, but a ServiceElement ancestor
		// overrides it. Only the ancestor case reports the element as changed.
		if (elm.getParent() instanceof StandAloneMessageValidation) {
			StandAloneMessageValidation parent = (StandAloneMessageValidation) elm.getParent();
			serviceFlowElement.setServiceName(parent.getMessageName());
		}

		ServiceElement serviceElement = (ServiceElement) elm.getAncestorElement(ServiceElement.class);
		if (serviceElement != null) {
			serviceFlowElement.setServiceName(serviceElement.getServiceName());
			modified = true;
		}

		if (modified) {
			flowElementChanged(serviceFlowElement);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				}
			});
		}
	}

	public boolean onAddNoteElement(String noteText, Point pt) {

		return true;
	}

	public FlowElementUI onAddFlowElement(String flowElementName, Point pt) {
		try {
			FlowElementUI flowUI = getFlowElementUIAt(pt);
			// Example: a request at (250,180) over a structured activity whose inner editor starts
			// at (200,100) is passed on as (50,80), recursing as deep as the nesting goes.
			if (flowUI instanceof StructuredFlowElementUI) {

				StructuredFlowElementUI structuredElmUI = (StructuredFlowElementUI) flowUI;
				structuredElmUI.getModelUI();
				MessageFlowEditor droppedEditor = structuredElmUI.getBoxedEditor();
				Rectangle bounds = structuredElmUI.getBoxedEditorBounds();
				pt.translate(-bounds.x, -bounds.y);
				return droppedEditor.onAddFlowElement(flowElementName, pt);
			} else {
				FlowElement elm = FlowElementManager.getFlowElementManager().createFlowElement(flowElementName);

				// Returns null for an unknown type or an element the parent rejects; exceptions
				// are printed, and null is returned as well.
				if (elm == null) { // failed
					return null;
				}

				if (!canAdd(elm)) {
					DetailMessagePane.showMessageDialog(this, "Cannot add " + elm.getType() + " activity");
					return null;
				}

				addNewFlowElement(elm, pt);
				return modelUI.getFlowElementUI(elm);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Can this FlowElement be added to this editor? This method is used for
	 * paste and adding activities.
	 */
	boolean canAdd(FlowElement elm) {

		// At the top level the constraint is checked against null; inside a nested editor it is
		// checked against the enclosing structured activity.
		AbstractStructuredFlowElement strElm = null;
		if (parentFlowElementUI != null) {
			strElm = (AbstractStructuredFlowElement) parentFlowElementUI.getFlowElement();
		}
		if (!elm.checkParentChildConstraint(strElm)) {
			return false;
		}

		return true;
	}

	public void addNewFlowElement(FlowElement elm, Point preferredPosition) {
		// Instance names are made unique across the whole root model, not just this editor, before
		// the label is built from them.
		elm.setInstanceName(getRootModel().getUniqueInstanceName(elm.getType()));
		AbstractFlowElementUI.synthesizeLabel(elm);
		model.addFlowElement(elm);
		fireDesignElementModified();

		// Without a position, the element goes to the editor's centre, for example (400,300) in an
		// 800 by 600 editor. A nested editor then asks its parent to resize.
		if (preferredPosition == null) {
			preferredPosition = new Point(getWidth() / 2, getHeight() / 2);
		}

		FlowElementUI flowElementUI = modelUI.getFlowElementUI(elm);
		// The UI is created when the element is added to the model; its position is set to
		// (100,100) first and then to the preferred point.
		flowElementUI.setPosition(new Point(100, 100));
		flowElementUI.setPosition(preferredPosition);
		if (parentFlowElementUI != null) {

			parentFlowElementUI.onEditorSizeChanged();
		}
	}

	public NodeView getViewFor(FlowElement elm) {
		return (NodeView) graphPanel.getView().nodeRegistry.getViewFor(elm);
	}

	protected JFrame getFrame() {
		Component cmp = this.getGraphPanel();
		// Walks up the parent chain and returns null when the panel is not inside a JFrame.
		while (cmp != null) {
			if (cmp instanceof JFrame) {
				return (JFrame) cmp;
			}
			cmp = cmp.getParent();
		}
		return null;
	}

	void setRootToolTipText(String tipText, Point pt) {
		// Over a nested editor the outer panel shows no tooltip, so the inner editor's own tip is
		// not overridden.
		if (isPointInSubGraph(pt)) {
			graphPanel.setToolTipText(null);
		} else {
			graphPanel.setToolTipText(tipText);
		}
	}

	private boolean selectElementImpl(FlowElement elm) {
		// Selects one node, takes keyboard focus for the shortcuts, and notifies parents and
		// listeners; it always returns true.
		selectionManager.selectSingleNode(elm);
		graphPanel.requestFocus();
		onNodeSelectionChanged();
		return true;
	}

	public void copyAsImage(String fileName) {
		copyAsImage(fileName, null);
	}

	public void copyAsImage(String fileName, Map imageMap) {
		// The image map, when given, is filled with element areas at the same time as the image is
		// made.
		BufferedImage image = (BufferedImage) createImage(imageMap);
		saveImage(image, fileName);
	}

	/**
	 * Writes the image to the given file as JPEG.
	 */
	private void saveImage(BufferedImage image, String fileName) {
		try {
			// Any error is printed; no exception reaches the caller.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName));
			JPEGWriter.write(bos, image);
			bos.close();
		} catch (Throwable et) {
			et.printStackTrace();
		}
	}

	/**
	 * Creates an image of the visible part of the graph, optionally filling
	 * the image map with the element areas.
	 */
	protected final Image createImage(Map imageMap) {
		GraphPanel graphPanel = getGraphPanel();
		graphPanel.getSize();
		Rectangle bounds = modelUI.getVisibleBounds();
		// Example: visible bounds (10,10,100,50) grow to (8,8,104,54). The image map is offset by
		// (-8,-8) so that its areas line up with the image's top-left corner.
		bounds.grow(2, 2);
		if (imageMap != null) {
			modelUI.prepareImageMap(imageMap, new Point(-bounds.x, -bounds.y));
		}
		ComponentImageCopier copier = new ComponentImageCopier(graphPanel, bounds);
		BufferedImage image = copier.getImage();
		return image;
	}

	/*
	 * Actions for this editor.
	 */
	ExtendedAction copyAction = new ExtendedAction("Copy", "/images/copy.gif") {

		{
			setDescription("Copy selected nodes to clipboard");
			setAccelerator("ctrl C");
			setHelpId("Copying and Pasting Activities");
		}

		public void actionPerformed(ActionEvent e) {
			copySelection();
		}
	};

	ExtendedAction pasteAction = new ExtendedAction("Paste", "/images/paste.gif") {

		{
			setDescription("Paste nodes from clipboard");
			setAccelerator("ctrl V");
			setHelpId("Copying and Pasting Activities");
		}

		public void actionPerformed(ActionEvent e) {
			paste();
		}
	};

	ExtendedAction selectAllAction = new ExtendedAction("Select All", EmptyIcon.DEFAULT, '\0') {

		{
			setDescription("Select all nodes");
			setAccelerator("ctrl A");
			setHelpId("Selecting Activities");
		}

		public void actionPerformed(ActionEvent e) {
			selectAll();
		}
	};

	ExtendedAction deleteAction = new ExtendedAction("Delete", "/images/deleteselection.gif") {
		{
			setDescription("Delete selected nodes");
			setAccelerator("Delete");
			setHelpId("Deleting an Activity from the Message Flow Diagram");

		}

		public void actionPerformed(ActionEvent e) {
			deleteSelection();
		}
	};

	ExtendedAction selectionUpAction = new ExtendedAction("Up", (Icon) null, '\0') {
		public void actionPerformed(ActionEvent e) {
			selectionUp();
		}
	};

	ExtendedAction selectionDownAction = new ExtendedAction("Down", (Icon) null, '\0') {
		public void actionPerformed(ActionEvent e) {
			selectionDown();
		}
	};

	ExtendedAction showPropertiesForSelectionAction = new ExtendedAction("Properties", "/images/properties.gif") {

		public void actionPerformed(ActionEvent e) {
			showPropertiesForSelection();
		}
	};

	ExtendedAction layoutAction = new ExtendedAction("Layout", "/images/layout.gif") {
		{
			setDescription("Layout graph");
			setHelpId("Laying Out Message Flow");
		}
		public void actionPerformed(ActionEvent e) {
			layoutGraph();
		}

	};

	/**
	 * Wraps the current selection in a new structured activity whose type name is the label, such
	 * as "Sequence" or "Loop".
	 */
	public static class WrapInStructuredAction extends ExtendedAction {
		private FlowEditor flowEditor;
		private String activityName;

		public WrapInStructuredAction(FlowEditor flowEditor, String activityName) {
			super(activityName, EmptyIcon.DEFAULT, '\0');
			setHelpId("Wrap Selection in a Structured Activity");
			this.flowEditor = flowEditor;
			this.activityName = activityName;
			setDescription("Wrap Selection in " + activityName);
		}

		public void actionPerformed(ActionEvent e) {
			flowEditor.structureSelection(activityName);
		}
	}

	/**
	 * Dissolves one structured activity and moves its content into the editor that holds it.
	 */
	public static class UnWrapStructureAction extends ExtendedAction {
		private FlowEditor flowEditor;
		private AbstractStructuredFlowElement elm;

		public UnWrapStructureAction(FlowEditor flowEditor, AbstractStructuredFlowElement elm) {
			super("Unwrap Structured Activity", EmptyIcon.DEFAULT, '\0');
			setHelpId("Unwrap Selection from a Structured Activity");
			this.flowEditor = flowEditor;
			this.elm = elm;
			setDescription("Unwrap structured activity");
		}

		public void actionPerformed(ActionEvent e) {
			flowEditor.unStructureElement(elm);
		}
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		// Resets the stroke to width 1 before painting, so children do not inherit a thicker
		// stroke from the caller.
		Stroke defaultStroke = new BasicStroke(1.0f);
		g2.setStroke(defaultStroke);
		super.paint(g);
	}

	/*
	 * This method returns the topmost editor in the hierarchy of nested
	 * editors.
	 */
	public MessageFlowEditor getRootEditor() {
		// Climbs through parent editors until it reaches one with no enclosing structured
		// activity.
		if (parentFlowElementUI != null) {
			MessageFlowEditor parentEditor = (MessageFlowEditor) parentFlowElementUI.getParentEditor();
			return parentEditor.getRootEditor();
		} else {
			return this;
		}
	}

	public void showPropertyPane(FlowElementUI selectedFlowElementUI) {
		// Needs graphBasePanel to have been set.
		graphBasePanel.showPropertyPane(selectedFlowElementUI);
	}

	public void updatePropertyPane() {
		if (graphBasePanel != null) {
			graphBasePanel.updatePropertyPane(getRootModel());
		}

	}

	public boolean find(FindProperties propertiesMap) {
		ActivitiesSearchHelper activitiesSearchHelper = new ActivitiesSearchHelper(propertiesMap);

		DesignElementFindProperties findProperties = new DesignElementFindProperties();
		activitiesSearchHelper.fill(findProperties);

		List allElements = model.getAllFlowElementList();
		// The search wraps round, starting after the selected element. Example: with 5 elements
		// and index 2 selected, indexes 3 and 4 are searched, then 0 and 1; the first match is
		// selected and the method returns true.
		int selectedNodeIndex = getSelectedNodeIndex(allElements);
		PrintWriter printWriter = new PrintWriter(new NullOutputStream());
		DesignElementFindHelper designElementFindHelper = new DesignElementFindHelper(findProperties);
		FindMessageListenerImpl listener = new FindMessageListenerImpl(graphBasePanel.getMessageFlow(), printWriter, printWriter);
		for (int i = selectedNodeIndex + 1; i < allElements.size(); i++) {
			AbstractFlowElement element = (AbstractFlowElement) allElements.get(i);
			element.find(designElementFindHelper, listener);
			if (listener.getMatchCount() > 0) {
				selectFlowElement(element);
				return true;
			}
		}

		for (int i = 0; i < selectedNodeIndex; i++) {
			AbstractFlowElement element = (AbstractFlowElement) allElements.get(i);
			element.find(designElementFindHelper, listener);
			if (listener.getMatchCount() > 0) {
				selectFlowElement(element);
				return true;
			}
		}

		// Link notes are searched only when no activity matched, and then always from the first
		// link.
		if (activitiesSearchHelper.shouldSearchNote()) {
			boolean success = searchInNotes(activitiesSearchHelper);
			if (success) {
				return true;
			}
		}

		return false;
	}

	private boolean searchInNotes(ActivitiesSearchHelper activitiesSearchHelper) {
		List links = model.getLinkList();
		for (int i = 0; i < links.size(); i++) {
			AbstractLink link = (AbstractLink) links.get(i);
			if (activitiesSearchHelper.find(link)) {
				return true;
			}
		}

		return false;
	}

	private int getSelectedNodeIndex(List allElements) {
		// The selected element is found by instance name. If it is the last element, -1 is
		// returned so that the search starts at the first element; with no selection the result is
		// also -1.
		FlowElement selectedElement = getSelectedFlowElement();
		if (selectedElement == null) {
			return -1;
		}
		for (int i = 0; i < allElements.size(); i++) {
			AbstractFlowElement abstractFlowElement = (AbstractFlowElement) allElements.get(i);
			if (abstractFlowElement.getInstanceName().equals(selectedElement.getInstanceName())) {
				if (i == allElements.size() - 1) {
					return -1;
				}
				return i;
			}
		}

		return 0;
	}
}
