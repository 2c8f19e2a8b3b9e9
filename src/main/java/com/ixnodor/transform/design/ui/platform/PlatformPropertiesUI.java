/*
 * Runs the modal tabbed dialog that edits a data field's per-platform settings. showProperties
 * adds one tab per platform, with the panel type chosen by createPlatformPanel, and then an
 * attributes tab. A platform with no settings first gets a default info stored on the field so its
 * tab has data to edit. Afterwards removeDefaultPlatformInfo drops each info whose non-empty
 * properties equal the defaults, whether or not the dialog was confirmed. The static
 * recentPlatform is shared by all calls and reopens the last active tab.
 */
package com.ixnodor.transform.design.ui.platform;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.platform.DatabasePlatformSpecificFieldInfo;
import com.ixnodor.transform.design.platform.DatabasePlatformSpecificTableInfo;
import com.ixnodor.transform.design.platform.PlatformSpecificInfo;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificSectionInfo;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVTabbedDialog;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

public class PlatformPropertiesUI {
	/**
	 * Holds the display name of the tab that was active at the last confirmed dialog; it is
	 * compared against platform names to pick the opening tab.
	 */
	public static String recentPlatform;

	public static boolean showProperties(DataField field, JComponent parent, boolean readOnly) {
		boolean modified = false;
		if (field == null)
			return modified;
		
		String title = "Platform Attributes ("+field.getName()+")";
		JVTabbedDialog dialog = new JVTabbedDialog(parent, title, true);
		dialog.setHelpId("Platform Specific Attributes");
		DialogPanel activePanel = null;
		String[] platforms = field.getAllPlatforms();
		PlatformSpecificInfo[] infos = new PlatformSpecificInfo[platforms.length];
		for (int i=0; i<platforms.length; i++) {
			String platformName = platforms[i];
			PlatformSpecificInfo fieldInfo = field.getPlatformSpecificInfo(platformName);
			if (fieldInfo == null) {
				fieldInfo = field.createDefaultPlatformSpecificInfo(platformName);
				field.setPlatformSpecificInfo(fieldInfo);
			}
			infos[i] = fieldInfo;
			DialogPanel dbPanel = createPlatformPanel(field, fieldInfo);
			// A platform whose info type has no matching panel gets no tab.
			if (dbPanel != null) {
				if (platformName.equals(recentPlatform)) {
					activePanel = dbPanel;
				}
				
				SwingUtils.setReadOnly(dbPanel, readOnly);
				dbPanel.setName(platformName);
				dialog.addPanel(dbPanel);
			}
		}

		// Add a panel for field attributes as well.
		dialog.addPanel(new FieldAttributesPanel(field.getAttributes()));

		if (activePanel != null)
			dialog.setActivePanel(activePanel);

		// A confirmed dialog counts as modified even if nothing was changed; only the return value
		// below also requires readOnly to be false.
		if (dialog.showDialog()) {
			// Get the recently edited panel name
			DialogPanel panel = dialog.getActivePanel();
			if (panel != null)
				recentPlatform = panel.getDisplayName();
			modified = true;
		}
		// Runs on cancel too, so default infos added above are removed again when they were left
		// unchanged.
		removeDefaultPlatformInfo(field);
		
		if (modified && !readOnly) { 			
				return true;
			}
			return false;
	}

	/**
	 * Remove the platform specific attributes that match to the default values.
	 */
	public static void removeDefaultPlatformInfo(DataField fld) {
		Map platformSpecificInfos = fld.getPlatformSpecificInfos();		
		if (platformSpecificInfos != null) {
			// Both arrays are taken before the loop, so setting entries to null inside it does not
			// disturb the iteration. Names and infos are paired by index, which relies on keySet
			// and values walking the map in the same order.
			String[] platforms = (String[])platformSpecificInfos.keySet().toArray(new String[platformSpecificInfos.size()]);
			PlatformSpecificInfo infos[] = (PlatformSpecificInfo[]) platformSpecificInfos.values().toArray(new PlatformSpecificInfo[platformSpecificInfos.size()]);

			for (int i=0; i<platforms.length; i++) {
				String platformName = platforms[i];
				PlatformSpecificInfo defaultFieldInfo =  fld.createDefaultPlatformSpecificInfo(platformName);
				PlatformSpecificInfo currentFieldInfo = infos[i];
				Map defaultProps = new HashMap();
				defaultFieldInfo.getProperties(defaultProps);
				// Empty string values are dropped on both sides, so a blank setting compares equal
				// to one that is absent from the defaults.
				cleanEmptyProperties(defaultProps);
				Map currentProps = new HashMap();
				currentFieldInfo.getProperties(currentProps);
				cleanEmptyProperties(currentProps);
				if (defaultProps.equals(currentProps)) {
					// Remove it from the fld.
					fld.setPlatformSpecificInfo(platformName, null);					
				} 
			}
		}else return;
	}
	
	/**
	 * Removes through the iterator so entries can be deleted during iteration; non-String values
	 * are kept even when empty.
	 */
	private static void cleanEmptyProperties(Map currentProps) {
		Iterator iterator = currentProps.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry = (Map.Entry)iterator.next();
			entry.getKey();
			Object value = entry.getValue();
			if (value instanceof String) {
				String strVal = (String)value;
				if (StringUtils.isEmpty(strVal)) {
					iterator.remove();
				}
			}
		}		
	}

	/**
	 * Sections get table or section panels and other fields get field panels, each matched on the
	 * info's class; any other info type returns null.
	 */
	private static DialogPanel createPlatformPanel(DataField field, PlatformSpecificInfo fieldInfo) {
		if (field instanceof DataFieldSection) {
			if (fieldInfo instanceof DatabasePlatformSpecificTableInfo) {
				return new DatabasePlatformSpecificTablePropertiesPanel((DatabasePlatformSpecificTableInfo)fieldInfo);
			} else if (fieldInfo instanceof XMLPlatformSpecificSectionInfo) {
				return new XMLPlatformSpecificSectionPropertiesPanel((XMLPlatformSpecificSectionInfo)fieldInfo);
			}  
		} else {
			if (fieldInfo instanceof DatabasePlatformSpecificFieldInfo) {
				return new DatabasePlatformSpecificFieldPropertiesPanel((DatabasePlatformSpecificFieldInfo)fieldInfo, field);
			} else if (fieldInfo instanceof XMLPlatformSpecificFieldInfo) {
				return new XMLPlatformSpecificFieldPropertiesPanel((XMLPlatformSpecificFieldInfo)fieldInfo);
			} 
		}
		return null;
	} 
	
}
