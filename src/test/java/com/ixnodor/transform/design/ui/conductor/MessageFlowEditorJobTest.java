/*
 * Tests the message-flow editor from end to end. Before each test, a four-activity flow (start,
 * parse, map, stop) gets two links, with stop left unlinked, and is shown laid out in a window
 * that is disposed afterwards. The tests count node and link views, compare view bounds,
 * round-trip the model through XML, draw links with synthesised mouse events, toggle exception
 * visibility and run validation. The last test builds its own cartridge, saves and reopens it,
 * publishes its pages, generates a jar and runs the generated flow through a class loader. Swing
 * work runs on the event thread through invokeAndWait, which blocks until it is done.
 */
package com.ixnodor.transform.design.ui.conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NormalizedField;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.app.ConsoleDesigner;
import com.ixnodor.transform.design.codegen.CartridgeCodeGenerator;
import com.ixnodor.transform.design.composer.VolanteComposer;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MapFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.MessageFlowDataField;
import com.ixnodor.transform.design.conductor.MessageFlowDataSection;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.StartFlowElement;
import com.ixnodor.transform.design.conductor.StopFlowElement;
import com.ixnodor.transform.design.conductor.VariableScope;
import com.ixnodor.transform.design.serial.xml.conductor.MessageFlowXML;
import com.ixnodor.transform.design.ui.CartridgePublisher;
import com.ixnodor.transform.design.ui.DefaultDesignUIContext;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalExternalMessage;
import com.ixnodor.transform.runtime.AbstractMessageFlow;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.PinView;

/**
 * The message flow job in the flow designer: a flow of start, parse, map and stop built from the
 * activities that META-INF/conductor.xml registers, shown in the flow editor's graph view (in a
 * window, under Xvfb), laid out, copied to XML and read back the way copy and paste do, and a
 * link drawn with the mouse from an activity's output to another's input. Then a flow of a
 * cartridge saved in its .car and opened again, its documentation page written, and its Java
 * generated, compiled and run on a purchase record that it parses and maps.
 */
public class MessageFlowEditorJobTest {

    /**
     * Gives the cartridge test a fresh directory for each run, removed afterwards, to hold the
     * user config, the .car file, the published pages and the generated jar.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fixture state that buildAndShowFlow rebuilds before every test, so a test may change the
     * model or the editor without affecting the others.
     */
    MessageFlow flow;
    ProcessMessageFlowModel model;
    StartFlowElement start;
    ParseFlowElement parse;
    MapFlowElement map;
    StopFlowElement stop;
    /**
     * The editor and frame are assigned inside an invokeAndWait lambda, so they must be fields: a
     * lambda cannot assign a local.
     */
    MessageFlowEditor editor;
    JFrame frame;

