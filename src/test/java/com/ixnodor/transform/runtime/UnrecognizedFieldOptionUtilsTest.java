/*
 * Checks that the context value default leaves the choice to the object's own metadata. That
 * metadata ignores unrecognized fields, so ignoring is reported true and error reporting false.
 */
package com.ixnodor.transform.runtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.runtime.xmlrt.XMLDataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.xmlrt.XMLRuntimeTest;

import org.junit.Test;

public class UnrecognizedFieldOptionUtilsTest {

    /** An order whose own option ignores unrecognized fields. */
    static class IgnoringOrder extends XMLRuntimeTest.XmlOrder {
        /**
         * One static metadata instance named order, set to IGNORE, is returned by getMetaInfo for
         * every IgnoringOrder.
         */
        static final DataObjectMetaInfo META =
                new XMLDataObjectMetaInfoImpl("order").setUnrecognizedFieldOption(UnrecognizedFieldOption.IGNORE);

        public DataObjectMetaInfo getMetaInfo() {
            return META;
        }
    }

    @Test
    public void defaultInTheContextLeavesTheObjectsOption() throws Exception {
        TransformContextImpl cxt = new TransformContextImpl();
        cxt.setProperty(UnrecognizedFieldOptionUtils.UNRECOGNIZED_FIELDS_OPTION, "default");
        DataObject order = new IgnoringOrder();
        assertTrue(UnrecognizedFieldOptionUtils.ignoreUnrecognizedFields(order, cxt));
        assertFalse(UnrecognizedFieldOptionUtils.reportErrorOnUnrecognizedFields(order, cxt));
    }
}
