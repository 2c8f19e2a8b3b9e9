/*
 * Builds an editable form for one DataFormat and moves values between it and maps keyed by field
 * name. The SectionUI creates one FieldUI per field. A field gets a combo box when a validation
 * rule lists allowed values, or a text field or scrolling text area sized from its maximum length.
 * A nested section gets a whole nested panel whose SectionUI stands in as its FieldUI, so the form
 * is built recursively at construction. Each SectionUI keeps a list of record maps and the index
 * of the record on screen, and setData and getData go through it. For repeating sections a hover
 * toolbar moves between, adds and deletes records, and moving to the previous, next or a new
 * record first writes the on-screen values back into the list, then clears the widgets and shows
 * the chosen record.
 */
package com.ixnodor.transform.design.ui.format;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.EtchedRoundedBorder;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;

/**
 * The constructor builds every widget at once, so the form reflects the format's fields as they
 * stood when init ran.
 */
public class DataFormatInstanceUI extends DialogPanel {
    Color sectionTitleColor = new Color(255, 128, 128);
    /**
     * Red bold 14-point style for the "*" placed after each mandatory field; the font keeps the
     * look-and-feel's label font name.
     */
    Color mandatoryColor = new Color(0xff, 0x00, 0x00);
    Font mandatoryFont = new Font(UIManager.getFont("Label.font").getName(), Font.BOLD, 14);
    protected static Log  log = LogFactory.getLog("com.volante.designer.simulator");
    /**
     * Model and widget list for this panel's format; a nested section's SectionUI is also an entry
     * in the parent's fieldUIList (see createFieldUI).
     */
    SectionUI sectionUI;
    /**
     * Grid holding labels and fields; for the root format it is wrapped in a scroll pane, for a
     * section it carries the titled border.
     */
    JPanel basePanel = new JPanel();

    /**
     * createFieldUI uses this constructor for every nested section, so the whole tree of panels is
     * built from here.
     */
    public DataFormatInstanceUI(DataFormat dataFormat, ValidationRules validationRules) {
        this(new SectionUI(dataFormat, validationRules));
    }

    /**
     * init runs right away and fills the field list itself; the caller only supplies a SectionUI
     * holding its dataFormat.
     */
    public DataFormatInstanceUI(SectionUI sectionUI) {
        this.sectionUI = sectionUI;
        init();
    }

    public DataFormat getDataFormat() {
        return sectionUI.dataFormat;
    }

    /**
     * Binds one DataField to its input widget. component is the widget values are read from and
     * written to, and addedComponent is what goes into the grid (a scroll pane around a text area,
     * otherwise the widget itself). label stays null for nested sections, which addComponents uses
     * to span them across both columns.
     */
    static class FieldUI {
        DataField fld;
        String label;
        String defaultValue;
        boolean mandatory;
        JComponent component;
        Component addedComponent;

        FieldUI(DataField fld) {
            this.fld = fld;
        }

        /**
         * Null empties a text widget and moves a combo to its first entry; other values are shown
         * through toString. Widgets of any other type are left unchanged.
         */
        void setValue(Object value) {
            if ( component instanceof JTextComponent) {
                if ( value == null)
                    value = "";
                ((JTextComponent)component).setText(value.toString());
            }
            // The combo is never made editable, so by JComboBox's rule a value outside its allowed
            // list leaves the selection where it was.
            if (component instanceof JComboBox) {
            		if ( value == null)
            			((JComboBox)component).setSelectedIndex(0);
	                else
	                	((JComboBox)component).setSelectedItem(value.toString());
            }
        }

        /**
         * For a text widget a null default empties it; a combo without a default goes to its first
         * allowed value.
         */
        void setDefaultValue() {
            if ( component instanceof JTextComponent) {
                ((JTextComponent)component).setText(defaultValue);
            }
            if (component instanceof JComboBox) {
	            	if ( defaultValue != null)
	            		((JComboBox)component).setSelectedItem(defaultValue);
	            	else
	            		((JComboBox)component).setSelectedIndex(0);
            }
        }

