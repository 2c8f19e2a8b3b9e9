/*
 * Builds a form panel from field descriptors queued by the create methods, then binds the fields
 * to a backing object that is either a Map keyed by component name or a JavaBean whose properties
 * are matched ignoring case. Callers first queue entries in componentList, then call finishFields
 * once, which sizes a TableLayout from the entry count, adds the components and fills them from
 * the object. Saving reads each field back and writes it through the same name lookup, recursing
 * into nested GenericPanel entries. Text fields can carry a "..." button that opens a TextBrowser
 * chosen by the field's type string from a static registry.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.plaf.RoundedBorder;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Nested panels are entries in componentList like any field, so one dialog can hold a tree of
 * GenericPanels, each bound to its own componentObject.
 */
public class GenericPanel extends DialogPanel {


    static Log log = LogFactory.getLog("com.ixnodor.transform.swing");
    /**
     * The object read in populateFields and written in updateComponentObject; a Map is read and
     * written by exact key, anything else as a bean.
     */
    Object componentObject;
    /**
     * ComponentInfo entries in the order they were created; that order fixes each entry's row in
     * the vertical layout or column in the horizontal one.
     */
    List componentList = new ArrayList();
    ClassLoader callerClassLoader = getClass().getClassLoader();
    private static final double BORDER = 10;
    private  static final double FILL = -1.0;
    private static final double PREFERRED = -2.0;
    private static final double HORIZONTALGAP = 5;
    private static final double VERTICALGAP  = 10;
    /**
     * Spacing values are only read when finishFields builds the layout arrays, so the setters must
     * be called before it.
     */
    double hg=HORIZONTALGAP;
    double vg=VERTICALGAP;
    double border=BORDER;
    boolean horizontalLayout=false;
    private String titleStyle;
    private String label;

    public GenericPanel(Object componentObject) {
        this();
        this.componentObject = componentObject;

    }
    public GenericPanel() {
    }

    public void setHorizontalGap(double val){
        hg=val;
    }

    public void setVerticalGap(double val) {
        vg=val;
    }

    public void setBorderSize(double val) {
        border=val;
    }

    /**
     * The border is built from titleStyle as it is at this moment, so setTitleStyle has to be
     * called first for the style to take effect.
     */
    public void setLabel(String label) {
        this.label=label;
        if (label != null) {
            this.setBorder(createTitledBorder(label));
        } else {
            this.setBorder(null);
        }
    }

    public String getLabel() {
        return this.label;
    }
    /*
     * top and rounded
     */
    public void setTitleStyle(String titleStyleStr) {
        // Comma-separated tokens parsed by createTitledBorder; any token other than the two it
        // checks is ignored.
        this.titleStyle=titleStyleStr;
    }

    public void setHorizontalLayout(boolean horizontalLayout) {
        this.horizontalLayout=horizontalLayout;
    }

    public void setComponentObject(Object componentObject) {
        this.componentObject=componentObject;
    }

    public void setCallerClassLoader(ClassLoader callerClassLoader) {
        this.callerClassLoader=callerClassLoader;
    }

    /**
     * Must run after every create call, since the layout sizes are computed from
     * componentList.size(); populateFields comes last so values land in components already placed.
     */
    public void finishFields() {
        if (horizontalLayout) {
            setPanelLayoutHorizontal();
            addFieldsHorizontal();
        } else {
            setPanelLayoutVertical();
            addFieldsVertical();
        }
        populateFields();
    }

    private void setPanelLayoutVertical() {
        double[] rowArray = getRowArray();
        // Columns: 0 border, 1 label, 2 gap, 3 the field (stretching), 4 gap, 5 button or
        // description, 6 border; addFieldsVertical places into columns 1, 3 and 5.
        double[][] size = {{border, PREFERRED, hg, FILL, hg, PREFERRED, border,},
                           rowArray};
        TableLayout tableLayout = new TableLayout(size);
        setLayout(tableLayout);
    }

    private void setPanelLayoutHorizontal() {
        double[] colArray = getColumnArray();
        // One row between two borders; the columns alternate preferred cells and gaps from
        // getColumnArray.
        double[][] size = {colArray, {border, PREFERRED, border,}};
        TableLayout tableLayout = new TableLayout(size);
        setLayout(tableLayout);
    }

