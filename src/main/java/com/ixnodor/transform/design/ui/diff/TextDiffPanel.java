/*
 * Shows two texts side by side, compares them in a background worker and paints line and character
 * highlights, a connector gutter and a change count from the result. Edits in either panel set a
 * modified flag and restart a timer. When the timer fires, checkFilesAndCompare checks both file
 * names and calls diff, which starts a UIWorker. Its construct builds TextFile copies and a
 * LineReport. Its finished step stores them in the shared fields textFile1, textFile2, diffReport
 * and lineReport, but only if no newer run has started since. Navigation, scroll sync, status and
 * HTML export all read those fields.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.swing.AbstractFileDropListener;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JFileChooserExt;
import com.ixnodor.transform.swing.JRootPanel;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.JStatusBarData;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.UIWork;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.text.DelayedDocumentListener;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.diff.DiffOptions;
import com.ixnodor.transform.util.diff.DiffResultSpan;
import com.ixnodor.transform.util.diff.DiffUtil;
import com.ixnodor.transform.util.diff.LineReport;
import com.ixnodor.transform.util.diff.TextFile;
import com.ixnodor.transform.util.diff.TextLine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * Implements StatusTextDisplayer itself, so setStatus can land on this panel's own status bar
 * while that bar is still attached.
 */
public class TextDiffPanel extends JRootPanel implements StatusTextDisplayer {
	/**
	 * Delay in milliseconds for the recompare Swing Timer, counted from the last restart by an
	 * edit.
	 */
	public static final int RECOMPARE_DELAY = 1000;
	/**
	 * Static, so it is shared by every panel; when set, the export dialog starts here instead of
	 * in the first file's folder.
	 */
	static File currentDirectory = null;

	private TextFile textFile1;
	private TextFile textFile2;

	/**
	 * Starts as an empty report so goToChange and mapLineAdjust have something to query before any
	 * diff has finished; finished replaces it.
	 */
	LineReport lineReport = new LineReport();
	/**
	 * Null until a run finishes, and reset to null whenever a new run starts, so hasDiffs answers
	 * false while a compare is pending.
	 */
	private List diffReport = null;

	JMenuBar menuBar = new JMenuBar();
	private static final String MAINLABEL = "Label";
	private static final String LINENOLABEL = "LineLabel";
	JStatusBar statusBar = new JStatusBar(new JStatusBarData[] {
			new JStatusBarData(MAINLABEL, 1, 14),
			new JStatusBarData(LINENOLABEL, 1, 20)
	});

	JPanel toolPanel = new JPanel();
	DiffOptions diffOptions = new DiffOptions();

	DiffElementPanel diffElementPanel1;
	DiffElementPanel diffElementPanel2;
	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private JPanel connectorOuterPanel = new JPanel();
	/**
	 * The busy label shows this image only between diff starting a run and the current run's
	 * finished; otherwise it holds EmptyIcon.DEFAULT.
	 */
	Icon busyImage = ImageUtils.getImage("/images/busy.gif", this);
	final JLabel busy = new JLabel(busyImage);

	/**
	 * Built from both text areas; refreshDiffUI hands it the newest lineReport after each run.
	 */
	MapLineGutter connectorPanel;

	ActionToolBar actionToolBar = new ActionToolBar();

	public ExtendedAction getPreviousAction() {
		return previousAction;
	}

	public ExtendedAction getNextAction() {
		return nextAction;
	}

	ExtendedAction previousAction = new ExtendedAction("Previous Change",
			"/images/upitem.gif") {
		public void actionPerformed(ActionEvent e) {
			TextDiffPanel.this.previous();
		}
	};
	ExtendedAction nextAction = new ExtendedAction("Next Change",
			"/images/downitem.gif") {
		public void actionPerformed(ActionEvent e) {
			TextDiffPanel.this.next();
		}
	};
	ExtendedAction optionsAction = new ExtendedAction("Options",
			"/images/settings.gif") {
		public void actionPerformed(ActionEvent e) {
			onOptions();
		}
	};

	ExtendedAction openFirstAction = new ExtendedAction("Open First File",
			"/images/open.gif") {
		public void actionPerformed(ActionEvent e) {
			TextDiffPanel.this.diffElementPanel1.fileNameField.onBrowse();
		}
	};