        /**
         * SectionUI overrides this, so clearing a parent form also wipes nested record lists.
         */
        protected void clearAll() {
            setDefaultValue();
        }

        /**
         * Blank or whitespace-only input reads as null rather than an empty string, so an
         * untouched field and a cleared one give the same result.
         */
        Object getValue() {
            Object value = null;
            if ( component instanceof JTextComponent) {
                String val = ((JTextComponent)component).getText();
                if ( val != null && val.trim().length() > 0)
                    value = val;
            }
            if ( component instanceof JComboBox) {
                String val = (String) ((JComboBox)component).getSelectedItem();
                if ( val != null && val.trim().length() > 0)
                    value = val;
            }
            return value;
        }
        public void grabFocus () {
            if ( component != null)
                component.grabFocus();
        }
    }

    /**
     * Acts both as the FieldUI of a nested section and as the model of a panel. values holds one
     * Map per record and currentIndex marks the record on screen. currentIndex may equal
     * values.size() while a new record is being typed but not yet stored. For a nested section,
     * component is the nested DataFormatInstanceUI and fld is set by createFieldUI after
     * construction.
     */
    static class SectionUI extends FieldUI {
        DataFormat dataFormat;
        ValidationRules validationRules;
        int currentIndex = 0;
        List values = new ArrayList();
        List fieldUIList = new ArrayList();
        SectionToolBar toolbar;
        /**
         * Widest text field in characters before a field becomes a multi-row text area; see
         * createFieldUI.
         */
        final static int MAXLEN = 65;

        SectionUI(DataFieldSection section, ValidationRules validationRules) {
            super(section);
            dataFormat = section.getSectionFormat();
            this.validationRules = validationRules;
        }

        /**
         * Decides whether addComponents adds the record toolbar and getRowArray reserves row 0 for
         * it.
         */
        boolean isRepeating() {
            DataFieldSection section =  dataFormat.getParentSection();
            if ( section != null && section.isRepeating())
                return true;
            return false;
        }

        /**
         * fld stays null here until createFieldUI assigns the section field.
         */
        SectionUI(DataFormat dataFormat, ValidationRules validationRules) {
            super(null);
            this.dataFormat = dataFormat;
            this.validationRules = validationRules;
        }


        List getFieldUIList() {
            return fieldUIList;
        }

        /**
         * Resolves the name through the format, then matches the FieldUI by identity with the
         * found DataField. Returns null when the format has no such field or no widget holds it.
         * Only this section's own fields are searched, not nested ones.
         */
        FieldUI getFieldUI(String name) {
            int index = dataFormat.findField(name, true);
            if ( index != -1) {
                DataField toFind = dataFormat.getField(index);
                for ( int i = 0 ; i < fieldUIList.size() ; i ++) {
                    FieldUI ui = (FieldUI)fieldUIList.get(i);
                    if ( ui.fld == toFind)
                        return ui;
                }
                return null;
            } else {
                return null;
            }
        }
        /**
         * Keys are mangled names. Text and combo fields give a non-blank string or null, and
         * nested sections give their whole record list, so a record is a tree of maps and lists.
         */
        Map getCurrentValue() {
            Map record = new SequencedHashMap();
            for ( int i = 0 ; i < fieldUIList.size() ; i ++) {
                FieldUI ui = (FieldUI) fieldUIList.get(i);
                record.put(ui.fld.getMangledName(), ui.getValue());
            }
            return record;
        }
        /**
         * Stores the screen, then points currentIndex one past the last record, so the blank form
         * is a new record that enters the list only at the next recordCurrentValues. Example: with
         * 2 records, currentIndex becomes 2 and the toolbar shows 3 / 3.
         */
        void addRecord() {
            recordCurrentValues();
            clearUI();
            currentIndex = values.size();
        }
        /**
         * Writes the screen into the current slot, appending when currentIndex is past the end;
         * afterwards values holds at least one record.
         */
        void recordCurrentValues() {
            Map currentValue = getCurrentValue();
            if ( currentIndex >= values.size()) {
                values.add(currentValue);
            }
            else {
                values.set(currentIndex, currentValue);
            }
        }

