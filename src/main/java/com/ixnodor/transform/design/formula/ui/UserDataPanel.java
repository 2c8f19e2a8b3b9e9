/*
 * Builds a live formula tester: each replacement becomes an editable field in the Input panel, a
 * read-only field in the Output panel, or both, and a read-only "Return Value" field is added
 * unless the return type is void. Typing in any input field, and a 900 ms Swing timer, call
 * execute, which reads the input fields into a new map, runs the formula executor on a UIWorker
 * background thread, and then, on the event thread, either fills the output fields from that map
 * or shows the thrown exception in the red error field. The computing flag drops calls that arrive
 * while a run is in progress, and oldInputValuesMap lets an unchanged result skip repainting the
 * outputs. All fields must be created and finished before the value maps are set and init starts
 * the timer.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.BannerPanel;
import com.ixnodor.transform.swing.ComponentInfo;
import com.ixnodor.transform.swing.GenericPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * This panel is loaded inside a dialog when the formula tester is launched. The
 * panel has the input fields, output fields and the Return value. The values in
 * the fields of the input panel is processed and the changed out put values are
 * populated.
 */
public class UserDataPanel extends BannerDialogPanel {
	protected static Log log = LogFactory.getLog(UserDataPanel.class);
	GenericPanel inputDataPanel = new GenericPanel();
	GenericPanel outputDataPanel = new GenericPanel();
	JTextLabel errorField = new JTextLabel(3, 30);
	/**
	 * Runs the formula against a map of input values keyed by replaced name; what it returns
	 * becomes the "Return Value" entry.
	 */
	private FormulaTester.FormulaExecutor formulaExecutor;
	private String formulaHTMLText;
	Object returnType;
	private Timer timer;
	/**
	 * Stays false until init, so execute does nothing while the constructor is still building and
	 * filling the fields.
	 */
	private boolean running;

	UserDataPanel(String formulaText, FormulaTester.Replacements replacements,
			Object returnType, FormulaTester.FormulaExecutor formulaExecutor) {
		setHelpId("Formula Tester");
		formulaHTMLText = formulaText;
		this.returnType = returnType;
		this.formulaExecutor = formulaExecutor;
		// Both maps seed every field name with an empty string, so each field starts blank when
		// the map is attached to its panel.
		Map inputValueMap = new HashMap();
		Map outputValueMap = new HashMap();
		FormulaTester.Replacement replacement;
		Iterator it = replacements.getReplacements().values().iterator();
		while (it.hasNext()) {
			replacement = (FormulaTester.Replacement) it.next();
			// A replacement can be both an in and an out parameter, in which case it gets a field
			// in each panel.
			if (replacement.isInParam()) {
				ComponentInfo cmpInfo = createField(inputDataPanel, replacement.
						getReturnType(), replacement.getReplacedName());
				JTextComponent inputField = getTextComponent(cmpInfo);
				// inputFieldChangeListener is a field initializer, so it already exists here even
				// though it is declared further down.
				inputField.getDocument().addDocumentListener(
						inputFieldChangeListener);
				inputValueMap.put(replacement.getReplacedName(), "");
			}
			if (replacement.isOutParam()) {
				ComponentInfo cmp = createField(outputDataPanel, replacement.
						getReturnType(),
						replacement.getReplacedName());
				setComponentEditable(cmp, false);
				outputValueMap.put(replacement.getReplacedName(), "");
			}
		}
		// returnType must not be null, since equals is called on it.
		if (!returnType.equals(FormulaTypeConstants.VOID_TYPE)) {
			ComponentInfo cmp = createField(outputDataPanel, returnType,
					"Return Value");
			outputValueMap.put("Return Value", "");
			setComponentEditable(cmp, false);
		}
		// The fields have to be finished before setComponentObject attaches the value maps.
		inputDataPanel.finishFields();
		outputDataPanel.finishFields();

		inputDataPanel.setComponentObject(inputValueMap);
		outputDataPanel.setComponentObject(outputValueMap);
		init();
	}

