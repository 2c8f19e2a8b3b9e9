/*
 * Provides a modal tabbed dialog that edits the format-wide defaults of one UniversalFieldsFormat.
 * The constructor builds the tabs in init, then loads the format's current values into them
 * through setValues. init must run first, because setValues uses the binary and zoned decimal
 * panels that init creates. The general, text encoding, binary and zoned decimal panels are always
 * built and filled, but the binary and zoned decimal tabs are added only when the format's feature
 * set contains those features. Each panel's save writes straight back into the same format object,
 * which getUpdatedUniversalFieldsFormat returns.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.universal.DelimiterOption;
import com.ixnodor.transform.design.universal.FieldDelimiterOption;
import com.ixnodor.transform.design.universal.FieldTypeOption;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;
import com.ixnodor.transform.design.universal.UniversalRootFormat;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryNumberEncodingOption;
import com.ixnodor.transform.design.universal.encoding.text.ASCIIEncodingOption;
import com.ixnodor.transform.design.universal.ui.encoding.EncodingListCellRenderer;
import com.ixnodor.transform.design.universal.ui.encoding.binary.BinaryNumberEncodingOptionPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingBigDecimalOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingBigIntegerOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingBinaryOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingCharacterOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingDateOnlyOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingDateOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingDefaultBooleanOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingDoubleOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingFloatOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingIntegerOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingLongOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingOptionPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingScaledDecimalOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingStringOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingTimeOnlyOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.zoneddecimal.ZonedDecimalEncodingOptionPanel;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.JVTabbedDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.list.JListExt;
import com.ixnodor.transform.swing.text.EncodingListPanel;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Frame;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The tab order is general, text encoding, the optional binary and zoned decimal tabs, then
 * delimiters.
 */
public class UniversalFormatOptionsDialog extends JVTabbedDialog {

    /**
     * This is edited in place by the nested panels. No copy is made, so changes land in the
     * caller's object once the panels save.
     */
    private UniversalFieldsFormat universalFieldsFormat;
    
    /**
     * These panels are built at field initialization, before the constructor body runs. They exist
     * before init adds them as tabs.
     */
    private TypesDisplayPanel typesDisplayPanel = new TypesDisplayPanel();
    private GeneralPropertiesPanel generalPropertiesPanel = new GeneralPropertiesPanel();
    FormatDelimiterOptionsPanel formatDelimiterOptionsPanel = new FormatDelimiterOptionsPanel();
    /**
     * This panel is assigned in init rather than at declaration, so it is null until init runs.
     * setValues dereferences it.
     */
    BinaryNumberEncodingOptionPanel binaryNumberEncodingOptionPanel;
    ZonedDecimalEncodingOptionPanel zonedDecimalEncodingDefaultOptionPanel;
    /**
     * TypesDisplayPanel reads this flag each time it swaps in an option panel. Panels that are not
     * on screen when setReadOnly is called still get the flag once they are shown.
     */
    boolean readOnly = false;
    /**
     * @param owner - Frame
     * @param title - title
     * @param universalFieldsFormat - UniversalFieldsFormat
     */
    public UniversalFormatOptionsDialog(Frame owner, String title, UniversalFieldsFormat universalFieldsFormat) {
        // The third argument true makes the dialog modal.
        super(owner, title, true);
        this.universalFieldsFormat = universalFieldsFormat;
        setHelpId("Format Options"); 
        // setValues fills panels that init created, so these two calls must stay in this order.
        init();
        setValues();
    }

    public void setReadOnly(boolean b){
        readOnly = b;
        // The flag is applied to the dialog's current components. Option panels shown later in the
        // text encoding tab are covered by the readOnly field.
        SwingUtils.setReadOnly(this,readOnly);
        if(readOnly){
            // In read-only mode the OK button is hidden, so nothing is committed from the dialog.
            setOKButtonVisible(false);
            enableButtons();
        }
    }
    private void init(){
        
        // This copies the endian strings into a mutable list, because the fixed-size list from
        // Arrays.asList does not support remove.
        List temp = new ArrayList();
        temp.addAll(Arrays.asList(BinaryNumberEncodingOption.getEndianStrings()));
        // remove(0) takes the first index, not an element. With n endian strings the panel
        // receives n-1, starting from the second one.
        temp.remove(0); //the first endian option is not offered at format level
        String[] endianOptions = (String[])temp.toArray(new String[temp.size()]); 
        binaryNumberEncodingOptionPanel = new BinaryNumberEncodingOptionPanel(endianOptions,true);

        zonedDecimalEncodingDefaultOptionPanel = new ZonedDecimalEncodingOptionPanel();

        addPanel(generalPropertiesPanel);
        addPanel(typesDisplayPanel);
        // The feature set decides which optional tabs appear and which delimiter choices the
        // delimiter panel offers.
        FeatureSet ft = universalFieldsFormat.getFeatures();
        if(ft.contains(UniversalFeature.Binary)){
            addPanel(binaryNumberEncodingOptionPanel);
        }
        if(ft.contains(UniversalFeature.ZonedDecimal)){
            addPanel(zonedDecimalEncodingDefaultOptionPanel);
        }
        addPanel(formatDelimiterOptionsPanel);
        // The delimiter panel receives the features after it is added. Its values are set later in
        // setValues.
        formatDelimiterOptionsPanel.setFeatures(ft);
    }

