/*
 * Property panel for editing an activity's line, text, fill and sub-graph colors and its text
 * font. setFlowElement copies the current values from the flow element UI into clickable swatch
 * labels. Clicking a swatch opens a color chooser, and the font button opens a font chooser.
 * updateFlowElement writes the swatch colors and the chosen font back to the same UI object. The
 * swatches hold their state in their own colors, so they must be loaded through setFlowElement
 * before updateFlowElement is called.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.l2fprod.common.swing.JFontChooser;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.ui.conductor.monarch.DirectedRectangularNode;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

public class ColorsAndFontPanel extends FlowElementPanel {

	static Log log = LogFactory
			.getLog("com.ixnodor.transform.design.ui.conductor;");

	JLabel lineColorLabel = new JLabel("Line Color");
	/**
	 * Swatch labels keep their color in the label's background, except the text swatch, which
	 * keeps it in its foreground.
	 */
	JLabel lineColorButton = new JLabel("        ");

	JLabel textColorLabel = new JLabel("Text Color");
	JLabel textColorButton = new JLabel(" Text ");

	JLabel fillColorLabel = new JLabel("Fill Color");
	JLabel fillColorButton = new JLabel("        ");

	final JButton fontButton = new JButton("Default");
	FlowElement flowElement = null;
	AbstractFlowElementUI flowElementUI = null;
	private JLabel subgraphColorLabel = new JLabel("Sub-graph Color");
	JLabel subgraphColorButton = new JLabel("        ");
	/**
	 * This is the font that updateFlowElement writes back; setFlowElement sets it from the UI, and
	 * the font dialog's result replaces it.
	 */
	private Font selectedFont;

	public ColorsAndFontPanel(AbstractFlowElementUI flowElementUI) {
		this.flowElementUI = flowElementUI;
		setHelpId("Defining Color and Font Properties of Activities");
		// Any failure while building the layout is only logged at debug level, which can leave the
		// panel incomplete.
		try {
			initUI();
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}

	protected void initUI() {

		setLayout(new MigLayout("fillx"));
		addSeparator(this, "Colors");

		add(lineColorLabel, "gap para");
		add(lineColorButton, "wrap");

		add(textColorLabel, "gap para");
		add(textColorButton, "wrap");

		add(fillColorLabel, "gap para");
		add(fillColorButton, "wrap");

		add(subgraphColorLabel, "gap para");
		add(subgraphColorButton, "wrap");

		addColorSelector(lineColorButton);
		addColorSelector(textColorButton);
		addColorSelector(fillColorButton);
		addColorSelector(subgraphColorButton);

		// Labels are not opaque by default, so without setOpaque the background that stores a
		// swatch color would not be painted.
		prepareButton(lineColorButton);
		prepareButton(textColorButton);
		prepareButton(fillColorButton);
		prepareButton(subgraphColorButton);

		addSeparator(this, "Fonts");

		add(new JLabel("Text Font"), "gap para");
		add(fontButton, "wrap");

		fontButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Font font = flowElementUI.getFont();
				selectedFont = JFontChooser.showDialog(ColorsAndFontPanel.this,
						"Select Font", font);
				if (selectedFont != null) {
					setFontButton(selectedFont);
				}
			}
		});
	}

	private void setFontButton(Font font) {
		if (font != null) {
			fontButton.setFont(font);
			fontButton.setText(font.getName() + " - " + font.getSize());
		} else {
			setFont(DirectedRectangularNode.defaultPlainFont);
		}
	}

	private void prepareButton(JLabel label) {
		label.setOpaque(true);
		label.setBorder(new BevelBorder(BevelBorder.RAISED));
	}

	protected void addColorSelector(final JLabel colorButton) {
		colorButton.addMouseListener(new MouseAdapter() {
			// A null result means the dialog was cancelled, and in that case nothing is changed or
			// reported as modified.
			public void mouseClicked(MouseEvent e) {
				Color toSet = selectColor(colorButton.getBackground());
				if (toSet != null) {
					fireDesignElementModified();
					setColor(colorButton, toSet);
				}
			}
		});
	}

	/**
	 * The text swatch shows its color as foreground. The fill color is also copied to the text
	 * swatch background so the text sample previews against the fill; choosing a red fill, for
	 * example, makes " Text " appear on red.
	 */
	private void setColor(final JLabel colorButton, Color toSet) {
		if (colorButton == textColorButton) {
			colorButton.setForeground(toSet);
		} else {
			if (colorButton == fillColorButton) {
				textColorButton.setBackground(toSet);
			}
			colorButton.setBackground(toSet);
		}
	}

	Color selectColor(Color clr) {
		return JColorChooser.showDialog(this, "Select Color", clr);
	}

	public String getPanelName() {
		return "Colors & Font";
	}

	/**
	 * Values are read from flowElementUI rather than from the element argument. The sub-graph row
	 * is shown only for structured elements, the only ones with a sub-graph color.
	 */
	public void setFlowElement(FlowElement elm) {
		setColor(lineColorButton, flowElementUI.getLineColor());
		setColor(textColorButton, flowElementUI.getTextColor());
		setColor(fillColorButton, flowElementUI.getFillColor());
		selectedFont = flowElementUI.getFont();
		if (flowElementUI instanceof StructuredFlowElementUI) {
			StructuredFlowElementUI structuredFlowElementUI = (StructuredFlowElementUI) flowElementUI;
			setColor(subgraphColorButton, structuredFlowElementUI
					.getSubGraphColor());
		} else {
			subgraphColorLabel.setVisible(false);
			subgraphColorButton.setVisible(false);
		}
	}

	public boolean updateFlowElement() {
		flowElementUI.setLineColor(lineColorButton.getBackground());
		// The text color is read from the foreground, matching where setColor stores it.
		flowElementUI.setTextColor(textColorButton.getForeground());
		flowElementUI.setFillColor(fillColorButton.getBackground());
		flowElementUI.setFont(selectedFont);
		if (flowElementUI instanceof StructuredFlowElementUI) {
			StructuredFlowElementUI structuredFlowElementUI = (StructuredFlowElementUI) flowElementUI;
			structuredFlowElementUI.setSubGraphColor(subgraphColorButton
					.getBackground());
		}
		// Always reports success; nothing here validates the choices.
		return true;
	}

	public Icon getIcon() {
		return null;
	}

	public String getHeading() {
		return "Color & Font";
	}

	public String getDescription1() {
		return "Specify the name, label and description for the activity";
	}

	public String getDescription2() {
		return null;
	}
}
