/*
 * Swing panel that lets the user pick a .class file or jar and browse its classes as a tree of
 * packages, then classes, then each class's static methods. A path arrives from the Browse dialog,
 * from Enter in the text field, or from setMethod. Each path runs through initialize, which
 * empties the shared root node, parses every class entry with ClassFileReader, and rebuilds the
 * tree grouped and sorted by package and simple class name. setMethod reloads a source and selects
 * the method matching a signature string. getSelectedMethod turns the single selected method node
 * back into a "qualifiedName::name(params) returnType" string, and checkValid accepts the dialog
 * only in that case.
 */
package com.ixnodor.transform.design.ui.function;

import com.mmsindia.java.ast.APTConstructor;
import com.mmsindia.java.ast.APTFormalParameterNode;
import com.mmsindia.java.ast.APTInterface;
import com.mmsindia.java.ast.APTMethod;
import com.mmsindia.java.ast.ASTTypeSignature;
import com.mmsindia.java.classreader.ClassFileReader;
import com.ixnodor.transform.design.function.FunctionMethodInfo;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.tree.BaseTree;
import com.ixnodor.transform.swing.tree.BasicTreeCellRenderer;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * ClassSelection panel.
 *
 */
public class ClassSelectionPanel extends DialogPanel {
	/**
	 * Hidden root; package nodes hang directly under it, and initialize clears it before each
	 * load.
	 */
	private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Classes");

	/**
	 * Shared by the tree, populateTree and initialize; nodeStructureChanged must be fired on it
	 * after root's children change, or the tree shows stale nodes.
	 */
	private DefaultTreeModel model = new DefaultTreeModel(root);

	BaseTree classesTree = new BaseTree(model);

	/**
	 * Holds the current source path, read by getSelectedSource and used by getFilePath as the
	 * dialog's start directory.
	 */
	JTextField pathTextField = new JTextField(18);

