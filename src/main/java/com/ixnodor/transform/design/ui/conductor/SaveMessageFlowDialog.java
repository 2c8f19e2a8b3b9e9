/*
 * A two-step save wizard: ExportTemplateInfoPanel first shows the template's service elements and
 * variables, then TemplateCatalogPanel selects a template format. The getters read results from
 * those panels, and the navigation overrides fix the order between the two steps.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.MessageFlowTemplate;
import com.ixnodor.transform.design.conductor.MessageTemplateInfo;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVWizardDialog;

import java.awt.Frame;
import java.util.List;

public class SaveMessageFlowDialog extends JVWizardDialog {

    private TemplateCatalogPanel templateCatalogPanel;
    private ExportTemplateInfoPanel exportTemplateInfoPanel;

    public SaveMessageFlowDialog(Frame frame,
            MessageTemplateInfo[] formats,
            MessageTemplateInfo toSave,
            MessageFlowTemplate messageFlowTemplate) {
        super(frame, "Save Message Flow", true);
        setHelpId("Exporting Message Flow As Template");

        templateCatalogPanel = new TemplateCatalogPanel(formats, toSave);
        exportTemplateInfoPanel = new ExportTemplateInfoPanel(messageFlowTemplate.getServiceElementTemplateInfoList(), messageFlowTemplate.getVariableTemplateInfoList());
        // The panels are added in this order, so the export panel is the first step.
        addPanel(exportTemplateInfoPanel);
        addPanel(templateCatalogPanel);
    }

    public MessageTemplateInfo getSelectedFormat() {
        return templateCatalogPanel.getSelectedFormat();
    }

    public List getUpdatedServiceElements() {
        return exportTemplateInfoPanel.getUpdatedServiceElements();
    }

    public List getUpdatedVariables() {
        return exportTemplateInfoPanel.getUpdatedVariables();
    }

    public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels) {
        DialogPanel dialogPanel = super.getNextPanel(currentPanel, allPanels);
        // From the export panel, Next always goes to the catalog. Any other panel uses the base
        // wizard's choice.
        if (currentPanel == exportTemplateInfoPanel) {
            return templateCatalogPanel;
        }
        return dialogPanel;
    }

    public DialogPanel getPreviousPanel(DialogPanel currentPanel, List allPanels) {
        DialogPanel dialogPanel = currentPanel;
        // Back from the catalog returns to the export panel. From any other panel it stays on the
        // current panel.
        if (currentPanel == templateCatalogPanel) {
            return exportTemplateInfoPanel;
        }
        return dialogPanel;
    }
}
