/*
 * Drives the XML plug-in wizard's step choice through getNextPanel on the event thread instead of
 * through button clicks. One test starts at the schema step with an XSD message that is not a
 * batch and records each step's class name until the finish step. It then confirms the wizard and
 * reads back the filled options. The other test gives an empty DTD, lets the first Next fail and
 * closes its error dialog. It then writes elements into the same file and expects the same Next to
 * succeed.
 */
package com.ixnodor.transform.design.xml.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.XMLExternalMessage;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.swing.DialogPanel;

/**
 * XML: the XML plug-in wizard (under Xvfb) walked from its schema step to its finish
 * step the way its Next button moves, for a message defined by an XSD, and the options it fills.
 */
public class XMLPluginWizardTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This is a field so that the lambdas run by invokeAndWait can assign the wizard and the test
     * can read it afterwards; a local variable would have to be effectively final.
     */
    XMLPluginWizard wizard;

    @Test
    public void schemaStepsLeadToTheFinishAndFillTheOptions() throws Exception {
        File xsd = tmp.newFile("orders.xsd");
        // Order is the only global element and holds Id and Qty, so it is the root that the later
        // assertion expects.
        Files.write(xsd.toPath(), ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='Order'><xs:complexType><xs:sequence>"
                + "<xs:element name='Id' type='xs:string'/><xs:element name='Qty' type='xs:int'/>"
                + "</xs:sequence></xs:complexType></xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
        XMLFieldsFormat fields = (XMLFieldsFormat) new XMLExternalMessage().getFieldsFormat();
        DTDOptions options = fields.getDTDOptions();
        options.setXSDName(xsd.getPath());
        options.setUseSpecifiedXSD(true);
        options.setUseSpecifiedDTD(false);
        options.setBatchMode(false);
        List steps = new ArrayList();
        SwingUtilities.invokeAndWait(() -> {
            wizard = new XMLPluginWizard(null, options, tmp.getRoot().getPath(), null, fields.getFeatures());
            DialogPanel panel = wizard.dtdPanel;
            // The loop stops at the finish step, at a null step, or after 12 steps, so a cycle
            // between steps cannot hang the event thread.
            while (panel != null && panel != wizard.finishPanel && steps.size() < 12) {
                panel = wizard.getNextPanel(panel, null);
                steps.add(panel == null ? null : panel.getClass().getSimpleName());
            }
            // onOK copies the steps' choices into the options that getDTDOptions returns below.
            wizard.onOK();
            wizard.dispose();
        });
        // A message (not a batch) of a schema: the root element step, the schema's options, and the
        // elements reachable from the root, then the finish.
        assertEquals("[SelectModesPanel, DTDRootElementsPanel, SchemaImportOptionsPanel, TypeSubstitutionPanel,"
                + " TypeMappingOptionsPanel, ReachableElementsPanel, FinishPanel]", steps.toString());
        DTDOptions filled = wizard.getDTDOptions();
        assertEquals(xsd.getPath(), filled.getXSDName());
        assertEquals("Order", filled.getRootElement().getName());
        assertEquals(false, filled.isBatchMode());
    }

    @Test
    public void aDTDWithoutRootsIsParsedAgainOnTheNextTry() throws Exception {
        File dtd = tmp.newFile("orders.dtd");
        XMLFieldsFormat fields = (XMLFieldsFormat) new XMLExternalMessage().getFieldsFormat();
        DTDOptions options = fields.getDTDOptions();
        options.setDTDName(dtd.getPath());
        options.setUseSpecifiedDTD(true);
        options.setUseSpecifiedXSD(false);
        List steps = new ArrayList();
        SwingUtilities.invokeAndWait(() -> {
            wizard = new XMLPluginWizard(null, options, tmp.getRoot().getPath(), null, fields.getFeatures());
            // Closes the error dialog that the empty DTD brings up.
            Timer closer = new Timer(300, e -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        w.dispose();
                    }
                }
            });
            closer.start();
            steps.add(wizard.getNextPanel(wizard.selectModesPanel, null).getClass().getSimpleName());
            // Stopping the timer here keeps it from disposing any dialog opened later.
            closer.stop();
            try {
                // The user puts the elements into the same DTD and presses Next again.
                Files.write(dtd.toPath(), "<!ELEMENT Order (Id)><!ELEMENT Id (#PCDATA)>".getBytes(StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            // The same Next from the mode step must read the now-filled DTD again instead of
            // keeping the empty result. Order, the element that no other contains, then becomes
            // the selected root.
            steps.add(wizard.getNextPanel(wizard.selectModesPanel, null).getClass().getSimpleName());
            steps.add(String.valueOf(wizard.dtdRootElementsPanel.getSelectedRootElement()));
            wizard.dispose();
        });
        assertEquals("[SelectModesPanel, DTDRootElementsPanel, Order]", steps.toString());
    }
}
