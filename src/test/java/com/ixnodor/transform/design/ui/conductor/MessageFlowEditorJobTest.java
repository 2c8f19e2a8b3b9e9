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
import com.ixnodor.transform.design.ui.CartridgePublisher;
import com.ixnodor.transform.design.ui.DefaultDesignUIContext;
import com.ixnodor.transform.runtime.AbstractMessageFlow;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformNullValueException;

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
 * generated, compiled and run on a purchase.
 */
public class MessageFlowEditorJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MessageFlow flow;
    ProcessMessageFlowModel model;
    StartFlowElement start;
    ParseFlowElement parse;
    MapFlowElement map;
    StopFlowElement stop;
    MessageFlowEditor editor;
    JFrame frame;

    @Before
    public void buildAndShowFlow() throws Exception {
        System.setProperty("designer.home", new File("013_design/src/main").getAbsolutePath());
        System.setProperty("designer.config", new File("013_design/src/main/config").getAbsolutePath());
        FlowElementManager activities = FlowElementManager.getFlowElementManager();
        flow = new MessageFlow("OrderFlow");
        model = flow.getModel();
        start = (StartFlowElement) activities.createFlowElement("Start");
        parse = (ParseFlowElement) activities.createFlowElement("Parse");
        map = (MapFlowElement) activities.createFlowElement("Mapping");
        stop = (StopFlowElement) activities.createFlowElement("Stop");
        parse.setMessageName("OrderCSV");
        map.setMessageMappingName("OrderCSVToOrder");
        model.addFlowElement(start);
        model.addFlowElement(parse);
        model.addFlowElement(map);
        model.addFlowElement(stop);
        model.addLink(start.getOutputPort().createLinkTo(parse.getInputPort()));
        model.addLink(parse.getOutputPort().createLinkTo(map.getInputPort()));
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
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private static List views(Iterator it) {
        List list = new ArrayList();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    private Rectangle boundsOf(FlowElement elm) {
        return editor.getViewFor(elm).getBounds();
    }

    @Test
    public void flowIsShownLaidOutAndCopiedToXmlAndBack() throws Exception {
        GraphView graph = editor.getGraphView();
        assertEquals(4, views(graph.nodeLayer.getViews()).size());
        assertEquals(2, views(graph.linkLayer.getViews()).size());
        // The layouter stacks the activities down the flow, each below the one it follows.
        assertTrue(boundsOf(start).getMaxY() < boundsOf(parse).getMinY());
        assertTrue(boundsOf(parse).getMaxY() < boundsOf(map).getMinY());
        assertTrue(boundsOf(parse).width > 0 && boundsOf(parse).height > 0);

        String xml = TransferableSelection.toXML(model);
        assertTrue(xml, xml.contains("<message>OrderCSV</message>"));
        assertTrue(xml, xml.contains("<messagemapping>OrderCSVToOrder</messagemapping>"));
        MessageFlowModelUI copy = TransferableSelection.fromXML(xml, model, null);
        List elements = copy.getModel().getFlowElementList();
        assertEquals("[Start, Parse, Mapping, Stop]", elements.toString());
        assertEquals(2, copy.getModel().getLinkList().size());
        Link first = (Link) copy.getModel().getLinkList().get(0);
        assertEquals("Parse", first.getInputFlowElement().getType());
        assertEquals("OrderCSV", ((ParseFlowElement) elements.get(1)).getMessageName());
    }

    @Test
    public void draggingFromAnOutputToAnInputAddsTheLinkAndItsView() throws Exception {
        GraphView graph = editor.getGraphView();
        NodeView mapView = editor.getViewFor(map);
        NodeView stopView = editor.getViewFor(stop);
        PinView output = null;
        PinView[] pins = mapView.getPins();
        for (int i = 0; i < pins.length; i++) {
            if (pins[i] != null && pins[i].getModelPin() == map.getOutputPort()) {
                output = pins[i];
            }
        }
        assertNotNull(output);
        Rectangle from = output.getBounds();
        Point press = new Point(from.x + from.width / 2, from.y + 1);
        Rectangle to = stopView.getBounds();
        Point release = new Point(to.x + to.width / 2, to.y + to.height / 2);
        SwingUtilities.invokeAndWait(() -> {
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_PRESSED, press));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_DRAGGED, release));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_RELEASED, release));
        });
        assertEquals(3, model.getLinkList().size());
        assertNotNull(map.getOutputPort().getLinkTo(stop.getInputPort()));
        boolean shown = false;
        for (Iterator it = graph.linkLayer.getViews(); it.hasNext();) {
            LinkView link = (LinkView) it.next();
            shown |= link.getOriginPin() == output && link.getTargetPin().getNode() == stopView;
        }
        assertTrue(shown);

        // A drop on empty space, or on the activity's own input, draws no link.
        Point nowhere = new Point(to.x + to.width + 150, to.y + 200);
        Rectangle own = mapView.getBounds();
        Point ownInput = new Point(own.x + own.width / 2, own.y + 3);
        SwingUtilities.invokeAndWait(() -> {
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_PRESSED, press));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_RELEASED, nowhere));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_PRESSED, press));
            graph.dispatchMouseEvent(mouse(MouseEvent.MOUSE_RELEASED, ownInput));
        });
        assertEquals(3, model.getLinkList().size());
        assertEquals(3, views(graph.linkLayer.getViews()).size());
    }

    @Test
    public void hidingExceptionsHidesTheHandlerOnlyTheExceptionLinkReaches() throws Exception {
        StopFlowElement handler = (StopFlowElement) FlowElementManager.getFlowElementManager().createFlowElement("Stop");
        SwingUtilities.invokeAndWait(() -> {
            model.addFlowElement(handler);
            model.addLink(parse.getExceptionPort().createLinkTo(handler.getInputPort()));
        });
        GraphView graph = editor.getGraphView();
        assertEquals(5, views(graph.nodeLayer.getViews()).size());
        assertEquals(3, views(graph.linkLayer.getViews()).size());

        SwingUtilities.invokeAndWait(() -> editor.setExceptionsVisible(false));
        assertEquals(4, views(graph.nodeLayer.getViews()).size());
        assertEquals(2, views(graph.linkLayer.getViews()).size());
        assertEquals(null, editor.getViewFor(handler));
        assertNotNull(editor.getViewFor(stop));

        SwingUtilities.invokeAndWait(() -> editor.setExceptionsVisible(true));
        assertEquals(5, views(graph.nodeLayer.getViews()).size());
        assertEquals(3, views(graph.linkLayer.getViews()).size());
    }

    @Test
    public void validationNamesTheMessageAndMappingTheCartridgeLacks() {
        new Cartridge("Orders").addElement(flow);
        StringWriter errors = new StringWriter();
        ValidationMessageListenerImpl listener = new ValidationMessageListenerImpl(flow,
                new PrintWriter(new StringWriter(), true), new PrintWriter(errors, true));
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
        Files.write(new File(userConfig, "designer.cfg").toPath(),
                ("[JAVA]\nclasspath=" + new File("target/classes").getAbsolutePath() + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("designer.user.config", userConfig.getAbsolutePath());
        VolanteComposer composer = (VolanteComposer) ConsoleDesigner.createComposer();
        Cartridge cat = composer.createCartridge("Billing");
        NormalizedFormat purchase = ((InternalMessage) composer.createInternalMessage(cat, "Purchase")).getNormalizedFormat();
        purchase.addField(new NormalizedField("Id", DataTypeConstants.DESIGNER_STRING_TYPE));
        purchase.addField(new NormalizedField("Qty", DataTypeConstants.DESIGNER_INT_TYPE));
        purchase.addField(new NormalizedField("Price", DataTypeConstants.DESIGNER_DOUBLE_TYPE));
        NormalizedFormat bill = ((InternalMessage) composer.createInternalMessage(cat, "Bill")).getNormalizedFormat();
        bill.addField(new NormalizedField("Ref", DataTypeConstants.DESIGNER_STRING_TYPE));
        bill.addField(new NormalizedField("Total", DataTypeConstants.DESIGNER_DOUBLE_TYPE));
        BaseMappingRules rules = ((MessageMapping) composer.createMapping(cat, "PurchaseToBill", "Purchase", "Bill")).getMappingRules();
        rules.setMappingRule(bill.getField(0), rules.createMappingRule(bill.getField(0), "Id"));
        rules.setMappingRule(bill.getField(1), rules.createMappingRule(bill.getField(1), "Qty * Price"));

        MessageFlow billing = new MessageFlow("BillFlow");
        cat.addElement(billing);
        ProcessMessageFlowModel m = billing.getModel();
        MessageFlowDataSection in = new MessageFlowDataSection("PurchaseIn", purchase);
        in.setFieldScope(VariableScope.INPUT);
        MessageFlowDataSection out = new MessageFlowDataSection("BillOut", bill);
        out.setFieldScope(VariableScope.OUTPUT);
        MessageFlowDataField customer = new MessageFlowDataField("Customer", DataTypeConstants.DESIGNER_STRING_TYPE);
        customer.setFieldScope(VariableScope.INPUT);
        m.getVariables().addField(in);
        m.getVariables().addField(customer);
        m.getVariables().addField(out);
        FlowElementManager activities = FlowElementManager.getFlowElementManager();
        FlowElement begin = activities.createFlowElement("Start");
        MapFlowElement mapping = (MapFlowElement) activities.createFlowElement("Mapping");
        FlowElement end = activities.createFlowElement("Stop");
        mapping.setMessageMappingName("PurchaseToBill");
        mapping.setInput(billing.toFormula("PurchaseIn"));
        mapping.setOutput(billing.toFormula("BillOut"));
        m.addFlowElement(begin);
        m.addFlowElement(mapping);
        m.addFlowElement(end);
        m.addLink(((StartFlowElement) begin).getOutputPort().createLinkTo(mapping.getInputPort()));
        m.addLink(mapping.getOutputPort().createLinkTo(((StopFlowElement) end).getInputPort()));
        // The Designer opens a new flow in its editor, which gives the model the UI it is saved with.
        SwingUtilities.invokeAndWait(() -> new MessageFlowEditor(new MessageFlowSettings())
                .setModel(m, null, new DefaultDesignUIContext(billing, null, null)));
        assertEquals(0, composer.validateCartridge(cat));
        File car = new File(dir, "Billing.car");
        composer.saveCartridge(cat, car.getPath());

        Cartridge back = composer.openCartridge(car.getPath());
        MessageFlow opened = (MessageFlow) back.getElements().get(3);
        assertEquals("[Start, Mapping, Stop]", opened.getModel().getFlowElementList().toString());
        assertEquals("PurchaseToBill", ((MapFlowElement) opened.getModel().getFlowElementList().get(1)).getMessageMappingName());

        File docs = new File(dir, "docs");
        ConsoleDesigner.run(new String[] { CartridgePublisher.class.getName(), car.getPath(), docs.getPath() });
        String page = new String(Files.readAllBytes(new File(docs, "BillFlow.html").toPath()), StandardCharsets.UTF_8);
        // The flow's page lists each activity with its palette image; the mapping links to its page.
        assertTrue(page, page.contains("<img src='images/map.gif' border='0' alt=''/>&nbsp;Activity 2"));
        assertTrue(page, page.contains("<a href='PurchaseToBill.html'>PurchaseToBill</a>"));
        assertEquals(0, ConsoleDesigner.run(new String[] { CartridgeCodeGenerator.class.getName(), "-noEjb", car.getPath() }));
        File jar = new File(dir, "java/Billing.jar");
        try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
            AbstractMessageFlow run = (AbstractMessageFlow) loader.loadClass("com.evsano.flow.billflow.BillFlow")
                    .getDeclaredConstructor().newInstance();
            // The flow finds the cartridge's elements by name, as a test starts behind the runtime's licence check.
            Map<String, String> classes = new HashMap<>();
            classes.put("PurchaseToBill", "com.evsano.mapping.purchasetobill.PurchaseToBillMessageMapping");
            classes.put("Purchase", "com.evsano.internal.purchase.PurchaseInternalMessage");
            classes.put("Bill", "com.evsano.internal.bill.BillInternalMessage");
            run.setLookupContext((LookupContext) Proxy.newProxyInstance(loader, new Class[] { LookupContext.class },
                    (proxy, method, a) -> loader.loadClass(classes.get((String) a[0])).getDeclaredConstructor().newInstance()));
            DataObject args = run.createInputDataObject();
            DataObject order = (DataObject) loader.loadClass("com.evsano.internal.purchase.PurchaseNormalizedObject")
                    .getDeclaredConstructor().newInstance();
            order.setField("Id", "A-7");
            order.setField("Qty", Integer.valueOf(3));
            order.setField("Price", Double.valueOf(2.5));
            args.setField("PurchaseIn", order);
            args.setField("Customer", "C-1");
            DataObject result = run.run(args, new TransformContextImpl());
            DataObject billOut = (DataObject) result.getField("BillOut");
            assertEquals("A-7", billOut.getField("Ref"));
            assertEquals(Double.valueOf(7.5), billOut.getField("Total"));

            // A purchase without its quantity fails the mapping's formula, and the flow gives that error,
            // traced to the mapping activity.
            order.setNull("Qty");
            try {
                run.run(args, new TransformContextImpl());
                fail();
            } catch (TransformNullValueException e) {
                assertEquals("Field Qty is null", e.getMessage());
                assertTrue(e.toString(), e.toString().contains("Trace=at PurchaseToBill.map"));
            }
        }
    }

    private MouseEvent mouse(int id, Point p) {
        return new MouseEvent(editor.getGraphPanel().getGraphViewContainer(), id, System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1);
    }
}
