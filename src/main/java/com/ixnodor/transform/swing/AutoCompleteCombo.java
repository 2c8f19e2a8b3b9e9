package com.ixnodor.transform.swing;

import java.awt.Component;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 This class implements an AutoComplete ComboBox.
 Typed text is completed with the first matching item of the combo model.
*/
public class AutoCompleteCombo {
  /**
   * Completion runs later on the event thread because a document may not be changed from inside
   * its own listener callback. While `changing` is set, events from the completion's own `setText`
   * schedule nothing.
   */
  JComboBox combo;
  private boolean caseSensitive;
  /**
   * We need to detect whether autofill is causing the
   * model/document change.
   * DO NOT autofill when autofill is causing the change
   */
  boolean changing;
  public AutoCompleteCombo(JComboBox combo) {
    this(combo, true);
  }
  public AutoCompleteCombo(JComboBox combo, boolean caseSensitive) {
    this.combo = combo;
    this.caseSensitive = caseSensitive;
    ComboBoxEditor boxEditor = combo.getEditor();
    Component editorComponent = boxEditor.getEditorComponent();
    if (editorComponent instanceof JTextComponent) {
      JTextComponent textComponent = (JTextComponent) editorComponent;
      textComponent.getDocument().addDocumentListener(new DocumentListener() {
        public void changedUpdate(DocumentEvent e) {
          autoFillLater();
        }
        public void insertUpdate(DocumentEvent e) {
          autoFillLater();
        }
        public void removeUpdate(DocumentEvent e) {
          //do nothing
        }
      });
    }
  }
  /**
   * `changing` is read when the event fires, not when the task runs, so the `setText` in autoFill
   * cannot trigger another fill.
   */
  private void autoFillLater() {
    if (!changing) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          autoFill();
        }
      });
    }
  }
	private void autoFill() {
		//get user input
		ComboBoxEditor boxEditor = combo.getEditor();
		Component editorComponent = boxEditor.getEditorComponent();
		if (editorComponent instanceof JTextComponent) {
			JTextComponent textComponent = (JTextComponent) editorComponent;
			String text = textComponent.getText ();
			//even if it get there, still cannot implicitly trust text, since it could be
			//appended text.
			//following code makes sure that the user is typing AND
			//we only autofill when new text is added at the end or at
			//selection point right before the autocompleted text
			//or beginning of the text
			int start = textComponent.getSelectionStart();
			int end = textComponent.getSelectionEnd();
			if (end != start) {
				if (start == text.length()) {
					text = text.substring(0, end); //we only consider the pure text
				}
				// otherwise, some portions of text are selected, more likely this
				// AutoFill is caused by people trying to type over a selection or
				// trying to remove a selection (e.g. using delete key on mac)
				// in that case, we use the original text
			}
			else {//no selection 0 - start of box
				// With no selection, the caret must be at the end of the text. Edits in the middle
				// of the text never trigger completion.
				if (text.length () != start) {//not the end of the text? no typing
					return;
				}
			}
      if (text.length() > 0) {
				Object bestMatch = findBestStartWithMatch(text);
				if (bestMatch != null) {
					//fire changing events
					String s = bestMatch.toString();
					if (isEqual(text, s)) {
						return;
					}
					// `setText` fires document events synchronously. The flag must be set before
					// it and cleared after it so those events are ignored.
					changing = true;
					// The user's typed prefix is kept as typed. Only the rest of the item is
					// appended. Example: typed "ap", item "Apple", not case sensitive: "ap" +
					// "ple" = "apple".
					String fullText = text + s.substring(text.length());
					textComponent.setText (fullText);
					// The caret goes to the end, then is moved back to the typed length. This
					// selects the appended part, so the next keystroke replaces it. For "apple"
					// after "ap", characters 2..5 are selected.
					textComponent.setCaretPosition (fullText.length());
					textComponent.moveCaretPosition (text.length());
					changing = false;
				}
			}
		}
	}
	/**
	 * Returns the first item in model order whose `toString` starts with `text`. Returns null if
	 * nothing matches, or if any item equals `text` exactly, even when an earlier item only starts
	 * with it.
	 */
	private Object findBestStartWithMatch (String text) {
		String bestMatchString = null; //we only find the first match
		ComboBoxModel  boxModel = combo.getModel();

		for (int i = 0; i < boxModel.getSize(); i++) {
			Object item = boxModel.getElementAt (i);
			String s = item.toString ();
			if (isStartsWith (s, text)) {// only if the user text is partially a text in the box
				if(isEqual (text, s)) {//exact match
					//we are not going to autofill in this case and fills the combo box either
					return null;
				}
				else if (bestMatchString == null) {
					bestMatchString = s;
				}
			}
		}//for
		return bestMatchString;
	}
  private boolean isStartsWith(String s, String text) {
    if (caseSensitive) {
      return (s.startsWith(text));
    }
    else {
      // The case-insensitive check lowercases both sides.
      return (s.toLowerCase().startsWith(text.toLowerCase()));
    }
  }
  private boolean isEqual(String text, String s) {
    if (caseSensitive) {
      return (s.equals(text));
    }
    else {
      return (s.equalsIgnoreCase(text));
    }
  }
}
