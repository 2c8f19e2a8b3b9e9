/*
 * Shows the property panels of the selected flow element as scrollable tabs down the left side of
 * a tabbed pane. selectFlowElement first has the current panels write their edits back to the
 * previously shown element through updateFlowElement, and only then rebuilds the tabs for the new
 * element through setFlowElement. The propertyPanels array and flowElementUI field carry the shown
 * element from one selection to the next. While panels are built and filled, modifications on the
 * MessageFlowUI are switched off, and a finally block switches them back on.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class FlowElementPropertiesPane extends JPanel
{
    /**
     * Null until the first setFlowElement call, and an empty array when no element is shown;
     * updateFlowElement returns early on null.
     */
    FlowElementPanel [] propertyPanels;
    private AbstractFlowElementUI flowElementUI;
    
    JTabbedPane tabbedPane = SmartTabbedPane.createSmall (JTabbedPane.LEFT, false);
    public FlowElementPropertiesPane(){
        setLayout( new BorderLayout());
        setOpaque(false);
        add(tabbedPane,BorderLayout.CENTER);
    }
    
    /**
     * Order matters: updateFlowElement must run while propertyPanels and flowElementUI still refer
     * to the old element, because setFlowElement replaces both.
     */
    public void selectFlowElement(AbstractFlowElementUI flowElementUI, MessageFlowEditor editor){
        ProcessMessageFlowModel root = null;
        if(editor !=null) root = editor.getRootModel();
        updateFlowElement( root );
        setFlowElement( flowElementUI,editor);
    }
    
    public void setFlowElement(AbstractFlowElementUI flowElementUI, MessageFlowEditor messageFlowEditor)
    {
        this.flowElementUI = flowElementUI;
        // Drops the tabs of the previous element before the new panels are added.
        tabbedPane.removeAll ();
        tabbedPane.setBorder (SwingUtils.EMPTY_BORDER);
        
        // avoid null pointer reference.
        propertyPanels = new FlowElementPanel [0];
        // With a null UI the pane stays empty. Otherwise messageFlowEditor must be non-null, since
        // its MessageFlowUI is read right away.
        if (flowElementUI != null){
            // create panels.
            MessageFlowUI messageFlowUI = messageFlowEditor.getMessageFlowUI();
            try{
                // Kept off while panels are created, wired and filled; the finally re-enables it
                // even if a panel throws.
                messageFlowUI.enableModifications(false);
                propertyPanels = flowElementUI.createPropertyPanels( messageFlowEditor);
                for (int i = 0; i < propertyPanels.length; i++) {
                    FlowElementPanel propertyPanel = propertyPanels[ i];
                    // Panels after the first two get the activity help id.
                    if( i>=2)
                        propertyPanel.setHelpId( flowElementUI.getFlowElement().getBaseType()+ " Activity");
                    if( messageFlowEditor.isReadOnly())
                        SwingUtils.setEditable( propertyPanel, messageFlowEditor.isReadOnly());
                    // Connects the panel to the MessageFlowUI so that edits in the panel can be
                    // reported there.
                    propertyPanel.handleModifications(messageFlowUI);
                    SwingUtils.setViewPanelProperties(propertyPanel);
                    JScrollPane scrollPane = new JScrollPane(propertyPanel);
                    // Each scroll-arrow step moves the view by 15 pixels.
                    scrollPane.getVerticalScrollBar().setUnitIncrement( 15);
                    tabbedPane.addTab(propertyPanel.getDisplayName(),scrollPane);
                }
                // With more than two tabs, the third tab (index 2) is opened first. This is the
                // first panel that gets the activity help id above.
                if( tabbedPane.getTabCount() > 2){
                    tabbedPane.setSelectedIndex( 2);
                }
                // Hands the element to every panel only after all tabs exist, which is why the
                // titles are set again below.
                setFlowElement(flowElementUI.getFlowElement());
                // set the names again now that the panels know their flow element.
                for(int i=0;i<propertyPanels.length;++i){
                    FlowElementPanel propertyPanel = propertyPanels[i];
                    tabbedPane.setTitleAt( i, propertyPanel.getDisplayName());
                }
            }finally{
                messageFlowUI.enableModifications(true);
            }
        }
    }
    /**
     * Has each panel write its fields into the element and ORs their isModified flags together.
     * For example, if panel 0 reports false and panel 1 reports true, modified ends as true. A
     * node change is then fired only when the element is still inside the given root model.
     */
    public void updateFlowElement( ProcessMessageFlowModel root)
    {
         if( propertyPanels == null)
             return;
         // First record whether modified or not.
         // We need to update the whole flow graph only if the flow
         // element actually gets modified.
        boolean modified = false;
        for (int i = 0; i < propertyPanels.length; i++) {
            FlowElementPanel propertyPanel = propertyPanels[ i];
            // Every panel writes back, even after an earlier panel has already reported a change;
            // the loop never stops early.
            propertyPanel.updateFlowElement();
            modified |= propertyPanel.isModified();
        }
        if( this.flowElementUI != null && modified){
            FlowElement flowElement = flowElementUI.getFlowElement();
            FlowEditor flowEditor = flowElementUI.getParentEditor();
            // The parent editor's root must be the same object as the root passed in, and it must
            // contain the element. An element from another or replaced model is therefore not
            // announced.
            if( ( flowElementUI.getParentEditor().getRootModel() == root) && flowElementUI.getParentEditor().getRootModel()
                    .containsInside( flowElement)){
                flowEditor.getModel().fireNodeChanged( flowElement);
            }
        }
    }
    /**
     * Pushes one element into all current panels in array order.
     */
    private void setFlowElement( FlowElement elm)
    {
        for (int i = 0; i < propertyPanels.length; i++) {
            FlowElementPanel panel = propertyPanels[ i];
            panel.setFlowElement(elm);
        }
    }
}
