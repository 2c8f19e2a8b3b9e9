/*
 * Builds a new external message of the format given to the constructor and attaches it to the
 * design tree when the subclass's init hook accepts it. importFile looks up that format's message
 * factory and UI, and gives the UI the main frame and a design context. It then picks a parent
 * group: the group addable from the explorer's selected node, or else the perspective's current
 * cartridge. The parent is set before init runs, so init can see where the message will go.
 */
package com.ixnodor.transform.design.composer;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.ui.CartridgePerspective;
import com.ixnodor.transform.design.ui.ComposerUtils;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.DesignerUI;
import com.ixnodor.transform.design.ui.ExternalMessageUI;

public abstract class AbstractFormatImporter implements FormatImporter {
  /**
   * Format key used to look up the external message factory; only the constructor sets it.
   */
  String messageFormat;
  
  public AbstractFormatImporter(String messageFormat) {
    this.messageFormat = messageFormat;
  }
  
  public IDesignElement importFile(IApplication application, CartridgeDesigner cartridgeDesigner) throws IllegalAccessException, ClassNotFoundException, InstantiationException {
    CartridgeDesigner.ExternalMessageFactory xmlExternalMessageFactory = cartridgeDesigner.getExternalMessage(messageFormat);
    ExternalMessage externalMessage = xmlExternalMessageFactory.newExternalMessage();
    DesignerUI designer = (DesignerUI)cartridgeDesigner.getDesigner();
    ExternalMessageUI designElementUI = (ExternalMessageUI)designer.getUIManager().getDesignElementUI(externalMessage);
    CartridgePerspective perspective = (CartridgePerspective)cartridgeDesigner.getPerspective();
    DesignUIContext context = perspective.getDesignUIContext(externalMessage);
    designElementUI.setRootFrame(application.getMainWindow().getFrameWindow());
    designElementUI.setContext(context);
    IExplorerWindow explorer = application.getMainWindow().getExplorerWindow();
    GroupDesignElement groupElm = ComposerUtils.getAddableElement(explorer.getSelectedNode());
    if (groupElm == null) {
      groupElm = ((CartridgePerspective) cartridgeDesigner.getPerspective()).getCurrentCartridge();
    }
    externalMessage.setParent(groupElm);
    // Only a true result adds the message to the group and refreshes, selects and expands it in
    // the explorer.
    if (init(externalMessage, designElementUI, application, cartridgeDesigner)) {
      groupElm.addElement(externalMessage);
      explorer.updateNode(groupElm, false);
      explorer.select(externalMessage);
      explorer.expand(externalMessage);
    }
    return externalMessage;
  }
  
  /**
   * Subclass hook that fills in the message; returning false leaves it unattached, although
   * importFile still returns it.
   */
  protected abstract boolean init(ExternalMessage em, ExternalMessageUI designElementUI, IApplication application, CartridgeDesigner cartridgeDesigner);
  
}
