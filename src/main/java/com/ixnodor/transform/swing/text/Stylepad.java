package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class Stylepad extends JPanel
{
    JEditorPane pane = new JEditorPane();
    ActionToolBar toolbar = new ActionToolBar();

    public Stylepad()
    {
        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        add(pane, BorderLayout.CENTER);
        pane.setEditorKit(new HTMLEditorKit());
        pane.setText("<html> hello <b>world</b> </html>");
        init();
    }

    /**
     * The "bold" action defined here sets the color used for selected text to red. The keystrokes
     * pass onKeyRelease true, so they fire when the key is released rather than when it is
     * pressed.
     */
    private void init()
    {
        InputMap map = pane.getInputMap();
        pane.getActionMap().put("bold", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                HTMLDocument document = (HTMLDocument)pane.getDocument();
                pane.setSelectedTextColor(Color.RED);
            }
        });
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, SwingUtils.CTRL_MASK, true),
                "bold");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, SwingUtils.CTRL_MASK, true),
                "italic");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, SwingUtils.CTRL_MASK, true),
                "underline");

    }

    /**
     * Shows a new panel in a 500 by 400 frame.
     */
    public static void cmtmain(String[] args)
    {

        JFrame frame = new JFrame();
        frame.getContentPane().add(new Stylepad());
        frame.setSize(500, 400);
        frame.setVisible(true);
    }
}