    /**
     * This returns the same instance passed to the constructor, after any panel saves have
     * modified it.
     */
    public UniversalFieldsFormat getUpdatedUniversalFieldsFormat() {
        return universalFieldsFormat;
    }
    
    private void enableButtons(){
        
    }

    /**
     * This loads the format's current settings into every panel, including the binary and zoned
     * decimal panels even when their tabs were not added.
     */
    private void setValues() {

        typesDisplayPanel.setValues();

        // The int type serves as a representative number type. The format-level binary and zoned
        // decimal defaults are read through it.
        DesignerType someNumberType = DataTypeConstants.DESIGNER_INT_TYPE;

        binaryNumberEncodingOptionPanel.setBinaryEncodingOption(universalFieldsFormat.getDefaultBinaryEncodingOption(someNumberType),false);
        zonedDecimalEncodingDefaultOptionPanel.setEncodingOptionOnlyDefaults(universalFieldsFormat.getDefaultZonedDecimalEncodingOption(someNumberType));

        // The header, data and trailer formats are cast to UniversalRootFormat to reach their
        // delimiter options. A format of another type would throw ClassCastException here.
        DelimiterOption headerDelimiter = ((UniversalRootFormat)universalFieldsFormat.getHeaderFormat()).getDelimiterOption();
        DelimiterOption dataDelimiter = ((UniversalRootFormat)universalFieldsFormat.getDataFormat()).getDelimiterOption();
        DelimiterOption trailerDelimiter = ((UniversalRootFormat)universalFieldsFormat.getTrailerFormat()).getDelimiterOption();
        DelimiterOption recordDelimiter = universalFieldsFormat.getDefaultRecordDelimiterOption();
        FieldDelimiterOption fieldDelimiter = universalFieldsFormat.getDefaultFieldDelimiter();
        // The three per-section delimiters, the default record and field delimiters, and the named
        // delimiters all go to the one delimiter panel.
        formatDelimiterOptionsPanel.setDelimiterOptions(headerDelimiter, dataDelimiter, trailerDelimiter, recordDelimiter,fieldDelimiter,universalFieldsFormat.getNamedDelimiters());

        // This call also stores the format reference that GeneralPropertiesPanel.update later
        // writes to.
        generalPropertiesPanel.setDefaultEncoding(universalFieldsFormat);
    }

    /**
     * This panel is for general settings of the UniversalFieldsFormat. 
     */
     static class GeneralPropertiesPanel extends DialogPanel{

        /**
         * This panel edits the default numeral encoding, the default field type, and the partial
         * trailing field and phased parsing flags.
         */
        JLabel defaultEncodingLabel = new JLabel("Default Encoding (For Numerals)"); //NOI18N
        /**
         * This static list of every encoding choice is shared by all instances. setDefaultEncoding
         * filters it against the format's features and swaps in a new model.
         */
        static EncodingType[] encodingOptions = {
            EncodingOption.ASCII_ENCODING,
            EncodingOption.BINARY_ENCODING,
            EncodingOption.PACKED_DECIMAL_ENCODING,
            EncodingOption.ZONED_DECIMAL_ENCODING};
        /**
         * This initial model is replaced in setDefaultEncoding, so its contents show only until
         * values are loaded.
         */
        DefaultComboBoxModel encodingOptionsComboBoxModel = new DefaultComboBoxModel(encodingOptions);
        JComboBox encodingOptionsComboBox = new JComboBox(encodingOptionsComboBoxModel);
        
