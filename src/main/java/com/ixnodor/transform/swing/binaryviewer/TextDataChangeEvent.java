/*
 * Change event sent to listeners. The one-argument constructor, used by fireModelChanged, makes an
 * ALL_LINES event with both line fields left at 0. The three-argument form makes a SPECIFIED_LINES
 * event carrying start and end lines.
 */
package com.ixnodor.transform.swing.binaryviewer;

import java.util.EventObject;

public class TextDataChangeEvent extends EventObject {
	
	public static final int ALL_LINES = 1;
	public static final int SPECIFIED_LINES = 2;

	protected int type;
	protected int firstLine;
	protected int lastLine;

	public TextDataChangeEvent(BinaryDataModel source) {
		super(source);
		type = ALL_LINES;
	}
	
	public TextDataChangeEvent(BinaryDataModel source, int start, int end) {
		super(source);
		type = SPECIFIED_LINES;
		firstLine = start;
		lastLine = end;
	}
	
	public int getType() {
		return type;
	}

	public int getStartLine() {
		return firstLine;
	}

	public int getLastLine() {
		return lastLine;
	}
}
