/*
 * Shows the XML namespace and root tags of a message format and lets each tag be edited through
 * PlatformPropertiesUI. Built from a bare normalized format, it lists one root section. Built from
 * a fields format, it also lists the header, data and trailer sections, and it reads and writes
 * the target namespace on that fields format instead. Each tag row keeps its section, label and
 * button together so the button's handler can refresh its own label.
 */
package com.ixnodor.transform.design.ui.platform;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificSectionInfo;
import com.ixnodor.transform.swing.DialogPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class XMLRootPropertiesPane extends DialogPanel {
	
	JTextField targetNamespaceTextField = new JTextField(20);
	
	private MessageNormalizedFormat rootFormat;
	private FieldsFormat ff;
	private boolean readOnly;
	
	class TagInfo { 
		DataFieldSection section; 
		JButton button;
		JLabel tagLabel;
		TagInfo(DataFieldSection section, JButton button, JLabel label) {
			this.section = section;
			this.button = button;
			this.tagLabel = label;
		}
	}
	public XMLRootPropertiesPane(MessageNormalizedFormat nf) {
		rootFormat = nf;
		init();
		setHelpId("Platform Format Properties");
	}

	/**
	 * rootFormat is taken from the fields format, so the root row shows that format's normalized
	 * root section.
	 */
	public XMLRootPropertiesPane(FieldsFormat ff) {
		setHelpId("Platform Format Properties");
		this.ff = ff;
		this.rootFormat = ff.getNormalizedFormat();
		init();
	}

	void init() {
		setLayout(new MigLayout());
		addSeparator(this, "Namespace");
		add(new JLabel("Target Namespace")); add(targetNamespaceTextField, "wrap para");
		addSeparator(this, "Root Element");
		TagInfo info = create(rootFormat.getRootSection());
		add(new JLabel("Tag")); add(info.tagLabel);add(info.button, "wrap para");
		if (ff != null) {
			addSeparator(this, "Data Elements");
			TagInfo headerInfo = create(ff.getHeaderFormat().getRootSection());
			add(new JLabel("Header")); add(headerInfo.tagLabel);add(headerInfo.button, "wrap");
			add(new JLabel("Data")); 
			TagInfo dataInfo = create(ff.getDataFormat().getRootSection());
			add(dataInfo.tagLabel);add(dataInfo.button, "wrap");
			TagInfo trailerInfo = create(ff.getTrailerFormat().getRootSection());
			add(new JLabel("Trailer")); add(trailerInfo.tagLabel); add(trailerInfo.button, "wrap");
		}
		// The namespace owner picked here must match the one that save() writes to.
		targetNamespaceTextField.setText(ff != null? ff.getXMLTargetNamespace() : rootFormat.getXMLTargetNamespace());
	}

	private TagInfo create(final DataFieldSection section) {
		JButton button = new JButton("..."); 
		JLabel label = new JLabel();
		final TagInfo tagInfo = new TagInfo(section, button, label);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				configureTag(tagInfo);
			}
		});
		setTag(tagInfo.tagLabel, tagInfo.section);
		return tagInfo;
	}

	private void configureTag(TagInfo tagInfo) {
		DataFieldSection dataFieldSection = tagInfo.section;
		// A true result means the dialog was confirmed and is editable; the owning format, which
		// is the fields format when present, is then flagged as modified.
		if (PlatformPropertiesUI.showProperties(dataFieldSection, this, readOnly)){
			if (ff != null) {
				ff.setNodeModified(true);	
			} else {
				rootFormat.setNodeModified(true);	
			}
		}
		// Refreshed after every close, since a confirmed edit may have changed the name or
		// namespace.
		setTag(tagInfo.tagLabel, tagInfo.section);
	}

	private void setTag(JLabel label, DataFieldSection dataFieldSection) {
		XMLPlatformSpecificSectionInfo platformSpecificInfo = getOrCreatePlatformSpecificInfo(dataFieldSection);
		String name = platformSpecificInfo.getXMLName();
		String namespace = platformSpecificInfo.getNamespace();
		// With no namespace only the name shows; a name "Order" with namespace "urn:a" shows as
		// Order{urn:a}.
		String disp = name;
		if (namespace != null) {
			disp = name + "{" + namespace + "}";
		}
		label.setText(disp);
	}

	/**
	 * Falls back to a fresh default info for the "XML" platform without storing it on the section,
	 * so just showing a tag leaves the section unchanged. The cast assumes sections yield
	 * section-type XML info.
	 */
	private XMLPlatformSpecificSectionInfo getOrCreatePlatformSpecificInfo(DataFieldSection dataFieldSection) {
		XMLPlatformSpecificSectionInfo platformSpecificInfo = (XMLPlatformSpecificSectionInfo)dataFieldSection.getPlatformSpecificInfo("XML");
		if (platformSpecificInfo == null) {
			platformSpecificInfo = (XMLPlatformSpecificSectionInfo)dataFieldSection.createDefaultPlatformSpecificInfo("XML");
		}
		return platformSpecificInfo;
	}
	
	public boolean save() {
		if (ff != null) { 
			ff.setXMLTargetNamespace(targetNamespaceTextField.getText());
		} else  {
			rootFormat.setXMLTargetNamespace(targetNamespaceTextField.getText());
		}
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}

}
