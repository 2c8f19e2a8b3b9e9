/*
 * Paints a narrow strip beside a text area that maps the whole document onto its height. Each run
 * of consecutive lines sharing one hint object is drawn by the hint renderer at a proportional
 * position. The strip stays blank when every line is already visible. Painting stores the pixels
 * per line, which the mouse handlers then use to map a point back to a line. A click on a hinted
 * line scrolls the text area there, and hovering shows a hand cursor and a tooltip with the line
 * number and hint. View changes in the text area trigger a repaint.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.SimpleLineBorder;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public class HintGutter extends JComponent {
	private JEditTextArea editTextArea;
	private HintModel hintModel;
	private HintRenderer hintRenderer;
	/**
	 * Pixel gaps above, below and beside the area onto which lines are mapped.
	 */
	int topInset = 20;
	int bottomInset = 20;
	int leftInset = 2;
	int rightInset = 2;	
	double heightPerLine;
	public HintGutter(JEditTextArea _editTextArea, HintModel _hintModel, HintRenderer hintRenderer) {
		editTextArea = _editTextArea;
		hintModel = _hintModel;
		this.hintRenderer = hintRenderer;
		this.setPreferredSize(new Dimension(18, 100));
		
		editTextArea.addViewChangeListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				HintGutter.this.repaint();
			}
		});
		
		this.setBorder(new SimpleLineBorder(SimpleLineBorder.LEFT, Color.lightGray));
		setBackground(UIManager.getColor("Panel.background"));
		setOpaque(true);
		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Clicking scrolls only when the line has a hint, making that line the first
				// visible one.
				int line = getLineForPoint(e);
				Object hint = hintModel.getLineHint(line);
				if (hint != null) {
					editTextArea.setFirstLine(line);
					editTextArea.requestFocus();
				}
			}
			public void mouseEntered(MouseEvent e) {
				super.mouseEntered(e);
			}
			public void mouseExited(MouseEvent e) {
				super.mouseExited(e);
			}
		};
		addMouseListener(mouseAdapter);
		MouseMotionAdapter mouseMotionAdapter = new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				int line = getLineForPoint(e);
				if (line >= 0) {
					Object hint = hintModel.getLineHint(line);
					if (hint != null) {
						setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					} else {
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			}
		};
		addMouseMotionListener(mouseMotionAdapter);
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.registerComponent(this);
		
	}
	// heightPerLine is computed during painting.
	private int getLineForPoint(MouseEvent e) {
		Point point = e.getPoint();
		int line = (int) ((point.y - topInset) / heightPerLine);
		return line;
	}

	public String getToolTipText(MouseEvent e) {
		int line = getLineForPoint(e);
		Object hint = hintModel.getLineHint(line);		
		if (hint != null) {
			return "Line " + (line + 1) + ":" + hint;
		}
		return super.getToolTipText();
	}

	public Cursor getCursor() {
		return super.getCursor();
	}

	public void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		// The background is filled first, so a hidden gutter still paints as blank.
		if (!shouldShowGutter()) {
			return;
		}
		int height = getHeight();
		int totalLines = editTextArea.getLineCount();
		int availableHeight = height - topInset - bottomInset;
		heightPerLine = (double)availableHeight / totalLines;
		g.setColor(Color.black);
		int lastHintStart = -1;
		Object lastHint = null;
		for (int line = 0; line < totalLines; line++) {
			Object hint = hintModel.getLineHint(line);
			// Hints are compared by identity; a change ends the previous run, and runs of null
			// hints are never drawn.
			if (lastHint != hint) {
				if (lastHint != null) {
					draw(g, lastHintStart, line, lastHint);					
				}					
				lastHint = hint;
				lastHintStart = line;				
			}
		}
		// The run reaching the last line has no following change to end it, so it is drawn here.
		if (lastHint != null) {
			draw(g, lastHintStart, totalLines, lastHint);
		}
	}
	private boolean shouldShowGutter() {
		if (editTextArea.getVisibleLines() >= editTextArea.getLineCount()) {
			return false;
		}
		return true;
	}
	private void draw(Graphics g, int lineStart, int lineEnd, Object hint) {
		int width = getWidth();
		double y = (double)topInset + lineStart * heightPerLine;
		int nLines = lineEnd - lineStart;
		hintRenderer.paint(this, g, 0 + leftInset, (int)y,  width - leftInset - rightInset, (int)(nLines * heightPerLine), nLines, hint);
	}
}
