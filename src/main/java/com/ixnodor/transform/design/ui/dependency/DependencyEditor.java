/*
 * Swing panel that draws a dependency graph around one node, with incoming relations on one side
 * and outgoing relations on the other, using the graph library's view, layout and selection
 * plugins. Each node is drawn as a box with an icon and its toString text, and each link as a thin
 * black direct line between the two ends' pin views. A double-click or the "Select" menu item asks
 * the owning DependencyPanel to select the single selected node. "Navigate in Designer" opens that
 * node's design element in the main window. init loads new data into the model and schedules a
 * fresh layout.
 */
package com.ixnodor.transform.design.ui.dependency;

import com.ixnodor.transform.design.DesignElementMetaData;
import com.ixnodor.transform.design.DesignerElementReference;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import lt.monarch.graph.GraphView;
import lt.monarch.graph.plugins.NodeBoxSelector;
import lt.monarch.graph.plugins.NodeDragger;
import lt.monarch.graph.plugins.NodeSelectionManager;
import lt.monarch.graph.plugins.NodeSelector;
import lt.monarch.graph.plugins.SelectedNodeEmphasizer;
import lt.monarch.graph.swing.GraphPanel;
import lt.monarch.graph.view.LinkView;
import lt.monarch.graph.view.LinkViewFactory;
import lt.monarch.graph.view.NodeView;
import lt.monarch.graph.view.NodeViewFactory;
import lt.monarch.graph.view.PinView;
import lt.monarch.graph.view.ViewObject;
import lt.monarch.graph.view.layouts.FlowGraphLayouter;
import lt.monarch.graph.view.looks.DirectLink;
import lt.monarch.graph.view.looks.SimpleRectangularNode;
import lt.monarch.graph.view.utils.TextBlockWithIcon;

public class DependencyEditor extends JPanel {
    final DependencyGraphModel model = new DependencyGraphModel();
    final GraphView graphView = new GraphView();
    /**
     * Shared by the selection, box-select, drag and emphasis plugins and by the action handlers.
     * The handlers act only when exactly one node is selected.
     */
    NodeSelectionManager selectionManager = new NodeSelectionManager( model );
    FlowGraphLayouter layouter = new FlowGraphLayouter(25, 30);

    private DependencyPanel dependencyPanel;

    public DependencyEditor(DependencyPanel dependencyPanel) {
        this.dependencyPanel = dependencyPanel;
        setLayout(new BorderLayout());

        graphView.addPlugin(new SelectedNodeEmphasizer(selectionManager));
        graphView.addPlugin(new NodeSelector(selectionManager));
        graphView.addPlugin(new NodeBoxSelector(selectionManager));
        graphView.addPlugin(new NodeDragger(selectionManager));

        graphView.setLayouter( layouter );
        layouter.setFlowDirection(1);

        graphView.setModel(model);
        graphView.setNodeViewFactory(new NodeViewFactory() {
            // Label text comes from the node object's toString, and the icon is looked up from the
            // object by MetaIconProvider.
            public NodeView createViewFor(Object o) {
                SimpleRectangularNode view = new SimpleRectangularNode(graphView, o);
                String text = o.toString();
                Icon icon = MetaIconProvider.getIcon(o);
                TextBlockWithIcon body = new TextBlockWithIcon(icon, text);
                body.setFont( new Font("dialog", Font.BOLD, 10));
                view.setBody(body);

                return view;
            }
        });

        graphView.setLinkViewFactory(new LinkViewFactory() {
            public LinkView createViewFor(Object o1, Object o2) {
                // Link endpoints are the pin views already registered for the two linked objects,
                // so pins must exist before links are built.
                PinView p1 = (PinView) graphView.pinRegistry.getViewFor(o1);
                PinView p2 = (PinView) graphView.pinRegistry.getViewFor(o2);
                DirectLink link = new DirectLink(p1, p2);
                link.setStroke(new BasicStroke(1.0f));
                link.setColor(Color.black);
                return link;
            }
        });
        GraphPanel graphPanel = new GraphPanel(graphView);
        graphPanel.setBackground(Color.white);
        add("Center", new JScrollPane(graphPanel) );

        JToolBar toolbar = new JToolBar();
        add(BorderLayout.NORTH, toolbar);


        toolbar.add( new AbstractAction("Layout", ImageUtils.getImage("/images/layout.gif", this)){
                         public void actionPerformed(ActionEvent e) {
                             graphView.layoutGraph();
                         }
                     });

        graphView.addMouseListener( 0, new MouseAdapter(){
            public void mouseClicked( MouseEvent e) {
                // Skips events that another listener has already consumed, and clicks that land on
                // empty canvas.
                if ( e.isConsumed()) return;
                ViewObject viewObject = graphView.getViewAt( e.getPoint() );
                if( viewObject == null) return;

                if( SwingUtils.isPopupTrigger( e )){
                    // A single popup-trigger click opens the context menu and consumes the event.
                    // A plain double-click navigates instead.
                    if ( e.getClickCount() == 1 ){
                        onContextMenu( e.getPoint() );
                        e.consume();
                    }
                } else if ( e.getClickCount() == 2 ){
                    onNavigateToSelection();
                    return ;
                }

            }

            public void mousePressed(MouseEvent e) {
                if ( e.isConsumed()) return;
                // Consumes the single popup-trigger press so that later listeners checking
                // isConsumed ignore it.
                if( SwingUtils.isPopupTrigger( e )){
                    if ( e.getClickCount() == 1 ){
                        e.consume();
                    }
                }
            }
        });
    }

    private void onContextMenu( Point pt){
        JPopupMenu menu = new JPopupMenu();
        ExtendedAction navigateAction = new ExtendedAction("Select", null, '\0') {
            public void actionPerformed( ActionEvent e){
                onNavigateToSelection();
            }
        };
        ExtendedAction selectInDesigner = new ExtendedAction("Navigate in Designer", null, '\0') {
            public void actionPerformed( ActionEvent e){
                // Opening the element requires exactly one selected node that is design metadata;
                // anything else is silently ignored.
                if( selectionManager.getSelectedNodeCount() == 1 ){
                    Object node = selectionManager.getSelectedNodes().next();
                    if( node instanceof DesignElementMetaData){
                        DesignerElementReference designerElementReference = ((DesignElementMetaData)node).getAsDesignElementReference();
                        // The metadata is converted back to a designer reference, and the main
                        // window opens the element from that reference.
                        dependencyPanel.application.getMainWindow().openDesignElement(designerElementReference, null, null);
                    }
                }
            }
        };

        menu.add(navigateAction.createMenuItem());
        menu.add(selectInDesigner.createMenuItem());
        menu.show( this, pt.x, pt.y);
    }

    private void onNavigateToSelection() {
        // Does nothing unless exactly one node is selected and that node is design metadata.
        if( selectionManager.getSelectedNodeCount() == 1 ){
            Object node = selectionManager.getSelectedNodes().next();
            if( node instanceof DesignElementMetaData){
                dependencyPanel.select(((DesignElementMetaData)node));
            }
        }
    }

    public void init(List inDepends, Object node, List outDepends) {
        // Replaces the model contents with incoming relations, the central node and outgoing
        // relations, in that argument order.
        model.init( inDepends, node, outDepends);

        graphView.revalidate();
        // Layout is queued on the event dispatch thread with invokeLater, so it runs after events
        // already queued there instead of inside this call.
        SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                graphView.layoutGraph();
            }
        } );
    }

}
