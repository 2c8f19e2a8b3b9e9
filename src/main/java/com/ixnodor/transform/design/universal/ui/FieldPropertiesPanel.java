/*
 * Edits the properties of one selected data field in a tabbed Swing panel: a General tab, optional
 * Position and Tag tabs, a Length tab and, always last, a tab whose content depends on the field's
 * encoding. setSelectedField loads the field into each sub-panel and swaps in the right encoding
 * tab, and saveRule writes every sub-panel's edits back into that same field. setFeatures adds or
 * drops the Position and Tag tabs without disturbing the last tab. Text encodings use a per-type
 * options panel from the map built by prepareOptionMap, while binary, packed decimal and zoned
 * decimal each reuse one shared panel.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FeatureSet;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalFillerField;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;
import com.ixnodor.transform.design.universal.encoding.binary.BinaryNumberEncodingOption;
import com.ixnodor.transform.design.universal.ui.encoding.EncodingOptionPanel;
import com.ixnodor.transform.design.universal.ui.encoding.binary.BinaryNumberEncodingOptionPanel;
import com.ixnodor.transform.design.universal.ui.encoding.binary.RawBinaryEncodingOptionPanel;
import com.ixnodor.transform.design.universal.ui.encoding.packeddecimal.PackedDecimalEncodingOptionPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingBigDecimalOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingBigIntegerOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingBinaryOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingBooleanOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingCharacterOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingDateOnlyOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingDateOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingDoubleOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingFloatOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingIntegerOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingLongOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingOptionPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingScaledDecimalOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingStringOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.text.ASCIIEncodingTimeOnlyOptionsPanel;
import com.ixnodor.transform.design.universal.ui.encoding.zoneddecimal.ZonedDecimalEncodingOptionPanel;
import com.ixnodor.transform.swing.JTabbedPaneExt;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FieldPropertiesPanel extends JPanel {

	FieldGeneralPropertiesPanel fieldGeneralPropertiesPanel;
	FillerGeneralPropertiesPanel fillerGeneralPropertiesPanel;
	FieldPositionInfoPanel fieldPositionInfoPanel;
	FieldTypeOptionPanel fieldTypeOptionPanel;
	TagOptionPanel tagOptionPanel;

	/**
	 * One instance of each non-text encoding panel serves every field; setEncodingTab reloads the
	 * binary number, packed and zoned panels from the selected field before showing them.
	 */
	RawBinaryEncodingOptionPanel rawBinaryEncodingOptionPanel = new RawBinaryEncodingOptionPanel();
	BinaryNumberEncodingOptionPanel binaryNumberEncodingOptionPanel = new BinaryNumberEncodingOptionPanel(
			BinaryNumberEncodingOption.getEndianStrings(), false);
	PackedDecimalEncodingOptionPanel packedDecimalEncodingOptionPanel = new PackedDecimalEncodingOptionPanel();
	ZonedDecimalEncodingOptionPanel zonedDecimalEncodingOptionPanel = new ZonedDecimalEncodingOptionPanel();

	/**
	 * The last tab of this pane is always the encoding tab; setEncodingTab depends on that
	 * position, so new tabs must be inserted before it.
	 */
	JTabbedPaneExt fieldTabbedPane = SmartTabbedPane.createSmall(SwingConstants.TOP, false);

	/**
	 * Maps each DesignerType constant to its text-encoding options panel; built once in the
	 * constructor and only read afterwards.
	 */
	Map fieldOptionsPanelMap;

	JPanel fieldOptionPanelContainer = new JPanel();

	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.universal.ui"); //$NON-NLS-1$

	/**
	 * The field being edited; null until setSelectedField first gets a non-null field, and a later
	 * null argument leaves it unchanged.
	 */
	private UniversalDataField fld;

	/**
	 * Passed to the general panels on each setDataField call, so the flag also applies to fields
	 * loaded after it is set.
	 */
	boolean readOnly = false;

	/**
	 * Text options panel currently inside fieldOptionPanelContainer; null when the selected
	 * field's type has no map entry, and then no text options are saved.
	 */
	ASCIIEncodingOptionPanel currentFieldOptionsPanel;

	/**
	 * Holds whichever general panel suits the field, filler or not; setSelectedField swaps its
	 * single child.
	 */
	JPanel generalPanelContainer = new JPanel() {
		{
			setOpaque(false);
			setLayout(new BoxLayout(generalPanelContainer, BoxLayout.X_AXIS));

			// Zero-size outer rows and columns around one FILL cell, so the child added at cell
			// "1,1" takes the whole area.
			final double[][] tableLayoutInfo = {
					/* COLUMN */
					{ 0, TableLayout.FILL, 0 }, /* ROW */
					{ 0, TableLayout.FILL, 0 }, };

			setLayout(new TableLayout(tableLayoutInfo));

		}
	};

	private static final String POSITION = "Position";
	private static final String TAG = "Tag";
	private static final String FIELD_VALUE = "Field Value";

	private UniversalFieldsFormatUI universalFieldsFormatUI;

	FieldPropertiesPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
		setOpaque(false);
		this.universalFieldsFormatUI = universalFieldsFormatUI;
		fieldGeneralPropertiesPanel = new FieldGeneralPropertiesPanel(universalFieldsFormatUI);
		fillerGeneralPropertiesPanel = new FillerGeneralPropertiesPanel(universalFieldsFormatUI);
		fieldPositionInfoPanel = new FieldPositionInfoPanel(universalFieldsFormatUI);
		fieldTypeOptionPanel = new FieldTypeOptionPanel(universalFieldsFormatUI);
		tagOptionPanel = new TagOptionPanel(universalFieldsFormatUI);
		rawBinaryEncodingOptionPanel.setUniversalFieldsFormatUI(universalFieldsFormatUI);
		binaryNumberEncodingOptionPanel.setUniversalFieldsFormatUI(universalFieldsFormatUI);
		packedDecimalEncodingOptionPanel.setUniversalFieldsFormatUI(universalFieldsFormatUI);
		zonedDecimalEncodingOptionPanel.setUniversalFieldsFormatUI(universalFieldsFormatUI);
		// Built before any tab exists because the next line needs the string panel as the initial
		// content of the text encoding tab.
		fieldOptionsPanelMap = prepareOptionMap(universalFieldsFormatUI);
		// Shows the string panel first so the Text Encoding tab has content before any field is
		// selected.
		currentFieldOptionsPanel = (ASCIIEncodingOptionPanel) fieldOptionsPanelMap
				.get(DataTypeConstants.DESIGNER_STRING_TYPE);
		setLayout(new BorderLayout(8, 0));
		fieldGeneralPropertiesPanel.setFieldsFormatUI(universalFieldsFormatUI);
		fieldOptionPanelContainer.setLayout(new BoxLayout(fieldOptionPanelContainer, BoxLayout.X_AXIS));
		fieldOptionPanelContainer.add(currentFieldOptionsPanel);
		generalPanelContainer.add(fieldGeneralPropertiesPanel, "1,1"); //$NON-NLS-1$

		fieldTabbedPane.setOpaque(false);
		fieldTabbedPane.setBackground(Color.red);
		fieldTabbedPane.setBorder(SwingUtils.EMPTY_BORDER);

		// Tab order matters: the encoding container goes in last, matching the slot setEncodingTab
		// replaces.
		fieldTabbedPane.addTab("General", generalPanelContainer);
		fieldTabbedPane.addTab(POSITION, fieldPositionInfoPanel);
		fieldTabbedPane.addTab("Length", fieldTypeOptionPanel);
		fieldTabbedPane.add(TAG, tagOptionPanel);
		fieldTabbedPane.add("Text Encoding", fieldOptionPanelContainer);
		fieldOptionPanelContainer.setOpaque(false);

		add(fieldTabbedPane, BorderLayout.CENTER);

		// Lets an encoding change in the General tab's combo box take effect at once, without
		// waiting for saveRule.
		fieldGeneralPropertiesPanel.setItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent ie) {
				// A combo box fires DESELECTED for the old item and SELECTED for the new one; only
				// the new selection is acted on.
				if (ie.getStateChange() == ItemEvent.SELECTED) {
					EncodingType selectedEncoding = (EncodingType) ((JComboBox) ie.getSource()).getSelectedItem();

					// Equal values are skipped so reloading a field into the combo does not reset
					// its encoding options; this needs fld to have been set by setSelectedField.
					if (!fld.getEncoding().equals(selectedEncoding)) {
						fld.setEncoding(selectedEncoding);
						// Must run before setEncodingTab, which loads the encoding panel from
						// fld.getEncodingOption().
						fld.initializeEncodingOption();
						setEncodingTab();
					}
				}
			}

		});

		// Lays out the tabbed pane once now that all tabs are present.
		fieldTabbedPane.getLayout().layoutContainer(fieldTabbedPane);
	}

	/**
	 * Empties only the field general panel; the other tabs keep the last field's values and fld is
	 * not cleared.
	 */
	public void clearDesignElement() {
		fieldGeneralPropertiesPanel.setDataField(null, readOnly);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();

		return preferredSize;

	}

	/**
	 * Stores the flag for later setDataField calls and applies it to this panel's component tree
	 * right away.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		SwingUtils.setReadOnly(this, readOnly);
	}

	/**
	 * Picks the panel and title for the field's encoding, loads the panel from the field, then
	 * puts it in the last tab.
	 */
	private void setEncodingTab() {
		EncodingType encodingType = fld.getEncoding();
		Component toAdd = null;
		String tabTitle = null;
		if (encodingType.equals(EncodingOption.ASCII_ENCODING)) {
			tabTitle = "Text Encoding";
			toAdd = fieldOptionPanelContainer;
			// The text tab keeps the same container; only its content is swapped to the panel for
			// the field's type.
			setASCIIFieldOptionsPanel();
		} else if (encodingType.equals(EncodingOption.BINARY_ENCODING)) {
			tabTitle = "Binary Encoding";
			// Binary-typed fields get the raw binary panel, and every other type under binary
			// encoding gets the number panel.
			if (DataTypeConstants.DESIGNER_BINARY_TYPE.equals(fld.getType())) {
				toAdd = rawBinaryEncodingOptionPanel;
			} else {
				// Signed settings apply only to integer kinds: an int, long or big integer field
				// gives true, while a double field gives false.
				boolean signValid = DataTypeConstants.DESIGNER_INT_TYPE.equals(fld.getType())
						|| DataTypeConstants.DESIGNER_LONG_TYPE.equals(fld.getType())
						|| DataTypeConstants.DESIGNER_BIG_INT_TYPE.equals(fld.getType());
				binaryNumberEncodingOptionPanel.setBinaryEncodingOption(fld.getEncodingOption(), signValid);
				toAdd = binaryNumberEncodingOptionPanel;
			}
		} else if (encodingType.equals(EncodingOption.PACKED_DECIMAL_ENCODING)) {
			packedDecimalEncodingOptionPanel.setEncodingOption(fld.getEncodingOption());
			tabTitle = "Packed Decimal Encoding";
			toAdd = packedDecimalEncodingOptionPanel;
		} else if (encodingType.equals(EncodingOption.ZONED_DECIMAL_ENCODING)) {
			zonedDecimalEncodingOptionPanel.setEncodingOption(fld.getEncodingOption());
			tabTitle = "Zoned Decimal Encoding";
			toAdd = zonedDecimalEncodingOptionPanel;
		} else {
			// Thrown before any tab is touched, so the tabbed pane keeps its old encoding tab.
			throw new IllegalArgumentException("Unrecognized encoding " + encodingType);
		}
		// The tab is replaced only when it holds a different component: ASCII to packed decimal
		// swaps fieldOptionPanelContainer for packedDecimalEncodingOptionPanel, while ASCII to
		// ASCII keeps the tab and only refills its content.
		int lastTab = fieldTabbedPane.getComponentCount() - 1;
		if (fieldTabbedPane.getComponentAt(lastTab) != toAdd) {
			fieldTabbedPane.removeTabAt(lastTab);
			fieldTabbedPane.addTab(tabTitle, toAdd);
		}
	}

	/**
	 * Loads a field into every tab; a null argument skips loading but still rebuilds the General
	 * tab from the current fld.
	 */
	void setSelectedField(final DataField fldset) {
		// Saved because replacing the last tab can move the selection; restoring it keeps the user
		// on the same tab index.
		int oldSelectedIndex = fieldTabbedPane.getSelectedIndex();
		if (fldset != null) {

			fld = (UniversalDataField) fldset;
			// Runs after fld is assigned because it reads the encoding, type and options from fld.
			setEncodingTab();
			if (fld instanceof UniversalFillerField) {
				fillerGeneralPropertiesPanel.setDataField(fld, readOnly);
			} else {
				fieldGeneralPropertiesPanel.setDataField(fld, readOnly);
			}

			fieldTypeOptionPanel.setLengthOption(fld.getFieldTypeOption(), fld.getRootFormat());
			// The tag panel's delimiter choices come from the field's parent format, so they are
			// refreshed for each field.
			String[] delimiterStrings = FieldTypeOptionPanel.getNamedDelimiterStrings(fld.getParentFormat(), false);
			tagOptionPanel.setTagOption(fld.getTagOption(), delimiterStrings);
			fieldPositionInfoPanel.setDataField(fld);
		}
		// With fld still null, instanceof is false and the field general panel is shown.
		generalPanelContainer.removeAll();
		if (fld instanceof UniversalFillerField) {
			generalPanelContainer.add(fillerGeneralPropertiesPanel, "1,1"); //$NON-NLS-1$
		} else {
			generalPanelContainer.add(fieldGeneralPropertiesPanel, "1,1"); //$NON-NLS-1$
		}
		fieldTabbedPane.setSelectedIndex(oldSelectedIndex);
		// The General tab's child was replaced, so layout and painting are refreshed.
		revalidate();
		invalidate();
		repaint();
	}

	/**
	 * Refills the text encoding container with the options panel for the field's type, loaded with
	 * the field's current encoding option.
	 */
	private void setASCIIFieldOptionsPanel() {
		if (fld != null) {
			fieldOptionPanelContainer.removeAll();
			DesignerType type = fld.getType();
			EncodingOption fieldOption = fld.getEncodingOption();
			// A type missing from the map gives null here and leaves the container empty.
			currentFieldOptionsPanel = (ASCIIEncodingOptionPanel) fieldOptionsPanelMap.get(type);
			if (currentFieldOptionsPanel != null) {
				currentFieldOptionsPanel.setValues(fld, fieldOption, false);
				fieldOptionPanelContainer.add(currentFieldOptionsPanel);
			}
		}
	}

	/**
	 * Writes the edits of every tab back into fld, mirroring setSelectedField: the matching
	 * general panel first, then the encoding, length, tag and position panels.
	 */
	void saveRule() {
		if (fld instanceof UniversalFillerField) {
			fillerGeneralPropertiesPanel.updateDataField();
		} else {
			fieldGeneralPropertiesPanel.updateDataField();
		}
		// The encoding branch has no else, so an unknown encoding saves nothing from the encoding
		// tab instead of throwing as setEncodingTab does.
		if (fld != null) {
			EncodingType encodingType = fld.getEncoding();
			if (encodingType.equals(EncodingOption.ASCII_ENCODING)) {
				updateASCIIEncodingOption();
			} else if (encodingType.equals(EncodingOption.BINARY_ENCODING)) {
				updateBinaryEncodingOption();
			} else if (encodingType.equals(EncodingOption.PACKED_DECIMAL_ENCODING)) {
				updatePackedDecimalEncodingOption();
			} else if (encodingType.equals(EncodingOption.ZONED_DECIMAL_ENCODING)) {
				updateZonedDecimalEncodingOption();
			}

			fieldTypeOptionPanel.updateLengthOption();
			tagOptionPanel.updateTagOption();
			fieldPositionInfoPanel.update();
		}
	}

	private void updatePackedDecimalEncodingOption() {
		packedDecimalEncodingOptionPanel.updateEncodingOption();
	}

	private void updateZonedDecimalEncodingOption() {
		zonedDecimalEncodingOptionPanel.updateEncodingOption();
	}

	private void updateBinaryEncodingOption() {
		binaryNumberEncodingOptionPanel.updateBinaryEncodingOption();
	}

	/**
	 * Writes back through currentFieldOptionsPanel, which setASCIIFieldOptionsPanel chose for the
	 * field's type.
	 */
	private void updateASCIIEncodingOption() {
		DesignerType type = fld.getType();
		if (currentFieldOptionsPanel != null) {
			currentFieldOptionsPanel.update();
		}
	}

	/**
	 * Shows the Tag and Position tabs only when the feature set has them, and passes the features
	 * on to the length and general panels.
	 */
	public void setFeatures(FeatureSet universalFeatures) {

		// Both optional tabs are removed first so repeated calls never add them twice.
		fieldTabbedPane.remove(tagOptionPanel);
		fieldTabbedPane.remove(fieldPositionInfoPanel);

		if (universalFeatures.contains(UniversalFeature.Tagged)) {
			// Anchored after the Length tab rather than at an index, so it lands before the
			// encoding tab whether or not Position is present.
			fieldTabbedPane.insertTabAfter(TAG, tagOptionPanel, fieldTypeOptionPanel);
		}
		if (universalFeatures.contains(UniversalFeature.Position)) {
			// Index 1 puts Position right after General; with both features the order is General,
			// Position, Length, Tag, encoding, and with neither it is General, Length, encoding.
			fieldTabbedPane.insertTab(POSITION, fieldPositionInfoPanel, 1);
		}
		fieldTypeOptionPanel.setFeatures(universalFeatures);
		fieldGeneralPropertiesPanel.setFeatures(universalFeatures);
		fillerGeneralPropertiesPanel.setFeatures(universalFeatures);
	}

	/**
	 * Creates a fresh set of text options panels on each call and keys each by its DesignerType
	 * constant, so the map holds fourteen entries.
	 */
	static Map prepareOptionMap(UniversalFieldsFormatUI universalFieldsFormatUI) {
		Map fieldOptionsPanelMap = new HashMap();

		// String and character panels get trim and string padding choices; the number panels get
		// numeral padding, and the floating and decimal kinds also get decimal point choices.
		ASCIIEncodingStringOptionsPanel stringFieldOptionsPanel = new ASCIIEncodingStringOptionsPanel(
				FieldOptionHelper.trimOptionsForField, FieldOptionHelper.justificationOptionsForField,
				FieldOptionHelper.paddingOptionsForStringField, FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingCharacterOptionsPanel characterFieldOptionsPanel = new ASCIIEncodingCharacterOptionsPanel(
				FieldOptionHelper.trimOptionsForField, FieldOptionHelper.justificationOptionsForField,
				FieldOptionHelper.paddingOptionsForStringField, FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingFloatOptionsPanel floatFieldOptionsPanel = new ASCIIEncodingFloatOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.decimalPointOptionsForField,
				FieldOptionHelper.paddingOptionsForNumeralField, FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingDoubleOptionsPanel doubleFieldOptionsPanel = new ASCIIEncodingDoubleOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.decimalPointOptionsForField,
				FieldOptionHelper.paddingOptionsForNumeralField, FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingBooleanOptionsPanel booleanFieldOptionsPanel = new ASCIIEncodingBooleanOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.paddingOptionsForStringField,
				FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingIntegerOptionsPanel integerFieldOptionsPanel = new ASCIIEncodingIntegerOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.paddingOptionsForNumeralField,
				FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingLongOptionsPanel longFieldOptionsPanel = new ASCIIEncodingLongOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.paddingOptionsForNumeralField,
				FieldOptionHelper.fieldTerminatorOptions);

		// Date, date-only and time-only panels get only justification and terminator choices.
		ASCIIEncodingDateOptionsPanel dateFieldOptionsPanel = new ASCIIEncodingDateOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.fieldTerminatorOptions);
		ASCIIEncodingBigIntegerOptionsPanel bigIntegerFieldOptionsPanel = new ASCIIEncodingBigIntegerOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.paddingOptionsForNumeralField,
				FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingBigDecimalOptionsPanel bigDecimalOptionsPanel = new ASCIIEncodingBigDecimalOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.decimalPointOptionsForField,
				FieldOptionHelper.paddingOptionsForNumeralField, FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingScaledDecimalOptionsPanel scaledDecimalOptionsPanel = new ASCIIEncodingScaledDecimalOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.decimalPointOptionsForField,
				FieldOptionHelper.paddingOptionsForNumeralField, FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingDateOnlyOptionsPanel dateOnlyFieldOptionsPanel = new ASCIIEncodingDateOnlyOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.fieldTerminatorOptions);

		ASCIIEncodingTimeOnlyOptionsPanel timeOnlyFieldOptionsPanel = new ASCIIEncodingTimeOnlyOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.fieldTerminatorOptions);

		// The text-encoded binary panel adds binary format choices to justification and
		// terminator.
		ASCIIEncodingBinaryOptionsPanel binaryFieldOptionsPanel = new ASCIIEncodingBinaryOptionsPanel(
				FieldOptionHelper.justificationOptionsForField, FieldOptionHelper.fieldTerminatorOptions,
				FieldOptionHelper.binaryFormatOptionsForField);

		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_STRING_TYPE, stringFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_CHAR_TYPE, characterFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_INT_TYPE, integerFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_LONG_TYPE, longFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE, doubleFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE, floatFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, dateFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, booleanFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE, bigIntegerFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, bigDecimalOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, scaledDecimalOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BINARY_TYPE, binaryFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, dateOnlyFieldOptionsPanel);
		fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, timeOnlyFieldOptionsPanel);
		// Each panel needs the format UI before use, so every map value is given it here.
		for (Iterator iterator = fieldOptionsPanelMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			final Object key = entry.getKey();
			final EncodingOptionPanel encodingOptionPanel = (EncodingOptionPanel) entry.getValue();
			encodingOptionPanel.setUniversalFieldsFormatUI(universalFieldsFormatUI);
		}

		return fieldOptionsPanelMap;
	}

}
