/*
 * Gives the query wizard's parameters page one Boolean parameter, a SQL text that names it as
 * $ACTIVE, and a string sample for it. It then checks that the sample stays a string, that
 * validation passes and turns the sample into Boolean.FALSE, and that the prepared SQL replaces
 * the named placeholder with a JDBC question mark.
 */
package com.ixnodor.transform.design.ui.function.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.function.FunctionDef;

/**
 * The parameters page of the query wizard: sample values are checked and typed for a trial run.
 */
public class QueryParametersPanelTest {

    @Test
    public void aBooleanParameterKeepsItsSampleAndIsTyped() {
        FunctionDef.ParametersDataFormat parameters = new FunctionDef.ParametersDataFormat("Parameters");
        parameters.addField(parameters.createField("ACTIVE", DataTypeConstants.DESIGNER_BOOLEAN_TYPE));
        // A raw map from parameter name to sample text; the sample is the string "false", not a
        // Boolean.
        Map samples = new HashMap();
        samples.put("ACTIVE", "false");

        QueryParametersPanel panel = new QueryParametersPanel();
        panel.setSQLString("select NAME from CUSTOMER where ACTIVE = $ACTIVE");
        panel.setParameters(parameters);
        panel.setSampleParameterValues(samples);
        assertEquals("false", panel.getSampleValues().get("ACTIVE"));

        assertTrue(panel.checkValid());
        assertArrayEquals(new Object[] {Boolean.FALSE}, panel.getActualParameterValues());
        assertEquals("select NAME from CUSTOMER where ACTIVE = ?", panel.getPreparedSQL());
    }
}