	public ClassSelectionPanel(boolean multiSelection) {
		classesTree.setFont(new Font("Verdana", Font.PLAIN, 10));
		classesTree.setRootVisible(false);
		classesTree.setShowsRootHandles(true);
		String migString = "hidemode 3, fill, ins 0";
		String colString = "[fill]";
		MigLayout migLayout = new MigLayout(migString, colString);

		JPanel formatTreePanel = new JPanel();
		formatTreePanel.setLayout(migLayout);
		// The "wrap" constraints end MigLayout rows, giving label, then field plus button, then
		// label, then the growing tree.
		formatTreePanel.add(new JLabel("Select"), "wrap 0");

		JButton browseButton = new JButton("Browse");
		ActionListener findAct = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBrowse();
			}
		};
		browseButton.addActionListener(findAct);
		// Pressing Enter loads whatever path was typed, without opening the file dialog.
		pathTextField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				initialize(pathTextField.getText());
			}
		});
		formatTreePanel.add(pathTextField);
		formatTreePanel.add(browseButton, "wrap 10");
		formatTreePanel.add(new JLabel("Classes"), "span, wrap 2");
		formatTreePanel.add(new JScrollPane(classesTree), "span, growx, growy");
		setLayout(new BorderLayout(5, 5));
		add(formatTreePanel);

		this.setPreferredSize(new Dimension(500, 550));
		formatTreePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		classesTree.setCellRenderer(new ClassTreeNodeRenderer());
	}

	/**
	 * A cancelled dialog returns null, so the field and the tree stay unchanged.
	 */
	private void onBrowse() {
		String path = getFilePath();
		if (path != null) {
			pathTextField.setText(path);
			initialize(path);
		}
	}

	/**
	 * Reloads the source, then selects the first static method of the named class whose name and
	 * parameter count match and whose parameter types, printed uncompacted, equal the parsed
	 * parameter strings one by one. The return type is not compared. If nothing matches, the
	 * selection stays on the root set by populateTree.
	 */
	public void setMethod(String jarName, String methodSignature) {
		pathTextField.setText(jarName);
		initialize(jarName);
		MethodNode match = null;
		FunctionMethodInfo functionMethodInfo = new FunctionMethodInfo(methodSignature);
		ClassNode classNode = findClassNode(functionMethodInfo.getClassName());
		if (classNode != null) {
			int childCount = classNode.getChildCount();
			for (int i = 0; i < childCount; i++) {
				MethodNode methNode = (MethodNode) classNode.getChildAt(i);
				APTConstructor meth = (APTConstructor) methNode.getUserObject();
				if (meth.getName().equals(functionMethodInfo.getMethodName())) {
					List argumentList = meth.getArgumentList();
					List parameters = functionMethodInfo.getParameters();
					if (argumentList.size() == parameters.size()) {
						boolean same = true;
						for (int j = 0; j < argumentList.size(); j++) {
							APTFormalParameterNode parameterNode = (APTFormalParameterNode) argumentList.get(j);
							String paramClass = (String) parameters.get(j);
							// Uses the full form (compact false), so a parameter of type
							// java.lang.String only matches the text "java.lang.String", not
							// "String".
							if (!toString(parameterNode.getType(), false).equals(paramClass)) {
								same = false;
								break;
							}
						}
						if (same) {
							match = methNode;
							break;
						}
					}
				}
			}
		}
		if (match != null) {
			TreePath path = new TreePath(match.getPath());
			classesTree.setSelectionPath(path);
			classesTree.makeVisible(path);
			// scroll pane to the given node
			Rectangle rect = classesTree.getPathBounds(path);
			if (rect != null) {
				classesTree.scrollRectToVisible(rect);
				// grow(0, 30) extends the rectangle 30 pixels above and below, so the second
				// scroll also brings the next row into view.
				rect.grow(0, 30); // scroll a bit more to show the one below.
				classesTree.scrollRectToVisible(rect);

			}
		}
	}

	/**
	 * Looks only in the package node whose label equals the prefix computed from the class name,
	 * then compares fully qualified names. Returns null when no package or class matches.
	 */
	private ClassNode findClassNode(String className) {
		String pack = StringUtils.lastLeftStr(className, ".");
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode packNode = (DefaultMutableTreeNode) root.getChildAt(i);
			if (pack.equals(packNode.getUserObject())) {
				for (int j = 0; j < packNode.getChildCount(); j++) {
					ClassNode clsNode = (ClassNode) packNode.getChildAt(j);
					APTInterface cls = (APTInterface) clsNode.getUserObject();
					if (cls.getQualifiedName().equals(className)) {
						return clsNode;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Clearing and rebuilding with an empty list first makes the tree visibly empty. If loading
	 * then throws, the tree stays empty and only the error dialog is shown.
	 */
	void initialize(String path) {
		try {
			root.removeAllChildren();
			List classList = new ArrayList();
			populateTree(classList);
			model.nodeStructureChanged(root);
			classesTree.setSelectionPath(new TreePath(root.getPath()));

			List classes = loadClasses(path);
			populateTree(classes);
		} catch (IOException e) {
			DetailMessagePane.showDetailErrorMessage(this, e);
		}
	}

	/**
	 * An empty path yields an empty list. A path ending in ".class" is parsed as one class file,
	 * and any other path is opened as a zip or jar archive. Archive directories and non-class
	 * entries are skipped. One unreadable entry throws out of the whole load, but the finally
	 * still closes the archive.
	 */
	private List loadClasses(String path) throws IOException {
		List classes = new ArrayList();
		if (!StringUtils.isEmpty(path)) {
			if (path.endsWith(".class")) {
				InputStream inputStream = new BufferedInputStream(new FileInputStream(path));
				classes.add(loadClassFromStream(inputStream));
			} else {
				ZipFile zipFile = new ZipFile(path);
				try {
					Enumeration en = zipFile.entries();
					while (en.hasMoreElements()) {
						ZipEntry entry = (ZipEntry) en.nextElement();
						if (!entry.isDirectory()) {
							String name = entry.getName();
							if (name.endsWith(".class")) {
								InputStream inputStream = zipFile.getInputStream(entry);
								classes.add(loadClassFromStream(inputStream));
							}
						}
					}
				} finally {
					zipFile.close();
				}
			}
		}
		return classes;
	}

	/**
	 * Closes the stream whether parsing succeeds or throws, so each archive entry stream and the
	 * single-file stream are released.
	 */
	private APTInterface loadClassFromStream(InputStream inputStream) throws IOException {
		try {
			APTInterface aptInterface = loadClass(inputStream);
			return aptInterface;
		} finally {
			inputStream.close();
		}
	}

	/**
	 * Packages come out in TreeMap key order and classes in simple-name order. A class node is
	 * added even when it has no static methods, leaving it a leaf. Methods keep the order of
	 * getMethodList.
	 */
	private void populateTree(List classList) {
		Map packageGroup = groupByPackages(classList);
		Iterator iterator = packageGroup.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String packageName = (String) entry.getKey();
			List classes = (List) entry.getValue();
			DefaultMutableTreeNode packItem = new DefaultMutableTreeNode(packageName);
			root.add(packItem);

			for (int i = 0; i < classes.size(); i++) {
				APTInterface aptInterface = (APTInterface) classes.get(i);
				DefaultMutableTreeNode clsItem = new ClassNode(aptInterface);
				packItem.add(clsItem);

				// only static methods are listed
				List methodList = aptInterface.getMethodList();
				for (int j = 0; j < methodList.size(); j++) {
					APTConstructor aptMethod = (APTConstructor) methodList.get(j);
					if (aptMethod.getModifier().isStatic()) {
						DefaultMutableTreeNode methItem = new MethodNode(aptMethod);
						clsItem.add(methItem);
					}
				}
			}
		}
		model.nodeStructureChanged(root);
		classesTree.setSelectionPath(new TreePath(root.getPath()));

	}

	/**
	 * Collects classes per package name in a TreeMap, then sorts each list in place by simple
	 * name. For example, classes b.Z, a.Y and b.A become a: [Y] and b: [A, Z].
	 */
	private Map groupByPackages(List classList) {
		Map packGroup = new TreeMap();
		for (int i = 0; i < classList.size(); i++) {
			APTInterface aptInterface = (APTInterface) classList.get(i);
			String packName = aptInterface.getPackageName();
			List pack = (List) packGroup.get(packName);
			if (pack == null) {
				pack = new ArrayList();
				packGroup.put(packName, pack);
			}
			pack.add(aptInterface);
		}
		Iterator iterator = packGroup.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			List list = (List) entry.getValue();
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					APTInterface i1 = (APTInterface) o1;
					APTInterface i2 = (APTInterface) o2;
					return i1.getSimpleName().compareTo(i2.getSimpleName());
				}
			});
		}
		return packGroup;
	}

	public String getSelectedSource() {
		return pathTextField.getText();
	}

	/**
	 * Tree node for one parsed class. Its label is the simple name, and its user object is the
	 * APTInterface that findClassNode reads back.
	 */
	class ClassNode extends DefaultMutableTreeNode {

		ClassNode(APTInterface userObject) {
			super(userObject);
		}

		public String toString() {
			APTInterface aptInterface = (APTInterface) getUserObject();
			return aptInterface.getSimpleName();
		}
	}

	/**
	 * Tree node for one static method. Its label is the compact signature, and its user object is
	 * read by getSelectedMethods and setMethod.
	 */
	class MethodNode extends DefaultMutableTreeNode {
		MethodNode(Object userObject) {
			super(userObject);
		}

		public String toString() {
			APTConstructor constructor = (APTConstructor) getUserObject();
			return toMethodString(constructor, true);
		}
	}

	/**
	 * read must run before makeClass, which builds the class model from the parsed data.
	 */
	APTInterface loadClass(InputStream classStream) throws IOException {
		ClassFileReader clsReader = new ClassFileReader(classStream);
		clsReader.read();
		APTInterface intr = clsReader.makeClass(null);
		return intr;
	}

	/**
	 * Offers class and jar filters with jar as the default, and starts in the parent folder of the
	 * current field text. Returns the chosen file's absolute path, or null if the user cancels.
	 */
	String getFilePath() {
		List filters = new ArrayList();
		ExtensionFileFilter clsfilter = new ExtensionFileFilter("class", "Class Files");
		ExtensionFileFilter jarfilter = new ExtensionFileFilter("jar", "Jar Files");

		filters.add(clsfilter);
		filters.add(jarfilter);

		FileSelector chooser = FileSelector.getFileSelector(FileSelector.OPEN_DIALOG, "Select Jar/class file", filters, jarfilter);

		String text = pathTextField.getText();
		if (StringUtils.isNotEmpty(text)) {
			File parentFile = new File(text).getParentFile();
			chooser.setCurrentDirectory(parentFile);
		}
		chooser.setHelpId("Select Class");
		chooser.setMultiSelectionEnabled(false);
		if (chooser.showOpenDialog(this) == FileSelector.APPROVE_OPTION) {
			return chooser.getSelectedFile().getAbsolutePath();
		}
		return null;
	}

	/**
	 * Returns null unless exactly one method node is selected. Types are left unshortened. For a
	 * static max taking two ints in class pkg.Util, the result reads "pkg.Util::max(int, int) int"
	 * when the type signatures print as "int".
	 */
	public String getSelectedMethod() {
		List methods = getSelectedMethods();
		if (methods.size() == 1) {
			APTConstructor aptConstructor = (APTConstructor) methods.get(0);
			APTInterface enclosingClass = aptConstructor.getEnclosingClass();
			return enclosingClass.getQualifiedName() + "::" + toMethodString(aptConstructor, false);
		}
		return null;
	}

	/**
	 * Package and class nodes in the selection are skipped, and no selection gives an empty list,
	 * never null.
	 */
	public List getSelectedMethods() {
		TreePath[] selPathArr = classesTree.getSelectionPaths();

		List methods = new ArrayList();
		if (selPathArr != null) {
			for (int i = 0; i < selPathArr.length; i++) {
				TreePath treePath = selPathArr[i];
				TreeNode treeNode = (TreeNode) treePath.getLastPathComponent();
				if ((treeNode != null) && (treeNode instanceof MethodNode)) {
					MethodNode methodNode = (MethodNode) treeNode;
					APTConstructor info = (APTConstructor) methodNode.getUserObject();
					methods.add(info);
				}
			}
			return methods;
		}
		return methods;
	}

	/**
	 * Builds "name(type, type)" followed by a space and the return type when there is one. With
	 * compact set, java.lang types are shortened, so concat(java.lang.String) java.lang.String is
	 * shown as concat(String) String.
	 */
	public static String toMethodString(APTConstructor constructor, boolean compact) {
		List params = constructor.getArgumentList();
		String name = constructor.getName();
		APTMethod method = (APTMethod) constructor;
		ASTTypeSignature returnType = method.getReturnType();
		String s = "";
		s += name;
		s += "(";
		StringBuffer buf = new StringBuffer(s);
		if ((params != null) && (params.size() > 0)) {
			for (int i = 0; i < params.size(); i++) {
				APTFormalParameterNode parameterNode = (APTFormalParameterNode) params.get(i);
				if (i > 0)
					buf.append(", ");
				buf.append(toString(parameterNode.getType(), compact));
			}
		}
		s = buf.toString();
		s += ")";
		s = s.trim();
		if (returnType != null)
			s += (" " + toString(returnType, compact));
		return s;
	}

	/**
	 * Only type strings starting with "java.lang." go through StringUtils.rightStr; others, such
	 * as java.util.List, are returned as printed.
	 */
	private static String toString(ASTTypeSignature returnType, boolean compact) {
		String s = returnType.toString();
		if (compact && s.startsWith("java.lang.")) {
			s = StringUtils.rightStr(s, "java.lang.");
		}
		return s;
	}

	/**
	 * Picks the icon by node class: class and method nodes get their own icons, and the root and
	 * package nodes fall through to the folder icon.
	 */
	private class ClassTreeNodeRenderer extends BasicTreeCellRenderer {
		Icon classIcon = ImageUtils.getImage("/images/class.gif", this);

		Icon methodIcon = ImageUtils.getImage("/images/method.gif", this);

		Icon folderIcon = ImageUtils.getImage("/images/folder.gif", this);

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			// Repaints each cell with the tree's own background.
			setBackground(tree.getBackground());
			Icon icon = null;
			if (value instanceof ClassNode) {
				icon = classIcon;
			} else if (value instanceof MethodNode) {
				icon = methodIcon;
			} else {
				icon = folderIcon;
			}
			if (icon != null) {
				setIcon(icon);
			}
			return this;
		}

	}

	/**
	 * Has nothing to store; the caller reads the selection through the getters.
	 */
	public boolean save() {
		return true;
	}

	/**
	 * Valid only when exactly one method node is selected, matching the case where
	 * getSelectedMethod returns a string.
	 */
	public boolean checkValid() throws IllegalStateException {

		if (getSelectedMethod() != null) {
			return true;
		}

		return false;
	}

	/**
	 * Opens the panel in a dialog, then reads the selection once the dialog is closed.
	 */
	public static void cmtmain(String args[]) {
		ClassSelectionPanel panel = new ClassSelectionPanel(true);
		panel.showDialog(null, "Select");
		panel.getSelectedMethods();
	}
}
