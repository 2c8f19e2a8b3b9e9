/*
 * A dialog panel that shows message flow templates grouped by category in a tree, next to fields
 * for name, detailed name, category and description. Each public constructor picks a mode and
 * first delegates to the private one, which builds the layout, fills the tree and then listens for
 * selection. Saving a flow (saveMode true) hides the empty/template radio buttons, prefills
 * editable fields and is valid only when all three name fields are filled; save() then builds a
 * new MessageTemplateInfo from them. Creating a flow makes the fields read-only, and picking a
 * template node copies its data into the fields. getSelectedFormat reports the outcome in both
 * modes.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.MessageTemplateInfo;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.swing.tree.BasicTreeCellRenderer;
import com.ixnodor.transform.swing.tree.TreeSearcher;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TemplateCatalogPanel extends BannerDialogPanel {

  protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor");

  JPanel messageTreePanel = new JPanel();
  JScrollPane treeScrollPane = new JScrollPane();
  JTree jCategoryTree = new JTree();
  JTextField jDetailedNameTextField = new JTextField();
  JLabel jLabel4 = new JLabel();
  JTextField jCategoryTextField = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextArea jDescriptionTextArea = new JTextAreaExt();
  JLabel jLabel1 = new JLabel();
  JScrollPane jScrollPane2 = new JScrollPane();
  /**
   * The root is a plain string node; category nodes sit under it, and template nodes sit under
   * those.
   */
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode("Message Flow Templates");
  private DefaultTreeModel model = new DefaultTreeModel(root);
  /**
   * Set on every tree selection change to the selected template, or to null. In save mode, save()
   * replaces it with the newly built template.
   */
  MessageTemplateInfo selectedFormatInfo;
  /**
   * Each icon is null if its resource is not on the classpath, because getImage returns null in
   * that case.
   */
  ImageIcon collapsedCategoryIcon = getImage("/images/collapsedsection.gif");
  ImageIcon categoryIcon = getImage("/images/section.gif");
  ImageIcon messageTemplateIcon = getImage("/images/messageflow16.gif");
  JPanel jNewMessagePanel = new JPanel();
  JRadioButton jEmptyFormatRadioButton = new JRadioButton();
  JRadioButton jSelectedFormatRadioButton = new JRadioButton();
  JLabel jLabel2 = new JLabel("Existing Templates");
  /**
   * Starts false and is set only after the delegated private constructor has finished. So tree
   * filling and layout always run as if not in save mode.
   */
  boolean saveMode;

  /**
   * toSave must not be null, because setMessageTemplateInfo reads its fields directly. The
   * description field has no listener, so only the three name fields take part in validation.
   */
  public TemplateCatalogPanel(MessageTemplateInfo[] formats, MessageTemplateInfo toSave){
    this(formats, "Save Message Template");
    saveMode = true;
    setHelpId("Exporting Message Flow As Template");
    jNewMessagePanel.setVisible(false);
    DocumentListener docListener = new DocumentListener(){

      public void insertUpdate(DocumentEvent e) {
        updateOKButtonForFormatInfoData();
      }

      public void removeUpdate(DocumentEvent e) {
        updateOKButtonForFormatInfoData();
      }

      public void changedUpdate(DocumentEvent e) {
        updateOKButtonForFormatInfoData();
      }
    };
    jFormatNameTextField.getDocument().addDocumentListener(docListener);
    jDetailedNameTextField.getDocument().addDocumentListener(docListener);
    jCategoryTextField.getDocument().addDocumentListener(docListener);
    // This also selects the "based on selected template" radio button, although that panel is
    // hidden in this mode.
    setMessageTemplateInfo(toSave);
    updateOKButton();
    setBanner(ImageUtils.getImage("/images/messageflow.gif", this), "Export Message Flow", "You can export the message flow as template. Please specify the template name, detailed name and category for the message flow.");

  }

  /**
   * Declared after the constructors, but all field initializers run before any constructor body,
   * so this field exists when jbInit and the save constructor use it.
   */
  JTextField jFormatNameTextField = new JTextField();
  JLabel jLabel5 = new JLabel();

  /**
   * Read-only fields get the panel background so they look like labels. The description area is
   * also made read-only here.
   */
  public TemplateCatalogPanel(Frame frame, MessageTemplateInfo[] formats ){
    this (formats, "New Message Flow");
    saveMode = false;
    setHelpId("Creating a Message Flow Based on an Existing Template");
    jDescriptionTextArea.setEditable(false);
    jFormatNameTextField.setEditable(false);
    jDetailedNameTextField.setEditable(false);
    jCategoryTextField.setEditable(false);
    jFormatNameTextField.setBackground(UIManager.getColor("Panel.background"));
    jDetailedNameTextField.setBackground(UIManager.getColor("Panel.background"));
    jCategoryTextField.setBackground(UIManager.getColor("Panel.background"));
    jDescriptionTextArea.setBackground(UIManager.getColor("Panel.background"));
    updateOKButton();
    setBanner(ImageUtils.getImage("/images/messageflow.gif", this), "Create Message Flow", "You can create an empty message flow or a message flow based on an existing template.");
  }

  /**
   * initHook runs after populateFormats, so selecting the root while filling the tree fires no
   * listener. Any exception is only logged at debug level, which can leave a partly built panel.
   */
  private TemplateCatalogPanel(MessageTemplateInfo[] formats, String title) {
    try {
      jbInit();
      ButtonGroup group = new ButtonGroup();
      group.add(jEmptyFormatRadioButton);
      group.add(jSelectedFormatRadioButton);
      jEmptyFormatRadioButton.setSelected(true);
      jCategoryTree.setModel(model);
      jCategoryTree.setCellRenderer(new TemplateNodeRenderer());
      jCategoryTree.putClientProperty("JTree.lineStyle", "Angled");
      jCategoryTree.setRowHeight(22);
      populateFormats(formats);
      initHook();
      setPreferredSize(new Dimension(580, 450));
    }
    catch (Exception ex) {
      log.debug("Stack Trace : " + ex.getMessage(), ex);
    }
  }

  /**
   * Grouping goes through a TreeMap, so categories appear sorted by name. A null category throws
   * NullPointerException. Each category's TreeSet orders its templates by their natural ordering
   * and keeps only one of any that compare equal. For example, A and C in category "X" plus B in
   * "W" give W:[B] and then X:[A, C in compare order]. An empty array leaves only the root.
   */
  void populateFormats(MessageTemplateInfo[] formats){
    TreeMap categoryTable = new TreeMap();
    for(int i = 0; i<formats.length; i++){
      MessageTemplateInfo format = formats[i];
      String category = format.getStandardCategory();
      Set formatSet = (Set)categoryTable.get(category);
      if(formatSet == null){
        formatSet = new TreeSet();
        categoryTable.put(category, formatSet);
      }
      formatSet.add(format);
    }
    for(Iterator it = categoryTable.entrySet().iterator(); it.hasNext();){
      Map.Entry entry = (Map.Entry)it.next();
      String category = (String)entry.getKey();
      Set catFormats = (Set)entry.getValue();
      DefaultMutableTreeNode catItem = new DefaultMutableTreeNode(category, true);
      root.add(catItem);
      for(Iterator its = catFormats.iterator(); its.hasNext();){
        MessageTemplateInfo format = (MessageTemplateInfo)its.next();
        TemplateInfoNode node = new TemplateInfoNode(format);
        catItem.add(node);
      }
    }
    // Tells the model that the whole subtree changed so the tree redraws the nodes just added. The
    // root is then selected, which leaves no template chosen.
    model.nodeStructureChanged(root);
    jCategoryTree.setSelectionPath(new TreePath(root.getPath()));
  }


  /**
   * Returns a template only when exactly one path is selected and it ends at a TemplateInfoNode.
   * The root, a category node, no selection or a multiple selection all give null.
   */
  public MessageTemplateInfo getSelectedMessageTemplateInTree(){
    TreePath[] selPathArr = jCategoryTree.getSelectionPaths();
    if(selPathArr != null && selPathArr.length == 1){
        TreeNode treeNode = (TreeNode)selPathArr[0].getLastPathComponent();
        if(treeNode != null){
          if(treeNode instanceof TemplateInfoNode){
            MessageTemplateInfo info = ((TemplateInfoNode)treeNode).getFormatInfo();
            return info;
          }
        }
    }
    return null;
  }

  /**
   * From here on, each selection change refreshes the fields and selectedFormatInfo through
   * updateSelectedFormat.
   */
  void initHook(){
    jCategoryTree.addTreeSelectionListener(new TreeSelectionListener(){
      public void valueChanged(TreeSelectionEvent e) {
        updateSelectedFormat();
      }

    });
  }
  void jbInit() throws Exception {

    // Every component below is placed at odd indices of these arrays. The even entries are fixed
    // pixel spacers between the FILL and PREFERRED cells. The tree panel takes the left cell, the
    // description panel spans the middle and right cells, and the radio panel spans the row below
    // both.
    double[][] tableLayoutInfo = {
      { 12, TableLayout.FILL, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
      { 12, TableLayout.FILL, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
    } ;
    TableLayout tableLayout = new TableLayout(tableLayoutInfo);
    setLayout(tableLayout);

    double[][] panel1TableLayoutInfo = {
      {2, TableLayout.FILL, 2},
      {2, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 6, TableLayout.PREFERRED, 2, TableLayout.FILL, 2}
    } ;
    TableLayout panel1Layout = new TableLayout(panel1TableLayoutInfo);
    messageTreePanel.setLayout(panel1Layout);

    double[][] jPanel2TableLayoutInfo = {
      {2, TableLayout.PREFERRED, 10, TableLayout.FILL, 2},
      {2, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 2}
    } ;
    TableLayout jPanel2Layout = new TableLayout(jPanel2TableLayoutInfo);
    JPanel messageDescPanel = new JPanel();
    messageDescPanel.setLayout(jPanel2Layout);

    double[][] newMessagePanelTableLayoutInfo = {
      {4, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 4},
      {12, TableLayout.PREFERRED, 6, TableLayout.PREFERRED, 12}
    } ;
    TableLayout newMessagePanelLayout = new TableLayout(newMessagePanelTableLayoutInfo);
    jNewMessagePanel.setLayout(newMessagePanelLayout);

    jLabel4.setText("Description");
    jLabel3.setText("Detailed Name");
    jLabel1.setText("Category");
    jEmptyFormatRadioButton.setText("Create empty message flow");
    jEmptyFormatRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jEmptyFormatRadioButton_actionPerformed(e);
      }
    });
    jSelectedFormatRadioButton.setText("Create based on selected template");
    jSelectedFormatRadioButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jSelectedFormatRadioButton_actionPerformed(e);
      }
    });

    jDescriptionTextArea.setWrapStyleWord(true);
    jDescriptionTextArea.setLineWrap(true);
    jNewMessagePanel.setToolTipText("");
    jLabel5.setText("Template Name");
    // Only the label and the tree are placed, in the lower cells of this panel. The cells above
    // them are left empty.
    messageTreePanel.add(jLabel2, "1,5");
    messageTreePanel.add(treeScrollPane, "1,7");
    jNewMessagePanel.add(jEmptyFormatRadioButton, "1,1");
    jNewMessagePanel.add(jSelectedFormatRadioButton, "1,3");
    messageDescPanel.add(jLabel5, "1,1");
    messageDescPanel.add(jFormatNameTextField, "1,3,3,3");
    messageDescPanel.add(jLabel3, "1,5");
    messageDescPanel.add(jDetailedNameTextField, "1,7,3,7");
    messageDescPanel.add(jLabel1, "1,9");
    messageDescPanel.add(jCategoryTextField, "1,11,3,11");
    messageDescPanel.add(jLabel4, "1,13");
    messageDescPanel.add(jScrollPane2, "1,15,3,15");
    jScrollPane2.getViewport().add(jDescriptionTextArea, null);
    treeScrollPane.getViewport().add(jCategoryTree, null);
    add(messageTreePanel, "1,1");
    add(messageDescPanel, "3,1,5,1");
    add(jNewMessagePanel, "1,3,5,3");

  }

  /**
   * Runs a partial-match search over the tree and selects the node it finds. Through the selection
   * listener, that selection also updates the fields.
   */
  private void onFindMessage(String text) {
      TreeSearcher treeSearcher = new TreeSearcher(jCategoryTree, text, false, true);
      treeSearcher.setMatchType(TreeSearcher.PARTIAL_MATCH);
      treeSearcher.selectNode();
  }

  /**
   * Selecting a template fills the fields and switches the radio choice to the template. Selecting
   * anything else clears all four fields and leaves selectedFormatInfo null.
   */
  void updateSelectedFormat(){
    selectedFormatInfo = getSelectedMessageTemplateInTree();
    if(selectedFormatInfo != null){
      jSelectedFormatRadioButton.setSelected(true);
      setMessageTemplateInfo(selectedFormatInfo);
    }else{
      jFormatNameTextField.setText("");
      jDetailedNameTextField.setText("");
      jCategoryTextField.setText("");
      jDescriptionTextArea.setText("");
    }
    updateOKButton();

  }

  /**
   * formatInfo must not be null. Each select(0,0) puts the caret at the start, so long values show
   * from their beginning.
   */
  void setMessageTemplateInfo(MessageTemplateInfo formatInfo){
    jSelectedFormatRadioButton.setSelected(true);

    jFormatNameTextField.setText(formatInfo.getStandardName());
    jFormatNameTextField.select(0,0);

    jDetailedNameTextField.setText(formatInfo.getStandardDetailedName());
    jDetailedNameTextField.select(0,0);

    jCategoryTextField.setText(formatInfo.getStandardCategory());
    jCategoryTextField.select(0,0);

    jDescriptionTextArea.setText(formatInfo.getDescription());
    jDescriptionTextArea.select(0,0);

  }

  /**
   * The name is resolved against this class, so a leading slash means a classpath root path. A
   * missing resource returns null instead of an icon.
   */
  public static ImageIcon getImage(String name) {
      URL curUrl = TemplateCatalogPanel.class.getResource(name);
      if(curUrl != null){
        ImageIcon icon = new ImageIcon(curUrl);
        return icon;
      }
      return null;
  }

  /**
   * In save mode this returns the template built by save(). When creating a flow, it returns the
   * tree template only if the template radio button is chosen, so null means "create an empty
   * flow".
   */
  MessageTemplateInfo getSelectedFormat(){
    if(saveMode){
      return selectedFormatInfo;
    }
    if(jSelectedFormatRadioButton.isSelected()){
      return selectedFormatInfo;
    }
    return null;
  }

