/*
 * A window wraps an HTMLViewer and adds a File menu to open, save and configure conversion
 * options, to open the current file with the desktop's default application, and to reopen recent
 * inputs. A file chosen in a dialog, picked from the recent list or dropped on the window goes
 * through the private openInputFromFile(String) or saveToFile(String). These pass the path to the
 * viewer, add it to the recent list, call finish on the list when an application is present, then
 * record currentPath and refresh the title. initMRU creates the recent list only once, and the
 * constructor calls it before attaching the menu. When an application has an active cartridge, the
 * viewer starts in that cartridge's directory.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.ui.ComposerUtils;
import com.ixnodor.transform.swing.AbstractFileDropListener;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.RecentFileList;
import com.ixnodor.transform.swing.Theme;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class HTMLViewerFrame extends JFrame {
  /**
   * Package-visible so DropListener and initDragDrop can reach the viewer and its inner text area.
   */
  HTMLViewer htmlViewer;
  RecentFileList recentFileList;
  private String baseTitle = "XPath Test Utility";
  private IApplication application;
  /**
   * Last path opened or saved through this frame, used for the title and by Open Source File;
   * separate from htmlViewer.currentPath, which only sets where the file dialogs start.
   */
  private String currentPath;

  public HTMLViewerFrame(IApplication application, boolean htmlPreview) {
    htmlViewer = new HTMLViewer(htmlPreview);
    this.application = application;
    setTitle(baseTitle);

    HelpManager.getHelpManager().setMainHelpId(getRootPane(), "Testing XPath Validation");

    setIconImage("/images/htmlviewer.gif");
    getContentPane().add(htmlViewer);
    
    // With a null application, as in cmtmain, the viewer keeps its own start directory and the
    // recent list is never initialised from a configuration.
    if (application!=null) {
        Cartridge activeCartridge=ComposerUtils.getActiveCartridge(application);
        if (activeCartridge!=null) {
            htmlViewer.setCurrentPath(activeCartridge.getCartridgeDirectory());
        }
    }
    
    JMenuBar menuBar = new JMenuBar();
    HelpManager.setHelpIdString(this, "Document Viewer-Menu Bar");
    this.setJMenuBar(menuBar);
    JMenu fileMenu = new JMenu("File");
    menuBar.add(fileMenu);
    ExtendedAction openInputAction = new ExtendedAction("Open File ... ", "/images/open.gif") {
      {
        setHelpId("Open File as HTML");
      }

      public void actionPerformed(ActionEvent ev) {
        openInputFromFile();
      }
    };
    fileMenu.add(openInputAction.createMenuItem());
    fileMenu.addSeparator();
    ExtendedAction saveInputAction = new ExtendedAction("Save File ... ", "/images/save.gif") {
      {
        setHelpId("Save as HTML");
      }

      public void actionPerformed(ActionEvent ev) {
        saveToFile();
      }
    };
    fileMenu.add(saveInputAction.createMenuItem());
    ExtendedAction optionsAction = new ExtendedAction("Options ... ", "/images/options.gif") {
      {
        this.setHelpId("HTML Conversion Options");
      }

      public void actionPerformed(ActionEvent ev) {
        showOptions();
      }
    };

    fileMenu.addSeparator();
    fileMenu.add(optionsAction.createMenuItem());

    fileMenu.addSeparator();
    ExtendedAction openSourceAction = createOpenSourceAction();
    fileMenu.add(openSourceAction.createMenuItem());
    fileMenu.addSeparator();

    JMenu mruMenu = new JMenu("Recent Input Files");
    fileMenu.add(mruMenu);
    // initMRU must run before setMenu because it is what creates recentFileList; this is its first
    // call.
    initMRU();
    recentFileList.setMenu(mruMenu);

    setSize(600, 500);
    // The 600x500 size is the bounds used when the frame leaves the maximized state.
    setExtendedState(MAXIMIZED_BOTH);
    
    initDragDrop();
  }
  
  private ExtendedAction createOpenSourceAction() {
	    ExtendedAction extendedAction=new ExtendedAction("Open Source File",null) {
	        {
	            this.setHelpId("Open Source File");
	        }
	        public void actionPerformed(ActionEvent e) {
	        	// Before any file has been opened or saved, currentPath is null and the action
	        	// does nothing.
	        	if (StringUtils.isNotEmpty(currentPath)) {
	        		DesktopUtil.openDocument(currentPath);
	        	}
            }
	    };
	    return extendedAction;
	  }

  public String getBaseTitle() {
    return baseTitle;
  }

  public void setBaseTitle(String baseTitle) {
    this.baseTitle = baseTitle;
    // Replaces the main help id set in the constructor with one derived from the new title, for
    // example "XPath Test Utility UI".
    HelpManager.getHelpManager().setMainHelpId(getRootPane(), baseTitle + " UI");
    updateTitle();
  }

  private void showOptions() {
    List contentProviders = htmlViewer.getContentProviders();
    HTMLViewerOptionPanel htmlViewerOptionPanel = new HTMLViewerOptionPanel(contentProviders,
        htmlViewer.getDefaultFileContentProvider());
    htmlViewerOptionPanel.showDialog(this, "HTML Conversion Options");
  }

  public HTMLViewer getHtmlViewer() {
    return htmlViewer;
  }

  private void saveToFile() {
    FileSelector fileChooser = getFileChooser();
    // "html" picks the filter of the last provider whose extensions include html; otherwise the
    // first provider's filter is selected.
    addExtensions(fileChooser, "html");
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setMultiSelectionEnabled(false);
    if (htmlViewer.currentPath!= null) {
      fileChooser.setCurrentDirectory(new File(htmlViewer.currentPath));
    }
    fileChooser.setHelpId("Save as HTML");
    fileChooser.setDialogTitle("Save as HTML");
    if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      String pathName = fileChooser.getSelectedFile().getAbsolutePath();
      saveToFile(pathName);
    }
    // Calls initMRU even when the dialog was cancelled; recentFileList is only created once.
    initMRU();
  }

  /**
   * Adds one filter per content provider and preselects the first, unless a provider's extensions
   * contain defaultFilter, in which case the last such provider wins. With providers [xml, html]
   * and "html", the second filter is selected; with no providers, setFileFilter receives null.
   */
  private void addExtensions(FileSelector fileChooser, String defaultFilter) {
    List contentProviders = getHtmlViewer().getContentProviders();
    ExtensionFileFilter selected = null;
    for (int i = 0; i < contentProviders.size(); i++) {
      FileContentProvider fileContentProvider = (FileContentProvider) contentProviders.get(i);
      ExtensionFileFilter filter = new ExtensionFileFilter(fileContentProvider.getExtensions(),
          fileContentProvider.getDescriptiveName() + " files");
      if (selected == null) {
        selected = filter;
      }
      if (Arrays.asList(fileContentProvider.getExtensions()).contains(defaultFilter)) {
        selected = filter;
      }
      fileChooser.addChoosableFileFilter(filter);
    }
    fileChooser.setFileFilter(selected);
  }

  private void setIconImage(String name) {
    // If the resource is missing, the frame keeps its current icon.
    URL imageUrl = HTMLViewerFrame.class.getResource(name);
    if (imageUrl != null) {
      Image image = Toolkit.getDefaultToolkit().getImage(imageUrl);
      setIconImage(image);
    }
  }

  public void openInputFromFile() {
    FileSelector fileChooser = getFileChooser();
    addExtensions(fileChooser, htmlViewer.getDefaultFileFilter());
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setMultiSelectionEnabled(false);
    if (htmlViewer.currentPath!= null) {
      fileChooser.setCurrentDirectory(new File(htmlViewer.currentPath));
    }
    fileChooser.setDialogTitle("Open File as HTML");
    if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      File selectedFile = fileChooser.getSelectedFile();
      File dir=fileChooser.getCurrentDirectory();      
      String dirPath=dir.getAbsolutePath();
      
      String filePath=selectedFile.getAbsolutePath();
      
      // The part of the absolute path after the dialog's current directory, used to spot a ':'
      // that is not part of the directory prefix.
      String remainingPath=filePath.substring(dirPath.length());
      String pathName;
      // A ':' after the directory part marks a URL-like name; normalise it instead of using the absolute path
      if (remainingPath.indexOf(":")!=-1) {
    	  remainingPath=remainingPath.replace(File.separatorChar, '/');
    	  if (remainingPath.startsWith("/")) {
    		  remainingPath=remainingPath.substring(1);
    	  }
    	  // Example: dirPath "/d" and filePath "/d/a:b/c" give "/a:b/c", then "a:b/c" after the
    	  // leading slash is stripped, then "a:/b/c".
    	  remainingPath=StringUtils.replace(remainingPath, ":", ":/");
    	  pathName=remainingPath;
      } else {
    	  pathName = selectedFile.getAbsolutePath();
      }
      openInputFromFile(pathName);
    }
    initMRU();
  }
  
  void initMRU() {
    if (recentFileList != null) {
      return;
    }
    // The listener reads the file name from the action command and defers the open with
    // invokeLater so it runs after the menu event finishes. The name is added to the list at once
    // and added again when openInputFromFile runs.
    recentFileList = new RecentFileList("XPathEvaluator", 7,  new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        final String fileName = e.getActionCommand();
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              openInputFromFile(fileName);
          }
        });
        recentFileList.add(fileName);
      }
    });

    String homeDir = HomeUtils.getUserHome("designer");
    
    // Without an application the list is never initialised here, and saveMRU skips finish for the
    // same reason.
    if (application!=null) {
	    IConfiguration config = application.getConfig();
	    recentFileList.init(config, homeDir);
    }
  }

  void saveMRU() {
    if (application!=null) {
      recentFileList.finish();
    }
  }

  /**
   * The viewer opens the file before the list, currentPath and title are updated, so all entry
   * points (dialog, recent list, drop) leave the frame in the same state.
   */
  private void openInputFromFile(String pathName) {
    htmlViewer.openFile(pathName);
    recentFileList.add(pathName);
    saveMRU();
    currentPath=pathName;
    updateTitle();

  }

  private void updateTitle() {
    if (currentPath != null) {
      // The path is shortened by IOUtil.getCompressedFileName with a limit of 80 and followed by "
      // - " and the base title.
      setTitle(IOUtil.getCompressedFileName(currentPath, 80)+" - "+baseTitle);
    } else {
      setTitle(baseTitle);
    }
  }

  private void saveToFile(String pathName) {
    htmlViewer.saveFile(pathName);
    recentFileList.add(pathName);
    saveMRU();
    currentPath=pathName;
    updateTitle();
  }

  /**
   * Uses the shared FileSelector and resets its selection and directory to the working directory
   * on every call; callers then switch to htmlViewer.currentPath when it is set.
   */
  protected FileSelector getFileChooser() {
    FileSelector chooser = FileSelector.getFileSelector();
    chooser.setMultiSelectionEnabled(false);
    chooser.setSelectedFile(new File(""));
    chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
    return chooser;
  }

  private DropTarget dropTarget = null;

  private DropTarget dropTarget2 = null;

  private DropTarget dropTarget3 = null;

  /**
   * One listener serves the frame, its root pane and the viewer's text area, so a drop on any of
   * them reaches onFileDropped.
   */
  private void initDragDrop() {
    DropListener dropTargetListener = new DropListener();
    dropTarget = new DropTarget(this, dropTargetListener);

    dropTarget2 = new DropTarget(this.getRootPane(), dropTargetListener);

    dropTarget3 = new DropTarget(htmlViewer.htmlTextViewer.htmlTextArea, dropTargetListener);
  }
  
  public void setXPath(String contextPath, String xpathExpr, List namespaces) {
    htmlViewer.setXPath(contextPath, xpathExpr,namespaces);
  }
  
  public void setHasRule(boolean hasRule) {
      htmlViewer.setHasRule(hasRule);
  }

  class DropListener extends AbstractFileDropListener {
    /**
     * The drop point is resolved to the deepest component and its enclosing TextEditComponent.
     */
    public void onFileDropped(String fileName, DropTargetDropEvent dtde) {
      DropTargetContext context = dtde.getDropTargetContext();
      Component component = context.getComponent();
      Point location = dtde.getLocation();
      Component deepestComponent = SwingUtilities.getDeepestComponentAt(component, (int)location.getX(),
          (int)location.getY());

      TextEditComponent textComponent = null;
      if (deepestComponent instanceof TextEditComponent) {
        textComponent = (TextEditComponent) deepestComponent;
      } else if (deepestComponent != null) {
        textComponent = (TextEditComponent) SwingUtilities.getAncestorOfClass(TextEditComponent.class,
            deepestComponent);
      }
      // Every dropped file is opened as input the same way as a file chosen in the dialog, so it
      // joins the recent list and becomes currentPath.
      openInputFromFile(fileName);
    }
  }

  /**
   * Standalone launch: selects the Saxon XPath factory through the system property before any
   * factory lookup, and passes a null application, so there is no cartridge directory or
   * recent-list configuration.
   */
  public static void cmtmain(String[] args) {
    System.setProperty("javax.xml.xpath.XPathFactory", "net.sf.saxon.xpath.XPathFactoryImpl");
    Theme.initLookAndFeel();
    HTMLViewerFrame viewerFrame = new HTMLViewerFrame(null, false);
    viewerFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    viewerFrame.setVisible(true);
  }

}
