/*
 * Shows an HTML or XML document as a DOM tree on the left, a tabbed Text/Preview viewer on the
 * right, a clickable node-path bar above them and an output panel below, with a status bar and a
 * side toolbar. Selection is mirrored both ways: picking a node in the tree selects it in
 * whichever tab is visible, picking one in a viewer selects it in the tree, and either way the
 * path bar is rebuilt with links that map back to nodes. Files or URLs are read through the first
 * content provider that matches, inside a UIWorker, and the result goes into the text viewer.
 * Switching tabs or editing the text re-derives the DOM shown in the tree and reapplies the
 * current field info.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.l2fprod.common.swing.LookAndFeelTweaks;
import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.JStatusBarData;
import com.ixnodor.transform.swing.StatusTextDisplayer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.UIWork;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.DocumentWithLocation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements StatusTextDisplayer by routing setStatusText to the status bar built in
 * createStatusBar.
 */
public class HTMLViewer extends DialogPanel implements StatusTextDisplayer {

	/**
	 * Index of the Text tab, which createTab always adds first.
	 */
	public static final int TEXT_TAB = 0;

	/**
	 * Index of the Preview tab, which exists only when the constructor was given true.
	 */
	public static final int PREVIEW_TAB = 1;

	JToolBar speedBar = new JToolBar();

