package com.ixnodor.transform.design.ui;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.ui.find.FindAddin;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.FrameInfoProvider;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.JSplitPaneExt;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.JStatusBarData;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.icon.MergedIcon;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.SequencedHashMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class DesignerPanel extends JRootPanel
   implements DesignerUIComponent, StatusTextDisplayer
{
   private ActionToolBar toolbar;
   private JPanel clientPane;
   JPanel mainClientPanel = new JPanel(new BorderLayout());

   private JStatusBar statusBar;
   OutputWindow outputWindow;

   private TaskPanel taskPanel;
   private StructurePanel structurePanel;
   ExplorerPanel explorer;
   ElementPropertiesPanel elementPanel;
   private ActionMap actions = new ActionMap();

   private FindAddin findAddin;

   private DesignPerspectiveUI openedPerspectiveUI = null;

   private DesignerHost designerHost;
   DesignElementSelectionHistory history = new DesignElementSelectionHistory();
   private DesignerController controller;
   DesignerUIImpl designer;
   
   static class FileOpenAction extends ExtendedAction
   {
      final DesignerPanel owner;
      
      FileOpenAction(DesignerPanel panel)
      {
         super("Open", "/images/open.gif");
         this.owner = panel;
         setMnemonic('O');
         setAccelerator("ctrl O");
         setDescription("Open existing project or workspace");
      }

      public void actionPerformed(ActionEvent e)
      {
         owner.onOpen();
      }
   }

   static class BackAction extends ExtendedAction
   {
      final DesignerPanel owner;
      
      BackAction(DesignerPanel panel)
      {
         super("back");
         this.owner = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
         owner.onBack();
      }
   }

   static class NextAction extends ExtendedAction
   {
      final DesignerPanel owner;
      
      NextAction(DesignerPanel panel)
      {
         super("next");
         this.owner = panel;
      }

      public void actionPerformed(ActionEvent e)
      {
         owner.onNext();
      }
   }

   static class FileSaveAction extends ExtendedAction
   {
      final DesignerPanel owner;
      
      FileSaveAction(DesignerPanel panel)
      {
         super("Save", "/images/save.gif");
         this.owner = panel;
         setMnemonic('S');
         setAccelerator("ctrl S");
         setDescription("Save active element");
         setDisabledIcon(DesignerPanel.getImage("/images/save_disabled.gif"));
         setHelpId("Saving a Cartridge");
      }

      public void actionPerformed(ActionEvent e)
      {
         owner.onSave();
      }
   }

   static class FileSaveAsAction extends ExtendedAction
   {
      final DesignerPanel owner;
      
      FileSaveAsAction(DesignerPanel panel)
      {
         super("Save As", "/images/saveas.gif");
         this.owner = panel;
         setMnemonic('A');
         setDescription("Save active cartridge with a new name");
         setDisabledIcon(DesignerPanel.getImage("/images/saveas_disabled.gif"));
         setHelpId("Saving a Cartridge");
      }

      public void actionPerformed(ActionEvent e)
      {
         owner.onSaveAs();
      }
   }

   static class FileCloseAction extends ExtendedAction
   {
      final DesignerPanel owner;
      
      FileCloseAction(DesignerPanel panel)
      {
         super("Close", "/images/empty.gif");
         this.owner = panel;
         setHelpId("Closing a Cartridge");
         setDescription("Closes the current document");
      }

      public void actionPerformed(ActionEvent e)
      {
         // Closing the current document goes straight to the host rather than through a panel
         // method.
         owner.designerHost.close();
      }
   }

   static class FileCloseAllAction extends ExtendedAction
   {
      final DesignerPanel owner;
      
      FileCloseAllAction(DesignerPanel panel)
      {
         super("Close All", "/images/empty.gif");
         this.owner = panel;
         setHelpId("Close all");
         setDescription("Closes all the cartridges");
      }

      public void actionPerformed(ActionEvent e)
      {
         // Close All passes true and Close Other passes false; this flag is all that separates the
         // two actions.
         owner.closeAll(true);
      }
   }

   static class FileCloseOtherAction extends ExtendedAction
   {
      final DesignerPanel owner;
      
      FileCloseOtherAction(DesignerPanel panel)
      {
         super("Close Other", "/images/empty.gif");
         this.owner = panel;
         setHelpId("Close other");
         setDescription("Closes all the cartridges except this one");
      }

      public void actionPerformed(ActionEvent e)
      {
         owner.closeAll(false);
      }
   }
   
   static class FileNewWindowAction extends ExtendedAction
   {
      final DesignerPanel owner;
    
      FileNewWindowAction(DesignerPanel panel)
      {
         super("New Window", EmptyIcon.DEFAULT, (char) 0);
         this.owner = panel;
         setDescription("Create a new window");
         setHelpId("New Window");
         setMnemonic('W');
      }
 
      public void actionPerformed(ActionEvent e)
      {
         owner.openNewFrame();
      }
   }
 
   static class FileSwitchWindowAction extends ExtendedAction
   {
      final DesignerPanel owner;
   
      FileSwitchWindowAction(DesignerPanel panel)
      {
         super("Switch Window", EmptyIcon.DEFAULT, (char) 0);
         this.owner = panel;
         setDescription("Switch to a window");
         setHelpId("Switch Window");
         setMnemonic('S');
         setAccelerator("ctrl W");
      }
 
      public void actionPerformed(ActionEvent e)
      {
         owner.displaySwitcher(null);
      }
   }   

   /**
    * Every key looked up here must already be in the action map, so the standard and perspective
    * actions have to be created before this runs.
    */
   private void populateToolbar()
   {
      toolbar.addToolBarAction(getAction("BACK"));
      toolbar.addToolBarAction(getAction("NEXT"));

      addToolItem((Action)null);
   
      toolbar.addSeparator(new Dimension(2, 2));
      toolbar.addToolBarAction(getAction("OPEN_"));
      List perspectives = controller.getPerspectives();
      for (int i = 0; i < perspectives.size(); i++)
      {
         DesignPerspective perspective =
            (DesignPerspective)perspectives.get(i);
         DesignPerspective.ElementInfo[] elms =
            perspective.getElementInfos();
         for (int j = 0; j < elms.length; j++)
         {
            DesignPerspective.ElementInfo elm = elms[j];
            // Element types that declare file extensions get no dedicated open tool.
            if (shouldCreateOpenTool(elm))
            {
               Action action = getAction(new StringBuffer("OPEN_").append(elm.getEntity()).toString());
               toolbar.addToolBarAction(action);
            }
         }
      }
      toolbar.addToolBarAction(getAction("SAVE"));
      
      addToolItem((Action)null);
      toolbar.addToolBarAction(getAction("EDIT_FIND"));
      
      toolbar.add(findAddin.getFindCombo());
      toolbar.addToolBarAction(getAction("EDIT_FIND_NEXT"));
      toolbar.addToolBarAction(getAction("EDIT_FIND_IN_PATH_NEXT"));

      addToolItem((Action)null);
   }
   
   /**
    * True only for openable elements with an empty extension array.
    */
   private boolean shouldCreateOpenTool(DesignPerspective.ElementInfo elm)
   {
      if (elm.canOpen())
      {
         if (elm.getFileExtensions().length == 0)
            return true;
         else
            return false;
      }
      else
         return false;
   }

   /**
    * Same rule as shouldCreateOpenTool; keep the two in step so toolbar and menu offer the same
    * open entries.
    */
   private boolean shouldCreateOpenMenu(DesignPerspective.ElementInfo elm)
   {
      if (elm.canOpen())
      {
         if (elm.getFileExtensions().length == 0)
            return true;
         else
            return false;
      }
      else
         return false;
   }
     
   private void addHelpButton()
   {
      addToolItem((Action)null);
      ExtendedAction contentsAction =
         new ExtendedAction("Help Contents", "/images/help.gif")
      {
         public void actionPerformed(ActionEvent e)
         {
            // Help sets are not available under Java Web Start, so an error message is shown there
            // instead.
            if(!SwingUtils.isJavaWebStartApplication())
            {
               HelpManager.showHelpSet(DesignerApp.DESIGNER_HELP_PATH);
            }
            else
            {
               DesignerUtils.showErrorMessage("Help set files do not exist for Java Web Start based applications");
            }
         }
      };
      toolbar.addToolBarAction(contentsAction);

      ExtendedAction trackerAction =
         new ExtendedAction("Help Tracker", "/images/helptracker.gif")
      {
         public void actionPerformed(ActionEvent e)
         {
            if(!SwingUtils.isJavaWebStartApplication())
            {
               HelpManager.showHelpTracker(DesignerApp.DESIGNER_HELP_PATH);
            }
            else
            {
               DesignerUtils.showErrorMessage("Help set files do not exist for Java Web Start based applications");
            }
         }
      };
      toolbar.addToolBarAction(trackerAction);

      final String clientId = DesignerApp.getClientId();

      final HyperLinkLabel idLabel =
         new HyperLinkLabel(clientId, null, 4);
      HelpManager.setHelpIdString(idLabel, "User License Info");
      idLabel.setBorder(new EmptyBorder(0, 0, 0, 8));
      idLabel.setHyperLinkColor(Color.black);

      // The glue pushes the client id label to the right end of the toolbar; the border leaves 8
      // pixels after it.
      toolbar.add(Box.createHorizontalGlue());
      toolbar.add(idLabel);

      idLabel.addActionListener(
         new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               UserLicensePanel userLicensePanel =
                  new UserLicensePanel(DesignerPanel.this);

               showAnimatedPopup(getFrameWindow(),
                  userLicensePanel, 0.9f, 500, false, false);
            }
         });
   }

   public FrameInfoProvider.FrameInfo getFrameInfo()
   {
      String shortTitle = "Untitled";
      String title = "Untitled";
      // The title stays "Untitled" unless both a root element and an opened perspective exist and
      // the perspective returns a name.
      IDesignElement elm = getRootElement();
      DesignPerspectiveUI perspective = getOpenedPerspective();
      Icon icon = null;
      if (elm != null && perspective != null)
      {
         String name = perspective.getActiveElementName(elm);
         if (name != null)
         {
            shortTitle = IOUtil.getSimpleTitle(name);
            title = name;
         }
         // The icon is taken from the perspective even when no name was found; if it is null the
         // application logo is used.
         icon = perspective.getIcon(perspective.getOpenElement(elm));
      }
      if (icon == null)
         icon = ImageUtils.getImage("/images/volante16logo.png", this);
      return new FrameInfoProvider.FrameInfo(designerHost, getFrameWindow(), shortTitle, title, icon);
   }

   private DesignPerspectiveUI getOpenedPerspective()
   {
      return openedPerspectiveUI;
   }

   private void setOpenedPerspective(DesignPerspectiveUI designPerspectiveUI)
   {
      openedPerspectiveUI = designPerspectiveUI;
   }

   private DesignPerspectiveUI getDesignElementPerspective(IDesignElement selElm)
   {
      // The controller's own perspective for the element wins; the opened perspective is only a
      // fallback, and null may still come back.
      DesignPerspectiveUI perspective = controller.getDesignElementPerspective(selElm);
      if (perspective == null)
      {
         perspective = getOpenedPerspective();
      }
      return perspective;
   }

   public DesignPerspective getPerspective(IDesignElement selElm)
   {
      return getDesignElementPerspective(selElm);
   }

   private DesignUIContext getDesignUIContext(final DesignElementNode node)
   {
      // A null node, such as when nothing is selected, yields a null context.
      if (node != null)
      {
         DesignUIContext designUIContext =
            controller.getDesignUIContext(node.getDesignElement());

         // A read-only node forces its context read-only; a null context is returned as is and
         // gets no listener.
         if (node.isReadOnly() && designUIContext != null)
         {
            designUIContext.setReadOnly(true);
         }
         if (designUIContext != null)
         {
            designUIContext.addElementModificationListener(
               new ElementModificationListener()
               {
                  public void elementModified()
                  {
                     fireSelectionModified(node.getDesignElement());
                  }
                
               });
         }
         return designUIContext;
      }
      else
         return null;
   }

   private void createClientWindow()
   {
      structurePanel = new StructurePanel(this);
      taskPanel = new TaskPanel(this);
      explorer = taskPanel.getExplorerPanel();

      explorer.setExplorerSelectionListener(
         new ExplorerSelectionListener()
         {
            public void selectionChanged(IDesignElement designElm)
            {
               DesignElementNode selectedNode =
                  explorer.getSelectedNode();

               // The element panel is updated before the selection is recorded in history.
               DesignUIContext designUIContext =
                  getDesignUIContext(selectedNode);

               elementPanel.setDesignElement(designElm, designUIContext);
               
               elementPanel.getDesignElementUI();

               history.designElementSelected(selectedNode);
               // Once the new selection is recorded, history entries whose elements are gone from
               // the current root are purged.
               history.cleanRemovedEntries(getRootElement());
               onSelectionChanged();
            }
            public void multiSelection()
            {
               enableDisableMultiSelectionOptions();
            }
            public void selectionContextClicked(
               IDesignElement designElm, Point pt)
            {
               JPopupMenu menu = getContextMenu();
               // The popup is shown only when a context menu is available.
               if(menu != null && menu.getSubElements() != null)
                  menu.show(explorer, pt.x, pt.y);
            }

            public void selectionEnter(IDesignElement designElm)
            {
               IDesignElementUI selElmUI =
                  elementPanel.getDesignElementUI();

               if(designElm != null && selElmUI != null)
               {
                  selElmUI.focusComponent();
               }
            }

            public void doubleClicked(IDesignElement designElm)
            {
               IDesignElement selElm = explorer.getSelectedElement();
               IDesignElementUI selElmUI = elementPanel.getDesignElementUI();
               
               // Focus moves to the element UI before the double-click is passed to it, and only
               // when both a selection and a UI exist.
               if(selElm != null && selElmUI != null)
               {
                  selElmUI.focusComponent();
                  selElmUI.onElementDoubleClicked();
               }
            }

            public void selectionDelete()
            {
               onDeleteSelectedElement();
            }
         }
      );

      explorer.setExplorerTreeExpansionController(
         new ExplorerTreeExpansionController()
         {
            public void expand(DesignElementNode designElementNode)
            {
               IDesignElement designElement = designElementNode.getDesignElement();
               // The UI manager must return a UI for every expandable element, because the result
               // is used without a null check.
               DesignElementUI designElementUI = designer.getUIManager().getDesignElementUI(designElement);

               designElementUI.expandDesignElement(
                  designElement, getDesignUIContext(designElementNode));
            }
         }
      );
      
      elementPanel = new ElementPropertiesPanel();
      // The heading-bar action belongs to the element panel, so it is registered here rather than
      // in createStandardActions.
      actions.put("VIEW_HEADING_BAR", elementPanel.getShowHeadingAction());

      JSplitPane horizontalsplitPane =
         new JSplitPaneExt(JSplitPane.HORIZONTAL_SPLIT, true);
      JSplitPane verticalsplitPane =
         new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT, true);

      JSplitPane taskVerticalsplitPane =
         new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT, true);
         
      taskVerticalsplitPane.setBorder(SwingUtils.EMPTY_BORDER);
      
      horizontalsplitPane.setLeftComponent(taskVerticalsplitPane);
      
      
      // Left side: task panel above structure panel. Right side: element panel above the output
      // window.
      taskVerticalsplitPane.setTopComponent(taskPanel);
      // The tiny preferred sizes keep these panes from dictating the split pane divider positions.
      taskVerticalsplitPane.setPreferredSize(new Dimension(10,10));

      structurePanel.setPreferredSize(new java.awt.Dimension(10,10));
      taskVerticalsplitPane.setBottomComponent(structurePanel);
   
      taskVerticalsplitPane.setPreferredSize(new java.awt.Dimension(10,10));        
   
      horizontalsplitPane.setRightComponent(mainClientPanel);
      mainClientPanel.add(verticalsplitPane, BorderLayout.CENTER);
   
      verticalsplitPane.setTopComponent(elementPanel);
      // outputWindow must already exist when this runs, or the lower pane is left empty.
      verticalsplitPane.setBottomComponent(outputWindow);

      clientPane = new JPanel();
      clientPane.setLayout(new BorderLayout(1, 1));
      clientPane.add(horizontalsplitPane, BorderLayout.CENTER);

      verticalsplitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
      horizontalsplitPane.setBorder(new EmptyBorder(0, 0, 0, 0));

      taskPanel.initialize();
      }
   
   private void createStatusbar(JStatusBarData[] statusData)
   {
      // With null status data no status bar is created and the field stays null.
      if(statusData != null)
      {
         statusBar = new JStatusBar();
         HelpManager.setHelpIdString(statusBar, "Status Bar");

         // Look-and-feel colours are applied only when the UIManager defines them; otherwise the
         // component defaults stay.
         Color back = UIManager.getColor("StatusBar.background");
         if (back != null)
            statusBar.setBackground(back);

         Color fore = UIManager.getColor("StatusBar.foreground");
         if (fore != null)
            statusBar.setForeground(fore);

         statusBar.setOpaque(true);
         statusBar.initStatus(statusData);
      }
   }
   
   private void createStandardActions()
   {
      try
      {
         actions.put("BACK", new BackAction(this));
         actions.put("NEXT", new NextAction(this));

         actions.put("NEW WINDOW", new FileNewWindowAction(this));
         actions.put("SWITCH WINDOW", new FileSwitchWindowAction(this));
         actions.put("TASKS WINDOW", new FileTaskWindowAction(this));
         actions.put("NOTIFICATIONS_WINDOW", new FileNotificationWindowAction(this));
         actions.put("CLOSE_ALL_WINDOWS", new FileCloseAllAction(this));
         actions.put("CLOSE_OTHER_WINDOWS", new FileCloseOtherAction(this));
         
         actions.put("OPEN", new FileOpenAction(this));
         actions.put("SAVE", new FileSaveAction(this));
         actions.put("SAVE_AS", new FileSaveAsAction(this));
         actions.put("CLOSE", new FileCloseAction(this));
         actions.put("EXIT", new FileExitAction(this));
         actions.put("COPY_SELECTED_ELEMENT", new CopySelectedElementAction(this));
         actions.put("CUT_SELECTED_ELEMENT", new CutSelectedElementAction());
         actions.put("EDIT_PASTE_SELECTED_ELEMENT", new PasteSelectedElementAction(this));
         actions.put("EDIT_DELETE_SELECTED_ELEMENT", new DeleteSelectedElementAction(this));
         actions.put("EDIT_COPY", new EditCopyAction(this));
         actions.put("EDIT_PASTE", new EditPasteAction(this));
         actions.put("MOVE_LEFT", new EditMoveLeftAction(this));
         actions.put("MOVE_RIGHT", new EditMoveRightAction(this));
         actions.put("MOVE_UP", new EditMoveUpAction(this));
         actions.put("MOVE_DOWN", new EditMoveDownAction(this));
         actions.put("EDIT_IMPORT", new EditImportAction(this));
         actions.put("EDIT_EXPORT", new EditExportAction(this));
         actions.put("VIEW_STATUS_BAR", new ShowHideStatusBarAction(this));
         actions.put("VIEW_TOOL_BAR", new ShowHideToolBarAction(this));      
         actions.put("VALIDATE_ELEMENT", new BuildValidateAction(this));
         actions.put("BUILD_VALIDATE_ALL", new BuildValidateAllAction(this));
         actions.put("HELP_ABOUT", new HelpAboutAction(this));
         actions.put("HELP_REGISTER", new HelpRegisterAction(this));
         actions.put("HELP_REVOKE", new HelpRevokeAction(this));
         // Find actions are added after the standard ones, so a find key equal to a standard key
         // replaces it.
         addAllActions(findAddin.getActions());

         actions.put("SETTINGS", new SettingsAction(this));      
      }
      catch (Throwable undeclared)
      {
         throw rethrow$(undeclared);
      }
   }

   void createPerspectiveActions()
   {
      Map perspectiveActionsMap = createPerspectiveActionsMap();
      addAllActions(perspectiveActionsMap);
   }

   /**
    * Copies every entry into the field map, replacing any action already held under the same key.
    * Keys must be Strings and values Actions, or the casts throw.
    */
   private void addAllActions(Map perspectiveActionsMap)
   {
      Iterator iterator = perspectiveActionsMap.entrySet().iterator();
      while (iterator.hasNext())
      {
         Map.Entry entry = (Map.Entry)iterator.next();
         String key = (String)entry.getKey();
         Action action = (Action)entry.getValue();
         actions.put(key, action);
      }
   }
   
   Map createPerspectiveActionsMap()
   {
      // This local map shadows the actions field, so nothing built here is registered until
      // addAllActions copies it in.
      Map actions = new SequencedHashMap();
      List perspectives = controller.getPerspectives();
      for (int i = 0; i < perspectives.size(); i++)
      {
         final DesignPerspectiveUI perspective =
            (DesignPerspectiveUI)perspectives.get(i);
         DesignPerspective.ElementInfo[] elms =
            perspective.getElementInfos();
         for (int j = 0; j < elms.length; j++)
         {
            DesignPerspective.ElementInfo elm = elms[j];
            if (elm.canCreate())
            {
               FileNewPerspectiveAction newPersAction =
                  new FileNewPerspectiveAction(this, new StringBuffer("New ").append(elm.getEntity()).toString(), perspective, elm.getEntity());
               newPersAction.setHelpId(elm.getNewHelpId());
               // Keys follow the "NEW_" plus entity pattern, for example an entity "Cartridge"
               // gives key "NEW_Cartridge" and label "New Cartridge". An entity repeated in a
               // later perspective replaces the earlier entry.
               actions.put(new StringBuffer("NEW_").append(elm.getEntity()).toString(), newPersAction);
               // Only creatable elements of the first perspective in the controller's list get the
               // 'N' mnemonic and Ctrl+N.
               if (i == 0)
               {
                  newPersAction.setMnemonic('N');
                  newPersAction.setAccelerator("ctrl N");
               }
               Icon icon = perspective.getIcon(elm.getEntity());
               newPersAction.setIcon(new MergedIcon(icon,
                  ImageUtils.getImage("/images/newbadge.gif", this)));
            }
            if (elm.canOpen())
            {
               FileOpenPerspectiveAction openPersAction =
                  new FileOpenPerspectiveAction(this, new StringBuffer("Open ").append(elm.getEntity()).toString(), perspective, elm.getEntity()); 
               openPersAction.setHelpId(elm.getOpenHelpId());
               // These "OPEN_" plus entity keys are the ones populateToolbar looks up when it adds
               // per-entity open tools.
               actions.put(new StringBuffer("OPEN_").append(elm.getEntity()).toString(), openPersAction);
     
               Icon icon = perspective.getIcon(elm.getEntity());
               openPersAction.setIcon(new MergedIcon(icon,
                  ImageUtils.getImage("/images/openbadge.gif", this)));
            }
         }
      }

      // Generic Open dispatcher: it forwards the event to the action registered under its own
      // ACTION_COMMAND_KEY value and does nothing if that value is unset or names no action.
      ExtendedAction openAction = new ExtendedAction("Open", "/images/open.gif")
      {
         public void actionPerformed(ActionEvent e)
         {
            String menuKey = (String)getValue(ACTION_COMMAND_KEY);
            if (menuKey != null)
            {
               Action action = getAction(menuKey);
               if (action != null)
                  action.actionPerformed(e);
            }
         }
      };
      // "OPEN_" with an empty entity part is the toolbar's generic open entry, separate from the
      // "OPEN" key used by FileOpenAction.
      actions.put("OPEN_", openAction);
      return actions;
   }
   
}
