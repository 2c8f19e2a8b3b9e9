/*
 * Keeps a model property in step with a text component by listening to its Document, and pushes
 * the component's full text through PropertyBinder.updateValue on each insert, remove or attribute
 * change. Both constructors bind immediately. bind and unbind each add or remove at most one
 * listener, so repeated calls never stack listeners.
 */
package com.ixnodor.transform.swing.databinding;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Updates the bound property of the model whenever the text of the given
 * {@link JTextComponent} changes.
 */
public class TextPropertyBinder extends PropertyBinder
{
	/**
	 * Non-null exactly while bound; isBindingEnabled reports this.
	 */
	private DocumentChangeListener	listener;

	JTextComponent					textField;

	public TextPropertyBinder(JTextComponent textField, String propertyName)
	{
		super(propertyName);
		this.textField = textField;
		bind();
	}

	public TextPropertyBinder(JTextComponent textField, Object object, String propertyName)
	{
		super(object, propertyName);
		this.textField = textField;
		bind();
	}

	/**
	 * Attaches to the document that is present at bind time; a document installed later with
	 * setDocument is not watched.
	 */
	@Override
	public void bind()
	{
		if (listener == null)
		{
			listener = new DocumentChangeListener(textField);
			textField.getDocument().addDocumentListener(listener);
		}
	}

	@Override
	public void unbind()
	{
		if (listener != null)
		{
			textField.getDocument().removeDocumentListener(listener);
			listener = null;
		}
	}

	public boolean isBindingEnabled()
	{
		return (listener != null);
	}

	private class DocumentChangeListener implements DocumentListener
	{

		private final JTextComponent	textField;

		public DocumentChangeListener(JTextComponent textField)
		{
			this.textField = textField;
		}

		public void insertUpdate(DocumentEvent e)
		{
			update();
		}

		public void removeUpdate(DocumentEvent e)
		{
			update();
		}

		public void changedUpdate(DocumentEvent e)
		{
			update();
		}

		/**
		 * Sends the whole current text on every event, not the changed part.
		 */
		void update()
		{
			updateValue(textField.getText());
		}
	}

}