        /**
         * Removes the record on screen and shows the one before it. Example: 3 records at index 2
         * leave 2 records showing index 1, and 1 record at index 0 leaves none and a cleared form.
         * When currentIndex is past the end after addRecord, nothing is removed and the unsaved
         * form gives way to the last stored record.
         */
        void deleteRecord() {
            if ( values.size() == 0) {
                clearUI();
            } else {
                if ( values.size() > currentIndex)
                    values.remove(currentIndex);

                currentIndex --;
                // Deleting index 0 would give -1; clamping keeps the form on the new first record.
                if ( currentIndex < 0) currentIndex = 0;
                if ( currentIndex < values.size()) {
                    Map toSet = getCurrentRecord();
                    setCurrentValue(toSet);
                } else {
                    clearUI();
                }
            }
        }

        /**
         * Saves edits first, so nothing typed is lost when the form is cleared and refilled from
         * the earlier record.
         */
        void previousRecord() {
            recordCurrentValues();
            clearUI();
            if ( currentIndex > 0) {
                currentIndex--;
                Map toSet = getCurrentRecord();
                setCurrentValue(toSet);
            }
        }

        /**
         * currentIndex must be below values.size(); each caller checks this before calling.
         */
        Map getCurrentRecord() {
            return (Map) values.get(currentIndex);
        }

        /**
         * Saves first; a newly added record thereby becomes the last one, so next then has nowhere
         * to go.
         */
        void nextRecord() {
            recordCurrentValues();
            clearUI();
            if ( currentIndex < values.size() - 1) {
                currentIndex++;
                Map toSet = getCurrentRecord();
                setCurrentValue(toSet);
            }
        }

        /**
         * False on the last stored record and on a new record past the end; the toolbar uses it to
         * enable the next button.
         */
        boolean canMoveNext () {
            if ( currentIndex < values.size() - 1)
                return true;
            else
                return false;
        }

        int getCurrentIndex() {
            return currentIndex;
        }

        int getNumberOfElements() {
            return values.size();
        }

        boolean canMovePrevious() {
            if ( currentIndex > 0)
                return true;
            else
                return false;
        }

        /**
         * Returns the live list after storing the screen into it, so the caller sees current edits
         * and shares the list with this section.
         */
        Object getValue() {
            recordCurrentValues();
            return values;
        }

        /**
         * A List replaces the records and shows record 0, and a Map fills the form without
         * touching the stored list. Anything else, null included, sets every field to null. The
         * toolbar is refreshed in each case.
         */
        void setValue(Object value) {
            if ( value instanceof List) {
                List values = (List) value;
                // The caller's list itself is kept, not copied, so later edits and additions go
                // into it.
                this.values = values;
                currentIndex = 0;
                // only the first record is shown
                if ( values.size() > 0) {
                    Object o = values.get(0);
                    if ( o instanceof Map) {
                        Map secRecord = (Map) o;
                        setCurrentValue(secRecord);
                    }
                } else {
                    clearUI();
                }
            } else if ( value instanceof Map) {
                // The map reaches the stored list only at the next recordCurrentValues, in the
                // current slot.
                setCurrentValue((Map)value);
            } else {

                // An empty map makes each field receive null: text goes blank, combos go to their
                // first entry and nested sections blank their forms.
                setCurrentValue(new SequencedHashMap());
            }
            enableDisable();
        }

        private void enableDisable () {
            if ( toolbar != null) {
                toolbar.enableDisable();
            }
        }

        /**
         * Besides clearing the form, drops every stored record, so when a parent changes record
         * this section starts empty until setCurrentValue hands it its own list.
         */
        protected void clearAll() {
            clearUI();
            values = new ArrayList();
            currentIndex  = 0;
        }

