package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.CompoundDesignElement;
import com.ixnodor.transform.design.DesignElement;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.FileElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.find.FindProp;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.GenericDialog;
import com.ixnodor.transform.swing.GenericPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.ToolTipSupport;
import com.ixnodor.transform.swing.icon.ToolTipIcon;
import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Base panel that edits one design element. It tracks user modifications, seeds find defaults, and
 * marks labels with task icons.
 */
public abstract class DesignElementUI extends JPanel implements IDesignElementUI {
	public static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

	
	/**
	 * Logs the failure instead of throwing, so a failed check never interrupts the UI.
	 */
	protected static void logassert(boolean b, String msg) {
		if (!b)
			log.error("Assertion failed. " + msg);
	}
	
	public static Insets DEFAULT_INSETS = new Insets(0,0,0,0);
	
	private IDesignElement designElement;
	private IDesignElement parentElement;
	private DesignUIContext cxt;
	private Frame rootFrame;
	
	/* Remember the current location for this element */
	private Object currentLocation;
	private static final String UI_MARKED = "ui.marked";
	
	/**
	 * Without a context the UI is treated as editable.
	 */
	public final boolean isReadOnly() {
		if (this.cxt != null) {
			return this.cxt.isReadOnly();
		} else {
			return false;
		}
	}

	public void recomputeTask(){
		getTaskLocator().recompute(cxt);
	}
	public List getTasksAtLocation(Object location) {
		return getTaskLocator().getTasksAtLocation(location);
	}
	public DesignerMessage getTaskAtLocation(Object location) {
		return getTaskLocator().getTaskAtLocation(location);
	}
	/**
	 * The property name itself is used as the location key.
	 */
	public DesignerMessage getTaskWithProperty(String name){
		return getTaskLocator().getTaskAtLocation(name);
	}
	
	public boolean isModificationEnabled(){
		return modificationManager.isEnabled();
	}	
	
	/**
	 * Does nothing while the listeners are disabled, so fields filled in setDesignElement do not
	 * count as edits. The current element is marked, and listeners notified, only on its first
	 * change; later edits do not fire again. This UI's own element is marked every time.
	 */
	public void fireDesignElementModified(){
		if (!modificationManager.isEnabled()) return;
		DesignUIContext cxt = getContext();
		if (cxt != null) {
			IDesignElement currentElement = cxt.getCurrentElement();
			if(currentElement != null){
				if (!currentElement.isNodeModifiedIgnoreChild()){
					currentElement.setNodeModified(true);
					fireElementModified();
				}				
			}
			IDesignElement thisElement = this.getDesignElement();
			if (thisElement != null) {
				thisElement.setNodeModified(true);				
			}			
		}
	}

	/**
	 * Components registered through these overloads report edits back through
	 * fireDesignElementModified.
	 */
	ModificationManager modificationManager = new ModificationManager(){		
		public void fireElementModified(){
			DesignElementUI.this.fireDesignElementModified();
		}
	};
	
	public void addModificationListener(TextEditComponent component){
		modificationManager.addModificationListener(component);
	}
	
