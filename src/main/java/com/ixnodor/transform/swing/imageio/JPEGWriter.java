/*
 * Encodes a BufferedImage as JPEG through ImageIO and throws an IOException, naming the image
 * type, when ImageIO reports that no writer could handle it.
 */
package com.ixnodor.transform.swing.imageio;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGWriter {
    public static void write(OutputStream os, BufferedImage image) throws IOException {
        if (!ImageIO.write(image, "jpeg", os)) {
            throw new IOException("No jpeg writer for image type " + image.getType());
        }
    }
}
