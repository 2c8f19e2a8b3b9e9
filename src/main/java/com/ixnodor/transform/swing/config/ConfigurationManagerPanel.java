/*
 * Builds a settings dialog with a tree of configurations on the left, sorted by name, and an
 * editor for the selected one on the right. Selecting a row runs selectionChanged, which gets the
 * editor from getConfigPanel, swaps it into contentPanel and updates the heading and help id.
 * getConfigPanel creates each editor through ConfigurationManagerUI the first time it is needed
 * and caches it in configPanelMap. The cell renderer uses that same cache to find row icons. save
 * and checkValid act on every cached editor, and the last selection is kept in a static field
 * shared by all instances.
 */
package com.ixnodor.transform.swing.config;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.HeadingBar;
import com.ixnodor.transform.swing.tree.BaseTree;
import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.ConfigurationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ConfigurationManagerPanel extends DialogPanel {
    public static final String HELP_ID = "Designer Settings";
    
    BaseTree itemTree = new BaseTree();

    JPanel leftPanel = new JPanel();
    JPanel rightPanel = new JPanel();

    JPanel contentPanel = new JPanel();

    JSplitPane splitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode ("Configs");
    private DefaultTreeModel model = new DefaultTreeModel(root);

    /**
     * Maps each Configuration to its editor. Only getConfigPanel fills it, and its keys decide
     * which editors save and checkValid reach.
     */
    Map configPanelMap = new HashMap();
    private ConfigurationManagerUI configurationManagerUI;

    JPanel headingPanel = new JPanel();
    HeadingBar heading = new HeadingBar("Element Properties", SwingConstants.HORIZONTAL);

    /**
     * The editor now shown in contentPanel. selectionChanged removes it before adding the next
     * one.
     */
    ConfigurationPanel currentPanel;

    /**
     * Static, so it outlives one dialog and is shared with every instance of this panel. It is
     * written on each selection change, null included.
     */
    static Configuration lastConfig = null;

    private ConfigurationManager configurationManager;

    public ConfigurationManagerPanel(ConfigurationManager configurationManager, ConfigurationManagerUI configurationManagerUI) {
        this.configurationManager = configurationManager;
        setPreferredSize(new Dimension(700,550));
        setHelpId(HELP_ID);
        this.configurationManagerUI=configurationManagerUI;

        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(5,5,5,5));
        splitter.setBorder(new EmptyBorder(0,0,0,0));
        splitter.setContinuousLayout(true);
        add(splitter, BorderLayout.CENTER);
        leftPanel.setBorder(new EmptyBorder(17, 0, 0, 0));
        leftPanel.setPreferredSize(new Dimension(220,200));
        rightPanel.setPreferredSize(new Dimension(420,200));
        rightPanel.setMinimumSize(new Dimension(120,200));
        leftPanel.setMinimumSize(new Dimension(200,200));
        splitter.setLeftComponent(leftPanel);
        splitter.setRightComponent(rightPanel);
        splitter.setDividerLocation(350);
        splitter.setDividerLocation(0.4);

        itemTree.setRootVisible(false);
        itemTree.setShowsRootHandles(false);
        leftPanel.setLayout(new BorderLayout());
        leftPanel.add(new JScrollPane(itemTree));

        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(contentPanel, BorderLayout.CENTER);

        contentPanel.setLayout(new BorderLayout());

        headingPanel.setLayout(new GridLayout(1,1));
        headingPanel.setBorder(BorderFactory.createEtchedBorder());
        headingPanel.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Line.color")));
        headingPanel.add(heading);

        itemTree.setModel(model);

        root.removeAllChildren();

        List configs = configurationManager.getConfigs();
        // Collections.sort reorders in place, so sorting a copy leaves the list from getConfigs in
        // its order. String.compareTo is case-sensitive: names Zeta and alpha sort as Zeta, alpha
        // because uppercase letters come first.
        configs = new ArrayList(configs);
        Collections.sort(configs, new Comparator() {
            public int compare(Object o1, Object o2) {
                Configuration configuration1 = (Configuration)o1;
                Configuration configuration2 = (Configuration)o2;
                return configuration1.getName().compareTo(configuration2.getName());
            }
        });
        for (int i=0;i<configs.size();i++) {
            final Configuration configuration = (Configuration) configs.get(i);
            // The node keeps the Configuration itself as its user object, which findNode and
            // getSelectedConfiguration rely on. toString is overridden because the tree draws a
            // node's toString text, so the row shows the configuration name.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode (configuration) {
                public String toString() {
                    return configuration.getName();
                }
            };
            root.add(node);
        }

        // Drawing a row calls getConfigPanel, so merely rendering a configuration creates and
        // initialises its editor and puts it in configPanelMap before it is ever selected. A row
        // gets a custom icon only when that editor implements InfoProvider and returns a non-null
        // icon; otherwise the icon set by super stays.
        itemTree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                Component treeCellRendererComponent = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                if (value instanceof DefaultMutableTreeNode) {
                    Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
                    Icon icon = null;
                    if (userObject instanceof Configuration) {
                        Configuration configuration = (Configuration) userObject;

                        ConfigurationPanel configPanel = getConfigPanel(configuration);
                        if (configPanel instanceof InfoProvider) {
                            InfoProvider infoProvider = (InfoProvider)configPanel;
                            icon = infoProvider.getIcon();
                        }
                    }
                    if (icon != null) {
                        setIcon(icon);
                    }
                }
                return treeCellRendererComponent;
            }
        });


        // Every selection change goes through selectionChanged, including those made from code in
        // this class.
        itemTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                selectionChanged();
            }
        });

        // This tells the tree about the nodes added above. Selecting the hidden root first gives
        // no Configuration, so the listener shows No Selection before selectDefault picks a real
        // row.
        model.nodeStructureChanged(root);
        itemTree.setSelectionPath(new TreePath(root.getPath()));

        selectDefault();
    }

    /**
     * Looks the name up in the configuration manager and selects the row only when
     * BaseTree.findSelectionPath returns a path for it. A null name, or no path, leaves the
     * selection unchanged.
     */
    public void setSelectedConfiguration(String configName) {
        if (configName != null) {
            Configuration config = configurationManager.getConfig(configName);
            TreePath findSelectionPath = BaseTree.findSelectionPath(itemTree, config);
            if (findSelectionPath != null) {
                itemTree.setSelectionPath(findSelectionPath);
            }
        }
    }

    /**
     * While an editor is shown, its help id is returned, so context help follows the selected
     * configuration. With none shown, the dialog's own id is used.
     */
    public String getHelpID() {
        if (currentPanel != null) {
            return ((DialogPanel)currentPanel).getHelpID();
        }
        return super.getHelpID();
    }

    /**
     * Falls back to the first row in name order. This needs at least one configuration, because
     * getChildAt(0) on a root without children throws instead of returning null.
     */
    private void selectDefault() {
        DefaultMutableTreeNode node = null;
        if (lastConfig==null)
            node = findNode(lastConfig);
        if (node == null) {
            node = (DefaultMutableTreeNode) root.getChildAt(0);
        }
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            itemTree.setSelectionPath(path);
        }
    }

    /**
     * Setting the path fires selectionChanged, which swaps the editor. A configuration with no
     * node changes nothing.
     */
    void select(Configuration elm) {
        DefaultMutableTreeNode node = findNode(elm);
        if (node != null) {
            itemTree.setSelectionPath(new TreePath(node.getPath()));
        }
    }

    /**
     * Matches by reference (==), not equals, so only the exact Configuration object stored in a
     * node is found. The root is checked first, then its subtree, and the first hit or null is
     * returned.
     */
    DefaultMutableTreeNode findNode(Configuration elm) {
        if (root.getUserObject() == elm)
            return root;
        return findNode(root, elm);
    }

    /**
     * Depth-first: each child is compared, then its own children are searched before the next
     * sibling. The tree built here is one level deep, so this amounts to a scan of the
     * configuration rows.
     */
    DefaultMutableTreeNode findNode(DefaultMutableTreeNode node, Configuration elm) {
        int count = node.getChildCount();
        for (int i=0; i<count;i++) {
            TreeNode treeNode = node.getChildAt(i);
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)treeNode;
            if (childNode.getUserObject()== elm)
                return childNode;
            DefaultMutableTreeNode found = findNode(childNode, elm);
            if (found!=null)
                return  found;
        }
        return null;
    }

    /**
     * The old editor is removed before the new one is added because contentPanel uses
     * BorderLayout, and both would otherwise claim its center. The panel is then revalidated and
     * repainted because children changed on a visible container.
     */
    private void selectionChanged() {
        Configuration configuration = getSelectedConfiguration();
        lastConfig = configuration;
        ConfigurationPanel panel = getConfigPanel(configuration);
        if (currentPanel!=null)
            contentPanel.remove((Component)currentPanel);
        if (configuration != null) {
            heading.setHeading(configuration.getName(), null);
        }
        else
            heading.setHeading("No Selection", null);
        if (panel!=null) {

            contentPanel.add((Component) panel);
            currentPanel = panel;
        }
        updateHelpId();
        rightPanel.invalidate();
        rightPanel.validate();
        rightPanel.repaint();
    }

    /**
     * Falls back to HELP_ID when the shown editor is not a DialogPanel or no editor has been
     * shown.
     */
    private void updateHelpId() {
        if (currentPanel instanceof DialogPanel) {
            setHelpId(((DialogPanel)currentPanel).getHelpID());
        }
        else
            setHelpId(HELP_ID);
    }

    /**
     * Returns the cached editor or builds one. A new editor is init-ed with its configuration once
     * and then cached. If ConfigurationManagerUI has no editor for the configuration's class,
     * nothing is cached and the lookup repeats on the next call. A null configuration yields null.
     */
    private ConfigurationPanel getConfigPanel(Configuration configuration) {
        ConfigurationPanel configurationPanel = (ConfigurationPanel)configPanelMap.get(configuration);
        if (configuration!=null && configurationPanel==null) {
            configurationPanel = configurationManagerUI.getConfigUI(configuration.getClass());
            if (configurationPanel != null) {
                configurationPanel.init(configuration);
                configPanelMap.put(configuration, configurationPanel);
            }
        }
        return configurationPanel;
    }

    /**
     * Returns a configuration only when exactly one row is selected and its node holds a
     * Configuration. No selection, several rows, or the root (whose user object is the String
     * Configs) all give null.
     */
    public Configuration getSelectedConfiguration() {
        TreePath[] selPathArr = itemTree.getSelectionPaths();
        if (selPathArr != null && selPathArr.length == 1) {
            TreeNode treeNode = (TreeNode) selPathArr[0].getLastPathComponent();
            if (treeNode != null && treeNode instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)treeNode;
                Object userObject = selNode.getUserObject();
                if (userObject instanceof Configuration) {
                    Configuration configuration = (Configuration)userObject;
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * Reaches only editors in configPanelMap, that is, those created by rendering or selecting a
     * row; any other configuration is not saved here. Returns true whatever the editors' save
     * calls return.
     */
    public boolean save() {
        Iterator iterator = configPanelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            ConfigurationPanel configurationPanel = (ConfigurationPanel) entry.getValue();
            configurationPanel.save();
        }
        return true;
    }

    public boolean canComplete() {
            return true;
    }

    /**
     * HashMap order is unspecified, so which invalid editor is found first is not fixed. That
     * editor's configuration is selected so its editor is shown, and false is returned.
     */
    public boolean checkValid() throws IllegalStateException {
        Iterator iterator = configPanelMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Configuration configuration = (Configuration) entry.getKey();
            ConfigurationPanel configurationPanel = (ConfigurationPanel) entry.getValue();
            if (!configurationPanel.checkValid()) {
                select(configuration);
                return false;
            }
        }
        return true;
    }
}
