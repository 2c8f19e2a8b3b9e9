package com.ixnodor.transform.swing.tree;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTree;

public class TreeSearchHandler implements KeyListener {
	JTree tree;
	StringBuffer previousKeys = new StringBuffer();
	long lastTime = 0;
	/**
	 * Keys typed less than 500 ms apart build one search string, e.g. 'a' then 'b' 200 ms later
	 * searches "ab". A longer gap starts over.
	 */
	int ALLOWED_TIME_DIFF = 500;
	public TreeSearchHandler(JTree tree) {
		this.tree = tree;
		tree.addKeyListener(this);
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		
		char keyChar = e.getKeyChar();
		// Keys without a character, such as arrows, reset the typed run. Modifiers such as Shift
		// are pressed within a run and leave it alone.
		if (keyChar == KeyEvent.CHAR_UNDEFINED) {
			if (e.isActionKey()) {
				previousKeys.setLength(0);
			}
			return;
		}
        long now = System.currentTimeMillis();
        if(now - lastTime > ALLOWED_TIME_DIFF) {
        	previousKeys.setLength(0);
        }
        lastTime = now;
		previousKeys.append(keyChar);
		String keys = previousKeys.toString();
		
		// Only the first key of a run is passed false.
		boolean startingFromSelection = keys.length() > 1;
        new TreeSearcher(tree, keys, startingFromSelection, false).selectNode();
		
	}
	
	
}
