/*
 * Turns an external message into a new internal message in the same design group, optionally with
 * input and output mappings between the two. map shows an options dialog and, once it is
 * confirmed, creates the internal message and the mapping objects. It then hands the external
 * fields format, the internal normalized format and both rule sets to a format changer that fills
 * them. The changer is a flattener or a plain mapper, depending on the Flatten option. If the
 * changer throws, the newly added elements are removed from the group and the error is shown;
 * otherwise the explorer refreshes the group and selects the new elements.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.composer.FormatChanger;
import com.ixnodor.transform.design.composer.FormatFlattener;
import com.ixnodor.transform.design.composer.FormatMapper;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;

import java.awt.Frame;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/** ExternalToInternalMapper
 * Mapper for generating InternalMessage and Map pair from ExternalMessage */
class ExternalToInternalMapper {
	
	/**
	 * Options dialog content. After showDialog returns true, map reads the package-visible fields
	 * directly, so these fields also serve as the dialog's result.
	 */
	static class ConvertToInternalMessageOptonsPanel extends DialogPanel {
		
		JTextField internalMessageNameTextField = new JTextField(25);
		JCheckBox flatten = new JCheckBox("Flatten Message");
		JCheckBox includeHeaderTrailer = new JCheckBox("Include Header & Trailer fields"); 
		JCheckBox generateInputMapping = new JCheckBox("Generate Input Mapping");
		JCheckBox generateOutputMapping = new JCheckBox("Generate Output Mapping");	
		JCheckBox createSections = new JCheckBox("Create section for Header, Data and Trailer");

		/**
		 * Defaults are header and trailer fields plus the input mapping on, and flatten plus the
		 * output mapping off. createSections keeps the unselected JCheckBox default.
		 */
		ConvertToInternalMessageOptonsPanel() {
			initPanel();
			includeHeaderTrailer.setSelected(true);
			flatten.setSelected(false);
			generateInputMapping.setSelected(true);
			generateOutputMapping.setSelected(false);
			setHelpId("Convert External To Internal Message");
		}
		
		private void initPanel() {
			setOpaque(false);
			setLayout(new MigLayout("fill, ins 12"));
			addSeparator(this, "Internal Message");
			add(new JLabel("Name"), "gap para");
			add(internalMessageNameTextField, "wrap para, span, growx");
			
			addSeparator(this, "Options");
			add(flatten, "gap para, span, wrap");
			add(includeHeaderTrailer, "gap para, span, wrap");
			add(createSections, "gap para, span, wrap para");

			addSeparator(this, "Mappings");
			add(generateInputMapping, "gap para, span, wrap");
			add(generateOutputMapping, "gap para, span, wrap");
		}
		
		/**
		 * save and checkValid both return true, so confirming the dialog never fails validation
		 * here.
		 */
		@Override
		public boolean save() { return true; }

		@Override
		public boolean checkValid() throws IllegalStateException { return true; }
		
	}
	
	/**
	 * Does nothing when cat is null. Cancelling the dialog leaves the cartridge and the group
	 * untouched.
	 */
	static void map(Cartridge cat, ExternalMessage externalMessage, IApplication app) {
		if (cat != null) {	
			Frame frame = app.getMainWindow().getFrameWindow();
			ConvertToInternalMessageOptonsPanel dlg = new ConvertToInternalMessageOptonsPanel();
			// For an external message named Order, the suggested name is OrderIM.
			dlg.internalMessageNameTextField.setText(externalMessage.getName()+"IM");
			if (dlg.showDialog(frame, "Conversion Options")) {
				String internalMessageName = dlg.internalMessageNameTextField.getText();
				boolean flatten = dlg.flatten.isSelected();
				boolean includeHeaderTrailer = dlg.includeHeaderTrailer.isSelected();
				boolean generateInputMapping = dlg.generateInputMapping.isSelected();
				boolean generateOutputMapping = dlg.generateOutputMapping.isSelected();
				boolean hdtSections = dlg.createSections.isSelected();

				// Group found by getParentGroup walking up from the external message.
				GroupDesignElement parentGroup = getParentGroup(externalMessage);
				InternalMessage internalMessage = Cartridge.createInternalMessage(cat, internalMessageName);
				// Added to the group before the format changer runs, which is why the catch block
				// removes it again on failure.
				parentGroup.addElement(internalMessage);
				MessageNormalizedFormat nf = internalMessage.getNormalizedFormat();
				FieldsFormat fieldsFormat = externalMessage.getFieldsFormat();
				MessageMapping inputMapping = null, outputMapping = null;
				BaseMappingRules inputMappingRules = null, outputMappingRules = null;
				// The input mapping runs from the external fields format to the internal
				// normalized format, and is named by getMappingName(external, internal).
				if (generateInputMapping) {
					String inMappingName = CartridgePerspectiveUIImpl.getMappingName(externalMessage, internalMessage);
					inputMapping = new MessageMapping(inMappingName, fieldsFormat, nf);
					inputMapping.setParent(parentGroup);
					inputMapping.setRuleName(inMappingName);
					parentGroup.addElement(inputMapping);
					inputMappingRules = inputMapping.getMappingRules();
				}
				// The output mapping rules are always built; the mapping is only added when requested
				String outMappingName = CartridgePerspectiveUIImpl.getMappingName(internalMessage, externalMessage);
				// Reverse direction: from the normalized format back to the external fields
				// format.
				outputMapping = new MessageMapping(outMappingName, nf, fieldsFormat);
				outputMapping.setRuleName(outMappingName);
				if (generateOutputMapping) {
					outputMapping.setParent(parentGroup);
					parentGroup.addElement(outputMapping);
				}
				// Rules are taken even when the output mapping is not added, so the changer always
				// gets output rules. inputMappingRules stays null when the input mapping is off.
				outputMappingRules = outputMapping.getMappingRules();
				
				FormatChanger formatChanger = null;
				if (flatten)
					formatChanger = new FormatFlattener(true);
				else
					formatChanger = new FormatMapper();
				
				formatChanger.setIncludeHeaderTrailer(includeHeaderTrailer);				
				formatChanger.setCreateSectionsForHDT(hdtSections);
				try {
					// The changer builds the normalized format and both rule sets from
					// fieldsFormat, honouring the header/trailer and section options set just
					// above.
					formatChanger.map(fieldsFormat, nf, inputMappingRules, outputMappingRules);
					IExplorerWindow explorer = app.getMainWindow().getExplorerWindow();
					explorer.updateNode(parentGroup, false);
					IDesignElement[] selections =  new IDesignElement[] {externalMessage, internalMessage, inputMapping, outputMapping};
					explorer.select(selections);
				} catch(Exception e) {
					// Rolls back the elements added above, then reports e with its message and
					// details.
					parentGroup.delete(internalMessage);
					if (inputMapping != null)
						parentGroup.delete(inputMapping);
					if (outputMapping != null)
						parentGroup.delete(outputMapping);					
					DetailMessagePane.showDetailErrorMessage(frame, e.getMessage(), "Conversion Error", e);
				}			
			}
		}
	}
	
	/**
	 * Returns the nearest ancestor that is a GroupDesignElement but not an InternalMessage,
	 * skipping other ancestors. Returns null when no such ancestor exists.
	 */
	private static GroupDesignElement getParentGroup(ExternalMessage externalMessage) {
		IDesignElement parent = externalMessage.getParent();
		while (parent != null) {
			if (parent instanceof GroupDesignElement && !(parent instanceof InternalMessage))
				return (GroupDesignElement)parent;
			parent = parent.getParent();
		}
		return null;
	}
}
