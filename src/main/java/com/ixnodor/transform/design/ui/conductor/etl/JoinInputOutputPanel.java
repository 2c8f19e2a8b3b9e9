/*
 * Edits a join element's inputs, its output variable and the reject target of each input, and can
 * define a local output message. setFlowElement deep-copies the element's inputs and gives that
 * one copy to both tables, so the Inputs and Unused tables list the same inputs. Edits stay on the
 * copy until updateFlowElement writes them back into the element's own list. Name and value edits
 * are passed on to the linked details panel, and every table change fires a design-modified event.
 * The Define Output button opens a dialog that creates or edits the join's output message.
 */
package com.ixnodor.transform.design.ui.conductor.etl;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.etl.JoinFlowElement;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.NormalizedFormatUI;
import com.ixnodor.transform.design.ui.conductor.AbstractFlowElementPanel;
import com.ixnodor.transform.design.ui.conductor.FlowEditor;
import com.ixnodor.transform.design.ui.conductor.MessageFlowVariableTextField;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.CustomCellEditor;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;
import com.ixnodor.transform.util.ListUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import net.miginfocom.swing.MigLayout;

public class JoinInputOutputPanel extends AbstractFlowElementPanel {



	/**
	 * Null until setFlowElement runs; defineType and updateFlowElement dereference it, so they
	 * need a prior setFlowElement call.
	 */
	JoinFlowElement joinFlowElement = null;
    private FlowEditor flowEditor;

	ListTableModel inputsModel;
	ModifiableListPanel inputsPanel;

	ListTableModel unusedModel;
	ModifiableListPanel unusedPanel;

	JComboBoxExt joinOutputSectionTextField = new MessageFlowVariableTextField(this);

	/**
	 * Must be set through setJoinDetailsPanel before an input row is added or its name or value
	 * edited, since those paths call reinitializeInput on it.
	 */
	private JoinDetailsPanel joinDetailsPanel;

	JButton createNewTypeButton = new JButton("Define Output");




