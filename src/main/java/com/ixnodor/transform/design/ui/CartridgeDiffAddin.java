/*
 * Adds two entries to the Tools menu: one compares two cartridges and one opens a standalone
 * text-file comparison window. When the cartridge entry fires, onCartridgeDiff shows a dialog and
 * settles each side as either the active cartridge from getActiveCartridge or a file opened
 * through the cartridge perspective. It then runs the inherited element diff, adds code-generator
 * setting differences through diffCGSettings into the same message manager, and shows everything
 * in a DiffFrame. Both actions use the inherited app field, and they only exist once
 * setApplication has registered them.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.DiffMessageManager;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.app.DesignPerspective;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.codegen.CGManager;
import com.ixnodor.transform.design.codegen.CodeGenerator;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.ui.diff.DiffFrame;
import com.ixnodor.transform.design.ui.diff.DiffUtility;
import com.ixnodor.transform.design.ui.diff.TextDiffPanel;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
* Diff addin implementation
*/
public class CartridgeDiffAddin extends DiffUtility {

  /**
   * Perspective name used to look up the cartridge perspective; the entity name "Cartridge" used
   * for opening files is a separate literal.
   */
  private static final String CARTRIDGE_PERSPECTIVE = "Cartridge";

  public void setApplication(IApplication app, DesignerUI designerUI) {
    super.setApplication(app, designerUI);
    app.getMainWindow().addMainMenu(new DesignElementDiffAction(), "Tools");
    app.getMainWindow().addMainMenu(new DiffFilesAction(), "Tools");
  }

  private void onCartridgeDiff() {
    DiffDialogPanel panel = new DiffDialogPanel();
    panel.setHelpId("Diff");
    app.getMainWindow().updateEditing();
    JVDialog dlg = new JVDialog(getFrameWindow(), panel);
    IDesignElement root = getActiveCartridge();
    // getActiveCartridge returns a Cartridge or null, so this test is a null check; with no active
    // cartridge the dialog cannot offer it and the file name stays empty.
    panel.setCurrentCartridgeAvailable(root instanceof Cartridge);
    
    String fileName = "";
    if (root instanceof Cartridge) {
      fileName = ((Cartridge) root).getCartridgeFileName();
    }
    panel.setCartridgeFileName(fileName);
    dlg.setTitle("Compare Cartridges");

    // The comparison runs only when showDialog returns true.
    if (dlg.showDialog()) {
      DesignPerspective perspective = app.getPerspective(CARTRIDGE_PERSPECTIVE);
      // Each side defaults to the active cartridge and is replaced only when the panel says that
      // side is not the current cartridge, so choosing "current" for both compares the cartridge
      // with itself.
      IDesignElement openedElement1 = root;
      
      DesignPerspective.Entity entity = perspective.getEntity("Cartridge");
      if (!panel.isCurrentCartridge1()) {
        // open first cartridge
        String file1 = panel.getCartridgeFile1();
        // A path that does not exist stops the whole comparison with an error dialog, and an
        // unspecified path gets the same message.
        if (!(new File(file1)).exists()) {
          DetailMessagePane.showMessageDialog(getFrameWindow(), "Specified first cartridge file does not exist or file not specified", "File Error", JOptionPane.ERROR_MESSAGE);
          return;
        }
                openedElement1 = perspective.onOpen(null, entity, file1);
      }
      IDesignElement openedElement2 = root;
      if (!panel.isCurrentCartridge2()) {
        String file2 = panel.getCartridgeFile2();
        if (!(new File(file2)).exists()) {
          DetailMessagePane.showMessageDialog(getFrameWindow(), "Specified second cartridge file does not exist or file not specified", "File Error", JOptionPane.ERROR_MESSAGE);
          return;
        }

        openedElement2 = perspective.onOpen(null, entity, file2);
      }

            // root is null when the current cartridge was chosen but none is active, and onOpen
            // may return null, so both cases end here.
            if (openedElement1 == null || openedElement2 == null) {
        DetailMessagePane.showMessageDialog(getFrameWindow(), "Unexpected error", "File Error", JOptionPane.ERROR_MESSAGE);
        return;
            }

      // Elements of different classes end the comparison without any message.
      if (openedElement1.getClass() != openedElement2.getClass()) {
        return;
      }

      DiffMessageManager listener = diffElements(openedElement1, openedElement2);
      // These casts hold because each side is either the active Cartridge or an element opened as
      // the "Cartridge" entity.
      Cartridge car1 = (Cartridge) openedElement1;
      Cartridge car2 = (Cartridge) openedElement2;
      // Generator setting differences go into the same manager before the frame is built, so they
      // appear alongside the element differences.
      diffCGSettings(perspective, (DiffMessageListener) listener, car1, car2);

      DiffFrame frame = diffElementsShowUI(openedElement1, openedElement2, listener);
      String fileName1 = car1.getCartridgeFileName();
      String fileName2 = car2.getCartridgeFileName();
      
      // Only the file names appear in the title, for example "/a/x.car" and "/b/y.car" give "Diff
      // - x.car vs y.car".
      frame.setTitle("Diff - " + new File(fileName1).getName() + " vs " + new File(fileName2).getName());
      
      fileName1 = car1.getCartridgeFileName();
      fileName2 = car2.getCartridgeFileName();
      frame.setTitle("Diff - " + new File(fileName1).getName() + " vs " + new File(fileName2).getName());
    }
  }
  