	public void addModificationListener(JTextComponent component) {
		modificationManager.addModificationListener(component);
	}
	public void addModificationListener(DescriptionUI component) {
		modificationManager.addModificationListener(component);
	}
	public void addModificationListener(JCheckBox component) {
		modificationManager.addModificationListener(component);
	}
	public void addModificationListener(JRadioButton component) {
		modificationManager.addModificationListener(component);
	}
	public void addModificationListener(JComboBox component) {		
		modificationManager.addModificationListener(component);
	}
	/**
	 * Enables or disables the modification listeners.
	 * @param b
	 * @return whether the listeners were enabled before
	 */
	public boolean enableModifications(boolean b) {
		// Returning the previous state lets a caller restore it after a temporary disable.
		boolean prevEnabled = modificationManager.isEnabled();
		if (b) {
			modificationManager.enableModificationListener();
		} else {
			modificationManager.disableModificationListener();
		}
		return prevEnabled;
	}
	
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#setDesignElement(com.ixnodor.transform.design.IDesignElement, com.ixnodor.transform.design.ui.DesignUIContext)
	 */
    /* This method is final, subclasses should implement setDesignElement(IDesignElement )  */		 
	public final void setDesignElement(IDesignElement designElement, DesignUIContext cxt) {		
		this.cxt = cxt;
		modificationManager.disableModificationListener();	
		//clear the current location
		this.currentLocation = null;
		// A read-only element forces the whole context into read-only mode.
		if (designElement.isReadOnly() && cxt != null) {
			cxt.setReadOnly(true);
		}
		this.designElement = designElement;
        // The parent is captured only when there is a context; getDescriptiveTitle relies on this
        // captured value.
        this.parentElement = (cxt != null) ? designElement.getParent() : null;
		getTaskLocator().recompute(cxt);
		setDesignElement(designElement);
		
		// If the design element doesn't support the change detection 
		// (like, xml editor), setNodeModified should be done here.
		// For other design elements, it should only be done on actual modification
		boolean editMode = (cxt != null && !cxt.isReadOnly() && !designElement.isReadOnly()) ? true : false; 
		if (!supportsChangeDetection() && editMode) {
			designElement.setNodeModified(true);
		}
		modificationManager.enableModificationListener();		
	}
	protected boolean supportsChangeDetection(){
		return false;
	}
	abstract protected void setDesignElement(IDesignElement designElement);
	/**
	 * Java picks overloads by static type, so a call whose argument is declared as DesignElement
	 * binds here and always throws. Pass the value as IDesignElement instead.
	 */
	final protected void setDesignElement(DesignElement designElement) {
		//can not set 
		throw new IllegalArgumentException();
	}
	public IDesignElement getParentElement() {
		// Reads the element's current parent, not the one captured in setDesignElement. This
		// throws NullPointerException when no element is set.
		IDesignElement elm = this.designElement.getParent();
		return elm;
	}
	public IDesignElement getDesignElement() {
		return this.designElement;
	}
	public String getAncestorElementDirectory(Class elementType) {
		if (this.designElement != null) {
			IDesignElement ele = this.designElement.getAncestorElement(elementType);
			// Returns null when there is no element or the ancestor found is not a FileElement.
			if ((ele instanceof FileElement)) {
				return ((FileElement)ele).getFileName();
			}
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#updateDesignElement()
	 */
	public boolean updateDesignElement() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#canDelete()
	 */
	public boolean canDelete() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#canRecycle()
	 */
	public boolean canRecycle() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#initialize(com.ixnodor.transform.design.IDesignElement, com.ixnodor.transform.design.serial.SerializationContext)
	 */
	public boolean initialize(IDesignElement newElement, SerializationContext cxt) {
		return true;
	}

	public boolean updateSerializationContextForImport(IDesignElement selElm, 
			String filePath, SerializationContext cxt) {
		return true;
	}
	/**
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#getDescriptiveTitle()
	 */
	public String getDescriptiveTitle() {
		if (designElement != null) {
			String title = designElement.getDisplayName();
			if (!(designElement instanceof CompoundDesignElement)) {
				if (parentElement instanceof CompoundDesignElement) {
					String suffix = ((CompoundDesignElement)parentElement).getChildElementSuffix();
					if (suffix != null) {
						// For example, "Amount" under a compound parent with suffix "Row" becomes
						// "Amount - Row". Compound elements themselves get no suffix.
						title = new StringBuffer(String.valueOf(title)).append(" - ").append(suffix).toString();
					}
				}
			}
			return title;
		}
		return "Designer";
	}

    /**
     * Does nothing; the context menu should be handled by the explorer only.
     */
	public final void addContextMenu(JPopupMenu menu, Designer designer) {
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#getContextMenuActions()
	 */
	public Action[] getContextMenuActions() {		
		return null;
	}
	
	/**
	 * An explicitly set root frame wins. Otherwise this walks up the containers and returns null
	 * when no Frame encloses the panel.
	 */
	public Frame getFrame() {   
		if (this.rootFrame != null) {
			return this.rootFrame;
		}
		
		Container container = this.getParent();
		while (container != null && !(container instanceof Frame)){
			container = container.getParent();
		}
		return (Frame)container;
	}
	
	public void setRootFrame(Frame frame) {
        this.rootFrame = frame;
	}
	
    /**
     * Simple mechansim to call toRun and again set the design element to reflect the last changes
     */
    public void changeProperty(Runnable toRun) {
        // Pending field edits are written to the element first. The finally block reloads the UI
        // even if toRun throws. The field is typed IDesignElement, so the reload binds to the
        // abstract overload.
        updateDesignElement();
        try {
            toRun.run();
        }
        finally {
            setDesignElement(designElement);
        }
    }
	
	protected ImageIcon getImageIcon(String name) {
		return ImageUtils.getImage(name, this);
	}
	
	/**
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#getFindXML()
	 */
	public InputStream getFindXML(){
		return null;
	}
	
	/**
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#find(FindProperties)
	 */
	public boolean find(FindProperties findProp){
		return false;
		
	}
	
	/**
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#getPropertiesUsed()
	 */
	public FindProp[] getPropertiesUsed(){
		return null;
	}

	/**
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#initProperties(FindProperties)
	 */
	public void initProperties(FindProperties propertiesMap){
		// Defaults go in before the subclass properties, and only missing keys are ever filled.
		// Values already in the map win, and a default wins over a subclass property with the same
		// name.
		initDefaultProperties(propertiesMap);
		initProperties(propertiesMap, getPropertiesUsed());	
	}
	private void initDefaultProperties(FindProperties propertiesMap){
		initProperties(propertiesMap, defaultProps);
	}
	private void initProperties(FindProperties propertiesMap, FindProp[] props){
		if (props != null ){
			for (int i = 0; i < props.length; i++){
				FindProp prop = props[i];
				String pname = prop.getPropertyName();
				
				//only set properties that the map does not already have
				if (propertiesMap.get( pname ) == null ){
					propertiesMap.setProperty( pname, prop.getDefaultPropertyValue());
				}
			}
		}
	}
	public void expandDesignElement(IDesignElement node, DesignUIContext context){
		//do nothing.
	}	
	
	/**
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#onFind(FindProperties)
	 */
	public boolean onFind(FindProperties findProperties){
		// Returns false when the UI offers no find form and true when the dialog is cancelled.
		// Otherwise it returns the result of find.
		InputStream is = getFindXML();
		if (is != null){
			//show the dialog.
			GenericDialog sd = new GenericDialog(getFrame(), "Find", is, findProperties);
			sd.setHelpId("Find");
			
			GenericPanel panel = sd.getGenericPanel();			
			panel.setComboItems("Search.Text", findProperties.getFindItems(), true);
			
			if (sd.showDialog()){
				Map output = (Map)sd.getComponentObject();
				findProperties.updateFindProperties(output);
				return find(findProperties);
			}
			return true;
		}		
		return false;
		
	}
	
	
	/**
	 * Starting find settings, applied only where the map has no value yet.
	 */
	final static FindProp[] defaultProps = {
		new FindProp("Search.Criteria.MatchCase", new Boolean(false)),
		new FindProp("Search.Criteria.MatchWord", new Boolean(false)),
		new FindProp("Search.Name", new Boolean(true)),
		new FindProp("Search.Description", new Boolean(false)),
		new FindProp("Search.Direction", "Search.Direction.Down"),
		new FindProp("Search.Collapsed", new Boolean(true)),
		new FindProp("Search.Ignore.Optional", new Boolean(false)),
		new FindProp("Search.Ignore.Disabled", new Boolean(false)),
		new FindProp("Search.Mapping", "Search.Destination"),
	};
	
	public com.ixnodor.transform.design.app.ext.IExplorerWindow getExplorer(){
		if (cxt != null){
			return cxt.getExplorer();
		}
		return null;
	}
	//some helper methods.
	public DesignUIContext getContext(){
		return this.cxt;
	}
	public void setContext(DesignUIContext context){
		this.cxt = context;
		
	}
	
	/**
	 * Returns the icon for the element. Default implementation returns null.
	 */
	public Icon getIcon(IDesignElement element){
		return null;
	}
    /**
     * When an element is selected. A Chooser can override this to highlight the part it should follow 
     * An IO, should high the child with the specified name etc.
     * Default implementation does nothing, needs to be over ridden by the UI..
     * DONOT USE<< USE highlightLocation
     * @param location
     * @param name
     */
    public boolean selectLocation(Object location, String name) {
        return false;
    }    
    
    /**
     * When an element is selected. A Chooser can override this to highlight the part it should follow 
     * An IO, should high the child with the specified name etc.
     * Default implementation delegates to selectLocation.
     * @param location
     * @param name
     * @see #selectLocation
     */
    public boolean highlightLocation(Object location, String name, Color clr) {
        return selectLocation(location, name);
    }
    
    /* The current location being edited for this element */
    public Object getCurrentLocation() {
    	return currentLocation;    	
    }
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#getEditingState()
	 */
	public int getEditingState(){
		// DONT_KNOW means the subclass does not override isEditing.
		try {
			return (this.isEditing()) ? IDesignElementUI.EDITING : IDesignElementUI.NOT_EDITING;
		}catch(UnsupportedOperationException e){
			return IDesignElementUI.DONT_KNOW;
		}
	}
	/* (non-Javadoc)
	 * @see com.ixnodor.transform.design.ui.IDesignElementUI#onElementDoubleClicked()
	 */
	public void onElementDoubleClicked(){
		return;
	}
	protected boolean isEditing(){
		throw new UnsupportedOperationException();
	}
	
	
    /**
     * Returns the icon for the task.
     */
    public Icon getTaskIcon(DesignerMessage task){    	
    	return getTaskLocator().getTaskIcon(task);
    }
    
    /**
     * Adds a listener to the textField so that when text gets updated, we also update the name property of the element
     * @param textField
     */
    public void bindNameProperty(JTextField textField, final String propertyName) {
        final JTextField fnameField = textField;
        fnameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update();                
            }
            
            public void removeUpdate(DocumentEvent e) {
                update();
            }
            
            public void changedUpdate(DocumentEvent e) {
                update();
            }
            
            void update() {
                try {
                	IDesignElement elm =  designElement;
                    if (elm != null) {
                        Class c = elm.getClass();
                        Method meth = c.getMethod("set" + propertyName,new Class[] {String.class});
                        meth.invoke(elm,new Object[] {fnameField.getText()});
                        getExplorer().updateNode(elm, false);
                    }
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (NoSuchMethodException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

	/**
	 * Returns the task Locator.
	 * This is to be used only by Task components on the ui
	 * @return
	 */
	public DesignerTaskLocator getTaskLocator(){	
		if (cxt != null){
			return cxt.getTaskLocator();
		}
		// Without a context, each call returns a fresh locator, so nothing recomputed on it is
		// kept.
		return new DesignerTaskLocator();
	}

    List locationListeners = new ArrayList();
    List modificationListeners = new ArrayList();

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.ui.IDesignElementUI#addElementLocationSelectionListener(com.ixnodor.transform.design.ui.ElementLocationSelectionListener)
     */
    public void addElementLocationSelectionListener(ElementLocationSelectionListener lst) {
        locationListeners.add(lst);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.ui.IDesignElementUI#removeElementLocationSelectionListener(com.ixnodor.transform.design.ui.ElementLocationSelectionListener)
     */
    public void removeElementLocationSelectionListener(ElementLocationSelectionListener lst) {
        locationListeners.remove(lst);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.ui.IDesignElementUI#addElementModificationListener(com.ixnodor.transform.design.ui.ElementModificationListener)
     */
    public void addElementModificationListener(ElementModificationListener lst) {
        modificationListeners.add(lst);
    }
    
    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.ui.IDesignElementUI#removeElementModificationListener(com.ixnodor.transform.design.ui.ElementModificationListener)
     */
    public void removeElementModificationListener(ElementModificationListener lst) {
        modificationListeners.remove(lst);
    }
    
    private void fireElementModified(){
        for (int i = 0; i < modificationListeners.size(); i++) {
            ElementModificationListener lst = ( ElementModificationListener)modificationListeners.get(i);
            lst.elementModified();
        }
        // Reached only from fireDesignElementModified, after it has checked that the context is
        // not null.
        getContext().fireElementModified();
    }
    /**
     *
     *Tells that current location is changes in property.
     */
    public void fireLocationChanged(Object location){
    	// Stored before notifying, so listeners calling getCurrentLocation see the new value.
    	currentLocation = location;
        for (int i = 0; i < locationListeners.size(); i++) {
            ElementLocationSelectionListener lst = ( ElementLocationSelectionListener)locationListeners.get(i);            
            lst.locationChanged(location);
        }
    }
    
    public void updateUIWithTasks() {
    	updateUIWithTasks(null, this, getTaskLocator());
    }
    
    /**
     * Marks the labels in the container with the tasks at the given location.
     * Specify the part of the ui that you want to udpate
     * 
     */
    public static void updateUIWithTasks(Object location, Container container, DesignerTaskLocator taskLocator){    	
    	// Marks from the previous pass are cleared first, so resolved tasks leave no stale icons.
    	clearUITasks(container);    	
    	List tasks = taskLocator.getTasksAtLocation(location);
    	for (int i = 0; i < tasks.size(); i++) {
    		DesignerMessage task = (DesignerMessage)tasks.get(i);    		
    		updateUIComponentWithTask(task, container, taskLocator);    		
    	}
    }

    /**
     * Resets only labels marked by updateUIComponentWithTask, which leaves icons set elsewhere
     * untouched.
     */
    private static void clearUITasks(Container container) {
    	//first clean the container
    	List labels = SwingUtils.getChildLabels(container);    	
    	for (int i = 0; i < labels.size(); i++) {
			JLabel label = (JLabel)labels.get(i);
			if (label.getClientProperty(UI_MARKED) != null){
				label.setIcon(null);
	    		label.setToolTipText(null);
	    		label.putClientProperty(UI_MARKED, null);    			
			}    		
		}    	
    }
    /**
     * Updates a UI component for a given task.
     * @param task The task to show in the UI
     * @param container. The ui component that this taks has to be selected
     * @param taskLocator TaskLocator to fetch the task details such as icons
     */
    public static void updateUIComponentWithTask( DesignerMessage task, Container container, DesignerTaskLocator taskLocator ){
    	String property = task.getProperty();
    	if (property!= null){
			// The task property names a component. For a non-label component its associated label
			// is marked instead, and if it has none, nothing is marked.
			Component comp = SwingUtils.getChildNamed(property, container);		
			if (comp != null && !(comp instanceof JLabel)){
				comp = SwingUtils.findLabelFor(comp);
			}
			if ((comp instanceof JLabel)){
				JLabel labelComp = (JLabel) comp;
				labelComp.setIcon(new ToolTipIcon(taskLocator.getTaskIcon(task), task.getMessage()));
				labelComp.setToolTipText(ToolTipSupport.prepareToolTip(labelComp, task.getMessage()));
				// Puts the text to the left so the task icon shows after it.
				labelComp.setHorizontalTextPosition(SwingConstants.LEFT);			
				labelComp.putClientProperty(UI_MARKED, Boolean.TRUE);
			}
    	}		
    }

    public void selectPropertyUI(String propName){
    	if (propName != null){
    		final Component cmp = SwingUtils.getChildNamed(propName, this);
    		if (cmp != null){
    			// Focus is requested on a later pass of the event queue rather than immediately.
    			SwingUtilities.invokeLater(new Runnable() {
    				public void run() {
    					cmp.requestFocus();
    				}
    			});
    		}
    	}
    }
    
    public void focusComponent() {
    }    

    
	/**
	 * Gets the UI State manager from the context.
	 * @return
	 */
	public UIStateManager getUIStateManager(){
		if (cxt != null ){
			return cxt.getUIStateManager();
		} else {
			// Logs the call site with a stack trace and falls back to a fresh manager, so state
			// stored there is not kept.
			log.warn("Missing context ", new Exception() );
			return new UIStateManager();
		}
	}
	
	public String getHelpID() {
		if (cxt != null) {
			// The help id comes from the context's current element, not from this UI's element.
			Designer.DesignElementInfo eleInfo = cxt.getDesigner().getDesignElementInfo(
					cxt.getCurrentElement());
			if (eleInfo != null) {
				return eleInfo.getHelpId();
			}
		}
		return null;
	}

    /**
     * After this, getParentElement throws and isReadOnly returns false until setDesignElement is
     * called again.
     */
    public void destroyContents() {
    	SwingUtils.destroyContents(this);
    	this.designElement = null;
    	this.parentElement = null;
    	this.cxt = null;
    	this.rootFrame = null;
    }
	
}