//*******************************TemplateNodeRenderer*******************************//
class TemplateNodeRenderer extends BasicTreeCellRenderer {
  /**
   * Bold copy of the tree font, used for the root and category nodes. plainFont must be non-null
   * when the constructor runs.
   */
  Font boldFont;
  Font plainFont = UIManager.getFont("Tree.font");


  TemplateNodeRenderer(){
    boldFont = new Font(plainFont.getFontName(), plainFont.getStyle()|Font.BOLD, plainFont.getSize());
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value,boolean selected,boolean expanded,boolean leaf,int row,boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // The background is reset on every call, so non-selected cells match the tree instead of the
    // renderer default.
    setBackground(tree.getBackground());
    backgroundNonSelectionColor = tree.getBackground();//background of text
    // Only template nodes get the plain font and the template icon. The root falls into the else
    // branch, like a category node.
    if(value instanceof TemplateInfoNode){
      setFont(plainFont);
      setIcon(messageTemplateIcon);
    }
    else{
      setFont(boldFont);
      if(expanded)
        setIcon(categoryIcon);
      else
        setIcon(collapsedCategoryIcon);
    }
    return this;
  }

}

//*********************************TemplateInfoNode******************************//
class TemplateInfoNode extends DefaultMutableTreeNode{
  /**
   * The template this node shows. Its standard name is the text the tree displays.
   */
  MessageTemplateInfo elm;

