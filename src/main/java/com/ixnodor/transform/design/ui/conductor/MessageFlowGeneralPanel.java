/*
 * Edits the general properties of a message flow (name, version, main-flow flag and description)
 * in a Swing panel. The constructor builds the layout once. setDesignElement then copies values
 * from a MessageFlow into the controls, and updateDesignElement writes them back, so
 * setDesignElement must run before any update. Every editing control is registered for
 * modification tracking, and find and selectLocation hook the panel into the search feature.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.SearchHelper;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.util.Version;

import java.awt.Insets;
import java.io.InputStream;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * General Panel providing editing ui for the properties of a 
 * Message Flow element.
 */
public class MessageFlowGeneralPanel extends DesignElementUI {

    
    final JLabel messageFlowLabel = new JLabel("Message Flow"); 
    JTextField messageFlowTextField = new JTextField(25);
    
    private JLabel descriptionLabel = new JLabel("Description");
    DescriptionUI jDescriptionTextArea = new DescriptionUI();
    
    private JLabel versionLabel = new JLabel("Version");
    JTextField versionTextField = new JTextField(12);

    /**
     * Maps to the flow's entry-point flag: selected means this flow is the entry point.
     */
    JCheckBox mainFlowCheck = new JCheckBox("Main Flow"); 
    
    /**
     * Set by setDesignElement; updateDesignElement writes into it, so it must not be null by then.
     */
    MessageFlow messageFlow;
    
    /**
     * Resolved relative to this class's package by getFindXML.
     */
    public static final  String FORMAT_SEARCH_XML = "FormatSearch.xml";   
 	
    /**
     * Any exception during layout setup is logged at debug level and not rethrown.
     */
    public MessageFlowGeneralPanel() {
        super();
        try {
            SwingUtils.setViewPanelProperties(this);
        	mainFlowCheck.setOpaque(false);
            initUI();
        } catch(Exception ex) {
            log.debug("Stack Trace : "+ex.getMessage(), ex );
        }
    }
    
    /**
     * Grid columns are a zero margin, a preferred-width label column, a 10-pixel gap, a
     * preferred-width field column and a filler. Rows alternate preferred-height rows with
     * 15-pixel gaps.
     */
    JPanel createFormatPane() {
        JPanel propertiesPane = new JPanel();
        propertiesPane.setOpaque(false);
        final int VG = 15;
        double [][] tableLayoutInfo = {
                   // 0    1   2     3              
                  {0.0 , TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, TableLayout.FILL, 0.0},
                  {0.0 , TableLayout.PREFERRED, VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 0.0}
        };         
        
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        propertiesPane.setLayout(tableLayout);
        propertiesPane.add(messageFlowLabel, "1, 1");
        propertiesPane.add(messageFlowTextField, "3, 1");
        propertiesPane.add(versionLabel, "1, 3");
        // "l, c" left-aligns the version field and centres it vertically. Because the field column
        // is as wide as the 25-column name field, the 12-column version field keeps its own width
        // instead of stretching.
        propertiesPane.add(versionTextField, "3, 3, l, c");
        // The check box spans from the label column to the field column on the third row.
        propertiesPane.add(mainFlowCheck, "1, 5, 3, 5");
        return propertiesPane;
    }

    private void initUI() throws Exception {
    	SwingUtils.associateWithLabel(messageFlowLabel, messageFlowTextField, "Name");
        SwingUtils.associateWithLabel(versionLabel, versionTextField, "Version");

        // The outer grid has 12-pixel side margins and a fill column. The details panel goes in
        // row 1, and the description fills row 7 above a bottom gap of 2 × 12 = 24 pixels.
        final int VG = 10;
        final int VV = 12; //Vertical and Horizontal side Gaps
        double [][] tableLayoutInfo = {
                   // 0   1   2      
                  {VV , TableLayout.FILL, VV},
                  {VV, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 2, TableLayout.FILL, 2*VV}
        };         
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        //JTextArea description properties
        jDescriptionTextArea.setMargin(new Insets(2,2,2,2));
        jDescriptionTextArea.setLineWrap(true);
        jDescriptionTextArea.setWrapStyleWord(true);
        JPanel formatPanel = createFormatPane();
        formatPanel.setOpaque(false);
        formatPanel.setBorder(new CompoundBorder(new TitledBorder("Message Flow Details"), new EmptyBorder(5,5,5,5)));
        
    	add(formatPanel, "1, 1");
        add(jDescriptionTextArea, "1, 7, 1, 7");

        bindNameProperty(messageFlowTextField, "Name");
        // Each control registered here takes part in the change detection enabled by
        // supportsChangeDetection.
        addModificationListener(messageFlowTextField);
        addModificationListener(versionTextField);
        addModificationListener(jDescriptionTextArea);
        addModificationListener(mainFlowCheck);
        
    }

    protected boolean supportsChangeDetection() {
        return true;    
    }

    /**
     * Callers must pass a MessageFlow; any other type throws ClassCastException at the cast. The
     * flow's version must be non-null because toString is called on it.
     */
    protected void setDesignElement(IDesignElement designElement) {
        this.messageFlow = (MessageFlow ) designElement;
        messageFlowTextField.setText(messageFlow.getMessageFlowName());
        versionTextField.setText(messageFlow.getVersion().toString());
        mainFlowCheck.setSelected(messageFlow.isEntryPoint());
        jDescriptionTextArea.setText(messageFlow.getDescription());
        // Moves the caret to the start so the description is shown from its beginning after
        // setText.
        jDescriptionTextArea.select(0,0);
        updateUIWithTasks();    
        SwingUtils.setEditable(this,isReadOnly());
    }

    protected boolean isEditing() {
        return false;
    }

    /**
     * Only the name is trimmed, so "  Orders " is stored as "Orders". The version is parsed from
     * the raw field text, and the description is stored exactly as typed. The method always
     * reports success.
     */
    public boolean updateDesignElement() {
        messageFlow.setMessageFlowName(messageFlowTextField.getText().trim());
        messageFlow.setVersion(new Version(versionTextField.getText()));
        messageFlow.setDescription(jDescriptionTextArea.getText());
        messageFlow.setEntryPoint(mainFlowCheck.isSelected());
        return true;
    }

    /**
     * Class-relative lookup, so the file must sit next to this class in the same package. The
     * stream is null if the resource is absent.
     */
    public InputStream getFindXML() {
        return MessageFlowGeneralPanel.class.getResourceAsStream(FORMAT_SEARCH_XML);
    }

    /**
     * Simply passes on SearchHelper's verdict for this panel.
     */
    public boolean find(FindProperties propertiesMap) {
        if (SearchHelper.find(this, propertiesMap)) {
            return true;
        }
        else
            return false;
    }

    /**
     * Only a null location selects the property control named by contextString, and the result is
     * always false.
     */
    public boolean selectLocation(Object location, String contextString) {
        if (location == null) {
            selectPropertyUI(contextString);
        } 
        return false;  
    }

    public void setReadOnly(boolean readOnly) {
        SwingUtils.setEditable(this, isReadOnly());
    }
    
}
