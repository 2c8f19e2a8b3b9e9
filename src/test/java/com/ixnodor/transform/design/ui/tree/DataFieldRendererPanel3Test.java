package com.ixnodor.transform.design.ui.tree;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.junit.Test;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.NormalizedField;

/**
 * The one-line field label of the format tree: a selected field is painted on the renderer's
 * selection background.
 */
public class DataFieldRendererPanel3Test {

    @Test
    public void aSelectedFieldIsPaintedOnTheSelectionBackground() {
        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        DataFieldRendererPanel3 label = new DataFieldRendererPanel3();
        label.prepare(new JTree(), renderer, new NormalizedField("Price", DataTypeConstants.DESIGNER_STRING_TYPE), true, null);
        label.setSize(label.getPreferredSize().width + 10, label.getPreferredSize().height);
        BufferedImage image = new BufferedImage(label.getWidth(), label.getHeight(), BufferedImage.TYPE_INT_RGB);
        label.paint(image.getGraphics());
        // past the end of the name
        assertEquals(renderer.getBackgroundSelectionColor().getRGB(), image.getRGB(label.getWidth() - 1, 0));
    }
}
