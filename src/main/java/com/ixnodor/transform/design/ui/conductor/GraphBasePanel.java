/*
 * Builds the message-flow designer panel. The left side of a split pane holds a vertical action
 * toolbar and the root MessageFlowEditor. The right side holds a dockable Activities/Navigation
 * panel, and a speed bar of dock buttons runs along the east edge. The constructor creates the
 * editor before initUI lays everything out, and setDesignElement needs the drag bar that initUI
 * creates, so it must run after construction. setDesignElement stores the flow and context and
 * passes the flow's model to setModel, which hands it to the editor, registers a selection
 * listener and binds the navigation panel. Selection changes then reach the single shared
 * properties pane, and toolbar actions find their editor through an ActiveEditor each time they
 * fire.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowModel;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.FieldsFormatUI;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DesktopUtil;
import com.ixnodor.transform.swing.DockablePanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JSplitPaneExt;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.icon.VerticalTextIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import lt.monarch.graph.swing.NavigationPanel;

class GraphBasePanel extends JPanel{

    /**
     * The one editor this panel owns; selection, find, focus, read-only and every toolbar action
     * in this class are delegated to it.
     */
    MessageFlowEditor rootEditor;
    ActionToolBar toolbar = new ActionToolBar();
    MessageFlow messageFlow;
    DesignUIContext cxt;
    /**
     * Created on the first setModel call and placed inside navWrapperPanel; later calls only
     * rebind it to the editor's current graph panel.
     */
    NavigationPanel navigationPanel;
    JPanel navWrapperPanel = new JPanel();
    /**
     * Keys shared by addComponent in initUI and getComponentAction in createSpeedbar; both sides
     * must use the same string for a speed-bar button to reach its dock component.
     */
    private static final String ACTIVITIES ="Activities";
    private static final String NAVIGATION ="Navigation";
    private MessageFlowUI messageFlowUI;
    /**
     * One pane reused for every selected element; FieldsFormatUI shows it in setDesignElement and
     * restoreUI and removes it in saveUI.
     */
    FlowElementPropertiesPane flowElementPropertiesPane = new FlowElementPropertiesPane();
    /**
     * Assigned in initUI, so it is null until the constructor returns; setDesignElement depends on
     * it.
     */
    ComponentDragBar componentDragBar;

    GraphBasePanel(MessageFlowUI messageFlowUI){
        this.messageFlowUI=messageFlowUI;
        // The editor must exist before initUI, which places it in the center of the main panel.
        rootEditor =new MessageFlowEditor(new MessageFlowSettings());
        rootEditor.setGraphBasePanel(this);
        HelpManager.setHelpIdString(toolbar, "Message Flow Tool Bar");
        initUI();
    }


    /**
     * Called from the selection listener; a fresh RootActiveEditor always yields rootEditor, whose
     * current selection is shown, or the pane is cleared when nothing is selected.
     */
    private void selectCurrentSelectionPropertyPane( ) {
        MessageFlowEditor activeMessageFlowEditor = new RootActiveEditor().getActiveMessageFlowEditor();
        FlowElementUI selectedFlowElementUI = activeMessageFlowEditor.getSelectedFlowElementUI();
        selectPropertyPane(selectedFlowElementUI);
    }

    /**
     * A non-null element must be an AbstractFlowElementUI whose parent editor is a
     * MessageFlowEditor, or the casts throw ClassCastException; null clears the pane with (null,
     * null).
     */
    public void selectPropertyPane(FlowElementUI selectedFlowElementUI) {
        if (selectedFlowElementUI != null) {
            flowElementPropertiesPane.selectFlowElement((AbstractFlowElementUI) selectedFlowElementUI, (MessageFlowEditor) selectedFlowElementUI.getParentEditor());
        }
        else {
            flowElementPropertiesPane.selectFlowElement(null, null);
        }
    }

    /**
     * Same casts and null handling as selectPropertyPane, but calls the pane's setFlowElement
     * instead of selectFlowElement.
     */
    public void showPropertyPane(FlowElementUI selectedFlowElementUI) {
        if (selectedFlowElementUI != null) {
            flowElementPropertiesPane.setFlowElement((AbstractFlowElementUI) selectedFlowElementUI, (MessageFlowEditor) selectedFlowElementUI.getParentEditor());
        }
        else {
            flowElementPropertiesPane.setFlowElement(null, null);
        }
    }

    public void updatePropertyPane(ProcessMessageFlowModel rootModel) {
        flowElementPropertiesPane.updateFlowElement(rootModel);
    }
    MessageFlowEditor getActiveMessageFlowEditor() {
        return rootEditor;
    }

    /**
     * Only FlowElement and Link locations are handled, each by asking the editor to select it;
     * property and context are ignored, and any other object, including null, returns false.
     */
    public boolean selectLocation(Object location,String property,DesignUIContext context) {
        if (location instanceof FlowElement) {
            return rootEditor.selectFlowElement((FlowElement)location);
        }
        else if (location instanceof Link) {
            return rootEditor.selectLink((Link) location);
        }

        return false;
    }

    public FlowElement getSelectedFlowElement() {
        return rootEditor.getSelectedFlowElement();
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    /**
     * The element must be a MessageFlow or the cast throws. The context is stored before setModel
     * runs, because setModel passes getContext() on to the editor.
     */
    public void setDesignElement(IDesignElement elm, DesignUIContext cxt) {
        messageFlow = (MessageFlow) elm;
        this.cxt = cxt;
        componentDragBar.setApplication(cxt.getApplication());
        setModel(messageFlow.getModel());
        FieldsFormatUI.showPropertiesComponent(messageFlowUI,flowElementPropertiesPane);
    }

    public void updateFormulaReferences() {
        ProcessMessageFlowModel model = messageFlow.getModel();
        model.updateFormulaReferences();
    }

    public MessageFlow getMessageFlow() {
        return messageFlow;
    }

    DesignUIContext getContext() {
        return cxt;
    }

    /**
     * Each call adds another selection listener to the editor, then creates the navigation panel
     * if needed and binds it to the editor's graph panel as it stands after the new model is set.
     */
    public void setModel(MessageFlowModel model) {
        rootEditor.setModel(model, messageFlowUI, getContext());
        initSelectionListener();
           if(navigationPanel ==null){
                      navigationPanel =new NavigationPanel(rootEditor.getGraphPanel());
                      HelpManager.setHelpIdString(navigationPanel,"Navigation Pane");
                      navWrapperPanel.add(navigationPanel);
           }
           navigationPanel.setGraphPanel(rootEditor.getGraphPanel());
    }
    private void initSelectionListener(){
        rootEditor.addNodeSelectionChangeListener(new NodeSelectionChangeListener(){
            // After the pane shows the new selection it is made read-only or editable to match the
            // UI, so an element shown in a read-only flow cannot be edited.
            public void onNodeSelectionChanged() {
                selectCurrentSelectionPropertyPane();
                SwingUtils.setReadOnly( flowElementPropertiesPane, messageFlowUI.isReadOnly() );
            }
        });
    }

    void updateDesignerMessage() {
        rootEditor.updateDesignerMessage();
    }

    /**
     * The root model reaches the properties pane before the editor saves; the pane is then
     * detached until restoreUI shows it again.
     */
    void saveUI(){
       updatePropertyPane(rootEditor.getRootModel() );
       rootEditor.saveUI();
       FieldsFormatUI.removePropertiesPanel(messageFlowUI,flowElementPropertiesPane);
    }

    void restoreUI(){
        rootEditor.restoreUI();
        FieldsFormatUI.showPropertiesComponent(messageFlowUI,flowElementPropertiesPane);
    }
    protected JButton createActionComponent(Action action) {
        return (JButton) ExtendedAction.createButton(action);
    }
	/**
	 * Runs once from the constructor. The toolbar receives the RootActiveEditor actions in list
	 * order, null entries included, before initToolbar is called.
	 */
	void initUI(){
           navWrapperPanel.setLayout(new BorderLayout());
           navWrapperPanel.setBorder(new EmptyBorder(5,0,5,0));
		   componentDragBar =new ComponentDragBar(FlowElementManager.getFlowElementManager());
	  	   HelpManager.setHelpIdString(componentDragBar, "Activities Toolbar");
           toolbar.setOrientation(SwingConstants.VERTICAL);
		   List actions=getActions();
		   for (int i=0;i<actions.size();i++){
			   Action a=(Action)actions.get(i);
               toolbar.addToolBarAction(a);
             }
	  toolbar.initToolbar();
      toolbar.setBorder(new EmptyBorder(0,0,0,0));
      toolbar.setMargin(new Insets(0,0,0,0));
      toolbar.setButtonMargin(new Insets(1,0,1,0));
      // Replaces the empty border set above with a single line on the right edge, between the
      // toolbar and the editor.
      toolbar.setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT,SwingUtils.getBorderLineColor()));
      DockablePanel dockablePanel =new DockablePanel("Message Flow",SwingConstants.HORIZONTAL);
      dockablePanel.addComponent(ACTIVITIES,null,componentDragBar);
      dockablePanel.addComponent(NAVIGATION,null,navWrapperPanel);

      JPanel mainPanel =new JPanel(new BorderLayout());
      mainPanel.setBorder(new EmptyBorder(0,0,0,0));
      mainPanel.add(toolbar,BorderLayout.WEST);
      mainPanel.add(rootEditor,BorderLayout.CENTER);
      rootEditor.setBorder(new EmptyBorder(0,0,0,0));
      JSplitPaneExt  splitPane =new JSplitPaneExt(JSplitPane.HORIZONTAL_SPLIT);
      splitPane.setRightComponent(dockablePanel);
      splitPane.setLeftComponent(mainPanel);
      splitPane.setBorder(new EmptyBorder(0,0,0,0));
      // A resize weight of 1.0 gives all extra width to the left side, so the editor grows with
      // the window while the dock keeps its size.
      splitPane.setResizeWeight(1.0);
      setLayout(new BorderLayout());
      add(splitPane,BorderLayout.CENTER);
      add(createSpeedbar(dockablePanel),BorderLayout.EAST);
	}
	/**
	 * Each button is bound to the dock's action for one named component; a four-pixel strut
	 * separates the two buttons.
	 */
	JComponent createSpeedbar(DockablePanel dockablePanel){
		JPanel speedBar =new JPanel();
		speedBar.setBackground(new Color(247,243,239));
		speedBar.setLayout(new BoxLayout(speedBar, BoxLayout.Y_AXIS));
		AbstractButton activitiesButton =ActionToolBar.createSpeedBarButton(speedBar,new VerticalTextIcon(" Activities ",true),dockablePanel.getComponentAction(ACTIVITIES));
		AbstractButton navPanelbutton =ActionToolBar.createSpeedBarButton(speedBar,new VerticalTextIcon(" Navigation ",true),dockablePanel.getComponentAction(NAVIGATION));
		speedBar.add(activitiesButton);
		speedBar.add(Box.createVerticalStrut(4));
		speedBar.add(navPanelbutton);
		speedBar.setBorder(new SimpleLineBorder(SimpleLineBorder.LEFT,SwingUtils.getBorderLineColor()));
		return speedBar;
	}

    /**
     * Read-only mode also disables every toolbar action; the properties pane follows separately
     * through the selection listener.
     */
    public void setReadOnly( boolean readOnly ) {
        rootEditor.setReadOnly( readOnly );
        toolbar.enableAllActions( !readOnly );
    }

    public void focusComponent() {
         rootEditor.focusComponent();
    }

    /**
     * Binds actions to one fixed editor: both editor getters return it, and getDesignElement
     * returns null.
     */
    static class StaticActiveEditor implements ActiveEditor {

        MessageFlowEditor editor;

        StaticActiveEditor( MessageFlowEditor editor ) {
            this.editor = editor;
        }

        public MessageFlowEditor getActiveMessageFlowEditor() {
            return editor;
        }
        public MessageFlowEditor getRootMessageFlowEditor() {
            return editor;
        }

        public MessageFlow getDesignElement() {
            return null;
        }

    }

    /**
     * Inner, not static, so it can reach the enclosing panel; it returns rootEditor for both
     * editor getters and the panel's messageFlow as it is at call time.
     */
    class RootActiveEditor implements ActiveEditor {

        public MessageFlowEditor getActiveMessageFlowEditor() {
            return getRootMessageFlowEditor();
        }

        public MessageFlowEditor getRootMessageFlowEditor() {
            return GraphBasePanel.this.getActiveMessageFlowEditor();
        }

        public MessageFlow getDesignElement() {
            return GraphBasePanel.this.messageFlow;
        }

    }

    List getActions(){
        return getActions(new RootActiveEditor());
    }

    /**
     * Each action asks the ActiveEditor for its editor when it fires, not when it is built, so the
     * same list works with a RootActiveEditor or a StaticActiveEditor. Null entries sit between
     * groups of actions and stay in the list as null.
     */
    public static List getActions( ActiveEditor active ) {
        ArrayList actions=new ArrayList();
		actions.add(new ExtendedAction("Layout","/images/layout.gif"){
            {
                setHelpId("Laying Out Message Flow");
            }
			public void actionPerformed(ActionEvent e){
                MessageFlowEditor editor = active.getActiveMessageFlowEditor();
				editor.layoutAllGraph();
			}
		});
		actions.add(new ExtendedAction("Center","/images/center.gif"){
            {
                setHelpId("Center Message Flow");
            }
			public void actionPerformed(ActionEvent e){
                MessageFlowEditor editor = active.getActiveMessageFlowEditor();
				editor.centerGraph();
			}
		});
   actions.add(null);
		actions.add(new ExtendedAction("Zoom In","/images/zoomin.gif"){
            {
                setHelpId("Zoom in Message Flow");
            }
			public void actionPerformed(ActionEvent e){
                MessageFlowEditor editor = active.getActiveMessageFlowEditor();
				editor.zoomIn();
			}
		});
		actions.add(new ExtendedAction("Zoom Out","/images/zoomout.gif"){
            {
                setHelpId("Zoom Out Message Flow");
            }
			public void actionPerformed(ActionEvent e){
                MessageFlowEditor editor = active.getActiveMessageFlowEditor();
				editor.zoomOut();
			}
		});
		actions.add(new ExtendedAction("Actual Size","/images/zoom100.gif"){
            {
                setHelpId("Actual Size");
            }
			public void actionPerformed(ActionEvent e){
                MessageFlowEditor editor = active.getActiveMessageFlowEditor();
				editor.setZoomFactor(100);
			}
		});
		actions.add(new ExtendedAction("Zoom to Fit","/images/zoomtofit.gif"){
            {
                setHelpId("Zoom Message Flow to Fit");
            }
			public void actionPerformed(ActionEvent e){
                MessageFlowEditor editor = active.getActiveMessageFlowEditor();
				editor.zoomToFit();
			}
		});
   actions.add(null);

   ExtendedAction deleteAction = new ExtendedAction("Delete Selection","/images/deleteselection.gif"){
		  {
              setHelpId("Deleting an Activity from the Message Flow Diagram");
          }
		  public void actionPerformed(ActionEvent e){
              MessageFlowEditor editor = active.getActiveMessageFlowEditor();
			  editor.deleteSelectionInActiveEditor();
		  }
        };
   actions.add(deleteAction);

		// Starts checked. The name is set from the visibility before the toggle, so visible
		// exceptions yield "Show Exceptions" as they are hidden; checked is then set to the
		// negation of the new visibility.
		actions.add(new ExtendedAction("Hide/Show Exception Handlers","/images/exceptionmessage.gif"){
            {
                setHelpId("Hiding Exception Handlers");
                setChecked( true );
            }
			public void actionPerformed(ActionEvent e){
                MessageFlowEditor editor = active.getActiveMessageFlowEditor();

                            super.putValue(Action.NAME, editor.isExceptionsVisible()?"Show Exceptions":"Hide Exceptions");

                            editor.setExceptionsVisible(!editor.isExceptionsVisible());

                            setChecked( !editor.isExceptionsVisible() );
			}
		});
   actions.add(null);
		// Writes the image to a new temporary .jpeg file, opens it with the desktop's default
		// handler and marks it for deletion at JVM exit; an IOException is only printed.
		actions.add(new ExtendedAction("Copy As JPEG","/images/copyasjpeg.gif"){
            {
                setHelpId("Viewing Message Flow diagram as JPEG Image");
            }

			public void actionPerformed(ActionEvent e){

         try
         {
            MessageFlowEditor editor = active.getActiveMessageFlowEditor();

            File tempFile=File.createTempFile("graph",".jpeg");
            String absolutePath=tempFile.getAbsolutePath();
            editor.copyAsImage(absolutePath);
            DesktopUtil.openDocument(absolutePath);
            tempFile.deleteOnExit();
          }
          catch (IOException ex)
          {  ex.printStackTrace();
          }
        }
		});

		actions.add(new ExtendedAction("Add Default Notes","/images/addnote.gif") {
            {
                setHelpId("Adding a Note to a Link");
            }
			public void actionPerformed(java.awt.event.ActionEvent e){
                MessageFlowEditor editor = active.getActiveMessageFlowEditor();
				editor.addDefaultNoteToLinks();
			}
		});
		// Starts checked; each click passes the action's current isSelected() value to showNotes.
		actions.add(new ExtendedAction("Show/hide notes","/images/showhidenote.gif") {
            {
                setHelpId("Show/hide notes");
                setChecked( true );
            }
			public void actionPerformed(java.awt.event.ActionEvent e) {
                MessageFlowEditor editor = active.getActiveMessageFlowEditor();
				boolean newValue =isSelected();
				editor.showNotes(newValue);
			}
		});
   actions.add( (new ExtendedAction("Message Flow Properties","/images/properties.gif"){
            {
                setHelpId("Message Flow Properties");
            }
		  public void actionPerformed(ActionEvent e){
              MessageFlowEditor editor = active.getActiveMessageFlowEditor();
			  editor.showProcessProperties();
		  }
        }) );

		return actions;
	}
	/**
	 * The name is resolved relative to this class through ImageUtils.
	 */
	protected static Icon loadIcon(String name){
		return  ImageUtils.getImage(name, GraphBasePanel.class );
	}

    public boolean find( FindProperties propertiesMap) {
       return rootEditor.find(propertiesMap );
    }

    /**
     * Lets the static getActions build actions without a panel instance; the caller decides how
     * the editor and design element are found.
     */
    interface ActiveEditor {
        MessageFlowEditor getActiveMessageFlowEditor();
        MessageFlowEditor getRootMessageFlowEditor();
        MessageFlow getDesignElement();
    }
}
