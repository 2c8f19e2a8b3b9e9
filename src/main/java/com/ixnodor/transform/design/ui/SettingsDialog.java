/*
 * A modal tabbed dialog with a general-settings panel and a color and font panel, each filled from
 * the settings objects given to the constructor; its title states that changes require a restart.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ColorFontSettings;
import com.ixnodor.transform.design.GeneralSettings;
import com.ixnodor.transform.swing.JVTabbedDialog;

import java.awt.Frame;

import javax.swing.JLabel;

public class SettingsDialog extends JVTabbedDialog {
    private JLabel informationLabel = new JLabel("[Changes are applied only on restart of Designer]");

    GeneralSettingsPanel generalSettingsPanel = new GeneralSettingsPanel();
    ColorFontSettingsPanel colorFontSettingsPanel = new ColorFontSettingsPanel();

    GeneralSettings generalSettings;
    ColorFontSettings colorFontSettings;

    boolean ok;

    public SettingsDialog(Frame frame, GeneralSettings generalSettings, ColorFontSettings colorFontSettings) {
        super(frame, "Settings (Requires restart)", true);
        this.generalSettings = generalSettings;
        this.colorFontSettings = colorFontSettings;
        // The order of these calls is the order in which the panels are added to the dialog.
        addPanel(generalSettingsPanel);
        addPanel(colorFontSettingsPanel);
        // Runs only after both panels exist, copying the passed settings into them; values only
        // flow into the panels here.
        setValues();
    }

    private void setValues() {
        generalSettingsPanel.setValues(generalSettings);
        colorFontSettingsPanel.setValues(colorFontSettings);
    }
}
