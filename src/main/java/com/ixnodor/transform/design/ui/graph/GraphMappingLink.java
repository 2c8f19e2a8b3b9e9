/*
 * Draws a mapping rule as links from each source field it references to its destination field.
 * Each link is a horizontal run out of the source, a diagonal, and a horizontal run into the
 * destination. Each paint recomputes the end points from the tables, clamps them into the gutters'
 * range and caches the drawn segments, so hit tests reflect the last paint. Moving the destination
 * end builds a new rule for the new field, and removing the link clears the destination's rule.
 */
package com.ixnodor.transform.design.ui.graph;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.ui.BaseMappingRulesUI;
import com.ixnodor.transform.swing.ImageUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphMappingLink extends GraphLink {
  
  private static final Stroke dotedStroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, new float[] { 2.0f, 2.0f }, 2.0f);

  /**
   * These icons mark an in-range destination end, one for formula rules and one for all other
   * rules. They are loaded once and shared by all links.
   */
  static IconConnector formulaConnector = new IconConnector(ImageUtils.getImage("/images/fm.gif",
      GraphMappingLink.class)); //NOI18N
  static IconConnector oneToOneConnector = new IconConnector(ImageUtils.getImage("/images/one2onemapping.gif",
      GraphMappingLink.class));//NOI18N

  

  MappingRule mappingRule;
  private BaseMappingRulesUI baseMappingRulesUI;
  /**
   * Segments drawn by the last paint, cleared when each paint starts; hit tests search only these.
   */
  List<Shape> lines = new ArrayList<Shape>();
  /**
   * Whether the destination center lay within the gutter's range on the last paint. It is set
   * before drawing, so that setLineProperties can choose the end connector.
   */
  private boolean destInRange;

  protected GraphMappingLink(MapGraphPanel graphPanel, BaseMappingRulesUI baseMappingRulesUI, MappingRule mappingRule) {
    super(graphPanel);
    this.mappingRule = mappingRule;
    this.baseMappingRulesUI = baseMappingRulesUI;
    setStroke(defaultStroke);
    setEndConnector(defaultEnd);
  }

  public MappingRule getMappingRule() {
    return mappingRule;
  }
  
  public void setMappingRule(MappingRule mappingRule) {
    this.mappingRule = mappingRule;
  }

  public DataField getDestinationField() {
    return mappingRule.getDestinationField();
  }

  public List<DataField> getReferencedSourceFields() {
    BaseMappingRules baseMappingRules = baseMappingRulesUI.getMappingRules();
    List<DataField> referencedSourceFields = baseMappingRules.getReferencedSourceFields(mappingRule);
    return referencedSourceFields;
  }

  @Override
  public Rectangle getBounds() {
    //TODO improve.
    return graphPanel.getBounds();
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    lines.clear();
    DataField destinationField = mappingRule.getDestinationField();
    BaseMappingRulesUI.DestinationTable destinationTable = baseMappingRulesUI.getDestinationTableForField(destinationField);
    Point actualDestPoint = DataFieldPort.computeCenter(destinationTable, destinationField, getGraphPanel().destRowGutter);
    BaseMappingRules baseMappingRules = baseMappingRulesUI.getMappingRules();
    List<DataField> referencedSourceFields = baseMappingRules.getReferencedSourceFields(mappingRule);
    Stroke oldStroke = g2.getStroke();
    Color oldColor = g2.getColor();
    if (actualDestPoint != null) {
      Point destPoint = graphPanel.destRowGutter.toPointInRange(actualDestPoint);
      // toPointInRange moves a point that lies outside the gutter's range back into it, so a
      // changed point marks the destination as out of range.
      destInRange = destPoint.equals(actualDestPoint);
      
      // One link is drawn per source field, and fields without a row are skipped. If there are no
      // source fields and the destination is out of range, nothing is drawn.
      if (referencedSourceFields.size() != 0 || !destInRange) {
        for (int i = 0; i < referencedSourceFields.size(); i++) {
          DataField srcField = referencedSourceFields.get(i);
          BaseMappingRulesUI.SourceTable sourceTable = baseMappingRulesUI.getSourceTableForField(srcField);
          Point srcPoint = DataFieldPort.computeCenter(sourceTable, srcField, getGraphPanel().srcRowGutter);
          if (srcPoint != null ) {
            srcPoint = graphPanel.srcRowGutter.toPointInRange(srcPoint);
            Shape[] drawLines = draw(g2, srcPoint, destPoint);
            lines.addAll(Arrays.asList(drawLines));
          }
        }
      } else {
        // A rule with no source fields and an in-range destination shows only a stub, starting
        // straightPart pixels left of the destination.
        Line2D.Double[] drawLines = draw(g2, new Point(destPoint.x - straightPart, destPoint.y), destPoint);
      lines.addAll(Arrays.asList(drawLines));

      }
    }
    g2.setStroke(oldStroke);
    g2.setColor(oldColor);
  }

  @Override
  public boolean contains(Point pc) {
    if (getSegmentAt(pc) != null) {
      return true;
    }
    return false;
  }
  /**
   * Length in pixels of the horizontal run at each end of a drawn link.
   */
  int straightPart = 25;

  /**
   * For source (100,50) and destination (300,80), the segments are (100,50)-(125,50),
   * (125,50)-(275,80) and (275,80)-(300,80). Each connector is drawn at zoom 100, pointing from
   * the inner end of its run to the field point.
   */
  Line2D.Double[] draw(Graphics2D g, Point srcPt, Point destPt) {
  
    if (srcPt == null || destPt == null) return new Line2D.Double[0];
     int startX = srcPt.x;
     int startY = srcPt.y;
     int endX = destPt.x;
     int endY = destPt.y;
    setLineProperties(g);
    Line2D.Double line1 = new Line2D.Double(startX, startY, startX + straightPart, startY); 
    g.drawLine(startX, startY, startX + straightPart, startY);
    Line2D.Double line2 = new Line2D.Double(startX + straightPart, startY, endX - straightPart, endY); 
    g.drawLine(startX + straightPart, startY, endX - straightPart, endY);
    Line2D.Double line3 = new Line2D.Double(endX - straightPart, endY, endX, endY); 
    g.drawLine(endX - straightPart, endY, endX, endY);
    g.setColor(Color.black);
    startConnector.drawConnector(g, new Point(startX + straightPart, startY), srcPt, 100);
    endConnector.drawConnector(g, new Point(endX - straightPart, endY), destPt, 100);
    return new Line2D.Double[] {line1, line2, line3};
  }
  
  Shape[] drawCurve(Graphics2D g, Point srcPt, Point destPt) {
  
    if (srcPt == null || destPt == null) return new Line2D.Double[0];
     int startX = srcPt.x;
     int startY = srcPt.y;
     int endX = destPt.x;
     int endY = destPt.y;
    setLineProperties(g);
    Line2D.Double line1 = new Line2D.Double(startX, startY, startX + straightPart, startY); 
    g.drawLine(startX, startY, startX + straightPart, startY);
    Line2D.Double line2 = new Line2D.Double(startX + straightPart, startY, endX - straightPart, endY); 
    double width = line2.x2 - line2.x1;
    double height = line2.y2 - line2.y1;
    CubicCurve2D cubicCurve2D = new CubicCurve2D.Double(line2.x1, line2.y1, line2.x2 - width/2, line2.y1 + height / 4, line2.x1 + width /4, line2.y2 - height/4, line2.x2, line2.y2);
    g.draw(cubicCurve2D);
    Line2D.Double line3 = new Line2D.Double(endX - straightPart, endY, endX, endY); 
    g.drawLine(endX - straightPart, endY, endX, endY);
    g.setColor(Color.black);
    startConnector.drawConnector(g, new Point(startX + straightPart, startY), srcPt, 100);
    endConnector.drawConnector(g, new Point(endX - straightPart, endY), destPt, 100);
    return new Shape[] {line1, line2, line3};
  }

  /**
   * Selected links use the selection color and stroke. The end connector is the formula or
   * one-to-one icon when the destination is in range, and the start connector otherwise.
   */
  private void setLineProperties(Graphics2D g) {

    if (selected) {
      g.setColor(selectionColor);
      g.setStroke(selectionStoke);
    } else {
      g.setColor(color);
      if (mappingRule instanceof FormulaMappingRule) {
        g.setColor(color);

      }
      g.setStroke(stroke);
    }
    setEndConnector(destInRange ? (mappingRule instanceof FormulaMappingRule ? formulaConnector : oneToOneConnector) : startConnector);
  }

  /**
   * Returns the first cached segment that the inherited two-argument contains accepts for the
   * point, or null.
   */
  public Shape getSegmentAt(Point pc) {
    int radius = ZoomingUtilities.zoom(6, 100);
    for (int i = 0; i < lines.size(); i++) {
      Shape shape = lines.get(i);
      if (contains(pc, shape)) {
        return shape;
      }
    }
    return null;
  }

  /**
   * Only a data field port is accepted. A new rule is built from this rule's text, installed for
   * the port's field and adopted by this link. Any other port returns false and changes nothing.
   */
  @Override
  public boolean updateDestinationPort(GraphPort port) {
    BaseMappingRules mappingRules = baseMappingRulesUI.getMappingRules();
    if (port instanceof DataFieldPort) {
      DataField destinationField = ((DataFieldPort) port).getField();
      MappingRule newRule = mappingRules.createMappingRule(destinationField, mappingRule.toString());
      mappingRules.setMappingRule(destinationField, newRule);
      mappingRule = newRule;
      return true;
    }
    return false;
  }

  @Override
  public void remove() {
    // Removing the link clears the rule for its destination field.
    baseMappingRulesUI.getMappingRules().setMappingRule(mappingRule.getDestinationField(), null);
  }

  /**
   * The port is built only from the first referenced source field, as a new object on each call.
   * It is null when the rule references no source field.
   */
  @Override
  public GraphPort getSourcePort() {
    BaseMappingRules baseMappingRules = baseMappingRulesUI.getMappingRules();
    List<DataField> referencedSourceFields = baseMappingRules.getReferencedSourceFields(mappingRule);
    if (referencedSourceFields.size() > 0) {
      DataField srcField = referencedSourceFields.get(0);
      BaseMappingRulesUI.SourceTable sourceTable = baseMappingRulesUI.getSourceTableForField(srcField);
      return new DataFieldPort(sourceTable, srcField, getGraphPanel().srcRowGutter);
    }
    
    return null;
  }

  @Override
  public String toLinkText() {
    return mappingRule.toString();
  }
  

  @Override
  public boolean isDetachablePoint(Point pt) {
    // A point is detachable when it lies right of the midpoint between the two gutters. With
    // gutters at x 100 and 500, x 301 qualifies and x 300 does not.
    if (pt.x > (graphPanel.destRowGutter.getX() + graphPanel.srcRowGutter.getX())/2) {
      return true;
    }
    return false;
  }
  
  
  

}
