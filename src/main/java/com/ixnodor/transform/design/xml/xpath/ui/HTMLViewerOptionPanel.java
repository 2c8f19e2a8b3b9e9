/*
 * A dialog panel lets the user pick a file content provider by its descriptive name and edit that
 * provider's options object as a bean in a property sheet. Choosing a provider in the combo first
 * writes back the options of the previous provider. It then fetches the chosen provider's options,
 * lists their bean properties except "class" and loads their values into the sheet. Each edit in
 * the sheet is written straight into currentOptions, and save or updateOptions ends any active
 * cell edit before returning currentOptions to the current provider through setOptions.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.l2fprod.common.propertysheet.PropertySheetTable;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class HTMLViewerOptionPanel extends DialogPanel {

  private JComboBoxExt sourceTypeCombo = new JComboBoxExt();

  PropertySheetPanel sheet = new PropertySheetPanel();

  /**
   * Set together with currentContentProvider in sourceTypeChanged; both stay null until a provider
   * is first selected.
   */
  private Object currentOptions;

  private List contentProviders; 

  private FileContentProvider defaultFileContentProvider; 
  private FileContentProvider currentContentProvider; 

  public HTMLViewerOptionPanel(List contentProviders, FileContentProvider defaultFileContentProvider) {
    this.contentProviders = contentProviders;
    this.defaultFileContentProvider = defaultFileContentProvider;
    init();
    setPreferredSize(new Dimension(550,450));
    setHelpId("HTML Conversion Options");
  }

  protected void init() {
    sheet.setMode(PropertySheetPanel.VIEW_AS_CATEGORIES);
    sourceTypeCombo.setMinimumWidth(80);
    MigLayout mgr = new MigLayout("ins 12");
    setLayout(mgr);
    add(new JLabel("Name"), "");
    add(sourceTypeCombo, "wrap, span, growx");

    String selectedContentProvider = null;
    String[] names = new String[contentProviders.size()];
    for (int i=0;i<contentProviders.size(); i++) {
      FileContentProvider fileContentProvider = (FileContentProvider) contentProviders.get(i);
      String descriptiveName = fileContentProvider.getDescriptiveName(); 
      names[i]=descriptiveName;
      // Identity comparison, so only the exact default instance is preselected; if it is not in
      // the list, nothing is selected here.
      if (defaultFileContentProvider==fileContentProvider){
        selectedContentProvider=descriptiveName;
       }
    }
    sourceTypeCombo.setModel(new DefaultComboBoxModel(names));

    JPanel detailPanel = new JPanel();
    detailPanel.setBorder(new TitledBorder("Options"));
    detailPanel.setLayout(new BorderLayout());
    detailPanel.add(sheet, BorderLayout.CENTER);
    add(detailPanel, "wrap, span, growx");

    // Registered before the setSelectedItem call at the end of init, so the initial selection
    // triggers sourceTypeChanged and fills the sheet.
    sourceTypeCombo.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        sourceTypeChanged();
      }

    });

    PropertyChangeListener listener = new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        Property prop = (Property) evt.getSource();
        // Each property change is copied into currentOptions at once, so the options object holds
        // edits before save.
        prop.writeToObject(currentOptions);
      }
    };
    sheet.addPropertySheetChangeListener(listener);

    PropertySheetTable propertySheetTable = sheet.getTable();
    propertySheetTable.setRowHeight(20);

    if (selectedContentProvider!=null){
    sourceTypeCombo.setSelectedItem(selectedContentProvider);
    }
  }

  private void sourceTypeChanged() {
    updateDescription();
    try {
      // Writes back the previous provider's edits before currentOptions is replaced.
      updateOptions();
      String name=(String) sourceTypeCombo.getSelectedItem();
      currentContentProvider = getContentProvider(name);
      Object documentOptions = currentContentProvider.getOptions();
      this.currentOptions = documentOptions;


      BeanInfo simpleBeanInfo = Introspector.getBeanInfo(documentOptions.getClass());

      // Hide the implicit "class" property from the sheet
      PropertyDescriptor[] propertyDescriptors = simpleBeanInfo.getPropertyDescriptors();
      for (int i=0;i < propertyDescriptors.length; i++) {
        PropertyDescriptor propertyDescriptor = propertyDescriptors[i];
        if (propertyDescriptor.getName().equals("class")) {
          // Produces a new array without the "class" entry; the loop stops because there is only
          // one such property.
          propertyDescriptors = (PropertyDescriptor[]) ArrayUtils.remove(propertyDescriptors,propertyDescriptor);
          break;
        }
      }

      sheet.setProperties(propertyDescriptors);
      sheet.readFromObject(documentOptions);
    } catch (IntrospectionException e) {
      e.printStackTrace();
    }

  }

  private void updateDescription() {
  }
  
  /**
   * Linear search by descriptive name that returns the first match, or null if none matches.
   */
  private FileContentProvider getContentProvider(String name)
  {
    for (int i=0;i<contentProviders.size(); i++) {
      FileContentProvider fileContentProvider = (FileContentProvider) contentProviders.get(i);
      String descriptiveName= fileContentProvider.getDescriptiveName(); 
      if (descriptiveName.equals(name)) {
        return fileContentProvider;
      } 
    }
    return null;
  }

  private void stopEditing() {
    PropertySheetTable propertySheetTable = sheet.getTable();

    // Commits a value still being edited in a cell before the options are handed back.
    if (propertySheetTable.isEditing()){
      propertySheetTable.getCellEditor().stopCellEditing();
    }

  }

  public void updateOptions() {
	  stopEditing();
	  // Before any provider has been selected there is nothing to write back.
	  if (currentOptions!=null){
		  currentContentProvider.setOptions(currentOptions); 
	  	}
  }

  public boolean save() {
    updateOptions();
    return true;
  }

  /**
   * No validation is done, so the dialog always accepts.
   */
  public boolean checkValid() throws IllegalStateException {
    return true;
  }

  public String getDisplayName() {
    return "HTML Conversion Options";
  }
}
