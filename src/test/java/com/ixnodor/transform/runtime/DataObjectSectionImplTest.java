/*
 * Tests the field indexes of DataObjectSectionImpl: a section with no elements has no unique
 * values whether or not it has an index, and adding another section's elements puts each element
 * into every index exactly once.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataObjectSectionImplTest {

    /**
     * Two string fields, a and b, shared by the elements built in these tests.
     */
    private static final DataObjectMetaInfo META = new DataObjectMetaInfoImpl(new String[] {"a", "b"},
            new DesignerType[] {DesignerType.DESIGNER_STRING_TYPE, DesignerType.DESIGNER_STRING_TYPE});

    @Test
    public void emptySectionHasNoUniqueValues() {
        DataObjectSectionImpl section = new DataObjectSectionImpl();
        assertTrue(section.getUniqueFieldValues("a").isEmpty());
        // An index created on an empty section must still give an empty result rather than fail.
        section.createIndex("a");
        assertTrue(section.getUniqueFieldValues("a").isEmpty());
    }

    @Test
    public void addAllIndexesEachElementOnce() throws Exception {
        DataObjectSectionImpl section = new DataObjectSectionImpl();
        section.createIndex("a");
        section.createIndex("b");
        SimpleGenericDataObject element = new SimpleGenericDataObject(META);
        element.setField("a", "1");
        element.setField("b", "2");
        // Both indexes exist before addAll, so each must take the element exactly once; a count
        // above 1 would mean it was indexed twice.
        section.addAll(new DataObjectSectionImpl(new DataObject[] {element}));
        assertEquals(1, section.findElementsWithValue("b", "2").getElementCount());
    }
}
