/*
 * Checks, in a Swing test, that one data generation spec editor used for several specs in turn
 * sets its pattern field's editability from the read-only flag of the context given with each
 * spec. The spec helper builds a one-field Order format, and the context helper wraps a spec in a
 * UI context with a fixed read-only flag. The test opens an editable spec, then a read-only one,
 * then the editable one again, all on the same editor instance.
 */
package com.ixnodor.transform.design.datagen.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.datagen.DataFormatDataGenSpec;
import com.ixnodor.transform.design.ui.DefaultDesignUIContext;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The data generation spec editor opens one spec after another, restoring the selected row. Needs
 * a display (xvfb-run).
 */
public class DataFormatDataGenSpecUITest {

    /**
     * Each call builds a new spec around a new format, so the two specs in the test are distinct
     * objects with equal content: an Order format with one string field, Item.
     */
    private static DataFormatDataGenSpec spec() {
        DataFormat format = new DataFormat("Order");
        format.addField(format.createField("Item", DataTypeConstants.DESIGNER_STRING_TYPE));
        return new DataFormatDataGenSpec("Order", format);
    }

    private static DefaultDesignUIContext context(IDesignElement elm, boolean readOnly) {
        // getTasks is overridden to answer with a new empty list on each call instead of the base
        // class's result; the two null constructor arguments are passed as they stand.
        DefaultDesignUIContext cxt = new DefaultDesignUIContext(elm, null, null) {
            public List getTasks(IDesignElement e) {
                return new ArrayList();
            }
        };
        cxt.setReadOnly(readOnly);
        return cxt;
    }

    @Test
    public void restoredRowTakesTheReadOnlyStateOfTheSpecJustOpened() throws Exception {
        // Without a display the test is skipped, not failed.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // All editor work runs on the event dispatch thread; invokeAndWait wraps an assertion
        // error thrown inside in an InvocationTargetException, so the test still fails.
        SwingUtilities.invokeAndWait(() -> {
            DataFormatDataGenSpecUI ui = new DataFormatDataGenSpecUI();
            DataFormatDataGenSpec editable = spec();
            ui.setDesignElement(editable, context(editable, false));
            assertTrue(ui.fieldPatternPanel.jPatternTextField.isEditable());

            DataFormatDataGenSpec readOnly = spec();
            ui.setDesignElement(readOnly, context(readOnly, true));
            assertFalse(ui.fieldPatternPanel.jPatternTextField.isEditable());

            // Reopening the first spec checks that the field turns editable again, so the
            // read-only state of the spec opened before does not carry over.
            ui.setDesignElement(editable, context(editable, false));
            assertTrue(ui.fieldPatternPanel.jPatternTextField.isEditable());
        });
    }
}
