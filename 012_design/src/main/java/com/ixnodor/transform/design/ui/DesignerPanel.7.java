package com.ixnodor.transform.design.ui;
import com.ixnodor.transform.design.DesignElementNode;
import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.DesignerTaskList;
import com.ixnodor.transform.design.DesignerTaskListImpl;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.app.DesignPerspectiveUI;
import com.ixnodor.transform.design.serial.DesignElementSerial;
import com.ixnodor.transform.design.serial.DesignElementSerialManager;
import com.ixnodor.transform.design.serial.DesignElementSerialText;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXMLUtils;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.util.VolanteEncryptedXMLSelection;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DesignerPanel extends JRootPanel implements DesignerUIComponent, StatusTextDisplayer {

  private static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

  OutputWindow outputWindow;
  ExplorerPanel explorer;
  private Frame rootFrame = null;

  DesignElementSelectionHistory history = new DesignElementSelectionHistory();
  DesignerTaskList designerTaskList = new DesignerTaskListImpl();

  ImageIcon okIcon = getImage("/images/ok.gif");
  DesignerUIImpl designer;

  /**
   * Captures the explorer selection at construction and pushes any pending edits from the element
   * panel into the selected element, so later reads see current values.
   */
  class SaveRestore {
    IDesignElement selElm;
    DesignElementNode selNode;
    private boolean focus;
    SaveRestore() {
      this(true);
    }
    SaveRestore(boolean focus) {
      this.focus = focus;
      selNode = explorer.getSelectedNode();
      selElm = explorer.getSelectedElement();
      if (selElm != null) {
        elementPanel.updateDesignElement();
      }
    }
    /**
     * Re-binds the element panel to the saved element without the true flag; focus moves only when
     * the constructor was given focus true.
     */
    void restore() {
      if (selElm != null) {
        elementPanel.setDesignElement(selElm, getDesignUIContext(selNode), false);
        IDesignElementUI designElementUI = elementPanel.getDesignElementUI();
        if (focus) {
          designElementUI.focusComponent();
        }
      }
    }
  }

  private void invokeInThread(Runnable toRun) {
    Thread th = new Thread(toRun) {
      public void run() {
        super.run();
      }
    };
    th.start();
  }

  /**
   * Validation runs on a worker thread; the success message and the selection restore are posted
   * back through invokeLater because Swing components belong to the event thread.
   */
  private void onBuildValidateAll() {
    IDesignElement cat = getRootElement();
    if (cat != null) {
      final SaveRestore saveRestore = new SaveRestore();
      getMessageWindow().clear();
      setStatusText("Validating ... ");
      invokeInThread(new Runnable() {
        public void run() {
          final int errs = DesignerPanel.this.validateActiveRoot();
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              PrintWriter outputStream = getMessageWindow().getAsWriter();
              // Only success is reported here; when errors occur, validateRoot has already printed
              // the count and opened the task list.
              if (errs == 0) {
                outputStream.println("Validation completed.");
                setStatusText("Validation completed. No errors", okIcon);
              }
              saveRestore.restore();
            }
          });
        }
      });
    }
  }

  public int validateActiveRoot() {
    DesignElementNode selectedNode = this.explorer.getSelectedNode();
    IDesignElement root = selectedNode.getRootAncestor();
    return validateRoot(root, true);
  }

  public int validateRoot() {
    return validateRoot(true);
  }

  public int validateRoot(boolean clearExisting) {
    IDesignElement cat = getRootElement();
    return validateRoot(cat, clearExisting);
  }

  /**
   * Returns 0 when cat is null. With clearExisting false, the new tasks are appended after the
   * existing ones instead of replacing them.
   */
  public int validateRoot(IDesignElement cat, boolean clearExisting) {
     PrintWriter outputStream = getMessageWindow().getOutputWriter();
     PrintWriter errorStream =  getMessageWindow().getErrorWriter();
     int errs = 0;
     if (cat != null) {
      ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(cat, outputStream, errorStream) ;
      cat.validateAll(listener);

      List existingTasks = designerTaskList.getValidationTasks()  ;
      List newTasks = new ArrayList();
      if (!clearExisting) newTasks.addAll(existingTasks);
      newTasks.addAll(listener.getTasks());
      designerTaskList.setValidationTasks(newTasks);
      outputWindow.setTaskList(designerTaskList);
      errs = listener.getErrorCount();
      if (errs != 0) {
        String errStr = new StringBuffer().append(errs).append(" error(s) during validation.").toString();
        errorStream.println(errStr);
        setStatusText(errStr, getImage("/images/error.gif"));
        showTaskListWindow(true);
      }
    }
    return errs;
  }

   public int validateElement(IDesignElement elm, boolean child) {
     return validateElement(elm, child, true);
   }

  /**
   * Adds further validation tasks for the given element to the task list
   * and refreshes the output window.
   */
  public void addValidationTask(IDesignElement elm, List tasks) {
      designerTaskList.addValidationTask(elm, tasks);
      outputWindow.setTaskList(designerTaskList);
  }

  /**
   * With child true the whole subtree is validated and the task list is refreshed. With child
   * false only elm itself is checked; its tasks stay out of the task list, but the error count is
   * still returned.
   */
  public int validateElement(IDesignElement elm, boolean child, boolean clearExisting) {
    PrintWriter outputStream = getMessageWindow().getOutputWriter();
    PrintWriter errorStream = getMessageWindow().getErrorWriter();
    if (elm != null) {
      // The listener is built with the root element even when a single element is validated.
      ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(getRootElement(), outputStream, errorStream) ;
      if (child) {
        elm.validateAll(listener);
      } else {
        listener.setCurrentElement(elm);
        elm.validate(listener);
      }
      if (child) {
        List existingTasks = designerTaskList.getValidationTasks()  ;
        List newTasks = new ArrayList();
        if (!clearExisting) newTasks.addAll(existingTasks);
        newTasks.addAll(listener.getTasks());
        designerTaskList.setValidationTasks(newTasks);
        outputWindow.setTaskList(designerTaskList);

        int errs = listener.getErrorCount();
        int warnings = listener.getWarningCount();
         if (errs != 0) {
           String errStr = new StringBuffer().append(errs).append(" error(s) and ").append(warnings).append(" warning(s) during validation.").toString();
           errorStream.println(errStr);
           showTaskListWindow(true);
           setStatusText(errStr, getImage("/images/error.gif"));
         }
      }
      return listener.getErrorCount();
    } else {
      return 0;
    }
  }

  public void clearValidations() {
      designerTaskList.setValidationTasks(new ArrayList() );
      outputWindow.setTaskList(designerTaskList);
  }

  void onBack() {
    DesignElementNode elm = history.back();
    if (elm != null) {
      explorer.select(elm);
    }
  }
  void onNext() {
    DesignElementNode elm = history.next();
    if (elm != null) {
      explorer.select(elm);
    }
  }

  public SerializationContext createSerializationContext(IDesignElement elm) {
      return designer.createSerializationContext(elm);
  }

  private void onCopySelectedElement() {
    IDesignElement cat = getRootElement();
    if (cat != null) {
      // start of multi selection code for copy operation
      IDesignElement[] selectedElements = explorer.getSelectedElements();
      // Several selected elements are wrapped in one synthesized folder element so the clipboard
      // holds a single XML document. Each element is written without its own declaration because
      // only one may appear, at the start.
      if (selectedElements.length > 1) {
        final SaveRestore saveRestore = new SaveRestore();
        StringBuffer toRet = new StringBuffer();
        toRet.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        toRet.append("<folder name=\"__synthesized\" type=\"FolderElement\">");
        for (int i = 0; i < selectedElements.length; i++) {
          IDesignElement selectedElement = selectedElements[i];
          DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
          DesignElementSerialText serializer = (DesignElementSerialText)
              serialManager.getDesignElementSerializer(selectedElement, "xml");
          String elmText = copyElement(selectedElement, serializer, false);
          toRet.append(elmText);
        }
        toRet.append("</folder>");
        setToClipboard(toRet.toString());
        saveRestore.restore();
        return;
      }
      // end of multi selection code for copy operation
      IDesignElement selElm  = explorer.getSelectedElement();
      if (selElm != null) {
        final SaveRestore saveRestore = new SaveRestore();
        copyToClipboard(selElm, "xml");
        saveRestore.restore();
      }
    }
  }

  void copyToClipboard(IDesignElement selElm, DesignElementSerialManager.ExportInfo type) {
    DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
    DesignElementSerialText serializer = (DesignElementSerialText)
        serialManager.getDesignElementSerializer(selElm, type.getType());
    copyToClipboard(selElm, serializer);
  }
  void copyToClipboard(IDesignElement selElm, String type) {
    DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
    DesignElementSerialText serializer = (DesignElementSerialText)
        serialManager.getDesignElementSerializer(selElm, type);
    copyToClipboard(selElm, serializer);
  }

  void setToClipboard(String content) {
    try {
      // In encrypted mode the text is UTF-8 encoded through the DesignerProt stream and placed on
      // the clipboard under the encrypted flavor instead of as plain text.
      if (DesignerProt.isEncrypted()) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        OutputStream protStream = DesignerProt.createOutputStream(byteArrayOutputStream);
        OutputStreamWriter stringStream = new OutputStreamWriter(protStream, "utf-8");

        stringStream.write(content);
        // Closing the writer flushes buffered characters through the protecting stream;
        // toByteArray taken before this could miss data.
        stringStream.close();

        byte[] clipText = byteArrayOutputStream.toByteArray();

        VolanteEncryptedXMLSelection contents =
            new VolanteEncryptedXMLSelection(clipText);
        Clipboard clipboard = getToolkit().getSystemClipboard();
        clipboard.setContents(contents, null);
      }
      else {
        StringSelection contents = new StringSelection(content);
        Clipboard clipboard = getToolkit().getSystemClipboard();
        clipboard.setContents(contents, null);
      }
    }
    catch (Exception e) {
      // Some exceptions carry no message, so a generic one is shown instead.
      if (e.getMessage() == null) {
        DetailMessagePane.showDetailErrorMessage(rootFrame, "Error copying element.", "Export Error", e);
      }
      else {
        DetailMessagePane.showDetailErrorMessage(rootFrame, e.getMessage(), "Export Error", e);
      }
    }
  }

  /**
   * Nothing is placed on the clipboard when serialization yields null, which happens when there is
   * no serializer or the write fails.
   */
  private void copyToClipboard(IDesignElement selElm, DesignElementSerialText serializer) {
    // When the element can be exported as files, that replaces XML serialization entirely.
    if (ClipboardFileHelper.exportFilesToClipboard(new IDesignElement[]{selElm})) {
      return;
    }
    String clipText = copyElement(selElm, serializer, true);
    if (clipText != null) {
      setToClipboard(clipText);
    }
  }

  /**
   * Returns null when there is no serializer or when an error has already been shown to the user.
   */
  private String copyElement(IDesignElement selElm, DesignElementSerialText serializer,
      boolean xmlDecl) {
    if (serializer != null) {
      // A fixed "\n" keeps the copied text the same on every platform.
      serializer.setProperty("line.separator", "\n");
      try {

        SerializationContext cxt = createSerializationContext(selElm);

        // The perspective gets a chance to prepare the element before it is written.
        DesignPerspectiveUI activePerspective = getDesignElementPerspective(selElm);
        if (activePerspective != null) {
          activePerspective.prepareForExport(selElm);
        }

        if (!xmlDecl) {
          // leave out the XML declaration
          cxt.setProperty("xmlDecl", "false");
        }
        StringWriter stringStream = new StringWriter();
        serializer.write(selElm, stringStream, cxt);
        String clipText = stringStream.toString();

        return clipText;
      }
      catch (Exception e) {
        if (e.getMessage() == null) {
          DetailMessagePane.showDetailErrorMessage(rootFrame, "Error copying element.", "Export Error", e);
          return null;
        }
        else {
          DetailMessagePane.showDetailErrorMessage(rootFrame, e.getMessage(), "Export Error", e);
          return null;
        }
      }
    }
    return null;
  }

  private void onPasteToSelectedElement() {
    IDesignElement cat = getRootElement();
    if (cat != null) {
      DesignElementNode selectedNode = explorer.getSelectedNode();
      IDesignElement selElm = DesignElementNodeImpl.getDesignElement(selectedNode);
      if (selElm != null) {
        // Read-only nodes ignore paste silently, before the selection is captured.
        if(selectedNode.isReadOnly()){
            return;
        }
        IDesignElement[] toSelElms = null;
        final SaveRestore saveRestore = new SaveRestore();

        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerialText serializer = (DesignElementSerialText)
            serialManager.getDesignElementSerializer(selElm, "xml");
        if (serializer != null) {
          try {
            Clipboard clipboard = getToolkit().getSystemClipboard();
            Transferable content = clipboard.getContents(this);
            if (content != null) {
              if (!isFileFlavour(content)) {
                try {
                  SerializationContext cxt = createSerializationContext(selElm);
                  // The element is marked modified before the clipboard data is read into it.
                  fireDesignElementModified(selElm);
                  DesignElementXMLUtils.setPaste(cxt, true);

                  // Plain text is tried first; the encrypted flavor is read only when no string
                  // flavor is offered, and it is decrypted through DesignerProt before parsing.
                  if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    String dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
                    StringReader stringStream = new StringReader(dstData);
                    serializer.read(selElm, stringStream, cxt );
                  } else if (content.isDataFlavorSupported(VolanteEncryptedXMLSelection.
                                                           ENCRYPTED_XML_FLAVOR)) {
                    InputStream dstData = (InputStream) content.getTransferData(VolanteEncryptedXMLSelection.
                      ENCRYPTED_XML_FLAVOR);
                    InputStream inputStream = DesignerProt.createInputStream(dstData);
                    serializer.read(selElm, inputStream, cxt);
                  }

                  // The serializer reports what it inserted as either one element or an array;
                  // both are normalized to an array for selection.
                  Object selValue = cxt.getValue("inserted-element");
                  if (selValue instanceof IDesignElement[]) {
                    toSelElms = (IDesignElement[]) selValue;
                  }
                  else if (selValue instanceof IDesignElement) {
                    toSelElms = new IDesignElement [] {(IDesignElement) selValue};
                  }
                }
                catch (Exception e) {
                    DetailMessagePane.showDetailErrorMessage(rootFrame,
                                                             new StringBuffer(
                        "Error reading clipboard data. ").append(e.getMessage()).toString(), "Paste Error",e);
                  log.warn("Error reading clipboard data.");
                  // A read failure returns here, so the selection is not restored and the node is
                  // neither refreshed nor expanded.
                  return;
                }
              } else {
                  // A file list on the clipboard is imported as files rather than parsed as XML.
                  ClipboardFileHelper.importFilesFromClipboard(content,selElm);
              }
            }
          }
          catch (Exception e) {
            if (e.getMessage() == null) {
              DetailMessagePane.showDetailErrorMessage(rootFrame, "Error in 'Designer'.", "Export Error", e);
            }
            else {
              DetailMessagePane.showDetailErrorMessage(rootFrame, e.getMessage(), "Export Error", e);
            }
          }
        }
        // The selection is restored before the node is refreshed, and the pasted elements are
        // selected last so they end up selected.
        saveRestore.restore();
        explorer.updateNode(selElm, true);
        explorer.expandNode(selElm, true);
        if (toSelElms != null) {
            explorer.select(toSelElms);
        }
      }
    }
  }

  private boolean isFileFlavour(Transferable content) {
      if (content.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
          return true;
      }
      return false;
  }

  private void onImportSelectedElement() {
    IDesignElement cat = getRootElement();
    if (cat != null) {
      IDesignElement selElm =explorer.getSelectedElement();
      if (selElm != null) {
        final SaveRestore saveRestore = new SaveRestore();
        // Restoring right away re-binds the panel after the constructor flushed pending edits,
        // before the file dialog opens.
        saveRestore.restore();

        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerialManager.ExportInfo[] types = serialManager.getImportTypes(selElm);
        FileSelector chooser = getFileChooser(0, "Import", types, null);
          chooser.setHelpId("Export/Import a Design Element");
        chooser.setSelectedFile(new File(""));
        if (chooser.showOpenDialog(this) == 0) {
          String pathName = chooser.getSelectedFile().getAbsolutePath();
          DesignElementSerialManager.ExportInfo exportInfo = getSelectedFileType(chooser, types);
          if (exportInfo != null) {
            try {
              SerializationContext cxt = createSerializationContext(selElm);

              DesignElementUI designElementUI = designer.getUIManager().getDesignElementUI(selElm);
              if (designElementUI != null) {
                // A false result cancels the import; this return also skips the node refresh and
                // the final restore.
                if (!designElementUI.updateSerializationContextForImport(selElm, exportInfo.getType(), cxt)) {
                  return;
                }
              }

              DesignElementSerial serializer = serialManager.getDesignElementSerializer(selElm, exportInfo.getType());
              if (serializer != null) {
                fireDesignElementModified(selElm);
                 // Files with the "vmf" extension, that is the "xml" type, are read through a
                 // DesignerProt file stream. Other types are read directly from the path.
                 if (getTypeExtension(exportInfo).equals("vmf")) {
                  InputStream inputStream = DesignerProt.createFileInputStream(pathName);
                  try {
                    serializer.read(selElm, inputStream, cxt);
                    fireDesignElementModified(selElm);
                  }
                  finally {
                    // The stream is closed even when reading throws.
                    inputStream.close();
                  }
                }
                else {
                  serializer.read(selElm, pathName, cxt);
                }
              }
              else {
                  DetailMessagePane.showDetailErrorMessage(this, new StringBuffer("Unable to import from ").append(pathName).append(". No serializer for the specified type.").toString(), "Import Error");
              }
            }
            catch (Exception e) {
              if (e.getMessage() == null) {
                DetailMessagePane.showDetailErrorMessage(this, "Import Error.", "Import Error", e);
              }
              else {
                DetailMessagePane.showDetailErrorMessage(this, e.getMessage(), "Import Error", e);
              }
              log.warn("Import error", e);
            }
          }
          else {
              DetailMessagePane.showDetailErrorMessage(this, "Import not supported for this type ", "Import Error");
          }
        }
        explorer.updateNode(selElm, true);
        saveRestore.restore();
      }
    }
  }

  /**
   * Both are remembered between exports so the dialog opens with the previous type and checkbox
   * state.
   */
  private String lastExportType = null;
  private boolean openExported = false;

  private void onExportSelectedElement() {
    IDesignElement cat = getRootElement();
    if (cat != null) {
      IDesignElement selElm = explorer.getSelectedElement();
      if (selElm != null) {
        final SaveRestore saveRestore = new SaveRestore();
        saveRestore.restore();
        DesignElementSerialManager serialManager = designer.getDesignElementSerialManager();
        DesignElementSerialManager.ExportInfo[] types = serialManager.getExportTypes(selElm);
        FileSelector chooser = getFileChooser(0, "Export", types, lastExportType);
        chooser.setHelpId("Export/Import a Design Element");
        String name = selElm.getContentName();
        if (name == null) {
          name = "";
        }
        chooser.setSelectedFile(new File(name));
        QuickViewPanel quickViewPanel = new QuickViewPanel(chooser, openExported);
        if (chooser.showSaveDialog(quickViewPanel, this) == 0) {
          DesignElementSerialManager.ExportInfo exportInfo = getSelectedFileType(chooser, types);
          if (exportInfo != null) {
            // These are saved only once a type is resolved, so a cancelled dialog keeps the
            // earlier choices.
            lastExportType = exportInfo.getType();
            openExported = quickViewPanel.isOpenExported();

            boolean exportToClipboard = quickViewPanel.isExportToClipboard();
            if (exportToClipboard) {
              copyToClipboard(selElm, exportInfo);
            }
            else {
              File selectedFile = chooser.getSelectedFile();
              String pathName = selectedFile.getAbsolutePath();
              // An extension is added only when the name has no dot at all. For example "orders"
              // with type "xml" becomes "orders.vmf", while "v1.2" is left unchanged.
              if (selectedFile.getName().indexOf(".") == -1) {
                  pathName += "." + getTypeExtension(exportInfo);
              }
              File tmpFile = new File(pathName);
              if (tmpFile.exists()) {
                int response = JOptionPane.showConfirmDialog(this, new StringBuffer().append("The specified file ")
                    .append(pathName)
                    .append(
                    " already exists. Would you like to overwrite it?").toString(),
                    "File Exists", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
                // Closing the dialog counts as declining to overwrite.
                if (response == JOptionPane.NO_OPTION || response == JOptionPane.CLOSED_OPTION) {
                  return;
                }
              }
              if (export(selElm, pathName, exportInfo)) {
                // The exported file is opened only when export reports success.
                if (openExported) {
                  DesktopUtil.openDocument(pathName);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * "xml" maps to the "vmf" extension; any other type is its own extension, e.g. "csv" gives
   * "csv".
   */
  private String getTypeExtension(DesignElementSerialManager.ExportInfo exportInfo) {
      String type = exportInfo.getType();
      if (type.equals("xml")) {
              return "vmf";
      }
      return type;
  }

}
