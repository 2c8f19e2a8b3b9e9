/*
 * Settings page for a ColorFontSettings object. It covers the theme, the platform font override,
 * the normal and code fonts with their sizes, the linked fonts used with the code font,
 * anti-aliasing, zebra table highlighting and the preferred screen. init(Configuration) or
 * setValues copies the settings into the widgets and keeps the object; checkValid tests the size
 * fields; save writes the widgets back into that same object, so setValues must run before save.
 * Font choices come from the local graphics environment, and screen choices from its screen
 * devices.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ColorFontSettings;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.config.ConfigurationPanel;
import com.ixnodor.transform.swing.config.InfoProvider;
import com.ixnodor.transform.util.Configuration;

import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class ColorFontSettingsPanel extends BannerDialogPanel implements
		ConfigurationPanel, InfoProvider {

	/**
	 * The list holds only the fixed ColorFontSettings.colorThemes array, and the box is not
	 * editable, so a stored theme missing from that array leaves the selection unchanged.
	 */
	DefaultComboBoxModel colorThemesComboBoxModel = new DefaultComboBoxModel(
			ColorFontSettings.colorThemes);

	JComboBox colorThemesComboBox = new JComboBox(
			colorThemesComboBoxModel);

	JLabel colorThemesLabel = new JLabel("Theme");

	/**
	 * Font family names installed on this machine; the three font boxes share this array.
	 */
	String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getAvailableFontFamilyNames();

	/**
	 * Preset sizes kept as strings; prepareFontSettingsPanel makes the size boxes editable, so
	 * other values can be typed in, and save parses them.
	 */
	private static String[] sizes = { "8", "9", "10", "11", "12", "13", "14",
			"15", "16" };

	JComboBox normalFontSizeComboBox = new JComboBox(sizes);

	JComboBox normalFontComboBox = new JComboBox(new DefaultComboBoxModel(
			fonts));

	JComboBox codeFontSizeComboBox = new JComboBox(sizes);

	JComboBox codeFontComboBox = new JComboBox(new DefaultComboBoxModel(fonts));

	/**
	 * Made editable in init; save reads it through getSelectedText instead of getSelectedItem.
	 */
	JComboBoxExt linkedFontComboBox = new JComboBoxExt(new DefaultComboBoxModel(
			fonts));

	JCheckBox useZebraHighlight = new JCheckBox("Zebra highlighting for tables");

	JCheckBox codeAntiAlias = new JCheckBox("Use anti-aliased font");

	JCheckBox overrideFontCheckBox = new JCheckBox("Override Platform Fonts");

	/**
	 * Filled in init with one entry for each screen device ID, after an empty first entry.
	 */
	JComboBox preferredScreen = new JComboBox();

	ColorFontSettings colorFontSettings;

	public ColorFontSettingsPanel() {
		setBanner(null, "Appearance",
				"Select options to customize the appearance of this "
						+ "application. Most options require a restart of the application");
		setHelpId("Appearance");
		init();
	}

	public String getDisplayName() {
		return "Appearance";
	}

	private void init() {
		linkedFontComboBox.setEditable(true);
		double[][] tableLayoutInfo = {
				{ 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12 },
				{ 24, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2,
						TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 20,
						TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 } };
		setLayout(new TableLayout(tableLayoutInfo));

		JPanel normalFontSettingsPanel = prepareFontSettingsPanel(
				normalFontComboBox, normalFontSizeComboBox, null);
		normalFontSettingsPanel.setBorder(new TitledBorder("Font"));
		JPanel codeFontSettingsPanel = prepareFontSettingsPanel(
				codeFontComboBox, codeFontSizeComboBox, linkedFontComboBox);
		codeFontSettingsPanel.setBorder(new TitledBorder("Code Font"));
		add(colorThemesLabel, "1,1");
		add(colorThemesComboBox, "3,1");

		add(overrideFontCheckBox, "1,3,3,3");
		add(normalFontSettingsPanel, "1,5,3,5");
		add(codeFontSettingsPanel, "1,7,3,7");
		add(new JLabel("Default Screen"), "1,9");
		add(preferredScreen, "3,9");
		preferredScreen.setToolTipText("Applies to multi-monitor configuration");
		add(useZebraHighlight, "1,11,3,11");
		// The override checkbox enables or disables only the normal font name and size boxes; the
		// code font boxes stay enabled.
		overrideFontCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableFontComponents();
			}
		});
		// get all the graphic devices
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		
		// Index 0 is left null, so the list starts with an empty entry ahead of the device IDs;
		// for example, two monitors give [null, id1, id2].
		String [] names = new String[gs.length +1 ];
		for (int i = 0; i < gs.length; i++) {
			// get device
			GraphicsDevice g = gs[i];
			names[i+1] = g.getIDstring();			
		}
		preferredScreen.setModel( new DefaultComboBoxModel(names) );
	}
	
	/**
	 * Keeps the normal font boxes in step with the override checkbox; called by the checkbox
	 * listener and at the end of setValues so that loaded settings show the right state.
	 */
	private void enableFontComponents() {
		normalFontComboBox.setEnabled( overrideFontCheckBox.isSelected() );
		normalFontSizeComboBox.setEnabled( overrideFontCheckBox.isSelected() );
	}

	/**
	 * Shared builder for both font groups. It makes the size box editable, and adds the
	 * multilingual label, the auxFont box and the anti-alias checkbox only when auxFont is given,
	 * which happens only for the code font group.
	 */
	private JPanel prepareFontSettingsPanel(JComboBox fontComboBox,
			JComboBox fontSizeComboBox, JComboBox auxFont) {

		fontSizeComboBox.setEditable(true);
		JPanel fontSettingsPanel = new JPanel();
		double[][] panelTableLayoutInfo = {
				{ 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 10, 12 },
				{ 6, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,
						TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 6 } };
		fontSettingsPanel.setLayout(new TableLayout(panelTableLayoutInfo));
		fontSettingsPanel.add(new JLabel("Name"), "1,1");
		fontSettingsPanel.add(fontComboBox, "3,1");
		fontSettingsPanel.add(new JLabel("Size"), "1,3");
		fontSettingsPanel.add(fontSizeComboBox, "3,3");
		if (auxFont != null) {
			fontSettingsPanel.add(new JLabel("Multilingual Font(s)"), "1,5");
			fontSettingsPanel.add(auxFont, "3,5");
			fontSettingsPanel.add(codeAntiAlias, "1,7,3,7");
		}
		return fontSettingsPanel;
	}

	/**
	 * The configuration passed in must be a ColorFontSettings, or the cast throws
	 * ClassCastException.
	 */
	public void init(Configuration cfg) {
		setValues((ColorFontSettings) cfg);
	}

	public void stopEditing() {

	}

	public void setValues(ColorFontSettings colorFontSettings) {
		this.colorFontSettings = colorFontSettings;
		String colorTheme = colorFontSettings.getColorTheme();
		colorThemesComboBox.setSelectedItem(colorTheme);
		overrideFontCheckBox.setSelected( colorFontSettings.isOverridePlatformFont() );
		normalFontComboBox.setSelectedItem(colorFontSettings.getFontName());
		// Sizes are ints in the settings but strings in the boxes, so String.valueOf turns 12 into
		// "12" to match the entries in sizes.
		normalFontSizeComboBox.setSelectedItem(String
				.valueOf(colorFontSettings.getFontSize()));
		codeFontComboBox.setSelectedItem(colorFontSettings.getCodeFontName());
		codeAntiAlias.setSelected(colorFontSettings.isCodeAntiAlias());
		linkedFontComboBox.setSelectedItem(colorFontSettings
				.getLinkedFontNames());
		codeFontSizeComboBox.setSelectedItem(String
				.valueOf(colorFontSettings.getCodeFontSize()));
		useZebraHighlight.setSelected(colorFontSettings.isUseZebraHighlight());
		// preferredScreen is not editable, so a stored ID that matches no current device leaves
		// the selection unchanged.
		preferredScreen.setSelectedItem( colorFontSettings.getPreferredScreen() );
		enableFontComponents();
	}

	protected Frame getFrame() {

		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, this);
	}

	public boolean save() {

		String colorTheme = (String) colorThemesComboBox.getSelectedItem();
		colorFontSettings.setColorTheme( colorTheme );
		colorFontSettings.setFontName((String) normalFontComboBox
				.getSelectedItem());
		colorFontSettings.setOverridePlatformFont(overrideFontCheckBox.isSelected() );
		// A size that is not a whole number, such as "12pt", makes Integer.parseInt throw
		// NumberFormatException here; checkValid detects this case ahead of time.
		colorFontSettings.setFontSize(Integer
				.parseInt((String) normalFontSizeComboBox.getSelectedItem()));

		colorFontSettings.setCodeFontName((String) codeFontComboBox
				.getSelectedItem());
		colorFontSettings.setCodeAntiAlias(codeAntiAlias.isSelected());
		colorFontSettings.setCodeFontSize(Integer
				.parseInt((String) codeFontSizeComboBox.getSelectedItem()));
		colorFontSettings.setLinkedFontNames( linkedFontComboBox.getSelectedText() );
		colorFontSettings.setUseZebraHighlight(useZebraHighlight.isSelected());
		colorFontSettings.setPreferredScreen((String)preferredScreen.getSelectedItem() );
		return true;
	}

	public boolean checkValid() throws IllegalStateException {

		try {
			// Valid only if the normal and code font size texts parse as an int; for example "12"
			// passes and "12pt" fails.
			Integer.parseInt((String) normalFontSizeComboBox.getSelectedItem());
			Integer.parseInt((String) codeFontSizeComboBox.getSelectedItem());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public Icon getIcon() {
		return ImageUtils.getImage("/images/appearance.gif", this);
	}
}
