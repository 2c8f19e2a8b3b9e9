/*
 * Wraps any component with an icon label on its left. It copies colour and font changes to each
 * child, so the pair looks like one cell.
 */
package com.ixnodor.transform.swing.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class IconPanel extends JPanel{

    JLabel iconLabel = new JLabel("");
    private JComponent cmp;

    public IconPanel(JComponent cmp){
        this.cmp = cmp;
        init();
    }

    private void init() {
        iconLabel.setVerticalAlignment(JLabel.TOP);
        // The one-pixel horizontal gap separates the icon from the component. The icon is
        // top-aligned for taller components.
        setLayout(new BorderLayout(1, 0));
        iconLabel.setIconTextGap(0);
        add(iconLabel, BorderLayout.WEST);
        add(cmp, BorderLayout.CENTER);
        // This font is later replaced by any setFont call on the panel, which reaches every child.
        cmp.setFont(UIManager.getFont("TextField.font"));
    }

    /**
     * The loop runs for every child. The icon label is a child too, so it shares the background.
     */
    public void setBackground(Color bg) {
        super.setBackground(bg);
        for (int i = 0; i < getComponentCount(); i++){
            getComponent(i).setBackground(bg);
        }
    }

    public void setForeground(Color bg) {
        super.setForeground(bg);
        for (int i = 0; i < getComponentCount(); i++){
            getComponent(i).setForeground(bg);
        }
    }


    public void setFont(Font font) {
        super.setFont(font);
        for (int i = 0; i < getComponentCount(); i++){
            getComponent(i).setFont(font);
        }
    }

    /**
     * Tooltips come from the wrapped component, not from the panel.
     */
    public String getToolTipText() {
        return cmp.getToolTipText();
    }

    public void setIcon(Icon displayIcon) {
        iconLabel.setIcon(displayIcon);
    }


}
