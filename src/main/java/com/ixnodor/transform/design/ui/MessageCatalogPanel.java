/*
 * Displays a collection of MessageFormatInfo objects as a group combo, then a version combo, then
 * a category tree, and either lets the user pick one as the basis for a new message or edits and
 * exports a given format. populateMessages files every message into a group → version → list map
 * and fills the group combo; a group choice fills the version combo; a version choice rebuilds the
 * tree through categorize and getOrCreateCategoryPath. Selecting a format in the tree shows it in
 * the detail panel and records it in selectedFormatInfo, which getSelectedFormat, save and
 * checkValid read differently depending on saveMode. includeAllGroup is read only while messages
 * are categorized, and the constructor already categorizes, so setIncludeAllGroup takes effect
 * only when populateMessages is called again.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.tree.BaseTree;
import com.ixnodor.transform.swing.tree.BasicTreeCellRenderer;
import com.ixnodor.transform.swing.tree.TreeFindAction;
import com.ixnodor.transform.swing.tree.TreeSearcher;
import com.ixnodor.transform.util.CaseInsensitiveComparator;
import com.ixnodor.transform.util.InverseComparator;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

/**
 * Runs in one of two modes fixed by the public constructor chosen: export mode (saveMode true),
 * where the detail panel edits a format passed in, or selection mode, where the tree choice and
 * the radio buttons decide the result.
 */
public class MessageCatalogPanel extends DialogPanel
{
    protected static Log log = LogFactory.getLog(MessageCatalogPanel.class);
    /**
     * A group string such as "A;B" is split on this separator, and the message is filed under both
     * group A and group B.
     */
    public static final String GROUP_SEPARATOR = ";";

    /**
     * Shows only the categories and formats for the group and version currently selected in the
     * two combos.
     */
    JTree categoryTree = new BaseTree();
    JPanel newMessagePanel = new JPanel();
    MessageFormatDetailPanel messageFormatDetailPanel = new MessageFormatDetailPanel();
    /**
     * Hidden root (root visibility is turned off in the constructor); populateFormats empties and
     * refills it on every version change.
     */
    private DefaultMutableTreeNode root = new DefaultMutableTreeNode(
            "Message Formats");
    private DefaultTreeModel model = new DefaultTreeModel(root);
    /**
     * Category icons switch between collapsed and expanded forms in the renderer; format nodes
     * always get messageFormatIcon.
     */
    ImageIcon collapsedCategoryIcon = getImage("/images/collapsedsection.gif");
    ImageIcon categoryIcon = getImage("/images/section.gif");
    ImageIcon messageFormatIcon = getImage("/images/formatmessages.gif");
    JRadioButton emptyFormatRadioButton =
            new JRadioButton("Create empty message");
    JRadioButton selectedFormatRadioButton =
            new JRadioButton("Create based on selected message");
    JLabel existingFormatsLabel = new JLabel("Messages");

    /**
     * Set only by the public constructors and read by getSelectedFormat, save and checkValid to
     * choose their behaviour.
     */
    boolean saveMode;
    /**
     * Updated by tree selection in updateSelectedFormat and overwritten by save; null while no
     * single format node is selected.
     */
    MessageFormatInfo selectedFormatInfo;

    String standard;

    JLabel versionLabel = new JLabel("Versions");
    JLabel groupLabel = new JLabel("Message Group");
    JComboBox jVersionCombo = new JComboBox();
    JComboBox jGroupCombo = new JComboBox();
    private Collection messages;

    /**
     * Two-level map: group name → (version → List of MessageFormatInfo). Both levels may have a
     * null key, for ungrouped or versionless messages and for the aggregate group built when
     * includeAllGroup is on.
     */
    private Map groupCategorizedMap = new HashMap();

    JPanel formatTreePanel;
    private String title;
    private MessageFormatInfo toSave;
    private Designer designer;
    private JPanel newMessageOptionsPanel;

    /**
     * Must be set before populateMessages runs to have any effect, because addGroupVersion reads
     * it only during categorization.
     */
    boolean includeAllGroup; //to build message tree containing all other groups nodes as null.

    /**
     * Export mode without a Designer.
     */
    public MessageCatalogPanel(Collection messages, MessageFormatInfo toSave) {
        this(messages, toSave, null);
    }

