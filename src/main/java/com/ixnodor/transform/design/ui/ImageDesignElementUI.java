/*
 * Shows an image design element as an icon centered in a scrolling label. setDesignElement opens
 * the element's file name; open skips reloading when the path matches the last one shown. On any
 * exception it clears both the icon and the remembered path, so a later call with the same path
 * tries again.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ImageDesignElement;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ImageDesignElementUI extends FileDesignElementUI {

	JLabel							label = new JLabel((Icon) null, SwingConstants.CENTER);

	ImageDesignElement	imageDesignElement;

	String							currentPath;

	public ImageDesignElementUI() {
		setLayout(new BorderLayout());
		JScrollPane scroll = new JScrollPane(label);
		add(scroll, BorderLayout.CENTER);
	}

	protected void setDesignElement(IDesignElement designElement) {
		imageDesignElement = (ImageDesignElement) designElement;
		open(imageDesignElement.getFileName());
	}

	public Insets getInsets() {
		return new Insets(8, 10, 8, 10);
	}

	boolean open(String path) {
		try {
			if (path.equals(currentPath)) {
				return true;
			}

			File file = new File(path);
			ImageIcon icon = new ImageIcon(file.toURL());
			label.setIcon(icon);
			currentPath = path;
			return true;
		}
		catch (Exception e) {
		}
		// Reached only after an exception, so a failed load shows no image rather than the
		// previous one.
		label.setIcon(null);
		currentPath = null;
		return false;
	}
}
