/*
 * Creates a new file from a template after asking the user for the template's variables in a modal
 * dialog. generateBasedOnTemplateFile drives the flow: it seeds a value map with PACKAGE_NAME and
 * builds TemplateInputPanel fields from the variables TemplateUtil reads out of the template.
 * After the dialog it works out the file name, adds user, date, time and file values, asks before
 * overwriting, and applies the template. Subclasses supply computePackageName and getOutputPath.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionType;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ComponentInfo;
import com.ixnodor.transform.swing.GenericPanel;
import com.ixnodor.transform.swing.JVDialog;
import com.ixnodor.transform.util.CaseInsensitiveComparator;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.Predicate;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.template.TemplateUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class TemplateGenerator {
    private Cartridge cartridge;
    private JComponent cmp;

    TemplateGenerator(Cartridge cartridge, JComponent cmp) {
        this.cartridge = cartridge;
        this.cmp = cmp;
    }

    String generateBasedOnTemplateFile(String templatePath) {
        try {
            // Keys compare without case, so get("name") finds a variable declared as NAME, and
            // putValue skips a key that is already present in any case.
            Map values = new TreeMap(CaseInsensitiveComparator.CASE_INSENSITIVE_ORDER);
            putValue(values, "PACKAGE_NAME", computePackageName());

            TemplateInputPanel userDataPanel = new TemplateInputPanel();
            userDataPanel.init(templatePath, values);

            JVDialog dlg = new JVDialog(cmp, "New File from template - " + getTemplateName(templatePath), true, userDataPanel);
            dlg.setHelpId("Creating a New File from Template");

            // A cancelled dialog returns null before anything is written.
            if (!dlg.showDialog()) {
                return null;
            }
            String ext = IOUtil.getExtension(templatePath);
            values = userDataPanel.getValues();
            // If the user leaves name empty, the template's own file name is kept; a template at
            // /t/Foo.java gives Foo.java. Otherwise the template's extension is appended to the
            // entered name.
            String name = (String) values.get("name");
            if (!StringUtils.isEmpty(name)) {
                name += ext;
            } else {
                name = new File(templatePath).getName();
            }

            String outputPath = getOutputPath(name);

            // Predefined keys are added only when absent, so a value the user entered under the
            // same name wins.
            populatePredefinedValues(values, outputPath);
            if (new File(outputPath).exists()) {
                // Only a Yes answer continues; No or closing the prompt returns null and leaves
                // the existing file as it is.
                int response = JOptionPane.showConfirmDialog(cmp, "The output file "
                        + outputPath + " already exists. Would you like to overwrite it?", "File Exists", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (response == JOptionPane.NO_OPTION || response == JOptionPane.CLOSED_OPTION) {
                    return null;
                }
            }
            TemplateUtil.applyTemplate(templatePath, outputPath, values);
            return outputPath;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Base behaviour gives an empty path; subclasses resolve the file name against their own
     * location.
     */
    protected String getOutputPath (String newFileName) {
        return "";
    }

    /**
     * FILE_PATH and FILE are set only when an output path is given; FILE is its last component,
     * for example Foo.java for /x/y/Foo.java.
     */
    private void populatePredefinedValues(Map values, String outputFile) {
        putValue(values, "PACKAGE_NAME", computePackageName());
        putValue(values, "USER", System.getProperty("user.name"));
        String dtf = DataTypeConstants.formatDate(new Date(), "MMM dd yyyy");
        String ttf = DataTypeConstants.formatDate(new Date(), "HH:mm:ss");

        putValue(values, "DATE", dtf);
        putValue(values, "TIME", ttf);
        if (outputFile != null) {
            putValue(values, "FILE_PATH", outputFile);
            putValue(values, "FILE", new File(outputFile).getName());
        }
    }

    /**
     * Base behaviour gives an empty package; subclasses derive it from their location.
     */
    protected String computePackageName() {
        return "";
    }

    /**
     * First value wins: an existing key is never replaced.
     */
    private void putValue(Map values, String name, String value) {
        if (!values.containsKey(name)) {
            values.put(name, value);
        }
    }

    /**
     * Used for the dialog title.
     */
    static String getTemplateName(String fileName) {
        return IOUtil.getBaseName(fileName);
    }

    /**
     * Dialog content that shows one input field for each variable the template declares and binds
     * those fields to the value map.
     */
    class TemplateInputPanel
            extends BannerDialogPanel {

        GenericPanel inputDataPanel = new GenericPanel();
        Map variables;
        private Map values;

        /**
         * Fields are created first, then the panel is bound to the map and finishFields is called
         * after the panel has been added. The value returned by createField is not used, so a
         * variable of an unknown type simply gets no field.
         */
        void init(String path, Map values) throws Exception {
            this.values = values;
            variables = TemplateUtil.getVariables(path);
            for (Iterator it = variables.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String varName = (String) entry.getKey();
                String type = (String) entry.getValue();
                createField(type, varName);
            }
            inputDataPanel.setComponentObject((Object) values);
            setLayout(new BorderLayout());
            add(inputDataPanel);
            inputDataPanel.finishFields();
        }

        /**
         * The field depends on the declared type, compared without case. No type or String gives a
         * text field, boolean a checkbox starting unchecked, and MessageFlow, Message or Mapping a
         * combo of the cartridge's elements. NativeFunction gives a combo of functions; any other
         * type gives null.
         */
        private ComponentInfo createField(String fieldType, String varName) {
            // Compress the variable name to make sure it doesnt exceed 60 characters
            String labelName = StringUtils.toDisplayName(varName);
            labelName = IOUtil.getCompressedName(labelName, ".", 60, "...");
            if (fieldType == null || "String".equalsIgnoreCase(fieldType)) {
                ComponentInfo cmp = inputDataPanel.createTextField(varName, labelName, 20, false, "", (String) null, true);
                return cmp;
            } else if ("boolean".equalsIgnoreCase(fieldType)) {
                ComponentInfo cmp = inputDataPanel.createCheckBox(varName, labelName, Boolean.FALSE);
                return cmp;
            } else if ("MessageFlow".equalsIgnoreCase(fieldType)) {
                Object names[] = toNames(cartridge.getMessageFlows());
                return createCombo(varName, labelName, names);
            } else if ("Message".equalsIgnoreCase(fieldType)) {
                Object names[] = toNames(cartridge.getMessages());
                return createCombo(varName, labelName, names);
            } else if ("Mapping".equalsIgnoreCase(fieldType)) {
                Object names[] = toNames(cartridge.getMessageMappings());
                return createCombo(varName, labelName, names);
            } else if ("NativeFunction".equalsIgnoreCase(fieldType)) {
                List allFunctions = cartridge.getChildElements(FormulaFunctionDef.class);

                // Drops every function whose type is not NativeClass, so only NativeClass
                // functions remain in the combo.
                ListUtil.removeIf(allFunctions, new Predicate() {
                    @Override
                    public boolean evaluate(Object obj) {
                        FormulaFunctionDef def = (FormulaFunctionDef) obj;
                        return (def.getFunctionType() != FunctionType.NativeClass);
                    }
                });
                Object names[] = toNames(allFunctions);
                return createCombo(varName, labelName, names);
            } else {
                return null;
            }
        }

        /**
         * Visits each template variable together with its declared type.
         */
        void populateTemplateValues(Map variables, Map values) {
            for (Iterator it = variables.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String varName = (String) entry.getKey();
                String type = (String) entry.getValue();
                populateTemplateValues(varName, type, values);
            }
        }

        private void populateTemplateValues(String varName, String fieldType, Map values) {
        }

        private ComponentInfo createCombo(String varName, String labelName, Object names[]) {
            ComponentInfo cmp = inputDataPanel.createComboBox(varName, labelName, names, null);
            return cmp;
        }

        /**
         * Despite its name, this returns the list's elements themselves as an array, in list
         * order.
         */
        private Object[] toNames(List messageFlows) {
            return messageFlows.toArray(new Object[messageFlows.size()]);
        }

        @Override
        public boolean save() {
            // Reads the edited map back from the panel; always returns true, so confirming the
            // dialog never fails here.
            Map values = (Map) inputDataPanel.getUpdatedComponent(true);
            populateTemplateValues(variables, values);
            return true;
        }

        @Override
        public boolean checkValid() throws IllegalStateException {
            // No validation: any input is accepted.
            return true;
        }

        /**
         * Returns the map that was passed to init.
         */
        public Map getValues() {
            return values;
        }
    }
}
