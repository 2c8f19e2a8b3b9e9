/*
 * Loads the compiled utility class from the build output into a class picker built with false and
 * hands it a stored method signature; the picker must then report that exact signature as
 * selected, even though another split method takes the same number of arguments.
 */
package com.ixnodor.transform.design.ui.function;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * The class picker of a native function: an edited function shows its stored method selected.
 */
public class ClassSelectionPanelTest {

    @Test
    public void theStoredOverloadIsSelectedAmongThoseOfTheSameArity() {
        // StringUtils has split(String, int) followed by split(String, String).
        String classFile = new File("target/classes/com/ixnodor/transform/util/StringUtils.class").getAbsolutePath();
        String signature = "com.ixnodor.transform.util.StringUtils::split(java.lang.String, int) java.lang.String[]";
        ClassSelectionPanel panel = new ClassSelectionPanel(false);
        panel.setMethod(classFile, signature);
        assertEquals(signature, panel.getSelectedMethod());
    }
}
