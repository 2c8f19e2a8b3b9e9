/*
 * Wraps a ManyToManyMappingRulesUI in a border-layout panel and trims it for function use. Both
 * sides hide the required column and their toolbars, the destination hides its type column, and
 * field names cannot be edited. Mapping, update, location and focus calls are passed through to
 * the wrapped UI. Call setMapping before the other calls, since they rely on the rules and context
 * it supplies.
 */
package com.ixnodor.transform.design.ui.function;

import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.ui.AbstractManyMappingRulesUI;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.ManyToManyMappingRulesUI;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class MappingFunctionPanel extends JPanel {

		ManyToManyMappingRulesUI manyToManyMappingRulesUI = new ManyToManyMappingRulesUI() {
			public void fireDesignElementModified() {
				super.fireDesignElementModified();
			}
		};
		
		public MappingFunctionPanel() {
			setLayout(new BorderLayout());
			add(manyToManyMappingRulesUI, "Center");
			AbstractManyMappingRulesUI.MappingDataFormatUIPanel sourceDataFormatUIPanel = manyToManyMappingRulesUI.getSourceDataFormatUIPanel();
			sourceDataFormatUIPanel.setShowRequiredColumn(false);
			sourceDataFormatUIPanel.removeToolbar();
			AbstractManyMappingRulesUI.MappingDataFormatUIPanel destDataFormatUIPanel = manyToManyMappingRulesUI.getDestDataFormatUIPanel();
			destDataFormatUIPanel.setShowRequiredColumn(false);
			destDataFormatUIPanel.setShowTypeColumn(false);
			destDataFormatUIPanel.removeToolbar();
			manyToManyMappingRulesUI.setAllowFieldNameEdit(false);
		}
		
		
		public void setMapping(ManyToManyMappingRules mappingRules, DesignUIContext cxt) {
			manyToManyMappingRulesUI.setDesignElement(mappingRules, cxt);
		}
	
		/**
		 * Skipped until setMapping has given the wrapped UI a context, so calling this early does
		 * nothing.
		 */
		public void updateDesignElement() {
			if (manyToManyMappingRulesUI.getContext() != null) {
				manyToManyMappingRulesUI.updateDesignElement();
			}
		}
		
		public boolean selectLocation(Object location, String property) {
			return manyToManyMappingRulesUI.selectLocation(location, property);
		}

		public Object getCurrentLocation() {
			return manyToManyMappingRulesUI.getCurrentLocation();
		}
		
		/**
		 * Parses the string with the mapping rules held by the wrapped UI, which come from
		 * setMapping.
		 */
		public Object getLocationFromString(String locationStr) {
			return manyToManyMappingRulesUI.getMappingRules().getLocationFromString(locationStr);
		}
		
		public void focusComponent() {
			manyToManyMappingRulesUI.focusComponent();
		}
}
