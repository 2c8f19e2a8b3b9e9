/*
 * Edits a flow element that refers to an internal message and to a source variable holding it. The
 * message selector lists internal messages filtered by panel type, and picking a message refreshes
 * the source variable choices from that message's variables. setFlowElement loads the element into
 * both fields and must come before updateFlowElement. updateFlowElement writes the message name
 * and source formula back, may ask the user to confirm a name that does not resolve to an internal
 * message, and then adds variables.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.InternalMessageFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.exception.ExceptionHelper;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class InternalMessageFlowElementPanel extends AbstractServiceFlowElementPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui.conductor;");

    JLabel internalFormatLabel   = new JLabel("Internal Message");
    MessageTextField internalFormatTextField = new MessageTextField(this);
    JLabel sourceLabel   = new JLabel("Source Variable");
    JLabel sourceDesc    = new JLabel("(Internal Message)");
    JComboBoxExt sourceTextField = new JComboBoxExt();
    InternalMessageFlowElement internalMessageElm = null;


    /**
     * A failure in initUI is logged at debug level rather than thrown, so the panel is still
     * created. Modification listeners are attached after the fields exist.
     */
    public InternalMessageFlowElementPanel(ProcessMessageFlowModel messageFlowModel, boolean supportCascading) {
    	super(messageFlowModel);
        try {
            initUI();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }

        addModificationListener( internalFormatTextField );
        addModificationListener( sourceTextField );
    }

	/**
	 * There are three content rows at 1, 3 and 5 between 12 margins and 10 gaps; rows 1 and 3
	 * receive the message panel and the source variable panel.
	 */
	protected void initUI() {
        double size[][] =
            {{12, TableLayout.FILL, 12}, {12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12}};
        setLayout(new TableLayout(size));

        // The source combo is editable, so text can be typed in addition to being picked;
        // updateFlowElement converts that text to a formula.
        sourceTextField.setEditable(true);

        JPanel serviceElementPanel = createMessagePanel("Message", internalFormatLabel, internalFormatTextField);
        add(serviceElementPanel, "1, 1");

        JPanel inputOutputPanel = createInputOutputPanel(sourceLabel, sourceTextField, sourceDesc,
                                                     null, null,
                                                     null);
        add(inputOutputPanel, "1, 3");

        // An action on the message field rebuilds the source variable list from the newly selected
        // message.
        internalFormatTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateVariableFields();
            }
        });
    }
    protected JPanel createMessagePanel(String name, JLabel internalFormatLabel, MessageTextField internalFormatTextField) {
        JPanel serviceElementPanel = createServiceElementPanel(name, internalFormatLabel, internalFormatTextField);
        return serviceElementPanel;
    }
    void updateVariableFields() {
        updateVariableField(sourceTextField, getSourceVariableNames());
    }
    public String getPanelName() {
        return "Internal Message";
    }
    /**
     * The element is stored first, because the later calls read panel state. The source list is
     * built from the message selected before the element's message name is applied. The source
     * variable is then selected by name.
     */
    public void setFlowElement(FlowElement elm) {
        internalMessageElm = (InternalMessageFlowElement)elm;
        internalFormatTextField.setModel( new DefaultComboBoxModel(getAvailableFormats().toArray()));
        sourceTextField.setModel( new DefaultComboBoxModel(getSourceVariableNames()));
        internalFormatTextField.setSelectedMessageText(internalMessageElm.getInternalMessageName());
        sourceTextField.setSelectedItem(internalMessageElm.getInputVariableName());  
    }

    public boolean updateFlowElement() {
    	// Both fields finish editing first, so typed text is committed before it is read.
    	internalFormatTextField.finishEditing();
		sourceTextField.finishEditing();

        // The message name and input are written before the check below, so they stay changed even
        // when false is returned.
        internalMessageElm.setInternalMessageName( internalFormatTextField.getSelectedMessageText() );
        internalMessageElm.setInput( toFormula(sourceTextField.getSelectedText()) );

        // This returns false, with focus on the message field, only when popup errors are on, the
        // selection is not an internal message and the user declines. Otherwise addVariables
        // decides the result.
        if( showPopupErrors() && toInternalMessage( internalFormatTextField.getSelectedMessage() ) == null ) {
    		if (JOptionPane.showConfirmDialog(this, "Internal Message that you selected is not valid.\nWould you like to proceed?", "Warning", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) {
        		internalFormatTextField.requestFocus();
        		return false;
    		}
        }

        if( ! addVariables(internalMessageElm, true, false) ) {
            return false;
        }

        return true;
    }

    /**
     * Sources and destinations both come from the variables of the currently selected message.
     */
    protected Object[] getSourceVariableNames() {
    	return getBusinessTransactionVariableNames();
    }

    protected Object[] getDestinationVariableNames() {
    	return getBusinessTransactionVariableNames();
    }

	private Object[] getBusinessTransactionVariableNames() {
    	IMessage bt = internalFormatTextField.getSelectedMessage();
     	return getMessageVariableNames(bt);
    }

    /**
     * Returns null for any message that is not an InternalMessage, null included.
     */
    private InternalMessage toInternalMessage(IMessage message) {
    	if( message instanceof InternalMessage ) {
    		return (InternalMessage)message;
    	}
    	return null;
    }

    protected DesignerType getVariableType() {
        InternalMessage bt = toInternalMessage(internalFormatTextField.getSelectedMessage());
        if (bt!=null) {
            return bt.getNormalizedFormat();
        }
        return null;
    }

    protected DesignerType getInputVariableType() {
    	return getVariableType();
    }
    protected DesignerType getOutputVariableType() {
    	return getVariableType();
    }

    /**
     * Filters the list from getInternalMessages in place through its iterator. Process panels keep
     * only messages with at least one processing rule. Every instance of this class passes the
     * second test, so any other panel keeps only messages with a persistence manager. The
     * exception message is removed in all cases.
     */
    private List getAvailableFormats() {
    	List bts = getInternalMessages();
        if (this instanceof ProcessFlowElementPanel) {
			// Only internal messages with their PRs are allowed in case of Process.
        	Iterator iterator = bts.iterator();
        	while (iterator.hasNext()) {
                InternalMessage internalMessage = (InternalMessage) iterator.next();
                if (internalMessage.getProcessingRulesList()==null || internalMessage.getProcessingRulesList().size()==0) {
                	iterator.remove();
                }
            }
        } else if (this instanceof PersistInternalMessageFlowElementPanel || this instanceof InternalMessageFlowElementPanel) {
            // Only internal messages with a persistence manager are allowed.
            Iterator iterator = bts.iterator();
            while (iterator.hasNext()) {
                InternalMessage internalMessage = (InternalMessage) iterator.next();
                if (internalMessage.getPersistenceManager()==null) {
                	iterator.remove();
                }
            }
        }
        bts.remove(ExceptionHelper.getTransformExceptionMessage());
        return bts;
    }    
}
