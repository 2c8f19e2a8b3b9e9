/*
 * Builds an editor panel for a generic flow element whose input and output fields come from the
 * element's property set definition rather than from fixed code. setFlowElement casts the element
 * and prepares both sub-panels. The input side walks the input parameter tree recursively and
 * creates text, formula, checkbox or combo fields bound to the element's input property map. The
 * output side creates one editable combo per output parameter, listing variable names of a
 * matching type from the root model. updateFlowElement writes both sides back: input without
 * validation, and output by rebuilding the output map.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.MessageFlowVariablesHelper;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.generic.GenericContainer;
import com.ixnodor.transform.design.conductor.generic.GenericElement;
import com.ixnodor.transform.design.conductor.generic.GenericFlowElement;
import com.ixnodor.transform.design.conductor.generic.GenericProperty;
import com.ixnodor.transform.design.conductor.generic.GenericPropertyPanel;
import com.ixnodor.transform.design.conductor.generic.GenericPropertySet;
import com.ixnodor.transform.design.formula.ui.FormulaTextArea;
import com.ixnodor.transform.swing.ComponentInfo;
import com.ixnodor.transform.swing.GenericPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class GenericElementPanel extends FlowElementPanel
{
	protected static Log log = LogFactory.getLog(GenericElementPanel.class);

	/**
	 * Element being edited, set by setFlowElement; while it is still null, getPanelName falls back
	 * to "Generic".
	 */
	GenericFlowElement genericFlowElement;

	GenericInputPanel inputPanel = new GenericInputPanel();

	OutputPanel outputPanel = new OutputPanel();

	
	/**
	 * Supplies the root model used for destination variable lists and for formula fields.
	 */
	private FlowEditor flowEditor;

	public GenericElementPanel(FlowEditor flowEditor)
	{
		this.flowEditor = flowEditor;
		// "fillx" lets the input and output sub-panels stretch across the full panel width.
		setLayout(new MigLayout("fillx"));
		
		addSeparator(this, "Input");
		add(inputPanel, "wrap, span, grow");
		addSeparator(this, "Output");
		add(outputPanel, "grow, wrap, span");
		outputPanel.setOpaque(false);
	}

	public String getPanelName()
	{
		if (genericFlowElement != null)
		{
			return genericFlowElement.getDisplayName();
		}
		return "Generic";

	}

	/**
	 * Precondition: elm must be a GenericFlowElement, otherwise the cast throws ClassCastException
	 * before any UI is built.
	 */
	public void setFlowElement(FlowElement elm)
	{
		genericFlowElement = (GenericFlowElement) elm;
		prepareUI();
	}

	private void prepareUI()
	{
		outputPanel.prepare(genericFlowElement);
		
		inputPanel.prepareInputPanel(genericFlowElement);
		
		// Fields are added after the panel is already laid out, so layout is redone and the panel
		// repainted for them to appear.
		invalidate();
		revalidate();
		repaint();
	}

	/**
	 * Picks candidate variables by the designer type mapped from the property's type string.
	 * Section types get message variable names with Boolean.TRUE, object types get the same call
	 * with Boolean.FALSE, and every other type gets the variables of exactly that type.
	 */
	private String[] getDestinationVariableNames(GenericProperty outputProperty)
	{
		String dataType = outputProperty.getType();
		DesignerType designerType = GenericFlowElement.getDesignerType(dataType);
		ProcessMessageFlowModel rootModel = flowEditor.getRootModel();
		String[] variableNames = null;
		if (designerType == DataTypeConstants.DESIGNER_SECTION_TYPE)
		{
			// return message variable names
			variableNames = MessageFlowVariablesHelper.getMessageVariableNames(rootModel, UndefinedMessage
					.getUndefinedFormat(), false, Boolean.TRUE);
		}
		else if (designerType == DataTypeConstants.DESIGNER_OBJECT_TYPE)
		{
			variableNames = MessageFlowVariablesHelper.getMessageVariableNames(rootModel, UndefinedMessage
					.getUndefinedFormat(), false, Boolean.FALSE);
		}
		else
		{
			variableNames = MessageFlowVariablesHelper.getVariableNamesOfType(designerType, rootModel);
		}
		
		return variableNames;
	}

	

	/**
	 * Returns true in every case, because the input side is saved without validation and the
	 * output map is simply rebuilt from the combo boxes.
	 */
	public boolean updateFlowElement()
	{
		inputPanel.saveNoValidate();
		outputPanel.save();
		return true;
	}

	
	/**
	 * Holds one label and one editable combo per output parameter. The combos are kept in fields
	 * in definition order, and each is tagged with its parameter name under the client property
	 * "name" so that save can map them back.
	 */
	class OutputPanel extends JPanel
	{

		private GenericFlowElement genericFlowElement;

		List<JComboBoxExt> fields = new ArrayList<JComboBoxExt>();

		public OutputPanel()
		{
			setLayout(new MigLayout("fillx, gapy 12"));
		}

		/**
		 * Appends components and entries to fields without removing earlier ones.
		 */
		void prepare(GenericFlowElement genericFlowElement)
		{
			this.genericFlowElement = genericFlowElement;
			
			Map outputProperties = genericFlowElement.getOutputProperties();

			GenericPropertySet.Parameters outputParameters = genericFlowElement.getGenericPropertySet().getOutputParameters();

			List propertyDefs = outputParameters.getAllProperties();

			for (int index = 0; index < propertyDefs.size(); index++)
			{
				GenericProperty genericProperty = (GenericProperty) propertyDefs.get(index);
				String name = genericProperty.getName();
				String label = genericProperty.getLabel();
				add(new JLabel(label));
				
				JComboBoxExt destField = new JComboBoxExt();
				destField.setEditable(true);
				add(destField, "wrap, grow");
				destField.putClientProperty("name", name);

				// Reads the saved destination from the element's output map by parameter name, so
				// a previously chosen variable reappears when the element is reopened.
				String outputValue = (String) outputProperties.get(name);
				
				destField.setSelectedItem(outputValue);
				AbstractFlowElementPanel.updateVariableField(destField, getDestinationVariableNames(genericProperty));

				fields.add(destField);

				addModificationListener(destField);

			}

		}

		public void save()
		{

			Map outputProperties = genericFlowElement.getOutputProperties();
			// Clearing first drops entries for names that no longer have a field. Every field is
			// then written, whatever its text.
			outputProperties.clear();
			for (int index = 0; index < fields.size(); index++)
			{
				JComboBoxExt destField = fields.get(index);
				String value = destField.getSelectedText();

				String name = (String) destField.getClientProperty("name");

				outputProperties.put(name, value);
			}

		}

	}

	
	class GenericInputPanel extends GenericPanel
	{
		public GenericInputPanel()
		{
			setOpaque(false);
		}

		private void prepareInputPanel(GenericFlowElement genericFlowElement)
		{
			// Binds the element's input property map as the component object, so fields created by
			// name below read and write those entries.
			GenericElementPanel.this.inputPanel.setComponentObject(genericFlowElement.getInputProperties());

			GenericPropertySet genericPropertySet = genericFlowElement.getGenericPropertySet();
			populateChildren(genericPropertySet.getInputParameters(), GenericElementPanel.this.inputPanel);
		}

		/**
		 * Visits a container's children in order. Panel nodes become nested GenericPanels filled
		 * by createPanel, and property nodes become one field each, chosen by their component
		 * string. finishFields runs once after all children have been added.
		 */
		private void populateChildren(GenericContainer genericContainer, GenericPanel genericPanel)
		{

			List childElements = genericContainer.getChildElements();

			for (int index = 0; index < childElements.size(); index++)
			{

				GenericElement genericElement = (GenericElement) childElements.get(index);

				if (genericElement instanceof GenericPropertyPanel)
				{
					GenericPropertyPanel genericPropertyPanel = (GenericPropertyPanel) genericElement;
					GenericPanel panel = createPanel(genericPanel, genericPropertyPanel);

					panel.setOpaque(false);
					genericPanel.createGenericPanel(panel, genericPropertyPanel.getName(), genericPropertyPanel
							.getLabel());

				}
				if (genericElement instanceof GenericProperty)
				{

					GenericProperty genericProperty = (GenericProperty) genericElement;
					String name = genericElement.getName();
					String label = genericElement.getLabel();
					boolean required = genericProperty.isRequired();

					// An empty type is shown as String, giving the description " (String) ".
					String dataType = StringUtils.isEmpty(genericProperty.getType()) ? "String" : genericProperty.getType();
					String description = new StringBuilder(" (").append(dataType).append(") ").toString();

					String component = genericProperty.getComponent();

					// A required non-checkbox property gets an asterisk, so "Host" becomes
					// "Host*". Checkboxes keep their plain label.
					if (!component.equals(CHECKBOX))
					{
						label = label + (required ? "*" : "");
					}
					int cols = genericProperty.getColumns();
					int rows = genericProperty.getRows();
					if (component.equals(FORMULA))
					{
						FormulaTextArea formulaTextField = FormulaCodePanel.createFormulaTextField(flowEditor
								.getRootModel());
						// The formula editor starts one row high, whatever rows the property
						// declares.
						formulaTextField.setRows(1);
						ComponentInfo textField = genericPanel.createTextField(name, label, formulaTextField, required,
								null, genericProperty.isEnabled());
						addModificationListener(formulaTextField);
						textField.setDescription(description);
					}
					else if (component.equals(TEXT))
					{
						ComponentInfo textField;
						// A rows value of 1 or less gives a single-line field sized by columns.
						// More rows give a text area inside a scroll pane, so the listener
						// attaches to the viewport's view instead.
						if (rows <= 1)
						{
							textField = genericPanel.createTextField(name, label, cols, required, "", null,
									genericProperty.isEnabled());
							addModificationListener((JTextComponent) textField.getComponent());
						}
						else
						{
							textField = genericPanel.createTextArea(name, label, genericProperty.getRows(), cols,
									required, null);
							JScrollPane scrollPane = (JScrollPane) textField.getComponent();
							addModificationListener((JTextComponent) scrollPane.getViewport().getView());
						}

						textField.setDescription(description);

					}
					else if (component.equals(CHECKBOX))
					{
						// Checkboxes get no type description, unlike the other field kinds.
						ComponentInfo checkBox = genericPanel.createCheckBox(name, label, true, null);
						addModificationListener((JCheckBox) checkBox.getComponent());
					}
					else if (component.equals(COMBOBOX))
					{
						String[] values = genericProperty.getValues();
						values = (String[]) ArrayUtils.addObjectAndArray(null, values);
						ComponentInfo comboBox = genericPanel.createComboBox(name, label, values, null);
						addModificationListener((JComboBox) comboBox.getComponent());
						comboBox.setDescription(description);
					}
					else
					{
						// An unrecognised component string is only logged, so that property gets
						// no field.
						log.error("Unknown component " + component);
					}

				}

			}
			genericPanel.finishFields();

		}

		/**
		 * Copies layout settings from the definition. A gap or border of zero or less, or a null
		 * title style, leaves the GenericPanel defaults in place. Sharing the parent's component
		 * object makes nested fields use the same input map. Children are filled before the panel
		 * is returned.
		 */
		private GenericPanel createPanel(GenericPanel parent, GenericPropertyPanel propPane)
		{
			GenericPanel panel = new GenericPanel();
			panel.setComponentObject(parent.getComponentObject());
			panel.setHorizontalLayout(propPane.isHorizontalLayout());
			if (propPane.getVerticalGap() > 0)
			{
				panel.setVerticalGap(propPane.getVerticalGap());
			}
			if (propPane.getHorizontalGap() > 0)
			{
				panel.setHorizontalGap(propPane.getHorizontalGap());
			}
			if (propPane.getBorder() > 0)
			{
				panel.setBorderSize(propPane.getBorder());
			}
			if (propPane.getTitleStyle() != null)
			{
				panel.setTitleStyle(propPane.getTitleStyle());
			}
			populateChildren(propPane, panel);

			return panel;
		}

	}

	/**
	 * Component names are matched with equals, so the case must agree with
	 * GenericProperty.getComponent().
	 */
	public static final String TEXT = "text";

	public static final String COMBOBOX = "combobox";

	public static final String CHECKBOX = "checkbox";

	public static final String FORMULA = "formula";

}