        JLabel defaultFieldTypeLabel = new JLabel("Default Field Type"); //NOI18N
        /**
         * This static list of both field types is replaced in populateFieldTypes by one that holds
         * only the types the feature set allows.
         */
        static FieldTypeOption.FieldType[] fieldTypes = {
            FieldTypeOption.FIXED_LENGTH,
            FieldTypeOption.DELIMITED};
        DefaultComboBoxModel fieldTypeComboBoxModel = new DefaultComboBoxModel(fieldTypes);
        JComboBox fieldTypeComboBox = new JComboBox(fieldTypeComboBoxModel);
        
        /**
         * This stays null until setDefaultEncoding runs. update dereferences it, so
         * setDefaultEncoding must be called before save.
         */
        UniversalFieldsFormat universalFieldsFormat;
        JCheckBox allowPartialTrailingField = new JCheckBox("Support for partial trailing field");
        JCheckBox batchMode = new JCheckBox("Support for Phased Parsing/Serialization ");
        
        GeneralPropertiesPanel(){
            init();
            this.setHelpId("General Settings"); 
        }
        
        public String getDisplayName() {
            return "General"; //NOI18N
        }
        private void init() {
            // The custom renderer controls how EncodingType items are displayed in the combo box.
            encodingOptionsComboBox.setRenderer(new EncodingListCellRenderer());
            // The columns are a 12 margin, a label, a 10 gap, a control and a 12 margin. The rows
            // alternate between components and gaps. For example, "3,3" places the field type
            // combo in column 3 of the second component row.
            double[][] formatGeneralPropertiesTableLayoutInfo = {
            //Col 1   2   3   4   5
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
                {12,  TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
            };
            setLayout(new TableLayout(formatGeneralPropertiesTableLayoutInfo));
            add(defaultEncodingLabel,"1,1");
            add(encodingOptionsComboBox,"3,1");
            add(defaultFieldTypeLabel,"1,3");
            add(fieldTypeComboBox,"3,3");
            add(allowPartialTrailingField,"1,5"); //NOI18N
            add(batchMode,"1,7"); //NOI18N
        }

        /**
         * This loads the format into the panel and replaces both combo box models with lists
         * filtered by the format's feature set.
         */
        public void setDefaultEncoding(UniversalFieldsFormat universalFieldsFormat) {
            this.universalFieldsFormat = universalFieldsFormat;
            // A DefaultComboBoxModel built from a non-empty array selects its first item. If the
            // format's default encoding is not among the supported ones, the uneditable combo
            // keeps that first item selected, and update later writes it back as the new default.
            encodingOptionsComboBoxModel = new DefaultComboBoxModel(FieldGeneralPropertiesPanel.getSupportedEncodings(encodingOptions,universalFieldsFormat.getFeatures()));
            encodingOptionsComboBox.setModel(encodingOptionsComboBoxModel);
            encodingOptionsComboBox.setSelectedItem(universalFieldsFormat.getDefaultEncoding());
            // The field type model is rebuilt before selecting the format's default type, so the
            // selection is matched against the filtered list.
            populateFieldTypes(universalFieldsFormat);
            fieldTypeComboBox.setSelectedItem(universalFieldsFormat.getDefaultFieldReperesentationType());
            allowPartialTrailingField.setSelected(universalFieldsFormat.isPartialTrailingField());
            batchMode.setSelected(universalFieldsFormat.isBatchSupport());
        }
        
        /**
         * The list holds FIXED_LENGTH only with the Fixed feature and DELIMITED only with the
         * Delimited feature. If the format has neither, the model is empty, getSelectedItem
         * returns null, and update stores null as the default type.
         */
        private void populateFieldTypes(UniversalFieldsFormat universalFieldsFormat){
            FeatureSet ft = universalFieldsFormat.getFeatures();
            Vector  fixedDelimitedoptions = new Vector();
            if(ft.contains(UniversalFeature.Fixed)){
                fixedDelimitedoptions.add(FieldTypeOption.FIXED_LENGTH);
            }
            if(ft.contains(UniversalFeature.Delimited)){
                fixedDelimitedoptions.add(FieldTypeOption.DELIMITED);
            }
            DefaultComboBoxModel fieldTypeComboBoxModel = new DefaultComboBoxModel(fixedDelimitedoptions);
            fieldTypeComboBox.setModel(fieldTypeComboBoxModel);
        }
        
        /**
         * This copies all four controls into the format, using whatever is selected in each combo,
         * which may be null if a model is empty.
         */
        public void update() {
            universalFieldsFormat.setDefaultEncoding((EncodingType)encodingOptionsComboBox.getSelectedItem());
            universalFieldsFormat.setDefaultFieldRepresentationType((FieldTypeOption.FieldType)fieldTypeComboBox.getSelectedItem());
            universalFieldsFormat.setBatchSupport(batchMode.isSelected());
            universalFieldsFormat.setPartialTrailingField(allowPartialTrailingField.isSelected());
        }

        /* (non-Javadoc)
         * @see com.ixnodor.transform.swing.DialogPanel#save()
         */
        public boolean save() {
            // Saving always succeeds, because update performs no checks.
            update();
            return true;
        }
        /* (non-Javadoc)
         * @see com.ixnodor.transform.design.DValidator#checkValid()
         */
        public boolean checkValid() throws IllegalStateException {
            // No validation happens here, so this panel never blocks the dialog.
            return true;
        }

    }
    /**
     * This Panel displays the fields available and their encoding options. 
     */
    class TypesDisplayPanel extends DialogPanel {