	public JoinInputOutputPanel(FlowEditor flowEditor, ProcessMessageFlowModel processModel) {
		super(processModel);
        joinOutputSectionTextField.setMinimumWidth(240);
	  	this.flowEditor = flowEditor;
		inputsModel = createInputsModel();
		// Both list panels override onModified to also fire a design-modified event, so adding,
		// removing or editing rows marks the element as changed.
		inputsPanel = new ModifiableListPanel(inputsModel) {
			@Override
            protected void onModified() {
				super.onModified();
				fireDesignElementModified();
			}
		};
		inputsPanel.setOpaque(false);
		inputsPanel.setPreferredSize(new Dimension(240, 175));
		BaseTable.enableComponentFocusTraversal(inputsPanel.getTable());

		unusedModel = createUnusedModel();
		unusedPanel = new ModifiableListPanel(unusedModel) {
			@Override
            protected void onModified() {
				super.onModified();
				fireDesignElementModified();
			}
		};
		unusedPanel.setOpaque(false);
		BaseTable.enableComponentFocusTraversal(unusedPanel.getTable());

		unusedPanel.setPreferredSize(new Dimension(240, 175));

        joinOutputSectionTextField.setEditable(true);

        // The Unused table only edits existing rows: its toolbar is hidden and its createNewItem
        // returns null.
        unusedPanel.showToolbar(false);



		// Two layout columns, the second growing; the tables span both, and the Output row puts
		// label, field and button on one line.
		setLayout(new MigLayout("fill", "[][grow]"));
		this.addSeparator(this, "Inputs");
		this.add(inputsPanel, "span, growx, growy");

        joinOutputSectionTextField.setMinimumWidth(400);
        this.addSeparator(this, "Output");
        this.add(new JLabel("Join Output"));
        this.add(joinOutputSectionTextField, "gap 10, growx");
        this.add(createNewTypeButton, "wrap");

		this.addSeparator(this, "Unused");
		this.add(unusedPanel, "span, growx, growy");

		this.setPreferredSize(new Dimension(800, 650));

		// Both tables receive the same list in setFlowElement, so this refresh keeps the Unused
		// table in step when inputs are added, removed or renamed.
		inputsModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				unusedModel.fireTableDataChanged();
			}
		});

         // Output choices are read once here, while the Value and Reject editors reload section
         // names each time editing starts.
         String[] sectionNames = MessageFlowVariablesHelper.getSectionNames(processModel);
         joinOutputSectionTextField.setModel(new DefaultComboBoxModel<>(sectionNames));


        createNewTypeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                defineType();
            }
        });

        addModificationListener(joinOutputSectionTextField);

	}


    /**
     * Reuses the flow's message with the chosen name or creates one, then opens the editor dialog;
     * only on OK does the join take the message's name, which the dialog may have changed.
     */
    private void defineType() {
        MessageFlow messageFlow = flowEditor.getRootModel().getParent();
        String flowName = messageFlow.getName();
        // For a flow named Orders and an instance Join1 the default is Orders_Join1Output, used
        // only when the join has no output message type yet.
        String defaultName = flowName + "_" + joinFlowElement.getInstanceName() + "Output";
        String outputMessageType = joinFlowElement.getOutputMessageType();
        if (outputMessageType == null) {
            outputMessageType = defaultName;
        }
        InternalMessage internalMessage = (InternalMessage) findLocalMessage(messageFlow, outputMessageType);
        if (internalMessage == null) {
            internalMessage = new InternalMessage();
            IDesignElement elm = internalMessage;
            elm.setName(outputMessageType);
            elm.setParent(messageFlow);
            // The new message is registered before the dialog opens, so it stays among the flow's
            // definitions even if the dialog is cancelled.
            messageFlow.addMessageDefinition(internalMessage, joinFlowElement);
        }

        DialogPanel messagePanel = new MessageEditPanel(internalMessage, flowEditor.getContext());
        boolean ok = messagePanel.showDialog(this, ("Message " + outputMessageType));
        if (ok) {
            joinFlowElement.setOutputMessageType(internalMessage.getName());
        }
    }

    /**
     * Linear scan by message name; returns the first match, or null when none matches.
     */
    private IMessage findLocalMessage( MessageFlow messageFlow, String name) {
        IMessage internalMessage = null;
        List messageDefinitions = messageFlow.getMessageDefinitions();
        for (int i = 0; i < messageDefinitions.size(); i++) {
            IMessage message = (IMessage) messageDefinitions.get(i);
            if (message.getMessageName().equals(name)) {
                internalMessage = message;
                break;
            }
        }
        return (internalMessage);
    }



    public void setJoinDetailsPanel(JoinDetailsPanel joinDetailsPanel) {
		this.joinDetailsPanel = joinDetailsPanel;
	}

	/**
	 * Names come from the edited copy, in current table order, not from the join element.
	 */
	public String[] getInputNames() {
		List inputs = inputsPanel.getList();
		String[] names = new String[inputs.size()];
		for (int i = 0; i < inputs.size(); i++) {
			JoinFlowElement.InputInfo inputInfo = (JoinFlowElement.InputInfo) inputs.get(i);
			names[i] = inputInfo.getName();
		}
		return names;
	}

	ListTableModel createInputsModel() {
		ListTableModel listModel = new ListTableModel() {
			@Override
			protected Object createNewItem() {
				// Default names count rows: with two rows the new one is in3. Uniqueness is not
				// checked, so after deleting in2 from in1, in2 and in3, the next default is in3
				// again.
				String name = "in" + (getRowCount() + 1);
				joinDetailsPanel.reinitializeInput();
				return new JoinFlowElement.InputInfo(name, null);
			}
		};
		listModel.addColumn(new AbstractListTableColumn("Name") {
			public Object getValue(Object fld) {
				return ((JoinFlowElement.InputInfo) fld).getName();
			}
			public void setValue(Object fld, Object value) {
				((JoinFlowElement.InputInfo) fld).setName((String) value);
				joinDetailsPanel.reinitializeInput();
			}
		});
		listModel.addColumn(new AbstractListTableColumn("Value") {
			JComboBox combo = new MessageFlowVariableTextField(JoinInputOutputPanel.this);
			CustomCellEditor editor = new CustomCellEditor(combo);

			public Object getValue(Object fld) {
				return ((JoinFlowElement.InputInfo) fld).getValue();
			}

			public void setValue(Object fld, Object value) {
				((JoinFlowElement.InputInfo) fld).setValue((String) value);
				joinDetailsPanel.reinitializeInput();
			}

			@Override
            public TableCellEditor getCellEditor() {
                // Section names are reloaded from the process model each time a cell starts
                // editing, so variables defined after the panel was built are offered.
                String[] sectionNames = MessageFlowVariablesHelper.getSectionNames(model);
                combo.setModel(new DefaultComboBoxModel<>(sectionNames));

				return editor;
			}
		});
		return listModel;
	}

	ListTableModel createUnusedModel() {
		ListTableModel listModel = new ListTableModel() {
			@Override
			protected Object createNewItem() {
				// Returns null because the Unused table never adds rows; its rows come from the
				// shared inputs list.
				return null;
			}
		};
		listModel.addColumn(new AbstractListTableColumn("Name") {
			{
				// Name is read-only here and setValue ignores edits; renaming happens only in the
				// Inputs table.
				setEditable(false);
			}

			public Object getValue(Object fld) {
				return ((JoinFlowElement.InputInfo) fld).getName();
			}

			public void setValue(Object fld, Object value) {
			}
		});
		listModel.addColumn(new AbstractListTableColumn("Reject") {
			JComboBox combo = new MessageFlowVariableTextField(JoinInputOutputPanel.this);
			CustomCellEditor editor = new CustomCellEditor(combo);

			public Object getValue(Object fld) {
				return ((JoinFlowElement.InputInfo) fld).getUnused();
			}

			// Reject edits change only the input's unused target and, unlike the Inputs columns,
			// do not reinitialize the details panel.
			public void setValue(Object fld, Object value) {
				((JoinFlowElement.InputInfo) fld).setUnused((String) value);
			}

			@Override
            public TableCellEditor getCellEditor() {
				String[] sectionNames = MessageFlowVariablesHelper.getSectionNames(model);
				combo.setModel(new DefaultComboBoxModel<String>(sectionNames));
				return editor;
			}
		});
		return listModel;
	}

	@Override
	public String getPanelName() {
		return "Input & Output";
	}

	@Override
	public void setFlowElement(FlowElement elm) {
		joinFlowElement = (JoinFlowElement) elm;

		// set Output section
		joinOutputSectionTextField.setSelectedItem(joinFlowElement.getOutputVariableName());

		// Populate Joins inputs into inputs and unused tables
		List joinInputs = joinFlowElement.getJoinInputs();
		// The deep copy keeps edits off the element until updateFlowElement runs.
		joinInputs = ListUtil.deepClone(joinInputs);
		inputsPanel.setList(joinInputs);
		unusedPanel.setList(joinInputs);
	}

	@Override
	public boolean updateFlowElement() {
		// Update join inputs.
		List joinInputs = joinFlowElement.getJoinInputs();
		// Clears and refills the element's own list rather than replacing it, so any holder of
		// that list sees the new inputs in table order.
		joinInputs.clear();
		joinInputs.addAll(inputsPanel.getList());

		// Update the output message variable.
		joinFlowElement.setOutput(toFormula(joinOutputSectionTextField.getSelectedText()));

		return true;
	}

	/**
	 * Returns the value of the first input whose name equals inName, or null when none does.
	 */
	public String resolveInput(String inName) {
		List inputs = inputsPanel.getList();
		for (int i = 0; i < inputs.size(); i++) {
			JoinFlowElement.InputInfo inputInfo = (JoinFlowElement.InputInfo) inputs.get(i);
			if (inputInfo.getName().equals(inName)) {
				return inputInfo.getValue();
			}
		}
		return null;
	}

    public FlowEditor getFlowEditor() {
        return flowEditor;
    }



	/**
	 * Same lookup as resolveInput but walks the table model's rows; the first match wins, and null
	 * is returned when no row matches.
	 */
	String getInputVariable(String inputNameMatch) {
		int rowCount = inputsModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			JoinFlowElement.InputInfo inputInfo = (JoinFlowElement.InputInfo) inputsModel.getElement(i);
			if (inputInfo.getName().equals(inputNameMatch)) {
				return inputInfo.getValue();
			}
		}
		return null;
	}



    /**
     * Dialog body for defineType: a name field above a structure editor for the message.
     */
    private static class MessageEditPanel extends DialogPanel {

        NormalizedFormatUI normalizedFormatUI = new NormalizedFormatUI();
        private InternalMessage message;
        private DesignUIContext designUIContext;
        JTextField messageNameField = new JTextField();

        MessageEditPanel(InternalMessage message, DesignUIContext designUIContext) {
            this.message = message;
            this.designUIContext = designUIContext;
            this.setLayout(new BorderLayout());
            JPanel labelTextPanel = SwingUtils.createLabelTextPanel(new JLabel("Name"), messageNameField);
            labelTextPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
            add(labelTextPanel, BorderLayout.NORTH);
            add(normalizedFormatUI, BorderLayout.CENTER);
            this.setPreferredSize(new Dimension(700, 600));

        }


        /**
         * Fields are filled when the dialog attaches, not in the constructor; the message
         * structure is cast to NormalizedFormat.
         */
        public void onDialogAttached() {
            init();
        }

        private void init() {
            messageNameField.setText(message.getMessageName());
            NormalizedFormat messageStructure = (NormalizedFormat) message.getMessageStructure();
            normalizedFormatUI.setDesignElement(messageStructure, designUIContext);
        }

        /**
         * On confirm, writes the typed name and the edited structure back into the message; always
         * reports success, as checkValid does.
         */
        public boolean save() {
            message.setName(messageNameField.getText());
            normalizedFormatUI.updateDesignElement();
            return true;
        }

        public boolean checkValid() throws IllegalStateException {
            return true;
        }
    }

}
