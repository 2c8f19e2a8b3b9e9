/*
 * Shows a DataFormat as a Swing tree that stays in step with a table view of the same format.
 * DataFormatTreeModel exposes the format as the root, and sections as inner nodes whose children
 * are the fields of their section format. Expansion flows both ways: expanding or collapsing a
 * section in the tree records its collapsed state in the IDataFormatTableView and repopulates its
 * rows, while syncExpand pushes the view's collapsed states back into the tree. Table row indices
 * are turned into fields through the view and then into tree paths built from each field's parent
 * chain. The modelValid and currentFormat fields decide whether a new view can reuse the existing
 * model or needs a rebuild.
 */
package com.ixnodor.transform.design.ui.tree;

import com.swingextensions.HierarchicalTreeCellRenderer;
import com.swingextensions.plaf.HierarchicalTreeUI;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldFilter;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.plaf.ShadowBorder;
import com.ixnodor.transform.swing.tree.AbstractTreeModel;
import com.ixnodor.transform.swing.tree.BaseTree;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This class represents a DataFormat in the form of a Jtree.
 */
public class DataFormatTree extends BaseTree {

	/**
	 * Supplies the name column renderer, the shared context menu items and cell editability for
	 * the tree's fields.
	 */
	private DataFormatTable table;
	private DataFormatUIPanel.DataTypeColumn dataTypeColumn;
	/**
	 * Holds the flat row list behind row indices and the collapsed state of each section; every
	 * row-based method goes through it.
	 */
	private IDataFormatTableView dataFormatTableView;
	/**
	 * Source of the icon, font and tooltip for field nodes, so the tree looks like the table's
	 * name column; it is refreshed in setDataFormat.
	 */
	IndentCellRenderer cellRenderer;
	DataFormatTreeModel treeModel;
	private JScrollPane scroller;
	SimpleTreeNodeRenderer treeNodeRenderer = new SimpleTreeNodeRenderer();
	/**
	 * Together with currentFormat, lets setDataFormat keep the current model only when it was
	 * built for the same DataFormat instance and has not been invalidated since.
	 */
	private boolean modelValid;
	private DataFormat currentFormat;
	/**
	 * True while syncExpand drives expansion, so the expansion events the tree fires meanwhile are
	 * not written back into the table view.
	 */
	private boolean populatingTreeFromModel;
	
	DataFieldEditor dataFieldEditor;

	/**
	 * Fields are assigned before init because init reads dataFormatTableView and dataTypeColumn;
	 * without a table view an empty one on an empty DataFormat gives the model a root.
	 */
	public DataFormatTree(DataFormatTable table, DataFormatUIPanel.DataTypeColumn dataTypeColumn) {
		this.table = table;
		this.dataTypeColumn = dataTypeColumn;
		dataFormatTableView = table.getDataFormatTableView();
		if (dataFormatTableView == null) {
			dataFormatTableView = new IDataFormatTableView(new DataFormat(""), "", UIStateManager.getUIStateManager());
		}
		cellRenderer = table.getNameColumnRenderer();
		init();
		enableContextMenuSupport();
		setInvokesStopCellEditing(true);

		// Annotations start hidden; the Show Annotation action flips this property.
		this.putClientProperty("JTree.annotation", Boolean.FALSE);
		treeNodeRenderer.setTextSelectionColor(Color.black);
	}

