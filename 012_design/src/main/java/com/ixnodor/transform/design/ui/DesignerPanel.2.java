package com.ixnodor.transform.design.ui;
import com.ixnodor.transform.design.ColorFontSettings;
import com.ixnodor.transform.design.GeneralSettings;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.impl.IApplicationImpl;
import com.ixnodor.transform.design.config.ConfigUtil;
import com.ixnodor.transform.design.config.ExternalToolsConfiguration;
import com.ixnodor.transform.design.config.TerminalConfiguration;
import com.ixnodor.transform.design.config.VariablesConfiguration;
import com.ixnodor.transform.design.ui.config.ExternalToolsAddin;
import com.ixnodor.transform.design.ui.config.ExternalToolsConfigurationPanel;
import com.ixnodor.transform.design.ui.config.TerminalConfigurationPanel;
import com.ixnodor.transform.design.ui.config.VariablesConfigurationPanel;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.CustomMenuBar;
import com.ixnodor.transform.swing.DockablePanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.config.ConfigurationManagerUI;
import com.ixnodor.transform.swing.config.ConfigurationManagerUIImpl;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.net.ProxyPanel;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.MessageListener;
import com.ixnodor.transform.util.net.ProxySettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

@SuppressWarnings({ "serial", "boxing", "unchecked" })
public class DesignerPanel extends JRootPanel implements DesignerUIComponent, StatusTextDisplayer {
	private final JMenu viewMenu = ExtendedAction.createMenu("View", 'V', "View Menu");

	private ActionToolBar toolbar;
	private CustomMenuBar menuBar;
	private JPanel clientPane;
	JPanel mainClientPanel = new JPanel(new BorderLayout());
	private JPanel basePane;
	private JStatusBar statusBar;

	OutputWindow outputWindow;
	private TaskPanel taskPanel;

	private StructurePanel structurePanel;

	ExplorerPanel explorer;

	ElementPropertiesPanel elementPanel;

	private ActionMap actions = new ActionMap();

	private IConfiguration config;

	private RootPaneContainer rootContainer = this;

