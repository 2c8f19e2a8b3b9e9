/*
 * Modal tabbed dialog showing three editors over one Facets set: general facets, patterns and
 * enumerations. Each panel gets the same read-only flag, and the first panel that found existing
 * values becomes the active tab. updateFacets then rebuilds the facet list from what the three
 * panels hold.
 */
package com.ixnodor.transform.design.ui.validation;

import com.ixnodor.transform.design.validation.FacetForType;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.swing.JVTabbedDialog;

import java.awt.Container;
import java.util.List;

public class FacetDialog extends JVTabbedDialog
{

    FacetsPanel facetsPanel;
    PatternPanel patternPanel;
    EnumerationPanel enumerationPanel;

    public FacetDialog(Container parent, String title, Facets facets, FacetForType facetForType, Object type, boolean readOnly)
    {
        super(parent,title,true);
        setHelpId("Field Properties pane");
        facetsPanel = new FacetsPanel(facets,facetForType,type);
        patternPanel = new PatternPanel(facets);
        enumerationPanel = new EnumerationPanel(facets);

        facetsPanel.setReadOnly(readOnly);
        patternPanel.setReadOnly(readOnly);
        enumerationPanel.setReadOnly(readOnly);

        addPanel(facetsPanel);
        addPanel(patternPanel);
        addPanel(enumerationPanel);

        // If no panel reports existing values, no active panel is set here.
        if (facetsPanel.hasValidations()){
            setActivePanel(facetsPanel);
        }else if (patternPanel.hasValidations()){
            setActivePanel(patternPanel);
        }else if (enumerationPanel.hasValidations()){
            setActivePanel(enumerationPanel);
        }
        setSize(475, 350);
    }
    
    public void updateFacets(Facets facets)
    {
        // The three lists are read before the private overload clears the facet list, since
        // arguments are evaluated first; the facets panel builds new facet objects from its rows
        // and leaves out rows with an empty value.
        updateFacets(facets,facetsPanel.getUpdatedFacets(),patternPanel.getPatterns(),enumerationPanel.getEnumerations());
    }

    private void updateFacets(Facets facets, List allowedFacets, List patterns, List enumerations)
    {
        List facetList = facets.getFacets();
        facetList.clear();
        //add all allowedFacets
        for(int i=0;i<allowedFacets.size(); i++){
            facetList.add(allowedFacets.get(i));
        }

        //add all patterns
        for(int i=0;i<patterns.size(); i++){
            facetList.add(patterns.get(i));
        }

        //add all Enumerations 
        for(int i=0;i<enumerations.size(); i++){
            facetList.add(enumerations.get(i));
        }
        
    }

    
}