    /**
     * Export mode: the creation options are hidden, the detail panel stays editable, and every
     * edit fires a state change so the dialog can react. The preferred size set here replaces the
     * 675x575 one, because this body runs after the private constructor.
     */
    public MessageCatalogPanel(Collection messages, MessageFormatInfo toSave,
            Designer designer) {
        this(messages, "Export to Library");
        this.toSave = toSave;
        this.designer = designer;
        saveMode = true;
        newMessagePanel.setVisible(false);
        messageFormatDetailPanel.setBorder(new TitledBorder("Message Details"));
        messageFormatDetailPanel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateOKButtonForFormatInfoData();
            }
        });
        // Preloads the format being exported into the detail panel; this also selects the "based
        // on selected" radio button.
        setMessageFormatInfo(toSave);
        setPreferredSize(new Dimension(650, 460));
    }

    /**
     * Selection mode that allows new-message creation and has no Designer.
     */
    public MessageCatalogPanel(Collection messages) {
        this(messages, true, null);
    }

    public MessageCatalogPanel(Collection messages, Designer designer) {
        this(messages, true, designer);
    }

    public MessageCatalogPanel(Collection messages,
            boolean allowNewMessageCreation) {
        this(messages, allowNewMessageCreation, null);
    }

    /**
     * Selection mode: details are read-only. When creation is not allowed, the "based on selected"
     * option is forced, so checkValid and getSelectedFormat then require a format selected in the
     * tree.
     */
    public MessageCatalogPanel(Collection messages,
            boolean allowNewMessageCreation, Designer designer) {
        this(messages, "New Message Format");
        this.designer = designer;
        saveMode = false;
        messageFormatDetailPanel.setEditable(false);
        newMessagePanel.setVisible(allowNewMessageCreation);
        if (!allowNewMessageCreation) {
            selectedFormatRadioButton.setSelected(true);
        }
    }

    /**
     * Shared setup for both modes. Any exception is logged and swallowed, so a failure leaves a
     * partly built panel instead of throwing to the caller. The tree model must be set before
     * populateMessages, which fills it; the selection listener is added by initHook only
     * afterwards, so building the first tree does not trigger updateSelectedFormat.
     */
    private MessageCatalogPanel(Collection messages, String title) {
        this.title = title;
        try {
            categoryTree.setModel(model);
            categoryTree.setCellRenderer(new MessageFormatNodeRenderer());
            categoryTree.setRootVisible(false);
            categoryTree.setShowsRootHandles(true);

            TreeFindAction treeFindAction = new TreeFindAction();
            treeFindAction.setStartsWith(false);
            treeFindAction.install(categoryTree);

            // An empty collection leaves standard null; only the first element's standard is used.
            if (messages.size() > 0) {
                standard =
                        ((MessageFormatInfo) messages.iterator().next()).getStandard();
            }
            this.messages = messages;
            populateMessages(messages);
            init();
            initHook();
            setPreferredSize(new Dimension(675, 575));
        }
        catch (Exception ex) {
            log.error("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    /**
     * Instance field initializers run before any constructor body, so both listeners already exist
     * when the constructor calls populateMessages.
     */
    ActionListener groupListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            groupChanged();
        }
    };

    ActionListener versionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            versionChanged();
        }
    };

    /**
     * Detaches the combo listeners while the items and map are rebuilt, so that clearing and
     * refilling the combos cannot call groupChanged or versionChanged against half-built state. It
     * then reattaches them and calls groupChanged explicitly; the version combo's
     * setSelectedIndex(0) fires versionChanged, which rebuilds the tree.
     */
    public void populateMessages(Collection messages) {
        jGroupCombo.removeActionListener(groupListener);
        jVersionCombo.removeActionListener(versionListener);

        jGroupCombo.removeAllItems();
        jVersionCombo.removeAllItems();

        // Clearing first keeps entries from a previous collection from surviving a repopulate.
        groupCategorizedMap.clear();
        categorizeByGroup(messages);
        populateGroupNames(groupCategorizedMap);

        jGroupCombo.addActionListener(groupListener);
        jVersionCombo.addActionListener(versionListener);

        groupChanged(); //force loading of version.
    }

    public void setAllowEmptyMessage(boolean allow) {
        emptyFormatRadioButton.setEnabled(allow);
        if (!allow) {
            selectedFormatRadioButton.setSelected(true);
        }
    }

    public String getDisplayName() {
        return title;
    }

    /**
     * Groups are listed in case-insensitive order, and the first one is selected while the group
     * listener is still detached.
     */
    private void populateGroupNames(Map groupMessages) {
        jGroupCombo.setModel(new DefaultComboBoxModel(getGroups(groupMessages)));
        if (jGroupCombo.getItemCount() > 0) {
            jGroupCombo.setSelectedIndex(0);
        }
    }

    private String[] getGroups(Map groupMessages) {
        if (groupMessages != null) {
            Set set = groupMessages.keySet();
            String[] allVersions = new String[set.size()];
            allVersions = (String[]) set.toArray(allVersions);
            Arrays.sort(allVersions, CaseInsensitiveComparator.CASE_INSENSITIVE_ORDER);
            return allVersions;
        }
        return new String[0];
    }

    /**
     * Called with the group listener attached, so selecting index 0 here fires versionChanged and
     * refreshes the tree for the first version.
     */
    private void populateVersionNames(Map groupMessages) {
        String versions[] = getVersions(groupMessages);

        jVersionCombo.setModel(new DefaultComboBoxModel(versions));
        if (jVersionCombo.getItemCount() > 0) {
            jVersionCombo.setSelectedIndex(0);
        }
    }

    /**
     * Versions are sorted with InverseComparator wrapped around the case-insensitive order. A null
     * key is then moved to the front, and an empty key is put in front of that, so when both exist
     * the list starts "", null. A null map yields an empty array.
     */
    private String[] getVersions(Map versionCategorizedMap) {
        if (versionCategorizedMap != null) {
            Set set = versionCategorizedMap.keySet();
            ArrayList versions = new ArrayList(set);

            Collections.sort(versions,
                    new InverseComparator(CaseInsensitiveComparator.CASE_INSENSITIVE_ORDER));
            if (versions.contains(null)) {
                versions.remove(null);
                versions.add(0, null); //place it 1st.
            }

            if (versions.contains("")) {
                versions.remove("");
                versions.add(0, ""); //place it 1st.
            }

            String[] allVersions = new String[versions.size()];
            allVersions = (String[]) versions.toArray(allVersions);
            return allVersions;
        }
        return new String[0];
    }

    /**
     * An unknown or null group has no map, which makes getVersions return an empty array and
     * leaves the version combo empty.
     */
    void groupChanged() {
        Map groupMessages = (Map) groupCategorizedMap.get(getSelectedGroup());
        populateVersionNames(groupMessages);
    }

    /**
     * A missing group map yields an empty list, so the tree is cleared rather than left stale.
     */
    void versionChanged() {
        List messageFormatList;
        Map groupMessages = (Map) groupCategorizedMap.get(getSelectedGroup());
        if (groupMessages != null) {
            messageFormatList = (List) groupMessages.get(getSelectedVersion());
        }
        else {
            messageFormatList = new ArrayList();
        }
        populateFormats(messageFormatList);
    }

    /**
     * Each message is filed once for every group name parsed from its group string.
     */
    private void categorizeByGroup(Collection messages) {
        Iterator it = messages.iterator();
        while (it.hasNext()) {
            MessageFormatInfo info = (MessageFormatInfo) it.next();
			String groups = StringUtils.fixEmpty(info.getGroup());
            String[] groupNames = getAllGroupNames(groups);

            for (int i = 0; i < groupNames.length; i++) {
                String group = groupNames[i];
                addGroupVersion(info, group, includeAllGroup);
            }
        }
    }

    /**
     * Creates the group's version map on first use. With includeAllGroup on, every message with a
     * non-empty group is also filed under the null group key, once per group name. For example,
     * "A;B" adds the message to A, to B and twice to the null group; the TreeSet in categorize
     * later merges the repeats into one tree node.
     */
    private void addGroupVersion(MessageFormatInfo info, String group, boolean includeAllGroup) {
        Map groupMessages = (Map) groupCategorizedMap.get(group);
        if (groupMessages == null) {
            groupMessages = new HashMap();
            groupCategorizedMap.put(group, groupMessages);
        }

        addVersion(info, groupMessages);

        if (includeAllGroup && StringUtils.isNotEmpty(group)) {
            String allGroup = null;
            Map allGroupMessages = (Map) groupCategorizedMap.get(allGroup);
            if (allGroupMessages == null) {
                allGroupMessages = new HashMap();
                groupCategorizedMap.put(allGroup, allGroupMessages);
            }
            addVersion(info, allGroupMessages);
        }
    }

    /**
     * The version key comes from StringUtils.fixEmpty on the standard version. Messages keep
     * insertion order within a version list.
     */
    private void addVersion(MessageFormatInfo info, Map groupMessages) {
        String standardVersion =
	        StringUtils.fixEmpty(info.getStandardVersion());
        List versionMessages = (List) groupMessages.get(standardVersion);
        if (versionMessages == null) {
            versionMessages = new ArrayList();
            groupMessages.put(standardVersion, versionMessages);
        }
        versionMessages.add(info);
    }

    /**
     * A null group string gives a one-element array holding null, so ungrouped messages land under
     * the null group key.
     */
    private String[] getAllGroupNames(String groupStr) {
        String[] groups;
        if (groupStr != null) {
            groups = StringUtils.split(groupStr, GROUP_SEPARATOR);
        }
        else {
            groups = new String[1];
        }
        return groups;
    }

    /**
     * Files messages by version alone, with no group level, reusing addVersion.
     */
    private void categorizeByVersion(Collection messages, Map mapByVersion) {
        Iterator it = messages.iterator();
        while (it.hasNext()) {
            MessageFormatInfo info = (MessageFormatInfo) it.next();
            addVersion(info, mapByVersion);
        }
    }

    private Object getSelectedVersion() {
        return jVersionCombo.getSelectedItem();
    }

    private Object getSelectedGroup() {
        return jGroupCombo.getSelectedItem();
    }

    /**
     * Children are changed directly on the nodes, which sends the model no events, so
     * nodeStructureChanged is needed to make the tree redraw. Selecting the hidden root afterwards
     * leaves no format selected, so getSelectedFormatInTree returns null and, once the listener is
     * attached, the detail panel is cleared.
     */
    void populateFormats(List formats) {
        root.removeAllChildren();
        TreeMap categoryTable = categorize(formats);

        Iterator it = categoryTable.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String category = (String) entry.getKey();
            Set catFormats = (Set) entry.getValue();
            DefaultMutableTreeNode catItem =
                    getOrCreateCategoryPath(root, category);
            Iterator its = catFormats.iterator();
            while (its.hasNext()) {
                MessageFormatInfo format = (MessageFormatInfo) its.next();
                MessageFormatNode node = new MessageFormatNode(format);
                catItem.add(node);
            }
        }
        model.nodeStructureChanged(root);
        categoryTree.setSelectionPath(new TreePath(root.getPath()));
    }

    /**
     * The TreeMap orders categories by natural String order. A null category becomes "", which
     * getOrCreateCategoryPath maps to the root itself, so such formats hang directly under the
     * root. Each TreeSet sorts formats by their natural ordering, so MessageFormatInfo must be
     * Comparable, and formats that compare equal merge into one node.
     */
    private TreeMap categorize(List formats) {
        TreeMap categoryTable = new TreeMap();
        for (int i = 0; i < formats.size(); i++) {
            MessageFormatInfo format = (MessageFormatInfo) formats.get(i);
            String category = format.getStandardCategory();
            if (category == null) {
                category = "";
            }
            Set formatSet = (Set) categoryTable.get(category);
            if (formatSet == null) {
                formatSet = new TreeSet();
                categoryTable.put(category, formatSet);
            }
            formatSet.add(format);
        }
        return categoryTable;
    }

    /**
     * Walks or creates one category node per path segment and returns the deepest one. A backslash
     * is searched first, and '/' is used only when the remaining path has no backslash. "A/B/C"
     * yields A → B → C, but "A/B\C" yields "A/B" → "C". A trailing separator, as in "A/", ends at
     * A; an empty path returns the parent unchanged.
     */
    static DefaultMutableTreeNode getOrCreateCategoryPath(
            DefaultMutableTreeNode parent, String path) {
        if (StringUtils.isEmpty(path)) {
            return parent;
        }
        int index = path.indexOf('\\');
        if (index == -1) {
            index = path.indexOf('/');
        }
        String nodeName;
        if (index != -1) {
            nodeName = path.substring(0, index);
            path = path.substring(index + 1);
        }
        else {
            nodeName = path;
            path = "";
        }

        CategoryNode childItem = findChildCategoryNode(parent, nodeName);
        if (childItem == null) {
            childItem = new CategoryNode(nodeName);
            parent.add(childItem);
        }

        if (path.length() != 0) {
            return getOrCreateCategoryPath(childItem, path);
        }
        return childItem;
    }

    /**
     * Linear scan over the direct children. Only CategoryNode children are compared, so a format
     * node whose name matches a category is never reused as a category.
     */
    static CategoryNode findChildCategoryNode(DefaultMutableTreeNode parent,
            String name) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            TreeNode child = parent.getChildAt(i);
            if (child instanceof CategoryNode) {
                CategoryNode cat = (CategoryNode) child;
                if (name.equals(cat.getName())) {
                    return cat;
                }
            }
        }
        return null;
    }

    /**
     * Returns a format only when exactly one path is selected and it ends at a format node;
     * multiple selections, categories or the root give null.
     */
    public MessageFormatInfo getSelectedFormatInTree() {
        TreePath[] selPathArr = categoryTree.getSelectionPaths();
        if ((selPathArr != null) && (selPathArr.length == 1)) {
            TreeNode treeNode =
                    (TreeNode) selPathArr[0].getLastPathComponent();
            if ((treeNode != null) && (treeNode instanceof MessageFormatNode)) {
                MessageFormatInfo info =
                        ((MessageFormatNode) treeNode).getFormatInfo();
                return info;
            }
        }
        return null;
    }

    /**
     * Package-private hook called last in the shared constructor, after the first tree has been
     * built.
     */
    void initHook() {
        categoryTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                updateSelectedFormat();
            }
        });
    }

    /**
     * hidemode 3 makes invisible components take no space, so hiding the creation options or the
     * combos collapses their area. The tree and detail panels sit side by side, and the options
     * panel spans a new row.
     */
    private void init() throws Exception {
        setLayout(new MigLayout("hidemode 3, fill", "[fill][fill]"));
        // This local shadows the field, but createFormatTreePanel also assigns the field, so both
        // refer to the same panel, which hideVersionInfo and hideGroupInfo later revalidate.
        JPanel formatTreePanel = createFormatTreePanel();
        add(formatTreePanel, "grow 10, width 100:300:400");
        add(messageFormatDetailPanel, "gapx 10, grow 10, width 200:350");
        newMessageOptionsPanel = createNewMessagePanel();
        add(
                newMessageOptionsPanel,
                "newline, grow, span");
    }

    /**
     * The ButtonGroup makes the two options exclusive. "Empty" is the default, but the public
     * constructors run after this and may switch to the other option.
     */
    private JPanel createNewMessagePanel() {
        ButtonGroup group = new ButtonGroup();
        group.add(emptyFormatRadioButton);
        group.add(selectedFormatRadioButton);
        emptyFormatRadioButton.setSelected(true);

        selectedFormatRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jSelectedFormatRadioButton_actionPerformed(e);
            }
        });

        emptyFormatRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jEmptyFormatRadioButton_actionPerformed(e);
            }
        });

        newMessagePanel.setLayout(new MigLayout("ins 0"));
        newMessagePanel.add(emptyFormatRadioButton, "wrap");
        newMessagePanel.add(selectedFormatRadioButton, "wrap");
        newMessagePanel.setBorder(new TitledBorder("Message Creation Options"));
        return newMessagePanel;
    }

    /**
     * Pressing Enter in the text field and clicking Find share one listener, so both run the same
     * tree search.
     */
    private JPanel createFormatTreePanel() {
        MigLayout migLayout =
                new MigLayout("hidemode 3, fill, ins 0", "[fill]");
        formatTreePanel = new JPanel();
        formatTreePanel.setLayout(migLayout);
        formatTreePanel.add(new JLabel("Find"), "wrap 0");
        final JTextField findTextField = new JTextField(18);
        JButton findButton = new JButton("Find");

        ActionListener findAct = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onFindMessage(findTextField.getText());
            }
        };

        findButton.addActionListener(findAct);
        findTextField.addActionListener(findAct);

        formatTreePanel.add(findTextField);
        formatTreePanel.add(findButton, "wrap 10");

        formatTreePanel.add(groupLabel, "span, wrap 2");
        formatTreePanel.add(jGroupCombo, "span, wrap 10");

        formatTreePanel.add(versionLabel, "span, wrap 2");
        formatTreePanel.add(jVersionCombo, "span, wrap 10");

        formatTreePanel.add(existingFormatsLabel, "span, wrap 2");
        formatTreePanel.add(new JScrollPane(categoryTree), "span, growx, growy");

        return formatTreePanel;
    }

    /**
     * Selecting a format switches to the "based on selected" option and shows its details; any
     * other selection clears the details and, through the assignment, resets selectedFormatInfo to
     * null.
     */
    void updateSelectedFormat() {
        selectedFormatInfo = getSelectedFormatInTree();
        if (selectedFormatInfo != null) {
            selectedFormatRadioButton.setSelected(true);
            setMessageFormatInfo(selectedFormatInfo);
        }
        else {
            messageFormatDetailPanel.clear();
        }
    }

    void setMessageFormatInfo(MessageFormatInfo formatInfo) {
        selectedFormatRadioButton.setSelected(true);
        messageFormatDetailPanel.setMessageFormatInfo(formatInfo);
    }

    /**
     * Delegates to the inherited fireStateChanged so that listeners can re-check the dialog's
     * validity.
     */
    void updateOKButtonForFormatInfoData() {
        fireStateChanged();
    }

    /**
     * Loads an image resource relative to this class; the icon field initializers call it.
     */
    public static ImageIcon getImage(String name) {
        return ImageUtils.getImage(name, MessageCatalogPanel.class);
    }

    /**
     * In export mode this returns whatever save last stored, which is toSave after a save. In
     * selection mode null means the "empty message" option was chosen.
     */
    public MessageFormatInfo getSelectedFormat() {
        if (saveMode) {
            return selectedFormatInfo;
        }
        if (selectedFormatRadioButton.isSelected()) {
            return selectedFormatInfo;
        }
        return null;
    }
    
    /**
     * The one-argument form passes groupSupported as false, so it always hides the group controls
     * as well.
     */
    public void setVersionSupported(boolean versionSupported) {
    	setVersionSupported(versionSupported, false);
    }

    /**
     * Needs init to have built formatTreePanel; the hide methods also hide the matching fields in
     * the detail panel.
     */
    public void setVersionSupported(boolean versionSupported, boolean groupSupported) {
        if (!versionSupported) {
            hideVersionInfo();
            messageFormatDetailPanel.hideVersionInfo();
        }
        
        if (!groupSupported) {
        	hideGroupInfo();
        	messageFormatDetailPanel.hideGroupInfo();
        }
    }

    public boolean isIncludeAllGroup() {
        return includeAllGroup;
    }

    public void setIncludeAllGroup(boolean includeAllGroup) {
        this.includeAllGroup = includeAllGroup;
    }

    /**
     * Invalidates and revalidates so the hidemode 3 layout reclaims the space of the hidden
     * controls right away.
     */
    private void hideVersionInfo() {
        jVersionCombo.setVisible(false);
        versionLabel.setVisible(false);
        formatTreePanel.invalidate();
        formatTreePanel.validate();
        this.validate();
        this.revalidate();
    }

    private void hideGroupInfo() {
        jGroupCombo.setVisible(false);
        groupLabel.setVisible(false);
        formatTreePanel.invalidate();
        formatTreePanel.validate();
        this.validate();
        this.revalidate();
    }

    void jEmptyFormatRadioButton_actionPerformed(ActionEvent e) {
    }

    /**
     * Fires a state change so that listeners can re-run checkValid, which in selection mode now
     * requires a tree selection.
     */
    void jSelectedFormatRadioButton_actionPerformed(ActionEvent e) {
        fireStateChanged();
    }

    /**
     * Always returns true. In export mode the selected version text, possibly null or "", is
     * written into toSave as its version name, and the detail panel then writes its edits into the
     * same object. In selection mode the current tree format, or null, is recorded.
     */
    public boolean save() {
        if (saveMode) {
            selectedFormatInfo = toSave;
            toSave.setVersionName((String) jVersionCombo.getSelectedItem());
            messageFormatDetailPanel.save(toSave);
        }
        else {
            selectedFormatInfo = getSelectedFormatInTree();
        }

        return true;
    }

    /**
     * Export mode is valid unless the detail panel reports invalid input. Selection mode is valid
     * when the empty option is chosen, or when a single format node is selected in the tree.
     */
    public boolean checkValid() throws IllegalStateException {
        if (saveMode) {
            if (messageFormatDetailPanel.isInvalidInput()) {
                return false;
            }
            return true;
        }
        else {
            if (selectedFormatRadioButton.isSelected()) {
                MessageFormatInfo selectedFormatInTree =
                        getSelectedFormatInTree();
                if (selectedFormatInTree != null) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return true;
            }
        }
    }

    /**
     * Format nodes match on their standard name or detailed name, and category nodes on their
     * name; any other node, such as the root, never matches.
     */
    public static class MessageInfoNodeMatcher implements
            TreeSearcher.NodeMatcher {
        public boolean match(TreeNode node,
                TreeSearcher.TextMatcher textMatcher) {
            if (node instanceof MessageFormatNode) {
                MessageFormatNode messageFormatNode =
                        (MessageFormatNode) node;
                MessageFormatInfo formatInfo =
                        messageFormatNode.getFormatInfo();
                if (textMatcher.matchContent(formatInfo.getStandardName())) {
                    return true;
                }
                else if (textMatcher.matchContent(formatInfo.getStandardDetailedName())) {
                    return true;
                }
            }
            else if (node instanceof CategoryNode) {
                CategoryNode categoryNode = (CategoryNode) node;
                if (textMatcher.matchContent(categoryNode.getName())) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Builds a fresh searcher for each search using partial matching and the node matcher above,
     * then lets it select the matching node. The selection listener then updates the details.
     */
    private void onFindMessage(String text) {
        TreeSearcher treeSearcher =
                new TreeSearcher(categoryTree, text, false, true);
        treeSearcher.setMatchType(TreeSearcher.PARTIAL_MATCH);
        treeSearcher.setNodeMatcher(new MessageInfoNodeMatcher());
        treeSearcher.selectNode();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The user object is the category name. The distinct type lets findChildCategoryNode and the
     * search matcher tell categories apart from format nodes.
     */
    static class CategoryNode extends DefaultMutableTreeNode {
        CategoryNode(String name) {
            super(name);
        }

        String getName() {
            return (String) getUserObject();
        }
    }

    /**
     * Carries no user object; the tree shows a format node through toString, which returns the
     * standard name.
     */
    class MessageFormatNode extends DefaultMutableTreeNode {
        MessageFormatInfo elm;

        MessageFormatNode(MessageFormatInfo elm) {
            this.elm = elm;
        }

        public String toString() {
            return elm.getStandardName();
        }

        MessageFormatInfo getFormatInfo() {
            return elm;
        }
    }

    /**
     * Paints every node on the tree background. Formats use the plain tree font and the format
     * icon; all other nodes are bold and get a category icon chosen by their expansion state.
     */
    class MessageFormatNodeRenderer extends BasicTreeCellRenderer {
        Font boldFont;
        /**
         * The bold font keeps the name, size and existing style bits of the UI tree font, with
         * BOLD ORed into the style.
         */
        Font plainFont = UIManager.getFont("Tree.font");

        MessageFormatNodeRenderer() {
            boldFont =
                    new Font(plainFont.getFontName(), plainFont.getStyle()
                    | Font.BOLD, plainFont.getSize());
        }

        public Component getTreeCellRendererComponent(JTree tree,
                Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected,
                    expanded, leaf, row, hasFocus);
            this.setBackground(tree.getBackground());
            this.backgroundNonSelectionColor = tree.getBackground();
            if (value instanceof MessageFormatNode) {
                setFont(plainFont);
                setIcon(messageFormatIcon);
            }
            else {
                setFont(boldFont);
                if (expanded) {
                    setIcon(categoryIcon);
                }
                else {
                    setIcon(collapsedCategoryIcon);
                }
            }
            return this;
        }

    }

}
