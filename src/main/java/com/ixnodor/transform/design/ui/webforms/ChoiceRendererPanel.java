/*
 * Swing panel that edits how a web-form choice field is rendered, picking one of four renderer
 * kinds by combo index (0 combo, 1 list, 2 radio, 3 check box) and editing the field's
 * choice-to-value pairs in a table beside a vertical toolbar. setRendererProperties copies the
 * field's ChoiceProperties into the widgets, and updateRendererProperties (also reached through
 * save) writes them back into that same object, so a load must come before any save. The type
 * combo's listener swaps a height editor or an alignment editor into one layout row to match the
 * chosen kind. A fresh table model is built on each load, and getModel returns whichever model is
 * current.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.ui.table.TableHelper;
import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.WebFormHelper;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.TableSupport;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

public class ChoiceRendererPanel extends RendererPanel {
    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
    JPanel basePanel = new JPanel();
    ActionToolBar jToolbarPanel = new ActionToolBar(SwingConstants.VERTICAL);
    /**
     * Created in addButtons and null until then, so the enable and disable helpers need addButtons
     * to have run first.
     */
    ExtendedAction addAction, removeAction,
            upAction, downAction;

    BaseTable valueMapperTable = new BaseTable();
    ValueMapperTableModel mapperTableModel;
    JLabel heightLabel = new JLabel( "Height" ) ;

    /**
     * Editable, so the user can type a height; updateRendererProperties reads back the typed text
     * rather than the selected item.
     */
    DefaultComboBoxModel heightComboBoxModel = new DefaultComboBoxModel( WebFormHelper.LIST_SPAN_VALUES );
    JComboBoxExt heightComboBox = new JComboBoxExt( heightComboBoxModel );

    JComboBox radioLayoutComboBox = new JComboBox(WebFormHelper.radioLayoutOptions);
    DefaultComboBoxModel choiceRendererTypesModel = new DefaultComboBoxModel( WebFormHelper.choiceRendererTypes );
    JComboBox choiceRendererTypeComboBox = new JComboBox(choiceRendererTypesModel);
    JLabel choiceRendererTypeLabel = new JLabel( "Type" );
    JPanel choiceRendererPanel = new JPanel();
    JLabel radioAlignLabel = new JLabel( "Align" ) ;
    /**
     * Set only by setRendererProperties; updateRendererProperties dereferences it, so calling that
     * first throws NullPointerException.
     */
    private ChoiceProperties choiceProperties;

    public ChoiceRendererPanel( WebFormsTableFormatUI webFormsTableFormatUI ) {
        super( webFormsTableFormatUI );
        // Placeholder model so the table has columns to size; every setRendererProperties call
        // replaces it.
        mapperTableModel = new ValueMapperTableModel( webFormsTableFormatUI );
        valueMapperTable.setModel(mapperTableModel);
        valueMapperTable.enableContextMenuSupport();
        heightComboBox.setEditable(true);
        // The listener is registered before the layout is built. Any exception while building the
        // UI is logged at debug level and swallowed, which leaves a partly built panel.
        initHooks();
        try {
            initUI();
            addButtons();


            // Caps the widths: column 0 at EMPTY_COLUMN_WIDTH, column 1 at 40 and column 2 at 50
            // pixels.
            valueMapperTable.getColumnModel().getColumn(0).setMaxWidth( BaseTable.EMPTY_COLUMN_WIDTH );
            valueMapperTable.getColumnModel().getColumn(2).setMaxWidth( 50 );
            valueMapperTable.getColumnModel().getColumn(1).setMaxWidth( 40 );
            TableHelper.initTable( valueMapperTable, true );
            initAddItemSupport( valueMapperTable );
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex );
        }
    }

    /**
     * Routes the table's own add-item gesture to onAddItem, the same handler the toolbar's add
     * button uses.
     */
    void initAddItemSupport( JTable table ) {
        TableHelper.enableAddItemSupport( table, new ActionListener() {
            public void actionPerformed( ActionEvent e ) {
                onAddItem();
            }

        } );
    }

    void initUI() {
        basePanel.setOpaque(false);
        setLayout( new GridLayout( 1, 1 ) );
        add( basePanel );

        // Odd column indices hold content (1 labels, 3 combos, 5 separator, 7 toolbar, 9 table
        // taking the spare width) and even ones are gaps of 12, 10 or 0 pixels. Rows 1 and 3 hold
        // the renderer and type pickers, and row 5 is a fixed 25-pixel slot for the height or
        // alignment editor.
        double size[][] = {
            {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 0, TableLayout.FILL, 12},
            {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, 25, 12}
        };
        basePanel.setLayout(new TableLayout(size));
        basePanel.add(rendererLabel, "1, 1,1,1");
        basePanel.add(rendererComboBox, "3, 1,3,1");
        basePanel.add(choiceRendererTypeLabel, "1,3,1,3" );
        basePanel.add(choiceRendererTypeComboBox, "3,3,3,3");
        // The separator sits in column 5 and spans rows 0 to 5, between the pickers and the
        // toolbar.
        basePanel.add(new SimpleLine(UIManager.getColor("Line.color"), 1), "5, 0, 5, 5" );

        basePanel.add(jToolbarPanel, "7,1,7,5");
        basePanel.add(valueMapperTable.getScrollPane(), "9,1,9,5");
        valueMapperTable.getScrollPane().setPreferredSize(new Dimension( 300, 100));
        basePanel.setPreferredSize( new Dimension( 195, 110));
        // Registers each picker, including the two that are not yet on screen, so that changing it
        // counts as a modification of the format.
        webFormsTableFormatUI.addModificationListener(rendererComboBox);
        webFormsTableFormatUI.addModificationListener(choiceRendererTypeComboBox);
        webFormsTableFormatUI.addModificationListener(heightComboBox);
        webFormsTableFormatUI.addModificationListener(radioLayoutComboBox);
    }

    /**
     * Maps the stored renderer name to a combo index; a name matching none of the four leaves the
     * selection as it was. Selecting an index also fires the initHooks listener, which lays out
     * the matching extra editor. Height and radio layout are restored only for their own kinds.
     */
    public void setRendererProperties() {
        choiceProperties = (ChoiceProperties) uiDataField.getFieldRendererProperties();
        String choiceRendererType = choiceProperties.getChoiceRenderer();
        if ( choiceRendererType.equals( "ComboChoiceRenderer" )) {
            choiceRendererTypeComboBox.setSelectedIndex( 0 );
        }
        else if ( choiceRendererType.equals( "ListChoiceRenderer" )) {
            choiceRendererTypeComboBox.setSelectedIndex( 1 );
            heightComboBox.setSelectedItem( String.valueOf( choiceProperties.getHeight()));
        }
        else if ( choiceRendererType.equals( "RadioChoiceRenderer")) {
            choiceRendererTypeComboBox.setSelectedIndex( 2 );
            radioLayoutComboBox.setSelectedIndex(choiceProperties.getRadioLayout());
        }
        else if ( choiceRendererType.equals( "CheckBoxChoiceRenderer" )) {
            choiceRendererTypeComboBox.setSelectedIndex( 3 );
        }

        // A new model for each load, so rows from the previously shown field do not carry over.
        mapperTableModel = new ValueMapperTableModel( webFormsTableFormatUI );
        mapperTableModel.setValueMapper( choiceProperties.getValueMap() );
        choiceProperties.setChoiceRenderer( choiceProperties.getChoiceRenderer() );
        // The rows become editable only in check-box mode (index 3).
        mapperTableModel.setEditable(choiceRendererTypeComboBox.getSelectedIndex() == 3 );
        valueMapperTable.setModel( mapperTableModel );
        // Only column 0 gets its cap again here; the other widths come from
        // resizeColumnContentToFit below.
        valueMapperTable.getColumnModel().getColumn(0).setMaxWidth( BaseTable.EMPTY_COLUMN_WIDTH );
        // Selects the first pair when there is one, so the toolbar's move actions have a target.
        if ( choiceProperties.getValueMap().getValueMapCount() > 0 )
        valueMapperTable.getSelectionModel().setSelectionInterval( 0, 0 );
        TableSupport.resizeColumnContentToFit( valueMapperTable );
    }

    public boolean updateRendererProperties() {
        // Stops editing first, so a value still in the cell editor is committed to the model
        // before the pairs are copied out.
        if ( valueMapperTable.isEditing()) {
            valueMapperTable.getCellEditor().stopCellEditing();
        }
        // Index-to-name mapping mirrors the one in setRendererProperties.
        if (choiceRendererTypeComboBox.getSelectedIndex() == 0 ) {
            choiceProperties.setChoiceRenderer(  "ComboChoiceRenderer" );
        }
        else if (choiceRendererTypeComboBox.getSelectedIndex() == 1) {
            choiceProperties.setChoiceRenderer( "ListChoiceRenderer" );
            // 4 is used when the height editor text is empty. Non-numeric text also leaves
            // the height at 4.
            int height = 4;
            String heightObj = heightComboBox.getSelectedText();
            if ( heightObj != null && !heightObj.equals("")) {
                try {
                    // For example, "12" gives 12, while " 12" with a space fails parseInt and
                    // leaves 4.
                    height = Integer.parseInt(heightObj);
                } catch ( NumberFormatException nfe ) {
                    log.debug("Invalid height : " + heightObj, nfe );
                }
            }
            choiceProperties.setHeight( height );

        }
        else if (choiceRendererTypeComboBox.getSelectedIndex() == 3) {
            choiceProperties.setChoiceRenderer( "CheckBoxChoiceRenderer" );
        }
        else if ( choiceRendererTypeComboBox.getSelectedIndex() == 2) {
            choiceProperties.setChoiceRenderer( "RadioChoiceRenderer" );
            // The radio layout is stored as the layout combo's selected index.
            choiceProperties.setRadioLayout( radioLayoutComboBox.getSelectedIndex() );
        }
        // Runs for every kind and copies the table's current pairs into the field's value map; the
        // method always reports success.
        choiceProperties.getValueMap().setComboValues( mapperTableModel.getValueMapper().getComboValues() );
        return true;
    }

    /**
     * Touches only add and remove; the move actions keep their state.
     */
    void disableAddRemoveButtons() {
        addAction.setEnabled( false );
        removeAction.setEnabled( false );
    }

    void enableAddRemoveButtons() {
        addAction.setEnabled( true );
        removeAction.setEnabled( true );
    }

    /**
     * For index 0 and index 3 both extra editors are removed, index 1 shows the height editor and
     * index 2 the alignment editor, each placed in row 5. Check-box mode also disables add and
     * remove and has the model fill in check-box values.
     */
    void initHooks() {
        choiceRendererTypeComboBox.addActionListener( new ActionListener() {
        public void actionPerformed( ActionEvent ie ) {
            if ( choiceRendererTypeComboBox.getSelectedIndex() == 0 ) {
                    basePanel.remove( heightComboBox );
                    basePanel.remove( heightLabel );
                    basePanel.remove(radioAlignLabel);
                    basePanel.remove(radioLayoutComboBox);
                    enableAddRemoveButtons();
            }
            else if (choiceRendererTypeComboBox.getSelectedIndex() == 3) {
                basePanel.remove( heightComboBox );
                basePanel.remove( heightLabel );
                basePanel.remove( radioAlignLabel );
                basePanel.remove( radioLayoutComboBox );
                disableAddRemoveButtons();
                mapperTableModel.setCheckBoxValues();
            }
            else if (choiceRendererTypeComboBox.getSelectedIndex() == 1) {
                basePanel.remove(radioAlignLabel);
                basePanel.remove(radioLayoutComboBox);
                basePanel.add( heightLabel, "1,5" );
                basePanel.add( heightComboBox, "3,5" );
                enableAddRemoveButtons();
            }
            else if (choiceRendererTypeComboBox.getSelectedIndex() == 2) {
                basePanel.remove(heightLabel);
                basePanel.remove(heightComboBox);
                basePanel.add( radioAlignLabel, "1,5" );
                basePanel.add( radioLayoutComboBox, "3,5,l,c" );
                enableAddRemoveButtons();
            }
            // Needed because components are added or removed after the panel is already shown.
            repaint();
            validate();
          }
        });
    }

    /**
     * Builds the four toolbar actions and adds them in the order add, remove, up, down, with zero
     * button margins.
     */
    void addButtons() {
        jToolbarPanel.setBackground( this.getBackground() );
        jToolbarPanel.setRollover( true );

        addAction = new ExtendedAction( "Add New Choice", "/images/additem.gif" )  {
                        public void actionPerformed( ActionEvent e ) {
                            onAddItem();
                        }
        };

        removeAction = new ExtendedAction( "Remove Selected Choice(s)", "/images/removeitem.gif" )  {
                           public void actionPerformed( ActionEvent e ) {
                                onRemoveSelectedItem();
                           }
        };

        upAction = new ExtendedAction( "Move Selection Up", "/images/upitem.gif" )  {
                       public void actionPerformed( ActionEvent e ) {
                           onMoveUp();
                       }
        };

        downAction = new ExtendedAction( "Move Selection Down", "/images/downitem.gif" )  {
                          public void actionPerformed( ActionEvent e ) {
                              onMoveDown();
                          }
        };


        jToolbarPanel.addToolBarAction( addAction );
        jToolbarPanel.addToolBarAction( removeAction );
        jToolbarPanel.addToolBarAction( upAction );
        jToolbarPanel.addToolBarAction( downAction );
        jToolbarPanel.initToolbar();
        jToolbarPanel.initTableToolBarBorder();
        Insets zeroMargin = new Insets( 0, 0, 0, 0 );
        jToolbarPanel.setButtonMargin( zeroMargin );
    }

    ImageIcon getImage( String name ) {
        // Resolves the image name against RendererPanel's class, not this subclass.
        return ImageUtils.getImage( name, RendererPanel.class );
    }

    /**
     * Commits any open edit, has the model append a row, then scrolls to it, selects it and starts
     * editing column 1. The editor's text is selected, so typing replaces it.
     */
    void onAddItem() {
        if ( valueMapperTable.isEditing()) {
            valueMapperTable.getCellEditor().stopCellEditing();
        }
        int row = mapperTableModel.addNewRow();

        TableHelper.makeVisible( valueMapperTable, row );

        valueMapperTable.getSelectionModel().setSelectionInterval( row, row );
        ListSelectionModel csm = valueMapperTable.getColumnModel().getSelectionModel();

        // The column anchor is set on both sides of editCellAt.
        csm.setAnchorSelectionIndex( 2 );
        valueMapperTable.requestFocus();
        valueMapperTable.editCellAt( row, 1 );
        csm.setAnchorSelectionIndex( 2 );
        Component cmp = valueMapperTable.getEditorComponent();
        if ( cmp instanceof JTextComponent) {
            (( JTextComponent ) cmp).selectAll();
            (( JTextComponent ) cmp).requestFocus();
        }
    }

    /**
     * Moves only the first selected row, and the selection follows it. For example, with rows
     * {3,4} selected, row 3 moves to 2 and only row 2 is left selected.
     */
    void onMoveUp() {
        if ( valueMapperTable.isEditing()) {
            valueMapperTable.getCellEditor().stopCellEditing();
        }
        int rows[] = valueMapperTable.getSelectedRows();
        if ( rows.length >= 1 ) {
            mapperTableModel.moveUp( rows[ 0 ] );
            valueMapperTable.setRowSelectionInterval( rows[ 0 ] - 1, rows[ 0 ] - 1 );
            }
    }

    /**
     * Like onMoveUp, but the first selected row moves down one place and the selection follows it.
     */
    void onMoveDown() {
        if ( valueMapperTable.isEditing()) {
            valueMapperTable.getCellEditor().stopCellEditing();
        }
        int rows[] = valueMapperTable.getSelectedRows();
        if ( rows.length >= 1 ) {
            mapperTableModel.moveDown( rows[ 0 ] );
            valueMapperTable.setRowSelectionInterval( rows[ 0 ] + 1, rows[ 0 ] + 1 );
        }
    }

    /**
     * Passes every selected index to the model in a single call; with no selection the array is
     * empty.
     */
    void onRemoveSelectedItem() {
        int rows[] = valueMapperTable.getSelectedRows();
        mapperTableModel.deleteRows( rows );
    }

    public ValueMapperTableModel getModel() {
        return mapperTableModel;
    }

    /**
     * No validation is done; the panel always reports itself valid.
     */
    public boolean checkValid() {
        return true;
    }

    public boolean save() {
        return updateRendererProperties();
    }

    /**
     * Does nothing when read-only. For example, with 5 rows, selecting row 4 disables down and row
     * 0 disables up. With no selection (row -1) both stay enabled unless the table is empty, where
     * -1 equals rowCount - 1 and down is disabled.
     */
    void enableDisableButtons() {
        if ( isReadOnly() ) {
            return;
        }
        int row = valueMapperTable.getSelectedRow();
        if ( row == valueMapperTable.getRowCount() - 1 ) {
            downAction.setEnabled( false );
        }
        else {
            downAction.setEnabled( true );
        }
        if ( row == 0 ) {
            upAction.setEnabled( false );
        }
        else {
            upAction.setEnabled( true );
        }

    }
}
