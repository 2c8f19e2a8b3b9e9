/*
 * Edits a query flow element. The user picks an internal message that has a persistence manager,
 * then one of that manager's query finders, then fills in the query parameters and names a
 * destination variable. setFlowElement loads the element, builds the message and query lists and
 * only then attaches listeners, so changing the message reloads the finders and changing the query
 * rebuilds the parameters panel. queryComboBoxModel and parametersDataFormat are shared by these
 * steps and are replaced as selections change. updateFlowElement commits typed text, writes
 * everything back and registers the output as a collection variable.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ParametersDataFormat;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.QueryInternalMessageFlowElement;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.persistence.QueryManager.QueryFinder;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FormulaComboBox;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * The configuration panel for Query operation.
 */
class QueryInternalMessageFlowElementPanel extends AbstractServiceFlowElementPanel
  implements FormulaDesignContextProvider
{

  /**
   * Replaced by updateQueries on every rebuild. selectQuery scans this field, so it must be the
   * model currently set on queryDefComboBox.
   */
  DefaultComboBoxModel queryComboBoxModel = new DefaultComboBoxModel();
  FormulaComboBox queryDefComboBox = new MessageFlowFormulaComboBox(this);
  static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");
  /**
   * The format/message against which the operation is to be performed.
   */
  JLabel internalFormatLabel = new JLabel("Internal Message");
  MessageTextField internalFormatTextField = new MessageTextField(this);
  /**
   * Label and combobox for selecting or configuring query name against the selected message.
   */
  JLabel queryLabel = new JLabel("Query");
  JLabel sourceLabel = new JLabel("Source Variable");
  JLabel destinationLabel = new JLabel("Destination Variable");
  JComboBoxExt destinationTextField = new JComboBoxExt();
  /**
   * Label and panel for properties defining the query parameters.
   */
  JLabel parameterDetailsLabel = new JLabel("Parameters");
  ParametersPanel parametersPanel = new ParametersPanel(this);
  /**
   * The configured flow element.
   */
  QueryInternalMessageFlowElement queryInternalFormatFlowElement = null;
  /**
   * The parameters format
   */
  ParametersDataFormat parametersDataFormat;
  /**
   * Design context handed to the parameters panel each time its design element is replaced.
   */
  private DesignUIContext cxt;

  public QueryInternalMessageFlowElementPanel(ProcessMessageFlowModel model, DesignUIContext cxt) {
    super(model);
    queryDefComboBox.setModel(queryComboBoxModel);
    this.cxt = cxt;
    // A failure while laying out is only logged at debug level, so the panel is still constructed.
    try {
      initUI();
    } catch (Exception ex) {
      log.debug("Stack Trace : " + ex.getMessage(), ex);
    }
    
    addModificationListener(queryDefComboBox);
    addModificationListener(internalFormatTextField);
    addModificationListener(destinationTextField);

  }

   /**
    * True makes the parameters editable; this is used when the query is free text rather than a
    * known finder.
    */
   void setParamsEditable(boolean undefinedQuery) {
      parametersPanel.setEditable(undefinedQuery);
    }

  
  void initUI() {
    /**
     *  (gap)   formatLabel	(gap)   formatsCombo	   (gap)
     *  (gap)   queryLabel  (gap)   queryCombo         (gap) 
     *  (gap)   parametersPanel (spanning the columns)  (gap)
     *  (gap)   destinationLabel  (gap)   destinationCombo       (gap) 
     */
    double metrixData[][] = {
      {12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 12.0},
      {12.0,TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 12.0}
    }
    ;
    setMessageTypeRenderer(internalFormatTextField);
    destinationTextField.setEditable(true);
    // The layout has seven columns: 12-pixel margins, a preferred label column, a preferred field
    // column, a filling column and 10-pixel gaps. It has eleven rows, and components sit on rows
    // 1, 3, 5 and 7. Row 5 is the only filling row, so the parameters panel takes the spare
    // height.
    setLayout(new TableLayout(metrixData));

    add(internalFormatLabel, "1, 1");
    add(internalFormatTextField, "3, 1");
    add(queryLabel, "1, 3");
    add(queryDefComboBox, "3, 3");
    // Spans columns 1 to 5, so the parameters table uses the full width between the margins.
    add(parametersPanel, "1, 5, 5, 5");
    add(destinationLabel, "1, 7");
    add(destinationTextField, "3, 7");
  }

  void updateQueryParameters() {
    Object selectedItem = queryDefComboBox.getSelectedItem();
    // A known finder fixes the parameter list, so the panel is rebuilt from the finder's
    // parameters and locked. The previous parametersDataFormat is passed in along with them.
    if (selectedItem instanceof QueryFinder) {
      QueryFinder finder = (QueryFinder) selectedItem;
      if (finder != null) {
        DataFormat params = finder.getParameters();
        parametersDataFormat = new ParametersDataFormat(params, parametersDataFormat);
        parametersDataFormat.setSectionSupported(parametersDataFormat.isSectionSupported());
        parametersPanel.setDesignElement(parametersDataFormat, cxt);
      }
      setParamsEditable(false);
    } else if (selectedItem != null) {
      parametersDataFormat = new ParametersDataFormat(parametersDataFormat); // New format must be initialized with old format.
      parametersPanel.setDesignElement(parametersDataFormat, cxt);
      setParamsEditable(true);
    }
  }

  void updateQueries() {
    IMessage message = internalFormatTextField.getSelectedMessage();
    InternalMessage bt = toInternalMessage(message);
    // The old selection is kept as a name, whether it was a finder or typed text, so it can be
    // matched again in the new model.
    String oldSelectionStr = null;
    Object oldSelection = queryDefComboBox.getSelectedItem();
    if (oldSelection instanceof QueryFinder) {
      oldSelectionStr = ((QueryFinder) oldSelection).getName();
    }
    if (oldSelection instanceof String) {
      oldSelectionStr = (String) oldSelection;
    }
    // Only a defined internal message offers a finder list, and the combo is then locked to that
    // list. If the message has no persistence manager, the previous model is left in place.
    if (bt != null && bt != UndefinedMessage.getUndefinedMessage()) {
      queryDefComboBox.setEditable(false);
      PersistenceManager persistenceManager = bt.getPersistenceManager();
      if (persistenceManager != null) {
        QueryFinder[] queries = persistenceManager.getQueryManager().getFinders(true);
        queryComboBoxModel = new DefaultComboBoxModel(queries);
        queryDefComboBox.setModel(queryComboBoxModel);
      }
    } else {
      // Without a usable message the combo becomes editable with an empty model, so a query name
      // can be typed.
      queryDefComboBox.setEditable(true);
      queryComboBoxModel = new DefaultComboBoxModel(new Object[]{});
      queryDefComboBox.setModel(queryComboBoxModel);
    }
    // Selects the old name again and then refreshes the parameters. With no previous selection the
    // parameters panel is left untouched.
    if (oldSelectionStr != null) {
      selectQuery(oldSelectionStr);
      updateQueryParameters();
    }
  }

  private InternalMessage toInternalMessage(IMessage message) {
    // Anything other than an InternalMessage, including null, maps to null.
    if (message instanceof InternalMessage) {
      return (InternalMessage) message;
    }
    return null;
  }

  void selectQuery(String name) {
    // Every element is cast to QueryFinder, so the model must hold finders only. For finders a and
    // b, selecting b picks index 1.
    for (int i = 0; i < queryComboBoxModel.getSize(); i++) {
      QueryFinder query = (QueryFinder) queryComboBoxModel.getElementAt(i);
      if (query.getName().equals(name)) {
        queryDefComboBox.setSelectedIndex(i);
        return;
      }
    }
    // A name with no match is kept as free text only when the model is empty. With a non-empty
    // model the selection stays as it was.
    if (queryComboBoxModel.getSize() == 0) {
      queryDefComboBox.setSelectedItem(name);
    }
  }

  /**
   * Updates the input and output variables
   */
  void updateVariableFields() {
    // Queries are rebuilt first, so the query list matches the message before the destination
    // field is refreshed.
    updateQueries();
    updateVariableField(destinationTextField, getDestinationVariableNames());
  }

  /**
   * Both lists are empty here, so the destination combo offers no suggestions and its value comes
   * from typed text or the stored output name.
   */
  protected Object[] getSourceVariableNames() {
    return new Object[0];
  }

  protected Object[] getDestinationVariableNames() {
    return new Object[0];
  }

  public String getPanelName() {
    return "Query";
  }

  public void setFlowElement(FlowElement elm) {
    queryInternalFormatFlowElement = (QueryInternalMessageFlowElement) elm;
    // The stored parameters are loaded before updateVariableFields, so the parameter rebuild there
    // starts from the element's own format.
    parametersDataFormat = queryInternalFormatFlowElement.getQueryParameters();
    // Only messages with a persistence manager are offered.
    internalFormatTextField.setModel(new DefaultComboBoxModel(getAvailableFormats().toArray()));
    destinationTextField.setModel(new DefaultComboBoxModel(getDestinationVariableNames()));
    internalFormatTextField.setSelectedMessageText(queryInternalFormatFlowElement.getInternalMessageName());
    destinationTextField.setSelectedItem(queryInternalFormatFlowElement.getOutputVariableName());
    // Runs after the message is selected, so the finder list belongs to that message. selectQuery
    // then picks the stored query and updateQueryParameters builds its parameters.
    updateVariableFields();
    selectQuery(queryInternalFormatFlowElement.getQueryName());
    updateQueryParameters();
    // Listeners are attached last, so none of the setup calls above fire them.
    internalFormatTextField.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        updateVariableFields();
      }
    });

    queryDefComboBox.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        updateQueryParameters();
      }
    });
  }

  public boolean updateFlowElement() {
    // Commits text still being edited in both combos before it is read.
    internalFormatTextField.finishEditing();
    destinationTextField.finishEditing();

    String format = internalFormatTextField.getSelectedMessageText();
    // The typed message text is stored first, so it is kept even when it does not name an internal
    // message.
    queryInternalFormatFlowElement.setInternalMessageName(format);

    InternalMessage bt = toInternalMessage(internalFormatTextField.getSelectedMessage());

    // With popups enabled, a message that is not an internal message asks for confirmation. Any
    // answer but Yes returns focus to the message field and aborts the update.
    if (showPopupErrors()) {
      if (bt == null) {
        if (JOptionPane.showConfirmDialog(this, "Internal Message that you selected is not valid.\nWould you like to proceed?", "Warning", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
          internalFormatTextField.requestFocus();
          return false;
        }
      }
    }
    if (bt != null) {
      // For the undefined message the typed query text is stored. For a defined message only a
      // selected finder's name is stored, so typed text is not written there.
      if (bt == UndefinedMessage.getUndefinedMessage()) {
        queryInternalFormatFlowElement.setInternalMessageName(internalFormatTextField.getSelectedMessageText());
        queryInternalFormatFlowElement.setQueryName(queryDefComboBox.getSelectedText());
      } else {
        // Stores the message's own name in place of the typed text.
        queryInternalFormatFlowElement.setInternalMessageName(bt.getName());
        Object selectedItem = queryDefComboBox.getSelectedItem();
        if (selectedItem instanceof QueryFinder) {
          QueryFinder finder = (QueryFinder) selectedItem;
          queryInternalFormatFlowElement.setQueryName(finder.getName());
        }
      }
    }

    // The panel pushes its edits into parametersDataFormat before that format is set on the
    // element.
    parametersPanel.updateDesignElement();
    queryInternalFormatFlowElement.setQueryParameters(parametersDataFormat);
    queryInternalFormatFlowElement.setOutput(toFormula(destinationTextField.getSelectedText()));

    // If registering the output variable fails, the update returns false, although the element
    // fields above have already been set.
    if (!addOutputVariable(queryInternalFormatFlowElement.getOutputVariableName(), isOutputCollection())) {
      return false;
    }
    return true;
  }

  protected DesignerType getInputVariableType() {
    return null;
  }

  protected DesignerType getOutputVariableType() {
    // The output type is the normalized format of the selected internal message, or null when none
    // is selected.
    InternalMessage bt = toInternalMessage(internalFormatTextField.getSelectedMessage());
    if (bt != null) {
      return bt.getNormalizedFormat();
    }
    return null;
  }

  protected boolean isOutputCollection() {
    // Query output is always registered as a collection variable.
    return true;
  }

  /**
   * Returns the internal messages that have a persistence manager.
   */
  private List getAvailableFormats() {
    // Entries are removed through the iterator from the list getInternalMessages returned, and
    // that same list is returned.
    List internalMessages = getInternalMessages();
    for (Iterator iterator = internalMessages.iterator(); iterator.hasNext(); ) {
      InternalMessage internalMessage = (InternalMessage) iterator.next();
      if (internalMessage.getPersistenceManager() == null) { // This is not a table based internal format
        iterator.remove();
      }
    }
    return internalMessages;
  }



}
