/*
 * Base Swing panel for editing one flow element of a process message flow model. It checks the
 * element's input and output variable names against the model's variables. When the panel sits
 * inside a dialog, it asks the user to define missing variables or to rename ones whose type does
 * not fit. Message, mapping and flow lookups go to a ServiceFlowElementHelper built from the same
 * model. Lists of candidate variable names come from MessageFlowVariablesHelper. Subclasses supply
 * the element's variable types, collection flags and preferred scopes by overriding the protected
 * hooks.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.Formula;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.conductor.AbstractFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowDataSection;
import com.ixnodor.transform.design.conductor.MessageFlowField;
import com.ixnodor.transform.design.conductor.MessageFlowFormulaHelper;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.ServiceFlowElementHelper;
import com.ixnodor.transform.design.conductor.VariableScope;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.MessageTypeRenderer;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.Predicate;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Subclasses that rely on the default typed paths must override
 * getInputVariableType/getOutputVariableType or the array-returning variants, since the defaults
 * here throw.
 */
public abstract class AbstractFlowElementPanel extends FlowElementPanel {
  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
  public static final int MINIMUM_WIDTH = 240;
  /**
   * The Cartridge ancestor of the model's parent, cast to ProjectScope; getMessages reads its
   * message list.
   */
  public ProjectScope projectScope;
  protected ProcessMessageFlowModel model;
    
  /**
   * Built once from the model in the constructor; every message, mapping and flow lookup below
   * delegates to it.
   */
  ServiceFlowElementHelper serviceFlowElementHelper;

  public AbstractFlowElementPanel(ProcessMessageFlowModel model) {
    this.model = model;
    projectScope = (ProjectScope) model.getParent().getAncestorElement(Cartridge.class);
    serviceFlowElementHelper = new ServiceFlowElementHelper(model);
  }

  public void setMessageTypeRenderer(JComboBox combo) {
    combo.setRenderer(new MessageTypeRenderer());
  }

  /**
   * Reached through getInputVariableTypes, so addInputVariable(name) and addVariables fail with
   * this exception unless a subclass overrides one of the two methods.
   */
  protected DesignerType getInputVariableType() {
    throw new UnsupportedOperationException("getInputVariableType");
  }

  protected DesignerType getOutputVariableType() {
    throw new UnsupportedOperationException("getOutputVariableType");
  }

  public ProcessMessageFlowModel getProcessModel() {
    return model;
  }

  public static void updateVariableField(
      JComboBoxExt variableField, Object[] variableNames) {
    // Read before the model is swapped, because installing a new model replaces the current
    // selection; re-selecting keeps what the user had.
    Object oldSelection = variableField.getSelectedText();
    variableField.setModel(new DefaultComboBoxModel(variableNames));
    variableField.setSelectedItem(oldSelection);
  }

  /**
   * Checks both the input and the output variable.
   */
  protected final boolean addVariables(AbstractFlowElement elm) {
    return addVariables(elm, true, true);
  }

  protected final boolean addVariables(AbstractFlowElement elm, boolean input, boolean output) {
    // && binds tighter than ||, so this reads (input && !addIn) || (output && !addOut); if the
    // input check fails, the output check and its prompts are skipped.
    if (input && !addInputVariable(elm.getInputVariableName()) || 
        output && !addOutputVariable(elm.getOutputVariableName())) {
      return false;
    }
    // Runs only after every requested variable check has passed.
    elm.updateFormulaReferences(model);
    return true;
  }

  /**
   * A name counts as simple only if it could be a plain variable reference; anything else is
   * treated as an expression and skipped by addVariable.
   */
  protected static boolean isSimpleVariable(String name) {
    // Any of these characters marks an expression, e.g. "a.b" or "f(x)" return false here.
    if (name != null && StringUtils.indexOneOf(name, ".-&+()?=[]\"'") != -1) {
      return false;
    }
    
    // A leading non-letter also rejects, e.g. "1x"; the empty string passes this check.
    if (name != null && name.length() > 0 && !Character.isLetter(name.charAt(0))) {
      return false;
    }
    
    // A name that passes both checks, such as "count", is still rejected when it is a boolean
    // literal.
    return !AbstractFlowElement.isBooleanLiteral(name);
  }

  /**
   * Uses the subclass's collection flag for the input side.
   */
  protected final boolean addInputVariable(String name) {
    return addInputVariable(name, isInputCollection());
  }
  
