/*
 * Text area that lays out a SQL select as alternating guarded and free blocks, handing each
 * guarded span to a DocumentGuard. setSQLText rebuilds the whole text, and the getters read free
 * text back by the guarded block that precedes it.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.swing.text.DocumentGuard;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

class SQLTextPane extends JTextAreaExt{
    private Document outputDocument;
    DocumentGuard guard = new DocumentGuard(this);
    
    SQLTextPane() {
        super(15, 95);
        outputDocument = getDocument();
        setLineWrap(true);
        setWrapStyleWord(true);
		guard.setColor(new Color(237, 233, 229));
        setFont(JEditTextArea.getDefaultCodeFont());
    }
    
    
    /**
     * Guarded blocks are added in this order: the select keyword, the fields, the from keyword and
     * the alias; the free blocks are the pre-select text, the table and the where text. An empty
     * preSelect becomes one space, so a free gap remains between the first two guarded blocks. The
     * guard is cleared before rebuilding and enabled only after every block is in place.
     */
    public void setSQLText(
    		String select, 
    		String preSelect, 
    		String fields, 
    		String from, 
    		String table,
    		String tableAlias, 
    		String whereText) {

    	try {
			guard.clear();
			setText("");
			addGuardedBlock(new StringBuilder(String.valueOf(select)).append(" ").toString());
			if (StringUtils.isEmpty(preSelect)) {
				preSelect = " ";
			}
			addUnguardedBlock(preSelect);
			addGuardedBlock(new StringBuilder(" ").append(fields).toString());
			addGuardedBlock(new StringBuilder(" ").append(from).append(" ").toString());
			addUnguardedBlock(table);
			addGuardedBlock(new StringBuilder(" ").append(tableAlias).toString());
			addUnguardedBlock(new StringBuilder(" ").append(whereText).toString());
			
			outputDocument = getDocument();
			setCaretPosition(outputDocument.getLength());
			discardAllEdits();
			guard.setGuardEnabled(true);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}


    }
    private void addUnguardedBlock(String text) {
		append(text, Color.black, false, false);    	
    }
    
    /**
     * Records the span from the document length before and after the insert; for example, lengths
     * 7 and 14 guard offsets 7 to 14.
     */
    private void addGuardedBlock(String fields)  throws BadLocationException{
		int startFields = outputDocument.getLength();
		append(fields, new Color(64, 64, 64), false, false);		
		int endFields = outputDocument.getLength();
		guard.addGuardedBlock(startFields, endFields);
    	
    }

    /**
     * Counting guarded blocks in the order setSQLText adds them, block 3 is the alias, which the
     * where text follows.
     */
    public String getSQLWhereText() {
    	String where = guard.getUnguardedTextAfter(3);
    	return where;
    }
    
    /**
     * Block 2 is the from keyword, so this reads the table text that follows it.
     */
    public String getSQLPostSelect() {
    	String where = guard.getUnguardedTextAfter(2);
    	return where;
    }

    /**
     * Reads the pre-select text that follows the select keyword block.
     */
    public String getSQLPreSelect() {
    	return guard.getUnguardedTextAfter(0);
    }
    public String getSQLText() {
		return getText();
    }
    
    
    
    /**
     * Always inserts at the end of the document; a BadLocationException is ignored.
     */
    private void append(String text, Color color, boolean italic, boolean bold) {
        try {
            outputDocument.insertString(outputDocument.getLength(), text, createStyleSet(color, italic, bold));
        } catch (BadLocationException e) {
        }
        setCaretPosition(outputDocument.getLength());
    }
    
    
    SimpleAttributeSet createStyleSet(Color color, boolean italic, boolean bold) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        if (color != null) {
            style.addAttribute(StyleConstants.Foreground, color);
        }
		StyleConstants.setFontFamily(style, "MonoSpaced");
        StyleConstants.setBold(style, bold);
        StyleConstants.setItalic(style, italic);
        return style;
    }
}