	JPanel leftSpeedBar = new JPanel();
	JPanel bottomSpeedBar = new JPanel();
	// Swallows mouse input on the glass pane while the wait cursor is shown
	private MouseListener glassMouseListener = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			e.consume();
		}
	};
	private DesignerController controller;

	private IApplicationImpl application;

	DesignerUIImpl designer;

	// Order matters: the explorer and properties panel get the designer before initUI builds the
	// layout, and perspectives are set up before their actions, menus and toolbar are filled.
	public void init() {
		this.controller.init();
		this.explorer.setDesigner(this.designer);
		this.elementPanel.setDesigner(this.designer);
		this.elementPanel.setApplication(this.application);
		this.elementPanel.setDesignElementUIManager(this.designer.getUIManager());
		ConfigUtil.registerConfig(this.designer, this.config);
		initUI();
		this.controller.initPerspectives();
		createPerspectiveActions();
		populateMenus();
		populateToolbar();
		addPropertiesWindow(this.application);
		this.controller.initPerspectivesUI();
		addAboutMenu();
		this.controller.initAddins();
		onSelectionChanged();
		setStatusText("Ready");
		// Deferred until init has returned, so focus moves only after the rest of the layout is
		// built.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SwingUtils.transferFocus(DesignerPanel.this.explorer);
				DesignerPanel.this.updateBackgroundTask();
			}
		});
		// Bound after initUI, so the tree's standard copy and paste keys run the same actions as
		// the explorer toolbar.
		ActionMap actionMap = this.explorer.explorerTree.getActionMap();
		actionMap.put("copy", getAction("COPY_SELECTED_ELEMENT"));
		actionMap.put("paste", getAction("EDIT_PASTE_SELECTED_ELEMENT"));
		addHelpButton();
		applyConfigState();
		createLeftSpeedBarButtons(this.leftSpeedBar);
		createBottomSpeedBarButtons(this.bottomSpeedBar);
		this.leftSpeedBar.setBorder(new SimpleLineBorder(8, SwingUtils.getBorderLineColor()));
		this.bottomSpeedBar.setBorder(new SimpleLineBorder(1, SwingUtils.getBorderLineColor()));
		new ExternalToolsAddin(this.application).populateMenu();
		// The "General" entry must be a GeneralSettings instance, or this cast throws
		// ClassCastException.
		GeneralSettings general = (GeneralSettings) ConfigurationManager.getInstance().getConfig("General");
		HelpManager.setHelpPreference(general.getHelpPreference());
		HelpManager.getHelpManager().setMainHelpId(this, "Volante Designer");
		populateViewMenus(this.viewMenu);
	}

	public OpenFileBar getOpenFileBar() {
		return elementPanel.openFileBar;
	}

	public JToolBar getToolBar() {
		return toolbar;
	}

	public OutputWindow getOutputWindow() {
		return this.outputWindow;
	}

	public MessageWindow getMessageWindow() {
		return this.outputWindow.getMessageWindow();
	}

	public IConfiguration getConfig() {
		return this.config;
	}

	private static final Color SPEED_BAR_BG = new Color(247, 243, 239);

	private void initUI() {

		this.rootContainer.getContentPane().setLayout(new BorderLayout());
		this.basePane.setLayout(new BorderLayout());
		JPanel bottomPanel = new JPanel(new BorderLayout());
		if (this.statusBar != null) {
			bottomPanel.add(this.statusBar, BorderLayout.SOUTH);
		}

		// A vertical toolbar docks on the right edge; any other orientation docks it at the top.
		if (this.toolbar.getOrientation() == SwingConstants.VERTICAL) {
			this.basePane.add(this.toolbar, BorderLayout.EAST);
		} else {
			this.basePane.add(this.toolbar, BorderLayout.NORTH);
		}
		// These four actions share one toolbar entry built from upDownAction.
		List moveActions = Arrays.asList(new Action[] { getAction("MOVE_UP"), getAction("MOVE_DOWN"), getAction("MOVE_LEFT"), getAction("MOVE_RIGHT") });
		ExtendedAction upDownAction = new ExtendedAction("movenode") {
			public void actionPerformed(ActionEvent e) {
				DesignerPanel.this.controller.move();
			}
		};
		ExtendedAction expandAction = new ExtendedAction("Expand Node", "/images/expandtree.gif") {
			public void actionPerformed(ActionEvent e) {
				DesignerPanel.this.expandCollapseChildren(DesignerPanel.this.controller.getSelectedElement(), true);
			}
		};
		ExtendedAction collapseAction = new ExtendedAction("Collapse Node", "/images/collapsetree.gif") {
			public void actionPerformed(ActionEvent e) {
				DesignerPanel.this.expandCollapseChildren(DesignerPanel.this.controller.getSelectedElement(), false);
			}
		};
		this.explorer.addToolItem(getAction("COPY_SELECTED_ELEMENT"));
		this.explorer.addToolItem(getAction("EDIT_PASTE_SELECTED_ELEMENT"));
		// The null entries split copy/paste, the move group and expand/collapse into separate
		// groups.
		this.explorer.addToolItem(null);
		this.explorer.addToolItemList(upDownAction, moveActions);

		HelpManager.setHelpIdString(this.leftSpeedBar, "Speed Bar");
		this.leftSpeedBar.setLayout(new BorderLayout());
		this.leftSpeedBar.setBackground(SPEED_BAR_BG);
		this.bottomSpeedBar.setLayout(new BorderLayout());
		this.bottomSpeedBar.setBackground(SPEED_BAR_BG);

		this.basePane.add(this.leftSpeedBar, BorderLayout.WEST);

		this.mainClientPanel.add(this.bottomSpeedBar, BorderLayout.SOUTH);
		// The small preferred size and zero minimum let this panel shrink fully instead of holding
		// space open.
		this.mainClientPanel.setPreferredSize(new Dimension(10, 10));
		this.mainClientPanel.setMinimumSize(new Dimension(0, 0));

		this.basePane.add(bottomPanel, BorderLayout.SOUTH);

		this.basePane.add(this.clientPane, BorderLayout.CENTER);
		// The frame window must be a JFrame, or this cast throws ClassCastException.
		JFrame frame = (JFrame) getFrameWindow();
		frame.setJMenuBar(this.menuBar);

		this.rootContainer.getContentPane().add(this.basePane, BorderLayout.CENTER);
		setStatusText("Ready");
		initDragDrop();

		this.outputWindow.showDockablePane(false);
		setHeadingVisible(false);

		// These settings are added and their editor panels registered on every call, so initUI
		// should run once per panel.
		ConfigurationManager configurationManager = ConfigurationManager.getInstance();
		configurationManager.addConfiguration(new ColorFontSettings());
		configurationManager.addConfiguration(new TerminalConfiguration());

		ConfigurationManagerUI configurationManagerUI = ConfigurationManagerUIImpl.getInstance();
		configurationManagerUI.register(ColorFontSettings.class, ColorFontSettingsPanel.class);
		configurationManagerUI.register(ExternalToolsConfiguration.class, ExternalToolsConfigurationPanel.class);

		configurationManagerUI.register(TerminalConfiguration.class, TerminalConfigurationPanel.class);
		configurationManagerUI.register(VariablesConfiguration.class, VariablesConfigurationPanel.class);
		configurationManagerUI.register(GeneralSettings.class, GeneralSettingsPanel.class);
		configurationManagerUI.register(ProxySettings.class, ProxyPanel.class);
		this.explorer.addToolItem(null);
		this.explorer.addToolItem(expandAction);
		this.explorer.addToolItem(collapseAction);
		this.explorer.addToolItem(null);
	}

	// Post-order walk: children are expanded or collapsed before their parent. Leaf nodes are
	// never passed to the explorer, and a null element does nothing.
	final void expandCollapseChildren(IDesignElement designElement, boolean isExpand) {
		if (designElement == null) {
			return;
		}
		int childCount = designElement.getChildCount();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				IDesignElement child = designElement.getChild(i);
				expandCollapseChildren(child, isExpand);
			}
			if(isExpand) {
				this.explorer.expand(designElement);
			} else {
				this.explorer.collapse(designElement);
			}
		}
	}

	private void createLeftSpeedBarButtons(JComponent speedBar) {

		// The top part holds the Explorer and Start buttons; the structure component buttons go in
		// a separate part docked at the bottom.
		SpeedBar topPartSpeedBar = new SpeedBar();
		topPartSpeedBar.setBackground(SPEED_BAR_BG);
		topPartSpeedBar.setFloatable(false);
		topPartSpeedBar.setLayout(new BoxLayout(topPartSpeedBar, BoxLayout.Y_AXIS));
		topPartSpeedBar.setMargin(new Insets(0, 0, 0, 0));
		topPartSpeedBar.setBorder(new EmptyBorder(0, 0, 0, 0));
		topPartSpeedBar.add(Box.createVerticalStrut(5));
		SpeedBar bottomSpeedBar = new SpeedBar();
		bottomSpeedBar.setMargin(new Insets(0, 0, 0, 0));
		bottomSpeedBar.setBorder(new EmptyBorder(0, 0, 0, 0));

		bottomSpeedBar.setBackground(SPEED_BAR_BG);
		bottomSpeedBar.setLayout(new BoxLayout(bottomSpeedBar, BoxLayout.Y_AXIS));
		bottomSpeedBar.setFloatable(false);

		AbstractButton exbutton = createSpeedBarButton(topPartSpeedBar, this.taskPanel, "Explorer", false, true, true);
		AbstractButton startbutton = createSpeedBarButton(topPartSpeedBar, this.taskPanel, "Start", false, true, true);
		topPartSpeedBar.add(exbutton);
		topPartSpeedBar.add(Box.createVerticalStrut(5));
		topPartSpeedBar.add(startbutton);
		List strNames = this.structurePanel.getComponentNames();
		// One button per structure component, separated by 2-pixel gaps.
		for (int i = 0; i < strNames.size(); i++) {
			String name = (String) strNames.get(i);
			AbstractButton button = createSpeedBarButton(topPartSpeedBar, this.structurePanel, name, false, true, true);
			bottomSpeedBar.add(button);
			bottomSpeedBar.add(Box.createVerticalStrut(2));
		}

		speedBar.add(topPartSpeedBar, BorderLayout.NORTH);
		speedBar.add(bottomSpeedBar, BorderLayout.SOUTH);
	}

	private void createBottomSpeedBarButtons(JComponent speedBar) {
		// Horizontal row with a 5-pixel leading gap and 12 pixels after each output window button.
		SpeedBar bottomSpeedBar = new SpeedBar();
		bottomSpeedBar.setMargin(new Insets(0, 0, 0, 0));
		bottomSpeedBar.setBorder(new EmptyBorder(0, 0, 0, 0));
		bottomSpeedBar.setBackground(SPEED_BAR_BG);
		bottomSpeedBar.setLayout(new BoxLayout(bottomSpeedBar, BoxLayout.X_AXIS));
		bottomSpeedBar.setFloatable(false);
		bottomSpeedBar.add(Box.createHorizontalStrut(5));
		List names = this.outputWindow.getComponentNames();
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.get(i);
			AbstractButton button = createSpeedBarButton(bottomSpeedBar, this.outputWindow, name, false, true, false);
			bottomSpeedBar.add(button);
			bottomSpeedBar.add(Box.createHorizontalStrut(12));
		}
		speedBar.add(bottomSpeedBar, BorderLayout.SOUTH);
	}

	// The label is "accel: name" when the panel has an accelerator key, e.g. "F3: Explorer".
	// iconOnly drops the label even when an accelerator was found.
	private AbstractButton createSpeedBarButton(Container speedBar, DockablePanel dockablePanel, String name, boolean iconOnly, boolean includeAccel, boolean vertical) {
		String iconName = name;
		if (includeAccel) {
			String accel = dockablePanel.getComponentAccelaratorKey(name);
			if (accel != null) {
				iconName = new StringBuffer().append(accel).append(": ").append(name).toString();
			}
		}
		if (iconOnly)
			iconName = null;

		Icon icon = dockablePanel.getComponentIcon(name);
		Icon speedIcon;
		// Vertical buttons get a rotated label for the side bar; horizontal ones for the bottom
		// bar.
		if (vertical) {
			speedIcon = ActionToolBar.createVerticalIcon(iconName, icon);
		} else {
			speedIcon = ActionToolBar.createHorizontalIcon(iconName, icon);
		}

		return ActionToolBar.createSpeedBarButton(speedBar, speedIcon, dockablePanel.getComponentAction(name));
	}

	public Designer getDesigner() {
		return this.designer;
	}

	// Each call builds a new listener writing to the message window's output, error and info
	// streams.
	public MessageListener getMessageListener() {
		PrintWriter outputStream = getMessageWindow().getOutputWriter();
		PrintWriter errorStream = getMessageWindow().getErrorWriter();
		PrintWriter infoStream = getMessageWindow().getInfoWriter();
		return new MessageListenerImpl(outputStream, errorStream, infoStream, this.application.getMainWindow());
	}

	// Callers may be on any thread; the glass pane is only touched on the event dispatch thread.
	public void showWaitCursor(final boolean show) {
		SwingUtils.invokeNowOrLater(new Runnable() {
			public void run() {
				showWaitCursor0(show);
			}
		});
	}

	// Returns whether the glass pane already had the wait cursor
	private boolean showWaitCursor0(boolean show) {
		Component glassPane = this.rootContainer.getGlassPane();
		Cursor predefinedCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		Cursor cursor = glassPane.getCursor();
		boolean toRet = cursor == predefinedCursor;
		if (show) {
			// A visible glass pane only blocks clicks if it has a mouse listener; without one,
			// presses would reach the components below.
			glassPane.addMouseListener(this.glassMouseListener);
			glassPane.setCursor(predefinedCursor);
			glassPane.setVisible(true);
		} else {
			// Removes one registration of the listener, so each show should be matched by one
			// hide.
			glassPane.removeMouseListener(this.glassMouseListener);
			glassPane.setCursor(predefinedCursor);
			glassPane.setVisible(false);
		}
		return toRet;
	}

	// Plain text clears any icon and hyperlink left by an earlier message.
	public void setStatusText(String text) {
		setStatusText(text, (Icon) null);
	}

	// Updates a named status field rather than the main status text.
	public void setStatusText(final String statusLabel, final String text) {
		SwingUtils.invokeInDispatchThread(new Runnable() {
			public void run() {
				DesignerPanel.this.statusBar.setStatusText(statusLabel, text);
			}
		});
	}

	public void setStatusText(final String text, final Icon icon) {
		setStatusText(text, icon, false, null);
	}

	// Text, icon and hyperlink are set together in one dispatch-thread task, so they are never
	// shown from different messages.
	public void setStatusText(final String text, final Icon icon, final boolean hyperLink, final ActionListener listener) {
		SwingUtils.invokeInDispatchThread(new Runnable() {
			public void run() {
				DesignerPanel.this.statusBar.setStatusText(text);
				DesignerPanel.this.statusBar.setStatusIcon(icon);
				DesignerPanel.this.statusBar.setStatusHyperLink(hyperLink, listener);
			}
		});
	}

	public void setStatusIcon(final Icon icon) {
		SwingUtils.invokeInDispatchThread(new Runnable() {
			public void run() {
				DesignerPanel.this.statusBar.setStatusIcon(icon);
			}
		});
	}

	private void createToolbar() {
		this.toolbar = new ActionToolBar(SwingConstants.HORIZONTAL);
		this.toolbar.setBackground(UIManager.getColor("ToolBar.background"));
		HelpManager.setHelpIdString(this.toolbar, "Tool Bar");
		// Rollover shows button borders only on hover.
		this.toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		this.toolbar.setFloatable(false);
		this.toolbar.initToolbar();
		this.toolbar.initTableToolBarBorder();
		this.toolbar.setButtonBorder(new EmptyBorder(4, 4, 4, 4));
		this.toolbar.setButtonMargin(new Insets(3, 3, 3, 3));
		// 4-pixel line border from SimpleLineBorder outside, 2-pixel top and bottom padding
		// inside.
		this.toolbar.setBorder(new CompoundBorder(new SimpleLineBorder(4, SwingUtils.getBorderLineColor()), new EmptyBorder(2, 0, 2, 0)));
	}

	// A null action adds a separator instead of a button.
	public void addToolItem(Action action) {
		if (action != null) {
			this.toolbar.addToolBarAction(action);
		} else {
			this.toolbar.add(createToolBarSeparator());
		}
	}

	private JComponent createToolBarSeparator() {
		return SwingUtils.createToolBarSeparator(this.toolbar);
	}

	public JComponent addToolItem(JComponent cmp) {
		this.toolbar.add(cmp);
		return cmp;
	}

	// Actions are keyed by their NAME value; adding another with the same name replaces the first.
	public void addAction(Action action) {
		this.actions.put(action.getValue(Action.NAME), action);
	}

}
