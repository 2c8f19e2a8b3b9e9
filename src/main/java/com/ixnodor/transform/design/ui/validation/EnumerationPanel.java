/*
 * Edits the enumeration facets of a Facets set as a two-column list table. The constructor picks
 * out each Facet.Enumeration, passes it through facets.createFacet and loads the results into a
 * ListTableModel whose columns read and write the value and description. The add button appends a
 * blank enumeration row, and FacetDialog reads the rows back through getEnumerations.
 */
package com.ixnodor.transform.design.ui.validation;

import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.util.ArrayList;
import java.util.List;

public class EnumerationPanel extends DialogPanel
{

    ModifiableListPanel enumerationsListPanel;
    /**
     * Field initializers run before the constructor body, so the model already exists when the
     * constructor fills it and when onAdd uses it.
     */
    final ListTableModel model = createModel();
    /**
     * True once the constructor has found at least one enumeration facet; FacetDialog uses it to
     * pick the opening tab.
     */
    private boolean hasValidations;
    
    
    public EnumerationPanel(final Facets facets)
    {
    	setHelpId("Field Properties pane");
        List allFacets = facets.getFacets();
        List enumerations = new ArrayList();
        for(int i=0;i<allFacets.size(); i++)
        {
            Facet facet = (Facet) allFacets.get(i);
            if(facet instanceof Facet.Enumeration)
            {
                enumerations.add(facets.createFacet(facet));
                hasValidations = true;
            }
        }
        model.setList(new ArrayList(enumerations));
        enumerationsListPanel = new ModifiableListPanel(model) {

            protected void onAdd()
            {
                super.stopEditing();
                Facet.Enumeration enumeration = (Facet.Enumeration) facets.createFacet("enumeration", "");
                // addNewItem returns the new row's index, which is then selected and put straight
                // into editing at column index 1.
                int row = EnumerationPanel.this.model.addNewItem(enumeration);
                table.setRowSelectionInterval(row,row);
                table.startEditing(row, 1);
            }
        };
        double[][] tableLayoutInfo = new double[][]{
                {0.0, TableLayout.FILL, 0.0},
                {0.0, TableLayout.FILL, 0.0}
        };
        this.setLayout(new TableLayout(tableLayoutInfo));
        this.add(enumerationsListPanel, "1,1");
    }

    ListTableModel createModel() {
        ListTableModel model = new ListTableModel() {
		          // Returns null because onAdd builds each new enumeration itself and hands it to
		          // addNewItem.
		          protected Object createNewItem() {
		              return null;
		          }
		      };

        final AbstractListTableColumn enumerationColumn = new AbstractListTableColumn("Enumeration") {
            // Both columns cast every row to Facet.Enumeration, so the list must hold only
            // enumeration facets.
            public Object getValue(Object fld) {
                return ( (Facet.Enumeration) fld).getValue();
            }

            public void setValue(Object fld, Object value) {
                ( (Facet.Enumeration) fld).setValue( (String) value);
            }
        };
        model.addColumn(enumerationColumn);

        final AbstractListTableColumn desriptionColumn = new AbstractListTableColumn("Description") {
            public Object getValue(Object fld) {
                return ( (Facet.Enumeration) fld).getDescription();
            }

            public void setValue(Object fld, Object value) {
                ( (Facet.Enumeration) fld).setDescription( (String) value);
            }
        };
        model.addColumn(desriptionColumn);

        return model;
    }


    public boolean save()
    {
        enumerationsListPanel.save();
        return true;
    }

    public boolean checkValid() throws IllegalStateException
    {
        return true;
    }

    /**
     * Returns the model's row list, including rows added or edited in the table; FacetDialog
     * appends it after the facets and patterns.
     */
    public List getEnumerations()
    {
        return model.getList();
    }

    public void setReadOnly(boolean readOnly)
    {
        super.setReadOnly(readOnly);
        enumerationsListPanel.setReadOnly(readOnly);
    }

    public String getDisplayName()
    {
        return "Enumeration";
    }
    
    public boolean hasValidations()
    {
        return hasValidations;
    }
}
