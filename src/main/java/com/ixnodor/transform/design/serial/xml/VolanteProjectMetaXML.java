/*
 * Writes a reduced project document. The start tag gains an xmlns attribute, the folder-set
 * section and design-element properties stay empty, and the references section is replaced by a
 * list of folder names. The additional-details section lists message flows instead of change log
 * and workspace data. The inherited writeNode sets the section order and calls these overridden
 * hooks in turn. setProjectFolders and setUseMetadata must be called before writing, since both
 * fields are read only at write time; useMetadata chooses whether flows come from project metadata
 * or from opening each cartridge file.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectMetaData;
import com.ixnodor.transform.design.ReferenceFilter;
import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.ui.CartridgePerspective;

import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class VolanteProjectMetaXML extends VolanteProjectXML {

	public static final String FOLDERS = "folders"; //NOI18N
	public static final String FOLDER = "folder"; // NOI18N

	/**
	 * Folder names as Strings. A null list means no folders element is written at all, while an
	 * empty list writes an empty one.
	 */
	private List projectFolders;
	private boolean useMetadata;

	/**
	 * @return the useMetadata
	 */
	public boolean isUseMetadata() {
		return useMetadata;
	}

	/**
	 * @param useMetadata the useMetadata to set
	 */
	public void setUseMetadata(boolean useMetadata) {
		this.useMetadata = useMetadata;
	}

	/**
	 * Left empty so that the folder-set step of the inherited writeNode produces no output.
	 */
	protected void writeFolderDetails(StringBuffer toRet, VolanteProject wsp, String projectFolder){

	}

	@Override
	public StringBuffer writeDesignElementProperties(IDesignElement elm,
			SerializationContext cxt) throws SerialException {
		// An empty buffer, so no design-element properties appear in this output.
		StringBuffer propertiesBuffer = new StringBuffer();
		return propertiesBuffer;
	}

	protected void writeProjectDependencies(StringBuffer toRet, VolanteProject wsp,
			SerializationContext cxt) throws SerialException {
		
		if (projectFolders != null) {
			toRet.append(this.startTag(FOLDERS));
			for (int i = 0; i < this.projectFolders.size(); i++) {
				String projectFolder = (String) this.projectFolders.get(i);
				toRet.append(this.tagValueIgnoreEmpty(FOLDER, projectFolder));
			}
			toRet.append(this.endTag(FOLDERS));
		}
	}

	protected void startProjectTag(VolanteProject wsp, String designElementtype,
			StringBuffer toRet) {
		// Same start tag as the inherited one, plus an xmlns attribute that places the document in
		// that namespace.
		toRet.append(this.startTagWithAttr(PROJECT_TAG, NAME_TAG, wsp.getName(),
				TYPE_ATTR, designElementtype, "xmlns","http://volantetech.com/volante")); // NOI18N
	}

	protected void writeAdditionalDetails(VolanteProject wsp,
			StringBuffer toRet, SerializationContext cxt) throws SerialException {

		if (useMetadata) {
			scanProjectUsingMetaData(wsp, toRet, cxt);
		} else {
			scanProject(wsp, toRet, cxt);
		}
	}

	/**
	 * Write the MessageFlows from the Project as an XML using the metadataObjects
	 * to save on cartridge loads.
	 *
	 * @param project
	 * @param toRet
	 * @param cxt
	 * @throws SerialException
	 */
	void scanProjectUsingMetaData(VolanteProject project, StringBuffer toRet,
			SerializationContext cxt) throws SerialException {
		try {
			// The flow serializer is loaded by class name. If loading or instantiation fails, the
			// stack trace is printed and the method returns normally without appending any flow.
			DesignElementXML designElementXML = (DesignElementXML) Class.forName("com.ixnodor.transform.design.serial.xml.conductor.MessageFlowMetaXML").newInstance();
			ProjectMetaData projectMetaData = project.getProjectMetaData();
			List cartridges = projectMetaData.getCartridges();
			for (int i = 0; i < cartridges.size(); i++) {
				CartridgeMetaData cartridgeMetaData = (CartridgeMetaData) cartridges.get(i);
				List entryPointServiceElements = cartridgeMetaData.getEntryPointServiceElements();
				for (int j = 0; j < entryPointServiceElements.size(); j++) {
					CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = (CartridgeMetaData.ServiceElementMetaData) entryPointServiceElements
							.get(j);
					StringWriter writer = new StringWriter();
					// Each entry-point service element is written into its own StringWriter and
					// then appended; this path reads project metadata instead of opening
					// cartridges.
					designElementXML.write(serviceElementMetaData, writer, cxt);
					toRet.append(writer.getBuffer());
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the MessageFlows from the Project includes all MessageFlows from
	 * Cartidges referenced to the project
	 *
	 * @param project
	 * @param toRet
	 * @param cxt
	 * @throws SerialException
	 */
	void scanProject(VolanteProject project, StringBuffer toRet,
			SerializationContext cxt) throws SerialException {
		Designer designer = cxt.getDesigner();
		CartridgePerspective cartPerspective = (CartridgePerspective) designer
				.getPerspectiveInstance("Cartridge"); // NOI18N
		Collection allCartridgeFiles = project.getAllCartridgeFiles();
		try {

			DesignElementXML designElementXML = (DesignElementXML) Class
					.forName(
							"com.ixnodor.transform.design.serial.xml.conductor.MessageFlowMetaXML")
					.newInstance();
			// Unlike the metadata path, the flow serializer here is passed this serializer through
			// inheritFrom before use.
			designElementXML.inheritFrom(this);

			for (Iterator iterator = allCartridgeFiles.iterator(); iterator
					.hasNext();) {
				String fileName = (String) iterator.next();
				VolanteComposer volanteComposer = cartPerspective.getComposer();
				// Opens each cartridge file in the context of the project; a null result is
				// skipped rather than failing the write.
				Cartridge cat = volanteComposer.openCartridge(fileName, project);
				if (cat != null) {
					// Flows are requested with the default filter set not to include references,
					// and each one is appended as writeNode returns it.
					List messageFlows = cat
							.getMessageFlows(ReferenceFilter.DEFAULT_FILTER
									.createIncludeReferences(false));
					for (int j = 0; j < messageFlows.size(); j++) {
						IDesignElement messageFlow = (IDesignElement) messageFlows
								.get(j);
						toRet.append(designElementXML.writeNode(messageFlow,
								cxt));
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void setProjectFolders(List projectFolders) {
		this.projectFolders = projectFolders;
	}

	public List getProjectFolders() {
		return this.projectFolders;
	}
}
