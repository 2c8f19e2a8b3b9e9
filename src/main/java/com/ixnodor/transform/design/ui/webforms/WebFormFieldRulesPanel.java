/*
 * Edits one web-form data field through four tabs: general properties, styles, positioning and
 * renderer settings. setDataField0 keeps the field and fills each tab, taking lookup, image and
 * style names from the web-form options, and updateDataField0 copies every tab's values back onto
 * that same field. The renderer tab shows a panel that matches the field's renderer. When another
 * renderer is picked, the change listener stores the new name and fresh renderer properties on the
 * field and swaps the panel. setWebFormOptions must be called before a field is loaded, since
 * loading reads the options.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class WebFormFieldRulesPanel
    extends RulePanel {

    /**
     * Field being edited; shared by the tabs, the renderer listener and the custom-attributes
     * button.
     */
    UIDataField uiDataField;
    WebFormOptions webFormOptions;
    JTabbedPane jTabbedPane = SmartTabbedPane.createSmall(SwingConstants.TOP, false);
    FieldGeneralPropertiesPanel fieldGeneralPropertiesPanel;
    FieldStylePropertiesPanel fieldStylePropertiesPanel;
    FieldPositioningPropertiesPanel fieldPositioningPropertiesPanel;
    RendererDisplayPanel rendererDisplayPanel;
    /**
     * Created once in initHooks and handed to each renderer panel that becomes current.
     */
    RendererChangeListener rendererChangeListener;
    private WebFormsTableFormatUI webFormsTableFormatUI;

    WebFormFieldRulesPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
        setOpaque(false);
        jTabbedPane.setOpaque(false);
        this.webFormsTableFormatUI = webFormsTableFormatUI;
        fieldGeneralPropertiesPanel = new FieldGeneralPropertiesPanel(webFormsTableFormatUI);
        fieldStylePropertiesPanel = new FieldStylePropertiesPanel(webFormsTableFormatUI);
        fieldPositioningPropertiesPanel = new FieldPositioningPropertiesPanel(webFormsTableFormatUI);
        rendererDisplayPanel = new RendererDisplayPanel(webFormsTableFormatUI);
        initUI();
        initHooks();
    }

    public void setWebFormOptions(WebFormOptions webFormOptions) {
        this.webFormOptions = webFormOptions;
    }

    void initUI() {
        setLayout(new GridLayout(1, 1));
        jTabbedPane.add("General", fieldGeneralPropertiesPanel);
        jTabbedPane.add("Styles", fieldStylePropertiesPanel);
        jTabbedPane.add("Positioning", fieldPositioningPropertiesPanel);
        jTabbedPane.add("Renderer", rendererDisplayPanel);
        this.add(jTabbedPane);
    }

    /**
     * Returns the loaded field, or null if none was loaded; renderer settings are not copied here
     * but left to the current renderer panel's updateRendererProperties.
     */
    public DataField updateDataField0() {
        if (uiDataField != null) {
            uiDataField.setLabel(fieldGeneralPropertiesPanel.getFieldLabel());
            uiDataField.setImageName(fieldGeneralPropertiesPanel.getImageName());
            uiDataField.setDefaultValue(fieldGeneralPropertiesPanel.getDefaultValue());
            uiDataField.setFormat(fieldGeneralPropertiesPanel.getFormat());
            uiDataField.setVisible(fieldGeneralPropertiesPanel.isFieldVisible());
            uiDataField.setEnabled(fieldGeneralPropertiesPanel.isFieldEnabled());

            uiDataField.setSpecifiedLabelStyle(fieldStylePropertiesPanel.getLabelStyle());
            uiDataField.setSpecifiedLabelColumnStyle(fieldStylePropertiesPanel.getLabelColumnStyle());
            uiDataField.setSpecifiedRendererStyle(fieldStylePropertiesPanel.getRendererStyle());
            uiDataField.setSpecifiedRendererColumnStyle(fieldStylePropertiesPanel.getRendererColumnStyle());
            uiDataField.setSpecifiedLabelPosition(fieldStylePropertiesPanel.getLabelPosition());

            uiDataField.setRowSpan(fieldPositioningPropertiesPanel.getRowSpan());
            uiDataField.setColumnSpan(fieldPositioningPropertiesPanel.getColumnSpan());
            uiDataField.setStartInNewRow(fieldPositioningPropertiesPanel.isStartInNewRow());
            rendererDisplayPanel.updateRendererProperties();
        }
        return uiDataField;
    }

    public void setDataField0(DataField dataField) {
        // Anything that is not a UIDataField, null included, is ignored, and the earlier field
        // stays loaded.
        if (dataField instanceof UIDataField) {
            uiDataField = (UIDataField) dataField;
            // Reads the lookup, image and style name lists from webFormOptions, so
            // setWebFormOptions has to be called beforehand.
            fieldGeneralPropertiesPanel.setValues(uiDataField,webFormOptions.getCustomLookUpManager().getCustomLookUpNames(),
                webFormOptions.getHTMLImageManager().getImageNames());
            fieldStylePropertiesPanel.setValues(uiDataField, webFormOptions.getHTMLStyleManager().getStyleNames());
            fieldPositioningPropertiesPanel.setValues(uiDataField);
            // The renderer tab is filled last; its setValues ignores the argument and reads
            // uiDataField from this outer panel, which has just been set.
            rendererDisplayPanel.setValues(uiDataField);
        }
    }

    /**
     * Passes this panel's read-only state to whichever renderer panel is current at the time of
     * the call.
     */
    public void setRendererReadOnly() {
        rendererDisplayPanel.setReadOnly(isReadOnly());
    }

    void initHooks() {
        rendererChangeListener = new RendererChangeListener() {
            public void rendererChanged(String currentRenderer) {
                String fieldRenderer = uiDataField.getRenderer();
                // Only a non-null name that differs from the field's current renderer counts as a
                // change, so re-selecting the same renderer keeps the existing properties. A real
                // change replaces the properties with a fresh set made for the new renderer, then
                // rebuilds the renderer tab.
                if (currentRenderer != null && !currentRenderer.equals(fieldRenderer)) {
                    uiDataField.setRenderer(currentRenderer);
                    uiDataField.setFieldRendererProperties(uiDataField.createRendererProperties(currentRenderer));
                    rendererDisplayPanel.updateRendererPanel();
                }
            }
        };
    }

    /**
     * Renderer tab: a BorderLayout with a custom-attributes button on the east edge and one
     * renderer panel in the centre, picked by the field's renderer name.
     */
    class RendererDisplayPanel extends JPanel {

        /**
         * Raw map from renderer name to panel; the constructor puts String keys and RendererPanel
         * values.
         */
        Map rendererPanels = new HashMap();
        RendererPanel currentRendererPanel;
        TextAreaRendererPanel textAreaRendererPanel;
        TextFieldRendererPanel textFieldRendererPanel;
        ChoiceRendererPanel choiceRendererPanel;
        LabelRendererPanel labelRendererPanel;
        CustomRendererPanel customRendererPanel;
        private JButton attributesButton = new JButton("Custom");
        private WebFormsTableFormatUI webFormsTableFormatUI;

        RendererDisplayPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
            setOpaque(false);
            this.webFormsTableFormatUI = webFormsTableFormatUI;
            textAreaRendererPanel = new TextAreaRendererPanel(webFormsTableFormatUI);
            textFieldRendererPanel = new TextFieldRendererPanel(webFormsTableFormatUI);
            choiceRendererPanel = new ChoiceRendererPanel(webFormsTableFormatUI);
            labelRendererPanel = new LabelRendererPanel(webFormsTableFormatUI);
            customRendererPanel = new CustomRendererPanel(webFormsTableFormatUI);
            rendererPanels.put("TextArea", textAreaRendererPanel);
            rendererPanels.put("TextField", textFieldRendererPanel);
            rendererPanels.put("Choice", choiceRendererPanel);
            rendererPanels.put("Label", labelRendererPanel);
            rendererPanels.put("Custom", customRendererPanel);

            setLayout(new BorderLayout());
            add(SwingUtils.createAlignedComponent(attributesButton, 4), BorderLayout.EAST);
            attributesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A new dialog panel is built on each click and given the field's
                    // custom-attribute list; only a confirmed dialog marks the design element as
                    // modified.
                    CustomAttributesPanel customAttributesPanel = new CustomAttributesPanel();
                    customAttributesPanel.setPreferredSize(new Dimension(350, 200));
                    List list = uiDataField.getFieldRendererProperties().getCustomAttributes();
                    customAttributesPanel.setCustomAttributes(list);
                    if (customAttributesPanel.showDialog(RendererDisplayPanel.this, "Custom Attributes")) {
                        webFormsTableFormatUI.fireDesignElementModified();
                    }
                }
            });

        }

        /**
         * The argument is unused; the outer uiDataField is read instead.
         */
        void setValues(UIDataField uiDataField) {
            updateRendererPanel();
        }

        void setReadOnly(boolean readOnly) {
            if (currentRendererPanel != null) {
                currentRendererPanel.setReadOnly(readOnly);
            }
        }

        public void updateRendererProperties() {
            if (currentRendererPanel != null) {
                currentRendererPanel.updateRendererProperties();
            }
        }

        /**
         * Lookup example: "Choice" finds the choice panel directly, while a name like "CustomX" is
         * not a key, starts with "Custom", and falls back to the shared custom panel.
         */
        void updateRendererPanel() {
            String rendererName = uiDataField.getRenderer();
            RendererPanel tempPanel = (RendererPanel) rendererPanels.get(rendererName);
            // Named custom renderers all share the generic custom panel
            if (tempPanel == null && rendererName.startsWith("Custom") ) {
                tempPanel = (RendererPanel) rendererPanels.get("Custom");
            }
            // The old panel's listener is removed and the panel taken out before the new one is
            // added, so at most one renderer panel sits in the centre and reports renderer
            // changes.
            if (currentRendererPanel != null) {
                currentRendererPanel.removeRendererChangeListener();
                this.remove(currentRendererPanel);
            }
            currentRendererPanel = tempPanel;
            // The listener and options are given to the panel before setRenderer and
            // setRendererProperties load the field into it.
            currentRendererPanel.addRendererChangeListener(rendererChangeListener);
            currentRendererPanel.setWebFormOptions(webFormOptions);
            currentRendererPanel.setRenderer(uiDataField);
            currentRendererPanel.setRendererProperties();
            // add without a constraint places the panel in BorderLayout's centre; the child and
            // this panel are both validated and repainted so the swap shows at once.
            add(currentRendererPanel);
            currentRendererPanel.validate();
            currentRendererPanel.repaint();
            validate();
            repaint();
        }
    }
}