       /**
        * Each child's clearAll runs, so text fields return to their defaults and nested sections
        * lose their records.
        */
       private void clearUI() {
           for ( int i = 0 ; i < fieldUIList.size() ; i ++) {
               FieldUI ui = (FieldUI) fieldUIList.get(i);
               ui.clearAll();
           }
           enableDisable();
       }
        /**
         * Looks a value up by plain name first and falls back to the mangled name, so maps from
         * outside and maps built by getCurrentValue both load. A missing key sets the field to
         * null.
         */
        private void setCurrentValue(Map data) {
            for ( int i = 0 ; i < fieldUIList.size() ; i ++) {
                FieldUI fieldUI = (FieldUI) fieldUIList.get(i);
                String name = fieldUI.fld.getName();
                Object value = data.get(name);
                if ( value == null) {
                    name = fieldUI.fld.getMangledName();
                    value = data.get(name);
                }
                fieldUI.setValue(value);
            }
        }
        /**
         * Builds one FieldUI per format field in field order; that order fixes the grid rows used
         * by getRowArray and addComponents.
         */
        void createFields() {
            for ( int i = 0 ; i < dataFormat.getFieldCount() ; i ++) {
                DataField fld = dataFormat.getField(i);
                FieldUI fieldUI = createFieldUI(fld);
                fieldUIList.add(fieldUI);
            }
        }

        // Collects the allowed values of an "In(...)" formula rule, skipping its first argument
        List getValidationSet(DataField fld, ValidationRules validationRules) {
        		if ( validationRules != null) {
        			List rules = validationRules.getFieldValidationRules(fld);
        			if ( rules != null && rules.size() > 0) {
        				for ( int i = 0 ; i < rules.size() ; i ++) {
        					FieldValidationRule rule = (FieldValidationRule) rules.get(i);
        					if ( rule.getRuleType() == FieldValidationRule.FORMULA_RULE_TYPE) {
        						String formula = rule.getValidationRule();
        						if ( formula.startsWith("In")) {
        							List validationSet = new ArrayList();
        							// Cuts the first three characters and the last one, then
        							// splits on commas. Example: In(x, "A", "B") gives the tokens
        							// x, "A" and "B"; x is skipped and the quotes are stripped,
        							// leaving [A, B].
        							StringTokenizer stk = new StringTokenizer(formula.substring(3, formula.length()-1), ",");
        							int j =0;
        							while ( stk.hasMoreTokens()) {
        								String nextValue = stk.nextToken();
        								if ( j != 0) {
        									nextValue = nextValue.trim();
        									if ( nextValue.startsWith("\""))
        										nextValue = nextValue.substring(1);
        									if ( nextValue.endsWith("\""))
        										nextValue = nextValue.substring(0, nextValue.length()-1);
        									validationSet.add(nextValue);
        								}
        								j++;
        							}
        							// Only the first In rule found is used; null comes back when
        							// there are no rules or none is an In formula.
        							return validationSet;
        						}
        					}
        				}
        			}
        			return null;
        		} else
        			return null;
        }
        /**
         * Sections get a nested panel whose SectionUI replaces the plain FieldUI; other fields get
         * a combo when allowed values exist, else a text widget.
         */
        FieldUI createFieldUI(DataField fld ) {
            FieldUI fieldUI = new FieldUI(fld);
            if ( fld instanceof DataFieldSection) {
                DataFieldSection sec = (DataFieldSection) fld;
                // Recursion: the nested constructor builds its own fields, and so on down the
                // section tree.
                DataFormatInstanceUI sectionUIPanel = new DataFormatInstanceUI(sec.getSectionFormat(), validationRules);
                fieldUI = sectionUIPanel.sectionUI;
                fieldUI.mandatory = ! fld.isOptional();
                fieldUI.component = sectionUIPanel;
                fieldUI.addedComponent = sectionUIPanel;
            } else {

                fieldUI.label = StringUtils.toDisplayName(fld.getName());
                fieldUI.mandatory = ! fld.isOptional();
                fieldUI.defaultValue = fld.getDefaultValue();
                fld.getType();
                // Sizing example: a maximum of 200 gives rows (200+64)/65 = 4 and length 65, so a
                // 4-row area 39 columns wide. A maximum of 10 gives a single field 6 columns wide.
                // A maximum of 0 or less, or exactly 100, is treated as 30, giving 18 columns.
                int length = fld.getMaximumLength();
                if ( length <= 0)
                    length = 30;
                int rows = 0;
                if ( length == 100)
                    length = 30;
                if ( length > MAXLEN) {
                    rows = (length + MAXLEN - 1) /MAXLEN;
                    length = MAXLEN;
                }
                // Clamps to 5..65, so a maximum of 3 still gets 5*3/5 = 3 columns.
                length = Math.max(Math.min(length, MAXLEN), 5);

                List allowedValues = getValidationSet (fld, validationRules);
                if ( allowedValues != null && allowedValues.size() > 0) {
                		JComboBox combo = new JComboBox (new Vector(allowedValues));
                		if ( fieldUI.defaultValue != null)
                			combo.setSelectedItem(fieldUI.defaultValue);
                		fieldUI.component = combo;
                		fieldUI.addedComponent = combo;
                } else {
	                JTextComponent cmp = null;
	                Component toadd = null;
	                if ( rows == 0) {
	                    // Columns are three fifths of the character length, in integer arithmetic.
	                    cmp = new JTextField(length*3/5);
	                } else {
	                    cmp = new JTextAreaExt(rows, length*3/5);
	                    toadd = new JScrollPane(cmp);
	                }
	                if ( fieldUI.defaultValue != null)
	                    cmp.setText(fieldUI.defaultValue);
	                fieldUI.component = cmp;
	                // A text area goes into the grid inside its scroll pane, but values are still
	                // read from the area itself.
	                fieldUI.addedComponent = (toadd == null) ? cmp : toadd;
                }
            }
            // Needed for sections, whose nested SectionUI was built with a null field.
            fieldUI.fld = fld;
            return fieldUI;
        }
    }


