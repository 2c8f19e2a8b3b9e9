/*
 * Shows two read-only version strings for a design element: the version stored with the element
 * and the version of the current handler for it. The constructor builds the layout and then fills
 * both fields. For an external message, the handler version comes from the format plug-in for the
 * message's standard. A Cartridge falls back to the cartridge's current version. Nothing is
 * editable, so checkValid and save always return true.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CompoundDesignElement;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.VersionInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class VersionInfoPanel extends DialogPanel {
  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");
  JLabel jCuurentVersionLabel = new JLabel();
  JTextField jPlugInTextField = new JTextFieldExt(20);
  JLabel jLabel2 = new JLabel();
  JTextField jFormatVersionTextField = new JTextFieldExt(20);

  /**
   * Uses the element's own version info as the stored version.
   */
  public VersionInfoPanel(CompoundDesignElement elm, CartridgeDesigner designer) {
    this(elm, elm.getVersionInfo(), designer);
  }

  public VersionInfoPanel(DesignElement elm, VersionInfo info,
                          CartridgeDesigner designer) {
    try {
      jbInit();
      this.setHelpId("Version Support");
      // A null info shows the text "Version not set" rather than an empty field.
      jFormatVersionTextField.setText((info == null) ? "Version not set" : info.toString());
      Designer.DesignElementInfo elminfo = designer.getDesignElementInfo(elm);
      elminfo.getName();
      VersionInfo pluginVersionInfo = null;
      // The plug-in is looked up by the message's standard; if no plug-in is found the version
      // stays null.
      if (elm instanceof ExternalMessage) {
        CartridgeDesigner.FormatPlugin formatPlugin = designer.getFormatPlugin(((ExternalMessage) elm).getStandard());
        if (formatPlugin != null) {
          pluginVersionInfo = formatPlugin.getVersionInfo();
        }
      }
      // Tried only when the external-message lookup gave nothing; an element that is neither kind
      // shows "Not available".
      if (pluginVersionInfo == null && elm instanceof Cartridge) {
        pluginVersionInfo = Cartridge.getCurrentVersionInfo();
      }
      jPlugInTextField.setText((pluginVersionInfo == null) ? "Not available" : pluginVersionInfo.toString());
    } catch (Exception ex) {
      log.debug("Stack Trace : " + ex.getMessage(), ex);
    }
  }

  void jbInit() throws Exception {
    // Components occupy columns 1 and 3 of rows 1 and 3; the other entries are fixed pixel gaps or
    // cells left empty.
    double[][] tableLayoutInfo = {
        {12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
        {16, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 16}};
    setLayout(new TableLayout(tableLayoutInfo));
    jCuurentVersionLabel.setText("Current Plug-in Version");
    // A disabled field cannot be edited and is drawn greyed, which marks these values as
    // display-only.
    jPlugInTextField.setEnabled(false);
    jLabel2.setText("Version (in cartridge file)");
    jFormatVersionTextField.setEnabled(false);
    add(jLabel2, "1,1");
    add(jFormatVersionTextField, "3,1");
    add(jCuurentVersionLabel, "1,3");
    add(jPlugInTextField, "3,3");
  }


  public boolean checkValid() {
    return true;
  }

  public boolean save() {
    return true;
  }
}