	/**
	 * Remembers the table view's field count before the menu opens; after it closes, a deferred
	 * check lets the chosen action finish first, and if the count changed (say 10 to 11 after an
	 * insert) the tree is resynced and the previous selection restored.
	 */
	protected JPopupMenu onShowPopup(Point pt, TreePath path) {
		final int oldFieldCount = dataFormatTableView.getFieldCount();
		JPopupMenu popupMenu = super.onShowPopup(pt, path);
		popupMenu.addPopupMenuListener(new PopupMenuListener() {

			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						int newFieldCount = dataFormatTableView.getFieldCount();
						if (oldFieldCount != newFieldCount) {
							DataField dataField = getSelectedField();
							syncExpand();
							selectField(dataField);
						}
					}
				});
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}
		});

		return popupMenu;
	}

	/**
	 * Order of the menu: the table's field actions for the clicked node, then the Options submenu,
	 * then the base tree's items.
	 */
	protected void addToContextMenu(JPopupMenu menu, TreePath path) {
		DataField fld = getDataField(path);
		table.addToContextMenu(menu, fld, null);

		addTreeMenus(menu);

		super.addToContextMenu(menu, path);
	}

	private void addTreeMenus(JPopupMenu menu) {
		JMenu item = new JMenu("Options");
		item.setIcon(EmptyIcon.DEFAULT);
		menu.add(item);
		item.add(new ExtendedAction("Show Annotation", null, '\0') {
			{
				setHelpId("Tree View");
			}

			public void actionPerformed(ActionEvent e) {
				// FALSE becomes TRUE; TRUE, or a missing property, becomes FALSE.
				boolean b = Boolean.FALSE.equals(getClientProperty("JTree.annotation"));
				if (b)
					DataFormatTree.this.putClientProperty("JTree.annotation", Boolean.TRUE);
				else
					DataFormatTree.this.putClientProperty("JTree.annotation", Boolean.FALSE);

			}
		}.createMenuItem());
		item.add(new ExtendedAction("Show Type", null, '\0') {
			{
				setHelpId("Tree View");
			}

			public void actionPerformed(ActionEvent e) {
				// The renderer's flag is flipped first, and then a client property is set with the
				// new value so the tree fires a property change and repaints.
				boolean showType = treeNodeRenderer.isShowType();
				treeNodeRenderer.setShowType(!showType);
				// Fire the event to repaint the component.
				DataFormatTree.this.putClientProperty("JTree.renderer", new Boolean(!showType));
			}
		}.createMenuItem());
	}

	/**
	 * Created lazily on first call and reused after that, so callers share one scroll pane around
	 * the tree.
	 */
	public JScrollPane getScrollPane() {
		if (scroller == null)
			scroller = new JScrollPane(this);
		return scroller;
	}

	/**
	 * Vertical scrolling moves a fixed 15 pixels per unit; horizontal scrolling keeps the base
	 * behaviour.
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			return 15;
		}
		return super.getScrollableUnitIncrement(visibleRect, orientation, direction);
	}

	/**
	 * Decided by the current selection rather than the path argument: the selected field is mapped
	 * to its table row and the table model is asked about column 1. getRowForField may expand the
	 * field in the table view and rebuild the tree along the way; a non-field selection or no row
	 * gives false.
	 */
	public boolean isPathEditable(TreePath path) {
		Object o = getLastSelectedPathComponent();
		if (o instanceof DataField) {
			DataField dataField = (DataField) o;
			int row = getRowForField(dataField);
			if(row != -1) {

				boolean editable = table.getModel().isCellEditable(row, 1);

				return editable;
			}
		}
		return false;
	}

	/**
	 * Builds the model on the view's format, hooks expansion events, installs the hierarchical UI,
	 * renderer and editor, and expands row 0 so the root's fields show; each call adds another
	 * expansion listener.
	 */
	public void init() {

		DataFormat df = dataFormatTableView.getDataFormat();
		treeModel = new DataFormatTreeModel(df);
		this.setModel(treeModel);

		addTreeExpansionListener(new TreeExpansionListener() {

			public void treeExpanded(TreeExpansionEvent evt) {
				updateTableView(evt, false);
			}

			public void treeCollapsed(TreeExpansionEvent evt) {
				updateTableView(evt, true);
			}

			private void updateTableView(TreeExpansionEvent evt, boolean collapsed) {
				TreePath path = evt.getPath();
				Object o = path.getLastPathComponent();
				// Only sections have a collapsed state in the table view, so expanding the root
				// DataFormat is ignored.
				if (o instanceof DataFieldSection) {
					updateTableViewOnTreeChange(o, collapsed);
				}
			}
		});

		HierarchicalTreeUI treeUI = new HierarchicalTreeUI();
		setUI(treeUI);
		setCellRenderer(treeNodeRenderer);
		dataFieldEditor = new DataFieldEditor(this, treeNodeRenderer, dataTypeColumn);
		setCellEditor(dataFieldEditor);
		setShowsRootHandles(true);
		ToolTipManager.sharedInstance().registerComponent(this);
		expandRow(0);
	}

	/**
	 * Skipped while the tree is being populated from the view; otherwise the state is stored and
	 * the view's rows rebuilt so the table shows or hides the section's fields too.
	 */
	private void updateTableViewOnTreeChange(Object o, boolean collapsed) {
		if (!populatingTreeFromModel) {
			DataFieldSection sec = (DataFieldSection) o;
			dataFormatTableView.setCollapsedState(sec, collapsed);
			dataFormatTableView.populateFields();
		}
	}

	/**
	 * The name column renderer is fetched again because the table may have switched renderers
	 * along with the view.
	 */
	public void setDataFormat(IDataFormatTableView dataFormatTableView) {
		this.dataFormatTableView = dataFormatTableView;
		this.cellRenderer = table.getNameColumnRenderer();
		if (isModelValid(dataFormatTableView)) {
			syncExpand();
		} else {
			reinitializeModel();
		}
	}

	private boolean isModelValid(IDataFormatTableView dataFormatTableView) {
		// Compares by identity, so a different DataFormat instance forces a rebuild even when its
		// content is the same.
		if (modelValid && dataFormatTableView.getDataFormat() == currentFormat) {
			return true;
		}
		return false;
	}

	public void setModelValid(boolean modelValid) {
		this.modelValid = modelValid;
	}

	/**
	 * currentFormat and modelValid are set only after the new model is installed and synced,
	 * marking it as matching this format.
	 */
	private void reinitializeModel() {
		System.currentTimeMillis();
		treeModel = new DataFormatTreeModel(dataFormatTableView.getDataFormat());
		this.setModel(treeModel);
		syncExpand();
		System.currentTimeMillis();

		currentFormat = dataFormatTableView.getDataFormat();
		modelValid = true;
	}

	/**
	 * The finally block clears the populating flag and restores painting even if the sync throws;
	 * otherwise later expansion events would never reach the table view.
	 */
	public void syncExpand() {
		onStartUpdatingTreeFromModel();
		try {
			System.currentTimeMillis();
			syncExpand(this, treeModel, treeModel.getRoot(), dataFormatTableView);
			System.currentTimeMillis();
		} finally {
			onEndUpdatingTreeFromModel();
		}
	}

	private void onStartUpdatingTreeFromModel() {
		populatingTreeFromModel = true;
		// Turns the tree's JTree.painting client property off for the duration of the update;
		// onEndUpdatingTreeFromModel turns it back on.
		this.putClientProperty("JTree.painting", Boolean.FALSE);
	}

	private void onEndUpdatingTreeFromModel() {
		populatingTreeFromModel = false;
		this.putClientProperty("JTree.painting", Boolean.TRUE);
	}

	/**
	 * Walks the model depth-first, expanding or collapsing each section child to match the view.
	 * It only descends into sections that should be expanded, so sections under a collapsed one
	 * keep their current tree state; plain field children are skipped.
	 */
	private static void syncExpand(JTree tree, TreeModel model, Object parent, IDataFormatTableView dataFormatTableView) {
		int count = model.getChildCount(parent);
		for (int i = 0; i < count; i++) {
			Object child = model.getChild(parent, i);
			if (child instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection) child;
				boolean expanded = !dataFormatTableView.isCollapsedState(sec);
				// Built from the section's own parent chain, not from the parent argument.
				TreePath currentPath = getTreePath(sec);
				boolean expandedInTree = !tree.isCollapsed(currentPath);
				if (expanded) {
					if (!expandedInTree) {
						tree.expandPath(currentPath);
					}
					syncExpand(tree, model, sec, dataFormatTableView);
				} else {
					if (expandedInTree) {
						tree.collapsePath(currentPath);
					}
				}
			}
		}
	}

	/**
	 * Same path construction as getPathArray, wrapped in a TreePath, for fields whose rows may not
	 * be known.
	 */
	private static TreePath getTreePath(DataField fld) {
		Object[] pathArray = getPathArray(fld);
		TreePath path = new TreePath(pathArray);
		return path;
	}

	/**
	 * Null for a null path or when the last node is not a field, for example the root format.
	 */
	private static DataField getDataField(TreePath path) {
		if (path != null) {
			Object o = path.getLastPathComponent();
			if (o instanceof DataField) {
				DataField dataField = (DataField) o;
				return dataField;
			}
		}
		return null;
	}

	/**
	 * Row is a table view row index; null when that row has no field.
	 */
	private TreePath getTreePath(int row) {
		DataField fld = getDataField(row);
		if (fld != null) {
			Object[] pathArray = getPathArray(fld);
			TreePath path = new TreePath(pathArray);
			return path;
		}
		return null;
	}

	DataField getDataField(int row) {
		TableViewDataField tableViewDataField = dataFormatTableView.getField(row);
		if (tableViewDataField != null) {
			DataField dataField = tableViewDataField.getDataField();
			return dataField;
		}
		return null;
	}

	/**
	 * Walks up from the field, adding its parent section or, at the top, the parent format, then
	 * repeats from that section until none is left, and finally reverses to root-first order.
	 * Example: field F in section S of root R gives [F, S, R], then [R, S, F]; every format in the
	 * chain must have a parent format.
	 */
	static Object[] getPathArray(DataField fld) {
		List paths = new ArrayList();
		paths.add(fld);
		while (fld != null) {
			DataFormat parentFormat = fld.getParentFormat();
			DataFieldSection section = parentFormat.getParentSection();
			if (section != null) {
				paths.add(section);
			} else {
				paths.add(parentFormat);
			}
			fld = section;
		}
		Collections.reverse(paths);
		Object[] pathArray = paths.toArray();
		return pathArray;
	}

	/**
	 * Returns the table view row of the selected field, or -1 when nothing or a non-field node is
	 * selected; the view may itself answer -1.
	 */
	public int getSelectedRow() {
		TreePath selectionPath = getSelectionPath();
		if (selectionPath != null) {
			Object cmp = selectionPath.getLastPathComponent();
			if (cmp instanceof DataField) {
				return dataFormatTableView.getDataFieldIndex((DataField) cmp);
			}
		}
		return -1;
	}

	/**
	 * Keeps the order of the selection paths and drops non-field nodes and fields with no row; no
	 * selection gives an empty array.
	 */
	public int[] getSelectedRows() {
		TreePath selectionPaths[] = getSelectionPaths();
		if (selectionPaths != null) {
			List toRetList = new ArrayList();
			for (int i = 0; i < selectionPaths.length; i++) {
				TreePath selectionPath = selectionPaths[i];
				Object cmp = selectionPath.getLastPathComponent();
				if (cmp instanceof DataField) {
					int index = dataFormatTableView.getDataFieldIndex((DataField) cmp);
					if (index != -1) {
						toRetList.add(new Integer(index));
					}
				}
			}
			int toRet[] = new int[toRetList.size()];
			for (int i = 0; i < toRetList.size(); i++) {
				Integer integer = (Integer) toRetList.get(i);
				toRet[i] = integer.intValue();
			}
			return toRet;
		}
		return new int[0];
	}

	public DataField getSelectedField() {
		TreePath selectionPath = getSelectionPath();
		if (selectionPath != null) {
			Object cmp = selectionPath.getLastPathComponent();
			if (cmp instanceof DataField) {
				return (DataField) cmp;
			}
		}
		return null;
	}

	/**
	 * Returns true for any non-null field, whether or not a row was found for it.
	 */
	public boolean selectField(DataField fld) {
		if(fld != null) {
			// Expands the field's path in the table view if it is not visible yet.
			getRowForField(fld);
			TreePath treePath = getTreePath(fld);
			setSelectionPath(treePath);
			scrollPathToVisible(treePath);
			return true;
		}
		return false;
	}

	/**
	 * A field missing from the view (index -1) has its path expanded there and the tree rebuilt
	 * before a second lookup, which can still give -1.
	 */
	int getRowForField(DataField fld) {
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null && fld != null) {
			int selectedFieldRow = dataFormatTableView.getDataFieldIndex(fld);
			if (selectedFieldRow == -1) {
				dataFormatTableView.expandFieldPath(fld);
				fireTreeDataChanged();
				selectedFieldRow = dataFormatTableView.getDataFieldIndex(fld);
			}
			return selectedFieldRow;
		}
		return -1;
	}

	public void fireRowUpdated(int row) {
		TableViewDataField tableViewDataField = dataFormatTableView.getField(row);
		if (tableViewDataField != null) {
			DataField dataField = tableViewDataField.getDataField();
			fireFieldUpdated(dataField);
		}
	}

	/**
	 * Change events are sent only while the model is valid; an invalid model is rebuilt from
	 * scratch before it is used again.
	 */
	public void fireFieldUpdated(DataField dataField) {
		if (modelValid) {
			treeModel.fireDataFieldChanged(dataField);
		}
	}

	/**
	 * When the tree is not showing, only the flag is cleared, and the next setDataFormat call
	 * rebuilds because isModelValid then fails.
	 */
	public void fireTreeDataChanged() {
		modelValid = false;
		if (isShowing()) {
			reinitializeModel();
		}
	}

	public void selectRow(int row) {
		TableViewDataField tableViewDataField = dataFormatTableView.getField(row);
		if (tableViewDataField != null) {
			DataField dataField = tableViewDataField.getDataField();
			selectField(dataField);
		}
	}

	/**
	 * Rows of -1 are skipped; after the loop firstPath holds the last added path, and that is what
	 * gets scrolled into view.
	 */
	public void selectRows(int[] rows) {
		clearSelection();
		if (rows != null) {
			TreePath firstPath = null;
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] != -1) {
					TreePath treePath = getTreePath(rows[i]);
					addSelectionPath(treePath);
					firstPath = treePath;
				}
			}
			if (firstPath != null) {
				scrollPathToVisible(firstPath);
			}
		}
		requestFocus();
	}

	/**
	 * Editing stops first so a pending edit is committed before the search starts from
	 * selectedField; a match is selected and scrolled to.
	 */
	public boolean find(
		DataField selectedField,
		IDataFormatTableView.DataFieldMatcher matcher) {

		stopEditing();
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null) {
			DataField selField = dataFormatTableView.find(selectedField, matcher);
			if (selField != null) {
				return selectField(selField);
			}
		}
		return false;
	}

	/**
	 * Does nothing when both the new and the current filter are null. After the rebuild the old
	 * selection is restored at once, and again once pending events have run, since the rebuild can
	 * reset it.
	 */
	public void setFilter(DataFieldFilter filter) {
		stopEditing();
		final DataField fld = getSelectedField();
		IDataFormatTableView dataFormatTableView = getDataFormatTableView();
		if (dataFormatTableView != null && (filter != null || dataFormatTableView.getFilter() != null)) {
			dataFormatTableView.setFilter(filter);
			fireTreeDataChanged();
			if (fld != null) {
				selectField(fld);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						selectField(fld);
					}
				});
			}
		}
	}

	/**
	 * Returns the format whose fields are the node's children: a section's own format or the root
	 * format itself; any other node has none and so counts as a leaf.
	 */
	private static DataFormat getSectionFormat(Object parent) {
		if (parent instanceof DataFieldSection) {
			DataFieldSection dataFieldSection = (DataFieldSection) parent;
			DataFormat sectionFormat = dataFieldSection.getSectionFormat();
			return sectionFormat;
		} else if (parent instanceof DataFormat) {
			return (DataFormat) parent;
		}
		return null;
	}

	private IDataFormatTableView getDataFormatTableView() {
		return dataFormatTableView;
	}

	/**
	 * Selects and focuses the row first; editing only starts when the row maps to a field.
	 */
	public void startEditing(int row) {
		selectRow(row);
		requestFocus();
		DataField dataField = getDataField(row);
		TreePath path = dataField != null ? getTreePath(dataField) : null;
		if(path != null)
			super.startEditingAtPath(path);
	}

	public void focusComponent() {
		requestFocus();
	}

	/**
	 * DataField nodes are drawn with the shared DataFieldRendererPanel, and other nodes such as
	 * the root with the default label. It also supplies the annotation component, border and
	 * margin that HierarchicalTreeUI asks for.
	 */
	public class SimpleTreeNodeRenderer extends DefaultTreeCellRenderer implements HierarchicalTreeCellRenderer {

		AnnotationText annComponent = new AnnotationText();
		Border cellBorder = new ShadowBorder();
		Border dashedCellBorder = new ShadowBorder(ShadowBorder.dottedStroke);
		DataFieldRendererPanel dataFieldRendererPanel = new DataFieldRendererPanel();

		SimpleTreeNodeRenderer() {
			this.setIcon(null);
		}

		public void setShowType(boolean show) {
			dataFieldRendererPanel.setShowType(show);
		}

		public boolean isShowType() {
			return dataFieldRendererPanel.isShowType();
		}

		public Component getTreeCellRendererComponent(
			JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {

			Object strValue = value;

			setTextNonSelectionColor(tree.getForeground());

			Icon itemIcon = null;
			Font itemFont = null;

			// Icon, font and tooltip come from the table's name column renderer so a field looks
			// the same in both views.
			if (value instanceof DataField) {
				DataField field = (DataField) value;
				JComponent toRet = dataFieldRendererPanel;
				itemIcon = cellRenderer.getItemIconWithCardinality(table, field, table.getDataFormatTableView());
				itemFont = cellRenderer.getItemFont(table, field);

				dataFieldRendererPanel.prepare(tree, this, field, selected, itemIcon, itemFont);

				String tooltip = cellRenderer.getToolTipText(field, table.getDataFormatTableView());
				toRet.setToolTipText(tooltip);
				setIcon(itemIcon);
				setFont(itemFont);
				return toRet;
			} else {
				super.getTreeCellRendererComponent(tree, strValue, selected, expanded, leaf, row, hasFocus);
				setToolTipText(null);
				setIcon(itemIcon);
				// Padding of 2, 4, 2 and 8 pixels (top, left, bottom, right) for non-field nodes;
				// field nodes get theirs from the panel.
				setBorder( new EmptyBorder(2, 4, 2, 8) );
				return this;
			}
		}

		/**
		 * Shows a field's description in a plain font one point smaller than the tree's; returns
		 * null, meaning no annotation, for an empty description or a non-field node.
		 */
		public Component getTreeCellAnnotationRendererComponent(
			JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {

			Component component = annComponent;
			Font treeFont = tree.getFont();
			component.setFont(treeFont.deriveFont(Font.PLAIN, treeFont.getSize() - 1));

			JLabel label = (JLabel) component;
			if (value instanceof DataField) {
				DataField field = (DataField) value;

				String desc = field.getDescription();
				label.setText(desc);
				if (!StringUtils.isEmpty(desc)) {
					// Resetting the size lets the layout size the label to the new text.
					label.setSize(0, 0);
					setFont(cellRenderer.getItemFont(table, field));

					Color color = tree.getBackground();
					// Fields inside the selected section or format, or an expanded section that is
					// itself selected, get a light yellow background.
					if (isHighlightedSelection(field, expanded)) {
						color = new Color(255, 255, 204);
					}

					label.setBackground(color);
					label.setForeground(new Color(92, 92, 92));
				} else {
					component = null;
				}

			} else {
				component = null;
			}

			return component;
		}

		/**
		 * True when the field has the selected node's format as an ancestor, or when the field is
		 * the selected section and is expanded.
		 */
		private boolean isHighlightedSelection(DataField fld, boolean expanded) {
			Object o = getLastSelectedPathComponent();
			DataFormat df = getSectionFormat(o);
			if (df != null && fld.isAncestor(df)) {
				return true;
			} else if (fld instanceof DataFieldSection) {
				if (fld == o && expanded) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Optional fields (minOccurs of 0) get a dotted border; every other node gets the solid
		 * shadow border.
		 */
		public Border getCellBorder(
			JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {

			if (value instanceof DataField) {
				DataField fld = (DataField) value;
				if (fld.getMinOccurs() == 0) {
					return dashedCellBorder;
				}
			}

			return cellBorder;
		}

		public Insets getCellMargin(
			JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {
			return DEFAULT_MARGIN;
		}

		private final Insets DEFAULT_MARGIN = new Insets(0, 0, 0, 0);
	}

	/**
	 * The root is a DataFormat; a section's children are the fields of its section format, and a
	 * field that is not a section has none.
	 */
	public class DataFormatTreeModel extends AbstractTreeModel {
		private DataFormat root;

		public DataFormatTreeModel(DataFormat df) {
			root = df;
		}

		public void setRoot(DataFormat root) {
			this.root = root;
		}

		public Object getRoot() {
			return root;
		}

		public int getChildCount(Object parent) {
			DataFormat sectionFormat = getSectionFormat(parent);
			if (sectionFormat != null) {
				return sectionFormat.getFieldCount();
			}
			return 0;
		}

		public boolean isLeaf(Object node) {
			if (getSectionFormat(node) == null) {
				return true;
			}
			return false;
		}

		public Object getChild(Object parent, int index) {
			DataFormat sectionFormat = getSectionFormat(parent);
			if (sectionFormat != null) {
				return sectionFormat.getField(index);
			}
			return null;
		}

		/**
		 * The child is cast to DataField, so only field nodes may be passed as children.
		 */
		public int getIndexOfChild(Object parent, Object child) {
			DataFormat sectionFormat = getSectionFormat(parent);
			if (sectionFormat != null) {
				DataField childField = (DataField) child;
				return sectionFormat.getFieldIndex(childField);
			}
			return -1;
		}

		/**
		 * Rebuilding is done by resyncing expansion against the table view rather than by firing a
		 * structure event.
		 */
		public void fireTreeDataChanged() {
			DataFormatTree.this.syncExpand();
		}

		/**
		 * The event's parent path is the field's full path minus its last element ([R, S, F]
		 * becomes [R, S]), and its index is the field's position in its parent format.
		 */
		void fireDataFieldChanged(DataField fld) {
			if (fld != null) {
				Object[] parentPath = (Object[]) ArrayUtils.removeLast(getPathArray(fld));
				int index = fld.getParentFormat().getFieldIndex(fld);
				fireTreeNodesChanged(this, parentPath, new int[] { index }, new Object[] { fld });
			}
		}

		private Object getParentNode(DataField fld) {
			DataFormat parentFormat = fld.getParentFormat();
			DataFieldSection section = parentFormat.getParentSection();
			if (section != null) {
				return section;
			}
			return parentFormat;
		}

	}
}
