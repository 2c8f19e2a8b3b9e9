/*
 * Shows the function catalogue as a tree of category nodes that hold FunctionConfig leaves, and
 * rebuilds it from the FunctionManager whenever the filter text changes. populateCategories clears
 * the hidden root and adds an "All" node with every matching function, then one node for each
 * category that still has matches. applyFilter then signals a structure change and expands the
 * small categories. A selection change goes to formulaSelectionChanged, a double click reports the
 * pick through selectionChanged and records it as recent, and a drag exports the selected
 * function. The root, filter field and tree are shared by all these steps.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.swing.CustomToolTip;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TransferableImpl;
import com.ixnodor.transform.swing.datatransfer.CompoundTransferable;
import com.ixnodor.transform.swing.datatransfer.LocalObjectTransferable;
import com.ixnodor.transform.swing.tree.BaseTree;
import com.ixnodor.transform.swing.tree.BasicTreeCellRenderer;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class FormulaTreeSelectionPanel extends FormulaSelectionPanel {
	/**
	 * The tooltip follows the node under the pointer: a function node shows its description, and
	 * any other spot falls back to the tree's default tooltip.
	 */
	final JTree functionTree = new BaseTree(){
		@Override
		public String getToolTipText(MouseEvent event) {			
			// This is null when the pointer is not over a row, for example below the last node.
			TreePath pathForLocation = getPathForLocation(event.getX(), event.getY());			
			if(pathForLocation != null){
				DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode)pathForLocation.getLastPathComponent();
				Object userObject = lastPathComponent.getUserObject();
				if(userObject instanceof FunctionConfig){
					return ((FunctionConfig)userObject).getDescription();
				}
			}
			return super.getToolTipText(event);
		}
		
		@Override
	        public JToolTip createToolTip() {	           
				// Creating a tooltip also resets the delays on the shared ToolTipManager, so the
				// 30 s dismiss and 300 ms initial delay apply to every component from then on.
				JToolTip tip = new CustomToolTip();
				tip.setComponent(this);
				ToolTipManager manager = ToolTipManager.sharedInstance(); 
				manager.setDismissDelay(30000); 
				manager.setInitialDelay(300);	        	            
				return tip;
	        }
	};
	

    
    JTextField filterField = new JTextField();
	/**
	 * Child 0 of root is always the "All" node added by populateCategories, so the real categories
	 * start at index 1.
	 */
	public static final int CATEGORY_START = 1;
    /**
     * The root is hidden (setRootVisible(false)), and its children are discarded and rebuilt on
     * every filter change.
     */
    DefaultMutableTreeNode root = new DefaultMutableTreeNode("Functions");
	/**
	 * While a filter is set, a category with fewer matches than this is expanded: 6 matches
	 * expands, 7 stays collapsed.
	 */
	public static final int AUTO_NODE_EXPAND_LIMIT = 7;
    
    
    public FormulaTreeSelectionPanel(FunctionManager fm){
    	super(fm);
    	try {
    		functionTree.setRootVisible(false);
    		functionTree.setShowsRootHandles(true);
    		// The model must wrap root before init and populateCategories run, because applyFilter
    		// casts the tree model to DefaultTreeModel and fires nodeStructureChanged on root.
    		DefaultTreeModel model = new DefaultTreeModel(root);
    		functionTree.setModel(model);
			init();
			// The filter field is still empty here, so this lists every function.
			populateCategories();
			functionTree.setCellRenderer(new BasicTreeCellRenderer(){
				Icon functionIcon = ImageUtils.getImage("/images/formulaedit16.gif", this);
				Icon categoryIcon = ImageUtils.getImage("/images/formulafolder.gif",  this);
				@Override
				public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
					Component treeCellRendererComponent = super.getTreeCellRendererComponent(tree, value, sel, expanded,  leaf, row, hasFocus);
					DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
					Object userObject = treeNode.getUserObject();
					if(userObject instanceof FunctionConfig){
						FunctionConfig functionConfig = (FunctionConfig)userObject;
						setIcon(functionIcon);
						String signature = functionConfig.getSignature();
						// The signature must contain '('. It is split there into a blue name and a
						// gray parameter list, so "Max(a, b)" renders as "Max" and "(a, b)".
						int bracIndex = signature.indexOf('(');
						String name = signature.substring(0, bracIndex).trim();
						String params= signature.substring(bracIndex).trim();
						super.setText("<html><body>" + 
								"<font color='blue'>" + name + "</font> " +
								"<font color='gray'>" + params+ "</font> " + 
						"</body></html>");
						setToolTipText(functionConfig.getDescription());
					}else if (userObject instanceof String){
						setIcon(categoryIcon);	
						// The count shown is the number of functions left under the current
						// filter, for example "Math (4)".
						super.setText("<html><body>" + userObject.toString() + "<i> (" + treeNode.getChildCount() +") </i>" +"</body></html>");
					}
					return treeCellRendererComponent;
				}
				
			});
			// This re-lays out all rows now that the HTML labels from the new renderer set their
			// sizes.
			model.nodeStructureChanged(root);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.debug( "Stack Trace : " + ex.getMessage(), ex);
		}
    }
    
    /**
     * The new manager is prepared before the tree is rebuilt from it with the current filter text.
     */
    public void setFunctionManager(FunctionManager fm) {
        this.fm = fm;        
        fm.prepare();
        applyFilter();
    }


	@Override
	protected void init() throws Exception {
		super.init();
	    
        functionTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
			public void valueChanged(TreeSelectionEvent e) {
                formulaSelectionChanged(e);
            }            
        });
        
        functionTree.addMouseListener(new MouseAdapter() {
			@Override
            public void mouseClicked(MouseEvent e) {
            	jFormulaList_mouseClicked(e);
            }
        });
        
        
        JPanel jCategoryPanel = new JPanel();
        jCategoryPanel.setLayout(new BorderLayout(0, 0));
        JScrollPane jFormulaListS = new JScrollPane(functionTree);
		jFormulaListS.setBorder(SwingUtils.EMPTY_BORDER);	
		jCategoryPanel.add(jFormulaListS, BorderLayout.CENTER);
        
	    add(createFilterPanel(), BorderLayout.NORTH);
        add(jCategoryPanel, BorderLayout.CENTER);
        
        
        // Set the drag - drop properties
        functionTree.setDragEnabled(true);
        // createTransferable is overridden, so the drag carries the selected function rather than
        // the named property.
        functionTree.setTransferHandler(new TransferHandler("selectionCount"){
			@Override
			protected Transferable createTransferable(JComponent c) {
                FunctionConfig f = getSelectedFormula();
                // When a category is selected or nothing is selected, the method returns null and
                // no drag starts.
                if (f != null) {
                	LocalObjectTransferable designElementTransferable = new LocalObjectTransferable(f, FunctionConfig.class);
                	
					TransferableImpl textTransfer = new TransferableImpl(f.getName(), null);

					// Both flavors are offered, so a target can take the FunctionConfig object
					// inside the application or take just the function name as text.
					return new CompoundTransferable(new Transferable[]{designElementTransferable, textTransfer});
                }
                return null;
			}
		});
        // The tree is only a drag source, never a drop target.
        functionTree.setDropTarget(null);
	}

	/**
	 * The field grows to fill the row and the clear button sits at its right. Every document
	 * change reruns applyFilter, so the tree follows each keystroke.
	 */
	private JPanel createFilterPanel() {
		JPanel filterPanel = new JPanel(new MigLayout("ins 0", "[grow][]"));
        filterPanel.setOpaque(false);        
        
        filterPanel.add(filterField, "growx");
        JButton clearFilterButton = SwingUtils.createIconButton(ImageUtils.getImage("/images/clear.gif", FormulaTreeSelectionPanel.this));
		filterPanel.add(clearFilterButton);
		clearFilterButton.setToolTipText("Clear Filter");

        filterField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}
			@Override
			public void keyPressed(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
					// Clearing through setText fires removeUpdate, which rebuilds the tree
					// unfiltered, the same as the clear button.
					filterField.setText("");
				}
			}        	
        });
        
        clearFilterButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				filterField.setText("");				
			}        	
        });
        
        filterField.getDocument().addDocumentListener(new DocumentListener(){

			@Override
			public void insertUpdate(DocumentEvent e) {
				applyFilter();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				applyFilter();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				applyFilter();
			}
        	
        });
		return filterPanel;
	}
	
	void applyFilter(){
		String filterText = filterField.getText();
		populateCategories(filterText);
		DefaultTreeModel model = (DefaultTreeModel)functionTree.getModel();
		// A structure change on root drops the expansion state below it, which is why the small
		// categories are expanded again afterwards.
		model.nodeStructureChanged(root);
		
		//Expand the small categories after "All" while filtering
		int childCount = root.getChildCount();
		// With an empty filter nothing is expanded, so the full catalogue appears collapsed.
		if(StringUtils.isNotEmpty(filterText)){
			// The "All" node at index 0 is skipped because it holds every match.
			for (int i = CATEGORY_START; i < childCount; i++) {
				DefaultMutableTreeNode cat = (DefaultMutableTreeNode)root.getChildAt(i);
				if(cat.getChildCount() < AUTO_NODE_EXPAND_LIMIT){
					functionTree.expandPath(new TreePath(cat.getPath()));
				}
			}
		}
	}
    
    public JTree getFunctionTree() {
        return functionTree;
    }
    
    public void setReadOnly(boolean readOnly) {
    	super.setReadOnly(readOnly);
    	// A double click also checks readOnly, so a read-only panel neither selects through the
    	// tree nor reacts to a double click.
    	functionTree.setEnabled(!readOnly);
    }
    
    public void setSelectedFormula(FunctionConfig formula) {
    	DefaultMutableTreeNode node = findNode(formula);
    	// The lookup is by identity, so a function hidden by the filter or given as an equal but
    	// different object leaves the selection unchanged.
    	if(node != null) {
    		TreePath path = new TreePath(node.getPath());
    		functionTree.scrollPathToVisible(path);
    		functionTree.setSelectionPath(path);
    	}
    }
    
    DefaultMutableTreeNode findNode(Object elm) {
    	if(root.getUserObject() == elm)
			return root;
    	// The search compares with ==, not equals.
    	return findNode(root, elm);
    }
    DefaultMutableTreeNode findNode(DefaultMutableTreeNode node, Object elm) {
    	int count = node.getChildCount();
    	// Children are visited from last to first, depth first, so a function listed both under
    	// "All" and under its category is found in its category node.
    	for(int i=count-1; i >= 0; i--) {
    		TreeNode treeNode = node.getChildAt(i);
    		DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)treeNode;
    		if(childNode.getUserObject() == elm)
    			return childNode;
    		DefaultMutableTreeNode childMatch = findNode(childNode, elm);
    		if(childMatch != null)
    			return childMatch;
    	}
    	return null;
    }
    
    /**
     * This returns null when nothing is selected or when a category node is selected.
     */
    public FunctionConfig getSelectedFormula() {
    	TreePath selectionPath = functionTree.getSelectionPath();
    	if(selectionPath != null) {
        	DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
        	Object userObject = treeNode.getUserObject();
        	if(userObject instanceof FunctionConfig){
        		return (FunctionConfig)userObject;
        	}    		
    	}
    	return null;
    }
    
    void formulaSelectionChanged(TreeSelectionEvent e) {
        FunctionConfig formula = getSelectedFormula();
        // The possibly null function is passed on to the inherited handler.
        formulaSelectionChanged(formula);
    }
    
    protected void populateCategories() {
    	// The no-argument form filters by whatever is currently in the filter field.
    	applyFilter();
	}
    
	/**
     * Creates formula list along with the corresponding categories
     */  
    protected void populateCategories(String filter) {
    	root.removeAllChildren();
    	
    	String[] cats = fm.getCategories();    	
    	
    	
    	//Add All Category Node
    	DefaultMutableTreeNode allCatNode = new DefaultMutableTreeNode("All");
    	root.add(allCatNode);
    	addChildren(allCatNode, fm.getAllFunctions(), filter);
    	
    	for (int i = 0; i < cats.length; i++) {
			String cat = cats[i];
			DefaultMutableTreeNode catNode = new DefaultMutableTreeNode(cat);
			FunctionConfig[] formulaList= getFunctionList(cat);			
			addChildren(catNode, formulaList, filter);
			//Show only the categories that have children
			if(catNode.getChildCount() > 0){
				root.add(catNode);
			}
		}
	}

	/**
	 * Functions keep the order the manager returns them in.
	 */
	private void addChildren(DefaultMutableTreeNode catNode, FunctionConfig[] formulaList, String filter) {
		for (int j = 0; j < formulaList.length; j++) {
			FunctionConfig functionConfig = formulaList[j];
			if(match(functionConfig.getName(), filter)){
				catNode.add(new DefaultMutableTreeNode(functionConfig));
			}
		}        
	}

	/**
	 * The match is a case-insensitive substring of the name only, so "su" matches "Sum" and
	 * "SubString". An empty filter matches everything.
	 */
	public boolean match(String text, String filter) {
		if(StringUtils.isEmpty(filter)) {
			return true;
		}
		String lower = filter.toLowerCase();
		String name = text.toLowerCase();
		return name.contains(lower);
	}
	
	void jFormulaList_mouseClicked(MouseEvent e) {
        // The selection is read at click time, so the first click of the pair has already updated
        // the tree selection.
        if (e.getClickCount() == 2 && !readOnly) {
            selectedFormula = getSelectedFormula();
            selectionChanged(selectedFormula);
            fm.addRecentFunction(selectedFormula);
        }
    }
	
	/**
	 * Unlike getSelectedFormula, this also stores the result in selectedFormula, and it expects
	 * the selected node to be a function node.
	 */
	FunctionConfig getCurrentSelectedFormula() {
		TreePath selectionPath = functionTree.getSelectionPath();
		if(selectionPath != null){
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
	    
			selectedFormula = (FunctionConfig) treeNode.getUserObject();
			
			return selectedFormula;			
		}
		return null;
	}

	private FunctionConfig[] getFunctionList(String catName) {
		FunctionConfig[] functionList = fm.getFunctionList(catName);
		return functionList;
	}
	
}