    /**
     * Only nested GenericPanel entries are placed here; other entries still take a column in the
     * size array but get no component.
     */
    private void addFieldsHorizontal() {

        for (int i = 0; i < componentList.size(); i++) {
            ComponentInfo componentInfo = (ComponentInfo)componentList.get(i);

            JComponent panelComponent = componentInfo.getComponent();
            // Entry i lands in column 2i+1, skipping the leading border and the gap columns:
            // entries 0, 1, 2 go to columns 1, 3, 5.
            int j = 2 * i + 1;
            String cmpAlign = String.valueOf(j) + "," +"1";
            if (panelComponent instanceof GenericPanel) {
                this.add(panelComponent, cmpAlign);
            }
        }
    }

    /**
     * With no titleStyle, or no recognised token, this falls back to TitledBorder's default
     * border.
     */
    private TitledBorder createTitledBorder(String label) {
        Border border=null;
        TitledBorder titledBorder=null;
        if (titleStyle!=null) {
            String[] strings=StringUtils.split(titleStyle,",");
            List l=Arrays.asList(strings);
            if (l.contains("top")) {
                border=new SimpleLineBorder(SimpleLineBorder.TOP,Color.lightGray);
            }
            // Checked after "top", so "top,rounded" ends with the rounded border.
            if (l.contains("rounded")) {
                border=new RoundedBorder(Color.lightGray);
            }
        }
        if (border!=null) {
            titledBorder=new TitledBorder(border,label);
        } else {
            titledBorder=new TitledBorder(label);
        }
        return titledBorder;
    }

    /**
     * Each entry gets its own row 2i+1 (rows 1, 3, 5 ...) matching the preferred rows from
     * getRowArray, with gap rows between them.
     */
    private void addFieldsVertical() {
        int labelStart = 1;
        int componentStart = 3;
        int buttonStart = 5;

        for (int i = 0; i < componentList.size(); i++) {
            ComponentInfo componentInfo = (ComponentInfo)componentList.get(i);

            JComponent panelComponent = componentInfo.getComponent();
            if (panelComponent instanceof GenericPanel) {
                int j = i + (i+1);
                // A nested panel spans from the label column to the button column, e.g. entry 1
                // gets "1,3,5,3".
                String cmpAlign = labelStart + "," + j + "," +buttonStart+"," + j;
                this.add(panelComponent, cmpAlign);
            } else {
                String label = componentInfo.getLabel();
                int j = i + (i+1);

                String labelAlign = String.valueOf(labelStart) + "," + String.valueOf(j);
                String compAlign = String.valueOf(componentStart) + "," + String.valueOf(j);
                // With no label the component spans the label and field columns, e.g. "1,3,3,3"
                // for entry 1; checkboxes with text on the box and radio buttons take this path.
                if (label == null) {
                    String noLabelAlign = labelAlign + "," +compAlign;
                    this.add(componentInfo.getComponent(), noLabelAlign);
                } else {
                    JLabel labelField = new JLabel(label);
                    if (componentInfo.getToolTip() != null) {
                        labelField.setToolTipText(componentInfo.getToolTip());
                    }

                    this.add(labelField, labelAlign);
                    this.add(componentInfo.getComponent(), compAlign);
                }

                // The button and the description are both put in column 5 of the same row, so an
                // entry that has both stacks them in one cell.
                JButton auxillaryButton = componentInfo.getAuxillaryButton();
                if (auxillaryButton != null) {
                    this.add(auxillaryButton, String.valueOf(buttonStart) + "," + String.valueOf(j));
                }
                String desc = componentInfo.getDescription();
                if (desc != null) {
                    this.add(new JLabel(desc), String.valueOf(buttonStart) + "," + String.valueOf(j));
                }

            }
        }
    }

    /**
     * Only a Boolean or the exact string "true" gives true; "TRUE", "yes" and other types all give
     * false.
     */
    boolean getBooleanValue(Object componentValue) {
        if (componentValue instanceof Boolean) {
            return ((Boolean)componentValue).booleanValue();
        } else if (componentValue instanceof String) {
            return componentValue.equals("true");
        }
        return false;
    }

