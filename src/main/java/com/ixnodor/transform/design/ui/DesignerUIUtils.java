/*
 * Finds visible designer frames among the JVM's frames and acts on the first one found, either
 * bringing it to the front or asking it to open a path. The frame lookup runs on the calling
 * thread, while the work on the frame goes through invokeAndWait, so the caller blocks until that
 * work is done.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.SwingUtils;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

class DesignerUIUtils {

	/**
	 * Frame.getFrames() can include hidden frames, so only visible DesignerHostFrame instances are
	 * kept, in the order Frame.getFrames returns them.
	 */
	static DesignerHostFrame[] getDesignerFrames() {
		Frame[] frames = Frame.getFrames();
		List frameList = new ArrayList();
		for (int i = 0; i < frames.length; i++) {
			Frame frame = frames[i];
			if (frame.isVisible() && (frame instanceof DesignerHostFrame)) {
				DesignerHostFrame designerHostFrame = (DesignerHostFrame) frame;
				frameList.add(designerHostFrame);
			}
		}
		return (DesignerHostFrame[]) frameList
				.toArray(new DesignerHostFrame[frameList.size()]);
	}

	static boolean bringToFront() {
		final DesignerHostFrame designerFrame = getDesignerFrame();
		if (designerFrame != null) {
			SwingUtils.invokeAndWait(new Runnable() {
				public void run() {
					SwingUtils.bringToFront(designerFrame, true);
				}
			});
			return true;
		}
		return false;
	}

	static DesignerHostFrame getDesignerFrame() {
		DesignerHostFrame[] frames = getDesignerFrames();
		if (frames.length > 0) {
			return frames[0];
		} else {
			return null;
		}
	}

	/**
	 * Returns true only when a designer frame exists and the file at path exists after
	 * openElementByName has run; the open call's own result is not used.
	 * SwingUtilities.invokeAndWait throws an Error when called on the event dispatch thread, so
	 * this must be called from another thread. An interrupt or a failure inside the task leaves
	 * the result false.
	 */
	static boolean openPath(final String path) {
		final DesignerHostFrame designerFrame = getDesignerFrame();
		// A one-element array lets the Runnable, which can capture only final locals, pass its
		// result back.
		final boolean[] toRet = new boolean[1];
		if (designerFrame != null) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						designerFrame.getDesignerPanel().openElementByName(path);
						toRet[0] = new File(path).exists();
					}
				});
			} catch (InterruptedException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return toRet[0];
	}
}