    /**
     * Order matters: fields must exist before getRowArray counts them, and the layout must be set
     * before addComponents places cells by string. A non-root format is expected to have a parent
     * section, whose name titles the border, with "*" added when it is mandatory.
     */
    void init() {
        setLayout(new BorderLayout());
        if ( sectionUI.dataFormat.isRootFormat()) {
            JScrollPane sp = new JScrollPane(basePanel);
            add(sp);
        } else {
            DataFieldSection sec = sectionUI.dataFormat.getParentSection();
            String name = sec.getName() + (sec.isOptional() ? "" : "*");
            TitledBorder border = new TitledBorder(name);
            basePanel.setBorder(border);
            add(basePanel);
        }
        sectionUI.createFields();
        double rowArray [] = getRowArray();
        // Columns: 12 px margin, label, 3 px gap, field filling the rest, 3 px gap, a
        // preferred-size column and a 6 px margin; labels go to column 1 and fields to column 3.
        double size[][] = {{12, TableLayout.PREFERRED, 3, TableLayout.FILL, 3, TableLayout.PREFERRED, 6}, rowArray};
        TableLayout tableLayout = new TableLayout(size);
        basePanel.setLayout(tableLayout);
        addComponents();
    }

    /**
     * Loads a single record into the form; it does not replace the stored record list.
     */
    public void setData (Map data) {
        sectionUI.setValue(data);
    }

    /**
     * Stores the screen and returns record 0, which recordCurrentValues guarantees exists; keys
     * are mangled names.
     */
    public Map getData () {
        List allRecords = (List) sectionUI.getValue();
        return (Map) allRecords.get(0);
    }

