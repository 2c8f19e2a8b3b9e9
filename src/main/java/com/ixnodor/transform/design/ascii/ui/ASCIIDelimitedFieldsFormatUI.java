/*
 * Editor for a delimited fields format. It joins a fields panel with a toolbar "Format Options"
 * action to a field rules panel on the properties side. setDesignElement pushes the format into
 * both panels. Each field selection saves the rule of the previously selected field before loading
 * the new one. updateDesignElement flushes the fields panel, then the rules panel. onFormatOptions
 * edits delimiter, record group, mode, header and trailer inside changeProperty, then reports the
 * change.
 */
package com.ixnodor.transform.design.ascii.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ascii.ASCIIDelimitedFieldsFormat;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.DesignerTaskLocator;
import com.ixnodor.transform.design.ui.FieldRulePanel;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JVTabbedDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.swing.JPanel;

public class ASCIIDelimitedFieldsFormatUI extends FieldsFormatUI {

   /**
    * Created in a field initializer, which runs before the constructor body, so it already exists
    * when setPropertiesPanel is called.
    */
   ASCIIParserPanel parsingRulesPanel = new ASCIIParserPanel(ASCIIDelimitedFieldsFormatUI.this);

   /**
    * Null until setDesignElement runs; while null, onFormatOptions does nothing and returns false.
    */
   ASCIIDelimitedFieldsFormat asciiDelimitedFieldsFormat;

   /**
    * Shared read-only flag used by the fields panel, the options dialog and the inner rules panel.
    */
   boolean readOnly = false;

   ExtendedAction formatPropertiesAction;

   public ASCIIDelimitedFieldsFormatUI() {
      super(new ASCIIDelimitedFieldsFormatPanel());
      this.setPropertiesPanel(parsingRulesPanel);

      // The instance initializer block sets the help id when the anonymous action is constructed.
      formatPropertiesAction = new ExtendedAction("Format Options", "/images/properties.gif") {
         {
            setHelpId("ASCII Delimited Format Options");
         }

         public void actionPerformed(ActionEvent e) {
            onFormatOptions();
         }
      };
      formatPropertiesAction.setRolloverIcon(getImageIcon("/images/properties.gif"));

      inputFieldsFormatPanel.addToolBarSeparator();
      inputFieldsFormatPanel.addToolBarAction(formatPropertiesAction);

      // Selection changes and type changes both reload the rules panel. Sections can never be
      // modified, and moving a field left or right is always refused.
      inputFieldsFormatPanel.setFieldSelectionListener(new AbstractFieldSelectionListener() {
         public void fieldSelectionChanged(DataField fld,
                                           DataFormat format) {
            ASCIIDelimitedFieldsFormatUI.this.setSelectedField(fld);
         }

         public void fieldTypeChanged(DataField fld,
                                      DataFormat format) {
            ASCIIDelimitedFieldsFormatUI.this.setSelectedField(fld);
         }

         public boolean canModify(DataField fld) {
            if (fld instanceof DataFieldSection) {
               return false;
            }
            return true;
         }

         public boolean canMoveLeft(DataField fld) {
            return false;
         }

         public boolean canMoveRight(DataField fld) {
            return false;
         }

      });
      // Starts with no field selected, which leaves the rules panel empty.
      setSelectedField(null);
   }

   private void setSelectedField(DataField fld) {
      // Modification events are turned off while the rules panel loads the field, so loading is
      // not reported as an edit. The previous setting is restored in finally, even if loading
      // throws.
      boolean bFireEvt = enableModifications(false);
      try {
         parsingRulesPanel.setSelectedField(fld);
      } finally {
         enableModifications(bFireEvt);
      }
   }

   protected boolean supportsChangeDetection() {
      return true;
   }

   public IndentCellRenderer createNameCellRenderer(DataFormat dataFormat) {
      return new IndentCellRenderer();
   }

   protected void setDesignElement(IDesignElement dElement) {
      super.setDesignElement(dElement);
      this.asciiDelimitedFieldsFormat = (ASCIIDelimitedFieldsFormat) dElement;
      // Re-applies the read-only state to the fields panel for the new element.
      setReadOnly(isReadOnly());
      parsingRulesPanel.setDesignElement(asciiDelimitedFieldsFormat);
      inputFieldsFormatPanel.setDesignElement(asciiDelimitedFieldsFormat, getContext());
      // The options action is enabled once a format is present.
      formatPropertiesAction.setEnabled(true);
   }

   public boolean updateDesignElement() {
      // Flush order is inherited state, fields panel, then rules panel. Only the rules panel's
      // result is returned.
      super.updateDesignElement();
      inputFieldsFormatPanel.updateDesignElement();
      return parsingRulesPanel.updateDesignElement();
   }

   private void setReadOnly(boolean readOnly) {
      this.readOnly = readOnly;
      inputFieldsFormatPanel.setReadOnly(this.readOnly);
   }

   public static final String SEARCH_XML = "ASCIISearch.xml";

   public InputStream getFindXML() {
      // The resource name is resolved relative to this class's package; getResourceAsStream
      // returns null when it is not found.
      return ASCIIDelimitedFieldsFormatUI.class.getResourceAsStream(SEARCH_XML);
   }

   public boolean find(final FindProperties findProps) {
      // The search covers only the currently selected data format panel, which is the header, data
      // or trailer area.
      DataFormatUIPanel panel = inputFieldsFormatPanel.getSelectedDataFormatUIPanel();
      return panel.find(findProps);
   }