	/**
	 * Fields come either as a bare text component or as a scroll pane wrapping one, and the text
	 * component is unwrapped from the viewport; any other shape gives null, which
	 * setComponentEditable would then dereference.
	 */
	private JTextComponent getTextComponent(ComponentInfo cmpInfo) {
		JComponent cmp = cmpInfo.getComponent();
		if (cmp instanceof JTextComponent) {
			return (JTextComponent) cmp;
		} else if (cmp instanceof JScrollPane) {
			JScrollPane scrollPane = (JScrollPane) cmp;
			return (JTextComponent) scrollPane.getViewport().getView();
		}
		return null;
	}

	private void setComponentEditable(ComponentInfo cmp, boolean editable) {
		getTextComponent(cmp).setEditable(editable);

	}

	private ComponentInfo createField(GenericPanel outputDataPanel,
			Object returnType, String varName) {
		// The type name is first shortened to 20 characters with "...", and then the whole "name
		// (type)" label is shortened to 50. The full label is kept as the tooltip, so the
		// untruncated text is still visible on hover.
		String retTypeName = returnType.toString();
		retTypeName = IOUtil.getCompressedName(retTypeName, UI_FIELD_COMPRESSION_CHAR,
				TYPE_FIELD_WIDTH, TYPE_FIELD_COMPRESSION_STRING);
		String fullLabelName = varName + " (" + retTypeName + ")";
		String labelName = IOUtil.getCompressedName(fullLabelName, "-",
				VAR_FIELD_WIDTH, FIELD_FIELD_COMPRESSION_STRING);
		ComponentInfo cmp;
		// Raw message and binary values get a five-row area. Every other type gets a single row
		// with the horizontal scroll bar turned off, and the cast relies on createTextArea
		// returning a scroll pane.
		if (returnType.equals(FormulaTypeConstants.RAW_MESSAGE_TYPE) ||
				returnType.equals(FormulaTypeConstants.BINARY_TYPE)) {
			cmp = outputDataPanel.createTextArea(varName,
			labelName, 5, 30, false, "");
		} else {
			cmp = outputDataPanel.createTextArea(varName,
			labelName, 1, 30, false, "");
			JScrollPane textComp = (JScrollPane) cmp.getComponent();
			textComp.setHorizontalScrollBarPolicy(
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		}
		cmp.setToolTip(fullLabelName);
		return cmp;
	}

	void init() {

		// Columns are an 8 px margin, a filling content column and an 8 px margin. Rows are an 8
		// px gap, Input (cell "1, 1"), a 10 px gap, Output ("1, 3"), a 10 px gap, Error ("1, 5"),
		// which takes the remaining height, and a 25 px bottom margin.
		double[][] tableLayoutInfo = {
				{8,
				TableLayout.FILL, 8},
				{8,
				TableLayout.PREFERRED, 10,
				TableLayout.PREFERRED, 10,
				TableLayout.FILL, 25}
		};

		SwingUtils.darker(inputDataPanel.getBackground(), 0.9d);
		TitledBorder border = new TitledBorder("Input");
		inputDataPanel.setBorder(border);
		outputDataPanel.setBorder(new TitledBorder("Output"));
		JPanel errorPanel = new JPanel();
		errorPanel.setBorder(new TitledBorder("Error"));
		errorPanel.setLayout(new BorderLayout());
		JScrollPane errorScrollPane = new JScrollPane(errorField);
		errorScrollPane.setBorder(null);

		errorPanel.add(errorField);
		setLayout(new TableLayout(tableLayoutInfo));
		add(inputDataPanel, "1, 1");
		add(outputDataPanel, "1, 3");
		add(errorPanel, "1, 5");
		setBanner(ImageUtils.
				getImage(BANNER_IMAGE_NAME, this),
				BANNER_TEXT,
				BANNER_MESSAGE);
		errorField.setForeground(Color.red);

		// Re-runs the formula every 900 ms even without typing. Once the panel is no longer
		// displayable the timer is stopped, though execute still runs on that last tick.
		timer = new Timer(TIMER_DELAY,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if (!isDisplayable()) {
							timer.stop();
						}
						execute();
					}
				});
		// running is set before the timer starts and before the first direct execute call, so the
		// outputs for the empty inputs appear at once.
		running = true;
		timer.start();
		execute();
	}

	private JPanel createBannerPanel() {
		BannerPanel bannerPanel = new BannerPanel(ImageUtils.
				getImage(BANNER_IMAGE_NAME, this),
				BANNER_TEXT,
				BANNER_MESSAGE);
		return bannerPanel;
	}

	/**
	 * @see com.ixnodor.transform.swing.DialogPanel#save()
	 * @return true if the save was successful.
	 */
	public boolean save() {
		return true;
	}

	/**
	 * @see com.ixnodor.transform.swing.DialogPanel#checkValid()
	 * @return true if all the required fields are entered.
	 * @throws IllegalStateException
	 *             if the initial state is corrupted.
	 */
	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	boolean computing = false;
	Map oldInputValuesMap = new HashMap();

	/**
	 * Results from the worker thread are applied only in finished, on the event-dispatching
	 * thread.
	 */
	void execute() {
		if (running) {
			// A request that arrives while the worker is still computing is dropped rather than
			// queued; the timer's next tick picks up the latest input.
			if (computing) {
				return;
			}
			// A fresh map per run means the worker and the later finished call share a map that no
			// later run can touch.
			final Map inputValuesMap = new HashMap();
			inputDataPanel.setComponentObject(inputValuesMap);
			inputDataPanel.getUpdatedComponent(true);
			UIWorker worker = new UIWorker() {
				/**
				 * Computes return value in the worker thread.
				 */
				public Object construct() {
					computing = true;
					try {
						Object result = formulaExecutor.executeFormula(
								inputValuesMap);
						return result;
					} catch (Throwable e) {
						// The throwable is returned as the worker's value so that finished can
						// tell a failure from a result by type.
						return e;
					} finally {
						// Clearing the flag in finally means a formula that throws does not block
						// all later runs.
						computing = false;
					}
				}

				/**
				 * Runs on the event-dispatching thread. Updates the
				 * out field values or returns the exception and displays it in
				 * the error field.
				 */
				public void finished() {
					Object result = getValue();
					if (result instanceof Throwable) {
						Throwable e = (Throwable) result;
						outputDataPanel.setComponentObject(new HashMap());
						outputDataPanel.populateFields();
						log.debug("Error executing formula", e);
						// Forgetting the last good inputs forces the next successful run to
						// repopulate the outputs, even if the inputs are the same as before the
						// error.
						oldInputValuesMap.clear();
						errorField.setText(e.getClass().getName()+":"+
                              e.getMessage());
					} else {
						// The same map given to the executor, now holding the return value, is
						// handed to the output panel, so each output field reads its value by name
						// from it.
						inputValuesMap.put("Return Value", result);
						outputDataPanel.setComponentObject(inputValuesMap);
						// Because the timer re-runs every 900 ms, an unchanged input such as x=5
						// yields a map equal to the previous one, and the output fields are not
						// rewritten on every tick.
						if (!inputValuesMap.equals(oldInputValuesMap)) {
							outputDataPanel.populateFields();
						}
						errorField.setText("");
						// A copy is kept for comparison on the next successful run.
						oldInputValuesMap = (Map) ((HashMap) inputValuesMap).
								clone();
					}
				}
			};

			worker.start();
		}
	}

	/**
	 * Any insert, removal or attribute change in an input field's document triggers a run.
	 */
	DocumentListener inputFieldChangeListener = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			execute();
		}

		public void removeUpdate(DocumentEvent e) {
			execute();
		}

		public void changedUpdate(DocumentEvent e) {
			execute();
		}
	};

	private static final String TYPE_FIELD_COMPRESSION_STRING = "...";

	private static final int TYPE_FIELD_WIDTH = 20;

	private static final String UI_FIELD_COMPRESSION_CHAR = ".";

	private static final int VAR_FIELD_WIDTH = 50;

	private static final String FIELD_FIELD_COMPRESSION_STRING = "...";

	/**
	 * Interval of the re-execution timer, in milliseconds.
	 */
	private static final int TIMER_DELAY = 900;

	private static final String BANNER_MESSAGE = "Enter values in the input field(s). " +
			"The formula is executed and output value(s) are set as you type. " +
			"If your formula uses set() function it may have multiple output values.";

	private static final String BANNER_TEXT = "Formula Tester";

	private static final String BANNER_IMAGE_NAME = "/images/formula.gif";

}
