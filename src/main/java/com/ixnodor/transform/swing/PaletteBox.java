package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * PaletteBoxes are used to draw a palette component plus a heading and border at the top. This allows palette boxes to take care of
 * their own heading and border settings, simplifying code that uses them
 * to the extent that all a palette has to do is create a 
 * new instance of PaletteBox and add it to a panel.
 */
public class PaletteBox extends JPanel {
    String title;
    JComponent component;
    HeadingBar heading;
    JPanel mainPanel = new JPanel();

    /**
     * Create a palette box instance from the supplied string and component.
     */
    public PaletteBox(String title, JComponent component) {
        this.component = component;
        setLayout(new BorderLayout());
        // A 1x1 grid stretches the single component to fill the centre of the box.
        mainPanel.setLayout(new GridLayout(1, 1));
        mainPanel.add(component);
        add(mainPanel, BorderLayout.CENTER);
        // With a null title no heading bar is added and the component fills the whole box.
        if (title != null) {
        	heading = new HeadingBar(title, SwingConstants.HORIZONTAL);
            JPanel headingPanel = new JPanel(new GridLayout(1, 1)); 
            headingPanel.add(heading);
            add(headingPanel, BorderLayout.NORTH);
        }
    }
}
