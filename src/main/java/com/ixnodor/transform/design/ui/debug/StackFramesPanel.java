/*
 * A debugger panel that lists the paused execution stack in a combo box, shows the selected
 * frame's variables in a tree, and shows the frame's current source location in a read-only
 * formula view with an arrow on the current line. onDebug fills the combo with the stack, and each
 * selection change refreshes the variables and calls goToCurrentStatement. That call matches the
 * frame's entity and operation to a design element of the active entity, highlights it in the main
 * window, and then loads its code into the CodePanel. goToStatement and getActiveLocation use the
 * same mapping from entity and operation to design element, so a change to one usually has to be
 * made in the other. onReleaseDebug empties the combo and clears the code text.
 */
package com.ixnodor.transform.design.ui.debug;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.ElementContent;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.IServiceElement;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.ServiceElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.TopLevelEntityExt;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.ui.ComposerUtils;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.DesignUIContextProvider;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.runtime.vm.EntityInfo;
import com.ixnodor.transform.runtime.vm.Location;
import com.ixnodor.transform.runtime.vm.OperationInfo;
import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JSplitPaneExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.text.LineGutterModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class StackFramesPanel extends JPanel implements DesignUIContextProvider {
  /**
   * These operation names are compared with OperationInfo names to decide which part of a message
   * element a frame belongs to.
   */
  public static final String VALIDATE_OPERATION = "validate";
  public static final String PARSE_OPERATION = "parse";
  public static final String SERIALIZE_OPERATION = "serialize";
  /**
   * Entity type of frames that run inside formula functions. It is checked only when the entity
   * name does not resolve to a service element of the active entity.
   */
  public static final String FUNCTIONS_ENTITY = "Functions";
  /**
   * Holds the StackFrame items of the paused thread, and its selection drives both the variable
   * tree and the code view.
   */
  JComboBox framesCombo = new JComboBox();  

  private DebugWindow debugWindow;
  VariablesTree variablesTree = new VariablesTree();
  IApplication application;
  CodePanel codePanel = new CodePanel();
  
  /**
   * When non-null, this overrides the application's active cartridge as the entity that frames are
   * resolved against.
   */
  private TopLevelEntityExt activeEntity;
  
  public StackFramesPanel(DebugWindow debugWindow) {
    setLayout(new BorderLayout());
    application = debugWindow.getApplication();

    add(framesCombo, BorderLayout.NORTH);
    JSplitPane splitPane = new JSplitPaneExt();
    splitPane.setBorder(SwingUtils.EMPTY_BORDER);
    JScrollPane scrollPane = new JScrollPane(variablesTree);
    scrollPane.setBorder(SwingUtils.EMPTY_BORDER);
    splitPane.setLeftComponent(scrollPane);
    splitPane.setRightComponent(codePanel);
    splitPane.setResizeWeight(0.5);
    add(splitPane, BorderLayout.CENTER);

    this.debugWindow = debugWindow;
    
    // The variables are refreshed first, then the main window and code panel are moved to the
    // selected frame's statement.
    framesCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showVariables();
        goToCurrentStatement();
      }
    }
    );
    // A single renderer with a fixed icon is used, so every frame entry shows the same frames
    // image next to its text.
    DefaultListCellRenderer cellRenderer = new DefaultListCellRenderer();
    cellRenderer.setIcon(ImageUtils.getImage("/images/frames.gif", this));
    framesCombo.setRenderer(cellRenderer);
    HelpManager.setHelpIdString(this, "Frames");
  }
  
  public DesignUIContext getContext() {
    return null;
  }
  
  /**
   * Read-only view of the code at the frame's current location. currentLine is the zero-based line
   * marked by the gutter arrow, and -1 means no line is marked.
   */
  class CodePanel extends JPanel {
    EnhancedFormulaTextArea codeTextArea = new EnhancedFormulaTextArea(FunctionManagerFactory.getFunctionManager(), CodeType.FORMULA);
    int currentLine;
    
    CodePanel() {
      setLayout(new BorderLayout());
      add(codeTextArea, BorderLayout.CENTER);
      FormulaEditorHelper.enableFormulaSyntaxSupport(codeTextArea, false);
      codeTextArea.addLineDisplayPanel();
      codeTextArea.enableMethodHyperClick(StackFramesPanel.this);
      codeTextArea.enableSyntaxChecking(false);
      codeTextArea.setBorder(SwingUtils.EMPTY_BORDER);
      // The gutter asks for an icon per line and gets the arrow only where the line equals
      // currentLine, so a value of -1 shows no arrow.
      codeTextArea.addIconDisplayPanel(new LineGutterModel() {

        ImageIcon arrowIcon = ImageUtils.getImage("/images/executionpoint.gif", 
          CodePanel.this);

        public Icon getIcon(int line) {
          if (line == currentLine) {
            return arrowIcon;
          }
          else {
            return null;
          }
        }

        public int getMaxWidth() {
          return 16; // for arrow icon
        }

      });
      // Disabled so the displayed code cannot be edited from the debugger.
      codeTextArea.setEnabled(false);
    }
    
    void clear() {
      codeTextArea.setText("");
    } 
  }

  public boolean isShowNullFields() {
    return variablesTree.isShowNullFields();
  }

  /**
   * The tree is rebuilt at once so the new null-field setting shows without waiting for another
   * frame change.
   */
  public void setShowNullFields(boolean showNullFields) {
    variablesTree.setShowNullFields(showNullFields);
    showVariables();
  }

  /**
   * Frame variables are shown only while the debug window is waiting at a pause and has a
   * debugger. Otherwise the tree is populated with a null frame.
   */
  private void showVariables() {
    if (debugWindow.isWaiting() && debugWindow.getDebugger() != null) {
      StackFrame stackFrame = (StackFrame) framesCombo.getSelectedItem();
      variablesTree.populateVariablesFromStack(stackFrame, debugWindow.getDebugger());
    }
    else {
      variablesTree.populateVariablesFromStack(null, debugWindow.getDebugger());
    }
  }

  /**
   * An explicitly set entity takes precedence. Otherwise the application's active cartridge is
   * used, and if that is null the lookups that call this return false or null.
   */
  TopLevelEntityExt getActiveEntity() {
    if (activeEntity != null) {
      return activeEntity;
    }
    return ComposerUtils.getActiveCartridge(application);
  }
  
  public void setActiveEntity(TopLevelEntityExt activeEntity) {
    this.activeEntity = activeEntity;
  }

  /**
   * The main window is brought to the front only when highlighting succeeded, and the result tells
   * callers whether the code panel should be updated.
   */
  private boolean openDesignElement(IDesignElement element, String location, String subLocation, String property) {
    IMainWindow mainWindow = application.getMainWindow();
    if (mainWindow.highlightDesignElement(element, location, property, null)) {
      SwingUtils.bringToFront(mainWindow.getFrameWindow());
      return true;
    }
    return false;
  }    

  /**
   * The breakpoint list UI is refreshed before navigating. The result is false when no frame is
   * selected or its location cannot be opened.
   */
  protected boolean goToCurrentStatement() {
    StackFrame stackFrame = (StackFrame) framesCombo.getSelectedItem();
    BreakPointsListUI.refreshCurrentUI(application.getMainWindow());
    
    return goToStatement(stackFrame);
  }

  /**
   * Returns null when nothing is selected or the selected frame does not map to a design element.
   */
  public ActiveLocationItem getActiveLocation() {
    StackFrame stackFrame = (StackFrame) framesCombo.getSelectedItem();
    ActiveLocationItem item = getActiveLocation(stackFrame);
    return item;
  }

  /**
   * The frame's entity name is looked up as a service element of the active entity. If it
   * resolves, the element kind and operation pick what to open. If it does not resolve and the
   * entity type is Functions, the operation name is looked up as a function. The code panel is
   * updated only when opening succeeded, and otherwise it keeps its previous content.
   */
  boolean goToStatement(StackFrame stackFrame) {
    if (stackFrame == null) {
      return false;
    } 
    OperationInfo operationInfo = stackFrame.getOperationInfo();
    EntityInfo entityInfo = operationInfo.getEntityInfo();
    Location location = stackFrame.getCurrentLocation();
    String locationName = null;
    String subLocationName = null;
    // A frame may have no current location, in which case both names stay null and are passed on
    // as null.
    if (location != null) {
      locationName = location.getName();
      subLocationName = location.getSubLocation();
    }
    
    TopLevelEntityExt activeEntity = getActiveEntity();
    if (activeEntity == null) {
      return false;
    }
    String entityName = entityInfo.getName();
    String entityType = entityInfo.getType();
    String operation = operationInfo.getName();
    IServiceElement iServiceElement = activeEntity.getServiceElementByName(entityName);
    ServiceElement element = ComposerUtils.resolve(application, activeEntity, iServiceElement, true);
    boolean toRet = false;

    if (element != null) {
      toRet = handleServiceElement(element, operation, locationName, subLocationName);
    }
    else if (entityType.equals(FUNCTIONS_ENTITY)) {
      toRet = handleFunction(activeEntity, operation, locationName, subLocationName);
    }
    if (toRet) {
      showLocationContent(stackFrame);
    }
    
    return toRet;
  }

  /**
   * Chooses the location pair for a function frame. Example: operation "calc" with location "calc"
   * and sub-location "3" gives functionLocation "3" and no sub-location. Location "loop" with
   * sub-location "3" gives "loop" and "3".
   */
  private boolean handleFunction(TopLevelEntityExt activeCartridge, String operation, String locationName, String subLocationName) {
    FormulaFunctionDef formulaFunctionDef = getFunction(activeCartridge, operation);

    // Default for a location that is missing or equal to the operation name: the sub-location, if
    // present, names the spot inside the function.
    String functionLocation = subLocationName != null ? subLocationName : locationName;
    String subLocation = null;
    if (useFunctionLocationName(operation, locationName)) {
      functionLocation = locationName;
      subLocation = subLocationName;
    }

    if (formulaFunctionDef != null) {
      return openDesignElement(formulaFunctionDef, functionLocation, subLocation, null);
    }
    return false;
  }

  /**
   * True only when both names are non-null and differ, meaning the location names something inside
   * the function rather than the function itself.
   */
  private boolean useFunctionLocationName(String operation, String locationName) {
    if (operation != null && locationName != null && !operation.equals(locationName)) {
      return true;
    }
    return false;
  }

  /**
   * A Cartridge looks the function up directly, and any other top-level entity resolves it by name
   * through ComposerUtils.
   */
  private FormulaFunctionDef getFunction(TopLevelEntityExt topLevelEntityExt, String operation) {
    if (topLevelEntityExt instanceof Cartridge) {
      return ComposerUtils.getFunction((Cartridge)topLevelEntityExt, operation);
    }
    return ComposerUtils.resolve(application, topLevelEntityExt, operation, true);
  }

  /**
   * A message flow opens itself. A message opens its matching validation rules element for
   * validate, or its first child for parse and serialize. A message mapping opens its mapping
   * rules. Any other element or operation returns false.
   */
  private boolean handleServiceElement(ServiceElement element, String operation, String locationName, String subLocationName) {
    ServiceElementType serviceElementType = element.getServiceType();
    
    if (serviceElementType == ServiceElementType.MESSAGE_FLOW) {
      return openDesignElement(element, locationName, subLocationName, null);
    }
    if (element instanceof IMessage) {
        
      if (element instanceof IMessage && VALIDATE_OPERATION.equals(operation)) {
        // IMessage and validate operation - there 
        // we should find validation node that has this location.
        IDesignElement valElm = findValidationRulesWithRule((IMessage)element, locationName);          
        return openDesignElement(valElm, locationName, subLocationName, null);
      }
      else if (element instanceof IMessage && PARSE_OPERATION.equals(operation)) {
        // Parse and serialize frames both open the message's first child, the element holding the
        // code that these operations run.
        IDesignElement formatElm = element.getChild(0);          
        return openDesignElement(formatElm, locationName, subLocationName, null);
      }
      else if (element instanceof IMessage && SERIALIZE_OPERATION.equals(operation)) {
        IDesignElement formatElm = element.getChild(0);          
        return openDesignElement(formatElm, locationName, subLocationName, null);
      }
    }
    else if (element instanceof MessageMapping) {
      MessageMapping messageMapping = (MessageMapping)element;
      BaseMappingRules baseMappingRules = messageMapping.getMappingRules();
      return openDesignElement(baseMappingRules, locationName, subLocationName, null);
    }
    return false;
  }


  /**
   * Loads the code of the frame's location into the code panel and marks the current line,
   * treating the sub-location as a one-based line number. Example: sub-location "5" sets
   * currentLine to 4 and selects the fifth line if the text has at least five lines. A null or
   * non-numeric sub-location makes parseInt throw a NumberFormatException, which the
   * IllegalArgumentException catch absorbs, so currentLine stays -1.
   */
  void showLocationContent(StackFrame stackFrame) {
    ActiveLocationItem activeLocation = getActiveLocation(stackFrame);
    DesignElement designElement = (DesignElement)activeLocation.getDesignElement();
    // Reset first so the arrow does not stay on the previous frame's line when no line can be
    // determined.
    codePanel.currentLine = -1;
    if (designElement != null) {
      String location = activeLocation.getLocationString();
      ElementContent elementContent = designElement.getLocationContent(location);
      EnhancedFormulaTextArea formulaTextArea = codePanel.codeTextArea;
      // Syntax checking is switched off before setText so the loaded code is not flagged while it
      // is shown.
      formulaTextArea.enableSyntaxChecking(false);
      if (elementContent != null) {
        formulaTextArea.setText(elementContent.getCode());
        String subLocation = activeLocation.getSubLocation();
        try {
          int line = Integer.parseInt(subLocation) - 1;
          codePanel.currentLine = line;
          // A line past the end of the text still sets currentLine, but nothing is selected.
          if (line < formulaTextArea.getLineCount()) {
            int startOffset = formulaTextArea.getLineStartOffset(line);
            int endOffset = formulaTextArea.getLineEndOffset(line);
            formulaTextArea.select(startOffset, endOffset);
          }
        }
        catch (IllegalArgumentException e) {
        }
      }
      else {
        formulaTextArea.setText("");
        codePanel.currentLine = -1;
      }
    }
  }
  
  /**
   * Resolves the frame the same way goToStatement does, but opens nothing. The result pairs the
   * chosen element with the location object it parses from the location name and with the raw
   * sub-location string. Function frames apply the same location-name rule as handleFunction.
   */
  ActiveLocationItem getActiveLocation(StackFrame stackFrame) {
    if (stackFrame == null) {
      return null;
    }
    OperationInfo operationInfo = stackFrame.getOperationInfo();
    EntityInfo entityInfo = operationInfo.getEntityInfo();
    String entityName = entityInfo.getName();
    String entityType = entityInfo.getType();
    String operation = operationInfo.getName();
    Location locationObj = stackFrame.getCurrentLocation();
    String locationName = locationObj == null ? null : locationObj.getName();
    String subLocationName = locationObj == null ? null : locationObj.getSubLocation();
      
    
    TopLevelEntityExt activeEntity = getActiveEntity();
    if (activeEntity == null) {
      return null;
    }
    IServiceElement iServiceElement = activeEntity.getServiceElementByName(entityName);
    ServiceElement element = ComposerUtils.resolve(application, activeEntity, iServiceElement, true);
    IDesignElement selElm = null;
    if (element != null) {
      ServiceElementType serviceElementType = element.getServiceType();
      if (serviceElementType == ServiceElementType.MESSAGE_FLOW) {
        selElm = element;
      } 
      else if (element instanceof IMessage) {
        if (VALIDATE_OPERATION.equals(operation)) {
          selElm = findValidationRulesWithRule((IMessage)element, locationName);
        }
        else if (PARSE_OPERATION.equals(operation)) {
          selElm = element.getChild(0);          
        }
        else if (SERIALIZE_OPERATION.equals(operation)) {
          selElm = element.getChild(0);          
        }
      } 
      else if (element instanceof MessageMapping) {
        MessageMapping messageMapping = (MessageMapping)element;
        selElm = messageMapping.getMappingRules();
      }
    } 
    else if (entityType.equals(FUNCTIONS_ENTITY)) {
      FormulaFunctionDef function = getFunction(activeEntity, operation);
      selElm = function;
      if (!useFunctionLocationName(operation, locationName)) {
        locationName = subLocationName != null ? subLocationName : locationName;
      }
    } 
    if (selElm != null) {
      Object location = selElm.getLocationFromString(locationName);
      return new ActiveLocationItem(selElm, location, subLocationName);
    }
    return null;
  }

  /**
   * Returns the first validation rules element, in list order, that accepts the rule name as one
   * of its locations. Returns null when none match or the list is empty.
   */
  private IDesignElement findValidationRulesWithRule(IMessage element, String ruleName) {
    List validations = element.getValidationRulesList();
    for (int i = 0; i < validations.size(); i++) {
      IDesignElement valElm = (IDesignElement)validations.get(i);
      Object location = valElm.getLocationFromString(ruleName);
      if (location != null) {
        return valElm;
      }
    }
    return null;
  }

  /**
   * Loads the paused thread's execution stack into the combo in the reverse of the order the
   * debugger returns it. A RemoteException is ignored and leaves the combo and variables as they
   * were.
   */
  void onDebug() {
    Debugger debugger = debugWindow.getDebugger();
    try {
      List list = debugger.getExecutionStack(debugger.getPausedFrame().getThreadInfo());
      Vector vector = new Vector(list);
      Collections.reverse(vector);
      framesCombo.setModel(new DefaultComboBoxModel(vector));
      showVariables();
      BreakPointsListUI.refreshCurrentUI(application.getMainWindow());
    }
    catch (RemoteException e) {
    }

  }

  /**
   * Empties the frame list, refreshes the breakpoint list UI and clears the code text once the
   * debug session is released.
   */
  void onReleaseDebug() {
    framesCombo.setModel(new DefaultComboBoxModel());
    BreakPointsListUI.refreshCurrentUI(application.getMainWindow());
    codePanel.clear();
  }
  
  /**
   * Rebuilds the variable tree, subject to the waiting check in showVariables.
   */
  public void onDebugCompleted() {
    showVariables();
  }

  public void cleanState() {
  }
}
