/*
 * Provides the designer UI for an XML external message format, which is built either by picking a
 * message from its standard's message library or by running a wizard that imports fields from a
 * DTD or XSD. initialize first requires a saved cartridge, then tries the library, and falls
 * through to the wizard when the user picks no library format, when the library read fails, or
 * when the library is empty and the AllowNewMessage feature is set. The wizard path rebuilds the
 * header, data and trailer fields on a worker thread while the caller waits, then runs the
 * standard's message initializer. A context-menu action exports the current format back to the
 * library. Library lookups cast the serialization context to CartridgeSerializationContext, so any
 * other context type throws ClassCastException.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.input.xml.xsd.XSDParser;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.ExternalMessageUI;
import com.ixnodor.transform.design.ui.MessageCatalogPanel;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.MessageModeProperties;
import com.ixnodor.transform.design.xml.XMLExternalMessage;
import com.ixnodor.transform.design.xml.XMLFeature;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.design.xml.XMLFormatInfo;
import com.ixnodor.transform.design.xml.XMLMessageFormat;
import com.ixnodor.transform.design.xml.XMLMessageInitializer;
import com.ixnodor.transform.design.xml.serial.dtd.XMLFieldsFormatDTD;
import com.ixnodor.transform.design.xml.serial.xsd.XMLFieldsFormatXSD;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SimpleMessageWindow;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class XMLExternalMessageUI extends ExternalMessageUI
{
  /**
   * Return code for a message catalog that lists no messages; initialize continues to the wizard
   * on this code only if the fields format has the AllowNewMessage feature.
   */
  private static final int EMPTY_LIBRARY = -2;

  /**
   * Return code when reading the message catalog throws; initialize does not test for it, so it
   * reaches the wizard path just as code 1 (no format selected) does.
   */
  public static final int LIBRARY_ERROR = -1;

  /**
   * Picks the XSD root: an empty list throws, a single root is returned whatever rootElement says,
   * and with several roots the first whose name equals rootElement exactly wins. Example: roots
   * [Order] with "Invoice" gives Order; roots [Order, Invoice] with "Invoice" gives Invoice, with
   * "Ship" it throws and lists both.
   */
  public static NameInfo getRootElement(String fileName, List roots, String rootElement) throws DesignerException {
    if (roots.size() == 0) {
      throw new DesignerException("There are no root elements for the XSD " + fileName);
    }
    NameInfo root = null;
    if (roots.size() == 1) {
      root = (NameInfo) roots.get(0);
    }
    else {
      for (int i = 0; i < roots.size(); i++)
      {
        NameInfo nameInfo = (NameInfo) roots.get(i);
        if (nameInfo.getName().equals(rootElement))
        {
          root = nameInfo;
          break;
        }
      }
      if (root == null)
      {
        throw new DesignerException(
            "The specified root element " +
                rootElement + " is not found in the XSD " + fileName +
                ". Allowed values " + roots + " (you need to specify the name without namespace)");
      }
    }
    return root;
  }

  /**
   * Same as the three-argument form with the message library enabled.
   */
  public boolean initialize(IDesignElement format, SerializationContext cxt) {
    return initialize(format, cxt, true);
  }

  /**
   * Returns true once the message has been filled from the library or from the wizard, and false
   * on an unsaved cartridge, an initialization error, cancellation, or an empty library that may
   * not hold new messages.
   */
  public boolean initialize(IDesignElement format, SerializationContext cxt, boolean useLib)
  {
    String cartDir = getCartridgeDirectory(format);
    if (cartDir == null) {
      DetailMessagePane.showDetailErrorMessage(getFrame(), "You need to save the cartridge before you can import a message.");
      return false;
    }

    // Callers must pass an XMLExternalMessage whose fields format is an XMLFieldsFormat, or these
    // casts throw.
    XMLExternalMessage xmlExternalMessage = (XMLExternalMessage) format;
    String ruleName = format.getName();
    XMLFieldsFormat xmlFieldsFormat = (XMLFieldsFormat) xmlExternalMessage.getFieldsFormat();
    // If the message standard cannot be resolved, the error is shown and nothing further is done.
    try {
      xmlExternalMessage.onInitialize(cxt);
    }
    catch (SerialException e) {
      DetailMessagePane.showDetailErrorMessage(getFrame(), "Message Standard not found.", "Message Standard Error", e);
      return false;
    }
    FeatureSet features = xmlFieldsFormat.getFeatures();
    // Codes from the library step: 0 means cancelled or import failed, 2 means loaded, 1 means no
    // format chosen, and EMPTY_LIBRARY or LIBRARY_ERROR mean the library gave nothing; only 1,
    // LIBRARY_ERROR and an allowed empty library go on to the wizard below.
    if (useLib) {
      int formatType = initializeXMLMessageFormat(xmlExternalMessage, cxt, getFrame());
      if (formatType == 0) { // cancelled or import failed
        return false;
      }
      // Puts back the name captured before the library step, so the rule keeps its name whatever
      // that step did to it.
      format.setName(ruleName);
      if (formatType == 2) { // loaded from the library
        return true;
      }
      if (formatType == EMPTY_LIBRARY && !features.contains(XMLFeature.AllowNewMessage)) {
        DetailMessagePane
            .showDetailErrorMessage(
                getFrame(),
                "No messages found in the Message Library for '" + xmlExternalMessage.getStandard() +
                    "'. Check whether you have installed message packs for this plugin.",
                "Message Library Empty");
        return false;
      }
    }
    xmlExternalMessage.getStandard();
    // warn is false here, so this is a fresh import: batch mode and mode properties are reset, no
    // overwrite confirmation is asked, and an XSD import clears the doc type declaration.
    if (initializeXMLMessageFormat(xmlFieldsFormat, cxt.getDesigner(), getApplication(), getFrame(), cartDir, false, features)) {
      xmlExternalMessage.setName(ruleName);
      // Paths stored by the wizard are adjusted against the cartridge directory, and the schema's
      // target namespace becomes the standard name.
      xmlFieldsFormat.fixAbsolutePath(cartDir);
      xmlExternalMessage.setStandardName(xmlFieldsFormat.getTargetNamespace());
      return true;
    }
    return false;
  }

  /**
   * Returns null when the UI has no context, and the wizard then gets a null application.
   */
  private IApplication getApplication() {
    DesignUIContext designUIContext = getContext(); // may be null
    if (designUIContext != null) {
      return designUIContext.getApplication();
    }
    return null;
  }

  /**
   * Appends an "Export to Library" action after the inherited actions; its help id is built once,
   * from the standard name at the time the menu is created.
   */
  public Action[] getContextMenuActions() {
    XMLExternalMessage universalExternalMessage = (XMLExternalMessage) externalMessage;
    final String standardName = universalExternalMessage.getStandard();
    Action[] addlActions = {
        new ExtendedAction("Export to Library", EmptyIcon.DEFAULT, (char) 0) {
          {
            setHelpId("Saving a " + standardName + " Message Format");
          }

          public void actionPerformed(ActionEvent e) {
            // Each export uses a fresh serialization context from the UI context, so the UI must
            // have a context when the action fires.
            SerializationContext cxt = XMLExternalMessageUI.this.getContext().createSerializationContext();
            String cartDir = cxt.getProperty("cartridge.directory");
            System.out.println("Cart dir =" + cartDir);
            XMLExternalMessageUI.this.onExportXMLMessageFormat(cxt);
          }
        }
    };
    return (Action[]) ArrayUtils.add(super.getContextMenuActions(), addlActions);
  }

  /**
   * Runs the schema wizard; warn true means an existing schema is being reconfigured. If the user
   * chooses neither a specified DTD nor XSD, only the options are stored and the fields are left
   * as they are. Otherwise it asks for confirmation when warn is set, replaces the fields and runs
   * the post-initialize hook.
   */
  public boolean initializeXMLMessageFormat(XMLFieldsFormat fieldsFormat, Designer designer, IApplication app, Frame frame, String preferredDirectory, boolean warn, FeatureSet features) {
    DTDOptions dtdOptions = fieldsFormat.getDTDOptions();
    // A fresh import starts from default options instead of carrying over batch mode or mode
    // properties.
    if (!warn) {
      dtdOptions.setBatchMode(false);
      dtdOptions.setModeProperties(new MessageModeProperties());
    }
    XMLPluginWizard xmlPluginWizard = new XMLPluginWizard(frame, dtdOptions, preferredDirectory, app, features);

    onInitializeWizard(xmlPluginWizard); // subclass hook to customize the wizard

    if (warn) {
      xmlPluginWizard.setHelpId("Reconfigure Schema");
    }
    else {
      xmlPluginWizard.setHelpId("From Designer UI using Creation Wizard");
    }
    if (xmlPluginWizard.showDialog()) {
      // Options are read back from the wizard, because the result may not be the object passed in.
      dtdOptions = xmlPluginWizard.getDTDOptions();
      if (!dtdOptions.isUseSpecifiedDTD() && !dtdOptions.isUseSpecifiedXSD()) {
        fieldsFormat.setDTDOptions(dtdOptions);
        return true;
      }
      if (warn) {
        if (JOptionPane.showConfirmDialog(frame,
            "The existing field structure will be removed and new fields will be added based on the schema you have chosen.\n" +
                "You will lose mapping and validation information. In case of DTD type changes you have made will also be lost\n" +
                "You can export the mapping and validation nodes as XML and later reimport them\n" +
                "Would you like to proceed?\n",
            "Update Field Structure?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      fieldsFormat.setDTDOptions(dtdOptions);
      boolean success = updateFields(dtdOptions, fieldsFormat, designer, frame, xmlPluginWizard, warn);
      // The post-initialize hook runs even when the field import failed.
      onPostInitializeMessage((MessageFormat)fieldsFormat.getMessage(), designer.createSerializationContext(fieldsFormat));
      return success;
    }
    return false;
  }

  /**
   * Finds the external message factory for the message's standard and hands the message to its
   * XMLMessageInitializer. Reflection errors while creating the initializer are only printed, so
   * the caller carries on.
   */
  private void onPostInitializeMessage(MessageFormat message, SerializationContext serializationContext) {

    try {
      CartridgeDesigner cartridgeDesigner = ((CartridgeSerializationContext)serializationContext).getCartridgeDesigner();
      CartridgeDesigner.ExternalMessageFactory externalMessageFactory = cartridgeDesigner.getExternalMessage(message.getStandard());
      XMLMessageInitializer messageInitializer = (XMLMessageInitializer) externalMessageFactory.getMessageInitializer();
      messageInitializer.onPostInitializeMessage(message, serializationContext);
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    catch (InstantiationException e) {
      e.printStackTrace();
    }
    catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  /**
   * Hook for subclasses to adjust the wizard before it is shown; it does nothing by default.
   */
  protected void onInitializeWizard(XMLPluginWizard xmlPluginWizard) {}

  /**
   * Shows a busy window, runs the import on a separate thread and blocks in join until it ends,
   * then closes the window. The one-element array lets the anonymous thread hand its result back,
   * and it stays false if the import throws.
   */
  private static boolean updateFields(final DTDOptions dtdOptions, final XMLFieldsFormat fieldsFormat, final Designer designer, final Frame frame, final XMLPluginWizard xmlPluginWizard, final boolean warn) {
    SimpleMessageWindow messageWindow = new SimpleMessageWindow("Importing structure from schema...", ImageUtils.getImage("/images/busy.gif", XMLExternalMessageUI.class));
    messageWindow.display();
    final boolean[] success = new boolean[1];

    Thread th = new Thread() {
      public void run() {
        try {
          // A DTD import turns off namespace awareness, while an XSD import turns it on after
          // reading.
          if (dtdOptions.isUseSpecifiedDTD()) {
            dtdOptions.setNamespaceAware(false);
            success[0] = updateFieldsFromDTD(fieldsFormat, dtdOptions, designer, frame);
          }
          else {
            success[0] = updateFieldsFromXSD(fieldsFormat, xmlPluginWizard.getXSDParser(), designer, frame);
            dtdOptions.setNamespaceAware(true);
            // Only a fresh import drops the doc type declaration; reconfiguring keeps it.
            if (!warn) {
              fieldsFormat.setDocTypeDeclaration(null);
            }
          }
        }
        catch (final Exception e) {
          // The calling thread is blocked in join, so errors are queued on the event thread and
          // shown after the import has finished.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              DetailMessagePane.showDetailErrorMessage(frame, "Unexpected error while importing schema.", e);
            }
          });
        }
        catch (final Throwable e) {
          // Catches Errors too, so a failure such as running out of memory is reported and the
          // result stays false.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              DetailMessagePane.showDetailErrorMessage(frame, "Unexpected error while importing schema.", e);
            }
          });
        }
      }
    };
    th.start();
    try {
      th.join();
    }
    catch (InterruptedException e) {}
    messageWindow.dispose();
    return success[0];
  }

  /**
   * Returns false and leaves the fields untouched when the options do not name a specified DTD;
   * otherwise it clears the fields and reads the DTD. Read errors surface as SerialException.
   */
  public static boolean updateFieldsFromDTD(XMLFieldsFormat fieldsFormat, DTDOptions dtdOptions, Designer designer, Frame frame) throws SerialException {
    if (dtdOptions.isUseSpecifiedDTD()) {
      XMLFieldsFormatDTD dtdReader = new XMLFieldsFormatDTD();
      clearExistingFields(fieldsFormat);
      dtdReader.read(fieldsFormat, dtdOptions.getDTDName(), designer.createSerializationContext(fieldsFormat));
      return true;
    }
    return false;
  }

  /**
   * Empties the header, data and trailer sections and the entity references, so a reader starts
   * from an empty format.
   */
  private static void clearExistingFields(XMLFieldsFormat fieldsFormat) {
    fieldsFormat.getHeaderFormat().removeAllFields();
    fieldsFormat.getDataFormat().removeAllFields();
    fieldsFormat.getTrailerFormat().removeAllFields();
    fieldsFormat.cleatEntityReferences();
  }

  /**
   * Always clears and rereads, returning true; failures arrive only as exceptions from the reader.
   */
  public static boolean updateFieldsFromXSD(XMLFieldsFormat fieldsFormat, XSDParser xsdParser, Designer designer, Frame frame) throws SerialException {
    XMLFieldsFormatXSD xsdReader = new XMLFieldsFormatXSD();
    clearExistingFields(fieldsFormat);

    xsdReader.read(fieldsFormat, xsdParser, designer.createSerializationContext(fieldsFormat));
    return true;
  }

  /**
   * With an explorer window, the cartridge is taken from the explorer's selected element, not from
   * the format; the format's own ancestor is used only when there is no explorer. Returns null
   * when nothing is selected or no Cartridge ancestor exists, which initialize treats as an
   * unsaved cartridge.
   */
  private String getCartridgeDirectory(IDesignElement format) {
    String cartDir = null;
    IExplorerWindow explorer = getExplorer();
    if (explorer != null) {
      IDesignElement selElm = explorer.getSelectedElement();
      if (selElm != null) {
        Cartridge car = (Cartridge) selElm.getAncestorElement(Cartridge.class);
        if (car != null) {
          cartDir = car.getCartridgeDirectory();
        }
      }
    }
    else {
      Cartridge car = (Cartridge) format.getAncestorElement(Cartridge.class);
      if (car != null) {
        cartDir = car.getCartridgeDirectory();
      }
    }
    return cartDir;
  }

  /**
   * Shows the library picker and returns 2 when a message was loaded, 1 when the dialog was
   * confirmed with no format selected, 0 on cancel or load failure, LIBRARY_ERROR when the catalog
   * cannot be read and EMPTY_LIBRARY when it is empty.
   */
  public int initializeXMLMessageFormat(XMLMessageFormat xmlMessageFormat, SerializationContext cxt, Frame frame) {
    IMessageCatalog messageCatalog = getMessageCatalog(xmlMessageFormat, cxt);

    List messageInfos;
    try {
      messageInfos = messageCatalog.getMessageInfos();
    }
    catch (Exception e) {
      DetailMessagePane.showDetailErrorMessage(frame, "Message Library not found. Internal Error", "Message Library Read Error", e);
      return LIBRARY_ERROR;
    }
    if (messageInfos.size() == 0) {
      return EMPTY_LIBRARY; // empty library
    }

    // The panel starts with an empty list and is filled by populateMessages below.
    MessageCatalogPanel dlg = new MessageCatalogPanel(new ArrayList(), cxt.getDesigner());
    FeatureSet features = xmlMessageFormat.getFieldsFormat().getFeatures();
    // AllowNewMessage lets the user confirm without picking a message, which leads to the return
    // code 1.
    dlg.setAllowEmptyMessage(features.contains(XMLFeature.AllowNewMessage));

    dlg.setVersionSupported(messageCatalog.isVersionSupported(), messageCatalog.isGroupSupported());
    dlg.setIncludeAllGroup(features.contains(XMLFeature.AllowAllGroups));
    dlg.populateMessages(messageInfos);
    String standardName = messageCatalog.getName();
    dlg.setHelpId("Creating a " + standardName + " Format");
    if (dlg.showDialog(frame, "New " + standardName + " Message Format")) {
      MessageFormatInfo formatInfo = dlg.getSelectedFormat();
      if (formatInfo != null) {
        try {
          messageCatalog.loadMessage(xmlMessageFormat, formatInfo, cxt);
        }
        catch (Exception e) {
          // Exceptions without a message get a generic text naming the standard.
          if (e.getMessage() == null) {
            DetailMessagePane
                .showMessageDialog(frame, "Error importing " + standardName + " message format.", "Import Error", JOptionPane.ERROR_MESSAGE, null);
          }
          else {
            DetailMessagePane.showMessageDialog(frame, e.getMessage(), "Import Error", JOptionPane.ERROR_MESSAGE, null);
          }
          log.warn("Import error", e);
          return 0; // failed
        }
        return 2; // loaded
      }
      else {
        return 1; // no format selected
      }
    }
    else {
      return 0; // cancelled
    }
  }

  /**
   * Looks up the catalog by the format's standard through the cartridge designer.
   */
  private static IMessageCatalog getMessageCatalog(XMLMessageFormat xmlMessageFormat, SerializationContext cxt) {
    CartridgeDesigner cartridgeDesigner = ((CartridgeSerializationContext) cxt).getCartridgeDesigner();
    IMessageCatalog catalog = cartridgeDesigner.getMessageCatalog(xmlMessageFormat.getStandard());
    return catalog;
  }

  /**
   * Pushes pending UI edits into the design element before exporting, then reloads the UI from the
   * element. Any exception, including one from the catalog read, becomes a generic export error
   * dialog.
   */
  public void onExportXMLMessageFormat( SerializationContext cxt) {
    String standard = externalMessage.getStandard();
    try {
      updateDesignElement();
      XMLExternalMessage xmlExternalMessage = (XMLExternalMessage) externalMessage;
      exportXMLMessageFormat(xmlExternalMessage, getFrame(), cxt);
      setDesignElement(xmlExternalMessage, getContext());
    }
    catch (Exception e) {
      DetailMessagePane.showMessageDialog(getFrame(), "Error exporting " + standard + " message format.", "Export Error", JOptionPane.ERROR_MESSAGE, null);
    }
  }

  /**
   * The panel is prefilled with the format's current format info. Catalog read errors are not
   * caught here and reach the caller.
   */
  public static void exportXMLMessageFormat( XMLMessageFormat xmlMessageFormat, Frame frame,
                                             SerializationContext uicxt) {
    Designer designer = uicxt.getDesigner();
    IMessageCatalog messageCatalog = getMessageCatalog(xmlMessageFormat, uicxt);
    String standardName = messageCatalog.getName();
    List messageInfos = messageCatalog.getMessageInfos();

    MessageCatalogPanel dlg = new MessageCatalogPanel(messageInfos, xmlMessageFormat.getXMLFormatInfo(), uicxt.getDesigner());
    dlg.setVersionSupported(messageCatalog.isVersionSupported(), messageCatalog.isGroupSupported());
    dlg.setHelpId("Saving a " + standardName + " Message Format");
    if (dlg.showDialog(frame, "Export to Library")) {
      MessageFormatInfo formatInfo = dlg.getSelectedFormat();
      String formatName = formatInfo.getStandardName();
      // An existing matching message needs confirmation; choosing No or closing the dialog cancels
      // the export.
      if (messageCatalog.getMatchingMessage(formatInfo, messageInfos) != null) {
        int response = JOptionPane.showConfirmDialog(frame, "The format " + formatName + " already exists. Would you like to overwrite it?", "XML Format Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (response == JOptionPane.NO_OPTION || response == JOptionPane.CLOSED_OPTION) {
          return;
        }
      }
      SerializationContext cxt = designer.createSerializationContext((IDesignElement) xmlMessageFormat);
      try {
        // The chosen info is written into the format before the export; the catalog must return
        // XMLFormatInfo, or this cast throws.
        xmlMessageFormat.updateXMLFormatInfo((XMLFormatInfo)formatInfo);
        messageCatalog.exportFormat(xmlMessageFormat, cxt);
      }
      catch (Exception e) {
        if (e.getMessage() == null) {
          DetailMessagePane.showMessageDialog(frame, "Error exporting " + standardName + " message format.", "Export Error", JOptionPane.ERROR_MESSAGE, null);
        }
        else {
          DetailMessagePane.showMessageDialog(frame, e.getMessage(), "Export Error", JOptionPane.ERROR_MESSAGE, null);
        }
        log.warn("Export error", e);
      }
    }
  }

  /**
   * Empty messages need no extra setup here, so this always reports success.
   */
  protected boolean onInitializeEmptyMessage(MessageFormat universalMessageFormat, final SerializationContext cxt) {
    return true;
  }
}
