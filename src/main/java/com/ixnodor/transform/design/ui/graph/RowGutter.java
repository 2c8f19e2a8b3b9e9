/*
 * Draws a narrow row gutter beside a wrapped component inside a MapGraphPanel, with a horizontal
 * line at each visible row boundary of a DataFormatTable, and turns points in it into ports for
 * that row's DataField. Moving or resizing the wrapped component moves the gutter next to it,
 * while table moves, resizes and model changes repaint the whole graph panel. paintComponent
 * records topY and bottomY, the span of the visible rows. getPort and toPointInRange check points
 * against that span, so they only give useful results after a paint.
 */
package com.ixnodor.transform.design.ui.graph;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.table.DataFormatTable;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class RowGutter extends GraphViewNode
{
	public static final Color LINE_COLOR = java.awt.Color.lightGray;

	public static final int Y_CONNECTOR_MARGIN = 3;
	
	public static final Color BORDER_COLOR = java.awt.Color.gray;
	
	/**
	 * Repaints the owning graph panel, not just this gutter, on every table move, resize or model
	 * change.
	 */
	class TableListener extends ComponentAdapter implements TableModelListener
	{
		public void componentResized(ComponentEvent e)
		{
			repaintGraph();
		}
		public void componentMoved(ComponentEvent e)
		{
			repaintGraph();
		}
		public void tableChanged(TableModelEvent e)
		{
			repaintGraph();
		}
	}
	/**
	 * Keeps the gutter next to the wrapped component whenever that component moves or resizes.
	 */
	ComponentAdapter wrappedComponentAdapter = new ComponentAdapter() {
		public void componentResized(ComponentEvent e)
		{
			resetBounds();
		}
		public void componentMoved(ComponentEvent e)
		{
			resetBounds();
		}
	};
	
	JComponent wrappedComponent;
	TableListener tableComponentAdapter = new TableListener();

	private DataFormatTable table;
	private int orientation;

	/**
	 * Top and bottom of the visible row span, in graph panel coordinates, as set by the last
	 * paint.
	 */
	int topY;
	int bottomY;
	
	public RowGutter(MapGraphPanel parent, int orientation)
	{
		super(parent);
		this.orientation = orientation;
		setPreferredSize(new Dimension(24, 100));
		setBackground(UIManager.getColor("JTable.background"));
	}
	
	public JComponent getWrappedComponent()
 	{
 		return wrappedComponent;
 	}
 	protected void repaintGraph()
 	{
 		graphPanel.repaint();
 	}

 	/**
 	 * Moves the position listener from the old wrapped component to the new one and places the
 	 * gutter at once; null detaches it and leaves the bounds as they were.
 	 */
 	public void setWrappedComponent(JComponent wrappedComponent)
 	{
 		if (this.wrappedComponent != null)
 		{
 			this.wrappedComponent.removeComponentListener(wrappedComponentAdapter);
 		}
 		this.wrappedComponent = wrappedComponent;
 		if (this.wrappedComponent != null)
 		{
 			wrappedComponent.addComponentListener(wrappedComponentAdapter);
 			resetBounds();
 		}
 	}
 
 	/**
 	 * With orientation 4 the gutter sits to the right of the wrapped component, otherwise to its
 	 * left, at its full height; for a component at x=100 with width 200 and a preferred width of
 	 * 24, this gives x=300 or x=76.
 	 */
 	public void resetBounds()
 	{
 		if (orientation == 4)
 		{
 			setBounds(new Rectangle(wrappedComponent.getX() + wrappedComponent.getWidth(), wrappedComponent.getY(), (int)getPreferredSize().getWidth(), wrappedComponent.getHeight()));
 		}
 		else 
 		{
 			setBounds(new Rectangle(wrappedComponent.getX() - (int) getPreferredSize().getWidth(), wrappedComponent.getY(), (int)getPreferredSize().getWidth(), wrappedComponent.getHeight()));
 		}
 	}

 	/**
  	* @return Returns the table.
  	*/
 	public DataFormatTable getTable()
 	{
 		return table;
 	}
 	/**
  	* @param table The table to set.
  	*/
 	public void setTable(DataFormatTable table)
 	{

 		// Takes the listeners off the old table before switching; a non-null table also sets the
 		// gutter's background.
 		if (this.table != null)
 		{
 			this.table.removeComponentListener(tableComponentAdapter);
 			this.table.getModel().removeTableModelListener(tableComponentAdapter);
 		}
 		this.table = table;
 		if (this.table != null)
 		{
 			this.table.addComponentListener(tableComponentAdapter);
 			setBackground(table.getBackground());
 		}
 		repaintGraph();
 	}


	public void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		g.setColor(getBackground());
		// Painting uses the node's x and y as its origin, and table positions are converted into
		// graph panel space to match.
		g.fillRect(x, y, getWidth(), getHeight());
		
		int gutterWidth = getWidth();
		int gutterHeight = getHeight();
		if (table != null)
		{
			int width = getWidth();
			gutterHeight = wrappedComponent.getHeight();
			g.setColor(LINE_COLOR);

			JScrollPane scrollPane = table.getScrollPane();
			Point tableTop = SwingUtilities.convertPoint(scrollPane, new Point(0,0), graphPanel);
			
			g.drawLine(x, tableTop.y-1, x+width, tableTop.y-1);
			
			// The viewport gives the view position, which the row loop below also uses.
			JViewport viewport = (JViewport) table.getParent();
			Point tableStartPosition =  viewport.getViewPosition();
			Point viewPortRelativeToWrapComponent = SwingUtilities.convertPoint(viewport, 0, 0, wrappedComponent);
			// rowAtPoint at the view position gives the first visible row, and -1 when the table
			// has no rows.
			int rowStartIndex = table.rowAtPoint(tableStartPosition);
			
			Rectangle viewRect =  viewport.getViewRect();
			Point tableEndPosition = new Point((int) viewRect.getX(), (int) (viewRect.getY() + viewRect.getHeight()));

			int rowEndIndex = -1;
			rowEndIndex = table.rowAtPoint(tableEndPosition);
			
			// A point below the last row gives -1, so the last row index is used instead.
			if(rowEndIndex == -1)
			{
				rowEndIndex = table.getRowCount() -1;
			}
			
			// An empty table has no rows to draw.
			if(rowStartIndex != -1)
			{
				FontMetrics metrics = g.getFontMetrics();
				int fontHeight = metrics.getHeight() ;
				int fontAscent = metrics.getAscent() ;
				
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, SwingUtils.getTextAntiAlias());
				g.setColor(Color.black);
				
				/*
				 * rowStartIndex represents the first visible row of the table so that a box can be drawn for it.
				 * rowEndIndex represents the last visible row of the table.
				 */
				for(int i=rowStartIndex; i<table.getRowCount() && i<=rowEndIndex; i++)
				{
					String rowNum = Integer.toString(i+1);
					
					Rectangle cellRect =	table.getCellRect(i, 0 , true);
					

					//cellRect.y is the y position relative to the table.
					//Subtracting tableStartPosition.y aligns the row box with the visible top of the table.
					//viewPortRelativeToWrapComponent.y is added so that the box for the last row is displayed fully.
					int y = this.y + (cellRect.y -1)- tableStartPosition.y + viewPortRelativeToWrapComponent.y;
					int x = this.x ;
					
					if(i == rowStartIndex)
					{
						topY = y;
					}
					// Stops once a row's top is below the bottom edge of the gutter.
					if(y > this.y + gutterHeight)
					{
						break;
					}
					
					int cellHeight = cellRect.height;
					
					//drawing line at the bottom and top of the rectangle
					g.setColor(LINE_COLOR);
					if(i == rowStartIndex)
					{
						g.drawLine(x, y, x+width, y);
					}
					g.drawLine(x, y + cellHeight, x+width, y+cellHeight);
					
					// Ends as the bottom line of the last row drawn, which getPort and
					// toPointInRange use as the lower limit.
					bottomY = y + cellHeight;
				}
				
			}
			
			// Separates the gutter from the footer of the scroll pane.
			Point tableBottom = SwingUtilities.convertPoint(scrollPane, new Point(0,scrollPane.getHeight()), graphPanel);
			// The closing line is drawn only when the scroll pane's bottom is more than 5 pixels
			// below the last row line, so two lines never sit close together.
			if(tableBottom.y > bottomY + 5)
			{
				g.drawLine(x, tableBottom.y + 1, x+width, tableBottom.y + 1);
			}
		}
		
		if (table != null)
		{
			drawBorders(g, gutterWidth, gutterHeight);
		}

	}

	/**
	 * Draws the outer side and the top and bottom edges in BORDER_COLOR, and the side facing the
	 * table in the lighter LINE_COLOR.
	 */
	private void drawBorders(Graphics g, int width, int height)
	{
		g.setColor(BORDER_COLOR);
		g.drawLine(x, y, x + width, y);
		
		Point tablePoint = table.getLocation();
		
		Point viewPortRelativeToWrapComponent = SwingUtilities.convertPoint(table.getParent(), 0, 0, wrappedComponent);
		// The local topY is the viewport's offset within the wrapped component and hides the field
		// of the same name.
		int topY = viewPortRelativeToWrapComponent.y - 1;
		if (orientation == 4)
		{
			g.drawLine(x + width, y, x + width, y + height - 1);
			g.setColor(LINE_COLOR);
			g.drawLine(x, y, x, y + topY);
		}
		else
		{
			g.drawLine(x, y, x, y + height - 1);
			g.setColor(LINE_COLOR);
			g.drawLine(x + width - 1, y, x + width - 1,  y + bottomY );
		}
		g.setColor(BORDER_COLOR);
		
		g.drawLine(x, y+height - 1, x + width - 1, y + height - 1);

	}
	
	/**
	 * Points above topY or below bottomY get no port. Other points are converted into table
	 * coordinates, and a hit on a row gives a new DataFieldPort for that row's field.
	 */
	public GraphPort getPort(Point point)
	{
		if (getBounds().contains(point))
		{
			if (point.y > bottomY || point.y < topY)
			{
				return null;
			}
			Point tablePoint = SwingUtilities.convertPoint(getGraphPanel(), point, table);
			int row = table.rowAtPoint(tablePoint);
			if (row != -1)
			{
				DataField dataField = table.getDataField(row);
				return new DataFieldPort(table, dataField, this);
			}
		}
		return null;
	}
	
	/**
	 * A null point gives the top centre. Points beyond the row span are moved to within
	 * Y_CONNECTOR_MARGIN pixels of the nearer edge, keeping their x, and points inside the span
	 * come back unchanged.
	 */
	public Point toPointInRange(Point pt)
	{
		if (pt == null)
		{
			return new Point(x + (getWidth()/2), y);
		}
		if (pt.y > bottomY)
		{
			return new Point(pt.x, y+height - Y_CONNECTOR_MARGIN);
		}
		if (pt.y < topY)
		{
			return new Point(pt.x, y+Y_CONNECTOR_MARGIN);
		}
		return pt;
	}
}
