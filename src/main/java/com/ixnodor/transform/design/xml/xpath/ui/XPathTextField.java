/*
 * XPath editor built on the formula text area, single-row by default and bordered like a text
 * field. It drops Tab and Escape and turns a plain Enter into an action event.
 */
package com.ixnodor.transform.design.xml.xpath.ui;

import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.formula.ui.FormulaTextArea;

import java.awt.event.KeyEvent;

import javax.swing.UIManager;

public class XPathTextField extends FormulaTextArea{
    /**
     * When false, Enter goes to the text area instead of firing an action.
     */
    boolean eatEnter = true;
    
    public XPathTextField(){
    	this(1);
    }
    
    public XPathTextField(int rows, int columns){
    	this(rows);
    	setColumns(columns);
    }

    public XPathTextField(int rows){
        super(FunctionManagerFactory.getXPathFunctionManager(), CodeType.XPATH);
        
        setRows(rows);
        if(rows == 1){
        	hideScrollBars();
        }
		// Always 60 here; the two-argument constructor overrides it afterwards.
		setColumns(60);

        super.getPainter().setLineHighlightEnabled(false);

        this.setBorder(UIManager.getBorder("TextField.border"));

    }

    @Override
	protected void processComponentKeyEvent(KeyEvent evt) {
	    // Tab is matched by both key code and key char, so pressed, typed and released events are
	    // all dropped.
	    if (evt.getKeyCode() == KeyEvent.VK_TAB || evt.getKeyChar() == KeyEvent.VK_TAB) {
	        // prevent TAB key handing by default component implementation
	        ;
	    }
	    else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
	        // prevent ESCAPE key handing by default component implementation
	        // cancel can be implemented in the outer container
	        ;
	    }
	    else if (evt.getKeyCode() == KeyEvent.VK_ENTER && eatEnter && evt.getModifiers() == 0) {
	        // The action fires once, on press, but every plain Enter event is consumed so no
	        // newline is inserted. Enter with a modifier falls through.
	        if (evt.getID() == KeyEvent.KEY_PRESSED) {
	            fireActionPerformed();
	        }
	        evt.consume();
	    }
	    else {
	        super.processComponentKeyEvent(evt);
	    }
	}
    
}
