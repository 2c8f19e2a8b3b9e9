/*
 * Swing panel that shows a data format's validation rules in a table, either every rule or only
 * those applied to one field, with a side formula editor for the selected rule. setValidationRules
 * loads a list into the inner table model, which edits that list in place, and
 * updateValidationRules writes it back to ValidationRules. Edits from table cells or from the side
 * ValidationFormulaPanel go through setValidationImpl, which can re-derive a formula rule's
 * applies-to field from the fields it reads and then notifies the container. Toolbar actions, keys
 * and the context menu add, remove, move, copy and paste rules, with copy and paste using XML text
 * on the clipboard. find searches rule text and wraps around.
 */
package com.ixnodor.transform.design.ui.validation;

import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.DesignerProt;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationSeverity;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.ui.EditFormulaPanel;
import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.ValidationRulesXML;
import com.ixnodor.transform.design.ui.DataFormatCombo;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.DesignerTaskLocator;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.FormulaCellEditor;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableFormulaHelper;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.icon.MergedIcon;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.CustomCellEditor;
import com.ixnodor.transform.swing.table.IconLabelRenderer;
import com.ixnodor.transform.swing.table.RowTableModel;
import com.ixnodor.transform.swing.table.TableAnnotationModel;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

/**
 * Package-private constructor. The owning design element UI receives the modification, location
 * and properties callbacks, and the provider supplies the formula context for every formula editor
 * built here.
 */
public class ValidationRuleListPanel extends JPanel {

  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

  ExtendedAction addFormulaAction;

  ExtendedAction addCustomAction;

  ExtendedAction removeAction;

  ExtendedAction upAction;

  ExtendedAction downAction;

  /**
   * Side editor for the selected rule's formula. It is created in the constructor after initUI and
   * is attached or removed through showHideProperties.
   */
  ValidationFormulaPanel validationFormulaPanel;

  DataFormatCombo dataFormatCombo = new DataFormatCombo();

  /**
   * Holds the very list passed to setValidationList, so row edits change that list directly.
   */
  ValidationRuleListTableModel validationListTableModel = new ValidationRuleListTableModel();

  /**
   * Table subclass that keeps the side editor and the rule-column editor in step with the row
   * being edited. It also extends tool tips for the applies-to column.
   */
  BaseTable validationListTable = new BaseTable() {
    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
      // Pushes any pending text from the side formula editor into its rule before a cell edit
      // begins, so the cell editor starts from the latest formula.
      validationFormulaPanel.updateValidationRule();
      // column is a view index, so it is converted before comparing with the model constant.
      // Formula completion is switched on only for FORMULA rules; other rule types in that column
      // get plain editing.
      if (convertColumnIndexToModel(column) == RULE_COLUMN && formulaCellEditor != null) {
        FieldValidationRule validationAt = getValidationAt(row);
        formulaCellEditor.setEnableFormulaSupport(validationAt.getRuleType() == ValidationType.FORMULA);
      }

      return super.prepareEditor(editor, row, column);
    }

    protected void addToContextMenu(JPopupMenu menu, JTable table, Point pt, int row, int col) {
      super.addToContextMenu(menu, table, pt, row, col);
      // Index 1 puts the copy-cell item right after the first entry added by the base class.
      menu.add(getCopyCellAction(pt).createMenuItem(), 1);
    }

