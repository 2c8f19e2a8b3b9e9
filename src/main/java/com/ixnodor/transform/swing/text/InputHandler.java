package com.ixnodor.transform.swing.text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * The key bindings of a {@link JEditTextArea}. A binding is written as modifiers and a key
 * joined by '+': C for Control, S for Shift, A for Alt and M for Meta, e.g. "C+W" or "F3".
 */
public class InputHandler {

	private final JComponent component;

	InputHandler(JComponent component) {
		this.component = component;
	}

	/** Runs the action when the keys are pressed in the text area. */
	public void addKeyBinding(String keyBinding, final ActionListener action) {
		KeyStroke keyStroke = parseKeyStroke(keyBinding);
		if (keyStroke == null) {
			throw new IllegalArgumentException("Invalid key binding: " + keyBinding);
		}
		component.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, keyBinding);
		component.getActionMap().put(keyBinding, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				action.actionPerformed(e);
			}
		});
	}

	/** Removes the binding of the keys, including a binding the text area has itself. */
	public void removeKeyBinding(String keyBinding) {
		KeyStroke keyStroke = parseKeyStroke(keyBinding);
		if (keyStroke == null) {
			return;
		}
		for (InputMap map = component.getInputMap(JComponent.WHEN_FOCUSED); map != null; map = map.getParent()) {
			map.remove(keyStroke);
		}
		component.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, "none");
	}

	/** @return the key stroke of a binding such as "C+S+F", or null if it names no key. */
	public static KeyStroke parseKeyStroke(String keyBinding) {
		int modifiers = 0;
		String key = keyBinding;
		int index = keyBinding.lastIndexOf('+');
		if (index > 0 && index < keyBinding.length() - 1) {
			String mods = keyBinding.substring(0, index);
			key = keyBinding.substring(index + 1);
			for (int i = 0; i < mods.length(); i++) {
				switch (Character.toUpperCase(mods.charAt(i))) {
				case 'C':
					modifiers |= InputEvent.CTRL_DOWN_MASK;
					break;
				case 'S':
					modifiers |= InputEvent.SHIFT_DOWN_MASK;
					break;
				case 'A':
					modifiers |= InputEvent.ALT_DOWN_MASK;
					break;
				case 'M':
					modifiers |= InputEvent.META_DOWN_MASK;
					break;
				case '+':
					break;
				default:
					return null;
				}
			}
		}
		int keyCode;
		if (key.length() == 1) {
			keyCode = KeyEvent.getExtendedKeyCodeForChar(Character.toUpperCase(key.charAt(0)));
		} else {
			try {
				keyCode = KeyEvent.class.getField("VK_" + key.toUpperCase()).getInt(null);
			} catch (Exception e) {
				return null;
			}
		}
		if (keyCode == KeyEvent.VK_UNDEFINED) {
			return null;
		}
		return KeyStroke.getKeyStroke(keyCode, modifiers);
	}
}
