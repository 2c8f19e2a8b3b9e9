/*
 * Builds a "Start" window that shows a scrollable task pane of link groups from the designer
 * panel: Open actions, up to five recent files, See Also links, and an optional Details group. A
 * hierarchy listener calls initialize whenever the hierarchy changes while the pane is visible,
 * and initialize empties and rebuilds the whole pane each time. The four group fields keep the
 * previous groups between rebuilds, so each rebuild reads their expanded state before replacing
 * them. This keeps a group the user collapsed collapsed after a rebuild.
 */
package com.ixnodor.transform.design.ui;

import com.l2fprod.common.swing.JTaskPane;
import com.l2fprod.common.swing.JTaskPaneGroup;
import com.l2fprod.common.swing.LookAndFeelTweaks;
import com.l2fprod.common.swing.plaf.LookAndFeelAddons;
import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.RecentFileList;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class GettingStartedPane extends AbstractWindow implements IWindow {

    private JTaskPaneGroup openGroup;
    private JTaskPaneGroup recentGroup;
    private JTaskPaneGroup seeAlsoGroup;
    private JTaskPaneGroup detailsGroup;

    JTaskPane taskPane;
    public static final String START = "Start";
    private DesignerPanel designerPanel;

    /**
     * Nothing is built here; the task pane is first created when a hierarchy event arrives while
     * the component is visible.
     */
    public GettingStartedPane(DesignerPanel designer) {

        HelpManager.setHelpIdString(this, "Getting Started Pane");
        designerPanel = designer;
        addHierarchyListener(new HierarchyListener() {

           // This fires on any hierarchy change, such as a parent being added or shown, so the
           // pane can be rebuilt many times; initialize copes with that by calling removeAll
           // first.
           public void hierarchyChanged(HierarchyEvent e) {
              if(isVisible()) {
                 initialize();
              }
           }
        });
    }

    /**
     * Called on every initialize so the task pane addon is set before the JTaskPane is created; a
     * failure is only printed, and the build continues with the current addon.
     */
    static void initLooks() {
       try {
          // use the Windows look-and-feel addons for the task pane
          LookAndFeelAddons.setAddon(com.l2fprod.common.swing.plaf.windows.WindowsLookAndFeelAddons.class);
       } catch (InstantiationException e) {
          e.printStackTrace();
       } catch (IllegalAccessException e) {
          e.printStackTrace();
       }
    }

    public String getWindowName() {
      return START;
    }

    public Icon getIcon() {
      return ImageUtils.getImage("/images/start.gif", this);
    }

    /**
     * removeAll is needed because this runs again on later hierarchy events; without it each
     * rebuild would add another scroll pane.
     */
    public void initialize() {
       removeAll();
       initLooks();
       //create a task pane
       taskPane = prepareTaskPane(designerPanel);

       // add the task pane in a scroll pane
       JScrollPane scroll = new JScrollPane(taskPane);
       scroll.setBorder(null);

       setLayout(new BorderLayout());
       // add the scroll pane to the pane
       add("Center", scroll);
       setBorder(null);
       setPreferredSize(new Dimension(200, 100));
       revalidate();
    }

    /**
     * The groups are added in this order, so the pane shows Open, Recent, See Also, then Details.
     */
    private JTaskPane prepareTaskPane(final DesignerPanel designerPanel) {
       // create a task pane
       JTaskPane taskPane = new JTaskPane() {
          // Scrolling by one block (page) moves a fixed 25 pixels instead of the default amount.
          public int getScrollableBlockIncrement(Rectangle visibleRect,
                                         int orientation, int direction) {
             return 25;
          }
       };

        // add groups to the task pane
       createOpenGroup(designerPanel, taskPane);
       createRecentGroup(designerPanel, taskPane);
       createSeeAlsoGroup(taskPane);
       createDetailsGroup(designerPanel, taskPane);
       return taskPane;
    }

    /**
     * The group is added only when the designer has a simple title; otherwise no Details group
     * appears, and the field keeps whatever group it held before. A null info string goes through
     * StringUtils.fixNull before it is put into the HTML.
     */
    private void createDetailsGroup(final DesignerPanel designerPanel, JTaskPane taskPane) {
       boolean expanded = isExpanded(detailsGroup);
       String simpleTitle = designerPanel.getSimpleTitle();
       if(simpleTitle != null) {
          String simpleInfo = designerPanel.getSimpleInfo();
          simpleInfo = StringUtils.fixNull(simpleInfo);

          detailsGroup = new JTaskPaneGroup();
          detailsGroup.setText("Details");
          detailsGroup.setExpanded(expanded);
          JEditorPane detailsTextPane = new JEditorPane("text/html", "<html>");
          detailsTextPane.setOpaque(false);
          detailsTextPane.addHyperlinkListener(new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent e) {
                   // Only a click (ACTIVATED) acts, not hover events, and the file part of the
                   // link URL is passed on as the perspective to show.
                   if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                      URL url = e.getURL();
                      designerPanel.showPerspectiveProperties(url.getFile());
                   }
                }
             });

          LookAndFeelTweaks.makeMultilineLabel(detailsTextPane);
          LookAndFeelTweaks.htmlize(detailsTextPane);
          // The title and info are joined into the HTML as they are, so any markup they contain is
          // rendered.
          String newText = "<html><b>" + simpleTitle + "</b>" +
             "<br>" + simpleInfo + "</html>";
          detailsTextPane.setText(newText);
          detailsGroup.add(detailsTextPane);
          taskPane.add(detailsGroup);

       }
    }


    /**
     * The designer's perspective action map is walked in its own iteration order, and one link is
     * made for each action that passes the key filter.
     */
    private void createOpenGroup(final DesignerPanel designerPanel, JTaskPane taskPane) {
       boolean expanded = isExpanded(openGroup);
       openGroup = new JTaskPaneGroup();
       openGroup.setText("Open");
       openGroup.setExpanded(expanded);
       Map actions = designerPanel.createPerspectiveActionsMap();
       Iterator iterator = actions.entrySet().iterator();
       while (iterator.hasNext()) {
          Map.Entry entry = (Map.Entry) iterator.next();
          String key = (String) entry.getKey();
          Action action = (Action) entry.getValue();
          // Keys that begin with "OPEN_" followed by more text are skipped, while the bare key
          // "OPEN_" and keys without that prefix are kept. For example, "OPEN_X" is dropped but
          // "OPEN_" and "NEW" each get a link.
          if (key.startsWith("OPEN_") && !key.equals("OPEN_")) {
             continue;
          }
          HyperLinkLabel hyperLink = createHyperLink(action, null);
          openGroup.add(hyperLink);
       }

       taskPane.add(openGroup);
    }

    /**
     * The group is added only when the recent list is non-empty, even if every entry is then
     * skipped.
     */
    private void createRecentGroup(final DesignerPanel designerPanel, JTaskPane taskPane) {
       boolean expanded = isExpanded(recentGroup);
       recentGroup = new JTaskPaneGroup();
       recentGroup.setText("Recent");
       recentGroup.setExpanded(expanded);
       RecentFileList rfl = designerPanel.getRecentFileList();
       List recentFiles = rfl.getRecentFiles();
       if(recentFiles.size() > 0) {
          // The condition i <= 4 limits this to indices 0 to 4, so at most the first five entries
          // are looked at. An entry whose file no longer exists is skipped but still counts toward
          // the five, so fewer than five links can appear.
          for(int i = 0; i < recentFiles.size() && i <= 4; i++) {
             final String fileName = (String)recentFiles.get(i);
             File file = new File(fileName);
             if(file.exists()) {
                final String name = file.getName();
                // The link shows only the file name, while the tooltip and the open call use the
                // full path captured in fileName.
                Action action = new ExtendedAction(name, "/images/bullet.gif") {
                   public void actionPerformed(ActionEvent actionEvent) {
                      designerPanel.openElementByName(fileName);
                   }
                };
                HyperLinkLabel hyperLink = createHyperLink(action, fileName);
                recentGroup.add(hyperLink);
             }
          }
          taskPane.add(recentGroup);
       }
    }

    private void createSeeAlsoGroup(JTaskPane taskPane) {
       boolean expanded = isExpanded(seeAlsoGroup);
       seeAlsoGroup = new JTaskPaneGroup();
       seeAlsoGroup.setText("See Also");
       seeAlsoGroup.setExpanded(expanded);

       // This one border, with 1 pixel above and below, is shared by all three See Also links.
       Border border = new EmptyBorder(1, 0, 1, 0);

       // Each of the first two links sits in its own try, so a failure there drops only that link
       // and the rest of the group is still built.
       try {
          seeAlsoGroup.add(createHyperLink(new ExtendedAction("Help Contents", "/images/help.gif") {
                public void actionPerformed(ActionEvent actionEvent) {
                   HelpManager.getHelpManager().showContents();
                }
             }, null, border));
       } catch (Exception e) {
          e.printStackTrace();
       }

       try {
          // The canonical path is worked out once, when the pane is built; it is used both as the
          // tooltip and as the folder that is opened, and getCanonicalPath can throw the
          // IOException caught below.
          final String path = new File(HomeUtils.getUserHome("designer"), "Cartridges").getCanonicalPath();
          seeAlsoGroup.add(createHyperLink(new ExtendedAction("Sample Cartridges", "/images/folder.gif") {
                public void actionPerformed(ActionEvent actionEvent) {
                   DesktopUtil.openFolder(path);
                }
             }, path, border));
       } catch (IOException e) {
          e.printStackTrace();
       }

       seeAlsoGroup.add(createHyperLink(new ExtendedAction(DesignerConstants.APPLICATION_VENDOR + " Online", "/images/online.gif") {
             public void actionPerformed(ActionEvent actionEvent) {
                DesktopUtil.openURL(DesignerConstants.VENDOR_URL);
             }
          }, DesignerConstants.VENDOR_URL, border));

       taskPane.add(seeAlsoGroup);
    }

    /**
     * A group that has not been built yet counts as expanded, so on the first build every group
     * starts open; after that, each group keeps its last state.
     */
    private static boolean isExpanded(JTaskPaneGroup group) {
       return group == null ? true : group.isExpanded();
    }

    /**
     * Same as the two-argument form, plus the given border, which the See Also links use for
     * spacing.
     */
    private static HyperLinkLabel createHyperLink(Action action, String tooltip, Border border){
      final HyperLinkLabel hyperLink = createHyperLink(action, tooltip);
      hyperLink.setBorder(border);
      return hyperLink;
   }

   /**
    * Every link gets the same fixed blue color and the label's standard mouse-over color; a null
    * tooltip means the link has none.
    */
   private static HyperLinkLabel createHyperLink(Action action, String tooltip){
         final HyperLinkLabel hyperLink = new HyperLinkLabel(action);
         hyperLink.setHyperLinkColor(new Color(33, 93, 198));
         hyperLink.setHyperLinkMouseOverColor(HyperLinkLabel.MOUSE_OVER_COLOR);
         hyperLink.setToolTipText(tooltip);
      return hyperLink;
   }

   /**
    * The action does nothing when fired; it only carries a title, a tooltip and an icon loaded
    * from the class path at iconPath.
    */
   static Action makeAction(String title, String tooltiptext, String iconPath) {
      Action action = new AbstractAction(title) {
                     public void actionPerformed(ActionEvent e) {}
                  };
      action.putValue(Action.SMALL_ICON, new ImageIcon(GettingStartedPane.class.getResource(iconPath))) ;
      action.putValue(Action.SHORT_DESCRIPTION, tooltiptext) ;
      return action;
   }

   /**
    * This returns null until initialize has run, and after each rebuild it returns the new task
    * pane.
    */
   public Component getPrimaryComponent() {
      return taskPane;
   }

   public static void cmtmain(String[] args) throws Exception {
      UIManager.setLookAndFeel(
      UIManager.getSystemLookAndFeelClassName());

      JFrame frame = new JFrame("JTaskPane / JTaskPaneGroup");
      frame.getContentPane().setLayout(new BorderLayout());
      frame.getContentPane().add("Center", new GettingStartedPane(null));
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.pack();
      frame.setLocation(100, 100);
      frame.setVisible(true);
   }

}