    @Override
    public Object getToolTipAt(int row, int col) {
      Object toolTipAt = super.getToolTipAt(row, col);

      int modelCol = convertColumnIndexToModel(col);
      // For the applies-to column, the base tip is followed by one line per field name from
      // getAppliedFieldValidationRules, for example the base tip and then fields a and b on their
      // own lines. With no applied rules the base tip is returned unchanged.
      if (modelCol == APPLIES_TO_COLUMN) {
        StringBuffer toRet = new StringBuffer();
        FieldValidationRule rule = getValidationAt(row);
        List appliedFieldValidationRules = validationRules.getAppliedFieldValidationRules(rule);
        if (appliedFieldValidationRules.size() > 0) {
          toRet.append(toolTipAt);
          toRet.append("\n");

          for (int i = 0; i < appliedFieldValidationRules.size(); i++) {
            FieldValidationRule fieldValidationRule = (FieldValidationRule) appliedFieldValidationRules.get(i);
            String appliesToFieldName = fieldValidationRule.getAppliesToFieldName();
            toRet.append(appliesToFieldName);
            toRet.append("\n");
          }
          if (toRet.length() > 0) {
            return toRet.toString();
          }
        }
      }
      return toolTipAt;
    }
  };

  /**
   * Field whose rules are shown, or null when every rule of the format is listed.
   */
  DataField appliesTo;

  ActionToolBar toolBar = new ActionToolBar();

  JComboBox formulaTypeCombo = new JComboBox();

  private DesignElementUI containerUI;

  FormulaDesignContextProvider formulaDesignContextProvider;

  JLabel descriptionLabel = new JLabel();

  ValidationRules validationRules;

  /**
   * True when the list is filtered to one field. It decides how updateValidationRules writes back,
   * whether a description is built and whether updateAppliesToField may change a rule.
   */
  boolean hasAppliesToField;

  /**
   * Callback for the mode toggle button. It may stay null, and clicks then do nothing.
   */
  ActionListener toggleModeListener;

  JButton toggleModeButton = new JButton();

  /**
   * Context from the last setValidationRules call. It is null before that call, and copy and paste
   * dereference it.
   */
  DesignUIContext cxt;

  /**
   * Rule-column editor, kept so prepareEditor can switch its formula support row by row.
   */
  FormulaCellEditor formulaCellEditor;

  // -----------------------------------------
  // Columns

  static final int EMPTY_COLUMN = 0;
  /**
   * Model column indices, in the same order as columnNames. The view can hide or remove columns,
   * so view indices must be converted before they are compared with these.
   */
  static final int NAME_COLUMN = 1;
  private static final int ERROR_CODE_COLUMN = 2;
  static final int ENABLED_COLUMN = 3;
  static final int TYPE_COLUMN = 4;
  static final int RULE_COLUMN = 5;
  static final int APPLIES_TO_COLUMN = 6;
  static final int SEVERITY_COLUMN = 7;
  static final int CASCADE_COLUMN = 8;
  static final int ACTION_COLUMN = 9;
  static final int COMMENT_COLUMN = 10;

  /**
   * When true, adding, removing, pasting and the side editor's write-back all return early.
   */
  boolean readOnly = false;

  /**
   * Context-menu copy. setReadOnly does not disable it, because copying does not change the list.
   */
  ExtendedAction copyAction = new ExtendedAction("Copy", "/images/copy.gif", null, null) {
    {
      setHelpId("Copy/Paste");
    }

    public void actionPerformed(ActionEvent e) {
      copySelectedRows();
    }
  };

  /**
   * Pastes below the selected row. With no selection the row is -1, which addValidationRules
   * treats as append.
   */
  ExtendedAction pasteAction = new ExtendedAction("Paste", "/images/paste.gif", null, null) {
    {
      setHelpId("Copy/Paste");
    }

    public void actionPerformed(ActionEvent e) {
      pasteAfter(validationListTable.getSelectedRow());
    }
  };

  private final static ImageIcon COLLAPSE_FADED_ICON = ImageUtils.getImage("/images/collapsefaded.gif", ValidationRuleListPanel.class);
  private final static ImageIcon COLLAPSE_NORMAL_ICON = ImageUtils.getImage("/images/collapsenormal.gif", ValidationRuleListPanel.class);

  /**
   * Whether the side formula panel should sit in the container's properties area while this panel
   * is showing.
   */
  private boolean visible = true;

  /**
   * containerUI and formulaDesignContextProvider are assigned before initUI, because initUI builds
   * the formula cell editors from the provider.
   */
  ValidationRuleListPanel(DesignElementUI container, FormulaDesignContextProvider formulaDesignContextProvider) {
    setOpaque(false);
    toolBar.setOpaque(false);
    this.containerUI = container;
    this.formulaDesignContextProvider = formulaDesignContextProvider;
    initUI();
    initCopySupport();
    validationListTable.enableContextMenuSupport();
    validationListTable.getScrollPane().setBorder(SwingUtils.EMPTY_BORDER);
    toolBar.setBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, SwingUtils.getBorderLineColor()));

    // Column 0 carries the task and comment icon, so comment support is attached to it.
    validationListTable.enableCommentSupport(EMPTY_COLUMN);
    validationListTable.addContextMenuAction(copyAction);
    validationListTable.addContextMenuAction(null);
    validationListTable.addContextMenuAction(pasteAction);
    validationFormulaPanel = new ValidationFormulaPanel();
    validationListTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // A double click asks FieldsFormatUI to show the container's properties.
        if (e.getClickCount() == 2) {
          FieldsFormatUI.showProperties(containerUI);
        }
      }
    });
  }

  public boolean selectLocation(Object location) {
    // Only FieldValidationRule locations can be selected; every other location returns false.
    if (location instanceof FieldValidationRule) {
      if (setSelectedValidationRule((FieldValidationRule) location)) {
        return true;
      }
    } else if (location instanceof DataField) {

    }
    return false;
  }

  public boolean setSelectedValidationRule(FieldValidationRule location) {
    // Matches the rule by identity, not equals. Returns false when the rule is not in the current
    // list, for example in field-wise mode when it belongs to another field.
    int row = validationListTableModel.getValidationRuleRow(location);
    if (row != -1) {
      validationListTable.setRowSelectionInterval(row, row);
      validationListTable.makeVisible(row);
      return true;
    }
    return false;
  }

  private void stopEditing() {
    validationListTable.stopEditing();
  }

  List getSelectedValidations() {
    // Rules follow the order of the selected row indices; the list is empty when nothing is
    // selected.
    List rules = new ArrayList();
    int[] rows = this.validationListTable.getSelectedRows();
    for (int i = 0; i < rows.length; i++) {
      FieldValidationRule rule = this.validationListTableModel.getValidationRule(rows[i]);
      rules.add(rule);
    }
    return rules;
  }

  FieldValidationRule getSelectedValidation() {
    return getValidationAt(validationListTable.getSelectedRow());
  }

  FieldValidationRule getEditingValidation() {
    return getValidationAt(validationListTable.getEditingRow());
  }

  FieldValidationRule getValidationAt(int row) {
    // Maps -1 (no selection, or no edit in progress) to null, so callers can pass getSelectedRow
    // or getEditingRow directly.
    if (row != -1) {
      return this.validationListTableModel.getValidationRule(row);
    }
    return null;
  }

  void onAddItem(ValidationType validationType) {
    // Ends any cell edit first so its value goes to the old row before rows shift. Then it inserts
    // below the selection, or appends, and opens the new row's rule cell for editing.
    if (readOnly) {
      return;
    }
    stopEditing();
    int row = validationListTableModel.addNewRow(validationType, validationListTable.getSelectedRow());
    validationListTable.startEditing(row, RULE_COLUMN);
    fireDesignElementModified();
  }

  void setValidationDescription(String text) {
    // Wraps the text in an html body so the label renders it as HTML.
    String htmlTest = "<html><body>" + text + "</body></html>";
    this.descriptionLabel.setText(htmlTest);
    SwingUtils.htmlize(this.descriptionLabel);
    int width = this.descriptionLabel.getWidth();

    FontMetrics metrics = descriptionLabel.getFontMetrics(this.getFont());
    int charWidth = metrics.charWidth('m');
  }

  protected void initUI() {
    // ----------------------------------------------
    // Actions

    upAction = new ExtendedAction("Move Selection Up", "/images/upfaded.gif", "/images/updisabled.gif", "/images/up.gif") {
      public void actionPerformed(ActionEvent e) {
        onUpSelectedItem();
      }
    };
    downAction = new ExtendedAction("Move Selection Down", "/images/downfaded.gif", "/images/downdisabled.gif", "/images/down.gif") {
      public void actionPerformed(ActionEvent e) {
        onDownSelectedItem();
      }
    };

    this.addFormulaAction = new ExtendedAction("Add New Formula Validation", "/images/addfaded.gif", "/images/adddisabled.gif", "/images/add.gif") {
      {
        setHelpId("Adding a Validation Rule");
      }

      public void actionPerformed(ActionEvent e) {
        boolean ctrlPressed = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
        onAddFormulaValidation(ctrlPressed);
      }
    };

    this.addCustomAction = new ExtendedAction("Add New Custom Validation", "/images/customvalidationfaded.gif", null,
        "/images/customvalidation.gif") {
      {
        setHelpId("Adding a Validation Rule");
      }

      public void actionPerformed(ActionEvent e) {
        boolean ctrlPressed = (e.getModifiers() & ActionEvent.CTRL_MASK) != 0;
        onAddCustomValidation(ctrlPressed);
      }
    };
    removeAction = new ExtendedAction("Remove Selected Validations(s)", "/images/removefaded.gif", "/images/removedisabled.gif",
        "/images/remove.gif") {
      public void actionPerformed(ActionEvent e) {
        onRemoveSelectedItem();
      }
    };
    toolBar.addToolBarAction(addFormulaAction);
    toolBar.addToolBarAction(addCustomAction);
    toolBar.addToolBarAction(removeAction);
    // ----------------------------------------------
    // Toolbar
    toolBar.addToolBarAction(upAction);
    toolBar.addToolBarAction(downAction);
    validationListTable.setModel(this.validationListTableModel);
    TableHelper.initTable(validationListTable, true);
    this.validationListTable.enableColumnsSupport();
    TableHelper.initAutoResizeSupport(validationListTable);

    // The type editor offers FieldValidationRule.getValidationTypes, and the severity editor
    // offers every ValidationSeverity constant.
    formulaTypeCombo.setModel(new DefaultComboBoxModel(FieldValidationRule.getValidationTypes()));
    // The rule-column editor is cast and stored so prepareEditor can toggle its formula support.
    // The action column gets a separate formula editor of its own.
    formulaCellEditor = (FormulaCellEditor) TableFormulaHelper.createFormulaCellEditor(formulaDesignContextProvider);
    TableColumnModel columnModel = validationListTable.getColumnModel();
    columnModel.getColumn(RULE_COLUMN).setCellEditor(formulaCellEditor);
    columnModel.getColumn(RULE_COLUMN).setCellRenderer(TableFormulaHelper.createFormulaCellRenderer(formulaDesignContextProvider));
    columnModel.getColumn(TYPE_COLUMN).setCellEditor(new DefaultCellEditor(formulaTypeCombo));
    JComboBox severityCombo = new JComboBox(ValidationSeverity.values());
    columnModel.getColumn(SEVERITY_COLUMN).setCellEditor(new DefaultCellEditor(severityCombo));
    columnModel.getColumn(EMPTY_COLUMN).setMaxWidth(20);
    columnModel.getColumn(NAME_COLUMN).setPreferredWidth(60);
    columnModel.getColumn(NAME_COLUMN).setCellRenderer(new ValidationRuleNameRenderer());
    columnModel.getColumn(ERROR_CODE_COLUMN).setPreferredWidth(60);
    columnModel.getColumn(ENABLED_COLUMN).setPreferredWidth(60);
    columnModel.getColumn(TYPE_COLUMN).setPreferredWidth(140);
    columnModel.getColumn(TYPE_COLUMN).setMaxWidth(170);
    columnModel.getColumn(APPLIES_TO_COLUMN).setPreferredWidth(100);
    columnModel.getColumn(SEVERITY_COLUMN).setPreferredWidth(80);
    columnModel.getColumn(CASCADE_COLUMN).setPreferredWidth(60);
    columnModel.getColumn(RULE_COLUMN).setPreferredWidth(175);
    columnModel.getColumn(ACTION_COLUMN).setPreferredWidth(175);
    columnModel.getColumn(ACTION_COLUMN).setCellEditor(TableFormulaHelper.createFormulaCellEditor(formulaDesignContextProvider));
    columnModel.getColumn(ACTION_COLUMN).setCellRenderer(TableFormulaHelper.createFormulaCellRenderer(formulaDesignContextProvider));
    columnModel.getColumn(COMMENT_COLUMN).setCellEditor(TableHelper.createMultiLineEditor());
    columnModel.getColumn(COMMENT_COLUMN).setCellRenderer(TableHelper.createMultiLineRenderer());
    columnModel.getColumn(COMMENT_COLUMN).setPreferredWidth(175);
    // The applies-to cell is an editable combo over the current data format, which
    // setValidationRules sets. The chosen or typed text becomes the rule's applies-to field name
    // in setValueAt.
    dataFormatCombo.setEditable(true);
    columnModel.getColumn(APPLIES_TO_COLUMN).setCellEditor(new CustomCellEditor(dataFormatCombo));
    // These columns stay in the model and are only hidden in the view.
    validationListTable.hideColumn(ENABLED_COLUMN);
    validationListTable.hideColumn(ERROR_CODE_COLUMN);
    validationListTable.hideColumn(COMMENT_COLUMN);
    validationListTable.hideColumn(CASCADE_COLUMN);
    validationListTable.hideColumn(SEVERITY_COLUMN);
    setLayout(new BorderLayout());
    add(validationListTable.getScrollPane(), BorderLayout.CENTER);
    toolBar.setBackground(this.getBackground());
    toolBar.initToolbar();
    toolBar.initTableToolBarBorder();
    toolBar.setOpaque(false);
    initAddItemSupport(validationListTable);
    SwingUtils.htmlize(this.descriptionLabel);
    this.descriptionLabel.setAlignmentY(.5f);
    // The initial icon and tip match showAppliesToColumn(true).
    toggleModeButton.setIcon(COLLAPSE_FADED_ICON);
    toggleModeButton.setRolloverIcon(COLLAPSE_NORMAL_ICON);
    toggleModeButton.setToolTipText("Show Validations Field-wise");
    toggleModeButton.setRequestFocusEnabled(false);
    toggleModeButton.setFocusPainted(false);
    toggleModeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (toggleModeListener != null) {
          toggleModeListener.actionPerformed(e);
        }
      }
    });
    this.toggleModeButton.setBorder(null);
    descriptionLabel.setMaximumSize(new Dimension(Short.MAX_VALUE, 0));
    descriptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    toolBar.add(this.descriptionLabel);
    toolBar.add(this.toggleModeButton);

    // Fixing the preferred and maximum size stops the icon button from stretching in the toolbar.
    // The description label, whose maximum width is Short.MAX_VALUE, takes the spare space.
    toggleModeButton.setPreferredSize(toggleModeButton.getPreferredSize());
    toggleModeButton.setMaximumSize(toggleModeButton.getPreferredSize());
    add(toolBar, BorderLayout.NORTH);

    ListSelectionListener tableSelListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent le) {
        // Skipping adjusting events runs selectionChanged once per finished selection change
        // instead of once for every drag step.
        if (le.getValueIsAdjusting()) {
          return;
        }
        selectionChanged();
      }
    };
    validationListTable.getSelectionModel().addListSelectionListener(tableSelListener);
  }

  protected void onUpSelectedItem() {
    // moveRows ends with fireTableDataChanged, which clears the JTable selection, so the moved
    // rows are selected again one index up. For example, rows {2,4} become {1,3}. Nothing is
    // reselected when moveRows refuses because a row is already at the top.
    stopEditing();
    int[] rows = validationListTable.getSelectedRows();
    if (validationListTableModel.moveRows(rows, true)) {
      for (int i = 0; i < rows.length; i++) {
        validationListTable.addRowSelectionInterval(rows[i] - 1, rows[i] - 1);
      }
      if (rows.length > 0) {
        TableHelper.makeVisible(validationListTable, rows[rows.length - 1]);
      }
    }
  }

  protected void onDownSelectedItem() {
    // Mirror of the up move: rows {2,4} become {3,5}, and the view scrolls to the old first
    // selected row.
    stopEditing();
    int[] rows = validationListTable.getSelectedRows();
    if (validationListTableModel.moveRows(rows, false)) {
      for (int i = 0; i < rows.length; i++) {
        validationListTable.addRowSelectionInterval(rows[i] + 1, rows[i] + 1);
      }
      if (rows.length > 0) {
        TableHelper.makeVisible(validationListTable, rows[0]);
      }
    }
  }

  protected void onAddFormulaValidation(boolean ctrl) {
    onAddItem(FieldValidationRule.FORMULA_RULE_TYPE);
  }

  protected void onAddCustomValidation(boolean ctrl) {
    onAddItem(FieldValidationRule.CUSTOM_CLASS_RULE_TYPE);
  }

  protected void onRemoveSelectedItem() {
    // Confirmation is asked only when rows are selected, and any answer other than Yes leaves the
    // list unchanged. With no selection, deleteRows receives an empty array and removes nothing.
    if (readOnly) {
      return;
    }
    stopEditing();
    int[] rows = validationListTable.getSelectedRows();
    if (rows.length > 0) {
      if (JOptionPane.showConfirmDialog(this, "Do you want to delete the selected validation(s)?", "Delete Selection?",
          JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return;
      }
    }
    validationListTableModel.deleteRows(rows);
    fireDesignElementModified();
  }

  private void fireDesignElementModified() {
    this.containerUI.fireDesignElementModified();
  }

  public void showAppliesToColumn(boolean show) {
    // The applies-to column appears only in the all-rules mode, and the toggle button then offers
    // the field-wise display; the reverse holds when the column is hidden. The isColumnRemoved
    // checks let the method run repeatedly without adding or removing the column twice.
    TableColumnModel columnModel = validationListTable.getColumnModel();
    if (show) {
      if (validationListTable.isColumnRemoved(APPLIES_TO_COLUMN)) {
        validationListTable.addColumn(APPLIES_TO_COLUMN);
      }
      toggleModeButton.setIcon(COLLAPSE_FADED_ICON);
      toggleModeButton.setRolloverIcon(COLLAPSE_NORMAL_ICON);
      toggleModeButton.setToolTipText("Show Validations Field-wise");
    } else {
      if (!validationListTable.isColumnRemoved(APPLIES_TO_COLUMN)) {
        validationListTable.removeColumn(APPLIES_TO_COLUMN);
      }
      toggleModeButton.setIcon(ImageUtils.getImage("/images/expandfaded.gif", this));
      toggleModeButton.setRolloverIcon(ImageUtils.getImage("/images/expandnormal.gif", this));
      toggleModeButton.setToolTipText("Show All Validations");
    }
  }

  void initAddItemSupport(JTable table) {
    // The add-item gesture of TableHelper inserts a formula rule, as the add-formula toolbar
    // action does.
    TableHelper.enableAddItemSupport(table, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onAddItem(FieldValidationRule.FORMULA_RULE_TYPE);
      }
    });
  }

  void setToggleModeListener(ActionListener toggleModeListener) {
    this.toggleModeListener = toggleModeListener;
  }

  // --------------------------------------------------------------------------
  // Task Locator

  public DesignerTaskLocator getTaskLocator() {
    // Without a context, a new DesignerTaskLocator is made on every call, so nothing computed on
    // it is kept between calls.
    if (this.cxt != null) {
      return this.cxt.getTaskLocator();
    }
    return new DesignerTaskLocator();
  }

  // --------------------------------------------------------------------------
  // Methods to get and set Validations

  // Set the validations for the datafield appliesTo.
  public void setValidationRules(ValidationRules validationRules, DataField appliesTo, DesignUIContext cxt) {
    // validationRules and cxt are stored first because getTaskLocator and the later steps read
    // those fields. The list is loaded before the column toggle and before restoreSelection, which
    // needs rows to select. selectionChanged then loads the side editor whether or not a selection
    // was restored.
    this.validationRules = validationRules;
    this.cxt = cxt;
    getTaskLocator().recompute(cxt);
    this.hasAppliesToField = (appliesTo != null);
    List validations = null;
    if (appliesTo != null) {
      // Field-wise mode shows only this field's rules; otherwise every rule of the format is
      // listed.
      validations = validationRules.getFieldValidationRules(appliesTo);
    } else {
      validations = validationRules.getAllValidationRules();
    }
    this.setValidationList(validationRules, appliesTo, validations);
    showAppliesToColumn(!hasAppliesToField);
    dataFormatCombo.setDataFormat(validationRules.getDataFormat());

    restoreSelection(validationRules, cxt);
    selectionChanged();
    showHideProperties();
  }

  public void setValidationVisible(boolean visible) {
    // Records whether the side formula panel should be shown and applies the choice right away if
    // the panel is on screen.
    this.visible = visible;
    showHideProperties();
  }

  private void showHideProperties() {
    // Does nothing while the panel is not on screen. A visibility change made while hidden is
    // applied by the next call from setValidationRules or setValidationVisible.
    if (isShowing()) {
      if (this.visible) {
        FieldsFormatUI.showPropertiesComponent(containerUI, validationFormulaPanel);
      } else {
        FieldsFormatUI.removePropertiesPanel(containerUI, validationFormulaPanel);
      }
    }
  }

  DesignerMessage getTaskAtLocation(Object location) {
    return getTaskLocator().getTaskAtLocation(location);
  }

  public void updateValidationRules() {
    // Flushes the side editor first; getValidationList then ends any cell edit. The list goes back
    // per field when a field is shown, and otherwise as the format's full list. Before
    // setValidationRules has run, only the side editor flush happens.
    this.validationFormulaPanel.updateValidationRule();
    if (this.validationRules != null) {
      List validations = getValidationList();
      if (hasAppliesToField) {
        validationListTableModel.getValidationList();
        validationRules.setFieldValidationRules(this.appliesTo, validations);
      } else {
        validationRules.setAllValidationRules(validations);
      }
    }
  }

  public void saveSelection(DesignUIContext cxt) {
    // State is keyed by the ValidationRules object. It holds the column sizes and, under
    // ValidationSelection, the selected rule's name, or null when nothing is selected.
    UIStateManager uiStateManager = cxt.getUIStateManager();
    TableHelper.saveColumnSizes(validationListTable, this.validationRules, uiStateManager);

    DataFormat dataFormat = validationRules.getDataFormat();
    String selectionName = "ValidationSelection";
    FieldValidationRule fieldValidationRule = getSelectedValidation();
    String name = fieldValidationRule == null ? null : fieldValidationRule.getName();
    uiStateManager.setUIState(validationRules, selectionName, name);
  }

  public void restoreSelection(ValidationRules validationRules, DesignUIContext cxt) {
    // The saved name is resolved through ValidationRules.getLocationFromString. Only a
    // FieldValidationRule result is selected; any other result leaves the selection as it is.
    UIStateManager uiStateManager = cxt.getUIStateManager();
    TableHelper.restoreColumnSizes(validationListTable, this.validationRules, uiStateManager);

    String selectionName = "ValidationSelection";
    String name = (String) uiStateManager.getUIState(this.validationRules, selectionName);
    Object locationFromString = validationRules.getLocationFromString(name);
    if (locationFromString instanceof FieldValidationRule) {
      FieldValidationRule fieldValidationRule = (FieldValidationRule) locationFromString;
      selectLocation(fieldValidationRule);
    }
  }

  // Update the components for the specified appliesTo
  private void setValidationList(ValidationRules validationRules, DataField appliesTo, List validations) {
    // Ends any cell edit before the lists are swapped, so the edit applies to the old list and not
    // to whatever row sits at that index afterwards.
    stopEditing();

    this.appliesTo = appliesTo;
    this.validationListTableModel.setValidationList(validationRules, appliesTo, validations);
    setValidationDescription(getDescriptionText(validationRules.getDataFormat(), appliesTo, false));
  }

  String getDescriptionText(DataFormat rootFormat, DataField appliesTo, boolean selected) {
    // Returns an empty string in the all-rules mode. Otherwise the wording depends on appliesTo:
    // no field means once for the whole message, a section means once per element, a field inside
    // a section means each non-null occurrence, and a top-level field means whenever it is not
    // null. selected only changes the opening words.
    String description = "";
    String validationMes = "These validations are ";
    if (selected) {
      validationMes = "The selected validation is ";
    }
    if (hasAppliesToField) {
      // A NormalizedFormat root is called the internal message, and any other format the external
      // message.
      String messageType = (rootFormat instanceof NormalizedFormat ? "Internal Message" : "External Message");
      if (appliesTo == null) {
        description = validationMes + "applied once for the entire " + messageType + ". ";
        description += ("You can directly access fields in the " + messageType + " but not in its subsections.");
      } else if (appliesTo instanceof DataFieldSection) {
        description = validationMes + "applied for every element in the section (collection) '" + appliesTo.getQualifiedName();
        description += "'. You can access fields in this section and its ancestor.";
      } else {
        // The parent section of the field's own format decides between the every-occurrence
        // wording and the single not-null wording.
        DataFieldSection parentSection = appliesTo.getParentFormat().getParentSection();
        if (parentSection != null) {
          description = validationMes + "applied for every non-null occurence of the field '" + appliesTo.getName();
          description += "' in the section '" + parentSection.getQualifiedName() + "'.";
        } else {
          description = validationMes + "applied if the field '" + appliesTo.getName();
          description += "' is not null.";
        }
      }
    }
    return description;
  }

  DataField getAppliesToField() {
    return this.appliesTo;
  }

  // Return the modified list of validations.
  private List getValidationList() {
    // Stopping the edit first makes sure the returned list includes a value still open in a cell
    // editor.
    stopEditing();
    return validationListTableModel.getValidationList();
  }

  protected void selectionChanged() {
    // Order matters: the side editor first writes its text into the previously shown rule and only
    // then loads the new one. Reversing these steps would lose the pending edit.
    FieldValidationRule selectedValidation = getSelectedValidation();
    containerUI.fireLocationChanged(selectedValidation);
    validationFormulaPanel.updateValidationRule();
    validationFormulaPanel.setValidationRule(selectedValidation);
    //Update button states
    if (readOnly) {
      return;
    }
    // Up is enabled only when something is selected, not every row is selected, and the first
    // selected row is not row 0. Down follows the same rule for the last row. For example, with 5
    // rows and {0,2} selected, up is off and down is on. In read-only mode the return above keeps
    // the disabled states set by setReadOnly.
    int[] rows = validationListTable.getSelectedRows();
    int rowCount = validationListTable.getRowCount();
    Arrays.sort(rows);
    upAction.setEnabled(rows.length > 0 && rowCount > rows.length && rows[0] != 0);
    downAction.setEnabled(rows.length > 0 && rowCount > rows.length && rows[rows.length - 1] != rowCount - 1);
    removeAction.setEnabled(rows.length > 0);
  }

  public void copySelectedRows() {
    // Serialises the selected rules with ValidationRulesXML using newline separators and puts the
    // text on the clipboard. cxt must already be set by setValidationRules.
    stopEditing();
    SerializationContext cxt = this.cxt.getDesigner().createSerializationContext(validationRules);
    ValidationRulesXML writer = new ValidationRulesXML();
    writer.setProperty("line.separator", "\n");
    List validations = getSelectedValidations();
    StringBuffer buffer = writer.exportValidationRules(validations, cxt);
    DesignerProt.copyToClipboard(buffer.toString(), null);
  }

  public boolean pasteAfter(int row) {
    // Imports the clipboard into a throwaway ValidationRules bound to the same data format, then
    // inserts those rules after row and selects them. Returns true even when the clipboard held no
    // rules. Any exception, including text that cannot be parsed, shows an error dialog and
    // returns false.
    if (readOnly) {
      return false;
    }
    stopEditing();

    try {
      String dstData = DesignerProt.getStringFromClipboard();
      StringReader stringStream = new StringReader(dstData);
      SerializationContext cxt = this.cxt.getDesigner().createSerializationContext(validationRules);
      ValidationRulesXML writer = new ValidationRulesXML();

      ValidationRules newValidationRules = new ValidationRules("temp", validationRules.getDataFormat());
      boolean wroteValidations = false;
      wroteValidations = writer.importValidationRules(newValidationRules, stringStream, cxt);

      // Both the importer's result and a non-zero count are required, so an import that reports
      // success with no rules changes nothing.
      if (wroteValidations && newValidationRules.getCount() > 0) {
        List toAddValidationRules = newValidationRules.getAllValidationRules();
        int[] rows = this.validationListTableModel.addValidationRules(toAddValidationRules, row);
        this.validationListTable.selectRows(rows);
      }
    } catch (Exception exc) {
      DetailMessagePane.showDetailErrorMessage(this, "Error pasting validation.", "Paste Error", exc);
      log.info("Error reading clipboard", exc);
      return false;
    }
    return true;
  }

  public void initCopySupport() {
    // Ctrl+C and Ctrl+V on the table copy and paste rows, and Delete uses the same confirmation as
    // the remove action. Only the Ctrl combinations are consumed.
    KeyListener keyListener = new KeyListener() {

      public void keyTyped(KeyEvent e) {
      }

      public void keyReleased(KeyEvent e) {
      }

      public void keyPressed(KeyEvent e) {
        if (e.isControlDown()) {
          if (e.getKeyCode() == KeyEvent.VK_C) {
            copySelectedRows();
            e.consume();
          }
          if (e.getKeyCode() == KeyEvent.VK_V) {
            pasteAfter(validationListTable.getSelectedRow());
            e.consume();
          }
        }
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
          onRemoveSelectedItem();
        }
      }

    };
    this.validationListTable.addKeyListener(keyListener);
  }

  boolean updateAppliesToField(FieldValidationRule validationRule, DataFormat rootFormat) {
    // Derives the field a formula rule should apply to from the fields its formula reads. It acts
    // only in the all-rules mode and only for formula rules. Returns true when the target already
    // matches, was updated, or no field of the root format is read. Returns false when the mode or
    // type does not qualify, the formula fails type checking, or the user declines the change.
    if (hasAppliesToField || validationRule.getRuleType() != FieldValidationRule.FORMULA_RULE_TYPE) {
      return false;
    }
    String formula = validationRule.getValidationRule();
    // Checking the formula against the root format fills the context's list of accessed fields
    // used below. A FormulaException aborts the method; any other exception is ignored and the
    // accessed fields are used as they are.
    DataFormatContext cxt = DataFormatContext.getDataFormatContext(rootFormat, rootFormat);

    try {
      cxt.checkFormulaValidationType(formula);
    } catch (FormulaException e) {
      return false;
    } catch (Exception e) {
      // ignore
    }
    DataField[] fields = cxt.getAccessedFields();
    DataFormat deepestFormat = null;
    DataField deepestField = null;
    boolean siblingsAccessed = false;
    // The first accessed field inside the root format becomes the deepest field. A later sibling
    // of it sets siblingsAccessed. A field for which isFieldInHierarchy(fld, deepestField) holds
    // replaces it. Fields related in neither way are only logged, and fields outside the root
    // format are skipped.
    for (int i = 0; i < fields.length; i++) {
      DataField fld = fields[i];
      boolean isSection = (fld instanceof DataFieldSection);
      if (fld != null && rootFormat.contains(fld, true)) {
        if (deepestField == null) {
          deepestField = fld;
          deepestFormat = fld.getParentFormat();
          log.debug("Deepest field = " + deepestField.getQualifiedName());
        } else if (DataFormat.isSiblings(deepestField, fld)) {
          siblingsAccessed = true;
        } else if (!DataFormat.isFieldInHierarchy(deepestField, fld)) {
          if (DataFormat.isFieldInHierarchy(fld, deepestField)) {
            deepestField = fld;
            deepestFormat = fld.getParentFormat();
            log.debug("Deepest field = " + deepestField.getQualifiedName());
          } else {
            log.debug("Unrelated fields " + deepestField.getQualifiedName() + " and " + fld.getQualifiedName() + " accessed");
          }
        }
      }
    }
    if (deepestField != null) {
      DataField newAppliesToField;
      // When siblings are read, or the deepest field is a section, the target moves up to the
      // parent section of the deepest field's format. For example, two accessed fields for which
      // isSiblings holds make the rule apply to the parent section of the first one's format; a
      // single plain field becomes the target itself.
      if (siblingsAccessed || (deepestField instanceof DataFieldSection)) {
        newAppliesToField = deepestFormat.getParentSection();
      } else {
        newAppliesToField = deepestField;
      }
      DataField appliesTo = validationRule.getAppliesTo();
      if (appliesTo == newAppliesToField) {
        return true;
      }

      // An existing, different target is replaced only after the user confirms, while a rule with
      // no target gets the new one without a prompt. Only Yes continues, so No, Cancel or closing
      // the dialog keeps the old target.
      if (appliesTo != null) {
        String newQualifiedName = (newAppliesToField == null ? "none" : newAppliesToField.getQualifiedName());
        if (JOptionPane.showConfirmDialog(this,
            "The preferred 'Applies to' field for the formula has changed.\nWould you like to update the 'Applies to' field column? \n\nCurrent Field - "
                + appliesTo.getQualifiedName() + "\n" + "New Field       - " + newQualifiedName) != JOptionPane.YES_OPTION) {
          return false;
        }
      }
      validationRule.setAppliesTo(newAppliesToField);
    }
    return true;
  }

  public boolean find(IDataFormatTableView.DataFieldMatcher matcher, List validations) {
    // Searches the given list but selects rows in this table by index, so the list has to line up
    // with the table rows.
    return findInValidations(matcher, validations);
  }

  public boolean find(IDataFormatTableView.DataFieldMatcher matcher) {
    if (this.validationRules != null) {
      List rules = this.validationListTableModel.getValidationList();
      return findInValidations(matcher, rules);
    }
    return false;
  }

  /**
   * With no selection every row is tested. The selected row itself is never tested, so a
   * repeated search moves on to the next hit.
   */
  private boolean findInValidations(IDataFormatTableView.DataFieldMatcher matcher, List validations) {
    int selRow = this.validationListTable.getSelectedRow();
    boolean searchDown = true;
    // Only the value Search.Direction.Up searches upward, and any other value searches down. The
    // property is dereferenced directly, so it must be present.
    if (matcher.getProperty("Search.Direction").equals("Search.Direction.Up")) {
      searchDown = false;
    }
    if (searchDown) {
      return findNext(selRow, matcher, validations);
    } else {
      return findPrevious(selRow, matcher, validations);
    }
  }

  private boolean findNext(int selRow, IDataFormatTableView.DataFieldMatcher matcher, List validations) {
    // Scans from the row after the selection to the end, then wraps from row 0 to just before the
    // selection. For example, with 6 rows and row 3 selected the order is 4, 5, 0, 1, 2. The first
    // hit becomes the only selection and is scrolled into view.
    boolean match = false;
    for (int i = selRow + 1; i < validations.size(); i++) {
      FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);
      if (findInValidation(fieldValidationRule, matcher)) {
        this.validationListTable.getSelectionModel().setSelectionInterval(i, i);
        this.validationListTable.makeVisible(i);
        match = true;
        break;
      }
    }
    //If no Match is found, continue from the other end
    if (!match) {
      for (int i = 0; i < selRow; i++) {
        FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);
        if (findInValidation(fieldValidationRule, matcher)) {
          this.validationListTable.getSelectionModel().setSelectionInterval(i, i);
          this.validationListTable.makeVisible(i);
          match = true;
          break;
        }
      }
    }
    return match;
  }

  private boolean findPrevious(int selRow, IDataFormatTableView.DataFieldMatcher matcher, List validations) {
    // Mirror of findNext: with 6 rows and row 3 selected the order is 2, 1, 0, 5, 4.
    boolean match = false;
    for (int i = selRow - 1; i >= 0 && i < validations.size(); i--) {
      FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);
      if (findInValidation(fieldValidationRule, matcher)) {
        this.validationListTable.getSelectionModel().setSelectionInterval(i, i);
        this.validationListTable.makeVisible(i);
        match = true;
        break;
      }
    }
    //If no Match is found, continue from the other end
    if (!match) {
      for (int i = validations.size() - 1; i >= selRow + 1; i--) {
        FieldValidationRule fieldValidationRule = (FieldValidationRule) validations.get(i);
        if (findInValidation(fieldValidationRule, matcher)) {
          this.validationListTable.getSelectionModel().setSelectionInterval(i, i);
          this.validationListTable.makeVisible(i);
          match = true;
          break;
        }
      }
    }
    return match;
  }

  private boolean findInValidation(FieldValidationRule fieldValidationRule, IDataFormatTableView.DataFieldMatcher matcher) {
    // Attributes are tested in a fixed order and the first match wins. Name, formula, action
    // message and error code are searched unless switched off; applies-to and comment are searched
    // only when switched on. A missing comment is searched as an empty string.
    boolean searchName = toBooleanValue(matcher.getProperty("Search.Name"), true);
    boolean matchCase = toBooleanValue(matcher.getProperty("Search.Criteria.MatchCase"), false);
    boolean matchWord = toBooleanValue(matcher.getProperty("Search.Criteria.MatchWord"), false);
    boolean searchFormula = toBooleanValue(matcher.getProperty("Search.Formula"), true);
    boolean searchActionMessage = toBooleanValue(matcher.getProperty("Search.ActionMessage"), true);
    boolean searchErrorCode = toBooleanValue(matcher.getProperty("Search.ErrorCode"), true);
    boolean searchAppliesTo = toBooleanValue(matcher.getProperty("Search.AppliesTo"), false);
    boolean searchComment = toBooleanValue(matcher.getProperty("Search.Comment"), false);
    String searchText = (String) matcher.getProperty("Search.Text");
    String name = fieldValidationRule.getName();
    String formula = fieldValidationRule.getValidationRule();
    String actionMessage = fieldValidationRule.getActionMessage();
    String errorCode = fieldValidationRule.getErrorCode();
    String appliesTo = fieldValidationRule.getAppliesToFieldName();
    CommentInfo commentInfo = fieldValidationRule.getComment();
    String comment = "";
    if (commentInfo != null) {
      comment = commentInfo.toString();
    }

    if (searchName && isMatch(name, searchText, matchCase, matchWord)) {
      return true;
    } else if (searchFormula && isMatch(formula, searchText, matchCase, matchWord)) {
      return true;
    } else if (searchActionMessage && isMatch(actionMessage, searchText, matchCase, matchWord)) {
      return true;
    } else if (searchErrorCode && isMatch(errorCode, searchText, matchCase, matchWord)) {
      return true;
    } else if (searchAppliesTo && isMatch(appliesTo, searchText, matchCase, matchWord)) {
      return true;
    } else if (searchComment && isMatch(comment, searchText, matchCase, matchWord)) {
      return true;
    }
    return false;
  }

  private boolean isMatch(String findIn, String search, boolean matchCase, boolean exact) {
    // A null value never matches. Without matchCase both sides are lower-cased. With exact the
    // whole value must equal the search text; otherwise a substring is enough, and an empty search
    // matches any non-null value. For example, CheckAmount against amount matches without
    // matchCase but fails with exact.
    if (findIn == null) {
      return false;
    }
    if (!matchCase) {
      findIn = findIn.toLowerCase();
      search = search.toLowerCase();
    }
    if (exact) {
      if (findIn.equals(search)) {
        return true;
      } else {
        return false;
      }
    }
    if (findIn.indexOf(search) != -1 || search.length() == 0) {
      return true;
    }
    return false;
  }

  private static boolean toBooleanValue(Object componentValue, boolean defaultValue) {
    // A Boolean is used as it is. A String counts as true only when it equals "true" exactly, so
    // "TRUE" is false. Null or any other type gives the default.
    if (componentValue instanceof Boolean) {
      return ((Boolean) componentValue).booleanValue();
    } else if (componentValue instanceof String) {
      return componentValue.equals("true");
    }
    return defaultValue;
  }

  public void setReadOnly(boolean readOnly) {
    // The copy action is left enabled. While read-only, selectionChanged returns before touching
    // the buttons, so these disabled states persist. Turning read-only off enables every action,
    // and the next selection change sets up, down and remove to fit the selection again.
    this.readOnly = readOnly;
    this.addFormulaAction.setEnabled(!readOnly);
    this.addCustomAction.setEnabled(!readOnly);
    this.removeAction.setEnabled(!readOnly);
    this.upAction.setEnabled(!readOnly);
    this.downAction.setEnabled(!readOnly);
    this.pasteAction.setEnabled(!readOnly);
    validationListTable.setEditable(!readOnly);
  }

  public boolean isEditing() {
    return this.validationListTable.isEditing();
  }

  public void focusComponent() {
    this.validationListTable.requestFocus();
  }

  /**
   * Side formula editor bound to one rule at a time; currentRule is the rule that
   * updateValidationRule writes back to.
   */
  class ValidationFormulaPanel extends EditFormulaPanel {

    FieldValidationRule currentRule = null;

    public ValidationFormulaPanel() {
      // Built without a format or field; setValidationRule supplies the data formats later from
      // the provider.
      super(null, null, "");
      FormulaEditorHelper.enableFormulaSupport((JComponent) this.getFormulaTextPanel().getEditFormulaField(),
          formulaDesignContextProvider);
      setShowSourcePanels(false);
    }

    protected void selectFunction(FunctionConfig functionConfig) {
      // Function and field picks go to the EnhancedFormulaTextArea helpers with the container's
      // context.
      EnhancedFormulaTextArea.selectFunction(functionConfig, containerUI.getContext());
    }

    public void selectField(DataField searchField) {
      EnhancedFormulaTextArea.selectField(searchField, containerUI.getContext());
    }

    public void updateValidationRule() {
      // Writes the editor text into currentRule through setValidationImpl with row -1, so the row
      // is looked up if a repaint is needed. Skipped in read-only mode or when no rule is bound.
      if (ValidationRuleListPanel.this.readOnly) {
        return;
      }

      if (currentRule != null) {
        String newCode = getText();
        setValidationImpl(currentRule, newCode, -1);
      }
    }

    public void setValidationRule(FieldValidationRule fieldValidationRule) {
      // With a rule, it refreshes the data formats, loads the formula (shown as empty text when
      // null) and applies the panel's read-only flag. Without a rule, it clears the text and locks
      // the editor. currentRule is assigned after the text is loaded.
      setReadOnly(ValidationRuleListPanel.this.readOnly);
      if (fieldValidationRule != null) {
        FormulaDesignContext formulaDesignContext = formulaDesignContextProvider.getFormulaDesignContext();
        setDataFormats(formulaDesignContext);
        String rule = fieldValidationRule.getValidationRule();
        setText(StringUtils.fixNull(rule));
        setReadOnly(ValidationRuleListPanel.this.readOnly);
      } else {
        setText("");
        setReadOnly(true);
      }
      currentRule = fieldValidationRule;
    }

    public void clearField() {
      // Unbinds the rule without touching the text, so a later updateValidationRule writes
      // nothing.
      currentRule = null;
    }
  }

  private void setValidation(FieldValidationRule validationRule, String formula, int rowIndex) {
    // Applies a cell edit and then reloads the side editor from the rule, so both views show the
    // same formula.
    setValidationImpl(validationRule, formula, rowIndex);
    validationFormulaPanel.setValidationRule(validationRule);
  }

  private void setValidation(FieldValidationRule validationRule, String formula) {
    setValidationImpl(validationRule, formula, -1);
    validationFormulaPanel.setValidationRule(validationRule);
  }

  private void setValidationImpl(FieldValidationRule validationRule, String formula, int rowIndex) {
    // An unchanged formula is examined again only when its applies-to field is no longer in the
    // data format. A changed formula is stored through ValidationRules and always counts as a
    // modification. When updateAppliesToField returns true the row is repainted, with its index
    // looked up if -1 was passed. The container is notified at most once, at the end.
    String existingRule = validationRule.getValidationRule();
    boolean updateAppliesToField = false;
    // formula must be non-null, since equals is called on it.
    boolean same = formula.equals(existingRule);
    boolean modified = false;
    if (same) {
      DataField fld = validationRule.getAppliesTo();
      if (fld != null && !validationRules.getDataFormat().contains(fld, true)) {
        updateAppliesToField = true;
      }
    } else {
      validationRules.setValidationRule(validationRule, formula);
      updateAppliesToField = true;
      modified = true;
    }
    if (updateAppliesToField) {
      if (updateAppliesToField(validationRule, validationRules.getDataFormat())) {
        if (rowIndex == -1) {
          rowIndex = validationListTableModel.getValidationRuleRow(validationRule);
        }
        if (rowIndex != -1) {
          validationListTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
        }
        modified = true;
      }
    }
    if (modified) {
      fireDesignElementModified();
    }
  }

  /**
   * Keeps its own appliesTo and validationRules, which setValidationList copies from the panel;
   * addNewRow and addValidationRules use them.
   */
  class ValidationRuleListTableModel extends AbstractTableModel implements TableAnnotationModel, RowTableModel {
    /**
     * One header per model column constant, in the same order; the first column has no name.
     */
    String[] columnNames = new String[] { BaseTable.NO_COLUMN_NAME, "Name", "Error Code", "Enabled", "Type", "Validation",
        "Applies To", "Severity", "Cascade Errors", "Action Message", "Comment" };

    List validations = new ArrayList();

    DataField appliesTo;

    ValidationRules validationRules;

    void setValidationList(ValidationRules validationRules, DataField appliesTo, List validations) {
      this.validationRules = validationRules;
      this.appliesTo = appliesTo;
      this.validations = validations;
      fireTableDataChanged();
    }

    List getValidationList() {
      return this.validations;
    }

    FieldValidationRule getValidationRule(int rowIndex) {
      FieldValidationRule validationRule = (FieldValidationRule) validations.get(rowIndex);
      return validationRule;
    }

    int getValidationRuleRow(FieldValidationRule rule) {
      // Identity lookup, linear in the list size; returns -1 when the rule is absent.
      int maxRow = this.validations.size();
      for (int i = 0; i < maxRow; i++) {
        if (validations.get(i) == rule) {
          return i;
        }
      }
      return -1;
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
      return columnNames[columnIndex];
    }

    public Class getColumnClass(int columnIndex) {
      // Icon for the marker column and Boolean for enabled and cascade, so those render as check
      // boxes; String for the rest.
      if (columnIndex == EMPTY_COLUMN) {
        return Icon.class;
      }
      if (columnIndex == ENABLED_COLUMN) {
        return Boolean.class;
      }
      if (columnIndex == CASCADE_COLUMN) {
        return Boolean.class;
      }
      return String.class;
    }

    public int getRowCount() {
      return validations.size();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
      // Every column except the marker column is editable, for every row.
      if (columnIndex == EMPTY_COLUMN) {
        return false;
      }
      FieldValidationRule rule = (FieldValidationRule) validations.get(rowIndex);
      return true;
    }

    public Object getCommentAt(int rowIndex) {
      FieldValidationRule validationRule = (FieldValidationRule) this.validations.get(rowIndex);
      return validationRule.getComment();
    }

    public void setCommentAt(Object comment, int rowIndex) {
      FieldValidationRule validationRule = (FieldValidationRule) validations.get(rowIndex);
      // The raw value is wrapped through CommentInfo.createComment, then the row is repainted and
      // the container notified.
      validationRule.setComment(CommentInfo.createComment(comment));
      fireTableRowsUpdated(rowIndex, rowIndex);
      fireDesignElementModified();
    }

    public Object getRowObject(int row) {
      FieldValidationRule validationRule = (FieldValidationRule) validations.get(row);
      return validationRule;
    }

    public Object getTableObject() {
      return validationRules;
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      // Each case maps a column to its setter. The container is notified after every edit, even
      // when the value did not change.
      FieldValidationRule validationRule = (FieldValidationRule) validations.get(rowIndex);
      switch (columnIndex) {
        case NAME_COLUMN:
          // This check runs before setName, so it sees the rule as it was before the edit; when it
          // holds, the error code follows the new name.
          if (validationRule.isNameSameAsErrorCode()) {
            validationRule.setErrorCode((String) aValue);
          }
          validationRule.setName((String) aValue);
          break;
        case ERROR_CODE_COLUMN:
          validationRule.setErrorCode((String) aValue);
          break;
        case ENABLED_COLUMN:
          validationRule.setEnabled(((Boolean) aValue).booleanValue());
          break;
        case TYPE_COLUMN:
          // Goes through ValidationRules and repaints the row, since the icon in the name column
          // depends on the type.
          validationRules.setRuleType(validationRule, (ValidationType) aValue);
          fireTableRowsUpdated(rowIndex, rowIndex);
          break;
        case RULE_COLUMN:
          String formula = (String) aValue;
          // Routed through setValidation, so the applies-to field may be recalculated and the side
          // editor reloaded.
          setValidation(validationRule, formula, rowIndex);
          break;
        case APPLIES_TO_COLUMN:
          validationRule.setAppliesToFieldName((String) aValue);
          break;
        case SEVERITY_COLUMN:
          validationRule.setSeverity((ValidationSeverity) aValue);
          break;
        case CASCADE_COLUMN:
          validationRule.setCascade(((Boolean) aValue).booleanValue());
          break;
        case ACTION_COLUMN:
          String actionMessage = (String) aValue;
          // Blank or whitespace-only messages are stored as null; for example, two spaces become
          // null.
          if (actionMessage != null && actionMessage.trim().length() == 0) {
            actionMessage = null;
          }
          validationRules.setActionMessage(validationRule, actionMessage);
          break;
        case COMMENT_COLUMN:
          setCommentAt(aValue, rowIndex);
          break;
      }
      fireDesignElementModified();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      FieldValidationRule validationRule = (FieldValidationRule) validations.get(rowIndex);
      switch (columnIndex) {
        case EMPTY_COLUMN: {
          // A pending designer task shows its icon, with the message as tool tip, and takes
          // precedence over the comment icon. With neither, the cell is empty.
          DesignerMessage task = getTaskAtLocation(validationRule);
          if (task != null) {
            return new ToolTipIcon(getTaskLocator().getTaskIcon(task), task.getMessage());
          } else if (validationRule.getComment() != null) {
            return BaseTable.commentIcon;
          } else {
            return null;
          }
        }
        case NAME_COLUMN:
          return validationRule.getName();
        case ERROR_CODE_COLUMN:
          return validationRule.getErrorCode();
        case ENABLED_COLUMN:
          return validationRule.isEnabled() ? Boolean.TRUE : Boolean.FALSE;
        case TYPE_COLUMN:
          ValidationType type = validationRule.getRuleType();
          return type;
        case RULE_COLUMN:
          return validationRule.getValidationRule();
        case APPLIES_TO_COLUMN:
          return validationRule.getAppliesToFieldName();
        case SEVERITY_COLUMN:
          return validationRule.getSeverity();
        case CASCADE_COLUMN:
          return new Boolean(validationRule.isCascade());
        case ACTION_COLUMN:
          return validationRule.getActionMessage();
        case COMMENT_COLUMN:
          return getCommentAt(rowIndex);
        default:
          return "";
      }
    }

    int[] addValidationRules(List rules, int insertAfter) {
      // Inserts the rules as a block after insertAfter, appending when insertAfter is negative or
      // past the end. For example, with 5 rows and insertAfter 2, three rules land at 3, 4 and 5;
      // insertAfter -1 puts them at 5, 6 and 7. In field-wise mode each rule is pointed at the
      // shown field. Returns the new row indices so the caller can select them.
      int insertAt = insertAfter + 1;
      if (insertAfter < 0 || insertAfter >= validations.size()) {
        insertAt = validations.size();
      }
      int[] rows = new int[rules.size()];

      for (int i = 0; i < rules.size(); i++) {
        FieldValidationRule fieldValidationRule = (FieldValidationRule) rules.get(i);
        if (appliesTo != null) {
          fieldValidationRule.setAppliesTo(appliesTo);
        }
        validations.add(insertAt + i, fieldValidationRule);
        rows[i] = insertAt + i;
      }
      fireTableDataChanged();
      fireDesignElementModified();
      return rows;
    }

    int addNewRow(ValidationType validationType, int insertAfter) {
      // Creates a rule with a unique name, an empty formula and the shown field (null in the
      // all-rules mode). It is placed by the same position rule as in addValidationRules, and its
      // row is returned.
      FieldValidationRule newRule = validationRules.createValidationRule(validationRules.getUniqueValidationName(), "", validationType);

      newRule.setAppliesTo(appliesTo);
      int insertAt = insertAfter + 1;
      if (insertAfter < 0 || insertAfter >= validations.size()) {
        insertAt = validations.size();
      }

      if (insertAt < validations.size() && insertAt > 0) {
        FieldValidationRule prevRule = (FieldValidationRule) validations.get(insertAt - 1);
        ValidationType ruleType = prevRule.getRuleType();
      }

      validations.add(insertAt, newRule);
      fireTableDataChanged();
      fireDesignElementModified();
      return insertAt;
    }

    boolean deleteRows(int[] rows) {
      // Removes from the last index backwards so earlier indices stay valid, which requires
      // ascending rows as getSelectedRows gives them. For example, with {1,3}, removing row 1
      // first would shift the old row 3 down to index 2.
      for (int i = rows.length - 1; i >= 0; i--) {
        validations.remove(rows[i]);
      }
      fireTableDataChanged();
      if (rows.length > 0) {
        return true;
      }
      return false;
    }

    boolean moveRows(int[] rows, boolean up) {
      // Refuses the whole move if any row is already at the edge in that direction. Up swaps in
      // ascending order and down in descending order, so a block of adjacent rows moves as one:
      // {2,3} moved down swaps 3 with 4, then 2 with 3. Returns false for an empty selection.
      int maxRow = validations.size();
      for (int i = 0; i < rows.length; i++) {
        if (up && rows[i] == 0) {
          return false;
        }
        if (!up && rows[i] == maxRow - 1) {
          return false;
        }
      }
      if (up) {
        for (int i = 0; i < rows.length; i++) {
          int target = rows[i] - 1;
          swapRules(this.validations, rows[i], target);
        }
      } else {
        for (int i = rows.length - 1; i >= 0; i--) {
          int target = rows[i] + 1;
          swapRules(this.validations, rows[i], target);
        }
      }
      fireTableDataChanged();
      fireDesignElementModified();
      if (rows.length > 0) {
        return true;
      }
      return false;
    }

    public boolean swapRules(List validations, int index, int newIndex) {
      // Swaps two entries in place; a target index out of range leaves the list alone and returns
      // false.
      if (newIndex < 0) {
        return false;
      }
      if (newIndex >= validations.size()) {
        return false;
      }
      Object obj = validations.get(newIndex);
      validations.set(newIndex, validations.get(index));
      validations.set(index, obj);

      return true;
    }
  }

  /**
   * Picks the name column's icon from the row's rule type. It reads the type and enabled columns
   * from the model, so this works even while those columns are hidden.
   */
  public static class ValidationRuleNameRenderer extends IconLabelRenderer {

    protected Icon formulaIcon = ImageUtils.getImage("/images/formulaedit16.gif", this);

    protected Icon customicon = ImageUtils.getImage("/images/custom16.gif", this);

    protected Icon xpathicon = ImageUtils.getImage("/images/xpath.gif", this);

    protected Icon patternicon = ImageUtils.getImage("/images/pattern.gif", this);

    protected Icon enumerationicon = ImageUtils.getImage("/images/enumeration.gif", this);

    protected Icon notusedicon = ImageUtils.getImage("/images/notused_validation.png", this);

    protected Icon notallowedicon = ImageUtils.getImage("/images/notallowed_validation.png", this);

    protected Icon notnullicon = ImageUtils.getImage("/images/mandatory_validation.png", this);

    protected Icon lengthcheckicon = ImageUtils.getImage("/images/lengthcheck.gif", this);

    protected Icon valuerangeicon = ImageUtils.getImage("/images/valuerange.gif", this);

    protected Icon disabledIcon = TableHelper.getImage("/images/disabled.gif");

    /**
     * Range types and occurrence types share the value-range icon, and any type not listed gets
     * the custom icon.
     */
    protected Icon getDisplayIcon(JTable table, Object value, int row, int column) {
      ValidationType type = (ValidationType) table.getModel().getValueAt(row, TYPE_COLUMN);
      boolean enabled = ((Boolean) table.getModel().getValueAt(row, ENABLED_COLUMN)).booleanValue();
      Icon toRet;
      if (type == ValidationType.FORMULA) {
        toRet = formulaIcon;
      } else if (type == ValidationType.XPATH) {
        toRet = xpathicon;
      } else if (type == ValidationType.Enumeration) {
        toRet = enumerationicon;
      } else if (type == ValidationType.Pattern) {
        toRet = patternicon;
      } else if (type == ValidationType.NotAllowed) {
        toRet = notallowedicon;
      } else if (type == ValidationType.NotUsed) {
        toRet = notusedicon;
      } else if (type == ValidationType.Mandatory) {
        toRet = notnullicon;
      } else if ((type == ValidationType.Length) || (type == ValidationType.MaxLength) || (type == ValidationType.MinLength)) {
        toRet = lengthcheckicon;
      } else if ((type == ValidationType.MaxExclusive) || (type == ValidationType.MaxInclusive) || (type == ValidationType.MinExclusive)
          || (type == ValidationType.MinInclusive)) {
        toRet = valuerangeicon;
      } else if ((type == ValidationType.MaxOccurs) || (type == ValidationType.MinOccurs)) {
        toRet = valuerangeicon;
      } else {
        toRet = customicon;
      }
      // A missing image falls back to EmptyIcon. For a disabled rule, the disabled icon is merged
      // over the type icon.
      if (toRet == null) {
        toRet = EmptyIcon.DEFAULT;
      }
      if (enabled) {
        return toRet;
      } else {
        return new MergedIcon(toRet, disabledIcon);
      }
    }
  }
}