  TemplateInfoNode(MessageTemplateInfo elm){
    this.elm = elm;
  }

  /**
   * JTree gets a node's text by calling toString, so this standard name is what the user sees and
   * reads.
   */
  public String toString(){
    return elm.getStandardName();
  }

  MessageTemplateInfo getFormatInfo(){
    return elm;
  }

}


  void jEmptyFormatRadioButton_actionPerformed(ActionEvent e) {
    updateOKButton();
  }

  void jSelectedFormatRadioButton_actionPerformed(ActionEvent e) {
    updateOKButton();
  }

  /**
   * Always returns true. In save mode the whitespace in the fields is kept as typed.
   */
  public boolean save() {
    if(saveMode){
      selectedFormatInfo = new MessageTemplateInfo(jFormatNameTextField.getText(), jDetailedNameTextField.getText(), jCategoryTextField.getText(), jDescriptionTextArea.getText());
    }
    return true;
  }

  /**
   * Validity is the same check the OK-button logic uses.
   */
  public boolean checkValid() throws IllegalStateException {
    return updateOKButton();
  }

  /**
   * When creating a flow, this is true if a template is selected, false if the template radio
   * button is on with no template, and true if the empty-flow option is on. In save mode, only the
   * field check decides.
   */
  boolean updateOKButton(){
    if(saveMode){
      return updateOKButtonForFormatInfoData();
    }else{
      if(selectedFormatInfo != null){
        return true;
      }else if(jSelectedFormatRadioButton.isSelected()){
        return false;
      }
    }
    return true;
  }

  /**
   * Requires non-empty name, detailed name and category; whitespace counts as filled. For example,
   * name "Orders", detailed name "" and category "X" give false. Outside save mode this is always
   * true.
   */
  boolean updateOKButtonForFormatInfoData(){
    if(saveMode){
      if((jFormatNameTextField.getText().length() != 0) && (jDetailedNameTextField.getText().length() != 0) && (jCategoryTextField.getText().length() != 0)){
        return true;
      }
      return false;
    }else{
      return true;
    }
  }
}
