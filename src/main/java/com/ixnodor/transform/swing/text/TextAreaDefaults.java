/*
 * Mutable starting settings that the painter's constructor reads: preferred size in rows and
 * columns, editability and drag-and-drop. Each factory call returns a new instance, so changing
 * one never affects another.
 */
package com.ixnodor.transform.swing.text;

/**
 * The settings a {@link JEditTextArea} starts with.
 */
public class TextAreaDefaults {

	/** The size the text area asks for, in lines and characters. */
	public int rows = 25;
	public int cols = 80;

	public boolean editable = true;

	/** Whether text can be dragged out of and dropped into the text area. */
	public boolean dragDrop;

	public static TextAreaDefaults getDefaults() {
		return new TextAreaDefaults();
	}

	public static TextAreaDefaults createDefaults(int rows, int cols) {
		TextAreaDefaults defaults = new TextAreaDefaults();
		defaults.rows = rows;
		defaults.cols = cols;
		return defaults;
	}
}