   /**
    * Returns false when no format is set or the dialog is not confirmed, and true otherwise. In
    * read-only mode the OK button is hidden and every panel is read-only.
    */
   public boolean onFormatOptions() {
      if (this.asciiDelimitedFieldsFormat != null) {
         JVTabbedDialog dlg = new JVTabbedDialog(getFrame(), "ASCII Delimited Format Options", true);
         dlg.setHelpId("ASCII Delimited Format Options");
         final ASCIIDelimitedFormatOptionsPanel formatoptions = new ASCIIDelimitedFormatOptionsPanel(
                 asciiDelimitedFieldsFormat.getDelimiter(),
                 asciiDelimitedFieldsFormat.isRecordGroupEnabled());
         formatoptions.setHelpId("ASCII Delimited Format Options");
         formatoptions.setMultiRecordMode(asciiDelimitedFieldsFormat.isMultiRecordMode());
         formatoptions.setReadOnly(readOnly);
         final HeaderTrailerPanel headerTrailerPanel = new HeaderTrailerPanel(
                 asciiDelimitedFieldsFormat.isContainsHeader(),
                 asciiDelimitedFieldsFormat.isContainsTrailer());
         headerTrailerPanel.setHelpId("Header/Trailer Option");
         headerTrailerPanel.setReadOnly(readOnly);
         dlg.addPanel(formatoptions);
         dlg.addPanel(headerTrailerPanel);
         if (readOnly) {
            dlg.setOKButtonVisible(false);
         }
         boolean okPressed = dlg.showDialog();
         if (okPressed) {
            if (!readOnly) {
               // The edits are wrapped in a Runnable and run through changeProperty, so all five
               // properties change as one property change.
               Runnable runner = new Runnable() {

                  public void run() {
                     asciiDelimitedFieldsFormat.setDelimiter(formatoptions.getDelimiter());
                     // Record grouping is kept only in multi-record mode. Example: single record
                     // mode with the group option ticked still calls enableRecordGroup(false).
                     if (formatoptions.isMultiRecordMode()) {
                        asciiDelimitedFieldsFormat.enableRecordGroup(formatoptions.isRecordGroup());
                     } else {
                        asciiDelimitedFieldsFormat.enableRecordGroup(false);//disabling group.
                     }
                     asciiDelimitedFieldsFormat.setMultiRecordMode(formatoptions.isMultiRecordMode());
                     asciiDelimitedFieldsFormat.setContainsHeader(headerTrailerPanel.isHeader());
                     asciiDelimitedFieldsFormat.setContainsTrailer(headerTrailerPanel.isTrailer());
                  }
               };
               changeProperty(runner);
               // After the change, listeners are notified and the format's parent node in the
               // explorer is refreshed.
               fireDesignElementModified();
               getExplorer().updateNode(asciiDelimitedFieldsFormat.getParent(), false);
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
      return true;
   }


   /**
    * Properties panel that hosts the field rule editor for the selected field and saves its edits
    * when the selection changes.
    */
   class ASCIIParserPanel extends JPanel {

      /**
       * Anonymous rule panel that takes its task locator from the outer editor and reports field
       * updates back to it.
       */
      FieldRulePanel fieldRulesPanel = new FieldRulePanel() {
         {
            setFieldsFormatUI(ASCIIDelimitedFieldsFormatUI.this);
            setOpaque(false);
         }

         protected DesignerTaskLocator getTaskLocator() {
            return ASCIIDelimitedFieldsFormatUI.this.getTaskLocator();
         }

         protected void fireFieldUpdated(DataField fld) {
            ASCIIDelimitedFieldsFormatUI.this.selectedFieldUpdated(fld);
         }
      };

      ASCIIDelimitedFieldsFormat fieldFormat;
      private DataField fld;

      ASCIIParserPanel(final ASCIIDelimitedFieldsFormatUI rulesui) {
         setLayout(new BorderLayout(8, 5));
         setOpaque(false);
         add(fieldRulesPanel, BorderLayout.CENTER);
      }

      /**
       * A new element clears the selection, which first saves any rule still pending for the old
       * field.
       */
      void setDesignElement(IDesignElement dElement) {
         this.fieldFormat = (ASCIIDelimitedFieldsFormat) dElement;
         setSelectedField(null);
      }

      void setSelectedField(DataField fld) {
         // Pending edits of the previously selected field are saved before the panel switches.
         // Example: selecting B while A is shown writes A's rule back to A first.
         saveRule();
         // Sections have no rules of their own, so the editor is cleared instead of loading them.
         if (fld instanceof com.ixnodor.transform.design.DataFieldSection) {
            fieldRulesPanel.setDataField(null, readOnly);
            add(fieldRulesPanel, BorderLayout.CENTER);
         } else {
            fieldRulesPanel.setDataField(fld, readOnly);
            add(fieldRulesPanel, BorderLayout.CENTER);
         }
         this.fld = fld;
      }

      void saveRule() {
         // Nothing is saved when no field is selected, such as right after a new element is set.
         if (fld != null) {
            fieldRulesPanel.updateDataField();
         }
      }

      public boolean updateDesignElement() {
         saveRule();
         return true;
      }

      /**
       * Empties the rule editor, honouring the current read-only flag, without saving pending
       * edits.
       */
      public void clearDesignElement() {
         fieldRulesPanel.setDataField(null, readOnly);
      }


   }


}
