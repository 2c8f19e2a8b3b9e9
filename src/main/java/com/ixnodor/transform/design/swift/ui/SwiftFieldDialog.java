/*
 * Presents a Swing dialog for creating or editing one SWIFT field instance: the user picks or
 * types a tag, edits that tag's option definitions, and then edits either qualifier rows (generic
 * fields) or Mandatory/Repeating flags (non-generic fields). The constructor runs jbInit for
 * layout and initUI for actions. It then runs init, which loads the SwiftFieldManager and fills
 * the tag combo, option table and qualifier panel before the dialog is shown. Selecting qualifier
 * rows feeds them to the option table, whose Selected column writes option names into those
 * qualifiers. OK commits pending cell edits, validates, saves the manager and sets the flag read
 * by ok().
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.swift.ParsingHelper;
import com.ixnodor.transform.design.swift.QualifierInfo;
import com.ixnodor.transform.design.swift.QualifierManager;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.SwiftFieldInstance;
import com.ixnodor.transform.design.swift.SwiftFieldManager;
import com.ixnodor.transform.design.swift.SwiftFieldOptionDef;
import com.ixnodor.transform.design.swift.SwiftFieldQualifierDef;
import com.ixnodor.transform.design.swift.SwiftMessageCatalog;
import com.ixnodor.transform.design.swift.SwiftParsingFormat;
import com.ixnodor.transform.design.swift.fieldformat.FieldFormat;
import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.EqualsLayout;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.JDialogBase;
import com.ixnodor.transform.swing.JOptionPaneExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.BaseTableCellRenderer;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.JTextComponent;

/**
 * <p>
 * The Dialog used to create/edit <em>SwiftField</em> objects.
 * </p>
 */

public class SwiftFieldDialog extends JDialogBase
{
    /**
     * Shared by the dialog and its nested classes. Exceptions swallowed in the constructor and in
     * table edits are only logged here at debug level, so those failures show nothing on screen.
     */
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.app");
    /**
     * May be null, in which case readManager and the QualifierPanel constructor both fall back to
     * the config directory name "swift".
     */
    private SwiftMessageCatalog swiftMessageCatalog;
    /**
     * Used both as the header of the qualifier table's name column and inside the validation
     * message about the qualifier subfield format.
     */
    private static final String QUALIFIER = "Qualifier";

    /**
     * Reports a failed check through the error log instead of throwing, so the dialog keeps
     * running when b is false.
     */
    protected static void logassert(boolean b, String msg)
    {
        if (!b)
        {
            log.error("Assertion failed. " + msg);
        }
    }

