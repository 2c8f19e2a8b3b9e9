/*
 * Declares colour and line-stroke accessors for a node's look, plus a default font name read from
 * the Swing look-and-feel's label font when the interface is initialized.
 */
package com.ixnodor.transform.design.ui.conductor.monarch;

import java.awt.Color;
import java.awt.Stroke;

import javax.swing.UIManager;

public interface NodeLooks {
    public static final String DEFAULT_FONT_NAME =
        UIManager.getFont("Label.font").getName();

    public Color getLineColor();

    public void setLineColor(Color color);

    public void setBackground(Color color);

    public void setForeground(Color color);

    public Color getBackground();

    public Color getForeground();

    public Stroke getLineStroke();

    public void setLineStroke(Stroke stroke);
}
