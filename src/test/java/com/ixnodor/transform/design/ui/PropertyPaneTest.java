/*
 * Shows a DataField in a PropertyPane and checks that the sheet lists exactly one property per
 * entry of the field's property infos, with "name" first holding the field's name "Amount".
 */
package com.ixnodor.transform.design.ui;

import static org.junit.Assert.assertEquals;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.l2fprod.common.propertysheet.Property;

import org.junit.Test;

public class PropertyPaneTest {

    @Test
    public void aFieldShowsItsPropertiesWithTheirValues() {
        DataField field = new DataField("Amount", DataTypeConstants.DESIGNER_STRING_TYPE);
        PropertyPane pane = new PropertyPane();
        pane.setObject(field);

        Property[] properties = pane.sheet.getProperties();
        assertEquals(field.getPropertyInfos().getProperties().size(), properties.length);
        assertEquals("name", properties[0].getName());
        assertEquals("Amount", properties[0].getValue());
    }
}