    JPanel fldPanel = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JComboBox jFieldNameComboBox = new JComboBox();
    JLabel fldLbl = new JLabel();
    JTextField jFieldDescriptionTextComponent = new JTextField(25);
    /**
     * Replaced during init by the instance that SwiftFieldManager.getSwiftFieldManager returns.
     * readManager assigns only after that call succeeds, so if reading fails this locally
     * constructed manager is the one the dialog keeps using and later saves.
     */
    SwiftFieldManager manager = new SwiftFieldManager("swift");
    JButton okBtn = new JButton();
    JButton cancelBtn = new JButton();
    JButton remBtn = new JButton();
    ActionToolBar optionsToolbar = new ActionToolBar();
    /**
     * The three option actions stay null until addActions runs from initUI, so anything that calls
     * enableOptionToolBar, such as the option table's selection listener or populateTable, must
     * not run before initUI.
     */
    ExtendedAction addAction;
    ExtendedAction removeAction;
    ExtendedAction mapAction;
    JButton customizeButton = new JButton("Customize");
    JScrollPane optionScrollPane = new JScrollPane();
    BaseTable optionTable = new BaseTable();
    /**
     * Single model behind optionTable. It holds the field definition whose options are shown and
     * the qualifier selection that drives the Selected column.
     */
    OptionsTableModel optionsTblModel = new OptionsTableModel();
    /**
     * Definition for the tag currently in the combo, or null when the tag is empty.
     * populateTable() keeps this field and currentFieldInstance's definition pointing at the same
     * object.
     */
    SwiftFieldDef currentFieldDef;
    /**
     * Working copy built in the constructor, which getSwiftFieldInstance returns. Qualifier,
     * suffix, definition and usage edits are made on it.
     */
    SwiftFieldInstance currentFieldInstance;
    /**
     * Set only by okBtn_actionPerformed after validation and save have both succeeded; closing the
     * dialog any other way leaves it false.
     */
    boolean ok = false;
    /**
     * Stays false while init sets the combo's model and selection, so onFieldTagChanged skips
     * populateTables for the events those calls fire. init fills the tables itself and sets the
     * flag last.
     */
    boolean initialized = false;
    JCheckBox jGenericCheckBox = new JCheckBox();
    JButton additionalInfoButton = new JButton("Definition & Usage");
    QualifierPanel jQualifierPanel;
    TitledBorder titledBorder1;
    /**
     * Builds, fills and shows the dialog in a fixed order: help topic, layout (jbInit), actions
     * and table models (initUI), then data (init) and finally setVisible. The actions must exist
     * before init, because init ends in populateTable, which enables and disables them. Any
     * exception is only logged at debug level and skips the remaining steps, so the dialog may
     * then never be shown.
     */
    public SwiftFieldDialog(Frame frame, String title, boolean modal, SwiftMessageCatalog swiftMessageCatalog, SwiftFieldInstance fieldInstance)
    {
        super(frame, title, modal);
        this.swiftMessageCatalog = swiftMessageCatalog;
        // Created only after swiftMessageCatalog is assigned. QualifierPanel's constructor reads
        // it to pick the qualifier config directory, and a field initializer would run while it is
        // still null.
        jQualifierPanel = new QualifierPanel();
        // An incoming instance means an existing field is being updated, which selects a different
        // help topic from the add case.
        boolean hasInstance = fieldInstance != null;
        try {
            boolean update = hasInstance;
            if (update)
            {
                HelpManager.getHelpManager().setMainHelpId(getRootPane(), "Updating a SWIFT Field");
                HelpManager.setHelpIdString(this,    "Updating a SWIFT Field");
            }
            else
            {
                HelpManager.getHelpManager().setMainHelpId(getRootPane(), "Adding a SWIFT Field");
                HelpManager.setHelpIdString(this,    "Adding a SWIFT Field");
                
            }
            jbInit();
            initUI();
            // Without an instance, editing starts from a fresh SwiftFieldInstance with no
            // definition. Otherwise the dialog works on what newCopy returns, and that object, not
            // the argument, is what getSwiftFieldInstance later hands back.
            if (fieldInstance == null)
            {
                fieldInstance = new SwiftFieldInstance(null);
            }
            else
            {
                fieldInstance = fieldInstance.newCopy();
            }
            init(fieldInstance);
            // With single selection, getSelectedRows in onRemoveSelectedOption yields at most one
            // row, so options are removed one at a time.
            optionTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setSize(700,550);
            // Centers the dialog on its owner; when there is no visible owner, Swing centers it on
            // the screen.
            setLocationRelativeTo(getParent());
            setVisible(true);
        } catch (Exception ex)
        {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }
    
    public SwiftFieldDialog(SwiftMessageCatalog swiftMessageCatalog, SwiftFieldInstance fieldInstance)
    {
        this(null, "Create/Modify Field", true, swiftMessageCatalog, fieldInstance);
    }
    
    /**
     * Lays out fldPanel with TableLayout: the first array gives column sizes and the second gives
     * row sizes. Each constraint string names a column index then a row index, with a second pair
     * for spans. The option table sits in FILL row 7 and the qualifier panel in FILL row 11, so
     * both take the extra height, while labels, edit fields and buttons keep their preferred
     * sizes. Only components and listeners are set up here; actions and models come later in
     * initUI.
     */
    void jbInit() throws Exception
    {
        titledBorder1 = new TitledBorder("Generic Field Info");
        // Reading the constraints: "1,3" is column 1, row 3, the preferred-size row below the
        // labels. "1,7,7,7" spans columns 1 to 7 of row 7, so the option table stretches across
        // the full width inside the 12-pixel margins.
        double[][] tableLayoutInfo = new double[][]
        {
            {12,
             TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
             TableLayout.PREFERRED, 10, TableLayout.FILL, 12
            },
                    
            {12,
             TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10,
             TableLayout.PREFERRED, 2, TableLayout.FILL, 10,
             TableLayout.PREFERRED, 10, TableLayout.FILL,
             10, TableLayout.PREFERRED, 12
            }
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        fldPanel.setLayout(tableLayout);
        this.getContentPane().setLayout(borderLayout2);

        // Tab order runs from the tag combo into the option table, and from Cancel back to the
        // combo, closing the focus cycle.
        jFieldNameComboBox.setNextFocusableComponent(optionTable);
        jFieldNameComboBox.setToolTipText("");
        // Editable so new tags can be typed; onFieldTagChanged adds any typed tag that is missing
        // from the list.
        jFieldNameComboBox.setEditable(true);

        fldPanel.setToolTipText("");
        fldLbl.setDisplayedMnemonic('0');
        fldLbl.setText("Tag");
        okBtn.setText("OK");
        okBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                okBtn_actionPerformed(e);
            }
        });
        cancelBtn.setNextFocusableComponent(jFieldNameComboBox);
        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelBtn_actionPerformed(e);
            }
        });
        remBtn.setText("Remove");
        remBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                remBtn_actionPerformed(e);
            }
        });
        customizeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                customize_actionPerformed(e);
            }
        });
        jGenericCheckBox.setText("Generic Field");
        this.getContentPane().add(fldPanel, BorderLayout.CENTER);
        
        fldPanel.add(fldLbl, "1,1");
        fldPanel.add(new JLabel("Description"), "3,1");

        fldPanel.add(jFieldNameComboBox, "1,3, l, c");
        fldPanel.add(jFieldDescriptionTextComponent, "3,3, l, c");
        JPanel topButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        topButtonPanel.add(remBtn);
        topButtonPanel.add(customizeButton);
        fldPanel.add(topButtonPanel, "5,3,r,f");

        fldPanel.add(optionsToolbar, "1,5, 7, 5");
        fldPanel.add(optionScrollPane, "1,7,7,7");
        
        fldPanel.add(jGenericCheckBox, "1,9");
        fldPanel.add(additionalInfoButton, "5,9,r,c");
        
        fldPanel.add(jQualifierPanel, "1,11,7,11");
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new EqualsLayout());
        buttonPanel.add(okBtn);
        buttonPanel.add(cancelBtn);
        fldPanel.add(buttonPanel, "3,13");
        optionScrollPane.getViewport().add(optionTable, null);

        SwingUtils.enableEscapeClose(this, cancelBtn);
                
        // Adjusting events are dropped so a drag-selection updates the toolbar once, when the
        // selection settles.
        ListSelectionListener optionSelListener = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent le)
            {
                if (le.getValueIsAdjusting())
                {
                    return;
                }
                onOptionSelectionChanged();
            }
        };
        optionTable.getSelectionModel().addListSelectionListener(optionSelListener);
    }
    
    /**
     * Always passes true, so Add becomes enabled on any selection change even with an empty tag.
     * onAddOption checks the tag again before adding anything.
     */
    private void onOptionSelectionChanged()
    {
        enableOptionToolBar(true);
    }
    
    /**
     * Order matters here. addActions creates the actions that the toolbar then registers, and the
     * model is set before TableHelper.initTable is applied. Passing null qualifiers leaves the
     * Selected column read-only and unticked until a qualifier row is chosen.
     */
    void initUI()
    {
        addActions();
        optionsToolbar.addToolBarAction(addAction);
        optionsToolbar.addToolBarAction(removeAction);
        optionsToolbar.addToolBarAction(mapAction);
        optionsToolbar.initToolbar();
        optionsToolbar.initTableToolBarBorder();

        optionTable.setModel(optionsTblModel);
        TableHelper.initTable(optionTable, true);
        
        onQualifierSelectionChanged(null, null);
        additionalInfoButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                showAdditionalInfo();
            }
        });
    }
    
    /**
     * Edits the definition and usage text in a child dialog seeded from currentFieldInstance. The
     * values are written back only when that dialog reports OK, so cancelling it leaves the
     * instance unchanged.
     */
    private void showAdditionalInfo()
    {
        AdditionalFieldInfoDialog dlg = new AdditionalFieldInfoDialog(this);
        dlg.setDefinition(currentFieldInstance.getDefinition());
        dlg.setUsageRules(currentFieldInstance.getUsageRules());
        dlg.setVisible(true);
        if (dlg.isOK())
        {
            currentFieldInstance.setDefinition(dlg.getDefinition());
            currentFieldInstance.setUsageRules(dlg.getUsageRules());
        }
    }
    
    /**
     * selectedQualifier is the lowest selected qualifier row and selectedQualifiers holds every
     * selected row. A null selectedQualifier makes the option table's Selected column read-only.
     */
    void onQualifierSelectionChanged(SwiftFieldQualifierDef selectedQualifier, SwiftFieldQualifierDef[] selectedQualifiers)
    {
        optionsTblModel.setSelectedQualifier(selectedQualifier, selectedQualifiers);
    }

    /**
     * Loads the manager first so the instance's definition can be replaced by what manager.intern
     * returns; the option table then edits that object, and saveSwiftFieldManager writes it out.
     * The tag combo is filled and selected before the tables, and initialized is set last so the
     * combo events fired during this method do not rebuild the tables.
     */
    void init(SwiftFieldInstance swiftFieldInstance)
    {
        readManager();
        SwiftFieldDef fieldDef = swiftFieldInstance.getSwiftFieldDef();
        if (fieldDef != null)
        {
            fieldDef = manager.intern(fieldDef);
            swiftFieldInstance.setSwiftFieldDef(fieldDef);
        }
        else
        {
            log.debug("fieldDef = null");
        }
        this.currentFieldInstance = swiftFieldInstance;
        this.currentFieldDef = fieldDef;
                
        populateFieldNameCombo();
        // A missing definition selects the empty string, which leaves the option table empty and
        // the option toolbar disabled.
        selectFieldTag(currentFieldDef == null ? "" : currentFieldDef.getTag());
        populateTable(fieldDef);
        jQualifierPanel.populateQualifierTable(swiftFieldInstance);
        initialized = true;
    }
    
    /**
     * The combo lists every tag key known to the manager, in the key set's iteration order.
     */
    void populateFieldNameCombo()
    {
        Vector flds = getAllDefinedFields();
        DefaultComboBoxModel mod = new DefaultComboBoxModel(flds);
        jFieldNameComboBox.setModel(mod);
    }

    /**
     * A null tag is shown as the empty string, which the rest of the dialog treats as no field
     * selected.
     */
    void selectFieldTag(String tag)
    {
        if (tag != null)
        {
            jFieldNameComboBox.setSelectedItem(tag);
        }
        else
        {
            jFieldNameComboBox.setSelectedItem("");
        }

    }

    /**
     * Copies the manager's key set into a Vector for DefaultComboBoxModel. Each key is cast to
     * String, so a key of another type would throw ClassCastException here.
     */
    private Vector getAllDefinedFields()
    {
        Vector flds = new Vector();
        java.util.Set fldsSet = manager.getFieldDefKeySet();

        java.util.Iterator it = fldsSet.iterator();
        while (it.hasNext())
        {
            String keyfld = (String)it.next();
            flds.add(keyfld);
        }

        return flds;
    }

    /*
     * Add Actions to add/remove Options etc.
     */
    void addActions()
    {
        // Closing the window disposes the dialog without touching ok, so it has the same effect as
        // Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                dispose();
            }
        });

        addAction = new ExtendedAction("Add New Option", "/images/addfaded.gif", "/images/adddisabled.gif",
                "/images/add.gif")
        {
            public void actionPerformed(ActionEvent e)
            {
                onAddOption();
            }
        };

        removeAction = new ExtendedAction("Remove Selected Option(s)", "/images/removefaded.gif",
                "/images/removedisabled.gif", "/images/remove.gif")
        {
            public void actionPerformed(ActionEvent e)
            {
                onRemoveSelectedOption();
            }
        };
        mapAction = new ExtendedAction("Map format with Specification", "/images/map.gif")
        {
            public void actionPerformed(ActionEvent e)
            {
                onMapSelectedOption();
            }
        };

        // Gives the toolbar the panel's background so it matches the surrounding form.
        optionsToolbar.setBackground(fldPanel.getBackground());

        // An editable combo fires its action event both when a list entry is chosen and when typed
        // text is committed, so either path reaches onFieldTagChanged.
        jFieldNameComboBox.addActionListener(new ActionListener()
        {

            public void actionPerformed(ActionEvent ev)
            {
                onFieldTagChanged();
            }
        });
        // The description is written to the definition only when the text field loses focus. With
        // no current definition the typed text is discarded, and the next populateTable overwrites
        // the field from the newly selected definition.
        jFieldDescriptionTextComponent.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e){}
            public void focusLost(FocusEvent e)
            {
                String fldDescriptionEntered = jFieldDescriptionTextComponent.getText();
                if (currentFieldDef != null)
                {
                    currentFieldDef.setDescription(fldDescriptionEntered);
                }
            }
        });
        // Toggling the box changes the definition's flag and then rebuilds both tables.
        // populateQualifierTable chooses between the qualifier table and the Mandatory/Repeating
        // panel from the instance's isGeneric.
        jGenericCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                if (currentFieldDef != null)
                {
                    currentFieldDef.setGeneric(jGenericCheckBox.isSelected());
                    populateTables();
                }
            }
            
        });
    }
    
    /**
     * Reads the combo's current text, which may be typed rather than chosen. A new tag such as
     * "99" is appended to the model and selected so it appears in the list, and once init is done
     * the tables are rebuilt for it. A null text only clears the option view through
     * populateTable(null).
     */
    void onFieldTagChanged()
    {
        String fldEntered = JComboBoxExt.getSelectedText(jFieldNameComboBox);
        if (fldEntered != null)
        {
            DefaultComboBoxModel mod = (DefaultComboBoxModel)jFieldNameComboBox.getModel();
            if (mod.getIndexOf(fldEntered) == -1)
            {
                mod.addElement(fldEntered);
                mod.setSelectedItem(fldEntered);
            }
            if (initialized)
            {
                populateTables();
            }
        }
        else if (initialized)
        {
            populateTable(null);
        }
    }
    
    /**
     * Both tables are rebuilt together because the qualifier panel reads the definition that
     * populateTable() has just attached to currentFieldInstance.
     */
    void populateTables()
    {
        populateTable();
        jQualifierPanel.populateQualifierTable(currentFieldInstance);
    }
    
    /**
     * Commits any open cell edit first, so it lands on the options of the definition being left
     * rather than on a row of the next one. A non-empty tag is looked up in the manager; an
     * unknown tag gets a new empty SwiftFieldDef registered under it, which the manager keeps and
     * writes out on OK. An empty tag detaches the definition from the instance.
     */
    void populateTable()
    {
        finishEditing();
        String selFld = JComboBoxExt.getSelectedText(jFieldNameComboBox);
        if (selFld != null && !selFld.equals(""))
        {
            currentFieldDef = manager.getFieldDef(selFld);
            if (currentFieldDef == null)
            {
                currentFieldDef = new SwiftFieldDef(selFld);
                manager.addFieldDef(currentFieldDef);                
            }
            currentFieldInstance.setSwiftFieldDef(currentFieldDef);
        }
        else
        {
            currentFieldDef = null;
            currentFieldInstance.setSwiftFieldDef(currentFieldDef);
        }
        populateTable(currentFieldDef);
    }

    /**
     * Refreshes the description field, generic checkbox and option table from the given
     * definition, using blank values when it is null. It then recomputes which toolbar actions are
     * enabled.
     */
    void populateTable(SwiftFieldDef swiftFieldDef)
    {
        finishEditing();
        jFieldDescriptionTextComponent.setText(swiftFieldDef == null ? "" : swiftFieldDef.getDescription());
        jGenericCheckBox.setSelected(swiftFieldDef == null ? false : swiftFieldDef.isGeneric());
        updateOptionTable(swiftFieldDef);
        enableToolBars();
    }

    /**
     * setFieldDef fires a structure change, and with JTable's default automatic column creation
     * the table rebuilds its columns and loses their widths. The widths are therefore applied
     * again after every call.
     */
    void updateOptionTable(SwiftFieldDef swiftFieldDef)
    {
        optionsTblModel.setFieldDef(swiftFieldDef);

        // Widths follow the model's column order: empty marker, Selected, Option, Format,
        // Specification, then Description, which is guarded by the column-count check.
        optionTable.getColumnModel().getColumn(0).setPreferredWidth(BaseTable.EMPTY_COLUMN_WIDTH);
        optionTable.getColumnModel().getColumn(1).setPreferredWidth(60);
        optionTable.getColumnModel().getColumn(2).setPreferredWidth(60);
        optionTable.getColumnModel().getColumn(3).setPreferredWidth(120);
        optionTable.getColumnModel().getColumn(4).setPreferredWidth(260);
        if (optionTable.getColumnModel().getColumnCount() > 5)
        {
            optionTable.getColumnModel().getColumn(5).setPreferredWidth(170);
        }

        int rowCount = optionsTblModel.getRowCount();
        // Selecting the first row, when there is one, gives Remove and Map a target straight away.
        if (optionTable.getRowCount() > 0)
        {
            optionTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
    
    /**
     * Stops the editor in both the option table and the qualifier table so text still being typed
     * is pushed into the models. OK, tag changes, row additions and removals call this first so
     * they act on committed values.
     */
    void finishEditing()
    {
        if (optionTable.isEditing())
        {
            optionTable.getCellEditor().stopCellEditing();
        }
        jQualifierPanel.finishEditing();
    }

    /**
     * Resolves the name relative to this class through Class.getResource, where a leading slash
     * means a classpath-absolute path. A missing resource yields null rather than an exception.
     */
    static ImageIcon getImage(String name)
    {
        URL curUrl = SwiftFieldDialog.class.getResource(name);
        if (curUrl != null)
        {
            ImageIcon icon = new ImageIcon(curUrl);
            return icon;
        }
        return null;
    }

    /**
     * Both toolbars follow whether the combo holds a non-empty tag; a null or empty tag disables
     * Add in each.
     */
    void enableToolBars()
    {
        String fldName = JComboBoxExt.getSelectedText(jFieldNameComboBox);
        boolean enable = (fldName != null && !fldName.equals(""));
        enableOptionToolBar(enable);
        jQualifierPanel.enableQualifierToolBar(enable);
    }

    /**
     * Add is enabled by toEnable; remove and map also need a selected row.
     */
    void enableOptionToolBar(boolean toEnable)
    {
        int row = optionTable.getSelectedRow();
        boolean enable = row != -1;

        addAction.setEnabled(toEnable);
        removeAction.setEnabled(enable && toEnable);
        mapAction.setEnabled(enable && toEnable);
    }

    /**
     * Does nothing without a tag. Otherwise it appends an option with a generated name and opens
     * its Option cell for editing, so the name can be changed right away.
     */
    void onAddOption()
    {
        finishEditing();
        String fldName = JComboBoxExt.getSelectedText(jFieldNameComboBox);
        if (fldName != null && !fldName.equals(""))
        {
            int row = optionsTblModel.addNewRow();
            optionTable.startEditing(row, OptionsTableModel.OPTION_COLUMN);
        }
    }

    /**
     * Removes the selected rows through the model, then selects the first remaining row so the
     * toolbar keeps a target. With no rows left, nothing is selected.
     */
    void onRemoveSelectedOption()
    {
        finishEditing();
        int[] rows = optionTable.getSelectedRows();
        optionsTblModel.deleteRows(rows);
        if (optionTable.getRowCount() > 0)
        {
            optionTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    /**
     * Opens the format-mapping panel for the selected option; without a selection nothing happens.
     */
    void onMapSelectedOption()
    {
        finishEditing();
        int row = optionTable.getSelectedRow();
        if (row != -1)
        {
            SwiftFieldOptionDef option = optionsTblModel.getOptionDef(row);
            MapFieldFormatPanel mapFieldFormatPanel = new MapFieldFormatPanel(option);
            mapFieldFormatPanel.showDialog(this, "Field Formats");
        }
    }

    /*
     * class OptionsTableModel Option Table Model
     */
    class OptionsTableModel extends AbstractTableModel
    {
        /**
         * Six columns. The constants below are indices into this array and must stay in step with
         * it.
         */
        String columnNames[] =
        { BaseTable.NO_COLUMN_NAME, "Selected", "Option", "Format", "Specification", "Description" };

        static final int EMPTY_COLUMN = 0;

        static final int SELECTED_COLUMN = 1;

        static final int OPTION_COLUMN = 2;

        static final int FORMAT_COLUMN = 3;

        static final int SPECIFICATION_COLUMN = 4;

        static final int FIELD_DESCRIPTION_COLUMN = 5;

        /**
         * Fallback option name, used when a name cannot be derived from the existing ones.
         */
        final String defaultOpt = "Option";

        private SwiftFieldDef fldDef;

        /**
         * currentQualifier is the lowest selected qualifier row and decides what the Selected
         * column shows. currentQualifiers holds every selected row and receives the changes made
         * in that column. Both are null before any qualifier selection.
         */
        SwiftFieldQualifierDef currentQualifier;

        private SwiftFieldQualifierDef[] currentQualifiers;

        /**
         * Fires a structure change rather than a data change, so the table rebuilds its columns;
         * this is why updateOptionTable reapplies the widths.
         */
        void setFieldDef(SwiftFieldDef fldDef)
        {
            this.fldDef = fldDef;
            this.fireTableStructureChanged();
        }
        
        /**
         * Only the data changes here, so the Selected checkboxes are redrawn for the new qualifier
         * without the columns being rebuilt.
         */
        void setSelectedQualifier(SwiftFieldQualifierDef qualifier, SwiftFieldQualifierDef[] qualifiers)
        {
            this.currentQualifier = qualifier;
            this.currentQualifiers = qualifiers;
            this.fireTableDataChanged();
        }

        SwiftFieldDef getSwiftFieldDef()
        {
            return fldDef;
        }

        /**
         * Assumes a definition is set. The only caller reaches this through a selected row, which
         * cannot exist without one.
         */
        SwiftFieldOptionDef getOptionDef(int index)
        {
            return fldDef.getOption(index);
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public String getColumnName(int columnIndex)
        {
            return columnNames[columnIndex];
        }
        /**
         * Returning Boolean for Selected lets JTable render and edit that column as a checkbox;
         * all other columns are text.
         */
        public Class getColumnClass(int columnIndex)
        {
            if (columnIndex == SELECTED_COLUMN)
            {
                return Boolean.class;
            }
            return String.class;
        }
        
        /**
         * With no definition the table has no rows, so getValueAt and setValueAt are not asked
         * about a null definition.
         */
        public int getRowCount()
        {
            if (fldDef != null)
                return fldDef.getOptionCount();
            return 0;
        }

        /**
         * The marker column is never editable, and Selected is editable only while a qualifier row
         * is selected, since otherwise there is nothing to tick options into.
         */
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            if (columnIndex == EMPTY_COLUMN)
            {
                return false;
            }
            if (columnIndex == SELECTED_COLUMN && currentQualifier == null)
            {
                return false;
            }
            return true;
        }

        /**
         * Writes one cell back into the option definition. Any exception, such as a value of the
         * wrong type, is logged at debug level and the edit is dropped.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
            try
            {
                SwiftFieldOptionDef optionDef = fldDef.getOption(rowIndex);
                switch (columnIndex)
                {
                    // Ticking or unticking applies to every selected qualifier when an array of
                    // them is present, otherwise to the current one alone. For example, with
                    // qualifier rows 0 and 2 selected, ticking option "A" adds "A" to both. The
                    // whole dialog is repainted because the qualifier table's Options column shows
                    // these names but its model fires no event for this change.
                    case SELECTED_COLUMN:
                        if (currentQualifier != null)
                        {
                            boolean add = ((Boolean)aValue).booleanValue();
                            if (currentQualifiers != null)
                            {
                                for (int i = 0; i < currentQualifiers.length; i++)
                                {
                                    SwiftFieldQualifierDef qualifier = currentQualifiers[i];
                                    if (add)
                                    {
                                        qualifier.addOption(optionDef.getOption());
                                    }
                                    else
                                    {
                                        qualifier.removeOption(optionDef.getOption());
                                    }
                                }
                            }
                            else
                            {
                                if (add)
                                {
                                    currentQualifier.addOption(optionDef.getOption());
                                }
                                else
                                {
                                    currentQualifier.removeOption(optionDef.getOption());
                                }
                            }
                            SwiftFieldDialog.this.repaint();
                        }
                        break;
                    case OPTION_COLUMN:
                        // The new name is trimmed and applied only if it differs from the old one.
                        // If the current qualifier had the old name selected, the new name is
                        // added to it as well: renaming "A" to "B" while that qualifier has "A"
                        // adds "B". Other selected qualifiers are not updated here.
                        String oldOption = optionDef.getOption();
                        String newOption = ((String)aValue).trim();
                        if (!oldOption.equals(newOption)) 
                        {
                            optionDef.setOption(newOption);
                            if (currentQualifier != null && currentQualifier.isOptionSelected(oldOption))
                            {
                                currentQualifier.addOption(newOption);
                            }
                        }
                        break;
                    case FORMAT_COLUMN:
                            // The format is stored exactly as typed; it is only checked when OK
                            // runs validateOption.
                            optionDef.setFormat((String)aValue);
                        break;
                    case SPECIFICATION_COLUMN:
                        if (fldDef.isGeneric())
                        {
                            List fields = ParsingHelper.parseFieldNames(((String)aValue).trim());
                            int fieldsCount = fields.size();
                        }
                        // The specification is stored untrimmed; validateOption checks it when OK
                        // is pressed.
                        optionDef.setSpecification((String)aValue);
                        break;
                    case FIELD_DESCRIPTION_COLUMN:
                        optionDef.setDescription((String)aValue);
                        break;
                    default:
                        break;
                }
            } catch (Exception e)
            {
                log.debug("Stack Trace : " + e.getMessage(), e);
            }
        }

        /**
         * Selected reflects only the lowest selected qualifier, even when several are selected,
         * and shows false when none is. Unknown column indices fall through to an empty string.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            SwiftFieldOptionDef optionDef = fldDef.getOption(rowIndex);
            switch (columnIndex)
            {
                case EMPTY_COLUMN:
                    return "";
                case SELECTED_COLUMN:
                    if (currentQualifier != null)
                    {
                        return currentQualifier.isOptionSelected(optionDef.getOption()) ? Boolean.TRUE : Boolean.FALSE;
                    }
                    return Boolean.FALSE;
                case OPTION_COLUMN:
                    return optionDef.getOption();
                case FORMAT_COLUMN:
                    return optionDef.getFormat();
                case SPECIFICATION_COLUMN:
                    return optionDef.getSpecification();
                case FIELD_DESCRIPTION_COLUMN:
                    return optionDef.getDescription();
            }
            return "";
        }

        /*
         * The method to Add New Row - adds a row with "Empty" list
         */
        int addNewRow()
        {
            // The new option gets a generated name with empty format and specification. Because it
            // is appended, its index is the last row, and the caller opens that row for editing.
            fldDef.addOption(new SwiftFieldOptionDef(generateOptionName(), "", ""));

            this.fireTableDataChanged();
            return fldDef.getOptionCount()-1;
        }

        /*
         * The method to delete the selected rows return true, if successful
         * return false, otherwise
         */
        boolean deleteRows(int[] rows)
        {
            // Deletes from the last index down so each removal leaves the smaller indices still to
            // be processed unchanged. For rows {1, 3}, removing 3 first means index 1 still names
            // the original row. This relies on the ascending order in which JTable.getSelectedRows
            // returns indices.
            for (int i = rows.length - 1; i >= 0; i--)
            {
                fldDef.removeOption(rows[i]);
            }
            this.fireTableDataChanged();
            if (rows.length > 0)
                return true;
            else
                return false;
        }
        /*
         * Generate the option name - either from the previous option
         * if exists, or otherwise return a default name
         */
        String generateOptionName()
        {
            // Sorts the existing names and returns the character after the first letter of the
            // last one: for names "A" and "C" the last is "C" and the result is "D". With no
            // options the result is "A". An empty last name makes charAt throw, and the catch
            // turns that into the default name.
            try
            {
                List lst  = fldDef.getOptionNames();
                Collections.sort(lst);
                if (lst.size()> 0)
                {
                    String lastname = (String)lst.get(lst.size()-1);
                    char c = lastname.charAt(0);
                    char newChar = (char)(c+1);
                    return new String(new char[]{newChar});
                }
                if (lst.size() != 0)
                    return defaultOpt;
                else
                    return "A";
            }
            catch (Exception e)
            {
               return defaultOpt;
            }
        }

    }
    
    /**
     * Lower part of the form. For a generic field it shows a toolbar and a qualifier table;
     * otherwise NonGenericFieldPanel takes their place, and populateQualifierTable swaps between
     * the two. It reads and writes the same SwiftFieldInstance as the outer dialog and reports
     * qualifier selection to the option table.
     */
    class QualifierPanel extends JPanel
    {
        /**
         * Supplies the known qualifier names for the Qualifier cell editor, and the description
         * stored when one of them is chosen.
         */
        QualifierManager qualifierManager;
        NonGenericFieldPanel nonGenericFieldPanel;
        ActionToolBar qualifierToolbar;
        ExtendedAction removeQualifierAction;
        ExtendedAction addQualifierAction;
        JScrollPane qualifierScrollPane;
        BaseTable qualifierTable;
        JComboBox qualifierComboBox;
        QualifierTableModel qualifierTableModel;
        JComboBox presenceComboBox;
        private ExtendedAction upAction;
        private ExtendedAction downAction;

        /**
         * Builds the qualifier manager from the catalog's config directory, or from "swift"
         * without a catalog, and reads it before its names are loaded into the Qualifier editor.
         * Presence cells edit through a combo limited to "O", "M" and "OR", and Qualifier cells
         * through an editable combo of known names. The Options column uses a disabled renderer
         * because it changes only through the option table's Selected column.
         */
        QualifierPanel()
        {
            qualifierManager = new QualifierManager(swiftMessageCatalog == null ? "swift" : swiftMessageCatalog.getConfigDirName());
            nonGenericFieldPanel = new NonGenericFieldPanel();
            qualifierToolbar = new ActionToolBar();
            qualifierScrollPane = new JScrollPane();
            qualifierTable = new BaseTable();
            qualifierComboBox = new JComboBox();
            qualifierTableModel = new QualifierTableModel();
            presenceComboBox = new JComboBox();
            
            qualifierManager.read();
            setLayout(new BorderLayout());
            qualifierTable.setModel(qualifierTableModel);
            TableHelper.initTable(qualifierTable, true);
            qualifierTable.getColumnModel().getColumn(0).setPreferredWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            qualifierTable.getColumnModel().getColumn(0).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            qualifierTable.getColumnModel().getColumn(1).setPreferredWidth(50);
            qualifierTable.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(presenceComboBox));
            qualifierTable.getColumnModel().getColumn(2).setPreferredWidth(70);
            qualifierTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(qualifierComboBox));
            qualifierTable.getColumnModel().getColumn(3).setPreferredWidth(60);
            BaseTableCellRenderer disabledRenderer = new BaseTableCellRenderer();
            disabledRenderer.setEnabled(false);
            qualifierTable.getColumnModel().getColumn(3).setCellRenderer(disabledRenderer);
            qualifierTable.getColumnModel().getColumn(4).setPreferredWidth(55);
            qualifierTable.getColumnModel().getColumn(5).setPreferredWidth(220);
            // Multiple selection lets one tick in the option table's Selected column apply to
            // several qualifiers at once, and lets the up and down actions move blocks of rows.
            qualifierTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            qualifierToolbar.setToolTipText("");
            add(qualifierToolbar, BorderLayout.NORTH);
            add(qualifierScrollPane, BorderLayout.CENTER);
            qualifierScrollPane.getViewport().add(qualifierTable, null);
            // Editable so a name can be typed, but setValueAt keeps it only if the qualifier
            // manager knows that name.
            qualifierComboBox.setEditable(true);
            qualifierComboBox.setModel(new DefaultComboBoxModel(qualifierManager.getQualifiers()));
            String[] presenceOpt = new String[]
                {
                    "O",
                    "M",
                    "OR"
                };
            presenceComboBox.setModel(new DefaultComboBoxModel(presenceOpt));
            presenceComboBox.setSelectedIndex(0);
            addQualifierAction = new ExtendedAction("Add New Qualifier",
                    "/images/addfaded.gif",
                    "/images/adddisabled.gif",
                    "/images/add.gif")
            {
                public void actionPerformed(ActionEvent e)
                {
                    onAddQualifier();
                }
            };
            removeQualifierAction = new ExtendedAction("Remove Selected Qualifier(s)",
                    "/images/removefaded.gif",
                    "/images/removedisabled.gif",
                    "/images/remove.gif")
            {
                public void actionPerformed(ActionEvent e)
                {
                    onRemoveSelectedQualifier();
                }
            };
            upAction = new ExtendedAction("Move Selection Up",
                    "/images/upfaded.gif",
                    "/images/updisabled.gif",
                    "/images/up.gif")
            {
                public void actionPerformed(ActionEvent e)
                {
                    onUpSelectedItem();
                }
            };
            downAction = new ExtendedAction("Move Selection Down",
                    "/images/downfaded.gif",
                    "/images/downdisabled.gif",
                    "/images/down.gif")
            {
                public void actionPerformed(ActionEvent e)
                {
                    onDownSelectedItem();
                }
            };
            qualifierToolbar.addToolBarAction(addQualifierAction);
            qualifierToolbar.addToolBarAction(removeQualifierAction);
            qualifierToolbar.addToolBarAction(upAction);
            qualifierToolbar.addToolBarAction(downAction);
            qualifierToolbar.setFloatable(false);
            qualifierToolbar.setBackground(this.getBackground());
            qualifierToolbar.initToolbar();
            qualifierToolbar.initTableToolBarBorder();
            
            // getSelectedRow gives the lowest selected index, which becomes the qualifier the
            // Selected column displays. Every selected row is passed as well, so edits in that
            // column reach all of them. Adjusting events are skipped so a drag produces a single
            // update.
            ListSelectionListener qualifierSelListener = new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent le)
                {
                    if (le.getValueIsAdjusting())
                    {
                        return;
                    }
                    int row = qualifierTable.getSelectedRow();
                    SwiftFieldQualifierDef selectedQualifier = (row == -1) ? null : qualifierTableModel.getQualifierDef(row);
                    
                    int[] rows = qualifierTable.getSelectedRows();
                    SwiftFieldQualifierDef[] selectedQualifiers = new SwiftFieldQualifierDef[rows.length];
                    for (int i = 0; i < rows.length; i++)
                    {
                        int rowIndex = rows[i];
                        selectedQualifiers[i] = qualifierTableModel.getQualifierDef(rowIndex);
                    }
                    onQualifierSelectionChanged(selectedQualifier, selectedQualifiers);
                    enableQualifierToolBar(true);
                }
            };
            qualifierTable.getSelectionModel().addListSelectionListener(qualifierSelListener);
        }

        /**
         * Commits any open edit, moves the selected rows one place up and reselects them at their
         * new indices, so the selection follows the moved rows.
         */
        private void onUpSelectedItem()
        {
            if (qualifierTable.isEditing())
            {
                qualifierTable.getCellEditor().stopCellEditing();
            }
            int[] rows = qualifierTable.getSelectedRows();
            rows = qualifierTableModel.moveUp(rows);
            qualifierTable.selectRows(rows);
        }
        
        /**
         * Counterpart of onUpSelectedItem that moves the selected rows one place down.
         */
        private void onDownSelectedItem()
        {
            if (qualifierTable.isEditing())
            {
                qualifierTable.getCellEditor().stopCellEditing();
            }
            int[] rows = qualifierTable.getSelectedRows();
            rows = qualifierTableModel.moveDown(rows);
            qualifierTable.selectRows(rows);
        }


        void finishEditing()
        {
            if (qualifierTable.isEditing())
            {
                qualifierTable.getCellEditor().stopCellEditing();
            }
        }
        
        void showQualifierTable(boolean visible)
        {
            qualifierToolbar.setVisible(false);
            qualifierTable.setVisible(false);
        }
        
        /**
         * Add follows toEnable, and Remove also needs a selection. Up and Down depend only on the
         * lowest selected row: with three rows and row 2 selected, Up is enabled and Down is not.
         */
        void enableQualifierToolBar(boolean toEnable)
        {
            int row = qualifierTable.getSelectedRow();
            boolean enable = (row != -1);
            addQualifierAction.setEnabled(toEnable);
            removeQualifierAction.setEnabled(toEnable & enable);
            upAction.setEnabled(row > 0);
            downAction.setEnabled(row < qualifierTable.getRowCount() - 1);
        } 
        
        /**
         * The model gets the instance first, so selecting the first row fires the selection
         * listener, which passes that qualifier to the option table. The panel then swaps its
         * content: for a generic field the toolbar and table are put back, otherwise the
         * non-generic panel takes the centre and is bound to the instance. validate is needed
         * after adding and removing components so the new children are laid out.
         */
        void populateQualifierTable(SwiftFieldInstance swiftFieldInstance)
        {
            qualifierTableModel.setFieldInstance(swiftFieldInstance);
            if (qualifierTableModel.getRowCount() > 0)
            {
                qualifierTable.getSelectionModel().setSelectionInterval(0, 0);
            }
            if (swiftFieldInstance.isGeneric())
            {
                remove(nonGenericFieldPanel);
                add(qualifierToolbar, BorderLayout.NORTH);
                add(qualifierScrollPane, BorderLayout.CENTER);
                repaint();
                validate();
            }
            else
            {
                remove(qualifierToolbar);
                remove(qualifierScrollPane);
                add(nonGenericFieldPanel, BorderLayout.CENTER);
                nonGenericFieldPanel.setFieldInstance(swiftFieldInstance);
                repaint();
                validate();
            }
        }
        /**
         * Appends a qualifier row, scrolls to it, selects it and opens its Qualifier cell for
         * editing. Focus moves to the editor, and when the editor is a combo its inner text
         * component is used, so selectAll lets the first keystroke replace the current text.
         */
        void onAddQualifier()
        {
            if (qualifierTable.isEditing())
            {
                qualifierTable.getCellEditor().stopCellEditing();
            }
            int row = qualifierTableModel.addNewRow();
            TableHelper.makeVisible(qualifierTable, row);
            qualifierTable.getSelectionModel().setSelectionInterval(row, row);
            // Moves the column anchor to the Qualifier column so the table's lead cell matches the
            // cell being edited.
            ListSelectionModel csm = qualifierTable.getColumnModel().getSelectionModel();
            csm.setAnchorSelectionIndex(QualifierTableModel.QUALIFIER_COLUMN);
            qualifierTable.requestFocus();
            qualifierTable.editCellAt(row, QualifierTableModel.QUALIFIER_COLUMN);
            Component cmp = qualifierTable.getEditorComponent();
            if (cmp != null)
            {
                cmp.requestFocus();
                if (cmp instanceof JComboBox)
                {
                    ComboBoxEditor comboEditor = ((JComboBox)cmp).getEditor();
                    if (comboEditor != null) {
                        cmp = comboEditor.getEditorComponent();
                    }
                }
                if (cmp instanceof JTextComponent)
                {
                    ((JTextComponent)cmp).selectAll();
                }
            }
        }

        /**
         * Commits edits, removes the selected rows through the model and reselects the first
         * remaining row. Through the selection listener, that also updates the option table's
         * Selected column.
         */
        void onRemoveSelectedQualifier()
        {
            finishEditing();
            int[] rows = qualifierTable.getSelectedRows();
            qualifierTableModel.deleteRows(rows);
            if (qualifierTable.getRowCount() > 0)
            {
                qualifierTable.getSelectionModel().setSelectionInterval(0, 0);
            }
        }

        /**
         * Table view over the qualifiers of one SwiftFieldInstance. Rows are the instance's
         * qualifiers in order, and every read and write goes straight to the instance.
         */
        class QualifierTableModel extends AbstractTableModel
        {
            String columnNames[] =
            { BaseTable.NO_COLUMN_NAME, "Presence", QUALIFIER, "Options", "Repeating", "Description" };

            static final int EMPTY_COLUMN = 0;

            static final int PRESENCE_COLUMN = 1;

            static final int QUALIFIER_COLUMN = 2;

            static final int OPTIONS_COLUMN = 3;

            static final int RN_COLUMN = 4;

            static final int DESCRIPTION_COLUMN = 5;
            
            /**
             * Null until populateQualifierTable supplies it. getRowCount returns 0 until then, so
             * no row is offered for the other accessors to read.
             */
            private SwiftFieldInstance fldInstance;
            
            void setFieldInstance(SwiftFieldInstance fldInstance)
            {
                this.fldInstance = fldInstance;
                this.fireTableDataChanged();
            }
            
            SwiftFieldInstance getSwiftFieldInstance()
            {
                return fldInstance;
            }
            
            SwiftFieldQualifierDef getQualifierDef(int index)
            {
                return fldInstance.getQualifier(index);
            }

            public int getColumnCount()
            {
                return columnNames.length;
            }

            public String getColumnName(int columnIndex)
            {
                return columnNames[columnIndex];
            }
            
            /**
             * Repeating is a Boolean column so it shows as a checkbox; the rest are text.
             */
            public Class getColumnClass(int columnIndex)
            {
                if (columnIndex == RN_COLUMN)
                {
                    return Boolean.class;
                }
                return String.class;
            }

            public int getRowCount()
            {
                if (fldInstance != null)
                    return fldInstance.getQualifierCount();
                return 0;
            }

            /**
             * The order marker and the Options column are read-only, the latter being set from the
             * option table. The Qualifier name is editable only for generic fields.
             */
            public boolean isCellEditable(int rowIndex, int columnIndex)
            {
                if (columnIndex == EMPTY_COLUMN)
                {
                    return false;
                }
                if (columnIndex == OPTIONS_COLUMN)
                {
                    return false;
                }
                if (!fldInstance.isGeneric() && columnIndex == QUALIFIER_COLUMN)
                {
                    return false;
                }
                return true;
            }

            public void setValueAt(Object aValue, int rowIndex, int columnIndex)
            {
                try
                {
                    SwiftFieldQualifierDef qualifierDef = fldInstance.getQualifier(rowIndex);
                    switch (columnIndex)
                    {
                        // The row is refreshed after a presence change because the marker column
                        // hides the order number for rows where isOrPresence is true.
                        case PRESENCE_COLUMN:
                            qualifierDef.setPresence((String)aValue);
                            fireTableRowsUpdated(rowIndex, rowIndex);
                            break;
                        // Accepts only names for which the qualifier manager returns information;
                        // unknown text leaves the row unchanged. When the name differs from the
                        // current one, the row stores info.getName() together with the manager's
                        // description. Choosing the same name again therefore keeps a description
                        // the user has edited.
                        case QUALIFIER_COLUMN:
                            String qualifier = (String)aValue;
                            QualifierInfo info = qualifierManager.getQualifier(qualifier);
                            if (info != null)
                            {
                                if (!info.getName().equals(qualifierDef.getQualifier()))
                                {
                                    qualifierDef.setQualifier(info.getName());
                                    qualifierDef.setDescription(info.getDescription());
                                    fireTableRowsUpdated(rowIndex, rowIndex);
                                }
                            }
                            break;
                        case RN_COLUMN:
                            qualifierDef.setRepeating(((Boolean)aValue).booleanValue());
                            break;
                        case DESCRIPTION_COLUMN:
                            qualifierDef.setDescription((String)aValue);
                            break;
                    }
                } catch (Exception e)
                {
                    log.debug("Stack Trace : " + e.getMessage(), e);
                }
            }

            /**
             * The marker column shows the number from getQualifierOrderIndex as text, and is blank
             * for rows where isOrPresence is true.
             */
            public Object getValueAt(int rowIndex, int columnIndex)
            {
                SwiftFieldQualifierDef qualifierDef = fldInstance.getQualifier(rowIndex);
                switch (columnIndex)
                {
                    case EMPTY_COLUMN:
                        int index = fldInstance.getQualifierOrderIndex(qualifierDef);
                        if (qualifierDef.isOrPresence())
                        {
                            return "";
                        }
                        else
                        {
                            return index + "";
                        }
                        
                    case PRESENCE_COLUMN:
                        return qualifierDef.getPresence();
                    case QUALIFIER_COLUMN:
                        return qualifierDef.getQualifier();
                    case OPTIONS_COLUMN:
                        return qualifierDef.getOptionsString();
                    case RN_COLUMN:
                        return qualifierDef.isRepeating() ? Boolean.TRUE : Boolean.FALSE;
                    case DESCRIPTION_COLUMN:
                        return qualifierDef.getDescription();
                }
                return "";
            }

            /*
             * The method to Add New Row - adds a row with "Empty" list
             */
            int addNewRow()
            {
                // Appends a qualifier with presence "O", the presence combo's first entry, plus
                // empty strings, an empty Vector and false. The returned index of the new last row
                // is the one onAddQualifier opens for editing.
                fldInstance.addQualifier("O", "", new Vector(), "", false);

                this.fireTableDataChanged();
                return fldInstance.getQualifierCount() - 1;
            }

            /*
             * The method to delete the selected rows return true, if successful
             * return false, otherwise
             */
            boolean deleteRows(int[] rows)
            {
                // Removes from the highest index down so earlier removals do not shift the rows
                // still to be removed. This relies on the ascending order of getSelectedRows.
                for (int i = rows.length - 1; i >= 0; i--)
                {
                    fldInstance.removeQualifier(rows[i]);
                }
                this.fireTableDataChanged();
                if (rows.length > 0)
                    return true;
                else
                    return false;
            }
            
            /**
             * Moves each selected row one place by swapping it with its neighbour. If any row is
             * already at the edge, nothing moves and an empty array is returned, which keeps the
             * block's spacing intact. Rows are swapped from the leading edge so a row that has
             * just moved is not swapped again: moving {1, 2} up swaps 1 with 0, then 2 with 1,
             * giving {0, 1}. Moving {1, 2} down in four rows swaps 2 with 3, then 1 with 2, giving
             * {2, 3}.
             */
            int[] moveRows(int[] rows, boolean up)
            {
                int maxRow = fldInstance.getQualifierCount();
                for (int i = 0; i < rows.length; i++)
                {
                    if (up && rows[i] == 0)
                    {
                        return new int[0];
                    }
                    if (!up && rows[i] == maxRow - 1)
                    {
                        return new int[0];
                    }
                }
                
                if (up)
                {
                    for (int i = 0; i < rows.length; i++)
                    {
                        int target = rows[i] - 1;
                        fldInstance.swapQualifier(rows[i], target);
                    }
                }
                else
                {
                    for (int i = rows.length - 1; i >= 0; i--)
                    {
                        int target = rows[i] + 1;
                        fldInstance.swapQualifier(rows[i], target);
                    }
                }
                // Each returned index is the old one shifted by one in the move direction, ready
                // for the caller to reselect.
                this.fireTableDataChanged();
                int[] newRows = new int[rows.length];
                for (int i = 0; i < rows.length; i++)
                {
                    newRows[i] = rows[i] + (up ? -1 : 1);                    
                }
                return newRows;
            }
            
            int[] moveUp(int[] rows)
            {
                return moveRows(rows, true);
            }
            
            int[] moveDown(int[] rows)
            {
                return moveRows(rows, false);
            }

        }
        
    }
    
    /**
     * Shown instead of the qualifier table for non-generic fields. Its two checkboxes read and
     * write the mandatory and repeating flags of the object that getNonGenericFieldOptions returns
     * on the bound instance.
     */
    static class NonGenericFieldPanel extends JPanel 
    {
        JCheckBox jMandatoryCheckBox = new JCheckBox();
        JCheckBox jRepeatingCheckBox = new JCheckBox();
        
        SwiftFieldInstance fieldInstance;

        NonGenericFieldPanel()
        {
            jMandatoryCheckBox.setText("Mandatory");
            jMandatoryCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    jMandatoryCheckBox_actionPerformed(e);
                }
                
            });
            this.setLayout(new EqualsLayout(1,1, 5));
            
            jRepeatingCheckBox.setText("Repeating");
            jRepeatingCheckBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    jRepeatingCheckBox_actionPerformed(e);
                }
                
            });
            this.setBorder(new CompoundBorder(new TitledBorder("Generic Field Options"), new EmptyBorder(10, 10, 10, 10)));
            this.setPreferredSize(new Dimension(200,100));
            this.add(jMandatoryCheckBox);
            this.add(jRepeatingCheckBox);
        }
        
        /**
         * Ignored until setFieldInstance has bound an instance.
         */
        void jMandatoryCheckBox_actionPerformed(ActionEvent e)
        {
            if (fieldInstance != null)
            {
                SwiftFieldQualifierDef qualifierDef = fieldInstance.getNonGenericFieldOptions();
                qualifierDef.setMandatory(jMandatoryCheckBox.isSelected());
            }
        }
        
        void jRepeatingCheckBox_actionPerformed(ActionEvent e)
        {
            SwiftFieldQualifierDef qualifierDef = fieldInstance.getNonGenericFieldOptions();
            qualifierDef.setRepeating(jRepeatingCheckBox.isSelected());
        }
        
        /**
         * Both boxes are disabled without an instance. Otherwise they are set from the instance's
         * stored flags, so the panel reflects that instance rather than the previously shown one.
         */
        void setFieldInstance(SwiftFieldInstance fieldInstance)
        {
            this.fieldInstance = fieldInstance;
            jMandatoryCheckBox.setEnabled(fieldInstance != null);
            jRepeatingCheckBox.setEnabled(fieldInstance != null);
            if (fieldInstance != null)
            {
                SwiftFieldQualifierDef qualifierDef = fieldInstance.getNonGenericFieldOptions();
                jMandatoryCheckBox.setSelected(qualifierDef.isMandatory());
                jRepeatingCheckBox.setSelected(qualifierDef.isRepeating());
            }
        }
        
    }
    /*
     * boolean ok() returns 'true' if the user clicked OK otherwise 'false'
     */
    public boolean ok()
    {
        return ok;
    }

    /*
     * SwiftFieldInstance getSwiftFieldInstance() returns the modified
     * SwiftFieldInstance
     */
    public SwiftFieldInstance getSwiftFieldInstance()
    {
        return currentFieldInstance;
    }
    
    public SwiftFieldDef getFieldDef()
    {
        return null;
    }

    /**
     * Any IOException reaches okBtn_actionPerformed, which reports it and keeps the dialog open
     * with ok still false.
     */
    void saveSwiftFieldManager() throws IOException
    {
        if (this.manager != null)
        {
            this.manager.save();
        }
    }

    /**
     * Chooses the catalog's config directory, or "swift" without a catalog, and replaces manager
     * on success. Each failure is logged, shown in an error dialog and answered with false, which
     * leaves the previous manager in place. Failures other than IO and missing classes are
     * reported as an incompatible file format.
     */
    boolean readManager()
    {
        try
        {
            String configDirName = swiftMessageCatalog == null ? "swift" : swiftMessageCatalog.getConfigDirName();
            manager = SwiftFieldManager.getSwiftFieldManager(configDirName);
            return true;
        } catch (java.io.IOException e)
        {
            log.warn("", e);
            DetailMessagePane.showMessageDialog(this, "Error reading Swift Fields.\n" + e.getMessage(), "Open Error",
                    JOptionPane.ERROR_MESSAGE, null);
            return false;
        } catch (java.lang.ClassNotFoundException e)
        {
            log.warn("", e);
            DetailMessagePane.showMessageDialog(this, "Error reading Swift Fields.\n" + e.getMessage(), "Open Error",
                    JOptionPane.ERROR_MESSAGE, null);
            return false;
        } catch (Exception e)
        {
            log.warn("", e);
            DetailMessagePane.showMessageDialog(this,
                    "Error reading Swift Fields.The file format is not compatible.\n" + e.getMessage(), "Open Error",
                    JOptionPane.ERROR_MESSAGE, null);
            return false;
        }
    }

    void sampleManagerData()
    {
        SwiftFieldOptionDef option = new SwiftFieldOptionDef("A", "4!n", "specification");
        SwiftFieldOptionDef option1 = new SwiftFieldOptionDef("B", "4!c", "specification");
        SwiftFieldOptionDef option2 = new SwiftFieldOptionDef("C", "4d", "specification");
        SwiftFieldDef fieldDef = new SwiftFieldDef("70");

        fieldDef.addOption(option);
        fieldDef.addOption(option1);
        fieldDef.addOption(option2);
        manager.addFieldDef(fieldDef);

        option = new SwiftFieldOptionDef("A", "16x", "specification");
        fieldDef = new SwiftFieldDef("34");
        fieldDef.addOption(option);
        manager.addFieldDef(fieldDef);

        option = new SwiftFieldOptionDef("B", "16x", "specification");
        option1 = new SwiftFieldOptionDef("D", "5a", "specification");
        fieldDef = new SwiftFieldDef("35");
        fieldDef.addOption(option);
        fieldDef.addOption(option1);
        manager.addFieldDef(fieldDef);

    }
    
    void cleanupQualifier()
    {
        currentFieldInstance.getSwiftFieldDef();
    }
    
    /**
     * Checks one option in order and stops at the first problem, showing it in an error dialog.
     * The format must be non-blank after trimming and the specification non-empty. For each
     * parsing alternative, the format must parse, yield as many formats as the alternative has
     * fields, and name no field twice. For example, fields named amount, currency and amount form
     * a set of two against a list of three, so the duplicate message is shown.
     */
    boolean validateOption(SwiftFieldOptionDef optionDef)
    {
        String format = optionDef.getFormat();
        String specification = optionDef.getSpecification(); 
        if (format == null || format.trim().equals(""))
        {
            DetailMessagePane.showMessageDialog(this, "Format for option " + optionDef.getOption() + " is empty." + "\n", "Data Error",
                    JOptionPane.ERROR_MESSAGE, null);
            return false;
        }
        if (specification == null || specification.equals(""))
        {
            DetailMessagePane.showMessageDialog(this, "Specification for option " + optionDef.getOption() + " is empty" + "\n", "Data Error",
                    JOptionPane.ERROR_MESSAGE, null);
            return false;
        }
        List swiftParsingFormatList = optionDef.getSwiftParsingFormatList();
        for (int i = 0; i < swiftParsingFormatList.size(); i++)
        {
            SwiftParsingFormat swiftParsingFormat = (SwiftParsingFormat)swiftParsingFormatList.get(i);
            FieldFormat fieldFormats = swiftParsingFormat.getFieldFormats();
            // The alternative's index i is added to each message so the user can tell which
            // alternative failed.
            String orIndexStr = swiftParsingFormatList.size() == 0 ? "" : "( or index = " + i + " )";

            if (fieldFormats == null)
            {
                DetailMessagePane.showMessageDialog(this, "Error parsing format for option " + optionDef.getOption()
                        + orIndexStr + "\n", "Format Error", JOptionPane.ERROR_MESSAGE, null);
                return false;
            }
            List formats = fieldFormats.getFormats();
            // For example, a format that parses into two formats against a specification of three
            // fields fails here.
            if (formats.size() != swiftParsingFormat.getFieldCount())
            {
                DetailMessagePane.showMessageDialog(this, "Unable to match format and field specifcation for option "
                        + optionDef.getOption() + orIndexStr + "\n", "Data Error", JOptionPane.ERROR_MESSAGE, null);
                return false;
            }
            List fieldNames = swiftParsingFormat.getFieldNames();
            if (new HashSet(fieldNames).size() != fieldNames.size())
            {
                DetailMessagePane.showMessageDialog(this, "Duplicate field name in specification for option "
                        + optionDef.getOption() + orIndexStr + "\n", "Data Error", JOptionPane.ERROR_MESSAGE, null);
                return false;
            }
        }
        return true;
    }
    
    /**
     * Runs on OK after pending edits are committed. A definition must be attached, and
     * updateQualifiers runs before any count is read. A generic field needs at least one qualifier
     * and each must pass validateQualifier; a non-generic field needs at least one option in its
     * non-generic options. Finally, only the definition's options whose names are selected
     * somewhere in the instance go through validateOption, so unselected options may stay
     * incomplete.
     */
    boolean validateFieldInstance()
    {
        SwiftFieldDef fieldDef = currentFieldInstance.getSwiftFieldDef();
        if (fieldDef == null)
        {
            DetailMessagePane.showMessageDialog(this, "You need to enter information about a field.\n", "Save Error",
                    JOptionPane.ERROR_MESSAGE, null);
            return false;
        }
        
        currentFieldInstance.updateQualifiers();

        if (currentFieldInstance.isGeneric())
        {
            if (currentFieldInstance.getQualifierCount() == 0)
            {
                DetailMessagePane.showMessageDialog(this, "No qualifiers entered for generic field.\n", "Save Error",
                        JOptionPane.ERROR_MESSAGE, null);
                return false;
            }
            for (int i = 0; i < currentFieldInstance.getQualifierCount(); i++)
            {
                SwiftFieldQualifierDef qualifierDef = currentFieldInstance.getQualifier(i);
                if (!validateQualifier(qualifierDef))
                {
                    return false;
                }
            }
        }
        else
        {
            SwiftFieldQualifierDef qualifierDef = currentFieldInstance.getNonGenericFieldOptions();
            if (qualifierDef.getOptionCount() == 0)
            {
                DetailMessagePane.showMessageDialog(this, "No options selected for non-generic field.\n", "Save Error",
                        JOptionPane.ERROR_MESSAGE, null);
                return false;
            }
            for (int j = 0; j < qualifierDef.getOptionCount(); j++)
            {
                SwiftFieldOptionDef option = qualifierDef.getOption(j);
                if (option != null)
                {
                    if (!option.isGenericOption())
                    {
                    }
                }
            }
        }

        Set selectedOptions = currentFieldInstance.getSelectedOptionNames();
        for (int i = 0; i < fieldDef.getOptionCount(); i++)
        {
            SwiftFieldOptionDef optionDef = fieldDef.getOption(i);
            if (selectedOptions.contains(optionDef.getOption()))
            {
                if (!validateOption(optionDef))
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * A generic qualifier needs at least one option. Each non-null option must have a non-empty
     * name, be a generic option with the qualifier as its first subfield, and pass
     * isGenericQualifierFormat. The first failure is reported and returns false.
     */
    boolean validateQualifier(SwiftFieldQualifierDef qualifierDef)
    {
        if (qualifierDef.getOptionCount() == 0)
        {
            DetailMessagePane.showMessageDialog(this, "No options selected for qualifier '"
                    + qualifierDef.getQualifier() + "'.\n", "Save Error",
                    JOptionPane.ERROR_MESSAGE, null);
            return false;
        }
        for (int j = 0; j < qualifierDef.getOptionCount(); j++)
        {
            SwiftFieldOptionDef option = qualifierDef.getOption(j);
            if (option != null)
            {
                if (option.getOption().equals(""))
                {
                    DetailMessagePane.showMessageDialog(this, "The qualifier '" + qualifierDef.getQualifier()
                            + "' has 'No Name Option' selected. Generic fields cannot have no name option\n",
                            "Option Error", JOptionPane.ERROR_MESSAGE, null);
                    return false;
                }
                if (!option.isGenericOption())
                {
                    DetailMessagePane
                            .showMessageDialog(
                                    this,
                                    "The first field of the option '"
                                            + option.getOption()
                                            + "' should be 'Qualifier'.\n"
                                            + " All generic fields must contain Qualifier as the first subfield.\n",
                                    "Option Specification Error", JOptionPane.ERROR_MESSAGE, null);
                    return false;
                }
                if (!option.isGenericQualifierFormat())
                {
                    DetailMessagePane.showMessageDialog(this, "The format for '" + QUALIFIER + "' in option "
                            + option.getOption() + " should be ':4!c'.\n", "Option Format Error", 
                            JOptionPane.ERROR_MESSAGE, null);                    
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * Pending edits are committed before validation so the last typed value is also checked. A
     * validation failure returns with the dialog still open. On success the manager is saved, ok
     * becomes true and the dialog closes; if saving fails, the error is shown and the dialog stays
     * open with ok false.
     */
    void okBtn_actionPerformed(ActionEvent e)
    {
        try
        {
            finishEditing();
            if (!validateFieldInstance())
            {
                return;
            }
            saveSwiftFieldManager();
            ok = true;
            dispose();
        } catch (java.io.IOException ioe)
        {
            DetailMessagePane.showMessageDialog(this, "Unable to save SwiftField.\n" + ioe.getMessage(), "Save Error",
                    JOptionPane.ERROR_MESSAGE, null);
        }
    }

    /**
     * Closes without saving the manager and leaves ok false.
     */
    void cancelBtn_actionPerformed(ActionEvent e)
    {
        dispose();
    }

    /**
     * Prompts with the instance's current suffix. A cancelled prompt returns null and changes
     * nothing; an empty answer clears the suffix by storing null.
     */
    void customize_actionPerformed(ActionEvent e)
    {
        if (currentFieldInstance != null)
        {
            String suffix = currentFieldInstance.getPreferredSuffix();
            suffix = (String)JOptionPaneExt.showInputDialog(this, 
                    "Field Suffix", 
                    "Customize Field", 
                    "Customize Field", 
                    JOptionPane.QUESTION_MESSAGE, 
                    null, null, suffix);
            if (suffix == null)
            {
                return;
            }
            if (suffix.length() == 0)
            {
                suffix = null;
            }
            currentFieldInstance.setPreferredSuffix(suffix);
        }
        
    }

    void remBtn_actionPerformed(ActionEvent e)
    {
        // Remove the field from the manager and the combo box,
        // then select the first remaining item in the combo
        String selField = JComboBoxExt.getSelectedText(jFieldNameComboBox);
        // An empty tag cannot be removed, so the user is asked to enter one.
        if (selField.equals(""))
        {
            DetailMessagePane.showMessageDialog(this, "Enter the field to remove.\n", "Remove Error",
                    JOptionPane.ERROR_MESSAGE, null);

            return;
        }

        // The definition is removed from the manager only when one exists under that tag, and the
        // combo entry only when present. The removal is written out only if OK later saves the
        // manager.
        SwiftFieldDef sfdef = manager.getFieldDef(selField);
        if (sfdef != null)
        {
            manager.removeFieldDef(selField);
        }
        DefaultComboBoxModel mod = (DefaultComboBoxModel)jFieldNameComboBox.getModel();
        if (mod.getIndexOf(selField) != -1)
        {
            mod.removeElement(selField);
        }
        // Selecting through the model makes the combo fire its action event when the selection
        // changes. onFieldTagChanged then rebuilds the tables for the first remaining tag, or
        // clears them through the empty tag when the list is empty.
        if (mod.getSize() > 0)
        {
            mod.setSelectedItem(mod.getElementAt(0));
        }
        else
        {
            mod.setSelectedItem("");
        }
    }

    /**
     * Opens the dialog with no catalog and no field instance, so it can be run on its own.
     */
    public static void main(String[] args)
    {
        SwiftFieldDialog dlg = new SwiftFieldDialog(null, null);

        if (dlg.ok())
        {
            SwiftFieldDef fldDef = dlg.getFieldDef();
            if (fldDef != null)
            {
                for (int i = 0; i < fldDef.getOptionCount(); i++)
                {
                    fldDef.getOption(i);
                }
            }
        }
    }

}