    void addComponents() {
        for ( int i = 0 ; i < sectionUI.fieldUIList.size() ; i ++) {
            FieldUI ui = (FieldUI) sectionUI.fieldUIList.get(i);
            // Field i goes in row 2i+1, matching getRowArray.
            int row = 2 * i + 1;
            if ( ui.label == null) {
                // Unlabelled entries are nested sections and span columns 1 to 3.
                basePanel.add(ui.addedComponent, "1," + row + ",3," + row);
            } else {
                basePanel.add(new JLabel(ui.label), "1," + row);
                JPanel fldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
                fldPanel.add(ui.addedComponent);
                if ( ui.mandatory) {
                    JLabel mandatoryLabel = new JLabel("*");
                    mandatoryLabel.setFont(mandatoryFont);
                    mandatoryLabel.setForeground(mandatoryColor);
                    fldPanel.add(mandatoryLabel);
                }
                // Field and optional star share a left-aligned flow panel, placed left and
                // vertically centred in column 3.
                basePanel.add(fldPanel, "3," + row + ", l, c");
            }
        }
        // The toolbar sits at the right of row 0 and only appears while the mouse is over the
        // section.
        if ( sectionUI.isRepeating()) {
            final SectionToolBar toolbar = new SectionToolBar(sectionUI);
            toolbar.setBackground(getBackground());
            toolbar.addButtons();
            basePanel.add(toolbar, "3,0, r, c");
            sectionUI.toolbar = toolbar;
            basePanel.addMouseListener( new MouseAdapter() {
                public void mouseEntered (MouseEvent e) {
                    toolbar.setVisible(true);
                }

                public void mouseExited (MouseEvent e) {
                    // Moving onto a child component also fires mouseExited on the panel, with a
                    // point still inside it; the bounds test keeps the toolbar visible then.
                    Rectangle bounds = new Rectangle (basePanel.getWidth(), basePanel.getHeight());
                    if ( ! bounds.contains(e.getPoint()))
                        toolbar.setVisible(false);
                }
            });
            toolbar.setVisible(false);
            // A top inset of -10 is wrapped around the existing border, pulling the grid 10 px up
            // so row 0 takes less vertical room.
            basePanel.setBorder(new CompoundBorder(basePanel.getBorder(), new EmptyBorder(-10, 0, 0, 0)));
        }
    }

    /**
     * Rows alternate gap and field: field i sits at row 2i+1. Row 0 holds the toolbar of a
     * repeating section. Example for 3 fields: [12, PREFERRED, 5, PREFERRED, 5, PREFERRED, 0,
     * 12]. Index 2n stays 0 because no gap follows the last field.
     */
    private double[] getRowArray() {
        // Zero fields give [12, 12], or [PREFERRED, 12] for a repeating section.
        double[] tempArray = new double[sectionUI.fieldUIList.size() * 2 + 2];
        tempArray[tempArray.length - 1] = 12d;
        tempArray[0] = 12d;
        for (int i = 0; i < sectionUI.fieldUIList.size(); i++) {
            tempArray[2 * i + 1] = TableLayout.PREFERRED;
            if (i != sectionUI.fieldUIList.size() - 1)
                tempArray[2 * i + 2] = 5d;
        }
        // Row 0 grows to fit the toolbar instead of keeping the fixed 12 px margin.
        if (sectionUI.isRepeating())
            tempArray[0] = TableLayout.PREFERRED;
        return tempArray;
    }


    /**
     * Always succeeds; values are read through getData rather than committed here.
     */
    public boolean save () {
        return true;
    }

    public boolean checkValid () {
        return true;
    }

    /**
     * Record navigator for a repeating section: its buttons call SectionUI navigation, then
     * refresh their own enabled state and the "n / total" counter.
     */
    class SectionToolBar extends JToolBar {
        SectionUI sectionUI;

        public JButton leftButton = new javax.swing.JButton();
        public JButton rightButton = new javax.swing.JButton();
        public JButton addButton = new javax.swing.JButton();
        public JButton removeButton = new javax.swing.JButton();
        JLabel instanceCountLabel = new JLabel();