    @Before
    public void buildAndShowFlow() throws Exception {
        // Set before the activity manager is first obtained. The paths are relative to the working
        // directory, so the test must run from the project root.
        System.setProperty("designer.home", new File("src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("src/main/config").getAbsolutePath());
        FlowElementManager activities = FlowElementManager.getFlowElementManager();
        flow = new MessageFlow("OrderFlow");
        model = flow.getModel();
        // The casts require the registered types "Start", "Parse", "Mapping" and "Stop" to create
        // these classes; a ClassCastException here means the registration changed.
        start = (StartFlowElement) activities.createFlowElement("Start");
        parse = (ParseFlowElement) activities.createFlowElement("Parse");
        map = (MapFlowElement) activities.createFlowElement("Mapping");
        stop = (StopFlowElement) activities.createFlowElement("Stop");
        // No cartridge defines these names, and the validation test relies on that to get its
        // MFL104 errors.
        parse.setMessageName("OrderCSV");
        map.setMessageMappingName("OrderCSVToOrder");
        model.addFlowElement(start);
        model.addFlowElement(parse);
        model.addFlowElement(map);
        model.addFlowElement(stop);
        // Only two links are made, so stop stays unconnected. The validation test expects that
        // (MFL143), and the drag test adds the third link.
        model.addLink(start.getOutputPort().createLinkTo(parse.getInputPort()));
        model.addLink(parse.getOutputPort().createLinkTo(map.getInputPort()));
        // Building, showing and laying out happen together on the event thread, so every test
        // starts with final view bounds.
        SwingUtilities.invokeAndWait(() -> {
            editor = new MessageFlowEditor(new MessageFlowSettings());
            editor.setModel(model, null, new DefaultDesignUIContext(flow, null, null));
            frame = new JFrame("OrderFlow");
            frame.add(editor);
            frame.setSize(600, 500);
            frame.setVisible(true);
            editor.layoutAllGraph();
        });
    }

    @After
    public void closeWindow() throws Exception {
        // Frees the window, so one frame does not pile up per test.
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /**
     * The graph layers expose only raw iterators; this drains one into a list so that a test can
     * count it.
     */
    private static List views(Iterator it) {
        List list = new ArrayList();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Bounds of the node view the editor shows for elm. It throws a NullPointerException when the
     * element has no view, for example a hidden exception handler.
     */
    private Rectangle boundsOf(FlowElement elm) {
        return editor.getViewFor(elm).getBounds();
    }

    @Test
    public void flowIsShownLaidOutAndCopiedToXmlAndBack() throws Exception {
        GraphView graph = editor.getGraphView();
        // Four nodes and two links, matching the fixture one for one.
        assertEquals(4, views(graph.nodeLayer.getViews()).size());
        assertEquals(2, views(graph.linkLayer.getViews()).size());
        // The layouter stacks the activities down the flow, each below the one it follows.
        assertTrue(boundsOf(start).getMaxY() < boundsOf(parse).getMinY());
        assertTrue(boundsOf(parse).getMaxY() < boundsOf(map).getMinY());
        // Makes sure the views have a real size, so the ordering checks above compare laid-out
        // boxes.
        assertTrue(boundsOf(parse).width > 0 && boundsOf(parse).height > 0);

        // This is the XML a copy produces; activity properties become tags such as message and
        // messagemapping.
        String xml = TransferableSelection.toXML(model);
        assertTrue(xml, xml.contains("<message>OrderCSV</message>"));
        assertTrue(xml, xml.contains("<messagemapping>OrderCSVToOrder</messagemapping>"));
        // Rebuilds a separate model UI from the text, the way a paste into the current model
        // would.
        MessageFlowModelUI copy = TransferableSelection.fromXML(xml, model, null);
        List elements = copy.getModel().getFlowElementList();
        // The copy keeps its activities in the order they were added, and each prints as its type.
        assertEquals("[Start, Parse, Mapping, Stop]", elements.toString());
        assertEquals(2, copy.getModel().getLinkList().size());
        // The first link is start to parse, so its input element must be a Parse. This shows the
        // link endpoints are rebuilt, not merely counted.
        Link first = (Link) copy.getModel().getLinkList().get(0);
        assertEquals("Parse", first.getInputFlowElement().getType());
        assertEquals("OrderCSV", ((ParseFlowElement) elements.get(1)).getMessageName());
    }

    @Test
    public void aLinkBackUpTheFlowLeavesEachActivityUnderTheOneItFollows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Adds map to parse, which closes a loop, then lays out again.
            model.addLink(map.getOutputPort().createLinkTo(parse.getInputPort()));
            editor.layoutAllGraph();
        });
        // The mapping's link back to the parse does not pull the parse away from under the start.
        Rectangle above = boundsOf(start);
        Rectangle below = boundsOf(parse);
        // The horizontal centres must differ by less than half the parse view's width. For a width
        // of 100, they may be at most 49 px apart, which keeps parse under start.
        assertTrue(above + " " + below, Math.abs(below.getCenterX() - above.getCenterX()) < below.width / 2);
    }

    @Test
    public void aCopiedFlowKeepsEachLinkOnce() throws Exception {
        // A copy of the model, and a copy through the model UI below, must each hold exactly one
        // link per original link: two, not four.
        assertEquals(2, model.makeCopy().getLinkList().size());
        MessageFlowModelUI[] copy = new MessageFlowModelUI[1];
        // A one-slot array carries the result out of the lambda.
        SwingUtilities.invokeAndWait(() -> copy[0] = editor.getModelUI().makeCopy());
        assertEquals(2, copy[0].getModel().getLinkList().size());
    }

    @Test
    public void aFlowNoEditorHasShownIsWrittenAndReadBack() throws Exception {
        // This flow is never given to an editor. It is written directly with MessageFlowXML, then
        // read with the same fromXML that paste uses.
        MessageFlow built = new MessageFlow("BuiltFlow");
        ProcessMessageFlowModel m = built.getModel();
        StartFlowElement begin = (StartFlowElement) FlowElementManager.getFlowElementManager().createFlowElement("Start");
        StopFlowElement end = (StopFlowElement) FlowElementManager.getFlowElementManager().createFlowElement("Stop");
        m.addFlowElement(begin);
        m.addFlowElement(end);
        m.addLink(begin.getOutputPort().createLinkTo(end.getInputPort()));
        String xml = new MessageFlowXML().writeModel(m, null).toString();
        MessageFlowModelUI back = TransferableSelection.fromXML(xml, m, null);
        assertEquals("[Start, Stop]", back.getModel().getFlowElementList().toString());
        assertEquals(1, back.getModel().getLinkList().size());
    }

    @Test
    public void draggingFromAnOutputToAnInputAddsTheLinkAndItsView() throws Exception {
        GraphView graph = editor.getGraphView();
        NodeView mapView = editor.getViewFor(map);
        NodeView stopView = editor.getViewFor(stop);
        PinView output = null;
        // Finds the pin whose model pin is map's output port; the pin array may contain nulls.
        PinView[] pins = mapView.getPins();
        for (int i = 0; i < pins.length; i++) {
            if (pins[i] != null && pins[i].getModelPin() == map.getOutputPort()) {
                output = pins[i];
            }
        }
        assertNotNull(output);
        Rectangle from = output.getBounds();
        // Presses in the horizontal middle of the output pin, one pixel below its top edge, so the
        // press lands inside the pin.
        Point press = new Point(from.x + from.width / 2, from.y + 1);
        Rectangle to = stopView.getBounds();
        // Releases at the centre of the stop node, whose input the new link should reach.
        Point release = new Point(to.x + to.width / 2, to.y + to.height / 2);
        // Press, drag and release are sent in order on the event thread. They are in the graph
        // view container's coordinates, because mouse() uses that container as the source.
        SwingUtilities.invokeAndWait(() -> {
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_PRESSED, press));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_DRAGGED, release));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_RELEASED, release));
        });
        // The two fixture links plus the drawn one.
        assertEquals(3, model.getLinkList().size());
        assertNotNull(map.getOutputPort().getLinkTo(stop.getInputPort()));
        boolean shown = false;
        for (Iterator it = graph.linkLayer.getViews(); it.hasNext();) {
            LinkView link = (LinkView) it.next();
            // A match needs a link view that starts at the same pin object pressed and ends at a
            // pin on the stop node's view.
            shown |= link.getOriginPin() == output && link.getTargetPin().getNode() == stopView;
        }
        assertTrue(shown);

        // A drop on empty space, or on the activity's own input, draws no link.
        Point nowhere = new Point(to.x + to.width + 150, to.y + 200);
        Rectangle own = mapView.getBounds();
        // The point the test takes as map's own input: centred, three pixels below map's top edge.
        Point ownInput = new Point(own.x + own.width / 2, own.y + 3);
        // Two press and release pairs with no drag: one ends on empty space, the other on map's
        // own input.
        SwingUtilities.invokeAndWait(() -> {
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_PRESSED, press));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_RELEASED, nowhere));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_PRESSED, press));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_RELEASED, ownInput));
        });
        // Neither drop adds a link to the model or a view to the graph; both counts stay at three.
        assertEquals(3, model.getLinkList().size());
        assertEquals(3, views(graph.linkLayer.getViews()).size());
    }

    @Test
    public void hidingExceptionsHidesTheHandlerOnlyTheExceptionLinkReaches() throws Exception {
        // An extra stop activity that serves as the handler; only parse's exception port links to
        // it.
        StopFlowElement handler = (StopFlowElement) FlowElementManager.getFlowElementManager().createFlowElement("Stop");
        SwingUtilities.invokeAndWait(() -> {
            model.addFlowElement(handler);
            model.addLink(parse.getExceptionPort().createLinkTo(handler.getInputPort()));
        });
        GraphView graph = editor.getGraphView();
        // Five nodes and three links once the handler and its exception link are shown.
        assertEquals(5, views(graph.nodeLayer.getViews()).size());
        assertEquals(3, views(graph.linkLayer.getViews()).size());

        // Hiding removes only the handler and its exception link, which leaves four nodes and two
        // links.
        SwingUtilities.invokeAndWait(() -> editor.setExceptionsVisible(false));
        assertEquals(4, views(graph.nodeLayer.getViews()).size());
        assertEquals(2, views(graph.linkLayer.getViews()).size());
        assertEquals(null, editor.getViewFor(handler));
        // The fixture's stop has no links at all, yet it stays visible. Only activities reached
        // through an exception link are hidden.
        assertNotNull(editor.getViewFor(stop));

        // Showing exceptions again restores both counts.
        SwingUtilities.invokeAndWait(() -> editor.setExceptionsVisible(true));
        assertEquals(5, views(graph.nodeLayer.getViews()).size());
        assertEquals(3, views(graph.linkLayer.getViews()).size());
    }

    @Test
    public void validationNamesTheMessageAndMappingTheCartridgeLacks() {
        // The flow is placed in a new, empty cartridge, so neither OrderCSV nor OrderCSVToOrder
        // can be resolved.
        new Cartridge("Orders").addElement(flow);
        StringWriter errors = new StringWriter();
        // Informational output goes to a discarded writer; only the error stream is captured and
        // checked.
        ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(flow,
                new PrintWriter(new StringWriter(), true), new PrintWriter(errors, true));
        // Tells the listener which element the messages that follow belong to.
        listener.setCurrentElement(flow);
        flow.validate(listener);
        String text = errors.toString();
        assertTrue(text, text.contains("error MFL104: Message: 'OrderCSV' is not defined in the cartridge or its references"));
        assertTrue(text, text.contains("error MFL104: Mapping: 'OrderCSVToOrder' is not defined in the cartridge or its references"));
        // The stop activity is not linked yet: the mapping's output leads nowhere.
        assertTrue(text, text.contains("error MFL143: Output"));
    }

    @Test
    public void savedFlowGeneratesJavaThatRunsTheMapping() throws Exception {
        File dir = tmp.newFolder();
        File userConfig = new File(dir, "user");
        userConfig.mkdirs();
        // Writes a user designer.cfg whose [JAVA] classpath is the absolute target/classes
        // directory. The path is resolved from the working directory.
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        // Must be set before the composer is created in the next line.
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        VolanteComposer composer = (VolanteComposer) ConsoleDesigner.createComposer();
        Cartridge cat = composer.createCartridge("Billing");
        // The purchase comes as a fixed-length record of the registered Universal format.
        UniversalExternalMessage record = (UniversalExternalMessage) composer.createExternalMessage(cat, "Purchase", "Universal", new HashMap());
        DataFormat purchase = record.getFieldsFormat().getDataFormat();
        ((UniversalDataField) purchase.addField("Id", purchase.getDesignerType("String"))).getFieldTypeOption().setLength(3);
        ((UniversalDataField) purchase.addField("Qty", purchase.getDesignerType("String"))).getFieldTypeOption().setLength(2);
        NormalizedFormat bill = ((InternalMessage) composer.createInternalMessage(cat, "Bill")).getNormalizedFormat();
        bill.addField(new NormalizedField("Ref", DataTypeConstants.DESIGNER_STRING_TYPE));
        bill.addField(new NormalizedField("Count", DataTypeConstants.DESIGNER_STRING_TYPE));
        BaseMappingRules rules = ((MessageMapping) composer.createMapping(cat, "PurchaseToBill", "Purchase", "Bill")).getMappingRules();
        // Field 0 of Bill is Ref, mapped from Id; field 1 is Count, mapped from Qty.
        rules.setMappingRule(bill.getField(0), rules.createMappingRule(bill.getField(0), "Id"));
        rules.setMappingRule(bill.getField(1), rules.createMappingRule(bill.getField(1), "Qty"));

        MessageFlow billing = new MessageFlow("BillFlow");
        cat.addElement(billing);
        ProcessMessageFlowModel m = billing.getModel();
        // The flow's variables carry the data: the input string PurchaseText is parsed into the
        // local section PurchaseIn, which the mapping turns into the output section BillOut.
        MessageFlowDataField text = new MessageFlowDataField("PurchaseText", DataTypeConstants.DESIGNER_STRING_TYPE);
        text.setFieldScope(VariableScope.INPUT);
        MessageFlowDataSection parsed = new MessageFlowDataSection("PurchaseIn", record.getMessageStructure().getNormalizedFormat());
        parsed.setFieldScope(VariableScope.LOCAL);
        MessageFlowDataSection out = new MessageFlowDataSection("BillOut", bill);
        out.setFieldScope(VariableScope.OUTPUT);
        m.getVariables().addField(text);
        m.getVariables().addField(parsed);
        m.getVariables().addField(out);
        FlowElementManager activities = FlowElementManager.getFlowElementManager();
        FlowElement begin = activities.createFlowElement("Start");
        ParseFlowElement parsing = (ParseFlowElement) activities.createFlowElement("Parse");
        MapFlowElement mapping = (MapFlowElement) activities.createFlowElement("Mapping");
        FlowElement end = activities.createFlowElement("Stop");
        parsing.setMessageName("Purchase");
        // toFormula turns a variable name into the expression that an activity's input or output
        // takes.
        parsing.setInput(billing.toFormula("PurchaseText"));
        parsing.setOutput(billing.toFormula("PurchaseIn"));
        mapping.setMessageMappingName("PurchaseToBill");
        mapping.setInput(billing.toFormula("PurchaseIn"));
        mapping.setOutput(billing.toFormula("BillOut"));
        m.addFlowElement(begin);
        m.addFlowElement(parsing);
        m.addFlowElement(mapping);
        m.addFlowElement(end);
        m.addLink(((StartFlowElement) begin).getOutputPort().createLinkTo(parsing.getInputPort()));
        m.addLink(parsing.getOutputPort().createLinkTo(mapping.getInputPort()));
        // Unlike the fixture, this flow links stop, so the validation below can come out clean.
        m.addLink(mapping.getOutputPort().createLinkTo(((StopFlowElement) end).getInputPort()));
        // The Designer opens a new flow in its editor, which gives the model the UI it is saved with.
        SwingUtilities.invokeAndWait(() -> new MessageFlowEditor(new MessageFlowSettings())
                .setModel(m, null, new DefaultDesignUIContext(billing, null, null)));
        // The cartridge must validate with zero errors before it is saved.
        assertEquals(0, composer.validateCartridge(cat));
        File car = new File(dir, "Billing.car");
        composer.saveCartridge(cat, car.getPath());

        Cartridge back = composer.openCartridge(car.getPath());
        // The test relies on the reopened flow being the cartridge's fourth element, after the
        // three elements created before it.
        MessageFlow opened = (MessageFlow) back.getElements().get(3);
        assertEquals("[Start, Parse, Mapping, Stop]", opened.getModel().getFlowElementList().toString());
        assertEquals("Purchase", ((ParseFlowElement) opened.getModel().getFlowElementList().get(1)).getMessageName());
        assertEquals("PurchaseToBill", ((MapFlowElement) opened.getModel().getFlowElementList().get(2)).getMessageMappingName());

        File docs = new File(dir, "docs");
        // Publishes the saved .car into docs, which produces one page per element, such as
        // BillFlow.html.
        ConsoleDesigner.run(new String[] { CartridgePublisher.class.getName(), car.getPath(), docs.getPath() });
        String page = new String(Files.readAllBytes(new File(docs, "BillFlow.html").toPath()), StandardCharsets.UTF_8);
        // The flow's page lists each activity with its palette image; the mapping links to its page.
        assertTrue(page, page.contains("<img src='images/map.gif' border='0' alt=''/>&nbsp;Activity 3"));
        assertTrue(page, page.contains("<a href='PurchaseToBill.html'>PurchaseToBill</a>"));
        // The generator must exit with 0. The test expects its jar under java/ beside the .car
        // file.
        assertEquals(0, ConsoleDesigner.run(new String[] { CartridgeCodeGenerator.class.getName(), "-noEjb", car.getPath() }));
        File jar = new File(dir, "java/Billing.jar");
        // The loader's parent is the test's own class loader, so runtime types such as
        // AbstractMessageFlow are shared and the cast works. try-with-resources closes the loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            AbstractMessageFlow run = (AbstractMessageFlow) loader.loadClass("com.evsano.flow.billflow.BillFlow")
                    .getDeclaredConstructor().newInstance();
            // The flow finds the cartridge's elements by name, as a test starts behind the runtime's licence check.
            Map<String, String> classes = new HashMap<>();
            classes.put("PurchaseToBill", "com.evsano.mapping.purchasetobill.PurchaseToBillMessageMapping");
            classes.put("Purchase", "com.evsano.external.purchase.PurchaseExternalMessage");
            classes.put("Bill", "com.evsano.internal.bill.BillInternalMessage");
            // Every call on the proxy treats its first argument as an element name, then loads and
            // instantiates the matching class. A name missing from the map leaves loadClass with
            // null.
            run.setLookupContext((LookupContext) Proxy.newProxyInstance(loader, new Class[] { LookupContext.class },
                    (proxy, method, a) -> loader.loadClass(classes.get((String) a[0])).getDeclaredConstructor().newInstance()));
            DataObject args = run.createInputDataObject();
            // "A-712" is parsed as Id = "A-7" (three characters) and Qty = "12" (the next two),
            // and the mapping copies these to Ref and Count.
            args.setField("PurchaseText", "A-712");
            DataObject result = run.run(args, new TransformContextImpl());
            DataObject billOut = (DataObject) result.getField("BillOut");
            assertEquals("A-7", billOut.getField("Ref"));
            assertEquals("12", billOut.getField("Count"));

            // A record without its quantity is rejected by the parse, and the flow gives the parser's error,
            // traced to its parse activity.
            args.setField("PurchaseText", "A-7");
            try {
                run.run(args, new TransformContextImpl());
                fail();
            } catch (TransformException e) {
                assertEquals("2 positions are needed but only 0 remain", e.getMessage());
                assertEquals("Qty", e.getFieldName());
                // The trace lists the message's parse first, then the flow's Parse activity.
                assertTrue(e.toString(), e.toString().contains("<Trace>at Purchase.parse\n    at BillFlow.Parse"));
            }
        }
    }

    /**
     * Builds an event on the graph view container with button 1 held, a click count of 1, the
     * current time and no popup trigger.
     */
    private MouseEvent mouse(int id, Point p) {
        return new MouseEvent(editor.getGraphPanel().getGraphViewContainer(), id, System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1);
    }
}
