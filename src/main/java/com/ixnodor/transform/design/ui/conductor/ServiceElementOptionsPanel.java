/*
 * Options tab shared by service activities, showing an exception-cascade checkbox and a table of
 * transform context properties, each switched on by a constructor flag. The flags are fixed at
 * construction and decide both what init adds to the layout and what setFlowElement and
 * updateFlowElement copy, so a part that is not shown is never read or written. The element must
 * implement TransformContextPropertiesSupport, and setFlowElement must be called before
 * updateFlowElement.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.TransformContextPropertiesSupport;
import com.ixnodor.transform.swing.JTitleLabel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ServiceElementOptionsPanel extends FlowElementPanel {

	private String name = "Options";
	private boolean cascadeSupport;
	private boolean contextSupport;
	private String[] predefinedProperties;
	
	JCheckBox cascadeExceptions = new JCheckBox("Cascade Exceptions");
	TransformContextPropertiesSupport serviceFlowElement;
	/**
	 * Created only when contextSupport is true and null otherwise; every later use checks that
	 * flag first.
	 */
	AbstractServiceFlowElementPanel.TransformContextPanel transformContextPanel;
	private ProcessMessageFlowModel model;
	
	public ServiceElementOptionsPanel(ProcessMessageFlowModel model, String name, boolean cascadeSupport, boolean contextSupport, String[] predefinedProperties) {
		this.model = model;
		this.name = name;
		this.cascadeSupport = cascadeSupport;
		this.contextSupport = contextSupport;
		this.predefinedProperties = predefinedProperties;
		// init reads the flags and the predefined properties, so they must be assigned before this
		// call.
		init();
		setHelpId("Options for Activities");
		// The listener is attached even when the checkbox is not shown.
		addModificationListener(cascadeExceptions);
	}

	private void init() {
		// Negative sizes are TableLayout size constants
		double[][] tableLayoutInfo = { { 12, TableLayout.FILL, 12 }, { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 12 } };
		// Rows 1, 3 and 5 hold the exception panel, the title and the table; the table row is FILL
		// so it takes the remaining height.
		this.setLayout(new TableLayout(tableLayoutInfo));

		if (cascadeSupport) {
			cascadeExceptions.setOpaque(false);
			JPanel exceptionPanel = AbstractServiceFlowElementPanel.createExceptionOptionsPanel(cascadeExceptions);
			exceptionPanel.setOpaque(false);
			this.add(exceptionPanel, "1,1");
		}

		if (contextSupport) {
			this.add(new JTitleLabel("Other Options"), "1,3");

			transformContextPanel = AbstractServiceFlowElementPanel.createTransformContextPanel(this, model, predefinedProperties, false);
			// A preferred size of 300 by 200 gives the table its starting size before the FILL row
			// stretches it.
			transformContextPanel.setPreferredSize(new Dimension(300, 200));
			BaseTable.enableComponentFocusTraversal(transformContextPanel.getTable());
			this.add(transformContextPanel, "1,5");
		}
	}
	
	public String getPanelName() {
		return name;
	}

	public void setFlowElement(FlowElement elm) {
		serviceFlowElement = (TransformContextPropertiesSupport) elm;
		
		if (cascadeSupport) {
			cascadeExceptions.setSelected(serviceFlowElement.isCascadeExceptions());
		}
		
		if (contextSupport) {
			transformContextPanel.setList(serviceFlowElement.getTransformContextProperties().getList());
		}
		
	}

	public boolean updateFlowElement() {
		if (cascadeSupport) {
			serviceFlowElement.setCascadeExceptions(cascadeExceptions.isSelected());
		}
		
		if (contextSupport) {
			// The list read from the table replaces the element's context properties list.
			serviceFlowElement.getTransformContextProperties().setList(transformContextPanel.getList());
		}
		
		return true;
	}
	
}