        /**
         * A non-floating, rollover toolbar with 1 px button margins keeps the buttons compact
         * inside the section's top row.
         */
        public SectionToolBar(SectionUI sectionUI) {
            this.sectionUI = sectionUI;
            this.setFloatable(false);
            this.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
            leftButton.setFocusPainted(false);
            rightButton.setFocusPainted(false);
            addButton.setFocusPainted(false);
            removeButton.setFocusPainted(false);
            leftButton.setMargin(new Insets(1,1,1,1));
            rightButton.setMargin(new Insets(1,1,1,1));
            addButton.setMargin(new Insets(1,1,1,1));
            removeButton.setMargin(new Insets(1,1,1,1));
            instanceCountLabel.setBorder(new CompoundBorder (new EtchedRoundedBorder(), new EmptyBorder(1,4,1,4)));
        }

        /**
         * Each listener calls enableDisable after the SectionUI step because clearUI refreshes the
         * toolbar before currentIndex changes.
         */
        public void addButtons() {
            createButton(leftButton, "/images/upitem.gif", "Previous Element");

            leftButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    sectionUI.previousRecord();
                    enableDisable();
                }
            });
            createButton(rightButton, "/images/downitem.gif", "Next Element");
            rightButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    sectionUI.nextRecord();
                    enableDisable();
                }
            });
            createButton(addButton, "/images/additem.gif", "Add New Element");
            addButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    sectionUI.addRecord();
                    enableDisable();
                }
            });
            createButton(removeButton, "/images/removeitem.gif", "Delete current element");
            removeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    sectionUI.deleteRecord();
                    enableDisable();
                }
            });
            // Added in the order add, remove, previous, next, then the counter.
            this.add(addButton);
            this.add(removeButton);
            this.add(leftButton);
            this.add(rightButton);
            this.add(instanceCountLabel);
        }

        /**
         * Only next and previous change state; add and remove stay enabled. total is raised to the
         * 1-based index, so a new unsaved record reads, for example, 3 / 3 rather than 3 / 2.
         */
        public void enableDisable () {
            rightButton.setEnabled(sectionUI.canMoveNext());
            leftButton.setEnabled(sectionUI.canMovePrevious());
            int curIndex = sectionUI.getCurrentIndex()+1;
            int total = sectionUI.getNumberOfElements();
            if ( total < curIndex)
                total  = curIndex;
            String text = curIndex + " / " + total;
            instanceCountLabel.setText(text);
        }

        public ImageIcon getImage(String name) {
            return SwingUtils.getImage(name, SectionToolBar.class);
        }

        /**
         * Loads the three named images and passes them to the Icon overload.
         */
        public void createButton(JButton button, String icon,
                                 String disabledIcon, String rolloverIcon,
                                 String tooltip) {
            createButton(button, getImage(icon),
                    getImage(disabledIcon),
                    getImage(rolloverIcon),
                    tooltip);
        }

        /**
         * Derives the disabled look from the main image and reuses the main image as the rollover
         * icon.
         */
        public void createButton (JButton button, String icon, String tooltip) {
            ImageIcon image = getImage(icon);
            Icon disabled = ImageUtils.createDisabledIcon(image);
            createButton(button, image, disabled, image, tooltip);
        }

        /**
         * Null rollover or disabled icons leave the button's existing ones in place.
         */
        public void createButton(JButton button, Icon icon,
                                 Icon disabledIcon, Icon rolloverIcon,
                                 String tooltip) {
            button.setIcon(icon);
            button.setToolTipText(tooltip);
            if (rolloverIcon != null)
                button.setRolloverIcon(rolloverIcon);
            if (disabledIcon != null)
                button.setDisabledIcon(disabledIcon);
            button.setBackground(getBackground());
        }
    }

    public JVDialog showInDialog(Component component, String title) {
        // Pads this panel 5 px above and below before a dialog is built around it, shown near
        // component and returned.
        setBorder(new EmptyBorder(5,0,5,0));
        final JVDialog dlg = new JVDialog(component, title, true, this);
        Dimension dim = getPreferredSize();
        double width = Math.max(Math.min(dim.getWidth(),  800),  450);
        double height = Math.max(Math.min(dim.getHeight(),  600 ),  500);
        dim.setSize(width, height);

        dlg.setLocationRelativeTo(component);
        dlg.setVisible(true);
        return dlg;
    }
}
