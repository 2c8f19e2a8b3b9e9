package com.ixnodor.transform.swing.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renders every cell with one shared delegate component that is reconfigured on each call, so
 * nothing set for one cell can be assumed to carry over to the next.
 */
public abstract class AbstractComponentCellRenderer implements TableCellRenderer, Serializable {
    private JComponent component;
    protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
    private Color unselectedForeground;
    private Color unselectedBackground;

	protected AbstractComponentCellRenderer(JComponent component) {
		this.component = component;
	}

	/**
	 * Leaves the delegate null. setComponent must run before any color setter, updateUI or
	 * rendering call, since all of them dereference it.
	 */
	protected AbstractComponentCellRenderer() {
		this.component = null;
    }

    public void setComponent(JComponent component) {
        this.component = component;
    }

    public JComponent getDelegate() {
        return component;
    }

    /**
     * Set the foreground color for the item at rows that are
     * not selected.
     */
    public void setForeground(Color c) {
        // The color is also remembered for unselected rows; null means the table's foreground is
        // used instead.
        component.setForeground(c);
        unselectedForeground = c;
    }

    /**
     * Set the background color for the item at rows that are
     * not selected.
     */
    public void setBackground(Color c) {
       component.setBackground(c);
       unselectedBackground = c;
    }


    /**
     * Update the UI properties for this component and it's cell renderer
     * properties.
     */
    public void updateUI() {
        // Clearing both remembered colors makes later unselected rows take the table's colors
        // again.
        component.updateUI();
        setForeground(null);
        setBackground(null);
    }

    /**
     * Configures the delegate component for the given cell and returns it.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column) {
        component.setForeground(Color.black);
        if (isSelected) {
            component.setForeground(table.getSelectionForeground());
            component.setBackground(table.getSelectionBackground());
        }
        else {
            component.setForeground((unselectedForeground != null) ? unselectedForeground 
                    : table.getForeground());
            component.setBackground((unselectedBackground != null) ? unselectedBackground 
                    : table.getBackground());
        }

		component.setFont(table.getFont());

		if (hasFocus) {
            component.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			
		} else {
			component.setBorder(noFocusBorder);
		}
        
        // Called after the color branch, so the background it sets is the one in effect.
        BaseTableCellRenderer.fixFocusSelection(table, component, isSelected);
        
        //Set the ivar in the subclass of this class.
        setValue(value);

		//If value is markedly different from prevailing table background, set it opaque.
		Color back = component.getBackground();
        // Example: a white cell on an opaque white table leaves the delegate transparent; a yellow
        // cell is made opaque so its own background gets painted.
        boolean colorMatch = (back != null) && (back.equals(table.getBackground())) && table.isOpaque();  
		component.setOpaque(!colorMatch);

        return component;
    }

    /**
     * Sets the value to be displayed by the delegate component.
     */
    abstract protected void setValue(Object value);
    
	
	/**
	 * Override of component.<code>validate()</code>: this method does nothing.
	 */
	public void validate() {
	}

	/**
	 * Override of component.<code>revalidate()</code>: this method does nothing.
	 */
	public void revalidate() {
	}

	/**
	 * Override of component.<code>repaint(long tm, int x, int y, int width, int height)</code>: 
	 * this method does nothing.
	 */
	public void repaint (long tm, int x, int y, int width, int height) {
	}

	/**
	 * Override of component.<code>repaint(Rectangle r)</code>: 
	 * this method does nothing.
	 */
	public void repaint (Rectangle r) {
	}
    
}