  /**
   * Adds an input variable using the current designerType and collection status.
   * If the variable is not defined, user is asked to define the variable.
   */
  protected final boolean addInputVariable(String name, boolean collection) {
    // A non-empty name is validated and possibly created; the result of addVariable is returned as
    // is.
    if (name != null && name.length() > 0) {
      DesignerType[] type = getInputVariableTypes();
      return addVariable(name, 
          type, getPreferredInputVariableScope(), collection);
    }
    
    // Empty or null name: inside a dialog the user is asked whether to supply one.
    if (showPopupErrors() && 
        JOptionPane.showConfirmDialog(this, 
        "Input variable not specified.\n" +
        "Would you like to specify the variable name?", 
        "Missing Variable Name", 
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      // Yes means the caller should stop so the user can enter a name.
      return false;
    }
    
    // Reached when the user answers No or no popup is allowed; a missing input name is then
    // accepted.
    return true;
  }
  
  protected boolean addInputVariable(String name, DesignerType requiredType, 
      boolean collection) {
    // Wraps the single type in a one-element array and continues in the array overload.
    return addInputVariable(name, new DesignerType[] {requiredType}, collection);
  }

  protected boolean addInputVariable(String name, DesignerType[] requiredTypes, 
      boolean collection) {
    // A null isRequired leaves the optional flag of any newly created variable at its default.
    return addInputVariable(name, requiredTypes, null, collection);
  }

  protected boolean addInputVariable(String name, DesignerType requiredType, 
      Boolean isRequired, boolean isCollection) {
    return addInputVariable(name, new DesignerType[] {requiredType}, isRequired, isCollection);
  }

  protected boolean addInputVariable(String name, DesignerType[] requiredTypes, 
      Boolean isRequired, boolean isCollection) {
    // Same flow as the two-argument overload, but with caller-given types and the required flag
    // passed through.
    if (name != null && name.length() > 0) {
      return addVariable(name, 
          requiredTypes, getPreferredInputVariableScope(), isRequired, isCollection);
    }
    
    if (showPopupErrors() && 
        JOptionPane.showConfirmDialog(this, 
        "Input variable not specified.\n" +
        "Would you like to specify the variable name?", 
        "Missing Variable Name", 
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      return false;
    }

    return true;
  }

  protected boolean addOutputVariable(String name) {
    // Mirror of the input side, using the output collection flag and, below, the output types and
    // preferred output scope.
    return addOutputVariable(name, isOutputCollection());
  }

  /**
   * Adds an output variable using the current designerType and collection status.
   * If the variable is not defined, user is asked to define the variable.
   */
  protected boolean addOutputVariable(String name, boolean collection) {
    if (name != null && name.length() > 0) {
      DesignerType[] type = getOutputVariableTypes();
      return addVariable(name, 
          type, getPreferredOutputVariableScope(), collection);
    }
    
    // Same missing-name prompt as for input: Yes returns false, while No or no popup returns true.
    if (showPopupErrors() && 
        JOptionPane.showConfirmDialog(this, 
        "Output variable not specified.\n" +
        "Would you like to specify the variable name?", 
        "Missing Variable Name", 
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      return false;
    }

    return true;
  }

  protected boolean addOutputVariable(String name, DesignerType requiredType, 
      boolean collection) {
    return addOutputVariable(name, 
        new DesignerType[] {requiredType}, collection);
  }

  protected boolean addOutputVariable(String name, DesignerType[] requiredTypes, 
      boolean collection) {
    return addOutputVariable(name, requiredTypes, null, collection);
  }

  protected boolean addOutputVariable(String name, DesignerType requiredType, 
      Boolean isRequired, boolean isCollection) {
    return addOutputVariable(name, new DesignerType[] {requiredType}, isRequired, isCollection);
  }

  protected boolean addOutputVariable(String name, DesignerType[] requiredTypes, 
      Boolean isRequired, boolean isCollection) {
    if (name != null && name.length() > 0) {
      // Passes isRequired through so a created output variable can be marked optional or required.
      return addVariable(name, 
          requiredTypes, getPreferredOutputVariableScope(), isRequired, isCollection);
    }
    
    if (showPopupErrors() && 
        JOptionPane.showConfirmDialog(this, 
        "Output variable not specified.\n" +
        "Would you like to specify the variable name?", 
        "Missing Variable Name", 
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      return false;
    }

    return true;
  }

  /**
   * @param variableScope The scope of the variable. 
   * Only used if the variable is not defined. If the variable is defined, scope is ignored.
   */
  protected final boolean addVariable(String name, 
      DesignerType[] requiredTypes, VariableScope variableScope, 
      boolean collection) {
    // Popups are shown only when showPopupErrors finds an enclosing dialog.
    return addVariable(model, name, requiredTypes, variableScope, collection, this, showPopupErrors());
  }

  /**
   * @param variableScope The scope of the variable. 
   * Only used if the variable is not defined. If the variable is defined, scope is ignored.
   */
  public static boolean addVariable(ProcessMessageFlowModel model, String name, 
      DesignerType[] requiredTypes, VariableScope variableScope, 
      boolean collection, Component cmp, boolean showPopup) {
    // Static entry point that does not set the optional flag on a created variable.
    return addVariable(model, name, requiredTypes, variableScope, null, collection, cmp, showPopup);
  }

  /**
   * @param variableScope The scope of the variable. 
   * Only used if the variable is not defined. If the variable is defined, scope is ignored.
   */
  protected final boolean addVariable(String name, 
      DesignerType[] requiredTypes, VariableScope variableScope, 
      Boolean isRequired, boolean isCollection) {
    // Same as the static core but bound to this panel's model and dialog context.
    return addVariable(model, name, requiredTypes, variableScope, isRequired, isCollection, this, showPopupErrors());
  }

  /**
   * @param variableScope The scope of the variable. 
   * Only used if the variable is not defined. If the variable is defined, scope is ignored.
   */
  public static boolean addVariable(ProcessMessageFlowModel model, String name, 
      DesignerType[] requiredTypes, VariableScope variableScope, 
      Boolean isRequired, boolean isCollection, Component parentComponent,
      boolean showPopup) {
    // Empty type arrays and non-simple names (expressions) skip every check and the method returns
    // true.
    if (requiredTypes != null && 
        requiredTypes.length > 0 && 
        isSimpleVariable(name)) { 
      DesignerType type = requiredTypes[0];

      // The model is looked up by name; null means the variable is not yet defined.
      MessageFlowField variable = (MessageFlowField) model.getVariable(name);
      // An undefined variable is created only through the dialog; without popups nothing is
      // created and true is still returned.
      if (variable == null) {
        if (showPopup) {
          String message = "Variable '" + name + "' not defined.\n" +
          "Would you like to create a new variable?";
          AddVariablePanel addVariablePanel = new AddVariablePanel(
              message, name, requiredTypes, variableScope);
          
          // The panel offers the required types and the given scope; the type and scope finally
          // used are whatever the user picks there.
          if (addVariablePanel.showDialog(parentComponent, "Define Variable?")) {
            DesignerType chosenType = addVariablePanel.getType();
            VariableScope scope = addVariablePanel.getScope();
            // The collection flag comes from the caller, not from the dialog.
            MessageFlowField messageFlowField = model.addVariable(name, chosenType, isCollection);
            messageFlowField.setFieldScope(scope);
            // Null means the required flag is left unchanged; TRUE makes the field non-optional
            // and FALSE makes it optional.
            if (isRequired != null) {
              messageFlowField.setOptional(!isRequired);
            }
          }
        }
      } else if (variable instanceof MessageFlowDataSection) {
        MessageFlowDataSection sec = (MessageFlowDataSection) variable;
        DesignerType availableType = sec.getMessageFlowType();
        // A mismatch returns false only if the user agrees to change the name; declining keeps the
        // mismatched variable and falls through to true.
        if (showPopup && !ServiceFlowElementHelper.canAssign(availableType, requiredTypes) &&
            JOptionPane.showConfirmDialog(parentComponent, 
            "Type mismatch in variable '" + name + "'.\n" +
            "The variable defined is of type '" + getTypeName(availableType) + "', " +  
            "required type '" + getTypeNames(requiredTypes) + "'?.\n" +
            "Would you like to change the variable name?", 
            "Type Mismatch", 
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
          return false;
        }
      } else {
        // A plain field's type is checked against the required types with the same rule as above.
        DesignerType availableType = variable.getMessageFlowType();
        if (showPopup && !ServiceFlowElementHelper.canAssign(availableType, requiredTypes) &&
            JOptionPane.showConfirmDialog(parentComponent, 
            "Type mismatch in variable '" + name + "' .\n" +
            "The variable defined is of type '" + getTypeName(availableType) + "', " +  
            "required type '" + getTypeNames(requiredTypes) + "'.\n" +
            "Would you like to change the variable name?", 
            "Type Mismatch", 
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
          return false;
        }
      }
    }

    // Reached for accepted, created, declined or unchecked variables alike.
    return true;
  }

  /**
   * Returns the type of the input variable, if any, for the flow element. 
   */
  protected DesignerType[] getInputVariableTypes() {
    // Calls the single-type hook; a null type yields an empty array, which makes addVariable skip
    // all checks.
    DesignerType inputVariableType = getInputVariableType();
    if (inputVariableType != null) {
      return new DesignerType[] {inputVariableType};
    } else {
      return new DesignerType[0];
    }
  }
  
  /**
   * Default: the input variable holds a single value, not a collection.
   */
  protected boolean isInputCollection() {
    return false;
  }

  /**
   * Returns the type of the output variable, if any, for the flow element. 
   */
  protected DesignerType[] getOutputVariableTypes() {
    DesignerType outputVariableType = getOutputVariableType();
    if (outputVariableType != null) {
      return new DesignerType[] {outputVariableType};
    } else {
      return new DesignerType[0];
    }
  }

  protected boolean isOutputCollection() {
    return false;
  }

  /**
   * Returns the preferred variable scope for the input variable.
   */
  protected VariableScope getPreferredInputVariableScope() {
    // Only a default offered in the define-variable dialog; an existing variable keeps its own
    // scope.
    return VariableScope.LOCAL;
  }

  /**
   * Returns the preferred variable scope for the output variable.
   */
  protected VariableScope getPreferredOutputVariableScope() {
    return VariableScope.LOCAL;
  }

  protected List getMessages() {
    return projectScope.getMessages();
  }

  protected List getMessages(final boolean allowBatched) {
    // The list returned by projectScope is filtered in place below.
    List messages = projectScope.getMessages();

    if (!allowBatched) {
      // Drops every message whose isBatchedMessage() is true when batched messages are not
      // allowed.
      ListUtil.removeIf(messages, new Predicate() {
        public boolean evaluate(Object obj) {
          IMessage mes = (IMessage) obj;
          return mes.isBatchedMessage();
        }
      });
    }
    
    return messages;
  }

  protected List getAllBatchedMessages() {
    return serviceFlowElementHelper.getAllBatchedMessages();
  }

  /**
   * This lookup and those that follow delegate to the helper built from the model.
   */
  protected IMessage getMessage(String name) {
    return serviceFlowElementHelper.getMessage(name);
  }
  
  protected IMessage getMessageSupportFormula(String name) {
    return serviceFlowElementHelper.getMessageSupportFormula(name);
  }
   
  protected final List getExternalMessages() {
    return serviceFlowElementHelper.getExternalMessages();
  }

  protected final ExternalMessage getExternalMessage(String name) {
    return serviceFlowElementHelper.getExternalMessage(name);
  }

  protected final InternalMessage getTransformExceptionMessage() {
    return serviceFlowElementHelper.getTransformExceptionMessage();
  }

  protected final NormalizedFormat getTransformExceptionFormat() {
    // Reads the normalized format of the message the helper returns as the transform exception
    // message.
    return getTransformExceptionMessage().getNormalizedFormat();
  }

  /**
   * Package-private, unlike the other flow accessors.
   */
  List getMessageFlows() {
    return serviceFlowElementHelper.getMessageFlows();
  }

  protected MessageFlow getMessageFlow(String name) {
    return serviceFlowElementHelper.getMessageFlow(name);
  }

  protected final List getInternalMessages() {
    return serviceFlowElementHelper.getInternalMessages();
  }

  protected InternalMessage getInternalMessage(String name) {
    return serviceFlowElementHelper.getInternalMessage(name);
  }

  protected MessageMapping getMessageMappingSupportFormula(String name) {
    return serviceFlowElementHelper.getMessageMappingSupportFormula(name);
  }
  
  protected MessageFlow getMessageFlowSupportFormula(String name) {
    return serviceFlowElementHelper.getMessageFlowSupportFormula(name);
  }

  protected MessageMapping getMessageMapping(String name) {
    return serviceFlowElementHelper.getMessageMapping(name);
  }

  public List getMessageMappings() {
    return serviceFlowElementHelper.getMessageMappings();
  }

  // ------------- Data Type and Name method ----------
  
  // Returns the display name of a type, or of the first type in an array
  static String getTypeName(Object type) {
    // type must not be null, since getClass() is called on it first; for an array only the first
    // element is named.
    if (type.getClass().isArray()) {
      Object[] types = (Object[]) type;
      if (types.length > 0) {
        return getTypeName(types[0]);
      }
    } else if (type instanceof MessageNormalizedFormat) {
      MessageNormalizedFormat nf = (MessageNormalizedFormat) type;
      return nf.getMessageName();
    } else if (type instanceof DesignerType) {
      return type.toString();
    }
    // Empty arrays and objects of any other kind give null.
    return null;       
  }
  
  // Returns the display names of the types joined with " or "
  static String getTypeNames(Object type) {
    // Arrays are joined with " or ", e.g. types A and B give "A or B"; a single object is named as
    // by getTypeName.
    if (type.getClass().isArray()) {
      Object[] types = (Object[]) type;
      if (types.length > 0) {
        String toRet = "";
        for (int i = 0; i < types.length; i++) {
          Object o = types[i];
          // The separator is added only after text already exists, so none leads the result.
          if (toRet.length() > 0) {
            toRet += " or ";
          }
          toRet += getTypeName(types[i]);
        }
        return toRet;
      } else {
        // An empty array gives null, the same as getTypeName.
        return null;
      }  
    } else {
      return getTypeName(type);
    }
  }
  
  protected Object[] getMessageVariableNames(IMessage expectedMessage) {                                  
    // These name lookups and those below delegate to MessageFlowVariablesHelper with this panel's
    // model.
    return MessageFlowVariablesHelper.getMessageVariableNames(model, expectedMessage);
  }
  
  protected Object[] getMessageVariableNames(MessageStructure expectedMessageStructure) {                                  
    return MessageFlowVariablesHelper.getMessageVariableNames(model, expectedMessageStructure);
  }

  public Object[] getMessageVariableNames(DataFormat expectedFormat) {                                      
    return MessageFlowVariablesHelper.getMessageVariableNames(model, expectedFormat);
  }

  public Object[] getMessageVariableNames(Class cls) {                                      
    return MessageFlowVariablesHelper.getMessageVariableNames(model, cls);
  }

  public Object[] getRawDataVariableNames() {                                      
    return MessageFlowVariablesHelper.getRawDataVariableNames(model);
  }
  
  public Object[] getVariableNamesOfType(DesignerType type) {
    return MessageFlowVariablesHelper.getVariableNamesOfType(type, model);
  }

  public Object[] getVariableNamesOfType(DesignerType[] types) {
    return MessageFlowVariablesHelper.getVariableNamesOfType(types, model);
  }

  public Formula toFormula(String code) {
    return model.toFormula(code);
  }

  public FormulaDesignContext getFormulaDesignContext() {
    // The model's variables, as a DataFormat, become the formats a formula may reach, together
    // with the model's parent.
    DataFormat df = model.getVariables();
    FormulaDesignContext accessibleFormats = new FormulaDesignContext(model.getParent(), df);
    return accessibleFormats;
  }

  protected DesignerType getMessageVariableType(String messageName) {
    return serviceFlowElementHelper.getMessageVariableType(messageName);
  }

  /**
   * Gives null when the formula cannot be typed, so callers cannot tell a bad formula from an
   * unresolved one.
   */
  protected Object getFormulaTypeIgnoreException(String variableName, ProcessMessageFlowModel model) {
    try {
      return getFormulaType(variableName, model);
    } catch (FormulaException e) {
      return null; // ignore exception
    }
  }

  protected Object getFormulaType(String variableName, ProcessMessageFlowModel model) throws FormulaException {
    // A declared variable returns the variable object itself, not a computed type.
    if (AbstractFlowElement.isVariable(variableName, model)){
      return model.getVariable(variableName);
    } else { 
      // Any other text is treated as a formula and typed without the access check, which may throw
      // FormulaException.
      Object formulaType = MessageFlowFormulaHelper.getFormulaTypeNoCheckAccess(variableName, model);

      return formulaType;
    }
  }
  
  
  protected boolean showPopupErrors() {
    // Prompts are allowed only when a java.awt.Dialog encloses the panel; otherwise every check
    // above runs silently and returns true.
    if (SwingUtilities.getAncestorOfClass(Dialog.class, this) != null) {
      return true;
    }
    return false;
  }

}
