/*
 * Master-detail editor for a MessageFlowPorts object: the master list holds a copy of its ports,
 * and PortPanel edits the selected port's name, protocol and device. New entries come from an
 * input dialog and are always MessageFlowOutputPort objects. save lets the base class save first
 * and then writes the list back with setPorts, so setMessageFlowPorts must be called before save
 * or updatePorts. In read-only mode, both panels are switched to read-only through SwingUtils.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.MessageFlowOutputPort;
import com.ixnodor.transform.design.conductor.MessageFlowPort;
import com.ixnodor.transform.design.conductor.MessageFlowPorts;
import com.ixnodor.transform.swing.JOptionPaneExt;
import com.ixnodor.transform.swing.MasterDetailPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.databinding.TextPropertyBinder;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class MessageFlowPortsPanel extends MasterDetailPanel {
    private MessageFlowPorts messageFlowPorts;
	private boolean readOnly;

    /**
     * Any exception during set-up is logged at debug level and not rethrown, which can leave a
     * partly built panel.
     */
    public MessageFlowPortsPanel(boolean readOnly) {
        try {
        	this.readOnly = readOnly;
            super.init();
            
            setHelpId("Message Flow Ports");
            addValueAction.setName("Add Port");
            removeValueAction.setName("Remove Selected Port(s)");
            if(readOnly) {
                SwingUtils.setReadOnly(this, true);
            }
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }   
    }
    /**
     * This override only names the actions; the constructor calls super.init() directly, so the
     * base set-up still runs there.
     */
    protected void init() {
        addValueAction.setName("Add Port");
        removeValueAction.setName("Remove Selected Port(s)");
    }

    protected DetailPanel createDetailPanel() {
        return new PortPanel(readOnly);
    }

    
    
    public String getDisplayName() {
        return "Ports";
    }
    
    /**
     * Works on a copy, so edits reach messageFlowPorts only when updatePorts runs.
     */
    public void setMessageFlowPorts(MessageFlowPorts messageFlowPorts) {
        this.messageFlowPorts = messageFlowPorts;
        setValues(messageFlowPorts.getPortsCopy());
   }
    public boolean updatePorts() {
        messageFlowPorts.setPorts(getValues());
        return true;
    }

    public boolean save() {
        super.save();
        updatePorts();
        return true;
    }

    /**
     * Cancel (null) adds nothing; an empty name reopens the dialog recursively until a name is
     * typed or the dialog is cancelled. Names are not checked against existing ports.
     */
    protected Object onCreateNewValue() {
        
        String inputDefName =
        JOptionPaneExt.showInputDialog(this,
                "Enter Port Name ",
                "New Port",
                "Add a new Port",
                JOptionPane.QUESTION_MESSAGE);
        
        if (inputDefName == null) {
            return null;
        }
        
        if (inputDefName.equals("")) {
            return onCreateNewValue();
        }
        
        MessageFlowOutputPort messageFlowOutputPort = 
            new MessageFlowOutputPort(inputDefName);
        
        return messageFlowOutputPort;
    }
    
    /**
     * Detail view for one port; the name field starts disabled and is bound to the port's "Name"
     * property through a TextPropertyBinder.
     */
    public static class PortPanel extends DetailPanel
    {
        JLabel nameLabel = new JLabel("Name");    		
        JTextField  nameTextField = new JTextField(20);
        JLabel protocolLabel = new JLabel("Protocol");    		
        JComboBox protocolTextField = new JComboBox();
        JLabel deviceLabel = new JLabel("Device");    		
        JTextField  deviceTextField = new JTextField(20);
    	/**
    	 * Set by a cast in setPort, so only output ports can be shown.
    	 */
    	private MessageFlowOutputPort port;
        private TextPropertyBinder nameFieldBinder;
    	private boolean allowNameEdit = true;
    	private boolean readOnly = false;

    	public PortPanel(boolean readOnly) {
    		try {
    		    initUI();
    		    this.readOnly = readOnly;
                if(readOnly) {
                    SwingUtils.setReadOnly(this, true);
                }

    	    } catch (Exception ex) {
    			MessageFlowPortsPanel.log.debug("Stack Trace : " + ex.getMessage(), ex);
    		}
    	}
    	void initUI()
    	{
        	// One column between 12 px margins; the rows alternate label, 2 px gap and field, with
        	// 10 px between pairs, so the labels sit in rows 1, 5 and 9 and the fields in rows 3,
        	// 7 and 11.
        	double layoutInfo[][] = { { 12, TableLayout.PREFERRED, 12 }, { 12, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 12 } };
	        setLayout(new TableLayout(layoutInfo));
	        add(nameLabel, "1, 1");
	        add( nameTextField, "1, 3" );
	        add(protocolLabel, "1, 5");
	        add( protocolTextField, "1, 7" );
	        add(deviceLabel, "1, 9");
	        add( deviceTextField, "1, 11" );
	        nameTextField.setEditable(false);
	        nameTextField.setEnabled(false);
	        nameFieldBinder = new TextPropertyBinder(nameTextField, "Name");
			// Because the combo is editable, a protocol other than the two listed can be typed.
			protocolTextField.setEditable(true);

	        protocolTextField.setModel(new DefaultComboBoxModel(
	        		new String[]{"rmiprotocol", "queueprotocol" }
	        ));
    	}
        
    	public boolean isAllowNameEdit()
    	{
    		return allowNameEdit;
    	}
    	
    	public void setAllowNameEdit(boolean allowNameEdit)
    	{
    		this.allowNameEdit = allowNameEdit;
    	}
        public String getPanelName()
    	{
    	    return "Port";
    	}
        /**
         * A null port clears the fields; unless read-only, the fields are enabled only when a port
         * is shown, and the name stays editable only if allowNameEdit also holds. A non-output
         * port fails the cast with a ClassCastException.
         */
        public void setPort(MessageFlowPort p)
        {
        	port = (MessageFlowOutputPort)p;
        	boolean hasPort = (port != null);
        	nameFieldBinder.setObject( port );
            if(!readOnly) {
	            nameTextField.setEnabled(hasPort);            
	            protocolTextField.setEnabled(hasPort);
	            deviceTextField.setEnabled(hasPort);
	            nameTextField.setEditable(hasPort && allowNameEdit);
            }
        	if (hasPort)
        	{
        		nameTextField.setText(port.getName());
        		protocolTextField.setSelectedItem(port.getOutputProtocol());
        		deviceTextField.setText(port.getOutputDevice());
        	}
        	else {
        		nameTextField.setText(null);
        		protocolTextField.setSelectedItem(null);
        		deviceTextField.setText(null);
        	}
        }
        	
        /**
         * Writes the three fields back to the port; with no port it does nothing but still reports
         * success.
         */
        public boolean updatePort()
        {
        	if (port != null)
        	{
        		port.setName(nameTextField.getText());
        		port.setOutputProtocol((String) protocolTextField.getSelectedItem());
        		port.setOutputDevice(deviceTextField.getText());
        	}
            return true;
        }
        
	    public void setValue(Object value) {
	        setPort((MessageFlowPort)value);
	    }  
        
	    public Object getValue()
	    {
	        return port;
	    }

		/**
		 * After the fields are written back, the name binding is switched off.
		 */
		public boolean save() 
	    {
	        updatePort();
	        nameFieldBinder.setBindingEnabled(false);
	        return true;
	    }
	    
		public boolean checkValid() throws IllegalStateException 
	    {        
	        return true; 
		}
    }
}