    /*
     * this method populates fields from the object
     */
    public void populateFields() {
        // Values are looked up by component name; a missing or null value falls back to the
        // entry's default, and if that is null too, text fields are cleared while checkboxes,
        // combo boxes and button groups keep their current state.
        String stringValue;
        for (int i = 0; i < componentList.size(); i++) {
            ComponentInfo componentInfo = (ComponentInfo)componentList.get(i);
            JComponent panelComponent = componentInfo.getComponent();
            String name = panelComponent.getName();
            Object componentValue = getObjectProperty(name);
            if (componentValue==null) {
                componentValue=componentInfo.getDefaultValue();
            }
            if (panelComponent instanceof JTextField) {
                stringValue = componentValue == null ? "" : componentValue.toString();
                JTextField jTextField = (JTextField)panelComponent;
                jTextField.setText(stringValue);
                // An empty selection at 0 leaves the caret at the start rather than leaving the
                // new text selected.
                jTextField.select(0,0);
            } else if (panelComponent instanceof JEditTextArea) {
                stringValue = componentValue == null ? "" : componentValue.toString();
                JEditTextArea jTextField = (JEditTextArea)panelComponent;
                jTextField.setText(stringValue);
                jTextField.select(0,0);
            } else if (panelComponent instanceof JScrollPane) {
                JViewport jViewPort = ((JScrollPane)panelComponent).getViewport();
                JTextArea textArea = (JTextArea)jViewPort.getComponent(0);
                stringValue = componentValue == null ? "" : componentValue.toString();
                textArea.setText(stringValue);
                textArea.select(0,0);
            } else if (panelComponent instanceof JCheckBox) {
                // The ButtonGroupPanel check comes before the GenericPanel one, so a nested panel
                // implementing that interface is filled here as a radio group instead of being
                // skipped.
                if (componentValue!=null) {
                    ((JCheckBox) panelComponent).setSelected(getBooleanValue(componentValue));
                }
            } else if (panelComponent instanceof JComboBox) {
                if (componentValue!=null) {
                    ((JComboBox) panelComponent).setSelectedItem(componentValue.toString());
                }
            }  else if (panelComponent instanceof ButtonGroupPanel) {
                // Walks the nested panel's Swing children, which exist only after that panel's own
                // finishFields has added them, so it has to be finished before this panel is
                // populated.
                if (componentValue!=null) {
                    int componentCount = panelComponent.getComponentCount();
                    for (int j = 0 ; j < componentCount; j++) {
                        Component innerComponent = panelComponent.getComponent(j);
                        // The stored value is compared with each child's name, so the backing
                        // object holds the name of the chosen radio button, not its text.
                        if (innerComponent.getName().equals(componentValue)) {
                            ((JRadioButton) innerComponent).setSelected(true);
                        }
                    }
                }
            } else if (panelComponent instanceof GenericPanel) {

            }
        }
    }

    /**
     * Instantiates the class through its public no-argument constructor; if that or the cast to
     * JComponent fails, the error is logged and no entry is added.
     */
    public void createCustomClass(Class customClass, String componentName, String label){
        try {
            JComponent customComponent = (JComponent)customClass.newInstance();
            customComponent.setName(componentName);
            ComponentInfo componentInfo = new ComponentInfo(customComponent, false, null, label, null);
            componentList.add(componentInfo);

        } catch (Exception e) {
            log.error("Error creatiing custom class " + e.getMessage());
            log.debug("Stack Trace : ", e);
        }
    }

    /**
     * The nested panel's fields must be created and finished by the caller; here it is only named,
     * titled and queued as one entry.
     */
    public void createGenericPanel(GenericPanel panel, String componentName, String label){
        try {
            panel.setName(componentName);
            panel.setLabel(label);
            ComponentInfo componentInfo = new ComponentInfo(panel, false, null, label, null);
            componentList.add(componentInfo);

        } catch (Exception e) {
            log.error("Error creatiing generic panel " + e.getMessage());
            log.debug("Stack Trace : ", e);
        }

    }

    /**
     * The panel's radio buttons must already be in its componentList; they are joined to one
     * ButtonGroup, which keeps them mutually exclusive even though the group is only held locally,
     * because each button's model keeps a reference to it.
     */
    public void createGenericPanelButtonGroup(GenericPanel panel, String componentName, String label, Object defaultValue){
        try {
            ButtonGroup buttonGroup  = new ButtonGroup();
            panel.setName(componentName);
            panel.setLabel(label);
            // With no default, the first child's name is used, so the first radio button starts
            // selected.
            if (defaultValue==null && panel.componentList.size()>0) {
                defaultValue=((ComponentInfo)panel.componentList.get(0)).getComponent().getName();
            }
            ComponentInfo componentInfo = new ComponentInfo(panel, false, null, label, defaultValue);
            componentList.add(componentInfo);
            for (int i = 0; i < panel.componentList.size(); i++) {
                ComponentInfo radioComponentInfo = (ComponentInfo)panel.componentList.get(i);
                JComponent panelComponent = radioComponentInfo.getComponent();

                if (panelComponent instanceof JRadioButton) {
                    buttonGroup.add((JRadioButton)panelComponent);

                }

            }

        } catch (Exception e) {
            log.error("Error creatiing generic panel button group " + e.getMessage());
            log.debug("Stack Trace : ", e);
        }

    }