  /**
   * Starts from the nearest Cartridge above the explorer selection. While that cartridge sits
   * directly under a References node, it climbs to the cartridge that holds the reference, so a
   * selection inside a referenced cartridge yields the outermost owning cartridge. If nothing is
   * found, it falls back to the explorer root when that root is a Cartridge, and otherwise returns
   * null.
   */
  public Cartridge getActiveCartridge() {
    IExplorerWindow explorer = app.getMainWindow().getExplorerWindow();
    IDesignElement cat = explorer.getSelectedElementAncestor(Cartridge.class);
    while (cat != null && cat.getParent() instanceof References) {
      cat = cat.getParent().getAncestorElement(Cartridge.class);
    }
    
    if (cat == null) {
      IDesignElement elm = explorer.getRootElement();
      if (elm instanceof Cartridge) {
        cat = elm;
      }
    }
    return (Cartridge) cat;
  }
  
  /**
   * Brackets every generator's onDiff call between setCurrentElement and unsetCurrentElement, so
   * the messages each generator reports are attached to the two cartridges. The perspective must
   * be a CartridgePerspective for the cast to succeed.
   */
  private void diffCGSettings(DesignPerspective perspective, DiffMessageListener listener, Cartridge car1, Cartridge car2) {
    CartridgeDesigner cartridgeDesigner = ((CartridgePerspective) perspective).getCartridgeDesigner();
    listener.setCurrentElement(car1, car2);
    List generators = cartridgeDesigner.getCodeGenerators();
    for (int i = 0; i < generators.size(); i++) {
      CGManager cgManager = (CGManager) generators.get(i);
      try {
        CodeGenerator generator = cgManager.getCodeGenerator();
        generator.onDiff(car1, car2, listener);
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
    listener.unsetCurrentElement(car1, car2);
  }
  
  
  class DesignElementDiffAction extends ExtendedAction {
    DesignElementDiffAction() {
      super("Diff Cartridges ...", "/images/compare.gif");
      setDescription("Compare two cartridges");
      setHelpId("Diff");
    }

    public void actionPerformed(ActionEvent e) {
      onCartridgeDiff();
    }
  }
  
  class DiffFilesAction extends ExtendedAction {
    DiffFilesAction() {
      super("Diff Files ...", "/images/compare.gif");
      setDescription("Compare two files");
      setHelpId("Compare Files");
    }
    
    public void actionPerformed(ActionEvent e) {
      onDiffFiles();
    }
  }

  /**
   * Each call builds a new frame on the main window's graphics configuration, with the same help
   * id set on the frame, its root pane and the diff panel.
   */
  private void onDiffFiles() {
    JFrame frame = new JFrame(app.getMainWindow().getFrameWindow().getGraphicsConfiguration());
    frame.setTitle("Compare Files");
    Image frameImage = ImageUtils.getFrameImage("/images/compare.gif", this);
    frame.setIconImage(frameImage);
        
    com.ixnodor.transform.swing.help.HelpManager.setHelpIdString(frame, "Compare Files");

    TextDiffPanel textDiffPanel = new TextDiffPanel();
    
    frame.getContentPane().add(textDiffPanel);
    com.ixnodor.transform.swing.help.HelpManager.getHelpManager().setMainHelpId(frame.getRootPane(), "Compare Files");
    HelpManager.setHelpIdString(textDiffPanel, "Compare Files");
    
    frame.setExtendedState(frame.MAXIMIZED_BOTH);
    frame.setSize(700, 600);
    // Closing the window disposes only this frame, not the application.
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setVisible(true);
  }
}