        /**
         * Field initializers run before this body, so the option panels and the map already exist
         * when populateFieldOptionsMap fills it.
         */
        TypesDisplayPanel() {
            this.setHelpId("Default Settings for Text Encoded Fields"); 
            defaultTextEncodingField.setEditable(true);
            populateFieldOptionsMap();
            // Every field data type is listed. A type with no mapped panel shows an empty "No
            // Options" panel when selected.
            for (int i = 0; i < DataTypeConstants.getFieldDataTypes().length; i++) {
                dataTypesListModel.addElement(DataTypeConstants.getFieldDataTypes()[i]);
            }
            dataTypesList.setModel(dataTypesListModel);

            // Column 1 is a 150-wide type list and column 3 holds the option panel, both in a
            // 250-high row 1. The encoding combo spans from column 1 to column 3 in row 3.
            double[][] typeDisplayPanelTableLayoutInfo = {
                //Col 1   2   3   4   5
                    {12.0, 150.0, 10.0, TableLayout.PREFERRED, 12},
                    {12, 250, 10, TableLayout.PREFERRED, 12}};
            // The combo is prepared with encoding choices before it is placed in the panel.
            EncodingListPanel.initEncodingCombo(defaultTextEncodingField);
            setLayout(new TableLayout(typeDisplayPanelTableLayoutInfo));
            dataTypesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            JScrollPane jsp = new JScrollPane(dataTypesList);
            add(jsp, "1,1");
            add(emptyPanel, "3,1");
            add(SwingUtils.createLabelTextPanel(new JLabel("Text Encoding"), defaultTextEncodingField), "1,3, 3,3"); //NOI18N
            // The first type is selected before the listener is registered, so
            // setCurrentFieldOptionPanel is called directly once to show its panel.
            dataTypesList.setSelectedIndex(0);
            setCurrentFieldOptionPanel();
            ListSelectionListener listener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent le) {
                    setCurrentFieldOptionPanel();
                }
            };
            // From here on, each selection change swaps the option panel in cell 3,1.
            dataTypesList.addListSelectionListener(listener);
        }

        /**
         * This returns the JVM's available charset names, in the sorted key order of
         * Charset.availableCharsets.
         */
        Object[] getCharsetNames() {
            SortedMap charSets = Charset.availableCharsets();
            Set charSetNameSet = charSets.keySet();
            List list = new ArrayList();
            list.addAll(charSetNameSet);
            Object[] charSetsNameArray = list.toArray();
            return charSetsNameArray;
        }

        public String getDisplayName() {
            return "Text Encoding"; //NOI18N
        }

        /**
         * This gives each mapped panel the format's default ASCII option for its type. HashMap
         * iteration order varies, but each panel is loaded independently, so order does not
         * matter.
         */
        void setValues() {
            Iterator it = fieldOptionsPanelMap.keySet().iterator();
            while (it.hasNext()) {
                DesignerType designerType = (DesignerType) it.next();
                ASCIIEncodingOptionPanel optionPanel = (ASCIIEncodingOptionPanel) fieldOptionsPanelMap.get(designerType);
                ASCIIEncodingOption option = universalFieldsFormat.getDefaultASCIIEncodingOption(designerType);
                optionPanel.setValues(null, option,true);
            }
            String universalFormatDefaultEncoding = universalFieldsFormat.getDefaultTextEncoding();
            // An empty stored encoding becomes null so the combo shows no selection. A non-empty
            // one is trimmed so surrounding spaces do not prevent a match.
            if(StringUtils.isEmpty(universalFormatDefaultEncoding)){
                universalFormatDefaultEncoding = null ; //for combo-box
            }else{
                universalFormatDefaultEncoding = universalFormatDefaultEncoding.trim();
            }
            defaultTextEncodingField.setSelectedItem(universalFormatDefaultEncoding);
        }