    /**
     * Used by populateFields; a bean is introspected on each call and the first property whose
     * name matches ignoring case is read through its getter.
     */
    private Object getObjectProperty(String propertyName) {
        if (componentObject != null) {
            // A Map is read by exact key, so unlike the bean path case matters here.
            if (componentObject instanceof Map ) {
                Object value = ((Map)componentObject).get(propertyName);
                return value;
            }
            Class methodClass = componentObject.getClass();
            try {
                BeanInfo simpleBeanInfo = Introspector.getBeanInfo(methodClass);
                PropertyDescriptor[] propertyDescriptorArray = simpleBeanInfo.getPropertyDescriptors();

                for (int i = 0; i < propertyDescriptorArray.length; i++) {
                    PropertyDescriptor propertyDescriptor = propertyDescriptorArray[i];
                    if (propertyDescriptor.getName().equalsIgnoreCase(propertyName)) {

                        Method readMethod = propertyDescriptor.getReadMethod();
                        // A property with no getter has a null read method, so this call throws;
                        // the exception is caught below, logged, and null is returned.
                        Object value = readMethod.invoke(componentObject, (Object[])null);
                        return value;
                    }
                }
                // Reached only when no property matched; the caller then uses the default value.
                log.debug("No bean property with name " + propertyName + " in class " + methodClass.getName());
            } catch (Exception e) {
                log.error("Error getting object property " + e.getMessage());
                log.debug("Stack Trace : ", e);
            }
        }
        return null;
    }

    /**
     * For a Map, the value is stored under the exact component name. For a bean, the property is
     * matched ignoring case and a null value is written as null. With no object, or if nothing
     * matches, nothing is written.
     */
    private void setObjectProperty(String componentName, Object value) {
        // Used by updateComponentObject with the component's name and its current value.
        if (componentObject instanceof Map ) {
            ((Map)componentObject).put(componentName, value);
        } else if (componentObject != null) {
            Class methodClass = componentObject.getClass();

            Class[] classArray = new Class[1];
            classArray[0] = value == null ? null : value.getClass();
            try {
                BeanInfo simpleBeanInfo = Introspector.getBeanInfo(methodClass);
                PropertyDescriptor[] propertyDescriptorArray = simpleBeanInfo.getPropertyDescriptors();

                for (int i = 0; i < propertyDescriptorArray.length; i++) {
                    PropertyDescriptor propertyDescriptor = propertyDescriptorArray[i];
                    if (propertyDescriptor.getName().equalsIgnoreCase(componentName)) {
                        Method writeMethod = propertyDescriptor.getWriteMethod();
                        Object setValue[]=new Object[1];;
                        setValue[0]=value;
                        // The value's runtime type must fit the setter's parameter; a text field
                        // always supplies a String and a checkbox a Boolean.
                        writeMethod.invoke(componentObject,setValue);

                        return;
                    }
                }
            } catch (IntrospectionException ne)  {
                // Introspection, access and invocation failures print the message and leave the
                // property unchanged; other runtime exceptions from invoke are not caught here.
                System.out.println(ne.getMessage());

            } catch (InvocationTargetException ite)  {
                System.out.println(ite.getMessage());

            } catch (IllegalAccessException iae)  {
                System.out.println(iae.getMessage());

            }
        }
    }

    /**
     * The type string picks the browser: "" gives a plain field, a registered type such as "File"
     * adds a "..." button, and "Pass" gives a password field instead.
     */
    public ComponentInfo createTextField(String componentName, String label, int size, boolean required, String type, Object defaultValue, boolean enabled) {
        JButton auxillaryButton=null;
        // This path always marks the field as required and ignores the enabled flag and the type.
        if (type.equals("Pass")) {
            return createPassWordField(componentName, label, size, true, defaultValue);
        } else  {
            JTextField textField = new JTextField(size);
            textField.setName(componentName);
            // Any non-empty type gets a button even if no browser is registered for it; pressing
            // it then finds no browser and leaves the text alone.
            if (!type.equals("")) {
                auxillaryButton=getFileChooserButton(componentName);
            }
            textField.setEnabled(enabled);
            ComponentInfo componentInfo = new ComponentInfo(textField, required, auxillaryButton, label, type, defaultValue);
            componentList.add(componentInfo);
            return componentInfo;
        }
    }
    
