/*
 * Text field that shows a grey hint while it is empty and unfocused, and clears the hint on focus.
 * getText reports an empty string while the hint is shown.
 */
package com.ixnodor.transform.swing.text;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public class HintTextField extends JTextField {
	  public static final Color HINT_COLOR = Color.lightGray;
	  public static final Color FOREGROUND = Color.black;
	  
	  private final String hint;
	  private boolean showingHint;

	  public HintTextField(final String hint) {
	    super(hint);
	    this.hint = hint;
	    this.showingHint = true;
	    super.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				focusGainedImpl();
			}
			public void focusLost(FocusEvent e) {
				focusLostImpl();
			}
		});
	    // getText already reports empty here because showingHint is set, so this call applies the
	    // hint colour.
	    focusLostImpl();
	  }

	  private void focusGainedImpl() {
		  // getText is empty while the hint shows, so the hint is removed and the normal colour
		  // restored.
		  if(getText().isEmpty()) {
			  showingHint = false;
			  super.setText("");
			  setForeground(FOREGROUND);
		  }		
	  }
	  private void focusLostImpl() {
		  if(getText().isEmpty()) {
			  showingHint = true;
			  super.setText(hint);
			  setForeground(HINT_COLOR);
		  }
			
	  }
	  

	  public String getText() {
	    return showingHint ? "" : super.getText();
	  }

	  @Override
	  public void setText(String t) {
	    // Text set from code replaces the hint and is shown in the normal colour.
	    showingHint = false;
	    setForeground(FOREGROUND);
	    super.setText(t);
	  }
	}