	JSplitPane verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);

	JSplitPane horizontalSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);

	JPanel topPane = new JPanel();

	/**
	 * Set to the opened name once openFile has loaded it or started loading it, and reset to null
	 * when opening fails.
	 */
	String currentPath;

	/**
	 * Path bar, rewritten by createHTMLLink with one link per ancestor of the selected node.
	 */
	JEditorPane linkTextPane = new JEditorPane("text/html", "<html>");

	protected JStatusBar statusBar;

	/**
	 * Node the path bar was last built for, so that selecting the same node again does not rebuild
	 * it.
	 */
	private Node currentNode;

	/**
	 * Searched in order by getMatchingProvider and getDefaultFileContentProvider, so earlier
	 * providers win; providers added later come after the two built-in ones.
	 */
	List contentProviders = new ArrayList();

	JTabbedPane tab;

	final FieldManager fieldManager = new FieldManager();

	HTMLDOMPanel htmlDomPanel = new HTMLDOMPanel(this, fieldManager);

	HTMLTextViewer htmlTextViewer = new HTMLTextViewer(this, fieldManager);

	HTMLPreviewViewer htmlPreviewViewer;

	HTMLOutputPanel htmlOutputPanel = new HTMLOutputPanel(this);

	private FieldValueListener fieldValueListener;

	private FieldInfo currentFieldInfo;

	private String fileName;

	/**
	 * Identity of the text-viewer document last loaded into the preview; starting at -1 makes the
	 * first switch to Preview load, unless getDocIdentity also returns -1.
	 */
	private long lastDocIdentity = -1;

	HTMLActionProvider htmlActionProvider = new HTMLActionProvider();

	String defaultFileFilter;

	public HTMLViewer(boolean supportsHTMLPreview) {

		if (supportsHTMLPreview) {
			// Without preview support this field stays null, and every later use checks for that.
			htmlPreviewViewer = new HTMLPreviewViewerImpl(this, fieldManager);
		}
		topPane.setLayout(new BorderLayout());
		topPane.add(linkTextPane, BorderLayout.NORTH);

		// createTab reads htmlPreviewViewer, so it must run after the preview viewer is created
		// above.
		tab = createTab();

		// into a split pane
		horizontalSplit.setResizeWeight(0.0);
		horizontalSplit.setRightComponent(tab);
		horizontalSplit.setLeftComponent(htmlDomPanel);
		// Gives the tree 275 pixels; with resize weight 0.0, extra width goes to the tabs on the
		// right.
		horizontalSplit.setDividerLocation(275);
		topPane.add(horizontalSplit, BorderLayout.CENTER);

		topPane.setPreferredSize(new Dimension(100, 100));
		topPane.setMinimumSize(new Dimension(100, 100));

		// stuff has 0,0 if you don't do this
		htmlDomPanel.setPreferredSize(new Dimension(100, 100));
		htmlDomPanel.setMinimumSize(new Dimension(100, 100));

		tab.setPreferredSize(new Dimension(100, 100));
		tab.setMinimumSize(new Dimension(100, 100));

		// into the main split pane
		verticalSplit.setResizeWeight(0.6);
		// With resize weight 0.6, the top pane takes 60% of any extra height and the output panel
		// takes the rest.
		verticalSplit.setTopComponent(topPane);
		verticalSplit.setBottomComponent(htmlOutputPanel);

		htmlOutputPanel.setPreferredSize(new Dimension(100, 100));
		htmlOutputPanel.setMinimumSize(new Dimension(100, 100));
		htmlOutputPanel.setPinButtonVisible(false);

		verticalSplit.setContinuousLayout(true);

		// into us
		setLayout(new BorderLayout());
		add(verticalSplit, BorderLayout.CENTER);

		add(createStatusBar(), BorderLayout.SOUTH);
		add(speedBar, BorderLayout.WEST);

		// make the path links in linkTextPane select their nodes
		initLinks();

		// will wrap lines as necessary
		LookAndFeelTweaks.makeMultilineLabel(linkTextPane);

		// make the JEditorPane show rendered html
		LookAndFeelTweaks.htmlize(linkTextPane);

		// Added before the XML provider, so a name both providers accept is handled by the HTML
		// one.
		contentProviders.add(new HTMLContentProvider());

		contentProviders.add(new XMLContentProvider());

		initListener();
		// Needs htmlOutputPanel to exist already, because one button is made for each of its
		// component names.
		createSpeedBarButtons();

		// Shared by the text and preview viewers: a selection in either updates the path bar and
		// the tree, and added or removed nodes are mirrored in the tree's multi-selection.
		NodeSelectionListener contentNodeListener = new NodeSelectionListener() {

			public void nodeSelected(Node node) {
				contentNodeSelected(node);
			}

			public void nodeAdded(Node node) {
				createHTMLLink(node);
				htmlDomPanel.getDomPanel().addSelectedNode(node, false);
			}

			public void nodeRemoved(Node node) {
				htmlDomPanel.getDomPanel().removeSelectedNode(node);
			}

		};
		htmlTextViewer.addNodeSelectionListener(contentNodeListener);
		if (htmlPreviewViewer != null) {
			htmlPreviewViewer.addNodeSelectionListener(contentNodeListener);
		}

		// Each event goes to whichever tab is visible when it fires, not to the tab that was
		// visible when the listener was registered.
		htmlDomPanel.getDomPanel().addNodeSelectionListener(
				new NodeSelectionListener() {

					public void nodeSelected(Node node) {
						treeNodeSelected(node);
					}

					public void nodeAdded(Node node) {
						HTMLDocumentViewer htmlDocumentViewer =
								getVisibleDocumentViewer();
						htmlDocumentViewer.addSelectedNode(node, false);
					}

					public void nodeRemoved(Node node) {
						HTMLDocumentViewer htmlDocumentViewer =
								getVisibleDocumentViewer();
						htmlDocumentViewer.removeSelectedNode(node);
					}

				});
		// Editing the text refreshes the visible tab and tree without scrolling, unlike a tab
		// switch, which passes true.
		htmlTextViewer.addDOMListener(new DOMListener() {
			public void domChanged(Document document) {
				updateVisibleTab(false);
			}
		});
	}

	public FieldManager getFieldManager() {
		return fieldManager;
	}

	public HTMLActionProvider getHtmlActionProvider() {
		return htmlActionProvider;
	}

	public void setHtmlActionProvider(HTMLActionProvider htmlActionProvider) {
		this.htmlActionProvider = htmlActionProvider;
	}

	private void treeNodeSelected(Node node) {
		createHTMLLink(node);
		HTMLDocumentViewer htmlDocumentViewer = getVisibleDocumentViewer();
		htmlDocumentViewer.selectNode(node, true);
	}

	/**
	 * The cast holds because both tabs added in createTab are the text and preview viewers.
	 */
	private HTMLDocumentViewer getVisibleDocumentViewer() {
		return (HTMLDocumentViewer)tab.getSelectedComponent();
	}

	private void contentNodeSelected(Node node) {
		createHTMLLink(node);
		htmlDomPanel.getDomPanel().selectNode(node, true);
	}

	/**
	 * Applies the same node list to the tree and to the visible viewer.
	 */
	public void selectNodes(NodeList nodes) {
		htmlDomPanel.getDomPanel().selectNodes(nodes, true);
		HTMLDocumentViewer htmlDocumentViewer = getVisibleDocumentViewer();
		htmlDocumentViewer.selectNodes(nodes, true);
	}

	public void createSpeedBarButtons() {
		// Clears the toolbar first, so the method can be called again to rebuild the buttons.
		speedBar.removeAll();
		speedBar.setLayout(new BorderLayout());
		speedBar.setBackground(SpeedBar.SPEED_BAR_BG);
		speedBar.setFloatable(false);
		JToolBar topSpeedBar = SpeedBar.createSpeedBarPart();
		JToolBar bottomSpeedBar = SpeedBar.createSpeedBarPart();
		AbstractButton treebutton = SpeedBar.createSpeedBarButton(
				topSpeedBar, htmlDomPanel, "Tree", false);
		List names = htmlOutputPanel.getComponentNames();
		// Each output-panel component name gets its own button in the bottom part, with a 2-pixel
		// strut after it; the tree button sits alone in the top part.
		for (int i = 0; i < names.size(); i++) {
			String name = (String)names.get(i);
			AbstractButton button = SpeedBar.createSpeedBarButton(
					topSpeedBar, htmlOutputPanel, name, false);
			bottomSpeedBar.add(button);
			bottomSpeedBar.add(Box.createVerticalStrut(2));
		}
		topSpeedBar.add(treebutton);
		speedBar.add(topSpeedBar, BorderLayout.NORTH);
		speedBar.add(bottomSpeedBar, BorderLayout.SOUTH);
	}

	private void initListener() {
		// The field manager keeps this one wrapper, while the real target can be swapped through
		// setFieldValueListener; events are dropped while that target is null.
		fieldManager.setFieldValueListener(new FieldValueListener() {
			public void onFieldValueChanged(FieldInfo fieldInfo) {
				if (fieldValueListener != null) {
					fieldValueListener.onFieldValueChanged(fieldInfo);
				}
			}

			public void onFieldViewChanged(FieldInfo fieldInfo) {
				if (fieldValueListener != null) {
					fieldValueListener.onFieldViewChanged(fieldInfo);
				}
			}

			public void onFieldCreated(FieldInfo fieldInfo) {
				if (fieldValueListener != null) {
					fieldValueListener.onFieldCreated(fieldInfo);
				}
			}

			public void onSubFieldCreated(FieldInfo fieldInfo) {
				if (fieldValueListener != null) {
					fieldValueListener.onSubFieldCreated(fieldInfo);
				}
			}
		});
	}

	private JTabbedPane createTab() {
		JTabbedPane tab = new JTabbedPane();
		tab.addTab("Text", htmlTextViewer);
		if (htmlPreviewViewer != null) {
			tab.addTab("Preview", htmlPreviewViewer);
		}
		tab.setTabPlacement(JTabbedPane.BOTTOM);
		// Every tab switch refreshes the tree from the newly visible viewer and scrolls to the
		// current field.
		tab.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateVisibleTab(true);
			}
		});
		return tab;
	}

	/**
	 * Remembers the tree selection, loads the DOM of the visible tab into the tree, reselects the
	 * remembered node object and then reapplies the current field info.
	 */
	private void updateVisibleTab(boolean scroll) {
		int index = tab.getSelectedIndex();
		DOMPanel domPanel = htmlDomPanel.getDomPanel();
		Node oldSelectedNode = domPanel.getSelectedNode();

		if (index == TEXT_TAB) {
			// The Text tab is always reloaded before its document is handed to the tree.
			htmlTextViewer.reload();
			domPanel.setDOM(htmlTextViewer.getDocument());
		} else if (index == PREVIEW_TAB && htmlPreviewViewer != null) {
			String text = htmlTextViewer.getText();
			long identity = htmlTextViewer.getDocIdentity();
			try {
				// The preview is reparsed only when the text viewer's document identity has
				// changed since the last load; otherwise the existing preview is just activated.
				// The identity is stored before load, so a load that throws is not retried until
				// the text changes.
				if (identity != lastDocIdentity) {

					lastDocIdentity = identity;
					htmlPreviewViewer.load(text, fileName);
					domPanel.setDOM(htmlPreviewViewer.getDocument());
				} else {
					htmlPreviewViewer.activate();
					domPanel.setDOM(htmlPreviewViewer.getDocument());
				}
			} catch(SAXException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		if (oldSelectedNode != null) {
			domPanel.selectNode(oldSelectedNode, true);
		} 
		fieldManager.setCurrentFieldInfo(currentFieldInfo, scroll);
		fieldManager.onFieldViewChanged();
	}

	public HTMLOutputPanel getHTMLOutputPanel() {
		return htmlOutputPanel;
	}

	public List getContentProviders() {
		return contentProviders;
	}

	public void addContentProvider(FileContentProvider fileContentProvider) {
		contentProviders.add(fileContentProvider);
	}

	/**
	 * @return Returns the defaultFileFilter.
	 */
	public String getDefaultFileFilter() {
		return defaultFileFilter;
	}

	/**
	 * @param defaultFileFilter The defaultFileFilter to set.
	 */
	public void setDefaultFileFilter(String defaultFileFilter) {
		this.defaultFileFilter = defaultFileFilter;
	}

	/**
	 * @return FileContentProvider associated with default file filter, if
	 *         available
	 */
	public FileContentProvider getDefaultFileContentProvider() {
		// Matches the filter string exactly against each provider's extensions; for example, a
		// filter of "html" returns the first provider whose getExtensions contains "html". Returns
		// null when no filter is set or nothing matches.
		if (defaultFileFilter != null) {
			for (int i = 0; i < contentProviders.size(); i++) {
				FileContentProvider fileContentProvider = (FileContentProvider)contentProviders.get(i);
				String[] extensions = fileContentProvider.getExtensions();
				if (Arrays.asList(extensions).contains(defaultFileFilter)) {
					return fileContentProvider;
				}
			}
			return null;
		}
		return null;
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	private static final String MAINLABEL = "Label";

	static final String LINENOLABEL = "LineLabel";

	public JStatusBar createStatusBar() {
		statusBar = new JStatusBar();

		// Two status fields: the main label, which starts as "Ready", and the line label.
		JStatusBarData[] statusSet = new JStatusBarData[] {
			new JStatusBarData(MAINLABEL, 1, 14),
			new JStatusBarData(LINENOLABEL, 1, 20) };

		statusBar.initStatus(statusSet);
		statusBar.setStatusText(MAINLABEL, "Ready");
		return statusBar;
	}

	public void setStatusText(String str) {
		statusBar.setStatusText(str);
	}

	void initLinks() {

		linkTextPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				// Only clicks (ACTIVATED) are handled; hover events are ignored.
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					// go somewhere
					URL url = e.getURL();
					// get the file
					String s = url.getFile();
					// The URL's file part is trimmed with StringUtils.rightStr on "/" to recover
					// the name key that getNodePath stored in linkMap.
					s = StringUtils.rightStr(s, "/");

					// Keys are node names, so repeated names collide; for /html/body/div/div the
					// path is walked upward, so both "div" links end up selecting the outer div.
					Node node = (Node)linkMap.get(s);
					if (node != null) {
						HTMLViewer.this.select(node);
					}
				}
			}
		});
	}

	/**
	 * Selects the specified node
	 */
	private void select(Node node) {
		HTMLDocumentViewer htmlDocumentViewer = getVisibleDocumentViewer();
		htmlDocumentViewer.selectNode(node, true);
	}

	public void createHTMLLink(Node node) {
		// Identity comparison, so the bar is rebuilt only when a different node object is
		// selected.
		if (node != currentNode) {
			// write the link html
			String newText = "<html><b>" + createLink(node) + "</b>"
					+ "</html>";
			linkTextPane.setText(newText);
			currentNode = node;
		}
	}

	/**
	 * Replaced by a new map on each createLink call, so it holds only the links currently shown.
	 */
	Map linkMap = new HashMap();
	static {
		// Turns off JDK logging for the org.lobobrowser logger when the class loads.
		Logger logger = Logger.getLogger("org.lobobrowser");
		logger.setLevel(Level.OFF);
	}

	private String createLink(Node node) {
		linkMap = new HashMap();
		return getNodePath(node, linkMap, getNamespaces());
	}

	public static String getNodePath(Node node, List namespaces) {
		return getNodePath(node, null, namespaces);
	}

	public static String getNodePath(Node node, Map linkMap, List namespaces) {
		StringBuffer toRet = new StringBuffer();
		while (node != null && node.getNodeType() != Node.DOCUMENT_NODE) {
			String name = getNodeName(node, namespaces);
			if (toRet.length() > 0) {
				toRet.insert(0, "/");

			}
			if (linkMap != null) {
				String insertStr = "<a href='http://localhost/" + name + "'>"
						+ name + "</a>";
				linkMap.put(name, node);
				toRet.insert(0, insertStr);
			} else {
				toRet.insert(0, name);
			}
			node = node.getParentNode();
		}

		if (toRet.length() > 0) {
			toRet.insert(0, "/");
		}
		return toRet.toString();
	}

	/**
	 * When the node has a namespace URI that appears in the list, returns that entry's prefix, a
	 * colon and the local name; for example, a URI mapped to "h" turns a div into "h:div".
	 * Otherwise it returns the DOM node name unchanged.
	 */
	private static String getNodeName(Node node, List namespaces) {
		String name = node.getNodeName();
		String localName = node.getLocalName();
		String uri = node.getNamespaceURI();
		if (!StringUtils.isEmpty(uri) && namespaces != null) {
			String prefix = getPrefix(namespaces, uri);
			if (prefix != null) {
				name = prefix + ":" + localName;
			}
		}
		return name;

	}

	/**
	 * Returns the prefix of the first entry whose namespace equals the URI; null entries are
	 * skipped, and null is returned when none match.
	 */
	private static String getPrefix(List namespaces, String uri) {
		for (int i = 0; i < namespaces.size(); i++) {
			NamespaceInfo namespaceInfo = (NamespaceInfo)namespaces.get(i);
			if (namespaceInfo != null && namespaceInfo.getNamespace().equals(uri)) {
				return namespaceInfo.getPrefix();
			}
		}
		return null;
	}

	FileContentProvider getMatchingProvider(String fileName) {
		for (int i = 0; i < contentProviders.size(); i++) {
			FileContentProvider fileContentProvider = (FileContentProvider)contentProviders.get(i);
			if (fileContentProvider.isMatch(fileName)) {
				return fileContentProvider;
			}
		}
		return null;
	}

	/**
	 * When a provider matches, content is read inside a UIWorker and shown by its finished step.
	 * Otherwise the raw text is read on the calling thread and shown as is.
	 */
	void openFile(final String fileName) {
		try {
			this.fileName = fileName;
			setStatusText("Opening file " + fileName + " ...");
			htmlTextViewer.setText("");
			// Names that java.net.URL cannot parse, such as "/tmp/a.html" with no protocol, are
			// treated as file paths.
			final boolean isURL = isURL(fileName);

			// For URLs the provider is chosen as if the file were named a.html, whatever the URL
			// itself ends with.
			FileContentProvider provider = isURL
					? getMatchingProvider("a.html")
					: getMatchingProvider(fileName);

			if (provider != null) {

				final RootPaneContainer rootPaneContainer =
						(RootPaneContainer)SwingUtilities.getAncestorOfClass(
								RootPaneContainer.class, this);
				SwingUtils.showWaitCursor(rootPaneContainer, true);
				final FileContentProvider fProvider = provider;

				final UIWorker swingWorker = new UIWorker(new UIWork() {
					// Starts empty, so a failed read leaves the text viewer empty.
					String content = "";

					public Object construct() {
						try {
							Object options = getOptions(fProvider);
							// invokes long-running process
							if (isURL) {
								URL url = new URL(fileName);
								InputStream inputStream = url.openConnection()
										.getInputStream();
								String actualContent = IOUtil
										.readStreamAsString(inputStream);
								content = fProvider.getContentFromString(
										actualContent, options);
							} else {
								content = fProvider.getContent(fileName, options);
							}

						} catch(Throwable e) {
							DetailMessagePane.showDetailErrorMessage(
									HTMLViewer.this, e);

							currentPath = null;
						}
						return content;
					}

					public void finished() {
						setStatusText("");
						// Cleared so the path bar is rebuilt for the next selection in the new
						// document, even if the node object is equal.
						currentNode = null;
						htmlTextViewer.setText(content);
						SwingUtils.showWaitCursor(rootPaneContainer, false);
						// Reapplies the field info before updateVisibleTab rebuilds the DOM for
						// the new content.
						fieldManager.setCurrentFieldInfo(currentFieldInfo, true);
						updateVisibleTab(true);
					}
				});
				swingWorker.start();
			} else {
				if (isURL) {
					URL url = new URL(fileName);
					InputStream inputStream = url.openConnection()
							.getInputStream();
					String content = IOUtil.readStreamAsString(inputStream);
					htmlTextViewer.setText(content);
				} else {
					String content = IOUtil.readFileAsString(fileName);
					htmlTextViewer.setText(content);
				}
				// With no provider, the text is still shown and the status bar reports the
				// unrecognized extension.
				setStatusText("Unrecognized extension " + IOUtil.getExtension(fileName)
						+ ". File opened as text");
			}
			currentPath = fileName;
		} catch(Exception e) {
			DetailMessagePane.showDetailErrorMessage(HTMLViewer.this, e);
			e.printStackTrace();

			currentPath = null;
		}

	}

	/**
	 * True exactly when java.net.URL accepts the string.
	 */
	static boolean isURL(String fileName) {
		try {
			new URL(fileName);
		} catch(MalformedURLException e) {

			return false;
		}

		return true;
	}

	private Object getOptions(FileContentProvider provider) {
		return provider.getOptions();
	}

	public String getText() {

		return htmlTextViewer.getText();
	}

	/**
	 * Saves the text viewer's content encoded as UTF-8, using the overwrite check in
	 * writeDataToFile.
	 */
	public void saveFile(String pathName) {
		try {
			String text = htmlTextViewer.getText();
			byte[] outputData = text.getBytes("UTF-8");
			writeDataToFile(this, pathName, outputData);
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks for confirmation before replacing an existing file; answering No or closing the dialog
	 * cancels the write. I/O errors are reported in a dialog rather than thrown.
	 */
	public static void writeDataToFile(
			Component cmp,
			String pathName,
			byte[] dataArray) {
		boolean writeToFile = true;
		File selectedFile = new File(pathName);
		if (selectedFile.exists()) {
			int response = JOptionPane.showConfirmDialog(
					cmp,
					"The specified file already exists. Would you like to overwrite it?",
					"File Exists",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (response == JOptionPane.NO_OPTION
					|| response == JOptionPane.CLOSED_OPTION) {
				writeToFile = false;
			}
		} else {
			writeToFile = true;
		}
		if (writeToFile) {
			try {
				FileOutputStream fos = new FileOutputStream(new File(pathName));
				fos.write(dataArray);
				fos.close();
			} catch(IOException e) {
				JOptionPane.showMessageDialog(
						cmp,
						"The file could not be saved: " + e.getMessage(),
						"Save Error",
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Always returns true; the content is written only through saveFile.
	 */
	public boolean save() {

		return true;
	}

	/**
	 * Always returns true and throws nothing.
	 */
	public boolean checkValid() throws IllegalStateException {

		return true;
	}

	/**
	 * Passes the expression and namespaces to the XPath window in the output panel.
	 */
	public void setXPath(String label, String xPathExpr, List namespaces) {
		htmlOutputPanel.xPathWindow.setXPath(label, xPathExpr, namespaces);
	}

	void setHasRule(boolean hasRule) {
		htmlOutputPanel.xPathWindow.setHasRule(hasRule);
	}

	/**
	 * The XPath window's namespace list supplies the prefixes used in the path bar.
	 */
	private List getNamespaces() {
		return htmlOutputPanel.xPathWindow.getOrPrepareNamespaces();
	}

	/**
	 * Stored so that updateVisibleTab and openFile can reapply the field after the DOM changes.
	 */
	public void setCurrentFieldInfo(FieldInfo fieldInfo) {
		this.currentFieldInfo = fieldInfo;
		fieldManager.setCurrentFieldInfo(currentFieldInfo, true);
	}

	public void setFieldValueListener(FieldValueListener fieldValueListener) {
		this.fieldValueListener = fieldValueListener;
	}

	/**
	 * Builds the document from the text viewer, not from the preview.
	 */
	public DocumentWithLocation getDocumentWithLocation()
			throws
				IOException,
				SAXException {
		return htmlTextViewer.getDocumentWithLocation();
	}
}