        /**
         * This updates every mapped panel, including ones never displayed, and then stores the
         * selected or typed encoding name as the default text encoding.
         */
        void updateValues() {
            Iterator it = fieldOptionsPanelMap.values().iterator();
            while (it.hasNext()) {
                ASCIIEncodingOptionPanel optionPanel = (ASCIIEncodingOptionPanel) it.next();
                optionPanel.update();
            }
            universalFieldsFormat.setDefaultTextEncoding((String)defaultTextEncodingField.getSelectedItem());
        }

        /**
         * This maps each designer type to its dedicated panel. setValues, updateValues and
         * setCurrentFieldOptionPanel all work from this map, so a type absent here is neither
         * loaded, saved nor editable.
         */
        private void populateFieldOptionsMap() {
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_STRING_TYPE, stringFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_CHAR_TYPE, characterFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_INT_TYPE, integerFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_LONG_TYPE, longFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE, doubleFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE, floatFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, dateFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, booleanFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE, bigIntegerFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, bigDecimalOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, scaledDecimalOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BINARY_TYPE, binaryFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, dateOnlyFieldOptionsPanel);
            fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, timeOnlyFieldOptionsPanel);
        }

        /**
         * This removes whichever panel currently occupies cell 3,1 and adds the one mapped to the
         * selected type. If the selection is cleared, type is null, HashMap.get(null) returns
         * null, and the empty panel is shown titled "No Options for null".
         */
        private void setCurrentFieldOptionPanel() {
            DesignerType type = (DesignerType) dataTypesList.getSelectedValue();
            TypesDisplayPanel.this.remove(currentOptionPanel);

            ASCIIEncodingOptionPanel newOptionPanel = (ASCIIEncodingOptionPanel) fieldOptionsPanelMap.get(type);
            if (newOptionPanel != null) {
                TypesDisplayPanel.this.add(newOptionPanel, "3,1"); //NOI18N
                newOptionPanel.setBorder(new TitledBorder(type + " Options")); //NOI18N
                // Read-only state is applied again on every swap, so panels first shown after
                // setReadOnly still respect it.
                newOptionPanel.setReadOnly(readOnly);
                currentOptionPanel = newOptionPanel;
            } else {
                TypesDisplayPanel.this.add(emptyPanel, "3,1"); //NOI18N
                emptyPanel.setBorder(new TitledBorder("No Options for " + type)); //NOI18N
                currentOptionPanel = emptyPanel;
            }
            // The container's children changed after layout, so it must be revalidated and
            // repainted for the swap to appear.
            TypesDisplayPanel.this.revalidate();
            TypesDisplayPanel.this.repaint();
        }


        /**
         * This combo is editable, so a charset name not in the list can be typed in.
         */
        private JComboBoxExt defaultTextEncodingField = new JComboBoxExt();
        JPanel emptyPanel = new JPanel();
        /**
         * This starts as the empty panel, which the constructor has already placed in cell 3,1.
         * The first swap therefore removes it.
         */
        JPanel currentOptionPanel = emptyPanel;

        DefaultListModel dataTypesListModel = new DefaultListModel();
        JList dataTypesList = new JListExt();
        /**
         * Each option panel is built once and reused across selections. Its choice lists come from
         * FieldOptionHelper and use format-level field terminator options.
         */
        ASCIIEncodingStringOptionsPanel stringFieldOptionsPanel
            = new ASCIIEncodingStringOptionsPanel(FieldOptionHelper.trimOptions,
                    FieldOptionHelper.justificationOptions,
                    FieldOptionHelper.stringPaddingOptions,
                    FieldOptionHelper.formatLevelFieldTerminatorOptions);
        ASCIIEncodingCharacterOptionsPanel characterFieldOptionsPanel
            = new ASCIIEncodingCharacterOptionsPanel(FieldOptionHelper.trimOptions,
                    FieldOptionHelper.justificationOptions,
                    FieldOptionHelper.stringPaddingOptions,
                    FieldOptionHelper.formatLevelFieldTerminatorOptions);
        
        ASCIIEncodingFloatOptionsPanel floatFieldOptionsPanel
            = new ASCIIEncodingFloatOptionsPanel(FieldOptionHelper.justificationOptions,
                    FieldOptionHelper.decimalPointOptions,
                    FieldOptionHelper.numeralPaddingOptions,
                    FieldOptionHelper.formatLevelFieldTerminatorOptions);
        ASCIIEncodingDoubleOptionsPanel doubleFieldOptionsPanel
            = new ASCIIEncodingDoubleOptionsPanel(FieldOptionHelper.justificationOptions,
                    FieldOptionHelper.decimalPointOptions,
                    FieldOptionHelper.numeralPaddingOptions,
                    FieldOptionHelper.formatLevelFieldTerminatorOptions);
        ASCIIEncodingDefaultBooleanOptionsPanel booleanFieldOptionsPanel
            = new ASCIIEncodingDefaultBooleanOptionsPanel(FieldOptionHelper.justificationOptions,
                        FieldOptionHelper.stringPaddingOptions,
                        FieldOptionHelper.formatLevelFieldTerminatorOptions);
        ASCIIEncodingIntegerOptionsPanel integerFieldOptionsPanel
            = new ASCIIEncodingIntegerOptionsPanel(FieldOptionHelper.justificationOptions,
                            FieldOptionHelper.numeralPaddingOptions,
                            FieldOptionHelper.formatLevelFieldTerminatorOptions);
        
        ASCIIEncodingLongOptionsPanel longFieldOptionsPanel
            = new ASCIIEncodingLongOptionsPanel(FieldOptionHelper.justificationOptions,
                    FieldOptionHelper.numeralPaddingOptions,
                    FieldOptionHelper.formatLevelFieldTerminatorOptions);
        
        ASCIIEncodingDateOptionsPanel dateFieldOptionsPanel 
        = new ASCIIEncodingDateOptionsPanel(FieldOptionHelper.justificationOptions,
                                            FieldOptionHelper.formatLevelFieldTerminatorOptions);

        ASCIIEncodingBigIntegerOptionsPanel bigIntegerFieldOptionsPanel
            = new ASCIIEncodingBigIntegerOptionsPanel(FieldOptionHelper.justificationOptions,
                                            FieldOptionHelper.numeralPaddingOptions,
                                            FieldOptionHelper.formatLevelFieldTerminatorOptions);

        ASCIIEncodingBigDecimalOptionsPanel bigDecimalOptionsPanel 
            = new ASCIIEncodingBigDecimalOptionsPanel(FieldOptionHelper.justificationOptions,
                                            FieldOptionHelper.decimalPointOptions,
                                            FieldOptionHelper.numeralPaddingOptions,
                                            FieldOptionHelper.formatLevelFieldTerminatorOptions);

        ASCIIEncodingScaledDecimalOptionsPanel scaledDecimalOptionsPanel 
        = new ASCIIEncodingScaledDecimalOptionsPanel(FieldOptionHelper.justificationOptions,
                                        FieldOptionHelper.decimalPointOptions,
                                        FieldOptionHelper.numeralPaddingOptions,
                                        FieldOptionHelper.formatLevelFieldTerminatorOptions);

        ASCIIEncodingDateOnlyOptionsPanel dateOnlyFieldOptionsPanel 
        = new ASCIIEncodingDateOnlyOptionsPanel(FieldOptionHelper.justificationOptions,
                FieldOptionHelper.formatLevelFieldTerminatorOptions);

        ASCIIEncodingTimeOnlyOptionsPanel timeOnlyFieldOptionsPanel 
        = new ASCIIEncodingTimeOnlyOptionsPanel(FieldOptionHelper.justificationOptions,
                FieldOptionHelper.formatLevelFieldTerminatorOptions);

        
        ASCIIEncodingBinaryOptionsPanel binaryFieldOptionsPanel 
        = new ASCIIEncodingBinaryOptionsPanel(FieldOptionHelper.justificationOptions,
                FieldOptionHelper.formatLevelFieldTerminatorOptions,
                FieldOptionHelper.binaryFormatOptions);

        
        /**
         * The keys are DesignerType and the values are ASCIIEncodingOptionPanel. This is the raw
         * map that setValues, updateValues and setCurrentFieldOptionPanel all share.
         */
        Map fieldOptionsPanelMap = new HashMap();

        /**
         * Saving pushes every type's panel and the text encoding into the format, and always
         * reports success.
         */
        public boolean save() {
            updateValues();
            return true;
        }

        /**
         * No validation happens here, so this tab never blocks the dialog.
         */
        public boolean checkValid() throws IllegalStateException {
            return true;
        }
    }

}
