/*
 * A four-step wizard for creating a message flow: choose a template in the catalog, name the flow,
 * optionally answer the template's prompts, then confirm on a finish panel. The import step
 * appears only when the chosen template, imported by its standard name, has prompts.
 * importPanelShown records that and decides both where Back goes from the finish panel and whether
 * getUpdatedMessageTemplate returns anything. setScope must be called before leaving the name
 * panel, since the scope is handed to the import panel when it is built.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.conductor.MessageFlowTemplate;
import com.ixnodor.transform.design.conductor.MessageTemplateInfo;
import com.ixnodor.transform.design.conductor.TemplateManager;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVWizardDialog;

import java.awt.Frame;
import java.util.List;

/**
 * The dialog for selecting Message Flow template for creation of Message Flow.
 */
public class SelectMessageFlowTemplateDialog extends JVWizardDialog {

  ImportTemplateInfoPanel importTemplateInfoPanel;
  TemplateCatalogPanel templateCatalogPanel;
  MessageFlowNamePanel messageFlowNamePanel;
  FinishPanel finishPanel;
  /**
   * Project scope given to the import panel's initUI; it is set through setScope.
   */
  ProjectScope scope;
  private boolean importPanelShown;

  public SelectMessageFlowTemplateDialog(Frame frame, MessageTemplateInfo[] templateInfos) {
    super(frame, "New Message Flow", true);
    setHelpId("Creating Message Flow");
    templateCatalogPanel = new TemplateCatalogPanel(frame, templateInfos);
    importTemplateInfoPanel = new ImportTemplateInfoPanel();
    messageFlowNamePanel = new MessageFlowNamePanel();
    finishPanel = new FinishPanel();

    addPanel(templateCatalogPanel);
    addPanel(messageFlowNamePanel);
    addPanel(importTemplateInfoPanel);
    addPanel(finishPanel);
  }

  public void setScope(ProjectScope scope) {
    this.scope = scope;
  }

  public MessageFlowTemplate getUpdatedMessageTemplate() {
    // A template chosen earlier and left behind on the import panel is not returned.
    return importPanelShown ? importTemplateInfoPanel.getUpdatedMessageTemplate() : null;
  }

  public MessageTemplateInfo getSelectedTemplateInfo() {
    return templateCatalogPanel.getSelectedFormat();
  }

  public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels) {
    if (currentPanel == templateCatalogPanel) {
      return messageFlowNamePanel;
    } else if (currentPanel == messageFlowNamePanel) {
      // Reset on each pass through the name panel, so a template from an earlier pass no longer
      // counts.
      importPanelShown = false;
      boolean hasFormat = (templateCatalogPanel.getSelectedFormat() != null);
      if (hasFormat) {
        try {
          // The import uses the template selected in the catalog tree; getSelectedFormat only
          // decides whether to try.
          MessageTemplateInfo messageTemplateInfo = templateCatalogPanel.getSelectedMessageTemplateInTree();
          if (messageTemplateInfo != null) {
            String format = messageTemplateInfo.getStandardName();
            TemplateManager templateManager = TemplateManager.getTemplateManager();
            MessageFlowTemplate messageFlowTemplate = templateManager.importFormat(format, null);
            // A template with no prompts skips the import step and goes straight to the finish
            // panel.
            if (messageFlowTemplate.hasPrompts()) {
              importTemplateInfoPanel.setMessageFlowTemplate(messageFlowTemplate);
              importTemplateInfoPanel.initUI(scope);
              importPanelShown = true;
              return importTemplateInfoPanel;
            }
          }
        } catch (Exception e) {
          // An import failure is shown to the user, and the wizard falls through to the finish
          // panel.
          DetailMessagePane.showDetailErrorMessage(this, "Error importing template", e);
          e.printStackTrace();
        }
      }
    }
    // Reached in every case not returned above, including Next from the import panel. The finish
    // text either names the selected template or says the flow will be empty.
    boolean hasFormat = (templateCatalogPanel.getSelectedFormat() != null);
    String text = "You have chosen to create an empty Message Flow.";
    if (hasFormat) {
      text = "You have chosen to create a message flow based on an existing message flow template '" + getSelectedTemplateInfo().getStandardName() + "'";
    }
    finishPanel.setFinishText(text);
    return finishPanel;
  }

  public DialogPanel getPreviousPanel(DialogPanel currentPanel, List allPanels) {
    if (currentPanel == importTemplateInfoPanel) {
      return messageFlowNamePanel;
    } else if (currentPanel == messageFlowNamePanel) {
      return templateCatalogPanel;
    } else if (currentPanel == finishPanel) {
      // When the import panel was shown for the selected template, Back from finish goes to it.
      boolean hasFormat = (templateCatalogPanel.getSelectedFormat() != null);
      if (hasFormat && importPanelShown) {
        return importTemplateInfoPanel;
      } else {
        return messageFlowNamePanel;
      }
    } else {
      // Any unrecognised panel stays where it is.
      return currentPanel;
    }
  }

  public boolean canMoveBack(DialogPanel currentPanel, List allPanels) {
    // Only the first step, the catalog, disallows Back.
    if (currentPanel == templateCatalogPanel) {
      return false;
    } else {
      return true;
    }
  }

  public MessageTemplateInfo getSelectedFormat() {
    return templateCatalogPanel.getSelectedFormat();
  }

  public String getMessageFlowName() {
    return messageFlowNamePanel.getMessageFlowName();
  }
}
