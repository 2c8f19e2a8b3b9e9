/*
 * Places a JTitle heading above one swappable child component in a BorderLayout. setComponent
 * replaces the center child, and getTitle and setTitle delegate to the heading.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class TitlePanel extends JPanel {

	JTitle title;
    private JComponent childComponent;

    public TitlePanel(String name, JComponent childComponent) {
        super();

        this.childComponent = childComponent;
        
        title = new JTitle(name);
        setLayout(new BorderLayout());
        add(title, BorderLayout.NORTH);
        add(childComponent, BorderLayout.CENTER);
    }

	public void setTitle(String title) {
		this.title.setTitle(title);
	}

	public String getTitle() {
		return title.getTitle();
	}

    /**
     * Removes the old child before adding the new one, so the center holds at most one component.
     * Passing null leaves the center empty.
     */
    public void setComponent(JComponent cmp){

        if(childComponent != null){
            remove(childComponent);
            childComponent = null;
        }

        childComponent = cmp;
        if(childComponent != null){
            add(childComponent, BorderLayout.CENTER);
        }
    }

    public JComponent getComponent(){
        return childComponent;
    }
}
