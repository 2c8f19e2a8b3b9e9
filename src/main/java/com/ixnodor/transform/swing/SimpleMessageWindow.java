/*
 * Shows an undecorated window with an icon on the left and a message beside it. It starts centered
 * on screen, 325 pixels wide and 20 pixels taller than the icon. All later changes go through
 * SwingUtils.invokeInDispatchThread. The show flag lets dispose cancel a display request that is
 * still queued. Changing the text repacks and recenters the window, so its size then follows the
 * content.
 */
package com.ixnodor.transform.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class SimpleMessageWindow extends JWindow implements MessageStatusWindow
{
    int height, width;

    JLabel textLabel;
    boolean show = false;

    public SimpleMessageWindow(String text, ImageIcon icon)
    {
        Color color = UIManager.getColor ("Panel.background");
        setBackground(color);

        // Without an icon the height stays 0 until setMessageText packs the window.
        if (icon != null)
        {
            height = icon.getIconHeight() + 20;
        }
        width = 325;

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // With a 1920x1080 screen and a 48-pixel icon, height is 68, x is (1920-325)/2 = 797 and y
        // is (1080-68)/2 = 506.
        int x = (screen.width - width) / 2;
        int y = (screen.height - height) / 2;

        JLabel iconLabel = new JLabel(icon);

        JPanel panel = new JPanel() {
        };
        getContentPane().setLayout(new BorderLayout());
        panel.setBorder (new CompoundBorder(new BevelBorder (BevelBorder.RAISED), new EmptyBorder(5, 5, 5, 5)));
        getContentPane().add(panel);
        panel.setLayout (new BorderLayout (5,5));
        panel.setBounds (0,0, width, height);
        panel.add(iconLabel, "West");

        textLabel = new JLabel(text);
        panel.add(textLabel, "Center");

        Dimension dim = new Dimension(width, height);
        setSize(dim);
        setBounds (x, y, width, height);

        setVisible(false);
    }
    public void display()
    {
        show = true;

        // The queued task checks show again when it runs, so a dispose that happens first stops
        // the window from appearing.
        SwingUtils.invokeInDispatchThread(new Runnable() {
            public void run() {
                if (show)
                {
                    show();
                }
            }
        });
    }

    public void setMessageText(final String text)
    {
        SwingUtils.invokeInDispatchThread(new Runnable() {
            public void run() {
                textLabel.setText(text);
                pack();
                SwingUtils.centerComponent(SimpleMessageWindow.this);
            }
        });
    }

    public void dispose()
    {
        // Clearing the flag before disposing makes any display task still queued do nothing.
        show = false;
        super.dispose();
    }
}