	ExtendedAction openSecondAction = new ExtendedAction("Open Second File",
			"/images/open.gif") {
		public void actionPerformed(ActionEvent e) {
			TextDiffPanel.this.diffElementPanel2.fileNameField.onBrowse();
		}
	};

	ExtendedAction exportReportAction = new ExtendedAction(
			"Export HTML Report", "/images/html.gif") {
		public void actionPerformed(ActionEvent e) {
			exportHTMLReport();
		}
	};

	/**
	 * Set by every document event and cleared only after checkFilesAndCompare actually runs a
	 * diff; docChanged compares only while it is true.
	 */
	private boolean modified;

	/**
	 * Incremented once per diff call; each worker keeps its own copy and compares it in finished
	 * to tell whether a newer run has started since.
	 */
	private int diffRun = 0;

	/**
	 * The panels must exist before the gutter is built, because the gutter needs both text areas;
	 * init runs before the scroll, drop and document listeners are attached.
	 */
	public TextDiffPanel() {
		this.diffElementPanel1 = new DiffElementPanel(diffOptions);
		this.diffElementPanel2 = new DiffElementPanel(diffOptions);
		this.connectorPanel = new MapLineGutter(diffElementPanel1.textArea,
				diffElementPanel2.textArea);
		diffElementPanel1.setScrollBarOnLeft(true);
		connectorPanel.setPreferredSize(new Dimension(50, 200));

		previousAction.setAccelerator("F7");
		nextAction.setAccelerator("F8");

		actionToolBar.addToolBarAction(previousAction);
		actionToolBar.addToolBarAction(nextAction);
		actionToolBar.addSeparator();

		actionToolBar.addToolBarAction(optionsAction);

		JMenu navMenu = new JMenu("File");
		navMenu.add(openFirstAction.createMenuItem());
		navMenu.add(openSecondAction.createMenuItem());
		navMenu.addSeparator();
		navMenu.add(optionsAction.createMenuItem());
		navMenu.addSeparator();
		navMenu.add(exportReportAction.createMenuItem());
		navMenu.addSeparator();
		navMenu.add(previousAction.createMenuItem());
		navMenu.add(nextAction.createMenuItem());
		menuBar.add(navMenu);

		this.setJMenuBar(menuBar);
		connectorOuterPanel.setLayout(new BorderLayout());
		connectorOuterPanel.add(connectorPanel);

		JPanel diffPane1 = new JPanel();
		diffPane1.setLayout(new BorderLayout());
		diffPane1.add(diffElementPanel1, BorderLayout.CENTER);
		diffPane1.add(connectorOuterPanel, BorderLayout.EAST);
		diffPane1.setPreferredSize(new Dimension(124, 100));
		diffPane1.setMinimumSize(new Dimension(100, 100));

		splitPane.setLeftComponent(diffPane1);
		diffElementPanel2.setPreferredSize(new Dimension(100, 100));
		diffElementPanel2.setMinimumSize(new Dimension(100, 100));

		splitPane.setRightComponent(diffElementPanel2);
		// Weight 0.5 splits extra width evenly between the two sides when the pane is resized.
		splitPane.setResizeWeight(0.5);
		splitPane.setDividerSize(1);
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		splitPane.setContinuousLayout(true);

		toolPanel.setLayout(new BorderLayout());
		toolPanel.add(actionToolBar, BorderLayout.CENTER);
		toolPanel.add(busy, BorderLayout.EAST);

		// Starts idle; diff swaps busyImage in and the current run's finished swaps it back out.
		busy.setIcon(EmptyIcon.DEFAULT);

		Container contentPane = getContentPane();
		contentPane.setLayout(new MigLayout("hidemode 2, ins 0, gap 2 2, fill"));
		contentPane.add(toolPanel, "wrap, growx");
		contentPane.add(splitPane, "wrap, growx, growy");
		contentPane.add(statusBar, "wrap, growx");

		init();

		// Keeps the other panel scrolled to the line matching the first visible line
		ComponentAdapter scrollSync = new ComponentAdapter() {
			// Re-entry guard: if moving the other panel's first line fires that panel's view
			// listener, the nested call sees the flag and returns instead of scrolling back.
			boolean adjusting = false;

			public void componentResized(ComponentEvent e) {
				if (adjusting == false) {
					try {

						adjusting = true;
						JEditTextArea textArea = (JEditTextArea) e.getSource();
						boolean source = diffElementPanel1
								.isTextComponent(textArea);
						int srcFirstLine = source ? diffElementPanel1
								.getFirstLine() : diffElementPanel2
								.getFirstLine();
						// Finds the first line from the top of the view that has a counterpart on
						// the other side; null means nothing below maps, and the other panel is
						// left where it is.
						int[] lines = mapLineAdjust(srcFirstLine, source);
						if (lines != null) {
							int lineInc = lines[0] - srcFirstLine;
							int destFirstLine = lines[1] - lineInc;
							if (source) {
								diffElementPanel2.setFirstLine(destFirstLine);
							} else {
								diffElementPanel1.setFirstLine(destFirstLine);
							}
						}
					} finally {
						adjusting = false;
					}
				}
			}
		};
		diffElementPanel1.addViewChangeListener(scrollSync);
		diffElementPanel2.addViewChangeListener(scrollSync);
		initDragDrop();

		ActionListener recompareAction = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkFilesAndCompare();
			}
		};

		// A Swing Timer repeats by default; stopping it in its own handler makes it fire once per
		// restart. Each docModified restarts it, so a run of edits pushes the compare back until
		// RECOMPARE_DELAY passes with no edit.
		Timer timer = new Timer(RECOMPARE_DELAY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Timer timer = (Timer) e.getSource();
				if (timer.isRunning())
					timer.stop();
				docChanged();
			}
		});

		DocumentListener docListener = new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				docModified();
			}

			public void removeUpdate(DocumentEvent e) {
				docModified();
			}

			public void changedUpdate(DocumentEvent e) {
				docModified();
			}

			private void docModified() {
				modified = true;
				timer.restart();
			}
		};
		diffElementPanel1.addDocumentListener(new DelayedDocumentListener(
				docListener, 1500));
		diffElementPanel2.addDocumentListener(new DelayedDocumentListener(
				docListener, 1500));
	}

	public void addAction(ExtendedAction action) {
		actionToolBar.addToolBarAction(action);
	}

	public static File getCurrentDirectory() {
		return currentDirectory;
	}

	public static void setCurrentDirectory(File currentDirectory) {
		TextDiffPanel.currentDirectory = currentDirectory;
	}

	/**
	 * The dialog is given the current diffOptions. A compare runs again only when showDialog
	 * returns true; on cancel the old highlights stay.
	 */
	final void onOptions() {
		TextComparisonPanel testComparisonPanel = new TextComparisonPanel();
		testComparisonPanel.prepareTextPanel();
		testComparisonPanel.setDiffOptions(diffOptions);
		if (testComparisonPanel.showDialog(this, "Comparison Options")) {
			compareNow();
		}
	}

	/**
	 * False before the first run finishes, while a run is pending (diffReport is null), or when
	 * DiffUtil counts no differences.
	 */
	public boolean hasDiffs() {
		if (diffReport != null) {
			int diffCount = DiffUtil.getDiffCount(diffReport);
			if (diffCount > 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * Returns silently until a run has finished and set both text files. The chooser starts in the
	 * first file's folder, but the shared currentDirectory overrides that when it is set. The
	 * suggested name is the first file's name with an html extension. An IOException while writing
	 * or opening is only printed.
	 */
	public void exportHTMLReport() {
		if (lineReport == null || textFile1 == null || textFile2 == null)
			return;
		int diffCount = DiffUtil.getDiffCount(this.diffReport);
		if (diffCount == 0) {
			JOptionPane.showMessageDialog(this, "No differences");
			return;
		}
		JFileChooserExt chooser = new JFileChooserExt();
		String fileName = textFile1.getFileName();
		if (fileName != null) {
			chooser.setCurrentDirectory(new File(fileName).getParentFile());
		}
		if (TextDiffPanel.getCurrentDirectory() != null) {
			chooser.setCurrentDirectory(TextDiffPanel.getCurrentDirectory());
		}
		chooser.setSelectedFile(new File(IOUtil
				.replaceExtension(fileName, "html")));

		ExtensionFileFilter htmlFilter = new ExtensionFileFilter("html",
				"HTML Files");

		chooser.setFileFilter(htmlFilter);

		if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String pathName = chooser.getSelectedFile().getAbsolutePath();
			// The extension is forced here, and the empty-extension check below appends .html as a
			// second guard before writing; the file is then opened with the desktop handler.
			pathName = IOUtil.forceExtension(pathName, "html");
			String diffHTML = DiffUtil.prepareHTMLReport(textFile1, textFile2,
					this.diffReport);
			if (diffHTML == null) {
				JOptionPane.showMessageDialog(this, "No differences");
				return;
			}

			try {
				if (StringUtils.isEmpty(IOUtil.getExtension(pathName)))
					pathName = pathName + ".html";
				IOUtil.write(pathName, diffHTML);
				DesktopUtil.openDocument(pathName);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setText1(String text, String title) {
		diffElementPanel1.setTextArea(text);
	}

	public void setText2(String text, String title) {
		diffElementPanel2.setTextArea(text);
	}

	public void showFileTextField(boolean visible) {
		diffElementPanel1.showFileTextField(visible);
		diffElementPanel2.showFileTextField(visible);
	}

	public void showStatusBar(boolean visible) {
		if (!visible) {
			Container contentPane = getContentPane();
			contentPane.remove(statusBar);
		}
	}

	public DiffOptions getDiffOptions() {
		return diffOptions;
	}

	/**
	 * Replaces the options object that both panels use and that the next diff reads; no compare is
	 * started here.
	 */
	public void setDiffOptions(DiffOptions diffOptions) {
		this.diffOptions = diffOptions;
		diffElementPanel1.setDiffOptions(diffOptions);
		diffElementPanel2.setDiffOptions(diffOptions);
	}

	public void showMenuBar(boolean visible) {
		menuBar.setVisible(visible);
	}

	public void showToolbar(boolean visible) {
		actionToolBar.setVisible(visible);
		toolPanel.setVisible(visible);
	}

	public void showLineNumber(boolean visible) {
		diffElementPanel1.showLineNumber(visible);
		diffElementPanel2.showLineNumber(visible);
	}

	/**
	 * The active panel decides which side's line numbers are searched; source is true for the left
	 * panel. lineReport returns -1 when there is no further change in that direction. Otherwise
	 * the caret moves to the start of the found line and focus returns to the panel.
	 */
	private void goToChange(boolean next) {
		DiffElementPanel textArea = getActiveTextArea();
		int line = textArea.getCaretLine();
		boolean source = diffElementPanel2 != textArea;
		int nextLine = next ? lineReport.getNextChange(line, source)
				: lineReport.getPreviousChange(line, source);
		if (nextLine != (-1)) {
			int lineStartOffset = textArea.getLineStartOffset(nextLine);
			textArea.setCaretPosition(lineStartOffset);
			textArea.requestFocus();
		} else {
			JOptionPane.showMessageDialog(this, "No more changes");
		}
	}

	/**
	 * Uses the focus owner of the enclosing Frame. It falls back to the left panel when there is
	 * no Frame or when the focus lies outside both panels.
	 */
	private DiffElementPanel getActiveTextArea() {
		Frame frame = (Frame) SwingUtils
				.getAncestorOfClassInclusive(Frame.class, this);
		if (frame != null) {
			Component cmp = frame.getFocusOwner();
			if (SwingUtilities.isDescendingFrom(cmp, diffElementPanel1)) {
				return diffElementPanel1;
			}
			if (SwingUtilities.isDescendingFrom(cmp, diffElementPanel2)) {
				return diffElementPanel2;
			}
		}
		return diffElementPanel1;
	}

	final int[] mapLineAdjust(int line, boolean source) {
		int lineCount = source ? diffElementPanel1.getLineCount()
				: diffElementPanel2.getLineCount();
		int srcLine = line;
		while (srcLine < lineCount) {
			int destLine = lineReport.mapLine(srcLine, source);
			if (destLine >= 0) {
				return new int[] { srcLine, destLine };
			}
			srcLine++;
		}
		return null;
	}

	private void init() {
		diffElementPanel1.init();
		diffElementPanel2.init();
	}

	private void docChanged() {
		if (this.modified)
			checkFilesAndCompare();
	}

	public void compareNow() {
		checkFilesAndCompare();
	}

	/**
	 * Offsets the gutter down by the left text area's y, so its top lines up with the text rather
	 * than the file-name field. If either name fails checkFile, no diff runs and modified stays
	 * true, so the next timer tick tries again.
	 */
	private void checkFilesAndCompare() {
		int textFieldAlign = diffElementPanel1.textArea.getY();
		connectorOuterPanel.setBorder(new EmptyBorder(textFieldAlign, 0, 0, 0));
		String fileName1 = diffElementPanel1.getFileName();
		String fileName2 = diffElementPanel2.getFileName();
		if (checkFile(fileName1) && checkFile(fileName2)) {
			diff();
			this.modified = false;
		}
	}

	/**
	 * Runs on the calling thread: it shows the busy indicator and clears diffReport before the
	 * worker starts, so callers see no stale report in the meantime.
	 */
	private void diff() {
		busy.setText("Busy");
		busy.setIcon(busyImage);
		diffReport = null;
		// construct computes the text files and reports. Only finished stores them and touches
		// the highlights and the status; results of a superseded run are dropped.
		UIWorker worker = new UIWorker(new UIWork() {
			// Captured when the work object is built, which is before worker.start.
			final int run = ++diffRun;
			TextFile file1;
			TextFile file2;
			List report;
			LineReport lines;

			// Takes a snapshot of both texts and file names into new TextFile objects; nothing
			// shared is written here, only this work object's own fields.
			public Object construct() {
				file1 = new TextFile(diffElementPanel1.getTextArea(), true);
				file1.setFileName(diffElementPanel1.getFileName());
				file2 = new TextFile(diffElementPanel2.getTextArea(), true);
				file2.setFileName(diffElementPanel2.getFileName());

				report = DiffUtil.diffFiles(file1, file2,
						diffOptions);

				lines = new LineReport(report);
				return lines;
			}

			// Drops a superseded run. Example: run 2 is still computing when an edit starts run 3.
			// Run 2 finishes, sees 2 != 3 and returns, leaving the busy indicator on until run 3
			// finishes. Only an accepted run publishes its four results together and refreshes the
			// UI.
			public void finished() {
				if (run != diffRun)
					return;
				textFile1 = file1;
				textFile2 = file2;
				diffReport = report;
				lineReport = lines;
				refreshDiffUI(textFile1, textFile2);
				updateChangeStatus();
				busy.setText("");
				busy.setIcon(EmptyIcon.DEFAULT);
			}
		});
		worker.start();
	}

	/**
	 * Index 0 holds removals, 1 insertions and 2 changes in the array DiffUtil returns. No status
	 * is set while diffReport is null.
	 */
	private void updateChangeStatus() {
		if (diffReport != null) {
			int[] diffChangesCount = DiffUtil.getDiffChangesCount(diffReport);
			setStatus(MessageFormat.format(
					"{0} removals. {1} insertions. {2} changes",
					Wrapper.box(diffChangesCount[0]),
					Wrapper.box(diffChangesCount[1]),
					Wrapper.box(diffChangesCount[2])));
		}
	}

	/**
	 * While the status bar is attached, the search includes this panel, which is itself a
	 * StatusTextDisplayer. Once showStatusBar has removed the bar,
	 * SwingUtilities.getAncestorOfClass searches only the parents, so the text goes to an
	 * enclosing displayer, or nowhere if there is none.
	 */
	private void setStatus(String text) {
		StatusTextDisplayer statusTextDisplayer;
		if (statusBar.getParent() != null) {
			statusTextDisplayer = (StatusTextDisplayer) SwingUtils
					.getAncestorOfClassInclusive(StatusTextDisplayer.class, this);
		} else {
			statusTextDisplayer = (StatusTextDisplayer) SwingUtilities
					.getAncestorOfClass(StatusTextDisplayer.class, this);
		}
		if (statusTextDisplayer != null) {
			statusTextDisplayer.setStatusText(text);
		}
	}

	private void refreshDiffUI(TextFile textFile1, TextFile textFile2) {
		diffElementPanel1.clearHighlight();
		diffElementPanel2.clearHighlight();
		connectorPanel.setLineReport(lineReport);
		diffElementPanel1.clear();
		diffElementPanel2.clear();
		List report = lineReport.getDiffReport();
		for (int i = 0; i < report.size(); i++) {
			DiffResultSpan span = (DiffResultSpan) report.get(i);
			int sourceIndex = span.getSourceIndex();
			int destIndex = span.getDestIndex();
			int length = span.getLength();
			switch (span.getStatus()) {
				// Any other status gets no highlight. Hints cover lines [index, index + length).
				case DiffResultSpan.AddDestination :
					diffElementPanel2.addLineHighlight(destIndex, length,
							DiffElementPanel.ADDED);
					diffElementPanel2.setLineHint(destIndex,
							destIndex + length, DiffElementPanel.ADDED);
					break;
				case DiffResultSpan.DeleteSource :
					diffElementPanel1.addLineHighlight(sourceIndex, length,
							DiffElementPanel.DELETED);
					diffElementPanel1.setLineHint(sourceIndex, sourceIndex
							+ length, DiffElementPanel.DELETED);
					break;
				case DiffResultSpan.Replace :
					// For a Replace span the user object holds one character-level report per
					// paired line, indexed from 0 to length - 1.
					List lineDiffReport = (List) span.getUserObject();
					addModifiedHighlight(textFile1, sourceIndex, textFile2,
							destIndex, length, lineDiffReport);

					diffElementPanel1.setLineHint(sourceIndex, sourceIndex
							+ length, DiffElementPanel.MODIFIED);
					diffElementPanel2.setLineHint(destIndex, destIndex + length,
							DiffElementPanel.MODIFIED);
					break;
			}
		}
	}

	/**
	 * Line i of the span pairs source line sourceIndex + i with dest line destIndex + i. Character
	 * spans are relative to each line, so they are shifted by that line's start offset. Example:
	 * the line starts at offset 120 and a span has char index 5 and length 3, so characters 125 to
	 * 127 are highlighted.
	 */
	private void addModifiedHighlight(TextFile textFile1, int sourceIndex,
			TextFile textFile2, int destIndex, int length,
			List lineDiffReport) {
		for (int i = 0; i < length; i++) {
			TextLine line = (TextLine) textFile1.get(sourceIndex + i);
			TextLine line1 = (TextLine) textFile2.get(destIndex + i);
			int lineStart1 = diffElementPanel1.getLineStartOffset(sourceIndex
					+ i);
			int lineStart2 = diffElementPanel2.getLineStartOffset(destIndex + i);
			List report = (List) lineDiffReport.get(i);
			for (int j = 0; j < report.size(); j++) {
				DiffResultSpan span = (DiffResultSpan) report.get(j);
				int sourceCharIndex = span.getSourceIndex();
				int destCharIndex = span.getDestIndex();
				int charLength = span.getLength();
				switch (span.getStatus()) {
					case DiffResultSpan.AddDestination :
						diffElementPanel2.addHighlight(
								lineStart2 + destCharIndex, charLength,
								DiffElementPanel.ADDED);
						break;
					case DiffResultSpan.DeleteSource :
						diffElementPanel1.addHighlight(lineStart1
								+ sourceCharIndex, charLength,
								DiffElementPanel.DELETED);
						break;
					case DiffResultSpan.Replace :
						diffElementPanel1.addHighlight(lineStart1
								+ sourceCharIndex, charLength,
								DiffElementPanel.MODIFIED);
						diffElementPanel2.addHighlight(
								lineStart2 + destCharIndex, charLength,
								DiffElementPanel.MODIFIED);
						break;
				}
			}
		}

	}

	/**
	 * The name is set before the load, so the panel's file name matches the text being opened.
	 */
	private void openFile(DiffElementPanel diffElementPanel, String fileName) {
		diffElementPanel.setFileName(fileName);
		diffElementPanel.openFileImpl(fileName);
	}

	/**
	 * Routes by which panel contains the text area. An area outside both panels opens nothing.
	 */
	private void openFile(JEditTextArea editTextArea, String fileName) {
		if (SwingUtilities.isDescendingFrom(editTextArea, diffElementPanel2)) {
			openFile(diffElementPanel2, fileName);
		}
		if (SwingUtilities.isDescendingFrom(editTextArea, diffElementPanel1)) {
			openFile(diffElementPanel1, fileName);
		}
	}

	/**
	 * Passes empty names, names starting with "untitled" in any case, and existing paths. Only a
	 * non-empty, non-untitled path that does not exist fails. Example: "Untitled-2" passes even
	 * though no such file exists.
	 */
	private boolean checkFile(String fileName) {
		if (!StringUtils.isEmpty(fileName)
				&& !fileName.toLowerCase().startsWith("untitled")
				&& !new File(fileName).exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Standalone launcher. If setting the system look and feel fails, the error is printed and the
	 * default look stays.
	 */
	public static void main(String[] args) {
		String lafClassName = UIManager.getSystemLookAndFeelClassName();
		try {
			UIManager.setLookAndFeel(lafClassName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Color selectionColor = new Color(182, 202, 234);
		UIManager.put("TextArea.selectionBackground", selectionColor);

		JFrame frame = new JFrame("Diff");
		frame.getContentPane().add(new TextDiffPanel());
		frame.setSize(700, 600);
		frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}

	private DropTarget dropTarget = null;
	@SuppressWarnings("unused")
	private DropTarget dropTarget2 = null;
	@SuppressWarnings("unused")
	private DropTarget dropTarget3 = null;

	/**
	 * One target covers the whole panel; DropListener works out which text area lies under the
	 * drop point.
	 */
	private void initDragDrop() {

		// attach drop target to the panel itself so files can be dropped on
		// either text area

		DropListener dropTargetListener = new DropListener(this);

		dropTarget = new DropTarget(this, dropTargetListener);
	}

	public void setFileName1(String file) {
		diffElementPanel1.setFileName(file);
	}

	public void setFileName2(String file) {
		diffElementPanel2.setFileName(file);
	}

	/**
	 * first selects the left panel and false the right; only the name is set, and no file is
	 * loaded.
	 */
	public void setFileName(String file, boolean first) {
		if (first) {
			diffElementPanel1.setFileName(file);
		} else {
			diffElementPanel2.setFileName(file);
		}
	}

	/**
	 * Opens a file dropped onto one of the text areas in that area's panel.
	 */
	static class DropListener extends AbstractFileDropListener {
		/**
		 * Kept so the drop handler can route the dropped file through this panel's private
		 * openFile.
		 */
		final TextDiffPanel textDiffPanel;

		DropListener(TextDiffPanel textDiffPanel) {
			this.textDiffPanel = textDiffPanel;
		}

		/**
		 * Finds the deepest component under the drop point and walks up to the nearest
		 * TextEditComponent. Only a JEditTextArea opens the file; drops anywhere else are ignored.
		 */
		public void onFileDropped(String fileName, DropTargetDropEvent dtde) {
			DropTargetContext context = dtde.getDropTargetContext();
			Component component = context.getComponent();
			Point location = dtde.getLocation();
			Component deepestComponent = SwingUtilities.getDeepestComponentAt(
					component, (int) location.getX(), (int) location.getY());
			TextEditComponent textEditComponent = null;
			if (deepestComponent instanceof TextEditComponent) {
				textEditComponent = (TextEditComponent) deepestComponent;
			} else if (deepestComponent != null) {
				textEditComponent = (TextEditComponent) SwingUtilities
						.getAncestorOfClass(TextEditComponent.class,
								deepestComponent);
			}
			if (textEditComponent instanceof JEditTextArea) {
				this.textDiffPanel.openFile((JEditTextArea) textEditComponent, fileName);
			}
		}

	}

	public void previous() {
		goToChange(false);
	}

	public void next() {
		goToChange(true);
	}

	/**
	 * Writes into this panel's own status bar; setStatus reaches this when its inclusive search
	 * finds the panel itself.
	 */
	public void setStatusText(String text) {
		this.statusBar.setStatusText(text);
	}

}