    /**
     * Wraps a component the caller built; its type is "" so it never gets a browse button, and it
     * is only filled or saved if it falls into one of the component kinds handled in
     * populateFields.
     */
    public ComponentInfo createTextField(String componentName, String label, JComponent textField, boolean required,  Object defaultValue,boolean enabled) {
        JButton auxillaryButton=null;
        textField.setName(componentName);
        textField.setEnabled(enabled);
        ComponentInfo componentInfo = new ComponentInfo(textField, required, auxillaryButton, label, "", defaultValue);
        componentList.add(componentInfo);
        return componentInfo;
        }
       
    /**
     * A new browser instance is created on every call; an unknown type makes the lookup return
     * null, and the resulting exception is logged and null returned.
     */
    public TextBrowser getBrowser(String type) {
        try {
            Class cls=(Class)registeredBrowsers.get(type);
            cls.newInstance();
            TextBrowser   browser=(TextBrowser)cls.newInstance();
            return browser;
        } catch (Exception ex) {
            log.error("Error getting browser. " + ex.getMessage());
            log.debug("Stack Trace : ", ex);
            return null;
        }
    }

    private JButton getFileChooserButton(String componentName) {
        JButton auxillaryButton = new JButton("...");


            // Trims 8 pixels from each side of the button's preferred size, e.g. 30 by 26 becomes
            // 22 by 18, to fit the row of a text field.
            Dimension buttonSize= auxillaryButton.getPreferredSize();
            buttonSize.height-=8;
            buttonSize.width-=8;
            auxillaryButton.setPreferredSize(buttonSize);
            // The listener finds its field again by this name rather than holding a reference to
            // it.
            auxillaryButton.setName("Button:"+componentName);
            auxillaryButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae){
                    // The component behind a browse button is always the JTextField made by
                    // createTextField, so the cast holds for buttons built here.
                    ComponentInfo tempInfo=getComponentInfoForButton(((JButton)ae.getSource()).getName());
                    JTextField buttonComponent = (JTextField)tempInfo.getComponent();
                    String type=tempInfo.getType();
                    TextBrowser browser=getBrowser(type);
                    if (browser!=null) {
                        // The field's current text is passed as the start point; a null result,
                        // such as a cancelled dialog, leaves the text unchanged.
                        String nextText=browser.browse(type, buttonComponent.getText(),componentObject, GenericPanel.this);
                        if (nextText!=null) {
                            buttonComponent.setText(nextText);
                        }
                    }
                }
            });
        return auxillaryButton;
    }
    private ComponentInfo getComponentInfoForButton(String name) {
        // Only the first colon is cut, so "Button:out:dir" yields "out:dir" and component names
        // may contain colons.
        String keyName=name.substring(name.indexOf(":")+1);
        for (int i = 0; i< componentList.size();i++){
            ComponentInfo tempInfo=(ComponentInfo)componentList.get(i);
            JComponent tempComponent=tempInfo.getComponent();
            if (tempComponent.getName().equals(keyName)){
                return tempInfo;
            }
        }
        return null;
    }

    /**
     * JPasswordField is a JTextField, so it is filled and read by the text-field branches of
     * populateFields and updateComponentObject.
     */
    public ComponentInfo createPassWordField(String componentName, String label, int size, boolean required,  Object defaultValue) {

        JPasswordField passwordField = new JPasswordField(size);
        passwordField.setName(componentName);
        ComponentInfo componentInfo = new ComponentInfo(passwordField, required, null, label, defaultValue);
        componentList.add(componentInfo);
        return componentInfo;
    }

    /**
     * The scroll pane, not the text area, is the entry's component, and it carries the same name,
     * so lookups by name return the scroll pane; populate and update reach the text area as the
     * viewport's first child.
     */
    public  ComponentInfo createTextArea(String componentName, String label, int row, int column, boolean required,  Object defaultValue) {

        JTextArea textArea = new JTextArea(row, column);
        textArea.setName(componentName);
        JScrollPane scrollPane=new JScrollPane(textArea);
        scrollPane.setName(componentName);

        ComponentInfo componentInfo = new ComponentInfo(scrollPane, required, null, label, defaultValue);
        componentList.add(componentInfo);
        return componentInfo;
    }

    public ComponentInfo createCheckBox(String componentName, String label, Object defaultValue) {

        return createCheckBox(componentName,  label, true, defaultValue);
    }

    public ComponentInfo createCheckBox(String componentName, String label, boolean leftText, Object defaultValue) {
        // True puts the label in the label column beside an empty-text box; false puts it on the
        // box and stores no label, so the box spans both columns.
        if (leftText) {

            JCheckBox checkBox = new JCheckBox("");

            checkBox.setName(componentName);
            checkBox.setOpaque(false);
            ComponentInfo componentInfo = new ComponentInfo(checkBox, false, null,label, defaultValue );
            componentList.add(componentInfo);
            return componentInfo;
        } else {
            JCheckBox checkBox = new JCheckBox(label);
            checkBox.setOpaque(false);
            checkBox.setName(componentName);
            ComponentInfo componentInfo = new ComponentInfo(checkBox, false, null, null, defaultValue);
            componentList.add(componentInfo);
            return componentInfo;
        }
    }


    /**
     * The label becomes the button's own text and the entry gets no label, so in a vertical layout
     * the button spans the label and field columns.
     */
    public void createRadioButton(String componentName, String label, Object defaultValue) {

        JRadioButton checkBox = new JRadioButton(label);
        checkBox.setName(componentName);
        ComponentInfo componentInfo = new ComponentInfo(checkBox, false, null, null, defaultValue);
        componentList.add(componentInfo);


    }



    public void setComboItems(String cmpName, List replaceList) {
        setComboItems(cmpName,replaceList,false);
    }

    /**
     * Every list element must be a String, since the list is copied into a String[]; the new model
     * selects its first item when the list is non-empty.
     */
    public void setComboItems(String cmpName, List replaceList, boolean select) {
        JComponent cmp=getComponentByName(cmpName);
        if (cmp instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) cmp;
            comboBox.setModel(new DefaultComboBoxModel(replaceList.toArray(new String[replaceList.size()])));
            if (select){
                // Reached through the editor, so the selection is visible only when the combo box
                // is editable.
                comboBox.getEditor().selectAll();
            }
        }
    }

    /**
     * For a text area the name resolves to its JScrollPane, which matches none of these kinds, so
     * nothing is selected.
     */
    public void selectAll(String cmpName){
        JComponent cmp=getComponentByName(cmpName);
        if (cmp instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) cmp;
            comboBox.getEditor().selectAll();
        } else if (cmp instanceof JTextField) {
            ((JTextField)cmp).selectAll();
        } else if (cmp instanceof TextEditComponent) {
            ((TextEditComponent)cmp).selectAll();
        }
    }
    
    public ComponentInfo createComboBox(String componentName, String label, Object[] items,Object defaultValue) {
        return createComboBox(componentName, label, items, defaultValue,-1,false);
    }

    public ComponentInfo createComboBox(String componentName, String label, Object[] items,Object defaultValue,int size) {
        return createComboBox(componentName, label, items, defaultValue,size,false);
    }

    /**
     * A size of -1 means no minimum width; otherwise the minimum width is font size times size,
     * e.g. a 12-point font with size 20 gives 240.
     */
    public ComponentInfo createComboBox(String componentName, String label, Object[] items,Object defaultValue,int size,boolean editable) {
        JComboBoxExt comboBox = new JComboBoxExt(items);
        if (size!=-1){
            comboBox.setMinimumWidth(comboBox.getFont().getSize()*size);
        }
        comboBox.setEditable(editable);
        comboBox.setName(componentName);
        ComponentInfo componentInfo = new ComponentInfo(comboBox, false, null, label, defaultValue);
        componentList.add(componentInfo);
        return componentInfo;
    }


    public boolean save() {
        // Returns false when validation stops at an empty field, so the dialog stays open with the
        // input and the object is left unwritten.
        return getUpdatedComponent(true) != null;
    }

    /**
     * Writes every field without checking required ones, and always returns true.
     */
    public boolean saveNoValidate() {
        getUpdatedComponent(false);
        return true;
    }

    /**
     * Always true here, with no side effects.
     */
    public boolean checkValid() throws IllegalStateException{
        return true;
    }

    /**
     * Returns the bound object after writing the fields to it, or null if validation stopped; a
     * Map or bean is changed in place, so callers holding the object see the new values.
     */
    public  Object getUpdatedComponent(boolean validate) {
        if (validate) {
            for (int i = 0; i < componentList.size(); i++) {
                ComponentInfo componentInfo = (ComponentInfo)componentList.get(i);
                JComponent panelComponent = componentInfo.getComponent();
                // Nested panels are skipped, so required fields inside them are not checked by
                // this loop.
                if ((panelComponent instanceof GenericPanel)) {

                } else if (componentInfo.isRequired()) {
                    String text= null;
                    if (panelComponent instanceof JTextField) {
                        JTextField textComponent = (JTextField)panelComponent;
                        text = textComponent.getText();
                    } else if (panelComponent instanceof JEditTextArea) {
                        JEditTextArea textComponent = (JEditTextArea)panelComponent;
                        text = textComponent.getText();
                    } else if (panelComponent instanceof JScrollPane) {
                        JViewport jViewPort = ((JScrollPane)panelComponent).getViewport();
                        JTextArea textComponent = (JTextArea)jViewPort.getComponent(0);
                        text = textComponent.getText();
                    }
                    // Only the text-bearing kinds above supply text; a required entry of another
                    // kind leaves text null.
                    if (StringUtils.isEmpty(text)) {
                        String name = componentInfo.getLabel();
                        if (name == null) {
                            name = panelComponent.getName();
                        }
                        JOptionPane.showMessageDialog(this, "Field '" + name + "' cannot be empty.", "Field Validation Error",
                                                      JOptionPane.ERROR_MESSAGE);
                        panelComponent.requestFocus();
                        // Stops at the first empty required field, in list order, and returns
                        // before updateComponentObject runs, so nothing is written.
                        return null;
                    }

                }
            }
        }
        // Runs only when validation is off or every required field has text.
        updateComponentObject();
        return componentObject;
    }
    /**
     * Each entry is written under its component name; a nested GenericPanel writes into its own
     * componentObject, not this one.
     */
    private void updateComponentObject() {
        for (int j = 0; j < componentList.size(); j++) {
            ComponentInfo componentInfo = (ComponentInfo)componentList.get(j);

            JComponent panelComponent = componentInfo.getComponent();
            if (panelComponent != null) {
                String componentName = panelComponent.getName();
                // Password fields also match here, since JPasswordField extends JTextField.
                if (panelComponent instanceof JTextField) {
                    setObjectProperty(componentName, ((JTextField)panelComponent).getText());
                } else if (panelComponent instanceof JEditTextArea) {
                     setObjectProperty(componentName, ((JEditTextArea)panelComponent).getText());
                } else if (panelComponent instanceof JScrollPane) {
                    JViewport jViewPort =((JScrollPane)panelComponent).getViewport();
                    setObjectProperty(componentName,((JTextArea)jViewPort.getComponent(0)).getText());
                } else if (panelComponent instanceof JCheckBox) {
                     // Checkboxes always write a Boolean, which matches a boolean bean property or
                     // a Map entry read back by getBooleanValue.
                     setObjectProperty(componentName, new Boolean(((JCheckBox) panelComponent).isSelected()));
                } else if ((panelComponent instanceof JComboBox)) {
                    JComboBox comboBox = (JComboBox)panelComponent;
                    Object selectedItem=comboBox.getSelectedItem();
                    // For an editable combo box the typed text is written instead of the chosen
                    // list item, so a value not in the list can be saved.
                    if (comboBox.isEditable()) {
                        selectedItem=JComboBoxExt.getSelectedText(comboBox);
                    }
                    setObjectProperty(componentName, selectedItem);
                } else if (panelComponent instanceof ButtonGroupPanel) {
                    // Writes the name of the selected radio button; if none is selected, nothing
                    // is written and the old value stays.
                    int componentCount = panelComponent.getComponentCount();
                    for (int x = 0; x < componentCount; x++) {
                        Component innerComponent = panelComponent.getComponent(x);
                        if (innerComponent instanceof JRadioButton) {
                            // Checked before the GenericPanel branch, so a button-group panel
                            // writes one value and does not recurse.
                            if (((JRadioButton)innerComponent).isSelected()){
                                setObjectProperty(componentName, innerComponent.getName());
                            }
                        }
                    }
                } else if (panelComponent instanceof GenericPanel) {
                    ((GenericPanel)panelComponent).updateComponentObject();
                }
            }
        }
    }


    public Object getComponentObject() {
        return componentObject;
    }

    /**
     * Focuses the first entry whose component name matches; with no match nothing happens.
     */
    public void setComponentFocus(String componentName) {

        for (int i = 0; i< componentList.size();i++){
            ComponentInfo tempComponentInfo=(ComponentInfo)componentList.get(i);
            JComponent panelComponent = tempComponentInfo.getComponent();
            if (panelComponent.getName().equals(componentName))
            {
                panelComponent.requestFocus();
                break;
            }
        }
    }

    /**
     * Returns the first match in creation order, or null; for a text area it returns the
     * JScrollPane that shares its name.
     */
    public JComponent getComponentByName(String componentName) {
        for (int i = 0; i< componentList.size();i++){
            ComponentInfo tempComponentInfo=(ComponentInfo)componentList.get(i);
            JComponent panelComponent = tempComponentInfo.getComponent();
            if (panelComponent.getName().equals(componentName))
            {
                return panelComponent;
            }
        }
        return null;
    }

    /**
     * Size is 2n+2 for n entries: borders at both ends, preferred columns at odd indices and gaps
     * at even ones, e.g. n=2 gives border, preferred, gap, preferred, gap, border.
     */
    private double[] getColumnArray() {
        double[] tempArray = new double[componentList.size() * 2 + 2];
        // The chained assignment sets both end borders; the loop then fills only the indices
        // between them.
        tempArray[0] = tempArray[tempArray.length - 1] = border;
        for (int i = 1; i < tempArray.length - 1; i++) {
            if (i % 2 == 0) {
                tempArray[i] = hg;
            } else {
                tempArray[i] = PREFERRED;
            }
        }
        return tempArray;
    }

    /**
     * Same 2n+2 shape as getColumnArray with vertical gaps, e.g. n=2 gives border, preferred, gap,
     * preferred, gap, border, so entries sit in rows 1 and 3.
     */
    private double[] getRowArray() {
        double[] tempArray = new double[componentList.size() * 2 + 2];
        for (int i = 0; i < tempArray.length; i++) {
            if (i == 0 || i == tempArray.length - 1) {
                tempArray[i] = border;
            } else if (i % 2 == 0) {
                tempArray[i] = vg;
            } else {
                tempArray[i] = PREFERRED;
            }
        }
        return tempArray;
    }

    /**
     * Implementations receive the type string, the field's current text, the bound object and a
     * parent for dialogs, and return the new text or null to keep the old one.
     */
    public interface TextBrowser {
        String browse(String type, String initial, Object componentObject,  Component parent);
    }
    /**
     * Maps exact type strings to browser classes, shared by all panels; a new instance is made on
     * each lookup.
     */
    static Hashtable registeredBrowsers=new Hashtable();
    static {
        // Keys must match the type string exactly, so "Directory,File" finds no browser while
        // "File,Directory" does.
        registerBrowser("File",FileBrowser.class);
        registerBrowser("Directory",FileBrowser.class);
        registerBrowser("File,Directory",FileBrowser.class);
    }
    /**
     * A null class removes the mapping for that type.
     */
    public static void registerBrowser(String type,Class cls){
        if (cls!=null) {
            registeredBrowsers.put(type,cls);
        } else {
            registeredBrowsers.remove(type);
        }
    }
    /**
     * Marker interface: a nested GenericPanel that implements it is treated as one radio-group
     * field whose value is the selected button's name.
     */
    public interface ButtonGroupPanel{
    }

    /**
     * Opens a single-selection file chooser whose mode and title follow the type string.
     */
    public static class FileBrowser implements TextBrowser {
        private String getTitle(int type){
            switch (type){
              case JFileChooser.FILES_ONLY:
                  return "Select File";
              case JFileChooser.DIRECTORIES_ONLY:
                  return "Select Directory";
              case JFileChooser.FILES_AND_DIRECTORIES:
                  return "Select File/Directory";
              default:
                  return "Select";
            }
        }
        /**
         * Maps "File", "Directory" and "File,Directory" to their JFileChooser modes; any other
         * string gives -1.
         */
        private int getSelectionMode(String type) {
            if (type.indexOf(",")==-1) {
                if (type.equals("Directory")) {
                    return JFileChooser.DIRECTORIES_ONLY;
                } else if (type.equals("File")) {
                    return JFileChooser.FILES_ONLY;
                }
            } else {
                if (type.equals("File,Directory")) {
                    return JFileChooser.FILES_AND_DIRECTORIES;
                }
            }
            return -1;
        }

        /**
         * Returns the chosen file's absolute path, or null when the dialog is not approved.
         */
        public String browse(String type, String initial, Object componentObject, Component parent) {
            int chooserType=getSelectionMode(type);
            JFileChooser fileChooser=new JFileChooserExt();
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setFileSelectionMode(chooserType);
            fileChooser.setDialogTitle(getTitle(chooserType));
            // The field's current text is used as the start location; when it names a file rather
            // than a directory, JFileChooser opens in its parent.
            fileChooser.setCurrentDirectory(new File(initial));
            if (fileChooser.showOpenDialog(parent)==JFileChooser.APPROVE_OPTION){
                String pathName=fileChooser.getSelectedFile().getAbsolutePath();
                return pathName;
            }
            return null;
        }
    }

}
