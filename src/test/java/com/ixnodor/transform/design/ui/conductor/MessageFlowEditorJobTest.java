package com.ixnodor.transform.design.ui.conductor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ValidationMessageListenerImpl;
import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.Link;
import com.ixnodor.transform.design.conductor.MapFlowElement;
import com.ixnodor.transform.design.conductor.MessageFlow;
import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;
import com.ixnodor.transform.design.conductor.StartFlowElement;
import com.ixnodor.transform.design.conductor.StopFlowElement;
import com.ixnodor.transform.design.ui.DefaultDesignUIContext;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.PinView;

/**
 * The message flow job in the flow designer: a flow of start, parse, map and stop built from the
 * activities that META-INF/conductor.xml registers, shown in the flow editor's graph view (in a
 * window, under Xvfb), laid out, copied to XML and read back the way copy and paste do, and a
 * link drawn with the mouse from an activity's output to another's input.
 */
public class MessageFlowEditorJobTest {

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

    private MouseEvent mouse(int id, Point p) {
        return new MouseEvent(editor.getGraphPanel().getGraphViewContainer(), id, System.currentTimeMillis(),
                MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1);
    }
}
